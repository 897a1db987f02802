/*
 * Lets a user who has no class yet find a school, pick one of its classes and submit that class as
 * their default. Two SpaceDropView pop-ups are bound to this activity's lists: schoolDrop shows
 * schools, which searchSchools fills, and dropPop shows datas, which initDatas (unfiltered
 * classes) or getGradeById (one school's classes) fills. Typing in the search box restarts a 500
 * ms timer on the shared Handler, and its runnable either searches schools or reloads the
 * unfiltered classes. Picking a school records targetSchool and reloads classes. Picking a class
 * sets result, which the submit button posts through setDefaultGrade before opening
 * StudentMainActivity and finishing.
 */
package com.mireto.common.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.GradeModel;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EditTextWithDel;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称: NoClassActivity<br/>
 * 类描述: 未加入年级<br/>
 */
public class NoClassActivity extends BaseActivity {
    private EditTextWithDel searchView;
    private TextView tv_choose, tv_submit;
    private SpaceDropView dropPop;
    /**
     * Class picked in dropPop. Submit does nothing while it is null, and picking a new school
     * resets it to null.
     */
    private CheckEntity result;
    private SpaceDropView schoolDrop;
    /**
     * School last picked from schoolDrop. The debounced runnable skips a search while the box text
     * equals this name, so writing the picked name into the box does not reopen the school list.
     */
    private CheckEntity targetSchool;
    /**
     * Backing list for schoolDrop. searchSchools refills it, and it is cleared when the search box
     * becomes empty.
     */
    private List<CheckEntity> schools = new ArrayList<>();
    /**
     * Backing list for dropPop. initDatas and getGradeById both clear and refill it, so the
     * response that arrives last decides the classes shown.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    /**
     * Paging values sent with every school search. pageNo is never changed here, so each
     * successful search replaces the school list instead of appending to it.
     */
    private int pageNo = 1, pageSize = -1;
    /**
     * Handler used for the 500 ms search debounce; onDestroy removes whatever it still has
     * pending.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_no_class);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending debounced search so it cannot start a request after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        searchView = (EditTextWithDel) findViewById(R.id.edu_f_active_tv_school);
        tv_choose = (TextView) findViewById(R.id.edu_f_active_tv_choose);
        tv_submit = (TextView) findViewById(R.id.edu_f_active_submit);
        // Only index 0, the theme's primary color, is read, with green as the fallback; the array
        // is recycled as soon as the color has been taken.
        TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int color = typedArray.getColor(0, Color.GREEN);
        typedArray.recycle();
        schoolDrop = new SpaceDropView(NoClassActivity.this, schools, color);
        dropPop = new SpaceDropView(NoClassActivity.this, datas, color);
        // Both pop-ups get the screen width minus 60 dp in pixels; for example, if dip2px turns 60
        // dp into 180 px, a 1080 px wide screen gives 900 px.
        int textViewWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(mContext, 60);
        schoolDrop.setWidthPx(textViewWidth);
        dropPop.setWidthPx(textViewWidth);
        // Loads the unfiltered classes first so the class drop-down has entries before any school
        // is chosen; the listeners are wired after that.
        initDatas();
        setClick();
    }

    private void initDatas() {
        // Without a connection it only shows a toast and leaves datas as it was.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-service.example/api/user/boxue/classes";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        // When checkError returns true the response is abandoned and the current
                        // class list stays.
                        boolean flag = ConnectUtil.checkError(mContext, s, false);
                        if (flag) {
                            return;
                        }
                        List<GradeModel> data = Convert.jsonToList(s, GradeModel[].class);
                        // An unparsable or empty array keeps the previous classes instead of
                        // clearing them.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        // Clears before refilling so only this response's classes remain, then
                        // hands the same list to dropPop.
                        datas.clear();
                        for (GradeModel gradeModel : data) {
                            CheckEntity checkEntity = new CheckEntity(gradeModel.getId(), gradeModel.getName());
                            datas.add(checkEntity);
                        }
                        dropPop.setDatas(datas);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    /**
     * Fetches schools matching the typed name and shows them in a drop-down under the search box.
     */
    private void searchSchools(String name) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Uri.encode percent-encodes the name so spaces and non-ASCII characters survive in the
        // query string; for example, "a b" is sent as "a%20b".
        String url = "https://www.edu-service.example/api/user/boxue/schools/page" + "?name=" + Uri.encode(name) +
                "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        OkGo.<PageModel<List<GradeModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<GradeModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<GradeModel>>> response) {
                        // Here checkError receives the typed page body and an empty message; a
                        // true result abandons the response.
                        boolean flag = ConnectUtil.checkError(mContext, response.body(), "");
                        if (flag) {
                            return;
                        }
                        List<GradeModel> data = response.body().getList();
                        // Because pageNo stays 1, every successful search drops the previous
                        // results before adding the new ones.
                        if (pageNo == 1) {
                            schools.clear();
                        }
                        for (GradeModel gradeModel : data) {
                            CheckEntity checkEntity = new CheckEntity(gradeModel.getId(), gradeModel.getName());
                            schools.add(checkEntity);
                        }
                        // When nothing matches, one placeholder entry with an empty id is shown;
                        // the school callback ignores it because its id is empty.
                        if (schools.isEmpty()) {
                            schools.add(new CheckEntity("", "暂无此学校"));
                        }
                        schoolDrop.setDatas(schools);
                        // The list is anchored under the search box after every successful search,
                        // including when it holds only the placeholder.
                        schoolDrop.showAsDropDown(searchView);
                    }

                    @Override
                    public void onError(Response<PageModel<List<GradeModel>>> response) {
                        super.onError(response);
                        // On failure the default handling runs first, then a short toast is shown.
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }

    /**
     * Loads the classes of one school by its id and replaces datas with them, in the same way
     * initDatas handles the unfiltered list.
     */
    private void getGradeById(String id) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-service.example/api/user/boxue/classes" + "?schoolId=" + id;
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        boolean flag = ConnectUtil.checkError(mContext, s, false);
                        if (flag) {
                            return;
                        }
                        List<GradeModel> data = Convert.jsonToList(s, GradeModel[].class);
                        // An empty or unparsable reply leaves the earlier class list in place.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        datas.clear();
                        for (GradeModel gradeModel : data) {
                            CheckEntity checkEntity = new CheckEntity(gradeModel.getId(), gradeModel.getName());
                            datas.add(checkEntity);
                        }
                        dropPop.setDatas(datas);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * 点击事件
     */
    private void setClick() {
        // The keyboard's search action hides the keyboard and searches at once with the trimmed
        // text, without waiting for the debounce. Returning true consumes the action; other
        // actions return false and get default handling.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当按了搜索之后关闭软键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, searchView);
                    // 搜索
                    if (!TextUtils.isEmpty(searchView.getText())) {
                        String searchName = searchView.getText().toString().trim();
                        searchSchools(searchName);
                    }
                    return true;
                }
                return false;
            }
        });
        // Runs 500 ms after the last edit. Non-empty text triggers a school search unless it
        // equals targetSchool's name, which is the case right after a pick writes that name into
        // the box. Empty text reloads the unfiltered classes.
        final Runnable delayRun = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(searchView.getText())) {
                    String name = searchView.getText().toString().trim();
                    if (targetSchool == null || !TextUtils.equals(targetSchool.getName(), name)) {
                        searchSchools(name);
                    }
                } else {
                    initDatas();// 数据显示全部
                }
            }
        };
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box forgets the school results and the picked school, so retyping
                // the same name searches again.
                if (TextUtils.isEmpty(searchView.getText())) {
                    schools.clear();
                    targetSchool = null;
                }
                if (delayRun != null) {
                    // Removing the pending run before posting again means only the last edit in a
                    // burst searches; for example, edits at 0, 200 and 400 ms lead to a single run
                    // at 900 ms.
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 500);
            }
        });
        schoolDrop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity checkEntity) {
                // The empty-id placeholder is ignored. targetSchool is set before the text is
                // changed, so the delayed run triggered by setText sees a matching name and skips
                // the search. The previous class choice is cleared, and then that school's classes
                // are loaded.
                String id = checkEntity.getId();
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                targetSchool = checkEntity;
                result = null;
                tv_choose.setText("");
                searchView.setText(checkEntity.getName());
                getGradeById(id);
            }
        });

        tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows whatever datas currently holds, anchored under the class label.
                dropPop.showAsDropDown(v);
            }
        });

        dropPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity checkEntity) {
                // Stores the chosen class for submit and shows its name in the label that
                // setDefaultGrade later caches.
                result = checkEntity;
                tv_choose.setText(result.getName());
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is ignored until a class has been picked.
                if (result != null) {
                    setDefaultGrade(result.getId());
                }
            }
        });
    }

    // 设置默认年级
    private void setDefaultGrade(String id) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Posts the userId stored in preferences together with the chosen class id as form
        // parameters.
        String url = "https://www.edu-service.example/api/user/student/defaultclass";
        HttpParams params = new HttpParams();
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("classId", id);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        // Here checkError is given a failure message; a true result abandons the
                        // response.
                        boolean flag = ConnectUtil.checkError(mContext, s, "请求失败");
                        if (flag) {
                            return;
                        }
                        CommonResult result = Convert.fromJson(s, CommonResult.class);
                        // Only a parsed result with status 200 counts as success; any other status
                        // does nothing further.
                        if (result != null && result.getStatus() == 200) {
                            // The class name shown in tv_choose is cached, with office type "2",
                            // only when the label is not empty.
                            if (!TextUtils.isEmpty(tv_choose.getText())) {
                                SharedPreferencesUtil.putString(mContext, "MyClassName",
                                        tv_choose.getText().toString());
                                SharedPreferencesUtil.putString(mContext, "MyOfficeType", "2");
                            }
                            // Opens the student home, marks login as done in preferences, and
                            // finishes so that going back does not return here.
                            Intent intent = new Intent(NoClassActivity.this, StudentMainActivity.class);
                            startActivity(intent);
                            SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure the default handling runs, then a short failure toast is
                        // shown.
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }
}
