/*
 * Builds a scrolling space screen: a header with avatar, name and school sits above two tab strips
 * bound to one ViewPager of three SpaceFragment pages, all inside a pull-to-refresh layout.
 * Scrolling fades the toolbar title and background in over the first 142dp, and shows a pinned
 * copy of the tab strip once the inline strip reaches the toolbar. Refresh and load-more go to
 * whichever page is current. The view is inflated and wired once per instance; initView registers
 * with EventBus for avatar updates and onDestroy unregisters it. A drop-down menu on the add icon
 * opens the create, search, general and QR scan screens.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.LogUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.view.DrowTopPop;
import com.mireto.common.view.JudgeNestedScrollView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.view.CircleImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.skateboard.zxinglib.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceMostFragment extends Fragment {
    private View view;
    private Context mContext;
    private BaseActivity act;
    private FViewPagerAdapter reAdapter;

    private ImageView imv_add;
    private CircleImageView imv_photo;
    private TextView tv_title, tv_name, tv_school;
    /**
     * Created in initTab and addressed by pager position 0, 1 and 2 in the refresh and load-more
     * listeners.
     */
    private SpaceFragment publicFragment, personFragment, classFragment;
    private TabLayout tabLayout, tabLayoutTitle;
    private JudgeNestedScrollView scrollView;
    private ViewPager viewPager;
    /**
     * The same list instance is passed to reAdapter, so pages added to it in initTab reach the
     * adapter.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private DrowTopPop drowPop;
    private FrameLayout framelayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a BaseActivity, or this cast throws.
        act = (BaseActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so a later onCreateView returns it and initView, with its EventBus
        // registration, runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_space_most, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The parent pager calls this when the page is shown, and the name and company are reread
        // from preferences each time; setInfo null-checks its views because this can run before
        // onCreateView.
        if (isVisibleToUser) {
            String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
            String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
            setInfo(userName, CompanyName);
        }
    }

    /**
     * MAIN thread mode delivers the bitmap on the UI thread, where touching the ImageView is
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        framelayout = view.findViewById(R.id.fl_activity);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        toolbar = view.findViewById(R.id.edu_v_space_header);
        tv_title = toolbar.findViewById(R.id.edu_v_headview_title);
        imv_add = toolbar.findViewById(R.id.edu_f_headview_add);
        imv_photo = view.findViewById(R.id.edu_i_imv_photo);
        tv_name = view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = view.findViewById(R.id.edu_i_me_tv_school);
        tabLayout = view.findViewById(R.id.edu_f_stu_tablayout);
        tabLayoutTitle = view.findViewById(R.id.edu_f_stu_tablayout_title);
        scrollView = view.findViewById(R.id.edu_f_stu_mix_scrollview);
        viewPager = view.findViewById(R.id.edu_f_stu_mix_viewpager);
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);
        drowPop = new DrowTopPop(act);

        // The assumed on-screen bottom of the toolbar (68dp), used both for the pinning test and
        // for the pager height.
        toolBarPositionY = DensityUtil.dip2px(mContext, 68);

        StatusBarUtil.setPaddingSmart(mContext, toolbar);

        // Registered after the views are found, so onMessageEvent never sees a null imv_photo;
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
        // Hides the scan entry in the drop-down for the parent role.
        if (!TextUtils.equals(auth, "ROLE_STUDENT") && TextUtils.equals(auth, "ROLE_PARENT")) {
            drowPop.hiddenScan();
        }

        initScroll();
        setListener();
    }


    /**
     * 初始化滑动监听
     */
    private void initScroll() {
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                // Fades the toolbar out as the header is pulled: percent 0.5 gives alpha 0.5, and
                // clamping at 1 keeps alpha from going negative when over-pulled.
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });

        // On devices DeviceUtil reports as Huawei with a navigation bar, toggling that bar changes
        // the usable height, so the observer recalculates the pager height.
        if (DeviceUtil.isHUAWEI() && DeviceUtil.checkDeviceHasNavigationBar(mContext)) {
            act.getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, mNavigationStatusObserver);
        }

        // Posted so the height is computed after the view hierarchy has been attached.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                dealWithViewPager();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            int h = DensityUtil.dip2px(mContext, 142);
            // The alpha byte is masked off so a scroll-dependent alpha can be ORed into the top
            // byte.
            int color = ContextCompat.getColor(mContext, R.color.primaryGrass) & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                int[] location = new int[2];
                // The inline strip's absolute screen y is compared to the toolbar bottom, with
                // 10px of tolerance.
                tabLayout.getLocationOnScreen(location);
                int yPosition = location[1];

                LogUtil.w("yPosition   "+yPosition+"  toolBarPositionY  "+toolBarPositionY+"10");

                // Once the inline strip reaches the toolbar, the pinned copy is shown and the
                // scroll view's need-scroll flag is cleared; both revert when the strip moves back
                // down.
                if (yPosition <= (toolBarPositionY+10)) {
                    tabLayoutTitle.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                } else {
                    tabLayoutTitle.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }

                // Fades only while the previous position was below h. With h = 284px (density 2),
                // scrollY 142 gives title alpha 0.5 and background alpha 255*142/284 = 127.
                // Because scrollY is clamped before being stored, lastScrollY settles at h after
                // the threshold, and updates pause until an event lands below h.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY);
                    mScrollY = scrollY > h ? h : scrollY;
                    tv_title.setAlpha(mScrollY * 1.0f / h);
                    toolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
                }
                lastScrollY = scrollY;
            }
        });
        // Start fully transparent to match scroll position 0.
        tv_title.setAlpha(0);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // initTab sets the pager adapter, which must happen before initTabTitle binds the second
        // strip to the same pager.
        initTab();
        initTabTitle();
    }

    /**
     * 初始化监听
     */
    private void setListener() {
        //头部
        imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                // The target screen is chosen only by the name passed in the "fragment" extra.
                intent.putExtra("fragment", "MySpaceFragment");
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // A refresh starts at the top, so the header returns to its unscrolled,
                // transparent look.
                tv_title.setAlpha(0);
                toolbar.setBackgroundColor(Color.TRANSPARENT);
                // fragmentList holds three pages, so positions 0 to 2 cover every page; true asks
                // a page to reload, while load-more passes false.
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    publicFragment.initDatas(position, true);
                } else if (position == 1) {
                    personFragment.initDatas(position, true);
                } else if (position == 2) {
                    classFragment.initDatas(position, true);
                }
                // Ends the refresh animation after 1000 ms, whether or not initDatas has finished.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    publicFragment.initDatas(position, false);
                } else if (position == 1) {
                    personFragment.initDatas(position, false);
                } else if (position == 2) {
                    classFragment.initDatas(position, false);
                }
                // Load-more is ended right away, while the page loads its data.
                refreshLayout.finishLoadmore();
            }
        });
        imv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drowPop.showAsDropDown(v);
            }
        });
        // Four menu callbacks; the third and fourth dismiss the popup before starting their
        // activity, the first two do not.
        drowPop.setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, SpaceGeralActivity.class);
                startActivity(intent);
            }
        });
        drowPop.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "SpaceSearchFragment");
                startActivity(intent);
            }
        });
        drowPop.setCallback3(new PopCallBack() {
            @Override
            public void onSuccess() {
                drowPop.dismiss();
                Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "SpaceCreateFragment");
                startActivity(intent);
            }
        });
        drowPop.setCallback4(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Stops while requestScanPermissions returns false; request code 10010 goes to
                // that call.
                if (!PermissionUtil.requestScanPermissions(act, 10010)) {
                    return;
                }
                drowPop.dismiss();
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // Started from the activity, so the scan result with request code 10086 reaches
                // the activity's onActivityResult, not this fragment.
                act.startActivityForResult(intent, 10086);
            }
        });
    }


    /**
     * 初始化TAB
     */
    private void initTab() {
        // Cleared first so the adapter sees exactly three pages.
        fragmentList.clear();
        tabLayout.addTab(tabLayout.newTab().setText("人人通"), true);
        tabLayout.addTab(tabLayout.newTab().setText("个人空间"), false);
        tabLayout.addTab(tabLayout.newTab().setText("班圈"), false);
        tabLayout.addTab(tabLayout.newTab().setText("学校空间"), false);

        publicFragment = new SpaceFragment();
        publicFragment.setType(0);
        personFragment = new SpaceFragment();
        personFragment.setType(1);
        classFragment = new SpaceFragment();
        classFragment.setType(2);

        fragmentList.add(publicFragment);
        fragmentList.add(personFragment);
        fragmentList.add(classFragment);

        viewPager.setAdapter(reAdapter);
        // A limit of 2 keeps all three pages alive, so refresh and load-more can call initDatas on
        // any of them.
        viewPager.setOffscreenPageLimit(2);//预加载剩下的fragment
        // Posted, so it runs after setupWithViewPager below has rebuilt the tab views, and the
        // margins apply to those views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 20, 20);
            }
        });
        // setupWithViewPager removes the tabs added above and creates one per adapter page
        // (three), so the labels are set again next.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("人人通");
        tabLayout.getTabAt(1).setText("个人空间");
        tabLayout.getTabAt(2).setText("班圈");

    }

    /**
     * 初始化TAB_title
     */
    private void initTabTitle() {
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("人人通"), true);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("个人空间"), false);
        tabLayoutTitle.addTab(tabLayoutTitle.newTab().setText("班圈"), false);
        tabLayoutTitle.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayoutTitle, 20, 20);
            }
        });
        // Both strips follow the same pager, so picking a tab in either one moves the pager, and
        // both strips stay in sync.
        tabLayoutTitle.setupWithViewPager(viewPager);
        tabLayoutTitle.getTabAt(0).setText("人人通");
        tabLayoutTitle.getTabAt(1).setText("个人空间");
        tabLayoutTitle.getTabAt(2).setText("班圈");

    }

    private void dealWithHuaWei() {
        // Waits for the next layout after the navigation bar change, resizes once, then removes
        // itself so later layouts don't repeat it.
        framelayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dealWithViewPager();
                framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void dealWithViewPager() {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        // Screen height minus the 68dp toolbar bottom minus 48dp; for example, a 1920px screen at
        // density 3 gives 1920 - 204 - 144 = 1572px.
        params.height = ScreenUtil.getScreenHeightPx(mContext) - toolBarPositionY -
                DensityUtil.dip2px(mContext, 48);

        viewPager.setLayoutParams(params);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in initView and the observer registration made in
        // initScroll.
        EventBus.getDefault().unregister(this);
        act.getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
    }

    /**
     * 自己给TabLayout的下标来个margin
     *
     * @param tabs
     * @param leftDip
     * @param rightDip
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the support TabLayout's private mTabStrip by reflection; if the field doesn't
        // exist, the method returns and the tabs keep their layout.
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

        // Converts with the system display metrics; at density 3, 20dp gives 60px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        // Each tab view gets zero padding, zero width with weight 1 and the side margins, so tabs
        // share the width equally and the indicator, which follows the tab bounds, is narrowed by
        // the margins.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 设置用户信息
     *
     * @param name
     * @param school
     */
    public void setInfo(String name, String school) {
        ///展示用户信息
        if (null != tv_name) {
            tv_name.setText(name);
        }
        if (null != tv_school) {
            tv_school.setText(school);
        }
        if (null != tv_title) {
            tv_title.setText(name);
        }
    }

    /**
     * 下滑距离
     */
    private int mScrollY = 0;
    /**
     * 工具栏底部位置
     */
    int toolBarPositionY = 0;

    //监听华为导航栏显示状态的变化
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The observer's Handler was created with the fragment, so this runs on the main
            // thread, where the view tree can be touched.
            dealWithHuaWei();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video when the screen loses focus.
        MyJzvdStd.releaseAllVideos();
    }
}
