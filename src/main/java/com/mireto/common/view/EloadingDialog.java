/*
 * Shows a blocking loading dialog with a spinning image. At most one instance is kept in a static
 * field, so callers can open and close it from anywhere through static calls. Each ShowDialog call
 * first closes a previous dialog that is still showing, then builds and shows a fresh one, and
 * cancle() dismisses it and forgets it. The Activity passed in is remembered statically so that
 * dismiss() can leave the window alone while that Activity is finishing.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.mireto.R;
import com.mireto.common.application.MyApplication;

/**
 * 自定义dialog
 */
public class EloadingDialog extends Dialog {
    /**
     * The single shared instance; it is replaced on every ShowDialog call and set to null by
     * cancle() or by ShowDialog after cancelling it.
     */
    private static EloadingDialog eloadingDialog;
    /**
     * Set only when an Activity is passed, so a null or non-Activity context keeps whichever
     * Activity was recorded earlier.
     */
    private static Activity mParentActivity;

    /**
     * Non-cancelable variant; any exception while building or showing the dialog is printed and
     * swallowed, so callers get no error back.
     */
    public static void ShowDialog(Context mContext) {
        try {
            // With no context, the application context is used and mParentActivity is left
            // unchanged.
            if (mContext == null) mContext = MyApplication.getAppContext();
            else if (mContext instanceof Activity) mParentActivity = (Activity) mContext;
            // A previous dialog that is no longer showing is not cancelled here; its reference is
            // simply overwritten below.
            if (eloadingDialog != null) {
                if (eloadingDialog.getWindow() != null) if (eloadingDialog.isShowing()) {
                    eloadingDialog.cancel();
                    eloadingDialog = null;
                }
            }
            eloadingDialog = new EloadingDialog(mContext);
            eloadingDialog.setCancelable(false);
            eloadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCancelable true允许取消，false不允许取消
     *
     * @param mContext
     * @param Cancelable
     */
    public static void ShowDialog(Context mContext, boolean Cancelable) {
        // Same steps as the one-argument form, except that when Cancelable is true the back key
        // can close the dialog.
        try {
            if (mContext == null) mContext = MyApplication.getAppContext();
            else if (mContext instanceof Activity) mParentActivity = (Activity) mContext;
            if (eloadingDialog != null) {
                if (eloadingDialog.getWindow() != null) if (eloadingDialog.isShowing()) {
                    eloadingDialog.cancel();
                    eloadingDialog = null;
                }
            }
            eloadingDialog = new EloadingDialog(mContext);
            eloadingDialog.setCancelable(Cancelable);
            eloadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; otherwise it dismisses the
     * dialog and drops the reference so the next ShowDialog starts fresh.
     */
    public static void cancle() {
        if (eloadingDialog != null)
            if (eloadingDialog.isShowing()) {
                eloadingDialog.dismiss();
                eloadingDialog = null;
            }
    }

    @Override
    public void dismiss() {
        // Dismissal is skipped when the recorded Activity is finishing. cancel() also
        // ends up here, so cancle() and ShowDialog clear their reference even when the window
        // stays up.
        if (mParentActivity != null && mParentActivity.isFinishing()) {
            //依附的Activity正在结束时，不关闭
        } else {
            super.dismiss();
        }
    }

    public EloadingDialog(Context context) {
        super(context, R.style.sign_dialog);
        // set content
        float density = context.getResources().getDisplayMetrics().density;
        // 90 dp converted to pixels and used as both the width and height of the content view; at
        // density 2.0 this is 180 px.
        int height = (int) (90 * density);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window size comes from MyApplication.size[0]; if that were 1080, the height would be
        // 216 px and the width 270 px.
        lp.height = (int) (MyApplication.size[0] * 0.2);
        lp.width = (int) (MyApplication.size[0] * 0.25);

        window.setAttributes(lp);
        View v = LayoutInflater.from(context).inflate(R.layout.e_loading_dialog, null);
        setContentView(v,new RelativeLayout.LayoutParams(height, height));
        v.setBackgroundResource(R.mipmap.bantou_bg);


        // Spins imv_loading about its own centre at constant speed, one full turn every 900 ms,
        // restarting without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(900);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        View imvLoading = findViewById(R.id.imv_loading);
        imvLoading.startAnimation(rotateAnimation);

    }

    /**
     * Passes straight to Dialog, without the layout, sizing or animation set up by the other
     * constructor.
     */
    protected EloadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
