/*
 * Shows three statistics charts on a manager screen and fills each one from its own HTTP request
 * made with OkGo. Inflating the layout runs initView once. It gives every chart empty data, builds
 * the shared day/week/month/year option list, and starts the requests. The activity chart needs
 * officeIds, so it is only requested after the office-children request has joined the child ids.
 * The resource-visit and wrong-question charts are requested directly. Each header dropdown reuses
 * the shared option list, and a pick updates that header's label and re-requests its chart for the
 * chosen period.
 */
package com.mireto.manager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.DoubleBarDateChartInfo;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.DoubleBarDateChartView;
import com.mireto.common.view.MDMenuPop;
import com.mireto.common.view.SingleBarTwoColorChartView;
import com.mireto.common.view.SingleHorizontalRightView;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.OfficeDuration;
import com.mireto.manager.entity.QueWrongModel;
import com.mireto.manager.entity.ResourceVisitModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.model.Office;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

/**
 * Beyond the views, its state is only the shared period options, the fixed paging values and
 * officeIds. Each chart is redrawn only from its own request's success callback.
 */
public class StatisticsFragment extends Fragment {

    /**
     * Inflated once and kept across onCreateView calls; initView runs only while this is null.
     */
    private View view;
    private Context mContext;
    private Activity act;
    private SingleBarTwoColorChartView singleview;//班级活跃度
    private SingleHorizontalRightView statisView;//资源访问次数
    private DoubleBarDateChartView doubleView;//试题出错率
    private LinearLayout imv_drop1, imv_drop2, imv_drop3;
    private TextView tv_drop1, tv_drop2, tv_drop3;
    /**
     * One list shared by all three dropdown popups, so their check flags must be reset before each
     * popup opens.
     */
    private List<CheckEntity> dropData = new ArrayList<>();
    /**
     * pageNo and pageSize are only read, in setSecondDatas, so they stay at the first page of five
     * items.
     */
    private int pageNo = 1;
    private int pageSize = 5;
    private ImageView imv_filter;
    /**
     * Comma-joined child office ids from getOfficeChild. It is empty until that request succeeds
     * with at least one office.
     */
    private String officeIds = "";

    private LinearLayout ll_FirstView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // act and mContext are captured before onCreateView because initView, every request
        // callback, toast and popup use them.
        act = getActivity();
        mContext = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the cached view means a recreated view hierarchy does not inflate again, rebind
        // listeners or resend the requests.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_statistics, container, false);
            initView();

        }
        return view;
    }

    /**
     * 初始化/
     */
    private void initView() {

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_statis_header);
        imv_filter = (ImageView) view.findViewById(R.id.edu_f_statis_imv_filter);
        // The filter icon starts hidden, though setClick still gives it a listener.
        imv_filter.setVisibility(View.INVISIBLE);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        singleview = (SingleBarTwoColorChartView) view.findViewById(R.id.edu_f_statis_singleview);
        ll_FirstView = (LinearLayout) view.findViewById(R.id.edu_f_ll_singleview);
        statisView = (SingleHorizontalRightView) view.findViewById(R.id.edu_f_stu_answer_statis);
        doubleView = (DoubleBarDateChartView) view.findViewById(R.id.edu_f_manager_doublevertical);

        imv_drop1 = (LinearLayout) view.findViewById(R.id.edu_f_statis_imv_drop1);
        imv_drop2 = (LinearLayout) view.findViewById(R.id.edu_f_statis_imv_drop2);
        imv_drop3 = (LinearLayout) view.findViewById(R.id.edu_f_statis_imv_drop3);

        tv_drop1 = (TextView) view.findViewById(R.id.edu_f_statis_tv_drop1);
        tv_drop2 = (TextView) view.findViewById(R.id.edu_f_statis_tv_drop2);
        tv_drop3 = (TextView) view.findViewById(R.id.edu_f_statis_tv_drop3);
        // initDatas runs first so each chart has an empty data set before any response arrives,
        // and so dropData is filled before a dropdown can open. The three calls below are
        // asynchronous, so their responses may land in any order.
        initDatas();
        getOfficeChild();
        setSecondDatas("day");
        setThirdDatas("day");

        setClick();
    }


    /**
     * 初始化数据
     */
    private void initDatas() {

        EmpPositions pos = new EmpPositions();
        List<EmpPositions.ObjectBean> positionDatas = new ArrayList<>();
        pos.setObject(positionDatas);
        // Empty placeholder data lets the charts be drawn before their requests complete. Each
        // successful response later replaces these objects.
        singleview.setEmpPositions(pos);

        EmpPositions age = new EmpPositions();
        List<EmpPositions.ObjectBean> ageDatas = new ArrayList<>();
        age.setObject(ageDatas);
        statisView.setEmpPositions(age);

        List<DoubleBarDateChartInfo> dateChartInfos = new ArrayList<>();

        doubleView.setData(dateChartInfos);

        // initDatas is only called from initView, which runs once per fragment instance, so
        // dropData ends up with exactly these four period options.
        dropData.add(new CheckEntity("", "日", "day"));
        dropData.add(new CheckEntity("", "周", "week"));
        dropData.add(new CheckEntity("", "月", "month"));
        dropData.add(new CheckEntity("", "年", "year"));


    }

    /**
     * 获取第一个的数据
     */
    private void getOfficeChild() {
        // Offline, it toasts and returns, so officeIds stays empty. This method is only called
        // from initView, so later activity-period picks also return early in setFirstDatas.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // The company id is read from SharedPreferences under "CompanyId"; the children returned
        // for it become the offices sent with the activity request.
        String url = "https://www.edu-platform.example/api/user/office/children?id="
                + SharedPreferencesUtil.getString(mContext, "CompanyId");

        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    return;
                } else {
                    List<Office> datas = Convert.jsonToList(json, Office[].class);
                    // officeIds is rebuilt from scratch and joined with commas. For example, ids 3
                    // and 7 give "3,7,", and the trailing comma is then cut to leave "3,7".
                    officeIds = "";
                    for (Office data : datas) {
                        officeIds += data.getId() + ",";
                    }
                    // An empty result leaves the string empty, and the guard avoids substring(0,
                    // -1). setFirstDatas below then returns without sending a request.
                    if (!TextUtils.isEmpty(officeIds)) {
                        officeIds = officeIds.substring(0, officeIds.length() - 1);
                    }

                    // The first chart is requested here, not in initView, because it needs
                    // officeIds to be filled.
                    setFirstDatas("day");

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Failure only shows a short toast; officeIds keeps its previous value.
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    /**
     * 获取并设置 班级活跃度的数据
     *
     * @param acctiveType day  week
     */
    private void setFirstDatas(String acctiveType) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Empty officeIds means the office request has not succeeded or returned no offices, so no
        // request is sent.
        if (TextUtils.isEmpty(officeIds)) return;


        String url = "https://www.edu-platform.example/api/stats/activeDuration";

        HttpParams params = new HttpParams();
        // officeId carries the whole comma-joined list, such as "3,7", in one form field.
        // activeType is the period key, such as "day".
        params.put("officeId", officeIds);
        params.put("activeType", acctiveType);

        PostRequest<String> request = OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();

                boolean error = ConnectUtil.checkError(mContext, json, false);
                // When checkError flags the body, the method returns and the chart keeps its
                // previous data.
                if (error) {
                    return;
                } else {
                    List<OfficeDuration> officeDurations = Convert.jsonToList(json, OfficeDuration[].class);
                    EmpPositions pos = new EmpPositions();
                    List<EmpPositions.ObjectBean> datas = new ArrayList<>();
                    for (OfficeDuration duration : officeDurations) {
                        // Each office becomes one bar built from its name and duration, with the
                        // third argument fixed at 0.
                        datas.add(new EmpPositions.ObjectBean(duration.getName(), duration.getDuration(), 0));
                    }
                    pos.setObject(datas);
                    // A new EmpPositions replaces the chart's data rather than adding to it.
                    singleview.setEmpPositions(pos);
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });

    }


    /**
     * 设置资源访问的统计数据
     */
    private void setSecondDatas(String acctiveType) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // areaId is fixed at 1 and the paging fields never change, so each call asks for the first
        // page of five resources for the given period.
        String url = "https://www.edu-platform.example/api/stats/resources?areaId=1&activeType=" + acctiveType + "&pageNo=" + pageNo + "&pageSize=" + pageSize;

        GetRequest<PageModel<List<ResourceVisitModel>>> request = OkGo.<PageModel<List<ResourceVisitModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        // The response body arrives typed as a PageModel, unlike the String bodies of the other
        // three requests.
        request.execute(new PageCallback<PageModel<List<ResourceVisitModel>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<ResourceVisitModel>>> response) {
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error) {
                    return;
                }
                List<ResourceVisitModel> datas = response.body().getList();

                EmpPositions pos = new EmpPositions();
                List<EmpPositions.ObjectBean> visitBars = new ArrayList<>();
                for (ResourceVisitModel model : datas) {
                    // Each resource becomes one bar of its name and visit count.
                    visitBars.add(new EmpPositions.ObjectBean(model.getName(), model.getCount(), 0));

                }
                pos.setObject(visitBars);
                statisView.setEmpPositions(pos);
            }

            @Override
            public void onError(Response<PageModel<List<ResourceVisitModel>>> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });


    }

    /**
     * 试题出错率
     */
    private void setThirdDatas(String activeType) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // Unlike the activity chart, this request is not scoped by office; only areaId 1 and the
        // period are sent.
        String url = "https://www.edu-platform.example/api/stats/wrongQuestions?areaId=1&activeType=" + activeType;

        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error) {
                    return;
                }
                List<QueWrongModel> datas = Convert.jsonToList(json, QueWrongModel[].class);
                List<DoubleBarDateChartInfo> dateChartInfos = new ArrayList<>();
                for (QueWrongModel model : datas) {
                    // Each question type gives one pair of values, total count first and wrong
                    // count second, labelled by its type name.
                    dateChartInfos.add(new DoubleBarDateChartInfo(model.getTotalCount(), model.getWrongCount(), model.getTypeName()));
                }
                doubleView.setData(dateChartInfos);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }


    /**
     * 设置点击事件
     */
    private void setClick() {
        // A new MDMenuPop is created on each click and anchored at the tapped icon.
        imv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MDMenuPop mdMenuPop = new MDMenuPop(act);
                mdMenuPop.showAtLocation(v);
            }
        });
        imv_drop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the shared check flags first keeps the previous pick, from this or
                // another dropdown, from showing as selected.
                initdropData();


                DropDownPop helpPop = new DropDownPop(act, dropData);
                // The popup width is 80dp, converted to pixels for the current screen density.
                helpPop.setWidthPx(DensityUtil.dip2px(mContext, 80));
                helpPop.showAtLocationRight(v);
                helpPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Entries with an empty name are ignored. Otherwise the label shows the
                        // name and getNickName is sent as activeType. This only reloads if
                        // officeIds is already filled.
                        if (!TextUtils.isEmpty(entity.getName())) {
                            tv_drop1.setText(entity.getName());
                            setFirstDatas(entity.getNickName());
                        }
                    }
                });
            }
        });


        imv_drop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initdropData();


                DropDownPop helpPop = new DropDownPop(act, dropData);
                helpPop.setWidthPx(DensityUtil.dip2px(mContext, 80));
                helpPop.showAtLocationRight(v);
                helpPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        if (!TextUtils.isEmpty(entity.getName())) {
                            tv_drop2.setText(entity.getName());
                            // Reloads resource visits for the picked period, still from page 1
                            // with five items.
                            setSecondDatas(entity.getNickName());
                        }
                    }
                });
            }
        });


        imv_drop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initdropData();
                DropDownPop helpPop = new DropDownPop(act, dropData);
                helpPop.setWidthPx(DensityUtil.dip2px(mContext, 80));
                helpPop.showAtLocationRight(v);
                helpPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        if (!TextUtils.isEmpty(entity.getName())) {
                            tv_drop3.setText(entity.getName());
                            // Reloads the wrong-question chart for the picked period; the other
                            // charts keep their current period.
                            setThirdDatas(entity.getNickName());
                        }
                    }
                });
            }
        });

        // Tapping the activity chart area opens ManagerComActivity, passing "MaActiveFragment"
        // under the "fragment" extra for that activity to read.
        ll_FirstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerComActivity.class);
                intent.putExtra("fragment", "MaActiveFragment");
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Clears the check flag on every shared period option; each dropdown click calls this before
     * building its popup.
     */
    private void initdropData() {
        for (CheckEntity entity : dropData) {
            entity.setCheck(false);
        }
    }
}
