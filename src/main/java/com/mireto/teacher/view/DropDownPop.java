/*
 * Shows a single-choice list of CheckEntity items in a popup sized to 40% of the screen width and
 * 70% of its height, with an optional submit view. The class keeps its own list and hands it to a
 * DropdownPopAdapter. Tapping a row clears every check flag, checks that row, reports it to the
 * callback, refreshes the adapter and closes the popup 500 ms later. Each show method does nothing
 * when the activity is finishing; otherwise it dims the activity through its window attributes,
 * and dismiss and the dismiss listener restore full opacity.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.adapter.DropdownPopAdapter;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class DropDownPop {
	private Context mContext;
	private View contentView;
	private Activity act;
	private PopupWindow popWind;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private ListView listview;
	private DropdownPopAdapter adapter;
	private List<CheckEntity> datas = new ArrayList<CheckEntity>();
	private PopCallBackListener callback;
	private int screenWidth;
	private TextView tv_code;
	private PopCallBack codeCallBack;
	
	private int screenHeight;
	/**
	 * The caller's list is copied into datas, but the entities inside are the same objects, so
	 * check flags set on click also show up in the caller's list.
	 */
	public DropDownPop(Activity act,final List<CheckEntity> datas) {
		this.act = act;
		mContext = act.getApplicationContext();
		this.datas.clear();
		this.datas.addAll(datas);
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		contentView = inflater.inflate(R.layout.edu_v_dropdown_pop, null);
		screenWidth = act.getResources().getDisplayMetrics().widthPixels;
		screenHeight = act.getResources().getDisplayMetrics().heightPixels;
		initViews();
		initPopWindow();
	}
	private void initViews(){
		listview = (ListView) contentView.findViewById(R.id.edu_v_dropdown_list);
		adapter = new DropdownPopAdapter(mContext, datas);
		listview.setAdapter(adapter);
		tv_code = (TextView) contentView.findViewById(R.id.edu_f_tv_submit);
		adapter.setDatas(datas);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Resetting every flag first leaves only the tapped item checked, even when the
				// same row is tapped twice.
				for(CheckEntity bean :DropDownPop.this.datas){
					bean.setCheck(false);
				}
				DropDownPop.this.datas.get(position).setCheck(true);
				// The callback gets the entity already checked, but before the rows are redrawn.
				if(callback!=null){
					callback.onSuccess(DropDownPop.this.datas.get(position));
				}
				adapter.setDatas(DropDownPop.this.datas);
				// close shortly after so the selection is visible
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismiss();
					}
				}, 500);
			
				
			}
		});
		tv_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(codeCallBack!=null){
					codeCallBack.onSuccess();
				}
				dismiss();
				
			}
		});
	}

	private void initPopWindow() {
		popWind = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		// These override the FILL_PARENT width given to the constructor; on a 1080 by 1920 screen
		// the popup is 432 by 1344 pixels.
		int width = (int) (screenWidth * 0.4);
		int height = (int) (screenHeight * 0.7);
		popWind.setWidth(width);
		popWind.setHeight(height);
		popWind.setBackgroundDrawable(new ColorDrawable());
		popWind.setOutsideTouchable(true);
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
	 * Sets the popup width in pixels and passes that width, plus the row height, to the adapter
	 * before redrawing the rows.
	 */
	public void setItemWH(int width, int height){
		popWind.setWidth(width);
		adapter.setWidthTv(width);
		adapter.setHeightTv(height);
		adapter.notifyDataSetChanged();
	}
	public void setPressColor(int color){
		adapter.setPressColor(color);
	}
	public void setWidth(double scale) {
		int width = (int) (screenWidth * scale);
		popWind.setWidth(width);
	}
	public void setWidthPx(int width){
		popWind.setWidth(width);
	}
	
	public void setHeightPx(int height){
		popWind.setHeight(height);
	}
	/**
	 * Registering a submit callback also makes the submit view visible; its click runs the
	 * callback and then dismisses.
	 */
	public void setCodeCallBack(PopCallBack codeCallBack) {
		if(tv_code!=null)tv_code.setVisibility(View.VISIBLE);
		this.codeCallBack = codeCallBack;
	}
	public void showAsDropDown(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		popWind.showAsDropDown(v);
	}

	public void showAsDropDownForLast(View v, int height) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		int[] locations = new int[2];
		v.getLocationOnScreen(locations);
		int vheight = v.getHeight();
		// space left below the anchor; shift the popup up if it does not fit
		int tHeight = screenHeight - locations[1] - vheight;
		// Worked example: with a 1920-pixel screen and an anchor whose top is at 1500 and whose
		// height is 100, tHeight is 320. A caller-given height of 500 then yields a y offset of
		// -180, so the popup's top sits at 1420 and its bottom at 1920. The height argument is the
		// caller's figure, not the popup's measured height.
		if (height > tHeight) {
			popWind.showAsDropDown(v, 0, tHeight - height);
		} else {
			popWind.showAsDropDown(v);
		}
	}

	public void showAtLocation(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		// Drops below the anchor, moved 30 dp to the right; showAtLoaction is the variant that
		// centres the popup in the window.
		popWind.showAsDropDown(v, DensityUtil.dip2px(mContext, 30), 0);

	}
	
	public void showAtLocationRight(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		// Moves the popup 10 dp left and 10 raw pixels down from the plain drop-down position.
		popWind.showAsDropDown(v, -DensityUtil.dip2px(mContext, 10), 10);

	}

	public void showAtLoaction(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		popWind.showAtLocation(v, Gravity.CENTER, 0,0);

	}
	
	public void dismiss() {
		lp.alpha = 1;
		act.getWindow().setAttributes(lp);
		popWind.dismiss();
	}

	public boolean isShowing() {
		return popWind.isShowing();
	}
	
	public DropdownPopAdapter getAdapter(){
		return adapter;
	}

	public void setCallback(PopCallBackListener callback) {
		this.callback = callback;
	}

}
