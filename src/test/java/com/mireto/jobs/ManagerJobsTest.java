/*
 * Drives the app under Robolectric by tapping real views through AppDriver and checking what each
 * screen shows. Most tests start by signing in from launch as an admin, agent or student; the
 * video test opens its player activity directly instead. Helpers walk the visible view tree to
 * collect text, find a view by its exact text and tap the nearest clickable view or list row
 * around it, and read a chart's labels and values by drawing it onto a canvas that records text.
 * Most taps that change the screen are followed by app.settle() before app.current is read. The
 * speech tests feed a generated tone through ShadowAudioRecord, and the video test registers media
 * info with ShadowMediaPlayer before playback.
 */
package com.mireto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.activity.WordSentPred;
import com.mireto.manager.activity.AgentCommonActivity;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.teacher.activity.AliPlayActivity;
import com.mireto.teacher.entity.CheckEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/** Jobs of the school admin, the agent, the video player and speech evaluation, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    /** Text a chart draws (labels and values), as a person would read it. */
    private static String drawn(View chart) {
        // The builder is final because the anonymous Canvas subclass below appends to it.
        final StringBuilder text = new StringBuilder();
        // Each side is at least 1 pixel because Bitmap.createBitmap rejects a zero width or
        // height, so a chart that has not been laid out can still be drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                // Only this drawText overload is overridden. Each string gets its own line in draw
                // order, which is what minutesBefore relies on.
                text.append(s).append('\n');
            }
        };
        chart.draw(canvas);
        return text.toString();
    }

    /**
     * Returns the text of every visible TextView under the view, depth-first, one per line.
     */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden replies
        // or rows never reach the text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /**
     * The index is a child position in the ntb_main bar. The tests use 0 for the first tab and 1
     * for the "me" tab.
     */
    private static void tab(AppDriver app, int index) {
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(index).performClick();
        app.settle();
    }

    /**
     * Returns the first visible TextView, depth-first, whose text equals the string exactly, or
     * null if there is none.
     */
    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item showing the text: the nearest clickable view around it, or its row in a list. */
    private static boolean clickText(AppDriver app, String text) {
        View v = withText(app.current.getWindow().getDecorView(), text);
        // Climbs from the matched view through its parents and stops when a parent is no longer a
        // View. If no text matched, v is null, the loop never runs and the method returns false.
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            // Rows of an AdapterView are checked before click listeners. This makes the list's
            // item-click listener fire with the row's position and id, rather than a click on some
            // child view.
            if (at.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) at.getParent();
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                app.settle();
                return true;
            }
            // clickable searches the whole subtree of the current ancestor. The first ancestor
            // holding any visible view with a listener wins, and that view may be a sibling of the
            // text rather than the text itself.
            View clickable = clickable(at);
            if (clickable != null) {
                clickable.performClick();
                app.settle();
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first visible view that has an OnClickListener; hidden subtrees
     * are skipped.
     */
    private static View clickable(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The signed-in admin's or agent's main screen. */
    private static AppDriver signIn(String user, String password) {
        return new AppDriver(false).launch().login(user, password);
    }

    private static String screen(AppDriver app) {
        return texts(app.current.getWindow().getDecorView());
    }

    /** Picks a period in the drop-down that the view opened. */
    private static void pickPeriod(AppDriver app, String label) {
        // Reads the popup window the shadow application recorded last, so this must be called
        // right after the tap that opens the drop-down.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView list = (android.widget.ListView) find(content, android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by CheckEntity name and every match is clicked, with the position
            // also passed as the id. If nothing matches, the method only settles.
            if (label.equals(((CheckEntity) list.getAdapter().getItem(i)).getName())) list.performItemClick(null, i, i);
        }
        app.settle();
    }

    /**
     * Returns the first view of the given type, depth-first. Unlike the other walkers, it does not
     * check visibility.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 柱状图里 label 那一柱的数值（紧挨在 label 前画出） */
    private static String minutesBefore(View chart, String label) {
        // Relies on the chart drawing each bar's value just before its label. For example, drawn
        // lines "35" and "七年级" yield "35". The loop starts at 1 so that a previous line always
        // exists.
        String[] lines = drawn(chart).split("\n");
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].equals(label)) return lines[i - 1];
        }
        throw new AssertionError("no " + label + " in " + drawn(chart));
    }

    /**
     * 班级活跃度按时段：种子里七年级今天 35 分钟、昨天 50 分钟，日为 35，周为 85；活跃详情里每个年级一行，
     * 七年级(1)班同样日 35、周 85，八年级单独一行
     */
    @Test
    public void activeDurationPerGrade() {
        AppDriver app = signIn("admin01", "admin123");
        // The chart starts on the day period, since 35 is expected before any period is picked.
        assertEquals("35", minutesBefore(app.current.findViewById(R.id.edu_f_statis_singleview), "七年级"));
        app.tap(app.current.findViewById(R.id.edu_f_statis_tv_drop1));
        pickPeriod(app, "周");
        assertEquals("85", minutesBefore(app.current.findViewById(R.id.edu_f_statis_singleview), "七年级"));
        app.current.findViewById(R.id.edu_f_ll_singleview).performClick();
        app.settle();
        assertTrue(app.current instanceof ManagerComActivity);
        ViewGroup rows = app.current.findViewById(R.id.edu_f_statis_container);
        // One row per grade: the seed has grades seven and eight.
        assertEquals(2, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(0)).contains("七年级活跃时长"));
        String grade7 = drawn(rows.getChildAt(0).findViewById(R.id.edu_f_statis_singleview));
        assertTrue(grade7.contains("七年级(1)班") && grade7.contains("七年级(2)班") && !grade7.contains("八年级(1)班"));
        assertTrue(drawn(rows.getChildAt(1).findViewById(R.id.edu_f_statis_singleview)).contains("八年级(1)班"));
        // The same chart view is read again after the period change, so the test expects the view
        // to redraw in place, not to be replaced.
        View grade7Chart = rows.getChildAt(0).findViewById(R.id.edu_f_statis_singleview);
        assertEquals("35", minutesBefore(grade7Chart, "七年级(1)班"));
        app.tap(rows.getChildAt(0).findViewById(R.id.edu_f_statis_tv_drop1));
        pickPeriod(app, "周");
        assertEquals("85", minutesBefore(grade7Chart, "七年级(1)班"));
    }

    @Test
    public void resourcesAndWrongQuestions() {
        AppDriver app = signIn("admin01", "admin123");
        String resources = drawn(app.current.findViewById(R.id.edu_f_stu_answer_statis));
        assertTrue(resources.contains("点读") && resources.contains("语音测评"));
        // 每个题型画出“答题数/错题数”
        assertTrue(drawn(app.current.findViewById(R.id.edu_f_manager_doublevertical)).matches("(?s).*\\d+/\\d+\n选择题\n.*"));
        // The drop3 arrow opens the period list; after a pick, the tv_drop3 label shows the chosen
        // period.
        app.current.findViewById(R.id.edu_f_statis_imv_drop3).performClick();
        pickPeriod(app, "年");
        assertEquals("年", ((TextView) app.current.findViewById(R.id.edu_f_statis_tv_drop3)).getText().toString());
        assertTrue(drawn(app.current.findViewById(R.id.edu_f_manager_doublevertical)).contains("选择题"));
    }

    @Test
    public void feedbackAndItsDetail() {
        AppDriver app = signIn("admin01", "admin123");
        tab(app, 1);
        app.current.findViewById(R.id.edu_f_me_suggest).performClick();
        app.settle();
        ((EditText) app.current.findViewById(R.id.edu_f_exam_pb_et)).setText("统计页能否导出表格？");
        app.current.findViewById(R.id.edu_btn_submit).performClick();
        app.settle();
        assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
        // 提交后转到反馈记录，新的一条未回复
        assertTrue(screen(app).contains("统计页能否导出表格？\n"));
        assertTrue(screen(app).contains("未回复"));
        assertTrue(clickText(app, "统计页能否导出表格？"));
        // The root view of the header covers the whole detail screen, so the title and the
        // empty-reply text are read together.
        String info = texts(app.current.findViewById(R.id.ma_f_suggest_info_head).getRootView());
        assertTrue(info.contains("反馈详情") && info.contains("暂无回复"));
    }

    @Test
    public void meSettingsAndCommonQuestions() {
        AppDriver app = signIn("admin01", "admin123");
        tab(app, 1);
        // The main activity is saved because finishing the settings screen does not change
        // app.current, so the test restores it by hand.
        Activity main = app.current;
        app.current.findViewById(R.id.edu_f_me_set).performClick();
        app.settle();
        assertTrue(screen(app).contains("账号与安全"));
        app.current.finish();
        app.current = main;
        // 联系客服页的常见问题
        app.current.findViewById(R.id.edu_f_me_suggest).performClick();
        app.settle();
        app.current.findViewById(R.id.edu_btn_submit_tv_register).performClick();
        app.settle();
        assertTrue(screen(app).contains("忘记密码怎么办？"));
        // The answer stays hidden until its "查看回复" row is tapped.
        assertFalse(screen(app).contains("用绑定的手机号找回"));
        assertTrue(clickText(app, "查看回复"));
        assertTrue(screen(app).contains("在登录页点“忘记密码”，用绑定的手机号找回。"));
    }

    /** 列表里写着 name 的一行上的用户数 */
    private static String sumOf(AppDriver app, String name) {
        // The name must be on screen, or row is null. From it, the loop climbs to the first
        // ancestor that contains the edu_v_tv_content count.
        View row = withText(app.current.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.edu_v_tv_content) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.edu_v_tv_content)).getText().toString();
    }

    /**
     * 代理商逐级查看：名下的示例市 → 示例区（全部用户都在它的示例实验学校）、新城区（没有学校，0）→ 示例实验学校 →
     * 学校的年级和角色统计；各级的用户数相同，首页总数也是它
     */
    @Test
    public void agentSchoolStatistics() {
        AppDriver app = signIn("agent01", "agent123");
        String users = sumOf(app, "示例市");
        assertTrue(Integer.parseInt(users) > 0);
        // The total on the home page must equal the count in the city row.
        assertEquals(users, ((TextView) app.current.findViewById(R.id.edu_f_agent_tv_num)).getText().toString());
        assertTrue(clickText(app, "示例市"));
        assertTrue(app.current instanceof AgentCommonActivity);
        assertEquals(users, sumOf(app, "示例区"));
        assertEquals("0", sumOf(app, "新城区"));
        assertTrue(clickText(app, "示例区"));
        assertEquals(users, sumOf(app, "示例实验学校"));
        assertTrue(clickText(app, "示例实验学校"));
        assertTrue(app.current instanceof AgentCommonActivity);
        assertTrue(screen(app).contains("示例实验学校"));
        String grades = drawn(app.current.findViewById(R.id.edu_f_statis_singleview));
        assertTrue(grades.contains("七年级") && grades.contains("八年级"));
        String roles = drawn(app.current.findViewById(R.id.edu_f_statis_singleview2));
        assertTrue(roles.contains("教师") && roles.contains("学生") && roles.contains("学校管理员"));
    }

    @Test
    public void agentRanking() {
        AppDriver app = signIn("agent01", "agent123");
        app.current.findViewById(R.id.ma_f_agent_mix_rank).performClick();
        app.settle();
        View list = app.current.findViewById(R.id.edu_f_agent_rank_list);
        // The first row must read rank 1 followed by the signed-in agent's own entry, marked 我.
        assertTrue(texts(list).startsWith("1\n赵代理(我)\n"));
    }

    /** 按录音键对着话筒读 ms 毫秒（一段正弦音），再按一次停，等出分；返回总分那一栏 */
    private static TextView readAloud(AppDriver app, long ms) {
        // Counts bytes at 32000 per second of speech, so 1300 ms gives 41600 bytes to hand out.
        final AtomicLong left = new AtomicLong(32000L * ms / 1000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read is capped by the request size and the bytes left. Once none are left,
                // the source sleeps 20 ms and returns 0, so the recorder thread keeps polling
                // without getting more audio.
                int n = (int) Math.min(size, left.get());
                if (n <= 0) {
                    SystemClock.sleep(20);
                    return 0;
                }
                // Writes 16-bit samples low byte first. The i + 1 < n test leaves an odd last byte
                // unwritten even though it is counted in n.
                for (int i = 0; i + 1 < n; i += 2) {
                    // The amplitude is 3000, and the phase grows by 0.1 radian per sample because
                    // i steps by 2.
                    short v = (short) (3000 * Math.sin(i / 20.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                left.addAndGet(-n);
                return n;
            }
        });
        View record = app.current.findViewById(R.id.btnRecord);
        TextView total = app.current.findViewById(R.id.edu_act_word_total);
        try {
            record.performClick();
            // Waits in real time because the recorder reads on another thread. It stops when all
            // bytes are used or after 10 seconds.
            long start = System.currentTimeMillis();
            while (left.get() > 0 && System.currentTimeMillis() - start < 10000) SystemClock.sleep(20);
            record.performClick();
            // Settles up to 20 times until the total shows a score. If none appears, the empty
            // view is still returned and parseInt in the caller fails.
            for (int i = 0; i < 20 && total.length() == 0; i++) app.settle();
        } finally {
            // The source is cleared even on failure, so later tests do not record this tone.
            ShadowAudioRecord.clearSource();
        }
        return total;
    }

    @Test
    public void speechEvaluationScoresAndUnlocks() {
        AppDriver app = signIn("student01", "student123");
        tab(app, 0);
        assertTrue(clickText(app, "语音测评"));
        assertTrue(clickText(app, "Section A"));
        Activity levels = app.current;
        // 第 2 关还锁着：点了不进
        assertTrue(clickText(app, "2"));
        assertTrue(app.current == levels);
        assertTrue(clickText(app, "1"));
        assertTrue(app.current instanceof WordSentPred);
        assertTrue(screen(app).contains("name"));
        // 读 1.3 秒（引擎按单词常速算满分的时长）
        TextView total = readAloud(app, 1300);
        int score = Integer.parseInt(total.getText().toString());
        assertTrue(score >= 85);
        // A score of 85 or more must show three full stars in the rating bar.
        assertEquals(3f, ((RatingBar) app.current.findViewById(R.id.edu_act_word_rating)).getRating(), 0f);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.edu_act_next_pass).getVisibility());
        // 成绩已上传：关卡列表刷新出三颗星，第 2 关解锁
        app.settle();
        assertTrue(texts(levels.getWindow().getDecorView()).contains("1\n★★★\n"));
        app.current.findViewById(R.id.edu_act_next_pass).performClick();
        app.settle();
        assertTrue(screen(app).contains("第2关") && screen(app).contains("My name's Gina."));
    }

    /** 测评后回放：录下的 1.2 秒放完（不早于它的长度）才回到可再放的样子 */
    @Test
    public void speechReplayPlaysRecordingThrough() {
        AppDriver app = signIn("student01", "student123");
        tab(app, 0);
        assertTrue(clickText(app, "语音测评"));
        assertTrue(clickText(app, "Section A"));
        assertTrue(clickText(app, "1"));
        // The recording is 1200 ms long; the idles below are measured against it.
        readAloud(app, 1200);
        android.widget.ImageView replay = app.current.findViewById(R.id.btnReplay);
        replay.performClick();
        // The playing icon must show at once after the tap.
        assertEquals(R.mipmap.edu_replay_playing, shadowOf(replay.getDrawable()).getCreatedFromResId());
        // At 1150 ms, still under 1200, playback is ongoing; after 100 ms more (1250 in total) it
        // has ended and the stop icon is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1150));
        assertEquals(R.mipmap.edu_replay_playing, shadowOf(replay.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.mipmap.edu_replay_stop, shadowOf(replay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void speechSamplePlays() {
        // 示范录音是远程的：启动时的解码替身把它当一段短音频放
        String sample = "https://file.edu-app.example/files/voice/vp-1.mp3";
        AppDriver app = signIn("student01", "student123");
        tab(app, 0);
        assertTrue(clickText(app, "语音测评"));
        assertTrue(clickText(app, "Section A"));
        assertTrue(clickText(app, "1"));
        // 第 1 关有示范录音：喇叭显示，点了就放
        View speaker = app.current.findViewById(R.id.edu_act_word_image);
        assertTrue(speaker.isShown());
        speaker.performClick();
        // Runs the work posted to the main looper so that playback has started before the player
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        android.media.MediaPlayer player = com.mireto.common.utils.InstancePlayer.getInstance().getMediaPlayer();
        // The shared player's data source must be the remote sample address.
        assertEquals(DataSource.toDataSource(sample), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void videoPlaysToItsEnd() {
        // 没有页面打开播放页，这里按它读的参数直接打开
        String url = "http://127.0.0.1/files/en7a/u1a-1a.mp4";
        // ShadowMediaPlayer.MediaInfo takes a duration of 3000 ms and a preparation delay of 0, so
        // the duration label later reads 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity player = Robolectric.buildActivity(AliPlayActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "1a 动画")).setup().get();
        View end = player.findViewById(R.id.ali_player_endview_replay);
        player.findViewById(R.id.ali_player_preview_play).performClick();
        // 移动网络下先提示流量，点提示才加载
        TextView tips = player.findViewById(R.id.ali_player_view_tips_text);
        assertTrue(tips.isShown() && tips.getText().toString().contains("移动网络"));
        tips.performClick();
        // Half a second of looper time lets preparation finish and the duration text update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:03", ((TextView) player.findViewById(R.id.ali_player_progress_duration_text)).getText().toString());
        // The end view may not exist yet (null) or may be hidden while the video plays.
        assertTrue(end == null || !end.isShown());
        // Four more seconds go past the 3-second duration, so completion brings up the replay
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(player.findViewById(R.id.ali_player_endview_replay).isShown());
    }

    @Test
    public void agentMePage() {
        AppDriver app = signIn("agent01", "agent123");
        tab(app, 1);
        app.current.findViewById(R.id.edu_f_me_ll_header).performClick();
        app.settle();
        // The label and its value must sit on consecutive lines.
        assertTrue(screen(app).contains("登录名\nagent01\n"));
        assertTrue(screen(app).contains("手机号码\n13800000005\n"));
    }
}
