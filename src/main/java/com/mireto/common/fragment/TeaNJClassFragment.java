/*
 * Lets a teacher pick one or more classes, grouped under grades, for the school chosen in the
 * hosting ProcessActivity, and save that choice. initDatas downloads the grade list into datas,
 * initWrapView clears every check mark and checkList, and refresh rebuilds the collapsed tree in
 * the adapter. Taps on class rows toggle each class's check flag and keep checkList in tap order.
 * Submit posts the selection, then marks the first checked class as the default and reloads the
 * user profile, which stores user fields and opens the next screen. act and mContext are set in
 * onAttach and are needed by every later step.
 */
package com.mireto.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.base.BaseRecyclerAdapter;
import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.city.NJCountyParent;
import com.mireto.common.city.NJProvinceParent;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;
import com.mireto.teacher.model.Company;
import com.mireto.teacher.model.LoginUserModel;
import com.mireto.teacher.model.Office;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeaNJClassFragment extends Fragment {

  private View view;
  /**
   * Set in onAttach by casting the host, so this fragment only works inside ProcessActivity. It
   * supplies the school id, the test flag, fragment switching and the UI thread.
   */
  private ProcessActivity act;
  private TextView tv_submit;
  private LinearLayout ll_headview;
  private ImageView imv_back;
  private Context mContext;
  private SmartRefreshLayout refresh;
  private RecyclerView rv_teach;
  private TreeRecyclerAdapter adapter;
  /**
   * Grades from the last successful load. The list is cleared and refilled in place, and refresh
   * builds the tree from it.
   */
  private List<TestNjClass> datas = new ArrayList<>();
  /**
   * School id of the last load attempt, compared in onHiddenChanged to decide whether to reload.
   */
  private String schoolId;
  /**
   * Checked classes in the order they were tapped. saveJson sends index 0 as classId and as the
   * new default class.
   */
  private List<TestNjChild> checkList = new ArrayList<>();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host activity is not a ProcessActivity.
    act = (ProcessActivity) getActivity();
    mContext = context;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    if (!hidden) {
      // Reloads only when the host's school differs from the one last requested. TextUtils.equals
      // treats two nulls as equal, so a null id that stays null does not trigger a reload.
      if (!TextUtils.equals(schoolId, act.getSchoolId())) {
        initDatas();
      }
    }
    super.onHiddenChanged(hidden);
  }

  private void initWrapView() {
    // Expects every grade to carry a non-null class list, since each one is iterated directly.
    for (TestNjClass njClass : datas) {
      List<TestNjChild> child = njClass.getClasslist();
      for (TestNjChild testNjChild : child) {
        testNjChild.setCheck(false);
      }
    }
    // Clearing the flags and checkList together keeps them in step, so any reload drops the
    // previous selection.
    checkList.clear();
    refresh(datas);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept across onCreateView calls, so a recreated view reuses the same
    // adapter and list instead of loading again.
    if (view == null) {
      view = inflater.inflate(R.layout.edu_f_tea_nj_class, container, false);
      initView();
    }
    return view;
  }

  private void initView() {
    ll_headview = view.findViewById(R.id.edu_f_school_search_header);
    TextView tv_headview_title = ll_headview.findViewById(R.id.edu_v_headview_title);
    tv_headview_title.setText("年级班级");
    imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);

    StatusBarUtil.setPaddingSmart(mContext, ll_headview);
    refresh = view.findViewById(R.id.edu_f_smart_refresh);
    // Only pull-to-refresh is used; the list is never loaded in pages.
    refresh.setEnableLoadmore(false);
    rv_teach = view.findViewById(R.id.edu_f_teach_list);
    rv_teach.setLayoutManager(new LinearLayoutManager(mContext));
    adapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);
    rv_teach.setItemAnimator(new DefaultItemAnimator());
    rv_teach.setAdapter(adapter);
    tv_submit = view.findViewById(R.id.edu_f_nj_sure);

    // The adapter must already exist here, because the load callback ends in refresh, which
    // replaces its items.
    initDatas();
    setClick();
  }

  private void initDatas() {
    // When offline, it shows a toast and leaves schoolId and datas as they were.
    if (!ConnectUtil.isNetworkConnected(mContext)) {
      ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
      return;
    }
    // Recorded before the request runs, so a failed load for the same school is not retried by
    // onHiddenChanged. Only pull-to-refresh retries it.
    schoolId = act.getSchoolId();
    String path = "";
    // In test mode the school id is left out of the query.
    if (act.isTest()) {
      path = "https://www.school-app.example/api/user/boxue/classes?withClass=y";
    } else {
      path = "https://www.school-app.example/api/user/boxue/classes?schoolId=" + schoolId + "&withClass=y";
    }
    GetRequest<String> request = OkGo.<String>get(path)
            .cacheMode(CacheMode.NO_CACHE);
    request.execute(new EduCallback<String>() {
      @Override
      public void onSuccess(Response<String> response) {
        String body = response.body();
        // When checkError reports an error, the displayed list and selection stay unchanged.
        boolean b = ConnectUtil.checkError(mContext, body, false);
        if (b) {
          return;
        }
        // A body that parses to null or an empty array leaves datas empty and shows an empty tree.
        List<TestNjClass> list = Convert.jsonToList(body, TestNjClass[].class);
        datas.clear();
        if (list != null && !list.isEmpty()) {
          datas.addAll(list);
        }
        initWrapView();
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
      }
    });
  }

  private void refresh(List<TestNjClass> cityBeen) {
    // The adapter update is posted to the activity's UI thread, so this call is valid from any
    // thread while act is attached.
    act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ItemHelperFactory.createTreeItemList(cityBeen, NJProvinceParent.class, null);
        List<TreeItem> items = ItemHelperFactory.createItems(cityBeen, null);

        // Every group is collapsed, so only grade rows show until the user expands one.
        for (TreeItem item : items) {
          if (item instanceof TreeItemGroup) {
            ((TreeItemGroup) item).setExpand(false);
          }
        }
        adapter.getItemManager().replaceAllItem(items);
      }
    });
  }

  private void setClick() {
    imv_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The back target depends on act.isSet(): fragment 2 when it is set, otherwise fragment 3.
        if (act.isSet()) {
          act.switchFragment(2);
        } else {
          act.switchFragment(3);
        }
      }
    });

    refresh.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshlayout) {
        initDatas();
        // The spinner closes after a fixed delay, whether or not the reload has answered.
        refreshlayout.finishRefresh(1000);
      }
    });

    adapter.getItemManager().getAdapter().setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(@NonNull ViewHolder viewHolder, int i) {
        // This local list is the adapter's flat list of visible rows, so position i indexes it
        // directly. It is not the grade field of the same name.
        List<TreeItem> datas = adapter.getItemManager().getAdapter().getDatas();
        TreeItem treeItem = datas.get(i);
        // Only class rows react. Taps on other row types fall through here and are left to the
        // tree adapter.
        if (treeItem instanceof NJCountyParent) {
          NJCountyParent countyParent = (NJCountyParent) treeItem;
          TestNjChild data = countyParent.getData();
          data.setCheck(!data.isCheck());

          if (data.isCheck()) {//选中的
            // A newly checked class is appended, so checkList order follows tap order. Unchecking
            // removes the first equal entry.
            checkList.add(data);
          } else if (!checkList.isEmpty() && checkList.contains(data)) {
            checkList.remove(data);
          }
          // Redraws the whole list so the changed check state is shown.
          adapter.notifyDataSetChanged();
        }
      }
    });
    tv_submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An empty selection does nothing and shows no message.
        if (!checkList.isEmpty()) {
          saveJson();
        }
      }
    });

  }

  private void saveJson() {
    List<JsonModel> newList = new ArrayList<>();
    // One entry is made per checked class that has a non-empty id, each paired with the same fixed
    // subject. For example, checking class "a" and a class with an empty id yields
    // [{"classId":"a","subject":…}].
    for (TestNjChild testNjChild : checkList) {
      if (!TextUtils.isEmpty(testNjChild.getId())) {
        String subject = "语文";
        newList.add(new JsonModel(testNjChild.getId(), subject));
      }
    }
    Gson gs = new GsonBuilder().disableHtmlEscaping().create();
    String objStr = gs.toJson(newList);

    if (!ConnectUtil.isNetworkConnected(mContext)) {
      ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
      return;
    }
    if (TextUtils.isEmpty(objStr)) {
      return;
    }
    // Each branch of the callback below closes this dialog.
    EloadingDialog.ShowDialog(mContext, true);
    String companyId = act.getSchoolId();
    // A missing school id is sent as an empty string.
    if (companyId == null) {
      companyId = "";
    }
    String path = "https://www.school-app.example/api/teacher/updateTeacherSchool";
    HttpParams param = new HttpParams();
    param.put("schoolId", companyId, new boolean[0]);  //所选择的学校
    // This is the first class the user checked, not the first one in list order.
    param.put("classId", checkList.get(0).getId(), new boolean[0]);  //班级id
    param.put("teacherClassJson", objStr, new boolean[0]);  //选择的班级和学科
    PostRequest<String> request = OkGo.<String>post(path)
            .params(param)
            .cacheMode(CacheMode.NO_CACHE);
    request.execute(new EduCallback<String>() {
      @Override
      public void onSuccess(Response<String> response) {
        String body = response.body();
        boolean b = ConnectUtil.checkError(mContext, body, "请求失败");
        if (b) {
          EloadingDialog.cancle();
          return;
        }
        CommonResult fromJson = Convert.fromJson(body, CommonResult.class);
        // Only status 200 counts as saved. Any other result closes the dialog without a message.
        if (null != fromJson && fromJson.getStatus() == 200) {
          ToastUtil.showShortToast("保存成功");
          // Both requests start together and run independently, so neither waits for the other's
          // response.
          setDefaultClass(checkList.get(0));
          loginUser();//保存成功后重新获取用户信息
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
   * 设置默认班级
   */
  private void setDefaultClass(TestNjChild value) {
    // Final copy, so the callback can read the class after this method returns.
    final TestNjChild entity = value;
    if (!ConnectUtil.isNetworkConnected(mContext)) {
      ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
      return;
    }
    // Without a stored userId, nothing is sent and no message is shown.
    String userId = SharedPreferencesUtil.getString(mContext, "userId");
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    String path = "https://www.school-app.example/api/teacher/setClassDefault";
    HttpParams params = new HttpParams();
    params.put("id", userId, new boolean[0]);  //用户id
    params.put("classId", entity.getId(), new boolean[0]);  //班级id
    PostRequest<String> request = OkGo.<String>post(path).cacheMode(CacheMode.NO_CACHE).params(params);
    request.execute(new EduCallback<String>() {
      @Override
      public void onSuccess(Response<String> response) {
        String body = response.body();
        boolean b = ConnectUtil.checkError(mContext, body, "请求失败");
        if (b) {
          return;
        }
        // The three default-class values are stored only after the server accepts the change.
        SharedPreferencesUtil.putString(mContext, "DefaultClass", entity.getId());
        SharedPreferencesUtil.putString(mContext, "DefaultClassName", entity.getName());
        // Appending "" turns getOid() into text, for example 7 becomes "7", and a null value
        // becomes the text "null".
        SharedPreferencesUtil.putString(mContext, "DefaultClassOid", entity.getOid() + "");
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        BetterToastUtil.showToast(mContext, "切换失败");
      }
    });
  }

  /**
   * Reloads the signed-in user, caches the account fields in shared preferences, and for teachers
   * opens the next screen before closing act.
   */
  public void loginUser() {
    String path = "https://www.school-app.example/userauth/me";
    PostRequest<String> request = OkGo.<String>post(path)
            .cacheMode(CacheMode.NO_CACHE);
    request.execute(new EduCallback<String>() {
      @Override
      public void onSuccess(Response<String> response) {
        String body = response.body();
        // A body that cannot be parsed gives null, and that case only closes the dialog.
        LoginUserModel loginUserModel = Convert.fromJson(body, LoginUserModel.class);
        // The catch also covers a missing user object inside the principal, so such a response
        // ends without navigation and shows an error toast.
        try {
          if (null != loginUserModel) {
            LoginUserModel.Principal principal = loginUserModel.getPrincipal();
            if (null != principal) {
              String auth = principal.getRole();
              LoginUserModel.Principal.User user = loginUserModel.getPrincipal().getUser();
              String id = user.getId();//用户id
              String userName = user.getLoginName();
              SharedPreferencesUtil.putString(mContext, "userId", id);
              SharedPreferencesUtil.putString(mContext, "LoginName", userName);//用户登陆名
              SharedPreferencesUtil.putString(mContext, "ROLE", auth);//用户角色
              SharedPreferencesUtil.putString(mContext, "meinfo_uid", user.getUid());
              // Only the teacher role stores the school fields and navigates. For any other role
              // with a principal, act is simply finished.
              if (TextUtils.equals(auth, "ROLE_TEACHER")) {
                Company company = user.getCompany();
                if (null != company) {
                  SharedPreferencesUtil.putString(mContext, "CompanyId", company.getId());
                  SharedPreferencesUtil.putString(mContext, "CompanyName", company.getName());
                }
                Office office = user.getOffice();
                SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
                // A teacher who already has an office with an id goes to the main screen and is
                // flagged as logged in. Otherwise ProcessActivity reopens on the city-selection
                // fragment.
                if (office != null && office.getId() != null) {
                  //已有机构信息则进入主页,否则跳转城市选择页
                  Intent intent0 = new Intent(mContext, TeacherMainActivity.class);
                  mContext.startActivity(intent0);
                  SharedPreferencesUtil.putString(mContext, "loginSucess", "true");
                } else {
                  Intent intent0 = new Intent(mContext, ProcessActivity.class);
                  intent0.putExtra("fragment", "SetCityFragment");
                  mContext.startActivity(intent0);
                }
              }
              // Runs for every response with a principal, so this process screen closes after the
              // navigation above.
              act.finish();
              EloadingDialog.cancle();
            }
          } else {
            EloadingDialog.cancle();
          }
        } catch (Exception e) {
          e.printStackTrace();
          ToastUtil.showShortToast("请求出错，请稍后重试");
        }
      }

      @Override
      public void onError(Response<String> response) {
        super.onError(response);
        EloadingDialog.cancle();
      }
    });
  }

  /**
   * One element of teacherClassJson. Its fields have no getters and are read only by Gson through
   * reflection.
   */
  class JsonModel implements Serializable {

    private static final long serialVersionUID = 5616667093707813973L;
    private String classId;
    private String subject;

    public JsonModel(String classId, String subject) {
      this.classId = classId;
      this.subject = subject;
    }
  }
}
