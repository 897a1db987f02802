/*
 * Main school management screen for a teacher: it shows the current school and a list of taught
 * classes that ends in a blank add-class entry. initView seeds the list with that blank entry,
 * registers for EventBus and calls initDatas, which loads the teacher's school and classes and
 * makes that school the activity target. In edit mode, the school label opens a city picker, the
 * adapter's add callback hands datas to the activity and switches to fragment 3, and its delete
 * callback goes through delClassList. SCManageEvent messages replace the school or merge picked
 * classes into datas, and leaving edit mode uploads the class list through saveJson.
 */
package com.mireto.teacher.fragment;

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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.adapter.SClassAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.SCFullModel;
import com.mireto.teacher.entity.TeaClassInfo;
import com.mireto.teacher.entity.TestNjChild;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学校管理主页
 */

public class SchoolGenralFragment extends Fragment {
    private View view;

    /**
     * Latest school model, from the server or an event; saveJson does nothing while it is null.
     */
    private SCFullModel model;
    /**
     * The teacher's classes followed by one empty TeaClassInfo; every path that rebuilds it keeps
     * that blank entry last.
     */
    private List<TeaClassInfo> datas = new ArrayList<>();
    private SClassAdapter adapter;

    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_right;
    private TextView tv_school;
    private RecyclerView rv_class;

    private SmartRefreshLayout refresh;

    /**
     * Toggled by the right header button; true while editing.
     */
    private boolean isEdit;

    private SchoolExActivity act;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SchoolExActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.edu_f_school_genral,container,false);
            initView();
        }
        return view;
    }

    /**
     * Delivered on the main thread; registered in initView and unregistered in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(SCManageEvent event){
        // Switching school needs both a non-empty id and name; the class list is then reset to
        // only the blank entry, and the model's class id and name are blanked.
        if (!TextUtils.isEmpty(event.getSchoolId()) & !TextUtils.isEmpty(event.getSchoolName())){
            CheckEntity entity = new CheckEntity(event.getSchoolId(),event.getSchoolName());
            act.setTarget(entity);
            if (model == null){
                model = new SCFullModel();
            }
            model.setSchoolId(event.getSchoolId());
            model.setSchoolName(event.getSchoolName());
            model.setClassId("");
            model.setClassName("");
            datas.clear();
            datas.add(new TeaClassInfo());
            adapter.setDatas(datas);
            tv_school.setText(event.getSchoolName());
        }
        // Merges picked classes: each child whose id matches no row is inserted just before the
        // last, blank row. Example: datas [c1, blank] with picks c1 and c2 skips c1 and inserts c2
        // at index 1, giving [c1, c2, blank].
        if (event.getChildList() != null){
            List<TestNjChild> checkList = event.getChildList();
            for (TestNjChild target : checkList){     //在列表中的筛出
                boolean hasin = false;
                for (TeaClassInfo info : datas){
                    if (TextUtils.equals(info.getClassId(),target.getId())){
                        hasin = true;
                    }
                }
                if (!hasin){   //不在列表中的，添加到列表中
                    // An empty datas has no blank row to insert before, so nothing is added.
                    if (datas.size() > 0){
                        TeaClassInfo info = new TeaClassInfo();
                        info.setClassId(target.getId());
                        info.setClassName(target.getName());
                        datas.add(datas.size()-1,info);
                    }
                }
            }
            adapter.setDatas(datas);
        }
    }

    private void initView(){
        ll_headview = view.findViewById(R.id.edu_f_school_main_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("学校管理");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("编辑");
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        tv_school = view.findViewById(R.id.edu_f_tv_school);
        rv_class = view.findViewById(R.id.edu_f_schaool_class_list);
        rv_class.setLayoutManager(new LinearLayoutManager(mContext));
        rv_class.setHasFixedSize(true);
        rv_class.setNestedScrollingEnabled(false);
        // The blank entry is added before the adapter is built, so the list is never empty when
        // first shown.
        datas.add(new TeaClassInfo());//添加班级项
        adapter = new SClassAdapter(mContext,datas);
        rv_class.setAdapter(adapter);


        // initView runs only when the view is first inflated, so this fragment registers once.
        EventBus.getDefault().register(this);

        initDatas();
        setClick();
    }

    private void initDatas(){
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Without a stored user id, the load stops with no message.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)){
            return;
        }
        String url = "https://www.eduapp.example/api/teacher/getClassesByTeacherId?teacherId=" + userId;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext,json, "");
                        if (error){
                            return;
                        }
                        // On success, the server model replaces model and becomes the activity
                        // target, which ScNJClassFragment reads to choose its school.
                        model = Convert.fromJson(json,SCFullModel.class);
                        if (model != null){
                            CheckEntity entity = new CheckEntity(model.getSchoolId(),model.getSchoolName());
                            act.setTarget(entity);
                            tv_school.setText(model.getSchoolName());

                            datas.clear();
                            if (model.getTeacherClasses() != null){
                                datas.addAll(model.getTeacherClasses());
                            }
                            // The blank entry is appended after the server's classes so it stays
                            // last.
                            datas.add(new TeaClassInfo());//添加班级项
                            adapter.setDatas(datas);
                        }else {
                            BetterToastUtil.showToast(mContext,"请求失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        BetterToastUtil.showToast(mContext,"请求失败");
                    }
                });
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips edit mode, tells the adapter and redraws it; edit mode adds a
                // right arrow to the school label, and leaving edit mode saves.
                isEdit = !isEdit;
                adapter.setEdit(isEdit);
                adapter.notifyDataSetChanged();
                if (isEdit){
                    tv_right.setText("保存");
                    tv_school.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(mContext,R.mipmap.edu_arrow_right),null);
                }else {
                    tv_right.setText("编辑");
                    tv_school.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    saveJson();
                }
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                refreshlayout.finishRefresh(1000);
            }
        });
        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit){          //跳到选择城市界面
                    // Acts only in edit mode, opening ProcessActivity with fragment name
                    // SetCityFragment and flag true.
                    Intent intent = new Intent(mContext, ProcessActivity.class);
                    intent.putExtra("fragment","SetCityFragment");
                    intent.putExtra("flag",true);
                    mContext.startActivity(intent);
                }
            }
        });
        adapter.setAddCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {      //跳到选择班级界面
                // Hands datas to the activity before switching to fragment 3.
                act.setClassList(datas);
                act.switchFragment(3);
            }
        });
        adapter.setDelCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {   //删除班级
                // Only TeaClassInfo payloads are deleted, by their class id.
                if (obj instanceof TeaClassInfo){
                    TeaClassInfo info = (TeaClassInfo) obj;
                    String classId = info.getClassId();
                    delClassList(classId);
                }
            }
        });
    }

    private void saveJson(){
        // Builds the upload body with one entry per row that has a non-empty class id, so the
        // blank entry is skipped; every entry gets the same fixed subject string.
        List<JsonModel> newList = new ArrayList<>();
        for (TeaClassInfo info : datas){
            if (!TextUtils.isEmpty(info.getClassId())){
                String subject = "语文";
                newList.add(new JsonModel(info.getClassId(),subject));
            }
        }
        // With HTML escaping off, characters such as < or = in ids are written literally. Example:
        // classes c1 and c2 become a JSON array of two objects with classId and subject fields.
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String objStr = gs.toJson(newList);
        // The network and model checks return before the loading dialog opens, so an early exit
        // leaves no dialog showing.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(objStr)){
            return;
        }

        if (model == null){
            return;
        }

        EloadingDialog.ShowDialog(mContext,true);
        String url = "https://www.eduapp.example/api/teacher/updateTeacherSchool";
        HttpParams param = new HttpParams();
        param.put("schoolId",model.getSchoolId());
        // classId comes from the first row of datas; when no class is listed, that is the blank
        // entry.
        param.put("classId",datas.get(0).getClassId());
        param.put("teacherClassJson",objStr);
        OkGo.<String>post(url)
                .params(param)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // Every path through this callback cancels the loading dialog.
                        boolean error = ConnectUtil.checkError(mContext,json, "请求失败");
                        if (error){
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json,CommonResult.class);
                        // The school id and name go into preferences only on status 200;
                        // ScNJClassFragment falls back to the saved "CompanyId" when no target is
                        // set.
                        if (info != null && info.getStatus() == 200){
                            ToastUtil.showShortToast("保存成功");
                            SharedPreferencesUtil.putString(mContext,"CompanyId",model.getSchoolId());
                            SharedPreferencesUtil.putString(mContext,"meinfo_CompanyName",model.getSchoolName());
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Shape of each element in teacherClassJson; Gson writes its two private fields under their
     * names.
     */
    class JsonModel implements Serializable{
        private static final long serialVersionUID = 5616667093707813973L;
        private String classId;
        private String subject;

        public JsonModel(String classId,String subject){
            this.classId = classId;
            this.subject = subject;
        }
    }

    private void delClassList(String classId){
        // Deletion is refused when the list holds at most one class besides the add-class row.
        // Otherwise every row whose classId matches is removed.
        if (datas.size() > 2){
            // Example: [c1, c2, blank] has size 3, so deleting c1 leaves [c2, blank]; a further
            // delete then hits the size check and is refused. The kept rows are copied back into
            // the same datas object the adapter holds.
            List<TeaClassInfo> newList = new ArrayList<>();
            for (TeaClassInfo info : datas){
                if (!TextUtils.equals(info.getClassId(),classId)){
                    newList.add(info);
                }
            }
            datas.clear();
            datas.addAll(newList);
            adapter.setDatas(datas);
        }else {
            BetterToastUtil.showToast(mContext,"不可删除，需至少有一个带课班级");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; without it, EventBus would keep delivering
        // events to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
