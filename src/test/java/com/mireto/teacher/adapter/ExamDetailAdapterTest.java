/*
 * Robolectric test that the exam ranking adapter numbers rows by list position and tells an absent
 * student from a score of 0. Three parsed ranks are rendered into fresh rows, and each row's rank,
 * name and score texts are joined for one comparison.
 */
package com.mireto.teacher.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.R;
import com.mireto.teacher.entity.examModel.ExamStudentRank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The exam ranking: places by list order, absent students, and a real score of 0. */
@RunWith(RobolectricTestRunner.class)
public class ExamDetailAdapterTest {

    @Test
    public void ranksInOrderAndTellsAbsentFromZero() {
        // The second and third students both have 0 points. Only status 1 on the third is expected
        // to turn the score into the absent text, while status 2 keeps a real 0.
        ExamStudentRank[] ranks = new Gson().fromJson("[{user:{name:'甲'},totalPoints:95,status:2},"
                + "{user:{name:'乙'},totalPoints:0,status:2},{user:{name:'丙'},totalPoints:0,status:1}]",
                ExamStudentRank[].class);
        ExamDetailAdapter adapter = new ExamDetailAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(ranks));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, parent);
            shown[i] = ((TextView) row.findViewById(R.id.edu_i_tv_rank)).getText() + " "
                    + ((TextView) row.findViewById(R.id.edu_i_tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.edu_i_tv_score)).getText();
        }
        // Ranks follow list order 1, 2, 3 with no sorting or shared places, even though two scores
        // are equal.
        assertEquals("[1 甲 95, 2 乙 0, 3 丙 缺考]", Arrays.toString(shown));
    }
}
