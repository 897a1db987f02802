/*
 * Drives a grid of attachment tiles: each PictureModel renders either as an add tile or as a
 * thumbnail tile with a delete icon. getView inflates or reuses a row, squares it to rawWidth,
 * then picks the tile's visibility, image and add label from the entity and the adapter's type.
 * Clicks leave the adapter only through the two TextCallBackListener fields: the add tile reports
 * type, and the delete icon reports the bound PictureModel. setDatas replaces the whole list and
 * refreshes.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.parent.entity.PictureModel;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：附件添加列表adapter
 */
public class PicGridAdapter extends BaseAdapter{
	/**
	 * The adapter owns this list; the constructor and setDatas copy element references into it, so
	 * later edits to the caller's list appear only after setDatas.
	 */
	private List<PictureModel> datas=new ArrayList<>();
	private LayoutInflater inflater;
	private Context mContext;
	private TextCallBackListener callback;
	private TextCallBackListener delCallBack;
	/**
	 * Edge length in pixels for square tiles; 0 keeps the layout's own sizes. Setting it does not
	 * redraw rows already shown.
	 */
	private int rawWidth;
	private int type; //0图片 1视频 2文件

	public PicGridAdapter(Context context, List<PictureModel> mDatas,int type) {
		this.datas.addAll(mDatas);
		this.inflater = LayoutInflater.from(context);
		this.mContext=context;
		this.type=type;
	}
	
	public void setDatas(List<PictureModel> list){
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
		// Ids are plain positions, so they shift whenever setDatas changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.edu_i_grid_pic, null);
			holder.ll_add= (LinearLayout) convertView.findViewById(R.id.edu_v_grid_add);
			holder.ll_image= (RelativeLayout) convertView.findViewById(R.id.edu_v_grid_rl_image);
			holder.imv_add= (ImageView) convertView.findViewById(R.id.edu_v_add_image);
			holder.imageView=(ImageView) convertView.findViewById(R.id.edu_v_grid_imageview);
			holder.imv_del= (ImageView) convertView.findViewById(R.id.edu_v_grid_image_del);
			holder.tv_add=(TextView) convertView.findViewById(R.id.edu_v_tv_add);
			holder.fileName=(TextView) convertView.findViewById(R.id.fileName);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, not only on inflate, so a rawWidth set after the first rows appeared
		// also reaches recycled rows.
		initWidth(holder);
		final PictureModel entity=datas.get(position);
		if(entity.isAdd()){
			holder.ll_add.setVisibility(View.VISIBLE);
			holder.ll_image.setVisibility(View.GONE);
		}else{
			holder.ll_add.setVisibility(View.GONE);
			holder.ll_image.setVisibility(View.VISIBLE);
		}
		// Clears a bitmap left by a recycled row, so a file-type tile does not keep another
		// entry's picture over its icon background.
		holder.imageView.setImageDrawable(null);
		if(null!=entity.getBitmap()){
			// Removes any icon background a recycled row set, so only the bitmap shows.
			holder.imageView.setBackgroundResource(0);
			holder.imageView.setImageBitmap(entity.getBitmap());
		}else if(!TextUtils.isEmpty(entity.getFileType()) && entity.getFileType().contains("word")){
			holder.imageView.setBackgroundResource(R.mipmap.edu_res_word);
		}else if(!TextUtils.isEmpty(entity.getFileType()) && entity.getFileType().contains("vnd")){
			holder.imageView.setBackgroundResource(R.mipmap.edu_res_ppt);
		}else if(!TextUtils.isEmpty(entity.getFileType()) && entity.getFileType().contains("pdf")){
			holder.imageView.setBackgroundResource(R.mipmap.edu_res_pdf);
		}else {
			holder.imageView.setBackgroundResource(R.mipmap.edu_res_url);
		}
		if(!TextUtils.isEmpty(entity.getTitle())){
		    holder.fileName.setText(entity.getTitle());
		    holder.fileName.setVisibility(View.VISIBLE);
		 }else{
			 holder.fileName.setVisibility(View.GONE);
		 }
		if(type==0){
			holder.tv_add.setText("添加图片");
			holder.imv_add.setImageResource(R.mipmap.edu_camera_false);
		}else if(type==1){
			holder.tv_add.setText("添加视频");	
			holder.imv_add.setImageResource(R.mipmap.edu_video_false);
		}else if(type==2){
			holder.tv_add.setText("添加文件");
			holder.imv_add.setImageResource(R.mipmap.edu_sk_file);
		}
		// Listeners are reattached on each bind, so each one captures this row's entity and the
		// current type.
		holder.ll_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onSuccess(type);
			}
		});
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
		if(rawWidth!=0){
			// This cast requires ll_add to sit inside a LinearLayout in edu_i_grid_pic; the other
			// two views only need generic params.
			LinearLayout.LayoutParams param= (LinearLayout.LayoutParams) holder.ll_add.getLayoutParams();
			param.height=param.width=rawWidth;
			holder.ll_add.setLayoutParams(param);
			ViewGroup.LayoutParams param2=holder.ll_image.getLayoutParams();
			param2.height=param2.width=rawWidth;
			holder.ll_image.setLayoutParams(param2);
			ViewGroup.LayoutParams param3=holder.imageView.getLayoutParams();
			param3.height=param3.width=rawWidth;
			holder.imageView.setLayoutParams(param3);
		}
	}
	
	class ViewHolder{
		LinearLayout ll_add;
		RelativeLayout ll_image;
		ImageView imv_add;
		ImageView imv_del;
		ImageView imageView;
		TextView tv_add;
		TextView fileName;
	}
	
	public void setCallback(TextCallBackListener callback) {
		this.callback = callback;
	}
	
	public void setDelCallBack(TextCallBackListener delCallBack) {
		this.delCallBack = delCallBack;
	}
	
	public void setRawWidth(int rawWidth) {
		this.rawWidth = rawWidth;
	}
}
