/*
 * Lists AttentionEntity rows with follow-state buttons and shows a single placeholder row when the
 * list is empty. Each bound row shows the name and avatar, picks a follow button or a state button
 * from the entity's type, then hides both buttons when the entry's id equals the "userId" string
 * stored in SharedPreferences. Taps on the follow button and on the state button go to CallBack
 * and cancleCallBack with the entity, while the avatar opens SpaceCommonActivity directly.
 * setShowLoading takes effect only on the next bind of the placeholder.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注 粉丝
 */
public class SpaceAttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private List<AttentionEntity> mDatas=new ArrayList<AttentionEntity>();
	private Context mContext;
	private TextCallBackListener CallBack;
	private TextCallBackListener cancleCallBack;
	private boolean showLoading;
	private static final int VIEW_TYPE=-1;
	
	public SpaceAttentionAdapter(Context context,List<AttentionEntity> datas){
		this.mContext=context;
		this.mDatas.addAll(datas);
	}
	
	public void setDatas(List<AttentionEntity> list){
		mDatas.clear();
		mDatas.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// An empty list still reports one row so the placeholder shows; 3 entries report 3.
		return mDatas.size()>0 ? mDatas.size():1;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(mDatas.size()<=0){
			return VIEW_TYPE;
		}
		return super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if(VIEW_TYPE==viewType){
			View view=inflater.inflate(R.layout.edu_v_space_empty, parent, false);
			MyEmptyHolder emptyHolder=new MyEmptyHolder(view);
			return emptyHolder;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_attention,parent,false);
		MyHolder holder = new MyHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(viewHolder instanceof  MyHolder){
			MyHolder holder=(MyHolder)viewHolder;
			final AttentionEntity entity=mDatas.get(position);
			if (!TextUtils.isEmpty(entity.getName())) {
				holder.tv_name.setText(entity.getName());
			} else {
				// Clears the name explicitly so a recycled row does not keep the previous entry's
				// text.
				holder.tv_name.setText("");
			}
			if (!TextUtils.isEmpty(entity.getHeadUrl())) {
				GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), holder.imv_photo, R.mipmap.edu_photo);
			} else {
				// Without a head URL, the default photo is set directly so a recycled row does not
				// keep another entry's avatar.
				holder.imv_photo.setImageResource(R.mipmap.edu_photo);
			}
			// Types 0 and 3 show the follow button. Types 1 and 2 show the grey state button
			// labelled "已关注" or "互相关注". Any other value hides both buttons.
			if(entity.getType()==0){
				holder.tv_setAttention.setVisibility(View.VISIBLE);
				holder.tv_attention.setVisibility(View.GONE);
			}else if(entity.getType()==1){
				holder.tv_setAttention.setVisibility(View.GONE);
				holder.tv_attention.setVisibility(View.VISIBLE);
				holder.tv_attention.setText("已关注");
				holder.tv_attention.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_gray_line));
				holder.tv_attention.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
			}else if(entity.getType()==2){
				holder.tv_setAttention.setVisibility(View.GONE);
				holder.tv_attention.setVisibility(View.VISIBLE);	
				holder.tv_attention.setText("互相关注");
				holder.tv_attention.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_gray_line));
				holder.tv_attention.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
			}else if(entity.getType()==3){
				holder.tv_setAttention.setVisibility(View.VISIBLE);
				holder.tv_attention.setVisibility(View.GONE);
			}else{
				holder.tv_setAttention.setVisibility(View.GONE);
				holder.tv_attention.setVisibility(View.GONE);
			}
			// This runs after the type branch, so it overrides that branch for a matching id.
			// TextUtils.equals treats two nulls as equal, so an entry with no id also hides both
			// buttons when no userId is stored.
			String userId= SharedPreferencesUtil.getString(mContext, "userId");
			if(TextUtils.equals(entity.getId(),userId)){
				holder.tv_setAttention.setVisibility(View.GONE);
				holder.tv_attention.setVisibility(View.GONE);
			}
			setClick(holder, entity);
		}else if(viewHolder instanceof  MyEmptyHolder){
			MyEmptyHolder holder=(MyEmptyHolder)viewHolder;
			// Hands the choice between loading and empty display to MyEmptyHolder, with the
			// current flag.
			holder.InitLoad(mContext,showLoading);
		}
	}
	
	class MyHolder extends RecyclerView.ViewHolder{
		CircleImageView imv_photo;
	    TextView tv_name;
	    TextView tv_setAttention;
	    TextView tv_attention;
		public MyHolder(View convertView) {
			super(convertView);
			tv_name =(TextView)convertView.findViewById(R.id.edu_i_tv_bookname);
			tv_setAttention=(TextView)convertView.findViewById(R.id.edu_i_bt_setdefault);
			tv_attention =(TextView)convertView.findViewById(R.id.edu_i_bt_default);
			imv_photo=(CircleImageView)convertView.findViewById(R.id.edu_i_imv_photo);
		}
	}
	
	/**
	 * Listeners are rebound on each bind and capture the entity shown now.
	 */
	private void setClick(final MyHolder holder,final AttentionEntity entity){
		holder.tv_setAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=CallBack){
					CallBack.onSuccess(entity);
				}
			}
		});
		holder.tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=cancleCallBack){
					cancleCallBack.onSuccess(entity);
				}
			}
		});
		holder.imv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String id=entity.getId();
				// An empty id makes the avatar tap do nothing. When desc is "人人通", the activity
				// opens MyPublicFragment with the id as publicId; otherwise it opens
				// MySpaceFragment with the id as visitorId.
				if(!TextUtils.isEmpty(id)){
					if(!TextUtils.equals(entity.getDesc(),"人人通")){
						Intent intent = new Intent(mContext, SpaceCommonActivity.class);
						intent.putExtra("fragment", "MySpaceFragment");
						intent.putExtra("visitorId",id);
						// mContext may not be an Activity, and starting an activity from a
						// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}else {
						Intent intent = new Intent(mContext, SpaceCommonActivity.class);
						intent.putExtra("fragment", "MyPublicFragment");
						intent.putExtra("publicId",id);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			}
		});
	}
	
	public void setCancleCallBack(TextCallBackListener cancleCallBack) {
		this.cancleCallBack = cancleCallBack;
	}
	
	public void setCallBack(TextCallBackListener callBack) {
		CallBack = callBack;
	}
	
	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}
}
