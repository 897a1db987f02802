/*
 * A student answers an exam here, one question per page of a ViewPager, and it can also show the
 * score of an exam that is already finished. The exam is fetched once, and its questions are
 * flattened and sorted into list. status and type then decide the mode: an online exam shows a
 * countdown, an unfinished offline exam shows an elapsed-time clock, and a finished exam shows its
 * score. Each clock is a background Runnable that posts text to handler every second. The shared
 * working flag and the timerRun counter stop the clocks, and onResume starts them again. num
 * counts unanswered questions and is refreshed from the adapter's commit callback. showDialog uses
 * num to decide whether the exam may be submitted.
 */
package com.mireto.student.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.ErrorModel;
import com.mireto.common.utils.AppManager;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DialogUtils;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftHideKeyBoardUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.FixedSpeedScroller;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.ExamAnsPagerAdapter;
import com.mireto.student.entity.CommitQueModel;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.student.view.PullOnPop;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.StudentAnswerInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StuExamAnswerActivity  extends BaseActivity{

	private ImageView imv_back;
	private TextView tv_last,tv_count,tv_next,tv_title,tv_right;
	private LinearLayout ll_count,ll_headview;
	private ViewPager viewPager;
	private Activity act;
	private ExamAnsPagerAdapter reAdapter;
	/**
	 * Questions from the last load, flattened and sorted; showDialog uses its size as the total
	 * question count.
	 */
	List<StuQueItem> mQuestion=new ArrayList<StuQueItem>();
	/**
	 * Pages of the pager; an index here is the page position, and the jump menu numbers it from 1.
	 */
	private List<StuQueItem> list=new ArrayList<StuQueItem>();
	private Dialog loading;
	private String eid;//获取考试对应的id
	/**
	 * position is the page opened after loading. A status below 2 means the exam is still being
	 * answered (submit button, clock); 2 or more shows the score, and an offline exam finished
	 * with 2 is raised to 3.
	 */
	private int position=0,status=0;//获取当前position
	/**
	 * Unanswered questions: counted in dealData as items with no stu_answer_answer, then replaced
	 * after each commit by the server's count.
	 */
	private int num;
	private NormalPopuwindow pop;//弹出框提示
	/**
	 * For offline exams, sent as index when loading and as studentExamId when submitting; replaced
	 * by the id returned after each answer commit.
	 */
	private String recordId;
    /**
     * "points/score" text: total 85.0 of 100 gives "85/100", and 85.5 gives "85.5/100".
     */
    private String scorePercent;
	private String type;//考试类型，线下考试status为3
	private String ExamEnd;//考试结束时间
	private String ExamStart;//开始考试时间
	private boolean creatNew;//如果是线下考试，是否有提交过试卷，有赋值为true，目的在退出时，是否更改考试列表
	/**
	 * hours, minutes and seconds are written by calculateTime and copied once, as starting values,
	 * by each timer Runnable when it is constructed.
	 */
	private long hours;//计算剩余时间的小时
	private long minutes;//计算剩余时间分钟
	private long seconds;//计算剩余时间
	/**
	 * Question count; above 24 the jump menu is given a height of 0.4.
	 */
	private int size;
	/**
	 * Entries of the jump menu, rebuilt each time the menu opens.
	 */
	List<CheckEntity> queNums=new ArrayList<CheckEntity>();
	private SharePop sharePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_act_exam_answer);
		SoftHideKeyBoardUtil.assistActivity(this);
		// type "offLine" switches loading, timing, submitting and the back result to their offline
		// forms.
		eid = getIntent().getStringExtra("eid");
		position = getIntent().getIntExtra("position", 0);
		status=getIntent().getIntExtra("status",0);
		recordId = getIntent().getStringExtra("recordId");
		type=getIntent().getStringExtra("type");
		act=this;
		// initView ends by starting the network load, so the extras must be read first.
		initView();
	}

	/**
	 * 控件加载数据
	 */
	private void initView() {
		viewPager=(ViewPager)findViewById(R.id.edu_f_stu_viewpager);
		ll_headview=(LinearLayout)findViewById(R.id.edu_f_stu_gen_head);
		StatusBarUtil.setPaddingSmart(mContext,ll_headview);
		tv_title = (TextView)ll_headview.findViewById(R.id.edu_v_headview_title);
		tv_right = (TextView)ll_headview.findViewById(R.id.edu_v_headview_right);
		// Before the data arrives, the label follows the status passed in the intent.
		if (status<2){
			tv_right.setText("交卷");
		}else {
			// The label is set again after the score has loaded.
			tv_right.setText("得分:");
		}
		tv_title.setText("题目");
		imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);

		tv_last=(TextView)findViewById(R.id.edu_f_stu_last_question);
		tv_count=(TextView)findViewById(R.id.edu_f_stu_question_count);
		ll_count=(LinearLayout)findViewById(R.id.edu_f_stu_question_liner);
		ImageView img_count=(ImageView)findViewById(R.id.edu_f_stu_question_img);
		tv_next=(TextView)findViewById(R.id.edu_f_stu_next_question);
		img_count.setVisibility(View.VISIBLE);
		pop = new NormalPopuwindow(this);//弹出框

		setDuration();//设置切换时长

		// The adapter gets the ids and type now; its status and pages are set later in dealData.
		reAdapter = new ExamAnsPagerAdapter(this);
		reAdapter.setEid(eid);
		reAdapter.setType(type);
		reAdapter.setRecordId(recordId);
		viewPager.setAdapter(reAdapter);
        sharePop = new SharePop(this);
		parentClick();//控件点击事件
		getFullExamationById();//获取考试数据
	}

	/**
	 *   设置viewpager页面切换时长
	 */
	private void setDuration() {
		try {
			Field mField;
			// Replaces ViewPager's private mScroller field through reflection with a 200 ms
			// FixedSpeedScroller. If this fails, the exception is printed and the default
			// scrolling stays.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(this,
					new AccelerateInterpolator());
			mScroller.setmDuration(200);
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取考试数据
	 */
	private void getFullExamationById() {
		// With no network, only a toast is shown: no pages load and no timer starts.
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String url;
		// The student id comes from the shared preference "userId"; offline exams also send the
		// record id as index.
		url= "https://www.edu-platform.example/api/tcExamination/getStudentExamination?studentId="+ SharedPreferencesUtil.getString(mContext,"userId")+"&examinationId="+eid;
		if (TextUtils.equals(type,"offLine")){
			url=url+"&index="+recordId;
		}
		loading = DialogUtils.createLoadingDialog(mContext,"加载中...");
		// NO_CACHE always fetches fresh, so the cache key is never used for reading.
		OkGo.<String>get(url).cacheKey("StuExamAnswerActivity"+url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
			@Override
			public void onSuccess(Response<String> response) {
				String json=response.body();
				// When checkError reports an error, the only other step is closing the loading
				// dialog.
				boolean error= ConnectUtil.checkError(mContext,json,"请求失败");
				if(error){
					DialogUtils.closeDialog(loading);
					return;
				}
				try {
					StuExaminationModel model= Convert.fromJson(json, StuExaminationModel.class);
					List<StuExaminationItem> info=model.getQuestionList().getList();
					ExamEnd= model.getExaminationInfo().getEnd_date();
					ExamStart=model.getStart_date();
					// A remainder of 0 by 1.0 means a whole number, which is shown without the
					// ".0".
					if (model.getTotal_points() % 1.0 == 0) {
						scorePercent=(int) model.getTotal_points() + "/" + model.getExaminationInfo().getScore();
					} else {
						scorePercent=model.getTotal_points()  + "/" + model.getExaminationInfo().getScore();
					}
					// A status of 3 from the intent is kept; otherwise the server's status is
					// used.
					if (status!=3){
						status=model.getStatus();
					}
					if (TextUtils.equals(type,"offLine") && status==2){
						status=3;
					}
					// With no questions, there are no pages and no timer; a finished exam still
					// gets its score label.
					if (info==null || info.isEmpty()){
						if (status>=2){
							tv_right.setText("得分:"+scorePercent);
						}
						DialogUtils.closeDialog(loading);
						return;
					}
					mQuestion.clear();
					dealData(info);
				} catch (Exception e) {
					DialogUtils.closeDialog(loading);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				DialogUtils.closeDialog(loading);
			}
		});
	}

	/**
	 * 处理问题数据集合
	 * @param info
	 */
	private void dealData(List<StuExaminationItem> info) {
		for (StuExaminationItem stuExaminationItem : info) {
			List<StuQueItem> items=stuExaminationItem.getQuestionItems();
			mQuestion.addAll(items);
		}
		// Ascending by ques_sort: sort values 3, 1 and 2 are shown in the order 1, 2, 3.
		Collections.sort(mQuestion, new Comparator<StuQueItem>() {
			@Override
			public int compare(StuQueItem lhs, StuQueItem rhs) {
				int fst=lhs.getQues_sort();
				int scn=rhs.getQues_sort();
				return fst-scn;
			}
		});
		list.addAll(mQuestion);
		size = list.size();
		// num starts at the total and loses one per answered item in the loop below; 10 questions
		// with 4 answered give 6.
		num=list.size();
		// An unfinished online exam gets a countdown. An unfinished offline exam gets an elapsed
		// clock only if it has a start time; otherwise setStartTime starts one after the first
		// answer. A finished exam shows its score.
		if (status<2 && !TextUtils.equals(type,"offLine")){
			tv_right.setVisibility(View.VISIBLE);
			calculateTime();
			new Thread(new MyThread(this)).start();//子线程计时
		}else if (TextUtils.equals(type,"offLine") && !TextUtils.isEmpty(ExamStart) && status<2){
			tv_right.setVisibility(View.VISIBLE);
			calculateTime();
			new Thread(new OffThread(this)).start();//子线程计时
		}else if (status>=2){
			tv_title.setText("题目");
			tv_right.setText("得分:"+scorePercent);
		}
		// Status is set before the data, so the pages are built in the right mode.
		reAdapter.setStatus(status);
		reAdapter.setDatas(list);
		//循环计算未完成提交考试的题目数量
		for (StuQueItem item:list){
			if (item.getStu_answer_answer()!=null){
				num--;
			}
		}
		// Jumps without animation to the page passed in the intent, then updates the counter and
		// arrows.
		viewPager.setCurrentItem(position, false);
		setCount();
		DialogUtils.closeDialog(loading);
	}

	/**
	 * 设置选择题目总数量
	 */
	private void  setCount(){
		// Page index 2 of 10 shows "3/10". The previous arrow is hidden on the first page, the
		// next arrow on the last page, and both if there is only one page.
		tv_count.setText((viewPager.getCurrentItem()+1)+"/"+list.size());
		if(list.size()==1){
			tv_last.setVisibility(View.INVISIBLE);
			tv_next.setVisibility(View.INVISIBLE);
		}else if(viewPager.getCurrentItem()==0){
			tv_last.setVisibility(View.INVISIBLE);
			tv_next.setVisibility(View.VISIBLE);
		}else if(viewPager.getCurrentItem()==list.size()-1){
			tv_last.setVisibility(View.VISIBLE);
			tv_next.setVisibility(View.INVISIBLE);
		}else{
			tv_last.setVisibility(View.VISIBLE);
			tv_next.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 控件点击事件
	 */
	private void parentClick() {
		imv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Online exams return result 202 with refresh. Offline exams return 101 with the
				// record id and creatNew, but only when the record is not "new" or an answer was
				// committed here; otherwise no result is set.
				if (!TextUtils.equals(type,"offLine")) {
					Intent mIntent = new Intent();
					mIntent.putExtra("refresh",true);
					act.setResult(202, mIntent); //页面参数返回
				}else {
					if (!TextUtils.equals(recordId,"new")|creatNew){
						Intent mIntent = new Intent();
						mIntent.putExtra("recordId",recordId);
						mIntent.putExtra("creatNew",creatNew);
						act.setResult(101, mIntent); //页面参数返回
					}
				}
				if(reAdapter.getEditText() !=null){
					SoftInputUtil.hideSoftInput(mContext, reAdapter.getEditText());
				}
				finish();
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first arrow use, the pager is made focusable and takes focus, since
				// arrowScroll moves from the focused view.
				if (isFirst){
					viewPager.setFocusable(true);//设置为焦点
					viewPager.setFocusableInTouchMode(true);//获取到焦点
					viewPager.requestFocus();
				}
				isFirst=false;
				viewPager.arrowScroll( ViewPager.FOCUS_RIGHT);
				setCount();
			}
		});
		tv_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFirst){
					viewPager.setFocusable(true);//设置为焦点
					viewPager.setFocusableInTouchMode(true);//获取到焦点
					viewPager.requestFocus();
				}
				isFirst=false;
				viewPager.arrowScroll( ViewPager.FOCUS_LEFT);
				setCount();
			}
		});
		ll_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wrapMenu(v);
				
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reAdapter.getEditText() !=null ){
					SoftInputUtil.hideSoftInput(mContext,reAdapter.getEditText());
				}
				// Submitting is only offered while the exam is unfinished; on the score view, a
				// tap only hides the keyboard.
				if (status < 2){
					//交卷
					showDialog();
				}
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				setCount();
			}

			@Override
			public void onPageSelected(int position) {
				// Leaving a page stops any audio playing through the shared player.
				if (InstancePlayer.getInstance()!=null){
					InstancePlayer.getInstance().stop();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		reAdapter.setCallback(new TextCallBackListener() {
			@Override
			public void onSuccess(Object o) {
				// After an answer commit, the screen is marked as having committed and takes the
				// returned record id. For an offline exam with no start time, the elapsed clock
				// starts now. num becomes the count of results with no aId: 10 results with 4
				// empty give 4.
				if (o instanceof CommitQueModel){
					CommitQueModel commitQueModel=(CommitQueModel) o;
					creatNew=true;
					//计算还剩余的未完成的题目数量
					List<CommitQueModel.QueAnswerResult> list=commitQueModel.getQaList();
					recordId=commitQueModel.getId();
					if (TextUtils.equals(type,"offLine") && TextUtils.isEmpty(ExamStart) && status<2){
						setStartTime();
					}
					int i=0;
					for (CommitQueModel.QueAnswerResult result:list){
						if (result.getaId()==null){
							i++;
						}
					}
					num=i;
				}
			}
		});
		reAdapter.setShareCallback(new TextCallBackListener() {
			@Override
			public void onSuccess(Object o) {
				// Builds a share target of type "question" from the page's question and shows the
				// share popup over the pager.
				if (o instanceof StuQueItem){
					StuQueItem model=(StuQueItem) o;
					ShareEntity entity=new ShareEntity();
					entity.setQuestionId(model.getQuestion_id());
					entity.setQuestionType(model.getType());
					entity.setTitle(model.getQuestion_content());
					entity.setAttType("question");
					sharePop.setTarget(entity);
					sharePop.showAtLocation(viewPager);
				}
			}
		});
	}

	/**
	 * 题目详情弹框提示
	 * @param v
	 */
	private void wrapMenu(View v) {
		queNums.clear();
		// sort is a field, reset here so the entries are numbered 1 to n in page order, each
		// flagged as answered or not.
		sort=1;
		PullOnPop pop=new PullOnPop(act,queNums);
		if (size>24){
			pop.setHeight(0.4);
		}
		// The popup is shown before its entries are filled; setDatas below supplies them.
		pop.showAtLocation(v);
		boolean b;
		for (StuQueItem question:list){
            b=false;
			String num=sort+"";
			if (question.getStu_answer_answer()!=null){
				b=true;
			}
			sort++;
			queNums.add(new CheckEntity(num,b));
		}
		pop.setDatas(queNums);
		pop.setCallback(new PopCallBackListener() {
			@Override
			public void onSuccess(CheckEntity entity) {
				// The entry name is the 1-based number: "3" opens page index 2.
				int index=Integer.parseInt(entity.getName());
				viewPager.setCurrentItem(index-1);
				setCount();
			}
		});
	}

	/**
	 * 弹框提示
	 */
	private void showDialog(){
		String message="";
		// All answered: confirm and submit. Some answered: with 10 questions and num 3, the
		// message reads 7/10, and confirming submits. None answered: submitting is refused, and
		// the right button closes the screen instead.
		if (num==0){
			message="您已答完所有题目，确定提交吗？";
			pop.setRight("确认交卷");
			pop.setRightCallback(new PopCallBack() {
				@Override
				public void onSuccess() {
					TestConnect();
				}
			});
		}else if (num<mQuestion.size()){
			int min=mQuestion.size()-num;
			message="你完成了"+min+"/"+mQuestion.size()+"题，确定交卷？";
			pop.setRight("确定");
			pop.setRightCallback(new PopCallBack() {
				@Override
				public void onSuccess() {
					TestConnect();
				}
			});
		}else if (num==mQuestion.size()){
			message="你没完成任何题目，不能交卷.";
			pop.setTitle(message);
			pop.setRight("取消");
			pop.setRightCallback(new PopCallBack() {
				@Override
				public void onSuccess() {
					if(reAdapter.getEditText() !=null){
						SoftInputUtil.hideSoftInput(mContext, reAdapter.getEditText());
					}
					finish();
				}
			});
		}
		pop.setTitle(message);
		// In every case, the left button reads "continue answering".
		pop.setLeft("继续答题");
		pop.showAtLocation(viewPager);
	}

	/**
	 * 设置开始考试时间并开始计时
	 */
	private void setStartTime(){
		// The start time uses the format calculateTime parses, so the new clock starts at
		// 00:00:00.
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ExamStart=sDateFormat.format(new Date());
		calculateTime();
		new Thread(new OffThread(this)).start();//子线程计时
	}
	/**
	 * 提交答案
	 */
	private void TestConnect() {
		if (ConnectUtil.isNetworkConnected(mContext)){
			HttpParams params = new HttpParams();
			// examId and studentId are always sent; an offline exam also sends its record id as
			// studentExamId.
			params.put("examId",eid,new boolean[0]);
			params.put("studentId",SharedPreferencesUtil.getString(mContext,"userId"),new boolean[0]);
			if (TextUtils.equals(type,"offLine")){
				params.put("studentExamId",recordId,new boolean[0]);
			}
			OkGo.<String>post("https://www.edu-platform.example/api/tcExamination/commitExam").cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
				@Override
				public void onSuccess(Response<String> response) {
					String json=response.body();

					// Any body containing "error" is read as an ErrorModel. invalid_token closes
					// all activities and opens login in a new task. The "already submitted"
					// message is handled the same as a success. Any other message is shown as a
					// toast.
					if (json.contains("error")) {
						ErrorModel errorModel= Convert.fromJson(json, ErrorModel.class);
						if (TextUtils.equals(errorModel.getError(),"invalid_token")){
							ToastUtil.showShortToast("登录过期");
							AppManager.getAppManager().finishAllActivity();
							Intent intent=new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(mContext,LoginActivity.class);
							mContext.startActivity(intent);
						}else {
							if (TextUtils.equals(errorModel.getMessage(),"已提交过考试，无需重复提交")){
								ToastUtil.showShortToast("提交考试成功");
								Intent mIntent = new Intent();
								mIntent.putExtra("recordId",recordId);
								act.setResult(101, mIntent); //页面参数返回
								// The end message makes the handler clear working, which stops the
								// clock; code 1 or 2 is handled the same.
								Message message=new Message();
								if (TextUtils.equals(type,"offLine")){
									message.what=1;
								}else {
									message.what=2;
								}
								message.obj="结束线程";
								handler.sendMessage(message);
								finish();
							}else {
								ToastUtil.showShortToast(errorModel.getMessage());
							}
						}
						return;
					}
					// On success, the screen returns result 101 with the record id, stops the
					// clock and closes.
					StudentAnswerInfo info=Convert.fromJson(json,StudentAnswerInfo.class);
					if (info!=null){
						ToastUtil.showShortToast("提交考试成功");
						Intent mIntent = new Intent();
						mIntent.putExtra("recordId",recordId);
						act.setResult(101, mIntent); //页面参数返回
						Message message=new Message();
						if (TextUtils.equals(type,"offLine")){
							message.what=1;
						}else {
							message.what=2;
						}
						message.obj="结束线程";
						handler.sendMessage(message);
						finish();
					}

				}

				@Override
				public void onError(Response<String> response) {
					super.onError(response);
					ToastUtil.showShortToast("提交失败");
				}
			});
		}else {
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
		}
	}

	/**
	 * Run flag shared by both clocks. It is cleared on pause and stop, by the end message and when
	 * the countdown runs out; onResume sets it again.
	 */
	boolean working=true;
	/**
	 * Increased each time a timer is started again; a timer from an earlier start ends its loop.
	 */
	private volatile int timerRun;
	/**
	 * Created on the main thread, so the timer threads change the title through this handler. Both
	 * codes behave the same: the end text clears working, and any other text becomes the title.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (msg.obj!=null && tv_title!=null){
						if (TextUtils.equals(msg.obj.toString(),"结束线程")){
							working=false;
							break;
						}
						tv_title.setText(msg.obj.toString());
					}
					break;
				case 2:
					if (msg.obj!=null && tv_title!=null){
						if (TextUtils.equals(msg.obj.toString(),"结束线程")){
							working=false;
							break;
						}
						tv_title.setText(msg.obj.toString());
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 计算剩余考试时间（线下考试为已用时间）
	 */
	private void calculateTime(){
		try {
			SimpleDateFormat sDateFormat;
			if (!TextUtils.equals(type,"offLine")){
				sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Online: the time left is the end time minus now.
				long mEndTime= sDateFormat.parse(ExamEnd).getTime();
				long mCurrentTime = System.currentTimeMillis();
				long mTime = mEndTime - mCurrentTime;// 结束时间-当前时间 =还剩多少时间

				// Whole days are folded into the hours, so 1 day 2 h 3 min 4 s left gives 26, 3
				// and 4.
				hours = mTime / (1000 * 60 * 60);//算出剩余小时（含整天）
				minutes = (mTime - hours * (1000 * 60 * 60)) / (1000 * 60);//算出剩余分钟
				seconds = (mTime - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);//算出剩余秒
			}else {
				sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Offline: the time used is now minus the start time. Whole days are dropped here:
				// 1 day 2 h 3 min 4 s used gives 2, 3 and 4. A start time in the future gives all
				// zeros.
				long mStartTime=sDateFormat.parse(ExamStart).getTime();
				long mCurrentTime = System.currentTimeMillis();
				long mTime = mCurrentTime- mStartTime;// 当前时间-开始时间 =已用时间
				if (mTime<0){
					hours=0;
					minutes=0;
					seconds=0;
				}else {
					long days = mTime / (1000 * 60 * 60 * 24);//算出天数

					hours = (mTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);//算出小时
					minutes = (mTime - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);//算出分钟
					seconds = (mTime - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);//算出秒
				}
			}
		} catch (ParseException e) {
			// If a date can't be parsed, the earlier hours, minutes and seconds stay.
			e.printStackTrace();
		}
	}

	private boolean isFirst=true;
	int sort=1;
	/**
	 * 线程
	 * 在线考试计算倒计时
	 */
	public class MyThread implements Runnable{
		/**
		 * Starting values are copied at construction, so calculateTime must run before a new
		 * MyThread is built.
		 */
		long s=seconds;
		long m=minutes;
		long h=hours;
		/**
		 * Copy of timerRun at construction; once onResume raises timerRun, this loop ends after
		 * its current sleep.
		 */
		int run=timerRun;
		WeakReference<StuExamAnswerActivity> mThreadActivityRef;
		public MyThread(StuExamAnswerActivity activity){
			mThreadActivityRef = new WeakReference<StuExamAnswerActivity>(activity);
		}

		@Override
		public void run() {
			if (mThreadActivityRef == null){
				return;
			}
			while (working && run==timerRun){
				try {
					Message message=new Message();
					message.what=1;
					String sec = "";
					String minu = "";
					String str = "";

					//时间转换
					s=s-1;
					//剩余秒数
					if(s<0){
						m=m-1;
						s=59;
						sec=s+"";
					}else if(s>=0&&s<10){
						sec="0"+s;
					}else if(s>=10&&s<60){
						sec=""+s;
					}
					//剩余分数
					if (m<0){
						h=h-1;
						m=59;
						minu=m+"";
					}else if(m>=0&&m<10){
						minu="0"+m;
					}else if(m>=10&&m<60){
						minu=""+m;
					}
					//剩余小时
					if (h<0){
						h=0;
						s=0;
						m=0;
						working=false;
						message.obj="结束线程";
						if (reAdapter.getEditText() !=null ){
							SoftInputUtil.hideSoftInput(mContext,reAdapter.getEditText());
						}
						TestConnect();
						handler.sendMessage(message);
						Thread.sleep(1000);
						continue;
					}else if (h>=0&&h<10){
						str="0"+h;
						str=str+":"+minu+":"+sec;
						message.obj=str;
					}else if (h>=10){
						str=""+h;
						str=str+":"+minu+":"+sec;
						message.obj=str;
					}
					// Posted every second; the handler turns the text into the title.
					handler.sendMessage(message);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 线程
	 * 线下考试计算已用时间
	 */
	public class OffThread implements Runnable{
		long s=seconds;
		long m=minutes;
		long h=hours;
		int run=timerRun;
		WeakReference<StuExamAnswerActivity> mThreadActivityRef;
		public OffThread(StuExamAnswerActivity activity){
			mThreadActivityRef = new WeakReference<StuExamAnswerActivity>(activity);
		}

		@Override
		public void run() {
			if (mThreadActivityRef == null){
				return;
			}
			while (working && run==timerRun){
				try {
					String sec="";
					String minu="";
					String str="";
					// Each tick adds one second and carries upward: from 0:00:59, s reaches 60,
					// giving "00:01:00".
					s=s+1;
					Message message=new Message();
					message.what=2;
					if(s>=0&&s<10){
						sec="0"+s;
					}else if(s>=10&&s<60){
						sec=""+s;
					}else if(s==60){
						m=m+1;
						s=0;
						sec="0"+s;
					}

					if(m>=0&&m<10){
						minu="0"+m;
					}else if(m>=10&&m<60){
						minu=""+m;
					}else if(m==60){
						h=h+1;
						m=0;
						minu="0"+m;
					}

					// Above 148 hours, the fixed text "99:99:99" is shown instead.
					if (h>148){
						message.obj="99:99:99";

					}else {
						if (h>=0&&h<10){
							str="0"+h;
							str=str+":"+minu+":"+sec;
							message.obj=str;

						}else if (h>=10){
							str=""+h;
							str=str+":"+minu+":"+sec;
							message.obj=str;

						}
					}
					handler.sendMessage(message);
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the timers; onResume starts them again on return.
		working=false;
		DialogUtils.closeDialog(loading);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same stop steps as onStop, so the clock halts as soon as the screen loses focus.
		working=false;
		DialogUtils.closeDialog(loading);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Timers stopped on leaving the screen start again from the current time; a timer started
		// later (data loaded, or the first offline answer) runs as well.
		if (!working){
			working=true;
			// Raising the counter makes any old Runnable still sleeping exit. A new clock starts
			// only when pages are loaded and the exam is unfinished, and an offline exam also
			// needs a start time.
			timerRun++;
			boolean online=!TextUtils.equals(type,"offLine");
			if (status<2 && !list.isEmpty() && (online || !TextUtils.isEmpty(ExamStart))){
				calculateTime();
				new Thread(online ? (Runnable) new MyThread(this) : new OffThread(this)).start();//子线程计时
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared audio player is released when the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (InstancePlayer.getInstance()!=null){
			InstancePlayer.getInstance().release();
		}
	}
}
