/*
 * Right-side popup for picking filter tags. On construction it inflates the layout, wires the list
 * adapter and buttons, requests the tag list over the network and builds a PopupWindow. The
 * fetched flat list is grouped into sublists that MDMenuAdapter renders. The adapter records
 * checked tags in its own map, which the confirm label counts and the reset button clears. Showing
 * the popup dims the host Activity by setting alpha 0.5 on its window attributes, and dismiss and
 * the dismiss listener restore it to 1.0.
 */
package com.mireto.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.adapter.MDMenuAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.TagModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹框--显示筛选条件
 */
public class MDMenuPop {
    private PopupWindow popWind;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The host Activity, whose window is dimmed while the popup shows.
     */
    private Activity act;
    private View contentView;
    private ListView listView;
    private MDMenuAdapter adapter;
    private int screenHeight,screenWidth;

    /**
     * One inner list per level-0 tag, holding the level-1 tags that follow it; the adapter is
     * given this same list.
     */
    private List<List<TagModel>> datas = new ArrayList<>();
    private TextView tv_confirm;
    private TextView tv_reset;


    /**
     * The Activity window's attribute object, taken once and reused for every alpha change.
     */
    private WindowManager.LayoutParams lp;

    public MDMenuPop(Activity act){
        this.act = act;
        // The adapter gets the application context, while views are inflated from the Activity.
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_hw_menu_pop,null);
        this.screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        // Order matters: initViews creates the adapter that the response in initDatas updates, and
        // initPopWindow needs contentView already inflated.
        initViews();
        initDatas();
        initPopWindow();
    }

    private void initViews() {
        initOneGV();
        listView = contentView.findViewById(R.id.edu_v_menu_pop_listview);
        adapter = new MDMenuAdapter(mContext,datas);
        listView.setAdapter(adapter);
        tv_confirm = contentView.findViewById(R.id.edu_v_pop_confirm);
        tv_reset = contentView.findViewById(R.id.edu_v_pop_reset);
        setClick();
    }

    private void setClick() {
         tv_confirm.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                    confirm();
             }
         });
         adapter.setCallBack(new TextCallBackListener() {
             @Override
             public void onSuccess(Object o) {
                    // Counts the entries in the adapter's selection map, so the label reads
                    // "确定(3)" after three tags are checked.
                    if (o instanceof TagModel){
                        int size = 0;
                        HashMap<Integer, TagModel> hashMap = adapter.getHashMap();
                        for (Map.Entry<Integer, TagModel> next : hashMap.entrySet()) {
                            size++;
                        }
                        tv_confirm.setText("确定("+size+")");
                    }
             }
         });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks each selected tag before clearing the map, so the list redraws with
                // nothing checked.
                HashMap<Integer, TagModel> hashMap = adapter.getHashMap();
                for (Map.Entry<Integer, TagModel> next : hashMap.entrySet()) {
                    next.getValue().setCheck(false);
                }
                hashMap.clear();
                tv_confirm.setText("确定");
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initOneGV() {
        // The time filter is hidden and its selection listener does nothing.
        timeFilter = contentView.findViewById(R.id.gv_one);
        timeFilter.setVisibility(View.GONE);
        timeFilter.setOnSelectDataLinstener(new TextCallBackListener() {
            @Override
            public void onSuccess(Object mO) {
            }
        });
    }

    private void initDatas() {
// 有网判断
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        GetRequest<String> request = OkGo.<String>get("https://www.edu-app.example/api/question/getFixedTags?")
                .cacheMode(CacheMode.NO_CACHE)
                ;


        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // If ConnectUtil.checkError returns true, the current groups are left as they are.
                boolean isError = ConnectUtil.checkError(mContext, body, "");
                if (isError)return;
                List<TagModel> tagModels = Convert.jsonToList(body,TagModel[].class);
                if (tagModels == null || tagModels.isEmpty()){
                    datas.clear();
                    adapter.setDatas(datas);
                    return;
                }
                dealData(tagModels);

            }
        });
    }

    private EduMenuTimeFitter timeFilter;
    /**
     * Level-0 tags open a new group and are not kept themselves; level-1 tags join the current
     * group; other levels are ignored. [A0, a1, a2, B0, C0, c1] gives [[a1, a2], [c1]]: empty
     * groups are skipped, and level-1 tags that come before any level-0 tag join the first group.
     */
    private void dealData(List<TagModel> tagModels) {
        this.datas.clear();
        List<TagModel> data = new ArrayList<>();
        for (TagModel tagModel : tagModels){
            if (tagModel.getLevel()==0){
                if (!data.isEmpty()){
                    datas.add(data);

                    data = new ArrayList<>();
                }
            }else if (tagModel.getLevel()==1){
                data.add(tagModel);
            }
        }
        if (!data.isEmpty()){
            datas.add(data);
        }
        adapter.setDatas(datas);
    }

    //确认
    private void confirm(){
        // Selections stay in the adapter map; nothing else is done with them here.
        dismiss();
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        // A transparent background is set so that, with outside touch enabled, a tap outside the
        // popup closes it.
        ColorDrawable draw = new ColorDrawable(0);
        popWind.setBackgroundDrawable(draw);
        // The width is 80% of the screen; below API 19 the height becomes the screen height less
        // 20 dp, otherwise it stays MATCH_PARENT.
        popWind.setWidth((int)(screenWidth*0.8));
        if (Build.VERSION.SDK_INT<19)popWind.setHeight(screenHeight-DensityUtil.dip2px(mContext,20));
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.AnimationFade);
        // Restores full alpha on every dismissal, including outside touches that do not go through
        // dismiss().
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MDMenuPop.this.lp.alpha = 1.0f;
                act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                act.getWindow().setAttributes(MDMenuPop.this.lp);
            }
        });
    }

    public void showAtLocation(View view) {
        lp.alpha = 0.5f;
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        act.getWindow().setAttributes(lp);
        // On API 19 and above the popup is anchored at the top right, on older versions at the
        // bottom right.
        if (Build.VERSION.SDK_INT>=19){
            popWind.showAtLocation(view, Gravity.RIGHT|Gravity.TOP,0,0);
        }else {
            popWind.showAtLocation(view, Gravity.RIGHT|Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Restores the Activity window's alpha before closing; the dismiss listener then applies the
     * same values again.
     */
    public void dismiss() {
        this.lp.alpha = 1.0f;
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

}
