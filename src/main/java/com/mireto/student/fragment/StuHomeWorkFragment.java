/*
 * Shows a student's homework as a paged, pull-to-refresh list under one header row, and marks
 * which items are new or newly corrected. initDatas fetches the page held in pageNo, and dealDatas
 * flattens each date group into hwDatas, which the adapter displays. Each item is compared with a
 * record of ids and statuses kept in SharedPreferences under "old_homework"+userId. Clicking an
 * item updates that record in dowithClick and posts a RefreshMixEvent, which onRefreshEvent
 * handles by reloading page 1. pageNo is shared by refresh, load-more and the request callbacks,
 * which roll it back on failure.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MDMenuPop;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.student.adapter.StuHWPanelAdapter;
import com.mireto.student.entity.RefreshMixEvent;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.HomeWorkFullModel;
import com.mireto.teacher.entity.StuHomework;
import com.mireto.teacher.model.HwResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuHomeWorkFragment extends Fragment{
	private ImageView imv_filter;
	private View view;
	private SmartRefreshLayout refresh;
	private LinearLayout ll_top;
	private ListView lv_homework;
	/**
	 * Flat list of every loaded item across date groups; the adapter is handed this same list, and
	 * click positions index into it.
	 */
	private List<HomeWorkFullModel> hwDatas = new ArrayList<HomeWorkFullModel>();
	private StuHWPanelAdapter adapter;
	private StudentMainActivity act;
	private Context mContext;
	/**
	 * 1-based; set to 1 by refresh and incremented by load-more before initDatas reads it.
	 */
	private int pageNo = 1;//页码
	private int pageSize = 20;//每页数量
	private String userId;//学生id
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must be a StudentMainActivity or this cast throws ClassCastException;
		// act is used only to show the filter popup.
		act = (StudentMainActivity) getActivity();
		mContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept, so initView (and the EventBus registration) runs only once
		// per fragment instance even when the view is recreated.
		if (view==null){
			view=inflater.inflate(R.layout.stu_f_home_work,container,false);
			initView();
		}	
		
		return view;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshEvent(RefreshMixEvent event){
		// Only type 0 reloads; the list is emptied on screen first, then page 1 is fetched again.
		if(event.getType()==0){
			hwDatas.clear();
			adapter.setDatas(hwDatas);
			pageNo = 1;
			initDatas();
		}
	}
	
	private void initView(){
		userId = SharedPreferencesUtil.getString(mContext, "userId");
		
		imv_filter=(ImageView)view.findViewById(R.id.edu_f_homework_filter);
		imv_filter.setVisibility(View.INVISIBLE);
		
		refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);//刷新加载
		
		//列表头部
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_stu_top, null);
		AbsListView.LayoutParams layoutParames=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(layoutParames);
		//列表
		lv_homework = (ListView) view.findViewById(R.id.edu_f_homework_list);
		adapter = new StuHWPanelAdapter(mContext,hwDatas);
		// The header takes list position 0, so every item position is shifted by one in the click
		// handler.
		lv_homework.addHeaderView(headerView);
		lv_homework.setAdapter(adapter);
		
		ll_top = (LinearLayout) view.findViewById(R.id.edu_f_stu_hw_top);
		ll_top.setVisibility(View.GONE);
		
		// Registered here and unregistered in onDestroy; registration comes after the adapter
		// exists, because onRefreshEvent uses it.
		EventBus.getDefault().register(this); 
		
		initDatas();

		setClick();
	}
	/**
	 * 获取数据
	 */
	public void initDatas() {
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast("网络失败");
			// Undoes the increment made by load-more, so the next load-more asks for the same page
			// again.
			if (pageNo > 1) pageNo--;
			return;
		}
		// Captures the requested page so the callbacks can tell whether pageNo has moved on since
		// the request was sent.
		final int reqPage = pageNo;
		String url = "https://edu-platform.example/api/homework/getListByStudent?userId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo="+pageNo+"&pageSize="+pageSize;
		OkGo.<PageModel<List<HwResponse>>>get(url)
				.cacheKey("StuHomeWorkFragment_student"+SharedPreferencesUtil.getString(mContext, "userId"))
				.cacheMode(CacheMode.NO_CACHE)
				.execute(new PageCallback<PageModel<List<HwResponse>>>() {

					@Override
					public void onSuccess(Response<PageModel<List<HwResponse>>> response) {
						// A page past pageNo was asked before a refresh reset it, so its answer is dropped.
						if (reqPage > pageNo) return;
						boolean error = ConnectUtil.checkError(mContext,response.body(),"");
						if (error) {//看有错处理没有
							// Rolls back only if this request is still the latest page; for
							// example, a failed page 2 after a refresh has reset pageNo to 1
							// changes nothing.
							if (reqPage > 1 && reqPage == pageNo) pageNo--;
							return;
						}
						//拿到数据
						List<HwResponse> data = response.body().getList();
						try {
							dealDatas(data);
						} catch (Exception e) {
							e.printStackTrace();
							// Shows whatever items dealDatas had already added before it threw.
							adapter.setDatas(hwDatas);
						}
					}

					@Override
					public void onError(Response<PageModel<List<HwResponse>>> response) {
						super.onError(response);
						if (reqPage > 1 && reqPage == pageNo) pageNo--;
					}
				});

	}
	/**
	 * 把数据取出来放好数据显示前
	 */
	private void dealDatas(List<HwResponse> data) {
		JSONArray array=null; 
		// Page 1 replaces the list and loads the stored record; if the record does not parse as
		// JSON, array stays null.
		if(pageNo ==1){
			if(hwDatas.size()>0){//清空旧的数据列表
				hwDatas.clear();
			}
			//拿到之前的数据
			String old_homework = SharedPreferencesUtil.getString(mContext, "old_homework"+userId);
			
			try {
				array =new JSONArray(old_homework);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (hwDatas.isEmpty() && data.isEmpty()) {
			lv_homework.setVisibility(View.VISIBLE);
		} else {
			lv_homework.setVisibility(View.VISIBLE);
		}
		
		for (HwResponse model : data) {
			//获得date
			String date = model.getDate();
			// i is the item's index inside its date group and picks the item's background shape.
			int i = 0;
			//比较列表长度
			int size = model.getDatas().size();
			for (HomeWorkFullModel child : model.getDatas()) {
				// In a group of one, the single item gets type 1 and the date. In a group of
				// three, the items get 2, 4 and 3, and only the first shows the date.
				if (i == 0 &&   i == (size-1)) {
					child.setLeft_date(date);
					child.setBgType(1);//单个背景
				} else if ( i ==0 && i != (size-1)) {
					child.setLeft_date(date);
					child.setBgType(2);//上背景
				} else if ( i == ( size-1 )) {
					child.setBgType(3);//下背景
				} else {
					child.setBgType(4);//中背景
				}
				i++;
				
				// Marks are set only on page 1 and only when a record already exists, so the very
				// first load marks nothing as new.
				if(pageNo == 1 && array != null){
					boolean exit = false;
					for(int j=0;j<array.length();j++){
						JSONObject jsonObject = array.optJSONObject(j);
						String id = jsonObject.optString("id");
						if(TextUtils.equals(id, child.getId())){
							exit= true;
							int statu = jsonObject.optInt("statu");
							// Marked corrected (2) only when the stored status was not 3 and the
							// current status is 3.
							if(statu!=3){
								if(child.getStuHomework() != null && child.getStuHomework().getStatus() ==3 ){
									child.setNew(2);//已訂正
								}
							}
							break;
						}
					}
					// An id missing from the record means the item was never seen before.
					if(!exit){
						child.setNew(1);//新作业
					}
				}
				hwDatas.add(child);
			}
		}	
		adapter.setDatas(hwDatas);
		
		// With no stored record, the record is built from the whole list just loaded, so it
		// becomes the baseline for later loads.
		if(pageNo == 1 && array == null){
			array = new JSONArray();
			for(int i=0;i<hwDatas.size();i++){
				JSONObject jsonObject= new JSONObject();
				try {
					jsonObject.put("id", hwDatas.get(i).getId());
					// For an item without a StuHomework, this put throws, and the empty catch
					// leaves that entry holding only its id.
					jsonObject.put("statu", hwDatas.get(i).getStuHomework().getStatus());
				} catch (Exception e) {}
				array.put(jsonObject);
			}
			String json = array.toString();
			SharedPreferencesUtil.putString(mContext, "old_homework"+userId, json);
		}
		
	}
	/**
	 * 设置点击事件
	 */
	private void setClick() {
		//点击活动广告
		ll_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(mContext, StuHWGeneralActivity.class);
						intent.putExtra("fragment","StuChallengeFragment");
						mContext.startActivity(intent);
		   }
	    });
		
		//过滤
		imv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MDMenuPop pop = new MDMenuPop(act);
                pop.showAtLocation(view);
             }

        });
		
		//刷新回调
		refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
				initDatas();
                // Closes the refresh indicator after one second, whether or not the response has
                // arrived.
                refreshlayout.finishRefresh(1000);
            }
        });
		//加载更多回调
		refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            	// The increment is reverted by initDatas or by the callbacks if the fetch fails.
            	pageNo++;
				initDatas();
            	refresh.finishLoadmore();
            }
        });
		
		//item跳转
		lv_homework.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){//是活动二级页面
					Intent intent=new Intent();
					intent.setClass(mContext, StuHWGeneralActivity.class);
					intent.putExtra("fragment","StuChallengeFragment");
					mContext.startActivity(intent);
				}else{
					//正常作业列表
					HomeWorkFullModel entity = hwDatas.get(position-1);
					// Updates the record before the detail screen opens; any resulting reload
					// happens through the posted event.
					dowithClick(entity);
					
					StuHomework stuHomework = entity.getStuHomework();
					
					Intent intent = new Intent();
					// Type 3 items always open the self-made homework screen, and pass the status
					// only when one exists.
					if(entity.getType() == 3){//自定义作业
						intent.setClass(mContext, StuHWGeneralActivity.class);
						intent.putExtra("fragment", "StuHWGeneralSelfFragment");
						if(stuHomework != null){
							intent.putExtra("status", stuHomework.getStatus());
						}
						intent.putExtra("hid", entity.getId());
					}else{
						if(stuHomework!=null){
							// Status 2 or higher opens the finished-homework screen; lower status,
							// or no StuHomework at all, opens the general screen.
							if(stuHomework.getStatus()>=2){
								intent.setClass(mContext, StuHWGeneralActivity.class);
								intent.putExtra("fragment", "StuAlreadyParentFragment");
								intent.putExtra("hid", entity.getId());
							}else{
								intent.setClass(mContext, StuHWGeneralActivity.class);
								intent.putExtra("fragment", "StuHWGeneralFragment");
								intent.putExtra("hid", entity.getId());
							}
						}else{
							intent.setClass(mContext, StuHWGeneralActivity.class);
							intent.putExtra("fragment", "StuHWGeneralFragment");
							intent.putExtra("hid", entity.getId());
						}
					}
					mContext.startActivity(intent);
				}

			}
			
		});
				
	}

	private void dowithClick(HomeWorkFullModel entity) {
		boolean exit=false;
		boolean change = false;
		String old_homework = SharedPreferencesUtil.getString(mContext, "old_homework"+userId);
		try {
			// If the record is missing or unparseable, the JSONException skips every update and
			// nothing is posted.
			JSONArray array = new JSONArray(old_homework);
			for(int i=0;i<array.length();i++){
				JSONObject jsonObject = array.optJSONObject(i);
				String id = jsonObject.optString("id");
				if(TextUtils.equals(id, entity.getId())){
					exit= true;
					int statu = jsonObject.optInt("statu");
					// Without a StuHomework, the stored status is reused, so no change is
					// recorded.
					int newstatu = entity.getStuHomework() != null ? entity.getStuHomework().getStatus() : statu;
					if(newstatu!=statu){
						// Only a move to status 3 rewrites the entry. Other status differences
						// leave the record as it was, so the item keeps its corrected mark until
						// it reaches 3.
						if(newstatu ==3 ){//从待批改到已批改
							jsonObject.put("statu", newstatu);
							array.put(i, jsonObject);
							change = true;
							break;
						}
					}
				}
			}
				
			// An id not found in the record is added as a fresh entry, even when no status is
			// known.
			if(!exit){//当本地没有记录这个数据
				JSONArray newArray = new JSONArray();
				JSONObject jsonObject= new JSONObject();
				jsonObject.put("id", entity.getId());
				if(entity.getStuHomework() != null){
					jsonObject.put("statu", entity.getStuHomework().getStatus());
				}
				// The record runs newest first, like page 1 it was built from, so the new entry goes
				// in front. Once the record holds 20 or more entries, its final (oldest) entry is
				// dropped. A record of exactly 20 therefore stays at 20.
				newArray.put(jsonObject);
				for(int i=0;i<array.length();i++){
					if(array.length()<20||i<array.length()-1){//如果数量达到20，去掉最后一条
						newArray.put(array.optJSONObject(i));
					}
				}
				array =newArray;
				change = true;
			}
			
			// The record is saved and a reload is posted only when it changed. The reload then
			// recomputes the new and corrected marks, so the clicked item loses its mark.
			if(change){
				String json = array.toString();
				SharedPreferencesUtil.putString(mContext, "old_homework"+userId, json);
				// onRefreshEvent reloads page 1 for this event when its getType() is 0.
				EventBus.getDefault().post(new RefreshMixEvent(true, 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration made in initView.
		EventBus.getDefault().unregister(this);
	}
	
	
	
}
