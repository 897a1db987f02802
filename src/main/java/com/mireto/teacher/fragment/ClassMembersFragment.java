/*
 * Shows a read-only list of the members of the class whose id comes from the host activity. Each
 * fetched StudentInfo is turned into a ClassMemberEntity built from its id, name and photo, and
 * the list is sorted by pinyin. Data is fetched in onResume and on every visibility change, not
 * when the view is built. The back arrow, the "确定" header button and onKeyDown all switch the host
 * to index 1.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.adapter.ClassMembersAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.ClassMemberEntity;
import com.mireto.teacher.entity.StudentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：班级成员
 */
public class ClassMembersFragment extends Fragment {
	
	private HomeWorkCommonActivity act;
	private ListView lv_members;
	private Context mContext;
	private View view;
	private LinearLayout ll_headview;
	private TextView tv_right;
	private ImageView imv_back;
	
	private ClassMembersAdapter adapter;
	
	/**
	 * Shared with the adapter and refilled in place on each load.
	 */
	private List<ClassMemberEntity> datas = new ArrayList<ClassMemberEntity>();
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// The cast fails unless the host is a HomeWorkCommonActivity.
		act = (HomeWorkCommonActivity) getActivity();
		mContext = activity;
	}
	
	/**
	 * The first load runs here because onResume follows onCreateView, so the adapter already
	 * exists when results arrive.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		initDatas();
	}
	
	/**
	 * hidden is not checked, so the list refetches both when the fragment is hidden and when it is
	 * shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		initDatas();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.tea_f_class_members, container, false);
			
			initView();
		}
		
		return view;
	}
	
	private void initView() {
		
		ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_member_head);
		TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
		tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
		tv_right.setText("确定");
		tv_title.setText("班级成员");
		imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);
		
		lv_members = (ListView) view.findViewById(R.id.edu_f_class_member_listview);
		// The adapter is given the header's right button along with the data list.
		adapter = new ClassMembersAdapter(mContext, datas, tv_right);
		lv_members.setAdapter(adapter);
		
		setClick();
	}
	
	private void initDatas() {
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		
		// The class id is read from the host at each load, so a changed id is picked up on the
		// next resume or visibility change.
		String id = act.getClassId();
		
		GetRequest<String> request = OkGo
				.<String> get("https://www.edu-platform.example/api/teacher/getStudents?classId=" + id)
				.cacheKey("ClassMembersFragment_members" + id).cacheMode(CacheMode.NO_CACHE);
		request.execute(new EduCallback<String>() {
			
			@Override
			public void onSuccess(Response<String> response) {
				
				String json = response.body();
				boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
				if (error) {
					return;
				}
				List<StudentInfo> data = Convert.jsonToList(json, StudentInfo[].class);
				// A non-empty response rebuilds datas; a null or empty one clears it. A checkError
				// failure returns early and keeps the previous rows.
				if (data != null && data.size() > 0) {
					
					datas.clear();
					
					ClassMemberEntity entity;
					for (StudentInfo info : data) {
						entity = new ClassMemberEntity(info.getId(), info.getName(), info.getPhoto());
						datas.add(entity);
					}
					// Sorting happens after conversion, so the order uses
					// ClassMemberEntity.getPinyin.
					Collections.sort(datas, new Comparator<ClassMemberEntity>() {
						
						@Override
						public int compare(ClassMemberEntity lhs, ClassMemberEntity rhs) {
							
							return lhs.getPinyin().compareTo(rhs.getPinyin());
						}
					});
					adapter.setDatas(datas);
				} else {
					datas.clear();
					adapter.setDatas(datas);
				}
			}
		});
	}
	
	private void setClick() {
		
		imv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				act.switchFragment(1);
			}
		});
		
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				act.switchFragment(1);
			}
		});
	}
	
	/**
	 * Gives the same navigation as the back arrow, for callers that forward a key press here.
	 */
	public void onKeyDown() {
		
		act.switchFragment(1);
	}
	
}
