/*
 * Builds an answer card of questions in a RecyclerView, turns it into JSON and posts it to the
 * server as classroom homework, then announces the new homework over SpaceUtil and returns the
 * host to its fragment 2. The list datas is shared with SKAnsCardAdapter and ends with a
 * placeholder item standing for the add button; the adapter's add callback inserts before it, the
 * delete callback removes items, and wrapCardJson skips it. Feedback resources handed over by the
 * host are taken once in initView and sent along with the card.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.SKAnsCardAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.HomeWorkModel;
import com.mireto.teacher.entity.SkCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡：逐题选题型、定选项和答案，发布为课堂作业；从随堂反馈布置时带上那条反馈的资源
 */
public class SKAnsCardFragment extends Fragment {

    /**
     * Inflated once and kept, so when the view is created again onCreateView returns it and
     * initView, with its one-time read of the feedback resources, does not rerun.
     */
    private View view;
    private ShoukeActivity act;
    private Context mContext;
    private ImageView imv_back;
    private TextView tv_submit;
    private RecyclerView rv_card;
    private SKAnsCardAdapter adapter;
    //各题，最后一项是列表尾的添加按钮
    private List<SkCardInfo> datas = new ArrayList<>();
    //随堂反馈布置时带的资源
    private String fbJson;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ShoukeActivity; any other activity makes this cast throw
        // ClassCastException.
        act = (ShoukeActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_sk_ans_card, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        TextView tv_title = view.findViewById(R.id.edu_v_sk_question_title);
        tv_title.setText("答题卡");
        imv_back = view.findViewById(R.id.edu_v_sk_question_back);
        tv_submit = view.findViewById(R.id.edu_f_tv_submit);
        rv_card = view.findViewById(R.id.edu_f_rv_sk_general);
        rv_card.setLayoutManager(new LinearLayoutManager(mContext));
        //布置时交来的资源只用这一次
        fbJson = act.getFbJson();
        act.setFbJson("");
        // Start with only the placeholder; the size checks in setClick and the subList in
        // wrapCardJson count on it staying last.
        datas.clear();
        datas.add(new SkCardInfo());
        adapter = new SKAnsCardAdapter(act, datas);
        rv_card.setAdapter(adapter);
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back does not clear datas, so the questions are still there if this
                // fragment instance is shown again.
                act.switchFragment(2);
            }
        });

        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                //新加的题放在添加按钮前，默认为三个选项的选择题
                SkCardInfo info = new SkCardInfo();
                info.setType(1);
                info.setTypeName("选择题");
                List<CheckEntity> list = new ArrayList<>();
                list.add(new CheckEntity("选项", 1));
                list.add(new CheckEntity("选项", 1));
                list.add(new CheckEntity("选项", 1));
                info.setOptions(list);
                // Inserting at size-1 keeps the placeholder last: [q1, add] has size 2, so the new
                // question goes to index 1, giving [q1, new, add].
                datas.add(datas.size() - 1, info);
                adapter.setDatas(datas);
            }
        });

        adapter.setDelCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only SkCardInfo payloads are acted on; remove(Object) drops the first element
                // equal to it.
                if (o instanceof SkCardInfo) {
                    datas.remove(o);
                    adapter.setDatas(datas);
                }
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A size of 1 means only the placeholder is left, so there is nothing to publish.
                if (datas.size() <= 1) {
                    ToastUtil.showShortToast("请添加题目");
                    return;
                }
                publicHW();
            }
        });
    }

    /**
     * 各题的题型和选项：选择、多选题的选项为 A、B、C…，判断题为正确、错误，勾上的是正确答案；填空题每空一项，不带答案；主观题没有选项
     */
    private String wrapCardJson() {
        JsonArray array = new JsonArray();
        // subList stops before the last index, leaving the placeholder out; for [q1, q2, add] it
        // covers q1 and q2.
        for (SkCardInfo info : datas.subList(0, datas.size() - 1)) {
            JsonObject question = new JsonObject();
            question.addProperty("type", info.getType());
            question.addProperty("typeName", info.getTypeName());
            JsonArray items = new JsonArray();
            // itemIndex is 1-based and restarts for every question.
            int index = 1;
            for (CheckEntity option : info.getOptions()) {
                JsonObject item = new JsonObject();
                item.addProperty("itemIndex", index);
                // Type 2 items carry an empty content and no ifRight, so only the number of items
                // reaches the server.
                if (info.getType() == 2) {
                    item.addProperty("itemContent", "");
                } else if (info.getType() == 5) {
                    item.addProperty("itemContent", option.getName());
                    item.addProperty("ifRight", option.isCheck());
                } else {
                    // Letters follow position: the third option has index 3, so 'A' + 2 gives C.
                    item.addProperty("itemContent", String.valueOf((char) ('A' + index - 1)));
                    item.addProperty("ifRight", option.isCheck());
                }
                items.add(item);
                index++;
            }
            question.add("answerItemVoList", items);
            array.add(question);
        }
        return array.toString();
    }

    /**
     * 发布答题卡
     */
    private void publicHW() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        String classId = act.getClassId();
        String classRoomId = act.getClassRoomId();
        // The non-short-circuit | evaluates all three checks; if any is empty the method returns
        // without showing a message.
        if (TextUtils.isEmpty(userId) | TextUtils.isEmpty(classId) | TextUtils.isEmpty(classRoomId)) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("userId", userId);
        params.put("classIds", classId);
        params.put("subject", act.getSubject());
        params.put("startDate", CalendarUtil.getCurrentDateTime());
        params.put("endDate", "");
        params.put("classroomId", classRoomId);
        params.put("type", 2);
        params.put("questions", wrapCardJson());
        // resource is only sent when feedback resources were handed over; an empty fbJson leaves
        // the parameter out.
        if (!TextUtils.isEmpty(fbJson)) {
            params.put("resource", fbJson);
        }

        OkGo.<String>post(Urls.URL_PUT_AssignClassroomHomework).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // A response that checkError flags counts as a failure before any parsing.
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    ToastUtil.showShortToast("发布失败");
                    return;
                }
                // Success needs at least one HomeWorkModel in the reply; the first element's id is
                // the homework announced to the classroom.
                List<HomeWorkModel> data = Convert.jsonToList(json, HomeWorkModel[].class);
                if (data != null && data.size() > 0) {
                    ToastUtil.showShortToast("发布成功");
                    //告诉课堂布置了作业
                    Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "assign");
                    Remarks remarks = new Remarks();
                    remarks.setHomeworkId(data.get(0).getId());
                    command.setRemarks(remarks);
                    // Addressed with SpaceUtil.classRoomId, while the request above used the
                    // host's getClassRoomId.
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);
                    act.switchFragment(2);
                } else {
                    ToastUtil.showShortToast("发布失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network or HTTP errors end with the same failure message; the card stays on
                // screen for another try.
                super.onError(response);
                ToastUtil.showShortToast("发布失败");
            }
        });
    }
}
