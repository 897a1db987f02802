/*
 * Shows the classrooms in session and opens the class screen for the one tapped. initDatas checks
 * connectivity, builds the request from the stored ROLE value, fetches classroom JSON with no
 * cache and keeps only entries with status below 2. For a teacher, the userId is sent as a query
 * parameter and only the first kept entry is shown. Pull-to-refresh runs initDatas again, and
 * tapping an item starts ShoukeActivity for teachers or StuSkActivity otherwise, passing the same
 * five classroom extras.
 */
package com.mireto.teacher.fragment.shouke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalDecoration;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.adapter.SKGeneralAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SKGeneralFragment extends Fragment {
    private View view;
    private Activity act;
    private Context mContext;

    private LinearLayout ll_headview;
    private TextView tv_title;
    private ImageView imv_back;

    private SmartRefreshLayout refresh;
    private RecyclerView rv_list;

    private SKGeneralAdapter adpater;
    /**
     * Shared with the adapter and refilled on each successful response.
     */
    private List<ClassRoom> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view makes initView, and so the first request, run once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_general, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_sk_general_head);
        tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("上课列表");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        // Only pull-down refresh is used, because the whole list comes in one request.
        refresh.setEnableLoadmore(false);
        rv_list = view.findViewById(R.id.edu_f_rv_sk_general);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mContext, R.color.small_line_bg),
                (int) act.getResources().getDimension(R.dimen.one)));
        adpater = new SKGeneralAdapter(mContext, datas);
        adpater.setEmptyMsg("PC端未开始授课");
        rv_list.setAdapter(adpater);
        initDatas();
        setClick();

    }

    private void initDatas() {

        //先检查网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // The method returns before any request, so the list keeps its previous contents and
            // loading is not switched on.
            return;
        }
        // Any role other than ROLE_TEACHER, including a missing one, takes the request without the
        // teacherId filter.
        String auth = SharedPreferencesUtil.getString(mContext, "ROLE");
        String url;
        if (TextUtils.equals(auth, "ROLE_TEACHER")) {
            url = "https://www.eduapp.example/api/classroom/getClassrooms?teacherId="
                    + SharedPreferencesUtil.getString(mContext, "userId");
        } else {
            url = "https://www.eduapp.example/api/classroom/getClassrooms";
        }
        // Loading is cleared in both onSuccess and onError.
        adpater.setShowLoading(true);
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        adpater.setShowLoading(false);
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        // On an error body, datas and the adapter stay unchanged apart from
                        // loading being turned off above.
                        if (error) return;
                        List<ClassRoom> classRooms = Convert.jsonToList(json, ClassRoom[].class);
                        // The old list is cleared only after the new one has been parsed.
                        datas.clear();
                        for (ClassRoom child : classRooms) {

                            // Entries with status 2 or more are skipped, and for a teacher the
                            // loop stops after the first kept entry. Example: statuses 2, 0, 1
                            // give only the 0 entry for a teacher, and both the 0 and 1 entries
                            // for any other role.
                            if (child.getStatus() < 2) {
                                datas.add(child);
                            } else {
                                continue;
                            }
                            if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                                break;
                            }
                        }
                        adpater.setDatas(datas);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The base callback handles the failed response first, then loading is
                        // cleared.
                        super.onError(response);
                        adpater.setShowLoading(false);
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The spinner ends after 1000 ms whether or not the request has returned.
                refreshlayout.finishRefresh(1000);
            }

        });
        adpater.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Only ClassRoom items open a screen; any other callback value is ignored.
                if(o instanceof ClassRoom){
                    ClassRoom room = (ClassRoom)o;
                    // ROLE is read again at tap time, so the target screen follows the stored role
                    // at that moment, not the one used for the request.
                    if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "ROLE"), "ROLE_TEACHER")) {
                        Intent intent = new Intent(mContext, ShoukeActivity.class);
                        intent.putExtra("classRoomId",room.getId());
                        intent.putExtra("classId",room.getClassId());
                        intent.putExtra("textbookId",room.getTextbookId());
                        intent.putExtra("textId",room.getTextId());
                        intent.putExtra("subject",room.getSubject());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, StuSkActivity.class);
                        intent.putExtra("classRoomId", room.getId());
                        intent.putExtra("classId", room.getClassId());
                        intent.putExtra("textbookId", room.getTextbookId());
                        intent.putExtra("textId", room.getTextId());
                        intent.putExtra("subject", room.getSubject());
                        mContext.startActivity(intent);
                    }
                }
            }
        });

    }
}
