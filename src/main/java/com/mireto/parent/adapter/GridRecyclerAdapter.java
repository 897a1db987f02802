/*
 * Binds a list of image URL strings to a RecyclerView grid with one ImageView per entry, loading
 * each through Glide. The literal entry "placeholder" shows the layout's own drawable instead.
 * When setRawWidth has been given a non-zero size, every bound image is forced to that square
 * size. A tap reports the item's position to the listener set through setCallback.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 图片填充
 *
 */
public class GridRecyclerAdapter extends RecyclerView.Adapter<GridRecyclerAdapter.MyViewHolder> {

	private Context mContext;
	/**
	 * 所有图片资源
	 */
	private List<String> mDatas;
	/**
	 * 回调
	 */
	private TextCallBackListener callback;
	/**
	 * 图片初始化大小
	 */
	private int rawWidth;

	public GridRecyclerAdapter(Context context, List<String> data) {
		super();
		mContext = context;
		// The list is kept as passed, not copied, so the caller's later changes to it show up here
		// once the grid is notified.
		mDatas = data;
	}

	/**
	 * 控件初始化
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		Drawable defaultDrawable;

		public MyViewHolder(View convertView) {
			super(convertView);
			imageView = (ImageView) convertView
					.findViewById(R.id.edu_v_grid_imageview);
			// Captured when the holder is created, before any Glide load replaces it, so a
			// recycled holder can get the layout's original image back when it is rebound to
			// "placeholder".
			defaultDrawable = imageView.getDrawable();
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.edu_i_grid_recycler, null);
		MyViewHolder holder = new MyViewHolder(convertView);
		return holder;
	}

	/**
	 * 数据填充
	 */
	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Sizing runs before the image is loaded, so Glide measures the final square size rather
		// than the inflated one.
		initWidth(holder);

		String url = mDatas.get(position);
		// The literal "placeholder" entry is never loaded through Glide; any pending load is cleared,
		// the layout's own drawable is shown and it is centred without cropping.
		if (!TextUtils.equals(url, "placeholder")) {
			Glide.with(mContext).load(url).asBitmap().thumbnail(0.5f)
					.into(holder.imageView);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			Glide.clear(holder.imageView);
			holder.imageView.setImageDrawable(holder.defaultDrawable);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		// The listener captures the position at bind time and replaces the listener from the
		// holder's previous binding.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onSuccess(position);
			}
		});
	}

	private void initWidth(MyViewHolder holder) {
		// A rawWidth of 0 means no size was set, and the inflated layout params are kept; 240, for
		// example, gives a 240×240 image.
		if (rawWidth != 0) {
			ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
			param.height = param.width = rawWidth;
			holder.imageView.setLayoutParams(param);
		}
	}

	/**
	 * 返回大小
	 */
	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	public void setRawWidth(int rawWidth) {
		this.rawWidth = rawWidth;
	}

	public void setCallback(TextCallBackListener callback) {
		this.callback = callback;

	}

}
