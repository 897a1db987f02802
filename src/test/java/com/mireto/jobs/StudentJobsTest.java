/*
 * Robolectric tests that run the app as one student, logging in and moving through the main tabs,
 * homework, exams, class, statistics, read-along and textbook screens, then checking what each
 * screen shows. Every test starts from student(tab), which returns an AppDriver whose current
 * field is the foreground activity. Helpers find views by their text and build list rows through
 * the list's own adapter. After each action the test calls app.settle() before it reads
 * app.current, the latest popup window or the latest toast. backTo and the direct writes to
 * app.current move the driver between screens when it does not follow a screen change by itself.
 */
package com.mireto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.server.EduServer;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.teacher.entity.CheckEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The student's jobs from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {

    /**
     * Starts the app, logs in as the student and opens the bottom-bar tab at the given child index
     * of the tab bar. The tests use indices 0, 1, 2 and 4.
     */
    private static AppDriver student(int tab) {
        AppDriver app = new AppDriver(false).launch().login("student01", "student123");
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(tab).performClick();
        app.settle();
        return app;
    }

    /** All text under a view, one line each. */
    private static String text(View view) {
        // Gathers the text depth-first from a view and all of its descendants. Every TextView
        // subclass counts, including edit fields and buttons. Each text ends with a newline, so a
        // search such as "城南旧事\n林海音" can match two texts that sit next to each other.
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is both a TextView and a ViewGroup would add its own text and then its
        // children's text.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** The list row (built by its adapter) at a position. */
    private static View row(android.widget.AbsListView list, int position) {
        // Passing null as the convert view makes the adapter inflate a fresh row on every call.
        // The returned view is never the one on screen, and a click on it only reaches the
        // listeners the adapter attached to it.
        return list.getAdapter().getView(position, null, list);
    }

    /** The recycler list row (built and bound by its adapter) at a position. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Creates and binds a new holder for the row's view type. Each call builds a separate
        // view, so two calls for the same position return two different objects.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first list row whose text holds the given words. */
    private static int rowWith(android.widget.AbsListView list, String words) {
        // Scans every adapter position in order and returns the first whose text contains the
        // words, so header rows counted by the adapter are included.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text(row(list, i)).contains(words)) return i;
        }
        // Fails the test, with the row count in the message, when no row matches.
        throw new AssertionError("no row with " + words + " in " + adapter.getCount() + " rows");
    }

    /** The row of a recycler list whose text holds the given words. */
    private static View rowWith(RecyclerView list, String words) {
        // Returns the built row rather than its position, because the recycler tests click the row
        // view directly.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text(row).contains(words)) return row;
        }
        throw new AssertionError("no row with " + words);
    }

    /** The child view of a pager (or any group) whose text holds the given words. */
    private static View childWith(ViewGroup group, String words) {
        // Looks only at the group's direct children. With a pager, that means only the pages it
        // has already created, so a page that has not been built yet is not found.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text(group.getChildAt(i)).contains(words)) return group.getChildAt(i);
        }
        // The failure message flattens the whole group's text onto one line, separated by "|", to
        // show what the pages did contain.
        throw new AssertionError("no page with " + words + " in: " + text(group).replace("\n", "|"));
    }

    /**
     * Clicks, then settles, so that any screen or popup opened by the click is in place before the
     * caller looks for it.
     */
    private static void click(AppDriver app, View view) {
        view.performClick();
        app.settle();
    }

    private static PopupWindow popup() {
        // The application shadow keeps only the most recent popup window. Each call returns
        // whatever popup opened last, which may differ from the one the test handled before its
        // latest click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Three questions: the test answers the first with option 0, skips the second with two presses
     * of next, and types into the third's first blank. That is 2 of 3 answered, which is the count
     * in the confirm text.
     */
    @Test
    public void answerQuestionHomework() {
        AppDriver app = student(1);
        Activity main = app.current;
        ListView homework = main.findViewById(R.id.edu_f_homework_list);
        int hw1 = rowWith(homework, "Unit 1 单词听写");
        // The row is rebuilt from the adapter after submitting, so the status text reflects the
        // adapter's current data rather than a view that was on screen earlier.
        assertTrue(text(row(homework, hw1)).contains("未提交"));
        homework.performItemClick(null, hw1, 0);
        app.settle();
        click(app, app.current.findViewById(R.id.edu_v_headview_right)); // 开始答题
        ViewGroup pager = app.current.findViewById(R.id.edu_f_stu_viewpager);
        ListView options = childWith(pager, "What's your name").findViewById(R.id.edu_f_stu_que_list);
        click(app, row(options, 0)); // My
        click(app, app.current.findViewById(R.id.edu_f_stu_next_question));
        click(app, app.current.findViewById(R.id.edu_f_stu_next_question));
        ((EditText) ((ViewGroup) childWith(pager, "Are you Helen").findViewById(R.id.edu_f_stu_que_ll_container)).getChildAt(0)).setText("am");
        app.settle();
        click(app, app.current.findViewById(R.id.edu_v_headview_right)); // 提交作业
        assertEquals("你完成了2/3题，确定提交？", ((TextView) popup().getContentView().findViewById(R.id.edu_v_normal_pop_title)).getText().toString());
        // Confirms through the popup's right-hand button. The popup is fetched again because the
        // title check fetched it without keeping a reference.
        click(app, popup().getContentView().findViewById(R.id.edu_v_normal_pop_right));
        assertEquals("提交作业成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(row(homework, rowWith(homework, "Unit 1 单词听写"))).contains("已提交"));
    }

    /**
     * Opens a reviewed reading homework, checks the verdict on one question, then posts a reply in
     * the discussion tab and expects it to become the second comment.
     */
    @Test
    public void reviewedHomeworkAndComments() {
        AppDriver app = student(1);
        ListView homework = app.current.findViewById(R.id.edu_f_homework_list);
        homework.performItemClick(null, rowWith(homework, "Unit 1 课文朗读"), 0);
        app.settle();
        Activity review = app.current;
        ListView questions = review.findViewById(R.id.edu_f_stu_read_list);
        // Clicking a question row opens its pager page. The row text and the page text are matched
        // by the same words.
        click(app, row(questions, rowWith(questions, "My family")));
        String page = text(childWith((ViewGroup) app.current.findViewById(R.id.edu_f_stu_viewpager), "My family"));
        assertTrue(page.contains("回答错误") && page.contains("name"));
        // The review activity is kept in a variable because its views are read again after other
        // screens have been opened.
        click(app, review.findViewById(R.id.edu_f_answer_title2)); // 交流
        ListView comments = review.findViewById(R.id.edu_f_me_contact_list);
        assertTrue(text(row(comments, 0)).contains("朗读时注意语调。"));
        click(app, review.findViewById(R.id.edu_f_me_ll_input));
        ((EditText) popup().getContentView().findViewById(R.id.edu_f_me_contact_msg)).setText("老师，我明白了。");
        click(app, popup().getContentView().findViewById(R.id.edu_f_me_contact_send));
        // A count of 2 relies on the discussion starting with exactly the one teacher comment
        // checked above.
        assertEquals(2, comments.getAdapter().getCount());
        assertTrue(text(row(comments, 1)).contains("李小明") && text(row(comments, 1)).contains("老师，我明白了。"));
    }

    /**
     * Offline exam: answer two questions, submit, then reopen the exam and expect one record whose
     * score is the 5 points earned.
     */
    @Test
    public void takeOfflineExamAndSeeItsRecord() {
        AppDriver app = student(1);
        Activity main = app.current;
        click(app, main.findViewById(R.id.stu_f_mix_exam));
        RecyclerView exams = main.findViewById(R.id.edu_f_space_list);
        // The tap goes to the text view inside the recycler row, found by exact text. The click
        // handler is presumably on that text view rather than on the row.
        app.tap(textView(rowWith(exams, "Unit 1 课堂小测"), "Unit 1 课堂小测"));
        Activity record = app.current;
        assertTrue(text(record.findViewById(R.id.edu_f_stu_gen_list)).contains("Nice to meet"));
        click(app, record.findViewById(R.id.edu_v_headview_right)); // 开始答题
        ViewGroup pager = app.current.findViewById(R.id.edu_f_stu_viewpager);
        // The option list is the pager page's own list, and the options are built fresh by its
        // adapter.
        click(app, row((ListView) childWith(pager, "Nice to meet").findViewById(R.id.edu_f_stu_que_list), 0)); // you
        click(app, app.current.findViewById(R.id.edu_f_stu_next_question));
        ((EditText) ((ViewGroup) childWith(pager, "Are you Helen").findViewById(R.id.edu_f_stu_que_ll_container)).getChildAt(0)).setText("is");
        app.settle();
        click(app, app.current.findViewById(R.id.edu_v_headview_right)); // 交卷
        assertEquals("您已答完所有题目，确定提交吗？", ((TextView) popup().getContentView().findViewById(R.id.edu_v_normal_pop_title)).getText().toString());
        click(app, popup().getContentView().findViewById(R.id.edu_v_normal_pop_right));
        assertEquals("提交考试成功", ShadowToast.getTextOfLatestToast());
        // 再打开这场考试：答卷记录里是这次的得分（答对一题 5 分）
        app.tap(textView(rowWith(exams, "Unit 1 课堂小测"), "Unit 1 课堂小测"));
        GridView records = app.current.findViewById(R.id.edu_f_stu_gen_grid);
        assertEquals(1, records.getAdapter().getCount());
        // trim removes the newline that text() appends, leaving only the score.
        assertEquals("5", text(row(records, 0)).trim());
    }

    @Test
    public void myClassOffersChangingClass() {
        // Tab 4 holds the entry to the student's class page.
        AppDriver app = student(4);
        click(app, app.current.findViewById(R.id.edu_f_me_myclass));
        assertEquals("七年级(1)班", ((TextView) app.current.findViewById(R.id.edu_f_stu_myclass_name)).getText().toString());
        TextView change = app.current.findViewById(R.id.edu_f_stu_myclass_change);
        assertEquals("更换班级", change.getText().toString());
        click(app, change);
        // isShown is true only when the field and all of its ancestors are visible, so this checks
        // that the join form really opened.
        assertTrue(app.current.findViewById(R.id.edu_f_applyclass_code).isShown());
    }

    @Test
    public void joinClass() {
        AppDriver app = student(4);
        click(app, app.current.findViewById(R.id.edu_f_me_myclass));
        click(app, app.current.findViewById(R.id.edu_f_stu_myclass_change));
        Activity form = app.current;
        ((EditText) form.findViewById(R.id.edu_f_applyclass_reason)).setText("转到二班");
        ((EditText) form.findViewById(R.id.edu_f_applyclass_code)).setText("K9Z99"); // 没有这个班
        click(app, form.findViewById(R.id.edu_f_applyclass_submit));
        assertTrue(!form.isFinishing());
        ((EditText) form.findViewById(R.id.edu_f_applyclass_code)).setText("K7A02");
        // Only the code changes before the second submit, so the reason typed earlier is sent
        // again.
        click(app, form.findViewById(R.id.edu_f_applyclass_submit));
        assertEquals("加入班级待审批", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void wrongQuestionBook() {
        AppDriver app = student(2);
        click(app, app.current.findViewById(R.id.edu_f_stu_xq_top));
        ListView kinds = app.current.findViewById(R.id.stu_f_wrong_pager_list);
        assertTrue(text(row(kinds, 0)).contains("全部错题"));
        // Item clicks are fired by position on the list itself, because rows built through the
        // adapter do not carry the list's item listener.
        kinds.performItemClick(null, rowWith(kinds, "填空题"), 0);
        app.settle();
        ListView wrong = app.current.findViewById(R.id.edu_f_wrong_listview);
        View item = row(wrong, rowWith(wrong, "My family"));
        click(app, item);
        assertTrue(text(childWith((ViewGroup) app.current.findViewById(R.id.edu_f_stu_viewpager), "My family")).contains("names"));
    }

    @Test
    public void speechScoreRanking() {
        AppDriver app = student(2);
        click(app, app.current.findViewById(R.id.edu_f_ll_word_rank));
        RecyclerView words = app.current.findViewById(R.id.edu_f_average_listview);
        // Before any toggle the lowest-scored word comes first.
        assertTrue(text(row(words, 0)).contains("thirteen")); // 先列分低的
        // The header's second image reverses the order, so the highest score, 90, moves to row 0.
        click(app, app.current.findViewById(R.id.edu_v_headview_imv2));
        assertTrue(text(row(words, 0)).contains("apple") && text(row(words, 0)).contains("90"));
    }

    @Test
    public void learningStatsByPeriod() {
        AppDriver app = student(2);
        TextView homeworkCount = app.current.findViewById(R.id.edu_f_statis_hw_count);
        // The count shown before any period is picked is the default period's count, read as an
        // integer.
        int week = Integer.parseInt(homeworkCount.getText().toString());
        click(app, app.current.findViewById(R.id.edu_f_statis_ll_drop1));
        ListView periods = popup().getContentView().findViewById(R.id.edu_v_dropdown_list);
        // Picking a period goes through the dropdown popup's list by item click. The label and the
        // count are then read again from the same views.
        periods.performItemClick(null, rowWith(periods, "今天"), 0);
        app.settle();
        assertEquals("今天", ((TextView) app.current.findViewById(R.id.edu_f_statis_tv_drop1)).getText().toString());
        // 最近一周里有昨天布置的作业，今天的只算今天的
        int today = Integer.parseInt(homeworkCount.getText().toString());
        // Requires at least one homework today and fewer than in the default period. This depends
        // on the server data spreading homework over more than one day.
        assertTrue(today > 0 && today < week);
    }

    /** The text view showing exactly this text, anywhere under a view. */
    private static TextView textView(View view, String words) {
        // Exact match on the whole text, unlike the contains-based helpers. Returns the first
        // match depth-first, or null when nothing matches, so callers fail later with a null
        // pointer rather than an assertion.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void adPage() {
        // Tab 0 shows the banner. The test clicks the banner's text found anywhere in the window,
        // then checks the detail page and the share card.
        AppDriver app = student(0);
        click(app, textView(app.current.getWindow().getDecorView(), "本周英语口语练习已开放"));
        assertEquals("本周英语口语练习已开放", ((TextView) app.current.findViewById(R.id.edu_v_headview_title)).getText().toString());
        assertEquals("口语练习", ((TextView) app.current.findViewById(R.id.edu_f_tv_content)).getText().toString());
        // 分享：分享卡片上是活动的图片、名字和自己的邀请码
        click(app, app.current.findViewById(R.id.edu_v_headview_right));
        View card = popup().getContentView();
        assertEquals("本周英语口语练习已开放", ((TextView) card.findViewById(R.id.stu_v_share_title)).getText().toString());
        assertEquals("邀请码：S10001", ((TextView) card.findViewById(R.id.stu_v_share_code)).getText().toString());
        // The image view's tag holds the image loader's request object, and the model field read
        // by reflection is the address it loads.
        Object image = card.findViewById(R.id.stu_v_share_image).getTag(); // Glide 3 记在图片上的请求
        assertEquals("https://www.learning-platform.example/upload/ads/ad-2.jpg", org.robolectric.util.ReflectionHelpers.getField(image, "model"));
    }

    /**
     * Opens the header row of the homework list, at position 0, and returns the activity that
     * becomes current.
     */
    private static Activity practice(AppDriver app) {
        ListView homework = app.current.findViewById(R.id.edu_f_homework_list);
        homework.performItemClick(null, 0, 0); // 列表头部：同步练习
        app.settle();
        return app.current;
    }

    /**
     * A chapter challenge with two questions, one answered correctly: the confirm text shows 1/2,
     * and the result shows one right for 5 points. The history is then checked on a fresh practice
     * screen.
     */
    @Test
    public void chapterChallengeAndHistory() {
        AppDriver app = student(1);
        Activity main = app.current;
        Activity practice = practice(app);
        ListView chapters = practice.findViewById(R.id.edu_f_stu_challenge_list);
        click(app, row(chapters, rowWith(chapters, "Section B")));
        click(app, practice.findViewById(R.id.edu_f_stu_challenge_submit));
        ViewGroup pager = app.current.findViewById(R.id.edu_f_stu_viewpager);
        click(app, row((ListView) childWith(pager, "telephone number").findViewById(R.id.edu_f_stu_que_list), 0)); // your
        click(app, app.current.findViewById(R.id.edu_v_headview_right)); // 交卷
        assertEquals("你完成了1/2题，确定交卷？", ((TextView) popup().getContentView().findViewById(R.id.edu_v_normal_pop_title)).getText().toString());
        click(app, popup().getContentView().findViewById(R.id.edu_v_normal_pop_right));
        // The result popup replaces the confirm popup, so popup() now returns the result dialog.
        assertTrue(((TextView) popup().getContentView().findViewById(R.id.edu_v_challenge_title)).getText().toString().contains("答对1题，得分5分"));
        click(app, popup().getContentView().findViewById(R.id.edu_v_challenge_sure));
        // Confirming the result closes the practice screen.
        assertTrue(practice.isFinishing());
        // 再进同步练习，看挑战记录：最新一次得 5 分，下面是这次的题
        app.current = main;
        practice = practice(app);
        click(app, practice.findViewById(R.id.edu_f_stu_topwindow));
        GridView records = practice.findViewById(R.id.edu_f_stu_gen_grid);
        // Only the first line of the record cell is compared. The cell holds more text after the
        // score.
        assertEquals("5", text(row(records, 0)).split("\n")[0]);
        ListView questions = practice.findViewById(R.id.edu_f_challenge_container).findViewById(R.id.edu_f_stu_challenge_list);
        // Called only for its assertion: it throws if the latest challenge's questions do not
        // include this one.
        rowWith(questions, "telephone number");
    }

    /** Hands the result of the screen that just finished back to the screen that started it. */
    private static void backTo(AppDriver app, Activity caller) {
        // Delivers the finished activity's result code and result intent to the caller through its
        // shadow. The finished activity's starting intent is used to match the original request,
        // then the driver is moved back to the caller and settled.
        Activity done = app.current;
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        app.current = caller;
        app.settle();
    }

    @Test
    public void freeFormHomeworkWithPhotoAndFile() throws IOException {
        // The document and the picture are written to the public folders before login, so they
        // already exist when the file and gallery pickers open.
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        docs.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(docs, "my-room.docx"))) {
            out.write("bed, desk, lamp, chair, clock".getBytes("UTF-8"));
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A blank 8 by 8 JPEG is enough for the gallery pick and the thumbnail.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "my-room.jpg"));
        AppDriver app = student(1);
        Activity main = app.current;
        ListView homework = main.findViewById(R.id.edu_f_homework_list);
        homework.performItemClick(null, rowWith(homework, "My Room"), 0);
        app.settle();
        Activity answer = app.current;
        ((EditText) answer.findViewById(R.id.upload_file_content)).setText("bed, desk, lamp, chair, clock");
        GridView files = answer.findViewById(R.id.can_answer_upload_file);
        // Cell 0 of each grid holds the add button. Its click opens a popup, and the popup's
        // confirm button starts the picker.
        click(app, row(files, 0).findViewById(R.id.edu_v_grid_add));
        click(app, popup().getContentView().findViewById(R.id.edu_v_pic_pop_sure)); // 从目录选择
        backTo(app, answer);
        assertTrue(text(row(files, 0)).contains("my-room.docx"));
        GridView photos = answer.findViewById(R.id.can_answer_upload_image);
        click(app, row(photos, 0).findViewById(R.id.edu_v_grid_add));
        click(app, popup().getContentView().findViewById(R.id.edu_v_pic_pop_sure)); // 从图库选择
        backTo(app, answer);
        // 缩略图在后台线程里做
        for (int i = 0; i < 20 && photos.getAdapter().getCount() < 2; i++) app.settle();
        assertEquals(2, photos.getAdapter().getCount()); // 一张照片和“添加”
        click(app, answer.findViewById(R.id.can_answer_commit));
        assertEquals("提交作业成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(row(homework, rowWith(homework, "My Room"))).contains("已提交"));
        // 再打开：看到自己交的文字
        homework.performItemClick(null, rowWith(homework, "My Room"), 0);
        app.settle();
        assertEquals("bed, desk, lamp, chair, clock", ((TextView) app.current.findViewById(R.id.edu_f_hw_general_content)).getText().toString());
        assertEquals(1, ((GridView) app.current.findViewById(R.id.upload_image_stu)).getAdapter().getCount());
        GridView sent = app.current.findViewById(R.id.upload_file_stu);
        assertEquals(1, sent.getAdapter().getCount());
        // 交的文档带着文件名，点开是文档页
        View doc = row(sent, 0);
        assertEquals("my-room.docx", ((TextView) doc.findViewById(R.id.fileName)).getText().toString());
        click(app, doc.findViewById(R.id.edu_v_grid_imageview));
        // The document page's web view must end up loading a path ending in the uploaded file
        // name.
        assertTrue(shadowOf(webView(app.current.getWindow().getDecorView())).getLastLoadedUrl().endsWith("/my-room.docx"));
    }

    @Test
    public void scanQrToLogIntoWebPage() throws Exception {
        // 网页登录页的二维码，存成手机里的一张图
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(
                "https://www.edu-platform.example/userauth/scanLogin?code=web-2f9c", com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) image.setRGB(x, y, qr.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File shot = new File(pictures, "web-login.png");
        javax.imageio.ImageIO.write(image, "png", shot);
        // The file's modified time is set one minute ahead of now, making it newer than any
        // picture written earlier in the run.
        shot.setLastModified(System.currentTimeMillis() + 60000);
        AppDriver app = student(4);
        Activity main = app.current;
        click(app, main.findViewById(R.id.edu_f_me_scan)); // 先要相机权限
        // The second click goes through to the scanner, and backTo hands its result back to the
        // main screen.
        click(app, main.findViewById(R.id.edu_f_me_scan));
        backTo(app, main);
        // The login-confirm screen that opens afterwards must finish itself after the success
        // toast.
        click(app, app.current.findViewById(R.id.edu_f_sacn_login));
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current.isFinishing());
    }

    /** student01's 点读 book: the 学习 tab's 点读 tile, then Unit 1 Section A (its one read-along resource). */
    private static AppDriver readAlong() {
        // Opens the read-along tile from the tab 0 grid and then the unit section by its title in
        // the list, leaving the driver on the reading screen.
        AppDriver app = student(0);
        GridView tiles = app.current.findViewById(R.id.edu_f_public_gridview);
        tiles.performItemClick(null, rowWith(tiles, "点读"), 0);
        app.settle();
        click(app, childWith((ViewGroup) app.current.findViewById(R.id.edu_f_teach_list), "Section A"));
        return app;
    }

    /** The paragraph of the book that holds these words. */
    private static TextView paragraph(View view, String words) {
        // The id is checked before the cast, so only views with the read-along paragraph id are
        // treated as TextViews. Returns the first match depth-first, or null.
        if (view.getId() == R.id.edu_v_tv_diandu && ((TextView) view).getText().toString().contains(words)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = paragraph(((ViewGroup) view).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    /** The image a paragraph shows in place of this text (its speaker, follow-read badge, split icon or a word's number). */
    private static ClickableImageSpan image(TextView paragraph, String placeholder) {
        // The paragraph text must be Spanned. The placeholder is located by its first occurrence,
        // and the first ClickableImageSpan covering its first character is returned.
        Spanned text = (Spanned) paragraph.getText();
        int at = text.toString().indexOf(placeholder);
        return text.getSpans(at, at + 1, ClickableImageSpan.class)[0];
    }

    /** Taps that image, as the paragraph's movement method does on a touch there. */
    private static void tap(AppDriver app, String words, String placeholder) {
        TextView paragraph = paragraph(app.current.getWindow().getDecorView(), words);
        // Calls the span's click handler directly with the paragraph, skipping touch dispatch.
        image(paragraph, placeholder).onClick(paragraph);
    }

    @Test
    public void readAlongPagesPlaysAndLooksUpWords() {
        AppDriver app = readAlong();
        TextView pageNo = app.current.findViewById(R.id.edu_v_headview_right);
        // The header's right text doubles as the page counter and as the button that opens the
        // page popup.
        assertEquals("1/2", pageNo.getText().toString());
        // 点段首喇叭：这段加粗高亮，播放键成了暂停
        tap(app, "Good morning", "[Voice]");
        // The main looper is advanced by 100 ms so that playback can start and restyle the
        // paragraph.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Spanned playing = (Spanned) paragraph(app.current.getWindow().getDecorView(), "Good morning").getText();
        // Exactly one StyleSpan marks the paragraph as playing.
        assertEquals(1, playing.getSpans(0, playing.length(), StyleSpan.class).length);
        ImageView play = app.current.findViewById(R.id.edu_f_dian_filter);
        // Compares the resource id the drawable was created from, so the check holds no matter how
        // the image is scaled.
        assertEquals(R.mipmap.edu_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // 页码 → 下一页
        click(app, pageNo);
        click(app, popup().getContentView().findViewById(R.id.edu_v_page_right));
        assertEquals("2/2", pageNo.getText().toString());
        // The pager's item index is zero-based: page "2/2" is item 1.
        assertEquals(1, ((ViewPager) app.current.findViewById(R.id.edu_f_diandu_viewpager)).getCurrentItem());
        // 词后的序号：词语注释
        tap(app, "What's your name", "[img]4img1[/img]");
        View note = popup().getContentView();
        assertEquals("name", ((TextView) note.findViewById(R.id.edu_v_word_desc_title)).getText().toString());
        assertEquals("n. 名字；名称", ((TextView) note.findViewById(R.id.edu_v_word_desc_content)).getText().toString());
        // The note popup is dismissed first, so that the next popup() call cannot return it.
        popup().dismiss();
        // 拆词，点一个词查词典
        tap(app, "What's your name", "[Chai]");
        // The split words sit in a flow layout, and the child whose text contains the word is
        // clicked.
        click(app, childWith((ViewGroup) app.current.findViewById(R.id.id_flowlayout), "name"));
        assertTrue(app.current instanceof WordActivity);
        assertEquals("查词", ((TextView) app.current.findViewById(R.id.edu_v_headview_title)).getText().toString());
        assertEquals("https://dict.edu-app.example/en/name", shadowOf(webView(app.current.getWindow().getDecorView())).getLastLoadedUrl());
    }

    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Follows a paragraph aloud for this many milliseconds (a tone from the microphone), stops, and returns the score shown. */
    private static String followRead(AppDriver app, String words, long millis) throws InterruptedException {
        // Byte budget of 32 per requested millisecond, for example 2100 ms gives 67200 bytes. Once
        // it is spent, reads return 0, so the recording ends up the requested length.
        final AtomicLong left = new AtomicLong(32L * millis);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read gives at most the requested size and never more than the bytes left.
                int n = (int) Math.min(size, left.get());
                if (n <= 0) return 0;
                // Fills 16-bit samples, low byte first, with a sine of amplitude 3000 stepped by
                // the byte index. With an odd n, the last byte is counted but left unwritten.
                for (int i = 0; i + 1 < n; i += 2) {
                    short v = (short) (3000 * Math.sin(i / 20.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                left.addAndGet(-n);
                return n;
            }
        });
        try {
            tap(app, words, "[FllowRead]");
            View recording = popup().getContentView();
            long start = System.currentTimeMillis();
            while (left.get() > 0 && System.currentTimeMillis() - start < 10000) Thread.sleep(20);
            // The record button stops the recording. The loop below settles up to 20 times until a
            // different popup, the score, has replaced the recording one.
            click(app, recording.findViewById(R.id.btnRecord));
            for (int i = 0; i < 20 && popup().getContentView() == recording; i++) app.settle();
        } finally {
            // The source is cleared even when a step fails, so later tests are not fed this tone.
            ShadowAudioRecord.clearSource();
        }
        TextView total = popup().getContentView().findViewById(R.id.edu_v_record_total);
        String score = total.getText().toString();
        // The score popup is dismissed so that the next follow-read call starts with its own
        // recording popup.
        popup().dismiss();
        app.settle();
        return score;
    }

    @Test
    public void followReadTwoParagraphsIsScored() throws Exception {
        AppDriver app = readAlong();
        // 读满时长的一段与读得太短的一段
        int full = Integer.parseInt(followRead(app, "Good morning", 2100));
        int brief = Integer.parseInt(followRead(app, "Hello, Cindy", 1000));
        assertTrue(full + " vs " + brief, full >= 85 && brief < 55);
        // 一段按下就停：没录到声音，不显示分数（不带出上一段的），也不存
        assertEquals("", followRead(app, "Nice to meet you, too", 0));
        // 段后的跟读标记换成了成绩档
        assertEquals(Dictionary.getScoreDrawable100(full), badge(app, "Good morning"));
        assertEquals(Dictionary.getScoreDrawable100(brief), badge(app, "Hello, Cindy"));
        // 成绩存到了服务端，再读这一页时带着
        String url = System.getProperty(EduServer.PROPERTY) + "/resource/read/getReadDetailInfoPage?resourceId=r-u1a-read&userId=u-student&pageNo=1";
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            int n = 0;
            // Only paragraphs that carry a readVoiceStu object are counted. One id must hold the
            // full-length score, and every other counted paragraph the short one.
            for (JsonElement p : new JsonParser().parse(page.body().string()).getAsJsonObject().getAsJsonObject("soundPage").getAsJsonArray("list")) {
                JsonObject para = p.getAsJsonObject();
                if (!para.has("readVoiceStu")) continue;
                int saved = para.getAsJsonObject("readVoiceStu").get("overallScore").getAsInt();
                assertEquals(para.get("id").getAsString().equals("rp-1-2") ? full : brief, saved);
                n++;
            }
            // Exactly two saved scores: the zero-length attempt must not have been stored.
            assertEquals(2, n);
        }
    }

    private static int badge(AppDriver app, String words) {
        // The drawable resource id of the follow-read image span on the paragraph holding the
        // words.
        return shadowOf(image(paragraph(app.current.getWindow().getDecorView(), words), "[FllowRead]").getDrawable()).getCreatedFromResId();
    }

    @Test
    public void holidayReadingBook() {
        AppDriver app = student(0);
        GridView apps = app.current.findViewById(R.id.edu_f_public_gridview);
        apps.performItemClick(null, rowWith(apps, "假期读书"), 0);
        app.settle();
        RecyclerView books = app.current.findViewById(R.id.edu_f_vaca_book_list);
        // The list must show the title and author texts next to each other, one after the other.
        assertTrue(text(books).contains("城南旧事\n林海音"));
        click(app, rowWith(books, "小王子"));
        // 导读：书名、作者、目录；开始阅读后翻到第 2 页
        assertEquals("[法] 圣埃克苏佩里", ((TextView) app.current.findViewById(R.id.tea_f_guide_author)).getText().toString());
        assertTrue(text(app.current.findViewById(R.id.tea_f_guide_list)).contains("第二章 画一只羊"));
        click(app, app.current.findViewById(R.id.tea_f_guide_read));
        ((ViewPager) app.current.findViewById(R.id.tea_f_turn_pager)).setCurrentItem(1);
        app.settle();
        assertEquals("2/3", ((TextView) app.current.findViewById(R.id.tea_f_turn_page)).getText().toString());
    }

    @Test
    public void textbooksOfClassAndAddedOne() {
        // Checks the class textbooks, switches to the personal folder, adds a math book through
        // four dropdowns and expects both the new and the old book listed.
        AppDriver app = student(4);
        click(app, app.current.findViewById(R.id.edu_f_me_material));
        // 学校教材夹：本班老师的教材；个人教材夹：自己的
        assertTrue(text(app.current.findViewById(R.id.edu_f_stu_mix_viewpager)).contains("英语七年级上册"));
        click(app, app.current.findViewById(R.id.edu_f_space_tv_change));
        // The personal recycler is looked up under the pager's first child after the switch. The
        // recycler is kept and read again after the book is added.
        RecyclerView mine = (RecyclerView) ((ViewGroup) app.current.findViewById(R.id.edu_f_stu_mix_viewpager)).getChildAt(0).findViewById(R.id.edu_f_mate_recyclerview);
        assertTrue(text(mine).contains("语文七年级上册"));
        click(app, rowWith(mine, "添加教材").findViewById(R.id.edu_f_space_tv_go));
        TextView subject = app.current.findViewById(R.id.edu_f_add_collect_subject);
        assertEquals("请选择科目", subject.getHint().toString());
        // Each field opens a dropdown, and the entry at the same index in picks is clicked there.
        int[] fields = {R.id.edu_f_add_collect_subject, R.id.edu_f_add_collect_grade, R.id.edu_f_add_collect_publish, R.id.edu_f_add_collect_material};
        String[] picks = {"数学", "七年级上册", "人教版", "数学七年级上册"};
        for (int f = 0; f < fields.length; f++) {
            click(app, app.current.findViewById(fields[f]));
            ListView options = popup().getContentView().findViewById(R.id.edu_v_dropdown_list);
            // Every option whose name matches is clicked, with no break. An option that never
            // matches leaves that field unpicked, and the save later fails its toast check.
            for (int i = 0; i < options.getAdapter().getCount(); i++) {
                if (picks[f].equals(((CheckEntity) options.getAdapter().getItem(i)).getName())) options.performItemClick(null, i, 0);
            }
            app.settle();
        }
        // The save button is looked up inside the change-book header, because several headers may
        // share the edu_v_headview_right id.
        click(app, app.current.findViewById(R.id.edu_f_change_book_head).findViewById(R.id.edu_v_headview_right));
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(mine).contains("数学七年级上册") && text(mine).contains("语文七年级上册"));
    }
}
