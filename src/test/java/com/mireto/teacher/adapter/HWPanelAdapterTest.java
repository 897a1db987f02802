/*
 * Robolectric tests of the teacher's homework row. row() parses one model, wraps it in a one-item
 * adapter and renders position 0 into a fresh view. The cases check the status text with its
 * committed/class counts, the question count, and that custom homework shows no count but shows
 * left_date as its time.
 */
package com.mireto.teacher.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.R;
import com.mireto.teacher.entity.HomeWorkTeaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The teacher's homework row: review progress and question count. */
@RunWith(RobolectricTestRunner.class)
public class HWPanelAdapterTest {

    private static View row(String json) {
        HomeWorkTeaModel model = new Gson().fromJson(json, HomeWorkTeaModel.class);
        HWPanelAdapter adapter = new HWPanelAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(model));
        return adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsReviewProgressUntilTheWholeClassIsReviewed() {
        // 38 of 40 reviewed still reads as in progress. The pair shown is committed over class
        // size (18/40), not the reviewed count.
        View inProgress = row("{subject:'数学',qaCount:5,bgType:1,"
                + "hwStats:{committedStudentCount:18,classStudentCount:40,reviewedCount:38}}");
        assertEquals("批阅中18/40", text(inProgress, R.id.edu_i_tv_status));
        assertEquals("5道题", text(inProgress, R.id.edu_i_tv_questions));

        // Here every count is 40 and bgType is 2. The first case shows that a reviewedCount above
        // committedStudentCount alone does not mean done.
        View done = row("{subject:'英语',qaCount:3,bgType:2,"
                + "hwStats:{committedStudentCount:40,classStudentCount:40,reviewedCount:40}}");
        assertEquals("批阅完40/40", text(done, R.id.edu_i_tv_status));
    }

    @Test
    public void customHomeworkShowsNoQuestionCount() {
        // bgType 3 shows an empty question count even with qaCount 7, so the type decides whether
        // the count appears.
        View custom = row("{subject:'自定义',qaCount:7,bgType:3,left_date:'今天'}");
        assertEquals("", text(custom, R.id.edu_i_tv_questions));
        assertEquals("今天", text(custom, R.id.edu_i_tv_time));
    }
}
