/*
 * Popup with a top and a bottom button, each running its own callback and then closing, inflated
 * from one layout and 70% of the screen wide unless setWidth changes it. Showing dims the activity
 * window to alpha 0.7, and any close restores alpha 1.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

public class PicPopuwindow {
	private Context mContext ;
	private Activity act ;
	private int screenWidth ;
	private WindowManager.LayoutParams lp;
	private PopupWindow popWind ;
	private TextView tv_top;
	private TextView tv_bottom;
	/**
	 * callback belongs to the top button and callback2 to the bottom one.
	 */
	private PopCallBack callback;
	private PopCallBack callback2;
	private LayoutInflater inflater;
	private View contentView;
	public PicPopuwindow(Activity act) {
		this.act = act ;
		mContext = act.getApplicationContext() ;
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		contentView=inflater.inflate(R.layout.edu_v_pic_pop, null);
		screenWidth=act.getResources().getDisplayMetrics().widthPixels;
		initViews();
		initPopWindow();
	}

	private void initViews() {
		tv_top = (TextView) contentView.findViewById(R.id.edu_v_pic_pop_sure);
		tv_bottom = (TextView) contentView.findViewById(R.id.edu_v_pic_pop_cancle);
		
		tv_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback is called without a null check, so the matching setter must run
				// before this button can be tapped.
				callback.onSuccess();
				dismiss();
			}
		});
		
		tv_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback2.onSuccess();
				dismiss();
			}
		});
	}
	
	private void initPopWindow() {
		popWind=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Replaces the MATCH_PARENT width given just above, so a 1080-pixel screen gives 756.
		popWind.setWidth((int)(screenWidth*0.7)) ;
		popWind.setBackgroundDrawable(new ColorDrawable());
		popWind.setOutsideTouchable(true);
		// Restores alpha 1 on any close, including outside touches, which the empty background and
		// setOutsideTouchable enable.
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
			}
		});
	}
	
	public void setTop(String title) {
		if (tv_top != null) {
			tv_top.setText(title);
		}
	}
	
	public void setBottom(String left) {
		if (tv_bottom != null) {
			tv_bottom.setText(left);
		}
	}
	
	
	public void setWidth(double ratio) {
		int width = (int) (screenWidth*ratio);
		popWind.setWidth(width) ;
	}
	
	public void showAsDropDown(View v) {
		// Nothing is dimmed or shown once the activity is finishing.
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f ;
		act.getWindow().setAttributes(lp);
		popWind.showAsDropDown(v);
	}
	
	public void showAtLocation(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f ;
		act.getWindow().setAttributes(lp);
		popWind.showAtLocation(v, Gravity.CENTER|Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		lp.alpha = 1f ;
		act.getWindow().setAttributes(lp);
		popWind.dismiss() ;
	}
	
	public boolean isShowing() {
		return popWind.isShowing();
	}

	public void setCallback(PopCallBack callback) {
		this.callback = callback;
	}

	public void setCallback2(PopCallBack callback2) {
		this.callback2 = callback2;
	}
	
}
