/*
 * Logs in as an agent and checks that the count page lists areas. It then runs two searches
 * through the editor's search action: a name that matches nothing must bring the shown total down
 * to 0, and the partial name "示例" must bring back the total read before any search. Last, it lays
 * the list out, clicks the first row, and checks the extras on the activity that the click starts.
 */
package com.mireto.manager.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mireto.AppDriver;
import com.mireto.R;
import com.mireto.manager.activity.AgentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's count page: its areas with their user totals, a name filter, and an area opens its next level. */
@RunWith(RobolectricTestRunner.class)
public class AgentCountFragmentTest {

    @Test
    public void areasAreListedFilteredAndOpenTheirNextLevel() {
        AppDriver app = new AppDriver(false).launch().login("agent01", "agent123");
        assertEquals(AgentActivity.class, app.current.getClass());
        EditText search = app.current.findViewById(R.id.edu_f_count_search);
        TextView total = app.current.findViewById(R.id.edu_f_agent_tv_num);
        RecyclerView list = app.current.findViewById(R.id.edu_f_agent_count_list);
        assertEquals("输入地区名称", search.getHint().toString());   // the rows are areas (agent01 covers 示例市)
        // The unfiltered total is kept so the second search can be compared against it; if the
        // label does not hold an integer, the test fails here.
        int all = Integer.parseInt(total.getText().toString());

        search.setText("没有这个地区");
        // Each search is sent through the IME search action, and settle() runs before the total
        // label is read.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals("0", total.getText().toString());
        search.setText("示例");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals(String.valueOf(all), total.getText().toString());

        // A RecyclerView that has had no measure and layout pass has no attached children, so
        // getChildAt(0) would be null; the 1080×1920 bounds give it room to bind at least the
        // first row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity takes the earliest one not yet taken.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("AgentCountChildFragment", next.getStringExtra("fragment"));
        assertEquals("3", next.getStringExtra("type"));
        assertEquals("ci-1", next.getStringExtra("id"));
        assertEquals("示例市", next.getStringExtra("name"));
    }
}
