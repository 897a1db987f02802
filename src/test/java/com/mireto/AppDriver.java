package com.mireto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mireto.common.activity.EduActMainActivity;
import com.mireto.server.EduServer;

import org.robolectric.Robolectric;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Drives the app under Robolectric as a person would: starts the server stand-in and the
 * manifest's launcher activity, allows the permissions it asks for, follows each screen that
 * starts another, and types into the login screen. Prints what each screen shows when asked.
 */
public class AppDriver {
    public Activity current;
    private final boolean print;
    private ShadowActivity.PermissionsRequest answered;

    /** Starts the server stand-in with fresh seeded data, and a fresh EventBus for this run. */
    public AppDriver(boolean print) {
        this.print = print;
        EduServer.start();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Starts the launcher activity and follows the app until it waits for input. */
    public AppDriver launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(EduActMainActivity.class, intent).setup().get();
        if (print) show();
        settle();
        return this;
    }

    /** Starts the activity the system picks for this intent (as a browser opens a link) and follows the app. */
    public AppDriver open(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) throw new IllegalStateException("no activity of the app takes " + intent);
        try {
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return this;
    }

    /** Types the name and password into the login screen, ticks the agreement and taps login. */
    public AppDriver login(String name, String password) {
        ((EditText) current.findViewById(R.id.username)).setText(name);
        ((EditText) current.findViewById(R.id.password)).setText(password);
        CheckBox agree = current.findViewById(R.id.edu_f_tv_check);
        if (!agree.isChecked()) agree.performClick();
        current.findViewById(R.id.btn_login_btn).performClick();
        settle();
        return this;
    }

    /** Runs the main looper, answers permission requests with "allow", and opens started screens. */
    public void settle() {
        long quiet = 0;
        String lastToast = null;
        while (quiet < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = allowPermissions() | followStartedActivity();
            String toast = ShadowToast.getTextOfLatestToast();
            if (print && toast != null && !toast.equals(lastToast)) System.out.println("[toast] " + toast);
            lastToast = toast;
            if (moved) {
                quiet = 0;
            } else {
                quiet += 100;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private boolean allowPermissions() {
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return true;
    }

    private boolean followStartedActivity() {
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return false;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (print) show();
        return true;
    }

    /** Prints the screen's name and the text of its visible views, top to bottom. */
    public void show() {
        System.out.println("== " + current.getClass().getSimpleName());
        show(current.getWindow().getDecorView());
    }

    private void show(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) show(group.getChildAt(i));
        }
    }
}
