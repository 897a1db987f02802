/*
 * Shows a single-choice list of CheckEntity items in a drop-down popup whose rows use a press
 * colour given at construction. Tapping a row leaves only that entity checked, reports it to the
 * callback, refreshes the adapter and dismisses 500 ms later. The show methods here do not dim the
 * activity, yet dismiss and the dismiss listener still write alpha 1 to its window.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.adapter.DropdownViewAdapter;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class DropDownView {
	private Context mContext;
	private View contentView;
	private Activity act;
	private PopupWindow popWind;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private ListView listview;
	private DropdownViewAdapter adapter;
	private List<CheckEntity> datas = new ArrayList<CheckEntity>();
	private PopCallBackListener callback;
	private int screenWidth;
	private int pressColor;
	
	/**
	 * The colour is stored before initViews because the adapter is created there with it.
	 */
	public DropDownView(Activity act,final List<CheckEntity> datas,int color) {
		this.act = act;
		mContext = act.getApplicationContext();
		this.datas.clear();
		this.datas.addAll(datas);
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		contentView = inflater.inflate(R.layout.edu_v_dropdown_pop, null);
		screenWidth = act.getResources().getDisplayMetrics().widthPixels;
		pressColor = color;
		initViews();
		initPopWindow();
	}
	private void initViews(){
		listview = (ListView) contentView.findViewById(R.id.edu_v_dropdown_list);
		adapter = new DropdownViewAdapter(mContext, datas,pressColor);
		listview.setAdapter(adapter);
		adapter.setDatas(datas);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Clearing every flag first leaves only the tapped entity checked; because the
				// entities are the caller's objects, the caller's list sees the change too.
				for(CheckEntity bean :DropDownView.this.datas){
					bean.setCheck(false);
				}
				DropDownView.this.datas.get(position).setCheck(true);
				if(callback!=null){
					callback.onSuccess(DropDownView.this.datas.get(position));
				}
				adapter.setDatas(DropDownView.this.datas);
				// close shortly after so the selection is visible
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismiss();
					}
				}, 500);
			
				
			}
		});
	}

	private void initPopWindow() {
		popWind = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		// Width is three quarters of the screen width less a 30 dp margin; for a 1080-pixel screen
		// and a margin of 90 pixels, that is (1080 - 90) * 0.75 = 742.
		int margin = DensityUtil.dip2px(mContext, 30);
		int width = (int) ( (screenWidth-margin)* 0.75);
		popWind.setWidth(width);
		popWind.setBackgroundDrawable(new ColorDrawable());
		popWind.setOutsideTouchable(true);
		// Restores alpha on every close, including outside touches that do not go through
		// dismiss().
		popWind.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1;
				act.getWindow().setAttributes(lp);
			}
		});
	}
	
	public void setDatas(List<CheckEntity> datas){
		this.datas.clear();
		this.datas.addAll(datas);
		adapter.setDatas(this.datas);
	}

	/**
	 * Takes density-independent units and converts them to pixels, unlike the scale-based setters
	 * of the other popups.
	 */
	public void setWidth(int dp) {
		int width = DensityUtil.dip2px(mContext, dp);
		popWind.setWidth(width);
	}
	public void showAsDropDown(View v) {
		if (act.isFinishing()) {
			return;
		}
		popWind.showAsDropDown(v);
	}

	public void showAsDropRight(View v) {
		if (act.isFinishing()) {
			return;
		}
		// The gravity overload of showAsDropDown exists from API 19, where Gravity.RIGHT aligns
		// the popup with the anchor's right edge; older versions fall back to the plain
		// left-aligned drop-down.
		if(Build.VERSION.SDK_INT >= 19){
			popWind.showAsDropDown(v, 0, 0, Gravity.RIGHT);
		}else{
			popWind.showAsDropDown(v);
		}
	}
	
	public void dismiss() {
		lp.alpha = 1;
		act.getWindow().setAttributes(lp);
		popWind.dismiss();
	}

	public boolean isShowing() {
		return popWind.isShowing();
	}
	
	public DropdownViewAdapter getAdapter(){
		return adapter;
	}

	public void setCallback(PopCallBackListener callback) {
		this.callback = callback;
	}

}
