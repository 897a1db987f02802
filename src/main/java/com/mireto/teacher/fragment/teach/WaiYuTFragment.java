/*
 * Fetches the knowledge root list and shows it as subject tabs over a ViewPager, with one
 * WeikeChildFragment per subject. The flat response is split by level. Each level-0 entry opens a
 * new subject, and entries of level 1 or deeper become WeiKeChild items of the current subject.
 * initTab fills the shared fragmentList that the pager adapter reads, attaches the adapter, links
 * the tabs to the pager and then sets the tab labels again. After layout, setIndicator uses
 * reflection to give each tab view an equal width with 5 dp side margins.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.WYTContent;
import com.mireto.teacher.entity.WeiKeChild;
import com.mireto.teacher.entity.WeiKeModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WaiYuTFragment extends Fragment {

    private View view;
    private Context mContext;
    private TeachActivity act;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Shared with reAdapter, which was built over this list, so whatever it holds when setAdapter
     * runs becomes the pages.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FViewPagerAdapter reAdapter;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private LoadingHintView ll_loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (TeachActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.edu_f_weike, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_wrong_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_loading = (LoadingHintView) view.findViewById(R.id.edu_f_weike_loadHint);
        tabLayout = (TabLayout) view.findViewById(R.id.edu_f_weike_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.edu_f_weike_viewpager);

        // Built over the still-empty list, using the child fragment manager because the pages are
        // nested inside this fragment.
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);

        String title = act.getDataIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }
        getStageData();

        setClick();
    }

    private void getStageData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.api-host.example/api/gl/knowledge/root";
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                if(isError){
                    ll_loading.cancle();
                    return;
                }
                try {
                    // A null or empty list leaves the pager without pages; parse exceptions are
                    // printed and fall through to cancel the hint.
                    List<WYTContent> list = Convert.jsonToList(json, WYTContent[].class);
                    if(list != null && !list.isEmpty()){
                        dealWithData(list);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Reached after both a successful parse and a caught exception, so the hint is
                // dismissed either way.
                ll_loading.cancle();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ll_loading.cancle();
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    private void dealWithData(List<WYTContent> list) {
        // count tracks how many level-0 entries have been seen: the first only names the model
        // created above, while later ones close the current model first.
        int count = 0;
        List<WeiKeModel> parentList = new ArrayList<>();
        WeiKeModel model = new WeiKeModel();
        List<WeiKeChild> childList = new ArrayList<>();
        // For example, levels 0,1,1,0,2 give two subjects holding 2 and 1 children; child entries
        // before the first level-0 entry join the first subject.
        for (WYTContent wytContent : list){
            int level = wytContent.getLevel();
            if(level == 0){
                if(count == 0){
                    //首次
                    model.setSubjectName(wytContent.getName());
                } else {
                    model.setList(childList);
                    parentList.add(model);
                    model = new WeiKeModel();
                    childList = new ArrayList<>();
                    model.setSubjectName(wytContent.getName());
                }
                ++count;
            } else if (level >= 1){
                childList.add(new WeiKeChild(wytContent.getId(),
                        wytContent.getName(),
                        wytContent.getXueke(),
                        wytContent.getNianji()));
            }
        }
        // No later level-0 entry closes the last subject, so it is stored here; a list with no
        // level-0 entries still yields one subject whose name was never set.
        model.setList(childList);
        parentList.add(model);
        initTab(parentList);
    }

    private void initTab(List<WeiKeModel> parentList) {
        // Cleared so that the pages match parentList one to one.
        fragmentList.clear();
        for (WeiKeModel model : parentList){
            if(!TextUtils.isEmpty(model.getSubjectName())){
                tabLayout.addTab(tabLayout.newTab()
                        .setText(model.getSubjectName()));
            } else {
                tabLayout.addTab(tabLayout.newTab()
                        .setText(""));
            }
            WeikeChildFragment fragment = new WeikeChildFragment();
            fragment.setDatas(model);
            fragmentList.add(fragment);
        }
        // The adapter is attached only after the list is filled, so the pager sees every page at
        // once.
        viewPager.setAdapter(reAdapter);
        // Posting delays the indicator change until the tab layout has run and its tab views
        // exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 5, 5);
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which is why the
        // labels are set again below by position.
        tabLayout.setupWithViewPager(viewPager);
        int count = 0;
        for (WeiKeModel model : parentList){
            if(!TextUtils.isEmpty(model.getSubjectName())){
                // getTabAt(count) relies on the tabs following parentList order, which holds
                // because the pages were added in that order.
                tabLayout.getTabAt(count).setText(model.getSubjectName());
            } else {
                tabLayout.getTabAt(count).setText("");
            }
            ++count;
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
    }
//改变indicator的宽度
    public void setIndicator (TabLayout tabs, int leftDip, int rightDip){
        // Reads the TabLayout's private mTabStrip field by reflection; if the field is not found,
        // the method returns without changes.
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

        // Dips are converted with the system display metrics; for example, 5 dp at density 2.0
        // gives 10 px, truncated by the int cast.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is removed so that only the margins set the gap between tabs.
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes the tabs share the strip width equally, minus their
            // margins, whatever their text length.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
