/*
 * Lists activity entries grade by grade for the school whose id is stored in shared preferences
 * under "CompanyId". One GET request returns the grades, and for each grade a SingleChoiceView is
 * added to a container. Each view gets the host activity, the grade name and the comma-joined ids
 * of that grade's offices. The title is fixed, and the back button finishes the host activity.
 * Inflation and the request happen once per fragment instance, because the view is cached.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.SingleChoiceView;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.DurationList;
import com.mireto.manager.entity.OfficeDuration;
import com.mireto.teacher.callback.EduCallback;

import java.util.List;

public class MaActiveFragment extends Fragment {
    private Context mContext;
    private ManagerComActivity act;
    private View view;
    private TextView tv_title;
    private ImageView imv_back;
    private LinearLayout ll_container;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a ManagerComActivity, which each
        // SingleChoiceView also receives.
        act = (ManagerComActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view keeps the request from being sent again when the view is requested a
        // second time.
        if (view == null) {
            view = inflater.inflate(R.layout.ma_f_statis_detail, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_pb_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("各年级活跃时长");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_container = (LinearLayout) view.findViewById(R.id.edu_f_statis_container);

        getCompanyGrade();

        setClick();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
    }

    /**
     * 公司 年级活跃
     */
    private void getCompanyGrade() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The query combines the stored "CompanyId" value with a fixed activeType of year.
        String getGradeDatas = "https://www.edu.example/api/stats/school/activeDuration?schoolId="
                + SharedPreferencesUtil.getString(mContext, "CompanyId") + "&activeType=year";
        GetRequest getRequest = OkGo.get(getGradeDatas).cacheMode(CacheMode.NO_CACHE);
        getRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                boolean checkError = ConnectUtil.checkError(mContext, body, false);
                // When checkError reports true, the container keeps whatever rows it already had.
                if (checkError) {
                    return;
                }
                List<DurationList> grades = Convert.jsonToList(body, DurationList[].class);
                // Clearing first means a repeated response replaces the rows instead of adding
                // duplicates.
                ll_container.removeAllViews();
                for (DurationList dd : grades) {
                    // 拼接该年级下所有班级 id，逗号分隔
                    String officeIds = "";
                    // Example: offices with ids 4 and 9 build "4,9,", and the trailing comma is
                    // then cut off to give "4,9".
                    for (OfficeDuration du : dd.getList()) {
                        officeIds += du.getId() + ",";
                    }
                    // A grade with no offices leaves the string empty, and the check skips the
                    // substring, which would throw for an end index of -1.
                    if (!TextUtils.isEmpty(officeIds)) {
                        officeIds = officeIds.substring(0, officeIds.length() - 1);
                    }
                    // One view is created per grade in the server's order, so the container's rows
                    // follow that order.
                    SingleChoiceView scv = new SingleChoiceView(mContext);
                    scv.setOfficeId(act, officeIds, dd.getGradeName());
                    ll_container.addView(scv);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }
}
