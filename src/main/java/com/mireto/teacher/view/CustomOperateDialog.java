/*
 * Pop-up list of text options: setDatas fills the list, setClickedView picks the view it appears
 * under, and choosing a row dismisses the dialog and passes that row's text to the callback. The
 * adapter reads the same datas list, so changes go through setDatas to refresh it.
 */
package com.mireto.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 在点击的控件旁弹出的选项框，选中一项后回调该项文字
 */
public class CustomOperateDialog extends Dialog {

    private final List<String> datas = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private TextCallBackListener callback;
    private View clickedView;

    public CustomOperateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback runs; with no callback set, a choice only closes
                // the dialog.
                dismiss();
                if (callback != null) {
                    callback.onSuccess(datas.get(position));
                }
            }
        });
        setContentView(listView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 弹框出现在该控件下方
     */
    public Dialog setClickedView(View view) {
        // Returns this dialog so show() can follow in the same chain.
        this.clickedView = view;
        return this;
    }

    public void setDatas(List<String> list) {
        // The given list is copied into datas; null just clears it.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the white list visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Without a clicked view the window keeps its default placement.
            if (clickedView != null) {
                int[] location = new int[2];
                clickedView.getLocationOnScreen(location);
                WindowManager.LayoutParams lp = window.getAttributes();
                // With TOP | START gravity, x and y are offsets from the top-left, so the dialog's
                // left edge lines up with the view and its top with the view's bottom: a view at y
                // 400 and 60 tall puts the dialog at 460.
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.x = location[0];
                lp.y = location[1] + clickedView.getHeight();
                window.setAttributes(lp);
            }
        }
        super.show();
    }
}
