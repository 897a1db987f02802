/*
 * Drives the app under Robolectric through the account jobs that the roles share, from
 * registration to crash logs, and checks screens, stored preferences, toasts and the server's
 * JSON. Each test starts from launch or signIn, which build an AppDriver and then wait. The view
 * helpers walk the visible view tree of the current window rather than calling findViewById, so
 * the widgets of hidden steps that reuse the same ids are skipped. Every tap, type and leave ends
 * with settle, so the next assertion sees the screen after the app's requests and main-looper work
 * are done. Some tests read state such as point balances back from the server with a separate
 * OkHttp client.
 */
package com.mireto.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.activity.NoClassActivity;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.WXPayActivity;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.score.InvitationCode;
import com.mireto.score.ScoreCenter;
import com.mireto.score.ScoreStoreDetail;
import com.mireto.server.CommonApi;
import com.mireto.server.EduServer;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.wxapi.WXPayEntryActivity;
import com.pingplusplus.android.PaymentActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs every role shares: registration, password reset, activation, renewal and its WeChat pay
 * result, class choice, points, update, crash log.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    /** Runs the app until no request of the app is under way and the main looper is idle. */
    private static void settle(AppDriver app) {
        // At most 50 rounds, so a screen that keeps posting work cannot hang the test; when still
        // busy after 50 it returns quietly and the next assertion shows the trouble.
        for (int i = 0; i < 50; i++) {
            app.settle();
            // Both conditions are checked after each round, because a finished request posts its
            // callback to the main looper, and that callback may start another call; running and
            // queued calls must both be zero.
            okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
            if (calls.runningCallsCount() + calls.queuedCallsCount() == 0
                    && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /**
     * The driver is launched and then settled, so app.current is the first screen after its
     * startup requests have answered.
     */
    private static AppDriver launch() {
        AppDriver app = new AppDriver(false).launch();
        settle(app);
        return app;
    }

    private static AppDriver signIn(String name, String password) {
        // Settling after login lets the screen reached by sign-in, whatever the account's state,
        // become app.current before the test looks at it.
        AppDriver app = launch().login(name, password);
        settle(app);
        return app;
    }

    /** The first shown view with this id on the current screen (steps hidden behind stay out). */
    private static View shown(AppDriver app, int id) {
        // Searches only the current activity's own window, so views in popups and dialogs are
        // never found here; a miss fails with the id's resource entry name instead of returning
        // null.
        View v = shown(app.current.getWindow().getDecorView(), id);
        assertNotNull("no shown view " + app.current.getResources().getResourceEntryName(id), v);
        return v;
    }

    private static View shown(View view, int id) {
        // An invisible or gone parent prunes its whole subtree, even children marked VISIBLE; the
        // search is depth-first and the first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(AppDriver app, int id) {
        // performClick invokes the listener even when the view is disabled or not clickable; a
        // test that needs a real finger tap uses app.tap instead.
        shown(app, id).performClick();
        settle(app);
    }

    /** Types into a field, then the focus moves on (which runs the screen's checks on leaving it). */
    private static void type(AppDriver app, int id, String text) {
        EditText field = (EditText) shown(app, id);
        // Focus is taken first, so when a later field takes focus this one loses it and its
        // focus-change listener runs; setText also fires any text watchers.
        field.requestFocus();
        field.setText(text);
        settle(app);
    }

    private static void leave(AppDriver app, int id) {
        View field = shown(app, id);
        // Calls the focus-change listener directly with hasFocus false, for the last field of a
        // step where no other field takes focus; a field without a listener is only settled.
        if (field.getOnFocusChangeListener() != null) field.getOnFocusChangeListener().onFocusChange(field, false);
        settle(app);
    }

    /** The 4-digit code in the last text message to this phone. */
    private static String smsCode(String phone) {
        String sms = CommonApi.lastSms(phone);
        assertNotNull("no text message to " + phone, sms);
        // Takes the first run of four digits, so a longer digit run yields its first four, e.g.
        // "code 48213" gives "4821".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{4}").matcher(sms);
        assertTrue(m.find());
        return m.group();
    }

    /** Taps a bottom tab of the main screen and returns the text the screen then shows. */
    private static String tab(AppDriver app, int index) {
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(index).performClick();
        // Settling lets the tab load its content before the window's text is gathered.
        settle(app);
        StringBuilder all = new StringBuilder();
        // Gathers the text of every visible TextView in the window, Buttons and EditTexts included
        // as subclasses, so callers test the result with contains.
        collect(app.current.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Each text ends with a newline, so a caller can require a name, a relation and a phone in
        // three consecutive text views as one substring.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
        }
    }

    /** Taps the shown row or button showing exactly this text. */
    private static void clickText(AppDriver app, String text) {
        View target = clickable(app.current.getWindow().getDecorView(), text);
        assertNotNull("nothing to tap showing " + text, target);
        target.performClick();
        settle(app);
    }

    private static View clickable(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Climbs from the matching label through its parents to the first view with a click
            // listener, so a row whose listener sits on its container is tapped through its label;
            // the climb stops when the parent is not a View.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v;
            }
        }
        // When no ancestor of a match has a listener, the search simply goes on through the
        // remaining views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View latestPopup() {
        // Robolectric's application shadow records the most recently shown popup window; its
        // content view is then searched with findViewById or pick.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the row showing this text in the first list under root. */
    private static void pick(View root, String text) {
        // find does not check visibility, so this is the first ListView in depth-first order,
        // shown or not.
        ListView list = find(root, ListView.class);
        assertNotNull(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view rather than taken
            // from the screen, so rows scrolled off still count; performItemClick then runs the
            // list's item listener with that row's position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first; returns the root itself if it already has the wanted type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // Exact text match anywhere under view, hidden views included.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The password shows as dots; its eye's first tap shows it, the second hides it again. */
    private static void eyeShowsAndHides(AppDriver app, int field, int eye) {
        TextView password = (TextView) shown(app, field);
        String typed = password.getText().toString();
        // Replaces each character with a bullet, so an eight-character password becomes eight
        // bullets, the form the password transformation lays out.
        String dots = typed.replaceAll(".", "\u2022");
        // getText keeps the typed text, while the layout holds what is drawn after the
        // transformation, so the layout's text is what shows dots or plain text.
        assertEquals(dots, password.getLayout().getText().toString());
        app.tap(shown(app, eye));
        assertEquals(typed, password.getLayout().getText().toString());
        app.tap(shown(app, eye));
        assertEquals(dots, password.getLayout().getText().toString());
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) shown(app, id)).getText().toString();
    }

    /** 学生注册页填好各项和验证码；nameLast 时姓名最后填，并离开姓名框 */
    private static AppDriver studentRegistration(boolean nameLast) {
        // Steps run in the order the form needs: role first, then fields, then the phone is left
        // so its check runs before the code button is tapped.
        AppDriver app = launch();
        tap(app, R.id.tv_register);
        tap(app, R.id.edu_f_register_role_student);
        type(app, R.id.edu_f_register_loginName, "linxiaoyu");
        if (!nameLast) type(app, R.id.edu_f_register_Name, "林小雨");
        type(app, R.id.edu_f_register_invitationCode, "YQ8801");
        type(app, R.id.edu_f_register_pwd_new, "xiaoyu123");
        type(app, R.id.edu_f_register_phone, "13900000021");
        leave(app, R.id.edu_f_register_phone);
        tap(app, R.id.edu_f_register_get_code);
        // The code is read from the text message the server sent to that phone, so it matches
        // whatever code was issued.
        type(app, R.id.edu_f_register_identify_code, smsCode("13900000021"));
        if (nameLast) {
            type(app, R.id.edu_f_register_Name, "林小雨");
            // With the name typed last, leaving it runs its own check, since no later field takes
            // focus.
            leave(app, R.id.edu_f_register_Name);
        }
        return app;
    }

    @Test
    public void studentRegistersAndIsAskedForCity() throws Exception {
        AppDriver app = studentRegistration(false);
        // Saving signs the new student in, and an account with no class goes on to the city
        // choice.
        tap(app, R.id.edu_f_register_pwd_save);
        assertTrue(app.current instanceof ProcessActivity);
        assertEquals("选择你所在的城市", text(app, R.id.edu_v_headview_title));
        // the password is kept as the login page keeps it: encrypted, not in plain text
        assertEquals("xiaoyu123", AESCipher.aesDecryptString(SharedPreferencesUtil.getString(app.current, "password")));
    }

    @Test
    public void studentWhoTypesNameLastCanRegister() {
        // The name check runs last here, so this flow shows whether the save button is enabled
        // after the other fields were already valid.
        AppDriver app = studentRegistration(true);
        // 最后才填姓名：保存按钮应可点（按手指点按，不可点的按钮收不到）
        app.tap(shown(app, R.id.edu_f_register_pwd_save));
        // Reaching the class-choice screen shows the save went through.
        assertTrue(app.current instanceof ProcessActivity);
    }

    @Test
    public void teacherRegistersWithActivationCode() throws Exception {
        AppDriver app = launch();
        tap(app, R.id.tv_register);
        tap(app, R.id.edu_f_register_role_teacher);
        type(app, R.id.edu_f_register_parent_username, "13900000031");
        // Leaving the phone field runs its check before a code can be requested.
        leave(app, R.id.edu_f_register_parent_username);
        tap(app, R.id.edu_f_register_get_code);
        type(app, R.id.edu_f_register_identify_code, smsCode("13900000031"));
        type(app, R.id.edu_f_register_parent_invitationCode, "YQ8802");
        // The same next button id serves several steps; shown picks the one on the visible step.
        tap(app, R.id.edu_f_register_parent_login);
        type(app, R.id.edu_f_register_parent_password, "laoshi123");
        // The eye check runs on the password just typed, before registering.
        eyeShowsAndHides(app, R.id.edu_f_register_parent_password, R.id.edu_f_register_parent_iv_password);
        tap(app, R.id.edu_f_btn_register);
        // signed in with the new account (phone and password), which has no class yet
        assertTrue(app.current instanceof ProcessActivity);
        // The stored login name is the phone number the teacher registered with.
        assertEquals("13900000031", SharedPreferencesUtil.getString(app.current, "LoginName"));
        assertEquals("laoshi123", AESCipher.aesDecryptString(SharedPreferencesUtil.getString(app.current, "password")));
    }

    @Test
    public void parentRegistersAndBindsChild() {
        AppDriver app = launch();
        tap(app, R.id.tv_register);
        tap(app, R.id.edu_f_register_role_parent);
        // This parent path first confirms the child's existing student account.
        tap(app, R.id.edu_f_register_pg_way_has);
        type(app, R.id.edu_f_reset_pwd, "student01");
        type(app, R.id.edu_f_reset_pwd_second, "student123");
        eyeShowsAndHides(app, R.id.edu_f_reset_pwd_second, R.id.edu_f_reset_pwd_eye2);
        tap(app, R.id.edu_f_reset_pwd_next);
        type(app, R.id.edu_f_register_parent_username, "13900000041");
        type(app, R.id.edu_f_register_parent_password, "mama12345");
        eyeShowsAndHides(app, R.id.edu_f_register_parent_password, R.id.edu_f_register_parent_iv_password);
        // The next button is tapped three times in this flow, each time moving one step on:
        // account, then code, then name and relation.
        tap(app, R.id.edu_f_register_parent_login);
        tap(app, R.id.edu_f_register_get_code);
        type(app, R.id.edu_f_register_identify_code, smsCode("13900000041"));
        tap(app, R.id.edu_f_register_parent_login);
        type(app, R.id.edu_f_register_name, "李妈妈");
        tap(app, R.id.edu_f_register_relation);
        // The relation choices appear as a list in a popup; the extra settle lets the choice reach
        // the screen.
        pick(latestPopup(), "妈妈");
        settle(app);
        tap(app, R.id.edu_f_register_parent_login);
        assertTrue(app.current instanceof ParentMainActivity);
        // the class teacher's 成员管理: 李小明 lists the seeded father and the new mother; 郑小北 has none
        tab(app, 3);
        // The parent signs out through settings, and the class teacher signs in with the same
        // driver.
        clickText(app, "设置");
        tap(app, R.id.edu_f_me_setting_exit);
        app.login("teacher01", "teacher123");
        settle(app);
        tab(app, 3);
        tap(app, R.id.edu_f_me_class_manage);
        tap(app, R.id.edu_f_ep_classManager);
        // Tapping a student in the class list opens that student's family members in the same list
        // view.
        pick(shown(app, R.id.edu_f_class_manage_listview), "李小明");
        settle(app);
        StringBuilder family = new StringBuilder();
        collect(shown(app, R.id.edu_f_class_manage_listview), family);
        // The newline-joined text makes this require name, relation and phone in adjacent text
        // views of one row.
        assertTrue(family.toString(), family.toString().contains("李爸爸\n爸爸\n13800000003"));
        assertTrue(family.toString(), family.toString().contains("李妈妈\n妈妈\n13900000041"));
        // Back returns to the student list before the second student is opened.
        tap(app, R.id.edu_v_headview_back);
        pick(shown(app, R.id.edu_f_class_manage_listview), "郑小北");
        settle(app);
        // A student with no family members shows the empty placeholder text.
        assertEquals("暂无数据", text(app, R.id.edu_f_tea_approve_placeHolder));
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        AppDriver app = launch();
        tap(app, R.id.tv_get_back_pwd);
        type(app, R.id.edu_f_backpwd_general_et, "13800000015");
        tap(app, R.id.edu_f_backpwd_general_next);
        tap(app, R.id.edu_f_register_get_code);
        String code = smsCode("13800000015");
        type(app, R.id.edu_f_register_identify_code, code);
        assertTrue(shown(app, R.id.edu_f_register_parent_login).isClickable());
        // 验证通过后改成错误的验证码：下一步不可点，改回正确的才可继续
        type(app, R.id.edu_f_register_identify_code, code.equals("1234") ? "4321" : "1234");
        // The next button's clickable state follows the code's validity, so it is checked rather
        // than tapped.
        assertFalse("next is enabled for a wrong code", shown(app, R.id.edu_f_register_parent_login).isClickable());
        type(app, R.id.edu_f_register_identify_code, code);
        tap(app, R.id.edu_f_register_parent_login);
        type(app, R.id.edu_f_reset_pwd, "newpass123");
        eyeShowsAndHides(app, R.id.edu_f_reset_pwd, R.id.edu_f_reset_pwd_eye1);
        type(app, R.id.edu_f_reset_pwd_second, "newpass123");
        eyeShowsAndHides(app, R.id.edu_f_reset_pwd_second, R.id.edu_f_reset_pwd_eye2);
        tap(app, R.id.edu_f_reset_pwd_next);
        // The reset returns to the login page with a success toast.
        assertTrue(app.current instanceof LoginActivity);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // The login field is typed only to check its eye; the sign-in itself goes through the
        // driver.
        type(app, R.id.password, "newpass123");
        eyeShowsAndHides(app, R.id.password, R.id.iv_password);
        app.login("forgot01", "newpass123");
        settle(app);
        assertTrue(app.current instanceof StudentMainActivity);
    }
    @Test
    public void inactiveAccountIsActivatedOnSignIn() {
        AppDriver app = signIn("inactive01", "inactive123");
        // An inactive account gets a confirmation popup instead of a new screen; its right button
        // accepts activation.
        View pop = latestPopup();
        assertEquals("此账号未激活，是否激活账号？", ((TextView) pop.findViewById(R.id.edu_v_normal_pop_title)).getText().toString());
        pop.findViewById(R.id.edu_v_normal_pop_right).performClick();
        settle(app);
        assertTrue(app.current instanceof StudentMainActivity);
    }

    @Test
    public void activatedStudentWithoutClassChoosesSchoolAndClass() {
        AppDriver app = signIn("noclass01", "noclass123");
        // The same activation popup comes first, then the no-class screen.
        latestPopup().findViewById(R.id.edu_v_normal_pop_right).performClick();
        settle(app);
        assertTrue(app.current instanceof NoClassActivity);
        // Typing part of a school name opens a popup of matches, from which pick taps one.
        type(app, R.id.edu_f_active_tv_school, "实验");
        pick(latestPopup(), "示例实验学校");
        settle(app);
        tap(app, R.id.edu_f_active_tv_choose);
        pick(latestPopup(), "七年级(2)班");
        // Submitting leads to the student main screen, whose tab 4 then shows the class.
        tap(app, R.id.edu_f_active_submit);
        assertTrue(app.current instanceof StudentMainActivity);
        assertTrue(tab(app, 4).contains("七年级(2)班"));
    }

    @Test
    public void teacherWithoutClassPicksAreaSchoolAndClasses() {
        AppDriver app = signIn("newteacher01", "newteacher123");
        assertTrue(app.current instanceof ProcessActivity);
        // Rows are tapped in order, province to class; each clickText settles, so the next level's
        // rows are loaded before the next tap.
        for (String row : new String[]{"示例省", "示例市", "示例区", "示例实验学校", "七年级", "七年级(2)班"}) {
            clickText(app, row);
        }
        tap(app, R.id.edu_f_nj_sure);
        assertTrue(app.current instanceof TeacherMainActivity);
        // the class chosen is the teacher's default class from now on
        assertEquals("七年级(2)班", SharedPreferencesUtil.getString(app.current, "DefaultClassName"));
    }

    @Test
    public void studentWithoutClassFindsSchoolBySearchAndPicksClass() {
        AppDriver app = signIn("newstudent01", "newstudent123");
        assertTrue(app.current instanceof ProcessActivity);
        // This path searches for a school by name instead of walking the area levels.
        tap(app, R.id.edu_f_set_city_btn);
        type(app, R.id.edu_f_count_search, "实验");
        clickText(app, "示例实验学校");
        clickText(app, "七年级(2)班");
        tap(app, R.id.edu_f_nj_sure);
        assertTrue(app.current instanceof StudentMainActivity);
        assertTrue(tab(app, 4).contains("七年级(2)班"));
    }

    /** From the renewal screen: the phone has the WeChat app; first plan, pay by WeChat; ends on the payment screen. */
    private static void payByWeChat(AppDriver app) {
        // Registers a package with that name with the shadow package manager, so any check for the
        // installed client finds it.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        Shadows.shadowOf(app.current.getPackageManager()).installPackage(wx);
        tap(app, R.id.edu_act_wx_submit);
        View pop = latestPopup();
        // A real tap through the driver marks the option in the pay popup before the popup's
        // submit button is clicked.
        app.tap(pop.findViewById(R.id.edu_i_file_checkbox));
        pop.findViewById(R.id.edu_v_pay_submit).performClick();
        settle(app);
        // Ends on the payment SDK's activity; no payment is made.
        assertTrue(app.current instanceof PaymentActivity);
    }

    @Test
    public void expiredStudentIsSentToRenewalAndPaymentStaysUnpaid() {
        AppDriver app = signIn("expired01", "expired123");
        Activity renewal = app.current;
        assertTrue(renewal instanceof WXPayActivity);
        assertEquals("郑小北", text(app, R.id.edu_i_me_tv_name));
        assertEquals("有效期：2026年06月30日", text(app, R.id.edu_i_me_tv_school));
        // 一年 shows its discount price; 一个月, without a discount, shows none
        RecyclerView plans = (RecyclerView) shown(app, R.id.edu_act_rv_pay);
        assertFalse(plans.getChildAt(0).findViewById(R.id.edu_i_pay_preprice).isShown());
        // Searching from the row view means the price must be shown within the second plan row.
        assertEquals("\uffe5298.00", ((TextView) shown(plans.getChildAt(1), R.id.edu_i_pay_preprice)).getText().toString());
        payByWeChat(app);
        Activity payment = app.current;
        // Robolectric does not hand activity results between activities on its own, so the payment
        // screen's result is passed to the renewal screen by hand; with nothing paid, the app
        // reports a cancelled payment.
        Shadows.shadowOf(renewal).receiveResult(payment.getIntent(), Shadows.shadowOf(payment).getResultCode(),
                Shadows.shadowOf(payment).getResultIntent());
        // The driver still points at the payment screen, so it is moved back before settling.
        app.current = renewal;
        settle(app);
        assertEquals("支付被取消，支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPayResultIsCheckedWithTheServerAndStaysUnpaid() throws Exception {
        AppDriver app = signIn("expired01", "expired123");
        Activity renewal = app.current;
        payByWeChat(app);
        // Starting the WeChat payment leaves the order number in the app's preferences.
        String tradeNo = SharedPreferencesUtil.getString(renewal, "tradeNo");
        assertTrue(tradeNo.startsWith("NO"));
        // WeChat hands its pay result (errCode 0) to the app's WXPayEntryActivity, as its SDK does
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        // toBundle writes the response's fields into the extras that the entry activity reads.
        paid.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = renewal.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = extras;
        // send starts the named activity with the bundle and returns true once it is started.
        assertTrue(MMessageActV2.send(renewal, args));
        settle(app);
        // The entry activity finishes itself after handling the result and clears the stored order
        // number.
        assertTrue(app.current instanceof WXPayEntryActivity);
        assertTrue(app.current.isFinishing());
        assertEquals("", SharedPreferencesUtil.getString(renewal, "tradeNo"));
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // the order the app asked about is on the server, still unpaid
        JsonObject order = server("/api/pay/payOrder/getByIdOrSn?idsn=" + tradeNo).getAsJsonObject("data");
        assertEquals(tradeNo, order.get("orderSn").getAsString());
        assertEquals(0, order.get("payStatus").getAsInt());
    }

    /** What the server stand-in answers to a GET (as the signed-in user). */
    private static JsonObject server(String path) throws IOException {
        // The base URL comes from the system property named by EduServer.PROPERTY; a new
        // OkHttpClient is used, not the app's OkGo client, so these calls never count toward
        // settle.
        Request get = new Request.Builder().url(System.getProperty(EduServer.PROPERTY) + path).build();
        try (okhttp3.Response answer = new OkHttpClient().newCall(get).execute()) {
            // The body is parsed as a JSON object; try-with-resources closes the response.
            return new JsonParser().parse(answer.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void pointsRulesAreShown() {
        // For a teacher the profile is tab 3; for the student accounts below it is tab 4.
        AppDriver app = signIn("teacher01", "teacher123");
        tab(app, 3);
        tap(app, R.id.edu_f_me_score);
        assertTrue(app.current instanceof ScoreCenter);
        assertEquals("0 云朵", text(app, R.id.scoreCenter_point));
        tap(app, R.id.scoreCenter_rule);
        assertEquals("云朵规则", text(app, R.id.textShow_title));
        assertTrue(text(app, R.id.textShow_tv_main).startsWith("完成作业、测评和每日登录可以获得云朵"));
        // contains searches the whole window, hidden views included.
        assertTrue(contains(app.current.getWindow().getDecorView(), "每天首次登录 +5 云朵"));
    }

    /** code01 从云朵中心兑换英语词汇手册，停在确认支付面板；途中核对余额 200 云朵和商品详情页 */
    private static AppDriver openExchangeConfirm() {
        AppDriver app = signIn("code01", "code123");
        tab(app, 4);
        tap(app, R.id.edu_f_me_score);
        assertEquals("200 云朵", text(app, R.id.scoreCenter_point));
        // The row text must match exactly, spacing included, as the list shows it.
        pick(shown(app, R.id.scoreCenter_goods_lv), "英语词汇手册    80 云朵");
        settle(app);
        assertTrue(app.current instanceof ScoreStoreDetail);
        assertEquals("名称：示例实验学校", text(app, R.id.scoreStoreDetail_infoName));
        // The exchange button opens the confirm panel, where the pay button waits.
        tap(app, R.id.detail_b_change);
        return app;
    }

    @Test
    public void goodsAreExchangedForPoints() throws Exception {
        AppDriver app = openExchangeConfirm();
        assertEquals("兑换云朵： 80", text(app, R.id.tv_exchange_confirm_info_point_num));
        tap(app, R.id.scoreDetail_confirmPay);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("兑换下单成功： 英语词汇手册 X 1", Shadows.shadowOf(done).getMessage().toString());
        // The server balance drops from 200 to 120, i.e. 200 − 80 for one item.
        assertEquals(120, server("/bonus/point/account/getAccount").get("point").getAsInt());
        // The dialog's positive button leads to the exchange record.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(app);
        assertEquals("兑换记录", text(app, R.id.textShow_title));
        assertTrue(contains(app.current.getWindow().getDecorView(), "待审核"));
    }

    @Test
    public void quickDoubleTapOnPayExchangesOnce() throws Exception {
        AppDriver app = openExchangeConfirm();
        // 下单返回前连点两次确认支付：只下一单，只扣一次云朵
        View pay = shown(app, R.id.scoreDetail_confirmPay);
        // Two clicks run back to back before any settle, so the first order's request cannot have
        // answered yet; a balance of 120 means only one 80-point order went through.
        pay.performClick();
        pay.performClick();
        settle(app);
        assertEquals(120, server("/bonus/point/account/getAccount").get("point").getAsInt());
    }

    @Test
    public void pendingOrderIsPaidFromExchangeRecord() throws Exception {
        AppDriver app = signIn("code01", "code123");
        tab(app, 4);
        tap(app, R.id.edu_f_me_score);
        tap(app, R.id.scoreCenter_record);
        assertEquals("兑换记录", text(app, R.id.textShow_title));
        assertTrue(contains(app.current.getWindow().getDecorView(), "2026-09-20 09:00:00兑换“卡通笔袋”减少150云朵"));
        // Tapping a pending row opens its goods detail with a pay button instead of an exchange
        // button.
        clickText(app, "待支付");
        assertTrue(app.current instanceof ScoreStoreDetail);
        assertEquals("名称：示例实验学校", text(app, R.id.scoreStoreDetail_infoName));
        assertEquals("确定支付", text(app, R.id.detail_b_change));
        tap(app, R.id.detail_b_change);
        assertEquals("兑换下单成功： 英语词汇手册 X 1", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Again 200 − 80 = 120, so paying the pending order charged the points once.
        assertEquals(120, server("/bonus/point/account/getAccount").get("point").getAsInt());
    }

    @Test
    public void newVersionIsDownloadedAndGoesToTheInstallStep() throws Exception {
        // The driver is built but not launched before publishing, so the first launch already sees
        // the new version.
        AppDriver app = new AppDriver(false);
        byte[] apk = "新版本安装包 4.1.0".getBytes(StandardCharsets.UTF_8);
        EduServer.publish("android_zxx", "4.1.0", "新增云朵商城", apk);
        app.launch();
        settle(app);
        app.login("parent01", "parent123");
        settle(app);
        Activity main = app.current;
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(contains(update.getWindow().getDecorView(), "发现新版本"));
        assertTrue(contains(update.getWindow().getDecorView(), "新增云朵商城"));
        // The update dialog is a separate window, so its download button is found from the
        // dialog's own view tree.
        clickable(update.getWindow().getDecorView(), "立即下载").performClick();
        // not on Wi-Fi: download over mobile data
        assertEquals("当前为非WIFI网络,将使用流量下载？", ((TextView) latestPopup().findViewById(R.id.edu_v_normal_pop_title)).getText().toString());
        latestPopup().findViewById(R.id.edu_v_normal_pop_right).performClick();
        settle(app);
        // The package bytes and a status file are written to the download folder on external
        // storage.
        File download = new File(Environment.getExternalStorageDirectory(), "download");
        assertArrayEquals(apk, Files.readAllBytes(new File(download, "bxzy40100.apk").toPath()));
        assertEquals("1", new String(Files.readAllBytes(new File(download, "bxzy.status").toPath()), StandardCharsets.UTF_8));
        // installing needs the "install unknown apps" setting first
        assertEquals("安卓8.0以上的机型更新本应用，请允许相关权限", ShadowToast.getTextOfLatestToast());
        // The app asks for the install-unknown-apps setting with startActivityForResult, and the
        // shadow hands back that intent.
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // allowed there and back: the package is not signed like the app, so no installer opens
        Shadows.shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission is granted, then the result is delivered and the main looper run so the
        // app can act on it.
        Shadows.shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // No activity is started afterwards.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void crashIsLoggedAndUploadedOnNextStart() throws Exception {
        AppDriver app = signIn("teacher01", "teacher123");
        // The exception escapes run uncaught, so the thread's uncaught-exception handler gets it;
        // join waits so the log is written before it is read.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("示例崩溃");
            }
        });
        worker.start();
        worker.join();
        // The crash log's file name is kept in preferences under crashLog.
        File log = new File("/sdcard/crash/" + SharedPreferencesUtil.getString(app.current, "crashLog"));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: 示例崩溃"));
        // next start: signed in again, the main screen sends the log and it is gone
        app.launch();
        settle(app);
        assertTrue(app.current instanceof TeacherMainActivity);
        assertFalse(log.exists());
        assertEquals("", SharedPreferencesUtil.getString(app.current, "crashLog"));
    }

    @Test
    public void activationCodeIsFilledInOnce() {
        AppDriver app = signIn("code01", "code123");
        tab(app, 4);
        tap(app, R.id.edu_f_me_ll_header);
        tap(app, R.id.edu_f_me_info_invitationCode);
        assertTrue(app.current instanceof InvitationCode);
        // The order matters: an unknown code is refused, a valid one is accepted, then a second
        // valid one is refused because the code can be filled in only once.
        String[][] tries = {{"YQ0000", "不存在该激活码"}, {"YQ8801", "修改成功"}, {"YQ8802", "只能补录一次"}};
        for (String[] t : tries) {
            // The field is retyped each round, replacing the previous try.
            type(app, R.id.invitationCode_tv_invitationCode, t[0]);
            tap(app, R.id.invitationCode_btn_edit);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
