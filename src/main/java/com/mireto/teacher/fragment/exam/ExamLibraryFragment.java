/*
 * Shows the exams created by the teacher whose userId is stored in SharedPreferences. The server's
 * nested response is flattened into one list of ExamLibEntity rows, and tapping a row opens
 * ExamDetailCommonActivity with that exam's id. The view is built once, and initView wires the
 * header and the list and then starts the single load. Because there is no onHiddenChanged
 * override, the list is not reloaded when the fragment is shown again. Rows in datas are addressed
 * by ListView position, so the list order and the adapter order must stay the same.
 */
package com.mireto.teacher.fragment.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.mireto.teacher.activity.ExamDetailCommonActivity;
import com.mireto.teacher.activity.ExamPublicCommonActivity;
import com.mireto.teacher.adapter.ExamLibraryAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.ExamLibEntity;
import com.mireto.teacher.entity.examModel.ExamTeaModel;
import com.mireto.teacher.model.ExamTeaResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷库：老师发布过的考试，点击查看试卷
 */
public class ExamLibraryFragment extends Fragment {

    private View view;
    private Context mContext;
    /**
     * The host is cast in onAttach, so this fragment must be attached to ExamPublicCommonActivity.
     */
    private ExamPublicCommonActivity act;
    private TextView tv_placeholder;
    private ExamLibraryAdapter adapter;
    /**
     * The flat row list shared with the adapter; the item click handler uses the clicked position
     * as an index into it.
     */
    private List<ExamLibEntity> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ExamPublicCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once, so the request in initView is sent only the first time the
        // view is created.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        // Only the title and the back arrow are set up here; the header's right-hand text is left
        // as the layout defines it.
        tv_title.setText("试卷库");
        ImageView imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        tv_placeholder = view.findViewById(R.id.tea_f_list_placeholder);
        ListView listView = view.findViewById(R.id.tea_f_list_listview);
        adapter = new ExamLibraryAdapter(mContext, datas);
        listView.setAdapter(adapter);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to the ListView, so position maps directly to an index
                // in datas.
                Intent intent = new Intent(mContext, ExamDetailCommonActivity.class);
                // The target activity receives the fragment name and the exam id under the key
                // "Eid".
                intent.putExtra("fragment", "ExamPrePaperFragment");
                intent.putExtra("Eid", datas.get(position).getId());
                startActivity(intent);
            }
        });
        initDatas();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The teacher id read from preferences is concatenated into the query along with the fixed
        // pageNo and pageSize values.
        String url = "https://www.school-service.example/api/tcExamination/getExaminationsByTeacherId?teacherId="
                + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=-1";
        OkGo.<PageModel<List<ExamTeaResponse>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<ExamTeaResponse>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<ExamTeaResponse>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        // Clearing happens only after the error check passes, so a failed response
                        // keeps the old rows visible.
                        datas.clear();
                        List<ExamTeaResponse> data = response.body().getList();
                        if (data != null) {
                            // Each outer element carries its own list of exams, and elements whose
                            // list is null are skipped. For example, two elements holding 3 and 2
                            // exams give 5 rows in server order.
                            for (ExamTeaResponse day : data) {
                                if (day.getDatas() == null) {
                                    continue;
                                }
                                for (ExamTeaModel model : day.getDatas()) {
                                    // Field mapping: subject goes to label, class_name to grade,
                                    // type_name to examType, create_by_name to name and start_date
                                    // to date.
                                    ExamLibEntity entity = new ExamLibEntity();
                                    entity.setId(model.getId());
                                    entity.setLabel(model.getSubject());
                                    entity.setGrade(model.getClass_name());
                                    entity.setExamType(model.getType_name());
                                    entity.setName(model.getCreate_by_name());
                                    entity.setDate(model.getStart_date());
                                    datas.add(entity);
                                }
                            }
                        }
                        // The placeholder is shown when the flattened list ends up empty.
                        tv_placeholder.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.setDatas(datas);
                    }
                });
    }

    /**
     * The back arrow asks the host to show its fragment at index 1.
     */
    public void onKeyDown() {
        act.switchFragment(1);
    }
}
