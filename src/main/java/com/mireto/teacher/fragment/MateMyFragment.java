/*
 * Shows the personal textbook folder as a list and lets the user make it the default folder. The
 * host MaterialActivity is cached on attach, and the layout is inflated once and then reused.
 * setDatas refills the list the adapter reads and appends a blank ConfigureBook after any non-null
 * input. The adapter's two callbacks send the activity to fragment 2, in status 0 for adding or
 * status 1 for modifying. Tapping the default row posts value "1" to the config endpoint; on
 * status 200 it posts a ClassNameEvent and, if a callback is set, marks the folder as default and
 * notifies the callback.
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
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *教材管理--个人教材夹
 */
public class MateMyFragment extends Fragment {
    /**
     * Kept after the first inflation so initView runs only once; later onCreateView calls return
     * this same view.
     */
    private View view;
    private Context mContext;
    private TextView tv_title;
    private RecyclerView rv_list;
    private MatelistAdapter adapter;
    /**
     * The same list object is handed to the adapter when it is built, and setDatas refills it in
     * place.
     */
    private List<ConfigureBook> datas = new ArrayList<>();
    private LinearLayout ll_default;
    private ImageView imv_check;
    /**
     * Whether this folder is the current default. It can be set before the view exists; initView
     * then draws the matching icon and text, and the click guard reads it to block a repeat
     * request.
     */
    private boolean isCheck;
    private PopCallBack callBack;
    private TextView edu_f_imv_check_text;
    private MaterialActivity act;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a MaterialActivity. The adapter
        // callbacks drive navigation through act.
        act = (MaterialActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_mate_sc, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        tv_title = (TextView) view.findViewById(R.id.edu_f_mate_title);
        tv_title.setText("个人教材夹");
        rv_list = view.findViewById(R.id.edu_f_mate_recyclerview);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter=new MatelistAdapter(mContext,datas,true);
        adapter.setGoToStr("添加教材");
        rv_list.setAdapter(adapter);
        ll_default = view.findViewById(R.id.edu_f_ll_default);
        imv_check = view.findViewById(R.id.edu_f_imv_check);
        edu_f_imv_check_text = view.findViewById(R.id.edu_f_imv_check_text);
        // Applies an isCheck value that setCheck stored before the views existed.
        if (isCheck) {
            imv_check.setImageResource(R.mipmap.edu_mate_true);
            edu_f_imv_check_text.setText("默认教材");
        } else {
            imv_check.setImageResource(R.mipmap.edu_mate_false);
            edu_f_imv_check_text.setText("配置当前教材夹为默认教材");
        }
        setClick();
    }

    /**
     * Clears the list and then copies the input. Null input leaves the list empty with no blank
     * item. For three books the list ends with four entries, the last one a blank ConfigureBook.
     * Before onCreateView the adapter is null; the list still fills and the adapter gets it when
     * it is built.
     */
    public void setDatas(List<ConfigureBook> jsonObjects) {
        datas.clear();
        if (jsonObjects != null) {
            datas.addAll(jsonObjects);
            // Added whenever the input is non-null, so even an empty list yields one blank entry.
            datas.add(new ConfigureBook());
        }
        if (adapter != null) {
            adapter.setDatas(datas);
        }
    }

    private void setClick() {
        // Plain callback: sets status 0 before switching to fragment index 2.
        adapter.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                act.setStatu(0);
                act.switchFragment(2);
            }
        });
        // Handles only ConfigureBook objects and ignores anything else. The model is stored on the
        // activity before the status and the switch.
        adapter.setModifyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if(object instanceof ConfigureBook){
                    ConfigureBook configureBook= (ConfigureBook) object;
                    act.setModifyModel(configureBook);
                    act.setStatu(1);
                    act.switchFragment(2);
                }
            }
        });
        ll_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already the default: shows a toast and sends no request.
                if (isCheck) {
                    ToastUtil.showShortToast("请勿重复配置");
                    return;
                }
                setConfig("1");
            }
        });
    }
    /**
     * Clears isCheck and resets the icon and text, so this folder can be made the default again.
     */
    public void initDefault(){
        setCheck(false);
    }

    /**
     * Always stores the flag. The icon and text change only if both views exist; otherwise
     * initView applies the flag later.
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

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * When the device is offline it shows a toast and returns without a request. Otherwise it
     * posts form params enName=book and the given value with NO_CACHE, so each call reaches the
     * server.
     */
    private void setConfig(final String value) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-app.example/api/personal/config/update";
        HttpParams params = new HttpParams();
        params.put("enName", "book");
        params.put("value", value);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean isError = ConnectUtil.checkError(mContext, body, "请求失败");
                        // A true result from checkError ends handling, and the state stays
                        // unchanged.
                        if (isError) return;
                        CommonResult result = Convert.fromJson(body, CommonResult.class);
                        // Only a parsed result with status 200 counts as success. A null result or
                        // any other status changes nothing and shows no message.
                        if (result != null && result.getStatus() == 200) {
                            ToastUtil.showShortToast("配置成功");
                            // An event with an empty name is posted to the default EventBus
                            // whether or not a callback is set.
                            EventBus.getDefault().post(new ClassNameEvent(""));
                            // isCheck, the icon and the text change only when a callback was
                            // registered through setCallBack.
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
}
