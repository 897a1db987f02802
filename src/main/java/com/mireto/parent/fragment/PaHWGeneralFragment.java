/*
 * Shows a child's homework answers to a parent. The question list lives in the host activity's
 * datas field. initView displays it through StuASAdapter, or through StudentASAdapter when the
 * activity's homework status is 2. initDatas fetches the homework by homework id and child id
 * whenever the fragment resumes or is shown again. It runs each question through
 * SpannerUtil.dealContent and refills that shared list. Tapping an item in either adapter opens
 * QuestionPreviewActivity at its position; hiding the fragment stops the shared InstancePlayer.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.parent.activity.QuestionPreviewActivity;
import com.mireto.student.adapter.StuASAdapter;
import com.mireto.teacher.adapter.StudentASAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.util.List;

public class PaHWGeneralFragment extends Fragment {
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private ListView listview;
    private Context mContext;
    private StuASAdapter adapter;
    /**
     * Used instead of adapter when the homework status is 2; only one of the two is created.
     */
    private StudentASAdapter adapter2;

    private View view;
    /**
     * The host activity also owns the question list, act.datas, that both adapters display.
     */
    private ParentCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a ParentCommonActivity, which supplies the homework id
        // and status.
        act = (ParentCommonActivity) getActivity();
        mContext = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_hw_general, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume and whenever the fragment is shown again.
        initDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        } else {
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_gen_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("作业");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        listview = (ListView) view.findViewById(R.id.edu_f_stu_gen_list);
        // The status is read here once; every later branch repeats the same test, so each step
        // uses whichever adapter was created here.
        if (act.getHwStatus() != 2) {
            adapter = new StuASAdapter(mContext, act.datas);
            listview.setAdapter(adapter);
        } else {
            adapter2 = new StudentASAdapter(mContext, act.datas);
            listview.setAdapter(adapter2);
        }


        setClick();
    }

    private void initDatas() {
        // Without a network only a toast is shown and the list keeps its last contents.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String hid = act.getHid();
        // The child's id comes from shared preferences under the key ChildId.
        String url = "https://api.edu-service.example/api/homework/getStudentHomework?hid=" + hid + "&sid=" + SharedPreferencesUtil.getString(mContext, "ChildId");
        GetRequest request = OkGo.get(url).cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // On a reported error the displayed list is left unchanged.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                // Any exception while parsing is printed and ends the update.
                try {
                    StudentAnswerInfo info = Convert.fromJson(json, StudentAnswerInfo.class);
                    List<QuestionModel> list = info.getQaListPage().getList();
                    // A null or empty list leaves act.datas as it was, so earlier answers stay on
                    // screen.
                    if (list != null && list.size() > 0) {
                        // Cleared and refilled in place, so the list object given to the adapter
                        // in initView stays the one being filled.
                        act.datas.clear();
                        for (QuestionModel e : list
                                ) {
                            // Null entries are skipped; the others pass through
                            // SpannerUtil.dealContent with the current adapter before being added.
                            if (e != null) {
                                if (act.getHwStatus() != 2) {
                                    SpannerUtil.dealContent(mContext, e, adapter);
                                } else {
                                    SpannerUtil.dealContent(mContext, e, adapter2);
                                }
                                act.datas.add(e);
                            }
                        }
                        if (act.getHwStatus() != 2) {
                            adapter.setDatas(act.datas);
                        } else {
                            adapter2.setDatas(act.datas);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        // Only the adapter built in initView is non-null, so exactly one callback is set.
        if (adapter2 != null) {
            adapter2.setCallback(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    // Both callbacks open QuestionPreviewActivity the same way, with the homework
                    // id, the tapped position and status 3; non-Integer payloads are ignored.
                    if (o instanceof Integer) {
                        int position = Integer.valueOf(o.toString());
                        Intent intent = new Intent();
                        intent.setClass(mContext, QuestionPreviewActivity.class);
                        intent.putExtra("hid", act.getHid());
                        intent.putExtra("position", position);
                        intent.putExtra("status", 3);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        if (adapter != null) {
            adapter.setCallback(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    if (o instanceof Integer) {
                        int position = Integer.valueOf(o.toString());
                        Intent intent = new Intent();
                        intent.setClass(mContext, QuestionPreviewActivity.class);
                        intent.putExtra("hid", act.getHid());
                        intent.putExtra("position", position);
                        intent.putExtra("status", 3);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
}
