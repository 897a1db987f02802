/*
 * Loads one student's homework questions for the current homework id and shows them in a list. The
 * student can attach camera photos to type 3 questions, then submit everything. On submit, the
 * photo paths are handed to FileUpLoad, and the upload results come back through an EventBus
 * ResListEvent. onResEvent matches those results to their questions in list order, and
 * wrapCardJson turns every question into JSON for the commit request. The datas list is shared
 * with the adapter, and the camera round trip relies on target and imageUri being set before
 * onActivityResult runs.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.FileUtils;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UriUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.student.entity.EduResource;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.adapter.StuAnsCardAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.QuestionModel;
import com.mireto.teacher.entity.SkAnswerChild;
import com.mireto.teacher.entity.SkAnswerModel;
import com.mireto.teacher.entity.StudentAnswerInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuAnsCardFragment extends Fragment {
    private Context mContext;
    private View view;
    private SmartRefreshLayout refresh;
    private RecyclerView rv_list;
    private StuAnsCardAdapter adpater;
    /**
     * The same list instance is passed to StuAnsCardAdapter, so clearing or filling it here
     * changes what the adapter renders once it is notified.
     */
    private List<QuestionModel> datas = new ArrayList<>();
    private TextView tv_right;
    private String hid;
    /**
     * Homework status from the last successful load; below 2 the submit label is shown and
     * submission is allowed, 2 or more blocks the submit click.
     */
    private int status;
    private StuSkActivity act;
    /**
     * Image paths gathered from type 3 questions at the last submit click; onResEvent and
     * onDestroy delete these files through FileUtils.deletePic.
     */
    private List<String> filePath = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to StuSkActivity, so attaching this fragment to any other activity
        // throws ClassCastException; act supplies the homework id and fragment switching.
        act = (StuSkActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView, the EventBus registration and the
        // first load happen only once per fragment instance, even if the view is created again.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_sk_ans_card, container, false);
            initView();
        }
        return view;
    }

    /**
     * Receives upload results after the submit click. It deletes the photo files first, then
     * splits the flat result list across type 3 questions in datas order. Example: questions with
     * 2 and 3 images and 5 results get slices 0 to 2 and 2 to 5. If only 4 results came back, the
     * second slice is clamped to 2 to 4. If the start index is already past the end, subList
     * throws, the exception is caught, and that question keeps its earlier resIds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        for (String path : filePath) {
            FileUtils.deletePic(mContext, path);
        }
        List<UpLoadRes> resList = event.getResList();
        int i = 0;
        for (QuestionModel child : datas) {
            if (child.getType() == 3 && child.getImagePaths() != null) {
                int size = child.getImagePaths().size();
                int j = i + size;
                if (j > resList.size()) {
                    j = resList.size();
                }
                try {
                    List<UpLoadRes> list = resList.subList(i, j);
                    child.setResIds(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The offset advances by the question's own image count, not by the clamped slice
                // length, so later questions stay aligned with their intended positions.
                i = i + size;
            }
        }
        wrapCardJson();
    }

    private void initView() {
        refresh = view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);
        rv_list = view.findViewById(R.id.edu_f_rv_sk_general);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        adpater = new StuAnsCardAdapter(mContext, datas);
        rv_list.setAdapter(adpater);
        tv_right = view.findViewById(R.id.edu_f_stu_hw_tv_right);
        hid = act.getHid();
        // Registration pairs with the unregister call in onDestroy; without it onResEvent would
        // never receive the upload results.
        EventBus.getDefault().register(this);
        getData();
        setClick();
    }

    private void getData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The student id comes from the stored userId preference and is appended to the homework
        // id in the query.
        String url = "https://www.edu-server.example/api/homework/getStudentHomework?hid=" + hid + "&sid=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheKey("QuestionGeneralFragment_questionList" + SharedPreferencesUtil.getString(mContext, "userId")).cacheMode(CacheMode.NO_CACHE).
                execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) return;
                        try {
                            StudentAnswerInfo info = Convert.fromJson(json, StudentAnswerInfo.class);
                            if (info != null) {
                                // Status is stored before dealData runs, because dealData reads it
                                // to choose the button label and passes it to the adapter.
                                status = info.getStatus();
                                dealData(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                    }
                });


    }

    private void dealData(StudentAnswerInfo info) {
        // Clearing before refilling means a reload replaces the questions instead of appending
        // duplicates.
        datas.clear();
        List<QuestionModel> list = info.getQaListPage().getList();
        if (list != null && list.size() > 0) {
            datas.addAll(list);
            for (QuestionModel e : datas) {
                List<AnswerItem> items = e.getAnswerItemVoList();
                for (AnswerItem child : items) {
                    // Each answer item is given its parent question's type, so the adapter can
                    // tell the items apart per question.
                    child.setType(e.getType());
                }
                if (e.getType() == 3) {
                    List<StuAnswerItem> answerItems = e.getStudentAnswerItems();
                    if (answerItems != null) {
                        String resIds = "";
                        for (StuAnswerItem answerItem : answerItems) {
                            // Builds a comma-joined id list, for example ids 11 and 12 give
                            // "11,12," and the trailing comma is then trimmed. An empty list
                            // leaves the string empty, and getResources is still called with it.
                            resIds = resIds + answerItem.getAnswerResourceId() + ",";
                        }
                        if (!TextUtils.isEmpty(resIds)) {
                            resIds = resIds.substring(0, resIds.length() - 1);
                        }
                        getResources(resIds, e);
                    }
                }
            }
        }
        if (status < 2) {
            tv_right.setText("提交");
        } else {
            tv_right.setText("已提交");
        }
        adpater.setStatus(status);
        adpater.setDatas(datas);
    }

    /**
     * Fetches details for earlier uploaded answer resources and stores their full paths as the
     * question's image paths, then redraws the list. This request runs asynchronously, separately
     * for each type 3 question.
     */
    private void getResources(final String resIds, final QuestionModel model) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-server.example/resource/resourceController/getResourcesDetailInfo?ids="
                + resIds + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).
                execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) return;
                        List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                        if (resList == null || resList.isEmpty()) return;
                        List<String> urls = new ArrayList<>();
                        // With several ids, UpLoadUtil.sortResList builds the URL list from the id
                        // string and the response. A single id simply takes the first resource's
                        // full path.
                        if (resIds.contains(",")) {
                            urls = UpLoadUtil.sortResList(resIds, resList);
                        } else {
                            urls.add(resList.get(0).getFullPath());
                        }
                        model.setImagePaths(urls);
                        if (adpater != null) {
                            adpater.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void setClick() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh( RefreshLayout refreshlayout) {
                // Pull to refresh only closes the indicator after one second; it does not reload
                // data.
                refreshlayout.finishRefresh(1000);
            }
        });
        adpater.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // The adapter callback only reveals the submit button; it does not submit
                // anything.
                tv_right.setVisibility(View.VISIBLE);
            }
        });
        adpater.setCameraCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof QuestionModel) {
                    // The question being photographed is remembered here so that onActivityResult
                    // knows which question receives the new image path.
                    target = (QuestionModel) o;
                    // The camera starts right away only when this call returns true; otherwise
                    // request code 777 leads to the permission result handler.
                    if (PermissionUtil.requestCameraPermissions(act, 777)) {
                        startCamera();
                    }
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog shown next must be closed on every exit path of the submit
                // chain, which is why TestConnect cancels it in each branch.
                if (status >= 2) return;
                EloadingDialog.ShowDialog(mContext, true);
                filePath.clear();
                for (QuestionModel child : datas) {
                    if (child.getType() == 3 && child.getImagePaths() != null) {
                        filePath.addAll(child.getImagePaths());
                    }
                }
                // With photos present, submission goes on only when a ResListEvent arrives;
                // without photos, the JSON is built and sent at once.
                if (!filePath.isEmpty()) {
                    FileUpLoad.uploadStringFiles(mContext, filePath);
                } else {
                    wrapCardJson();
                }
            }
        });
    }

    /**
     * Builds one SkAnswerModel per question. Non-type-3 questions send their checked items, or all
     * items when the type is 2. Type 3 questions send one child per uploaded resource, numbered
     * from 1, so two resources give indexes 1 and 2. A type 3 question without resIds is still
     * sent, with an empty answer list.
     */
    private void wrapCardJson() {
        List<SkAnswerModel> newList = new ArrayList<>();
        for (QuestionModel child : datas) {
            int type = child.getType();
            List<SkAnswerChild> checkAn = new ArrayList<>();
            if (type != 3) {
                List<AnswerItem> items = child.getAnswerItemVoList();
                for (AnswerItem item : items) {
                    if (item.isCheck() | type == 2) {
                        SkAnswerChild da = new SkAnswerChild(item.getId(), item.getItemIndex(), item.getItemContent());
                        checkAn.add(da);
                    }
                }
            } else {
                List<UpLoadRes> resIds = child.getResIds();
                int i = 1;
                if (resIds != null) {
                    for (UpLoadRes res : resIds) {
                        SkAnswerChild da = new SkAnswerChild("", i, "", res.getId());
                        checkAn.add(da);
                        i++;
                    }
                }
            }
            SkAnswerModel model = new SkAnswerModel(child.getqId(), checkAn);
            newList.add(model);
        }
        // HTML escaping is disabled so characters like < > & in answer text stay literal instead
        // of becoming unicode escapes.
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        String objStr = gs.toJson(newList);
        TestConnect(objStr);
    }

    /**
     * Posts the answers for the current homework id. Each guard that stops early also cancels the
     * loading dialog so it never stays open.
     */
    private void TestConnect(String objStr) {//提交试题内容
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            EloadingDialog.cancle();
            return;
        }
        if (TextUtils.isEmpty(act.getHid())) {
            EloadingDialog.cancle();
            return;
        }
        if (TextUtils.isEmpty(objStr)) {
            EloadingDialog.cancle();
            return;
        }
        HttpParams params = new HttpParams();
        params.put("hid", act.getHid());
        params.put("answers", objStr);
        OkGo.<String>post("https://www.edu-server.example/api/homework/commitQuestions").cacheMode(CacheMode.NO_CACHE).
                params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(@NonNull Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    EloadingDialog.cancle();
                    return;
                }
                Convert.fromJson(json, StudentAnswerInfo.class);
                ToastUtil.showShortToast("提交作业成功");
                // After a successful commit, a homework command carrying the homework id is
                // wrapped with the classroom id and pushed through SpaceUtil. Then the dialog is
                // closed and the activity switches to fragment 1.
                Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "commitHomework");
                Remarks remarks = new Remarks();
                remarks.setHomeworkId(act.getHid());
                command.setRemarks(remarks);
                EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);
                EloadingDialog.cancle();
                act.switchFragment(1);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("提交作业失败");
                EloadingDialog.cancle();
            }


        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 777 is the same request code passed to PermissionUtil in the camera callback; only the
        // first grant result is checked.
        if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                ToastUtil.showShortToast("权限被禁止，无法拍摄照片！");
            }
        }
    }

    /**
     * imageFile and imageUri are set by startCamera and read by onActivityResult after the capture
     * activity returns.
     */
    public File imageFile;
    public Uri imageUri;
    private QuestionModel target;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startCamera. resultCode is not checked, so the decode below is
        // what decides whether an image was actually written.
        if (requestCode == 1) {
            try {
                if (imageUri == null) return;
                String imagePath = UriUtil.getPath(mContext, imageUri);
                Bitmap bitmap;
                // Decoding the captured stream confirms the file holds an image; a null bitmap
                // returns without adding a path.
                try (InputStream in = act.getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) return;
                List<String> list = target.getImagePaths();
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(imagePath);
                target.setImagePaths(list);
                // setDatas is called with the same shared list so the adapter redraws with the new
                // image path.
                adpater.setDatas(datas);
            } catch (Exception e) {
                imageFile = null;
                e.printStackTrace();
            }
        }
    }


    /**
     * 拍摄照片
     */
    public void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            try {
                imageFile = FileUtils.createTmpFile(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imageFile != null && imageFile.exists()) {
                // Below API 24 a file Uri is passed straight to the camera. From API 24 on,
                // exposing file Uris to other apps throws, so a MediaStore row pointing at the
                // temp file supplies a content Uri instead.
                if (android.os.Build.VERSION.SDK_INT < 24) {
                    imageUri = Uri.fromFile(imageFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 1);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                    imageUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, 1);
                }
            } else {
                ToastUtil.showShortToast("照片不存在");
            }
        }
    }

    public void refreshData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the registration made in initView; the loop then removes local
        // photo files collected at the last submit.
        EventBus.getDefault().unregister(this);
        if (!filePath.isEmpty()) {
            for (String path : filePath) {
                FileUtils.deletePic(mContext, path);
            }
        }
    }
}
