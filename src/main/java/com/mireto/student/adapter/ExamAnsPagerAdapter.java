/*
 * Builds one pager page per exam question, showing the question text and the answer widgets for
 * choice (type 1), fill-in-the-blank (type 2) and true/false (type 5) questions, plus the marked
 * result when status is 3. Pages removed by destroyItem go into a queue and are reused by
 * instantiateItem, so wrapView must reset every piece of view state it uses. Each answer the
 * student gives is written back into the question entity and posted through commitQuestion. The
 * server reply replaces recordId and is handed to callback. Choices are posted at once, while
 * blanks are posted 500 ms after the last edit, using a Runnable kept as the blank container's
 * tag. The exam id, type, record id and status setters should be called before pages are built,
 * because binding and commits read them.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.CommitQueModel;
import com.mireto.student.entity.SelectTestEntity;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.student.entity.StuQueItem;
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.FixedEditText;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExamAnsPagerAdapter extends PagerAdapter {
    /**
     * Questions shown by the pager; page position equals list index, and setDatas replaces the
     * whole list.
     */
    private List<StuQueItem> datas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private String eid;
    private String type;
    private String recordId;
    /**
     * Answering state: below 2, choice taps are accepted and blanks are enabled; 3 shows the
     * marking panels.
     */
    private int status = 0;
    /**
     * Shared starting list passed to every SelectTestAdapter that wrapView creates.
     */
    private List<SelectTestEntity> listData = new ArrayList<>();
    private TextCallBackListener callback;
    /**
     * Created on the constructing thread's looper and used only to delay fill-blank commits.
     */
    private Handler handler = new Handler();
    /**
     * Set to each blank as it is created, so it ends up referring to the last blank of the most
     * recently built fill-blank page.
     */
    private EditText editText;

    /**
     * Detached page views waiting for reuse; filled at the tail by destroyItem and taken from the
     * head by instantiateItem.
     */
    private LinkedList<View> pages = new LinkedList<>();
    /**
     * Kept false while setAnswer writes saved answers into blanks, so those programmatic edits do
     * not schedule a commit.
     */
    private boolean initAnswerFlag;//是否初始化答案完成
    private TextCallBackListener shareCallback;

    /**
     * Caches the child views of one inflated page; it is stored as the page view's tag so reused
     * pages skip the lookups.
     */
    class ViewHolder {
        ListView listView;
        TextView tv_typeName;
        TextView tv_content;
        ImageView imv_omit;

        LinearLayout ll_container;
        LinearLayout ll_answer;

        LinearLayout ll_result;
        ImageView imv_result;
        TextView tv_result;

        LinearLayout ll_correct;
        TextView tv_correct;
    }

    public ExamAnsPagerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Copies the items into this adapter's own list before refreshing, so later changes to the
     * caller's list are not seen.
     */
    public void setDatas(List<StuQueItem> info) {
        datas.clear();
        datas.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed view is queued instead of dropped, so the next instantiateItem can rebind
        // it.
        if (object != null) {
            container.removeView((View) object);
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView;
        ViewHolder holder;
        // Inflates only when the pool is empty; otherwise reuses the oldest detached view with its
        // ViewHolder tag.
        if (pages.size() == 0) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_v_exam_ans_paper, null);
            holder.listView = (ListView) convertView.findViewById(R.id.edu_f_stu_que_list);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_f_stu_que_content);
            holder.tv_typeName = (TextView) convertView.findViewById(R.id.edu_f_stu_que_title);
            holder.imv_omit = (ImageView) convertView.findViewById(R.id.edu_f_stu_que_omit);

            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_container);
            holder.ll_answer = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_answer);
            holder.ll_result = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_result);
            holder.ll_correct = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_corret);

            holder.tv_result = (TextView) convertView.findViewById(R.id.edu_f_stu_que_tv_result);
            holder.imv_result = (ImageView) convertView.findViewById(R.id.edu_f_stu_que_imv_result);

            holder.tv_correct = (TextView) convertView.findViewById(R.id.edu_f_correct_container);
            convertView.setTag(holder);
        } else {
            convertView = pages.removeFirst();
            holder = (ViewHolder) convertView.getTag();
        }
        wrapView(position, holder);
        // The cast requires the page layout's root to be a ScrollView. Scrolling to the top keeps
        // a reused page from opening at the old question's scroll offset.
        ScrollToTop((ScrollView) convertView);
        container.addView(convertView);
        return convertView;
    }

    //设置是否获取焦点，从而是否显示软键盘
    private void ScrollToTop(ScrollView convertView) {
        // With FOCUS_BEFORE_DESCENDANTS and focusable set, the scroll view takes focus ahead of
        // its blanks, so a new page does not auto-focus an input. The touch listener requests
        // focus and returns false, so scrolling and clicks still reach the children.
        convertView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        convertView.setFocusable(true);
        convertView.setFocusableInTouchMode(true);
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        convertView.scrollTo(0, 0);
    }

    private void wrapView(int position, ViewHolder holder) {
        // A fresh SelectTestAdapter is made for every bind, so callbacks from a recycled page
        // never reach the previous question's options.
        final StuQueItem entity = datas.get(position);
        String typeName = entity.getType_name();
        final SelectTestAdapter adapter = new SelectTestAdapter(mContext, listData);
        holder.listView.setAdapter(adapter);
        // Title is the 1-based number, type name and points. For example, position 0, type name
        // "X" and 5 points give "1、X(5分)".
        holder.tv_typeName.setText((position + 1) + "、" + typeName + "(" + entity.getExam_ques_points() + "分)");
        String content = entity.getQuestion_content();
        content = DensityUtil.strTrimBegin(content);
        List<StuQueResource> resources = entity.getQuestionResources();
        // Questions with resources are rendered by SpannerUtil with clickable spans. Plain
        // questions have each [space] marker drawn as an underscored gap.
        if (!resources.isEmpty()) {
            holder.tv_content.setClickable(true);
            holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
            SpannerUtil.dealContent(mContext, holder.tv_content, resources, content);
        } else {
            if (content.contains("[space]")) {
                content = content.replace("[space]", " __________ ");
            }
            holder.tv_content.setText(content);
        }

        // Types other than 1, 2 and 5 change neither the list nor the answer area, so those keep
        // whatever visibility the reused page last had.
        if (entity.getType() == 1) {//选择题
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapSelectTest(adapter, entity, holder);
        } else if (entity.getType() == 2) {//填空题
            holder.listView.setVisibility(View.GONE);
            holder.ll_answer.setVisibility(View.VISIBLE);
            wrapFillBlank(holder.ll_container, entity);
            // setAnswer fills blanks by child index, so it must run after wrapFillBlank has
            // created them.
            setAnswer(holder.ll_container, entity);
        } else if (entity.getType() == 5) {//判断题
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapBooleanTest(adapter, entity, holder);
        }
        // Marking and the share click are bound for every question type.
        initComplete(entity, holder);
        initOmit(entity, holder);
    }

    //只做了单选题
    private void wrapSelectTest(final SelectTestAdapter adapter, final StuQueItem model, final ViewHolder holder) {
        // Options are built into this local list by SpannerUtil.dealOptions. The selection
        // callback below reads and rewrites this same list.
        final List<SelectTestEntity> datas = new ArrayList<>();
        SpannerUtil.dealOptions(mContext, adapter, model, datas);

        //设置默认选中的
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity info : datas) {
                if (TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(), info.getId())) {
                    info.setCheck(true);
                } else {
                    info.setCheck(false);
                }
            }
            adapter.setDatas(datas);
        }


        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                // The adapter reports the tapped row as an Integer position, which must be within
                // the option list.
                if (data instanceof Integer) {
                    int position = Integer.valueOf(data.toString());
                    // Taps are ignored once status reaches 2, so marked or closed exams cannot be
                    // changed.
                    if (status < 2) {
                        final SelectTestEntity info = datas.get(position);
                        // All options are unchecked before the tapped one is checked, keeping
                        // exactly one selected.
                        for (SelectTestEntity mo : datas) {
                            mo.setCheck(false);//默认选中无
                        }
                        info.setCheck(true);
                        adapter.setDatas(datas);
                        final String answerId = info.getId();
                        // Posts a one-element array such as [{"answerItemId":"<option id>"}].
                        JsonArray jsonArray = new JsonArray();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("answerItemId", answerId);
                        jsonArray.add(jsonObject);
                        String answer = jsonArray.toString();
                        commitQuestion(model, answer);

                        //保存自己的答案到相应的题的实体中去
                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(info.getId(), info.getContent()));
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }

    //填空
    private void wrapFillBlank(final LinearLayout ll_container, final StuQueItem model) {
        // Without answer items, nothing is rebuilt and the container's existing children are left
        // as they are.
        if (model.getAnswerItems() == null) {
            return;
        }
        // The tag may hold a commit still pending from the question this container showed before.
        // It is cancelled and run now, so that question's edits are sent before its blanks are
        // removed.
        Object pending = ll_container.getTag();
        if (pending instanceof Runnable) {
            handler.removeCallbacks((Runnable) pending);
            ((Runnable) pending).run();
        }
        ll_container.removeAllViews();
        // One blank per answer item, labelled "(1)", "(2)" and so on, each 48dp high and
        // single-line.
        for (int i = 0; i < model.getAnswerItems().size(); i++) {
            final FixedEditText editText = new FixedEditText(mContext, "(" + (i + 1) + ")");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48f));
            editText.setLayoutParams(layoutParams);
            editText.setTextSize(14);
            editText.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            editText.setGravity(Gravity.CENTER_VERTICAL);
            editText.setBackgroundColor(Color.WHITE);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setLines(1);
            if (status < 2) {
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }
            this.editText = editText;

            // All blanks of one container share the tag slot. A Runnable commits only while it is
            // still the current tag, so one that has been replaced does nothing when it fires.
            final Runnable delayRun = new Runnable() {
                @Override
                public void run() {
                    if (ll_container.getTag() == this) {
                        ll_container.setTag(null);
                        commitAllBlank(ll_container, model);
                    }
                }
            };
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Debounce: each edit cancels this blank's pending commit and posts it again
                    // 500 ms later. Typing "abc" quickly therefore gives one commit, 500 ms after
                    // the last key.
                    if (initAnswerFlag) {
                        if (delayRun != null) {
                            handler.removeCallbacks(delayRun);
                        }
                        handler.postDelayed(delayRun, 500);
                        // The tag is updated to this Runnable, which also disarms any still-posted
                        // commit from another blank in the same container.
                        ll_container.setTag(delayRun);
                    }
                }
            });
            ll_container.addView(editText);
        }
    }

    //判断题
    private void wrapBooleanTest(final SelectTestAdapter adapter, final StuQueItem model, final ViewHolder holder) {
        // Options come straight from the answer items with an empty index label, then follow the
        // same selection and commit flow as wrapSelectTest.
        List<StuQueItem.AnswerItem> answerItemVoList = model.getAnswerItems();
        final List<SelectTestEntity> datas = new ArrayList<>();
        for (StuQueItem.AnswerItem info : answerItemVoList) {
            SelectTestEntity selectTestEntity = new SelectTestEntity();
            selectTestEntity.setId(info.getId());
            selectTestEntity.setContent(info.getItem_content());
            selectTestEntity.setQueIndex("");
            datas.add(selectTestEntity);
        }
        adapter.setDatas(datas);
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity info : datas) {
                if (TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(), info.getId())) {
                    info.setCheck(true);
                } else {
                    info.setCheck(false);
                }
            }
            adapter.setDatas(datas);
        }


        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                if (data instanceof Integer) {
                    int position = Integer.valueOf(data.toString());
                    if (status < 2) {
                        final SelectTestEntity info = datas.get(position);
                        for (SelectTestEntity mo : datas) {
                            mo.setCheck(false);//默认选中无
                        }
                        info.setCheck(true);
                        adapter.setDatas(datas);
                        final String answerId = info.getId();
                        JsonArray jsonArray = new JsonArray();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("answerItemId", answerId);
                        jsonArray.add(jsonObject);
                        String answer = jsonArray.toString();
                        commitQuestion(model, answer);
                        //保存自己的答案到相应的题的实体中去
                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(info.getId(), info.getContent()));
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }

    //设置答案
    private void setAnswer(LinearLayout ll_container, final StuQueItem model) {
        initAnswerFlag = false;//避免触发提交事件
        // The i-th saved answer goes into the i-th blank. Saved answers past the last blank get a
        // null child from getChildAt and are skipped.
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            try {
                for (int i = 0; i < stuAnswerItems.size(); i++) {
                    StuAnswerItem info = stuAnswerItems.get(i);
                    View view = ll_container.getChildAt(i);
                    if (view instanceof FixedEditText) {
                        FixedEditText et_ans = (FixedEditText) view;
                        et_ans.setText(info.getAnswerContent());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Re-enabled afterwards, so only edits made by the student schedule commits.
        initAnswerFlag = true;
    }

    //填空提交
    private void commitAllBlank(LinearLayout ll_container, final StuQueItem model) {
        JsonArray jsonArray = new JsonArray();
        List<StuAnswerItem> answerItems = new ArrayList<>();
        // Every blank is sent, empty ones included, with a 1-based index taken from its child
        // position. Blanks "x" and " y " give
        // [{"answerIndex":1,"answerContent":"x"},{"answerIndex":2,"answerContent":"y"}].
        for (int i = 0, count = ll_container.getChildCount(); i < count; i++) {
            View view = ll_container.getChildAt(i);
            if (view instanceof FixedEditText) {
                FixedEditText et = (FixedEditText) view;
                String content = et.getText().toString().trim();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("answerIndex", (i + 1));
                jsonObject.addProperty("answerContent", content);
                jsonArray.add(jsonObject);
                answerItems.add(new StuAnswerItem(content));
            }
        }
        String answer = jsonArray.toString();
        if (!TextUtils.isEmpty(answer)) {
            commitQuestion(model, answer);
            //保存自己的答案到相应的题的实体中去
            model.setStudentAnswerItems(answerItems);
        }
    }

    //试题提交
    private void commitQuestion(StuQueItem model, String answer) {
        // Without a network, the student sees a toast and nothing is stored or sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        params.put("examId", eid);
        params.put("studentId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("questionId", model.getQuestion_id());
        params.put("answer", answer);
        // Only the "offLine" type sends studentExamId, using the recordId set by the caller or
        // returned by an earlier commit.
        if (TextUtils.equals(type, "offLine")) {
            params.put("studentExamId", recordId);
        }
        //保存自己的答案到相应的题的实体中去
        for (StuQueItem mo : datas) {
            if (TextUtils.equals(model.getQuestion_id(), mo.getQuestion_id())) {
                mo.setStu_answer_answer(answer);
            }
        }

        OkGo.<String>post("https://www.edu-platform.example/api/tcExamination/commitQuestion")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError decides whether the body is an error reply; if it is,
                        // recordId and the callback are left untouched.
                        boolean isError = ConnectUtil.checkError(mContext, json, "");
                        if (isError) {
                            return;
                        }
                        CommitQueModel commitQueModel = Convert.fromJson(json, CommitQueModel.class);
                        if (commitQueModel != null) {
                            // The returned id replaces recordId, so later offline commits send it
                            // as studentExamId.
                            recordId = commitQueModel.getId();
                            callback.onSuccess(commitQueModel);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    //设置批阅结果
    private void initComplete(StuQueItem model, ViewHolder holder) {
        // Result and correct-answer panels appear only at status 3. An answerStatus of 3 is shown
        // as right, and any other value as wrong.
        if (status == 3) {
            holder.ll_result.setVisibility(View.VISIBLE);
            holder.ll_correct.setVisibility(View.VISIBLE);
            if (model.getAnswerStatus() == 3) {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_right);
                holder.tv_result.setText("回答正确");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
            } else {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_wrong);
                holder.tv_result.setText("回答错误");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
            }

            // Cleared first so a reused page does not show the previous question's answer when the
            // early returns below are taken.
            holder.tv_correct.setText("");
            if (model.getAnswerItems() == null || model.getAnswerItems().isEmpty()) {
                return;
            }
            String correctText = "";
            List<StuQueItem.AnswerItem> newList = new ArrayList<>();
            for (StuQueItem.AnswerItem info : model.getAnswerItems()) {
                if (info.isIfRight()) {
                    newList.add(info);
                }
            }
            // With no item flagged right, the correct-answer text stays empty.
            if (newList.size() == 0) {
                return;
            } else if (newList.size() == 1) {
                // A single right choice is shown as its option letter from Dictionary; a single
                // right item of any other type shows its content.
                if (model.getType() == 1) {//选择题 只做了单选题 所以 if 最这个 答案显示A、B、C、D···即可
                    correctText = Dictionary.getOptionABCD(newList.get(0).getItem_index());
                } else {
                    correctText = newList.get(0).getItem_content();
                }
            } else {
                // Several right items are listed one per line. Indexes 1 and 2 with contents "x"
                // and "y" give "(1)x\n(2)y", once the trailing newline is cut.
                for (StuQueItem.AnswerItem mo : newList) {
                    correctText += "(" + mo.getItem_index() + ")" + mo.getItem_content() + "\n";
                }
                correctText = correctText.substring(0, correctText.length() - 1);
            }
            holder.tv_correct.setText(correctText);
        } else {
            holder.ll_result.setVisibility(View.GONE);
            holder.ll_correct.setVisibility(View.GONE);
        }
    }

    //点击后把当前试题交给 shareCallback
    private void initOmit(final StuQueItem model, ViewHolder holder) {
        // Tapping the icon hands this page's question entity to shareCallback, if one is set.
        holder.imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareCallback != null) {
                    shareCallback.onSuccess(model);
                }
            }
        });
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Read when pages are bound and when choices are tapped. Blanks that already exist keep the
     * enabled state they were given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public void setShareCallback(TextCallBackListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Returns the blank created most recently in wrapFillBlank, or null if no fill-blank page has
     * been built.
     */
    public EditText getEditText() {
        return editText;
    }
}
