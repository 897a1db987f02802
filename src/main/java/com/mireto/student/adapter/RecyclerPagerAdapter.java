/*
 * Drives a ViewPager of wrong-answer review pages, one per WrongQueModel, and grades answers on
 * the device. Pages removed by destroyItem wait in a pool that instantiateItem draws from, and
 * wrapView rebinds each page's ViewHolder to its model. Type 1 (choice) and type 5 (true/false)
 * questions show an option list, and a tap is checked by commitQuestion. Type 2 (fill-blank)
 * builds one edit text per expected answer, and commitAllBlank checks them 500 ms after typing
 * stops. Either path writes answerStatus (3 right, 1 wrong) back to the model, and initComplete
 * draws it. The status field gates taps, and initAnswerFlag keeps restored text from being graded.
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

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.student.entity.SelectTestEntity;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.entity.WrongQueModel;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.FixedEditText;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AnswerItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecyclerPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<WrongQueModel> datas = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Option taps are handled only while this is below 2; it starts at 0.
     */
    private int status = 0;
    /**
     * Every page's SelectTestAdapter is created over this same list, before the option builders
     * hand it the page's own options.
     */
    private List<SelectTestEntity> listData = new ArrayList<>();
    /**
     * Runs the delayed fill-blank checks for all pages. Its looper is the one of the thread that
     * built the adapter.
     */
    private Handler handler = new Handler();
    /**
     * False while setAnswer writes saved text into the edit texts, so those setText calls do not
     * schedule grading.
     */
    private boolean initAnswerFlag;

    private TextCallBackListener shareCallback;
    /**
     * Page views detached by destroyItem, kept for reuse. Views are added at the end and taken
     * from the front.
     */
    private LinkedList<View> pages = new LinkedList<>();

    public RecyclerPagerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Copies into the adapter's own list rather than keeping the caller's list. A null argument
     * throws at addAll after the old data is already cleared.
     */
    public void setDatas(List<WrongQueModel> info) {
        this.datas.clear();
        this.datas.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            // The view is detached first, then pooled, so a reused view never still has a parent
            // when it is added again.
            container.removeView((View) object);
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewHolder holder;
        View convertView;

        // A fresh page is inflated only when the pool is empty. The layout's root must be a
        // ScrollView, because ScrollToTop casts it.
        if (pages.size() == 0) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_v_wrong_test, null);
            holder.listView = (ListView) convertView.findViewById(R.id.edu_f_stu_que_list);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_f_stu_que_content);
            holder.tv_typeName = (TextView) convertView.findViewById(R.id.edu_f_stu_que_title);
            holder.imv_omit = (ImageView) convertView.findViewById(R.id.edu_f_stu_que_omit);
            holder.tv_doneNum = (TextView) convertView.findViewById(R.id.edu_f_stu_que_done_num);
            holder.tv_wrongNum = (TextView) convertView.findViewById(R.id.edu_f_stu_que_wrong_num);
            holder.tv_from = (TextView) convertView.findViewById(R.id.edu_f_stu_que_wrong_from);
            holder.tv_show = (TextView) convertView.findViewById(R.id.edu_f_stu_que_show);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_container);
            holder.ll_answer = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_answer);
            holder.ll_result = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_result);
            holder.ll_correct = (LinearLayout) convertView.findViewById(R.id.edu_f_stu_que_ll_corret);
            holder.tv_result = (TextView) convertView.findViewById(R.id.edu_f_stu_que_tv_result);
            holder.imv_result = (ImageView) convertView.findViewById(R.id.edu_f_stu_que_imv_result);
            holder.tv_correct = (TextView) convertView.findViewById(R.id.edu_f_correct_container);
            convertView.setTag(holder);
        } else {
            // A pooled view still carries the ViewHolder set as its tag, so no lookups are
            // repeated. All its widgets keep their previous state until wrapView overwrites them.
            convertView = pages.removeFirst();
            holder = (ViewHolder) convertView.getTag();
        }
        wrapView(position, holder);
        ScrollToTop((ScrollView) convertView);
        container.addView(convertView);
        return convertView;
    }

    /**
     * The scroll view takes focus before its children, and every touch requests focus for it. This
     * keeps focus on the page itself rather than letting a child claim it. The listener returns
     * false so touches still reach the children. scrollTo resets a recycled page to its top.
     */
    private void ScrollToTop(ScrollView convertView) {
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


    /**
     * Child views of one page, cached in the page view's tag so that recycling skips findViewById.
     */
    class ViewHolder {
        ListView listView;
        TextView tv_content;
        TextView tv_typeName;
        ImageView imv_omit;
        TextView tv_doneNum;
        TextView tv_wrongNum;
        TextView tv_from;
        TextView tv_show;
        LinearLayout ll_container;
        LinearLayout ll_answer;
        LinearLayout ll_result;
        LinearLayout ll_correct;
        ImageView imv_result;
        TextView tv_result;
        TextView tv_correct;
    }

    private void wrapView(final int position, final ViewHolder holder) {

        // The container is tagged with the model it now shows. A pending fill-blank check compares
        // against this tag and does nothing once the page is rebound to another question.
        final WrongQueModel entity = datas.get(position);
        holder.ll_container.setTag(entity);
        // A new option adapter is made on every bind, so option state never carries over between
        // questions.
        SelectTestAdapter adapter = new SelectTestAdapter(mContext, listData);
        holder.listView.setAdapter(adapter);
        // The title is numbered from 1; position 0 becomes "1、" followed by the type name.
        holder.tv_typeName.setText((position + 1) + "、" + entity.getTypeName());

        String content = DensityUtil.strTrimBegin(entity.getContent());

        List<StuQueResource> resources = entity.getQuestionResources();
        // getQuestionResources must not return null here. An empty list takes the plain-text
        // branch.
        if (!resources.isEmpty()) {
            holder.tv_content.setClickable(true);
            holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());

            SpannerUtil.dealContent(mContext, holder.tv_content, resources, content);
        } else {
            // Each "[space]" marker becomes a visible blank, e.g. "a[space]b" shows as "a
            // __________ b".
            if (content.contains("[space]")) {
                content = content.replace("[space]", " __________ ");
            }
            holder.tv_content.setText(content);
        }

        holder.tv_doneNum.setText("累计做题次数：");
        // Stats can be null, in which case the wrong count is left blank after its label.
        if (entity.getStats() != null) {
            holder.tv_wrongNum.setText("错误次数：" + entity.getStats().getCommittedQaWrongCount());
        } else {
            holder.tv_wrongNum.setText("错误次数：");
        }

        if (!TextUtils.isEmpty(entity.getUnit())){
            holder.tv_from.setText("题目来自课文《" + entity.getUnit() + "》");
        } else {
            holder.tv_from.setText("题目来自课文");
        }

        // Types other than 1, 2 and 5 leave the list and answer area visibility as the recycled
        // view last had it.
        if (entity.getType() == 1) {//选择题
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapSelectTest(adapter, entity, holder);

        } else if (entity.getType() == 2) {//填空题
            holder.listView.setVisibility(View.GONE);
            holder.ll_answer.setVisibility(View.VISIBLE);
            wrapFillBlank(holder.ll_container, entity, holder);
            // Must run after wrapFillBlank, because it fills the edit texts just created, by
            // index.
            setAnswer(holder.ll_container, entity);

        } else if (entity.getType() == 5) {//是非题
            holder.listView.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            wrapBooleanTest(adapter, entity, holder);
        }
        setRightAnswer(entity, holder);
        // Status 0 means unanswered. The result icon and text are cleared because a recycled page
        // may still show another question's result.
        if (entity.getAnswerStatus() != 0) {
            initComplete(entity, holder);
        } else {
            holder.imv_result.setImageDrawable(null);
            holder.tv_result.setText("");
        }
        initOmit(entity, holder);

        if (entity.isShow()) {
            holder.ll_result.setVisibility(View.VISIBLE);
            holder.ll_correct.setVisibility(View.VISIBLE);
        } else {
            holder.ll_result.setVisibility(View.GONE);
            holder.ll_correct.setVisibility(View.GONE);
        }
        // The toggle is stored on the model, so a page rebuilt later reopens in the same state.
        // notifyDataSetChanged keeps existing pages, because the default getItemPosition reports
        // every page as unchanged.
        holder.tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setShow(!entity.isShow());
                if (entity.isShow()) {
                    holder.ll_result.setVisibility(View.VISIBLE);
                    holder.ll_correct.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_result.setVisibility(View.GONE);
                    holder.ll_correct.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }
        });

    }

    /**
     * SpannerUtil.dealOptions fills the local list. When the model already has a chosen id (aId),
     * the matching option is checked and the list pushed to the adapter.
     */
    private void wrapSelectTest(final SelectTestAdapter adapter, final WrongQueModel model, final ViewHolder holder) {

        final List<SelectTestEntity> datas = new ArrayList<>();
        SpannerUtil.dealOptions(mContext, adapter, model, datas);
        if (model.getaId() != null) {
            for (SelectTestEntity entity : datas) {
                if (TextUtils.equals(model.getaId(), entity.getId())) {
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
                // The adapter reports the tapped row index as an Integer. Any other object is
                // ignored.
                if (o instanceof Integer) {
                    int position = Integer.valueOf(o.toString());
                    if (status < 2) {

                        SelectTestEntity entity = datas.get(position);
                        // Exactly one option stays checked: all are cleared, then the tapped one
                        // is set.
                        for (SelectTestEntity entity1 : datas) {
                            entity1.setCheck(false);
                        }
                        entity.setCheck(true);
                        adapter.setDatas(datas);

                        String answerId = entity.getId();
                        // The chosen id is saved on the model, so rebinding this page restores the
                        // checked option.
                        model.setaId(answerId);
                        commitQuestion(model, answerId, holder);
                    }
                }
            }
        });
    }

    /**
     * Builds one single-line, 48dp edit text per expected answer item, labelled "(1)", "(2)" and
     * so on. Nothing is built when the answer set is null.
     */
    private void wrapFillBlank(final LinearLayout ll_container, final WrongQueModel model, final ViewHolder holder) {
        if (model.getTcAnswerItemSet() != null) {
            ll_container.removeAllViews();
            for (int i = 0; i < model.getTcAnswerItemSet().size(); i++) {
                FixedEditText editText = new FixedEditText(mContext, "(" + (i + 1) + ")");
                editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48)));
                editText.setTextSize(14);
                editText.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
                editText.setGravity(Gravity.CENTER_VERTICAL);
                editText.setBackgroundColor(Color.WHITE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setLines(1);
                editText.setEnabled(true);
                // Each edit text gets its own runnable, so removeCallbacks cancels only that
                // blank's pending check.
                final Runnable delayRun = new Runnable() {
                    @Override
                    public void run() {
                        // Grades only if the container still shows this model. The page may have
                        // been recycled during the delay.
                        if (ll_container.getTag() == model) {
                            commitAllBlank(ll_container, model, holder);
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
                        // This is a debounce. Typing "a" then "b" within 500 ms cancels the first
                        // post, so a single check runs 500 ms after the last change.
                        if (initAnswerFlag) {
                            if (delayRun != null) {
                                handler.removeCallbacks(delayRun);
                            }
                            handler.postDelayed(delayRun, 500);
                        }
                    }
                });
                ll_container.addView(editText);
            }
        }
    }


    /**
     * Options come straight from the answer items, with an empty index label. A null answer set
     * throws here.
     */
    private void wrapBooleanTest(final SelectTestAdapter adapter, final WrongQueModel model, final ViewHolder holder) {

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

        // Same restore step as for choice questions: the option whose id equals aId is checked and
        // the rest unchecked.
        if (model.getaId() != null) {
            for (SelectTestEntity entity : datas) {
                if (TextUtils.equals(model.getaId(), entity.getId())) {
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
                        SelectTestEntity entity = datas.get(position);
                        for (SelectTestEntity entity1 : datas) {
                            entity1.setCheck(false);
                        }
                        entity.setCheck(true);
                        adapter.setDatas(datas);

                        String answerId = entity.getId();
                        model.setaId(answerId);
                        commitQuestion(model, answerId, holder);
                    }
                }
            }
        });
    }

    /**
     * Restores saved blanks by position: answer i goes into child i. Answers beyond the number of
     * children meet a null child, fail the instanceof check and are skipped.
     */
    private void setAnswer(LinearLayout ll_container, WrongQueModel model) {
        initAnswerFlag = false;
        if (model.getAnswerStatus() != 0 && model.getStudentAnswerItems() != null && !model.getStudentAnswerItems().isEmpty()) {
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
        // Set back only after restoring, so from here on edits by the user schedule grading.
        initAnswerFlag = true;
    }

    /**
     * Compares the tapped id with each item marked ifRight. If several items are marked right, the
     * last one decides the status. If none is, the status stays as it was and nothing is redrawn.
     */
    private void commitQuestion(final WrongQueModel model, String answerId, final ViewHolder holder) {
        List<AnswerItem> tcAnswerItemSet = model.getTcAnswerItemSet();
        for (AnswerItem item : tcAnswerItemSet) {
            if (item.isIfRight()) {
                if (TextUtils.equals(item.getId(), answerId)) {
                    model.setAnswerStatus(3);
                    initComplete(model, holder);
                } else {
                    model.setAnswerStatus(1);
                    initComplete(model, holder);
                }
            }
        }
    }

    /**
     * 检查所有填空题
     */
    private void commitAllBlank(LinearLayout ll_container, WrongQueModel model, final ViewHolder holder) {
        // Child i is checked against expected item i, which holds because wrapFillBlank built one
        // child per item. Input is trimmed and must match the expected text exactly: " cat "
        // matches "cat", while "Cat" does not.
        List<AnswerItem> tcAnswerItemSet = model.getTcAnswerItemSet();
        List<StuAnswerItem> answerItems = new ArrayList<>();
        boolean isRight = true;
        int count = ll_container.getChildCount();
        boolean hasdone = false;
        for (int i = 0; i < count; i++) {
            View view = ll_container.getChildAt(i);
            if (view instanceof FixedEditText) {
                String string = ((FixedEditText) view).getText().toString().trim();
                answerItems.add(new StuAnswerItem(string));

                AnswerItem item = tcAnswerItemSet.get(i);
                if (!TextUtils.isEmpty(string)) {
                    // Any non-empty blank counts as attempted, even if other blanks are still
                    // empty.
                    hasdone = true;
                }
                if (!TextUtils.equals(item.getItemContent(), string)) {
                    isRight = false;
                }
            }
        }

        model.setStudentAnswerItems(answerItems);
        if (hasdone) {
            // A non-null aId marks the blanks as attempted, and null means every blank is empty.
            // Grading below still runs either way.
            model.setaId("ssf");
        } else {
            model.setaId(null);
        }

        // All blanks must match for status 3. A single mismatch, including an empty blank, gives
        // status 1.
        if (isRight) {
            model.setAnswerStatus(3);
            initComplete(model, holder);
        } else {
            model.setAnswerStatus(1);
            initComplete(model, holder);
        }
    }


    private void initComplete(WrongQueModel model, ViewHolder holder) {
        // Only status 3 shows as correct. Every other status reaching here is drawn as wrong.
        if (model.getAnswerStatus() == 3) {
            holder.imv_result.setImageResource(R.mipmap.edu_ans_right);
            holder.tv_result.setText("回答正确");
            holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
        } else {
            holder.imv_result.setImageResource(R.mipmap.edu_ans_wrong);
            holder.tv_result.setText("回答错误");
            holder.tv_result.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
        }
    }

    private void initOmit(final WrongQueModel model, final ViewHolder holder) {
        // Tapping the icon passes this page's model to the share callback. Nothing happens if no
        // callback is set.
        holder.imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareCallback != null) {
                    shareCallback.onSuccess(model);
                }
            }
        });
    }

    public void setShareCallback(TextCallBackListener callBackListener) {
        this.shareCallback = callBackListener;
    }

    /**
     * 设置正确答案
     */
    private void setRightAnswer(WrongQueModel model, ViewHolder holder) {
        // tv_correct is cleared first, so any return below leaves it empty on a reused view.
        holder.tv_correct.setText("");
        if (model.getTcAnswerItemSet() == null || model.getTcAnswerItemSet().isEmpty()) {
            return;
        }

        // Only items flagged ifRight are collected. If none are flagged, the text stays cleared.
        List<AnswerItem> newList = new ArrayList<>();
        for (AnswerItem item : model.getTcAnswerItemSet()) {
            if (item.isIfRight()) {
                newList.add(item);
            }
        }
        if (newList.size() == 0) {
            return;
        }

        String str = "";
        // A single correct item shows as a letter from Dictionary.getOptionABCD for choice
        // questions, and as its content for any other type.
        if (newList.size() == 1) {
            if (model.getType() == 1) {//选择
                str = Dictionary.getOptionABCD(newList.get(0).getItemIndex());
            } else {
                str = newList.get(0).getItemContent();
            }
        } else {
            // Several correct items give one line each, e.g. index 1 "a" and index 2 "b" build
            // "(1)a\n(2)b\n". The substring then drops the trailing newline.
            for (AnswerItem child : newList) {
                str = str + "(" + child.getItemIndex() + ")" + child.getItemContent() + "\n";
            }
            str = str.substring(0, str.length() - 1);
        }
        holder.tv_correct.setText(str);
    }
}
