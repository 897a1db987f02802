/*
 * Shows one question read-only in the host activity and lets the user share it. The view is built
 * once, reading the id from the intent extra "questionId", and `initData` fetches the question. On
 * a good reply `dealModel` fills the shared views: the title, the stem text, then either the
 * options list or the blank rows chosen by question type. It then fills the correct-answer panel
 * and wires the share icon. The share icon opens `SharePop` with a `ShareEntity` whose attType is
 * "question".
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.student.adapter.SelectTestAdapter;
import com.mireto.student.entity.SelectTestEntity;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.student.entity.StuQueResource;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.student.view.FixedEditText;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.HWQuestionModel;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends Fragment{
	private View view;
	private SpaceCommonActivity act;
	private Context mContext;
	private TextView tv_right;
	private ImageView imv_back;
	private TextView tv_typeName;
	private TextView tv_content;
	private LinearLayout ll_container;

	private ListView listView;
	private LinearLayout ll_answer;

	private List<SelectTestEntity> listData = new ArrayList<>();
	private LinearLayout ll_correct;
	private TextView tv_correct;
	private ImageView imv_omit;
	private String questionId;
	private ScrollView scrollview;
	private SharePop sharePop;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a `SpaceCommonActivity`, because `initView` and the click handlers use
		// `act` for the intent and `finish()`.
		act = (SpaceCommonActivity) getActivity();
		mContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so `initView` (and so the request) runs only on the first
		// `onCreateView`, even if the fragment view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.stu_f_question_paper, container, false);
			initView();
		}
		return view;
	}

	private void initView() {
		LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_question_header);
		((TextView)ll_headview.findViewById(R.id.edu_v_headview_title)).setText("题目");
		imv_back = (ImageView)ll_headview.findViewById(R.id.edu_v_headview_back);
		tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);

		listView = (ListView) view.findViewById(R.id.edu_f_stu_que_list);
		tv_content = (TextView) view.findViewById(R.id.edu_f_stu_que_content);
		tv_typeName = (TextView)view.findViewById(R.id.edu_f_stu_que_title);
		imv_omit = (ImageView)view.findViewById((R.id.edu_f_stu_que_omit));
		ll_container = (LinearLayout)view.findViewById(R.id.edu_f_stu_que_ll_container);
		ll_answer = (LinearLayout)view.findViewById(R.id.edu_f_stu_que_ll_answer);
		ll_correct = (LinearLayout)view.findViewById(R.id.edu_f_stu_que_ll_corret);
		tv_correct = (TextView)view.findViewById(R.id.edu_f_correct_container);

		scrollview = (ScrollView)view.findViewById(R.id.edu_f_quesiton_scollview);
		ScrollToTop(scrollview);

		// `questionId` must be read before `initData`, which builds the request URL from it.
		questionId = act.getIntent().getStringExtra("questionId");
		sharePop = new SharePop(act);

		initData();
		setClick();
	}
	private void ScrollToTop(ScrollView convertView)
	{
		// `FOCUS_BEFORE_DESCENDANTS`, together with making the ScrollView itself focusable, lets
		// the ScrollView take focus ahead of its children. A child that gained focus would
		// otherwise pull the scroll position to itself.
		convertView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		convertView.setFocusable(true);
		convertView.setFocusableInTouchMode(true);
		/**防止页面加载完后出现ScrollView自动滑到子控件位置的尴尬情况*/
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so normal scrolling still works
				// after the focus request.
				v.requestFocusFromTouch();
				return false;
			}
		});
		convertView.scrollTo(0,0);
	}

	private void initData() {
		// With no network a toast is shown and no request is made, so the page stays empty.
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String url = "https://www.learnspace.example/api/question/get?id="+questionId;
		OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
				.execute(new EduCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						// When `checkError` reports an error, parsing is skipped and the views
						// stay unfilled.
						boolean error = ConnectUtil.checkError( mContext,json,"");
						if( error ) return;
						HWQuestionModel model = Convert.fromJson(json,HWQuestionModel.class);
						if( model != null) {
							dealModel(model);
						}
					}
				});
	}

	private void setClick() {
		imv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
	}

	private void dealModel(final HWQuestionModel entity) {
		// The adapter starts on the `listData` field, which is never filled. The `wrap*` methods
		// supply the real rows through `setDatas`.
		SelectTestAdapter adapter = new SelectTestAdapter(mContext,listData);
		listView.setAdapter(adapter);
		tv_typeName.setText(entity.getTypeName());

		String content = DensityUtil.strTrimBegin(entity.getContent());
		List<StuQueResource> resources = entity.getQuestionResources();
		// With attached resources, `SpannerUtil` builds the stem text, and the clickable movement
		// method lets spans in it respond to taps. Without resources, each "[space]" marker
		// becomes a drawn blank, e.g. "1+1=[space]" shows as "1+1= __________ ".
		if(!resources.isEmpty()) {
			tv_content.setClickable(true);
			tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
			SpannerUtil.dealContent(mContext, tv_content, resources, content);
		}else {
			if (content.contains("[space]")) {
				content = content.replace("[space]", " __________ ");
			}
			tv_content.setText(content);
		}
		// Type 1 and type 5 use the options list. Type 2 uses the answer block of blank rows. Any
		// other type leaves both views at their layout visibility.
		if(entity.getType() == 1) {
			listView.setVisibility(View.VISIBLE);
			ll_answer.setVisibility(View.GONE);
			wrapSelectTest(adapter,entity);
		} else if(entity.getType() == 2) {
			listView.setVisibility(View.GONE);
			ll_answer.setVisibility(View.VISIBLE);
			wrapFillBlank(ll_container, entity);
		} else if(entity.getType() == 5) {
			listView.setVisibility(View.VISIBLE);
			ll_answer.setVisibility(View.GONE);
			wrapBooleanTest(adapter, entity);
		}

		initComplete(entity);
		initOmit(entity);
	}


	private void wrapSelectTest(SelectTestAdapter adapter, HWQuestionModel entity) {
		List<SelectTestEntity> datas = new ArrayList<SelectTestEntity>();
		// `dealOptions` receives the adapter and the empty `datas` list. The check marks below
		// apply to whatever rows it placed in `datas`.
		SpannerUtil.dealOptions(mContext,adapter,entity,datas);
		if(entity.getStudentAnswerItems() == null||entity.getStudentAnswerItems().isEmpty()){
			return;
		}
		List<StuAnswerItem> stuAnswerItems = entity.getStudentAnswerItems();
		for(SelectTestEntity entityTest: datas){
			// Only the first student answer item is compared, so at most the option matching its
			// id is checked. Every other option is explicitly unchecked.
			if( TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(),entityTest.getId())){
				entityTest.setCheck(true);
			}else{
				entityTest.setCheck(false);
			}
		}
		adapter.setDatas(datas);
	}

	private void wrapFillBlank(LinearLayout ll_container, HWQuestionModel entity) {
		if(entity.getTcAnswerItemSet() != null) {
			// Clearing first keeps repeated loads from stacking extra rows.
			ll_container.removeAllViews();
			for (int i = 0; i < entity.getTcAnswerItemSet().size(); i++) {
				// Each answer item gets one 48dp single-line row labelled "(1)", "(2)" and so on.
				// The rows are disabled, so they only show the blanks and cannot be typed into.
				FixedEditText editText = new FixedEditText(mContext, "(" + (i + 1) + ")");
				editText.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 48)));
				editText.setTextSize(14);
				editText.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
				editText.setGravity(Gravity.CENTER_VERTICAL);
				editText.setBackgroundColor(Color.WHITE);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				editText.setLines(1);

				editText.setEnabled(false);

				ll_container.addView(editText);
			}
		}
	}

	/**
	 * Builds one list row per answer item with an empty index label. The rows are set on the
	 * adapter before marking, then set again once the first student answer's item is marked
	 * checked.
	 */
	private void wrapBooleanTest(SelectTestAdapter adapter, HWQuestionModel entity) {
		List<AnswerItem> answerItemVoList = entity.getTcAnswerItemSet();
		List<SelectTestEntity> datas = new ArrayList<SelectTestEntity>();
		for(AnswerItem item : answerItemVoList){
			SelectTestEntity entityTest = new SelectTestEntity();
			entityTest.setId(item.getId());
			entityTest.setContent(item.getItemContent());
			entityTest.setQueIndex("");
			datas.add(entityTest);
		}
		adapter.setDatas(datas);
		if(entity.getStudentAnswerItems()== null ||entity.getStudentAnswerItems().isEmpty()){
			return;
		}
		List<StuAnswerItem> stuAnswerItems = entity.getStudentAnswerItems();
		for(SelectTestEntity entityTest: datas){
			if( TextUtils.equals(stuAnswerItems.get(0).getAnswerItemId(),entityTest.getId())){
				entityTest.setCheck(true);
			}else{
				entityTest.setCheck(false);
			}
		}
		adapter.setDatas(datas);
	}

	private void initComplete(HWQuestionModel entity) {
		// The panel is shown even when no answer items exist; it then keeps whatever text it
		// already had.
		ll_correct.setVisibility(View.VISIBLE);

		if(entity.getTcAnswerItemSet() == null || entity.getTcAnswerItemSet().isEmpty()){
			return;
		}
		tv_correct.setText("");
		String str = "";
		List<AnswerItem> newList = new ArrayList<>();
		for(AnswerItem item : entity.getTcAnswerItemSet()){
			if(item.isIfRight()){
				newList.add(item);
			}
		}
		// If no item is flagged right, the text stays cleared.
		if(newList.size() == 0 ) return;

		// With one right item, type 1 shows the letter `Dictionary` maps from its index, and other
		// types show its content. With several, each becomes "(index)content" on its own line. For
		// example, items 1 "a" and 2 "b" build "(1)a\n(2)b\n", and the substring drops the final
		// newline.
		if(newList.size() == 1) {
			if(entity.getType() == 1) {
				str = Dictionary.getOptionABCD(newList.get(0).getItemIndex());
			}else {
				str = newList.get(0).getItemContent();
			}
		}else {
			for(AnswerItem child : newList){
				str = str+"("+child.getItemIndex()+")"+child.getItemContent()+"\n";
			}
			str = str.substring(0,str.length()-1);
		}
		tv_correct.setText(str);
	}

	private void initOmit(final HWQuestionModel entity) {
		imv_omit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareEntity shareEntity = new ShareEntity();
				// The question id is sent as a share target. `ShareFragment` then uses
				// `questionId` instead of `resId` when recording the share for attType "question".
				shareEntity.setQuestionId(entity.getId());
				shareEntity.setQuestionType(entity.getType());
				shareEntity.setTitle(entity.getContent());
				shareEntity.setAttType("question");
				sharePop.setTarget(shareEntity);
				sharePop.showAtLocation(view);
			}
		});
	}

}
