/*
 * Pages through image URLs, one FIT_CENTER ImageView per page loaded with Glide. setDatas swaps
 * the whole list.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 授课中的图片浏览适配器（图片地址列表）
 */
public class MyPhotoViewAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> datas = new ArrayList<>();

    public MyPhotoViewAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The given list is copied into the owned one and must not be null.
     */
    public void setDatas(List<String> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page after
        // notifyDataSetChanged. This way setDatas reloads the images even at positions that did
        // not change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a new ImageView that destroyItem removes. isViewFromObject works because
        // the returned key is the view itself.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(datas.get(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
