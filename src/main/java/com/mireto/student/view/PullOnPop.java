/*
 * A bottom-rising popup that shows CheckEntity items in a grid. Tapping an item passes it to the
 * callback and closes the popup. The popup keeps its own list in datas, which the adapter and the
 * click handler share. setDatas refills that list in place instead of swapping it. While shown,
 * the activity is dimmed to 0.5 alpha, and the dismiss path and dismiss listener restore full
 * opacity.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.mireto.R;
import com.mireto.common.view.CustomGridView;
import com.mireto.student.adapter.PullonPopAdapter;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class PullOnPop {

    private PopupWindow popWind;
    private LayoutInflater inflater;
    private View contentView;
    private LayoutParams lp;
    private Activity act;
    private Context mContext;
    private PullonPopAdapter adapter;
    /**
     * The caller's list is copied here in the constructor and in setDatas, so later changes to the
     * caller's list do not show until setDatas is called again.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private PopCallBackListener callback;
    private CustomGridView gridView;
    private Button submit;

    /**
     * Used both for the automatic height cap and for setHeight.
     */
    private final int screenHeight;

    public PullOnPop(Activity mActivity, List<CheckEntity> lists) {
        this.act = mActivity;
        this.mContext = mActivity.getApplicationContext();
        datas.clear();
        datas.addAll(lists);
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_pullon_pop, null);
        screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        // initPopWindow reads datas.size() to choose its height, so datas must be filled before it
        // runs; initViews only needs contentView.
        initPopWindow();
        initViews();
    }

    private void initViews() {
        gridView = (CustomGridView) contentView.findViewById(R.id.edu_v_pullon_list);
        adapter = new PullonPopAdapter(mContext, datas);

        gridView.setAdapter(adapter);

        LinearLayout down = (LinearLayout) contentView.findViewById(R.id.edu_v_pullon_down);
        submit = (Button) contentView.findViewById(R.id.edu_v_pullon_submit);
        // The submit button is kept hidden, so choosing an item is the only way to return a
        // result.
        submit.setVisibility(View.GONE);

        adapter.setDatas(datas);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setCallback must have been called before the user can tap. The item is taken
                // from the shared datas at the tapped position.
                callback.onSuccess(datas.get(position));
                adapter.setDatas(datas);
                dismiss();
            }
        });

        // The "down" area closes the popup without choosing anything.
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    private void initPopWindow() {
        popWind = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Example: on a 1920 px tall screen the cap is 768 px. It applies only when there are more
        // than 24 items; otherwise the height stays wrap-content.
        int height = (int) (screenHeight * 0.4);
        if (datas.size() > 24) popWind.setHeight(height);
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);

        popWind.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The same list object is cleared and refilled, so the adapter and click handler see the new
     * items. The height cap chosen at construction is not recomputed.
     */
    public void setDatas(List<CheckEntity> list) {
        datas.clear();
        datas.addAll(list);
        adapter.setDatas(datas);
    }


    public void setHeight(double percent) {
        // Truncates toward zero; for example, 0.5 of 1920 px gives 960 px.
        int height = (int) (screenHeight * percent);
        popWind.setHeight(height);
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing()) return;
        lp.alpha = 0.5f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing()) return;
        // Shows the popup before dimming, unlike showAsDropDown, but both end at 0.5 alpha.
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        lp.alpha = 0.5f;
        act.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        lp.alpha = 1;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public PullonPopAdapter getAdapter() {
        return adapter;
    }

    public void setCallback(PopCallBackListener callback) {
        this.callback = callback;
    }
}
