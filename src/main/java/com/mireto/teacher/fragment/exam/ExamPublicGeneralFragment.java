/*
 * Fragment hosted by ExamPublicCommonActivity that collects the settings for publishing an exam
 * and posts them to the server. Every value lives in the activity's shared ExamPublicEntity and
 * rules list. Other steps open through act.switchFragment, and onResume and onHiddenChanged call
 * setDatas to redraw the rows from the entity when this page returns. The start time, end time and
 * answering minutes are kept consistent by the pickers and TimeDefault. On publish, YanZheng
 * validates and builds the request, and chooseType picks the manual or random endpoint. On success
 * the fragment sets result 102 and finishes the activity.
 */
package com.mireto.teacher.fragment.exam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.DataPickerDialog;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.ExamPublicEntity;
import com.mireto.teacher.entity.examModel.ExamRule;
import com.mireto.teacher.entity.examModel.ExamRuleParent;
import com.mireto.teacher.entity.examModel.ExaminationModel;
import com.mireto.teacher.entity.examModel.QuePBmodel;
import com.mireto.teacher.view.MyDateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布考试
 */

public class ExamPublicGeneralFragment extends Fragment {
    /**
     * Root view, cached so that onCreateView inflates and wires listeners only the first time;
     * later calls return the same hierarchy.
     */
    private View view;
    private Context mContext;
    /**
     * Host activity, cast in onAttach; the fragment reads and writes the shared entity, rules and
     * check map through it, so it must be attached to ExamPublicCommonActivity or the cast throws
     * ClassCastException.
     */
    private ExamPublicCommonActivity act;
    private ImageView imv_back;
    private TextView tv_right;
    private LinearLayout ll_type, ll_typeName, ll_range, ll_class, ll_time, ll_remark, ll_start,
            ll_end, ll_total;
    private TextView tv_type, tv_typeName, tv_range, tv_class, tv_time, tv_remark, tv_start,
            tv_end, tv_total, tv_rule;
    private Switch type_switch;
    /**
     * Refreshed from the activity on each setDatas; YanZheng reads the total score from this
     * field.
     */
    private ExamPublicEntity examPublicEntity;
    /**
     * Epoch milliseconds, where 0 means "not set"; askTime is the answering duration in
     * milliseconds, not minutes.
     */
    private long StartDate = 0, EndDate = 0, askTime = 0;
    //0手动选题 1随机出题
    private int chooseType = 0;
    private static final int FAST_CLICK_DELAY_TIME = 2000;  // 快速点击间隔 防止用户频繁点击
    /**
     * Time of the last accepted publish tap; ignored taps do not update it.
     */
    private long lastClickTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after the activity switched to another step, so the rows are repainted from
        // whatever that step wrote into the entity.
        if (!hidden) {
            setDatas();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also repaint on resume, so changes made while another screen was on top are shown.
        setDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives fragment switches, so initView, initRule and the default values run
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_public_general, container, false);
            initView();
        }

        return view;
    }

    /**
     * Binds the header and each labelled row, restores the per-user manual or random choice, fills
     * first-time defaults, fetches the score rules, resets pointFlag and then attaches the
     * listeners.
     */
    private void initView() {
        //头部
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_exam_p_head);
        ((TextView) ll_headview.findViewById(R.id.edu_f_ass_title)).setText("发布考试");
        tv_right = ll_headview.findViewById(R.id.edu_f_ass_right);
        tv_right.setText("出卷");
        imv_back = ll_headview.findViewById(R.id.edu_f_ass_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        //内容
        ll_type = view.findViewById(R.id.edu_f_ep_type);
        tv_type = initText(ll_type, "考试类型");
        ll_typeName = view.findViewById(R.id.edu_f_ep_typeName);
        tv_typeName = initText(ll_typeName, "考试名称");
        ll_range = view.findViewById(R.id.edu_f_ep_range);
        tv_range = initText(ll_range, "出题范围");
        ll_start = view.findViewById(R.id.edu_f_ep_start_time);
        tv_start = initText(ll_start, "考试时间");
        ll_end = view.findViewById(R.id.edu_f_ep_end_time);
        tv_end = initText(ll_end, "");
        ll_time = view.findViewById(R.id.edu_f_ep_time);
        tv_time = initText(ll_time, "答题时间");
        ll_class = view.findViewById(R.id.edu_f_ep_class);
        tv_class = initText(ll_class, "考试班级");
        ll_total = view.findViewById(R.id.edu_f_ep_total);
        tv_total = initText(ll_total, "总分");
        tv_rule = view.findViewById(R.id.edu_v_tv_rule);
        ll_remark = view.findViewById(R.id.edu_f_ep_remark);
        tv_remark = initText(ll_remark, "考试备注");
        type_switch = view.findViewById(R.id.edu_f_ep_type_switch);
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        //读取考试发布类型
        String type = SharedPreferencesUtil.getString(mContext, userId + "ExamPublicType");
        if (!TextUtils.isEmpty(type)) {
            // Integer.valueOf throws NumberFormatException if the stored text is not a number.
            chooseType = Integer.valueOf(type);
        }
        // Any value other than 0 or 1 leaves the switch in its layout default.
        if (chooseType == 0) {
            type_switch.setChecked(false);
        } else if (chooseType == 1) {
            type_switch.setChecked(true);
        }
        initData();
        initRule();
        // "1" makes calculate add up each question's own points; "2" makes it rescore from the
        // rules, and getTotalFromRule puts "1" back afterwards.
        SharedPreferencesUtil.putString(mContext, "pointFlag", "1");
        setClick();
    }

    private void initData() {
        // Defaults are applied only while the entity has no exam name yet, so recreating the view
        // does not overwrite choices already made.
        if (act.getExamPublicEntity() != null && TextUtils.isEmpty(act.getExamPublicEntity().getEPTypeName())) {
            //默认线下
            act.getExamPublicEntity().setEPType("线下考试");
            act.getExamPublicEntity().setEPTypeNick("exam_offline");
            act.getExamPublicEntity().setEPTypeName("课课练");
            act.getExamPublicEntity().setEPTypeNameNick("class_test");
            //默认考试时间
            long date = System.currentTimeMillis();
            // Start defaults to now and StartDate is set too, so if the type later becomes online,
            // TimeDefault can derive the end from it.
            tv_start.setText(getStringDate(date));
            act.getExamPublicEntity().setEPStart(date);
            StartDate = date;
            //默认考试班级
            String DefaultClass = SharedPreferencesUtil.
                    getString(mContext, "DefaultClass");
            String DefaultClassName = SharedPreferencesUtil.
                    getString(mContext, "DefaultClassName");
            // Both id and name must be stored; otherwise the class list is left as it is and
            // YanZheng will ask for a class.
            if (!TextUtils.isEmpty(DefaultClass) && !TextUtils.isEmpty(DefaultClassName)) {
                List<ChangeClassEntity> clase = new ArrayList<>();
                clase.add(new ChangeClassEntity(DefaultClass, DefaultClassName));
                act.getExamPublicEntity().setEPClass(clase);
            }
        }
    }

    /**
     * Fetches the score rules with GET and rebuilds the activity's rule list in place; without a
     * network connection it only shows a toast and the list keeps its previous contents.
     */
    private void initRule() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        OkGo.<String>get("https://www.edu-app.example/api/tcExamination/getExaminationRuleByExaminationId")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // This overload of checkError takes a message and returns true when the
                        // response reports an error.
                        boolean error = ConnectUtil.checkError(mContext, json, "发布失败");
                        if (error) {
                            return;
                        }
                        //规则解析-分数
                        try {
                            ExamRuleParent info = Convert.fromJson(json, ExamRuleParent.class);
                            String rule = info.getRule();
                            // The rule field is itself a JSON array held in a string, so it is
                            // parsed a second time: {"type":"1","type_name":"X","point":"5"}
                            // becomes new ExamRule(1, "X", 5).
                            JSONArray jsonRule = new JSONArray(rule);
                            List<ExamRule> rules = act.getRules();
                            // The shared list is cleared before filling so that a repeated fetch
                            // does not duplicate rules; other holders of this list see the new
                            // contents.
                            rules.clear();
                            for (int i = 0; i < jsonRule.length(); i++) {
                                JSONObject jsonObj2 = jsonRule.optJSONObject(i);
                                String type_name = jsonObj2.getString("type_name");
                                String point = jsonObj2.getString("point");
                                String type = jsonObj2.getString("type");
                                rules.add(new ExamRule(Integer.parseInt(type), type_name, Integer.parseInt(point)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Every row layout has a label view and a content view; this sets the label and returns the
     * content view that the fragment fills and YanZheng later reads.
     */
    private TextView initText(LinearLayout layout, String str) {
        TextView tv_left = layout.findViewById(R.id.edu_v_tv_left);
        tv_left.setText(str);
        TextView tv_right = layout.findViewById(R.id.edu_v_tv_content);
        return tv_right;
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the last accepted tap are dropped: accepted at 10000,
                // ignored at 11500, accepted at 12100, which keeps a double tap from posting the
                // exam twice.
                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                publicExam();
            }
        });

        ll_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric index is interpreted by the activity; this fragment only picks which
                // step to show.
                act.switchFragment(2);
            }
        });
        ll_typeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(9);
            }
        });
        ll_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range page depends on the mode: 3 is for the manual question list and 4 is
                // for random selection by tag.
                if (chooseType == 0) {
                    act.switchFragment(3);
                } else if (chooseType == 1) {
                    act.switchFragment(4);
                }
            }
        });
        ll_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(7);
            }
        });
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimePicker();
            }
        });
        ll_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchPBFragment();
            }
        });
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current time when no start has been chosen yet,
                // otherwise at the chosen start.
                if (StartDate == 0) {
                    getDatePicker("start", System.currentTimeMillis());
                } else {
                    getDatePicker("start", StartDate);
                }

            }
        });
        ll_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EndDate == 0) {
                    getDatePicker("end", System.currentTimeMillis());
                } else {
                    getDatePicker("end", EndDate);
                }

            }
        });
        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(10);

            }
        });

        // Switching mode clears the selection of the other mode, so only one of EPRange and
        // EPTagIds is filled when YanZheng runs; the new mode is saved under the same per-user key
        // that initView reads.
        type_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String userId = SharedPreferencesUtil.getString(mContext, "userId");

                if (isChecked) {
                    chooseType = 1;
                    act.getExamPublicEntity().getEPRange().clear();
                    // Turning random mode on also replaces the activity's check map with an empty
                    // one, dropping the manual page's checked state.
                    act.setCheckMap(new HashMap<>());
                    tv_range.setText("");
                    SharedPreferencesUtil.putString(mContext, userId + "ExamPublicType",
                            chooseType + "");

                } else {
                    chooseType = 0;
                    act.getExamPublicEntity().getEPTagIds().clear();
                    tv_range.setText("");
                    SharedPreferencesUtil.putString(mContext, userId + "ExamPublicType",
                            chooseType + "");

                }
            }
        });
    }

    private void publicExam() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // YanZheng has already shown a toast for the first failed check when it returns null, so
        // nothing is sent.
        HttpParams params = YanZheng();
        if (params == null) {
            return;
        }
        String url;
        // Manual mode creates the exam from the listed questions; random mode sends tag ids so the
        // server draws the questions.
        if (chooseType == 0) {
            url = "https://www.edu-app.example/api/tcExamination/addExamination";
        } else {
            url = "https://www.edu-app.example/api/tcExamination/question/random";
        }
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // This overload of checkError is passed false, and the failure toast is
                        // chosen here by mode instead.
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            if (chooseType == 0) {
                                ToastUtil.showShortToast("发布失败");

                            } else {
                                ToastUtil.showShortToast("发布失败，题目数量为0");

                            }
                            return;
                        }
                        Convert.jsonToList(json, ExaminationModel[].class);
                        ToastUtil.showShortToast("考试发布成功");
                        Intent intent = new Intent();
                        intent.putExtra("public", true);
                        // Result code 102 with "public" set to true tells the caller that an exam
                        // was published before the activity closes.
                        act.setResult(102, intent);
                        act.finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Transport or server failures land here and only show a toast; the
                        // activity stays open so the user can retry.
                        ToastUtil.showShortToast("考试发布失败");
                    }
                });

    }

    /**
     * Checks type, name, questions, start time, end time (online only) and classes in that order;
     * the first failure shows a toast and returns null, otherwise the form parameters are
     * returned.
     */
    private HttpParams YanZheng() {
        //考试类型
        String type = act.getExamPublicEntity().getEPType();
        String typeNick = act.getExamPublicEntity().getEPTypeNick();
        if (TextUtils.isEmpty(type)) {
            ToastUtil.showShortToast("考试类型不允许为空");
            return null;
        }
        //考试名称
        String typeName = act.getExamPublicEntity().getEPTypeName();
        String typeNameNick = act.getExamPublicEntity().getEPTypeNameNick();
        if (TextUtils.isEmpty(typeName)) {
            ToastUtil.showShortToast("考试名称不允许为空");
            return null;
        }
        //考试题目
        String qIds = getQIdString();
        if (TextUtils.isEmpty(qIds)) {
            ToastUtil.showShortToast("题目不允许为空");
            return null;
        }
        //分数规则
        List<ExamRule> rules = act.getRules();
        // Rules are serialized with the same keys that initRule reads (type_name, point, type), so
        // the server receives the rule set in the form it sent.
        JsonArray array = new JsonArray();
        for (ExamRule rule : rules) {
            JsonObject object = new JsonObject();
            object.addProperty("type_name", rule.getTypeName());
            object.addProperty("point", rule.getPoint());
            object.addProperty("type", rule.getType());
            array.add(object);
        }
        String ruleString = array.toString();

        //考试开始时间
        String start = tv_start.getText().toString() + ":00";
        if (TextUtils.isEmpty(tv_start.getText())) {
            ToastUtil.showShortToast("考试开始时间不允许为空");
            return null;
        }
        //考试结束时间
        String end = tv_end.getText().toString() + ":00";
        // The end time is required only for the online type; for the offline type setDatas hides
        // that row.
        if (TextUtils.equals(type, "线上考试") && TextUtils.isEmpty(tv_end.getText())) {
            ToastUtil.showShortToast("考试结束时间不允许为空");
            return null;
        }
        //答题时间
        String time = tv_time.getText().toString();

        //考试班级
        String classIds = "";
        if (act.getExamPublicEntity().getEPClass() != null && !act.getExamPublicEntity().getEPClass().isEmpty()) {
            List<ChangeClassEntity> Lists = act.getExamPublicEntity().getEPClass();

            // Class ids are joined with commas and the trailing comma is removed: ids 7 and 9 give
            // "7,9," and then "7,9".
            for (ChangeClassEntity entity : Lists) {
                classIds = classIds + entity.getClassId() + ",";
            }
            if (!TextUtils.isEmpty(classIds)) {
                classIds = classIds.substring(0, classIds.length() - 1);
            }
        }
        if (TextUtils.isEmpty(classIds)) {
            ToastUtil.showShortToast("考试班级不允许为空");
            return null;
        }
        //考试备注
        String content = act.getExamPublicEntity().getEPRemark();
        String subject = "";
        if (!TextUtils.isEmpty(act.getExamPublicEntity().getEPSubject())) {
            subject = act.getExamPublicEntity().getEPSubject();
        }
        //总分
        int total = examPublicEntity.getEPTotal();
        String userId = SharedPreferencesUtil.getString(mContext, "userId");

        HttpParams params = new HttpParams();

        params.put("class_id", classIds, false);
        params.put("subject", subject, false);
        params.put("startDate", start, false);
        // End time and answering minutes are sent only for online exams; offline exams send just
        // the start.
        if (TextUtils.equals(type, "线上考试")) {
            params.put("endDdate", end, false);
            params.put("time_minutes", time, false);
        }
        params.put("create_by", userId, false);
        // Manual mode sends the score and the question JSON; random mode sends the comma-joined
        // tag ids under tagIds instead.
        if (chooseType == 0) {
            params.put("score", total, false);
            params.put("questions", qIds, false);
        } else {
            params.put("tagIds", qIds, false);
        }
        params.put("content", content, false);
        params.put("type", typeNick, false);
        params.put("type_name", typeNameNick, false);
        params.put("ruleString", ruleString, false);

        return params;
    }

    /**
     * Builds the question payload for the current mode: manual mode flattens every list in EPRange
     * into a JSON array of question_id and points, and random mode flattens EPTagIds into a
     * comma-separated string; an empty map yields "", which YanZheng rejects.
     */
    private String getQIdString() {
        String qIds = "";
        if (chooseType == 0) {
            HashMap<String, List<QuePBmodel>> map = act.getExamPublicEntity().getEPRange();
            if (!map.isEmpty()) {
                List<QuePBmodel> qIdLists = new ArrayList<>();
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    List<QuePBmodel> value = (List<QuePBmodel>) entry.getValue();
                    qIdLists.addAll(value);
                }
                JsonArray array = new JsonArray();
                for (QuePBmodel model : qIdLists) {
                    JsonObject object = new JsonObject();
                    object.addProperty("question_id", model.getQuestion_id());
                    object.addProperty("points", model.getPoints());
                    array.add(object);
                }
                // For two questions the result looks like
                // [{"question_id":..,"points":5},{"question_id":..,"points":10}], in the map's
                // iteration order.
                qIds = array.toString();
            }
        } else {
            HashMap<String, List<String>> map = act.getExamPublicEntity().getEPTagIds();
            if (!map.isEmpty()) {
                List<String> qIdLists = new ArrayList<>();
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    List<String> value = (List<String>) entry.getValue();
                    qIdLists.addAll(value);
                }
                for (String str : qIdLists) {
                    qIds = qIds + str + ",";
                }
                if (!TextUtils.isEmpty(qIds)) {
                    // Drops the trailing comma: tags "a" and "b" give "a,b," and then "a,b".
                    qIds = qIds.substring(0, qIds.length() - 1);
                }
            }
        }
        return qIds;
    }

    /**
     * The picker offers 5 to 180 minutes in steps of 5, which is 36 entries; index 23 is (23+1)*5
     * = 120, so it opens at 120 minutes, the same default that TimeDefault uses.
     */
    private void getTimePicker() {
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(mContext);
        List<String> data = new ArrayList<>();
        for (int i = 5; i <= 180; i = i + 5) {
            data.add(String.valueOf(i));
        }
        DataPickerDialog dialog = builder.setUnit("分钟").setData(data).setSelection(23).setTitle("答题时间").
                setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        tv_time.setText(itemValue);
                        act.getExamPublicEntity().setEPTime(itemValue);
                        // Minutes are converted to milliseconds: 90 becomes 90*60*1000 =
                        // 5,400,000.
                        askTime = Integer.parseInt(itemValue) * 60 * 1000;
                        // A chosen start takes precedence and the end moves to start plus
                        // duration; only when there is just an end is the start moved back; with
                        // neither set, only the minutes are stored.
                        if (StartDate != 0) {
                            EndDate = askTime + StartDate;
                            tv_end.setText(getStringDate(EndDate));
                            act.getExamPublicEntity().setEPEnd(EndDate);
                        } else if (EndDate != 0) {
                            StartDate = EndDate - askTime;
                            tv_start.setText(getStringDate(StartDate));
                            act.getExamPublicEntity().setEPStart(StartDate);
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * str selects which bound the dialog edits ("start" or "end"), and mills is the time the
     * dialog opens at.
     */
    private void getDatePicker(final String str, long mills) {
        MyDateTimeDialog dialog = new MyDateTimeDialog(act, mills);
        dialog.setOnDateTimeSetListener(new MyDateTimeDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date) {
                if (TextUtils.equals(str, "start")) {
                    tv_start.setText(getStringDate(date));
                    act.getExamPublicEntity().setEPStart(date);
                    StartDate = date;
                } else if (TextUtils.equals(str, "end")) {
                    tv_end.setText(getStringDate(date));
                    act.getExamPublicEntity().setEPEnd(date);
                    EndDate = date;
                }
                // Only online exams have an end and a duration, so only they need the three values
                // reconciled.
                if (TextUtils.equals(act.getExamPublicEntity().getEPType(), "线上考试")) {
                    TimeDefault();
                }

            }
        });
        dialog.show();
    }

    /**
     * Fills the missing bound from a 120-minute default, or derives the minutes from both bounds.
     * For example, start 09:00 and end 10:30 give 5,400,000 ms, which is "90"; integer division
     * drops any leftover seconds.
     */
    private void TimeDefault() {
        if (StartDate != 0 && EndDate == 0) {
            long end = StartDate + 2 * 60 * 60 * 1000;
            tv_time.setText("120");
            act.getExamPublicEntity().setEPTime("120");
            tv_end.setText(getStringDate(end));
            act.getExamPublicEntity().setEPEnd(end);
            EndDate = end;
        } else if (StartDate == 0 && EndDate != 0) {
            long start = EndDate - 2 * 60 * 60 * 1000;
            tv_time.setText("120");
            act.getExamPublicEntity().setEPTime("120");
            tv_start.setText(getStringDate(start));
            act.getExamPublicEntity().setEPStart(start);
            StartDate = start;
        } else if (StartDate != 0 && EndDate != 0) {
            if (EndDate > StartDate) {
                askTime = EndDate - StartDate;
                String itemValue = "" + askTime / (60 * 1000);
                tv_time.setText(itemValue);
                act.getExamPublicEntity().setEPTime(itemValue);
            } else {
                tv_time.setText("");
                act.getExamPublicEntity().setEPTime("");
                tv_end.setText("");
                act.getExamPublicEntity().setEPEnd(0);
                EndDate = 0;
                ToastUtil.showShortToast("结束时间比开始时间早");
            }

        }
    }

    /**
     * A new SimpleDateFormat is created per call in the default locale and time zone; minute
     * precision matches what YanZheng extends with ":00".
     */
    public static String getStringDate(Long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Repaints every row from the activity's entity. Offline exams hide end and duration and zero
     * the stored end. Online exams first copy the stored bounds into StartDate and EndDate and run
     * TimeDefault, so the start and end text set further down reflects any defaults it filled in.
     */
    private void setDatas() {
        examPublicEntity = act.getExamPublicEntity();
        if (examPublicEntity != null) {

            tv_type.setText(examPublicEntity.getEPType());
            tv_typeName.setText(examPublicEntity.getEPTypeName());
            if (TextUtils.equals(examPublicEntity.getEPType(), "线下考试")) {
                ll_end.setVisibility(View.GONE);
                ll_time.setVisibility(View.GONE);
                examPublicEntity.setEPEnd(0);
            } else {
                ll_end.setVisibility(View.VISIBLE);
                ll_time.setVisibility(View.VISIBLE);
                StartDate = examPublicEntity.getEPStart();
                EndDate = examPublicEntity.getEPEnd();
                TimeDefault();
            }
            //选题范围
            if (chooseType == 0) {
                if (!examPublicEntity.getEPRange().isEmpty()) {
                    List<QuePBmodel> qIdLists = new ArrayList<>();
                    HashMap<String, List<QuePBmodel>> map = examPublicEntity.getEPRange();
                    Iterator iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        List<QuePBmodel> value = (List<QuePBmodel>) entry.getValue();
                        qIdLists.addAll(value);
                    }
                    if (qIdLists.size() > 0) {
                        tv_range.setText("已选" + String.valueOf(qIdLists.size()) + "道题目");
                    } else {
                        tv_range.setText("");
                    }
                } else {
                    tv_range.setText("");
                }
            } else if (chooseType == 1) {
                if (!examPublicEntity.getEPTagIds().isEmpty()) {
                    List<String> qIdLists = new ArrayList<>();
                    HashMap<String, List<String>> map = examPublicEntity.getEPTagIds();
                    Iterator iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        List<String> value = (List<String>) entry.getValue();
                        qIdLists.addAll(value);
                    }
                    if (qIdLists.size() > 0) {
                        tv_range.setText("已选" + String.valueOf(qIdLists.size()) + "单元");
                    } else {
                        tv_range.setText("");
                    }
                } else {
                    tv_range.setText("");
                }
            }

            //开始时间
            if (examPublicEntity.getEPStart() != 0) {
                tv_start.setText(getStringDate(examPublicEntity.getEPStart()));
            } else {
                tv_start.setText("");
            }
            if (examPublicEntity.getEPEnd() != 0) {
                tv_end.setText(getStringDate(examPublicEntity.getEPEnd()));
            } else {
                tv_end.setText("");
            }
            tv_time.setText(examPublicEntity.getEPTime());
            if (examPublicEntity.getEPClass() != null && !examPublicEntity.getEPClass().isEmpty()) {
                // One class shows its name; several show only a count.
                if (examPublicEntity.getEPClass().size() == 1) {
                    tv_class.setText(examPublicEntity.getEPClass().get(0).getClassName());
                } else {
                    tv_class.setText("已选" + String.valueOf(examPublicEntity.getEPClass().size())
                            + "个班级");
                }
            } else {
                tv_class.setText("");
            }
            // Recomputed on every repaint so that the total follows question changes made on other
            // steps.
            calculate();
            tv_remark.setText(examPublicEntity.getEPRemark());

        }
    }

    //已选题目总分
    private void calculate() {
        // Flattens all question groups in EPRange regardless of mode; in random mode that map has
        // been cleared, so the total is 0.
        int total = 0;
        String pointFlag = SharedPreferencesUtil.getString(mContext, "pointFlag");
        HashMap<String, List<QuePBmodel>> map = act.getExamPublicEntity().getEPRange();
        List<QuePBmodel> qIdLists = new ArrayList<>();
        if (!map.isEmpty()) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                List<QuePBmodel> value = (List<QuePBmodel>) entry.getValue();
                qIdLists.addAll(value);
            }
        }

        //2代表按规则重新计分，否则累加题目分数
        if (TextUtils.equals(pointFlag, "2")) {
            // Rescoring also overwrites each question's points with the rule value, and
            // getTotalFromRule puts the flag back to "1", so each "2" triggers one rescore and
            // later repaints add up the stored points.
            total = getTotalFromRule(qIdLists, total);
        } else {
            if (!qIdLists.isEmpty()) {
                for (QuePBmodel pBmodel : qIdLists) {
                    // Without rescoring the stored points are added up: three questions worth 5, 5
                    // and 10 give 20.
                    total += pBmodel.getPoints();
                }
            }
        }
        tv_total.setText(total + "分");
        // Stored in the entity so that YanZheng can send it as the score for manual exams.
        act.getExamPublicEntity().setEPTotal(total);
    }

    /**
     * For each question, adds the point value of each rule whose type name matches and writes that
     * value onto the question; a question with no matching rule adds nothing and keeps its points.
     * Three questions of a type whose rule gives 2 points yield 6.
     */
    private int getTotalFromRule(List<QuePBmodel> qIdLists, int total) {
        List<ExamRule> list = act.getRules();
        if (qIdLists != null && !qIdLists.isEmpty() && list != null && !list.isEmpty()) {
            for (QuePBmodel pBmodel : qIdLists) {
                for (ExamRule rule : list) {
                    if (TextUtils.equals(pBmodel.getTypeName(), rule.getTypeName())) {
                        total = total + rule.getPoint();
                        pBmodel.setPoints(rule.getPoint());
                    }
                }
            }
        }
        // The flag is reset even when there were no questions or rules to apply.
        SharedPreferencesUtil.putString(mContext, "pointFlag", "1");
        return total;
    }

    /**
     * Opens MeCommonActivity and passes the page to show in the "fragment" extra.
     */
    private void jumpTo(String str) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        intent.putExtra("fragment", str);
        mContext.startActivity(intent);
    }
}
