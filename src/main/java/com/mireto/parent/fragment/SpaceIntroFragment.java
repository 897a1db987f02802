/*
 * Edits the description text of a public space inside the SpaceManagerActivity that hosts it,
 * which supplies the current text, the user's permission level and the space id. Both first
 * inflation and being shown again load the activity's text into the editor and save it as the
 * baseline, then allow editing only for permission values 0 and 1. A text watcher shows the save
 * button only while the text differs from that baseline. Saving posts the trimmed text; a
 * status-200 reply posts a RefreshManagerEvent, shows a toast and switches back to fragment 1.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.RefreshManagerEvent;
import com.mireto.teacher.callback.EduCallback;

import org.greenrobot.eventbus.EventBus;

public class SpaceIntroFragment extends Fragment {

    private View view;
    private SpaceManagerActivity act;

    private ImageView imv_back;
    private TextView tv_title;
    private TextView tv_right;

    private EditText editText;

    private Context mContext;
    /**
     * Baseline text loaded from the activity, compared with the editor to decide whether the save
     * button shows.
     */
    private String value;

    //得到上下文
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host to be a SpaceManagerActivity; any other activity throws
        // ClassCastException here.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the activity's text each time the fragment is shown, so edits saved elsewhere
        // or left unsaved are not carried over.
        if (!hidden) {
            if (editText != null && tv_right != null) {
                editText.setText(act.getInfo());
                value = act.getInfo();
                // Hidden after setText because the watcher has just compared the new text against
                // the old baseline and may have shown the button.
                tv_right.setVisibility(View.INVISIBLE);
                // Permission -1 or any value of 2 or more leaves the text read-only; for example 1
                // allows editing and 2 does not.
                if (act.getAuth() != -1) {
                    if (act.getAuth() < 2) {
                        editText.setEnabled(true);
                        tv_right.setText("保存");
                    } else editText.setEnabled(false);
                } else editText.setEnabled(false);
            }
        }
    }

    //复写的方法
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so initView and its listeners are set up only once per
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_exam_pb, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_exam_pb_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("人人通介绍");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        editText = view.findViewById(R.id.edu_f_exam_pb_et);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview); // 设置头部的沉浸
        editText.setText(act.getInfo());
        value = act.getInfo();
        tv_right.setVisibility(View.INVISIBLE);
        if (act.getAuth() != -1) {
            if (act.getAuth() < 2) {
                editText.setEnabled(true);
                tv_right.setText("保存");
            } else editText.setEnabled(false);
        } else editText.setEnabled(false);
        // Listeners are added after the initial setText, so loading the text does not fire the
        // watcher.
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, editText);
                act.switchFragment(1);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the untrimmed text, so adding a trailing space shows the button even
                // though the save sends the trimmed text.
                if (TextUtils.equals(s.toString(), value)) tv_right.setVisibility(View.INVISIBLE);
                else tv_right.setVisibility(View.VISIBLE);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, editText);
                // An empty editor sends an empty description, which clears it on the server.
                if (TextUtils.isEmpty(editText.getText())) EditInfo("");
                else {
                    String info = editText.getText().toString().trim();
                    EditInfo(info);
                }

            }
        });
    }

    private void EditInfo(String info) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // No request is sent while the activity has no public space id.
        if (TextUtils.isEmpty(act.getPublicId())) return;

        String url = "https://www.school-space.example/api/space/public/edit";
        HttpParams params = new HttpParams();
        params.put("publicId", act.getPublicId());
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("description", info);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) return;
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info != null) {
                    // Only status 200 counts as success; a reply that cannot be parsed shows the
                    // failure toast instead.
                    if (info.getStatus() == 200) {
                        // Type 0 tells RefreshManagerEvent listeners to reload.
                        EventBus.getDefault().post(new RefreshManagerEvent(0));
                        ToastUtil.showShortToast("修改成功");
                        act.switchFragment(1);
                    }
                } else ToastUtil.showShortToast("修改失败");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }


}
