/*
 * Shows a homework's questions one per page in a ViewPager so a teacher can review answers and
 * grade selected students. initDatas fetches the homework by the activity's hid, keeps the
 * non-null questions in datas, hands them to AnsStatusAdapter and jumps to the activity's
 * position. setCount keeps the "n/total" label and the prev/next buttons in step with the page
 * shown. The header button toggles remark mode on the current page's child adapter, tv_judge opens
 * RemarksPop for that page's question and checked students, and the pop's left callback posts the
 * score through sendScore. Switching pages resets remark mode, and switching pages or hiding the
 * fragment stops the shared audio player.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.AnsStatusAdapter;
import com.mireto.teacher.adapter.AnswerSituationAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.HomeWorkFullModel;
import com.mireto.teacher.view.RemarksPop;

import java.util.ArrayList;
import java.util.List;

public class AnsStatusFragment extends Fragment {
    private View view;
    private Context mContext;
    private ImageView imv_back;
    private TextView tv_right;
    private TextView tv_judge;
    private LinearLayout ll_bottom;
    private LinearLayout ll_result;
    private TextView tv_next;
    private TextView tv_count;
    private TextView tv_last;
    private TextView tv_checkNum;//已选择人数
    private ViewPager viewPager;
    /**
     * Holds the non-null questions from the last successful fetch in server order; the page index
     * equals the list index, which the tv_judge handler relies on when it calls datas.get with the
     * current item.
     */
    private List<HWQuestionModel> datas = new ArrayList<>();
    private AnsStatusAdapter reAdapter;
    private QuestionCommonActivity act;
    /**
     * Goes false after the first prev/next click, so the pager is made focusable and given focus
     * only once before arrowScroll is used.
     */
    private boolean isFirst = true;//是否是第一次点击viewpager翻页
    /**
     * One flag shared by all pages; onPageSelected sets it to false, so each newly selected page
     * starts outside remark mode.
     */
    private boolean isRemarking = false;//是否在批阅状态
    private RemarksPop pop;
    /**
     * hqId, qId and userIds are captured from the current page when tv_judge opens the pop, then
     * read by the pop callback and sendScore; they keep the last judged question's values until
     * the next tv_judge click.
     */
    private String hqId;
    private String qId;
    private List<String> userIds;//学生IDs
    private SharePop sharePop;//分享

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity is a QuestionCommonActivity, whose
        // position, hid and remark flag the whole fragment reads.
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so the layout is inflated and initView,
        // including the network fetch, runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_ans_status, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the pager is resynced to the activity's current position, which may
        // have changed while this fragment was hidden.
        if (!hidden) {
            int position = act.getPosition();
            if (!datas.isEmpty()) {
                // Ignores a position outside the loaded list; with 3 questions, position 5 leaves
                // the pager where it is.
                if (position < datas.size()) {
                    viewPager.setCurrentItem(act.getPosition(), false);
                    setCount();
                }
            }
            // When remarking is allowed, setPiyue is called on the current page and its child
            // adapter is redrawn so the page reflects that state.
            if (tv_right != null && act.isCanRemark()) {
                tv_right.setVisibility(View.VISIBLE);
                if (viewPager != null) {
                    if (reAdapter != null) {
                        int num = viewPager.getCurrentItem();
                        AnswerSituationAdapter adap = reAdapter.getChildAdapter(num);
                        if (adap != null) {
                            reAdapter.setPiyue(num);
                            adap.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                tv_right.setVisibility(View.INVISIBLE);
            }


        } else {//隐藏时停止音频播放
            // Stops audio started from the pages so it does not keep playing behind other
            // fragments.
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_answer_situation_head);
        TextView textView = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        textView.setText("答题情况");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("批阅");
        //适配状态栏
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_bottom = (LinearLayout) view.findViewById(R.id.edu_f_stu_que_ll_bottom);
        ll_result = (LinearLayout) view.findViewById(R.id.edu_f_anstatus_ll_bottom);
        tv_last = (TextView) view.findViewById(R.id.edu_f_stu_last_question);
        tv_count = (TextView) view.findViewById(R.id.edu_f_stu_question_count);
        tv_next = (TextView) view.findViewById(R.id.edu_f_stu_next_question);
        tv_checkNum = (TextView) view.findViewById(R.id.edu_f_ans_status_checknum);
        tv_judge = (TextView) view.findViewById(R.id.edu_f_ans_status_judge);
        viewPager = (ViewPager) view.findViewById(R.id.edu_f_tea_viewpager);
        // AnsStatusAdapter exposes one AnswerSituationAdapter per page through
        // getChildAdapter(position); most callers below treat a null result as "page not ready"
        // and do nothing.
        reAdapter = new AnsStatusAdapter(act);
        viewPager.setAdapter(reAdapter);
        //分享
        sharePop = new SharePop(act);
        pop = new RemarksPop(act);
        if (act.isCanRemark()) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.INVISIBLE);
        }
        initDatas();
        setClick();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String hid = act.getHid();
        //查题
        String url = "https://edu-api.example/api/homework/get?id=" + hid;
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheKey("QuestionGeneralFragment_questionList" + hid)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError returns true the handler stops, leaving datas and the pager as
                // they were.
                boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                if (isError) {
                    return;
                }
                HomeWorkFullModel allData = Convert.fromJson(json, HomeWorkFullModel.class);
                if (allData == null) {
                    return;
                }
                List<HWQuestionModel> questionList = allData.getQuestionList();
                if (questionList == null) {
                    return;
                }
                // A null questionList returns early and keeps the previous list; null entries are
                // skipped so page indexes match adapter items.
                datas.clear();
                for (HWQuestionModel one : questionList) {
                    if (one != null) {
                        datas.add(one);
                    }
                }
                reAdapter.setDatas(datas);
                // Restores the activity's page once data arrives; setCount then shows "2/5" for
                // position 1 of 5 questions.
                viewPager.setCurrentItem(act.getPosition(), false);
                setCount();//设置题数
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回概况页面
                act.switchFragment(1);
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                final AnswerSituationAdapter adapter = reAdapter.getChildAdapter(position);
                if (adapter == null) {
                    return;
                }
                // Only the current page's child adapter is toggled; in remark mode the prev/next
                // bar is swapped for the result bar, and a swipe still leaves remark mode through
                // onPageSelected.
                isRemarking = (!isRemarking);
                adapter.setRemarking(isRemarking);
                if (isRemarking) {
                    tv_right.setText("取消");
                    ll_bottom.setVisibility(View.GONE);
                    ll_result.setVisibility(View.VISIBLE);

                } else {
                    tv_right.setText("批阅");
                    ll_bottom.setVisibility(View.VISIBLE);
                    ll_result.setVisibility(View.GONE);
                }
                //编辑模式下能查看有多少人被选择
                adapter.setCallBack(new TextCallBackListener() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result instanceof Integer) {
                            int i = (int) result;
                            tv_checkNum.setText("已选择" + i + "个");
                        }
                    }
                });
            }
        });
        tv_judge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewPager.getCurrentItem();
                // Expects loaded data and an existing child adapter for this page; userIds is the
                // adapter's checked students at the moment of the click.
                HWQuestionModel model = datas.get(position);
                AnswerSituationAdapter adapter = reAdapter.getChildAdapter(position);
                hqId = model.getHqId();
                qId = model.getId();
                userIds = adapter.getCheckUser();
                int type = model.getType();
                // Types 1 and 5 open the pop in single mode; every other type opens it in multiple
                // mode.
                if (type == 1 || type == 5) {
                    pop.setMultiple(false);
                } else {
                    pop.setMultiple(true);
                }
                pop.showAtLocation(act.getWindow().getDecorView());
            }
        });
        pop.setLeftCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                //提交评分结果
                if (result instanceof String) {
                    String score = result.toString();
                    // Drops the score when tv_judge has not yet captured a question, since both
                    // ids come only from that click.
                    if (TextUtils.isEmpty(hqId) || TextUtils.isEmpty(qId)) {
                        return;
                    }
                    sendScore(score, qId);
                }
            }
        });

        //下一道题
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager is given focus once so that arrowScroll can move it from this button.
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                // arrowScroll moves one page and does nothing past either end; setCount runs here,
                // and onPageSelected runs it again when the page actually changes.
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                setCount();
            }
        });
        tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_LEFT);
                setCount();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //切换页面时退出批阅状态
                isRemarking = false;
                // Restores the same header and bottom-bar state as the non-remark branch of the
                // tv_right click, starting from the newly selected page's adapter.
                AnswerSituationAdapter adapter = reAdapter.getChildAdapter(position);
                if (adapter != null) {
                    adapter.setRemarking(isRemarking);
                }
                tv_right.setText("批阅");
                ll_bottom.setVisibility(View.VISIBLE);
                ll_result.setVisibility(View.GONE);
                setCount();
                //前一页停止音频播放
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A page passes its question model here to share it; the share target carries the
        // question's id, its type, and its content as the title.
        reAdapter.setShareCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof HWQuestionModel) {
                    HWQuestionModel model = (HWQuestionModel) result;
                    //分享
                    ShareEntity target = new ShareEntity();
                    target.setQuestionId(model.getId());
                    target.setQuestionType(model.getType());
                    target.setTitle(model.getContent());
                    target.setAttType("question");
                    sharePop.setTarget(target);
                    sharePop.showAtLocation(viewPager);
                }
            }
        });
    }

    /**
     * Posts one score for every student in userIds on the current homework question; qId is kept
     * so the page can be redrawn for that question after success.
     */
    private void sendScore(String score, final String qId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // userIds is read here without a null check, so tv_judge must have run first; an empty
        // selection sends nothing.
        if (userIds.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(hqId)) {
            return;
        }
        // Joins ids with commas: [a, b, c] becomes "a,b,c" once the loop's trailing comma is cut
        // off.
        String sIds = "";
        for (String str : userIds) {
            sIds = sIds + str + ",";
        }
        if (!TextUtils.isEmpty(sIds)) {
            sIds = sIds.substring(0, sIds.length() - 1);
        }
        //批阅
        String url = "https://edu-api.example/api/teacher/rank";
        HttpParams params = new HttpParams();
        params.put("hqId", hqId);
        params.put("sid", sIds);
        params.put("rank", score);
        PostRequest<String> request = OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                if (isError) {
                    return;
                }
                CommonResult result = Convert.fromJson(json, CommonResult.class);
                if (result == null) {
                    return;
                }
                // Only status 200 counts as success; any other status ends without a message once
                // checkError has passed.
                if (result.getStatus() == 200) {
                    ToastUtil.showShortToast("已更改判定");
                    act.setRefresh(true);//标识在答题概况页面需要刷新数据
                    //更新一下fragment
                    int position = viewPager.getCurrentItem();
                    AnswerSituationAdapter adapter = reAdapter.getChildAdapter(position);
                    reAdapter.setDefault(qId, adapter, reAdapter.getViewHolder(position));
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport failure shows a generic "请求失败" toast after the base callback's
                // handling.
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    /**
     * 设置题数
     */
    private void setCount() {
        // Shows the 1-based position over the total, e.g. item 0 of 4 gives "1/4"; prev is hidden
        // on the first page, next on the last, and both when there is one question. With no data
        // the label reads "1/0" and the first-page branch applies.
        tv_count.setText(viewPager.getCurrentItem() + 1 + "/" + datas.size());
        if (datas.size() == 1) {
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        } else if (viewPager.getCurrentItem() == 0) {
            tv_last.setVisibility(View.INVISIBLE);
            tv_next.setVisibility(View.VISIBLE);
        } else if (viewPager.getCurrentItem() == datas.size() - 1) {
            tv_last.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.INVISIBLE);
        } else {
            tv_last.setVisibility(View.VISIBLE);
            tv_next.setVisibility(View.VISIBLE);
        }
    }

}
