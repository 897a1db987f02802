/*
 * Shows a popup after a speech evaluation finishes and uploads the result. setDatas takes a
 * RecordResult and picks a handler by core type; the handler fills a horizontal list of sub-scores
 * and the total, then rebuilds the engine result as a nested VoiceTestStudent tree and posts it as
 * JSON. One instance is reused: the constructor inflates the layout and builds the PopupWindow
 * once, and each setDatas call overwrites total, the score list and the recording used by the
 * replay button. Showing dims the host window to 0.7 alpha, and every dismissal restores it and
 * reports total to the dismiss callback.
 */
package com.mireto.student.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.VoiceAttResult;
import com.mireto.common.model.VoiceDetail;
import com.mireto.common.model.VoicePaResult;
import com.mireto.common.model.VoiceParaResult;
import com.mireto.common.model.VoicePhone;
import com.mireto.common.model.VoiceResult;
import com.mireto.common.model.VoiceWord;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PhoneUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.RecordResult;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.MiniSingleAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.VoiceChild;
import com.mireto.teacher.entity.VoiceTestStudent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 测评完成的弹窗
 * 
 */
public class RecordResultPop {
	/**
	 * Application context, used for the adapter, toasts, network checks and replay; the activity
	 * itself in act is kept for window attributes and the finishing checks.
	 */
	private Context mContext;
	private TextCallBackListener dismissCallBack;

	/**
	 * The host window's own attributes object: alpha is changed here and written back with
	 * setAttributes to dim or undim the activity.
	 */
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private View contentView;
	private PopupWindow popWind;
	/**
	 * Written by the deal* handlers and reset to 0 by setDatas; read by the dismiss listener and
	 * by the upload success handler.
	 */
	private int total;// 最终的综合分
	private MiniSingleAdapter adapter;
	private RecyclerView rv_single;// 打分项的列表
	private TextView tv_total;
	private ImageView btnReplay;
	private CoreType coretype;// 测评类型
	private LinearLayout ll_total;
	/**
	 * The recording the replay button plays; while it is null, clicks only flip isReplaying.
	 */
	private RecordFile lastRecordFile;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Flipped by each click before replay() reads it, and cleared when playback ends by itself.
	 */
	private boolean isReplaying = false;
	private String refText;
	private TeachActivity act;
	/**
	 * Item the recording belongs to; when null the upload is skipped, and a successful upload
	 * updates it.
	 */
	private ReadInfoP para;

	/**
	 * Single list shared with the adapter: handlers clear and refill it, then hand it back through
	 * adapter.setDatas.
	 */
	private List<CheckEntity> datas = new ArrayList<>();
	private CoreService service = CoreService.getInstance();

	/**
	 * The layout is inflated with a null root, so the PopupWindow size is set explicitly in
	 * initPopWindow. Screen size is read once here for setWidth and showAsDropDown.
	 */
	public RecordResultPop(TeachActivity act) {
		this.act = act;
		this.mContext = act.getApplicationContext();
		lp = act.getWindow().getAttributes();
		inflater = LayoutInflater.from(act);
		contentView = inflater.inflate(R.layout.edu_v_record_result, null);
		screenWidth = act.getResources().getDisplayMetrics().widthPixels;
		screenHeight = act.getResources().getDisplayMetrics().heightPixels;
		initViews();
		initPopWindow();
	}

	private void initViews() {
		btnReplay = (ImageView) contentView.findViewById(R.id.btnReplay);
		rv_single = (RecyclerView) contentView.findViewById(R.id.edu_f_statis_recyclerview);
		// The score list scrolls horizontally on its own inside the popup rather than taking part
		// in nested scrolling.
		rv_single.setHasFixedSize(true);
		rv_single.setNestedScrollingEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_single.setLayoutManager(layoutManager);
		adapter = new MiniSingleAdapter(mContext, datas);
		rv_single.setAdapter(adapter);
		ll_total = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_total);
		tv_total = (TextView) contentView.findViewById(R.id.edu_v_record_total);
		// The flag flips before replay() reads it: the first click makes it true and starts
		// playback, the next makes it false and stops it.
		btnReplay.setOnClickListener(new View.OnClickListener() {
           @Override
			public void onClick(View v) {
				isReplaying = !isReplaying;
				replay();
			}
		});
	}

	private void initPopWindow() {
		// Focusable, full width, with height wrapping the content.
		popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// On older Android releases a PopupWindow only closes on outside touches or back when it
		// has a background drawable, so an empty one is set.
		popWind.setBackgroundDrawable(new ColorDrawable());
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
		// Runs on every dismissal path (outside touch, back key, or dismiss()), so the window
		// alpha is always restored and the callback receives the latest total.
		popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				act.getWindow().setAttributes(lp);
				if (dismissCallBack != null) {
					dismissCallBack.onSuccess(total);
				}
			}
		});
	}

	/**
	 * 回放录音
	 */
	private void replay() {
		// With no recording nothing plays, though the click has already toggled isReplaying.
		if (lastRecordFile != null) {
			if (isReplaying) {
				btnReplay.setImageResource(R.mipmap.edu_replay_playing);
				replayStart();
			} else {
				replayStop();
			}
		}
	}

	/**
	 * The listener resets the flag and icon when playback completes, so the next click starts
	 * playback again instead of stopping it.
	 */
	private void replayStart() {
		File audioFile = lastRecordFile.getRecordFile();
		service.replayStart(mContext, audioFile, new OnReplayListener() {
			@Override
			public void onError(int coreErrorCode, ErrorCode.ErrorMsg msg) {
			}

			@Override
			public void onAfterReplay(int coreErrorCode) {
				isReplaying = false;
				btnReplay.setImageResource(R.mipmap.edu_replay_stop);
			}

			@Override
			public void onBeforeReplay(long duration) {
			}
		});
	}

	private void replayStop() {
		service.replayStop();
		btnReplay.setImageResource(R.mipmap.edu_replay_stop);
	}

	/**
	 * 获取测评分数
	 */
	public void setDatas(RecordResult result) {
		refText = result.getRefText();
		lastRecordFile = result.getLastRecordFile();
		coretype = result.getCoretype();
		para = result.getPara();
		String jsonResult = result.getJsonStr();
		// The previous score is cleared first: on an engine error (no speech recorded, for
		// example) the handlers below return early, and this recording shows no score.
		total = 0;
		tv_total.setText("");
		datas.clear();
		adapter.setDatas(datas);
		if (coretype == CoreType.en_pred_score) {
			// 英文段落
			dealParagraph(jsonResult);
		} else if (coretype == CoreType.en_sent_score) {
			// 英文句子
			dealSentence(jsonResult);
		} else if (coretype == CoreType.en_word_score) {
			// 英文单词
			dealWord(jsonResult);
		} else {
			// 中文语音评测(句子和段落)
			dealCnParagraph(jsonResult);
		}
	}

	/**
	 * 英文发音，遍历phone
	 *
	 * @param jsonResult
	 */
	private void dealWord(String jsonResult) {
		// If parsing returns null, nothing is shown: unlike the sentence handler, no zero rows are
		// added.
		VoiceResult voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
		if (voiceResult != null) {
			// When the result carries an error, the method returns early and shows no score.
			if(!TextUtils.isEmpty(voiceResult.getError())){
				return;
			}
			VoiceAttResult result = voiceResult.getResult();
			total = result.getOverall();
			// 遍历phone
			List<VoiceDetail> detailList = result.getDetails();
			datas.clear();
			if (detailList != null && !detailList.isEmpty()) {
				// Only the first detail's phones become rows; each row has an empty label and an
				// icon looked up by the phone text.
				List<VoicePhone> phones = detailList.get(0).getPhone();
				if (phones != null) {
					for (VoicePhone phone : phones) {
						// 图标
						int resId = PhoneUtil.getInstance().getResId(phone.getCharStr());
						CheckEntity entity = new CheckEntity("", resId);
						entity.setScore(phone.getScore());
						datas.add(entity);
					}
				}
			}
			// Only this handler sets the adapter's word flag to true; every other handler sets it
			// to false.
			adapter.setInit(false);
			adapter.setWord(true);
			adapter.setDatas(datas);
			tv_total.setText("" + total);
			btnReplay.setVisibility(View.VISIBLE);
			btnReplay.setClickable(true);
			// A failure while building the upload JSON is caught here, so the score stays on
			// screen and only the upload is skipped.
			try {
				String objStr = getWordJson(result);
				saveResult(objStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 英文句子
	 */
	private void dealSentence(String jsonResult) {
		VoiceResult voiceResult = null;
		// The engine can send "phone" as an empty object where the model expects a list; Gson
		// cannot read an object into a List, so the exact text {}, is rewritten to an empty array.
		// Example: "phone":{},"score":80 becomes "phone":[],"score":80. A {} not followed by a
		// comma is left as it is.
		String emptyPhone = "\"phone\":{},";
		if (jsonResult.contains(emptyPhone)) {
			jsonResult = jsonResult.replace(emptyPhone, "\"phone\":[],");
			voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
		} else {
			voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
		}
		if (voiceResult != null) {
			if(!TextUtils.isEmpty(voiceResult.getError())){
				return;
			}
			VoiceAttResult result = voiceResult.getResult();
			total = result.getOverall();
			int integrity = result.getIntegrity();
			int fluency = result.getFluencyScore();
			int pron = result.getPron();
			datas.clear();
			datas.add(new CheckEntity("发音得分", (float) pron));
			datas.add(new CheckEntity("完整度", (float) integrity));
			datas.add(new CheckEntity("流利度", (float) fluency));
			adapter.setInit(false);
			adapter.setWord(false);
			adapter.setDatas(datas);
			tv_total.setText("" + total);
			btnReplay.setVisibility(View.VISIBLE);
			btnReplay.setClickable(true);
			try {
				String objStr = getSentenceJson(result);
				saveResult(objStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			datas.clear();
			datas.add(new CheckEntity("发音得分", 0));
			datas.add(new CheckEntity("完整度", 0));
			datas.add(new CheckEntity("流利度", 0));
			adapter.setInit(false);
			adapter.setWord(false);
			adapter.setDatas(datas);
			tv_total.setText("" + 0);
		}
	}

	/**
	 * 英文段落
	 */
	private void dealParagraph(String jsonResult) {
		// Paragraph JSON is accepted only if both key names appear anywhere in the text; otherwise
		// zero rows are shown. If it then fails to parse, nothing is shown.
		if (jsonResult.contains("applicationId") && jsonResult.contains("recordId")) {
			VoiceParaResult voiceResult = Convert.fromJson(jsonResult, VoiceParaResult.class);
			if (voiceResult != null) {
				if(!TextUtils.isEmpty(voiceResult.getError())){
					return;
				}
				VoicePaResult result = voiceResult.getResult();
				total = result.getOverall();
				int integrity = result.getIntegrity();
				int fluency = result.getFluency();
				int pron = result.getPron();
				datas.clear();
				datas.add(new CheckEntity("发音得分", (float) pron));
				datas.add(new CheckEntity("完整度", (float) integrity));
				datas.add(new CheckEntity("流利度", (float) fluency));
				adapter.setInit(false);
				adapter.setWord(false);
				adapter.setDatas(datas);
				tv_total.setText("" + total);
				btnReplay.setVisibility(View.VISIBLE);
				btnReplay.setClickable(true);
				try {
					String objStr = getParaJson(result);
					saveResult(objStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			datas.clear();
			datas.add(new CheckEntity("发音得分", 0));
			datas.add(new CheckEntity("完整度", 0));
			datas.add(new CheckEntity("流利度", 0));
			adapter.setInit(false);
			adapter.setWord(false);
			adapter.setDatas(datas);
			tv_total.setText("" + 0);
		}
	}

	/**
	 * 中文段落/句子
	 *
	 * @param jsonResult
	 */
	private void dealCnParagraph(String jsonResult) {
		VoiceResult voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
		if (voiceResult != null) {
			if(!TextUtils.isEmpty(voiceResult.getError())){
				return;
			}
			VoiceAttResult result = voiceResult.getResult();
			int tone = result.getTone();
			int fluency = result.getFluencyScore();
			int pron = result.getPron();
			total = result.getOverall();
			datas.clear();
			datas.add(new CheckEntity("发音得分", (float) pron));
			datas.add(new CheckEntity("声调得分", (float) tone));
			// For cn_word_raw only two rows are shown and total is the overall score. Otherwise a
			// fluency row is added and total is the integer mean of overall and fluency, e.g. (85
			// + 90) / 2 = 87.
			if (coretype != CoreType.cn_word_raw) {// 单词没有流利度
				datas.add(new CheckEntity("流利度", (float) fluency));
				total = (result.getOverall() + fluency) / 2;
			}
			adapter.setInit(false);
			adapter.setWord(false);
			adapter.setDatas(datas);
			tv_total.setText("" + total);
			btnReplay.setVisibility(View.VISIBLE);
			btnReplay.setClickable(true);
			try {
				// Chinese results reuse the sentence tree builder.
				String objStr = getSentenceJson(result);
				saveResult(objStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			datas.clear();
			datas.add(new CheckEntity("发音得分", 0));
			datas.add(new CheckEntity("声调得分", 0));
			datas.add(new CheckEntity("流利度", 0));
			adapter.setInit(false);
			adapter.setWord(false);
			adapter.setDatas(datas);
			tv_total.setText("" + 0);
		}
	}

	/**
	 * 处理段落的整个json数据
	 *
	 * @param result
	 * @return
	 */
	private String getParaJson(VoicePaResult result) {
		// Builds a paragraph → sentence → word → phone tree. The third constructor argument is 100
		// for the root and 4 for every child here, while the other two builders pass 100
		// throughout.
		VoiceTestStudent model = new VoiceTestStudent("", "paragraph", 100, refText, result.getOverall(), result.getPron(), result.getIntegrity(), result
				.getAccuracy(), result.getFluency(), result.getRhythm(), true, 1.0f);
		List<VoiceChild> childList = new ArrayList<>();
		// The loops read the details, words and phns lists without null checks; an exception here
		// reaches the caller's catch, which skips the upload.
		for (VoiceDetail detail : result.getDetails()) {
			VoiceChild child = new VoiceChild("", "sentence", 4, detail.getText(), detail.getScore());
			List<VoiceChild> wordChildren = new ArrayList<>();
			for (VoiceWord word : detail.getWords()) {
				VoiceChild wordChild = new VoiceChild("", "word", 4, word.getText(), word.getScore());
				List<VoiceChild> phoneChildren = new ArrayList<>();
				for (VoicePhone phone : word.getPhns()) {
					VoiceChild phoneChild = new VoiceChild("", "phone", 4, phone.getCharStr(), phone.getScore());
					phoneChildren.add(phoneChild);
				}
				wordChild.setChildren(phoneChildren);
				wordChildren.add(wordChild);
			}
			child.setChildren(wordChildren);
			childList.add(child);
		}
		model.setChildren(childList);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String objStr = gson.toJson(model);
		return objStr;
	}

	private String getSentenceJson(VoiceAttResult result) {
		VoiceTestStudent model = new VoiceTestStudent("", "sentence", 100, refText, result.getOverall(), result.getPron(), result.getIntegrity(), result.getAccuracy
				(), result.getFluencyScore(), result.getRhythmScore(), true, 1.0f);
		List<VoiceChild> childList = new ArrayList<>();
		// Sentence results give one word per detail, read from charStr, with its phones under
		// getPhone.
		for (VoiceDetail detail : result.getDetails()) {
			VoiceChild child = new VoiceChild("", "word", 100, detail.getCharStr(), detail.getScore());
			List<VoiceChild> phoneChildren = new ArrayList<>();
			for (VoicePhone phone : detail.getPhone()) {
				VoiceChild phoneChild = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
				phoneChildren.add(phoneChild);
			}
			child.setChildren(phoneChildren);
			childList.add(child);
		}
		model.setChildren(childList);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String objStr = gson.toJson(model);
		return objStr;
	}

	private String getWordJson(VoiceAttResult result) {
		VoiceTestStudent model = new VoiceTestStudent("", "word", 100, refText, result.getOverall(), result.getPron(), result.getIntegrity(), result.getAccuracy
				(), result.getFluencyScore(), result.getRhythmScore(), true, 1.0f);
		// Any failure while listing phones is caught here, so the model is still serialized and
		// uploaded, just without children.
		try {
			List<VoiceChild> childList = new ArrayList<>();
			for (VoicePhone phone : result.getDetails().get(0).getPhone()) {
				VoiceChild child = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
				childList.add(child);
			}
			model.setChildren(childList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String objStr = gson.toJson(model);
		return objStr;
	}

	/**
	 * 上传测评数据
	 */
	private void saveResult(final String objStr) {
		// Offline: a toast is shown and the result is dropped, with no retry, and para is not
		// updated.
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		if(para==null){
			return;
		}
		HttpParams params = new HttpParams();
		// The user id comes from shared preferences; the answer field carries the JSON tree built
		// above.
		params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
		params.put("soundId", para.getId());
		params.put("answer", objStr);
		OkGo.<String>post("https://www.learnsite.example/resource/read/voice/answer")
				.cacheMode(CacheMode.NO_CACHE)
				.params(params)
				.execute(new EduCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						// When checkError reports an error, the response is ignored.
						boolean error = ConnectUtil.checkError(mContext, json, "");
						if(error){
							return;
						}
						// para is updated only if the body parses as a VoiceTestStudent. total is
						// read when the response arrives, not when the request was sent.
						VoiceTestStudent voiceTestStudent = Convert.fromJson(json, VoiceTestStudent.class);
						if(voiceTestStudent!=null){
							para.setFllowRead(false);
							para.setOverallScore(total);
						}

					}

					@Override
					public void onError(Response<String> response) {
						// Failure handling is left to EduCallback.
						super.onError(response);
					}
				});
	}

	/**
	 * 设置弹出窗的宽度(设置比例)
	 */
	public void setWidth(double scale) {
		// Width is a fraction of the screen width, e.g. 1080 px × 0.8 = 864 px.
		int width = (int) ((double) screenWidth * scale);
		popWind.setWidth(width);
	}

	/**
	 * Does nothing if the activity is finishing; otherwise it dims the window first, as
	 * showAtLocation does.
	 */
	public void showAsDropDown(View anchor) {
		if (act.isFinishing()) {
			return;
		}
		lp.alpha = 0.7f;
		act.getWindow().setAttributes(lp);
		//1. anchor 下边缘到达屏幕底部的距离
		int[] view_location = new int[2];
		anchor.getLocationOnScreen(view_location);
		// Space between the anchor's bottom edge and the screen bottom, e.g. 1920 − 1500 (anchor
		// top) − 100 (anchor height) = 320 px.
		int available_bottom_height = screenHeight - view_location[1]
				- anchor.getHeight();

		//2. contentViewHeight
		//LayoutParams.WRAP_CONTENT is special, so we need measure real dimensions of content view
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int contentViewHeightAndPadding = contentView.getMeasuredHeight()
				+ DensityUtil.dip2px(mContext, 10);

		// If the content plus 10 dp does not fit, the negative y offset lifts the popup. Example:
		// 500 px needed and 320 px free gives an offset of −180, so the popup ends 10 dp above the
		// screen bottom.
		if (contentViewHeightAndPadding > available_bottom_height) {
			popWind.showAsDropDown(anchor, 0,
					available_bottom_height - contentViewHeightAndPadding);
		} else {
			popWind.showAsDropDown(anchor);
		}
	}

	/**
	 * Pins the popup to the bottom of the parent's window with no offset, dimming the activity
	 * only while it is not finishing.
	 */
	public void showAtLocation(View parent) {
		if (!act.isFinishing()) {
			lp.alpha = 0.7f;
			act.getWindow().setAttributes(lp);
			popWind.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Setting alpha here is repeated by the dismiss listener, which also fires the callback.
	 */
	public void dismiss() {
		lp.alpha = 1f;
		act.getWindow().setAttributes(lp);
		popWind.dismiss();
	}

	public boolean isShowing() {
		return popWind.isShowing();
	}

	/**
	 * The listener receives total through onSuccess whenever the popup closes.
	 */
	public void setDismissCallBack(TextCallBackListener listener) {
		this.dismissCallBack = listener;
	}

	/**
	 * Exposes the underlying window so callers can adjust it beyond the helpers here.
	 */
	public PopupWindow getPopWind() {
		return popWind;
	}

}
