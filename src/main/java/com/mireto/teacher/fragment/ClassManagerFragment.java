/*
 * Shows the students of the class whose id is stored in shared preferences under "DefaultClass",
 * sorted by pinyin, with a "暂无学生" placeholder when the class has none. The list loads once when
 * the view is first built, and again each time the fragment is revealed if the stored class id has
 * changed. Tapping a row stores that StudentInfo on the host activity and switches it to fragment
 * index 5. The adapter reports a row action back through onSuccess(Object), which opens a popup
 * that can send a removal request. A successful removal reloads the list.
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
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.MemberSwarpAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.StudentInfo;
import com.mireto.teacher.view.CommonPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：班级管理
 */
public class ClassManagerFragment extends Fragment implements TextCallBackListener {
	
	/**
	 * Host activity, cast in onAttach; used for switching fragments, passing the tapped student,
	 * and as the popup's owner.
	 */
	private MeCommonActivity act;
	private ListView lv_members;
	private Context mContext;
	private View view;
	private LinearLayout ll_headview;
	private TextView tv_title, tv_right;
	private ImageView imv_back;
	
	private MemberSwarpAdapter adapter;
	private TextView tv_placeholder;
	
	/**
	 * The single list instance given to the adapter at construction; it is cleared and refilled in
	 * place rather than replaced, and item clicks index into it, so its order must match the rows.
	 */
	private List<StudentInfo> datas = new ArrayList<StudentInfo>();
	/**
	 * Id of the class currently shown; onHiddenChanged compares it with the stored default to
	 * decide whether to refetch.
	 */
	private String classId;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// The cast throws ClassCastException unless the host is a MeCommonActivity.
		act = (MeCommonActivity) getActivity();
		mContext = activity;
	}
	
	/**
	 * Show/hide does not recreate the view, so the work happens only on reveal. For example, if
	 * the stored id is "c2" and classId is "c1", classId becomes "c2" and the list reloads; an
	 * equal id skips the request. The title is refreshed on every reveal.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			
			String id = SharedPreferencesUtil.getString(mContext, "DefaultClass");
			if (!TextUtils.equals(id, classId)) {
				
				classId = id;
				initDatas();
			}
			
			String DefaultClassName = SharedPreferencesUtil.getString(mContext, "DefaultClassName");
			if (!TextUtils.isEmpty(DefaultClassName)) {
				tv_title.setText(DefaultClassName);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept in a field and returned again later, so initView runs once per
		// fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.tea_f_class_manage, container, false);
			
			initView();
		}
		
		return view;
	}
	
	private void initView() {
		
		ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_manage_head);
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);
		tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
		tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
		tv_right.setText("+增加");
		// INVISIBLE keeps the button's space in the header; its click handler does nothing.
		tv_right.setVisibility(View.INVISIBLE);
		
		tv_title.setText("班级名称");
		imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
		
		// Seeds classId before the first load, so the first reveal compares against the same value
		// and does not refetch needlessly.
		classId = SharedPreferencesUtil.getString(mContext, "DefaultClass");
		String DefaultClassName = SharedPreferencesUtil.getString(mContext, "DefaultClassName");
		if (!TextUtils.isEmpty(DefaultClassName)) {
			tv_title.setText(DefaultClassName);
		}
		
		tv_placeholder = (TextView) view.findViewById(R.id.edu_f_tea_approve_placeHolder);
		tv_placeholder.setText("暂无学生");
		tv_placeholder.setVisibility(View.GONE);
		
		lv_members = (ListView) view.findViewById(R.id.edu_f_class_manage_listview);
		// Passing this fragment as the TextCallBackListener routes the adapter's per-row callback
		// to onSuccess(Object).
		adapter = new MemberSwarpAdapter(mContext, datas, this);
		lv_members.setAdapter(adapter);
		
		// Must come after the list, placeholder and adapter are bound, because dealData touches
		// all three.
		initDatas();
		
		setClick();
	}
	
	/**
	 * If offline or no class is selected, a toast is shown and the current rows are kept. A
	 * response that fails checkError, or that does not parse into a list, also leaves the rows
	 * unchanged.
	 */
	private void initDatas() {
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		
		if (TextUtils.isEmpty(classId)) {
			
			ToastUtil.showShortToast("未选择班级");
			return;
		}
		
		GetRequest<String> request = OkGo.<String> get("https://www.edu-platform.example/api/teacher/getStudents?classId=" + classId)
				.cacheKey("ClassManagerFragment_members" + SharedPreferencesUtil.getString(mContext, "userId"))
				.cacheMode(CacheMode.NO_CACHE);
		request.execute(new EduCallback<String>() {
			
			@Override
			public void onSuccess(Response<String> response) {
				
				String json = response.body();
				boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
				if (error) {
					return;
				}
				
				List<StudentInfo> data = Convert.jsonToList(json, StudentInfo[].class);
				if (data == null) {
					return;
				}
				dealData(data);
			}
			
			@Override
			public void onCacheSuccess(Response<String> response) {
				onSuccess(response);
			}
		});
	}
	
	/**
	 * The incoming list is sorted in place with String.compareTo on pinyin, which compares
	 * case-sensitively by character code, and then copied into datas. An empty result hides the
	 * list and shows the placeholder instead.
	 */
	private void dealData(List<StudentInfo> data) {
		
		Collections.sort(data, new Comparator<StudentInfo>() {
			
			@Override
			public int compare(StudentInfo lhs, StudentInfo rhs) {
				
				return lhs.getPinyin().compareTo(rhs.getPinyin());
			}
		});
		
		datas.clear();
		if (!data.isEmpty()) {
			datas.addAll(data);
			lv_members.setVisibility(View.VISIBLE);
			tv_placeholder.setVisibility(View.GONE);
			
		} else {
			
			lv_members.setVisibility(View.GONE);
			tv_placeholder.setVisibility(View.VISIBLE);
		}
		
		// The adapter receives the same list instance it already holds.
		adapter.setDatas(datas);
	}
	
	private void setClick() {
		
		// 返回
		imv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				act.switchFragment(8);
			}
		});
		
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// 学生详情
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position maps straight into datas; this holds only while the ListView has no
				// header rows.
				StudentInfo info = datas.get(position);
				// The student must be set on the host before the switch so that fragment 5 can
				// read it.
				act.setInfo(info);
				act.switchFragment(5);
			}
		});
	}
	
	/**
	 * Called by the adapter; the argument is cast to StudentInfo, so any other type throws
	 * ClassCastException.
	 */
	@Override
	public void onSuccess(Object o) {
		
		final StudentInfo stu = (StudentInfo) o;
		showDelete(stu);
	}
	
	/**
	 * The popup title includes the student's name. Both buttons dismiss it, and the left-button
	 * callback also calls gotoRemove with the student's id.
	 */
	private void showDelete(final StudentInfo stu) {
		
		final CommonPop pop = new CommonPop(act);
		pop.setTitle("是否将" + stu.getName() + "移除本班级？");
		pop.setLeft("否");
		pop.setRight("是");
		pop.setRightCallback(new PopCallBack() {
			
			@Override
			public void onSuccess() {
				
				pop.dismiss();
			}
		});
		
		pop.setLeftCallback(new PopCallBack() {
			
			@Override
			public void onSuccess() {
				
				pop.dismiss();
				gotoRemove(stu.getId());
			}
		});
		
		pop.showAtLocation(act.getWindow().getDecorView());
	}
	
	/**
	 * On success it shows a toast and calls initDatas, so the rows match the server again. A
	 * checkError failure and a transport error (onError) both show the failure toast.
	 */
	private void gotoRemove(String id) {
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		
		GetRequest<String> request = OkGo.<String> get("https://www.edu-platform.example/api/user/removeClassStudent?id=" + id)
				.cacheMode(CacheMode.NO_CACHE);
		request.execute(new EduCallback<String>() {
			
			@Override
			public void onSuccess(Response<String> response) {
				
				String json = response.body();
				boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
				if (error) {
					ToastUtil.showShortToast("成员移除失败,请稍后再试");
					return;
				}
				ToastUtil.showShortToast("成员移除成功");
				initDatas();
			}
			
			@Override
			public void onError(Response<String> response) {
				
				super.onError(response);
				ToastUtil.showShortToast("成员移除失败,请稍后再试");
			}
		});
	}
	
}
