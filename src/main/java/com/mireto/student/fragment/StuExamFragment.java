/*
 * Lists a student's exams page by page in a pull-to-refresh list and opens the matching screen
 * when one is tapped. Refresh resets pageNo to 1 and load-more increments it before initDatas
 * requests that page; a failed or error answer rolls pageNo back so the same page is asked for
 * again next time. dealDatas flattens each dated group of the response into examDatas, marks each
 * row's place in its group, and hands the whole list to the adapter. Taps are routed by exam type
 * to wrapOnLine or wrapOffLine, which start an activity for result, request code 14, through the
 * hosting StudentMainActivity.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.activity.StuExamAnswerActivity;
import com.mireto.student.activity.StuExamGeneralActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.student.adapter.StuExamPanelAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.examModel.ExamTeaModel;
import com.mireto.teacher.model.ExamTeaResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class StuExamFragment extends Fragment {

	private StudentMainActivity act;
	private Context mContext;
	private SmartRefreshLayout refresh; 
	private RecyclerView lv_exam;
	
	private View view;
	private StuExamPanelAdapter adapter;
	/**
	 * Given to the adapter at construction and refilled in place by dealDatas: page 1 clears it
	 * and later pages append to it.
	 */
	private List<ExamTeaModel> examDatas=new ArrayList<ExamTeaModel>();
	/**
	 * pageNo is the 1-based page last asked for; pageSize is sent unchanged with every request.
	 */
	private int pageNo=1,pageSize=20;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a StudentMainActivity, and wrapOnLine and wrapOffLine also cast
		// mContext to it, so any other host throws ClassCastException.
		act=(StudentMainActivity) getActivity();
		mContext=context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept for the life of the fragment instance, so initView, the
		// listeners and the first load run once even if the view is requested again.
		if(view==null){
			view=inflater.inflate(R.layout.stu_f_exam, container, false);
			initView();
		}
		return view;
	}

	private void initView() {
		refresh=view.findViewById(R.id.edu_f_smart_refresh);
		lv_exam=view.findViewById(R.id.edu_f_space_list);
		lv_exam.setLayoutManager(new LinearLayoutManager(act));
		adapter = new StuExamPanelAdapter(mContext,examDatas);
		adapter.setEmptyMsg("暂无考试记录");
		lv_exam.setAdapter(adapter);
		initDatas();
		setClick();	
	}
	private void setClick() {
		refresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				pageNo=1;
				initDatas();
				// The refresh animation ends after a fixed 1000 ms delay, whether or not the
				// request has answered by then.
				refreshlayout.finishRefresh(1000);
			}
		});
		refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				pageNo++;
				initDatas();
				refreshlayout.finishLoadmore();
			}
		});
		adapter.setCallBack(new TextCallBackListener() {
			@Override
			public void onSuccess(Object obj) {
				if(obj instanceof ExamTeaModel){
					ExamTeaModel entity=(ExamTeaModel) obj;
					// Online exams match either a code or a display string, offline ones only the
					// code; any other type is ignored on tap.
					if(TextUtils.equals(entity.getType(), "exam_online")||TextUtils.equals(entity.getType(), "线上考试")){
						wrapOnLine(entity);
					}else if(TextUtils.equals(entity.getType(),"exam_offline")){
						wrapOffLine(entity);
						
					}
				}
				
			}
		});
	}
	public void initDatas(){
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showShortToast("网络失败");
			// Load-more already incremented pageNo, so it is undone here: 3 goes back to 2 and the
			// next load-more asks for 3 again. Page 1 is never lowered.
			if(pageNo>1){
				pageNo--;
			}
			return;
		}
		// Captured so the callbacks can tell whether pageNo moved on while this request was in
		// flight.
		final int reqPage=pageNo;
		
		String url = "https://www.exam-service.example/api/tcExamination/getExaminationsByStudentId?"
				+"studentId="+SharedPreferencesUtil.getString(mContext, "userId")
				+"&pageNo="+pageNo+"&pageSize="+pageSize;
		OkGo.<PageModel<List<ExamTeaResponse>>>get(url)//
		.cacheKey("StuExamFragment_student"+SharedPreferencesUtil.getString(mContext, "userId"))//
		.cacheMode(CacheMode.NO_CACHE)
		.execute(new PageCallback<PageModel<List<ExamTeaResponse>>>() {
			
			@Override
			public void onSuccess(Response<PageModel<List<ExamTeaResponse>>> response) {
				// A true result from checkError means the body is an error, so the current list
				// stays as it is.
				// A page past pageNo was asked before a refresh reset it, so its answer is dropped.
				if(reqPage>pageNo){
					return;
				}
				boolean b = ConnectUtil.checkError(mContext, response.body(),"");
				if(b){
					// Only a load-more page that is still the latest request is rolled back. For
					// example, pageNo 2 with reqPage 2 returns to 1, while reqPage 1 leaves pageNo
					// alone.
					if(reqPage>1&&reqPage==pageNo){
						pageNo--;
					}
					return;
				}
				List<ExamTeaResponse> data = response.body().getList();
				try {
					dealDatas(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Response<PageModel<List<ExamTeaResponse>>> response) {
				super.onError(response);
				if(reqPage>1&&reqPage==pageNo){
					pageNo--;
				}
			}
			@Override
			public void onCacheSuccess(Response<PageModel<List<ExamTeaResponse>>> response) {
				onSuccess(response);
			}
			
		});
	}
	private void dealDatas(List<ExamTeaResponse> data){
		// Tests pageNo rather than the requested page. Stale later pages never reach this method
		// because onSuccess drops them first.
		if(pageNo==1){
			examDatas.clear();
		}
		if (examDatas.isEmpty()&&data.isEmpty()) {
			lv_exam.setVisibility(View.VISIBLE);
		} else {
			lv_exam.setVisibility(View.VISIBLE);
		}
		for (ExamTeaResponse model : data) {
			String date=model.getDate();
			int size=model.getDatas().size();
			int i=0;
			for (ExamTeaModel child : model.getDatas()) {
				// bgType gives each row's place in its date group: 1 for a sole row, 2 for the
				// first of several, 3 for the last and 4 for a middle row. Only the first row
				// carries the date, so a group of three gives 2, 4, 3.
				if(i==0&&i==size-1){
					child.setLeft_date(date);
					child.setBgType(1);
				}else if(i==0&&i!=size-1){
					child.setLeft_date(date);
					child.setBgType(2);
				}else if(i==size-1){
					child.setBgType(3);
				}else{
					child.setBgType(4);
				}
				i++;
				examDatas.add(child);
			}
		}
		adapter.setDatas(examDatas);
	}
	private void wrapOffLine(ExamTeaModel entity) {
		String recordId = "";
		// With several ids the last one is used, so "a,b,c" gives "c". With none, "new" is sent.
		String stuExamIds = entity.getStuExamIds();
		if(!TextUtils.isEmpty(stuExamIds)){
			if(stuExamIds.contains(",")){
				String[] ids = stuExamIds.split(",");
				recordId = ids[ids.length-1];
			}else{
				recordId = stuExamIds;
			}
		}else{
			recordId="new";
		}
		Intent intent = new Intent();
		intent.setClass(mContext, StuExamGeneralActivity.class);
		intent.putExtra("fragment", "StuExamGeneralFragment");
		intent.putExtra("eid", entity.getId());
		intent.putExtra("recordId", recordId);

		if(TextUtils.isEmpty(entity.getContent())){
			intent.putExtra("content", "");
		}else{
			intent.putExtra("content", entity.getContent());
		}
		((StudentMainActivity)mContext).startActivityForResult(intent, 14);
	}

	private void wrapOnLine(ExamTeaModel entity) {
		// Exams that have not opened only show a toast. Recorded exams add status 3, while opened
		// exams and any other status pass just the exam id.
		if(TextUtils.equals(entity.getStatus(), "未开考")||TextUtils.equals(entity.getStatus(), "not_open")){
			ToastUtil.showShortToast("尚未开考，请耐心等待~!");
		}else{
			Intent intent = new Intent();
			intent.setClass(mContext, StuExamAnswerActivity.class);
			if(TextUtils.equals(entity.getStatus(), "已开考")||TextUtils.equals(entity.getStatus(), "opened")){
				intent.putExtra("eid", entity.getId());
			}else if(TextUtils.equals(entity.getStatus(), "已录成绩")||TextUtils.equals(entity.getStatus(), "recorded")){
				intent.putExtra("eid", entity.getId());
				intent.putExtra("status", 3);
			}else{
				intent.putExtra("eid", entity.getId());
			}
			((StudentMainActivity)mContext).startActivityForResult(intent, 14);
		}
	}
	
	/**
	 * Empties the list and resets paging without notifying the adapter or requesting new data.
	 */
	public void clealAll() {
		examDatas.clear();
		pageNo=1;
	}

}
