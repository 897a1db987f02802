/*
 * Drives the teacher's flows end to end under Robolectric: homework, exams, classes, school,
 * avatar, phone binding, account cancellation and the home app grid. Each test signs in through
 * AppDriver, taps views by id, text or list row, and calls app.settle() after each tap before
 * reading the next screen. Results are checked in three ways: the latest toast, the text of
 * visible views, and GET requests to the server whose base URL is in the system property
 * EduServer.PROPERTY. Every helper reads and sets the shared field app, so a test must assign it,
 * through launch and login, before calling any helper.
 */
package com.mireto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.activity.WXPayActivity;
import com.mireto.server.CommonApi;
import com.mireto.server.EduServer;
import com.mireto.teacher.entity.CheckEntity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/** The teacher's homework, exam, class, school and account jobs, from the app's start (teacher01). */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

    /**
     * Replaced at the start of each test. Every view lookup goes through app.current. Tests set
     * app.current back to a saved main screen by hand when they leave a finished screen behind.
     */
    private AppDriver app;

    /** Signs in as the teacher and opens the homework tab; with exam true, its exam list. */
    private ListView openList(boolean exam) {
        // Child 1 of the ntb_main bar is taken by index as the homework tab, so reordering the
        // tabs breaks every test that uses this helper.
        app = new AppDriver(false).launch().login("teacher01", "teacher123");
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        app.settle();
        if (exam) {
            app.current.findViewById(R.id.stu_f_mix_exam).performClick();
            app.settle();
        }
        // The exam and homework lists live in the same tab, so which id is returned depends on
        // whether the exam switch was clicked above.
        return app.current.findViewById(exam ? R.id.edu_f_exam_list : R.id.edu_f_homework_list);
    }

    /** Taps a list row (position counts the list's header). */
    private void tapRow(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of taking an attached child, so rows
        // scrolled out of view can still be tapped. Position is passed as both the position and
        // the id, so a listener that reads the id also gets the row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.settle();
    }

    /** The position of the first row whose text holds part. */
    private static int rowOf(ListView list, String part) {
        // Scans every adapter row rather than the laid-out children, and returns the first row
        // whose text contains part. It is a substring match, so a search for "0道题" would also
        // match a "10道题" row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(part)) return i;
        }
        // On failure the message carries the text of every row, so a test that fails shows what
        // the list actually held.
        throw new AssertionError("no row with " + part + " in\n" + rows(list));
    }

    /** Taps the view childId inside the view parentId of the current screen. */
    private void tap(int parentId, int childId) {
        // Scoping the lookup to parentId matters because header views reuse ids such as
        // edu_v_headview_right on many screens. A bare findViewById could return a header that is
        // hidden or belongs to another part of the screen.
        app.current.findViewById(parentId).findViewById(childId).performClick();
        app.settle();
    }

    /** The view id inside the fragment now shown (screens that hide and show fragments reuse ids). */
    private View shown(int id) {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            // Returns the match from the first visible fragment in the manager's order. A hidden
            // fragment holding the same id is skipped, so callers see what the user sees.
            if (f.isVisible() && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no shown view " + id);
    }

    /** The text of every visible TextView under view, one a line. */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        // Lines follow depth-first child order, so adjacent TextViews come out as "a\nb". Tests
        // rely on this to match a label next to its value, for example "李小明\n已交".
        collect(view, out);
        return out.toString();
    }

    /** The text of every row the list's adapter holds. */
    private static String rows(android.widget.AbsListView list) {
        StringBuilder out = new StringBuilder();
        // Rows are joined with no separator beyond each TextView's newline, so a contains check
        // runs over the whole list. A match can span the end of one row and the start of the next.
        for (int i = 0; i < list.getAdapter().getCount(); i++) collect(list.getAdapter().getView(i, null, list), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, so the text of GONE or INVISIBLE
        // children never appears.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button are TextView subclasses, so typed text and button labels are
        // collected too.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Hands the finished screen's result to the main screen (as Android does for requestCode) and returns to it. */
    private void backWithResult(Activity main, int requestCode) {
        // The finished screen must already be finishing. Its result code and intent are read from
        // the Robolectric shadow and passed to the protected onActivityResult by reflection,
        // because the test calls it directly instead of relying on a real activity return.
        Activity done = app.current;
        assertTrue(done.isFinishing());
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult",
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(done).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()));
        // app.current is pointed back at main so the lookups that follow search the main screen.
        // The requestCode must be the one main used when it opened the screen: 12 after publishing
        // homework, 11 after publishing an exam.
        app.current = main;
        app.settle();
    }

    @Test
    public void assignHomeworkFromQuestionLibrary() {
        ListView list = openList(false);
        Activity main = app.current;
        // Row 0 of the homework list is the 布置新作业 entry, so tapping it opens the assign screen
        // rather than an existing homework.
        tapRow(list, 0);
        // 选择题目 -> 教材目录 -> Section A 的题目，逐题勾选后确定，回到布置作业
        app.current.findViewById(R.id.edu_f_ass_ll_questions).performClick();
        app.settle();
        ListView chapters = app.current.findViewById(R.id.edu_f_lan_choose_fstlist);
        assertTrue(rows(chapters).contains("Section A"));
        tapRow(chapters, 1);
        ListView questions = app.current.findViewById(R.id.edu_f_que_choose_list);
        assertTrue(rows(questions).contains("Nice to meet"));
        // Ticks every question in the list. The count asserted afterwards ("3") is therefore the
        // number of questions in the chosen section.
        for (int i = 0; i < questions.getCount(); i++) {
            app.tap(questions.getAdapter().getView(i, null, questions).findViewById(R.id.edu_i_tv_check));
        }
        // Confirms on the question screen and then backs out of the chapter list. Both headers use
        // the same right/back ids, which is why they are scoped by parent.
        tap(R.id.edu_f_que_choose_head, R.id.edu_v_headview_right);
        tap(R.id.edu_f_lan_choose_head, R.id.edu_v_headview_back);
        assertEquals("3", ((TextView) app.current.findViewById(R.id.edu_f_ass_tv_num)).getText().toString());
        ((EditText) app.current.findViewById(R.id.edu_f_ass_ll_content)).setText("Unit 1 Section A 课后练习");
        app.current.findViewById(R.id.edu_f_ass_right).performClick();
        app.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        backWithResult(main, 12);
        // 发出的作业带教材的科目
        String row = text(list.getAdapter().getView(rowOf(list, "3道题"), null, list));
        assertTrue(row, row.contains("英语"));
    }

    /** Picks the entry named name in the drop-down list now shown. */
    private void pick(String name) {
        // The drop-down is looked up in the most recent popup window, so it must be the one just
        // opened. The name must equal the CheckEntity name exactly.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_dropdown_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(((CheckEntity) items.getAdapter().getItem(i)).getName())) {
                // The item click passes a null view and id 0, so this works only while the list's
                // listener reads just the position.
                items.performItemClick(null, i, 0);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no " + name + " to pick");
    }

    /** From the homework tab: 布置新作业 -> 选择题目; returns the textbook name in the header. */
    private String questionsBook() {
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        app.settle();
        tapRow(app.current.findViewById(R.id.edu_f_homework_list), 0);
        app.current.findViewById(R.id.edu_f_ass_ll_questions).performClick();
        app.settle();
        return ((TextView) app.current.findViewById(R.id.edu_f_lan_choose_head).findViewById(R.id.edu_v_headview_title)).getText().toString();
    }

    @Test
    public void chooseDefaultTextbook() {
        app = new AppDriver(false).launch().login("teacher01", "teacher123");
        assertEquals("英语七年级上册", questionsBook());
        // 切换教材 -> 自定义：选数学七年级上册（北师大版）添加
        tap(R.id.edu_f_lan_choose_head, R.id.edu_v_headview_right);
        pick("自定义");
        // fields and picks are parallel arrays: index i opens fields[i] and picks picks[i]. Their
        // order is the order the drop-downs are filled, subject first and material last.
        int[] fields = {R.id.edu_f_add_collect_subject, R.id.edu_f_add_collect_grade, R.id.edu_f_add_collect_publish, R.id.edu_f_add_collect_material};
        String[] picks = {"数学", "七年级上册", "北师大版", "数学七年级上册（北师大版）"};
        for (int i = 0; i < fields.length; i++) {
            app.current.findViewById(fields[i]).performClick();
            pick(picks[i]);
        }
        app.current.findViewById(R.id.edu_f_add_collect_btn).performClick();
        app.settle();
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        // 再次打开 app（自动登录）：仍是所选的教材
        app.launch();
        assertEquals("数学七年级上册（北师大版）", questionsBook());
    }

    @Test
    public void reviewCollectAndGradeHomework() {
        ListView list = openList(false);
        tapRow(list, rowOf(list, "5道题"));
        // The homework detail screen shows fragments by hiding and showing them, so each lookup
        // goes through shown() to get the visible copy of a reused id.
        assertEquals("七年级(1)班", ((TextView) shown(R.id.edu_f_que_gen_head).findViewById(R.id.edu_v_headview_title)).getText().toString());
        ListView questions = (ListView) shown(R.id.edu_f_question_listview);
        assertTrue(rows(questions).contains("telephone number"));
        // 收作业：确认后按钮消失
        shown(R.id.edu_f_question_tv_shou).performClick();
        app.settle();
        // The confirm popup's left button accepts the collection. The toast and the hidden 收作业
        // button both confirm it went through.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        assertEquals("收作业成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(R.id.edu_f_question_tv_shou).getVisibility());
        // 批阅第 2 题：李小明的 names 改判为 S
        questions.getAdapter().getView(1, null, questions).performClick();
        app.settle();
        ListView answers = null;
        ViewGroup pager = (ViewGroup) shown(R.id.edu_f_tea_viewpager);
        // The pager can hold several pages at once, so the page for question 2 is chosen by its
        // "2、" label rather than by its child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.edu_i_collect_type)).getText().toString().startsWith("2、")) {
                answers = pager.getChildAt(i).findViewById(R.id.edu_f_answer_listview);
            }
        }
        int li = rowOf(answers, "李小明");
        // textView matches the exact text "点评" inside the student's row, and app.tap clicks it to
        // open the remark popup.
        app.tap(textView(answers.getAdapter().getView(li, null, answers), "点评"));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's right option sets the verdict and its left button confirms. Both happen
        // before settle so the change is sent once.
        pop.findViewById(R.id.edu_f_remark_tv_right).performClick();
        pop.findViewById(R.id.edu_v_remarks_pop_left).performClick();
        app.settle();
        assertEquals("已更改判定", ShadowToast.getTextOfLatestToast());
        // The row is rebuilt from the adapter, so the "S" must come from the adapter's data and
        // not from the view that was tapped.
        assertEquals("S", ((TextView) answers.getAdapter().getView(li, null, answers).findViewById(R.id.edu_f_answer_score)).getText().toString());
        // 回到概况 -> 交作业情况
        shown(R.id.edu_f_answer_situation_head).findViewById(R.id.edu_v_headview_back).performClick();
        app.settle();
        shown(R.id.edu_f_que_gen_ll_count).performClick();
        app.settle();
        // The head's back button leads to the overview, and edu_f_que_gen_ll_count opens the
        // hand-in list.
        String handIns = rows((ListView) shown(R.id.edu_f_hand_in_listview));
        assertTrue(handIns, handIns.contains("李小明\n已交"));
    }

    @Test
    public void inputOfflineExamScores() {
        ListView list = openList(true);
        // Picks an exam that has no scores yet; its row carries "未录成绩".
        tapRow(list, rowOf(list, "未录成绩"));
        ListView students = app.current.findViewById(R.id.tea_f_list_listview);
        View row = students.getAdapter().getView(rowOf(students, "李小明"), null, students);
        ((EditText) row.findViewById(R.id.edu_i_et_score)).setText("9");
        tap(R.id.tea_f_list_head, R.id.edu_v_headview_right);
        assertEquals("成绩录入成功", ShadowToast.getTextOfLatestToast());
        ListView ranking = app.current.findViewById(R.id.edu_f_exam_d_listview);
        View first = ranking.getAdapter().getView(rowOf(ranking, "李小明"), null, ranking);
        assertEquals("9", ((TextView) first.findViewById(R.id.edu_i_tv_score)).getText().toString());
    }

    @Test
    public void publishOfflineExam() {
        ListView list = openList(true);
        Activity main = app.current;
        // split with limit -1 keeps trailing empty pieces, so the count is the number of
        // occurrences plus one. For example, "a未录成绩b未录成绩" gives 3 pieces for 2 exams. Comparing
        // before + 1 afterwards checks that exactly one more exam is waiting for scores.
        int before = rows(list).split("未录成绩", -1).length;
        tapRow(list, 0);
        // 出题范围 -> 教材目录 -> Section B 的题目，全选后确定，回到发布考试
        app.current.findViewById(R.id.edu_f_ep_range).performClick();
        app.settle();
        ListView chapters = app.current.findViewById(R.id.edu_f_lan_choose_fstlist);
        tapRow(chapters, rowOf(chapters, "Section B"));
        // Ticks the select-all check on the Section B question screen instead of ticking each row.
        app.tap(app.current.findViewById(R.id.edu_f_tv_check));
        tap(R.id.edu_f_que_choose_head, R.id.edu_v_headview_right);
        tap(R.id.edu_f_lan_choose_head, R.id.edu_v_headview_back);
        // The total score of the selected questions is shown as "10分" in the edu_v_tv_content
        // field of the total row.
        assertEquals("10分", ((TextView) app.current.findViewById(R.id.edu_f_ep_total).findViewById(R.id.edu_v_tv_content)).getText().toString());
        // The publish button uses the edu_f_ass_right id but sits inside the exam head, so it is
        // scoped to that head.
        tap(R.id.edu_f_exam_p_head, R.id.edu_f_ass_right);
        assertEquals("考试发布成功", ShadowToast.getTextOfLatestToast());
        backWithResult(main, 11);
        assertEquals(before + 1, rows(list).split("未录成绩", -1).length);
    }

    @Test
    public void viewExamPaper() {
        ListView list = openList(true);
        tapRow(list, rowOf(list, "unit_testing"));
        String paper = rows(app.current.findViewById(R.id.edu_f_exam_paper_list));
        // Both checks go into one assertion, so a failure prints the whole paper text.
        assertTrue(paper, paper.contains("1.单选题(共2题：共100分)") && paper.contains("telephone number"));
    }

    @Test
    public void viewExamResults() {
        ListView list = openList(true);
        tapRow(list, rowOf(list, "month_exam"));
        // 成绩分布 -> 排名
        app.tap(textView(app.current.getWindow().getDecorView(), "成绩分布"));
        ListView ranking = app.current.findViewById(R.id.edu_f_exam_d_listview);
        // Adapter row 0 is taken as the top of the ranking, so the list must be sorted highest
        // score first.
        View first = ranking.getAdapter().getView(0, null, ranking);
        assertEquals("李小明", ((TextView) first.findViewById(R.id.edu_i_tv_name)).getText().toString());
        assertEquals("86", ((TextView) first.findViewById(R.id.edu_i_tv_score)).getText().toString());
    }

    @Test
    public void approveClassApplication() {
        app = new AppDriver(false).launch().login("teacher01", "teacher123");
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(3).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_me_class_manage).performClick();
        app.settle();
        // 班级管理 -> 审批信息：通过王小红的申请
        app.current.findViewById(R.id.edu_f_ep_classApply).performClick();
        app.settle();
        ListView applies = (ListView) shown(R.id.edu_f_class_manage_listview);
        // The applicant is matched by name with the id in full-width brackets, exactly as the row
        // shows it.
        View row = applies.getAdapter().getView(rowOf(applies, "王小红（S10003）"), null, applies);
        TextView pass = row.findViewById(R.id.edu_i_class_approve_pass);
        pass.performClick();
        app.settle();
        assertEquals("已通过", pass.getText().toString());
        // the row shows it again when scrolled back into view
        View again = applies.getAdapter().getView(rowOf(applies, "王小红（S10003）"), null, applies);
        assertEquals("已通过", ((TextView) again.findViewById(R.id.edu_i_class_approve_pass)).getText().toString());
        // 返回班级管理 -> 班级学生：王小红已在本班
        shown(R.id.edu_f_class_manage_head).findViewById(R.id.edu_v_headview_back).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_ep_classManager).performClick();
        app.settle();
        assertTrue(rows((ListView) shown(R.id.edu_f_class_manage_listview)).contains("王小红"));
    }

    /** Opens the praise list of the homework row holding part, from the homework list. */
    private ListView openPraise(ListView homework, String part) {
        // The overview's head right button opens the praise list, which reuses the hand-in list
        // id.
        tapRow(homework, rowOf(homework, part));
        tap(R.id.edu_f_que_gen_head, R.id.edu_v_headview_right);
        return (ListView) shown(R.id.edu_f_hand_in_listview);
    }

    @Test
    public void praiseStudentForHomework() {
        ListView homework = openList(false);
        Activity main = app.current;
        ListView praise = openPraise(homework, "10道题");
        // 给李小明打 4 颗星（点在星条 4/5 处）
        RatingBar stars = praise.getChildAt(rowOf(praise, "李小明")).findViewById(R.id.edu_i_praise_rating);
        assertEquals(0f, stars.getRating(), 0f);
        // Aims at 80% of the bar's width inside its padding. With 5 stars each covers 20%, so a
        // bar 200 wide with no padding gets x = 160, the end of the fourth star.
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.8f;
        // A down and then an up at the same point, 10 ms apart and at half the bar's height, make
        // a single tap on the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
        app.settle();
        // scrolled away and back, the row keeps the 4 stars sent
        RatingBar shown = praise.getAdapter().getView(rowOf(praise, "李小明"), null, praise).findViewById(R.id.edu_i_praise_rating);
        assertEquals(4f, shown.getRating(), 0f);
        // 重新打开这份作业的表扬：星数已存下
        app.current.finish();
        app.current = main;
        praise = openPraise(homework, "10道题");
        RatingBar saved = (RatingBar) praise.getAdapter().getView(rowOf(praise, "李小明"), null, praise).findViewById(R.id.edu_i_praise_rating);
        assertEquals(4f, saved.getRating(), 0f);
    }

    @Test
    public void assignSelfMadeHomework() {
        ListView list = openList(false);
        // 自定义作业：只写要求，发布后列表里多一条“自定义”作业，打开可看全班提交情况
        publishSelfMade(list, R.id.upload_file_content, "朗读 Unit 1 课文三遍");
        tapRow(list, rowOf(list, "自定义"));
        String students = rows((ListView) shown(R.id.edu_f_question_listview));
        assertTrue(students, students.contains("李小明") && students.contains("未交"));
    }

    @Test
    public void selfMadeHomeworkWithoutDetailReachesTheStudent() {
        ListView list = openList(false);
        Activity main = app.current;
        // 自定义作业只写作业内容，详情留空
        publishSelfMade(list, R.id.edu_f_ass_ll_content, "背诵 Unit 1 单词");
        // 李小明的作业列表和作业页都是老师写的内容
        ListView mine = studentHomework(main);
        int row = rowOf(mine, "背诵 Unit 1 单词");
        assertFalse(text(mine.getAdapter().getView(row, null, mine)).contains("zq_zq"));
        // Opens the student's own homework page, whose detail text must be the content the teacher
        // wrote.
        tapRow(mine, row);
        assertEquals("背诵 Unit 1 单词", ((TextView) shown(R.id.edu_f_ll_hw_detail_stu)).getText().toString());
    }

    /** From the homework list: 布置新作业 -> 自定义, types text into the box boxId, publishes and comes back. */
    private void publishSelfMade(ListView list, int boxId, String text) {
        Activity main = app.current;
        tapRow(list, 0);
        // The 自定义 switch is clicked with no settle, so the box is typed into on the same screen
        // right away.
        app.current.findViewById(R.id.type_upload_self).performClick();
        ((EditText) app.current.findViewById(boxId)).setText(text);
        app.current.findViewById(R.id.edu_f_ass_right).performClick();
        app.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Returns with request code 12, the same one used after question homework, so main
        // refreshes its homework list.
        backWithResult(main, 12);
    }

    /** From the teacher's main screen: signs out, student01 signs in and opens the homework tab. */
    private ListView studentHomework(Activity main) {
        // Makes main current first, because the screens opened before it may still be in
        // app.current.
        app.current = main;
        ((ViewGroup) main.findViewById(R.id.ntb_main)).getChildAt(3).performClick();
        // The settings entry sits on the 我的 tab and is found through main, which the tab click
        // just switched.
        main.findViewById(R.id.edu_f_me_set).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_me_setting_exit).performClick();
        app.settle();
        // After sign-out the login screen is current, so login signs the student in on the same
        // driver.
        app.login("student01", "student123");
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        app.settle();
        return app.current.findViewById(R.id.edu_f_homework_list);
    }

    @Test
    public void gradeFreeFormHomework() {
        ListView list = openList(false);
        Activity main = app.current;
        // 自由作答的作业（My Room）：0道题
        tapRow(list, rowOf(list, "\n0道题"));
        // 收作业，再批改李小明的：92 分和备注
        shown(R.id.edu_f_question_tv_shou).performClick();
        app.settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        ListView students = (ListView) shown(R.id.edu_f_question_listview);
        students.getAdapter().getView(rowOf(students, "李小明"), null, students).performClick();
        app.settle();
        ((EditText) shown(R.id.can_answer_score)).setText("92");
        ((EditText) shown(R.id.can_answer_note)).setText("五件物品都写对了");
        // Submits the score and note typed into the can_answer fields.
        shown(R.id.can_answer_review).performClick();
        app.settle();
        assertEquals("批阅成功", ShadowToast.getTextOfLatestToast());
        // Reads the list through shown() again so the updated list is checked for the new score.
        students = (ListView) shown(R.id.edu_f_question_listview);
        assertTrue(text(students.getAdapter().getView(rowOf(students, "李小明"), null, students)).contains("92"));
        // 退出登录，李小明登录后打开这份作业：看到分数和备注
        ListView mine = studentHomework(main);
        tapRow(mine, rowOf(mine, "My Room"));
        // The student screen shows the score as 92.0, so the stored score is printed as a decimal
        // number.
        assertEquals("批阅分数：92.0\n批阅备注：五件物品都写对了", ((TextView) app.current.findViewById(R.id.edu_f_hw_general_name)).getText().toString());
    }

    @Test
    public void leaveClass() throws Exception {
        app = new AppDriver(false).launch().login("teacher01", "teacher123");
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(3).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_me_class_manage).performClick();
        app.settle();
        // 班级管理 -> 切换班级：七年级(2)班 -> 退出班级
        app.current.findViewById(R.id.edu_f_ep_default).performClick();
        app.settle();
        // Class switching uses a RecyclerView. It is searched through its attached children, so
        // the class row must be laid out.
        RecyclerView classes = (RecyclerView) shown(R.id.edu_f_change_book_listview);
        assertTrue(text(classes).contains("七年级(2)班"));
        View row = null;
        for (int i = 0; i < classes.getChildCount(); i++) {
            if (text(classes.getChildAt(i)).contains("七年级(2)班")) row = classes.getChildAt(i);
        }
        row.performClick();
        // Child 1 of the popup's edu_v_qq_container is taken as the leave-class item.
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edu_v_qq_container);
        menu.getChildAt(1).performClick();
        app.settle();
        // The same RecyclerView reference is read again, so the row must be gone from the list
        // that is shown.
        assertTrue(!text(classes).contains("七年级(2)班"));
        // 再登录时任教班级里已没有七年级(2)班
        String url = System.getProperty(EduServer.PROPERTY) + "/api/teacher/getClasses?id=u-teacher";
        // try-with-resources closes the OkHttp response after its body has been read.
        try (okhttp3.Response classList = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String body = classList.body().string();
            assertTrue(body, body.contains("七年级(1)班") && !body.contains("七年级(2)班"));
        }
    }

    /** Signs in and opens the 我的 tab. */
    private void openMe(String login) {
        // Every caller signs in with the password teacher123.
        app = new AppDriver(false).launch().login(login, "teacher123");
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(3).performClick();
        app.settle();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the shown text on the current screen (or the row holding it). */
    private void tapText(String text) {
        View v = textView(app.current.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " shown in\n" + text(app.current.getWindow().getDecorView()));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        app.settle();
    }

    private static View textView(View view, String text) {
        // Hidden subtrees are skipped, so only text the user can see is found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly, not a substring, and returns the first match in
        // depth-first child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the server stand-in answers to GET path. */
    private static String serverGet(String path) throws Exception {
        // Builds the URL from the base in EduServer.PROPERTY plus path, and returns the body as a
        // string after the response is closed.
        Request get = new Request.Builder().url(System.getProperty(EduServer.PROPERTY) + path).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(get).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void manageSchoolClasses() throws Exception {
        openMe("teacher01");
        app.current.findViewById(R.id.edu_f_me_school_manage).performClick();
        app.settle();
        assertEquals("示例实验学校", ((TextView) shown(R.id.edu_f_tv_school)).getText().toString());
        RecyclerView classes = (RecyclerView) shown(R.id.edu_f_schaool_class_list);
        // The two class names must sit next to each other and in this order in the list text.
        assertTrue(text(classes), text(classes).contains("七年级(1)班\n七年级(2)班"));
        // 编辑：删去七年级(2)班，从年级班级里加上八年级(1)班，保存
        tap(R.id.edu_f_school_main_head, R.id.edu_v_headview_right);
        // Child 1 is the second class, 七年级(2)班, which is removed with its delete icon.
        classes.getChildAt(1).findViewById(R.id.edu_f_s_item_del).performClick();
        app.settle();
        // The last child holds the add icon, which opens the grade and class picker.
        classes.getChildAt(classes.getChildCount() - 1).findViewById(R.id.edu_i_imv_add).performClick();
        app.settle();
        tapText("八年级");
        tapText("八年级(1)班");
        // The search screen's header confirm adds the picked class back on the school screen.
        shown(R.id.edu_f_school_search_header).findViewById(R.id.edu_v_headview_right).performClick();
        app.settle();
        assertTrue(text(classes), text(classes).contains("七年级(1)班\n八年级(1)班") && !text(classes).contains("七年级(2)班"));
        tap(R.id.edu_f_school_main_head, R.id.edu_v_headview_right);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String taught = serverGet("/api/teacher/getClasses?id=u-teacher");
        assertTrue(taught, taught.contains("八年级(1)班") && !taught.contains("七年级(2)班"));
    }

    @Test
    public void changeAvatar() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "head.jpg");
        // The JPEG is written before the app starts, so the picture exists when the gallery is
        // read for the newest image.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        openMe("teacher01");
        Activity main = app.current;
        app.current.findViewById(R.id.edu_f_me_ll_header).performClick();
        app.settle();
        shown(R.id.edu_f_me_info_photo).performClick();
        // 从相册选择：设备的图库给出最新的这张
        popup().findViewById(R.id.edu_v_select_photo_select).performClick();
        app.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // 再取用户信息：头像是刚传的那张
        com.google.gson.JsonObject me = new com.google.gson.JsonParser().parse(serverGet("/api/user/get?id=u-teacher")).getAsJsonObject();
        assertTrue(me.toString(), me.has("photo"));
        // The resource detail for that id must mention "head", the name of the file that was
        // written.
        assertTrue(serverGet("/resource/resourceController/getResourcesDetailInfo?ids=" + me.get("photo").getAsString()).contains("head"));
        // 退出登录再登录：我的 和 个人资料 上有这张头像（从服务器的地址取来；默认没有图）
        app.current = main;
        // app.tap is used for sign-out and for the tab, in place of a performClick followed by
        // settle.
        app.tap(main.findViewById(R.id.edu_f_me_set));
        app.tap(app.current.findViewById(R.id.edu_f_me_setting_exit));
        app.login("teacher01", "teacher123");
        app.tap(((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(3));
        View header = app.current.findViewById(R.id.edu_f_me_ll_header);
        // A drawable on both image views shows that the photo was loaded again after the new
        // login.
        assertNotNull(((ImageView) header.findViewById(R.id.edu_i_imv_photo)).getDrawable());
        app.tap(header);
        assertNotNull(((ImageView) shown(R.id.edu_i_imv_photo)).getDrawable());
    }

    @Test
    public void expiringTeacherIsOfferedRenewal() {
        app = new AppDriver(false).launch().login("teacher02", "teacher123");
        // teacher02 is set up to expire soon, so this renewal prompt is the first popup after
        // login.
        assertEquals("账号将在5天内过期，为了保证正常使用，请继续充值使用",
                ((TextView) popup().findViewById(R.id.edu_v_common_pop_title)).getText().toString());
        TextView go = popup().findViewById(R.id.edu_v_common_pop_left);
        assertEquals("现在前往", go.getText().toString());
        go.performClick();
        app.settle();
        // Choosing 现在前往 opens the payment screen, which shows the teacher's name.
        assertTrue(app.current instanceof WXPayActivity);
        assertEquals("刘老师", ((TextView) app.current.findViewById(R.id.edu_i_me_tv_name)).getText().toString());
    }

    @Test
    public void teacherWithoutMobileBindsPhone() throws Exception {
        verifyPhoneOfTeacherWithoutMobile("13800000031");
        // The header's right button binds the phone after the code was entered.
        tap(R.id.edu_f_me_pb_head, R.id.edu_v_headview_right);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverGet("/api/user/get?id=u-teacher-nophone").contains("\"mobile\":\"13800000031\""));
    }

    @Test
    public void phoneChangedAfterItsCodeIsNotBound() throws Exception {
        verifyPhoneOfTeacherWithoutMobile("13800000031");
        ((EditText) shown(R.id.edu_f_me_pb_et)).setText("13800000032");
        tap(R.id.edu_f_me_pb_head, R.id.edu_v_headview_right);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // "1380000003" is the prefix shared by both numbers, so this checks that neither one was
        // stored.
        assertFalse(serverGet("/api/user/get?id=u-teacher-nophone").contains("1380000003"));
    }

    /** teacher03 has no phone: from the bind-phone popup, types phone and the code sent to it. */
    private void verifyPhoneOfTeacherWithoutMobile(String phone) {
        // teacher03 has no mobile number, so the first popup after login asks to bind one.
        app = new AppDriver(false).launch().login("teacher03", "teacher123");
        assertEquals("为了确保正常使用，请绑定手机号", ((TextView) popup().findViewById(R.id.edu_v_common_pop_title)).getText().toString());
        popup().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        ((EditText) shown(R.id.edu_f_me_pb_et)).setText(phone);
        shown(R.id.edu_f_modify_get_code).performClick();
        app.settle();
        // Keeps the first four-digit run in the SMS, skipping any leading non-digits. For example,
        // "code 4821 valid" becomes "4821". If the message starts with a digit, the first four
        // characters are taken instead.
        String code = CommonApi.lastSms(phone).replaceAll("\\D*(\\d{4}).*", "$1");
        ((EditText) shown(R.id.edu_f_modify_identify_code)).setText(code);
        // settle runs after the code is typed, because some screens react to input.
        app.settle();
    }

    @Test
    public void cancelAccount() {
        openMe("teacher01");
        app.current.findViewById(R.id.edu_f_me_set).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_me_setting_account).performClick();
        app.settle();
        ListView account = (ListView) shown(R.id.tea_f_list_listview);
        // The account list reuses tea_f_list_listview, so it is read through shown() and the 注销账号
        // row is found by text.
        tapRow(account, rowOf(account, "注销账号"));
        shown(R.id.btn_cancle_account).performClick();
        ((EditText) popup().findViewById(R.id.edu_v_common_pop_password)).setText("teacher123");
        popup().findViewById(R.id.edu_v_common_pop_left).performClick();
        app.settle();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current instanceof LoginActivity);
        // 注销后不能再登录
        app.login("teacher01", "teacher123");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current instanceof LoginActivity);
    }

    @Test
    public void removeClassMember() {
        openMe("teacher01");
        app.current.findViewById(R.id.edu_f_me_class_manage).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_f_ep_classManager).performClick();
        app.settle();
        ListView members = (ListView) shown(R.id.edu_f_class_manage_listview);
        // The remove icon is clicked on a row built from the adapter, which opens the yes/no
        // popup.
        members.getAdapter().getView(rowOf(members, "李小明"), null, members).findViewById(R.id.edu_i_member_remove).performClick();
        TextView yes = popup().findViewById(R.id.edu_v_common_pop_left);
        assertEquals("是", yes.getText().toString());
        yes.performClick();
        app.settle();
        assertEquals("成员移除成功", ShadowToast.getTextOfLatestToast());
        // rows() reads the adapter again, so the member must be gone from its data.
        assertTrue(!rows(members).contains("李小明"));
    }

    /** Drags the grid's item from one position onto another, as a finger would. */
    private void drag(GridView grid, int from, int to) {
        // from and to index the laid-out children, which match grid positions only while the grid
        // is unscrolled.
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        // The drag starts at the centre of the first item.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // Down at a's centre, a move to b's centre and an up there, 10 ms apart, make a drag that
        // the grid's touch handling can follow.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b.getLeft() + b.getWidth() / 2f, b.getTop() + b.getHeight() / 2f, 0));
        app.settle();
    }

    @Test
    public void dragAppThenRemoveAnother() {
        app = new AppDriver(false).launch().login("teacher01", "teacher123");
        GridView home = app.current.findViewById(R.id.edu_f_public_gridview);
        // The grid's last item opens the full app list.
        home.performItemClick(null, home.getAdapter().getCount() - 1, 0);
        app.settle();
        // 全部应用 -> 编辑：把点读拖到第二位，再去掉名师课件
        tap(R.id.edu_f_drag_header, R.id.edu_v_headview_right);
        GridView mine = app.current.findViewById(R.id.grid_tips);
        // Each item contributes one line, so the string lists the user's apps in order.
        assertEquals("点读\n语音测评\n名师课件\n黄冈微课\n外语通\n名师课堂\n假期读书\n", rows(mine));
        drag(mine, 0, 1);
        // After the drag the first two apps have swapped places.
        assertEquals("语音测评\n点读\n名师课件\n黄冈微课\n外语通\n名师课堂\n假期读书\n", rows(mine));
        // Position 2 is now 名师课件. Its edu_v_imv_modify icon removes it from the list.
        mine.getAdapter().getView(2, null, mine).findViewById(R.id.edu_v_imv_modify).performClick();
        app.settle();
        assertEquals("语音测评\n点读\n黄冈微课\n外语通\n名师课堂\n假期读书\n", rows(mine));
    }
}
