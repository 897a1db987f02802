/*
 * Builds a screen with one tab per subject for the lesson entry passed to the host activity.
 * initView reads "attrId" and the title from the TeachActivity intent. initData then posts the
 * user id and attrId to get the user's stage, and getStageData fetches that stage's book content.
 * dealWithData groups the flat content list into per-subject models, and initTab turns each model
 * into a tab backed by a WeikeChildFragment. fragmentList holds those child pages; initTab clears
 * and refills it before the ViewPager adapter is attached.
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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.UserStage;
import com.mireto.teacher.entity.WeiKeChild;
import com.mireto.teacher.entity.WeiKeModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WeiKeFragment extends Fragment {
    private View view;
    private Context mContext;
    private TeachActivity act;

    private LinearLayout ll_headview;
    private ImageView imv_back;

    private LoadingHintView ll_loading;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FViewPagerAdapter reAdapter;
    private String attrId;
    /**
     * Child pages given to reAdapter; initTab clears and refills it with one page per subject
     * model.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast means this fragment can only be hosted by a TeachActivity; any other host
        // throws ClassCastException here.
        act = (TeachActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a second onCreateView on the same instance
        // returns it without running initView or the requests again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_weike, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_stu_wrong_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);

        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        ll_loading = view.findViewById(R.id.edu_f_weike_loadHint);
        tabLayout = view.findViewById(R.id.edu_f_weike_tablayout);
        viewPager = view.findViewById(R.id.edu_f_weike_viewpager);

        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);

        // attrId must be read before initData, which sends it as a request parameter.
        attrId = act.getDataIntent().getStringExtra("attrId");
        String title = act.getDataIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }

        initData();
        setClick();
    }

    private void initData() {
        // Without a network the method returns before the loading view is shown, so nothing is
        // left to cancel.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("attrId", attrId);
        // The loading view stays up across both requests. It is cancelled on either request's
        // error or check failure, when the second request cannot be sent, or after the second
        // request's success handling.
        ll_loading.show();
        OkGo.<String>post("https://www.teaching.example/api/attr/user/stage")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A true result from checkError is treated as a failed response, so
                        // parsing is skipped.
                        boolean b = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (b) {
                            ll_loading.cancle();
                            return;
                        }

                        // Only the stage id is used; it becomes the attrId of the content request.
                        UserStage userStage = Convert.fromJson(json, UserStage.class);
                        if (userStage != null) {
                            getStageData(userStage.getId());
                        } else {
                            ll_loading.cancle();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                        ll_loading.cancle();
                    }
                });
    }

    private void getStageData(String id) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ll_loading.cancle();
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // level=3 and withResource=0 are fixed; only the stage id varies, and it is concatenated
        // unencoded.
        String url = "https://www.teaching.example/api/teacher/getBookTagContent?attrId=" + id + "&level=3&withResource=0";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean b = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (b) {
                            ll_loading.cancle();
                            return;
                        }

                        try {
                            // Parse failures are caught below, so the loading view is still
                            // cancelled after any success response.
                            List<BookContent> child = Convert.jsonToList(json, BookContent[].class);
                            if (child != null && !child.isEmpty()) {
                                // An empty or null list leaves the tabs unbuilt, so the screen
                                // stays without pages.
                                dealWithData(child);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

    /**
     * Walks the flat list in order: level 1 starts a subject, level 2 sets a version prefix, and
     * level 3 or deeper adds an item. For example, [L1 A, L2 V, L3 x, L3 y, L1 B, L3 z] gives
     * A:[Vx, Vy] and B:[Vz], because the prefix is not reset between subjects. Items that appear
     * before any level 1 entry land in the first model, which then has no subject name.
     */
    private void dealWithData(List<BookContent> datas) {
        int count = 0;
        String bookVersion = "";
        List<WeiKeModel> models = new ArrayList<>();
        WeiKeModel c = new WeiKeModel();
        List<WeiKeChild> list = new ArrayList<>();
        for (BookContent book : datas) {
            if (book.getLevel() == 0) {
                continue;
            } else if (book.getLevel() == 1) {//科目
                // The first subject only names the model that already exists; each later subject
                // closes the current model and starts a new one.
                if (count == 0) {
                    c.setSubjectName(book.getName());
                } else {
                    c.setList(list);
                    models.add(c);
                    c = new WeiKeModel();
                    list = new ArrayList<>();
                    c.setSubjectName(book.getName());
                }
                count++;
            } else if (book.getLevel() == 2) {
                bookVersion = book.getName();
            } else if (book.getLevel() >= 3) {
                // The item's display name is the latest version prefix followed by its own name;
                // the prefix is empty until a level 2 entry is seen.
                list.add(new WeiKeChild(book.getId(), bookVersion + book.getName()));
            }
        }

        // The last model is always added, even with an empty list, so at least one tab results.
        c.setList(list);
        models.add(c);
        initTab(models);
    }

    /**
     * 创建tab
     */
    private void initTab(List<WeiKeModel> keModels) {
        // Clearing prevents duplicate pages if the tabs are built again.
        fragmentList.clear();
        for (WeiKeModel k : keModels) {
            if (!TextUtils.isEmpty(k.getSubjectName())) {
                tabLayout.addTab(tabLayout.newTab().setText(k.getSubjectName()));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(""));
            }

            WeikeChildFragment childFragment = new WeikeChildFragment();
            childFragment.setDatas(k);
            fragmentList.add(childFragment);
        }

        viewPager.setAdapter(reAdapter);
        // Posted so the spacing runs after setupWithViewPager below has created the final tab
        // views in the strip.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 5, 5);
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, replacing those added above, so
        // the loop below sets the texts again by position.
        tabLayout.setupWithViewPager(viewPager);

        int i = 0;
        // Tab positions match the keModels order because each page was added in that same order.
        for (WeiKeModel k : keModels) {
            if (!TextUtils.isEmpty(k.getSubjectName())) {
                tabLayout.getTabAt(i).setText(k.getSubjectName());
            } else {
                tabLayout.getTabAt(i).setText("");
            }
            i++;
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

    /**
     * 设置TabLayout标签的左右间距
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the TabLayout's private mTabStrip field through reflection. getDeclaredField only
        // looks at the exact runtime class, so a subclass of TabLayout would hit the
        // NoSuchFieldException path and return.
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

        // Converts dips to pixels with the system display metrics; for example, 5 dip at density
        // 2.0 gives 10 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes every tab take an equal share of the strip; the padding
            // is zeroed, so only the margins space the tabs.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
