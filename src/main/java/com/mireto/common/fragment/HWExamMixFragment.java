/*
 * Shared homework tab: a header with two labels switches a child container between a homework list
 * and an exam list, and subclasses supply both lists. The root view is inflated once and kept, so
 * initView runs only on the first onCreateView; it fetches both fragments, wires the labels and
 * shows homework first. A switch adds a fragment to the child manager only the first time; after
 * that it just hides one fragment and shows the other, so each list keeps its state.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;

/**
 * "作业"标签页的公共部分：上方两个标签，切换作业列表和考试列表，两个列表由子类从主页取来
 */
public abstract class HWExamMixFragment extends Fragment {

    /**
     * Cached root view; later onCreateView calls return it as it is, so the listeners and the
     * selected tab carry over.
     */
    private View view;
    private Context mContext;
    private TextView tv_homework, tv_exam;
    private Fragment homeworkFragment;
    private Fragment examFragment;
    /**
     * The fragment now shown in the container; it is null until the first switchTab.
     */
    private Fragment currentFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_mix, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.stu_f_mix_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        tv_homework = (TextView) view.findViewById(R.id.stu_f_mix_homework);
        tv_exam = (TextView) view.findViewById(R.id.stu_f_mix_exam);
        // Both fragments are fetched before any click can call switchTab, which uses them without
        // a null check.
        homeworkFragment = getHomeworkFragment();
        examFragment = getExamFragment();
        tv_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        tv_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
        switchTab(0);
    }

    /**
     * 0 作业，1 考试；已添加的子页只做 hide/show，保留各自的列表
     */
    private void switchTab(int index) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment target = index == 0 ? homeworkFragment : examFragment;
        if (!target.isAdded()) {
            transaction.add(R.id.stu_f_mix_content, target);
        }
        // Hiding is skipped on the first call, when nothing is shown yet, and when the current tab
        // is tapped again, so a repeated tap only shows the target again.
        if (currentFragment != null && currentFragment != target) {
            transaction.hide(currentFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved;
        // the change may then be lost if that state is restored.
        transaction.show(target).commitAllowingStateLoss();
        currentFragment = target;

        int selColor = ContextCompat.getColor(mContext, R.color.fontBlack);
        int norColor = ContextCompat.getColor(mContext, R.color.fontHind);
        tv_homework.setTextColor(index == 0 ? selColor : norColor);
        tv_exam.setTextColor(index == 1 ? selColor : norColor);
        tv_homework.setSelected(index == 0);
        tv_exam.setSelected(index == 1);
    }

    /**
     * 主页建好的作业列表
     */
    protected abstract Fragment getHomeworkFragment();

    /**
     * 主页建好的考试列表
     */
    protected abstract Fragment getExamFragment();
}
