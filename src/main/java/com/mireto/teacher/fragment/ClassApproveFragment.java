/*
 * Shows the approval entries fetched for the signed-in teacher in a list, with a placeholder when
 * there are none. The view is built once, and initView then sends a single request by the stored
 * user id; its onSuccess copies the result into lstDatas, which the adapter shares, and chooses
 * between the list and the placeholder. The back button switches the host MeCommonActivity to
 * another fragment instead of finishing it.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.ClassApproveAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.ClassApproveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批信息
 */
public class ClassApproveFragment extends Fragment {
    private Context mContext;
    private View view;
    private MeCommonActivity act;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_placeholder;
    private ListView lv_approve;

    /**
     * Shared by reference with the adapter and refilled on each successful response.
     */
    private List<ClassApproveModel> lstDatas = new ArrayList<>();
    private ClassApproveAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MeCommonActivity; the cast throws otherwise, and act is later used to
        // switch fragments.
        act = (MeCommonActivity) getActivity();
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the first inflated view, so initView and its data request run once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_class_manage, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_class_manage_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("审批信息");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        tv_placeholder = view.findViewById(R.id.edu_f_tea_approve_placeHolder);
        lv_approve = view.findViewById(R.id.edu_f_class_manage_listview);
        adapter = new ClassApproveAdapter(mContext, lstDatas);
        lv_approve.setAdapter(adapter);

        //加载数据
        initDatas();
        setClick();
    }

    private void initDatas() {
        // The user id is read straight from preferences and appended to the query as is.
        String url = "https://www.edu-service.example/api/user/getToApprovalsByTeacher?teacherId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<PageModel<List<ClassApproveModel>>>get(url).cacheMode(CacheMode.NO_CACHE).execute(new PageCallback<PageModel<List<ClassApproveModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<ClassApproveModel>>> response) {
                // On an error reported by checkError it returns before clearing, so the previous
                // rows stay visible.
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error) {
                    return;
                }

                List<ClassApproveModel> data = response.body().getList();
                // Cleared before the branch so an empty or missing result also empties the
                // adapter. Example: a response of three items followed by a response of none
                // leaves zero rows and shows the placeholder.
                lstDatas.clear();
                if (data == null || data.isEmpty()) {
                    lv_approve.setVisibility(View.GONE);
                    tv_placeholder.setVisibility(View.VISIBLE);
                } else {
                    lstDatas.addAll(data);
                    lv_approve.setVisibility(View.VISIBLE);
                    tv_placeholder.setVisibility(View.GONE);
                }

                // Called on both branches so the adapter redraws from the updated list.
                adapter.setDatas(lstDatas);
            }
        });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back switches the host to its fragment 8 rather than closing the activity.
                act.switchFragment(8);
            }
        });
    }
}
