/*
 * Shows a download progress box built in code: a title, a horizontal progress bar, a message line
 * and a cancel text. Callers drive it through getProgressBar and getMessage. The cancel text
 * dismisses the dialog and then notifies the registered MyCancelClickListener.
 */
package com.mireto.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度框：标题、进度条、进度文字和取消按钮
 */
public class DownloadDialog extends Dialog {

    private TextView tvTitle;
    private ProgressBar progressBar;
    private TextView tvMessage;
    private MyCancelClickListener listener;

    public DownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside are ignored, but the Back key still cancels the dialog without reaching
        // the cancel listener.
        setCanceledOnTouchOutside(false);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        root.addView(tvTitle);
        // The horizontal style gives a determinate bar whose progress and max callers can set,
        // instead of the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.parseColor("#666666"));
        root.addView(tvMessage);
        TextView tvCancel = new TextView(context);
        tvCancel.setText("取消");
        tvCancel.setPadding(0, pad, 0, 0);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog closes even when no listener is registered.
                dismiss();
                if (listener != null) {
                    listener.onCancelClickListener();
                }
            }
        });
        root.addView(tvCancel);
        setContentView(root);
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument binds here
     * and fills tvTitle, because the window title bar was removed.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getMessage() {
        return tvMessage;
    }

    public void setMyClickListener(MyCancelClickListener listener) {
        this.listener = listener;
    }

    public interface MyCancelClickListener {
        void onCancelClickListener();
    }
}
