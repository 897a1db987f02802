/*
 * Shows the current student's wrong questions in a list and opens a practice screen for the one
 * tapped. The view is inflated once, and that first pass wires the adapter to the shared datas
 * list. It reads type and subject from the hosting WrongCommonActivity, then fires a single GET
 * request and sets the click handlers. The response is handed to dealDatas, which refills datas
 * and pushes it to the adapter. The loading hint shown before the request is cancelled on each
 * success, error and exception path.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.student.activity.WrongCommonActivity;
import com.mireto.student.activity.WrongTestActivity;
import com.mireto.student.adapter.WrongListAdapter;
import com.mireto.student.entity.WrongQueModel;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class WrongListFragment extends Fragment {

    private Context mContext;
    private View view;
    private LinearLayout ll_headview;

    private ImageView imv_back;

    private LoadingHintView ll_place;
    private ListView listview;
    private WrongListAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; dealDatas clears and refills this same
     * instance rather than replacing it.
     */
    private List<WrongQueModel> datas = new ArrayList<>();
    private String subject;
    private int type;
    private WrongCommonActivity act;
    /**
     * Sent unchanged as pageNo and pageSize; nothing in this class changes either value.
     */
    private int pageNo = 1;
    private int pageSize = -1;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be a WrongCommonActivity, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        act = (WrongCommonActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field, so later calls return it unchanged and initView,
        // with its network request, runs only on the first call.
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_wrong_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_wrong_head);
        TextView title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        title.setText("错题列表");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_place = (LoadingHintView) view.findViewById(R.id.edu_f_wrong_list_hint);
        listview = (ListView) view.findViewById(R.id.edu_f_wrong_listview);
        adapter = new WrongListAdapter(mContext, datas);
        listview.setAdapter(adapter);
        // type and subject must be read before initData, because both go into the request URL and
        // into the extras of the tap handler.
        type = act.getType();
        subject = act.getSubject();
        // A null subject would be concatenated as the text "null", so it is replaced with an empty
        // string and the URL gets an empty subject parameter.
        if (subject == null){
            subject = "";
        }
        initData();
        setClick();
    }

    private void initData() {
        // Without a connection the method returns before the loading hint is shown, so the list
        // simply stays empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            return;
        }
        String url = "";
        String auth = SharedPreferencesUtil.getString( mContext,"ROLE") ;
        String userId = "";
        // A parent account queries the stored ChildId; every other role, including an unknown or
        // missing one, uses the stored userId.
        if (TextUtils.equals(auth, "ROLE_PARENT")) {
            userId = SharedPreferencesUtil.getString( mContext,"ChildId");
        } else if (TextUtils.equals(auth, "ROLE_STUDENT")) {
            userId = SharedPreferencesUtil.getString( mContext,"userId") ;
        } else {
            userId = SharedPreferencesUtil.getString( mContext,"userId") ;
        }
        // A nonzero type adds a questionType filter and zero omits it, e.g. type 2 yields
        // "...&subject=...&questionType=2&pageNo=1&pageSize=-1".
        if (type!=0){
            url = "https://edu-server.example/api/statistics/getAllWrongQuestionStatistics" + "?studentId="+userId+"&subject="+
                    subject+"&questionType="+type+"&pageNo="+pageNo+"&pageSize="+pageSize;
        }else{
            url = "https://edu-server.example/api/statistics/getAllWrongQuestionStatistics" + "?studentId="+userId+"&subject="+
                    subject+"&pageNo="+pageNo+"&pageSize="+pageSize;
        }

        ll_place.show();
        OkGo.<PageModel<List<WrongQueModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<WrongQueModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<WrongQueModel>>> response) {
                        // When the check reports an error only the hint is cancelled and the
                        // existing list is left as it was.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            ll_place.cancle();
                            return;
                        }else{
                            List<WrongQueModel> data = response.body().getList();
                            // A failure inside dealDatas skips its own cancle call, so the hint is
                            // cancelled here instead; a null list also lands here, because the
                            // for-each loop throws on it.
                            try {
                                dealDatas(data);
                            }catch (Exception e){
                                e.printStackTrace();
                                ll_place.cancle();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<WrongQueModel>>> response) {
                        super.onError(response);
                        ll_place.cancle();
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only Integer payloads are handled, read as the tapped row's position; any other
                // payload is ignored.
                if (o instanceof Integer){
                    // Playback is stopped before WrongTestActivity opens.
                    if (InstancePlayer.getInstance()!=null){
                        InstancePlayer.getInstance().stop();
                    }

                    int position = Integer.valueOf(o.toString());
                    Intent intent = new Intent();
                    intent.setClass(mContext, WrongTestActivity.class);
                    intent.putExtra("type",type);
                    intent.putExtra("position",position);
                    intent.putExtra("subject",subject);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void dealDatas(List<WrongQueModel> data) {
        datas.clear();
        // Each model passes through SpannerUtil together with the adapter before the list is
        // handed over.
        for (WrongQueModel model : data) {
            SpannerUtil.dealContent(mContext, model, adapter);
        }
        datas.addAll(data);
        adapter.setDatas(datas);
        ll_place.cancle();
    }
}
