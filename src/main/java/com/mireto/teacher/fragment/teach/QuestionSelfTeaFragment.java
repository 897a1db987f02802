/*
 * Shows one homework's class-wide results for the hid held by the hosting QuestionCommonActivity:
 * a graded-count bar chart, a submitted/total counter, a per-student list and a button to collect
 * the homework. initDatas fetches the homework details (class name, stats, collect date) and
 * initDatasPeople fetches the student list; both start from initView, again when the fragment is
 * shown while the activity's refresh flag is set, and again after a successful collect. The
 * fragment writes its results back into the activity (stats, refresh flag, whether remarks are
 * allowed, chosen student) and navigates by asking the activity to switch fragments. The chart
 * view is only bound in onActivityCreated, so the chart is drawn there and redrawn by each detail
 * response arriving after it.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.EmpPositions;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.SingleBarTwoColorChartView;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.adapter.HandInDetaiSelflAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.entity.HomeWorkFullModel;
import com.mireto.teacher.entity.HwStats;
import com.mireto.teacher.entity.RankModel;
import com.mireto.teacher.view.CommonPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 全班作业单人作答展示
 */
public class QuestionSelfTeaFragment extends Fragment implements TextCallBackListener {
	private Context                    mContext;
	private View view;
	private QuestionCommonActivity  act;

	private ListView                   lv_questions;

	private LinearLayout               ll_headview, ll_count;
	private ImageView                  imv_back;
	private TextView                   tv_title;

	private TextView                   tv_right, tv_shou, tv_count;
	private ScrollView                 scrollview;

	private SingleBarTwoColorChartView singleView;
	private HandInDetaiSelflAdapter    adapter;
	private List<HWQuestionModel>      datas       = new ArrayList<>();
	/**
	 * Backs the student list; the same list object is handed to the adapter and is refilled in
	 * place by initDatasPeople.
	 */
	private List<RankModel> datas_people  = new ArrayList<>();
	private CommonPop pop;
	private HwStats hwStats;
	/**
	 * Collect date from the latest detail response; empty or null means not yet collected, and
	 * onSuccess uses it to decide whether a student can be opened.
	 */
	String collectDate;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a QuestionCommonActivity, since the fragment reads and writes its
		// shared homework state.
		act = (QuestionCommonActivity) getActivity();
		mContext = context;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is cached, so initView and its first two requests run once per fragment
		// instance.
		if(view==null) {
			view = inflater.inflate(R.layout.tea_f_question_self, container, false);
			initView();
		}
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The chart is bound here, after initView has already fired the requests; the detail
		// callback skips drawing while this is still null.
		singleView = (SingleBarTwoColorChartView) view.findViewById(R.id.edu_f_question_singleView);
		setDatas();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Reloads only while the activity's refresh flag is set; initDatas sets that flag
			// itself after each parsed response, so once data has loaded, each later reshow
			// fetches again.
			if (act.isRefresh()){
				//刷新数据
				initDatas();
				initDatasPeople();
			}
		} else {
			// Audio playing through the shared player is stopped whenever the fragment is hidden.
			if (InstancePlayer.getInstance()!=null){
				InstancePlayer.getInstance().stop();
			}
		}
	}


	private void initView() {

		ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_que_gen_head);
		tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
		tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);

		tv_title.setText("");
		tv_right.setText("表扬");
		imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);

		scrollview = (ScrollView) view.findViewById(R.id.edu_f_que_geral_scroll);
		ll_count = (LinearLayout) view.findViewById(R.id.edu_f_que_gen_ll_count);
		tv_count = (TextView) view.findViewById(R.id.edu_f_que_gen_tv_count);
		lv_questions = (ListView) view.findViewById(R.id.edu_f_question_listview);
		// The adapter reports row taps back through this fragment's onSuccess.
		adapter = new HandInDetaiSelflAdapter(mContext, datas_people,this);
		lv_questions.setAdapter(adapter);

		tv_shou = (TextView) view.findViewById(R.id.edu_f_question_tv_shou);
		// The collect button starts hidden and is shown only by initDatas once the homework state
		// is known.
		tv_shou.setVisibility(View.GONE);
		lv_questions.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.small_line_bg)));
		lv_questions.setDividerHeight(1);
		pop=new CommonPop(act);

		initDatas();
		initDatasPeople();
		setClick();
	}

	private void initDatasPeople() {
		// Without a network only a toast is shown and the list keeps its previous rows.
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String hid=act.getHid();
		String url = "https://www.eduapp.example/api/teacher/getAllStudentsHomeworkByHid?hid=" +hid ;
		GetRequest<PageModel<List<RankModel>>> request = OkGo.<PageModel<List<RankModel>>>get(url)
				.cacheKey("RankGeneralFragment_rank" + hid);
		// A cache key is set, but NO_CACHE makes every call go to the network.
		request.cacheMode(CacheMode.NO_CACHE);
		request.execute(new PageCallback<PageModel<List<RankModel>>>() {
			@Override
			public void onSuccess(Response<PageModel<List<RankModel>>> response) {
				// When checkError reports a failure the list is left as it was.
				boolean error = ConnectUtil.checkError(mContext, response.body(), "");
				if (error) {
					return;
				}
				//转换
				List<RankModel> data = response.body().getList();
				// A null list makes addAll throw; the catch then leaves the shared list cleared
				// without the adapter being told.
				try {
					datas_people.clear();
					datas_people.addAll(data);
					//数据展示
					adapter.setDatas(datas_people);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initDatas() {
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String hid=act.getHid();
		String url = "https://www.eduapp.example/api/homework/get?id=" +hid  ;
		Log.e("TAG", "initDatas: "+url );
		GetRequest<String> request = OkGo.<String>get(url)
				.cacheKey("QuestionGeneralFragment_questionList" + hid);
		request.cacheMode(CacheMode.NO_CACHE);
		request.execute(new EduCallback<String>() {
			@Override
			public void onSuccess(Response<String> response) {
				String json = response.body();
				boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
				if (error) {
					return;
				}
				// A body that parses to null still reaches the scroll reset below but changes
				// nothing else.
				HomeWorkFullModel model = Convert.fromJson(json,HomeWorkFullModel.class);
				if (model!=null){
					// Marks the activity for refresh, so onHiddenChanged reloads on the next show.
					act.setRefresh(true);
					tv_title.setText(model.getMyClassName());
					hwStats=model.getHwStats();
					collectDate=model.getCollectDate();
					if (hwStats!=null){
						act.setHwStats(hwStats);
						//统计数据

						if (singleView!=null){
							// Redraws only when the chart is already bound; otherwise
							// onActivityCreated draws it.
							setDatas();
						}
						// The collect button stays visible, and remarks stay blocked, until the
						// homework is collected or every student is reviewed. For example, 28
						// reviewed of 30 with no collect date shows the button.
						if (TextUtils.isEmpty(collectDate)&&hwStats.getReviewedCount()<hwStats.getClassStudentCount()){
							tv_shou.setVisibility(View.VISIBLE);
							act.setCanRemark(false);
						}else {
							tv_shou.setVisibility(View.GONE);
							act.setCanRemark(true);
						}
					}else {
						// Without stats the button depends on the collect date alone, and remarks
						// stay blocked either way.
						if (!TextUtils.isEmpty(model.getCollectDate())){
							tv_shou.setVisibility(View.GONE);
						}else {
							tv_shou.setVisibility(View.VISIBLE);
						}
						act.setCanRemark(false);
					}
				}
				// Runs after every response that passed checkError, returning the page to its top.
				scrollview.scrollTo(0,0);
			}
		});
	}

	private void setDatas() {
		EmpPositions empPositions=new EmpPositions();
		List<EmpPositions.ObjectBean> data=new ArrayList<>();
		// With no stats the chart gets an empty bar list and the counter shows "提交统计 0/0".
		if (hwStats!=null){
			int commit = hwStats.getCommittedStudentCount();
			int studentCount = hwStats.getClassStudentCount();
			int totalCommit=hwStats.getCommittedQaTotalCount();
			float commitRate = (float)commit/(float) studentCount * 100;
			int undo=totalCommit-hwStats.getCommittedQaRightCount()- hwStats.getCommittedQaWrongCount();
			int undoRate = (int) ((float)undo/ totalCommit* 100);
			// Five bars in fixed order S, A, B, C, D, each with its count from the stats.
			data.add(new EmpPositions.ObjectBean("S(正确)",hwStats.getScount(),0));
			data.add(new EmpPositions.ObjectBean("A",hwStats.getAcount(),0));
			data.add(new EmpPositions.ObjectBean("B",hwStats.getBcount(),0));
			data.add(new EmpPositions.ObjectBean("C",hwStats.getCcount(),0));
			data.add(new EmpPositions.ObjectBean("D(错误)",hwStats.getDcount(),0));
			// For 25 submitted of 30 students the counter reads "提交统计 25/30".
			String str="提交统计 "+ commit+"/"+ studentCount;
			tv_count.setText(str);
		}else {
			tv_count.setText("提交统计 0/0");
		}
		empPositions.setObject(data);
		singleView.setEmpPositions(empPositions);

	}

	private void setClick() {
		imv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		ll_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen student is cleared before switching, so the activity holds no student
				// when fragment 7 opens.
				act.setNowStudent(null);
				act.switchFragment(7);
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.switchFragment(10);
			}
		});
		tv_shou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.setTitle("收作业后，未提交的学生，不能继续答题。确定收取作业？");
				pop.showAtLocation(act.getWindow().getDecorView());
			}
		});
		// The confirm action is registered once here; it sends the collect request only when the
		// activity has a non-empty hid.
		pop.setLeftCallback(new PopCallBack() {
			@Override
			public void onSuccess() {
				String hid = act.getHid();
				if (!TextUtils.isEmpty(hid)) {
					ReceiveHomeWork(hid);
				}
			}
		});
	}

	/**
	 * 收作业
	 */
	private void ReceiveHomeWork(String hid){
		// Without a network only a toast is shown and nothing is sent.
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		HttpParams params = new HttpParams();
		params.put("hid", hid);
		PostRequest<String> request = OkGo.<String>post("https://www.eduapp.example/api/homework/collect");
		request.cacheMode(CacheMode.NO_CACHE).params(params)
				.execute(new EduCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						boolean error = ConnectUtil.checkError(mContext, json,"");
						if (error) {
							return;
						}
						CommonResult result = Convert.fromJson(json,CommonResult.class);
						// Only status 200 counts as collected; any other parsed status does
						// nothing.
						if (result!=null&&result.getStatus()==200){
							ToastUtil.showShortToast("收作业成功");
							tv_shou.setVisibility(View.GONE);
							act.setCanRemark(true);
							Intent intent=new Intent();
							intent.putExtra("public",true);
							// Result code 103 with extra "public" set to true becomes the
							// activity's result, returned to its caller when it finishes.
							act.setResult(103,intent);
							// Both requests run again so collectDate, the stats and the student
							// rows reflect the collection.
							initDatas();
							initDatasPeople();
						}

					}
					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						ToastUtil.showShortToast("请求失败");
					}
				});

	}

	@Override
	public void onSuccess(Object o) {
		// The adapter passes a RankModel; any other type makes this cast throw.
		RankModel rankModel = (RankModel) o;
		// A student can only be opened once the homework has a collect date; before the first
		// detail response collectDate is still null, so the toast is shown.
		if (!TextUtils.isEmpty(collectDate)){
			act.setNowStudent(rankModel);
			act.switchFragment(7);
		}else {
			//请先完成收作业操作
			ToastUtil.showShortToast("请先完成收作业操作！");
		}
	}
}
