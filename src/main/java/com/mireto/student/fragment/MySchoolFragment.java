/*
 * Shows the user's school and class from values saved in SharedPreferences, then loads the
 * school's class list from the server into a simple ListView. initView runs before initDatas:
 * initView builds the adapter over datas, and the network callback later refills that same list
 * and notifies the adapter. The class whose id matches the saved DefaultClass gets a marker
 * suffix.
 */
package com.mireto.student.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.GradeModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的校园：所在学校、我的班级，以及学校的班级列表（我的班级标"(我的班级)"）
 */
public class MySchoolFragment extends Fragment {

    private View view;
    private Context mContext;
    private Activity act;
    private ListView lv_class;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list shared with the ArrayAdapter; changes made here appear after
     * notifyDataSetChanged.
     */
    private List<String> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the back button can close the host activity.
        act = getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the layout setup and the request
        // run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_my_school, container, false);
            initView();
            initDatas();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.stu_f_school_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("我的校园");
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        TextView tv_school = view.findViewById(R.id.stu_f_school_name);
        TextView tv_class = view.findViewById(R.id.stu_f_school_class);
        // The school name falls back from CompanyName to meinfo_CompanyName, and the placeholder
        // is shown only when both are empty.
        String schoolName = SharedPreferencesUtil.getString(mContext, "CompanyName");
        if (TextUtils.isEmpty(schoolName)) {
            schoolName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        }
        tv_school.setText(TextUtils.isEmpty(schoolName) ? "未加入学校" : schoolName);
        String className = SharedPreferencesUtil.getString(mContext, "MyClassName");
        tv_class.setText("我的班级：" + (TextUtils.isEmpty(className) ? "未加入班级" : className));

        lv_class = view.findViewById(R.id.stu_f_school_list);
        // ArrayAdapter works on the list it is given rather than a copy, so initDatas can clear
        // and refill datas in place.
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, datas);
        lv_class.setAdapter(adapter);
    }

    /**
     * 获取学校的班级列表
     */
    private void initDatas() {
        // Without a network only a toast is shown, the list stays empty, and nothing retries
        // later.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String schoolId = SharedPreferencesUtil.getString(mContext, "CompanyId");
        // With no saved CompanyId no request is sent and the list stays empty without any message.
        if (TextUtils.isEmpty(schoolId)) {
            return;
        }
        // Read before the request so the callback can compare each class id against it.
        final String myClass = SharedPreferencesUtil.getString(mContext, "DefaultClass");
        String url = "https://www.eduplatform.example/api/user/boxue/classes?schoolId=" + schoolId;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // On an error result the callback returns before clearing, so any earlier
                        // rows stay visible.
                        boolean isError = ConnectUtil.checkError(mContext, result, false);
                        if (isError) {
                            return;
                        }
                        List<GradeModel> models = Convert.jsonToList(result, GradeModel[].class);
                        // Cleared before filling so results replace rather than append. A null
                        // parse result therefore leaves the list empty.
                        datas.clear();
                        if (models != null) {
                            for (GradeModel model : models) {
                                // For classes A with id 3 and B with id 5, and DefaultClass 5, the
                                // rows read A and B(我的班级).
                                if (TextUtils.equals(model.getId(), myClass)) {
                                    datas.add(model.getName() + "(我的班级)");
                                } else {
                                    datas.add(model.getName());
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
