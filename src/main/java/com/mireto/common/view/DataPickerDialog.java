/*
 * Builds a single-choice wheel dialog in code. The Builder collects a title, unit, item list,
 * starting index and listener, and create() lays out a top bar (cancel, title, confirm) above a
 * LoopView with a unit label. Confirming dismisses the dialog and passes the string at the wheel's
 * current index to the listener, while cancelling only dismisses. Each create() call builds a
 * fresh dialog from the Builder's current fields.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮单选对话框（如答题时间）：通过 Builder 设置标题、单位、数据和默认项
 */
public class DataPickerDialog extends Dialog {

    public DataPickerDialog(Context context) {
        super(context);
    }

    public interface OnDataSelectedListener {
        void onDataSelected(String itemValue);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String unit;
        /**
         * Starts empty so create() works without setData; setData replaces this reference rather
         * than copying the list.
         */
        private List<String> data = new ArrayList<>();
        /**
         * Not range-checked here, but with the wheel in non-loop mode getSelectItem clamps it:
         * with 5 items and selection 9, index 4 is reported until the user scrolls.
         */
        private int selection;
        private OnDataSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public Builder setData(List<String> data) {
            this.data = data;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public DataPickerDialog create() {
            final DataPickerDialog dialog = new DataPickerDialog(context);
            // Must run before setContentView, since window features can't be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // 16dp in pixels, for example 48 px at density 3.
            int pad = (int) (16 * density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);

            LinearLayout top = new LinearLayout(context);
            TextView tvCancel = new TextView(context);
            tvCancel.setText("取消");
            top.addView(tvCancel);
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Zero width with weight 1 lets the title take all the space left between the two
            // buttons.
            top.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView tvSure = new TextView(context);
            tvSure.setText("确定");
            tvSure.setTextColor(Color.parseColor("#27C38C"));
            top.addView(tvSure);
            root.addView(top);

            LinearLayout center = new LinearLayout(context);
            center.setGravity(Gravity.CENTER_VERTICAL);
            final LoopView loopView = new LoopView(context);
            loopView.setArrayList(data);
            // Non-loop mode stops dragging at the first and last items instead of wrapping around.
            loopView.setNotLoop();
            // Sets the anchor item with a zero scroll offset, so the wheel opens on this index.
            loopView.setCurrentItem(selection);
            // The wheel is 200dp tall with weight 1, so the unit label hugs its right side.
            center.addView(loopView, new LinearLayout.LayoutParams(0, (int) (200 * density), 1));
            TextView tvUnit = new TextView(context);
            tvUnit.setText(unit);
            center.addView(tvUnit);
            root.addView(center);
            dialog.setContentView(root);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The empty check keeps data.get from failing when no items were supplied;
                    // with items, getCurrentItem is already clamped into range.
                    if (listener != null && !data.isEmpty()) {
                        listener.onDataSelected(data.get(loopView.getCurrentItem()));
                    }
                }
            });
            return dialog;
        }
    }
}
