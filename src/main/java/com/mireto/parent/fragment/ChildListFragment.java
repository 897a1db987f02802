/*
 * Lists the children bound to the parent whose id is stored as userId, and lets the parent set one
 * as default or unbind one, each after confirming in a shared popup. initDatas posts that userId
 * and fills either the list or a placeholder text. The adapter reports taps through two callbacks
 * that carry a child id. Setting a default stores the id under "ChildId" in shared preferences,
 * returns result 201 with a refresh extra from the host MeSettingActivity and finishes it.
 * Unbinding clears the stored ChildId when it matches and then reloads the list. The host's
 * refresh flag decides whether the list reloads when the fragment is shown again.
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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.parent.adapter.ChildListAdapter;
import com.mireto.parent.entity.DefaultChild;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长绑定的学生列表
 */
public class ChildListFragment extends Fragment {
    private Context mContext;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_placeholder;
    private ListView lv_child;
    private ChildListAdapter adapter;
    private View view;
    private List<DefaultChild> datas = new ArrayList<>();
    /**
     * One popup is reused for both confirmations; each tap resets its title and its right-button
     * callback before it acts.
     */
    private NormalPopuwindow pop;
    /**
     * Used to read and clear the host's refresh flag, switch its fragments, set its result and
     * finish it.
     */
    private MeSettingActivity act;
    private TextView tv_bind;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Because of this cast, the fragment can only be attached to a MeSettingActivity.
        act = (MeSettingActivity) getActivity();
    }

    /**
     * 重新显示时按需刷新数据
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again reloads only when the host's refresh flag is true. The bind
        // button sets that flag to false before leaving this screen.
        if (!hidden) {
            boolean isRefresh = act.isRefresh();
            if (isRefresh) {
                initDatas();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so initView runs once per instance, and with it
        // the first request and the listener setup.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_child_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_pa_cl_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("学生信息");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_placeholder = view.findViewById(R.id.edu_f_pa_placeHolder);
        lv_child = view.findViewById(R.id.edu_f_stu_gen_list);
        adapter = new ChildListAdapter(mContext, datas);
        lv_child.setAdapter(adapter);
        // The popup is built with the host activity, so act must already be set by onAttach.
        pop = new NormalPopuwindow(act);
        tv_bind = view.findViewById(R.id.edu_f_pa_tv_bind);
        initDatas();
        setClick();
    }

    private void initDatas() {
        // With no network a toast is shown and the list and placeholder keep their current state.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        //请求参数
        params.put("id", SharedPreferencesUtil.getString(mContext, "userId"));
        //发送请求
        PostRequest<String> request = OkGo.<String>post("https://www.edu-service.example/api/user/getAllChildrenOfParent")
                .params(params)
                .cacheKey("ChildHWFragment_defaultChild_" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                boolean isTurnedOut = ConnectUtil.checkError(mContext, result, false);
                // When ConnectUtil.checkError returns true, the response is dropped and the screen
                // is left as it was.
                if (isTurnedOut) return;
                List<DefaultChild> childs = Convert.jsonToList(result, DefaultChild[].class);
                // An empty result shows the placeholder and hides the list, but leaves datas and
                // the adapter as they were.
                if (childs.isEmpty()) {
                    tv_placeholder.setVisibility(View.VISIBLE);
                    tv_placeholder.setText("未绑定小孩");
                    lv_child.setVisibility(View.GONE);
                } else {
                    lv_child.setVisibility(View.VISIBLE);
                    tv_placeholder.setVisibility(View.GONE);
                    // Rows are replaced rather than appended, so each reload shows exactly the
                    // children the server returned.
                    datas.clear();
                    datas.addAll(childs);
                    adapter.setDatas(datas);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a failed request the placeholder shows a failure text in place of the list.
                tv_placeholder.setVisibility(View.VISIBLE);
                tv_placeholder.setText("请求失败");
                lv_child.setVisibility(View.GONE);
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity, not only this fragment.
                act.finish();
            }
        });
        adapter.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // The adapter passes the child id as a String; any other payload is ignored.
                if (o instanceof String) {
                    String childId = (String) o;
                    pop.setTitle("将该学生设为默认，查看学生的作业/考试?");
                    pop.showAtLocation(view);
                    // The right button runs setDefault with the id captured for this tap,
                    // replacing the callback set by any earlier tap.
                    pop.setRightCallback(new PopCallBack() {
                        @Override
                        public void onSuccess() {
                            setDefault(childId);
                        }
                    });
                }
            }
        });
        adapter.setMoveCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof String) {
                    String childId = (String) o;
                    pop.setTitle("确定和该学生解除绑定吗？");
                    pop.showAtLocation(view);
                    // Confirming runs removeChild for the id captured here; cancelling sends no
                    // request.
                    pop.setRightCallback(new PopCallBack() {
                        @Override
                        public void onSuccess() {
                            removeChild(childId);
                        }
                    });
                }
            }
        });
        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the host's refresh flag before asking it to switch fragments.
                act.setRefresh(false);
                act.switchFragment(7);
            }
        });
    }

    /**
     * 解除绑定
     *
     * @param childId
     */
    private void removeChild(String childId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        //请求参数
        params.put("parentId", SharedPreferencesUtil.getString(mContext, "userId"));
        //student
        params.put("studentId", childId);
        //发送请求
        PostRequest<String> request = OkGo.<String>post("https://www.edu-service.example/api/user/unbindChildOfParent")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                boolean isTurnedOut = ConnectUtil.checkError(mContext, result, false);
                // A true result from checkError ends the callback with no toast.
                if (isTurnedOut) return;
                CommonResult model = Convert.fromJson(result, CommonResult.class);
                // A body that does not parse into a CommonResult is ignored with no toast. Status
                // 200 counts as success, and any other status shows the failure toast.
                if (model != null) {
                    if (model.getStatus() == 200) {
                        //解绑成功之后更新SharedPreferences
                        if (childId.equals(SharedPreferencesUtil.getString(mContext, "ChildId"))) {
                            SharedPreferencesUtil.putString(mContext, "ChildId", "");
                        }
                        ToastUtil.showShortToast("解绑成功");
                        // Reloading after success drops the unbound child from the list.
                        initDatas();
                    } else {
                        ToastUtil.showShortToast("解绑失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network or server failure shows the same toast as a non-200 status.
                ToastUtil.showShortToast("解绑失败");
            }
        });
    }

    /**
     * 设为默认
     *
     * @param childId
     */
    private void setDefault(String childId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        //请求参数
        params.put("parentId", SharedPreferencesUtil.getString(mContext, "userId"));
        //student
        params.put("childId", childId);
        //发送请求
        PostRequest<String> request = OkGo.<String>post("https://www.edu-service.example/api/user/setDefaultStudentOfParent")
                .params(params)
                .cacheKey("ChildHWFragment_defaultChild_" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                boolean isTurnedOut = ConnectUtil.checkError(mContext, result, false);
                // A true result from checkError ends the callback without changing the stored
                // default.
                if (isTurnedOut) return;
                CommonResult model = Convert.fromJson(result, CommonResult.class);
                if (model != null) {
                    // Only status 200 has an effect; any other status, or an unparsable body, ends
                    // silently with no toast.
                    if (model.getStatus() == 200) {
                        //设为默认成功之后，更新SharedPreferences
                        SharedPreferencesUtil.putString(mContext, "ChildId", childId);
                        Intent mIntent = new Intent();
                        mIntent.putExtra("refresh", true);
                        // Result code 201 with refresh set to true is returned to whatever started
                        // the host activity, and the host is then finished. This fragment's list
                        // is therefore not reloaded.
                        act.setResult(201, mIntent);
                        act.finish();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only a failed request shows this toast; a non-200 status shows nothing.
                ToastUtil.showShortToast("设为默认失败");
            }
        });
    }
}
