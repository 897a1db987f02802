/*
 * Lists PublicAnswerEntity items in a RecyclerView and shows a single placeholder row when the
 * list is empty. getItemCount and getItemViewType decide which kind of row exists,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either an answer
 * card or the placeholder's loading, empty or go state. The flags showEdit, showLoading and GoGoGo
 * shape binding. Only setDatas and setGoGoGo refresh the list, so the other setters take effect on
 * the next bind. Row clicks and the placeholder's go button hand off to the two callbacks.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共回答列表
 */
public class PublicAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private List<PublicAnswerEntity> mDatas=new ArrayList<PublicAnswerEntity>();
	private Context mContext;
	private TextCallBackListener callBcak;
	private PopCallBack goCallBack;
	private boolean showEdit;
	private boolean showLoading;
	private boolean GoGoGo;
	/**
	 * Marks the placeholder row; real rows keep the default type 0 from super, so the two never
	 * collide.
	 */
	private static final int VIEW_TYPE=-1;
	private int rawWidth;
	
	public PublicAnswerAdapter(Context context,List<PublicAnswerEntity> datas){
		this.mContext=context;
		this.mDatas.addAll(datas);
	}
	
	public void setDatas(List<PublicAnswerEntity> list){
		mDatas.clear();
		mDatas.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// Reports one row for an empty list so the placeholder can appear: 0 answers give 1 row,
		// and 4 answers give 4.
		return mDatas.size()>0 ? mDatas.size():1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With an empty list, the single position 0 maps to VIEW_TYPE, which onCreateViewHolder
		// turns into the edu_v_space_empty layout.
		if(mDatas.size()<=0){
			return  VIEW_TYPE;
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
		View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_public_answer,parent,false);
		MyHolder holder = new MyHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(viewHolder instanceof  MyHolder){
			MyHolder holder=(MyHolder)viewHolder;
			final PublicAnswerEntity model=mDatas.get(position);
			// rawWidth is passed to the card on every bind, so a width set after rows were shown
			// applies once they rebind.
			holder.spaceResCard.initDatas(model,rawWidth);
			SpaceUtil.initText(holder.tv_title,model.getTitle());
			if(TextUtils.isEmpty(model.getDesc())){
				holder.tv_content.setVisibility(View.GONE);
			}else{
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(model.getDesc().trim());
			}
			SpaceUtil.initText(holder.tv_time,model.getCreateDate());
			// Status 3 hides the edit icon even when showEdit is true; INVISIBLE rather than GONE
			// keeps the row layout from shifting.
			if(model.getStatus()==3){
				holder.imv_edit.setVisibility(View.INVISIBLE);
			}else if(showEdit){
				holder.imv_edit.setVisibility(View.VISIBLE);
			}else {
				holder.imv_edit.setVisibility(View.INVISIBLE);
			}
			setClick(holder, model);
		}else if(viewHolder instanceof  MyEmptyHolder){
			final MyEmptyHolder holder=(MyEmptyHolder)viewHolder;
			// Loading takes precedence over both other states; only when it is off does GoGoGo
			// choose between the go button and the plain empty text.
			if(showLoading){
				holder.ll_loading.setVisibility(View.VISIBLE);
				holder.tv_empty.setVisibility(View.GONE);
				holder.tv_go.setVisibility(View.GONE);
			}else {
				holder.ll_loading.setVisibility(View.GONE);
				if(GoGoGo){
					holder.tv_empty.setVisibility(View.GONE);
					holder.tv_go.setVisibility(View.VISIBLE);
					holder.tv_go.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(null!=goCallBack){
								goCallBack.onSuccess();
							}
						}
					});
				}else{
					holder.tv_empty.setVisibility(View.VISIBLE);
					holder.tv_go.setVisibility(View.GONE);
				}
			}
		}
	}
	
	class MyHolder extends RecyclerView.ViewHolder{
		TextView tv_title;
		TextView tv_content;
		TextView tv_time;
		LinearLayout linearLayout;
		ImageView imv_edit;
		SpaceResCard spaceResCard;
		public MyHolder(View convertView) {
			super(convertView);
			// The whole item view is the click target, so the root of edu_i_public_answer must be
			// a LinearLayout for this cast.
			linearLayout=(LinearLayout)convertView;
			imv_edit=(ImageView)convertView.findViewById(R.id.edu_v_space_public_edit);
			tv_title=(TextView)convertView.findViewById(R.id.edu_i_public_answer_title);
			tv_time=(TextView)convertView.findViewById(R.id.edu_i_public_answer_time);
			tv_content=(TextView)convertView.findViewById(R.id.edu_i_public_answer_desc);
			spaceResCard=(SpaceResCard)convertView.findViewById(R.id.edu_v_space_res_card);
		}
	}
	
	private void setClick(final MyHolder holder,final PublicAnswerEntity model){
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(null!=callBcak){
					// Passes the bound entity so the listener knows which answer was tapped.
					callBcak.onSuccess(model);
				}
			}
		});
	}

	public void setCallBcak(TextCallBackListener callBcak) {
		this.callBcak = callBcak;
	}
	
	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}
	
	public void setGoGoGo(boolean goGoGo) {
		GoGoGo = goGoGo;
		this.notifyDataSetChanged();
	}
	
	public void setGoCallBack(PopCallBack goCallBack) {
		this.goCallBack = goCallBack;
	}
	
	public void setRawWidth(int rawWidth) {
		this.rawWidth = rawWidth;
	}

	public void setShowEdit(boolean showEdit) {
		this.showEdit = showEdit;
	}
}
