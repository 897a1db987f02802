/*
 * Lists the teacher's homework and lets one be picked for review. initDatas loads every homework
 * grouped by day, flattens the groups into datas, one card per item, with only the first card of
 * each day carrying its date, and hands the list to HWPanelAdapter. Clicking a card writes its hid
 * and HwStats into the activity's shared Intent and switches to fragment 2. The list reloads
 * whenever the fragment becomes visible again.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.HomeWorkReadActivity;
import com.mireto.teacher.adapter.HWPanelAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.HomeWorkTeaModel;
import com.mireto.teacher.model.HwTeaResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 批阅作业：老师布置的作业列表，点击进入该作业的未点评学生
 * 选中的作业id（hid）与统计（HwStats）放在页面的 Intent 中，供未点评/已点评页使用
 */
public class HomeWReadOverFragment extends Fragment {

    private View view;
    private Context mContext;
    private HomeWorkReadActivity act;
    private TextView tv_placeholder;
    private HWPanelAdapter adapter;
    private List<HomeWorkTeaModel> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (HomeWorkReadActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so initView and its first load do not run again
        // when the fragment is shown again.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    /**
     * Showing the fragment again reloads the list, so homework changed on other pages appears; the
     * view check skips calls made before it is built.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && view != null) {
            initDatas();
        }
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("批阅作业");
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_placeholder = (TextView) view.findViewById(R.id.tea_f_list_placeholder);
        ListView listView = (ListView) view.findViewById(R.id.tea_f_list_listview);
        // The adapter gets the same datas list that initDatas clears and refills.
        adapter = new HWPanelAdapter(mContext, datas);
        listView.setAdapter(adapter);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeWorkTeaModel entity = datas.get(position);
                // Both values must be in the Intent before switchFragment(2), since the next page
                // reads them from there.
                act.getIntentData().putExtra("hid", entity.getId());
                act.getIntentData().putExtra("HwStats", entity.getHwStats());
                act.switchFragment(2);
            }
        });
        initDatas();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The request is keyed to the stored userId; pageNo and pageSize are sent as fixed values,
        // not paged by this fragment.
        String url = "https://www.edu-app.example/api/homework/getListByTeacher?userId=" + SharedPreferencesUtil.getString(mContext, "userId")
                + "&pageNo=1&pageSize=-1";
        OkGo.<PageModel<List<HwTeaResponse>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<HwTeaResponse>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<HwTeaResponse>>> response) {
                        // On an error response the old list stays on screen unchanged.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        // Clearing first stops repeated reloads from stacking duplicate cards.
                        datas.clear();
                        List<HwTeaResponse> data = response.body().getList();
                        if (data != null) {
                            for (HwTeaResponse day : data) {
                                // A day with a null item list is skipped and adds nothing.
                                if (day.getDatas() == null) {
                                    continue;
                                }
                                //每条单独成卡片，每天的第一条显示日期
                                for (int i = 0; i < day.getDatas().size(); i++) {
                                    HomeWorkTeaModel child = day.getDatas().get(i);
                                    // Every flattened item gets background type 1, which
                                    // HWPanelAdapter is given for drawing.
                                    child.setBgType(1);
                                    // For a day whose date string is not "今天", item 0 gets that
                                    // date and items 1 and up get ""; on the "今天" group every item
                                    // gets "".
                                    child.setLeft_date(i == 0 && !TextUtils.equals("今天", day.getDate()) ? day.getDate() : "");
                                    datas.add(child);
                                }
                            }
                        }
                        // The placeholder shows only when no day yielded any item, including when
                        // the response list is null.
                        tv_placeholder.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setDatas(datas);
                    }
                });
    }
}
