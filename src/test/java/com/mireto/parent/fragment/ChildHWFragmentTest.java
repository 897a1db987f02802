/*
 * Finds the ChildHWFragment on the parent's home screen after login and passes one page of data
 * straight into its private dealDatas by reflection. It then creates and binds each of the four
 * adapter rows by hand, reading each row's day label and whether its space and divider panels are
 * visible. The bound rows are kept and clicked through tap(). For each row the test checks which
 * fragment opens and with what extras, or, for an exam that is not yet open, that no activity
 * starts and a toast appears.
 */
package com.mireto.parent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.parent.entity.PaResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The parent's list of the child's homework and exams: day groups, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class ChildHWFragmentTest {

    /**
     * Held as fields so tap() can reach the views after binding; the array size matches the four
     * items that dealDatas produces.
     */
    private RecyclerView rv;
    private final View[] rows = new View[4];

    @Test
    public void groupsByDayAndOpensEachKindOfEntry() throws Exception {
        FragmentActivity home = (FragmentActivity) new AppDriver(false).launch().login("parent01", "parent123").current;
        ChildHWFragment list = null;
        // If more than one ChildHWFragment is found, the last one wins; if none is found, list
        // stays null and the reflective invoke below fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChildHWFragment) list = (ChildHWFragment) f;
        }
        // one page as the server sends it: today's three entries, then one older exam
        String json = "[{date:'" + CalendarUtil.getCurrentDate() + "',datas:["
                + "{id:'h1',subject:'数学',stuHomework:{status:2}},{id:'h2',subject:'英语'},"
                + "{id:'e1',typeName:'week_test',type:'exam_offline',stuExamIds:'r1,r2'}]},"
                + "{date:'2026-03-05',datas:[{id:'e2',typeName:'unit_testing',type:'exam_online',status:'not_open'}]}]";
        Method deal = ChildHWFragment.class.getDeclaredMethod("dealDatas", java.util.List.class);
        deal.setAccessible(true);
        // Gson parses leniently, so the unquoted keys and single-quoted strings in json are
        // accepted.
        deal.invoke(list, Arrays.asList(new Gson().fromJson(json, PaResponse[].class)));

        rv = list.getView().findViewById(R.id.edu_f_space_list);
        assertEquals(4, rv.getAdapter().getItemCount());
        String[] dates = new String[4];
        String[] shape = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each position gets its own freshly created holder instead of depending on layout, so
            // all four rows exist no matter the screen size.
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(holder, i);
            rows[i] = holder.itemView;
            dates[i] = ((TextView) rows[i].findViewById(R.id.edu_i_tv_time)).getText().toString();
            // The code is "S" when the space panel is visible and "D" when the divider is visible,
            // with "-" for a hidden panel.
            shape[i] = (rows[i].findViewById(R.id.edu_i_panel_space).getVisibility() == View.VISIBLE ? "S" : "-")
                    + (rows[i].findViewById(R.id.edu_i_panel_divide).getVisibility() == View.VISIBLE ? "D" : "-");
        }
        // only a day's first row carries the day; top, middle, bottom and single-row pieces
        assertEquals("[今天, , , 03月\n05日]", Arrays.toString(dates));
        assertEquals("[SD, -D, --, S-]", Arrays.toString(shape));

        // Row 0 is h1, whose stuHomework status 2 comes through as hwStatus 2; row 1 is h2, which
        // has no stuHomework and gives hwStatus 0.
        Intent reviewed = tap(0);
        assertEquals("PaHWGeneralFragment", reviewed.getStringExtra("fragment"));
        assertEquals(2, reviewed.getIntExtra("hwStatus", -1));
        assertEquals(0, tap(1).getIntExtra("hwStatus", -1));
        Intent offline = tap(2);
        assertEquals("PaExamGeneralFragment", offline.getStringExtra("fragment"));
        // e1 is offline with stuExamIds "r1,r2", and the recordId sent is r2, the last id in that
        // list.
        assertEquals("r2", offline.getStringExtra("recordId"));
        // e2 is online with status not_open, so the click starts no activity and a toast is shown
        // instead.
        assertNull(tap(3));
        assertEquals("尚未开考，请耐心等待~!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the row's inner panel_linear, not the row itself, and returns the next started
     * intent, or null when none was started.
     */
    private Intent tap(int row) {
        rows[row].findViewById(R.id.edu_i_panel_linear).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
