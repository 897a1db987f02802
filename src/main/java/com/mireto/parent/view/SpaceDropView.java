/*
 * Shows a dropdown list of CheckEntity items with single selection. It keeps its own copy of the
 * items and hands them to SpaceDropChildAdapter. A tap marks only that item checked, reports it
 * through PopCallBackListener and closes the list half a second later. Width defaults to three
 * quarters of the screen minus 30 dp, and setWidth or setWidthPx can change it before showing.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.parent.adapter.SpaceDropChildAdapter;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * 下拉框*/
public class SpaceDropView {
    private PopupWindow popWind;
    private ListView listview;
    private SpaceDropChildAdapter adapter;
    /**
     * Own copy of the caller's items. The constructor and setDatas clear and refill it, so later
     * changes to the caller's list do not show up until setDatas is called.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private PopCallBackListener callback;

    private View contentView;
    private Activity act;
    private LayoutInflater inflater;
    private Context mContext;
    private WindowManager.LayoutParams lp;

    private int screenWidth;

    private int pressColor;
    

    /**
     * pressColor is passed on to the adapter; a null list throws at addAll.
     */
    public SpaceDropView(Activity act, List<CheckEntity> list, int pressColor) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        datas.clear();
        datas.addAll(list);
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_space_drop, null);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        this.pressColor = pressColor;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        listview = (ListView) contentView.findViewById(R.id.edu_v_dropdown_list);
        adapter = new SpaceDropChildAdapter(mContext, datas, pressColor);
        listview.setAdapter(adapter);
        adapter.setDatas(datas);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every check, then sets the tapped one, so exactly one item is checked;
                // the callback receives the entity already marked.
                for (CheckEntity entity : datas) {
                    entity.setCheck(false);
                }
                datas.get(position).setCheck(true);
                if (callback != null)
                    callback.onSuccess(datas.get(position));
                adapter.setDatas(datas);
                // Keeps the updated check state visible for 500 ms before closing. The Handler
                // binds to the calling thread's looper, which is the UI thread for click events.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        dismiss();
                    }
                }, 500);

            }
        });
    }

    private void initPopWindow() {
        // 设置PopWindow的View
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // For example, with a 1080 px screen and dip2px giving 90 px for 30 dp: (1080 - 90) * 0.75
        // = 742.5, truncated to 742 px.
        int POP_WIDTH = (int) ((screenWidth - DensityUtil.dip2px(mContext, 30)) * (0.75));
        popWind.setWidth(POP_WIDTH);
        // 设置PopWindow弹出窗体的背景
        popWind.setBackgroundDrawable(new ColorDrawable());
        //设置点击弹框外部弹框消失
        popWind.setOutsideTouchable(true);

        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets the activity's alpha back to 1 on any dismissal; nothing in this class
                // lowers it.
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setDatas(List<CheckEntity> list) {
        datas.clear();
        datas.addAll(list);
        adapter.setDatas(datas);
    }

    public void setWidth(int type) {
        // The argument is taken as dp plus 6; for example, 100 becomes 106 dp before conversion to
        // pixels.
        int POP_WIDTH = DensityUtil.dip2px(mContext, type + 6);
        popWind.setWidth(POP_WIDTH);
    }

    public void setWidthPx(int pix){
        int px=DensityUtil.dip2px(mContext,6);
        // Adds 6 dp to a pixel width; for example, 300 px plus 18 px at density 3 gives 318 px.
        int POP_WIDTH = pix+px;
        popWind.setWidth(POP_WIDTH);
    }

    public void showAsDropDown(View v) {
        if (act.isFinishing())
            return;
        // Shifts the list 3 dp to the left of the anchor's left edge.
        popWind.showAsDropDown(v, -DensityUtil.dip2px(mContext, 3), 0);
    }

    public void showAsDropRight(View v) {
        if (act.isFinishing())
            return;
        // The gravity overload of showAsDropDown exists from API 19; older versions use the
        // default left alignment.
        if (Build.VERSION.SDK_INT >= 19) {
            popWind.showAsDropDown(v, 0, 0, Gravity.RIGHT);
        } else {
            popWind.showAsDropDown(v);
        }
    }

    public void dismiss() {
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public SpaceDropChildAdapter getAdapter() {
        return adapter;
    }

    public void setCallback(PopCallBackListener callback) {
        this.callback = callback;
    }
}
