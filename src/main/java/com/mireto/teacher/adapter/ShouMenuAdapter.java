/*
 * A RecyclerView adapter that shows a private copy of CheckEntity items as tiles, each with a name
 * and an image whose resource id comes from the entity's status value. The tile width is worked
 * out again on every bind. In portrait on a non-pad device, the screen width minus 130dp is split
 * three ways; otherwise the width is a fixed 80dp, and the height is always 80dp. A tap on a tile
 * first fires the optional pop callback, then passes the entity name to the optional text
 * callback, then redraws the whole list.
 */
package com.mireto.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：功能menu 3个一行
 */

public class ShouMenuAdapter extends RecyclerView.Adapter<ShouMenuAdapter.MyViewHolder> {

    /**
     * This is the adapter's own copy of the items, so later changes to the caller's list only show
     * after setDatas.
     */
    private List<CheckEntity> mDatas = new ArrayList<>();
    private PopCallBack popCallBack;
    private Activity act;
    /**
     * The application context is used for inflating and dp conversion; the activity is kept in act
     * only for reading window metrics.
     */
    private Context mContext; //防止泄漏
    /**
     * Set by initAutoWidth at the start of each bind and still zero before the first bind.
     */
    private int rawWidth;  // 每个格子的宽度
    private TextCallBackListener callback;

    /**
     * datas must not be null, because addAll would throw on it.
     */
    public ShouMenuAdapter(Activity activity,List<CheckEntity> datas) {
        this.act = activity;
        mContext = activity.getApplicationContext();
        mDatas.addAll(datas);
    }


    /**
     * Replaces the contents with a copy of list, then rebinds every tile.
     */
    public void setDatas(List<CheckEntity> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ShouMenuAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout params from the XML root, so
        // onBindViewHolder sets the params on ll_add itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_shouke_menu, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CheckEntity entity = mDatas.get(position);
        // Recomputed on every bind so that a rotation or width change applies to newly bound
        // tiles.
        initAutoWidth();
        holder.tv_name.setText(entity.getName());
        // The status value is used directly as a drawable resource id.
        holder.imv_photo.setImageResource(entity.getStatus());
        // For example, at 1080px wide and density 3, 130dp is 390px, so the width is (1080-390)/3
        // = 230px and the height is 80dp = 240px.
        holder.ll_add.setLayoutParams(new LinearLayout.LayoutParams(rawWidth, DensityUtil.dip2px(mContext, 80)));
        holder.ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popCallBack != null )
                    popCallBack.onSuccess();
                if(callback != null) {
                    callback.onSuccess(entity.getName());
                }
                // Runs after both callbacks and redraws every tile, not just the tapped one.
                notifyDataSetChanged();
            }
        });

    }



    private void initAutoWidth() {
        // The non-short-circuit | evaluates both operands, but the result is the same as ||.
        if ((mContext == null) | (act == null)) {
            return;
        }
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            WindowManager wm = act.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            // Integer division drops any remainder pixels.
            rawWidth = (width - DensityUtil.dip2px(mContext, 130)) / 3;
        } else {
            // In landscape or on a pad, every tile is a fixed 80dp square.
            rawWidth = DensityUtil.dip2px(mContext, 80);
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_add;
        ImageView imv_photo;
        TextView tv_name;

        public MyViewHolder(View convertView) {
            super(convertView);
            ll_add = (LinearLayout) convertView.findViewById(R.id.edu_v_grid_add);
            imv_photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);

        }
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    public void setPopCallBack(PopCallBack popCallBack) {
        this.popCallBack = popCallBack;
    }

}
