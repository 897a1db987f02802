/*
 * A compound layout that shows a titled active-duration bar chart for one office, with a
 * day/week/month/year selector. It starts the chart with an empty list, and setOfficeId then
 * stores the activity and office id, sets the title and loads the day figures. Picking a period in
 * the drop-down updates the label and reloads with that period's key. Each load posts the office
 * id and period with OkGo, parses the JSON array into OfficeDuration items and feeds their names
 * and durations to the chart as single-colour bars; setDatas does the same from a list the caller
 * already holds.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.entity.OfficeDuration;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceView extends LinearLayout{

    private Context mContext;
    /**
     * Null until setOfficeId, so the drop-down does nothing before then.
     */
    private Activity act;
    private View myView;
    private SingleBarTwoColorChartView singleview;
    private TextView tv_drop;
    private List<CheckEntity> dropData = new ArrayList<>();
    private LinearLayout imv_drop;

    /*绑定的办公室id*/
    private String officeIds;
    private TextView tv_grade;

    public SingleChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public SingleChoiceView(Context context) {
        this(context, null);
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView () {
        // Attaches to this layout, so the returned view is this one and the lookups below search
        // its children.
        myView = LayoutInflater.from(mContext).inflate(R.layout.edu_v_single_choice, this, true);
        singleview = (SingleBarTwoColorChartView)myView.findViewById(R.id.edu_f_statis_singleview);
        imv_drop = (LinearLayout)myView.findViewById(R.id.edu_f_statis_imv_drop1);
        tv_drop = (TextView)myView.findViewById(R.id.edu_f_statis_tv_drop1);
        tv_grade = (TextView)myView.findViewById(R.id.edu_f_choice_name);

        // Empty data lets the chart draw its axes and grid straight away.
        EmpPositions empPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> data = new ArrayList<>();
        empPositions.setObject(data);
        singleview.setEmpPositions(empPositions);

        // Each entry pairs a display label with the period key used for loading, in the order day,
        // week, month, year.
        dropData.add(new CheckEntity("","日","day"));
        dropData.add(new CheckEntity("","周","week"));
        dropData.add(new CheckEntity("","月","month"));
        dropData.add(new CheckEntity("","年","year"));
        setClick();
    }

    private void setClick() {
        imv_drop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(act == null){
                    return;
                }
                // These same entities are handed to the drop-down, so clearing them means no
                // period opens as already checked.
                for(CheckEntity ent : dropData){
                    ent.setCheck(false);
                }
                DropDownPop pop = new DropDownPop(act,dropData);
                // The drop-down is 80 dp wide.
                pop.setWidthPx(DensityUtil.dip2px(mContext,80));
                pop.showAtLocationRight(view);
                pop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity ent) {
                        // An entry with an empty name is ignored, leaving the label and chart
                        // unchanged.
                        if(!TextUtils.isEmpty(ent.getName())){
                            tv_drop.setText(ent.getName());
                            getViewData(ent.getNickName());
                        }
                    }
                });
            }
        });
    }

    /**
     * The list must be non-null; midHighNum is 0, so only the teal part of each bar is drawn.
     */
    public void setDatas(List<OfficeDuration> list){
        EmpPositions empPositions = new EmpPositions();
        List<EmpPositions.ObjectBean> data = new ArrayList<>();
        for(OfficeDuration o : list){
            data.add(new EmpPositions.ObjectBean(o.getName(),o.getDuration(),0));
        }
        empPositions.setObject(data);
        singleview.setEmpPositions(empPositions);
    }

    /**
     * 设置办公室id，传内容页面所有资源的上下文
     * @param activity
     * @param officeId
     */
    public void setOfficeId(Activity activity,String officeId,String gradeName){
        act = activity;
        officeIds = officeId;
        tv_grade.setText(gradeName+"活跃时长");
        // Loads the day figures immediately, matching the first period in the list.
        getViewData("day");
    }

    private void getViewData(String acctiveType) {
        // No request is made offline; a toast tells the user instead.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Silently skips until an office id has been set.
        if(TextUtils.isEmpty(officeIds)){
            return;
        }
        String url = "https://www.edu-service.example/api/stats/activeDuration";
        HttpParams params = new HttpParams();
        params.put("officeId",officeIds);            // 办公室id
        params.put("activeType",acctiveType);
        // NO_CACHE makes every period switch go to the server.
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();

                        // When checkError reports an error, the chart keeps its previous data.
                        boolean errorHappen = ConnectUtil.checkError(mContext, json, false);
                        if (errorHappen) {
                            return;
                        }
                        // The body is parsed as an array of OfficeDuration.
                        List<OfficeDuration> list = Convert.jsonToList(json, OfficeDuration[].class);

                        EmpPositions empPositions = new EmpPositions();
                        List<EmpPositions.ObjectBean> data = new ArrayList<>();
                        for(OfficeDuration o : list){
                            data.add(new EmpPositions.ObjectBean(o.getName(),o.getDuration(),0));
                        }
                        empPositions.setObject(data);
                        // setEmpPositions recomputes the scale from the new values and redraws the
                        // chart.
                        singleview.setEmpPositions(empPositions);
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }
}
