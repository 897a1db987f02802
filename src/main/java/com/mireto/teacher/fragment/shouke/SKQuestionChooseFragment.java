/*
 * Lets a teacher pick questions for the lesson tag held by the host ShoukeActivity, filter them by
 * question type and by scope, tick them, and publish the ticked ones as homework. The view is
 * inflated once; initView wires the widgets, the adapter and two drop-down filter popups, then
 * starts the fetch and installs the listeners. The fetched groups are flattened into datas, and
 * dealData renders content and builds the filter entries. filterData rebuilds newList, the visible
 * subset, from datas; submission reads the ticks from datas, posts them, and on success pushes a
 * classroom command and returns via onKeyDown.
 */
package com.mireto.teacher.fragment.shouke;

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

import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.QuestionChooseAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.GroupQuestionInfo;
import com.mireto.teacher.entity.HomeWorkModel;
import com.mireto.teacher.entity.QuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择试题
 */

public class SKQuestionChooseFragment extends Fragment{

    private View view;
    private ShoukeActivity act;
    private Context mContext;
    private ImageView imv_back;
    private TextView tv_right,tv_filter,tv_filter_scope;
    private ListView lv_question;
    private LinearLayout ll_checkAll;
    private CheckBox cb_check;
    private QuestionChooseAdapter adapter;
    private SpaceDropView sendToPop,sendToPop_scope;
    private TextView tv_submit;

    private LoadingHintView loading;

    public static final int TYPE = 1;
    public static final int SCOPE = 2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a ShoukeActivity; any other host throws
        // ClassCastException here.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in a field, so a later onCreateView returns the same view and
        // initView, with its network fetch, runs only once per fragment instance.
        if(view == null){
            view = inflater.inflate(R.layout.tea_f_sk_question_choose,container,false);
            initView();
        }
        return view;
    }

    private void initView() {
        TextView tv_title = view.findViewById(R.id.edu_v_sk_question_title);
        imv_back = view.findViewById(R.id.edu_v_sk_question_back);
        tv_title.setText("选择题目");
        tv_right = view.findViewById(R.id.edu_v_sk_question_total);
        loading = view.findViewById(R.id.edu_f_que_choose_loading);
        lv_question = view.findViewById(R.id.edu_f_que_choose_list);
        // datas is still empty here; it is filled in the fetch callback and handed to the adapter
        // again through setDatas in dealData.
        adapter = new QuestionChooseAdapter(mContext,datas,tv_right);
        lv_question.setAdapter(adapter);
        ll_checkAll = view.findViewById(R.id.edu_f_ll_check_all);
        cb_check  = view.findViewById(R.id.edu_f_tv_check);
        tv_filter = view.findViewById(R.id.edu_f_transmit_to);
        tv_filter_scope = view.findViewById(R.id.edu_f_transmit_scope);

        // Only index 0 (colorPrimary) is read; if the theme lacks that attribute, pressColor falls
        // back to opaque green 0xFF00FF00. The array is recycled right after, as TypedArray
        // requires.
        int[] colors = new int[]{R.attr.colorPrimary,R.attr.appbglight};
        TypedArray array = mContext.obtainStyledAttributes(colors);
        int pressColor = array.getColor(0,0xFF00FF00);
        array.recycle();

        // Both filter lists start with an "all" entry whose id "0" is the value filterData treats
        // as no filter, so the popups have a choice before data arrives.
        sendList.add(new CheckEntity("0","全部",""));
        sendList_scope.add(new CheckEntity("0","全部",""));
        sendToPop = new SpaceDropView(act,sendList,pressColor);
        sendToPop_scope = new SpaceDropView(act,sendList,pressColor);
        sendToPop.setWidth(80);
        sendToPop_scope.setWidth(160);
        tv_submit = view.findViewById(R.id.edu_f_tv_submit);

        initDatas();
        setClick();


    }

    private void initDatas() {

        // Without a network connection only a toast is shown; the loading view is never started
        // and the list stays empty.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // With no tag id the fetch is skipped silently, leaving an empty list.
        String bcId = act.getTagId();
        if(TextUtils.isEmpty(bcId))
            return;

        String url = "https://edu.example/api/question/getListByTag?tagId="+bcId+"&groupResult=1";
        loading.show();

        // CacheMode.NO_CACHE makes every fetch go to the network; the response is a page of
        // question groups.
        OkGo.<PageModel<List<GroupQuestionInfo>>>get(url).cacheKey("QuestionChooseFragment_questions"+bcId).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<GroupQuestionInfo>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<GroupQuestionInfo>>> response) {

                // checkError returning true means the body reported a failure; the loader is
                // hidden and datas keeps whatever it held.
                boolean error = ConnectUtil.checkError(mContext,response.body(),"");
                if(error){
                    loading.cancle();
                    return;
                }
                List<GroupQuestionInfo> alldata = response.body().getList();
                List<QuestionInfo> data = new ArrayList<QuestionInfo>();

                // An empty or missing group list leaves data empty, which ends in the no-data view
                // below.
                if(alldata == null || alldata.size()==0){

                }else {
                    for (GroupQuestionInfo alldatum : alldata) {

                        //题目小分类别

                        String groupScope = alldatum.getGroupScope();
                        List<QuestionInfo> list = alldatum.getList();

                        // Scope defaults to 3 when the group's scope string is empty or not a
                        // number; for example "2" gives scope 2 and a non-numeric value gives 3.
                        // Every question in the group is stamped with that scope.
                        int type = 3;

                        if(!TextUtils.isEmpty(groupScope)){
                            try {
                                type = Integer.parseInt(groupScope);
                            }catch (Exception e){}
                        }

                        if(list == null || list.size() == 0){
                        }else {
                            for (QuestionInfo questionInfo : list) {
                                questionInfo.setScope(type);
                                data.add(questionInfo);
                            }
                        }
                    }
                }

                // datas is only replaced when at least one question arrived; any exception from
                // the rendering in dealData is caught and just hides the loader.
                try{
                    if(data.size()>0){
                        datas.clear();
                        datas.addAll(data);
                        dealData();
                    }else {
                        loading.showNoData();
                    }
                }catch (Exception e){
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



    //数据处理后给打上类型标签，并用list进行存储
    private void dealData() {


        // typeMap maps question type to its display name and scopeMap maps scope to its name; the
        // first question seen for a key supplies the name, later duplicates are ignored.
        HashMap<Integer,String> typeMap = new HashMap<Integer, String>();
        HashMap<Integer,String> scopeMap = new HashMap<Integer,String>();
        checkAll = false;
        for (final QuestionInfo entity : datas) {

            //处理题干
            SpannerUtil.dealContent(mContext,entity,adapter);

            if(entity.getType() == 1){
                // 选择题处理
                SpannerUtil.dealOptionString(mContext,entity,adapter);

            }

            if(!typeMap.containsKey(entity.getType())){
                typeMap.put(entity.getType(),entity.getTypeName());
            }

            if(!scopeMap.containsKey(entity.getScope())){
                scopeMap.put(entity.getScope(),entity.getScope_type());
            }

        }

        // Both lists are rebuilt from scratch with the "all" entry first; the remaining entries
        // follow HashMap key iteration order, not the order of the questions.
        sendList.clear();
        sendList.add(new CheckEntity("0","全部",""));
        sendList_scope.clear();
        sendList_scope.add(new CheckEntity("0","全部",""));

        if(!typeMap.isEmpty()){
            Iterator<Integer> iterator = typeMap.keySet().iterator();
            while (iterator.hasNext()){
                Integer key = iterator.next();
                String typeName = typeMap.get(key);
                sendList.add(new CheckEntity(key+"",typeName,""));
            }
        }

        if(!scopeMap.isEmpty()){
            Iterator<Integer> iterator = scopeMap.keySet().iterator();
            while (iterator.hasNext()){
                Integer key = iterator.next();
                String typeName = scopeMap.get(key);
                sendList_scope.add(new CheckEntity(key+"",typeName,""));
            }
        }

        sendToPop.setDatas(sendList);
        sendToPop_scope.setDatas(sendList_scope);
        tv_filter.setText("全部");
        // Filters are reset to "all" so the shown list matches newList, which is refilled with
        // every question below.
        type_type = 0;
        tv_filter_scope.setText("全部");
        type_scope = 0;
        cb_check.setChecked(checkAll);

        adapter.setDatas(datas);
        newList.clear();
        newList.addAll(datas);

        // Posting the scroll defers it until the list has processed the new data, so it lands on
        // the first row of the refreshed list.
        lv_question.post(new Runnable() {
            @Override
            public void run() {
                lv_question.setSelection(0);
            }
        });
        loading.cancle();
    }

    //点击监听
    private void setClick() {

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticks are collected from datas, the full list, so questions hidden by the
                // current filter but still ticked are also submitted.
                List<String> list = new ArrayList<String>();
                for (QuestionInfo data : datas) {
                    if(data.isCheck()){
                        list.add(data.getId());
                    }
                }

                if(list.isEmpty()){
                    ToastUtil.showShortToast("出题数为0");
                    return;
                }else {
                    publicHW(list);
                    return;
                }
            }
        });

        ll_checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Select-all only touches questions visible in newList: each question in datas
                // whose id appears in newList gets the new state, while hidden questions keep
                // theirs.
                checkAll = !checkAll;

                cb_check.setChecked(checkAll);

                for (QuestionInfo data : datas) {
                    for (QuestionInfo info : newList) {
                        if(TextUtils.equals(info.getId(),data.getId())){
                            info.setCheck(checkAll);
                            data.setCheck(checkAll);
                        }
                    }
                }

                // The total counts ticks across all of datas, not just the visible list, so hidden
                // ticked questions stay in the count.
                int total = 0;
                for (QuestionInfo data : datas) {

                    if(data.isCheck()){
                        total++;
                    }

                }
                adapter.setTotal(total);
                adapter.setDatas(newList,true);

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
            public void onSuccess(CheckEntity checkEntity) {
                if(checkEntity != null){
                    // The id is either "0" from the "all" entry or an integer key written by
                    // dealData, so the parse always gets a number.
                    int id = Integer.valueOf(checkEntity.getId());
                    filterData(checkEntity,id,tv_filter, TYPE);
                    lv_question.setSelection(0);
                }
            }
        });

        sendToPop_scope.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity checkEntity) {
                if(checkEntity != null){
                    int id = Integer.valueOf(checkEntity.getId());
                    filterData(checkEntity,id,tv_filter_scope,SCOPE);
                    lv_question.setSelection(0);
                }
            }
        });

        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {

                // After a single item toggles, the box is checked only when every visible question
                // is ticked; an empty visible list leaves it checked.
                checkAll = true;
                for (QuestionInfo o : newList) {
                    if(!o.isCheck()){
                        checkAll = false;
                    }
                }
                cb_check.setChecked(checkAll);
            }

        });
    }

    /**
     * @Description 发布作业
     */
    private void publicHW(List<String> list) {

        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // YanZheng returns null when any required value is missing, and publishing then stops
        // without a message.
        HttpParams params = YanZheng(list);
        if(params == null){
            return;
        }

        String url = "https://edu.example/api/homework/assignNewByClassesQids";

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {

                String json = response.body();

                // A reported error and an empty or unparsable homework list both end in the same
                // failure toast.
                boolean error = ConnectUtil.checkError(mContext,json,false);
                if(error){
                    ToastUtil.showShortToast("发布失败");
                }else {
                    List<HomeWorkModel> data = Convert.jsonToList(json,HomeWorkModel[].class);

                    if(data != null && data.size()>0){
                        ToastUtil.showShortToast("发布成功");

                        // On success the id of the first created homework is wrapped in a teacher
                        // "homework/assign" command and pushed to the classroom topic, then the
                        // fragment leaves via onKeyDown.
                        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework","assign");

                        Remarks remarks = new Remarks();
                        remarks.setHomeworkId(data.get(0).getId());

                        command.setRemarks(remarks);

                        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId,command);
                        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);

                        String classRoom = "/app/teaching/homework/command";
                        SpaceUtil.pushMessage(classRoom,objStr);

                        onKeyDown();
                    }else {
                        ToastUtil.showShortToast("发布失败");
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("发布失败");
            }
        });

    }

    //发送请求参数
    private HttpParams YanZheng(List<String> list) {
        // userId comes from shared preferences; class, subject and classroom ids come from the
        // host activity.
        String userId = SharedPreferencesUtil.getString(mContext,"userId");
        String classId = act.getClassId();
        String subject = act.getSubject();

        // The ids are joined with commas and the trailing comma is cut: ["a","b"] builds "a,b,"
        // and becomes "a,b".
        String qIds = "";
        for (String s : list) {
            qIds += (s+",");
        }
        if(!TextUtils.isEmpty(qIds)){
            qIds = qIds.substring(0,qIds.length()-1);
        }

        String startDate = CalendarUtil.getCurrentDateTime();

        String classRoomId = act.getClassRoomId();

        // The non-short-circuit | evaluates every emptiness check, giving the same result as ||:
        // any single empty value makes the method return null.
        if( TextUtils.isEmpty(userId) | TextUtils.isEmpty(classId)
           | TextUtils.isEmpty(subject)
           | TextUtils.isEmpty(qIds) | TextUtils.isEmpty(startDate)
           | TextUtils.isEmpty(classRoomId)) {
            return null;
        }

        HttpParams params = new HttpParams();
        params.put("userId",userId);
        params.put("classIds",classId);
        params.put("subject",subject);
        params.put("qIds",qIds);
        params.put("startDate",startDate);
        params.put("endDate","");
        params.put("classroomId",classRoomId);
        params.put("type",1);

        return params;
    }

    /**
     * Current filter selections for type and scope; 0 means "all". Each filter keeps the other's
     * value, so choosing a type keeps the current scope.
     */
    int type_type = 0;
    int type_scope = 0;

    /**
     * 按题型和布置场景过滤题目，0代表全部
     * @param checkEntity 选中的筛选项
     * @param id 筛选项的值
     * @param tv_filter 显示筛选项名称的控件
     * @param flag TYPE：题型 SCOPE：布置场景
     */
    private void filterData(CheckEntity checkEntity, int id, TextView tv_filter, int flag) {


        // checkAll starts true and is cleared by any kept question that is unticked, so it ends
        // true only when every shown question is ticked, or when none are shown.
        newList.clear();
        checkAll = true;

        //题型
        if(flag == TYPE){
            this.type_type = id;
        }else if(flag == SCOPE){
            //布置场景
            this.type_scope = id;
        }

        tv_filter.setText(checkEntity.getName());

        for (QuestionInfo data : datas) {
            //筛选条件的题型和场景  ==0代表全部
            if( (data.getType()==type_type||type_type==0) && ( data.getScope() == type_scope ) ){
                newList.add(data);

                if(!data.isCheck()){
                    checkAll = false;
                }
                continue;
            }


            if( ( data.getType()==type_type || type_type==0) && (data.getScope()==type_scope||type_scope==0) ){
                newList.add(data);
                if(!data.isCheck()){
                    checkAll = false;
                }
                continue;
            }

            if(type_scope == 0 && type_type == 0){
                newList.add(data);

                if(!data.isCheck()){
                    checkAll = false;
                }
                continue;
            }

        }

        cb_check.setChecked(checkAll);
        // The adapter receives newList, whose elements are the same objects as in datas, so a tick
        // made in the visible list shows up in datas for submission.
        adapter.setDatas(newList,true);
    }

    public void onKeyDown(){

        //停止语音的播放
        final InstancePlayer instancePlayer = InstancePlayer.getInstance();
        if(instancePlayer!=null) {
            instancePlayer.stop();
        }
        act.switchFragment(2);
    }

    /**
     * The full list of loaded questions; it is the source for filtering, counting and submission.
     */
    private List<QuestionInfo> datas = new ArrayList<>();
    private boolean checkAll = false;
    /**
     * Entries for the type popup; sendList_scope holds the entries for the scope popup.
     */
    private ArrayList<CheckEntity> sendList = new ArrayList<>();
    private ArrayList<CheckEntity> sendList_scope = new ArrayList<>();
    /**
     * The filtered subset shown in the list, rebuilt by dealData and filterData.
     */
    private List<QuestionInfo> newList = new ArrayList<>();

}
