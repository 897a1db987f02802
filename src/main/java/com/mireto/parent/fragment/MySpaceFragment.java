/*
 * Shows one user's personal space: a header with name, signature, avatar, follow counts and a
 * follow button, a title that fades in as the header scrolls away, and two tabs (dynamics and
 * questions) in a ViewPager inside a nested scroll view. initView wires the views and decides from
 * the activity's visitor id and the stored userId whether this is the user's own space, then
 * requests the first page. Each page reply fills the header through dealTop and passes the new
 * posts to dealDatas, which adds them to the shared datas list that SpaceRecyAdapter shows. pageNo
 * is shared by refresh, load-more and the rollback on failure. The follow state is a value from 0
 * to 3 that the follow and unfollow replies update locally.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.JudgeNestedScrollView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceRecyAdapter;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpaceUserModel;
import com.mireto.parent.view.SharePop;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.view.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间
 */

public class MySpaceFragment extends Fragment {

    /**
     * Root view is inflated once and reused, so coming back to this fragment neither rebuilds the
     * views nor repeats the requests.
     */
    private View view ;
    private FrameLayout framelayout ;
    private Toolbar toolbar;
    private TextView tv_title , tv_right, tv_Attention , tv_AttNum , tv_PubNum , tv_FanNum ;
    private ImageView imv_back ;
    private CircleImageView imv_photo ;
    private TextView tv_name , tv_school ;
    private TabLayout tabLayout ,tabLayoutTitle;
    private FViewPagerAdapter reAdapter;
    /**
     * Pages for viewPager. reAdapter keeps this same list, so initTab fills it before calling
     * setAdapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout ll_attention , ll_public , ll_fans ;
    private SpaceCommonActivity act;
    private JudgeNestedScrollView scrollView;
    private SmartRefreshLayout refreshLayout ;
    /**
     * Width in pixels of one image, computed by initGridView and handed to the adapter.
     */
    private int rawWidth ;
    private SpaceRecyAdapter adapter;
    /**
     * Backing list that adapter shows. The same instance is passed to SpaceRecyAdapter and to
     * every setDatas call, and it holds all pages loaded so far.
     */
    private List<SpaceDynamicModel> datas = new ArrayList<>();
    private View bottom;
    private SharePop sharePop;
    private View space_view;
    private PublicAnswerFragment answerFragment;
    /**
     * visitorId is the user whose space is shown. name is that user's name from the latest header
     * reply, and dealDatas copies it onto each post.
     */
    private String visitorId , name;
    /**
     * visitype is 0 for the user's own space and 1 for another user's. state is the follow state
     * from the server: 0 and 3 show the follow label, 1 and 2 the followed labels, and the follow
     * button and its replies move between these values.
     */
    private int visitype ,state ;
    /**
     * Page of dynamics to request. Refresh, load-more and failed loads all change it.
     */
    private int pageNo = 1 , pageSize = 10 ;

    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a SpaceCommonActivity, whose visitor id, window and
        // fragment switching are used throughout.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so that initView, tab creation and the first request run only once per fragment
        // instance.
        if (view == null){
            view = inflater.inflate(R.layout.parent_f_my_space, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        framelayout = (FrameLayout) view.findViewById(R.id.fl_activity);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);

        toolbar = (Toolbar) view.findViewById(R.id.edu_v_space_header);
        tv_title = (TextView) toolbar.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) toolbar.findViewById(R.id.edu_v_headview_back);
        tv_right = (TextView) toolbar.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("分享");
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        tv_Attention = (TextView) view.findViewById(R.id.edu_f_space_tv_attention);

        ll_attention = (LinearLayout) view.findViewById(R.id.edu_f_user_ll_attention);
        ll_public = (LinearLayout) view.findViewById(R.id.edu_f_user_ll_public);
        ll_fans = (LinearLayout) view.findViewById(R.id.edu_f_user_ll_fans);
        tv_AttNum = (TextView) view.findViewById(R.id.edu_f_user_tv_attention_num);
        tv_PubNum = (TextView) view.findViewById(R.id.edu_f_user_tv_public_num);
        tv_FanNum = (TextView) view.findViewById(R.id.edu_f_user_tv_fans_num);
        // Must be set before initScroll, because both the pinned-tab check and the ViewPager
        // height use it.
        toolBarPositionY = DensityUtil.dip2px(mContext, 68);

        tabLayout = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout);
        tabLayoutTitle = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout_title);

        scrollView = (JudgeNestedScrollView) view.findViewById(R.id.edu_f_stu_mix_scrollview);
        viewPager = (ViewPager) view.findViewById(R.id.edu_f_stu_mix_viewpager);
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);

        // Created before initGridView so the image width can be pushed into it, and before
        // initTab, which hands it to the dynamics page.
        adapter = new SpaceRecyAdapter(mContext, datas);
        adapter.setShowLoading(true);

        bottom = view.findViewById(R.id.edu_f_stu_bottom_space);
        sharePop = new SharePop(act);
        space_view = view.findViewById(R.id.edu_v_space_header_view);
        // Header spacer is shown for every role except ROLE_STUDENT.
        space_view.setVisibility(View.VISIBLE);
        if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "ROLE"), "ROLE_STUDENT")){
            space_view.setVisibility(View.GONE);
        }
        initGridView();
        // An empty visitor id, or one equal to the stored userId, means the user's own space,
        // where the follow button stays hidden. Any other id shows the button.
        visitorId = act.getVisitorId();
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(visitorId)){
            visitorId = userId;
            visitype = 0;
            initDatas(visitorId);
        }else{
            if (TextUtils.equals(visitorId, userId)){ //自己
                visitype = 0;
            }else{
                visitype = 1;
                tv_Attention.setVisibility(View.VISIBLE);
            }
            initDatas(visitorId);
        }
        initScroll();
        setClick();
    }
    /**
     * 初始化滑动
     */
    int toolBarPositionY = 0;// toolbar的Y轴位置
    private int mScrollY = 0; //当前Y值
    private void initScroll() {
        // The observer is registered only here, on Huawei devices with a navigation bar. It
        // resizes the ViewPager when the bar setting changes.
        if (DeviceUtil.isHUAWEI() && DeviceUtil.checkDeviceHasNavigationBar(mContext)) {//华为手机特殊处理 ，暂华为专用
            act.getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true,
                    mNavigationStatusObserver);
        }
        // Extra bottom spacer is shown on MIUI devices that have a navigation bar.
        if (TextUtils.equals(DeviceUtil.getSystem(), "sys_miui")&DeviceUtil.checkDeviceHasNavigationBar2(mContext)){
            bottom.setVisibility(View.VISIBLE);
        }
        // Posted so that the ViewPager is sized after the toolbar has been laid out.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                dealWithViewPager();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Kept across calls so that the title alpha is updated only while the previous
            // position was above h.
            int lastScrollY = 0;
            int h = DensityUtil.dip2px(mContext, 82);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Once the top of the tab strip on screen reaches the toolbar line plus 10 px of
                // slack, the copy tabLayoutTitle is shown pinned and the scroll view is told it no
                // longer needs to scroll. Below that line both steps are reversed.
                int[] location = new int[2];
                tabLayout.getLocationOnScreen(location);
                int yPosition = location[1];

                if (yPosition <= (toolBarPositionY + 10)) {
                    tabLayoutTitle.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                } else {
                    tabLayoutTitle.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }
                // The title fades in over the first h pixels, with alpha = min(scrollY, h) / h.
                // With h = 164 px (82dp at density 2), scrollY 82 gives alpha 0.5 and anything
                // from 164 up gives 1. Events that come after lastScrollY has reached h leave the
                // alpha unchanged.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    tv_title.setAlpha(mScrollY * 1.0f / h);
                }
                lastScrollY = scrollY;
            }
        });
        // Title starts invisible and appears only as the header scrolls away.
        tv_title.setAlpha(0);
        initTab();
        initTabTitle();
    }

    private void initTab() {
        // Cleared so that the two pages added below are the only entries.
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setText("动态"), true);
        tabLayout.addTab(tabLayout.newTab().setText("我的提问"), false);
        // The dynamics page shares this fragment's adapter, so posts fetched here appear there.
        // The questions page loads its own data using the visitor id.
        MyDynamicFragment publicFragment = new MyDynamicFragment();
        publicFragment.setAdapter(adapter);
        answerFragment = new PublicAnswerFragment();
        answerFragment.setVisitorId(visitorId);
        fragmentList.add(publicFragment);
        fragmentList.add(answerFragment);
        viewPager.setAdapter(reAdapter);
        // A limit of 2 keeps both pages alive, so answerFragment can still take refresh and
        // load-more calls.
        viewPager.setOffscreenPageLimit(2);
        // Posted so that setIndicator reaches the tab views after they exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });
        // setupWithViewPager rebuilds the tabs from the pager adapter, so the labels have to be
        // set again afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("动态");
        tabLayout.getTabAt(1).setText("我的提问");
    }

    /**
     * Same two tabs for the pinned copy. It is bound to the same ViewPager, so both strips follow
     * the current page.
     */
    private void initTabTitle() {
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("动态"), true);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("我的提问"), false);
        tabLayoutTitle.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayoutTitle, 20, 20);
            }
        });
        tabLayoutTitle.setupWithViewPager(viewPager);
        tabLayoutTitle.getTabAt(0).setText("动态");
        tabLayoutTitle.getTabAt(1).setText("我的提问");
    }

    /**
     * Fetches page pageNo of the user's space. The reply carries both the header user and that
     * page of dynamics.
     */
    private void initDatas(final String visitorId) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // When offline, a later page steps pageNo back, so the next load-more asks for the
            // same page again.
            if (pageNo > 1) pageNo--;
            return;
        }
        String url = "https://www.learnspace.example/api/space/user?userId=" + visitorId + "&pageNo=" + pageNo +"&pageSize=" + pageSize;
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                // The loading state ends on any reply.
                adapter.setShowLoading(false);
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                // Error replies clear the list only on page 1. Unparsable bodies always clear it,
                // whatever the current page.
                if (error) { //错误返回
                    if (pageNo == 1) {
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                }else {
                    // Parsed only after checkError has passed.
                    SpaceUserModel model = Convert.fromJson(json, SpaceUserModel.class);
                    if (model != null){
                        // The header is refreshed on every page reply that carries the user.
                        if (model.getUser() != null){
                            dealTop(model);
                        }
                        List<SpaceDynamicModel> list = model.getList();
                        if (list == null || list.isEmpty()){
                            // An empty later page leaves the posts already loaded untouched.
                            if (pageNo == 1) {
                                datas.clear();
                                adapter.setDatas(datas);
                            }
                        }else {
                            // Page 1 replaces the list and later pages append to it. dealDatas
                            // then processes only the new page.
                            if (pageNo == 1) {
                                datas.clear();
                            }
                            // datas holds all pages, but dealDatas gets only this page, so earlier
                            // posts are not processed twice.
                            datas.addAll(list);
                            dealDatas(list);
                        }
                    }else {
                        datas.clear();
                        adapter.setDatas(datas);
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                adapter.setShowLoading(false);
                // A failed first page empties the list. A failed later page undoes the increment,
                // so the same page is requested again.
                if (pageNo == 1) {
                    datas.clear();
                    adapter.setDatas(datas);
                } else {
                    pageNo--;
                }
            }
        });
    }

    /**
     * Fills the header from the reply. It runs before dealDatas for the same reply, so name is
     * current when it is copied onto the posts.
     */
    private void dealTop(SpaceUserModel model) {
        MeInfo info = model.getUser();
        name = info.getName();
        SpaceUtil.initText(tv_name, info.getName());
        SpaceUtil.initText(tv_title, info.getName());
        if (TextUtils.isEmpty(info.getSignature())){
            tv_school.setText("签名：暂无");
        }else {
            tv_school.setText("签名：" + info.getSignature());
        }

        // The avatar is a resource id, which a second request resolves to a URL.
        if (!TextUtils.isEmpty(info.getPhoto())) {
            //获取头像
            getHeadToRefresh(info.getPhoto());
        }

        state = model.getFollowState();
        // The button label follows state only when viewing another user. In the user's own space
        // the button is hidden.
        if (visitype != 0) {
            tv_Attention.setVisibility(View.VISIBLE);
            if (state == 0) { //关注
                tv_Attention.setText("关注");
            } else if (state == 1) {// 已关注
                tv_Attention.setText("已关注");
            } else if (state == 2) {// 互相关注
                tv_Attention.setText("互相关注");
            } else if (state == 3) {// 关注
                tv_Attention.setText("关注");
            }
        }else{
            tv_Attention.setVisibility(View.GONE);
        }

        // Counts are built by string concatenation so that setText receives text and not a
        // resource id.
        tv_AttNum.setText(""+model.getFollowCount()); //关注数
        tv_PubNum.setText(""+model.getFollowPublicCount());//公开数
        tv_FanNum.setText(""+model.getFollowedCount());//粉丝

    }

    //动态处理
    private void dealDatas(List<SpaceDynamicModel> page) {
        // Each post of the new page gets the owner's name. Messages longer than 50 characters are
        // cut to their first 50 plus "...全文". For example, a 120-character message becomes 55
        // characters, and the span covers positions 53 to 55, the last two characters. Tapping
        // them restores the full text.
        for (SpaceDynamicModel entity : page){
            entity.setDirecteName(name);
            SpannableString content = new SpannableString(entity.getMsgText());
            if (!TextUtils.isEmpty(content) && content.length() > 50) {
                CharSequence newCon = content.subSequence(0, 50) + "...全文";
                SpannableString newStr = new SpannableString(newCon);
                TextClickableSpan span = new TextClickableSpan(content , entity);
                newStr.setSpan(span, newCon.length() - 2, newCon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                entity.setContent(newStr);
            }
            // Runs for every post, truncated or not, after its content has been set.
            SpaceUtil.dealModel(entity, adapter);
        }
        // The whole list is pushed to the adapter once, after the page has been processed.
        adapter.setDatas(datas);
    }


    /**
     * 获取用户头像
     */
    private void getHeadToRefresh(String resId) {
        // When offline, only a toast is shown and the header keeps its current avatar.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.learnspace.example/resource/resourceController/getResourcesDetailInfo?ids="+ resId + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    //错误返回
                }else {
                    // Only the first resource in the reply is used.
                    List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                    if (resList == null || resList.isEmpty()) {
                        ToastUtil.showShortToast("请求失败");
                        return;
                    }

                    // The avatar URL is written onto every post that is loaded when this reply
                    // arrives.
                    String fullPath = resList.get(0).getFullPath();
                    for (SpaceDynamicModel entity : datas){
                        entity.setHeadUrl(fullPath);
                    }
                    adapter.setDatas(datas);
                    // With an empty path the posts are still updated, but the header photo is not
                    // loaded.
                    if (!TextUtils.isEmpty(fullPath)){
                        GlideLoadUtils.getInstance().glideLoad(mContext, fullPath, imv_photo);
                    }

                }
            }

        });

    }

    //华为下做处理
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Any change to the navigation bar setting measures the ViewPager again.
            dealWithHuaWei();
        }
    };

    private void dealWithHuaWei() {
        // Waits for the next layout pass and removes itself after one call, so the pager is not
        // resized on every later layout.
        framelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dealWithViewPager();
                framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    private void dealWithViewPager(){
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Height is the screen height minus the toolbar line and a further 48dp. For example, on a
        // 1920 px screen at density 3: 1920 − 204 − 144 = 1572 px.
        params.height = ScreenUtil.getScreenHeightPx(mContext) - toolBarPositionY - DensityUtil.dip2px(mContext, 48);
        viewPager.setLayoutParams(params);
    }

    /**
     * 根据屏幕宽度计算图片宽度
     */
    private void initGridView() {
        // Needs both the context and the activity. Without them rawWidth stays 0.
        if (mContext == null | act == null){
            return;
        }
        WindowManager manager = act.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay ().getMetrics (outMetrics);
        int width = outMetrics.widthPixels;
        // Portrait phones fit three images across after 40dp of padding: 1080 px wide at density 3
        // gives (1080 − 120) / 3 = 320 px. Landscape screens and tablets fit five across after
        // 50dp: 1920 px at density 3 gives (1920 − 150) / 5 = 354 px, using integer division.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {//非平板 竖排处理
            rawWidth = ( width - DensityUtil.dip2px(mContext, 40 ) ) / 3 ; //屏幕宽度 - padding/图片个数
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        } else { // 横排
            rawWidth = ( width - DensityUtil.dip2px(mContext,  50) ) / 5 ; //屏幕宽度 - padding/图片个数
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setClick(){
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh and load-more act on whichever tab is showing. Only the dynamics tab
                // uses pageNo.
                int position = viewPager.getCurrentItem();
                // pageNo is reset even on the questions tab, so the next load-more on the dynamics
                // tab requests page 2.
                pageNo = 1;
                if (position == 0){//动态
                    initDatas(visitorId);
                }else if (position == 1){ //提问
                    answerFragment.initDatas(true);
                }
                // The spinner closes after a fixed one-second delay, whenever the request actually
                // finishes.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                int position = viewPager.getCurrentItem();
                if (position == 0){//动态
                    // Incremented before the request. initDatas steps it back if the load fails.
                    pageNo++;
                    initDatas(visitorId);
                }else if (position == 1){// 提问
                    answerFragment.initDatas(false);
                }
                // Finished at once. The reply fills the list later.
                refreshLayout.finishLoadmore();
            }
        });
        //返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        //分享
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing works only once tv_title holds text.
                if (!TextUtils.isEmpty(tv_title.getText())){
                    ShareEntity entity = new ShareEntity();
                    entity.setAttType("personZone");
                    entity.setTitle(tv_title.getText().toString()+"的个人空间");
                    entity.setUserId(visitorId);
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(act.getWindow().getDecorView());
                }
            }
        });

        //我的关注
        ll_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count areas open other pages through the activity's switchFragment, with
                // indices 2, 8 and 3.
                act.switchFragment(2);
            }
        });

        ll_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(8);
            }
        });
        //粉丝
        ll_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(3);
            }
        });

        //空间点击事件处理
        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Tapping a post opens its detail in a new SpaceCommonActivity, identified by
                // SpaceId, with scopeType 1.
                if (o instanceof SpaceDynamicModel) {
                    SpaceDynamicModel entity = (SpaceDynamicModel) o;
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpaceDetailFragment");
                    intent.putExtra("SpaceId", entity.getId());
                    intent.putExtra("scopeType", 1);
                    mContext.startActivity(intent);
                }
            }
        });
        tv_Attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only in another user's space. States 0 and 3 send a follow request, and
                // states 1 and 2 send a removal.
                if (visitype == 1){
                    if (state == 0){ //关注
                        addAttention();
                    }else if (state == 1){// 已关注
                        delAttention();
                    }else if (state == 2){// 互相关注
                        delAttention();
                    }else if (state == 3){// 关注
                        addAttention();
                    }
                }
            }
        });
    }

    /**
     * 关注
     */
    private void addAttention(){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The dialog is cancelled on every path of both callbacks.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.learnspace.example/api/space/follow/add";
        HttpParams params = new HttpParams();
        params.put("toUserId", visitorId);
        params.put("type", "follow");
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext,json,"关注失败");
                if (error) {
                    EloadingDialog.cancle();
                }else {
                    CommonResult info = Convert.fromJson(json, CommonResult.class);
                    if (info != null){
                        // Only status 200 changes the state: 0 becomes 1 and 3 becomes 2, and
                        // other states keep their label. Any other status closes the dialog
                        // without a toast.
                        if (info.getStatus() == 200){
                            ToastUtil.showShortToast("关注成功");
                            if (state == 0){ //关注
                                state = 1;
                                tv_Attention.setText("已关注");
                            }else if (state == 3){// 关注
                                state = 2;
                                tv_Attention.setText("互相关注");
                            }
                        }
                    }else{
                        ToastUtil.showShortToast("关注失败");
                    }
                    EloadingDialog.cancle();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("关注失败");
                EloadingDialog.cancle();
            }
        });
    }

    /**
     * 取消关注
     */
    private void delAttention(){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.learnspace.example/api/space/follow/del";
        HttpParams params = new HttpParams();
        params.put("toUserId", visitorId);
        params.put("type", "follow");
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext,json,"取消关注失败");
                if (error) {
                    EloadingDialog.cancle();
                }else {
                    CommonResult info = Convert.fromJson(json, CommonResult.class);
                    if (info != null){
                        // Status 200 moves state 1 to 0 and state 2 to 3, and both show the follow
                        // label again.
                        if (info.getStatus() == 200){
                            ToastUtil.showShortToast("取消关注成功");
                            if (state == 1){ //已关注
                                state = 0;
                                tv_Attention.setText("关注");
                            }else if (state == 2){// 互相关注
                                state = 3;
                                tv_Attention.setText("关注");
                            }
                        }
                    }else{
                        ToastUtil.showShortToast("取消关注失败");
                    }
                    EloadingDialog.cancle();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("取消关注失败");
                EloadingDialog.cancle();
            }
        });
    }

    /**
     * Lays out the tab views as cells of equal weight with the given dip margins on each side. It
     * does this by reading the TabLayout's private mTabStrip container through reflection.
     * getDeclaredField looks only at the runtime class itself, and if the field is not found the
     * method returns without changing anything.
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

        // Converts dip to px with the system display metrics. For example, 20dp at density 3 is 60
        // px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing videos when the page leaves the foreground.
        MyJzvdStd.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer that initScroll registered.
        act.getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
    }

    /**
     * Clickable tail of a truncated post. It holds the full text and the post it belongs to.
     */
    public class TextClickableSpan extends ClickableSpan {
        private SpaceDynamicModel entity;
        private SpannableString text;

        public TextClickableSpan(SpannableString text, SpaceDynamicModel entity) {
            this.text = text;
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {
            // Puts the full message back into the post's content and redraws the list.
            entity.setContent(text);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link is drawn in the primary color with no underline.
            super.updateDrawState(ds);
            int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryColor);
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);
        }
    }



}
