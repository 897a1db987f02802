package com.mireto.manager.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

/** The agent's count page: schools with their user totals, a name filter, and a school opens its statistics. */
@RunWith(RobolectricTestRunner.class)
public class AgentCountFragmentTest {

    @Test
    public void schoolsAreListedFilteredAndOpenTheirStatistics() {
        AppDriver app = new AppDriver(false).launch().login("agent01", "agent123");
        assertEquals(AgentActivity.class, app.current.getClass());
        EditText search = app.current.findViewById(R.id.edu_f_count_search);
        TextView total = app.current.findViewById(R.id.edu_f_agent_tv_num);
        RecyclerView list = app.current.findViewById(R.id.edu_f_agent_count_list);
        assertEquals("输入学校名称", search.getHint().toString());   // the rows are schools (type 1)
        int all = Integer.parseInt(total.getText().toString());

        search.setText("没有这所学校");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals("0", total.getText().toString());
        search.setText("实验");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
        assertEquals(String.valueOf(all), total.getText().toString());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("AgentStatisFragment", next.getStringExtra("fragment"));
        assertEquals("c-school", next.getStringExtra("id"));
        assertEquals("示例实验学校", next.getStringExtra("name"));
    }
}
