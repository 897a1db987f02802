/*
 * Pages through MultiplexImage items, one Glide-loaded ImageView per page, and reports the image
 * of a tapped page to callback. Live pages are kept in views by position, so updatePhotoView can
 * reset the scale of one of them. setPosition records the current page and remembers the one
 * before it.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.MultiplexImage;

import java.util.List;

/**
 * 大图浏览的页面适配器，点击图片回调 callback
 * position 为当前页，切换后上一页（getPrePosition）交给 updatePhotoView 复位
 */
public class PicturePageAdapter extends PagerAdapter {

    private Context mContext;
    private List<MultiplexImage> images;
    /**
     * Holds only instantiated pages: instantiateItem adds each one and destroyItem removes it, so
     * a page the ViewPager has dropped is not found.
     */
    private SparseArray<ImageView> views = new SparseArray<>();
    private int position;
    private int prePosition;
    private TextCallBackListener callback;

    public PicturePageAdapter(Context context, List<MultiplexImage> images) {
        this.mContext = context;
        this.images = images;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public void setPosition(int position) {
        // Both fields start at 0. For example, setPosition(2) then setPosition(3) leaves
        // prePosition at 2 and position at 3.
        this.prePosition = this.position;
        this.position = position;
    }

    public int getPrePosition() {
        return prePosition;
    }

    /**
     * 复位某一页的图片（缩放还原）
     */
    public void updatePhotoView(int position) {
        ImageView view = views.get(position);
        // Does nothing for a page that is not currently instantiated.
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    @Override
    public int getCount() {
        // A null image list counts as zero pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mContext).load(images.get(position).getUrl()).into(imageView);
        // The listener captures the page position, so a tap reports images.get(position) from the
        // list as it is at tap time.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess(images.get(position));
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        views.put(position, imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(position);
    }
}
