/*
 * Shows a grid of image strings, each loaded by Glide into a square cell with a delete icon.
 * getView reuses rows through ViewHolder, applies rawWidth sizing, starts the load and rebinds the
 * delete click so it reports that row's string to delCallBack. setDatas swaps the list and
 * refreshes; setRawWidth only affects rows bound afterwards.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：图片列表adapter
 */
public class PictureGridAdapter extends BaseAdapter{
	/**
	 * Holds copied references, so changes to the list passed in are seen only through setDatas.
	 */
	private List<String> datas=new ArrayList<>();
	private LayoutInflater inflater;
	private TextCallBackListener delCallBack;
	private int rawWidth;
	private Context mContext;

	public PictureGridAdapter(Context context, List<String> mDatas) {
		this.datas.addAll(mDatas);
		this.inflater = LayoutInflater.from(context);
		this.mContext=context;
	}
	
	public void setDatas(List<String> list){
		datas.clear();
		datas.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.edu_i_grid_show, null);
			holder.ll_image= (RelativeLayout) convertView.findViewById(R.id.edu_v_grid_rl_image);
			holder.imageView=(ImageView) convertView.findViewById(R.id.edu_v_grid_imageview);
			holder.imv_del= (ImageView) convertView.findViewById(R.id.edu_v_grid_image_del);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		initWidth(holder);
		final String entity=datas.get(position);
		holder.ll_image.setVisibility(View.VISIBLE);
		// Each string is the Glide load source. override fixes the decode size on both sides to
		// what DensityUtil returns for 120, centerCrop fills the square cell, and thumbnail(0.5f)
		// shows a half-size version while the full one loads. Loading into a recycled ImageView
		// replaces that view's earlier request.
		Glide.with(mContext).load(entity)
				.override(DensityUtil.dip2px(mContext,120),DensityUtil.dip2px(mContext,120))
				.centerCrop().thumbnail(0.5f)
				.into(holder.imageView);
		// The final local lets the listener report the string bound now, not whatever the row
		// shows later.
		holder.imv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=delCallBack){
					delCallBack.onSuccess(entity);
				}
			}
		});
		return convertView;
	}
	
	private void initWidth(ViewHolder holder){
		// Zero keeps the layout's own sizes; any other value makes both the container and the
		// image a rawWidth by rawWidth square.
		if(rawWidth!=0){
			ViewGroup.LayoutParams param2=holder.ll_image.getLayoutParams();
			param2.height=param2.width=rawWidth;
			holder.ll_image.setLayoutParams(param2);
			ViewGroup.LayoutParams param3=holder.imageView.getLayoutParams();
			param3.height=param3.width=rawWidth;
			holder.imageView.setLayoutParams(param3);
		}
	}
	
	class ViewHolder{
		RelativeLayout ll_image;
		ImageView imv_del;
		ImageView imageView;
	}

	public void setDelCallBack(TextCallBackListener delCallBack) {
		this.delCallBack = delCallBack;
	}
	
	public void setRawWidth(int rawWidth) {
		this.rawWidth = rawWidth;
	}
}
