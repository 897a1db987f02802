/*
 * Builds a preview of the paper being assembled in the host activity. It gathers every question
 * model from the activity's EPRange map, groups them by type name, and lists the groups in the
 * fixed order of sort with section titles and numbered content. The list is rebuilt when the view
 * is first created and every time the fragment is shown again; hiding it stops the shared player.
 * The models belong to the activity and are changed in place, so each one's first content is kept
 * in rawContents, and rebuilds prefix that text instead of an already prefixed one.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.adapter.ExamPreviewChildAdapter;
import com.mireto.teacher.entity.examModel.QuePBmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 预览试卷
 */

public class ExamPreviewFragment extends Fragment {
    private Context mContext;
    private View view;
    private ImageView imv_back;
    private TextView tv_right;
    private ExamPublicCommonActivity act;
    private ListView lv_preview;
    private ExamPreviewChildAdapter adapter;
    private List<QuePBmodel> datas = new ArrayList<>();
    /**
     * Keyed by object identity, so each model instance keeps its own original text whatever equals
     * or hashCode it defines, even after setContent changes it.
     */
    private Map<QuePBmodel, String> rawContents = new IdentityHashMap<>();
    /**
     * Sets the order in which sections appear; models whose type name is not in this array are
     * grouped but never listed.
     */
    private String[] sort = new String[]{"选择题", "判断题", "多选题", "填空题", "解答题", "写作题"};


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    /**
     * Called on show and hide transactions, which is how the preview refreshes after the selection
     * changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        } else {
            if (null != InstancePlayer.getInstance()) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so later refreshes come from onHiddenChanged
        // instead of initView.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_preview, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_pre_head);
        TextView tv_headetitle = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_headetitle.setText("预览试卷");
        tv_right.setText("确定");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        lv_preview = (ListView) view.findViewById(R.id.edu_f_exam_pre_listview);

        adapter = new ExamPreviewChildAdapter(mContext, datas);
        lv_preview.setAdapter(adapter);

        initDatas();
        setClick();
    }

    private void initDatas() {
        HashMap<String, List<QuePBmodel>> EPRange = act.getExamPublicEntity().getEPRange();
        // With nothing selected, the list is cleared and the method returns.
        if (EPRange.isEmpty()) {
            datas.clear();
            adapter.setDatas(datas);
            return;
        }
        List<QuePBmodel> qIdLists = new ArrayList<>();
        // HashMap iteration order is unspecified, so the order of questions inside a section
        // follows whatever order this concatenation gives.
        for (Map.Entry<String, List<QuePBmodel>> entry : EPRange.entrySet()) {
            qIdLists.addAll(entry.getValue());
        }
        datas.clear();
        //分组
        Map<String, List<QuePBmodel>> tempMap = new HashMap<>();
        for (QuePBmodel model : qIdLists) {
            if (tempMap.get(model.getTypeName()) == null) {
                List<QuePBmodel> tempList = new ArrayList<>();
                tempList.add(model);
                tempMap.put(model.getTypeName(), tempList);
            } else {
                List<QuePBmodel> list = tempMap.get(model.getTypeName());
                list.add(model);
            }
        }
        //每组数据
        int pos = 1;
        // pos advances only for sections that exist. For example, if only 判断题 and 填空题 are
        // selected, they are numbered 1 and 2.
        for (int j = 0; j < sort.length; j++) {
            if (tempMap.get(sort[j]) == null) {
                continue;
            }
            List<QuePBmodel> childList = tempMap.get(sort[j]);
            int sumP = 0;
            for (QuePBmodel pBmodel : childList) {
                sumP = sumP + pBmodel.getPoints();
            }
            int i = 1;
            for (QuePBmodel pBmodel : childList) {
                String title = pos + "." + pBmodel.getTypeName() + "(共" + childList.size() + "题：共" + sumP + "分)";
                pBmodel.setTitleName(title);
                pBmodel.setPosition(i);

                // The raw text is captured only the first time a model is seen. A model with raw
                // text "X", 3 points and position 2 shows "(3分) 2、X", and a later rebuild at
                // position 1 shows "(3分) 1、X" instead of stacking prefixes.
                String raw = rawContents.get(pBmodel);
                if (raw == null) {
                    raw = pBmodel.getContent();
                    rawContents.put(pBmodel, raw);
                }
                // getPosition returns the i just set above, so the number matches the model's
                // place in its section.
                String content = "(" + pBmodel.getPoints() + "分)" + " " + pBmodel.getPosition() + "、" + raw;
                pBmodel.setContent(content);
                SpannerUtil.dealContent(mContext, pBmodel, adapter);
                datas.add(pBmodel);

                i++;
            }
            pos++;
        }
        adapter.setDatas(datas);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon switches the activity to fragment index 3.
                act.switchFragment(3);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm text switches the activity to fragment index 1.
                act.switchFragment(1);
            }
        });
    }


    /**
     * Behaves the same as the back icon and switches to fragment index 3. It is a plain public
     * method, not an override.
     */
    public void onKeyDown(){
        act.switchFragment(3);
    }
}
