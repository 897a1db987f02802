/*
 * Starts EduServer, stores the child id, and opens ParentCommonActivity on PaExamGeneralFragment
 * with an exam id, type and title. It passes two sections of questions to the private dealData by
 * reflection, together with an empty model. The test then checks that the header score adds only
 * the right answers, out of the points of all questions. Clicking the third question row must
 * start a preview whose intent carries that position, the same score text and that question's
 * answer status.
 */
package com.mireto.parent.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.server.EduServer;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

/** The parent's view of the child's exam: the score is the points of the questions answered right. */
@RunWith(RobolectricTestRunner.class)
public class PaExamGeneralFragmentTest {

    @Test
    public void scoreCountsOnlyRightAnswersAndTravelsToThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both are set before setup(), which drives the activity through create, start and resume,
        // so they are in place by the time the fragment is created.
        EduServer.start();
        SharedPreferencesUtil.putString(app, "ChildId", "u-student");
        Intent start = new Intent(app, ParentCommonActivity.class).putExtra("fragment", "PaExamGeneralFragment")
                .putExtra("eid", "ex1").putExtra("type", "exam_online").putExtra("content", "期中");
        ParentCommonActivity host = Robolectric.buildActivity(ParentCommonActivity.class, start).setup().get();
        PaExamGeneralFragment exam = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaExamGeneralFragment) exam = (PaExamGeneralFragment) f;
        }
        // two sections as the exam record arrives: 5 right, 5 wrong, 10 right, 3 unanswered
        String json = "[{questionItems:[{question_id:'q1',type:1,exam_ques_points:5,answerStatus:3},"
                + "{question_id:'q2',type:1,exam_ques_points:5,answerStatus:1}]},"
                + "{questionItems:[{question_id:'q3',type:2,exam_ques_points:10,answerStatus:3},"
                + "{question_id:'q4',type:2,exam_ques_points:3,answerStatus:0}]}]";
        Method deal = PaExamGeneralFragment.class.getDeclaredMethod("dealData", java.util.List.class, StuExaminationModel.class);
        deal.setAccessible(true);
        // the sheet is not handed in (status 0), so no recorded total stands in for the sum
        deal.invoke(exam, Arrays.asList(new Gson().fromJson(json, StuExaminationItem[].class)), new Gson().fromJson("{}", StuExaminationModel.class));

        TextView score = exam.getView().findViewById(R.id.edu_f_stu_gen_head).findViewById(R.id.edu_v_headview_right);
        assertEquals("得分:15/23", score.getText().toString());

        ListView questions = exam.getView().findViewById(R.id.edu_f_stu_gen_list);
        // The four rows are the questions of both sections in one flat list, with no extra row for
        // a section.
        assertEquals(4, questions.getAdapter().getCount());
        // Position 2 is q3, the first question of the second section; its row is built with no
        // convertView and clicked without being laid out.
        questions.getAdapter().getView(2, null, questions).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(2, preview.getIntExtra("position", -1));
        assertEquals("得分:15/23", preview.getStringExtra("score"));
        // 3 is q3's answerStatus; the default of 0 would only appear if the extra were missing.
        assertEquals(3, preview.getIntExtra("status", 0));
    }
}
