/*
 * Fetches wrong-question statistics for one student and shows one tab with a pager page for each
 * subject group. onCreate reads an optional start date, initView binds the header, tabs and pager
 * and builds the adapter over fragmentList, and initData sends the request. On success, dealData
 * fills fragmentList with StuPagerFragment pages, attaches the adapter and links the tabs to the
 * pager. setIndicator then uses reflection to resize the tab views after layout.
 */
package com.mireto.student.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.CalendarUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.student.entity.WrongGroupModel;
import com.mireto.student.fragment.StuPagerFragment;
import com.mireto.teacher.callback.EduCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：学生根据不同学科展示不同的错题
 */
public class StuWrongGernalActivity extends BaseActivity {
    private LoadingHintView ll_loading;
    private LinearLayout ll_headview;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FViewPagerAdapter reAdapter;
    private ImageView imv_back;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Optional. When present, the request is limited to a range running from this date to
     * tomorrow.
     */
    String startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_wrong_gernal);
        startDate = getIntent().getStringExtra("startDate");
        initView();
    }

    private void initView() {
        //头部
        ll_headview = (LinearLayout) findViewById(R.id.edu_f_stu_wrong_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("错题集");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_loading = (LoadingHintView) findViewById(R.id.edu_act_loading);
        tabLayout = (TabLayout) findViewById(R.id.edu_f_stu_tablayout);
        viewPager = (ViewPager) findViewById(R.id.edu_f_stu_viewpager);
        // The adapter wraps the same fragmentList that dealData fills later, and it is attached to
        // the pager only after that list has its pages.
        reAdapter = new FViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        initData();
        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        // With no network, a toast is shown and the method stops before the loading view appears.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // A parent account asks for the stored ChildId; a student or any other role asks for its
        // own userId.
        String role = SharedPreferencesUtil.getString(mContext, "ROLE");
        String date = "";
        if(!TextUtils.isEmpty(startDate)) {
            // Adds a query suffix of the form "&startDate=<startDate>&endDate=<tomorrow>". With no
            // start date the suffix stays empty and no range is sent.
            date = "&startDate=" + startDate + "&endDate=" + CalendarUtil.getTomorrowDate();
        }
        final String url;
        if(TextUtils.equals(role,"ROLE_PARENT")){//如果是家长，获取学生的id
            url = "https://www.edu-service.example/api/statistics/getAllWrongQuestionStatisticsSimpleInfo?studentId=" + SharedPreferencesUtil.getString(mContext, "ChildId")+date;
        }else if(TextUtils.equals(role,"ROLE_STUDENT")){
            url = "https://www.edu-service.example/api/statistics/getAllWrongQuestionStatisticsSimpleInfo?studentId=" + SharedPreferencesUtil.getString(mContext, "userId")+date;
        }else {
            url = "https://www.edu-service.example/api/statistics/getAllWrongQuestionStatisticsSimpleInfo?studentId=" + SharedPreferencesUtil.getString(mContext, "userId")+date;
        }
        ll_loading.show();
        OkGo.<String>get(url)
                .cacheKey("MeInfoFragment_meInfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // checkError returns true for an error body. The loading view is then
                        // hidden and no tabs are built.
                        boolean b = ConnectUtil.checkError(mContext, body, "请求失败");
                        if (b) {
                            ll_loading.cancle();
                            return;
                        }
                        // The body is parsed as an array of WrongGroupModel. A null or empty
                        // result shows the no-data state instead of tabs.
                        List<WrongGroupModel> datas = Convert.jsonToList(body, WrongGroupModel[].class);
                        if (datas == null || datas.isEmpty()) {
                            ll_loading.showNoData();
                            return;
                        }
                        dealData(datas);
                        ll_loading.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ll_loading.cancle();
                    }
                });
    }

    /**
     * One StuPagerFragment per group, in response order. Tab i and page i always refer to the same
     * group.
     */
    private void dealData(List<WrongGroupModel> datas) {
        fragmentList.clear();
        StuPagerFragment pagerFragment = null;
        for (WrongGroupModel data : datas) {
            //获取科目
            if (!TextUtils.isEmpty(data.getSubject())) {
                tabLayout.addTab(tabLayout.newTab().setText(data.getSubject()));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }
            pagerFragment = new StuPagerFragment();
            pagerFragment.setDatas(data);
            fragmentList.add(pagerFragment);
        }
        viewPager.setAdapter(reAdapter);
        // Posted so the indicator changes run after the tabs have been laid out, when their child
        // views exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 5, 5);
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, which discards the titles set
        // above. The loop below sets them again by index, and an empty subject gives an empty
        // title.
        tabLayout.setupWithViewPager(viewPager);
        int i = 0;
        for (WrongGroupModel data : datas) {
            //获取科目
            if (!TextUtils.isEmpty(data.getSubject())) {
                tabLayout.getTabAt(i).setText(data.getSubject());
            } else {
                tabLayout.getTabAt(i).setText("");
            }
            i++;
        }
    }

    /**
     * 描述：设置下方线条的长度
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {

        // Reads TabLayout's private mTabStrip field by reflection. If the field does not exist,
        // the method returns and the tabs are left as they are.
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

        // Converts dp to pixels using the system display density. For example, 5 dp at density 2.0
        // becomes 10 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Each tab gets width 0 and weight 1, so all tabs share the strip equally. The left
            // and right margins then shrink each tab, and with it the indicator line beneath it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
