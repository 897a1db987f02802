/*
 * Shows per-student results for one assignment whose id comes from the host activity's getHid. The
 * rows are loaded once, when the view is first built. The response is parsed through PageCallback
 * into a PageModel of RankModel rows, which are copied into datas. The back arrow switches the
 * host to index 1.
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
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.HandInDetailAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.RankModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：作业情况
 */
public class HandInDetailFragment extends Fragment {
	
	private QuestionCommonActivity act;
	private ListView lv_handin;
	private Context mContext;
	private View view;
	private ImageView imv_back;
	
	private HandInDetailAdapter adapter;
	
	/**
	 * The same list instance the adapter was built with, refilled in place.
	 */
	private List<RankModel> datas = new ArrayList<RankModel>();
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		// The cast fails unless the host is a QuestionCommonActivity.
		act = (QuestionCommonActivity) getActivity();
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is kept, so initView and its single data load run once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.tea_f_hand_in_detail, container, false);
			
			initView();
		}
		
		return view;
	}
	
	private void initView() {
		
		LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_hand_in_head);
		((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("作业情况");
		imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);
		
		lv_handin = (ListView) view.findViewById(R.id.edu_f_hand_in_listview);
		adapter = new HandInDetailAdapter(mContext, datas);
		lv_handin.setAdapter(adapter);
		
		// This is the only load. Nothing refetches on resume or on a visibility change, so a later
		// change to the host's hid is not reflected by this instance.
		initDatas();
		
		setClick();
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		
		String hid = act.getHid();
		
		GetRequest<PageModel<List<RankModel>>> request = OkGo.<PageModel<List<RankModel>>> get(
				"https://www.edu-platform.example/api/teacher/getAllStudentsHomeworkByHid?hid=" + hid).cacheKey("RankGeneralFragment_rank" + hid)
				.cacheMode(CacheMode.NO_CACHE);
		request.execute(new PageCallback<PageModel<List<RankModel>>>() {
			
			@Override
			public void onSuccess(Response<PageModel<List<RankModel>>> response) {
				
				// A checkError failure returns early and keeps the rows already shown.
				boolean error = ConnectUtil.checkError(mContext, response.body(), "");
				if (error) {
					return;
				}
				
				List<RankModel> data = response.body().getList();
				
				// If getList() returns null, datas is left empty and the adapter is still updated.
				try {
					datas.clear();
					if (data != null) {
						datas.addAll(data);
					}
					
					adapter.setDatas(datas);
				} catch (Exception e) {
					// An exception from the copy or the adapter update is only printed, and datas
					// may then be left cleared.
					e.printStackTrace();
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
		
	}
	
}
