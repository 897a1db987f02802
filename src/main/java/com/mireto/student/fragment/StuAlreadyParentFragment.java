/*
 * Hosts two student pages, StuAlreadyReadFragment and StuExchangeFragment, in a ViewPager below a
 * header with two titles. Tapping a title or swiping switches the page. tabChange then shows the
 * matching title in white, dims the other, and shows only the matching underline. Every page
 * selection stops the shared InstancePlayer, and the back button finishes the host activity.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.graphics.Color;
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
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.student.activity.StuHWGeneralActivity;

import java.util.ArrayList;
import java.util.List;

public class StuAlreadyParentFragment extends Fragment {

    private View view;
    private Context mContext;
    private StuHWGeneralActivity act;
    private ViewPager myViewPager;
    private TextView tv_title1,tv_title2;
    private ImageView imv_back;
    private List<Fragment> fragmentList = new ArrayList<>();
    private FViewPagerAdapter reAdapter;
    private View subline1,subline2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached, so the pages and listeners are created only once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_answer_parent, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_already_header);
        imv_back = view.findViewById(R.id.edu_f_answer_img_back);
        tv_title1 = view.findViewById(R.id.edu_f_answer_title1);
        tv_title2 = view.findViewById(R.id.edu_f_answer_title2);
        subline1 = view.findViewById(R.id.edu_f_answer_subline1);
        subline2 = view.findViewById(R.id.edu_f_answer_subline2);

        StatusBarUtil.setPaddingSmart(mContext,ll_header);
        myViewPager = view.findViewById(R.id.edu_f_answer_viewpager);
        // The child fragment manager scopes the pages to this fragment. The list is filled after
        // the adapter gets it but before setAdapter, so the pager sees both pages on its first
        // bind.
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);
        initData();
        myViewPager.setAdapter(reAdapter);
        setClick();

    }

    private void initData() {

        // Clearing first keeps the list at exactly two pages if this is called again.
        fragmentList.clear();
        fragmentList.add(new StuAlreadyReadFragment());
        fragmentList.add(new StuExchangeFragment());

    }

    private void setClick() {

        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int selectIndex, float v, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                //停止播放
                if (InstancePlayer.getInstance() != null){
                    InstancePlayer.getInstance().stop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Titles update once a swipe starts settling, by which point getCurrentItem
                // already reports the target page. A title tap also settles, so tabChange runs
                // twice with the same index.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    tabChange(myViewPager.getCurrentItem());
                }
            }
        });

        //后退
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });

        tv_title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabChange(0);
                myViewPager.setCurrentItem(0);
            }
        });
        tv_title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabChange(1);
                myViewPager.setCurrentItem(1);
            }
        });
    }

    private void tabChange(int position) {
        if (position == 0){
            tv_title1.setTextColor(Color.WHITE);
            // 0x80 alpha makes the inactive title white at about half opacity. Positions other
            // than 0 and 1 change nothing.
            tv_title2.setTextColor(Color.parseColor("#80FFFFFF"));
            subline1.setVisibility(View.VISIBLE);
            subline2.setVisibility(View.GONE);
        }else if (position == 1){
            tv_title2.setTextColor(Color.WHITE);
            tv_title1.setTextColor(Color.parseColor("#80FFFFFF"));
            subline2.setVisibility(View.VISIBLE);
            subline1.setVisibility(View.GONE);
        }
    }
}
