/*
 * Shows one scope of space posts as a paged, vertically scrolling list backed by SpaceRecyAdapter,
 * and opens detail or profile screens when items are tapped. setType maps the caller's position to
 * a scope type, and initDatas(boolean) fetches a page for that scope with OkGo, replacing the list
 * on page 1 and appending on later pages. Each new page then goes through dealDatas, which folds
 * long text behind a clickable span and gathers avatar resource ids. getResourceList fetches those
 * ids and writes avatar URLs back into the shared datas list. The first load is run once, from
 * whichever comes last of view creation and the page becoming visible; EventBus RefreshEvent posts
 * reload page 1.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceRecyAdapter;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.Scope;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.MyJzvdStd;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceFragment extends Fragment {

    private RecyclerView lv_space;

    private Context mContext;
    private Activity act;
    private View view;
    /**
     * Shared with the adapter and filled in place, so clearing or appending here changes what the
     * adapter holds.
     */
    private List<SpaceDynamicModel> datas = new ArrayList<>();
    private SpaceRecyAdapter adapter;
    /**
     * One-based page index; raised before a next-page request and stepped back when that request
     * cannot run or fails.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Scope type sent to the server; -1 means setType has not been called yet, and initDatas sends
     * no request while it stays -1.
     */
    private int type = -1;
    private int rawWidth;
    /**
     * Guards the first load so that only one of setUserVisibleHint and initView starts it.
     */
    private boolean isFirst = true;


    //得到上下文
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = getActivity();
    }

    //复写的方法
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a recreated view reuses it and initView, with its EventBus
        // registration, runs only once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space, container, false);
            initView();
        }
        return view;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the item width because the orientation or screen shape may have changed.
        initGridView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only events for this fragment's scope reload it, so other scopes in the same pager are
        // left alone.
        if (event.getType() == type) {
            initDatas(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mContext is null until onAttach, so a hint set before attaching is ignored here and
        // initView does the first load instead.
        if (isVisibleToUser && isFirst && mContext != null) {
            initDatas(true);
            isFirst = false;
        }
    }

    private void initGridView() {
        // The non-short-circuit | evaluates both null checks; either being null skips the resize.
        if (mContext == null | act == null) {
            return;
        }
        WindowManager w = act.getWindowManager();
        Display d = w.getDefaultDisplay();//取得窗口属性
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int width = dm.widthPixels;//取得窗口尺寸
        int hight = dm.heightPixels;
        // Uses the shorter screen side so that the width is the same in both orientations.
        width = width > hight ? hight : width;
        // 根据屏幕横竖屏计算item的宽度
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            // Portrait phone: three items per row after a 40dp margin; for example 1080px at
            // density 3 gives (1080 - 120) / 3 = 320px.
            rawWidth = (width - DensityUtil.dip2px(mContext, 40)) / 3;
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Landscape or tablet: five items per row after a 50dp margin; for example a 1200px
            // side at density 2 gives (1200 - 100) / 5 = 220px.
            rawWidth = (width - DensityUtil.dip2px(mContext, 50)) / 5;
            if (adapter != null) {
                adapter.setRawWidth(rawWidth);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        lv_space = view.findViewById(R.id.edu_f_space_list);
        lv_space.setLayoutManager(new LinearLayoutManager(act));
        lv_space.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg), (int) act.getResources().getDimension(R.dimen.one)));
        adapter = new SpaceRecyAdapter(mContext, datas);
        adapter.setShowLoading(true);
        // The empty-list text depends on type, so setType must run before the view is created for
        // this text to be set.
        if (type == 1) adapter.setEmptyString("关注的人的动态会出现在这里");
        else if (type == 5) adapter.setEmptyString("关注的人人通的动态会出现在这里");
        lv_space.setAdapter(adapter);
        initGridView();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setClick();
        // 页面在创建前已可见（ViewPager 的第一页）时，在这里首次加载
        if (getUserVisibleHint() && isFirst) {
            initDatas(true);
            isFirst = false;
        }
    }

    /**
     * @param position 空间类型 0 人人通，1 我关注的人，2、3 其他空间类型
     * @param refresh  true 刷新数据 false 加载数据
     */
    public void initDatas(int position, boolean refresh) {
        // Position 0 maps to scope 5, and positions 1, 2 and 3 map to themselves; other positions
        // keep the previous type.
        setType(position);
        initDatas(refresh);
    }

    /**
     * The page counter changes before the network and type checks. Without a network, a next-page
     * request steps it back.
     */
    private void initDatas(boolean refresh) {
        // true 刷新数据, false 加载下一页
        if (refresh) pageNo = 1;
        else pageNo++;
        // For example, a next-page call on page 2 raises pageNo to 3, and without a network it
        // drops back to 2.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            if (!refresh) pageNo--;
            return;
        }
        if (type == -1) return;
        String url = "https://www.school-space.example/api/space/msg/read" + "?scopeType=" + type + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        // No cache is used, so each call reflects the server's current data.
        OkGo.<PageModel<List<SpaceDynamicModel>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<SpaceDynamicModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<SpaceDynamicModel>>> response) {
                if (adapter != null) adapter.setShowLoading(false);
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                // An error clears the list only on page 1. A later page keeps the loaded items and
                // steps the page counter back.
                if (error) {
                    if (adapter != null && pageNo == 1) {
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                    // A failed later page steps back so the next scroll asks for the same page
                    // again.
                    if (pageNo > 1) pageNo--;
                    return;
                }
                List<SpaceDynamicModel> list = response.body().getList();
                if (list != null) {
                    // Page 1 replaces the list, so a refresh never keeps stale items.
                    if (pageNo == 1) datas.clear();
                    datas.addAll(list);
                    // Processes only the new page, and then requests avatars for its items.
                    dealDatas(list);
                }
                if (adapter != null) adapter.setDatas(datas);
            }

            @Override
            public void onError(Response<PageModel<List<SpaceDynamicModel>>> response) {
                super.onError(response);
                if (adapter != null) {
                    adapter.setShowLoading(false);
                    // A failed first page shows an empty list instead of leaving old items in
                    // place.
                    if (pageNo == 1) {
                        datas.clear();
                        adapter.setDatas(datas);
                    }
                }
                if (pageNo > 1) pageNo--;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setType(int position) {
        switch (position) {
            case 0:
                type = 5;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;

                break;
            case 3:
                type = 3;
                break;

        }
    }


    //切换屏幕的时候调用
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the scope saved in onSaveInstanceState and reloads from page 1, because the
            // loaded items themselves are not saved.
            type = savedInstanceState.getInt("type");
            initDatas(true);
        }
    }

    /**
     * Runs only on the newly received page; the items are already in datas, so changes to them
     * show in the adapter.
     */
    private void dealDatas(List<SpaceDynamicModel> page) {
        String ids = "";
        for (SpaceDynamicModel entity : page) {
            if (!TextUtils.isEmpty(entity.getMsgText())) {
                SpannableString content = new SpannableString(entity.getMsgText());
                // 超过一定字数，折叠文字
                if (!TextUtils.isEmpty(content) && content.length() > 50) {
                    // Keeps 50 characters and adds the five-character suffix, so a folded text is
                    // 55 characters long.
                    CharSequence newCon = content.subSequence(0, 50) + "...全文";
                    SpannableString newStr = new SpannableString(newCon);
                    TextClickableSpan span = new TextClickableSpan(content, entity);
                    // The span covers only the last two characters, 全文, which for a 55-character
                    // text is the range 53 to 55.
                    newStr.setSpan(span, newCon.length() - 2, newCon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    entity.setContent(newStr);
                }
            }
            String resId = getHeadResId(entity);
            // An id is added only if the list does not already hold that whole id.
            if (!TextUtils.isEmpty(resId) && !("," + ids).contains("," + resId + ",")) ids += resId + ",";
            // 处理评论头像
            SpaceUtil.dealModel(entity, type, adapter);
        }
        // Drops the trailing comma, so "a,b," becomes "a,b".
        if (!TextUtils.isEmpty(ids)) ids = ids.substring(0, ids.length() - 1);
        // 设置头像
        if (!TextUtils.isEmpty(ids)) getResourceList(ids);
    }

    /**
     * Fetches resource details for comma-separated ids and fills head URLs across all of datas,
     * not only the newest page.
     */
    public void getResourceList(String resIds) {
        String url = "https://www.school-space.example/resource/resourceController/getResourcesDetailInfo" + "?ids=" + resIds + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) return;
                        List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                        if (resList == null || resList.isEmpty()) return;
                        for (SpaceDynamicModel entity : datas) {
                            String resId = getHeadResId(entity);
                            for (EduResource res : resList) {
                                // A resource is matched to every item that carries the same head
                                // id, so one fetch fills repeated avatars.
                                if (TextUtils.equals(resId, res.getId())) {
                                    String fullPath = res.getFullPath();
                                    entity.setHeadUrl(fullPath);
                                }
                            }
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });
    }

    private String getHeadResId(SpaceDynamicModel entity) {
        String resId = "";
        // Scope 5 items take their avatar from the last scope entry of type 5; other scopes use
        // the item's own head id, and with no match the result is the empty string.
        if (type == 5) {
            List<Scope> scopes = entity.getScopes();
            if (scopes != null) {
                for (Scope scope : scopes) {
                    if (scope.getScopeType() == 5) resId = scope.getScopePhoto();
                }
            }
        } else {
            resId = entity.getHeadId();
        }
        return resId;
    }

    private void setClick() {
        adapter.setHeadCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object visitorId) {
                if (visitorId instanceof String) {
                    String id = visitorId.toString();
                    // In scope 5 the tapped id is a public space id and opens that space; in other
                    // scopes it is a user id and opens that user's space.
                    if (type != 5) {
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MySpaceFragment");
                        intent.putExtra("visitorId", id);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment", "MyPublicFragment");
                        intent.putExtra("publicId", id);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof SpaceDynamicModel) {
                    SpaceDynamicModel entity = (SpaceDynamicModel) object;
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpaceDetailFragment");
                    intent.putExtra("SpaceId", entity.getId());
                    // Passes the current scope along so the detail screen can query in the same
                    // scope.
                    intent.putExtra("scopeType", type);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Attached to a folded post text; a tap swaps the full text back into the item.
     */
    public class TextClickableSpan extends ClickableSpan {

        private SpannableString text;
        private SpaceDynamicModel entity;

        public TextClickableSpan(SpannableString text, SpaceDynamicModel entity) {
            this.text = text;
            this.entity = entity;
        }

        @Override
        public void onClick(View widget) {
            // Replaces the folded text with the full text held by this span, then redraws the
            // whole list.
            entity.setContent(text);
            adapter.notifyDataSetChanged();
        }

        //更改样式，不带下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            int DefaultColor = ContextCompat.getColor(mContext, R.color.primaryColor); // 获取主题色
            ds.setColor(DefaultColor);
            ds.setUnderlineText(false);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases video playback when the fragment pauses, so videos from the list do not play on
        // after it leaves the screen.
        MyJzvdStd.releaseAllVideos();
    }
}
