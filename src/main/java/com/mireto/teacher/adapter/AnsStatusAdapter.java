/*
 * Renders one ViewPager page per homework question, showing the question text, its options, the
 * correct answer and the class's answer statistics and per-student answers. instantiateItem takes
 * a page view from the recycle queue that destroyItem fills, or inflates a new one, and then
 * wrapView binds the question at that position. Each bind gives the page a new
 * AnswerSituationAdapter, and setDefault then fetches that question's stats and student answers
 * over the network. The response is dropped if the page's list no longer holds that adapter. map
 * and holderMap record the latest adapter and holder bound at each position, for the activity to
 * read back.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.HWQuestionAnswers;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.HomeWorkFullModel;
import com.mireto.teacher.entity.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AnsStatusAdapter extends PagerAdapter {

    private List<HWQuestionModel> datas = new ArrayList<>();
    /**
     * Latest AnswerSituationAdapter bound at each pager position; an entry is replaced whenever
     * that position is bound again.
     */
    private HashMap<Integer, AnswerSituationAdapter> map = new HashMap<>();
    /**
     * Latest ViewHolder bound at each position, read by getViewHolder and setPiyue.
     */
    private HashMap<Integer, ViewHolder> holderMap = new HashMap<>();
    /**
     * Page views detached by destroyItem wait here for reuse; destroyItem appends at the end and
     * instantiateItem takes from the front.
     */
    private LinkedList<View> pages = new LinkedList<>();

    private Context mContext;

    private QuestionCommonActivity act;
    private TextCallBackListener shareCallback;

    public AnsStatusAdapter(QuestionCommonActivity activity) {
        act = activity;
        // The application context is used for inflating, toasts and network checks, while the
        // activity supplies the remark flag and the homework id.
        mContext = activity.getApplicationContext();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change getCount.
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
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (null != object) {
            container.removeView((View) object);
            // The removed page is queued for reuse instead of being discarded.
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ViewHolder holder;
        final View convertView;
        // A new page is inflated only when no recycled page is waiting; the holder is stored as
        // the tag so a reused page finds its views without further lookups.
        if (pages.size() == 0) {
            holder = new ViewHolder();
            // Inflated with a null parent because container.addView attaches it below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tea_v_ans_status, null);

            holder.listView = (ListView) convertView.findViewById(R.id.edu_f_answer_listview);
            holder.tv_right = (TextView) convertView.findViewById(R.id.edu_f_answer_right);
            holder.tv_list = (TextView) convertView.findViewById(R.id.edu_f_answer_list);
            holder.imv_omit = (ImageView) convertView.findViewById(R.id.edu_f_stu_que_omit);
            holder.tv_wrong = (TextView) convertView.findViewById(R.id.edu_f_answer_wrong);
            holder.tv_piyue = (TextView) convertView.findViewById(R.id.edu_f_ans_piyue);
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_collect_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_collect_content);
            holder.ll_title = (LinearLayout) convertView.findViewById(R.id.edu_v_ans_ll_title);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.edu_f_answer_container);
            holder.tv_correct = (TextView) convertView.findViewById(R.id.edu_f_correct_container);
            convertView.setTag(holder);
        } else {
            convertView = pages.removeFirst();
            holder = (ViewHolder) convertView.getTag();
        }
        wrapView(position, holder);
        // The cast requires the root of tea_v_ans_status to be a ScrollView; a recycled page keeps
        // its old scroll offset until this resets it.
        ScrollToTop((ScrollView) convertView);
        container.addView(convertView);

        return convertView;
    }

    private void ScrollToTop(ScrollView view) {
        // Letting the ScrollView take focus before its children stops a focusable child such as
        // the ListView from grabbing focus and scrolling the page away from the top.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch to the normal scrolling and click handling
                // after the focus request.
                return false;
            }
        });
        view.scrollTo(0, 0);
    }

    private void wrapView(int position, ViewHolder holder) {
        final HWQuestionModel model = datas.get(position);
        // Numbering starts at one, so position 0 shows "1、" followed by the type name.
        holder.tv_type.setText((position + 1) + "、" + model.getTypeName());
        final String content = DensityUtil.strTrimBegin(model.getContent()); // 去掉前面的空格
        List<StuQueResource> resources = model.getQuestionResources();
        // With resources, SpannerUtil builds the content together with its attachments; otherwise
        // each [space] marker becomes an underlined blank in plain text.
        if (!resources.isEmpty()) {
            holder.tv_content.setClickable(true);
            holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
            SpannerUtil.dealContent(mContext, holder.tv_content, resources, content);
        } else {
            String text = content;
            if (content.contains("[space]")) {
                text = content.replace("[space]", " __________ ");
            }
            holder.tv_content.setText(text);
        }

        // Set again after both branches so that links in the option rows built by dealOptions stay
        // clickable.
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
        SpannerUtil.dealOptions(mContext, model.getTcAnswerItemSet(), model.getQuestionResources(), holder.ll_container, model.getType());

        // 正确答案
        holder.tv_correct.setText("");
        // The text was cleared just above so that a recycled page shows nothing when this question
        // has no answer items.
        if (model.getTcAnswerItemSet() != null && !model.getTcAnswerItemSet().isEmpty()) {
            String str = "";
            List<AnswerItem> newList = new ArrayList<>();
            for (com.mireto.teacher.entity.AnswerItem item : model.getTcAnswerItemSet()) {
                if (item.isIfRight()) {
                    newList.add(item);
                }
            }
            if (!newList.isEmpty()) {
                // For a single right item, type 1 shows the option label from
                // Dictionary.getOptionABCD and other types show the item content.
                if (newList.size() == 1) { // 只有一个正确答案
                    if (model.getType() == 1) {
                        str = Dictionary.getOptionABCD(newList.get(0).getItemIndex());
                    } else {
                        str = newList.get(0).getItemContent();
                    }
                } else {
                    for (com.mireto.teacher.entity.AnswerItem child : newList) {
                        str = str + "(" + child.getItemIndex() + ")" + child.getItemContent() + "\n";
                    }
                    // Removes the last newline: right items (1)"x" and (2)"y" give "(1)x\n(2)y\n",
                    // which is trimmed to "(1)x\n(2)y".
                    str = str.substring(0, str.length() - 1);
                }
            }
            holder.tv_correct.setText(str);
        }

        // Visibility is recomputed on every bind because a reused page may carry the previous
        // question's state.
        if (act.isCanRemark()) {
            holder.tv_piyue.setVisibility(View.VISIBLE);
        } else {
            holder.tv_piyue.setVisibility(View.GONE);
        }

        // 若是单选、判断，则做处理
        final int type = model.getType();
        // Types 1 and 5 show right/wrong counters and clear tv_list. For other types the title and
        // counters are hidden, and setDefault writes the S/A/B/C/D summary into tv_list.
        if (type == 1 || type == 5) {
            holder.ll_title.setVisibility(View.VISIBLE);
            holder.tv_wrong.setVisibility(View.VISIBLE);
            holder.tv_right.setVisibility(View.VISIBLE);
            holder.tv_list.setText("");
        } else {
            holder.ll_title.setVisibility(View.GONE);
            holder.tv_wrong.setVisibility(View.GONE);
            holder.tv_right.setVisibility(View.GONE);
        }

        // A fresh adapter is created on each bind; setDefault compares against it by identity to
        // drop responses meant for an earlier binding of this page.
        final AnswerSituationAdapter adapter = new AnswerSituationAdapter(act);
        adapter.setType(type);
        adapter.setHqId(model.getHqId());
        holder.listView.setAdapter(adapter);

        setDefault(model.getId(), adapter, holder);

        setClick(holder, model, adapter);

        map.put(position, adapter);
        holderMap.put(position, holder);
    }

    private void setClick(final ViewHolder holder, final HWQuestionModel model, final AnswerSituationAdapter adapter) {
        holder.imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareCallback != null) {
                    shareCallback.onSuccess(model);
                }
            }
        });

        // When the list adapter reports a result, the stats and answers for this question are
        // reloaded into the same page.
        adapter.setResulstCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                setDefault(model.getId(), adapter, holder);
            }
        });
    }

    public AnswerSituationAdapter getChildAdapter(int position) {
        return map.get(position);
    }

    public ViewHolder getViewHolder(int position) {
        return holderMap.get(position);
    }

    /**
     * Applies the activity's remark flag to the page at position and to its neighbours at position
     * - 1 and position + 1, when holders are recorded for them.
     */
    public void setPiyue(int position) {
        ViewHolder holder = holderMap.get(position);
        ViewHolder prevHolder = null;
        ViewHolder nextHolder = null;
        if (position > 0) {
            prevHolder = holderMap.get(position - 1);
        }
        if (position < datas.size() - 1) {
            nextHolder = holderMap.get(position + 1);
        }

        if (act.isCanRemark()) {
            holder.tv_piyue.setVisibility(View.VISIBLE);
            if (prevHolder != null) {
                prevHolder.tv_piyue.setVisibility(View.VISIBLE);
            }
            if (nextHolder != null) {
                nextHolder.tv_piyue.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_piyue.setVisibility(View.GONE);
            if (prevHolder != null) {
                prevHolder.tv_piyue.setVisibility(View.GONE);
            }
            if (nextHolder != null) {
                nextHolder.tv_piyue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops with a toast when offline, or when the homework id or question id is empty. Otherwise
     * it requests the stats and student answers for this question and writes them into the holder
     * and the adapter.
     */
    public void setDefault(final String qId, final AnswerSituationAdapter adapter, final ViewHolder holder) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String hid = act.getHid();
        if (TextUtils.isEmpty(hid) | TextUtils.isEmpty(qId)) {
            ToastUtil.showShortToast("数据异常");
            return;
        }

        String url = "https://www.app.example/api/homework/getHomeworkQuestionAndStats?" +
                "hid=" + hid + "&qid=" + qId;
        // NO_CACHE makes every call hit the network, so onCacheSuccess is not expected to fire.
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (holder.listView.getAdapter() != adapter) {
                            // The page has been rebound to another question since the request.
                            return;
                        }
                        String json = response.body();
                        // Returns without touching the page when ConnectUtil.checkError reports an
                        // error for the body.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        try {
                            HomeWorkFullModel data = Convert.fromJson(json, HomeWorkFullModel.class);
                            // Only the first question in the response is used. A parse failure or
                            // an empty list is caught below and only logged, so the page keeps its
                            // previous values.
                            HWQuestionModel model = data.getQuestionList().get(0);
                            List<HWQuestionAnswers> answerses = model.getStudentAnswers();
                            Stats stats = model.getStats();
                            int type = model.getType();
                            if (stats != null) {
                                if (type == 1 || type == 5) {
                                    // 单选、判断
                                    holder.tv_right.setText("正确 " + stats.getScount());
                                    holder.tv_wrong.setText("错误 " + stats.getDcount());
                                } else {
                                    // Counts of scount=3, acount=2, bcount=0, ccount=1, dcount=4
                                    // give "S(3)  A(2)  B(0)  C(1)  D(4)".
                                    String str = "S(" + stats.getScount() + ")" +
                                            "  A(" + stats.getAcount() + ")" +
                                            "  B(" + stats.getBcount() + ")" +
                                            "  C(" + stats.getCcount() + ")" +
                                            "  D(" + stats.getDcount() + ")";
                                    holder.tv_list.setText(str);
                                }
                            }
                            dealAnswer(answerses, type, adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // Any cached response gets the same handling as a network response.
                        onSuccess(response);
                    }
                });
    }

    /**
     * Builds each student's display answer from their answer items according to the question type,
     * then hands the whole list to the adapter. Answers of other types keep their existing display
     * value.
     */
    private void dealAnswer(List<HWQuestionAnswers> answerses, int type, AnswerSituationAdapter adapter) {
        for (HWQuestionAnswers entity : answerses) {
            List<StuAnswerItem> answerItems = entity.getStudentAnswerItems();
            String answer = "";
            if (type == 1) {
                if (answerItems != null && !answerItems.isEmpty()) {
                    for (StuAnswerItem item : answerItems) {
                        // Each pass overwrites answer, so the option label of the last item is the
                        // one shown.
                        answer = Dictionary.getOptionABCD(item.getAnswerIndex());
                    }
                }
                entity.setShowAnswer(answer);
            } else if (type == 5) {
                if (answerItems != null && !answerItems.isEmpty()) {
                    for (StuAnswerItem item : answerItems) {
                        answer = item.getAnswerContent();
                    }
                }
                entity.setShowAnswer(answer);
            } else if (type == 2) {
                if (answerItems != null && !answerItems.isEmpty()) {
                    for (StuAnswerItem item : answerItems) {
                        answer = answer + item.getAnswerContent() + ",";
                    }
                }
                if (!TextUtils.isEmpty(answer)) {
                    // Drops the trailing comma: contents "a" and "b" give "a,b," and then "a,b".
                    answer = answer.substring(0, answer.length() - 1);
                }
                entity.setShowAnswer(answer);
            }
        }
        // The adapter receives the same entity objects, now carrying their display answers.
        adapter.setDatas(answerses);
    }

    public void setShareCallback(TextCallBackListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Cached view references for one pager page, stored as the page's tag and in holderMap.
     */
    public class ViewHolder {
        TextView tv_type, tv_content, tv_piyue, tv_right, tv_wrong, tv_list, tv_correct;
        ImageView imv_omit;
        ListView listView;
        LinearLayout ll_title, ll_container;

        ViewHolder() {
        }
    }

}
