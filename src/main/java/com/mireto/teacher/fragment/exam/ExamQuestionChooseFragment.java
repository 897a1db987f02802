/*
 * Lets the user pick questions for one tag from a server list using checkboxes, a type filter, a
 * scope filter and a select-all toggle, then writes the picks back to the host activity. Each time
 * the fragment is shown, initDatas fetches grouped questions and flattens them into datas,
 * stamping each question with its group's scope. dealData then restores earlier picks, applies
 * rule points and rebuilds both filter menus. The filters and select-all act on newList, the
 * visible subset, while datas stays the full set that setEPRange reads on confirm. The tag id,
 * rules, saved range map and fragment switching all come from the host activity, and the shared
 * audio player is stopped whenever the fragment is hidden or left.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.adapter.exam.ExamQuestionChooseAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.GroupQuestionInfo;
import com.mireto.teacher.entity.QuestionInfo;
import com.mireto.teacher.entity.examModel.ExamRule;
import com.mireto.teacher.entity.examModel.QuePBmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExamQuestionChooseFragment extends Fragment {

    private Context mContext;

    /**
     * Kept after the first inflate so onCreateView returns the same layout and initView runs only
     * once, which keeps the list state across hide and show.
     */
    private View view;

    private LoadingHintView loading;
    private ListView lv_question;
    private ImageView imv_back;
    private TextView tv_right;
    private LinearLayout ll_checkAll;
    private CheckBox cb_check;
    private TextView tv_filter;

    private ExamQuestionChooseAdapter adapter;
    private SpaceDropView sendToPop;
    private SpaceDropView sendToPop_scope;
    private TextView tv_filter_scope;

    /**
     * Current type filter key, where 0 means every type; filterData sets it and dealData resets
     * it.
     */
    int type_type = 0;
    /**
     * Current scope filter key, with the same rule that 0 means every scope.
     */
    int type_scope = 0;

    /**
     * Full flattened question list for the current tag. It is cleared and refilled in place, never
     * replaced, because the adapter was built on this same list instance.
     */
    private List<QuestionInfo> datas = new ArrayList<>();

    /**
     * Tracks whether every question in the visible set is checked, and is mirrored into cb_check.
     */
    private boolean checkAll = false;

    private ExamPublicCommonActivity act;

    /**
     * Menu entries for the two filters; after each rebuild the first entry is always id "0",
     * labelled as all.
     */
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    private ArrayList<CheckEntity> sendList_scope = new ArrayList<>();

    /**
     * Questions that pass the current filters; select-all and the adapter's check callback operate
     * on this subset.
     */
    private List<QuestionInfo> newList = new ArrayList<>();

    /**
     * Passed to filterData to choose which filter key a menu selection updates.
     */
    public static final int TYPE = 1;
    public static final int SCOPE = 2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an ExamPublicCommonActivity; any other host throws
        // ClassCastException here.
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_question_choose, container, false);
            initView();
        }

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the confirm label is reset and the list reloads for whatever tag id
        // the activity holds at that moment.
        if (!hidden) {
            if (tv_right != null) {
                tv_right.setText("确定");
            }
            initDatas();
        } else {
            // When hidden, the shared player is stopped so audio from a question does not keep
            // playing.
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_que_choose_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("选择题目");
        tv_right.setText("确定");

        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        loading = (LoadingHintView) view.findViewById(R.id.edu_f_que_choose_loading);

        lv_question = (ListView) view.findViewById(R.id.edu_f_que_choose_list);
        adapter = new ExamQuestionChooseAdapter(mContext, datas, tv_right);
        lv_question.setAdapter(adapter);

        ll_checkAll = (LinearLayout) view.findViewById(R.id.edu_f_ll_check_all);
        cb_check = (CheckBox) view.findViewById(R.id.edu_f_tv_check);
        tv_filter = (TextView) view.findViewById(R.id.edu_f_transmit_to);
        tv_filter_scope = (TextView) view.findViewById(R.id.edu_f_transmit_scope);

        // Only index 0 (colorPrimary) is read, as the menus' highlight colour, falling back to
        // green when the theme lacks it.
        TypedArray arr = mContext.obtainStyledAttributes(new int[]{
                R.attr.colorPrimary,//0
                R.attr.appbglight//1
        });
        int pressColor = arr.getColor(0, Color.GREEN);
        arr.recycle();

        // Both menus start with just the all entry so they work before any data loads; dealData
        // later replaces their contents.
        sendList.add(new CheckEntity("0", "全部", ""));
        sendList_scope.add(new CheckEntity("0", "全部", ""));
        sendToPop = new SpaceDropView(act, sendList, pressColor);
        sendToPop_scope = new SpaceDropView(act, sendList, pressColor);
        sendToPop.setWidth(80);
        sendToPop_scope.setWidth(160);
        // This covers the first display; later displays reload through onHiddenChanged.
        initDatas();

        setClick();
    }

    private void initDatas() {

        // When offline, a toast is shown and the current list stays untouched without showing the
        // loader.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        final String tagId = act.getTagId();
        // With no tag id selected, nothing is requested and the list keeps its old contents.
        if (TextUtils.isEmpty(tagId)) {
            return;
        }

        final String url = "https://www.edu-portal.example/api/question/getListByTag?tagId=" + tagId + "&groupResult=1";

        loading.show();

        // NO_CACHE makes every call go to the network, so the cache key has no effect on what is
        // shown.
        OkGo.<PageModel<List<GroupQuestionInfo>>>get(url)
                .cacheKey("QuestionChooseFragment_questions" + tagId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<GroupQuestionInfo>>>() {

                    @Override
                    public void onSuccess(Response<PageModel<List<GroupQuestionInfo>>> response) {
                        // If checkError flags the body, the loader is hidden and the previous list
                        // is kept.
                        boolean isError = ConnectUtil.checkError(mContext, response.body(), "");
                        if (isError) {
                            loading.cancle();
                            return;
                        }
                        List<GroupQuestionInfo> alldata = response.body().getList();
                        List<QuestionInfo> data = new ArrayList<>();
                        if (alldata != null && alldata.size() != 0) {
                            for (GroupQuestionInfo gqi : alldata) {
                                String group_scope = gqi.getGroupScope();
                                List<QuestionInfo> gqiList = gqi.getList();
                                // Scope comes from the group, not the question, and defaults to 3
                                // when the group scope is blank or unparsable: "2" gives 2, while
                                // "" or "x" gives 3.
                                int scope = 3;
                                try {
                                    if (!TextUtils.isEmpty(group_scope)) {
                                        scope = Integer.parseInt(group_scope);
                                    }
                                } catch (Exception e) {

                                }
                                if (gqiList != null && gqiList.size() != 0) {
                                    for (QuestionInfo ii : gqiList) {
                                        ii.setScope(scope);
                                        data.add(ii);
                                    }
                                }
                            }
                        }
                        // datas is replaced by the questions in the response; an empty result
                        // clears the list and shows the no-data view.
                        try {
                            if (data.size() > 0) {
                                datas.clear();
                                datas.addAll(data);
                                dealData();
                            } else {
                                datas.clear();
                                newList.clear();
                                adapter.setDatas(datas);
                                loading.showNoData();
                            }
                        } catch (Exception e) {
                            // Any exception while applying the data only hides the loader, leaving
                            // whatever the list already showed.
                            loading.cancle();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<PageModel<List<GroupQuestionInfo>>> response) {
                        super.onError(response);
                        // On a network failure the loader is hidden and the previously loaded
                        // questions stay visible.
                        loading.cancle();
                    }

                });

    }

    /**
     * Resolves points and checked state for each question, collects the distinct types and scopes
     * for the menus, resets both filters to all and hands the full list to the adapter. Every
     * question starts unchecked and is re-checked only if the saved range for this tag lists its
     * id.
     */
    private void dealData() {
        HashMap<Integer, String> tp = new HashMap<>();
        HashMap<Integer, String> scp = new HashMap<>();
        HashMap<String, List<QuePBmodel>> hashMap = act.getExamPublicEntity().getEPRange();
        checkAll = true;
        for (QuestionInfo info : datas) {
            info.setCheck(false);
            // Each rule whose type name matches sets the point, so the last matching rule wins; a
            // saved pick with the same id then overrides it. Example: a rule giving 2 and a saved
            // pick of 5 leave the question checked with 5 points.
            List<ExamRule> ruleList = act.getRules();
            if (ruleList != null && !ruleList.isEmpty()) {
                for (ExamRule exam : ruleList) {
                    if (TextUtils.equals(info.getTypeName(), exam.getTypeName())) {
                        info.setPoint(exam.getPoint());
                    }
                }
            }
            // checkAll ends true only when every loaded question is checked from the saved list.
            if (hashMap.containsKey(act.getTagId())) {
                List<QuePBmodel> list = hashMap.get(act.getTagId());
                if (list != null && !list.isEmpty()) {
                    for (QuePBmodel que : list) {
                        if (TextUtils.equals(que.getQuestion_id(), info.getId())) {
                            info.setCheck(true);
                            info.setPoint(que.getPoints());
                        }
                    }
                }
            }
            if (!info.isCheck()) {
                checkAll = false;
            }
            // Every question's content is formatted, but option strings only for type 1 questions.
            SpannerUtil.dealContent(mContext, info, adapter);
            if (info.getType() == 1) {
                SpannerUtil.dealOptionString(mContext, info, adapter);
            }

            // The first type name seen for each type key is kept. HashMap iteration decides the
            // menu order, not the list order.
            if (!tp.containsKey(info.getType())) {
                tp.put(info.getType(), info.getTypeName());
            }

            // Likewise the first scope_type label seen for each scope value becomes that scope's
            // menu entry.
            if (!scp.containsKey(info.getScope())) {
                scp.put(info.getScope(), info.getScope_type());
            }

        }

        sendList.clear();
        sendList.add(new CheckEntity("0", "全部", ""));
        sendList_scope.clear();
        sendList_scope.add(new CheckEntity("0", "全部", ""));

        if (!tp.isEmpty()) {
            Iterator iteratorh = tp.keySet().iterator();
            while (iteratorh.hasNext()) {
                Integer key = (Integer) iteratorh.next();
                String type = tp.get(key);
                CheckEntity ce = new CheckEntity("" + key, type, "");
                sendList.add(ce);
            }
        }

        if (!scp.isEmpty()) {
            Iterator it = scp.keySet().iterator();
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                String type = scp.get(key);
                CheckEntity ce = new CheckEntity("" + key, type, "");
                sendList_scope.add(ce);
            }
        }

        sendToPop.setDatas(sendList);
        sendToPop_scope.setDatas(sendList_scope);
        // Both filters return to all, which matches copying all of datas into newList below.
        tv_filter.setText("全部");
        type_type = 0;
        tv_filter_scope.setText("全部");
        type_scope = 0;
        cb_check.setChecked(checkAll);
        adapter.setDatas(datas);
        newList.clear();
        newList.addAll(datas);

        // Posted so the jump to the top happens after the list has taken in the new data.
        lv_question.post(new Runnable() {
            @Override
            public void run() {
                lv_question.setSelection(0);
            }
        });

        loading.cancle();

    }

    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm saves the checked questions, stores the adapter's total in the check map
                // under the current tag id, then switches to fragment 3.
                setEPRange();
                act.getCheckMap().put(act.getTagId(), adapter.getTotal());
                act.switchFragment(3);
            }
        });

        ll_checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only the visible questions; those hidden by a filter keep their state.
                // The total still counts checks across all of datas. Example: 10 questions, 4
                // visible and 3 checked among the hidden ones; toggling on gives a total of 7.
                checkAll = !checkAll;
                cb_check.setChecked(checkAll);
                int total = 0;
                for (QuestionInfo info : datas) {
                    for (QuestionInfo ii : newList) {
                        if (TextUtils.equals(ii.getId(), info.getId())) {
                            ii.setCheck(checkAll);
                            info.setCheck(checkAll);
                        }
                    }
                }
                for (QuestionInfo ii : datas) {
                    if (ii.isCheck()) {
                        total++;
                    }
                }
                adapter.setTotal(total);
                adapter.setDatas(newList, true);
            }
        });

        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPop.showAsDropDown(view);
            }
        });

        tv_filter_scope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendToPop_scope.showAsDropDown(view);
            }
        });

        sendToPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity sendEntity) {
                if (sendEntity != null) {
                    // The id is parsed back to an int; the all entry's "0" clears that filter, and
                    // the other ids were built from integer keys in dealData.
                    int key = Integer.valueOf(sendEntity.getId());
                    filterData(sendEntity, key, tv_filter, TYPE);
                    lv_question.setSelection(0);
                }

            }
        });

        sendToPop_scope.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity sendEntity) {
                if (sendEntity != null) {
                    int key = Integer.valueOf(sendEntity.getId());
                    filterData(sendEntity, key, tv_filter_scope, SCOPE);
                    lv_question.setSelection(0);
                }

            }
        });

        // After a single checkbox change in the adapter, checkAll is recomputed over the visible
        // list only; an empty visible list leaves it true.
        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {

                checkAll = true;

                for (QuestionInfo info : newList) {
                    if (!info.isCheck()) {
                        checkAll = false;
                    }
                }

                cb_check.setChecked(checkAll);

            }
        });

    }

    /**
     * Updates one filter key, keeps the other, and rebuilds newList from datas. Together the two
     * branches accept a question when each key is either 0 or equal to the question's value.
     * Example: type 1 with scope 0 keeps all type 1 questions, and type 0 with scope 2 keeps all
     * scope 2 questions.
     */
    private void filterData(CheckEntity sendEntity, int key, TextView tv_filter, int type) {
        newList.clear();
        checkAll = true;
        if (type == TYPE) {
            type_type = key;
        } else if (type == SCOPE) {
            type_scope = key;
        }
        // The label of the view that opened the menu shows the chosen entry's name.
        tv_filter.setText(sendEntity.getName());
        for (QuestionInfo info : datas) {
            if ((info.getType() == type_type || type_type == 0) && info.getScope() == type_scope) {
                newList.add(info);
                if (!info.isCheck()) {
                    checkAll = false;
                }
            } else if ((info.getType() == type_type && (info.getScope() == type_scope || type_scope == 0)) || (type_scope == 0 && type_type == 0)) {
                newList.add(info);
                if (!info.isCheck()) {
                    checkAll = false;
                }
            }
        }

        cb_check.setChecked(checkAll);
        adapter.setDatas(newList, true);
    }

    /**
     * Builds the saved list from every checked question in datas, including those hidden by a
     * filter, and replaces the entry for the current tag; with nothing checked an empty list is
     * stored.
     */
    private void setEPRange() {
        HashMap<String, List<QuePBmodel>> hashMap = act.getExamPublicEntity().getEPRange();
        List<QuePBmodel> list = new ArrayList<>();
        for (QuestionInfo info : datas) {
            if (info.isCheck()) {
                QuePBmodel pBmodel = new QuePBmodel();
                pBmodel.setQuestion_id(info.getId());
                pBmodel.setType(info.getType());
                pBmodel.setTypeName(info.getTypeName());
                pBmodel.setPoints(info.getPoint());
                pBmodel.setContent(info.getContent());
                pBmodel.setAnswerItemVoList(info.getAnswerItemVoList());
                pBmodel.setQuestionResources(info.getQuestionResources());
                list.add(pBmodel);
            }
        }
        hashMap.put(act.getTagId(), list);
        act.getExamPublicEntity().setEPRange(hashMap);
    }

    /**
     * Back handling stops the player and returns to fragment 3 without calling setEPRange, so
     * picks made since the last confirm are not stored.
     */
    public void onKeyDown() {
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().stop();
        }
        act.switchFragment(3);
    }

}
