/*
 * Edits the free-text exam remark kept on the ExamPublicEntity owned by the host
 * ExamPublicCommonActivity. The edit box is filled from that entity when the view is built and
 * again each time the fragment is shown, so it shows the saved value rather than text that was
 * typed and left unsaved. Save trims the text and writes it back before switching the host to
 * fragment 1. Back switches without writing anything.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.ExamPublicCommonActivity;

/**
 * 发布考试：填写考试备注，保存到 ExamPublicEntity 的 EPRemark 后回到发布页
 */
public class ExamPBFragment extends Fragment {

    private View view;
    private Context mContext;
    private ExamPublicCommonActivity act;
    /**
     * Stays null until initView runs, which is why onHiddenChanged checks it.
     */
    private EditText editText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading on show throws away any text typed but not saved during an earlier visit.
        if (!hidden && editText != null) {
            editText.setText(act.getExamPublicEntity().getEPRemark());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_pb, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_exam_pb_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        TextView tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("考试备注");
        tv_right.setText("保存");
        ImageView imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        editText = view.findViewById(R.id.edu_f_exam_pb_et);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        editText.setText(act.getExamPublicEntity().getEPRemark());

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so that it does not stay open over the fragment
                // that is shown next.
                SoftInputUtil.hideSoftInput(mContext, editText);
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, editText);
                // The value is trimmed, so input made only of whitespace is saved as an empty
                // remark.
                act.getExamPublicEntity().setEPRemark(editText.getText().toString().trim());
                act.switchFragment(1);
            }
        });
    }
}
