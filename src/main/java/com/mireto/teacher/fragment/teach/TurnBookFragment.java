/*
 * Shows a book's pages as swipeable images: initDatas copies the page list and start page from the
 * host's data Intent into MyPhotoViewAdapter, and showPage writes a "current/total" counter. The
 * data is read again each time the fragment is unhidden, so new extras placed on that Intent take
 * effect without recreating the view.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.MyPhotoViewAdapter;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.VacaBookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 假期读书：翻页阅读，页地址与起始页由导读页放在页面的 Intent 中（pages、pageIndex）
 */
public class TurnBookFragment extends Fragment {

    private View view;
    private Context mContext;
    private VacaBookActivity act;
    private TextView tv_title, tv_page;
    private ViewPager viewPager;
    private MyPhotoViewAdapter adapter;
    private List<String> pages = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a VacaBookActivity, otherwise this cast throws ClassCastException.
        act = (VacaBookActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_turn_book, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The view check stops initDatas from running before initView has found the views it
        // writes to.
        if (!hidden && view != null) {
            initDatas();
        }
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_page = (TextView) view.findViewById(R.id.tea_f_turn_page);
        viewPager = (ViewPager) view.findViewById(R.id.tea_f_turn_pager);
        adapter = new MyPhotoViewAdapter(mContext);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        initDatas();
    }

    private void initDatas() {
        tv_title.setText(act.getBookNameRaw());
        // Clearing first keeps repeated calls from stacking pages; a missing "pages" extra leaves
        // the list empty.
        pages.clear();
        List<String> list = act.getDataIntent().getStringArrayListExtra("pages");
        if (list != null) {
            pages.addAll(list);
        }
        adapter.setDatas(pages);
        int index = act.getDataIntent().getIntExtra("pageIndex", 0);
        viewPager.setCurrentItem(index, false);
        // Called directly because setCurrentItem does not fire onPageSelected when the item is
        // already current, such as index 0 on the first load.
        showPage(index);
    }

    private void showPage(int position) {
        // With no pages the counter is blank instead of reading "1/0".
        if (pages.isEmpty()) {
            tv_page.setText("");
        } else {
            // Position is 0-based, so the first of 12 pages reads "1/12".
            tv_page.setText((position + 1) + "/" + pages.size());
        }
    }
}
