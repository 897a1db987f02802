/*
 * Wraps a PopupWindow showing a title and either a left/right button pair or one single button,
 * all inflated from one layout. Showing it dims the activity's window to alpha 0.7 through its
 * LayoutParams, and every way it closes (a button, dismiss(), an outside touch or back) brings
 * alpha back to 1. Each button runs its callback if one is set and then closes the popup. Texts,
 * width and callbacks are set before showing; setSingleText switches to single-button mode.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

public class NormalPopuwindow {
	private Context mContext ;
	private Activity act ;
	private int screenWidth ;
	/**
	 * The activity window's attributes, changed and written back with setAttributes to dim and
	 * restore the screen behind the popup.
	 */
	private WindowManager.LayoutParams lp;
	private PopupWindow popWind ;
	private TextView tv_title;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_single;
	private LinearLayout ll_single;
	private LinearLayout ll_twice;
	private PopCallBack leftCallback;
	private PopCallBack rightCallback;
	private PopCallBack singleCallback;
	private LayoutInflater inflater;
	private View contentView;
	public NormalPopuwindow(Activity act) {
		this.act = act ;
		mContext = act.getApplicationContext() ;
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		// Inflated with no parent, so the root's size is decided by the PopupWindow's width and
		// height rather than its XML layout attributes.
		contentView=inflater.inflate(R.layout.edu_v_normal_pop, null);
		screenWidth=act.getResources().getDisplayMetrics().widthPixels;
		initViews();
		initPopWindow();
	}

	private void initViews() {
		tv_title = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_title);
		tv_left = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_left);
		tv_right = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_right);
		tv_single = (TextView) contentView.findViewById(R.id.edu_v_normal_pop_singel);
		ll_single = (LinearLayout) contentView.findViewById(R.id.edu_v_normal_ll_single);
		ll_twice = (LinearLayout) contentView.findViewById(R.id.edu_v_normal_ll_twice);
		
		// Callbacks are optional: a button without one still closes the popup.
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftCallback != null) {
					leftCallback.onSuccess();	
				}
				dismiss();
			}
		});
		
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightCallback != null) {
					rightCallback.onSuccess();	
				}
				dismiss();
			}
		});
		
		tv_single.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (singleCallback != null) {
					singleCallback.onSuccess();	
				}
				dismiss();
			}
		});
	}
	
	private void initPopWindow() {
		// Wraps its content in both directions and is focusable, so it receives key events such as
		// back.
		popWind=new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// An empty background together with setOutsideTouchable lets a touch outside the popup
		// close it.
		popWind.setBackgroundDrawable(new ColorDrawable());
		popWind.setOutsideTouchable(true);
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full brightness however the popup was closed, not only through
				// dismiss().
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
			}
		});
	}
	
	public void setTitle(String title) {
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}
	
	public void setLeft(String left) {
		if (tv_left != null) {
			tv_left.setText(left);
		}
	}
	
	public void setRight(String right) {
		if (tv_right != null) {
			tv_right.setText(right);
		}
	}
	
	
	/**
	 * The width is a fraction of the screen width, truncated, so 0.8 on a 1080-pixel screen gives
	 * 864.
	 */
	public void setWidth(double ratio) {
		int width = (int) (screenWidth*ratio);
		popWind.setWidth(width) ;
	}
	
	public void setSingleText(String text) {
		// Hides the two-button row and shows the single button; no method in this class switches
		// back.
		if (ll_twice != null && ll_single != null) {
			ll_twice.setVisibility(View.GONE);
			ll_single.setVisibility(View.VISIBLE);
			if (tv_single != null) {
				tv_single.setText(text);
			}
		}
	}
	
	public void showAsDropDown(View v) {
		// Returns without dimming or showing anything when the activity is closing.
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
		// Centred in the window that holds v, with no offset.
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

	public void setLeftCallback(PopCallBack leftCallback) {
		this.leftCallback = leftCallback;
	}

	public void setRightCallback(PopCallBack rightCallback) {
		this.rightCallback = rightCallback;
	}

	
	
	public void setSingleCallback(PopCallBack singleCallback) {
		this.singleCallback = singleCallback;
	}
}
