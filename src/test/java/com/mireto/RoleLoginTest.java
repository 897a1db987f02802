package com.mireto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mireto.common.activity.LoginActivity;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** From the launcher through the login screen to each role's main screen. */
@RunWith(RobolectricTestRunner.class)
public class RoleLoginTest {

    /**
     * The LoginActivity check shows that a fresh driver starts signed out, so each role test
     * really passes through login.
     */
    private static AppDriver signIn(String name, String password) {
        AppDriver app = new AppDriver(false).launch();
        assertTrue(app.current instanceof LoginActivity);
        return app.login(name, password);
    }

    @Test
    public void teacherReachesTeacherMain() {
        assertTrue(signIn("teacher01", "teacher123").current instanceof TeacherMainActivity);
    }

    @Test
    public void studentReachesStudentMain() {
        assertTrue(signIn("student01", "student123").current instanceof StudentMainActivity);
    }

    @Test
    public void parentReachesParentMain() {
        assertTrue(signIn("parent01", "parent123").current instanceof ParentMainActivity);
    }

    @Test
    public void schoolAdminReachesManager() {
        assertTrue(signIn("admin01", "admin123").current instanceof ManagerActivity);
    }

    @Test
    public void agentReachesAgent() {
        assertTrue(signIn("agent01", "agent123").current instanceof AgentActivity);
    }

    @Test
    public void signedInUserStartsStraightIntoMainScreen() {
        AppDriver app = signIn("student01", "student123");
        // A second launch in the same driver builds a new launcher activity; settle then follows
        // it, and the stored sign-in takes it straight to the student main screen.
        app.launch();
        assertTrue(app.current instanceof StudentMainActivity);
    }

    @Test
    public void signedInUserWithoutNetworkStartsIntoLogin() {
        AppDriver app = signIn("student01", "student123");
        // 断网后再次启动：应进入登录页，不能停在启动页
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection on the next launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.launch();
        // The failure message is the class name, so a failed run shows which screen the app
        // stopped on.
        assertTrue(app.current.getClass().getSimpleName(), app.current instanceof LoginActivity);
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        AppDriver app = signIn("teacher01", "wrong");
        assertTrue(app.current instanceof LoginActivity);
        // Only the most recent toast is compared, so a later toast would hide this one.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
