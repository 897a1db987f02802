/*
 * Robolectric tests that drive the parent and teacher apps screen by screen through homework and
 * exams, sharing, space posts, likes and comments, following, Q&A, public-space management, file
 * upload and statistics. Most steps find a view by its visible text, climb to an ancestor that can
 * be clicked, click it and call settle before checking toasts, popups or screen text. screen and
 * collect flatten the visible TextViews into one newline-joined string, so many assertions match a
 * "label\nvalue" pair. The field app.current is reassigned by hand whenever a screen closes or a
 * test returns to a saved main activity, and backTo passes a closed screen's result back. Files on
 * the device are written before login so that pickers opened later can list them.
 */
package com.mireto.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.utils.PwdUtil;
import com.mireto.common.activity.LoginActivity;
import com.mireto.parent.activity.AskQueActivity;
import com.mireto.parent.activity.ExamPreviewActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.activity.PublicAnswerActivity;
import com.mireto.parent.activity.QuestionPreviewActivity;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.SpacePowerEntity;
import com.mireto.parent.fragment.PublicVideoFragment;
import com.mireto.teacher.activity.TeacherMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric so activities, toasts and popup windows can be read through shadows; each
 * test builds its own driver through parent() or a teacher login, and the class holds no mutable
 * fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentJobsTest {

    /** view 之下（含 view 本身）第一个显示着、文字含 text 的 TextView */
    private static View find(View view, String text) {
        // A view that is not VISIBLE ends the search for its whole subtree, so text inside a
        // hidden or collapsed section never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is on a substring and the search is depth-first in child order, so the first
        // view whose text contains the string wins; callers pass text that is unique on the
        // screen.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // A hit in an earlier child returns at once, and later siblings are never
                // searched.
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        // Null means nothing matched; callers either assert on it or climb from the result, so the
        // text is expected to be on screen.
        return null;
    }

    private static void click(AppDriver app, String text) {
        // The shown label is often a plain TextView inside a clickable row, so the loop below
        // climbs parent by parent until it reaches a view that has a click listener.
        View v = find(app.current.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // The climb ends at null when the text is missing or no ancestor is clickable, and the
        // message names the text that was looked for.
        assertNotNull("no tappable view shows " + text, v);
        v.performClick();
        // settle runs after the click, so the screen that opens is what app.current and later
        // lookups see.
        app.settle();
    }

    /** 列表滚到显示 text 的一行 */
    private static void scrollTo(AppDriver app, int listId, String text) {
        // The list must be a RecyclerView with that id in the current activity.
        RecyclerView list = app.current.findViewById(listId);
        // Scrolls one adapter position per pass and stops as soon as the text is shown; with 10
        // items it tries positions 0 to 9 and then gives up silently, leaving the click that
        // follows to fail.
        for (int i = 0; i < list.getAdapter().getItemCount() && find(list, text) == null; i++) {
            list.scrollToPosition(i);
            // Idling the main looper for 100 ms lets the scroll lay out and bind the new rows
            // before find looks again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** 屏幕上的各个列表（含翻页里的）逐个滚动，直到显示 text */
    private static boolean scrollToText(AppDriver app, View view, String text) {
        // A RecyclerView is checked directly; other groups are searched recursively, so lists
        // inside pager pages are reached too.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // A list with no adapter runs no passes and falls through to the last check.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                if (find(list, text) != null) return true;
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The final check covers the row brought in by the last scroll.
            return find(list, text) != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk stops at the first list that shows the text, so lists after it are not
                // scrolled.
                if (scrollToText(app, ((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        // False when no list under this view ever showed the text; the callers here do not read
        // the result and rely on the click that follows.
        return false;
    }

    private static AppDriver parent() {
        // Every parent test starts from a fresh launch and a login with the parent account, on the
        // main screen.
        return new AppDriver(false).launch().login("parent01", "parent123");
    }

    private static String text(AppDriver app, int id) {
        // The id must name a TextView in the current activity, or the cast fails.
        return ((TextView) app.current.findViewById(id)).getText().toString();
    }

    /** 第一个带点击的子孙 */
    private static View tappable(View view) {
        // Searches downward in pre-order and checks the view itself first, the opposite direction
        // to click, which climbs upward from a label.
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = tappable(((ViewGroup) view).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    /** 孩子的作业：列表里点一份作业看到它的题目，再点第二题进入预览，停在“2/题数” */
    @Test
    public void childHomeworkQuestions() {
        // Starts on the parent main screen, where the homework list shows this assignment.
        AppDriver app = parent();
        click(app, "Unit 1 单词听写");
        assertTrue(app.current instanceof ParentCommonActivity);
        ListView questions = app.current.findViewById(R.id.edu_f_stu_gen_list);
        // The question count comes from the adapter, which also covers rows not laid out on
        // screen.
        int count = questions.getAdapter().getCount();
        // At least two questions are needed, because the second row is the one opened.
        assertTrue(count > 1);
        // getChildAt(1) is the second laid-out row, and tappable picks the first clickable view
        // inside it.
        tappable(questions.getChildAt(1)).performClick();
        app.settle();
        assertTrue(app.current instanceof QuestionPreviewActivity);
        // The preview counter is 1-based over all questions, so with 5 questions opening the
        // second one reads "2/5".
        assertEquals("2/" + count, text(app, R.id.edu_f_stu_question_count));
    }

    /** 作业“Unit 1 单词听写”第一题的预览里点更多图标，打开分享栏 */
    private static void shareSheetOfFirstQuestion(AppDriver app) {
        click(app, "Unit 1 单词听写");
        ListView questions = app.current.findViewById(R.id.edu_f_stu_gen_list);
        // Builds row 0 fresh from the adapter instead of reading a laid-out child, so the step
        // does not depend on the list having been measured.
        tappable(questions.getAdapter().getView(0, null, questions)).performClick();
        app.settle();
        assertTrue(app.current instanceof QuestionPreviewActivity);
        // The pager holds several question pages that reuse the same ids, so the more icon is
        // looked up under the pager and the first match in child order is used.
        ViewPager pages = app.current.findViewById(R.id.edu_f_stu_viewpager);
        app.tap(pages.findViewById(R.id.edu_f_stu_que_omit));
    }

    /**
     * Shared by three tests; it must equal the question text exactly as shown, because screen()
     * checks it right after the question-type line.
     */
    private static final String FIRST_QUESTION = "—What's your name? —___ name is Gina.";

    /** 题目纠错：作业第一题的分享栏选“更多”，写下错处发送，提示感谢 */
    @Test
    public void reportQuestionError() {
        AppDriver app = parent();
        // Leaves the share popup open on the first question's preview.
        shareSheetOfFirstQuestion(app);
        tapInPopup(app, "更多");
        // Choosing "更多" opened a new popup, so the latest popup is now the correction form, not
        // the share sheet.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.edu_f_public_et_content)).setText("答案应为 My");
        pop.findViewById(R.id.edu_f_public_tv_submit).performClick();
        app.settle();
        // The toast is the only result checked: the correction is not read back anywhere.
        assertEquals("感谢您的纠正", ShadowToast.getTextOfLatestToast());
    }

    /** 分享的题目：班圈里老师分享的题目动态带着题目卡片，点卡片打开题目页，显示题型和题干 */
    @Test
    public void sharedQuestionInSpace() {
        AppDriver app = parent();
        // Bottom tab 2 is the space page, and the top tab selected next is its third tab.
        tab(app, 2);
        ((TabLayout) app.current.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        // Scrolls every list on screen until the post about a shared question is visible, so its
        // question card can be clicked.
        scrollToText(app, app.current.getWindow().getDecorView(), "分享一道题");
        click(app, FIRST_QUESTION);
        // The question-type label and the stem are adjacent TextViews, so screen() joins them with
        // one newline.
        assertTrue(screen(app).contains("单选题\n" + FIRST_QUESTION));
    }

    /** 收藏题目：分享栏里收藏，我的 → 收藏 → 题目 列出这道题，点它打开题目页 */
    @Test
    public void favouriteQuestion() {
        AppDriver app = parent();
        // Kept because the preview and its popup become current and the test has to come back to
        // the main screen afterwards.
        Activity main = app.current;
        shareSheetOfFirstQuestion(app);
        tapInPopup(app, "收藏");
        // The preview is left open underneath; pointing current back at main lets the tab and
        // click helpers act on the main screen.
        app.current = main;
        tab(app, 3);
        // Path through the me tab: favourites, then the questions section, then the favourited
        // question.
        click(app, "收藏");
        click(app, "题目");
        click(app, FIRST_QUESTION);
        assertTrue(screen(app).contains("单选题\n" + FIRST_QUESTION));
    }

    /**
     * 孩子的考试：已开考的线上考试只提示、不进入；线下考试（孩子还没有答卷）打开考卷：题目列出，标题栏得分为 0/总分；
     * 老师录了成绩（86）的线下考试显示录入的总分，点第二题进入预览
     */
    @Test
    public void childExams() {
        AppDriver app = parent();
        Activity main = app.current;
        // The exam rows may sit below the first screen of the list, so each one is scrolled into
        // view before it is clicked.
        scrollTo(app, R.id.edu_f_space_list, "Unit 1 单元测试");
        click(app, "Unit 1 单元测试");
        // An online exam that has already started only shows this toast and opens nothing.
        assertEquals("已开考，请耐心等待~!", ShadowToast.getTextOfLatestToast());
        // Still on main, which confirms that no exam screen opened.
        assertTrue(app.current instanceof ParentMainActivity);
        scrollTo(app, R.id.edu_f_space_list, "Unit 1 课堂小测");
        click(app, "Unit 1 课堂小测");
        assertTrue(app.current instanceof ParentCommonActivity);
        assertTrue(((ListView) app.current.findViewById(R.id.edu_f_stu_gen_list)).getAdapter().getCount() > 0);
        // The child has no answer sheet for this exam, so the score is 0; only the prefix is
        // checked because the total depends on the paper.
        assertTrue(text(app, R.id.edu_v_headview_right).startsWith("得分:0/"));
        // The offline exam paper is still open, so current is set back to main by hand before the
        // next exam is opened.
        app.current = main;
        scrollTo(app, R.id.edu_f_space_list, "九月月考");
        click(app, "九月月考");
        // The teacher-entered score of 86 out of 100 replaces the 0 seen for an unanswered paper.
        assertEquals("得分:86/100", text(app, R.id.edu_v_headview_right));
        ListView questions = app.current.findViewById(R.id.edu_f_stu_gen_list);
        // Builds the second question's row from the adapter, as shareSheetOfFirstQuestion does for
        // the first.
        tappable(questions.getAdapter().getView(1, null, questions)).performClick();
        app.settle();
        assertTrue(app.current instanceof ExamPreviewActivity);
        // This paper has three questions, so the second one reads "2/3".
        assertEquals("2/3", text(app, R.id.edu_f_stu_question_count));
    }

    /**
     * Children of the bottom navigation bar are the tabs; in these tests 0 is homework, 1
     * statistics, 2 space and 3 me.
     */
    private static void tab(AppDriver app, int index) {
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(index).performClick();
        app.settle();
    }

    /** 弹出框的右键（确定） */
    private static void confirmPopup(AppDriver app) {
        // Presses the right button of whichever popup opened last, so it must follow the action
        // that shows the confirm dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_normal_pop_right).performClick();
        app.settle();
    }

    /** 列表里写着 name 的那一行中，文字为 action 的按钮 */
    private static void tapInRow(AppDriver app, String name, String action) {
        // Starts at the label with the row's name and climbs until an ancestor also contains the
        // action text; that ancestor is taken as the row.
        View row = find(app.current.getWindow().getDecorView(), name);
        while (find(row, action) == null) row = (View) row.getParent();
        // Clicks the action label found inside that row, which the row's adapter gives a click
        // listener.
        find(row, action).performClick();
        app.settle();
    }

    /** 关闭的界面把结果交回主界面（AppDriver 不转交 startActivityForResult 的结果） */
    private static void backTo(AppDriver app, Activity main, int requestCode) {
        ShadowActivity closed = shadowOf(app.current);
        // The screen must already be finishing after its confirm or pick step, otherwise there is
        // no result to pass on.
        assertTrue(app.current.isFinishing());
        // Passes the closed screen's result code and result intent to the target's
        // onActivityResult, matched on the intent that started the closed screen.
        shadowOf(main).receiveResult(app.current.getIntent(), closed.getResultCode(), closed.getResultIntent());
        app.current = main;
        // Settling lets the target act on the result, for example reloading after the default
        // child changed or showing picked photos.
        app.settle();
    }

    private static String screen(AppDriver app) {
        // Same visibility rule as find, so only text that is actually shown ends up in the string.
        StringBuilder text = new StringBuilder();
        collect(app.current.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their text is included; every view adds one
        // line, in depth-first order.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so a label always comes before the value laid
            // out after it in the same group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** 绑定学生：密码错不绑定；绑定第二个孩子，设为默认后作业页换成他的；改回默认，解除另一个的绑定，默认孩子的考试得分照旧 */
    @Test
    public void bindSwitchUnbindChild() {
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 3);
        // The binding list first shows the default child that is already bound.
        click(app, "绑定学生");
        assertTrue(screen(app).contains("李小明"));
        // Opens the form for binding another child.
        app.current.findViewById(R.id.edu_f_pa_tv_bind).performClick();
        app.settle();
        ((EditText) app.current.findViewById(R.id.edu_f_bind_user)).setText("student02");
        ((EditText) app.current.findViewById(R.id.edu_f_bind_pwd)).setText("wrong");
        app.current.findViewById(R.id.edu_f_bind_child_submit).performClick();
        app.settle();
        // The submit button still showing means the form stayed open, so the wrong password bound
        // nothing.
        assertTrue(app.current.findViewById(R.id.edu_f_bind_child_submit).isShown());
        ((EditText) app.current.findViewById(R.id.edu_f_bind_pwd)).setText("student223");
        app.current.findViewById(R.id.edu_f_bind_child_submit).performClick();
        app.settle();
        // The right password binds the second child, and the list shows them.
        assertTrue(screen(app).contains("李小红"));

        tapInRow(app, "李小红", "设为默认");
        confirmPopup(app);
        // The binding screen closes with its result, which makes main reload for the new default
        // child.
        backTo(app, main, 13);
        tab(app, 0);
        // With the second child as default, the homework tab shows that child's assignment and not
        // the first child's.
        assertTrue(screen(app).contains("有理数加减练习"));
        assertFalse(screen(app).contains("Unit 1 单词听写"));

        tab(app, 3);
        click(app, "绑定学生");
        // Setting the first child back as default makes main show the first child's homework
        // again.
        tapInRow(app, "李小明", "设为默认");
        confirmPopup(app);
        backTo(app, main, 13);
        tab(app, 0);
        assertTrue(screen(app).contains("Unit 1 单词听写"));

        tab(app, 3);
        click(app, "绑定学生");
        // Unbinds the child that is not the default, so the default stays unchanged.
        tapInRow(app, "李小红", "解除绑定");
        confirmPopup(app);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // The unbound child disappears from the list.
        assertFalse(screen(app).contains("李小红"));
        // 解绑的不是默认孩子：默认的仍是李小明，打开他的考试，显示的是他的得分
        app.current = main;
        // The binding screen is not closed through backTo here; main still has the default child's
        // data.
        tab(app, 0);
        scrollTo(app, R.id.edu_f_space_list, "九月月考");
        click(app, "九月月考");
        // Same score as in childExams, which shows the exam still reads the default child's answer
        // sheet.
        assertEquals("得分:86/100", text(app, R.id.edu_v_headview_right));
    }

    /** 弹出框里写着 text 的一项 */
    private static void tapInPopup(AppDriver app, String text) {
        // Looks only inside the latest popup, then climbs to the clickable ancestor as click does;
        // the text must be in that popup.
        View v = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        app.settle();
    }

    /** 设备相册里的两张照片（选图界面从设备存储里取） */
    private static void photosOnDevice() throws Exception {
        // The public Pictures folder is where the album picker lists images from, and mkdirs makes
        // sure the folder exists before writing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[]{"class.jpg", "class2.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Two blank 1600 x 1200 JPEGs at quality 90; that size is large enough for
                // postToSpace to check that the upload was scaled down.
                Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** 这条动态在列表里的图片格子 */
    private static RecyclerView picturesOf(AppDriver app, String post) {
        View row = find(app.current.getWindow().getDecorView(), post);
        while (row.findViewById(R.id.edu_f_show_gridview) == null) row = (View) row.getParent();
        return row.findViewById(R.id.edu_f_show_gridview);
    }

    /** 空间 → + → 发布：写上文字，从相册添两张照片，回到发布页 */
    private static Activity newPostWithPhotos(AppDriver app, String text) {
        tab(app, 2);
        // The "+" in the space header opens a popup whose "发布" item opens the publish screen.
        app.current.findViewById(R.id.edu_f_headview_add).performClick();
        tapInPopup(app, "发布");
        // Kept because the album screen becomes current and its result must go back to this
        // screen.
        Activity geral = app.current;
        assertTrue(geral instanceof SpaceGeralActivity);
        ((EditText) geral.findViewById(R.id.edu_f_public_content)).setText(text);
        click(app, "添加图片");
        tapInPopup(app, "从相册中选择");
        // Passes the album's result back to the publish screen; postToSpace expects both photos
        // written by photosOnDevice to be attached, since it counts 2.
        backTo(app, geral, 0);
        return geral;
    }

    /** 发布，回到主页，打开个人空间 */
    private static void publish(AppDriver app, Activity main, Activity geral) {
        // The right header button publishes.
        geral.findViewById(R.id.edu_f_ass_right).performClick();
        app.settle();
        assertEquals("发布空间动态成功", ShadowToast.getTextOfLatestToast());
        // A successful publish finishes the publish screen.
        assertTrue(geral.isFinishing());
        app.current = main;
        ((TabLayout) main.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(1).select();
        app.settle();
    }

    /** 空间发新鲜事：文字加相册里的两张照片，发布后个人空间的动态里出现这条、带两张图，详情里也带着 */
    @Test
    public void postToSpace() throws Exception {
        // Photos go on the device before login so that the album picker can list them.
        photosOnDevice();
        AppDriver app = parent();
        Activity main = app.current;
        // newPostWithPhotos runs before publish, so the publish screen it returns already has the
        // text and the photos.
        publish(app, main, newPostWithPhotos(app, "周末和孩子一起读英语绘本"));
        assertTrue(screen(app).contains("周末和孩子一起读英语绘本"));
        RecyclerView row = picturesOf(app, "周末和孩子一起读英语绘本");
        // With two pictures the post shows the grid, not the single-image view.
        assertTrue(row.isShown());
        assertEquals(2, row.getAdapter().getItemCount());
        click(app, "周末和孩子一起读英语绘本");
        // Clicking the text opens the post's detail screen, which has its own grid.
        assertTrue(app.current instanceof SpaceCommonActivity);
        assertEquals(2, picturesOf(app, "周末和孩子一起读英语绘本").getAdapter().getItemCount());
        // 点第一张图：看图页从它的地址取到这张图
        app.tap(picturesOf(app, "周末和孩子一起读英语绘本").getChildAt(0).findViewById(R.id.edu_v_grid_imageview));
        // The first page of the viewer pager loaded an image from the URL.
        assertNotNull(((ImageView) ((ViewPager) app.current.findViewById(R.id.edu_f_photo_viewpager)).getChildAt(0)).getDrawable());
        // the server holds the whole 1600 x 1200 photo, shrunk to 1280 x 960
        BitmapFactory.Options posted = new BitmapFactory.Options();
        // Only the size is decoded, which is enough to check the scaling.
        posted.inJustDecodeBounds = true;
        // The viewer's intent carries the picture URLs in "urlList"; the first entry is fetched
        // straight from the server.
        try (InputStream in = new URL(app.current.getIntent().getStringArrayListExtra("urlList").get(0)).openStream()) {
            BitmapFactory.decodeStream(in, null, posted);
        }
        // Scaled by 0.8 with the 4:3 shape kept: 1600 x 0.8 = 1280 and 1200 x 0.8 = 960.
        assertEquals(1280, posted.outWidth);
        assertEquals(960, posted.outHeight);
    }

    /** 空间发新鲜事时删掉一张：选两张照片，在格子里删去第一张再发布，动态里只有一张图 */
    @Test
    public void postToSpaceAfterDeletingAPhoto() throws Exception {
        photosOnDevice();
        AppDriver app = parent();
        Activity main = app.current;
        Activity geral = newPostWithPhotos(app, "孩子画的英语小报");
        ViewGroup photos = geral.findViewById(R.id.edu_f_public_gridview);
        // The delete button in the first cell of the publish screen's grid removes that photo
        // before publishing.
        photos.getChildAt(0).findViewById(R.id.edu_v_grid_image_del).performClick();
        app.settle();
        publish(app, main, geral);
        // 只有一张图：不用格子，单张显示，点开的看图页也只有这一张
        RecyclerView grid = picturesOf(app, "孩子画的英语小报");
        // With one picture the grid stays hidden; the message reports a post that still carried
        // both photos.
        assertFalse("删掉的照片也发出去了", grid.isShown());
        // The single-image view sits beside the grid under the same parent, and tapping it opens
        // the viewer.
        app.tap(((View) grid.getParent()).findViewById(R.id.edu_f_space_image));
        // The viewer gets exactly one URL.
        assertEquals(1, app.current.getIntent().getStringArrayListExtra("urlList").size());
    }

    /** 空间发视频：相册里的一段视频（取不到画面，封面为占位图）上传后发布，个人空间的动态里这条显示视频 */
    @Test
    public void postVideoToSpace() throws Exception {
        // The public Movies folder is the one the video picker reads from.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "class.mp4"))) {
            // 4096 zero bytes are not a playable video, so no frame can be taken from it and the
            // cover falls back to the placeholder image.
            out.write(new byte[4096]);
        }
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 2);
        main.findViewById(R.id.edu_f_headview_add).performClick();
        tapInPopup(app, "发布");
        SpaceGeralActivity geral = (SpaceGeralActivity) app.current;
        ((TabLayout) geral.findViewById(R.id.edu_f_space_tablayout)).getTabAt(1).select();
        app.settle();
        View video = null;
        // The photo and video pages reuse the content field's id, so the video page's view is
        // taken from its fragment; if several such fragments exist, the last one in the list wins.
        for (Fragment f : geral.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicVideoFragment) video = f.getView();
        }
        ((EditText) video.findViewById(R.id.edu_f_public_content)).setText("孩子的英语演讲");
        click(app, "添加视频");
        tapInPopup(app, "从相册中选择");
        // The picked video goes back to the publish screen as a result, as photos do.
        backTo(app, geral, 0);
        geral.findViewById(R.id.edu_f_ass_right).performClick();
        app.settle();
        assertEquals("发布空间动态成功", ShadowToast.getTextOfLatestToast());
        app.current = main;
        ((TabLayout) main.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(1).select();
        app.settle();
        View row = find(main.getWindow().getDecorView(), "孩子的英语演讲");
        while (row.findViewById(R.id.edu_f_space_video_play) == null) row = (View) row.getParent();
        // A visible play icon marks the post as a video post.
        assertTrue(row.findViewById(R.id.edu_f_space_video_play).isShown());
    }

    /** 空间动态：点赞后显示“已赞”且数加一，详情里的点赞数同服务器；在详情发表评论，评论数加一、评论出现 */
    @Test
    public void likeAndCommentInSpace() {
        AppDriver app = parent();
        tab(app, 2);
        String post = "示例实验学校秋季运动会将于下周举行。";
        View row = find(app.current.getWindow().getDecorView(), post);
        while (row.findViewById(R.id.parent_i_dynamic_like) == null) row = (View) row.getParent();
        TextView like = row.findViewById(R.id.parent_i_dynamic_like);
        // If the post is already liked, it is unliked first so the count starts from an unliked
        // state.
        if (like.getText().toString().startsWith("已赞")) {
            like.performClick();
            app.settle();
        }
        // Parses the unliked label, e.g. "赞 12" gives 12.
        int likes = Integer.parseInt(like.getText().toString().replace("赞 ", ""));
        like.performClick();
        app.settle();
        // One tap likes the post: "赞 12" becomes "已赞 13".
        assertEquals("已赞 " + (likes + 1), like.getText().toString());

        click(app, post);
        assertTrue(app.current instanceof SpaceCommonActivity);
        // The detail screen shows the count from the server, with two spaces after the label: "点赞
        // 13".
        assertEquals("点赞  " + (likes + 1), text(app, R.id.edu_f_space_detail_good_num));
        // "评论  4" gives 4; the new comment should make it 5.
        int comments = Integer.parseInt(text(app, R.id.edu_f_space_detail_comment_num).replace("评论  ", ""));
        // This id names the trigger on the detail screen and also the input field in the popup it
        // opens.
        app.current.findViewById(R.id.edu_f_me_contact_msg).performClick();
        app.settle();
        // The comment input is the latest popup, so its field and send button are read from it.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.edu_f_me_contact_msg)).setText("孩子报名了跳绳比赛");
        input.findViewById(R.id.edu_f_me_contact_send).performClick();
        app.settle();
        // The count rises by one after sending.
        assertEquals("评论  " + (comments + 1), text(app, R.id.edu_f_space_detail_comment_num));
        assertTrue(screen(app).contains("孩子报名了跳绳比赛"));
    }

    /** 回复：班圈动态的详情里评论只露两条回复，点“查看全部3条回复”进入回复页，三条回复都在 */
    @Test
    public void replyThread() {
        AppDriver app = parent();
        tab(app, 2);
        ((TabLayout) app.current.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        // Opens the detail of the class-circle post that has the comment with three replies.
        click(app, "周五英语听写，请家长签字。");
        assertTrue(app.current instanceof SpaceCommonActivity);
        // The third reply is hidden, since the detail shows only two replies under each comment.
        assertFalse(screen(app).contains("单词表在课本最后。"));
        click(app, "查看全部3条回复");
        assertTrue(screen(app).contains("听写范围是哪几课？"));
        // 评论本身和三条回复
        assertEquals(4, ((RecyclerView) app.current.findViewById(R.id.edu_f_space_reply_list)).getAdapter().getItemCount());
        // The last reply may sit below the first screen, so the list is scrolled to it before
        // checking.
        scrollTo(app, R.id.edu_f_space_reply_list, "单词表在课本最后。");
        assertTrue(screen(app).contains("单词表在课本最后。"));
    }

    /** 从个人空间动态点发布人头像进入他的空间 */
    private static void openPosterSpace(AppDriver app, Activity main, String post) {
        // Resets current to main first, so the helper also works while another space screen is
        // open.
        app.current = main;
        View row = find(main.getWindow().getDecorView(), post);
        while (row.findViewById(R.id.parent_i_dynamic_head) == null) row = (View) row.getParent();
        row.findViewById(R.id.parent_i_dynamic_head).performClick();
        app.settle();
    }

    /** 关注：进入老师的个人空间点关注，再进来显示“已关注”、粉丝数加一；取消关注后回到“关注” */
    @Test
    public void followInSpace() {
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 2);
        ((TabLayout) main.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(1).select();
        app.settle();
        String post = "今天的英语课大家表现很好。";
        // The post is in the personal-space feed of top tab 1, and its poster is a teacher.
        openPosterSpace(app, main, post);
        assertEquals("王老师", text(app, R.id.edu_i_me_tv_name));
        assertEquals("关注", text(app, R.id.edu_f_space_tv_attention));
        // The fan count is a bare number, e.g. "7", so after following it should read "8".
        int fans = Integer.parseInt(text(app, R.id.edu_f_user_tv_fans_num));
        app.current.findViewById(R.id.edu_f_space_tv_attention).performClick();
        app.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        // The space is reopened so that the follow state and fan count are read fresh.
        openPosterSpace(app, main, post);
        assertEquals("已关注", text(app, R.id.edu_f_space_tv_attention));
        assertEquals(String.valueOf(fans + 1), text(app, R.id.edu_f_user_tv_fans_num));
        // Unfollows, so the third opening shows "关注" again.
        app.current.findViewById(R.id.edu_f_space_tv_attention).performClick();
        app.settle();
        openPosterSpace(app, main, post);
        assertEquals("关注", text(app, R.id.edu_f_space_tv_attention));
    }

    /** 微信里打开别人分享的个人空间链接：应用启动，登录后直接到那个空间 */
    @Test
    public void sharedSpaceLinkOpensTheApp() {
        ShareEntity shared = new ShareEntity();
        // "personZone" as the type, together with the user id, marks the link as pointing at that
        // user's personal space.
        shared.setAttType("personZone");
        shared.setTitle("王老师的个人空间");
        shared.setUserId("u-teacher");
        // The entity's string form, passed through PwdUtil.encrypt, travels in the link's info
        // query parameter.
        String link = "https://www.edu-app.example/share/weChatShareWeb/index.html?info=" + PwdUtil.encrypt(shared.toString());
        // VIEW with the BROWSABLE category is the intent a browser sends when such a link is
        // tapped.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // open starts the app from that intent instead of a plain launch; after login the app is
        // expected to go straight to the linked space.
        AppDriver app = new AppDriver(false).open(view).login("parent01", "parent123");
        assertTrue(app.current instanceof SpaceCommonActivity);
        assertEquals("王老师", text(app, R.id.edu_i_me_tv_name));
    }

    /** 空间搜索：“+”→搜索，搜“七(1)班”出现老师的人人通，搜“李小”列出本校的李小明和李小红 */
    @Test
    public void spaceSearch() {
        AppDriver app = parent();
        tab(app, 2);
        // The same "+" popup as for publishing, this time with "搜索" chosen.
        app.current.findViewById(R.id.edu_f_headview_add).performClick();
        tapInPopup(app, "搜索");
        EditText input = app.current.findViewById(R.id.parent_f_search_input);
        input.setText("七(1)班");
        // Firing IME_ACTION_SEARCH acts like the keyboard's search key; no button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertTrue(screen(app).contains("七(1)班英语学习"));
        input.setText("李小");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        String found = screen(app);
        // Users show as name and number in brackets.
        assertTrue(found.contains("李小明(10001)") && found.contains("李小红(10002)"));
        // A new search replaces the earlier results instead of adding to them.
        assertFalse(found.contains("七(1)班英语学习"));
    }

    /** 关注和粉丝：我的空间里“关注”列出孩子李小明（已关注），“粉丝”列出关注我的李小红 */
    @Test
    public void followsAndFans() {
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 2);
        // The avatar on the space tab opens the user's own space.
        main.findViewById(R.id.edu_i_imv_photo).performClick();
        app.settle();
        // Opens the list of spaces this user follows.
        app.current.findViewById(R.id.edu_f_user_ll_attention).performClick();
        app.settle();
        assertTrue(screen(app).contains("李小明\n已关注"));
        // The follow list is left open; current goes back to main so the avatar can be tapped
        // again.
        app.current = main;
        main.findViewById(R.id.edu_i_imv_photo).performClick();
        app.settle();
        // Opens the list of this user's fans.
        app.current.findViewById(R.id.edu_f_user_ll_fans).performClick();
        app.settle();
        // 他关注了我、我没关注他：可以关注回去
        assertTrue(screen(app).contains("李小红\n关注"));
    }

    /** In a public space shown as space: 问答 tab, then 我要提问; returns the ask screen. */
    private static Activity openAsk(AppDriver app, Activity space) {
        ((TabLayout) space.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        // Selecting that tab shows a popup, and its submit button leads to the ask screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.edu_f_answer_btn_submit).performClick();
        app.settle();
        assertTrue(app.current instanceof AskQueActivity);
        return app.current;
    }

    /** 人人通的动态点发布范围（学校）的头像，进入学校的公共空间 */
    private static void openSchoolSpace(AppDriver app, Activity main) {
        // The post is published to the school, so its avatar is the school's and leads to the
        // school's public space.
        openPosterSpace(app, main, "示例实验学校秋季运动会将于下周举行。");
    }

    /** 公共空间：关注后“N人关注”加一；问答页里提问，提问出现在列表里 */
    @Test
    public void followPublicSpaceAndAsk() {
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 2);
        openSchoolSpace(app, main);
        assertEquals("示例实验学校", text(app, R.id.edu_i_me_tv_name));
        // A follow left over from earlier is undone first, and the space is reopened so the count
        // starts from an unfollowed state.
        if (text(app, R.id.edu_f_space_tv_attention).equals("已关注")) {
            app.current.findViewById(R.id.edu_f_space_tv_attention).performClick();
            app.settle();
            openSchoolSpace(app, main);
        }
        // "5人关注" gives 5.
        int fans = Integer.parseInt(text(app, R.id.edu_f_space_tv_fansCount).replace("人关注", ""));
        app.current.findViewById(R.id.edu_f_space_tv_attention).performClick();
        app.settle();
        assertEquals("已关注", text(app, R.id.edu_f_space_tv_attention));
        openSchoolSpace(app, main);
        // After following and reopening it reads "6人关注".
        assertEquals((fans + 1) + "人关注", text(app, R.id.edu_f_space_tv_fansCount));

        Activity space = app.current;
        openAsk(app, space);
        ((EditText) app.current.findViewById(R.id.edu_f_pb_et_title)).setText("家长会是哪一天？");
        ((EditText) app.current.findViewById(R.id.edu_f_pb_et_desc)).setText("想提前请假。");
        // The text "提问" is clicked through the ask screen's submit label.
        click(app, "提问");
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        // A successful question closes the ask screen.
        assertTrue(app.current.isFinishing());
        // Back on the space screen, settling lets the Q&A list show the new question.
        app.current = space;
        app.settle();
        assertTrue(screen(app).contains("家长会是哪一天？"));
    }

    /** 带图提问：选两张照片，再点视频图标却没选视频就关掉，提问仍带着照片发出 */
    @Test
    public void askWithPhotos() throws Exception {
        photosOnDevice();
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 2);
        openSchoolSpace(app, main);
        Activity space = app.current;
        Activity ask = openAsk(app, space);
        // The picture icon opens a popup whose album item opens the picker.
        app.tap(ask.findViewById(R.id.edu_act_answer_picture));
        tapInPopup(app, "从相册中选择");
        // The picked photos go back to the ask screen as its result.
        backTo(app, ask, 0);
        app.tap(ask.findViewById(R.id.edu_act_answer_video));
        // 不选视频，点弹出框外关掉它
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        app.settle();
        ((EditText) ask.findViewById(R.id.edu_f_pb_et_title)).setText("这两页练习怎么做？");
        click(app, "提问");
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        app.current = space;
        app.settle();
        // The question shows in the space's Q&A list, even though the video popup was closed
        // without a choice.
        assertTrue(screen(app).contains("这两页练习怎么做？"));
    }

    /** 家长打开学校空间问答里自己已被回答的问题，点“追问” */
    private static AppDriver followUpOwnQuestion() {
        AppDriver app = parent();
        Activity main = app.current;
        tab(app, 2);
        openSchoolSpace(app, main);
        ((TabLayout) app.current.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        // The question may sit below the first screen of the list.
        scrollTo(app, R.id.edu_f_space_list, "孩子口语怎么提高？");
        click(app, "孩子口语怎么提高？");
        assertTrue(app.current instanceof PublicAnswerActivity);
        // The answer screen shows the existing answer before any follow-up.
        assertTrue(screen(app).contains("每天跟读课文十分钟。"));
        click(app, "追问");
        // Returns with the follow-up input open on the answer screen.
        return app;
    }

    /** 问答：提问人打开自己已被回答的问题，看到回答；追问后追问出现在对话里 */
    @Test
    public void answerThreadFollowUp() {
        AppDriver app = followUpOwnQuestion();
        ((EditText) app.current.findViewById(R.id.edu_f_pb_et_answer)).setText("每天读几遍合适？");
        // The right header button sends the follow-up.
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(app).contains("每天读几遍合适？"));
    }

    /** 追问时先点视频：允许读取存储后，相册里选的是视频，视频显示在输入区 */
    @Test
    public void followUpVideoPickedOnceStorageIsAllowed() throws Exception {
        // Writes a video file into Movies; its content is just the name's bytes.
        fileOnDevice(Environment.DIRECTORY_MOVIES, "reading.mp4");
        AppDriver app = followUpOwnQuestion();
        Activity answer = app.current;
        // storage not allowed yet: the tap asks for it first
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(answer.findViewById(R.id.edu_act_answer_video));
        tapInPopup(app, "从相册中选择");
        backTo(app, answer, 0);
        // The video shows in the input area once the picker's result comes back.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.edu_f_ll_videoplayer).getVisibility());
    }

    /** 从主界面空间页的头像进“我的空间”，在关注或管理的人人通列表里点 name 进入它 */
    private static void openOwnPublicSpace(AppDriver app, Activity main, String name) {
        app.current = main;
        // The avatar on the space tab opens the user's own space, and its public item lists spaces
        // the user follows or manages.
        main.findViewById(R.id.edu_i_imv_photo).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_user_ll_public).performClick();
        app.settle();
        View row = find(app.current.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.edu_i_imv_photo) == null) row = (View) row.getParent();
        row.findViewById(R.id.edu_i_imv_photo).performClick();
        app.settle();
    }

    /** 老师登录，进入自己管理的人人通“七(1)班英语学习” */
    private static AppDriver teacherInOwnSpace() {
        // Teacher account; the space opened next is one this teacher manages.
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Activity main = app.current;
        tab(app, 2);
        openOwnPublicSpace(app, main, "七(1)班英语学习");
        return app;
    }

    /** 当前显示的那个页面里的 id（同一界面里切换的页面用着相同的 id） */
    private static <T extends View> T shown(AppDriver app, int id) {
        // Pages that swap inside one screen reuse the same ids, so only fragments that are visible
        // count, and the first one holding the id wins.
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        // Fails the test with the id when no visible page has it.
        throw new AssertionError("no shown view " + id);
    }

    /** 人人通管理页（管理 → 人人通信息） */
    private static void openSpaceManager(AppDriver app) {
        // The right header button on a managed space is "管理", and it opens a popup with the info
        // item.
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        tapInPopup(app, "人人通信息");
        assertTrue(app.current instanceof SpaceManagerActivity);
    }

    /** 人人通的粉丝：点“2人关注”列出关注它的家长和学生 */
    @Test
    public void publicSpaceFans() {
        AppDriver app = teacherInOwnSpace();
        // The fans label is clicked by its text, so it must read exactly "2人关注".
        click(app, "2人关注");
        String fans = screen(app);
        assertTrue(fans.contains("李爸爸") && fans.contains("李小明"));
    }

    /** 人人通管理员：列表里只有创建人王老师；增加里搜“李爸爸”设为管理员，列表里有他；长按移除后不在了 */
    @Test
    public void publicSpaceAdmins() {
        AppDriver app = teacherInOwnSpace();
        openSpaceManager(app);
        click(app, "管理员");
        // At first only the creator is listed, marked as owner.
        assertTrue(screen(app).contains("王老师(10001)") && screen(app).contains("Owner"));
        click(app, "增加");
        // The add page and the admin list share ids, so the search field is read from the page
        // that is shown.
        EditText search = shown(app, R.id.edu_f_space_search);
        search.setText("李爸爸");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        click(app, "设为管理员");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The back button of the shown page returns to the admin list.
        shown(app, R.id.edu_v_headview_back).performClick();
        app.settle();
        assertTrue(screen(app).contains("李爸爸(10001)"));
        View row = find(app.current.getWindow().getDecorView(), "李爸爸(10001)");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        app.settle();
        // In this popup the left button confirms, and the toast shows the removal.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(screen(app).contains("李爸爸"));
    }

    /** 删除人人通：确认后回到老师主界面，“我的空间”的人人通列表里没有它了 */
    @Test
    public void removePublicSpace() {
        AppDriver app = teacherInOwnSpace();
        openSpaceManager(app);
        click(app, "删除人人通");
        // The left button confirms the deletion, as in the admin popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting closes the space screens and returns to the teacher's main screen.
        assertTrue(app.current instanceof TeacherMainActivity);
        Activity main = app.current;
        tab(app, 2);
        main.findViewById(R.id.edu_i_imv_photo).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_user_ll_public).performClick();
        app.settle();
        // The own-space public list no longer shows the deleted space.
        assertFalse(screen(app).contains("七(1)班英语学习"));
    }

    /** 人人通的文件：文件页列出单词表；点编辑 → 修改权限，改为“管理员可见”后再打开是这一项；删除后列表里没有了 */
    @Test
    public void publicSpaceFiles() {
        AppDriver app = teacherInOwnSpace();
        Activity space = app.current;
        ((TabLayout) space.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(1).select();
        app.settle();
        assertTrue(screen(app).contains("Unit 1 单词表.pdf"));
        openFileMenu(app, "Unit 1 单词表.pdf");
        click(app, "修改权限");
        assertEquals("修改权限", text(app, R.id.edu_v_headview_title));
        ListView scopes = app.current.findViewById(R.id.edu_f_space_power_listview);
        // The first scope row is the one shown as "管理员可见" when the screen is opened again.
        tappable(scopes.getAdapter().getView(0, null, scopes)).performClick();
        // The right header button saves the chosen scope.
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The permission screen is left open; current goes back to the space screen so the file
        // row can be found again.
        app.current = space;
        openFileMenu(app, "Unit 1 单词表.pdf");
        click(app, "修改权限");
        assertTrue(screen(app).contains("管理员可见"));
        ListView reopened = app.current.findViewById(R.id.edu_f_space_power_listview);
        // The first scope item is checked, so the change was stored.
        assertTrue(((SpacePowerEntity) reopened.getAdapter().getItem(0)).getCheck());
        app.current = space;
        openFileMenu(app, "Unit 1 单词表.pdf");
        click(app, "删除");
        // The left button confirms deletion, as in the other delete popups.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(screen(app).contains("Unit 1 单词表.pdf"));
    }

    /** 文件行的编辑按钮：展开“修改权限”和“删除” */
    private static void openFileMenu(AppDriver app, String name) {
        View row = find(app.current.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.edu_i_tv_res_edit) == null) row = (View) row.getParent();
        row.findViewById(R.id.edu_i_tv_res_edit).performClick();
        app.settle();
    }

    /** 空间管理（老师）：创建人人通，从“我的空间”的公开列表进入它，管理里改介绍，管理页显示新介绍 */
    @Test
    public void teacherCreatesAndManagesSpace() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Activity main = app.current;
        tab(app, 2);
        main.findViewById(R.id.edu_f_headview_add).performClick();
        tapInPopup(app, "创建空间");
        // A suffix from the clock, e.g. nanoTime 987654321 gives 321 and the name "七年级英语角321",
        // keeps names from different runs apart.
        String name = "七年级英语角" + System.nanoTime() % 1000;
        ((EditText) app.current.findViewById(R.id.edu_f_creater_name)).setText(name);
        ((EditText) app.current.findViewById(R.id.edu_f_creater_desc)).setText("课后一起说英语。");
        app.current.findViewById(R.id.edu_f_create_submit).performClick();
        app.settle();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        // The new space is opened from the own-space list by its name.
        openOwnPublicSpace(app, main, name);
        assertEquals(name, text(app, R.id.edu_i_me_tv_name));
        // A "管理" label in the header means this user manages the space.
        assertEquals("管理", text(app, R.id.edu_v_headview_right));
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        tapInPopup(app, "人人通信息");
        assertTrue(app.current instanceof SpaceManagerActivity);
        assertEquals(name, text(app, R.id.edu_f_space_manage_title));
        // The intro item opens an editor page.
        app.current.findViewById(R.id.edu_f_space_manage_intro).performClick();
        app.settle();
        ((EditText) app.current.findViewById(R.id.edu_f_exam_pb_et)).setText("每周三下午课后一起说英语。");
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The intro item shows its text in a nested content view.
        assertEquals("每周三下午课后一起说英语。", ((TextView) app.current.findViewById(R.id.edu_f_space_manage_intro)
                .findViewById(R.id.edu_v_tv_content)).getText().toString());
    }

    /** 退出登录（我的 → 设置 → 退出登录），再以另一个账号登录，答新的主界面 */
    private static Activity switchUser(AppDriver app, Activity main, String name, String password) {
        app.current = main;
        // The settings entry is on the me tab.
        tab(app, 3);
        click(app, "设置");
        // The exit button is read from the shown settings page.
        shown(app, R.id.edu_f_me_setting_exit).performClick();
        app.settle();
        assertTrue(app.current instanceof LoginActivity);
        // Logs in again in the same driver; the caller must replace its saved main with the
        // returned activity.
        app.login(name, password);
        return app.current;
    }

    /** 问答：老师建人人通“英语角”；家长搜到它、关注并提问；老师在问答里回答；家长看到回答并追问 */
    @Test
    public void questionAnsweredBySpaceManager() {
        // Creates the space as the teacher and then switches accounts twice, so the question and
        // the answer travel between the two users.
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        Activity main = app.current;
        tab(app, 2);
        main.findViewById(R.id.edu_f_headview_add).performClick();
        tapInPopup(app, "创建空间");
        ((EditText) app.current.findViewById(R.id.edu_f_creater_name)).setText("英语角");
        ((EditText) app.current.findViewById(R.id.edu_f_creater_desc)).setText("课后一起说英语。");
        app.current.findViewById(R.id.edu_f_create_submit).performClick();
        app.settle();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        main = switchUser(app, main, "parent01", "parent123");
        tab(app, 2);
        main.findViewById(R.id.edu_f_headview_add).performClick();
        tapInPopup(app, "搜索");
        EditText input = app.current.findViewById(R.id.parent_f_search_input);
        input.setText("英语角");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        // Follows the space from the search results before opening it.
        click(app, "关注");
        Activity search = app.current;
        View row = find(search.getWindow().getDecorView(), "英语角");
        while (row.findViewById(R.id.edu_i_imv_photo) == null) row = (View) row.getParent();
        row.findViewById(R.id.edu_i_imv_photo).performClick();
        app.settle();
        Activity space = app.current;
        // The follow from the search page shows on the space screen.
        assertEquals("已关注", text(app, R.id.edu_f_space_tv_attention));
        ((TabLayout) space.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        // 还没有提问：空白页上的按钮去提问
        click(app, "去看看");
        ((EditText) app.current.findViewById(R.id.edu_f_pb_et_title)).setText("周末有英语角活动吗？");
        click(app, "提问");
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        main = switchUser(app, main, "teacher01", "teacher123");
        tab(app, 2);
        // The teacher opens the space they manage from the own-space list.
        openOwnPublicSpace(app, main, "英语角");
        ((TabLayout) app.current.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        click(app, "周末有英语角活动吗？");
        assertTrue(app.current instanceof PublicAnswerActivity);
        ((EditText) app.current.findViewById(R.id.edu_f_pb_et_answer)).setText("周六下午三点，在图书馆。");
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        main = switchUser(app, main, "parent01", "parent123");
        tab(app, 2);
        // The parent reaches the space through the own-space list, which also holds spaces the
        // user follows.
        openOwnPublicSpace(app, main, "英语角");
        ((TabLayout) app.current.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(2).select();
        app.settle();
        click(app, "周末有英语角活动吗？");
        assertTrue(screen(app).contains("周六下午三点，在图书馆。"));
        // Opens the follow-up input under the teacher's answer.
        click(app, "追问");
        ((EditText) app.current.findViewById(R.id.edu_f_pb_et_answer)).setText("需要带什么吗？");
        app.current.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // The follow-up shows in the thread after sending.
        assertTrue(screen(app).contains("需要带什么吗？"));
    }

    /** 设备存储的公共目录 folder 里写一个文件 */
    private static void fileOnDevice(String folder, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The content is the file name's UTF-8 bytes, so the file is not empty.
            out.write(name.getBytes("UTF-8"));
        }
    }

    /** 人人通上传文件：设备上的文档、影音、图片分列三个页签；选一个文档上传，文件页里有它 */
    @Test
    public void publicSpaceUploadsDeviceFile() throws Exception {
        // Documents, Downloads, Music and Pictures each get files, so all three picker tabs have
        // something to list.
        fileOnDevice(Environment.DIRECTORY_DOCUMENTS, "英语角规则.pdf");
        fileOnDevice(Environment.DIRECTORY_DOWNLOADS, "words.txt");
        fileOnDevice(Environment.DIRECTORY_MUSIC, "song.mp3");
        photosOnDevice();
        AppDriver app = teacherInOwnSpace();
        Activity space = app.current;
        space.findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        tapInPopup(app, "上传文件");
        // The pager's three pages are read through its children, including pages that are not
        // selected.
        ViewGroup pages = app.current.findViewById(R.id.edu_f_stu_mix_viewpager);
        String[] tabs = new String[3];
        for (int i = 0; i < 3; i++) {
            StringBuilder text = new StringBuilder();
            collect(pages.getChildAt(i), text);
            tabs[i] = text.toString();
        }
        // The first tab holds documents: the PDF and the text file, but not the song.
        assertTrue(tabs[0], tabs[0].contains("英语角规则.pdf") && tabs[0].contains("words.txt") && !tabs[0].contains("song"));
        assertTrue(tabs[1], tabs[1].contains("song.mp3") && !tabs[1].contains("words"));
        // The third tab holds both pictures.
        assertTrue(tabs[2], tabs[2].contains("class.jpg") && tabs[2].contains("class2.jpg") && !tabs[2].contains("song"));
        // Picking a file marks it selected.
        click(app, "英语角规则.pdf");
        View confirm = app.current.findViewById(R.id.edu_f_space_manage_head).findViewById(R.id.edu_v_headview_right);
        // The confirm label counts the picks: one file gives "确定(1)".
        assertEquals("确定(1)", ((TextView) confirm).getText().toString());
        confirm.performClick();
        app.settle();
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
        // Back on the space screen, the files tab is opened to look for the upload.
        app.current = space;
        ((TabLayout) space.findViewById(R.id.edu_f_stu_tablayout)).getTabAt(1).select();
        app.settle();
        // 文件名按应用的规则不带后缀显示
        assertTrue(screen(app).contains("英语角规则\n"));
    }

    /** 孩子的学情：段落测评默认看当天（昨天的测评不计），下拉选“周”后显示一周内的平均分 */
    @Test
    public void childStatistics() {
        AppDriver app = parent();
        tab(app, 1);
        StringBuilder day = new StringBuilder();
        // Collects the text of the evaluation list only, not of the whole screen.
        collect(app.current.findViewById(R.id.edu_f_para_recyclerview), day);
        // Yesterday's score of 88 is not counted in the default day view.
        assertFalse(day.toString().contains("88"));
        // The arrow opens the period dropdown as a popup.
        app.current.findViewById(R.id.edu_f_xueqing_imv_drop1).performClick();
        app.settle();
        ListView periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.edu_v_dropdown_list);
        // Position 1 is the second entry, which the label below must show as "周".
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        app.settle();
        assertEquals("周", text(app, R.id.edu_f_xueqing_drop1));
        StringBuilder week = new StringBuilder();
        collect(app.current.findViewById(R.id.edu_f_para_recyclerview), week);
        // The week view lists each measure's average right after its label.
        assertTrue(week.toString().contains("准确度\n88\n完整度\n92\n流利度\n80\n语感\n76"));
    }

    /** 家长的“我的”：点头像一栏进入个人资料，显示登录名、姓名和手机号 */
    @Test
    public void parentMePages() {
        AppDriver app = parent();
        tab(app, 3);
        // The header row of the me tab opens the profile screen.
        app.current.findViewById(R.id.edu_f_me_ll_header).performClick();
        app.settle();
        assertTrue(app.current instanceof MeCommonActivity);
        String info = screen(app);
        // The profile shows the login name, the name and the phone number.
        assertTrue(info.contains("parent01") && info.contains("李爸爸") && info.contains("13800000003"));
    }
}
