/*
 * Shows one offline exam for the hosting StuExamGeneralActivity: its description, its total score,
 * a grid of the student's answer records and the questions of the selected record. initDatas
 * fetches the record named by the activity's record id each time the fragment resumes or is shown
 * again. initRecord then fills the grid and the header button label, and dealData fills the
 * question list. The activity holds the state that this fragment and its click handlers read and
 * write: the exam id, the selected and last record ids, the last status and the isCreatNew flag.
 * Taps on a question, the header button or a grid cell either open StuExamAnswerActivity with
 * request code 0 or switch the selected record and reload.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.student.activity.StuExamAnswerActivity;
import com.mireto.student.activity.StuExamGeneralActivity;
import com.mireto.student.adapter.StuESAdapter;
import com.mireto.student.adapter.StuRecordAdapter;
import com.mireto.student.entity.ExamRecord;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 线下考试答题总界面
 */
public class StuExamGeneralFragment extends Fragment {

	private View view;
	private LinearLayout ll_headview;
	private TextView tv_recorde,tv_right;
	private CustomGridView gridview;
	private ListView listview;
	private ImageView imv_back;

	private Context mContext;
	private StuExamGeneralActivity act;

	/**
	 * Questions from all sections flattened into one list. It is shared with StuESAdapter and
	 * rebuilt by dealData on each load.
	 */
	private List<StuQueItem> mQuestion = new ArrayList<>();
	private StuESAdapter adapter;
	private int status; //记录当前答卷的状态，0 未保存，1 已保存 ，2 已提交
	private StuRecordAdapter grid_adpter;
	/**
	 * Grid data, replaced as a whole whenever a response brings a non-empty record list.
	 */
	private List<ExamRecord> records = new ArrayList<>();
	/**
	 * Record id sent with the latest request; the question tap handler passes it on so the answer
	 * screen opens the record being shown.
	 */
	private String recordId;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// initView reads the description from act, so the host must be a StuExamGeneralActivity
		// and onAttach must run before onCreateView.
		act=(StuExamGeneralActivity) getActivity();
		mContext=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(view==null){
			view=inflater.inflate(R.layout.stu_f_exam_general, container, false);
			initView();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the answer screen, so a saved or
		// submitted answer shows up when that screen closes.
		initDatas();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment reloads the data; hiding it stops the shared audio player.
		if (!hidden) {
			initDatas();
		} else {
			// 停止播放
			if (InstancePlayer.getInstance() != null)
				InstancePlayer.getInstance().stop();
		}
	}
	private void initView() {
		ll_headview=view.findViewById(R.id.edu_f_stu_gen_head);
		TextView tv_title=ll_headview.findViewById(R.id.edu_v_headview_title);
		tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
		tv_title.setText("考试");
		tv_right.setText("开始答题");
		imv_back=ll_headview.findViewById(R.id.edu_v_headview_back);
		
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);
		TextView tv_content=view.findViewById(R.id.edu_f_stu_gen_content);
		tv_content.setText(act.getContent());
		tv_recorde=view.findViewById(R.id.edu_f_stu_gen_total);
		listview=view.findViewById(R.id.edu_f_stu_gen_list);
		adapter = new StuESAdapter(mContext,mQuestion);
		listview.setAdapter(adapter);
		gridview=view.findViewById(R.id.edu_f_stu_gen_grid);
		grid_adpter = new StuRecordAdapter(mContext, records);	
		gridview.setAdapter(grid_adpter);
		setClick();
	}

	private void initDatas() {
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			// Without a network only a toast is shown, and the current content stays as it is.
			return;
		}
		
		String eid = act.getEid();
		// Copied into the field here so later question taps send the same record this request
		// loaded.
		recordId = act.getRecordId();
		String url = "https://www.exam-service.example/api/tcExamination/getStudentExamination?"
				+ "studentId="+SharedPreferencesUtil.getString(mContext, "userId")+
				"&examinationId="+ eid+"&index="+recordId;
		OkGo.<String>get(url)//
		.cacheKey("StuExamGeneralFragment_" + url)//
		.cacheMode( CacheMode.NO_CACHE)//
		.execute(new EduCallback<String>() {
			
			@Override
			public void onSuccess(Response<String> response) {
				String json = response.body();
				boolean result = ConnectUtil.checkError(mContext, json,"请求失败");
				if(result){
					return;
				}
				try {
					StuExaminationModel stuExaminationModel = Convert.fromJson(json, StuExaminationModel.class);
					List<StuExaminationItem> info = stuExaminationModel.getQuestionList().getList();
					List<ExamRecord> recos = stuExaminationModel.getStu_exam_record();
					status = stuExaminationModel.getStatus();
					int score = stuExaminationModel.getExaminationInfo().getScore();
					tv_recorde.setText("(总分:"+score+")");
					// Only the last record's status is stored, because it alone drives the header
					// button label.
					if(TextUtils.equals(recordId, act.getLastId())){
						act.setLastStatus(status);
					}
					adapter.setStatus(status);
					// initRecord runs before the questions are shown and may itself start another
					// request for a different record.
					initRecord(recos);
					// If the question list comes back empty or null, the previously shown
					// questions are cleared.
					dealData(info != null ? info : Collections.<StuExaminationItem>emptyList());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	private void initRecord(List<ExamRecord> recos) {
		// On the first non-empty load, the record with status 1 becomes both selected and last,
		// and if several match, the later one wins. That record is then fetched again. Clearing
		// isCreatNew sends the second response to the else branch, so the fetch does not repeat.
		// If no records come back, the flag stays set.
		if(act.isCreatNew()){
			if(recos!=null&&!recos.isEmpty()){
				records.clear();
				records.addAll(recos);
				grid_adpter.setDatas(records);
				boolean found = false;
				for(int i=0;i<recos.size();i++){
					if(recos.get(i).getStatus()==1){
						act.setRecordId(recos.get(i).getId());
						act.setLastId(recos.get(i).getId());
						grid_adpter.setIndex(i);
						found = true;
					}
				}
				if(found){
					initDatas();
				}
				tv_right.setText("继续答题");
				act.setCreatNew(false);
			}
			
		}else{
			if(recos!=null&&!recos.isEmpty()){
				records.clear();
				records.addAll(recos);
				grid_adpter.setDatas(records);
				for(int i=0;i<recos.size();i++){
					if(TextUtils.equals(act.getRecordId(), recos.get(i).getId())){
						grid_adpter.setIndex(i);
					}
				}
			}
			// Status 0, 1 or 2 picks the label; any other value keeps the current text.
			if(act.getLastStatus()==0){
				tv_right.setText("开始答题");
			}else if(act.getLastStatus()==1){
				tv_right.setText("继续答题");
			}else if(act.getLastStatus()==2){
				tv_right.setText("再次挑战");
			}
		}
		
	}

	private void dealData(List<StuExaminationItem> info) {
		mQuestion.clear();
		// Questions are appended section by section in the order the response lists them.
		for (StuExaminationItem item : info) {
			List<StuQueItem> list = item.getQuestionItems();
			mQuestion.addAll(list);
		}
		for (StuQueItem child : mQuestion) {
			SpannerUtil.dealContent(mContext,child,adapter);
		}
		adapter.setDatas(mQuestion);
	}
	private void setClick() {
		imv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// Result code 202 with refresh=true is set before the activity finishes.
				mIntent.putExtra("refresh", true);
				act.setResult(202, mIntent);
				act.finish();
			}
		});
		adapter.setCallback(new TextCallBackListener() {
			@Override
			public void onSuccess(Object o) {
				// The adapter reports a tapped question as an Integer position; the player is
				// stopped before the answer screen opens at that position.
				if(o instanceof Integer){
					if(InstancePlayer.getInstance()!=null)
						InstancePlayer.getInstance().stop();
					
					int position=Integer.valueOf(o.toString());
					Intent intent = new Intent();
					intent.setClass(mContext, StuExamAnswerActivity.class);
					intent.putExtra("eid", act.getEid());
					intent.putExtra("position", position);
					intent.putExtra("recordId", recordId);
					intent.putExtra("type","offLine");
					act.startActivityForResult(intent, 0);
				}
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, StuExamAnswerActivity.class);
				intent.putExtra("eid", act.getEid());
				//未保存||继续答题
				if(act.getLastStatus() == 0||act.getLastStatus() == 1){
					intent.putExtra("recordId", act.getLastId());
				}else if(act.getLastStatus() == 2){
					//再次参加
					intent.putExtra("recordId","new");
				}
				intent.putExtra("type","offLine");
				act.startActivityForResult(intent, 0);
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A cell whose record has a non-empty id becomes the selected record and is
				// reloaded. The highlight moves to the tapped cell even when its id is empty.
				adapter.notifyDataSetChanged();
				listview.setSelection(0);
				if(InstancePlayer.getInstance()!=null)
					InstancePlayer.getInstance().stop();
				ExamRecord record = records.get(position);
				if (record!=null&&!TextUtils.isEmpty(record.getId())){
					act.setRecordId(record.getId());
					initDatas();
				}
			
				grid_adpter.setIndex(position);
			}
		});
	}

}
