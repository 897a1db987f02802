/*
 * Shows a popup with three rows (take a photo, pick a picture, cancel) over a host activity that
 * must be a MeCommonActivity. The constructor inflates the layout, wires the click handlers and
 * builds the PopupWindow once, and callers then pick one of the show methods. Every show method
 * dims the host window to alpha 0.7 through the shared layout params. Both dismiss and the popup's
 * dismiss listener set the alpha back to 1.0. On API 23 and later, the photo and picture rows
 * check camera and storage permissions and either call the activity directly or request them with
 * CAMERAPRESS or ICONPRESS as the request code.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.TextCallBackListener;

public class SelectPhotoPopView {
    private Context mContext;
    private int screenWidth;
    //相机和图库的请求返回码
    static final int CAMERAPRESS = 0x03;
    static final int ICONPRESS = 0x04;
    private PopupWindow popWind;
    private View contentView;
    private LayoutInflater inflater;
    private TextView tv_take, tv_pic;
    private TextView tv_cancle;
    /**
     * The host window's own attribute object, shared by every show and dismiss path; each changes
     * its alpha and writes it back, so the dimming is one piece of state.
     */
    private WindowManager.LayoutParams lp;
    private TextCallBackListener callBackListener;

    private MeCommonActivity act;
    /**
     * The cast means passing any Activity that is not a MeCommonActivity throws ClassCastException
     * here. The application context is kept for permission checks and dp conversion, while the
     * activity is used for window changes and permission requests.
     */
    public SelectPhotoPopView(Activity activity){
        act = (MeCommonActivity) activity;
        mContext = activity.getApplicationContext();
        lp = activity.getWindow().getAttributes();//获得activity的属性
        inflater = LayoutInflater.from(activity);//获得就通过将一个xml上的布局文件初始化成View对象
        // Inflated with no parent, so the root layout params in the XML are not applied; the
        // PopupWindow decides the size instead.
        contentView = inflater.inflate(R.layout.edu_v_select_photo, null);
        // Pixel width that setWidth multiplies by its ratio.
        screenWidth=activity.getResources().getDisplayMetrics().widthPixels;
        //初始化控件
        initViews();
        initPopWindow();
    }

    private void initViews() {
        tv_take = (TextView) contentView.findViewById(R.id.edu_v_select_photo_take);
        tv_pic = (TextView) contentView.findViewById(R.id.edu_v_select_photo_select);
        tv_cancle = (TextView) contentView.findViewById(R.id.edu_v_select_photo_cancle);
        setClick();
    }

    private void setClick() {
        tv_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions only exist from API 23; below that they are granted at
                // install, so the camera opens straight away.
                if (Build.VERSION.SDK_INT >= 23) {
                    // Both camera and storage must be granted; if either is missing, both are
                    // requested together.
                    if (ContextCompat.checkSelfPermission(mContext,
                            android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        //执行打开相机逻辑
                        act.startCamera();
                    } else {
                        //请求设置权限
                        ActivityCompat.requestPermissions(act, new String[]{
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERAPRESS);
                    }
                } else {
                    act.startCamera();
                }
            }
        });
        tv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check as the photo row, but a request made from here is tagged ICONPRESS so
                // its result can be told apart from a camera request.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(mContext,
                            android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mContext,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        //执行打开图库逻辑
                        act.startIcon();
                    } else {
                        //请求设置权限
                        ActivityCompat.requestPermissions(act, new String[]{
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, ICONPRESS);
                    }
                } else {
                    act.startIcon();
                }
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through dismiss so the background alpha is restored along with closing the
                // popup.
                dismiss();
            }
        });
    }

    /**
     * 初始化popwind以及点击popwind外的界面，弹框消失
     */
    private void initPopWindow() {
        // Focusable (last argument true) so the popup takes touches and the back key; full width
        // and wrap-content height until setWidth changes the width.
        popWind = new PopupWindow(contentView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets outside taps dismiss the popup on older platform versions.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        //弹框消失时恢复背景
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置pop隐藏的时候的背景透明度
                lp.alpha = 1.0f;
                // Runs on every kind of dismissal, including outside taps and the back key, so the
                // dim is cleared even when dismiss() was not called.
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置弹窗的宽度比例
     */
    public void setWidth(double i) {
        // The argument is a ratio of screen width: 0.8 on a 1080 px screen gives 864 px, and the
        // cast truncates any fraction.
        i = i * screenWidth;
        popWind.setWidth((int) i);
    }

    /**
     * 相对于 anchor 下方显示
     */
    public void showAsDropDown(View v) {
        // Nothing is dimmed or shown over an activity that is already finishing.
        if(act.isFinishing()){
            return;
        }
        //设置pop展示的时候的背景透明度
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    /**
     * 相对于 anchor 底部位置
     */
    public void showAsDropDownLast(View v) {
        if(act.isFinishing()){
            return;
        }
        //设置pop展示的时候的背景透明度
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.getContentView().measure(0,0);//会计算出控件的宽和高。否则通过contentView.gettMeasureWidth为0
        // Lifts the popup by its measured height minus 70 dp so it overlaps the anchor. For
        // example, 600 px of content at density 3 (70 dp = 210 px) gives ph = 390, so it is shown
        // 390 px above the anchor's bottom edge.
        int ph = popWind.getContentView().getMeasuredHeight() - DensityUtil.dip2px(mContext,70);
        if (ph > 0) {
            popWind.showAsDropDown(v, 0, -ph);
        }else{
            // Content no taller than 70 dp would give a zero or negative lift, so it drops down
            // normally.
            popWind.showAsDropDown(v);
        }

    }

    /**
     * 显示在parent的绝对位置（默认全屏居底）
     */
    public void showAtLocation(View v) {
        if(act.isFinishing()){
            return;
        }
        //设置pop展示的时候的背景透明度
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        // Gravity.BOTTOM with zero offsets pins the popup to the bottom of the window that holds
        // v.
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 弹窗消失
     */
    public void dismiss() {
        //设置pop隐藏的时候的背景透明度
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        // Alpha is reset first; the dismiss listener then sets it to 1.0 again, which has no
        // further effect.
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setCallBackListener(TextCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Exposes the underlying window for settings this class does not wrap.
     */
    public PopupWindow getPopWind() {
        return popWind;
    }
}
