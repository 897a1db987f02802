/*
 * Builds one quiz page per question model for a view pager, and reuses destroyed page views from a
 * queue instead of inflating new ones. Each bind fills in the numbered title with its points and
 * the question text. It then shows either an option list (types 1 and 5) or a column of fill-in
 * fields (type 2). Tapping an option posts the answer at once, while typing in a blank schedules a
 * commit of all blanks 500 ms after the last edit. The status string is read at bind and tap time:
 * answering works only while it equals "not_commit", and results appear only when it equals
 * "committed".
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
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.FixedEditText;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.HWQuestionModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 闯关游戏习题适配器
 */

public class ChallengePagerAdapter extends PagerAdapter {
    /**
     * Comes from the constructor's context and inflates every new page layout.
     */
    private LayoutInflater inflater;
    /**
     * Holds one question per page, in page order; commitQuestion writes each sent answer string
     * back into the entries whose id matches.
     */
    private List<HWQuestionModel> datas = new ArrayList<>();
    /**
     * Values other than "not_commit" and "committed" disable answering and also hide the result
     * rows.
     */
    private String status = "not_commit";
    /**
     * Every bind passes this same list to a new SelectTestAdapter, and each question's options are
     * then set through that adapter.
     */
    private List<SelectTestEntity> listData = new ArrayList<>();
    /**
     * Created on the constructing thread, so the delayed blank commits run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Page views detached by destroyItem wait here and are taken back first-in, first-out by
     * instantiateItem.
     */
    private LinkedList<View> pages = new LinkedList<>();
    private Context mContext;
    private String recordId;
    /**
     * Receives the parsed CommitQueModel after each successful commit.
     */
    private TextCallBackListener callback;
    /**
     * Receives the question model when the omit icon is tapped; it is checked for null at click
     * time.
     */
    private TextCallBackListener shareCallback;
    /**
     * Stays false while setAnswer writes saved text into the fields, so those programmatic changes
     * schedule no commit.
     */
    private boolean initAnswerFlag;

    public ChallengePagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Copies the element references into the adapter's own list, so later edits to the caller's
     * list do not change the page count.
     */
    public void setDatas(List<HWQuestionModel> info) {
        datas.clear();
        datas.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity is enough to match
        // them.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The detached view is queued for reuse, not discarded, so the next instantiateItem can
        // rebind it.
        if (object != null) {
            container.removeView((View) object);
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView;
        ViewHolder holder;
        // A new layout is inflated only when no recycled view is waiting; its ViewHolder is kept
        // as the tag so a reused view returns its lookups without further findViewById calls.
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
        // Rebinding always happens because a recycled view still shows the question it last held.
        wrapView(position, holder);
        // The cast relies on the page layout's root being a ScrollView.
        ScrollToTop((ScrollView) convertView);
        container.addView(convertView);
        return convertView;
    }

    /**
     * Letting the scroll view take focus before its children keeps a fill-in field from grabbing
     * focus and scrolling the page on bind. The touch listener moves focus on touch and returns
     * false, so the touch is still handled normally; scrollTo clears the offset a recycled page
     * kept.
     */
    private void ScrollToTop(ScrollView convertView) {
        convertView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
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


    /**
     * A new SelectTestAdapter is made on every bind. For example, position 2 with 5 points gives
     * the title "3、" followed by the type name and "(5分)".
     */
    private void wrapView(int position, ViewHolder holder) {
        final HWQuestionModel entity = datas.get(position);
        final SelectTestAdapter adapter = new SelectTestAdapter(mContext, listData);
        holder.listView.setAdapter(adapter);
        holder.tv_typeName.setText((position + 1) + "、" + entity.getTypeName() + "(" + entity.getPoints() + "分)");

        // With resources the text goes to SpannerUtil with a clickable movement method; otherwise
        // each "[space]" marker becomes an underline, so "x[space]y" shows as "x __________ y".
        String content = DensityUtil.strTrimBegin(entity.getContent());
        final List<StuQueResource> resources = entity.getQuestionResources();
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

        if (entity.getType() == 1) {//选择题
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapSelectTest(adapter, entity, holder);
        } else if (entity.getType() == 2) {//填空题
            holder.listView.setVisibility(View.GONE);
            holder.ll_answer.setVisibility(View.VISIBLE);
            wrapFillBlank(holder.ll_container, entity);
            // This must follow wrapFillBlank, because it fills by index the fields that call has
            // just created.
            setAnswer(holder.ll_container, entity);
        } else if (entity.getType() == 5) {//判断题
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapBooleanTest(adapter, entity, holder);
        }
        // Both calls run for every question type, so recycled pages also get their result rows and
        // omit listener reset.
        initComplete(entity, holder);
        initOmit(entity, holder);
    }


    /**
     * The local list and the adapter are passed to SpannerUtil.dealOptions. A saved answer checks
     * only the option whose id equals the first student answer item's id and unchecks the rest.
     */
    private void wrapSelectTest(final SelectTestAdapter adapter, final HWQuestionModel model, ViewHolder holder) {
        final List<SelectTestEntity> datas = new ArrayList<>();
        SpannerUtil.dealOptions(mContext, adapter, model, datas);
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity entity : datas) {
                if (TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(), entity.getId())) {
                    entity.setCheck(true);
                } else {
                    entity.setCheck(false);
                }
            }
            adapter.setDatas(datas);
        }
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The adapter reports the tapped row as an Integer position; taps made while the
                // status is not "not_commit" change nothing.
                if (o instanceof Integer) {
                    int position = Integer.valueOf(o.toString());
                    if (TextUtils.equals(status, "not_commit")) {
                        SelectTestEntity entity = datas.get(position);
                        for (SelectTestEntity mo : datas) {
                            mo.setCheck(false);
                        }
                        entity.setCheck(true);
                        adapter.setDatas(datas);
                        String answerId = entity.getId();
                        JsonArray array = new JsonArray();
                        JsonObject object = new JsonObject();
                        object.addProperty("answerItemId", answerId);
                        array.add(object);
                        String answer = array.toString();
                        // The selection and the model's saved answer are updated even when
                        // commitQuestion returns early for lack of a network. For an option id
                        // "a1" the sent answer is [{"answerItemId":"a1"}].
                        commitQuestion(model, answer);

                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(entity.getId(), entity.getContent()));
                        // Storing the choice on the model lets a later rebind of this page show it
                        // checked again.
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }

    /**
     * Creates one 48dp single-line field per answer item, labelled "(1)", "(2)" and so on. The
     * fields can be edited only while the status is "not_commit".
     */
    private void wrapFillBlank(final LinearLayout ll_container, final HWQuestionModel model) {
        if (model.getTcAnswerItemSet() != null) {
            // A commit still waiting on the recycled fields is sent now, while they hold that
            // question's text.
            Object pending = ll_container.getTag();
            if (pending instanceof Runnable) {
                handler.removeCallbacks((Runnable) pending);
                ((Runnable) pending).run();
            }
            ll_container.removeAllViews();
            for (int i = 0; i < model.getTcAnswerItemSet().size(); i++) {
                FixedEditText editText = new FixedEditText(mContext, "(" + (i + 1) + ")");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48));
                editText.setLayoutParams(params);
                editText.setTextSize(14);
                editText.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                editText.setGravity(Gravity.CENTER_VERTICAL);
                editText.setBackgroundColor(Color.WHITE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setLines(1);
                if (TextUtils.equals(status, "not_commit")) {
                    editText.setEnabled(true);
                } else {
                    editText.setEnabled(false);
                }
                // The runnable commits only while it is still the container's tag, meaning it is
                // the latest one scheduled and was not already run by a rebind. It clears the tag
                // first so it commits once.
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
                        // Each edit cancels this field's pending runnable and posts it again, so
                        // the commit comes 500 ms after the last keystroke. If you edit field 1
                        // and then field 2 within that time, field 1's runnable still fires but
                        // fails the tag check, and field 2's runnable commits every blank.
                        if (initAnswerFlag) {
                            if (delayRun != null) {
                                handler.removeCallbacks(delayRun);
                            }
                            handler.postDelayed(delayRun, 500L);
                            ll_container.setTag(delayRun);
                        }
                    }
                });
                ll_container.addView(editText);
            }
        }
    }

    /**
     * Builds the options from the model's answer items with an empty index label. Restoring the
     * saved choice and handling taps work the same way as in wrapSelectTest.
     */
    private void wrapBooleanTest(final SelectTestAdapter adapter, final HWQuestionModel model, ViewHolder holder) {
        List<AnswerItem> answerItemVoList = model.getTcAnswerItemSet();
        final List<SelectTestEntity> datas = new ArrayList<>();
        for (AnswerItem item : answerItemVoList) {
            SelectTestEntity entity = new SelectTestEntity();
            entity.setId(item.getId());
            entity.setContent(item.getItemContent());
            entity.setQueIndex("");
            datas.add(entity);
        }

        adapter.setDatas(datas);
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity entity : datas) {
                if (TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(), entity.getId())) {
                    entity.setCheck(true);
                } else {
                    entity.setCheck(false);
                }
            }
            adapter.setDatas(datas);
        }
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof Integer) {
                    int position = Integer.valueOf(o.toString());
                    if (TextUtils.equals(status, "not_commit")) {
                        SelectTestEntity entity = datas.get(position);
                        for (SelectTestEntity mo : datas) {
                            mo.setCheck(false);
                        }
                        entity.setCheck(true);
                        adapter.setDatas(datas);
                        String answerId = entity.getId();
                        JsonArray array = new JsonArray();
                        JsonObject object = new JsonObject();
                        object.addProperty("answerItemId", answerId);
                        array.add(object);
                        String answer = array.toString();
                        commitQuestion(model, answer);

                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(entity.getId(), entity.getContent()));
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }


    /**
     * Puts the nth saved answer into the nth child field. Extra answer items find no child,
     * because getChildAt returns null past the end and the instanceof check then fails.
     */
    private void setAnswer(LinearLayout ll_container, HWQuestionModel model) {
        initAnswerFlag = false;
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            try {
                for (int i = 0; i < stuAnswerItems.size(); i++) {
                    StuAnswerItem item = stuAnswerItems.get(i);
                    View view = ll_container.getChildAt(i);
                    if (view instanceof FixedEditText) {
                        FixedEditText editText = (FixedEditText) view;
                        editText.setText(item.getAnswerContent());
                    }
                }
            } catch (Exception e) {
                // Any exception is only printed, and the flag below is still set back to true
                // afterwards.
                e.printStackTrace();
            }
        }
        initAnswerFlag = true;
    }

    //提交答案
    private void commitQuestion(HWQuestionModel model, String answer) {
        // When offline this shows a toast and returns before the answer is stored in datas or
        // sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The request carries challengeId from recordId, uid from shared preferences, and the
        // question id with its JSON answer string.
        HttpParams params = new HttpParams();
        params.put("challengeId", recordId);
        params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("questionId", model.getId());
        params.put("answer", answer);

        // Entries are matched by id rather than by reference, so every question model in the list
        // with that id gets the answer string.
        for (HWQuestionModel mo : datas) {
            if (TextUtils.equals(model.getId(), mo.getId())) {
                mo.setAnswer(answer);
            }
        }
        OkGo.<String>post("https://edu.example/api/challenge/commitQuestion")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "提交失败");
                        // When ConnectUtil.checkError reports an error for the body, no model is
                        // parsed and the callback is not called.
                        if (error) return;
                        CommitQueModel commitQueModel = Convert.fromJson(json, CommitQueModel.class);
                        if (commitQueModel != null) {
                            callback.onSuccess(commitQueModel);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Error handling is left entirely to EduCallback.
                        super.onError(response);
                    }
                });
    }


    //填空题自动更新
    private void commitAllBlank(LinearLayout ll_container, HWQuestionModel model) {
        JsonArray array = new JsonArray();
        List<StuAnswerItem> answerItems = new ArrayList<>();
        int count = ll_container.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = ll_container.getChildAt(i);
            if (view instanceof FixedEditText) {
                FixedEditText editText = (FixedEditText) view;
                String st = editText.getText().toString().trim();

                JsonObject object = new JsonObject();
                object.addProperty("answerIndex", (i + 1));
                object.addProperty("answerContent", st);
                array.add(object);

                answerItems.add(new StuAnswerItem(st));
            }
        }
        String answer = array.toString();
        if (!TextUtils.isEmpty(answer)) {
            commitQuestion(model, answer);
            // Saving the texts on the model lets setAnswer refill the fields when the page is
            // rebound.
            model.setStudentAnswerItems(answerItems);
        }
    }


    /**
     * In the "committed" state an answer status of 3 shows the right image and text, and any other
     * value shows the wrong ones. The correct-answer line is built from the items flagged ifRight.
     */
    private void initComplete(final HWQuestionModel model, final ViewHolder holder) {
        if (TextUtils.equals(status, "committed")) {
            holder.ll_result.setVisibility(View.VISIBLE);
            holder.ll_correct.setVisibility(View.VISIBLE);
            if (model.getAnswerStatus() == 3) {//结果正确
                holder.imv_result.setImageResource(R.mipmap.edu_ans_right);
                holder.tv_result.setText("回答正确");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
            } else {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_wrong);
                holder.tv_result.setText("回答错误");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
            }

            // Cleared first so a recycled page keeps no old answer when the model has no answer
            // items.
            holder.tv_correct.setText("");
            if (model.getTcAnswerItemSet() != null && !model.getTcAnswerItemSet().isEmpty()) {
                String correct = "";
                List<AnswerItem> newList = new ArrayList<>();
                for (AnswerItem item : model.getTcAnswerItemSet()) {
                    if (item.isIfRight()) {//正确答案
                        newList.add(item);
                    }
                }
                if (newList.size() != 0) {
                    // A single right item shows as a letter from Dictionary.getOptionABCD for
                    // choice questions and as its content otherwise. Several items are listed one
                    // per line, so indexes 1 and 2 with contents "a" and "b" give "(1)a\n(2)b".
                    if (newList.size() == 1) {
                        if (model.getType() == 1) {
                            correct = Dictionary.getOptionABCD(newList.get(0).getItemIndex());
                        } else {
                            correct = newList.get(0).getItemContent();
                        }
                    } else {
                        for (AnswerItem child : newList) {
                            correct += "(" + child.getItemIndex() + ")" + child.getItemContent() + "\n";
                        }
                        // Removes the newline added after the last item.
                        correct = correct.substring(0, correct.length() - 1);
                    }
                }
                holder.tv_correct.setText(correct);
            }
        } else {
            holder.ll_result.setVisibility(View.GONE);
            holder.ll_correct.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinding replaces the listener so a tap reports the question now shown. shareCallback is
     * read at click time, so it may be set after binding.
     */
    private void initOmit(final HWQuestionModel model, ViewHolder holder) {
        holder.imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareCallback != null) {
                    shareCallback.onSuccess(model);
                }
            }
        });
    }


    /**
     * Holds one page's view lookups and is stored as that page's tag.
     */
    class ViewHolder {
        ListView listView;
        TextView tv_content;
        TextView tv_typeName;
        ImageView imv_omit;
        LinearLayout ll_result;
        LinearLayout ll_correct;
        ImageView imv_result;
        TextView tv_result;
        LinearLayout ll_container;
        LinearLayout ll_answer;
        TextView tv_correct;
    }

    /**
     * Read when each commit is sent, so it should be set before the first answer.
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Already bound fields keep the enabled state they got at bind time; option taps read the new
     * value at once.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public void setShareCallback(TextCallBackListener shareCallback) {
        this.shareCallback = shareCallback;
    }
}
