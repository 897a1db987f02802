/*
 * Gives HWExamMixFragment the homework and exam fragments held by TeacherMainActivity, taken from
 * the activity saved in onAttach, so the tabs show those same instances instead of new ones; both
 * getters work only after attach.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mireto.common.fragment.HWExamMixFragment;
import com.mireto.teacher.activity.TeacherMainActivity;

/**
 * 老师端"作业"标签页：上方两个标签，切换作业列表（HomeWorkFragment）和考试列表（ExamFragment）。
 * 两个列表用 TeacherMainActivity 建好的实例，布置作业、发布考试后的刷新会落到显示中的列表上
 */
public class MixFragment extends HWExamMixFragment {

    private TeacherMainActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (TeacherMainActivity) getActivity();
    }

    @Override
    protected Fragment getHomeworkFragment() {
        return act.getHomeworkfragment();
    }

    @Override
    protected Fragment getExamFragment() {
        return act.getExamfragment();
    }
}
