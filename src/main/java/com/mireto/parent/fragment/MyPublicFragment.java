/*
 * Shows a public space page: a header with name, intro, avatar, fan count and a follow button sits
 * above a three-page ViewPager (dynamics, files, Q&A) inside a nested scroll view, with a second,
 * pinned TabLayout. onCreateView inflates once, and initView binds the views, requests the first
 * page of dynamics, sets up scrolling and tabs, then registers listeners. initPublics fills the
 * shared datas list and SpaceRecyAdapter, which the dynamics page displays, and each response also
 * refreshes the header through dealTop. dealTop sets the state field, which both the right-hand
 * button and the follow button read. Pull-to-refresh and load-more pick their action by the
 * current page: page 0 pages through pageNo here, and pages 1 and 2 delegate to their own
 * fragments.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.mireto.common.view.DrowTopPop;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.JudgeNestedScrollView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.adapter.SpaceRecyAdapter;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpacePublicModel;
import com.mireto.parent.view.SharePop;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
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
 * 类描述：
 * 公共主页
 */
public class MyPublicFragment extends Fragment {

    /**
     * Set in onAttach and used by every view, toast and network call, so nothing here may run
     * before the fragment is attached.
     */
    private Context mContext;
    /**
     * The host cast to SpaceCommonActivity in onAttach; any other host throws ClassCastException.
     * It supplies publicId and the content resolver.
     */
    private SpaceCommonActivity act;

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with publicFragment through setAdapter and bound to the datas list, so updates made
     * here show on the dynamics page.
     */
    private SpaceRecyAdapter adapter;

    // 顶部视图
    private TextView tv_title;          // 公共名称
    /**
     * Its label and click action depend on state: "管理" opens drowPop for admins, and "分享" opens
     * sharePop for everyone else.
     */
    private TextView tv_right;          // 分享 / 管理
    private ImageView imv_back;         // 返回
    private SharePop sharePop;          // 分享
    private CircleImageView imv_photo;  // 头像
    private TextView tv_name;           // 公共名称
    private TextView tv_school;         // 介绍
    private TextView tv_FanCount;       // 粉丝数
    private TextView tv_Attention;      // 关注
    /**
     * Admin menu whose three callbacks, wired in setListener, open the manage screen, open the
     * upload screen, and share.
     */
    private DrowTopPop drowPop;         // 管理员弹出布局
    /**
     * Spacer that is made visible only when the system check in initScroll matches.
     */
    private View bottom;


    private TabLayout tabLayout;        // 切换
    /**
     * Pinned duplicate of tabLayout, shown once the scrolling tabs reach the toolbar. Both are
     * bound to the same viewPager, so their selection stays in sync.
     */
    private TabLayout tabLayoutTitle;   // 固定的切换
    private JudgeNestedScrollView scrollView;
    private ViewPager viewPager;
    /**
     * Its order fixes the page indices 0, 1 and 2, which the refresh, load-more and page-change
     * listeners hardcode.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FViewPagerAdapter reAdapter;

    private PublicDynamicFragment publicFragment;
    private SpaceManageFileFragment fileFragment;
    private PublicAnswerFragment answerFragment;
    /**
     * Kept across view recreation, so onCreateView inflates and initializes only the first time.
     */
    private View view;
    private FrameLayout framelayout;
    private String publicId;
    private String name;                // 公共名称
    /**
     * dealTop also handles 3 and treats any other value as not followed. The right-hand button
     * treats 4 or higher as admin.
     */
    private int state;       // 0-未关注 1-已关注 2-互相关注 4-管理员

    /**
     * Header title fade progress, clamped to the range 0 to h in the scroll listener.
     */
    private int mScrollY = 0;
    /**
     * The 68dp toolbar offset in pixels. It is the threshold for pinning the tabs and is
     * subtracted from the ViewPager height.
     */
    int toolBarPositionY = 0; // toolBar 的高度

    /**
     * 1-based page of dynamics to request. Load-more increments it, and failed requests roll it
     * back.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Accumulates every loaded page. The adapter is handed this same list, so clearing it also
     * empties the display.
     */
    private List<SpaceDynamicModel> datas = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens at attach time so that initView can read publicId from the activity.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, which skips initView and keeps the existing listeners
        // and child fragments.
        if (view == null){
            view = inflater.inflate(R.layout.parent_act_my_public, container, false);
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
        tv_right = (TextView) toolbar.findViewById(R.id.edu_v_headview_right);
        imv_back = (ImageView) toolbar.findViewById(R.id.edu_v_headview_back);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);              // 头像
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);                      // 公共名称
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);                  // 介绍
        tv_Attention = (TextView) view.findViewById(R.id.edu_f_space_tv_attention);         // 关注
        tv_FanCount = (TextView) view.findViewById(R.id.edu_f_space_tv_fansCount);          // 粉丝数

        // Computed before initScroll, whose scroll listener and dealWithViewPager both depend on
        // it.
        toolBarPositionY = DensityUtil.dip2px(mContext, 68);

        tabLayout = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout);
        tabLayoutTitle = (TabLayout) view.findViewById(R.id.edu_f_stu_tablayout_title);
        scrollView = (JudgeNestedScrollView) view.findViewById(R.id.edu_f_stu_mix_scrollview);
        viewPager = (ViewPager) view.findViewById(R.id.edu_f_stu_mix_viewpager);
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);
        adapter = new SpaceRecyAdapter(mContext, datas);
        // The loading indicator stays on until initPublics receives a response, either success or
        // error.
        adapter.setShowLoading(true);

        bottom = view.findViewById(R.id.edu_f_stu_bottom_space);
        drowPop = new DrowTopPop(act);
        drowPop.initDatas("人人通信息", "上传文件", "分享");
        sharePop = new SharePop(act);

        // Must be read before initPublics and initTab, which pass it to the request and to the
        // file and Q&A pages.
        publicId = act.getPublicId();
        // Sent before initTab creates the pages, so dealTop guards answerFragment against null.
        initPublics(publicId);
        initScroll();
        setListener();
    }

    private void initScroll() {
        // 华为手机的解决方案，监听导航栏的显示情况
        if (DeviceUtil.isHUAWEI() && DeviceUtil.checkDeviceHasNavigationBar(mContext)) {  // 华为手机的解决方案
            // Watches a system setting so the ViewPager can be resized when the navigation bar
            // changes. onDestroy unregisters this observer.
            act.getContentResolver().registerContentObserver(Settings.System.getUriFor
                            ("navigationbar_is_min"), true,
                    mNavigationStatusObserver);
        }
        // 判断是否是小米
        if (TextUtils.equals(DeviceUtil.getSystem(), "sys_miui")
                &
                DeviceUtil.checkDeviceHasNavigationBar2(mContext)) { // 小米的解决方案
            // The extra bottom space is only added when the second device check matches.
            bottom.setVisibility(View.VISIBLE);
        }

        // 这里只适应 华为方案和 小米方案
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the ViewPager is sized after the current layout work, not during view
                // setup.
                dealWithViewPager();
            }
        });

        // Does two jobs on every scroll: it switches between the scrolling and pinned tab bars,
        // and it fades in the header title.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Lives in the anonymous listener, so it carries the previous position from one
            // callback to the next.
            int lastScrollY = 0;
            // Scroll distance in pixels over which the title fades from transparent to opaque.
            int h = DensityUtil.dip2px(mContext, 62);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int
                    oldScrollX, int oldScrollY) {
                int[] location = new int[2];
                tabLayout.getLocationOnScreen(location);
                int yPosition = location[1];
                // Compares the tab bar's top on screen with the toolbar bottom plus 10px of slack.
                // Once it is reached, the pinned copy appears and setNeedScroll(false) stops the
                // outer view from scrolling further.
                if (yPosition <= toolBarPositionY + 10) {
                    tabLayoutTitle.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                } else {
                    tabLayoutTitle.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }

                // The fade only updates while the previous position was under h. For example, with
                // h = 186px, a scrollY of 93 gives an alpha of 0.5, and anything past 186 gives 1.
                // Once past h, the alpha holds until a callback arrives with a position back under
                // h.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    tv_title.setAlpha(1f * mScrollY / h);
                }
                // Holds the clamped value while fading and the raw value otherwise.
                lastScrollY = scrollY;

            }
        });

        // The title starts hidden, because the same name already shows in the header body.
        tv_title.setAlpha(0);

        // initTab attaches the pager adapter first, so both tab bars are set up from the same
        // populated pager.
        initTab();
        initTabTitle();

    }

    private void setListener() {
        // 返回
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });

        // 头部右侧
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a non-empty title, which only exists after dealTop has run. Before
                // the first response arrives, tapping does nothing.
                if (state >= 4) {   // 管理员
                    drowPop.showAsDropDown(view);
                } else if (!TextUtils.isEmpty(tv_title.getText())) {
                    ShareEntity entity = new ShareEntity();
                    entity.setAttType("publicZone");
                    entity.setTitle(tv_title.getText().toString());
                    entity.setPublicId(publicId);
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(viewPager);
                }
            }
        });

        // 管理员点击事件
        drowPop.setCallback(new PopCallBack() {
            // Each admin action opens SpaceManagerActivity, with a "fragment" extra naming the
            // screen and the current publicId.
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, SpaceManagerActivity.class);
                intent.putExtra("fragment", "SpaceManageFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });
        drowPop.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, SpaceManagerActivity.class);
                intent.putExtra("fragment", "SpaceFileAddFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });

        drowPop.setCallback3(new PopCallBack() {
            @Override
            public void onSuccess() {
                // With no title loaded yet, the menu just closes instead of sharing.
                if (!TextUtils.isEmpty(tv_title.getText())) {
                    drowPop.dismissBlack();
                    ShareEntity entity = new ShareEntity();
                    entity.setAttType("publicZone");
                    entity.setTitle(tv_title.getText().toString());
                    entity.setPublicId(publicId);
                    sharePop.setTarget(entity);
                    sharePop.showAtLocation(act.getWindow().getDecorView());
                } else {
                    drowPop.dismiss();
                }
            }
        });


        // 刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Routes by page index, matching the fragmentList order. Index 0 reloads the
                // header and the dynamics together.
                int position = viewPager.getCurrentItem();
                // Reset on every page, although only page 0 reads it.
                pageNo = 1;
                if (position == 0) {
                    initPublics(publicId);
                } else if (position == 1) {
                    fileFragment.initDatas(true);
                } else if (position == 2) {
                    answerFragment.initDatas(true);
                }
                // Ends the indicator after a fixed 1000 ms, whatever happens to the request.
                refreshlayout.finishRefresh(1000);
            }
        });

        // 加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                int position = viewPager.getCurrentItem();
                // pageNo advances only on position 0, the only tab that uses it.
                if (position == 0) {
                    pageNo++;
                    initPublics(publicId);
                } else if (position == 1) {
                    fileFragment.initDatas(false);
                } else if (position == 2) {
                    answerFragment.initDatas(false);
                }
                // Closed immediately, before the asynchronous load returns.
                refreshLayout.finishLoadmore();
            }
        });

        // 监听 ViewPager 的切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 选择问答
                if (position == 2) {
                    if (answerFragment != null) {
                        answerFragment.setPopShow();
                    }
                } else {
                    if (answerFragment != null) {
                        answerFragment.setPopDismiss();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 动态点击回调
        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Payloads that are not SpaceDynamicModel are ignored. The detail screen opens
                // with the item id and scopeType 5.
                if (o instanceof SpaceDynamicModel) {
                    SpaceDynamicModel entity = (SpaceDynamicModel) o;
                    // 跳转动态详情
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpaceDetailFragment");
                    intent.putExtra("SpaceId", entity.getId());
                    intent.putExtra("scopeType", 5);
                    startActivity(intent);
                }
            }
        });

        // 关注
        tv_Attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only states 0 and 1 toggle. Taps in states 2 and 3 do nothing, and in state 4
                // the button is hidden.
                if (state == 0) {
                    addPublic();
                } else if (state == 1) {
                    delPublic();
                }

            }
        });

        // 粉丝列表
        tv_FanCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开粉丝列表
                Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "SpacePuFansFragment");
                intent.putExtra("publicId", publicId);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取动态信息
     */
    private void initPublics(String publicId) {
        // When offline, undoes the load-more increment so the next attempt asks for the same page
        // again. For example, pageNo 3 goes back to 2. pageNo never drops below 1.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string
                    .edu_connect_wrong));
            if (pageNo > 1) pageNo--;
            return;
        }

        // Page and size are read from the fields at call time, so callers must set pageNo before
        // calling.
        String url = "https://www.schoolspace.example/api/space/public?publicId=" + publicId + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Cleared on any successful response, including error bodies.
                        adapter.setShowLoading(false);
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        // An error response empties the list only on page 1. Later pages keep
                        // the loaded items.
                        if (error) {
                            if (pageNo == 1) {
                                datas.clear();
                                adapter.setDatas(datas);
                            }
                            return;
                        }
                        // The header is refreshed on every page, not only on page 1.
                        SpacePublicModel model = Convert.fromJson(json, SpacePublicModel.class);
                        if (model != null) {
                            if (model.getSpPublic() != null) {
                                dealTop(model);
                            }
                            List<SpaceDynamicModel> list = model.getList();
                            if (list != null && !list.isEmpty()) {
                                // Page 1 replaces the list and later pages append to it. dealDatas
                                // formats only the new items but hands the whole list to the
                                // adapter.
                                if (pageNo == 1) {
                                    datas.clear();
                                }
                                datas.addAll(list);
                                dealDatas(list);
                            } else {
                                if (pageNo == 1) {
                                    datas.clear();
                                    adapter.setDatas(datas);
                                }
                            }
                        } else {
                            // A body that cannot be parsed clears the list whatever page was
                            // requested.
                            datas.clear();
                            adapter.setDatas(datas);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        adapter.setShowLoading(false);
                        // A failure on page 1 shows an empty list. A failure on a later page rolls
                        // pageNo back so the next load-more retries it.
                        if (pageNo == 1) {
                            datas.clear();
                            adapter.setDatas(datas);
                        } else {
                            pageNo--;
                        }
                    }
                });

    }

    private void dealTop(SpacePublicModel model) {
        SpaceUtil.initText(tv_name, model.getName());
        SpaceUtil.initText(tv_title, model.getName());
        name = model.getName();
        // An empty or null description falls back to a fixed "none" text.
        if (TextUtils.isEmpty(model.getDescription())) {
            tv_school.setText("介绍：暂无");
        } else {
            tv_school.setText("介绍：" + model.getDescription());
        }

        if (!TextUtils.isEmpty(model.getPhoto())) {
            getHeadToRefresh(model.getPhoto());
        }
        // Must be stored before the buttons are set, because the click handlers read it later.
        state = model.getFollowState();

        // Defaults are reset first (follow button visible, share label, not manager), so a reload
        // that changes the state away from 4 restores them.
        tv_Attention.setVisibility(View.VISIBLE);
        tv_right.setText("分享");
        if (answerFragment != null) {
            answerFragment.setManager(false);
            answerFragment.setPublicName(name);
        }

        // States 0, 3 and any unknown value show the follow label; 1 shows followed and 2 shows
        // mutual. State 4 hides the follow button, turns the right button into "管理" and grants the
        // Q&A page manager mode.
        if (state == 0) {
            tv_Attention.setText("关注");
        } else if (state == 1) {
            tv_Attention.setText("已关注");
        } else if (state == 2) {
            tv_Attention.setText("互相关注");
        } else if (state == 3) {
            tv_Attention.setText("关注");
        } else if (state == 4) {
            tv_Attention.setVisibility(View.GONE);
            tv_right.setText("管理");
            if (answerFragment != null) {
                answerFragment.setManager(true);
            }
        } else {
            tv_Attention.setText("关注");
        }
        tv_FanCount.setVisibility(View.VISIBLE);
        // A fan count of 12 shows as "12人关注".
        tv_FanCount.setText(model.getFansCount() + "人关注");
    }

    // 获取头像，用文件 ID 再换取新的文件地址才能显示
    private void getHeadToRefresh(String resId) {
        // The photo value is a resource id that must first be resolved to a loadable path, which
        // needs both network and a stored user id.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string
                    .edu_connect_wrong));
            return;
        }
        // Without a stored userId the avatar is silently left unresolved.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String url = "https://www.schoolspace.example/resource/resourceController/getResourcesDetailInfo?ids=" + resId +
                "&userId=" + userId;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            return;
                        }
                        // Only the first returned resource is used. Its path is copied onto every
                        // loaded item so the rows show the same avatar as the header.
                        List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                        if (resList != null && !resList.isEmpty()) {
                            String fullPath = resList.get(0).getFullPath();
                            for (SpaceDynamicModel entity : datas) {
                                entity.setHeadUrl(fullPath);
                            }
                            adapter.setDatas(datas);
                            // Glide loads only when the resolved path is non-empty, but the items
                            // receive the path either way.
                            if (!TextUtils.isEmpty(fullPath)) {
                                GlideLoadUtils.getInstance().glideLoad(mContext, fullPath,
                                        imv_photo);
                            }
                        }
                    }
                });
    }

    // 处理文章内容
    private void dealDatas(List<SpaceDynamicModel> page) {
        // Runs on a single page of new items. name comes from dealTop, which runs earlier in the
        // same response.
        for (SpaceDynamicModel entity : page) {
            entity.setDirecteName(name);
            SpannableString content = new SpannableString(entity.getMsgText());
            // 显示全文
            if (!TextUtils.isEmpty(content) && content.length() > 50) {
                CharSequence newCon = content.subSequence(0, 50) + "...全文";
                SpannableString newStr = new SpannableString(newCon);
                TextClickableSpan span = new TextClickableSpan(
                        content, entity);

                // The span keeps the full original text, so a tap can restore it in place.
                newStr.setSpan(span, newCon.length() - 2, newCon.length() , Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                entity.setContent(newStr);
            }
            // Texts of 50 characters or fewer keep their content as set by the model before this
            // call.
            SpaceUtil.dealModel(entity, adapter);
        }
        // Hands over the full accumulated list, not just this page.
        adapter.setDatas(datas);
    }


    /**
     * 发送关注
     */
    private void addPublic() {
        // Checked before the dialog is shown, so an offline tap leaves no dialog open.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string
                    .edu_connect_wrong));
            return;
        }
        // Every exit path of the callback below cancels this dialog.
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.schoolspace.example/api/space/follow/public/add";
        HttpParams params = new HttpParams();
        params.put("publicId", publicId);
        params.put("ifFavorite", 0);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "关注失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            // Only status 200 changes local state, and only from 0 to 1. Any other
                            // status leaves the button unchanged without a toast.
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("关注成功");
                                if (state == 0) {
                                    state = 1;
                                    tv_Attention.setText("已关注");
                                }
                            }
                        } else {
                            ToastUtil.showShortToast("关注失败");
                        }
                        EloadingDialog.cancle();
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
    private void delPublic() {
        // Mirrors addPublic: no dialog is shown when offline.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string
                    .edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.schoolspace.example/api/space/follow/public/del";
        HttpParams params = new HttpParams();
        params.put("publicId", publicId);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "取消关注失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("取消关注成功");
                                // Only a state of 1 flips back to 0, matching the one case that
                                // can call this method.
                                if (state == 1) {
                                    state = 0;
                                    tv_Attention.setText("关注");
                                }
                            }
                        } else {
                            ToastUtil.showShortToast("取消关注失败");
                        }

                        EloadingDialog.cancle();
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
     * 初始化 TabLayout
     */
    private void initTab() {
        // Cleared so the list holds exactly three pages, in index order.
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setText("动态"), true);
        tabLayout.addTab(tabLayout.newTab().setText("文件"), false);
        tabLayout.addTab(tabLayout.newTab().setText("问答"), false);

        publicFragment = new PublicDynamicFragment();
        // The dynamics page shows the shared adapter, so initPublics results appear there without
        // further wiring.
        publicFragment.setAdapter(adapter);
        fileFragment = new SpaceManageFileFragment();
        fileFragment.setPublicId(publicId);

        answerFragment = new PublicAnswerFragment();
        answerFragment.setPublicId(publicId);

        fragmentList.add(publicFragment);
        fragmentList.add(fileFragment);
        fragmentList.add(answerFragment);

        viewPager.setAdapter(reAdapter);
        // A limit of 2 keeps all three pages alive, so fileFragment and answerFragment can receive
        // refresh and load-more calls at any time.
        viewPager.setOffscreenPageLimit(2);
        // Posted so the margins are applied after setupWithViewPager, below, has replaced the tabs
        // with their final views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // Labels are set again because setupWithViewPager repopulates the tabs from the pager
        // adapter.
        tabLayout.getTabAt(0).setText("动态");
        tabLayout.getTabAt(1).setText("文件");
        tabLayout.getTabAt(2).setText("问答");
    }

    /**
     * 初始化 固定的 TabLayout
     */
    private void initTabTitle() {
        // Matches tabLayout's three tabs, so the pinned bar is a drop-in replacement.
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("动态"), true);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("文件"), false);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("问答"), false);
        tabLayoutTitle.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayoutTitle, 20, 20);
            }
        });
        // Sharing the pager keeps the two bars' selection identical when they swap.
        tabLayoutTitle.setupWithViewPager(viewPager);
        tabLayoutTitle.getTabAt(0).setText("动态");
        tabLayoutTitle.getTabAt(1).setText("文件");
        tabLayoutTitle.getTabAt(2).setText("问答");
    }

    // 华为手机的解决方案，监听导航栏的显示情况
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        // Fires when the watched setting changes. Resizing waits for the next layout pass, when
        // the new window size applies.
        @Override
        public void onChange(boolean selfChange) {
            // 这里需要 延时加载出来
            dealWithHuaWei();
        }
    };

    /**
     * The listener is one-shot: it removes itself after resizing, so the resize does not repeat on
     * every layout pass.
     */
    private void dealWithHuaWei() {
        framelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dealWithViewPager();
                framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * The height is the screen height minus the toolbar offset and a further 48dp. For example, on
     * a 1920px screen where those two come to 204px and 144px, the height is 1572px.
     */
    private void dealWithViewPager() {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        int height = ScreenUtil.getScreenHeightPx(mContext);
        layoutParams.height = height - toolBarPositionY - DensityUtil.dip2px(mContext, 48);
        viewPager.setLayoutParams(layoutParams);
    }


    /**
     * 设置 indicator 宽度
     *
     * @param tabs TabLayout
     * @param left 左间距
     * @param right 右间距
     */
    public void setIndicator(TabLayout tabs, int left, int right) {
        // Reads TabLayout's private mTabStrip field by reflection. If the field is absent, it logs
        // and leaves the tabs unchanged.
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

        // Converts the margins from dp to px using system metrics. For example, 20dp at density
        // 3.0 gives 60px.
        int left_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
        int right_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());

        // Each tab view gets equal weight and side margins, so the indicator drawn across each tab
        // view is inset by those margins.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left_dp;
            params.rightMargin = right_dp;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Exposes the id read from the host activity in initView; it is null before that.
     */
    public String getPublicId() {
        return publicId;
    }

    /**
     * 动态信息中点击全文的回调
     */
    public class TextClickableSpan extends ClickableSpan {
        /**
         * Holds the untruncated text that replaces the shortened content when the span is clicked.
         */
        private SpannableString text;
        private SpaceDynamicModel entity;

        public TextClickableSpan(SpannableString text, SpaceDynamicModel entity) {
            this.text = text;
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {
            // Swaps in the full text and redraws the list, which expands the row in place.
            entity.setContent(text);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the primary color without an underline.
            int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryColor);
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all video playback when the page is left.
        MyJzvdStd.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is unregistered whether or not initScroll registered it.
        act.getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
    }


}
