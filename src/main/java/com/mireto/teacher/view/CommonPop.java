/*
 * Builds a confirmation popup from one inflated layout: a title, two buttons split by a divider,
 * and optional password and name-plus-password sections that callers reveal and read back. The
 * constructor inflates the layout, looks up its views, wires the buttons and then creates the
 * PopupWindow. Each button runs its callback if one is set and then dismisses. Showing dims the
 * host activity by writing alpha 0.7 into the activity's window attributes. Both dismiss and the
 * dismiss listener set alpha back to 1, so the activity is brightened however the popup closes.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

public class CommonPop {
	private Context mContext;
	private View contentView;
	private Activity act;
	private PopupWindow popWind;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private int screenWidth;
	private TextView tv_sure,tv_cancle, tv_title;
	private View line,passview;
	private EditText passwod;
	public EditText getEdu_v_common_pop_name() {
		return edu_v_common_pop_name;
	}

	private View edu_v_common_pop_confir;
	private EditText edu_v_common_pop_name;
	private EditText edu_v_common_pop_pass;
	/**
	 * Same as passing true to the two-argument constructor, so the popup takes focus and reacts to
	 * touches outside it.
	 */
	public CommonPop(Activity act) {
		this.act = act;
		mContext = act.getApplicationContext();
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		contentView = inflater.inflate(R.layout.edu_v_common_pop, null);
		screenWidth = act.getResources().getDisplayMetrics().widthPixels;
		initViews();
		initPopWindow(true);
	}
	/**
	 * The flag decides both whether the popup takes focus and whether it reacts to touches outside
	 * its bounds.
	 */
	public CommonPop(Activity act,boolean falg) {
		this.act = act;
		mContext = act.getApplicationContext();
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		contentView = inflater.inflate(R.layout.edu_v_common_pop, null);
		screenWidth = act.getResources().getDisplayMetrics().widthPixels;
		initViews();
		initPopWindow(falg);
	}

	public EditText getPasswod() {
		return passwod;
	}

	/**
	 * Replaces the field that getPass and setPass use, so after this call they work on the given
	 * EditText rather than the one inside this popup's layout.
	 */
	public void setPasswod(EditText passwod) {
		this.passwod = passwod;
	}

	public void setPassviewVis() {
		passview.setVisibility(View.VISIBLE);
	}

	public void setComviewVis() {
		edu_v_common_pop_confir.setVisibility(View.VISIBLE);
	}

	public String getPass() {
		String string = passwod.getText().toString();
		return string;
	}

	public String getComPass() {
		String string = edu_v_common_pop_pass.getText().toString();
		return string;
	}
	public String getComName() {
		String string = edu_v_common_pop_name.getText().toString();
		return string;
	}
	public void setCompass(){
		edu_v_common_pop_name.setText("");
		edu_v_common_pop_pass.setText("");

	}
	public void setPass(){
		passwod.setText("");
	}
	private void initViews(){
		tv_title = (TextView) contentView.findViewById(R.id.edu_v_common_pop_title);

		passview = contentView.findViewById(R.id.edu_v_common_pop_passview);
		passwod = (EditText) contentView.findViewById(R.id.edu_v_common_pop_password);
		edu_v_common_pop_confir = contentView.findViewById(R.id.edu_v_common_pop_confir);
		edu_v_common_pop_name = (EditText) contentView.findViewById(R.id.edu_v_common_pop_name);
		edu_v_common_pop_pass = (EditText) contentView.findViewById(R.id.edu_v_common_pop_pass);
		tv_sure = (TextView) contentView.findViewById(R.id.edu_v_common_pop_left);
		tv_cancle = (TextView) contentView.findViewById(R.id.edu_v_common_pop_right);
		line = contentView.findViewById(R.id.edu_v_common_pop_line);
		setClick();
	}
	private PopCallBack leftCallback;
	private PopCallBack rightCallback;
	/**
	 * Both listeners call the callback before dismiss, so a callback can still read the input
	 * fields while the popup is open; with no callback set, a click only closes the popup.
	 */
	private void setClick(){
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(leftCallback!=null){
					leftCallback.onSuccess();
				}
				dismiss();
			}
		});
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightCallback!=null){
					rightCallback.onSuccess();
				}
				dismiss();
			}
		});
	}

	private void initPopWindow(boolean flag) {
		popWind = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		// A background drawable is what lets the window be closed by outside touches and the back
		// key on older platform versions.
		popWind.setBackgroundDrawable(new ColorDrawable());
		popWind.setFocusable(flag);
		popWind.setOutsideTouchable(flag);
		// Restores the activity's opacity on every close, including outside touches that never
		// pass through dismiss().
		popWind.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1;
				act.getWindow().setAttributes(lp);
			}
		});
	}
	/**
	 * Turns the dialog into a one-button message: the view found as the right button and the
	 * divider are hidden, and the left one, whose clicks go to leftCallback, is drawn in black.
	 */
	public void setSingleText(String title){
		if(tv_title!=null){
			tv_title.setText(title);
		}
		if(tv_cancle!=null){
			tv_cancle.setVisibility(View.GONE);
		}
		if(line!=null){
			line.setVisibility(View.GONE);
		}
		if(tv_sure!=null){
			tv_sure.setTextColor(Color.BLACK);
		}
	}

	public void setTitle(String string){
		if(tv_title!=null){
			tv_title.setText(string);
		}
	}
	/**
	 * setLeft writes to the view looked up as edu_v_common_pop_right, which fires rightCallback;
	 * setRight writes to the one that fires leftCallback.
	 */
	public void setLeft(String string){
		if(tv_cancle!=null)
			tv_cancle.setText(string);
	}
	public void setRight(String string){
		if(tv_sure!=null)
			tv_sure.setText(string);
	}

	/**
	 * Scale is a fraction of the screen width in pixels; for example, 0.8 on a 1080-pixel screen
	 * gives 864.
	 */
	public void setWidth(double scale) {
		int width = (int) (screenWidth * scale);
		popWind.setWidth(width);
	}

	public void showAsDropDown(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		popWind.showAsDropDown(v);
	}
	public void showAtLocation(View v) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		popWind.showAtLocation(v, Gravity.CENTER,0,0);

	}
	public void showAtLocation2(View v) {
		showAtLocation(v);
	}
	public void dismiss() {
		lp.alpha = 1;
		act.getWindow().setAttributes(lp);
		popWind.dismiss();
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

    /**
     * Only outside touches are turned off; the focusability set in the constructor stays as it
     * was.
     */
    public void setCancel(){
        popWind.setOutsideTouchable(false);
    }
}
