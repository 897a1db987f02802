/*
 * Robolectric test of the exam publishing form inside ExamPublicCommonActivity. It starts
 * EduServer, stores a default class, opens the host on the general fragment, and then drives the
 * ExamPublicEntity the host exposes. publish() taps the right button of the head bar and returns
 * the newest toast, which carries the form's validation message. Order matters: the empty-question
 * check fires first, the total is refreshed only when the fragment is told it is shown, and the
 * end-time check applies only to the online type.
 */
package com.mireto.teacher.fragment.exam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.server.EduServer;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.ExamPublicEntity;
import com.mireto.teacher.entity.examModel.QuePBmodel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Publishing an exam: the total of the chosen questions, and what must be filled in first. */
@RunWith(RobolectricTestRunner.class)
public class ExamPublicGeneralFragmentTest {

    private ExamPublicGeneralFragment form;

    private static QuePBmodel question(String id, int points) {
        QuePBmodel q = new QuePBmodel();
        q.setQuestion_id(id);
        q.setPoints(points);
        return q;
    }

    private String publish() throws InterruptedException {
        // the button drops taps closer than 2 s to the last one
        Thread.sleep(2100);
        // Resetting first makes the returned text belong to this tap alone, or null if the tap
        // showed nothing.
        ShadowToast.reset();
        form.getView().findViewById(R.id.edu_f_exam_p_head).findViewById(R.id.edu_f_ass_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void totalsTheChosenQuestionsAndChecksTheFormBeforeSending() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EduServer.start();
        SharedPreferencesUtil.putString(app, "DefaultClass", "o-g7-1");
        SharedPreferencesUtil.putString(app, "DefaultClassName", "七年级(1)班");
        Intent start = new Intent(app, ExamPublicCommonActivity.class).putExtra("fragment", "ExamPublicGeneralFragment");
        ExamPublicCommonActivity host = Robolectric.buildActivity(ExamPublicCommonActivity.class, start).setup().get();
        // The fragment is found by type in the host's fragment manager; if the host never adds it,
        // form stays null and publish() fails.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExamPublicGeneralFragment) form = (ExamPublicGeneralFragment) f;
        }
        ExamPublicEntity exam = host.getExamPublicEntity();
        // an offline class test for the default class, with no questions yet
        assertEquals("线下考试", exam.getEPType());
        assertEquals("课课练", exam.getEPTypeName());
        assertEquals("题目不允许为空", publish());

        // two chapters' questions chosen, and a second class
        exam.getEPRange().put("ch1", Arrays.asList(question("q1", 5), question("q2", 5)));
        exam.getEPRange().put("ch2", Arrays.asList(question("q3", 10)));
        List<ChangeClassEntity> classes = Arrays.asList(new ChangeClassEntity("o-g7-1", "七年级(1)班"),
                new ChangeClassEntity("o-g7-2", "七年级(2)班"));
        exam.setEPClass(classes);
        // onHiddenChanged(false) imitates the fragment becoming visible again, which is when the
        // total is expected to be recomputed from the chapter map.
        form.onHiddenChanged(false);
        // The total is 5 + 5 + 10 = 20 across both chapters.
        assertEquals(20, exam.getEPTotal());

        // an online exam also needs its end time
        exam.setEPType("线上考试");
        assertEquals("考试结束时间不允许为空", publish());
    }
}
