/*
 * Lets the user choose questions for the activity's current tag. It fetches grouped questions,
 * flattens them into datas with each question's scope taken from its group, and marks those
 * already saved in the assignment model. datas holds every loaded question, while newList is the
 * subset the adapter shows after type or scope filtering. Both lists hold the same QuestionInfo
 * objects, so a check flag set through one is seen in the other. Confirming writes the checked ids
 * back to the assignment model, stores the adapter total in the activity's check map and switches
 * back. Questions reload each time the fragment is shown again.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.mireto.student.entity.RefreshAssignEvent;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.adapter.QuestionChooseAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.GroupQuestionInfo;
import com.mireto.teacher.entity.QuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：作业选题
 */
public class QuestionChooseFragment extends Fragment {

    private View view;
    private Context mContext;
    private HomeWorkCommonActivity act;

    private TextView tv_right, tv_filter, tv_filter_scope;
    private LinearLayout ll_checkAll;
    private CheckBox cb_check;

    private ImageView imv_back;
    private ListView lv_question;
    private QuestionChooseAdapter adapter;
    private LoadingHintView loading;

    /**
     * type_type and type_scope hold the active filter keys, where 0 means that field is not
     * filtered. dealData resets both to 0 after every load.
     */
    int type_type = 0;
    public static final int TYPE = 1;
    int type_scope = 0;
    public static final int SCOPE = 2;
    private List<QuestionInfo> datas = new ArrayList<>();
    /**
     * Recomputed on load, on filtering and on each adapter callback, and flipped by the select-all
     * row.
     */
    private boolean checkAll = false; // 全选

    /**
     * sendToPop filters by question type and sendToPop_scope by scope. dealData rebuilds each
     * entry list with the id "0" entry first.
     */
    private SpaceDropView sendToPop, sendToPop_scope;
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    private ArrayList<CheckEntity> sendList_scope = new ArrayList<>();

    /**
     * Refilled from datas by dealData and filterData. It holds references, not copies, so check
     * flags stay in sync.
     */
    private List<QuestionInfo> newList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (HomeWorkCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only when show or hide toggles the fragment, so the first load
        // comes from initView. Each re-show resets the right button text and reloads, and hiding
        // stops the shared audio player.
        if (!hidden) {
            if (tv_right != null)
                tv_right.setText("确定");
            initDatas();
        } else {
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_question_choose, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_que_choose_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("选择题目");
        tv_right.setText("确定");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        loading = view.findViewById(R.id.edu_f_que_choose_loading);
        lv_question = view.findViewById(R.id.edu_f_que_choose_list);
        adapter = new QuestionChooseAdapter(mContext, datas, tv_right);
        lv_question.setAdapter(adapter);
        ll_checkAll = view.findViewById(R.id.edu_f_ll_check_all);
        cb_check = view.findViewById(R.id.edu_f_tv_check);
        tv_filter = view.findViewById(R.id.edu_f_transmit_to);
        tv_filter_scope = view.findViewById(R.id.edu_f_transmit_scope);

        // Reads the theme's primary color for the drop-downs, then recycles the TypedArray
        // straight away.
        TypedArray ta = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor = ta.getColor(0, 0xFF00FF00);
        ta.recycle();
        sendList.add(new CheckEntity("0", "全部", ""));
        sendList_scope.add(new CheckEntity("0", "全部", ""));
        sendToPop = new SpaceDropView(act, sendList, pressColor);
        sendToPop_scope = new SpaceDropView(act, sendList, pressColor);
        sendToPop.setWidth(80);
        sendToPop_scope.setWidth(160);

        initDatas();
        setClick();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String tagId = act.getTagId();
        // Without a tag id there is nothing to query, so the method returns before the loading
        // view is shown.
        if (TextUtils.isEmpty(tagId)) return;
        String url = "https://www.edu-host.example/api/question/getListByTag?tagId=" + tagId + "&groupResult=1";
        // The error, empty, exception and onError branches below each end this loading state. The
        // data branch ends it through cancle() at the end of dealData.
        loading.show();
        OkGo.<PageModel<List<GroupQuestionInfo>>>get(url)
                .cacheKey("QuestionChooseFragment_questions" + tagId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<GroupQuestionInfo>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<GroupQuestionInfo>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            loading.cancle();
                            return;
                        }
                        List<GroupQuestionInfo> alldata = response.body().getList();
                        List<QuestionInfo> data = new ArrayList<>();
                        // Null or empty groups, and null or empty question lists inside a group,
                        // add nothing, so data can end up empty.
                        if (alldata != null && alldata.size() != 0) {
                            for (GroupQuestionInfo alldatum : alldata) {
                                String groupScope = alldatum.getGroupScope();
                                List<QuestionInfo> list = alldatum.getList();
                                // The group's scope string is stamped on each of its questions. An
                                // empty or non-numeric value keeps 3: "2" gives scope 2, while ""
                                // or "a" gives 3.
                                int type = 3;
                                if (!TextUtils.isEmpty(groupScope)) {
                                    try {
                                        type = Integer.parseInt(groupScope);
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (list != null && list.size() != 0) {
                                    for (QuestionInfo questionInfo : list) {
                                        questionInfo.setScope(type);
                                        data.add(questionInfo);
                                    }
                                }
                            }
                        }
                        try {
                            // An empty result clears the list and shows the no-data view.
                            if (data.size() > 0) {
                                // New questions replace datas entirely, and dealData rebuilds
                                // selection, filters and newList from them.
                                datas.clear();
                                datas.addAll(data);
                                dealData();
                            } else {
                                datas.clear();
                                // newList is cleared as well, so select-all and the adapter
                                // callback do not see questions from an earlier load.
                                newList.clear();
                                adapter.setDatas(datas);
                                loading.showNoData();
                            }
                        } catch (Exception e) {
                            loading.cancle();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<GroupQuestionInfo>>> response) {
                        super.onError(response);
                        loading.cancle();
                    }
                });
    }

    private void dealData() {
        HashMap<Integer, String> typeMap = new HashMap<>();
        HashMap<Integer, String> scopeMap = new HashMap<>();
        // Keyed by tag id, and each value lists the question ids already chosen for that tag. This
        // is how a reload restores earlier choices.
        HashMap<String, List<String>> hashMap = act.getAssignmentModel().getqIds();
        // Starts true and is turned off by the first unchecked question. dealData runs only on a
        // non-empty list.
        checkAll = true;
        for (QuestionInfo entity : datas) {
            entity.setCheck(false);
            if (hashMap.containsKey(act.getTagId())) {
                List<String> questions = hashMap.get(act.getTagId());
                if (questions != null && !questions.isEmpty()) {
                    for (String qid : questions) {
                        if (TextUtils.equals(qid, entity.getId())) {
                            entity.setCheck(true);
                        }
                    }
                }
            }
            // Select-all stays on only when every loaded question is checked.
            if (!entity.isCheck()) {
                checkAll = false;
            }
            // Every question's content goes through SpannerUtil with the adapter. Questions of
            // type 1 also have their options processed.
            SpannerUtil.dealContent(mContext, entity, adapter);
            if (entity.getType() == 1) {
                SpannerUtil.dealOptionString(mContext, entity, adapter);
            }
            // Only the first name seen for each type or scope key is kept, so three type-2
            // questions add a single type-2 entry. Entry order then follows HashMap iteration, not
            // load order.
            if (!typeMap.containsKey(entity.getType())) {
                typeMap.put(entity.getType(), entity.getTypeName());
            }
            if (!scopeMap.containsKey(entity.getScope())) {
                scopeMap.put(entity.getScope(), entity.getScope_type());
            }
        }
        // Both entry lists are rebuilt from scratch, so keys from a previous tag do not linger in
        // the drop-downs.
        sendList.clear();
        sendList.add(new CheckEntity("0", "全部", ""));
        sendList_scope.clear();
        sendList_scope.add(new CheckEntity("0", "全部", ""));
        if (!typeMap.isEmpty()) {
            Iterator<Integer> iterator = typeMap.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                String type = typeMap.get(key);
                sendList.add(new CheckEntity(key + "", type, ""));
            }
        }
        if (!scopeMap.isEmpty()) {
            Iterator<Integer> iterator = scopeMap.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                String type = scopeMap.get(key);
                sendList_scope.add(new CheckEntity(key + "", type, ""));
            }
        }
        sendToPop.setDatas(sendList);
        sendToPop_scope.setDatas(sendList_scope);
        // Both filters go back to all, matching newList being refilled with every question below.
        tv_filter.setText("全部");
        type_type = 0;
        tv_filter_scope.setText("全部");
        type_scope = 0;
        cb_check.setChecked(checkAll);
        adapter.setDatas(datas);
        newList.clear();
        newList.addAll(datas);
        // Posted to the list's message queue, so the jump to the first row happens after the
        // current update finishes.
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
            public void onClick(View view) {
                act.switchFragment(2);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setQids must run before switching so the assignment model and the refresh event
                // match the current checks. The check map then gets the adapter's total for this
                // tag.
                setQids();
                act.getCheckMap().put(act.getTagId(), adapter.getTotal());
                act.switchFragment(2);
            }
        });
        ll_checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reaches only questions in newList, the filtered subset, while count
                // covers all of datas. For example, if 3 of 10 questions are shown and 2 hidden
                // ones are already checked, selecting all gives a total of 5.
                checkAll = !checkAll;
                cb_check.setChecked(checkAll);
                int count = 0;
                for (QuestionInfo entity : datas) {
                    for (QuestionInfo info : newList) {
                        if (TextUtils.equals(info.getId(), entity.getId())) {
                            info.setCheck(checkAll);
                            entity.setCheck(checkAll);
                        }
                    }
                }
                for (QuestionInfo info : datas) {
                    if (info.isCheck()) {
                        count++;
                    }
                }
                adapter.setTotal(count);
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
            public void onSuccess(CheckEntity entity) {
                if (entity != null) {
                    // The id is parsed with Integer.valueOf; dealData builds every id from "0" or
                    // an integer map key.
                    int key = Integer.valueOf(entity.getId());
                    filterData(entity, key, tv_filter, TYPE);
                    lv_question.setSelection(0);
                }
            }
        });
        sendToPop_scope.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if (entity != null) {
                    int key = Integer.valueOf(entity.getId());
                    filterData(entity, key, tv_filter_scope, SCOPE);
                    lv_question.setSelection(0);
                }
            }
        });
        // Whenever the adapter calls back, select-all is recomputed from newList alone, so it
        // reflects only the shown subset.
        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                checkAll = true;
                for (QuestionInfo entity : newList) {
                    if (!entity.isCheck()) {
                        checkAll = false;
                    }
                }
                cb_check.setChecked(checkAll);
            }
        });
    }

    /**
     * The two filters combine: the key replaces only the chosen filter and the other keeps its
     * last value. With type_type 1 and type_scope 0, type-1 questions of every scope are kept;
     * then choosing scope 2 narrows this to type-1 questions of scope 2.
     */
    private void filterData(CheckEntity entity, int key, TextView tv_filter, int type) {
        newList.clear();
        // Stays true unless a kept question is unchecked, so a filter that keeps nothing leaves
        // select-all checked.
        checkAll = true;
        if (type == TYPE) {
            type_type = key;
        } else if (type == SCOPE) {
            type_scope = key;
        }
        tv_filter.setText(entity.getName());
        for (QuestionInfo info : datas) {
            // a filter value of 0 means "all"
            if (info.getType() == type_type || type_type == 0) {
                if (info.getScope() == type_scope || type_scope == 0) {
                    newList.add(info);
                    if (!info.isCheck()) {
                        checkAll = false;
                    }
                }
            }
        }
        cb_check.setChecked(checkAll);
        adapter.setDatas(newList, true);
    }

    /**
     * Stops audio playback and switches back to the assignment page.
     */
    public void onKeyDown() {
        // Stops the shared player the same way hiding does before returning to the page with index
        // 2.
        if (InstancePlayer.getInstance() != null) {
            InstancePlayer.getInstance().stop();
        }
        act.switchFragment(2);
    }

    // 设置题目对应的ids
    private void setQids() {
        // Collects checked ids from all of datas, including questions hidden by the current
        // filter. The result replaces the tag's previous list, and an empty list is stored when
        // nothing is checked.
        HashMap<String, List<String>> hashMap = act.getAssignmentModel().getqIds();
        List<String> list = new ArrayList<>();
        for (QuestionInfo info : datas) {
            if (info.isCheck()) {
                list.add(info.getId());
            }
        }
        hashMap.put(act.getTagId(), list);
        // A RefreshAssignEvent(true) is posted on the default EventBus after every save.
        EventBus.getDefault().post(new RefreshAssignEvent(true));
    }
}
