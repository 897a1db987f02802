/*
 * Full-screen pager over pictures whose addresses a subclass supplies, with a current/total
 * caption. onCreateView inflates the view once, wires the header back button and calls loadImage.
 * onHiddenChanged calls loadImage again each time the fragment is shown, so new addresses replace
 * the old ones. loadImage wraps each address in a MultiplexImage and passes the list and the start
 * index to setImageBrowse. That method builds a new PicturePageAdapter, sets the page and the
 * caption, and registers this fragment as the page listener. Both the back button and the adapter
 * callback lead to the subclass's close.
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
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.MultiplexImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片全屏查看的公共部分：翻看 getUrls 给出的图片地址，显示"当前/总数"，返回或点图时 close
 */
public abstract class PictureBrowseFragment extends Fragment implements ViewPager.OnPageChangeListener{

    private View view;
    private Context mContext;

    //头部
    private LinearLayout ll_headview;
    private ImageView imv_back;

    private TextView hint;
    private ViewPager vp;
    private PicturePageAdapter adapter;

    /**
     * Reused across loads: it is cleared and refilled rather than replaced, and onPageSelected
     * reads its size for the caption's total.
     */
    private List<MultiplexImage> images;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null) {
            view = inflater.inflate(R.layout.parent_f_space_picture, container, false);
            initView();
            // Runs after initView, because setImageBrowse needs vp and hint to exist.
            loadImage();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // The view was kept, so onCreateView does not run on reshow; reloading here picks up
            // addresses that changed while the fragment was hidden.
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
        List<String> urls = getUrls();
        // Null leaves the current adapter, pages and caption untouched; an empty list goes on
        // instead and shows a total of 0, for example 1/0 at start position 0.
        if(urls == null) {
            return;
        }
        if(images == null) {
            images = new ArrayList<>();
        } else {
            images.clear();
        }
        for(String url : urls) {
            images.add(new MultiplexImage(url, 1));
        }

        setImageBrowse(images, getStartPosition());

    }

    /**
     * When images is null, an empty list is used so the adapter and caption still work.
     * onPageSelected reads the images field rather than this parameter, so the caption total after
     * a swipe comes from the last loadImage.
     */
    public void setImageBrowse(List<MultiplexImage> images, int position){
        if(images==null){
            images = new ArrayList<>();
        }
        // A fresh adapter on each call, so page state from an earlier load is dropped.
        adapter = new PicturePageAdapter(mContext, images);
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                close();
            }
        });
        vp.setAdapter(adapter);
        vp.setCurrentItem(position);
        // Removing before adding leaves exactly one registration of this fragment, however many
        // times the pictures are loaded.
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        adapter.setPosition(position);
        // The caption is 1-based: start position 0 with 5 images shows 1/5.
        hint.setText((position+1)+"/"+images.size());
    }

    private void setClick(){

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The adapter tracks the newly selected page; the caption again adds one, so index 2 of 5
        // shows 3/5.
        adapter.setPosition(position);
        hint.setText((position+1)+"/"+images.size());

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager's idle state, reached once a swipe has settled; only then is the
        // adapter's getPrePosition value compared with the page now shown, and updatePhotoView is
        // called with that value when they differ.
        if(state == 0) {
            if(adapter.getPrePosition() != vp.getCurrentItem()) {
                adapter.updatePhotoView(adapter.getPrePosition());
            }
        }
    }

    /**
     * 要翻看的图片地址，为 null 时保留当前显示
     */
    protected abstract List<String> getUrls();

    /**
     * 打开时显示的第几张
     */
    protected abstract int getStartPosition();

    /**
     * 返回或点图时离开本页
     */
    protected abstract void close();
}
