/*
 * Lets the user change the visibility scope of the resources chosen in SpaceManagerActivity. The
 * host supplies prids and the current scope, read once in initView before the three fixed options
 * are built, and the option matching the scope starts checked. On confirm, the checked scope and
 * prids are posted to the server. A status of 200 finishes the activity and posts
 * RefreshFileEvent(0) on EventBus.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpacePowerAdapter;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.parent.entity.SpacePowerEntity;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpacePowerFragment extends Fragment {
    private SpaceManagerActivity act;
    private Context mContext;
    private View view;
    private List<SpacePowerEntity> datas = new ArrayList<>();
    private SpacePowerAdapter adapter;
    private String prids;
    private int scope;

    private ImageView imv_back;
    private TextView tv_right;
    private ListView listview;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SpaceManagerActivity, or this cast throws.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_power, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_exam_pb_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("修改权限");
        tv_right.setText("确定");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        listview = view.findViewById(R.id.edu_f_space_power_listview);

        adapter = new SpacePowerAdapter(mContext, datas);
        listview.setAdapter(adapter);

        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        // Read before initDatas, which uses scope to choose the checked option.
        prids = act.getPrids();
        scope = act.getScope();

        initDatas();

        setClick();
    }


    private void initDatas() {
        datas.clear();
        // The first argument is the scope value sent to the server, so the options map to scopes
        // 1, 2 and 3.
        datas.add(new SpacePowerEntity(1, "管理员可见", false));
        datas.add(new SpacePowerEntity(2, "公开可分享", false));
        datas.add(new SpacePowerEntity(3, "公开可浏览", false));

        // Scope 3 checks the third option; any value other than 1, 2 or 3, including 0, falls back
        // to the first.
        if (scope == 1) {
            datas.get(0).setCheck(true);
        } else if (scope == 2) {
            datas.get(1).setCheck(true);
        } else if (scope == 3) {
            datas.get(2).setCheck(true);
        } else {
            datas.get(0).setCheck(true);
        }

        adapter.setDatas(datas);
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If several options are checked, the last in list order wins; 0 means none is
                // checked and nothing is sent.
                int scope = 0;
                for (SpacePowerEntity entity : datas) {
                    if (entity.getCheck()) {
                        scope = entity.getScope();
                    }
                }
                if (scope != 0) {
                    updateScope(scope);
                }
            }
        });
    }

    private void updateScope(int scope) {
        // Offline: shows the connection error and sends nothing.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Without prids there is nothing to update, so it returns with no message.
        if (TextUtils.isEmpty(prids)) {
            return;
        }
        String url = "https://www.edu-platform.example/api/space/public/resource/scope/update";
        HttpParams params = new HttpParams();
        params.put("prids", prids);
        params.put("scopes", scope);

        // NO_CACHE makes every confirm go to the network.
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                // When checkError reports an error, it returns here with no further message.
                if (error) return;
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (null != info) {
                    // Only status 200 counts as success; other statuses show nothing, while an
                    // unparseable body shows the failure toast.
                    if (info.getStatus() == 200) {
                        ToastUtil.showShortToast("修改成功");
                        act.finish();
                        // Posted after finish() is called; finish() does not stop this code, so
                        // subscribers still get the refresh event.
                        EventBus.getDefault().post(new RefreshFileEvent(0));
                    }
                } else ToastUtil.showShortToast("修改失败");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network or HTTP failure shows the same failure toast.
                ToastUtil.showShortToast("修改失败");
            }
        });

    }
}
