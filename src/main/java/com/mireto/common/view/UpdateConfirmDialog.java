/*
 * Builds an untitled dialog entirely in code, with a title, body text, and cancel and confirm
 * buttons for a new-version prompt. The constructor creates all the views and wires the buttons,
 * and the setters fill in text afterwards. Each button dismisses the dialog before calling the
 * matching method of the optional DialogClickListener.
 */
package com.mireto.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 发现新版本的确认框：标题、更新内容、确认与取消按钮
 */
public class UpdateConfirmDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvConfirm;
    private TextView tvCancel;
    private DialogClickListener clickListener;

    public UpdateConfirmDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels, for example 48 px at density 3.0. The buttons use half of this as
        // vertical padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        root.addView(tvTitle);
        tvContent = new TextView(context);
        tvContent.setPadding(0, pad, 0, pad);
        tvContent.setTextColor(Color.parseColor("#666666"));
        root.addView(tvContent);
        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes both buttons to the right edge, with cancel to the left of confirm
        // because of the order they are added.
        buttons.setGravity(Gravity.END);
        tvCancel = new TextView(context);
        tvCancel.setPadding(pad, pad / 2, pad, pad / 2);
        buttons.addView(tvCancel);
        tvConfirm = new TextView(context);
        tvConfirm.setPadding(pad, pad / 2, pad, pad / 2);
        tvConfirm.setTextColor(Color.parseColor("#27C38C"));
        buttons.addView(tvConfirm);
        root.addView(buttons);
        // The content is set once here. The setter methods only change the text of views that are
        // already attached.
        setContentView(root);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog closes even when no listener has been set.
                dismiss();
                if (clickListener != null) {
                    clickListener.onConfirmClickListener();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onCancelClickListener();
                }
            }
        });
    }

    public void setCustomTitle(String title) {
        tvTitle.setText(title);
    }

    public void setUpdateContent(String content) {
        tvContent.setText(content);
    }

    public void setConfirm(String text) {
        tvConfirm.setText(text);
    }

    public void setCancel(String text) {
        tvCancel.setText(text);
    }

    /**
     * Passing null removes the callback, after which the buttons only close the dialog.
     */
    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface DialogClickListener {
        void onConfirmClickListener();

        void onCancelClickListener();
    }
}
