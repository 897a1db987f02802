/*
 * Presents a full-screen, focusable popup reporting a finished challenge: right-answer count,
 * score and accuracy taken from a CommitChallengeModel. Opening it with showAtLocation dims the
 * host window to 0.7 alpha. Both dismiss() and the dismiss listener put the alpha back to 1, so
 * any way of closing restores the window. The confirm button closes the popup and finishes the
 * challenge and homework activities through AppManager.
 */
package com.mireto.student.view;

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
import com.mireto.common.utils.AppManager;
import com.mireto.student.activity.StuChallengeActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.entity.CommitChallengeModel;

import java.text.DecimalFormat;

public class ChallengeResultView {

    private Activity act;
    private PopupWindow popWind;
    private LayoutInflater inflater;
    private int screenWidth;
    private View contentView;
    private Context mContext;
    /**
     * The host window's own attribute object, changed in place and reapplied to dim or restore the
     * window.
     */
    private WindowManager.LayoutParams lp;

    private TextView title;
    private TextView tv_sure;
    /**
     * Keeps one decimal place, e.g. a rightPercent of 0.856 becomes "85.6" and 1.0 becomes
     * "100.0".
     */
    private DecimalFormat df = new DecimalFormat("######0.0");
    private CommitChallengeModel model;

    public ChallengeResultView(Activity context, CommitChallengeModel model){
        act = context;
        mContext = act.getApplicationContext();
        this.model = model;
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.edu_v_chellenge_result, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;//获取real device size，与手机分辨率有关
        // initViews runs first so the text and the button exist before the popup wraps
        // contentView. The click handler only reads popWind when tapped, after initPopWindow has
        // set it.
        initViews();
        initPopWindow();
    }

    private void initViews(){
        title = (TextView) contentView.findViewById(R.id.edu_v_challenge_title);
        tv_sure = (TextView) contentView.findViewById(R.id.edu_v_challenge_sure);
        if (null != model) {
            String titleS = "";
            // A whole-number score is cast to int so 90.0 prints as "90", while 90.5 keeps its
            // fraction.
            if(model.getTotalPoints()%1==0.0){
                titleS = "     挑战已完成，答对"+model.getRightCount()+"题，得分"+(int)model.getTotalPoints()+"分，正确率" + df.format(model.getRightPercent() * 100) + "%";
            }else {
                titleS = "     挑战已完成，答对"+model.getRightCount()+"题，得分"+model.getTotalPoints()+"分，正确率" + df.format(model.getRightPercent() * 100) + "%";
            }
            title.setText(titleS);
        }
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then both activities are finished through
                // AppManager.
                popWind.dismiss();
                AppManager.getAppManager().finishActivity(StuHWGeneralActivity.class);
                AppManager.getAppManager().finishActivity(StuChallengeActivity.class);
            }
        });
    }

    private void initPopWindow() {
        // The last argument makes the popup focusable.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // With outside touches off, the popup closes only through the confirm button, dismiss(),
        // or the system back key it receives while focused.
        popWind.setOutsideTouchable(false);
        popWind.setFocusable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Rebuilds the title from a new model; a null model leaves the current text untouched.
     */
    public void setDatas(CommitChallengeModel model){
        if (null != model) {
            String titleS = "";
            if(model.getTotalPoints()%1.0==0.0){
                titleS = "    挑战已完成，答对"+model.getRightCount()+"题，得分"+(int)model.getTotalPoints()+"分，正确率" + df.format(model.getRightPercent() * 100) + "%";
            }else {
                titleS = "     挑战已完成，答对"+model.getRightCount()+"题，得分"+model.getTotalPoints()+"分，正确率" + df.format(model.getRightPercent() * 100) + "%";
            }
            title.setText(titleS);
        }
    }

    /**
     * Takes a fraction of the screen width, e.g. 0.8 on a 1080 px screen gives 864 px.
     */
    public void setWidth(double i) {
        int widths = (int)(screenWidth*i);
        popWind.setWidth(widths);
    }

    /**
     * Unlike showAtLocation, this does not dim the host window.
     */
    public void showAsDropDown(View parent){
        popWind.showAsDropDown(parent);
    }
    public void showAtLocation(View view) {
        lp.alpha = .7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    public void dismiss() {
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }
    public boolean isShowing() {
        return popWind.isShowing();
    }
}
