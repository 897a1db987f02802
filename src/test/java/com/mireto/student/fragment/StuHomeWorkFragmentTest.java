/*
 * Robolectric test of the badges in the student's homework list. It logs in through AppDriver and
 * takes the homework fragment from the main activity. It then seeds the per-user record of seen
 * homework in shared preferences, feeds one page of three items to the fragment's private
 * dealDatas by reflection, and reads each row's badge. Opening a row is expected to launch the
 * matching page and update the record, so the next rebuild shows fewer badges.
 */
package com.mireto.student.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.model.HwResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The student's homework list marks new and newly reviewed homework until it is opened. */
@RunWith(RobolectricTestRunner.class)
public class StuHomeWorkFragmentTest {

    /**
     * One date group with three items: h1 and h2 at status 3 (reviewed) and h3 at status 0.
     */
    private static final String PAGE = "[{date:'2026-03-05',datas:[{id:'h1',subject:'数学',stuHomework:{status:3}},"
            + "{id:'h2',subject:'英语',stuHomework:{status:3}},{id:'h3',subject:'语文',stuHomework:{status:0}}]}]";

    private StuHomeWorkFragment list;
    private ListView listView;

    /**
     * Reflection reaches the private dealDatas(List), so renaming it or changing its parameter
     * type breaks this helper only at run time. Each call re-feeds the same page and summarises
     * the data rows after the headers as badge text or "-".
     */
    private String badges() throws Exception {
        Method deal = StuHomeWorkFragment.class.getDeclaredMethod("dealDatas", java.util.List.class);
        deal.setAccessible(true);
        deal.invoke(list, Arrays.asList(new Gson().fromJson(PAGE, HwResponse[].class)));
        ListAdapter rows = listView.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = listView.getHeaderViewsCount(); i < rows.getCount(); i++) {
            TextView badge = rows.getView(i, null, listView).findViewById(R.id.textview_new);
            out.append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "-").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void badgesFollowTheStoredRecordAndClearOnceOpened() throws Exception {
        StudentMainActivity home = (StudentMainActivity) new AppDriver(false).launch().login("student01", "student123").current;
        list = home.getHomeworkfragment();
        assertTrue(list.isAdded());
        listView = list.getView().findViewById(R.id.edu_f_homework_list);
        // The key ends with the logged-in user's id, so it has to be built after login.
        String key = "old_homework" + SharedPreferencesUtil.getString(home, "userId");
        // seen before: h1 while it waited for review, h2 already reviewed; h3 never seen
        SharedPreferencesUtil.putString(home, key, "[{\"id\":\"h1\",\"statu\":1},{\"id\":\"h2\",\"statu\":3}]");
        // h1 was recorded at status 1 and is now 3, so it is newly reviewed. h2 was already
        // recorded at 3, so it has no badge. h3 is not in the record, so it is new.
        assertEquals("新批阅 - 新作业", badges());

        // opening the reviewed h1 goes to its review page and records it
        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("StuAlreadyParentFragment", opened.getStringExtra("fragment"));
        assertEquals("h1", opened.getStringExtra("hid"));
        assertEquals("- - 新作业", badges());
        // Header count plus 2 selects h3, the unreviewed item, which is expected to open the
        // general homework page instead.
        listView.performItemClick(null, listView.getHeaderViewsCount() + 2, 0);
        assertEquals("StuHWGeneralFragment", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringExtra("fragment"));
        assertEquals("- - -", badges());
    }
}
