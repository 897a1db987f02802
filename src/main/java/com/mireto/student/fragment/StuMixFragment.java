/*
 * Supplies the two child fragments for HWExamMixFragment by asking the host StudentMainActivity
 * for its existing instances instead of creating new ones.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mireto.common.fragment.HWExamMixFragment;
import com.mireto.student.activity.StudentMainActivity;

/**
 * 学生端"作业"标签页：上方两个标签，切换作业列表（StuHomeWorkFragment）和考试列表（StuExamFragment）。
 * 两个列表用 StudentMainActivity 建好的实例，这样主页收到的考试刷新结果能落到正在显示的列表上
 */
public class StuMixFragment extends HWExamMixFragment {

    private StudentMainActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be StudentMainActivity; any other activity throws
        // ClassCastException here.
        act = (StudentMainActivity) getActivity();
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
