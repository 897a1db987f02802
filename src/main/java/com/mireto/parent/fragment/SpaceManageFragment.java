/*
 * Shows a space's public info and its admins, and lets the owner delete the space. When the view
 * is first built, it reads the space id from the host SpaceManagerActivity and fetches the info
 * over HTTP. dealData then fills the title, intro and admin grid, and writes the description and
 * an authority level (1 owner, 2 admin, 3 other) back into the activity. A RefreshManagerEvent
 * with value 0 or 2 repeats the fetch. The delete text opens a confirm popup whose left button
 * posts the removal, and on success the role's home screen is started.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceManagerAdapter;
import com.mireto.parent.entity.EduUser;
import com.mireto.parent.entity.RefreshManagerEvent;
import com.mireto.parent.entity.SpaceManageModel;
import com.mireto.parent.entity.SpacePublicInfo;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.view.CommonPop;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description：人人通主管理页
 */
public class SpaceManageFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls, so initView and the EventBus registration
     * run only once per fragment instance.
     */
    private View view;
    /**
     * Host activity: it holds the space id, the description, the authority level and the fragment
     * switching used here.
     */
    private SpaceManagerActivity act;
    private Context mContext;
    private LinearLayout ll_headview;
    private ImageView imv_back;

    private TextView tv_title;//人人通名称
    private TextView tv_num;//管理员人数
    private GridView gridview;//管理员列表
    private SpaceManagerAdapter adapter;
    private TextView tv_intro;//介绍内容
    private LinearLayout ll_intro;//人人通介绍

    private LinearLayout ll_group;//管理员列表
    private TextView tv_del;//删除人人通
    private CommonPop pop;
    /**
     * Backing list handed to SpaceManagerAdapter; dealData clears and refills this same instance.
     */
    private List<EduUser> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a SpaceManagerActivity, otherwise a ClassCastException
        // is thrown.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_manage, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        ll_headview = view.findViewById(R.id.edu_f_space_manage_head);
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_title = view.findViewById(R.id.edu_f_space_manage_title);

        ll_group = view.findViewById(R.id.edu_f_sapce_manager_group);
        tv_num = view.findViewById(R.id.edu_v_tv_content);

        gridview = view.findViewById(R.id.edu_f_space_manage_grid);
        adapter = new SpaceManagerAdapter(mContext, datas);
        gridview.setAdapter(adapter);

        ll_intro = view.findViewById(R.id.edu_f_space_manage_intro);
        TextView tv_left = ll_intro.findViewById(R.id.edu_v_tv_left);
        tv_left.setText("人人通介绍");
        tv_intro = ll_intro.findViewById(R.id.edu_v_tv_content);

        tv_del = view.findViewById(R.id.edu_f_del_submit);
        // Hidden until dealData learns the current user is the owner, so non-owners never see the
        // delete action before the reply arrives.
        tv_del.setVisibility(View.GONE);

        // Registered inside the one-time initView so it pairs with the single unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        pop = new CommonPop(act);
        pop.setTitle("请问您确定删除人人通吗？删除后将无法恢复，同时人人通上相关动态也将删除");

        setClick();

        //获取人人通信息
        initDatas();
    }

    /**
     * Reloads the info when refresh value 0 or 2 is posted; the admin list fragment posts 0 after
     * removing an admin, so the count and grid here follow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshManagerEvent event) {
        if (event.getRefresh() == 2 || event.getRefresh() == 0) {
            initDatas();
        }
    }

    //获取人人通信息
    private void initDatas() {
        // Without a network the fetch is skipped after a toast, leaving the data already shown in
        // place.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(act.getPublicId())) {
            return;
        }
        String url = "https://www.school-space.example/api/space/public/info?id=" + act.getPublicId();

        // NO_CACHE forces a fresh server read, so a refresh event sees the current admins rather
        // than a cached reply.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // checkError decides whether the body is an error reply; when it says so,
                        // nothing on screen changes.
                        boolean hasError = ConnectUtil.checkError(mContext, result, "");
                        if (hasError)
                            return;
                        SpacePublicInfo info = Convert.fromJson(result, SpacePublicInfo.class);
                        if (info != null) {
                            dealData(info);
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
     * Copies one info reply into the views and the host activity; the authority stored on the
     * activity is what SpaceManageGroupFragment reads to decide who may add or remove admins.
     */
    private void dealData(SpacePublicInfo info) {
        tv_title.setText(info.getName());
        tv_intro.setText(info.getDescription());
        act.setInfo(info.getDescription());
        // Authority codes: 1 owner, 2 admin, 3 anyone else; only the owner gets the delete text,
        // and the admin list fragment treats values below 2 as owner rights.
        if (info.isOwner()) {//是人人通的创建人
            act.setAuth(1);
            tv_del.setVisibility(View.VISIBLE);
        } else {
            tv_del.setVisibility(View.GONE);
            if (info.isAdmin()) {//是人人通的管理员
                act.setAuth(2);
            } else {
                act.setAuth(3);
            }
        }
        // The list is rebuilt from scratch on each reply, so repeated refreshes do not duplicate
        // admins.
        datas.clear();
        List<SpaceManageModel> models = info.getAdminList();
        // Entries without a user are skipped, so the grid and the count reflect only models
        // carrying an EduUser.
        for (SpaceManageModel model : models) {
            if (model.getUser() != null) {
                if (!TextUtils.isEmpty(model.getUser().getPhoto())) {
                    // Users with a photo are passed, together with the adapter, to
                    // UpLoadUtil.getHeadURL to resolve their head image; users without one are
                    // added as they are.
                    UpLoadUtil.getHeadURL(model.getUser().getPhoto(), model.getUser(), adapter);
                }
                datas.add(model.getUser());
            }
        }

        adapter.setDatas(datas);

        // Example: three admins give "共3人"; with none, the text is cleared rather than showing
        // zero.
        if (datas.size() > 0) {
            tv_num.setText("共" + datas.size() + "人");
        } else {
            tv_num.setText("");
        }

    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });

        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(2);
            }
        });

        ll_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(4);
            }
        });

        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reachable by the owner, since dealData shows this text only when isOwner is
                // true.
                pop.showAtLocation(act.getWindow().getDecorView());
            }
        });

        // The popup's left button is the confirm action that starts the deletion.
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                DelPublic();
            }
        });

    }


    /**
     * Posts the space removal with the space id and the stored user id; on status 200 it calls
     * AppManager's finishAllActivity and opens the home screen matching the stored role.
     */
    private void DelPublic() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(act.getPublicId())) {
            return;
        }

        String url = "https://www.school-space.example/api/space/public/remove";

        HttpParams params = new HttpParams();
        params.put("publicId", act.getPublicId());
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));

        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, result, "");
                        if (hasError)
                            return;
                        CommonResult info = Convert.fromJson(result, CommonResult.class);
                        if (info != null) {

                            // A parsed reply with any status other than 200 ends without a toast.
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("删除成功");
                                //返回首页，重新加载数据
                                AppManager.getAppManager().finishAllActivity();

                                // The role string picks the home activity; an unmatched or missing
                                // role starts no activity.
                                String role = SharedPreferencesUtil.getString(mContext, "ROLE");
                                if (TextUtils.equals(role, "ROLE_TEACHER")) {
                                    Intent intent = new Intent(act, TeacherMainActivity.class);
                                    startActivity(intent);
                                } else if (TextUtils.equals(role, "ROLE_STUDENT")) {
                                    Intent intent = new Intent(act, StudentMainActivity.class);
                                    startActivity(intent);
                                } else if (TextUtils.equals(role, "ROLE_PARENT")) {
                                    Intent intent = new Intent(act, ParentMainActivity.class);
                                    startActivity(intent);
                                } else if (TextUtils.equals(role, "ROLE_ADMIN_SCHOOL")) {
                                    Intent intent = new Intent(act, ManagerActivity.class);
                                    startActivity(intent);
                                }

                            }
                        } else {
                            // Reached only when the reply does not parse; a network failure shows
                            // the same text from onError.
                            ToastUtil.showShortToast("删除失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("删除失败");
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the destroyed fragment stops receiving
        // refresh events.
        EventBus.getDefault().unregister(this);
    }
}
