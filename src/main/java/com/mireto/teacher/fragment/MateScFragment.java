/*
 * Shows the school textbook folder and lets the user make it the default folder. The layout is
 * inflated once and reused. setDatas copies the books into the list the adapter reads, without
 * adding any blank item. Tapping the default row posts value "2" to the same config endpoint as
 * the personal folder. On status 200 it posts a ClassNameEvent and, if a callback is set, marks
 * the folder as default and notifies the callback.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.adapter.MatelistAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *教材管理--学校教材夹
 */
public class MateScFragment extends Fragment {
    /**
     * Kept after the first inflation, so initView and the click wiring run only once.
     */
    private View view;
    private Context mContext;
    private TextView tv_title;
    private RecyclerView rv_list;
    private MatelistAdapter adapter;
    /**
     * Shared with the adapter by reference; setDatas refills it in place.
     */
    private List<ConfigureBook> datas=new ArrayList<>();
    private LinearLayout ll_default;
    private ImageView imv_check;
    /**
     * Current-default flag. It may be set before the view exists, and initView reflects it once
     * the view is built.
     */
    private boolean isCheck;
    TextView edu_f_imv_check_text;
    private PopCallBack callBack;
    private MaterialActivity act;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a MaterialActivity.
        act = (MaterialActivity) getActivity();
        mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       if(view==null){
           view=inflater.inflate(R.layout.edu_f_mate_sc,container,false);
           initView();
       }
        return view;
    }

    private void initView() {
        tv_title=(TextView) view.findViewById(R.id.edu_f_mate_title);
        tv_title.setText("学校教材夹");
        rv_list= view.findViewById(R.id.edu_f_mate_recyclerview);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        // Built with the two-argument constructor, and no add or modify callbacks are attached in
        // setClick.
        adapter = new MatelistAdapter(mContext,datas);
        rv_list.setAdapter(adapter);
        ll_default = view.findViewById(R.id.edu_f_ll_default);
        imv_check = view.findViewById(R.id.edu_f_imv_check);
        edu_f_imv_check_text = view.findViewById(R.id.edu_f_imv_check_text);
        // Draws any flag that setCheck set before the views existed.
        if(isCheck){
            imv_check.setImageResource(R.mipmap.edu_mate_true);
            edu_f_imv_check_text.setText("默认教材");
        }else{
            imv_check.setImageResource(R.mipmap.edu_mate_false);
            edu_f_imv_check_text.setText("配置当前教材夹为默认教材");
        }
        setClick();
    }

    /**
     * Clears the list, then copies the input; null input leaves it empty. If the adapter is not
     * built yet, the list still fills and the adapter reads it on creation.
     */
    public void setDatas(List<ConfigureBook> jsonObjects){
        datas.clear();
        if(jsonObjects!=null){
        datas.addAll(jsonObjects);
        }
        if(adapter!=null){
            adapter.setDatas(datas);
        }
    }

    /**
     * Always stores the flag, but updates the views only once both exist.
     */
    public void setCheck(boolean check) {
        isCheck = check;
        if (imv_check != null&&edu_f_imv_check_text!=null) {
            if (isCheck) {
                imv_check.setImageResource(R.mipmap.edu_mate_true);
                edu_f_imv_check_text.setText("默认教材");
            } else {
                imv_check.setImageResource(R.mipmap.edu_mate_false);
                edu_f_imv_check_text.setText("配置当前教材夹为默认教材");
            }
        }
    }
    private void setClick() {
        ll_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already the default: shows a toast and sends no request.
                if(isCheck){
                    ToastUtil.showShortToast("请勿重复配置");
                    return;
                }
                // This fragment sends "2", while the personal folder fragment sends "1".
                setConfig("2");
            }
        });
    }

    /**
     * Offline: shows a toast and returns. Otherwise it posts enName=book and the value with
     * NO_CACHE.
     */
    private void setConfig(final String value) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-app.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        params.put("enName", "book");
        params.put("value",value);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean isError=  ConnectUtil.checkError(mContext,body,"请求失败");
                        // A true result from checkError stops handling with no state change.
                        if(isError) return ;
                        CommonResult result= Convert.fromJson(body,CommonResult.class);
                        // A null parse result or a status other than 200 changes nothing and shows
                        // no message.
                        if(result!=null&&result.getStatus()==200){
                            ToastUtil.showShortToast("配置成功");
                            EventBus.getDefault().post(new ClassNameEvent(""));
                            // The flag and the icon change only when a callback has been
                            // registered.
                            if(callBack!=null){
                                isCheck=true;
                                imv_check.setImageResource(R.mipmap.edu_mate_true);
                                edu_f_imv_check_text.setText("默认教材");
                                callBack.onSuccess();
                            }
                        }
                    }

                });

    }
    /**
     * Resets the flag through setCheck, which also refreshes the views if they exist.
     */
    public void initDefault(){
        // Clears the flag and the display, so this folder can be configured as default again.
        setCheck(false);
    }

    public void setCallBack(PopCallBack popCallBack) {
        callBack=popCallBack;
    }
}
