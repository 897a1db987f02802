/*
 * Builds a horizontal bottom tab bar from a list of TbSelecterInfo entries and keeps exactly one
 * tab highlighted. inItTabS rebuilds every tab view along with the parallel infos, icons and
 * titles lists, then calls setCurrItem, which recolours the titles and swaps the icons for all
 * tabs. A tab click runs setCurrItem and then passes the tab's index to the listener. The role
 * value is read only while repainting, so setRole must be called before inItTabS or setCurrItem
 * for its tinting rule to appear.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.common.model.TbSelecterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部标签栏：每项为图标加文字，选中项用选中颜色和选中图标
 * role 为 1 时（学生端，选中/未选中用同一图标）图标按文字颜色着色
 */
public class TbSelector extends LinearLayout {

    /**
     * infos, icons and titles are parallel lists: index i in each refers to the same tab, and
     * setCurrItem relies on that.
     */
    private List<TbSelecterInfo> infos = new ArrayList<>();
    private List<ImageView> icons = new ArrayList<>();
    private List<TextView> titles = new ArrayList<>();
    /**
     * Index of the highlighted tab. It survives a new inItTabS call when it is still in range of
     * the new list.
     */
    private int currItem;
    private int role;
    private onTbSelectListener listener;

    public TbSelector(Context context) {
        this(context, null);
    }

    public TbSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setOnTbSelectListener(onTbSelectListener listener) {
        this.listener = listener;
    }

    public void inItTabS(ArrayList<TbSelecterInfo> list) {
        // Old views and all three lists are cleared first, so calling this again with a new list
        // leaves no stale tabs.
        removeAllViews();
        infos.clear();
        icons.clear();
        titles.clear();
        infos.addAll(list);
        // Converts dp to pixels. On a density 3.0 screen the 24dp icon becomes 72 px square.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < list.size(); i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            item.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setText(list.get(i).getTitle());
            item.addView(title);
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrItem(position);
                    if (listener != null) {
                        listener.onSelectChange(position);
                    }
                }
            });
            // A width of zero with weight 1 shares the bar's width equally. For example, four tabs
            // each get a quarter.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
            titles.add(title);
        }
        // Keeps the previous selection when it is valid. For example, currItem 3 with a new
        // two-tab list falls back to tab 0.
        setCurrItem(currItem < list.size() ? currItem : 0);
    }

    /**
     * Repaints every tab, not only the old and new selection. Calling this from code does not
     * notify the listener; only the click path does.
     */
    public void setCurrItem(int position) {
        currItem = position;
        for (int i = 0; i < infos.size(); i++) {
            TbSelecterInfo info = infos.get(i);
            boolean selected = i == position;
            int color = selected ? info.getPressColor() : info.getDefColor();
            titles.get(i).setTextColor(color);
            ImageView icon = icons.get(i);
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), selected ? info.getPressRes() : info.getDefRes()));
            // With role 1 the icon is tinted with the title colour through SRC_IN. Otherwise any
            // earlier tint is removed, so the icon shows its own colours.
            if (role == 1) {
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                icon.clearColorFilter();
            }
        }
    }

    public int getCurrItem() {
        return currItem;
    }

    public interface onTbSelectListener {
        void onSelectChange(int position);
    }
}
