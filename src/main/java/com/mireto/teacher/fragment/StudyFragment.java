/*
 * Builds a study screen for teacher and student roles from three network requests: a promotions
 * list that fills an image banner and a row of flipping text messages, the user's configured books
 * that fill a subject grid, and an application tree that fills a second grid. initView wires the
 * views once, registers with EventBus and calls initData, which fires all three requests;
 * pull-to-refresh and a ClassNameEvent fire them again. A StudyConfigEvent stores an ordered id
 * filter and rebuilds the application grid from the last tree response. Banner taps, message taps
 * and grid taps open other activities, with promotion taps sharing jumpByAds.
 */
package com.mireto.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.ActiveAds;
import com.mireto.common.model.ActiveModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.parent.adapter.StudyGridAdapter;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.parent.entity.StudyConfigEvent;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.student.activity.ADSActivity;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.activity.SKCommonActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.skateboard.zxinglib.CaptureActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  学习页面
 */

public class StudyFragment extends Fragment{

    /**
     * Host activity captured in onAttach; used for resources, view animations, the scan permission
     * request and startActivityForResult, so none of these may run before attach.
     */
    private Activity act;
    //header
    private TextView tv_title;
    private ImageView imv_scan;
    private Banner banner;
    private ImageView imv_top;
    private SmartRefreshLayout refresh;
    //课程
    private LinearLayout ll_shouke;
    private CustomGridView subGrid;
    private StudyGridAdapter subAdapter;
    private List<StudyTagEntity> subjects = new ArrayList<>();
    //课程应用
    private LinearLayout ll_tree;
    private CustomGridView gridview;
    private StudyGridAdapter adapter;
    private List<StudyTagEntity> datas = new ArrayList<>();
    //滚动信息
    private LinearLayout ll_msg;
    private ViewFlipper vf;

    private Context mContext;
    /**
     * Ordered ids from the last StudyConfigEvent; when set, dealConfiguTree shows tree entries in
     * this order instead of the server order.
     */
    private String[] attIds;
    private List<String> images = new ArrayList<>();//轮播图片url
    /**
     * Kept index-aligned with images: each banner image is added together with its ad, so a banner
     * click position picks the matching ad.
     */
    private List<ActiveAds> bannerDatas = new ArrayList<>();
    private List<ActiveAds> msgDatas = new ArrayList<>();
    /**
     * Role string read from shared preferences in initView; it picks the title and icon there and
     * the tree request URL in initConfiguType.
     */
    private String auth;
    /**
     * Cached root view: onCreateView inflates and runs initView only while this is null, so a
     * recreated view reuses the same widgets and EventBus is registered once per fragment
     * instance.
     */
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onStudyEvent(ClassNameEvent event) {
        initData();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onStudyEvent(StudyConfigEvent event) {
        // A null id array is ignored, so the current filter and grid stay as they are.
        if (event.getAttIds() != null) dealConfig(event.getAttIds());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single register call in initView, made only on the first onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner exists here because onCreateView, which creates it through initView, runs before
        // onStart.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the column and banner-height layout for the new orientation.
        initBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_study,container,false);
            initView();
        }
        return view;
    }

    private void initBack() {
        // Width in pixels is read each time, so after rotation the banner height follows the new
        // screen width.
        int width = act.getResources().getDisplayMetrics().widthPixels;
        if (ScreenUtil.isPortrait(mContext)) {
            // Portrait uses four columns and landscape five; the adapters are notified so the
            // grids re-lay out their existing items.
            subGrid.setNumColumns(4);
            subAdapter.notifyDataSetChanged();
            gridview.setNumColumns(4);
            adapter.notifyDataSetChanged();

            // Banner height is half of the screen width less 30dp; e.g. a 1080-pixel wide screen
            // where 30dp converts to 90 pixels gives (1080 - 90) / 2 = 495 pixels.
            int height = (width - DensityUtil.dip2px(mContext, 30))/2;
            banner.setMinimumHeight(height);

        }else {
            subGrid.setNumColumns(5);
            subAdapter.notifyDataSetChanged();
            gridview.setNumColumns(5);
            adapter.notifyDataSetChanged();
            banner.setMinimumHeight(DensityUtil.dip2px(mContext, 200));
        }

    }

    private void initView() {
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.edu_f_ll_study_header);
        imv_scan = (ImageView) ll_header.findViewById(R.id.edu_f_exam_filter);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        tv_title = view.findViewById(R.id.edu_f_study_title);
        banner = view.findViewById(R.id.banner);
        imv_top = view.findViewById(R.id.banner_default);

        ll_shouke = view.findViewById(R.id.edu_f_study_shouke);
        ImageView icon = view.findViewById(R.id.edu_f_study_shouke_icon);

        auth = SharedPreferencesUtil.getString(mContext, "ROLE");

        // Any role other than the teacher role, including an unset one, gets the student title and
        // icon.
        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            tv_title.setText("教学");
            icon.setImageResource(R.mipmap.edu_tea_shouke);
        }else {
            tv_title.setText("学习");
            icon.setImageResource(R.mipmap.edu_stu_shouke);

        }

        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; loading more at the bottom is turned off.
        refresh.setEnableLoadmore(false);

        subGrid = view.findViewById(R.id.edu_f_subject_gridview);
        // The subject grid always ends with this fixed custom entry; the click handler relies on
        // it being last, and both branches of the books request re-add it after clearing.
        subjects.add(new StudyTagEntity("自定义","","",R.mipmap.edu_sub_default));
        subAdapter = new StudyGridAdapter(mContext, subjects);
        subGrid.setAdapter(subAdapter);

        ll_tree = view.findViewById(R.id.edu_f_ll_tree);
        gridview = view.findViewById(R.id.edu_f_public_gridview);
        adapter = new StudyGridAdapter(mContext, datas);
        gridview.setAdapter(adapter);

        ll_msg = view.findViewById(R.id.edu_f_ll_message);
        vf = view.findViewById(R.id.tea_f_study_vf);
        // Messages change every 2000 ms with the in/out animations; flipping itself starts only in
        // setFlipping when there are at least two messages.
        vf.setFlipInterval(2000);
        vf.setInAnimation(act, R.anim.edu_msg_in);
        vf.setOutAnimation(act, R.anim.edu_msg_out);

        EventBus.getDefault().register(this);

        // initBack needs both adapters, so it must follow their creation above; setClick likewise
        // needs every view found first.
        initBack();
        initData();
        setClick();
    }

    private void initData() {
        // The three requests are independent and asynchronous, so their sections may fill in any
        // order.
        getExistActivity();
        initConfigurate();
        initConfiguType();

    }

    /**
     * 获取首页相关运营活动
     */
    private void getExistActivity() {
        // With no network a toast is shown and the banner and message row keep their current
        // content.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "https://www.edu-portal.example/api/act/list?status=1&withResource=y&pos=banner&plat=android&withMsg=y";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String body = response.body();

                        // When ConnectUtil.checkError returns true the response is treated as
                        // failed and the lists are left untouched.
                        boolean flag = ConnectUtil.checkError(mContext, body, "请求失败");
                        if(flag) return;

                        List<ActiveModel> datas = Convert.jsonToList(body, ActiveModel[].class);

                        // Lists are cleared before parsing so a refresh replaces the previous
                        // promotions rather than appending to them.
                        images.clear();
                        bannerDatas.clear();
                        msgDatas.clear();
                        if (datas != null && !datas.isEmpty()) {

                            // Only the first returned activity is read, and only when its status
                            // is 1; its ads are split by type.
                            ActiveModel data = datas.get(0);
                            if (data.getStatus() == 1) {
                                if (data.getAds() != null) {
                                    for (ActiveAds ad : data.getAds()) {
                                        // Type "1" becomes a banner image only if it has a
                                        // resource; type "2" becomes a scrolling message. A type
                                        // "1" ad without a resource is dropped.
                                        if (ad.getResource() != null && TextUtils.equals(ad.getType(), "1")) {
                                            images.add(ad.getResource().getFullPath());
                                            bannerDatas.add(ad);
                                        } else if (TextUtils.equals(ad.getType(), "2")) {
                                            msgDatas.add(ad);
                                        }
                                    }

                                }
                            }

                            // Called only when the response list is non-empty; for an empty list
                            // the message row keeps its current visibility and views.
                            setFlipping();
                        }

                        // The banner is rebuilt even with no images, and the visibility switch
                        // below then shows the static default image in its place.
                        setBanner();

                        if (images.isEmpty()) {
                            imv_top.setVisibility(View.VISIBLE);
                            banner.setVisibility(View.GONE);
                        } else {
                            imv_top.setVisibility(View.GONE);
                            banner.setVisibility(View.VISIBLE);
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 课程配置
     */
    private void initConfigurate() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored user id no request is made and the subject grid keeps what it has, at
        // first only the custom entry.
        if (TextUtils.isEmpty(userId)) return;

        String url = "https://www.edu-portal.example/api/teacher/books/default/dispatch";

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();

                        boolean flag = ConnectUtil.checkError(mContext, body, "");
                        if(flag) return;

                        // A non-empty list is turned into subject tiles; an empty or unparsable
                        // one resets the grid to only the custom entry.
                        List<ConfigureBook> lists = Convert.jsonToList(body, ConfigureBook[].class);

                        if (lists != null && !lists.isEmpty()) {

                            dealConfiguration(lists);

                        }else {
                            subjects.clear();
                            subjects.add(new StudyTagEntity("自定义","","",R.mipmap.edu_sub_default));
                            subAdapter.setDatas(subjects);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 课程应用树形结构
     */
    private void initConfiguType() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // Students send their default class id with the request; teachers request the list without
        // it.
        String url = "";
        if (TextUtils.equals(auth,"ROLE_STUDENT")) {
            url = "https://www.edu-portal.example/api/attr/tree/list?platform=android&code=3&" +
                    "classid=" + SharedPreferencesUtil.getString(mContext, "DefaultClass");
        }else if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            url = "https://www.edu-portal.example/api/attr/tree/list?platform=android&code=3";
        }

        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();

                        boolean flag = ConnectUtil.checkError(mContext, body, "");

                        // Any error, empty list or failed request hides the whole application
                        // section instead of showing an empty grid.
                        if (flag) ll_tree.setVisibility(View.GONE);
                        else {
                            // Kept in the field so a later StudyConfigEvent can rebuild the grid
                            // without another request.
                            treeList = Convert.jsonToList(body, StudyTreeEntity[].class);

                            if(treeList != null && !treeList.isEmpty())
                                dealConfiguTree(treeList);
                            else ll_tree.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ll_tree.setVisibility(View.GONE);
                    }
                });
    }

    //课程分类
    private void dealConfiguration(List<ConfigureBook> lists) {

        // Rebuilds the subject list from scratch, one tile per configured book, then appends the
        // custom entry last.
        subjects.clear();
        for (ConfigureBook list : lists) {
            String tag = "";
            String name = "";
            String path = "";
            String subId = "";

            // Each part defaults to an empty string, so a book without a book tag or subject tag
            // still yields a tile with blank fields.
            if (list.getBookTag() != null) {
                tag = list.getBookTag().getId();
            }

            SubjectTag subtag = list.getSubjectTag();
            if (subtag != null) {
                subId = subtag.getId();

                if (list.getPublisherTag() != null && list.getClassTag() != null) {
                    // The publisher and class names are joined inside parentheses with no
                    // separator; e.g. subject "Math", publisher "P" and class "Grade 3" give
                    // "Math(PGrade 3)".
                    name = subtag.getName() + "("+ list.getPublisherTag().getName() + list.getClassTag().getName() + ")";
                } else {
                    name = subtag.getName();
                }

                if (subtag.getResource() != null) {
                    path = subtag.getResource().getFullPath();
                }

            }

            subjects.add(new StudyTagEntity(name, subId, tag, path));

        }
        subjects.add(new StudyTagEntity("自定义","","",R.mipmap.edu_sub_default));
        subAdapter.setDatas(subjects);
    }

    //课程应用
    private void dealConfiguTree(List<StudyTreeEntity> lists) {
        // Shown again here because earlier failures may have hidden the section.
        ll_tree.setVisibility(View.VISIBLE);

        datas.clear();
        int i = 0;
        // With a filter, only the first 15 ids are looked up (the counter advances per id, matched
        // or not), and each tree entry whose id matches is added in filter order.
        if (attIds != null && attIds.length > 0) {
            for (String id : attIds) {
                if (i < 15) {
                    for (StudyTreeEntity list : lists) {
                        if (TextUtils.equals(id, list.getId())) {
                            addData(list);
                        }
                    }
                }

                i++;
            }
        } else {
            // Without a filter the first 15 tree entries are taken in server order, so the grid
            // holds at most 15 entries plus the closing tile.
            for (StudyTreeEntity list : lists) {
                if (i < 15) {
                    addData(list);
                }

                i++;
            }
        }

        // The closing "all apps" tile is always last and carries the alias allApp, which the grid
        // click passes on like any other alias.
        StudyTagEntity tagEntity = new StudyTagEntity("全部应用", "", "", R.mipmap.edu_sub_all);
        tagEntity.setAlias("allApp");
        datas.add(tagEntity);
        adapter.setDatas(datas);
    }

    private void addData(StudyTreeEntity list) {

        String tag;
        String name;
        String alias;
        String path = "";

        tag = list.getId();
        name = list.getName();
        alias = list.getAlias();
        // A tree entry with this exact name is shown under a different label; only the displayed
        // name changes, not the id or alias.
        if (TextUtils.equals(name, "知识点"))
            name = "黄冈微课";

        if (list.getResource() != null) {
            path = list.getResource().getFullPath();
        }

        datas.add(new StudyTagEntity(name, alias, tag, path));
    }

    private List<StudyTreeEntity> treeList;
    /**
     * Stores the filter even when no tree is loaded yet; dealConfiguTree then applies it when the
     * tree request succeeds.
     */
    public void dealConfig(String[] attIds) {
        this.attIds = attIds;
        if (treeList != null && !treeList.isEmpty()) {
            dealConfiguTree(treeList);
        }
    }

    private class MyImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Images are stretched to fill the banner frame; Glide is given the application
            // context so loads are not tied to this fragment's lifecycle.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }

    /**
     * 设置滚动消息
     */
    private void setFlipping() {
        if (!msgDatas.isEmpty()) {
            ll_msg.setVisibility(View.VISIBLE);
            // Old message views are removed first so repeated loads do not stack duplicates in the
            // flipper.
            vf.removeAllViews();
            for (final ActiveAds ads : msgDatas) {
                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);
                tv.setTextColor(0xFF000000);//字体颜色-黑色
                tv.setTextSize(14);//字体大小
                tv.setText(ads.getName());
                tv.setLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setGravity(Gravity.CENTER_VERTICAL);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each message view captures its own ad, so a tap opens that message's
                        // target.
                        jumpByAds(ads);
                    }
                });

                vf.addView(tv);
            }

            // A single message stays still; flipping needs at least two children.
            if (msgDatas.size() > 1) {
                vf.startFlipping();
            }
        } else {
            ll_msg.setVisibility(View.GONE);
        }
    }

    private void setBanner() {
        // Recomputes the same height rule as initBack, since this may run after the orientation
        // has changed.
        int width = act.getResources().getDisplayMetrics().widthPixels;

        if (ScreenUtil.isPortrait(mContext)) {
            //竖屏：自适应
            int height = (width - DensityUtil.dip2px(mContext, 30))/2;
            this.banner.setMinimumHeight(height);
        }
        else this.banner.setMinimumHeight(DensityUtil.dip2px(mContext, 200));

        //设置banner样式
        this.banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        this.banner.setIndicatorGravity(6);
        // Auto play, the 3000 ms delay, the image loader and the animation must all be set before
        // start, which applies them together with the image list.
        this.banner.isAutoPlay(true);
        //设置轮播时间
        this.banner.setDelayTime(3000);
        //设置图片加载器
        this.banner.setImageLoader(new MyImageLoader());
        //设置轮播动画
        this.banner.setBannerAnimation(Transformer.Default);
        this.banner.setImages(images);
        this.banner.start();
    }

    private void setClick() {

        ll_shouke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SKCommonActivity.class);
                intent.putExtra("fragment", "SKGeneralFragment");
                mContext.startActivity(intent);
            }
        });

        imv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture screen opens only when PermissionUtil reports the permission is
                // available; it is started from the host activity, so the scan result is delivered
                // to the activity, not this fragment.
                if (PermissionUtil.requestScanPermissions(act, 10010)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    act.startActivityForResult(intent, 10086);
                }
            }
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The size check guards against a position beyond the ads list, which is cleared
                // and refilled on each reload.
                if (!bannerDatas.isEmpty()) {
                    if (position < bannerDatas.size()) {
                        ActiveAds data = bannerDatas.get(position);

                        jumpByAds(data);


                    }
                }
            }
        });

        subGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every position except the last opens the book view with the stored ids; the last
                // position is always the custom entry and opens the material screen instead.
                if (position != subjects.size() -1) {
                    String tagId = subjects.get(position).getBookId();
                    String subTagId = subjects.get(position).getAlias();

                    Intent intent = new Intent(mContext, TeachActivity.class);
                    intent.putExtra("fragment", "TeachExpandFragment");
                    intent.putExtra("tagId", tagId);
                    intent.putExtra("subjectTagId", subTagId);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MaterialActivity.class);
                    intent.putExtra("fragment", "MateExFragment");
                    mContext.startActivity(intent);
                }


            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes datas directly, including the final all-apps tile, whose empty
                // id and title go to SpaceUtil.setExtra along with its alias.
                StudyTagEntity entity = datas.get(position);
                String tagId = entity.getBookId();
                String alias = entity.getAlias();
                String title = entity.getSubjectName();
                Intent intent = new Intent(mContext, TeachActivity.class);
                SpaceUtil.setExtra(tagId,title,alias,intent);
                mContext.startActivity(intent);
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                // The spinner is closed after 1000 ms whether or not the three requests have
                // finished.
                refreshlayout.finishRefresh(1000);
            }
        });
    }

    private void jumpByAds(ActiveAds data) {
        // An ad linked to a tree item opens that item's view the same way a tap on the application
        // grid does.
        if (data.getAttrItem() != null) {
            StudyTreeEntity item = data.getAttrItem();
            Intent intent = new Intent(mContext, TeachActivity.class);
            SpaceUtil.setExtra(item.getId(), item.getName(), item.getAlias(), intent);
            mContext.startActivity(intent);
        }else {
            // ADSActivity loads the url when there is one and shows the description otherwise.
            Intent intent = new Intent(mContext, ADSActivity.class);
            intent.putExtra("url", data.getUrl());
            intent.putExtra("title", data.getName());
            intent.putExtra("adsId", data.getId());
            mContext.startActivity(intent);
        }
    }

}
