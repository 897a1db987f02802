/*
 * Lists the current user's saved resources of a type chosen on the host activity, titled with the
 * host's type name. The main request is parsed through PageCallback into a PageModel, and its
 * items are copied into datas. For each "image" item that carries a resource, a second request
 * fetches the resource details and writes the first result's full path onto that item, then
 * refreshes the adapter. A loading hint covers the main request, and the list reloads on every
 * reveal while a type is set. Back switches the host to index 7.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.CollectChildAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.CollectChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：类型公用界面
 */
public class CollectChildFragment extends Fragment {
	
	private MeCommonActivity act;
	private RecyclerView lv_collect;
	private Context mContext;
	private View view;
	private LinearLayout ll_headview;
	private TextView tv_title;
	private ImageView imv_back;
	
	private CollectChildAdapter adapter;
	
	/**
	 * Handed to the adapter through setDatas. Its items are changed later by setNewUrl callbacks,
	 * after the list is already displayed.
	 */
	private List<CollectChild> datas = new ArrayList<CollectChild>();
	
	private LoadingHintView loading;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		
		act = (MeCommonActivity) getActivity();
		mContext = activity;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			
			// The null check covers a visibility change that arrives before initView has bound the
			// title.
			if (tv_title != null && !TextUtils.isEmpty(act.getTypeName())) {
				tv_title.setText(act.getTypeName());
			}
			
			// An empty type skips the fetch and leaves the previous items on screen.
			if (!TextUtils.isEmpty(act.getType())) {
				initDatas();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.tea_f_me_collect, container, false);
			
			initView();
		}
		
		return view;
	}
	
	private void initView() {
		
		ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_me_collect_head);
		tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
		imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);
		
		loading = (LoadingHintView) view.findViewById(R.id.edu_f_me_collect_loading);
		
		lv_collect = (RecyclerView) view.findViewById(R.id.edu_f_space_reply_list);
		// The adapter is built without data; datas is supplied later through setDatas.
		adapter = new CollectChildAdapter(act);
		lv_collect.setLayoutManager(new LinearLayoutManager(mContext));
		lv_collect.setAdapter(adapter);
		
		if (!TextUtils.isEmpty(act.getTypeName())) {
			tv_title.setText(act.getTypeName());
		}
		
		if (!TextUtils.isEmpty(act.getType())) {
			initDatas();
		}
		
		setClick();
	}
	
	private void initDatas() {
		
		// The network check comes before loading.show, so the hint never appears when no request
		// is sent.
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		
		loading.show();
		
		// userId and type are concatenated into the query without URL encoding.
		String url = "https://www.edu-platform.example/api/user/getResourceFavorite?userId="
				+ SharedPreferencesUtil.getString(mContext, "userId") + "&type=" + act.getType() + "&withData=y";
		
		GetRequest<PageModel<List<CollectChild>>> request = OkGo.<PageModel<List<CollectChild>>> get(url)
				.cacheMode(CacheMode.NO_CACHE);
		request.execute(new PageCallback<PageModel<List<CollectChild>>>() {
			
			@Override
			public void onSuccess(Response<PageModel<List<CollectChild>>> response) {
				
				// The loading hint is cancelled on every exit path: a checkError failure, success
				// and onError.
				boolean error = ConnectUtil.checkError(mContext, response.body(), "");
				if (error) {
					loading.cancle();
					return;
				}
				List<CollectChild> data = response.body().getList();
				// A null or empty page clears the previously shown items.
				dealData(data != null ? data : new ArrayList<CollectChild>());
				
				loading.cancle();
			}
			
			@Override
			public void onError(Response<PageModel<List<CollectChild>>> response) {
				
				super.onError(response);
				loading.cancle();
			}
		});
	}
	
	private void dealData(List<CollectChild> data) {
		datas.clear();
		// Every item is added whether or not its URL lookup starts. Image lookups are
		// asynchronous, so setDatas runs before any of them returns.
		for (CollectChild child : data) {
			if (TextUtils.equals(child.getType(), "image") && child.getResource() != null) {
				String resId = child.getResource().getId();
				setNewUrl(resId, child);
			}
			datas.add(child);
		}
		adapter.setDatas(datas);
	}
	
	/**
	 * Sends one request per image item; with n image items, up to n requests run in parallel. Only
	 * the first EduResource's full path is used. An error or an empty result leaves the item
	 * unchanged, and each success refreshes the whole adapter.
	 */
	private void setNewUrl(String resId, final CollectChild child) {
		
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		
		String url = "https://www.edu-platform.example/resource/resourceController/getResourcesDetailInfo?ids=" + resId
				+ "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
		GetRequest<String> request = OkGo.<String> get(url).cacheMode(CacheMode.NO_CACHE);
		request.execute(new EduCallback<String>() {
			
			@Override
			public void onSuccess(Response<String> response) {
				
				String json = response.body();
				boolean error = ConnectUtil.checkError(mContext, json, false);
				if (error) {
					return;
				}
				List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
				if (resList == null || resList.isEmpty()) {
					return;
				}
				
				String fullPath = resList.get(0).getFullPath();
				child.setResUrl(fullPath);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void setClick() {
		
		// 返回
		imv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				act.switchFragment(7);
			}
		});
	}
	
}
