/*
 * Shows one question per ViewPager page and sends the student's answers to the server.
 * instantiateItem takes a pooled page or inflates a new one, then wrapView fills in the stem and,
 * depending on the question type, either an option list or a column of text fields. Below these it
 * adds a result and correct-answer panel once status reaches 2. A tap on an option commits at
 * once. Fill-in fields commit through the shared Handler 500 ms after typing pauses. status, hid,
 * the callbacks and initAnswerFlag are adapter-wide state that every page reads, so hid and status
 * should be set before pages are bound.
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
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.FixedEditText;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.QuestionModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QuestionPagerAdapter extends PagerAdapter {

    /**
     * Backing list whose index is the page position. setDatas replaces its whole contents.
     */
    private List<QuestionModel> datas = new ArrayList<>();

    private LayoutInflater inflater;

    private Context mContext;

    private String hid;

    /**
     * Read at bind time and again at each tap. Below 2, options can be picked and fields edited.
     * At 2 or above, taps are ignored, fields are disabled and the result panels are shown.
     */
    private int status = 0;//试卷的记录状态，2及以上不可作答

    /**
     * Handed as the starting list to every SelectTestAdapter built in wrapView. This adapter never
     * adds to it.
     */
    private List<SelectTestEntity> listData = new ArrayList<>();

    /**
     * Runs the delayed fill-in commits on the looper of the thread that built the adapter.
     */
    private Handler handler = new Handler();

    public QuestionPagerAdapter(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Pages removed by destroyItem wait here and are reused first-in, first-out by
     * instantiateItem. Each keeps its ViewHolder tag, so reuse skips inflation and view lookup.
     */
    private LinkedList<View> pages = new LinkedList<>();

    /**
     * Copies the caller's elements into datas. getItemPosition is not overridden, so pages already
     * attached keep their old content until they are destroyed and instantiated again.
     */
    public void setDatas(List<QuestionModel> info) {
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
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed page goes into the pool with its fields intact. A fill-in commit still
        // pending on its container is flushed by wrapFillBlank when the page is reused.
        if (object != null) {
            container.removeView((View) object);
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView;
        ViewHolder holder;
        if (pages.size() == 0) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_v_question_paper, null);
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
        ScrollToTop((ScrollView) convertView);
        container.addView(convertView);
        return convertView;
    }

    private void ScrollToTop(ScrollView convertView) {
        // FOCUS_BEFORE_DESCENDANTS lets the ScrollView take focus ahead of its children. The touch
        // listener requests focus from touch and returns false, so the touch still reaches the
        // children and scrolling.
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

    private void wrapView(final int position, ViewHolder holder) {
        // A fresh SelectTestAdapter is made on every bind, so a reused page never keeps the
        // previous question's options. The title numbers pages from one: position 0 with type name
        // "单选题" reads "1、单选题".
        final QuestionModel entity = datas.get(position);

        final SelectTestAdapter adapter = new SelectTestAdapter(mContext, listData);
        holder.listView.setAdapter(adapter);
        holder.tv_typeName.setText((position + 1) + "、" + entity.getTypeName());
        //试题题干
        String content = DensityUtil.strTrimBegin(entity.getContent());
        List<StuQueResource> resources = entity.getQuestionResources();
        // Stems with resources are built by SpannerUtil and need the clickable movement method for
        // their spans. Plain stems only get each "[space]" marker replaced by an underline blank,
        // for example "a[space]b" becomes "a __________ b".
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

        // Types as labelled in initComplete: 1 single choice, 2 fill-in, 5 true/false. For any
        // other type, neither the list nor the answer area has its visibility set here, so both
        // keep whatever the page had before.
        if (entity.getType() == 1) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapSelectTest(adapter, entity, holder);
        } else if (entity.getType() == 2) {
            holder.listView.setVisibility(View.GONE);
            holder.ll_answer.setVisibility(View.VISIBLE);
            wrapFillBlank(holder.ll_container, entity);
            // setAnswer must run after wrapFillBlank, because it writes into the fields that
            // wrapFillBlank has just created.
            setAnswer(holder.ll_container, entity);
        } else if (entity.getType() == 5) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapBooleanTest(adapter, entity, holder);
        }

        // Runs for every type, so the result panel and the omit button are refreshed on reused
        // pages too.
        initComplete(entity, holder);
        initOmit(entity, holder);
    }

    /**
     * 选择题
     *
     * @param adapter
     * @param model
     */
    private void wrapSelectTest(final SelectTestAdapter adapter, final QuestionModel model, final ViewHolder holder) {
        // This local list shadows the datas field and holds only this question's options. It is
        // passed to SpannerUtil.dealOptions, and the code below reads it back as the option list.
        List<SelectTestEntity> datas = new ArrayList<>();
        SpannerUtil.dealOptions(mContext, adapter, model, datas);

        //按已保存的答案设置选中状态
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
                // The adapter reports the tapped row as an Integer, which must be a valid index
                // into this question's option list.
                if (o instanceof Integer) {
                    int position = Integer.valueOf(o.toString());
                    if (status < 2) {
                        SelectTestEntity entity = datas.get(position);
                        // Every option is cleared before the tapped one is set, so only one stays
                        // checked.
                        for (SelectTestEntity entity1 : datas) {
                            entity1.setCheck(false);
                        }
                        entity.setCheck(true);
                        adapter.setDatas(datas);
                        //上传答案
                        String answerId = entity.getId();
                        // The body sent is a one-element array, for example
                        // [{"answerItemId":"42"}].
                        JsonArray array = new JsonArray();
                        JsonObject object = new JsonObject();
                        object.addProperty("answerItemId", answerId);
                        array.add(object);

                        String answer = array.toString();
                        commitQuestion(model, answer);
                        // The choice is stored on the model right after the commit is started,
                        // without waiting for the reply. A rebind shows it even when the phone was
                        // offline and nothing was sent.
                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(entity.getId(), entity.getContent()));
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }

    /**
     * 填空题
     *
     * @param ll_container
     * @param model
     */
    private void wrapFillBlank(final LinearLayout ll_container, final QuestionModel model) {
        // With a null answer item list, no fields are added and the container is left as it was.
        if (model.getAnswerItemVoList() != null) {
            // The container may hold fields from a recycled page. A commit still waiting on those
            // fields is sent now, while they hold that question's text. One field is added per
            // answer item, labelled "(1)", "(2)", and so on.
            Object pending = ll_container.getTag(R.id.edu_f_stu_que_ll_container);
            if (pending instanceof Runnable) {
                handler.removeCallbacks((Runnable) pending);
                ((Runnable) pending).run();
            }
            // Clearing happens only after the flush above, because the flush reads the old fields'
            // text.
            ll_container.removeAllViews();
            final Runnable delayRun = new Runnable() {
                @Override
                public void run() {
                    // The tag is cleared before committing so a later bind of this container does
                    // not run the same commit a second time.
                    ll_container.setTag(R.id.edu_f_stu_que_ll_container, null);
                    commitAllBlank(ll_container, model);
                }
            };
            // One single-line field per answer item, 48dp tall. Three items give fields labelled
            // "(1)", "(2)" and "(3)".
            for (int i = 0; i < model.getAnswerItemVoList().size(); i++) {
                FixedEditText editText = new FixedEditText(mContext, "(" + (i + 1) + ")");
                editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(mContext, 48)));
                editText.setTextSize(14);
                editText.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                editText.setGravity(Gravity.CENTER_VERTICAL);
                editText.setBackgroundColor(Color.WHITE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setLines(1);
                //编辑状态
                if (status < 2) {
                    editText.setEnabled(true);
                } else {
                    editText.setEnabled(false);
                }
                // Overwritten for every field made, so it ends up holding the last field of the
                // most recently bound fill-in page.
                this.editText = editText;

                //答案变化
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The flag is false while setAnswer writes saved text, so restoring
                        // answers schedules no commit.
                        if (initAnswerFlag) {
                            if (delayRun != null) {
                                // The fields of one question share one Runnable. Every change
                                // cancels the pending commit and starts the 500 ms wait again, so
                                // one commit goes out after typing pauses. The commit sends all
                                // fields, not just this one.
                                handler.removeCallbacks(delayRun);
                            }
                            // The tag marks this container as having a commit pending, so
                            // wrapFillBlank can flush it before rebuilding the fields.
                            ll_container.setTag(R.id.edu_f_stu_que_ll_container, delayRun);
                            handler.postDelayed(delayRun, 500);
                        }
                    }
                });
                ll_container.addView(editText);
            }
        }

    }

    /**
     * 判断
     *
     * @param adapter
     * @param model
     */
    private void wrapBooleanTest(final SelectTestAdapter adapter, final QuestionModel model, final ViewHolder holder) {
        // Unlike wrapSelectTest, the options are built straight from the answer items, each with
        // its id, its content and an empty queIndex. The tap handling that follows works the same
        // way.
        List<AnswerItem> answerItemVoList = model.getAnswerItemVoList();
        List<SelectTestEntity> datas = new ArrayList<>();
        for (AnswerItem item : answerItemVoList) {
            SelectTestEntity entity = new SelectTestEntity();
            entity.setId(item.getId());
            entity.setContent(item.getItemContent());
            entity.setQueIndex("");
            datas.add(entity);
        }
        adapter.setDatas(datas);

        //按已保存的答案设置选中状态
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity entity : datas) {
                // Only the first saved answer is compared, and the option with the matching id is
                // checked.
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
                    if (status < 2) {
                        // Clears every option and checks only the tapped row. It then sends
                        // [{"answerItemId":id}] and stores the choice on the model without waiting
                        // for the server.
                        SelectTestEntity entity = datas.get(position);
                        for (SelectTestEntity entity1 : datas) {
                            entity1.setCheck(false);
                        }
                        entity.setCheck(true);
                        adapter.setDatas(datas);
                        //上传答案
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
     * One flag for the whole adapter, shared by all pages. It is false only while setAnswer runs.
     */
    private boolean initAnswerFlag = false;//设置初始值时不能触发文本变化监听

    /**
     * 回显已保存的填空题答案
     *
     * @param ll_container
     * @param model
     */
    private void setAnswer(LinearLayout ll_container, QuestionModel model) {
        initAnswerFlag = false;
        // Saved answers are matched to fields by order: answer i goes into child i. getChildAt
        // returns null past the last child, so extra answers are skipped, and fields without an
        // answer stay empty.
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            try {
                for (int i = 0; i < stuAnswerItems.size(); i++) {
                    StuAnswerItem item = stuAnswerItems.get(i);
                    View view = ll_container.getChildAt(i);
                    if (view instanceof FixedEditText) {
                        ((FixedEditText) view).setText(item.getAnswerContent());
                    }
                }
            } catch (Exception e) {
                // After a failure the flag is still switched back to true below, so typing still
                // commits.
                e.printStackTrace();
            }
        }
        initAnswerFlag = true;
    }

    /**
     * 提交试题答案
     *
     * @param model
     * @param answer [{"answerContent":"haha","answerIndex":1}]
     */
    private void commitQuestion(final QuestionModel model, String answer) {
        // When offline, only a toast is shown. Nothing is queued, so the answer is not sent later.
        if (!ConnectUtil.isNetworkConnected(mContext)) {  //未联网
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            HttpParams params = new HttpParams();
            // The user id comes from the "userId" preference and hid from setHid. The answer is
            // the JSON array text built by the caller.
            params.put("hid", hid);
            params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));
            params.put("questionId", model.getqId());
            params.put("answer", answer);

            String url = "https://www.edu-platform.example/api/homework/commitQuestion";
            OkGo.<String>post(url)// 请求方式和请求url
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // Replies that checkError flags produce no callback. Otherwise the
                            // reply is parsed into a CommitQueModel and passed to callback when
                            // both exist.
                            boolean isError = ConnectUtil.checkError(mContext, json, "");
                            if (isError) {
                            } else {
                                CommitQueModel commit = Convert.fromJson(json, CommitQueModel.class);
                                if (commit != null && callback != null) {
                                    callback.onSuccess(commit);
                                }
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        }
    }


    /**
     * 填空题答案是个数组哟
     *
     * @param ll_container
     */
    private void commitAllBlank(LinearLayout ll_container, QuestionModel model) {
        // Every fill-in field is sent, empty ones included, with answerIndex set to its child
        // position plus one. Fields holding "  x " and "" give
        // [{"answerIndex":1,"answerContent":"x"},{"answerIndex":2,"answerContent":""}].
        JsonArray array = new JsonArray();
        List<StuAnswerItem> answerItems = new ArrayList<>();
        int count = ll_container.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = ll_container.getChildAt(i);
            if (view instanceof FixedEditText) {
                String string = ((FixedEditText) view).getText().toString().trim();
                JsonObject object = new JsonObject();
                object.addProperty("answerIndex", i + 1);
                object.addProperty("answerContent", string);
                array.add(object);

                // Only the trimmed text is kept, in field order, which is the order setAnswer
                // reads it back in.
                StuAnswerItem item = new StuAnswerItem(string);
                answerItems.add(item);
            }
        }

        String answer = array.toString();
        if (!TextUtils.isEmpty(answer)) {
            commitQuestion(model, answer);
            // The model gets the new answers at the same moment the commit is started, whether or
            // not it succeeds.
            model.setStudentAnswerItems(answerItems);
        }
    }


    /**
     * 问题的完成状态
     *
     * @param model
     * @param holder
     */
    private void initComplete(QuestionModel model, ViewHolder holder) {
        // The panels are shown or hidden on every bind, so a reused page matches the current
        // status.
        if (status >= 2) {
            holder.ll_result.setVisibility(View.VISIBLE);
            holder.ll_correct.setVisibility(View.VISIBLE);
            // An answerStatus of 3 counts as correct. Every other value, including unanswered,
            // shows as wrong.
            if (model.getAnswerStatus() == 3) {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_right);
                holder.tv_result.setText("回答正确");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
            } else {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_wrong);
                holder.tv_result.setText("回答错误");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
            }

            // Cleared first, so a reused page never shows the last question's answer when this one
            // has no answer items.
            holder.tv_correct.setText("");
            if (model.getAnswerItemVoList() != null && !model.getAnswerItemVoList().isEmpty()) {
                String str = "";
                List<AnswerItem> newList = new ArrayList<>();
                for (AnswerItem item : model.getAnswerItemVoList()) {
                    if (item.isIfRight()) {
                        newList.add(item);
                    }
                }
                // With one right item, a single-choice question shows its letter from
                // Dictionary.getOptionABCD and other types show its content. With several, each
                // goes on its own line as "(index)content", and the final newline is cut off.
                // Items 1 "cat" and 2 "dog" give "(1)cat\n(2)dog". With none, the text stays
                // empty.
                if (newList.size() != 0) {
                    if (newList.size() == 1) {
                        if (model.getType() == 1) {  //1-单选 2-填空 5-判断
                            str = Dictionary.getOptionABCD(newList.get(0).getItemIndex());
                        } else {
                            str = newList.get(0).getItemContent();
                        }
                    } else {
                        for (AnswerItem child : newList) {
                            str += "(" + (child.getItemIndex()) + ")" + child.getItemContent() + "\n";
                        }
                        str = str.substring(0, str.length() - 1);
                    }
                }
                holder.tv_correct.setText(str);
            }
        } else {
            holder.ll_result.setVisibility(View.GONE);
            holder.ll_correct.setVisibility(View.GONE);
        }
    }

    /**
     * 省略号点击回调
     *
     * @param model
     * @param holder
     */
    private void initOmit(final QuestionModel model, ViewHolder holder) {
        // The listener is replaced on every bind, so the tap always hands shareCallback the
        // question currently on this page.
        holder.imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareCallback != null) {
                    shareCallback.onSuccess(model);
                }
            }
        });
    }


    /**
     * Stored as the page root's tag, so pooled pages skip the view lookups.
     */
    class ViewHolder {
        TextView tv_typeName;
        TextView tv_content;
        ListView listView;
        ImageView imv_omit;
        LinearLayout ll_container, ll_answer;

        LinearLayout ll_result, ll_correct;
        TextView tv_result, tv_correct;
        ImageView imv_result;
    }

    /* 设置作业Id */
    public void setHid(String hid) {
        this.hid = hid;
    }

    /**
     * Pages already on screen keep their field states and panels until they are rebound, although
     * taps check the new value at once.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Receives a CommitQueModel after each commit the server accepts.
     */
    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    /**
     * Receives the QuestionModel of the page whose omit button was tapped.
     */
    public void setShareCallback(TextCallBackListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    private TextCallBackListener callback;

    private TextCallBackListener shareCallback;

    /**
     * The last fill-in field created on any page, or null before one is made.
     */
    private EditText editText;//填空题答案

    public EditText getEditText() {
        return editText;
    }
}
