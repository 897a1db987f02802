/*
 * Shows one row per student answer to a homework question and lets the teacher either open a
 * student's detail view or grade answers through a shared remark popup. setDatas fills the
 * adapter's list, and getView binds each row through wrapView and setClick, both of which read the
 * shared isRemarking and type fields and the host activity. While remarking is on, tapping a row
 * or its edit area toggles that entity's check flag and reports the checked count. Otherwise the
 * popup's left callback posts the chosen rank with hqId and the student's userId, so hqId must be
 * set before grading and setType before rows are bound.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionAnswers;
import com.mireto.teacher.view.CircleImageView;
import com.mireto.teacher.view.RemarksPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明： 已答学生列表 adapter
 */

public class AnswerSituationAdapter extends BaseAdapter {

    /**
     * Adapter-owned list; setDatas refills it, while setCheck mutates the HWQuestionAnswers
     * objects in place, so check flags live on the entities themselves.
     */
    private List<HWQuestionAnswers> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private QuestionCommonActivity act;
    /**
     * One popup shared by every row; the row being graded is stored in it with setTarget and read
     * back when its left button fires.
     */
    private RemarksPop pop;
    /**
     * When true, rows show a checkbox and every tap toggles selection instead of navigating or
     * opening the popup.
     */
    private boolean isRemarking;
    /**
     * Receives the number of checked rows after each toggle.
     */
    private TextCallBackListener callBack;
    /**
     * Question type: 1 and 5 show the answer text colored by rank, and any other value shows a
     * letter grade plus the answer content.
     */
    private int type;
    /**
     * Sent with every grade; while it is empty, results from the popup are not submitted.
     */
    private String hqId;
    /**
     * Notified only after the server accepts a grade with status 200.
     */
    private PopCallBack ResulstCallBack;

    public AnswerSituationAdapter(QuestionCommonActivity act) {
        this.pop = new RemarksPop(act);
        this.act = act;
        mContext = act.getApplicationContext();
        inflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<HWQuestionAnswers> datas) {
        this.data.clear();
        this.data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new layout and holder are built only when no recycled view is offered; the holder is
        // kept as the view's tag for reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_i_answer_situation, null);
            ViewHolder holder = new ViewHolder();
            // The row layout's root is itself the LinearLayout that takes row taps.
            holder.linearLayout = (LinearLayout) view;
            holder.imv_check = (ImageView) view.findViewById(R.id.edu_f_answer_check);
            holder.photo = (CircleImageView) view.findViewById(R.id.edu_f_answer_photo);
            holder.tv_name = (TextView) view.findViewById(R.id.edu_f_answer_name);
            holder.tv_answer = (TextView) view.findViewById(R.id.edu_f_answer_object);
            holder.ll_edit = (RelativeLayout) view.findViewById(R.id.edu_i_answer_edit);
            holder.tv_score = (TextView) view.findViewById(R.id.edu_f_answer_score);
            holder.imv_remark = view.findViewById(R.id.edu_f_v_has_remark);
            holder.tv_content = (TextView) view.findViewById(R.id.edu_f_subject_content);
            view.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        final HWQuestionAnswers entity = data.get(i);
        // Binding and listener setup run on every call, so a recycled row is rebound to this
        // position's entity.
        wrapView(holder, entity);
        setClick(holder, entity);
        return view;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView tv_name;//答题人员名字
        TextView tv_answer;//答案
        CircleImageView photo;
        ImageView imv_check;
        TextView tv_score;
        View imv_remark;
        RelativeLayout ll_edit;
        TextView tv_content;
    }

    private void wrapView(ViewHolder holder, HWQuestionAnswers entity) {
        // The photo is reset to the default image each time, so a recycled row shows no earlier
        // image.
        holder.photo.setImageResource(R.mipmap.edu_photo);
        //姓名
        SpaceUtil.initText(holder.tv_name, entity.getName());
        //复选框
        if (isRemarking) {
            holder.imv_check.setVisibility(View.VISIBLE);
            if (entity.isCheck()) {
                holder.imv_check.setImageResource(R.mipmap.edu_check_green);
            } else {
                holder.imv_check.setImageResource(R.mipmap.edu_checkbox_empty);
            }
        } else {
            holder.imv_check.setVisibility(View.GONE);
        }
        //点评
        if (act.isCanRemark())
            holder.ll_edit.setVisibility(View.VISIBLE);
        else
            holder.ll_edit.setVisibility(View.GONE);
        //查看答案or得分
        Float rank = 0f;
        // Prefers newRank and shows the remark marker when it exists, else uses rank, else 0; e.g.
        // newRank null and rank 0.5 gives 0.5 with the marker hidden, while newRank 0.75 gives
        // 0.75 shown regardless of rank.
        if (entity.getNewRank() == null) {
            holder.imv_remark.setVisibility(View.GONE);
            if (entity.getRank() != null)
                rank = entity.getRank();
        } else {
            rank = entity.getNewRank();
            holder.imv_remark.setVisibility(View.VISIBLE);
        }
        if (type == 1 || type == 5) {
            holder.tv_content.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(entity.getShowAnswer()))
                holder.tv_answer.setText(entity.getShowAnswer());
            else
                holder.tv_answer.setText("");
            // Only ranks exactly 0 and 1 set a color here; any other value sets none.
            if ((rank).floatValue() == 0f)//错的
                holder.tv_answer.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            else if ((rank).floatValue() == 1f)//对的
                holder.tv_answer.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
            holder.tv_score.setVisibility(View.GONE);
        } else {
            // Other types show the letter from getScore, and an empty answer hides the content
            // view entirely.
            holder.tv_score.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_score.setText("" + getScore(rank));
            if (!TextUtils.isEmpty(entity.getShowAnswer()))
                holder.tv_content.setText(entity.getShowAnswer());
            else
                holder.tv_content.setVisibility(View.GONE);
        }
    }

    /**
     * Maps rank in quarter steps by exact float equality: 0 to D, 0.25 to C, 0.5 to B, 0.75 to A,
     * 1 to S; any other value, such as 0.3, yields an empty string. Quarters are exact in binary
     * floating point, so equality holds for ranks stored as those values.
     */
    private String getScore(Float rank) {
        String socre = "";
        if (rank.floatValue() == 0f)//错的
            socre = "D";
        else if (rank.floatValue() == 0.25f)
            socre = "C";
        else if (rank.floatValue() == 0.5f)
            socre = "B";
        else if (rank.floatValue() == 0.75f)
            socre = "A";
        else if (rank.floatValue() == 1f)//对的
            socre = "S";
        return socre;
    }

    private void setClick(ViewHolder holder, final HWQuestionAnswers entity) {
        // Outside remarking mode a row tap hands the student's id and name to the activity before
        // switching to fragment 6.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRemarking) {
                    setCheck(entity);
                } else {
                    act.setSid(entity.getUserId());
                    act.setsName(entity.getName());
                    act.switchFragment(6);
                }
            }
        });
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRemarking) {
                    setCheck(entity);
                } else {
                    pop.setTarget(entity);
                    pop.showAtLocation(act.getWindow().getDecorView());
                }
            }
        });
        // Reassigned on every bind, but it reads the entity from pop.getTarget(), so it grades
        // whichever row last opened the popup rather than the row being bound.
        pop.setLeftCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                //提交评分
                if (o instanceof String) {
                    String result = o.toString();
                    final HWQuestionAnswers target = pop.getTarget();
                    if (!TextUtils.isEmpty(hqId))
                        sendScore(target.getUserId(), result);
                }
            }
        });
    }

    /**
     * 提交评分
     */
    private void sendScore(String userId, String rank) {
        // Posts hqId, sid and rank with caching off; offline it only shows a toast. On status 200
        // it marks the activity for refresh and fires ResulstCallBack, but this adapter's rows are
        // not changed here.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.learnhub.example/api/teacher/rank";
        HttpParams param = new HttpParams();
        param.put("hqId", hqId, new boolean[0]);
        param.put("sid", userId, new boolean[0]);
        param.put("rank", rank, new boolean[0]);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(param)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError reports failure bodies itself; a true result ends processing.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error)
                            return;
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("已更改判定");
                                act.setRefresh(true);
                                if (ResulstCallBack != null)
                                    ResulstCallBack.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }

    /**
     * Collects user ids of checked rows in list order; empty when none are checked.
     */
    public List<String> getCheckUser() {
        List<String> list = new ArrayList<>();//符合要求的userId的List
        for (HWQuestionAnswers user : data) {
            if (user.isCheck()) {
                list.add(user.getUserId());
            }
        }
        return list;
    }

    private void setCheck(HWQuestionAnswers entity) {
        // Recounts all checked rows after toggling instead of keeping a running total; e.g. with 2
        // checked, checking a third reports 3.
        boolean isCheck = entity.isCheck();
        entity.setCheck(!isCheck);
        if (null != callBack) {
            int i = 0;
            for (HWQuestionAnswers child : data) {
                if (child.isCheck())
                    i++;
            }
            callBack.onSuccess(i);
        }
        notifyDataSetChanged();
    }

    public void setRemarking(boolean remarking) {
        isRemarking = remarking;
        // Rebinds all rows so checkboxes appear or vanish; check flags on entities are kept across
        // mode changes.
        notifyDataSetChanged();
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setResulstCallBack(PopCallBack resulstCallBack) {
        ResulstCallBack = resulstCallBack;
    }


    public void setType(int type) {
        this.type = type;
        // Types 1 and 5 clear the popup's multiple flag and all others set it; no notify is made,
        // so visible rows pick up the new type only on their next bind.
        if (pop != null) {
            if (type == 1 || type == 5)
                pop.setMultiple(false);
            else pop.setMultiple(true);
        }
    }

    public void setHqId(String hqId) {
        this.hqId = hqId;
    }
}
