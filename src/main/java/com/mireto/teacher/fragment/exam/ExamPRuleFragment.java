/*
 * Edits the score for each question type in the ExamRule list owned by the host
 * ExamPublicCommonActivity. The screen reuses the common list layout, hides its ListView and
 * inserts its own vertical container, which initRules rebuilds with one row per rule each time the
 * fragment is shown. pointViews holds each row's EditText in the same order as the rules. Save
 * uses that index pairing to check every box first and then write the numbers back into the rules.
 * Nothing is written unless every box is filled.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.entity.examModel.ExamRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 分数规则：按题型设置每题分数，保存到发布页共用的规则列表
 */
public class ExamPRuleFragment extends Fragment {

    private View view;
    private Context mContext;
    private ExamPublicCommonActivity act;
    /**
     * Container for the rule rows; it is created in initView and emptied and refilled by
     * initRules.
     */
    private LinearLayout ll_rules;
    private TextView tv_placeholder;
    /**
     * Entry i edits rules.get(i); the list is cleared and rebuilt together with the rows.
     */
    private List<EditText> pointViews = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilding on show discards unsaved edits and reflects the host's current rule list.
        if (!hidden && view != null) {
            initRules();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        TextView tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("分数规则");
        tv_right.setText("保存");
        ImageView imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_placeholder = view.findViewById(R.id.tea_f_list_placeholder);
        tv_placeholder.setText("暂无分数规则");
        ListView listView = view.findViewById(R.id.tea_f_list_listview);
        // The ListView from the shared layout is hidden, and the rows go into ll_rules instead.
        listView.setVisibility(View.GONE);
        ll_rules = new LinearLayout(mContext);
        ll_rules.setOrientation(LinearLayout.VERTICAL);
        ll_rules.setBackgroundColor(0xFFFFFFFF);
        ((LinearLayout) view).addView(ll_rules, 2);
        // This is the first build; later rebuilds come from onHiddenChanged.
        initRules();

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, ll_rules);
                act.switchFragment(1);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ExamRule> rules = act.getRules();
                // The first pass only validates, so one blank box leaves every rule unchanged. For
                // example, with two rules where the second box is empty, a toast names the second
                // type and the first rule is not updated either.
                for (int i = 0; i < rules.size() && i < pointViews.size(); i++) {
                    String point = pointViews.get(i).getText().toString().trim();
                    if (TextUtils.isEmpty(point)) {
                        ToastUtil.showShortToast("请填写" + rules.get(i).getTypeName() + "的分数");
                        return;
                    }
                }
                // The second pass runs only after every box has passed the blank check, and then
                // writes each parsed number into the matching rule.
                for (int i = 0; i < rules.size() && i < pointViews.size(); i++) {
                    rules.get(i).setPoint(Integer.parseInt(pointViews.get(i).getText().toString().trim()));
                }
                SoftInputUtil.hideSoftInput(mContext, ll_rules);
                ToastUtil.showShortToast("保存成功");
                act.switchFragment(1);
            }
        });
    }

    /**
     * 每个题型一行：题型名称 + 每题分数
     */
    private void initRules() {
        // Rows and pointViews are both cleared so that they stay the same length and order as the
        // rules.
        ll_rules.removeAllViews();
        pointViews.clear();
        List<ExamRule> rules = act.getRules();
        // A null or empty rule list shows the placeholder; the null case also returns before the
        // loop.
        tv_placeholder.setVisibility(rules == null || rules.isEmpty() ? View.VISIBLE : View.GONE);
        if (rules == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (ExamRule rule : rules) {
            View row = inflater.inflate(R.layout.tea_i_rule_edit, ll_rules, false);
            ((TextView) row.findViewById(R.id.tea_i_rule_name)).setText(rule.getTypeName());
            EditText et_point = row.findViewById(R.id.tea_i_rule_point);
            // The rule's current point is shown as text through String.valueOf, so a point of 0
            // appears as "0".
            et_point.setText(String.valueOf(rule.getPoint()));
            pointViews.add(et_point);
            ll_rules.addView(row);
        }
    }
}
