/*
 * Shows a dropdown popup listing CheckEntity rows through DropdownViewAdapter, with pressColor
 * passed to the adapter as the highlight. Choosing a row hands that entity to the registered
 * callback and then closes the popup. The three show methods do nothing once the host activity is
 * finishing; otherwise they dim the host window to 0.7 alpha. dismiss() and the dismiss listener
 * restore it to 1.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.mireto.teacher.adapter.DropdownViewAdapter;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class DropStudyView {

    private Activity act;
    private PopupWindow popWind;
    private LayoutInflater inflater;
    private int screenWidth;
    private View contentView;
    private int pressColor;//高亮的颜色
    private WindowManager.LayoutParams lp;

    private ListView listview;
    private DropdownViewAdapter adapter;
    /**
     * The popup's own list: constructor and setDatas copy the caller's elements into it, so later
     * changes to the caller's list object do not reach the adapter.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private PopCallBackListener callback;
    private Context mContext;

    public DropStudyView(Activity context, List<CheckEntity> list, int pressColor){
        act = context;
        mContext = act.getApplicationContext();
        datas.clear();
        // A null list throws here, as it also does in setDatas.
        datas.addAll(list);
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.edu_v_dropdown_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;//获取real device size，与手机分辨率有关
        this.pressColor = pressColor;
        initViews();
        // initViews must run before initPopWindow because the popup wraps contentView, whose list
        // is set up there.
        initPopWindow();
    }

    private void initViews(){
        listview = (ListView) contentView.findViewById(R.id.edu_v_dropdown_list);
        adapter = new DropdownViewAdapter(mContext, datas, pressColor);
        listview.setAdapter(adapter);
        adapter.setDatas(datas);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback is optional; without one, a tap only closes the popup.
                if (callback!=null){
                    // position indexes datas, the same list the adapter displays.
                    callback.onSuccess(datas.get(position));
                }
                dismiss();
            }
        });
    }

    private void initPopWindow() {
        // The width is then replaced below.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Default width is three quarters of the screen minus 30 dp, e.g. 1080 px with 30 dp equal
        // to 90 px gives (1080 - 90) * 0.75 = 742 px after truncation.
        int widths = screenWidth-DensityUtil.dip2px(mContext,30);
        widths=(int)(0.75*widths);
        popWind.setWidth(widths);
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Outside taps close the popup, and the dismiss listener then restores the window alpha.
        popWind.setOutsideTouchable(true);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    public void setDatas(List<CheckEntity> list){
        datas.clear();
        datas.addAll(list);
        adapter.setDatas(datas);
    }

    /**
     * Takes the width in dp, while setWidthPx takes pixels directly.
     */
    public void setWidth(int i) {
        int widths = DensityUtil.dip2px(mContext, i);
        popWind.setWidth(widths);
    }

    public void setWidthPx(int px) {
        popWind.setWidth(px);
    }

    public void showAsDropDown(View parent){
        // Showing a popup on a finishing activity is skipped, so the window is neither dimmed nor
        // shown.
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = .7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(parent);
    }

    public void showAsDropRight(View parent) {
        if (act.isFinishing()) {
            return;
        }
        lp.alpha = .7f;
        act.getWindow().setAttributes(lp);
        // The overload with a gravity argument exists from API 19 on; older devices fall back to
        // the plain dropdown position.
        if (Build.VERSION.SDK_INT >= 19) {
            popWind.showAsDropDown(parent, 0, 0, Gravity.RIGHT);
        } else {
            popWind.showAsDropDown(parent);
        }
    }

    public void showAtLoaction(View view) {
        if (act.isFinishing()) {
            return;
        }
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
    /**
     * Exposes the adapter so callers can work with it directly; setDatas is the path that also
     * refreshes this class's own list.
     */
    public DropdownViewAdapter getAdapter() {
        return adapter;
    }
    public void setCallback(PopCallBackListener callback){
        this.callback = callback;
    }
}
