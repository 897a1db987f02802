/*
 * Compound view that switches one area between a loading indicator, a text hint and a fixed grey
 * "no data" text, or hides itself completely. The loading indicator's image is loaded through
 * GlideLoadUtils. Each show method makes the view visible and toggles the loading block and the
 * hint text so that only one of them shows. setHintClick attaches a click handler to the hint
 * text, and showNoData turns clicking off again.
 */
package com.mireto.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.teacher.callback.TextCallBackListener;

public class LoadingHintView extends LinearLayout {
    private Context mContext;
    private View myView;
    private LinearLayout loading;
    private ImageView imv_load;
    private TextView tv_hint;
    private TextCallBackListener callBack;

    public LoadingHintView(Context context) {
        this(context,null);
    }

    public LoadingHintView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LoadingHintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout under this view and returns this view,
        // so myView is the LinearLayout itself; all later calls depend on these lookups.
        myView = LayoutInflater.from(mContext).inflate(R.layout.edu_v_loading_hint,this,true);
        loading = myView.findViewById(R.id.edu_f_teach_loading);
        imv_load = myView.findViewById(R.id.edu_f_empty_loading);
        tv_hint = myView.findViewById(R.id.edu_f_teach_sure);
    }

    /**
     * 默认正在加载
     */
    public void show(){
         if (myView!=null){
             if (loading!=null){
                 myView.setVisibility(VISIBLE);
                 loading.setVisibility(VISIBLE);
                 // The animated image is loaded again on every call.
                 GlideLoadUtils.getInstance().glideLoad(mContext,R.drawable.edu_v_load_book,imv_load);
                 tv_hint.setVisibility(GONE);
             }
         }
    }

    /**
     * Hides the whole view; the loading or hint state underneath is kept for the next show call.
     */
    public void cancle(){
         if (myView!=null){
             myView.setVisibility(GONE);
         }
    }

    /**
     * The text colour is not reset here, so after showNoData the hint keeps the grey colour.
     */
    public void showHint(String content){
         if (myView!=null){
             if (tv_hint!=null){
                 myView.setVisibility(VISIBLE);
                 tv_hint.setText(content);
                 loading.setVisibility(GONE);
                 tv_hint.setVisibility(VISIBLE);
             }
         }
    }

    public void showNoData(){
         if (myView!=null){
             if (tv_hint!=null){
                 myView.setVisibility(VISIBLE);
                 tv_hint.setText("暂无数据");
                 tv_hint.setTextColor(ContextCompat.getColor(mContext,R.color.fontGrey));
                 loading.setVisibility(GONE);
                 tv_hint.setVisibility(VISIBLE);
                 // Clicks stop reaching the callback until setHintClick is called again.
                 tv_hint.setClickable(false);
             }
         }
    }

    /**
     * The listener passes the clicked hint view to callBack.onSuccess; calling this again replaces
     * the previous handler.
     */
    public void setHintClick(final TextCallBackListener callBack){
         this.callBack = callBack;
        tv_hint.setClickable(true);
         tv_hint.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {
                    callBack.onSuccess(view);
             }
         });
    }
}
