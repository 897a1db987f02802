/*
 * Shows one exam question per ViewPager page and submits the student's answers as they are given.
 * instantiateItem reuses detached page views from a queue. wrapView then fills the header and
 * content and hands off by question type to the single-choice, fill-in-the-blank or true/false
 * builders, and initComplete adds the result panel. Choice clicks submit at once through
 * commitQuestion, while blank fields submit all blanks together after 500 ms with no typing. After
 * each submit the answer is also written back into the QuestionModel, so a rebuilt page shows it
 * again.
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

public class SKQuestionPagerAdapter extends PagerAdapter {
    // 页面状态，小于2时可作答，大于等于2时为已完成
    private int status = 0;
    /**
     * Questions shown, one per page; index i of this list backs page i, and setDatas replaces the
     * contents.
     */
    private List<QuestionModel> datas = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starting list given to each new SelectTestAdapter; the option rows shown are then set
     * through that adapter's setDatas.
     */
    private List<SelectTestEntity> listData = new ArrayList<>();
    private TextCallBackListener callback;
    /**
     * Last blank field created by wrapFillBlank on any page; returned by getEditText.
     */
    private EditText editText;
    /**
     * Sent as the hid parameter with every commit.
     */
    private String hid;
    // 回显答案期间不触发提交
    private boolean initAnswerFlag;
    /**
     * Runs the delayed blank-answer commits on the looper of the thread that constructed the
     * adapter.
     */
    private Handler handler = new Handler();
    /**
     * Detached page views kept for reuse: destroyItem appends to the back and instantiateItem
     * takes from the front.
     */
    private LinkedList<View> pages = new LinkedList<>();

    public SKQuestionPagerAdapter(Context context, String hid) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.hid = hid;
    }

    /**
     * Copies the caller's list, so later changes to that list do not reach the pager until
     * setDatas is called again.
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
        // Pages are keyed by their own root view, because instantiateItem returns the view itself
        // as the key object.
        return arg0 == arg1;
    }

    // 销毁指定位置的界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
            // The removed view goes to the reuse queue with its ViewHolder tag still attached.
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder;
        View convertView;
        // Inflates only when no detached page is waiting; a reused page still shows the previous
        // question until wrapView rebinds every widget.
        if (pages.size() == 0) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_v_question_paper, null);
            holder.listView = convertView.findViewById(R.id.edu_f_stu_que_list);
            holder.tv_content = convertView.findViewById(R.id.edu_f_stu_que_content);
            holder.tv_typeName = convertView.findViewById(R.id.edu_f_stu_que_title);
            holder.imv_omit = convertView.findViewById(R.id.edu_f_stu_que_omit);
            holder.ll_container = convertView.findViewById(R.id.edu_f_stu_que_ll_container);
            holder.ll_answer = convertView.findViewById(R.id.edu_f_stu_que_ll_answer);
            holder.ll_result = convertView.findViewById(R.id.edu_f_stu_que_ll_result);
            holder.ll_correct = convertView.findViewById(R.id.edu_f_stu_que_ll_corret);
            holder.tv_result = convertView.findViewById(R.id.edu_f_stu_que_tv_result);
            holder.imv_result = convertView.findViewById(R.id.edu_f_stu_que_imv_result);
            holder.tv_correct = convertView.findViewById(R.id.edu_f_correct_container);

            convertView.setTag(holder);
        } else {
            convertView = pages.removeFirst();
            holder = (ViewHolder) convertView.getTag();
        }

        wrapView(position, holder);
        // The layout root must be a ScrollView for this cast; resetting the scroll keeps a reused
        // page from opening at the old question's position.
        ScrollToTop((ScrollView) convertView);
        container.addView(convertView);

        return convertView;
    }

    // 回到顶部，并让ScrollView先于子控件获取焦点
    private void ScrollToTop(ScrollView convertView){
        convertView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        convertView.setFocusable(true);
        convertView.setFocusableInTouchMode(true);
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch continue on to the children after the ScrollView
                // has taken focus.
                v.requestFocusFromTouch();
                return false;
            }
        });
        convertView.scrollTo(0,0);
    }

    class ViewHolder {
        ListView listView;
        TextView tv_content;
        TextView tv_typeName;
        TextView tv_result;
        ImageView imv_result;
        TextView tv_correct;
        ImageView imv_omit;
        LinearLayout ll_correct;
        LinearLayout ll_result;
        LinearLayout ll_container;
        LinearLayout ll_answer;
    }

    private void wrapView(int position, ViewHolder holder) {
        // 隐藏省略图标
        holder.imv_omit.setVisibility(View.INVISIBLE);

        // A new option adapter per bind keeps this page's choices and click callback apart from
        // whatever question the recycled ListView showed before.
        final QuestionModel entity = datas.get(position);
        final SelectTestAdapter adapter = new SelectTestAdapter(mContext, listData);
        holder.listView.setAdapter(adapter);
        // Example: position 0 with type name X shows "1、X".
        holder.tv_typeName.setText((position + 1) + "、" + entity.getTypeName());
        String content = DensityUtil.strTrimBegin(entity.getContent());

        List<StuQueResource> resources = entity.getQuestionResources();
        // For plain questions each [space] marker becomes an underline, so "a[space]b" becomes "a
        // __________ b". Questions with resources are rendered by SpannerUtil with a clickable
        // movement method instead, and no marker replacement is done here.
        if (resources.isEmpty()) {
            if (content.contains("[space]")) {
                content = content.replace("[space]", " __________ ");
            }
            holder.tv_content.setText(content);
        } else {
            holder.tv_content.setClickable(true);
            holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
            SpannerUtil.dealContent(mContext, holder.tv_content, resources, content);
        }

        // Types 1 and 5 use the option list and type 2 uses the blank fields. setAnswer must run
        // after wrapFillBlank, because it fills by child index the fields that wrapFillBlank has
        // just created.
        if (entity.getType() == 1) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapSelectTest(adapter, entity, holder);
        } else if (entity.getType() == 2) {
            holder.listView.setVisibility(View.GONE);
            holder.ll_answer.setVisibility(View.VISIBLE);
            wrapFillBlank(holder.ll_container, entity);
            setAnswer(holder.ll_container, entity);
        } else if (entity.getType() == 5) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapBooleanTest(adapter, entity, holder);
        }

        // Runs for every type, so a reused page shows or hides the result panel according to the
        // current status.
        initComplete(entity, holder);
    }

    /**
     * Builds the single-choice options and restores the saved choice; a click is stored and
     * submitted only while status is below 2.
     */
    private void wrapSelectTest(final SelectTestAdapter adapter, final QuestionModel model, final ViewHolder holder) {
        final List<SelectTestEntity> datas = new ArrayList<>();
        SpannerUtil.dealOptions(mContext, adapter, model, datas);

        // 回显学生上次选中的答案
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity d : datas) {
                // Only the first saved answer is matched, by id, so at most one option ends up
                // checked.
                if (TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(), d.getId())) {
                    d.setCheck(true);
                } else {
                    d.setCheck(false);
                }
            }
            adapter.setDatas(datas);
        }

        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof Integer) {
                    // obj is the row position that SelectTestAdapter reports for a click.
                    int position = Integer.valueOf(obj.toString());

                    // 状态小于2时才可作答
                    if (status < 2) {
                        final SelectTestEntity entityChild = datas.get(position);
                        // Every row is cleared before one is checked, which keeps the choice
                        // single: clicking B after A leaves only B checked.
                        for (SelectTestEntity entity : datas) {
                            entity.setCheck(false);
                        }
                        entityChild.setCheck(true);
                        adapter.setDatas(datas);

                        String answerId = entityChild.getId();
                        JsonArray array = new JsonArray();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("answerItemId", answerId);
                        array.add(jsonObject);
                        // Produces a one-element array of the form [{"answerItemId":"<id>"}].
                        String answer = array.toString();
                        commitQuestion(model, answer);

                        // Stored on the model so that, when this page is rebuilt, the echo above
                        // checks the same option, whether or not the commit reached the server.
                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(entityChild.getId(), entityChild.getContent()));
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds one field per answer item; when the model has no answer items, the container keeps
     * its previous children.
     */
    private void wrapFillBlank(final LinearLayout ll_container, final QuestionModel model) {
        if (model.getAnswerItemVoList() != null) {
            // The container's tag holds the commit runnable that is still waiting. Running it now
            // sends the old question's blanks before the fields are cleared and reused for this
            // question.
            Object pending = ll_container.getTag();
            if (pending instanceof Runnable) {
                handler.removeCallbacks((Runnable) pending);
                ((Runnable) pending).run();
            }
            ll_container.removeAllViews();
            // 多空填空题
            for (int i = 0; i < model.getAnswerItemVoList().size(); i++) {
                // The label is the 1-based blank number, e.g. "(2)" for the second field.
                FixedEditText editText = new FixedEditText(mContext, "(" + (i + 1) + ")");
                // Full width; the height is 48dp.
                editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48)));
                editText.setTextSize(14);
                editText.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                editText.setGravity(Gravity.CENTER_VERTICAL);
                editText.setBackgroundColor(Color.WHITE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setLines(1);
                // 状态小于2时才可编辑
                if (status < 2) {
                    editText.setEnabled(true);
                } else {
                    editText.setEnabled(false);
                }

                this.editText = editText;
                // Each field debounces its own runnable, but every runnable commits all fields.
                // Editing field 1 and then field 2 within 500 ms sends one commit, from the last one.
                final Runnable delayRun = new Runnable() {
                    @Override
                    public void run() {
                        // Only the runnable currently held in the tag commits. An older or already
                        // flushed runnable finds a different tag and does nothing, so one pause in
                        // typing sends one commit.
                        if (ll_container.getTag() == this) {
                            ll_container.setTag(null);
                            commitAllBlank(ll_container, model);
                        }
                    }
                };

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // False while setAnswer writes saved text back, so filling a page does not
                        // schedule a commit.
                        if (initAnswerFlag) {
                            if (delayRun != null) {
                                //每次editText有变化的时候，则移除上次发出的延迟线程
                                handler.removeCallbacks(delayRun);
                            }
                            //延迟500ms执行，500ms内没有新的输入才提交保存
                            ll_container.setTag(delayRun);
                            handler.postDelayed(delayRun, 500);
                        }
                    }
                });

                ll_container.addView(editText);
            }
        }
    }

    /**
     * Builds the true/false options straight from the answer items with an empty index label;
     * restoring, selecting and submitting follow the same rules as wrapSelectTest.
     */
    private void wrapBooleanTest(final SelectTestAdapter adapter, final QuestionModel model, final ViewHolder holder) {
        List<AnswerItem> answerItemVoList = model.getAnswerItemVoList();
        final List<SelectTestEntity> datas = new ArrayList<>();
        // answerItemVoList must be non-null here, unlike in wrapFillBlank, which checks it.
        for (AnswerItem item : answerItemVoList) {
            SelectTestEntity entity = new SelectTestEntity();
            entity.setId(item.getId());
            entity.setContent(item.getItemContent());
            entity.setQueIndex("");
            datas.add(entity);
        }
        adapter.setDatas(datas);

        // 回显学生上次选中的答案
        if (model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
            List<StuAnswerItem> stuAnswerItems = model.getStudentAnswerItems();
            for (SelectTestEntity d : datas) {
                if (TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(), d.getId())) {
                    d.setCheck(true);
                } else {
                    d.setCheck(false);
                }
            }
            adapter.setDatas(datas);
        }

        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof Integer) {
                    int position = Integer.valueOf(obj.toString());

                    // 状态小于2时才可作答
                    if (status < 2) {
                        final SelectTestEntity entityChild = datas.get(position);
                        for (SelectTestEntity entity : datas) {
                            entity.setCheck(false);
                        }

                        entityChild.setCheck(true);
                        adapter.setDatas(datas);

                        String answerId = entityChild.getId();
                        JsonArray array = new JsonArray();
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("answerItemId", answerId);
                        array.add(jsonObject);
                        String answer = array.toString();
                        commitQuestion(model, answer);

                        List<StuAnswerItem> stuAnswerItems = new ArrayList<>();
                        stuAnswerItems.add(new StuAnswerItem(entityChild.getId(), entityChild.getContent()));
                        model.setStudentAnswerItems(stuAnswerItems);
                    }
                }
            }
        });
    }

    /**
     * Puts saved blank answers back by position: answer i goes to child i. Answers beyond the
     * number of fields get a null child from getChildAt, which fails the instanceof check and is
     * skipped.
     */
    private void setAnswer(LinearLayout ll_container, QuestionModel model) {
        initAnswerFlag = false;
        // 回显学生上次填写的答案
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
                e.printStackTrace();
            }
        }
        // Set back to true even when nothing was restored, so that later typing schedules commits.
        initAnswerFlag = true;
    }

    /**
     * Posts one answer for one question. With no network it only shows a toast, so the answer is
     * neither sent nor retried.
     */
    private void commitQuestion(QuestionModel model, String str) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "https://www.homework-host.example/api/homework/commitQuestion";
        HttpParams params = new HttpParams();
        params.put("hid", hid);
        // The user id is read from shared preferences under the key userId.
        params.put("uid", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("questionId", model.getqId());
        params.put("answer", str);

        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // When checkError reports an error, processing stops here and the listener
                        // is not told.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            return;
                        }
                        CommitQueModel queModel = Convert.fromJson(json, CommitQueModel.class);
                        if (queModel != null) {
                            // The parsed result goes to the listener from setCallback, which must
                            // be set before any commit succeeds.
                            callback.onSuccess(queModel);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Collects every field's trimmed text in order, empty ones included, and submits them as one
     * answer. Fields holding "ab " and "" give
     * [{"answerIndex":1,"answerContent":"ab"},{"answerIndex":2,"answerContent":""}].
     */
    private void commitAllBlank(LinearLayout ll_container, QuestionModel model) {
        JsonArray array = new JsonArray();
        List<StuAnswerItem> answerItems = new ArrayList<>();

        int count = ll_container.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = ll_container.getChildAt(i);
            if (view instanceof FixedEditText) {
                String answer = ((FixedEditText) view).getText().toString().trim();
                JsonObject object = new JsonObject();
                object.addProperty("answerIndex", i + 1);
                object.addProperty("answerContent", answer);
                array.add(object);
                answerItems.add(new StuAnswerItem(answer));
            }
        }
        String answer = array.toString();
        if (!TextUtils.isEmpty(answer)) {
            commitQuestion(model, answer);
            // The model is updated after the commit call, so the text is restored on rebuild even
            // if the commit was not sent.
            model.setStudentAnswerItems(answerItems);
        }
    }

    /**
     * Shows the verdict and the correct answer only when status is 2 or more; otherwise both
     * panels are hidden.
     */
    private void initComplete(final QuestionModel model, ViewHolder holder) {
        if (status >= 2) {
            // 已完成
            holder.ll_result.setVisibility(View.VISIBLE);
            holder.ll_correct.setVisibility(View.VISIBLE);
            // Answer status 3 is shown as right; any other value is shown as wrong.
            if (model.getAnswerStatus() == 3) {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_right);
                holder.tv_result.setText("回答正确");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
            } else {
                holder.imv_result.setImageResource(R.mipmap.edu_ans_wrong);
                holder.tv_result.setText("回答错误");
                holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
            }

            String correct = "";
            // Cleared first, so a reused page does not keep the previous question's correct answer
            // when no item here is marked right.
            holder.tv_correct.setText(correct);
            if (model.getAnswerItemVoList() != null && !model.getAnswerItemVoList().isEmpty()) {
                List<AnswerItem> newList = new ArrayList<>();
                for (AnswerItem item : model.getAnswerItemVoList()) {
                    if (item.isIfRight()) {
                        newList.add(item);
                    }
                }
                if (newList.size() != 0) {
                    // One right item shows its option letter from Dictionary on a type 1 question,
                    // and its content on other types. Several right items are listed one per line:
                    // items 1 "cat" and 2 "dog" give "(1)cat" and "(2)dog", with the trailing
                    // newline cut off.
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
     * Read when pages are built and when answers are clicked or typed; pages already on screen
     * keep their field enabling and result panel until they are rebuilt.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public EditText getEditText() {
        return editText;
    }
}
