/*
 * Shows the host activity's answer images as a swipeable gallery with an "n/total" counter.
 * loadImage reads the host's image list and start position and wraps each entry's path in a
 * MultiplexImage. setImageBrowse then builds a new PicturePageAdapter, attaches it to the
 * ViewPager and sets the counter. The fragment registers itself as the page listener, so the
 * counter and the adapter's position follow each swipe. The back button and the adapter callback
 * both send the host to fragment 8.
 */
package com.mireto.parent.fragment;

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
import com.mireto.common.adapter.PicturePageAdapter;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.parent.entity.BaiduDemo;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.MultiplexImage;

import java.util.ArrayList;
import java.util.List;

public class AnswerPictureFragment extends Fragment implements ViewPager.OnPageChangeListener{

    private View view;
    private StuHWGeneralActivity act;
    private Context mContext;

    //头部
    private LinearLayout ll_headview;
    private ImageView imv_back;

    private TextView hint;
    private ViewPager vp;
    private PicturePageAdapter adapter;

    private List<MultiplexImage> images;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (StuHWGeneralActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view reuses the same layout and skips a
        // second load.
        if(view == null) {
            view = inflater.inflate(R.layout.parent_f_space_picture, container, false);
            initView();
            loadImage();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again, because the host's image list and
        // position may have changed while it was hidden.
        if(!hidden) {
            loadImage();
        }
    }

    private void initView(){

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_photo_head);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        hint = (TextView) view.findViewById(R.id.edu_f_photo_hint);
        vp = (ViewPager) view.findViewById(R.id.edu_f_photo_viewpager);

        setClick();
    }

    private void loadImage() {
        ArrayList<BaiduDemo> urlList = act.getDemos_image();
        // With no list from the host, the pager keeps whatever it already shows.
        if(urlList == null) {
            return;
        }
        // The same list is reused and cleared first, so repeated loads don't append duplicates.
        if(images == null) {
            images = new ArrayList<>();
        } else {
            images.clear();
        }
        for(BaiduDemo url : urlList) {
            images.add(new MultiplexImage(url.getNewFullpath(), 1));
        }
        setImageBrowse(images, act.getPosition());

    }

    public void setImageBrowse(List<MultiplexImage> images, int position){
        if(images==null){
            images = new ArrayList<>();
        }
        adapter = new PicturePageAdapter(mContext, images);
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                act.switchFragment(8);
            }
        });
        vp.setAdapter(adapter);
        vp.setCurrentItem(position);
        // Removing before adding keeps the fragment registered once, however often this runs;
        // otherwise each page change would fire the updates twice.
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        adapter.setPosition(position);
        // Position is zero-based, so position 2 of 5 images reads "3/5".
        hint.setText((position+1)+"/"+images.size());
    }

    private void setClick(){

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(8);
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        adapter.setPosition(position);
        hint.setText((position+1)+"/"+images.size());

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is the idle state after a swipe settles. If the page now shown differs from the
        // adapter's previous position, the adapter refreshes the page that was left.
        if(state == 0) {
            if(adapter.getPrePosition() != vp.getCurrentItem()) {
                adapter.updatePhotoView(adapter.getPrePosition());
            }
        }
    }
}
