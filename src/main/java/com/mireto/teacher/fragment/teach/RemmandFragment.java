/*
 * Shows a grid of recommended books taken from the hosting TeachActivity. Each BookContent from
 * act.getBooks() becomes a WeiKeChild holding its id, name and resource path, and GridWeiKeAdapter
 * displays that list. The list is rebuilt when the view is first created and again each time the
 * fragment is un-hidden. Tapping an item starts a new TeachActivity on TeachExpandFragment and
 * passes it the book's id as "tagId" along with the host's current filter.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridWeiKeAdapter;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.WeiKeChild;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐教材
 */
public class RemmandFragment extends Fragment {

    private Context mContext;
    private View view;
    private TeachActivity act;

    private LinearLayout ll_headview;
    private RecyclerView rv_remand;
    private LoadingHintView loading;
    private SmartRefreshLayout refresh;
    private GridWeiKeAdapter adapter;
    /**
     * The same list instance is handed to the adapter constructor and later to setDatas, so
     * initDatas clears and refills it in place.
     */
    private List<WeiKeChild> datas = new ArrayList<>();
    /**
     * Still 0 when the adapter is built in initView; initDatas then copies the host's value into
     * the adapter with setRes.
     */
    private int res;

    private ImageView imv_back;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast throws ClassCastException if the hosting activity is not a TeachActivity.
        act = (TeachActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after being hidden, so re-read the host's books, which may have changed
        // meanwhile.
        if (!hidden) {
            initDatas();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView, listeners and the first data load run
        // only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_common_recycle, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_common_recycle_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("推荐教材");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        rv_remand = view.findViewById(R.id.edu_f_common_list);
        loading = view.findViewById(R.id.edu_f_common_loading);
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        adapter = new GridWeiKeAdapter(mContext, datas, res);

        initGridView(rv_remand);
        rv_remand.setAdapter(adapter);
        initDatas();
        setClick();
    }

    /**
     * 基础数据
     */
    private void initDatas() {
        // The adapter already exists with the old res, so it gets the current value before the
        // items are rebuilt.
        res = act.getRes();
        adapter.setRes(res);
        datas.clear();
        if (act.getBooks() != null) {
            for (BookContent book : act.getBooks()) {
                // Books without a resource get an empty path instead of null.
                String url = "";
                if (book.getResource() != null) {
                    url = book.getResource().getFullPath();
                }
                datas.add(new WeiKeChild(book.getId(), book.getName(), url));
            }
        }
        adapter.setDatas(datas);
        // Jumps back to the top so a refreshed list does not open at an old scroll offset.
        rv_remand.scrollToPosition(0);
        loading.cancle();
    }

    private void initGridView(RecyclerView rv) {
        // Before onAttach the context is null, and the list is then left without a layout manager.
        if (mContext == null) {
            return;
        }

        // Only a phone in portrait gets 2 columns; landscape, and tablets in any orientation, get
        // 5.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            //竖屏
            if (rv != null) {
                rv.setLayoutManager(new GridLayoutManager(mContext, 2));
            }
        } else {
            //横屏
            if (rv != null) {
                rv.setLayoutManager(new GridLayoutManager(mContext, 5));
            }
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands navigation to the host's fragment switching rather than finishing the
                // activity.
                act.switchFragment(2);
            }
        });

        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // Callback values that are not WeiKeChild are ignored.
                if (object instanceof WeiKeChild) {
                    WeiKeChild child = (WeiKeChild) object;
                    String tagId = child.getId();
                    // Opens a separate TeachActivity. TeachExpandFragment reads the "tagId" and
                    // "filter" extras from that activity's intent.
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    intent.putExtra("fragment", "TeachExpandFragment");
                    intent.putExtra("tagId", tagId);
                    intent.putExtra("filter", act.getFilter());
                    startActivity(intent);
                }
            }
        });
    }
}
