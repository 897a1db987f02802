/*
 * Runs a two-level picker that chooses an exam type and then an exam name, and writes the choice
 * into the publish entity owned by the hosting ExamPublicCommonActivity. The flag field picks the
 * level: at 0 the list shows the two types, and otherwise it shows the names for the stored type
 * plus a free-text row. Every resume or un-hide rebuilds the shared datas list and checks the item
 * that matches the stored value. A list tap and typed text exclude each other as the selection.
 * The confirm button saves whichever one is active, and both it and the back button return through
 * switchFragment(1).
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.adapter.ExamPTypeAdapter;
import com.mireto.teacher.entity.examModel.ExamCheckBean;

import java.util.ArrayList;
import java.util.List;

public class ExamPTypeFragment extends Fragment {

    /**
     * The same list instance is handed to the adapter, so initDatas clears and refills it in place
     * rather than replacing it.
     */
    private List<ExamCheckBean> datas = new ArrayList<>();

    private ExamPTypeAdapter adapter;
    private ExamPublicCommonActivity act;

    /**
     * 定义view组件
     */
    private View view;
    private Context mContext;
    private TextView tv_title, tv_right;

    /**
     * 返回按钮与输入条目的选中标记
     */
    private ImageView imv_back, imv_check;
    /**
     * listview 主体
     */
    private ListView listview;
    /**
     * 编辑条目
     */
    private LinearLayout ll_design;
    private TextView et_design;

    /**
     * 当前页面状态 0.显示类型选择 其他.显示名称选择
     */
    private int flag = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // and every handler below relies on act for the shared entity.
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume so that it reflects the current flag and the values
        // stored in the activity's entity.
        initDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is dismissed on both hide and show, but the list is rebuilt only when the
        // fragment becomes visible, so a flag changed through setFlag while hidden takes effect
        // then.
        hideSoftInput();
        if (!hidden) {
            initDatas();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached on the fragment, so initView and its listeners are set up
        // once per instance even if onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_ptype, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_ptype_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("考试类型");
        tv_right.setText("确定");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        listview = (ListView) view.findViewById(R.id.edu_f_exam_ptype_listview);
        adapter = new ExamPTypeAdapter(mContext, datas);
        listview.setAdapter(adapter);
        //初始化
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        ll_design = (LinearLayout) view.findViewById(R.id.edu_f_exam_ptype_et);
        imv_check = (ImageView) view.findViewById(R.id.edu_i_imv_check);
        et_design = (TextView) view.findViewById(R.id.edu_f_exam_ptype_design);
        //设置点击事件
        setClick();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Both branches start from an empty list, so repeated rebuilds never duplicate entries.
        datas.clear();
        if (flag == 0) {
            datas.add(new ExamCheckBean("", "线上考试", "exam_online", false));
            datas.add(new ExamCheckBean("", "线下考试", "exam_offline", false));
            setDefault();
        } else {
            // Only an exact match on the offline label yields the single offline name. Any other
            // stored type, including null or empty, gives the six online names.
            if (TextUtils.equals(act.getExamPublicEntity().getEPType(), "线下考试")) {
                datas.add(new ExamCheckBean("线下考试", "课课练", "class_test", false));
            } else {
                datas.add(new ExamCheckBean("线上考试", "单元测试", "unit_testing", false));
                datas.add(new ExamCheckBean("线上考试", "周考", "week_test", false));
                datas.add(new ExamCheckBean("线上考试", "月考", "month_test", false));
                datas.add(new ExamCheckBean("线上考试", "期中考试", "midterm_test", false));
                datas.add(new ExamCheckBean("线上考试", "期末考试", "final_test", false));
                datas.add(new ExamCheckBean("线上考试", "模拟考试", "mock_test", false));
            }
            setChildDefault();
        }
        // setDatas hands the refilled list back to the adapter after the check flags have been
        // set.
        adapter.setDatas(datas);
    }

    /**
     * 设置类型记录
     */
    private void setDefault() {
        // The bean whose name equals the stored type is checked and all others are cleared. If
        // nothing matches, for example before a type has ever been saved, no item is checked.
        for (ExamCheckBean bean : datas) {
            if (TextUtils.equals(bean.getName(), act.getExamPublicEntity().getEPType())) {
                bean.setCheck(true);
            } else {
                bean.setCheck(false);
            }
        }
        // Null checks guard the header and custom row, which exist only after initView.
        if (tv_title != null) {
            tv_title.setText("考试类型");
        }
        if (ll_design != null) {
            ll_design.setVisibility(View.GONE);
        }
    }

    /**
     * 设置名称记录
     */
    private void setChildDefault() {
        for (ExamCheckBean bean : datas) {
            // The name level uses the same matching rule as setDefault, but compares against the
            // stored exam name instead of the type.
            if (TextUtils.equals(bean.getName(), act.getExamPublicEntity().getEPTypeName())) {
                bean.setCheck(true);
            } else {
                bean.setCheck(false);
            }
        }
        // The custom-row checkmark is shown only when the typed text equals the stored name. For
        // example, a saved custom name "A" with "A" still in the field shows the checkmark and
        // leaves no list item checked.
        if (TextUtils.equals(et_design.getText().toString(), act.getExamPublicEntity().getEPTypeName())) {
            imv_check.setVisibility(View.VISIBLE);
        } else {
            imv_check.setVisibility(View.GONE);
        }
        if (tv_title != null) {
            tv_title.setText("考试名称");
        }
        if (ll_design != null) {
            ll_design.setVisibility(View.VISIBLE);
        }
    }

    private void setClick() {
        //返回按钮
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns without writing anything to the entity.
                act.switchFragment(1);
            }
        });
        //点击选中 listview
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This enforces single selection: all beans are cleared, the tapped one is
                // checked, and the custom checkmark is hidden. The text itself is kept, though.
                for (ExamCheckBean bean : datas) {
                    bean.setCheck(false);
                }
                datas.get(position).setCheck(true);
                imv_check.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        //设置输入条目与list条目点击互斥
        et_design.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text takes over the selection by clearing every list check. Clearing
                // the text only hides the checkmark and does not restore any list check.
                if (TextUtils.isEmpty(et_design.getText().toString())) {
                    imv_check.setVisibility(View.GONE);
                } else {
                    imv_check.setVisibility(View.VISIBLE);
                    for (ExamCheckBean bean : datas) {
                        bean.setCheck(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the type level, the checked bean's name and nick are saved, and the exam name
                // is reset to that type's first default: unit test for online, class practice for
                // offline. If nothing is checked, the entity is left as it was.
                if (flag == 0) {
                    for (ExamCheckBean bean : datas) {
                        if (bean.getCheck()) {
                            act.getExamPublicEntity().setEPType(bean.getName());
                            act.getExamPublicEntity().setEPTypeNick(bean.getNick());
                            if (TextUtils.equals(bean.getName(), "线上考试")) {
                                act.getExamPublicEntity().setEPTypeName("单元测试");
                                act.getExamPublicEntity().setEPTypeNameNick("unit_testing");
                            } else if (TextUtils.equals(bean.getName(), "线下考试")) {
                                act.getExamPublicEntity().setEPTypeName("课课练");
                                act.getExamPublicEntity().setEPTypeNameNick("class_test");
                            }
                        }
                    }
                } else {
                    // At the name level, an empty field means the checked list item is saved.
                    // Otherwise the typed text is stored as both the name and the nick.
                    if (TextUtils.isEmpty(et_design.getText().toString())) {
                        for (ExamCheckBean bean : datas) {
                            if (bean.getCheck()) {
                                act.getExamPublicEntity().setEPTypeName(bean.getName());
                                act.getExamPublicEntity().setEPTypeNameNick(bean.getNick());
                            }
                        }
                    } else {
                        act.getExamPublicEntity().setEPTypeName(et_design.getText().toString());
                        act.getExamPublicEntity().setEPTypeNameNick(et_design.getText().toString());
                    }
                }
                // Confirm always leaves through fragment 1, even when nothing was selected.
                act.switchFragment(1);
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // This uses the text field's context and window token, so it depends on initView having
        // already run.
        InputMethodManager imm = (InputMethodManager) et_design.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_design.getWindowToken(), 0);
    }

    public int getFlag() {
        return flag;
    }

    /**
     * setFlag does not rebuild the list by itself. The new level shows on the next onResume or on
     * un-hide.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }
}
