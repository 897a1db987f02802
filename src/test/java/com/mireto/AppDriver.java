package com.mireto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gallery.GalleryPickActivity;
import com.android.providers.media.MediaProvider;
import com.lzy.okgo.OkGo;
import com.mireto.common.activity.EduActMainActivity;
import com.mireto.server.EduServer;

import org.robolectric.Robolectric;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Drives the app under Robolectric as a person would: starts the server stand-in and the
 * manifest's launcher activity, allows the permissions it asks for, follows each screen that
 * starts another, destroys each that finishes, and types into the login screen. Prints what each
 * screen shows when asked.
 * As the device it also runs the media store and gallery stand-ins (stubs/com/android): an
 * implicit intent opens the activity the package manager resolves it to, and that app's answer
 * goes back to the screen that asked. It decodes media for the framework's MediaPlayer (decode).
 */
public class AppDriver {
    public Activity current;
    private final boolean print;
    private ShadowActivity.PermissionsRequest answered;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** A remote source (or a local one whose length can't be read) plays for this long. */
    public static final int CLIP_MS = 3000;

    /** Starts the server stand-in with fresh seeded data, and a fresh EventBus for this run. */
    public AppDriver(boolean print) {
        this.print = print;
        EduServer.start();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // one storage volume as on a device: the public folders (Download, Pictures...) lie in its root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        ComponentName gallery = new ComponentName("com.android.gallery", GalleryPickActivity.class.getName());
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addAction(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
            pick.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);
        ShadowMediaPlayer.setMediaInfoProvider(AppDriver::decode);
    }

    /**
     * The device's media decoder, for the framework's MediaPlayer (Robolectric's plays only what
     * it is told about): a local WAV file plays for the length its header gives, another local
     * file and a remote source as a clip of CLIP_MS; a missing local file fails as on a device.
     */
    static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (name.startsWith("file:")) name = Uri.parse(name).getPath();
        if (!name.startsWith("/")) return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
        File file = new File(name);
        if (!file.isFile()) return null;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] tag = new byte[4];
            in.readFully(tag);
            if (!"RIFF".equals(new String(tag, "US-ASCII"))) return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
            long byteRate = 0;
            in.seek(12);
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(tag);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                long start = in.getFilePointer();
                if ("fmt ".equals(new String(tag, "US-ASCII"))) {
                    in.seek(start + 8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                } else if ("data".equals(new String(tag, "US-ASCII")) && byteRate > 0) {
                    long bytes = Math.min(size, in.length() - start);
                    return new ShadowMediaPlayer.MediaInfo((int) (bytes * 1000 / byteRate), 0);
                }
                in.seek(start + size + (size & 1));
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Starts the launcher activity and follows the app until it waits for input. */
    public AppDriver launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = start(EduActMainActivity.class, intent);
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
            current = start(type, intent);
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

    /**
     * Taps what the screen shows: the tap goes to the view itself when it takes taps, else to the
     * nearest container around it that does (as a finger's touch reaches it), then follows the app.
     */
    public void tap(View view) {
        View taker = view;
        while (!taker.isClickable()) {
            if (!(taker.getParent() instanceof View)) throw new AssertionError("nothing takes a tap on " + view);
            taker = (View) taker.getParent();
        }
        taker.performClick();
        settle();
    }

    /** Runs the main looper, answers permission requests with "allow", and opens started screens. */
    public void settle() {
        long quiet = 0;
        String lastToast = null;
        while (quiet < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = allowPermissions() | destroyFinished(false) | followStartedActivity() | destroyFinished(true);
            String toast = ShadowToast.getTextOfLatestToast();
            if (print && toast != null && !toast.equals(lastToast)) System.out.println("[toast] " + toast);
            lastToast = toast;
            if (moved) {
                quiet = 0;
            } else {
                // a request still on its way to or from the server stand-in is not quiet yet
                if (!requestsUnderWay()) quiet += 100;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Runs the main looper until no request to the server stand-in is under way (at most a
     * minute), so each answer reaches the test that asked for it.
     */
    public static void finishRequests() {
        for (int waited = 0; waited < 60000; waited += 20) {
            boolean busy = requestsUnderWay();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && !requestsUnderWay()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean requestsUnderWay() {
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() > 0;
    }

    private Activity start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        started.add(screen);
        return screen.get();
    }

    /**
     * Destroys each screen that has finished, as the system does soon after finish(): one in the
     * background at once, before the next screen opens (so a main screen's cancelAll on leaving
     * does not cancel the new screen's requests); the shown one, after it, only with {@code shown}.
     */
    private boolean destroyFinished(boolean shown) {
        boolean any = false;
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (!screen.get().isFinishing() || (!shown && screen.get() == current)) continue;
            it.remove();
            screen.pause().stop().destroy();
            any = true;
        }
        return any;
    }

    private boolean allowPermissions() {
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return true;
    }

    private boolean followStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return false;
        Activity caller = current;
        ShadowActivity.IntentForResult asked = shadowOf(caller).peekNextStartedActivityForResult();
        boolean implicit = next.getComponent() == null;
        String name = implicit ? null : next.getComponent().getClassName();
        if (implicit) {
            // an implicit intent goes to the activity the device resolves it to
            ResolveInfo answer = caller.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY);
            if (answer == null) return false;
            name = answer.activityInfo.name;
        }
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            current = start(type, implicit ? new Intent(next) : next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (print) show();
        if (implicit && current.isFinishing() && asked != null && asked.intent == next && asked.requestCode >= 0) {
            // the other app answered at once: its result goes back to the screen that asked
            shadowOf(caller).receiveResult(next, shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
            current = caller;
        }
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
