/*
 * Logs in as each seeded role through AppDriver, taps bottom tabs by position and checks that a
 * seeded string appears on the page shown. The tab positions differ by role. Some taps only bring
 * the screen into a state. For example, the student's tab 2 result is not checked; a counter is
 * read from the activity instead. The admin's tab 0 is only visited before tab 1.
 */
package com.mireto;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each role's main screen: a person taps each bottom tab and sees that tab's data. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Clicks the tab's child view directly rather than through AppDriver.tap. It settles so the
     * page's requests answer, then reads the view of the fragment that the adapter's getItem gives
     * for the pager's current position.
     */
    private static String tab(AppDriver app, int index) {
        ((ViewGroup) app.current.findViewById(R.id.ntb_main)).getChildAt(index).performClick();
        app.settle();
        ViewPager pager = app.current.findViewById(R.id.vp_main);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        StringBuilder text = new StringBuilder();
        collect(page, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Unlike AppDriver.show, this walk ignores visibility and keeps EditText content, since
        // EditText is a TextView; an empty view still adds a newline.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void teacherTabs() {
        AppDriver app = new AppDriver(false).launch().login("teacher01", "teacher123");
        assertTrue(tab(app, 0).contains("英语(人教版七年级上册)"));
        assertTrue(tab(app, 1).contains("七年级(1)班"));
        assertTrue(tab(app, 2).contains("示例实验学校秋季运动会将于下周举行。"));
        assertTrue(tab(app, 3).contains("王老师"));
    }

    @Test
    public void studentTabs() {
        AppDriver app = new AppDriver(false).launch().login("student01", "student123");
        assertTrue(tab(app, 1).contains("Unit 1 单词听写"));
        tab(app, 2);
        // The count view is looked up in the whole activity, not in the page text that tab
        // returned.
        assertTrue(((TextView) app.current.findViewById(R.id.edu_f_statis_hw_count)).getText().toString().equals("2"));
        assertTrue(tab(app, 4).contains("七年级(1)班"));
    }

    @Test
    public void parentTabs() {
        AppDriver app = new AppDriver(false).launch().login("parent01", "parent123");
        assertTrue(tab(app, 0).contains("Unit 1 单词听写"));
        assertTrue(tab(app, 3).contains("李爸爸"));
    }

    @Test
    public void agentTabs() {
        AppDriver app = new AppDriver(false).launch().login("agent01", "agent123");
        assertTrue(tab(app, 0).contains("示例市"));
        assertTrue(tab(app, 1).contains("赵代理"));
    }

    @Test
    public void schoolAdminTabs() {
        AppDriver app = new AppDriver(false).launch().login("admin01", "admin123");
        // Tab 0 is tapped only so that the next tap starts from the first tab.
        tab(app, 0);
        assertTrue(tab(app, 1).contains("张校长"));
    }
}
