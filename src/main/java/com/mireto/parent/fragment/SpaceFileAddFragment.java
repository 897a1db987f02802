/*
 * Lets the user pick local files on three tabbed child pages and upload them, then adds the
 * uploaded resources to the host activity's public space with a chosen scope. Picks and unpicks
 * arrive as FileAddEvent posts on the EventBus and are kept in fileList, whose size is shown on
 * the confirm button. Tapping confirm shows a loading dialog and hands fileList to
 * FileUpLoad.uploadSDFiles. A later ResListEvent carries the uploaded resources, which are sent to
 * the server as a JSON array tagged with the current scope. On a 200 status it posts
 * RefreshFileEvent(0) and finishes the activity.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.FileAddEvent;
import com.mireto.parent.entity.RefreshFileEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.teacher.callback.EduCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceFileAddFragment extends Fragment {
    private View view;
    private Context mContext;
    /**
     * Set in onAttach by casting the host activity, so attaching to any other activity type throws
     * ClassCastException.
     */
    private SpaceManagerActivity act;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;

    //tabhead
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FViewPagerAdapter reAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Files currently picked in the child pages, changed only by onRefreshEvent on the main
     * thread.
     */
    private List<SDFile> fileList = new ArrayList<>();

    private LinearLayout ll_scope1;
    private LinearLayout ll_scope2;
    private LinearLayout ll_scope3;
    private CheckBox checkbox1;
    private CheckBox checkbox2;
    private CheckBox checkbox3;

    /**
     * Time of the last accepted confirm tap, compared against FAST_CLICK_DELAY_TIME (milliseconds)
     * to drop repeated taps.
     */
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 2000;
    /**
     * Sharing scope 1, 2 or 3, set by the scope rows and read only when the JSON is built, so a
     * change made during an upload still applies to it.
     */
    private int scope = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused, so initView, and with it the EventBus
        // registration, runs once per fragment instance; EventBus throws if the same subscriber
        // registers twice.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_file_add, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_space_manage_head);
        TextView tv_headtitle = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_headtitle.setText("增加文件");
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("确定");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tabLayout = view.findViewById(R.id.edu_f_stu_tablayout);
        viewPager = view.findViewById(R.id.edu_f_stu_mix_viewpager);
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);

        //注册eventbus
        EventBus.getDefault().register(this);

        ll_scope1 = view.findViewById(R.id.edu_f_space_scope1);
        checkbox1 = view.findViewById(R.id.edu_i_change_checkbox1);
        ll_scope2 = view.findViewById(R.id.edu_f_space_scope2);
        checkbox2 = view.findViewById(R.id.edu_i_change_checkbox2);
        ll_scope3 = view.findViewById(R.id.edu_f_space_scope3);
        checkbox3 = view.findViewById(R.id.edu_i_change_checkbox3);

        // Starts with the first box checked so the UI matches the default scope of 1.
        checkbox1.setChecked(true);
        scope = 1;

        setClick();

        initTab();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(FileAddEvent event) {
        // Type 0 appends the file without checking for an existing entry; any other type removes
        // the first entry equal to it.
        if (event.getType() == 0) {
            fileList.add(event.getFile());
        } else {
            if (fileList.contains(event.getFile()))
                fileList.remove(event.getFile());
        }

        // The count follows the list size, e.g. three picked files give the label "确定(3)".
        if (fileList.size() > 0) {
            tv_right.setText("确定(" + fileList.size() + ")");
        } else {
            tv_right.setText("确定");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        List<UpLoadRes> resList = event.getResList();
        // An empty resource list still reaches AddPublicRes, with an empty string as the res
        // parameter.
        String param = "";
        if (!resList.isEmpty()) {
            param = getJsonString(resList);
        }
        AddPublicRes(param);
    }

    /**
     * Builds one object per resource with its id, the scope in force now and an empty remark; with
     * scope 2 and two resources the result is a two-element array in which both objects carry
     * scope 2.
     */
    private String getJsonString(List<UpLoadRes> resList) {
        JsonArray jsonArray = new JsonArray();
        for (UpLoadRes res : resList) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("rid", res.getId());
            jsonObject.addProperty("scope", scope);
            jsonObject.addProperty("remarks", "");
            jsonArray.add(jsonObject);
        }
        return jsonArray.toString();
    }

    //把上传的资源添加到公共空间
    private void AddPublicRes(String json) {
        // Each early exit cancels the loading dialog shown by the confirm tap, because nothing
        // else would dismiss it.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        String pId = act.getPublicId();
        // Without a public space id the request is dropped with no message.
        if (TextUtils.isEmpty(pId)) {
            EloadingDialog.cancle();
            return;
        }

        String url = "https://www.edu-space.example/api/space/public/resource/add";

        HttpParams params = new HttpParams();
        params.put("pId", act.getPublicId());
        params.put("res", json);

        // NO_CACHE makes every call reach the server rather than reuse a stored response.
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        // When checkError reports an error, only the dialog is dismissed here.
                        boolean isError = ConnectUtil.checkError(mContext, json, "");
                        if (isError) {
                            EloadingDialog.cancle();
                            return;
                        }

                        CommonResult result = Convert.fromJson(json, CommonResult.class);

                        // Only status 200 counts as success; a parsed result with another status
                        // shows no toast and just falls through to closing the dialog.
                        if (result != null) {
                            if (result.getStatus() == 200) {
                                ToastUtil.showShortToast("文件上传成功");
                                EventBus.getDefault().post(new RefreshFileEvent(0));
                                act.finish();
                            }
                        } else {
                            ToastUtil.showShortToast("文件上传失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("文件上传失败");
                        EloadingDialog.cancle();
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onDestroyView matches the cached view, which
        // outlives view destruction and is reused.
        EventBus.getDefault().unregister(this);
    }

    private void initTab() {
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setText("文档"), true);
        tabLayout.addTab(tabLayout.newTab().setText("影音"), false);
        tabLayout.addTab(tabLayout.newTab().setText("图片"), false);

        FileChildTxtFragment fileFragment = new FileChildTxtFragment();
        FileChildVideoFragment videoFragment = new FileChildVideoFragment();
        FileChildPictureFragment pictureFragment = new FileChildPictureFragment();

        fragmentList.add(fileFragment);
        fragmentList.add(videoFragment);
        fragmentList.add(pictureFragment);

        viewPager.setAdapter(reAdapter);
        // A limit of 2 around any page keeps all three child pages alive, so a page is not rebuilt
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        // Posting delays the indicator change until after setupWithViewPager below has rebuilt the
        // tabs and the queued layout has run, so it applies to the final tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });
        // setupWithViewPager replaces the tabs added above with tabs built from the adapter, so
        // the labels are set again afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("文档");
        tabLayout.getTabAt(1).setText("影音");
        tabLayout.getTabAt(2).setText("图片");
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
                // A second tap within 2000 ms of the last accepted one is ignored; a tap with no
                // picked files still resets the timer.
                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                //等待上传
                if (fileList.size() > 0) {
                    EloadingDialog.ShowDialog(mContext, true);
                    FileUpLoad.uploadSDFiles(mContext, fileList);
                }

            }
        });
        setScope(ll_scope1, 1);
        setScope(ll_scope2, 2);
        setScope(ll_scope3, 3);
    }

    /**
     * Every row clears all three boxes before checking its own, so only one scope box is checked
     * at a time.
     */
    private void setScope(LinearLayout linearLayout, int sp) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scope = sp;
                checkbox1.setChecked(false);
                checkbox2.setChecked(false);
                checkbox3.setChecked(false);
                if (sp == 1) {
                    checkbox1.setChecked(true);
                } else if (sp == 2) {
                    checkbox2.setChecked(true);
                } else if (sp == 3) {
                    checkbox3.setChecked(true);
                }
                Log.e("setScope", "权限" + scope);
            }
        });
    }

    /**
     * Reads the private mTabStrip field of the support TabLayout by reflection and returns early
     * if that field is absent. It then gives every tab view zero padding, an equal share of the
     * width and left and right margins converted from dip.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converted with the system display metrics; at a density of 2.0, 20 dip gives 40 pixels.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 splits the strip's width equally among the tabs before
            // the margins are taken off.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
