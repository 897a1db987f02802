/*
 * End-to-end tests that start the app through AppDriver and sign in as the seeded teacher or
 * student. They drive the classroom, teaching-resource, home-app and me screens by tapping views
 * found in the live view tree. Classroom traffic is checked from the other side by Pc, a STOMP
 * client that queues what arrives on the classroom topics and can send commands as the PC screen
 * would. The helpers find the shown view with an id, the first clickable view in a row, and the
 * text under a view, and app.settle() follows each tap so the app's queued work is done before the
 * next find or assert. Tests that change server data put it back in a finally block, since the
 * server keeps its state from test to test.
 */
package com.mireto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.activity.StuSkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.jzvd.Jzvd;
import okhttp3.OkHttpClient;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

/** The teacher's classroom, teaching resources and me pages, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomJobsTest {

    /** A second classroom screen (the PC's): a STOMP client of its own on the app's classroom socket. */
    private static class Pc {
        final StompClient client = Stomp.over(Stomp.ConnectionProvider.OKHTTP,
                "ws://www.eduapp.example/api/wsteaching/websocket", null, new OkHttpClient());
        /**
         * Messages from every subscribed topic go into this one queue, so next() hands them out in
         * arrival order, whatever their topic.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        Pc(String... topics) throws InterruptedException {
            for (String topic : topics) client.topic(topic).subscribe(m -> received.add(m.getPayload()));
            // nanoTime makes the probe topic unique to this client, so a probe from another Pc
            // cannot be taken for this one's.
            String probe = "/topic/probe/" + System.nanoTime();
            client.topic(probe).subscribe(m -> received.add(m.getPayload()));
            client.connect(null);
            // subscriptions are live once a message to our own probe topic comes back
            client.send(probe, "probe").subscribe();
            // Fails the test if the probe isn't back within 5 s. Taking the probe off the queue
            // here also means the test's first next() starts at real classroom messages.
            assertEquals("probe", received.poll(5, TimeUnit.SECONDS));
        }

        /**
         * Waits at most 5 s per message, so a missing message fails with "no classroom message"
         * instead of hanging.
         */
        String next() throws InterruptedException {
            String payload = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("no classroom message", payload);
            return payload;
        }

        /** The next message that holds the words (earlier ones are passed over). */
        String next(String words) throws InterruptedException {
            // Each message passed over starts a new 5 s wait, so this fails only when no further
            // message arrives within 5 s of the previous one.
            String payload;
            do {
                payload = next();
            } while (!payload.contains(words));
            return payload;
        }
    }

    /**
     * Works for both roles: the tests then assert ShoukeActivity for the teacher and StuSkActivity
     * for the student. The first room in the list is taken, and the Pc topics here all name cr-1,
     * so the tests rely on that being the room entered.
     */
    private static void enterClassroom(AppDriver app) {
        app.current.findViewById(R.id.edu_f_study_shouke).performClick();
        app.settle();
        RecyclerView rooms = app.current.findViewById(R.id.edu_f_rv_sk_general);
        // The row's listener may sit on a child rather than on the row itself, hence clickable().
        clickable(rooms.getChildAt(0)).performClick();
        app.settle();
    }

    /** The view with this id among the shown ones (fragments hidden in the same activity reuse ids). */
    private static View shown(View v, int id) {
        // A hidden view hides its whole subtree, so the search stops there. That is what tells
        // apart two fragments that reuse the same ids.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        // Depth-first in child order. The loop condition doubles as the ViewGroup check, so a
        // plain view just skips the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view in v's tree that has a click listener (a list row's tap target). */
    private static View clickable(View v) {
        // The first view with a listener in depth-first order wins, so a row whose root has one
        // returns the root. Null if none has a listener.
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void teacherMovesClassToNextLesson() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        // The Pc subscribes before the classroom is entered, so nothing the app sends on entry or
        // on the tap is missed. The first message is then expected to be the lesson change.
        Pc pc = new Pc("/topic/teaching/cr-1");
        enterClassroom(app);
        assertTrue(app.current instanceof ShoukeActivity);
        // The right arrow moves to the next lesson. The PC is told with changeText and the next
        // tag's id, bc-u1b.
        app.current.findViewById(R.id.edu_f_sk_imv_right).performClick();
        app.settle();
        String command = pc.next();
        assertTrue(command, command.contains("\"action\":\"changeText\"") && command.contains("\"tagId\":\"bc-u1b\""));
        // Disconnects so this client's socket does not stay open into later tests.
        pc.client.disconnect();
    }

    @Test
    public void teacherStartsClassTimer() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Pc pc = new Pc("/topic/timer/cr-1");
        enterClassroom(app);
        // Tool 2 is 顺计时. Its popup's start button sends a timer command with subType countUp and
        // action start.
        classTool(app, 2);
        popup().getContentView().findViewById(R.id.edu_v_common_pop_scd).performClick();
        app.settle();
        String command = pc.next();
        assertTrue(command, command.contains("\"type\":\"timer\"") && command.contains("\"subType\":\"countUp\"")
                && command.contains("\"action\":\"start\""));
        pc.client.disconnect();
    }

    @Test
    public void teacherPagesImageGroup() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Pc pc = new Pc("/topic/common/cr-1");
        enterClassroom(app);
        // 课本资源的最后一项：图片组“1c 看图说话”（两张图）
        View decor = app.current.getWindow().getDecorView();
        // The classroom and a hidden fragment can both hold a list with this id, and shown()
        // returns the visible one.
        RecyclerView resources = (RecyclerView) shown(decor, R.id.edu_f_teach_list);
        // The image group is the list's last item. Scrolling there first makes sure its row is
        // laid out, so getChildAt can reach it.
        resources.scrollToPosition(resources.getAdapter().getItemCount() - 1);
        app.settle();
        // After scrolling to the end, the last laid-out child is the last item.
        View group = resources.getChildAt(resources.getChildCount() - 1);
        assertTrue(text(group).contains("1c 看图说话"));
        clickable(group).performClick();
        app.settle();
        TextView hint = (TextView) shown(decor, R.id.edu_f_photo_hint);
        // The hint counts pictures as current/total, here the first of two.
        assertEquals("1/2", hint.getText().toString());
        // 翻到第二张再翻回：PC 收到 next、pre
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shown(decor, R.id.edu_f_photo_viewpager);
        pager.setCurrentItem(1);
        app.settle();
        assertEquals("2/2", hint.getText().toString());
        // Each page change sends one message: next with the second picture's id, then pre with the
        // first's.
        String next = pc.next();
        assertTrue(next, next.contains("\"action\":\"next\"") && next.contains("\"group\":true") && next.contains("\"resourceId\":\"r-u1a-pic-2\""));
        pager.setCurrentItem(0);
        app.settle();
        assertEquals("1/2", hint.getText().toString());
        String pre = pc.next();
        assertTrue(pre, pre.contains("\"action\":\"pre\"") && pre.contains("\"resourceId\":\"r-u1a-pic-1\""));
        pc.client.disconnect();
    }

    /**
     * Robolectric records the latest PopupWindow shown in the app. Callers read a menu or
     * drop-down from it, so it must be read right after the tap that opened it.
     */
    private static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void studentCalledByName() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("student01", "student123");
        enterClassroom(app);
        assertTrue(app.current instanceof StuSkActivity);
        // Made after entering, so any traffic from the student's entry is not queued ahead of the
        // call.
        Pc pc = new Pc("/topic/callname/cr-1");
        // Sent as the PC's teacher: a random call naming the id u-student. The toast below shows
        // the app took it as its own user.
        pc.client.send("/app/teaching/callname/command", "{\"classRoomId\":\"cr-1\",\"command\":{\"fromPlatform\":\"PC\",\"role\":\"ROLE_TEACHER\",\"type\":\"callName\",\"action\":\"random\",\"stuIds\":[\"u-student\"]}}").subscribe();
        // Waits for the command to come back on the topic, which shows the broker has delivered
        // it. settle() then lets the app handle its own copy.
        pc.next();
        app.settle();
        assertEquals("你被点名了！", ShadowToast.getTextOfLatestToast());
        pc.client.disconnect();
    }

    @Test
    public void teacherRollCallDrawsOnFirstTap() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Pc pc = new Pc("/topic/callname/cr-1");
        enterClassroom(app);
        // Tool 1 is 随机选人.
        classTool(app, 1);
        View pop = popup().getContentView();
        // Switches the roll call to the account list. The PC answers that change with the roster.
        pop.findViewById(R.id.edu_v_common_pop_my).performClick();
        app.settle();
        // the PC holds the roster: it answers the list change with the class's accounts
        pc.client.send("/app/teaching/callname/command", "{\"classRoomId\":\"cr-1\",\"command\":{\"fromPlatform\":\"PC\",\"role\":\"ROLE_TEACHER\",\"type\":\"callName\",\"action\":\"changeCallNameType\",\"stuIds\":[\"李小明\",\"张小红\"],\"remarks\":{\"type\":0}}}").subscribe();
        // Passes over messages until one carrying stuIds, the roster reply, has come back.
        while (!pc.next().contains("\"stuIds\"")) { }
        app.settle();
        // The total of 2 comes from the two names the PC sent.
        assertEquals("总数:2人,点名模式:学生账号名单", ((TextView) pop.findViewById(R.id.edu_v_common_pop_total)).getText().toString());
        ((EditText) pop.findViewById(R.id.edu_v_common_pop_editext)).setText("1");
        // Asks to draw one student. Messages are read until the random action, which must carry
        // count 1.
        pop.findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        String command = pc.next();
        while (!command.contains("\"action\":\"random\"")) command = pc.next();
        assertTrue(command, command.contains("\"count\":1"));
        pc.client.disconnect();
    }

    /** Text a person sees on a view: its text, or its hint while empty. */
    private static void placeholders(View v, StringBuilder found) {
        // Hidden views are skipped with their subtree, as in shown().
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty TextView is judged by its hint, which is what a person sees in it.
            CharSequence seen = t.getText().length() > 0 ? t.getText() : t.getHint();
            // a placeholder is a view id's last word: "left", "title", "exit"...
            if (seen != null && seen.toString().matches("[a-z][A-Za-z]*")) found.append(seen).append(' ');
        }
        // Recurses into every child of a group, collecting placeholders into the shared builder.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) placeholders(((ViewGroup) v).getChildAt(i), found);
    }

    @Test
    public void teacherScreensShowNoPlaceholders() {
        AppDriver app = new AppDriver(false).launch();
        StringBuilder found = new StringBuilder();
        // The screen shown after launch, before sign-in, is checked too.
        placeholders(app.current.getWindow().getDecorView(), found);
        app.login("teacher01", "teacher123");
        // Each of the main screen's four tabs is opened and checked.
        for (int i = 0; i < 4; i++) {
            tab(app, i);
            placeholders(app.current.getWindow().getDecorView(), found);
        }
        app.current.findViewById(R.id.edu_f_me_set).performClick();
        app.settle();
        placeholders(app.current.getWindow().getDecorView(), found);
        // Comparing against the empty string puts every placeholder found into the failure
        // message.
        assertEquals("", found.toString());
        // the eye-care switch is a student's setting: hidden with its row for a teacher
        assertEquals(null, shown(app.current.getWindow().getDecorView(), R.id.edu_f_babykeep_switch));
    }

    /**
     * Taps the index-th child of the bottom bar ntb_main. These tests use 3 for the teacher's me
     * tab and 4 for the student's.
     */
    private static void tab(AppDriver app, int index) {
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(index).performClick();
        app.settle();
    }

    /**
     * Settles first, so a list filled from a pending response has its rows. The index is a
     * laid-out child, which equals the adapter position only while the list is at its top.
     */
    private static void tapRow(AppDriver app, int listId, int index) {
        app.settle();
        RecyclerView list = (RecyclerView) shown(app.current.getWindow().getDecorView(), listId);
        clickable(list.getChildAt(index)).performClick();
        app.settle();
    }

    @Test
    public void teacherOpensFavouriteImage() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        tab(app, 3);
        app.current.findViewById(R.id.edu_f_me_collect).performClick();
        app.settle();
        // The first tap opens the first favourite type and the second its first item, an image
        // titled 1a 情景图.
        tapRow(app, R.id.edu_f_space_reply_list, 0);
        tapRow(app, R.id.edu_f_space_reply_list, 0);
        assertEquals("1a 情景图", ((TextView) app.current.findViewById(R.id.edu_f_photo_title)).getText().toString());
    }

    @Test
    public void teacherRemovesFavourite() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        tab(app, 3);
        // Kept because the taps below replace app.current. Setting it back returns the driver to
        // the main screen.
        android.app.Activity main = app.current;
        main.findViewById(R.id.edu_f_me_collect).performClick();
        app.settle();
        // Row 1 opens the sound favourites, whose list shows 2a 听力录音.
        tapRow(app, R.id.edu_f_space_reply_list, 1);
        RecyclerView list = (RecyclerView) shown(app.current.getWindow().getDecorView(), R.id.edu_f_space_reply_list);
        assertTrue(text(list).contains("2a 听力录音"));
        // A long press offers deletion, and the popup's right button confirms it.
        list.getChildAt(0).performLongClick();
        app.settle();
        popup().getContentView().findViewById(R.id.edu_v_normal_pop_right).performClick();
        app.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // opened again: no sound favourites are left
        app.current = main;
        main.findViewById(R.id.edu_f_me_collect).performClick();
        app.settle();
        String types = text(shown(app.current.getWindow().getDecorView(), R.id.edu_f_space_reply_list));
        // After the delete, the type list shows 图片 but not 音频.
        assertTrue(types, types.contains("图片") && !types.contains("音频"));
    }

    @Test
    public void teacherRemovesAppFromHome() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        // try/finally, so the app order is put back even when an assert fails.
        try {
            android.app.Activity main = app.current;
            android.widget.GridView apps = main.findViewById(R.id.edu_f_public_gridview);
            assertTrue(text(apps).contains("点读"));
            // The grid's last tile opens the screen that edits the home apps.
            apps.performItemClick(null, apps.getAdapter().getCount() - 1, 0);
            app.settle();
            View head = app.current.findViewById(R.id.edu_f_drag_header);
            // The header's right button is pressed again further down, after the change, to finish
            // it.
            head.findViewById(R.id.edu_v_headview_right).performClick();
            app.settle();
            ViewGroup mine = app.current.findViewById(R.id.grid_tips);
            assertTrue(text(mine.getChildAt(0)).contains("点读"));
            // The modify icon on the first of the teacher's own apps, 点读, removes that app.
            mine.getChildAt(0).findViewById(R.id.edu_v_imv_modify).performClick();
            app.settle();
            head.findViewById(R.id.edu_v_headview_right).performClick();
            app.settle();
            // the home screen's app grid follows the order the server now keeps
            String home = text(apps);
            assertTrue(home, !home.contains("点读") && home.contains("语音测评"));
        } finally {
            // the server stand-in outlives this test: put the tree's own order back (for the signed-in teacher)
            new OkHttpClient().newCall(new okhttp3.Request.Builder().url(com.mireto.server.EduServer.start() + "/api/personal/config/update")
                    .post(new okhttp3.FormBody.Builder().add("enName", "attrTree")
                            .add("value", "at-reading,at-speech,at-courseware,at-knowledge,at-waiyutong,at-famous,at-vacation,").build()).build()).execute().close();
        }
    }

    @Test
    public void teacherEditsSignature() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        tab(app, 3);
        app.current.findViewById(R.id.edu_f_me_ll_header).performClick();
        app.settle();
        // shown() again, because the info screen and the signature editor can both be in the
        // window with the same ids.
        shown(app.current.getWindow().getDecorView(), R.id.edu_f_me_info_mark).performClick();
        app.settle();
        ((EditText) shown(app.current.getWindow().getDecorView(), R.id.edu_f_me_pb_et)).setText("认真教书");
        View pb = shown(app.current.getWindow().getDecorView(), R.id.edu_f_me_pb_head);
        // The editor's header button saves. Back on the info screen, the signature row must show
        // the new text.
        pb.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        View row = shown(app.current.getWindow().getDecorView(), R.id.edu_f_me_info_mark);
        assertEquals("认真教书", ((TextView) row.findViewById(R.id.edu_v_tv_content)).getText().toString());
    }

    @Test
    public void teacherChangesPassword() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        try {
            tab(app, 3);
            app.current.findViewById(R.id.edu_f_me_ll_header).performClick();
            app.settle();
            shown(app.current.getWindow().getDecorView(), R.id.edu_f_me_info_pass).performClick();
            app.settle();
            ((EditText) app.current.findViewById(R.id.edu_f_modify_pwd_old)).setText("teacher123");
            ((EditText) app.current.findViewById(R.id.edu_f_modify_pwd_new)).setText("teacher456");
            ((EditText) app.current.findViewById(R.id.edu_f_modify_pwd_new_sure)).setText("teacher456");
            // After the change the app signs the user out to the login screen, where the new
            // password must open the teacher's main screen.
            app.current.findViewById(R.id.edu_f_modify_pwd_save).performClick();
            app.settle();
            assertTrue(app.current instanceof com.mireto.common.activity.LoginActivity);
            app.login("teacher01", "teacher456");
            assertTrue(app.current instanceof com.mireto.teacher.activity.TeacherMainActivity);
        } finally {
            // the server stand-in outlives this test: put the seed password back
            new OkHttpClient().newCall(new okhttp3.Request.Builder().url(com.mireto.server.EduServer.start() + "/api/user/modifyPassword")
                    .post(new okhttp3.FormBody.Builder().add("id", "u-teacher").add("password", "teacher456").add("newPassword", "teacher123").build())
                    .build()).execute().close();
        }
    }

    /** Opens the drop-down under the view and picks the entry with this text. */
    private static void pick(AppDriver app, int viewId, String text) {
        // Finds the anchor on the current screen, then picks by text.
        pick(app, app.current.findViewById(viewId), text);
    }

    private static void pick(AppDriver app, View view, String text) {
        // app.tap opens the drop-down. Its items are CheckEntity objects, matched by getName.
        app.tap(view);
        android.widget.ListView list = popup().getContentView().findViewById(R.id.edu_v_dropdown_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((com.mireto.teacher.entity.CheckEntity) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, 0);
                app.settle();
                return;
            }
        }
        // Fails with the missing text rather than tapping some other entry.
        throw new AssertionError("no " + text + " to pick");
    }

    @Test
    public void teacherAddsPersonalTextbook() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        tab(app, 3);
        android.app.Activity main = app.current;
        main.findViewById(R.id.edu_f_me_class_choice).performClick();
        app.settle();
        TextView change = app.current.findViewById(R.id.edu_f_space_tv_change);
        // The button names the folder it would switch to. If it offers the personal folder, the
        // school folder is showing now, so it is tapped.
        if (change.getText().toString().equals("切换个人教材夹")) change.performClick();
        app.settle();
        // Row 1 opens the add-book form with its subject, grade, publisher and book drop-downs.
        tapRow(app, R.id.edu_f_mate_recyclerview, 1);
        // 语文 is in the personal folder already: it is not offered again
        app.tap(app.current.findViewById(R.id.edu_f_add_collect_subject));
        ListView subjects = popup().getContentView().findViewById(R.id.edu_v_dropdown_list);
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            assertFalse(((com.mireto.teacher.entity.CheckEntity) subjects.getAdapter().getItem(i)).getName().equals("语文"));
        }
        // The popup opened for this check is dismissed, so pick() opens it afresh.
        popup().dismiss();
        pick(app, R.id.edu_f_add_collect_subject, "数学");
        pick(app, R.id.edu_f_add_collect_grade, "七年级上册");
        pick(app, R.id.edu_f_add_collect_publish, "人教版");
        pick(app, R.id.edu_f_add_collect_material, "数学七年级上册");
        shown(app.current.getWindow().getDecorView(), R.id.edu_f_change_book_head).findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        // opened again: the personal folder, now the default, holds the new book
        app.current = main;
        main.findViewById(R.id.edu_f_me_class_choice).performClick();
        app.settle();
        // The button now offers the school folder, so the personal folder is the one shown.
        assertEquals("切换学校教材夹", ((TextView) app.current.findViewById(R.id.edu_f_space_tv_change)).getText().toString());
        assertTrue(text(shown(app.current.getWindow().getDecorView(), R.id.edu_f_mate_recyclerview)).contains("数学七年级上册"));
    }

    @Test
    public void teacherEditsPersonalTextbook() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        tab(app, 3);
        app.current.findViewById(R.id.edu_f_me_class_choice).performClick();
        app.settle();
        TextView change = app.current.findViewById(R.id.edu_f_space_tv_change);
        if (change.getText().toString().equals("切换个人教材夹")) change.performClick();
        app.settle();
        // 个人教材夹：语文七年级上册 -> 编辑，只改出版社和教材 -> 保存
        tapRow(app, R.id.edu_f_mate_recyclerview, 0);
        View head = shown(app.current.getWindow().getDecorView(), R.id.edu_f_change_book_head);
        // This first press of the header's right button starts the edit, and the second press
        // below saves it.
        head.findViewById(R.id.edu_v_headview_right).performClick();
        pick(app, R.id.edu_f_add_collect_publish, "苏教版");
        pick(app, R.id.edu_f_add_collect_material, "语文七年级上册（苏教版）");
        head.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        String books = text(shown(app.current.getWindow().getDecorView(), R.id.edu_f_mate_recyclerview));
        // The newline ending each title makes the match exact per row: 语文七年级上册\n cannot match
        // inside 语文七年级上册（苏教版）\n.
        assertTrue(books, books.contains("语文七年级上册（苏教版）\n") && !books.contains("语文七年级上册\n"));
    }

    /**
     * Joins the text of every TextView below v in depth-first order, each followed by a newline.
     * Unlike shown(), hidden views count too, and a TextView's own children are not visited.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    /** Writes a small JPEG photo of this name to the device's Pictures folder. */
    private static void photoOnDevice(String name) throws IOException {
        // The public Pictures folder of Robolectric's emulated storage. mkdirs, because it may not
        // exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, name))) {
            // A blank 40×30 bitmap at JPEG quality 90 is enough for a real, decodable picture
            // file.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Writes a file of this text to a public folder of the device's storage. */
    private static File onDevice(String folder, String name, String text) throws IOException {
        // mkdirs, because the public folder may not exist yet. The text is written as UTF-8 and
        // replaces any earlier file of that name.
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Class feedback (随堂反馈) → 文件: the pdf and txt on the device are listed (not other files);
     * the txt picked is uploaded and posted, the list shows it, and the PC is told and reads it.
     */
    @Test
    public void teacherUploadsFeedbackFile() throws Exception {
        onDevice(Environment.DIRECTORY_DOWNLOADS, "unit1-plan.pdf", "%PDF-1.4 lesson plan");
        onDevice(Environment.DIRECTORY_DOCUMENTS, "unit1-words.txt", "bed desk lamp");
        // A file of another type, so the test can check that the list shows only the documents it
        // should.
        onDevice(Environment.DIRECTORY_DOCUMENTS, "notes.md", "not a document the app lists");
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Pc pc = new Pc("/topic/common/cr-1");
        enterClassroom(app);
        Activity room = app.current;
        // Classroom row 2 is 随堂反馈. Its 文件 button opens the device's file list.
        tapRow(app, R.id.edu_act_rv_shouke, 2);
        click(app, shown(app, R.id.edu_act_file));
        RecyclerView files = app.current.findViewById(R.id.edu_f_space_list);
        String listed = text(files);
        assertTrue(listed, listed.contains("unit1-plan.pdf") && listed.contains("unit1-words.txt") && !listed.contains("notes.md"));
        for (int i = 0; i < files.getChildCount(); i++) {
            // Taps the txt row. The header's confirm button then counts one picked file.
            if (text(files.getChildAt(i)).contains("unit1-words.txt")) click(app, clickable(files.getChildAt(i)));
        }
        TextView confirm = app.current.findViewById(R.id.edu_f_sk_file_headview).findViewById(R.id.edu_v_headview_right);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();
        // The picker finishes on confirm. The driver is pointed back at the classroom to read the
        // result.
        app.current = room;
        app.settle();
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
        // The new feedback is listed first, under its name without the extension.
        assertTrue(text(shown(app, R.id.edu_f_sk_feed_rv)).startsWith("unit1-words\n"));
        // the PC is told of the new feedback and reads its file from the server
        String command = pc.next();
        // a row shows its controls only once picked; tapping the file picks it, its 打开 opens it on the PC
        View file = ((RecyclerView) shown(app, R.id.edu_f_sk_feed_rv)).getChildAt(0);
        // isShown rather than visibility: the row's controls stay hidden until the row is picked.
        assertFalse(file.findViewById(R.id.edu_v_fb_tv_open).isShown());
        app.tap(file.findViewById(R.id.edu_v_ash_block_content));
        assertTrue(file.findViewById(R.id.edu_v_fb_tv_open).isShown());
        click(app, file.findViewById(R.id.edu_v_fb_tv_open));
        String open = pc.next();
        assertTrue(open, open.contains("\"type\":\"classFeedback\"") && open.contains("\"action\":\"open\""));
        pc.client.disconnect();
        // The uploadSuccess message carries the new resource's id. The server's detail lookup by
        // that id must return the original file name.
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"resourceIds\":\"([^\"]+)\"").matcher(command);
        assertTrue(command, command.contains("\"uploadSuccess\"") && id.find());
        try (okhttp3.Response res = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(System.getProperty("mireto.server")
                + "/resource/resourceController/getResourcesDetailInfo?ids=" + id.group(1)).build()).execute()) {
            assertTrue(res.body().string().contains("\"origName\":\"unit1-words.txt\""));
        }
    }

    /**
     * 教学辅助 → 上传, in class on Unit 1 Section A: a pdf from the device to 学校 and a picture to 我的;
     * the PC is told of each, and each is listed in its tab of the lesson and opens.
     */
    @Test
    public void teacherUploadsLessonFiles() throws Exception {
        onDevice(Environment.DIRECTORY_DOWNLOADS, "unit1-test.pdf", "%PDF-1.4 unit test");
        photoOnDevice("unit1-board.jpg");
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Pc pc = new Pc("/topic/teaching/cr-1");
        enterClassroom(app);
        // each file is listed under its tab as soon as the teacher is back in the lesson
        click(app, shown(app, R.id.edu_f_sk_teach_school));
        // scope picks 学校 or 我的 in the upload popup, and tab is the 添加文件 tab that lists the file: 0
        // for the pdf here, 2 for the picture below.
        uploadToLesson(app, R.id.edu_v_upload_school, 0, "unit1-test.pdf");
        // Each upload tells the PC with the lesson's tag, bc-u1a.
        assertTrue(pc.next("\"action\":\"uploadSchoolResource\"").contains("\"tagId\":\"bc-u1a\""));
        tapRowWith(app, R.id.edu_f_teach_list, "unit1-test\n");
        // Opening the pdf switches the PC to it, and the next-page control must then be shown.
        assertTrue(pc.next("\"action\":\"change\"").contains("\"attType\":\"pdf\""));
        assertNotNull(shown(app, R.id.img_next));
        tapRow(app, R.id.edu_act_rv_shouke, 0);
        click(app, shown(app, R.id.edu_f_sk_teach_mine));
        uploadToLesson(app, R.id.edu_v_upload_me, 2, "unit1-board.jpg");
        assertTrue(pc.next("\"action\":\"uploadMineResource\"").contains("\"tagId\":\"bc-u1a\""));
        tapRowWith(app, R.id.edu_f_teach_list, "unit1-board\n");
        // The picture opens in the photo viewer as the only picture, 1/1.
        assertEquals("1/1", ((TextView) shown(app, R.id.edu_f_photo_hint)).getText().toString());
        pc.client.disconnect();
    }

    /** 教学辅助 in class, then its tool at this place (1 随机选人, 2 顺计时, 4 上传). */
    private static void classTool(AppDriver app, int tool) {
        // Row 3 of the classroom screen is 教学辅助. Its popup menu lists the tools by position.
        tapRow(app, R.id.edu_act_rv_shouke, 3);
        click(app, clickable(((RecyclerView) popup().getContentView().findViewById(R.id.edu_act_rv_menu)).getChildAt(tool)));
    }

    /** 教学辅助 → 上传 → 学校 or 我的, then in 添加文件 the tab with the file, the file, and 确定; back in class. */
    private static void uploadToLesson(AppDriver app, int scope, int tab, String file) {
        // Remembered because the upload screens replace app.current. It is restored before the
        // toast is checked.
        Activity room = app.current;
        classTool(app, 4);
        click(app, popup().getContentView().findViewById(scope));
        // A TabLayout's first child is its tab strip, whose children are the tabs, so tab is a
        // plain tab index.
        app.tap(((ViewGroup) ((TabLayout) app.current.findViewById(R.id.edu_f_stu_tablayout)).getChildAt(0)).getChildAt(tab));
        // The page holding the file is found by text among the pager's laid-out pages, and then
        // the file's row within that page's list.
        View page = childWith(app.current.findViewById(R.id.edu_f_stu_mix_viewpager), file);
        click(app, clickable(childWith(page.findViewById(R.id.parent_f_file_child_list), file)));
        app.current.findViewById(R.id.edu_f_space_manage_head).findViewById(R.id.edu_v_headview_right).performClick();
        app.current = room;
        app.settle();
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherSettingsShowExpiryAndSignOut() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        tab(app, 3);
        app.current.findViewById(R.id.edu_f_me_set).performClick();
        app.settle();
        // The expected date is worked out when the test runs, so the check holds on any day.
        View expire = app.current.findViewById(R.id.edu_f_me_setting_expire);
        // seed.json: the teacher's account is valid for 365 days from the server's start
        assertEquals(java.time.LocalDate.now().plusDays(365).format(java.time.format.DateTimeFormatter.ofPattern("yyyy年MM月dd日")),
                ((TextView) expire.findViewById(R.id.edu_v_tv_content)).getText().toString());
        // Signing out returns to LoginActivity.
        app.current.findViewById(R.id.edu_f_me_setting_exit).performClick();
        app.settle();
        assertTrue(app.current instanceof com.mireto.common.activity.LoginActivity);
    }

    /** Scrolls the shown list to the row that holds these words, and taps it. */
    private static void tapRowWith(AppDriver app, int listId, String words) {
        // Steps through every adapter position, scrolling it into view and idling 100 ms so its
        // row is bound, then looks through the laid-out rows. The first row holding the words is
        // tapped.
        RecyclerView list = (RecyclerView) shown(app.current.getWindow().getDecorView(), listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int j = 0; j < list.getChildCount(); j++) {
                if (!text(list.getChildAt(j)).contains(words)) continue;
                clickable(list.getChildAt(j)).performClick();
                app.settle();
                return;
            }
        }
        throw new AssertionError("no row with " + words);
    }

    @Test
    public void teacherRemotesReadAlongOnPc() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        // Listens on both topics, as the open and the read-along controls may come on either. One
        // queue keeps their order.
        Pc pc = new Pc("/topic/teaching/cr-1", "/topic/common/cr-1");
        enterClassroom(app);
        tapRowWith(app, R.id.edu_f_teach_list, "同步点读");
        String open = pc.next();
        assertTrue(open, open.contains("\"action\":\"change\"") && open.contains("\"resourceId\":\"r-u1a-read\"") && open.contains("\"attType\":\"read\""));
        // 点读遥控：播放、点第 3 段、翻到下一页
        View play = shown(app.current.getWindow().getDecorView(), R.id.edu_f_sk_tv_play);
        play.performClick();
        app.settle();
        // While playing, the button reads 暂停.
        assertEquals("暂停", ((TextView) play).getText().toString());
        assertTrue(pc.next().contains("\"type\":\"docRead\",\"action\":\"play\""));
        // The paragraph is found by its text. The play icon is an image span at its first
        // character, so its onClick is called directly.
        TextView third = paragraph(app.current.getWindow().getDecorView(), "Hello, Cindy");
        Spanned text = (Spanned) third.getText();
        text.getSpans(0, 1, ClickableImageSpan.class)[0].onClick(third);
        String index = pc.next();
        // The tap sends playIndex with the paragraph's index, 3, and resType read.
        assertTrue(index, index.contains("\"action\":\"playIndex\"") && index.contains("\"index\":3,\"resType\":\"read\""));
        ((android.support.v4.view.ViewPager) shown(app.current.getWindow().getDecorView(), R.id.edu_f_diandu_viewpager)).setCurrentItem(1);
        app.settle();
        assertTrue(pc.next().contains("\"type\":\"docRead\",\"action\":\"next\""));
        pc.client.disconnect();
    }

    /** The paragraph of a read-along page that holds these words. */
    private static TextView paragraph(View view, String words) {
        // Matches the read-along paragraph id together with its text. Depth-first, first match
        // wins, null if none.
        if (view.getId() == R.id.edu_v_tv_diandu && text(view).contains(words)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = paragraph(((ViewGroup) view).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the tile with this name in the home screen's app grid. */
    private static void openApp(AppDriver app, String name) {
        // getView builds each tile anew just to read its name, so a tile off screen is still
        // found. The click then goes by position.
        GridView apps = app.current.findViewById(R.id.edu_f_public_gridview);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (text(apps.getAdapter().getView(i, null, apps)).contains(name)) {
                apps.performItemClick(null, i, 0);
                app.settle();
                return;
            }
        }
        // The failure lists the laid-out text of the grid.
        throw new AssertionError("no app " + name + " in " + text(apps));
    }

    /** All text under the shown view with this id, trimmed. */
    private static String shownText(AppDriver app, int id) {
        return text(shown(app.current.getWindow().getDecorView(), id)).trim();
    }

    @Test
    public void teacherOpensMicroLesson() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        openApp(app, "黄冈微课");
        // 老师所在的七年级属初中：初中各科一页
        TabLayout tabs = app.current.findViewById(R.id.edu_f_weike_tablayout);
        assertEquals("英语", tabs.getTabAt(0).getText().toString());
        assertEquals("数学", tabs.getTabAt(1).getText().toString());
        tapRowWith(app, R.id.edu_f_weike_list, "人教版七年级上册");
        assertEquals("七年级上册", shownText(app, R.id.edu_f_teach_title));
        tapRowWith(app, R.id.edu_f_teach_list, "介绍自己的名字");
        // The player's own title view carries the lesson's name.
        assertEquals("微课：用英语介绍自己的名字", shownText(app, R.id.edu_f_video_player));
    }

    /** The player on the screen now shown: its source and whether it was started (asked to prepare). */
    private static void assertPlayerStarted(AppDriver app, int playerId, String url) {
        // STATE_PREPARING shows a start was asked for with this URL, without needing the video to
        // play.
        Jzvd player = (Jzvd) shown(app.current.getWindow().getDecorView(), playerId);
        assertEquals(url, player.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.STATE_PREPARING, player.state);
    }

    @Test
    public void teacherPlaysForeignLanguageVideo() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        openApp(app, "外语通");
        tapRowWith(app, R.id.edu_f_weike_list, "七年级");
        assertEquals("七年级", shownText(app, R.id.edu_f_teach_title));
        tapRowWith(app, R.id.edu_f_teach_list, "What's your name?");
        assertEquals("What's your name?", shownText(app, R.id.tea_act_exo_title));
        // This player starts on opening, with no tap on its start button.
        assertPlayerStarted(app, R.id.tea_act_exo_video, "https://video.edu-app.example/gl/en7-u1-your-name.mp4");
    }

    @Test
    public void teacherOpensFamousTeacherVideo() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        openApp(app, "名师课堂");
        TabLayout tabs = app.current.findViewById(R.id.edu_f_weike_tablayout);
        // The tab names the subject and, in brackets, the teacher's book.
        assertEquals("英语-[英语七年级上册]", tabs.getTabAt(0).getText().toString());
        // 只列视频：Section A 有一个
        tapRowWith(app, R.id.edu_f_teach_list, "Section A\n1");
        assertEquals("1a 课文讲解", shownText(app, R.id.edu_f_video_player));
    }

    /** From the teaching tab's book tile, opens the lesson's row and taps the resource with this name. */
    private static void openLessonResource(AppDriver app, String lesson, String resource) {
        GridView subjects = app.current.findViewById(R.id.edu_f_subject_gridview);
        // Position 0 of the subject grid is the teacher's book.
        subjects.performItemClick(null, 0, 0);
        app.settle();
        // Both rows are found in the same list id: the lesson row is tapped first, then the
        // resource row.
        tapRowWith(app, R.id.edu_f_teach_list, lesson);
        tapRowWith(app, R.id.edu_f_teach_list, resource);
    }

    @Test
    public void teacherOpensLessonDocument() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        openLessonResource(app, "Section A", "Section A 校本课件");
        // A document opens in DOCActivity, whose WebView's last URL ends with the file's address
        // as its src parameter.
        assertTrue(app.current instanceof DOCActivity);
        assertEquals("Section A 校本课件", shownText(app, R.id.edu_v_headview_title));
        WebView doc = (WebView) ((ViewGroup) app.current.findViewById(R.id.edu_f_common_word_container)).getChildAt(0);
        assertTrue(shadowOf(doc).getLastLoadedUrl().endsWith("src=https://file.edu-app.example/files/en7a/u1a-school.pptx"));
    }

    @Test
    public void teacherPlaysLessonVideo() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        openLessonResource(app, "Section A", "1a 课文讲解");
        assertEquals("1a 课文讲解", shownText(app, R.id.edu_f_video_player));
        ((Jzvd) shown(app.current.getWindow().getDecorView(), R.id.edu_f_videoplayer)).startButton.performClick();
        app.settle();
        // 不在 Wi-Fi 下：先问是否用流量播放
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Allows playing over mobile data. The player must then be preparing the lesson's video.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertPlayerStarted(app, R.id.edu_f_videoplayer, "https://video.edu-app.example/vod/en7a/u1a-1a.mp4");
    }

    /** A lesson's recording in the audio player: play, pause, resume where it paused, replay from the start. */
    @Test
    public void teacherPlaysLessonSound() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        openLessonResource(app, "Section A", "1a 听力录音");
        // Read by reflection from the activity's mediaPlayer field, to check playing state and
        // position directly.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(app.current, "mediaPlayer");
        // 封面不停地转：画面随时钟一帧帧走（Robolectric 默认每帧把时钟往前拨，会把录音一下放完）
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        app.tap(app.current.findViewById(R.id.edu_act_voice_play));
        assertTrue(player.isPlaying());
        View pause = app.current.findViewById(R.id.edu_f_imv_play);
        app.tap(pause);
        // A position above 0 at pause shows the recording played for a while before stopping.
        int paused = player.getCurrentPosition();
        assertTrue(!player.isPlaying() && paused > 0);
        app.tap(pause);
        int resumed = player.getCurrentPosition();
        // A later position than at the pause shows playback went on from where it stopped.
        assertTrue(resumed > paused);
        app.tap(childWith(app.current.findViewById(R.id.replayButton), "重播"));
        // Replay goes back: it plays again from below the position the resumed play had reached.
        assertTrue(player.isPlaying() && player.getCurrentPosition() < resumed);
    }

    /** The shown view with this id on the current screen. */
    private static View shown(AppDriver app, int id) {
        return shown(app.current.getWindow().getDecorView(), id);
    }

    /**
     * Taps and then settles, so the screen the tap opens is ready before the next find.
     */
    private static void click(AppDriver app, View view) {
        view.performClick();
        app.settle();
    }

    /** A list row as its adapter builds it. */
    private static View row(ListView list, int position) {
        // A fresh row built by the adapter and not laid out in the list. Its click listeners are
        // still the adapter's, so the tests click it directly.
        return list.getAdapter().getView(position, null, list);
    }

    /** The child of a group (a pager's pages) whose text holds the words. */
    private static View childWith(ViewGroup group, String words) {
        // The error carries the group's text, so a failing search shows what was there.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text(group.getChildAt(i)).contains(words)) return group.getChildAt(i);
        }
        throw new AssertionError("no child with " + words + " in: " + text(group));
    }

    /** Signs out (我的 → 设置 → 退出登录 on the main screen) and in as another user. */
    private static void signInAs(AppDriver app, Activity main, int meTab, String user, String password) {
        // main must be the main screen of the user now signed in. The me tab differs by role: 3
        // for the teacher, 4 for the student in these tests.
        app.current = main;
        tab(app, meTab);
        click(app, main.findViewById(R.id.edu_f_me_set));
        click(app, app.current.findViewById(R.id.edu_f_me_setting_exit));
        app.login(user, password);
    }

    /** A row of a list, scrolled into view. */
    private static View scrollTo(AppDriver app, RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a row not laid out. Scrolling and settling
        // first makes it present.
        list.scrollToPosition(position);
        app.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An option (its box) of an answer card's question. */
    private static View option(AppDriver app, RecyclerView card, int question, int option) {
        // Each question row holds its own list of options, and the checkbox is the tap target.
        RecyclerView options = scrollTo(app, card, question).findViewById(R.id.edu_f_sk_rv_card);
        return options.getChildAt(option).findViewById(R.id.edu_i_sk_checkbox);
    }

    /**
     * Class homework: the student answers and hands in the homework set in this classroom; the
     * teacher's list shows it handed in, a question from the bank published in class joins the
     * list, and the teacher opens the handed-in one, sees the answer, pages on and collects it.
     */
    @Test
    public void classHomeworkAnsweredAndCollected() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("student01", "student123");
        // Kept so the student can be signed out from the main screen later.
        Activity main = app.current;
        enterClassroom(app);
        // The first item is the homework set in this classroom. Its first question opens the
        // answering pager.
        tapRow(app, R.id.edu_f_rv_sk_general, 0);
        ListView questions = app.current.findViewById(R.id.edu_f_stu_gen_list);
        click(app, clickable(row(questions, 0)));
        // The pager holds several question pages, so the page is found by its text.
        ListView options = childWith(app.current.findViewById(R.id.edu_f_stu_viewpager), "What's your name")
                .findViewById(R.id.edu_f_stu_que_list);
        click(app, row(options, 0)); // My
        click(app, app.current.findViewById(R.id.edu_f_stu_hw_tv_right));
        // The popup's right button confirms handing in.
        click(app, popup().getContentView().findViewById(R.id.edu_v_normal_pop_right));
        assertEquals("提交作业成功", ShadowToast.getTextOfLatestToast());

        signInAs(app, main, 4, "teacher01", "teacher123");
        // Made only for the teacher's part, where the collect message is expected.
        Pc pc = new Pc("/topic/homework/cr-1");
        enterClassroom(app);
        // Row 1 opens the homework list, which counts the student's hand-in as 已交1/.
        tapRow(app, R.id.edu_act_rv_shouke, 1);
        assertTrue(text(shown(app, R.id.edu_f_rv_sk_general)).contains("已交1/"));
        click(app, shown(app, R.id.edu_f_sk_tv_question));
        // The bank's first question is chosen and published, so the list then holds two items.
        ListView bank = app.current.findViewById(R.id.edu_f_que_choose_list);
        click(app, row(bank, 0));
        click(app, app.current.findViewById(R.id.edu_f_tv_submit));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) shown(app, R.id.edu_f_rv_sk_general);
        assertEquals(2, list.getAdapter().getItemCount());
        // The two items' order is not fixed, so the handed-in one is chosen by its 已交1/ text.
        tapRow(app, R.id.edu_f_rv_sk_general, text(list.getChildAt(0)).contains("已交1/") ? 0 : 1);
        assertTrue(text(shown(app, R.id.edu_f_tea_viewpager)).contains("李小明"));
        click(app, app.current.findViewById(R.id.edu_f_sk_tv_next));
        // Next moves the pager on, and the title must read 第2题.
        assertEquals("第2题", ((TextView) app.current.findViewById(R.id.edu_v_sk_question_title)).getText().toString());
        // Stop collects the homework, and the PC must receive a collect action.
        click(app, app.current.findViewById(R.id.edu_f_sk_tv_stop));
        pc.next("\"action\":\"collect\"");
        pc.client.disconnect();
    }

    /**
     * Answer card: 布置 on a class feedback photo opens the card; with no question it is refused;
     * a choice and a true/false question are published (the PC is told) and listed; the student
     * answers them on the card and hands in; the teacher's list shows it handed in, with the answer.
     */
    @Test
    public void answerCardPublishedAnsweredAndSeen() throws Exception {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Activity main = app.current;
        Pc pc = new Pc("/topic/homework/cr-1");
        enterClassroom(app);
        tapRow(app, R.id.edu_act_rv_shouke, 2);
        // The first feedback row is the earlier photo. Tapping its picture picks the row and
        // brings up its 布置 button.
        View photo = ((RecyclerView) shown(app, R.id.edu_f_sk_feed_rv)).getChildAt(0);
        click(app, photo.findViewById(R.id.edu_v_imv_photo));
        click(app, photo.findViewById(R.id.edu_v_fb_tv_ass));
        View publish = app.current.findViewById(R.id.edu_f_tv_submit);
        click(app, publish);
        // Publishing a card with no question is refused with a toast.
        assertEquals("请添加题目", ShadowToast.getTextOfLatestToast());
        RecyclerView card = app.current.findViewById(R.id.edu_f_rv_sk_general);
        // Each add button appends a question row, so two questions are added here.
        click(app, scrollTo(app, card, 0).findViewById(R.id.edu_f_ans_tv_add));
        click(app, scrollTo(app, card, 1).findViewById(R.id.edu_f_ans_tv_add));
        app.tap(option(app, card, 0, 1)); // 选择题: B
        // The second question is switched to 判断题 through its drop-down before its answer is set.
        pick(app, scrollTo(app, card, 1).findViewById(R.id.edu_f_tv_drop), "判断题");
        app.tap(option(app, card, 1, 0)); // 判断题: 正确
        click(app, publish);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pc.next().contains("\"action\":\"assign\""));
        pc.client.disconnect();
        // The class list now holds the card's two questions.
        assertEquals(2, ((RecyclerView) shown(app, R.id.edu_f_rv_sk_general)).getAdapter().getItemCount());

        signInAs(app, main, 3, "student01", "student123");
        // The student's own main screen replaces the teacher's, for signing out again below.
        main = app.current;
        enterClassroom(app);
        tapRow(app, R.id.edu_f_rv_sk_general, 0);
        card = (RecyclerView) shown(app, R.id.edu_f_rv_sk_general);
        assertTrue(text(scrollTo(app, card, 0)).contains("选择题") && text(scrollTo(app, card, 1)).contains("判断题"));
        app.tap(option(app, card, 0, 1));
        app.tap(option(app, card, 1, 0));
        click(app, app.current.findViewById(R.id.edu_f_stu_hw_tv_right));
        assertEquals("提交作业成功", ShadowToast.getTextOfLatestToast());

        signInAs(app, main, 4, "teacher01", "teacher123");
        enterClassroom(app);
        tapRow(app, R.id.edu_act_rv_shouke, 1);
        assertTrue(text(((RecyclerView) shown(app, R.id.edu_f_rv_sk_general)).getChildAt(0)).contains("已交1/"));
        tapRow(app, R.id.edu_f_rv_sk_general, 0);
        String page = text(shown(app, R.id.edu_f_tea_viewpager));
        // The teacher's page must show the student's answer, 选B, and the student's name.
        assertTrue(page, page.contains("选B") && page.contains("李小明"));
    }

    /**
     * Class feedback (随堂反馈): two photos picked from the device are uploaded and posted to the
     * classroom; the feedback list shows them beside the earlier one and the PC is told.
     */
    @Test
    public void teacherPostsFeedbackPhotos() throws Exception {
        photoOnDevice("board.jpg");
        photoOnDevice("notes.jpg");
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Pc pc = new Pc("/topic/common/cr-1");
        enterClassroom(app);
        tapRow(app, R.id.edu_act_rv_shouke, 2);
        Activity shouke = app.current;
        // One photo is listed before the upload.
        assertEquals(1, ((RecyclerView) shown(app, R.id.edu_f_sk_feed_rv)).getAdapter().getItemCount());
        click(app, shown(app, R.id.edu_act_answer_picture));
        // the picker hands its choice back to the classroom screen
        org.robolectric.shadows.ShadowActivity picker = shadowOf(app.current);
        // Robolectric does not return results on its own. The picker's result code and intent are
        // handed to the classroom by hand, with the picker's own intent as the request.
        shadowOf(shouke).receiveResult(app.current.getIntent(), picker.getResultCode(), picker.getResultIntent());
        app.current = shouke;
        app.settle();
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
        String command = pc.next();
        // Both picture ids, res-… each, must arrive comma-separated in one uploadSuccess.
        assertTrue(command, command.contains("\"action\":\"uploadSuccess\"") && command.matches(".*\"pictureIds\":\"res-[^\",]+,res-[^\",]+\".*"));
        // One earlier photo plus two new makes 3.
        assertEquals(3, ((RecyclerView) shown(app, R.id.edu_f_sk_feed_rv)).getAdapter().getItemCount());
        pc.client.disconnect();
    }
}
