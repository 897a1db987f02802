/*
 * Composes a post that shares a `ShareEntity` passed in the intent extra "target", shows a preview
 * of it, and sends it to a chosen scope. `initView` fills the preview and seeds the scope list
 * with a personal entry. `initData` replaces that list with the server's scopes, grouped and
 * ordered by `sort`. A choice in the dropdown sets `currentCheck` and `type`, which `getScopeJson`
 * and the refresh event read when `publicDynamic` posts. On status 200 it records a point,
 * finishes the activity and posts a `RefreshEvent`.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.entity.UserOrgan;
import com.mireto.parent.view.SpaceDropView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class ShareFragment extends Fragment{
	private View view;
	private SpaceCommonActivity act;
	private Context mContext;
	private ImageView imv_back;
	private TextView tv_right;
	private EditText et_content;
	private TextView tv_publicTo;

	/**
	 * Stays null until the user picks a scope; `getScopeJson` then falls back to the personal
	 * scope.
	 */
	private CheckEntity currentCheck;
	private ArrayList<CheckEntity> sendList = new ArrayList<>();
	private SpaceDropView sendToPop;
	/**
	 * Defaults to 1 to match the personal scope, and is carried in the `RefreshEvent` after a
	 * successful post.
	 */
	private int type = 1;
	private ShareEntity shareEntity;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		act = (SpaceCommonActivity) getActivity();
		mContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.parent_f_select_share, container, false);
			initView();
		}
		return view;
	}

	private void initView() {
		LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_share_head);
		((TextView)ll_headview.findViewById(R.id.edu_f_ass_title)).setText("新鲜事");
		imv_back = (ImageView)ll_headview.findViewById(R.id.edu_f_ass_back);
		tv_right = (TextView) ll_headview.findViewById(R.id.edu_f_ass_right);
		tv_right.setText("发布");
		StatusBarUtil.setPaddingSmart(mContext, ll_headview);

		et_content = (EditText) view.findViewById(R.id.edu_f_public_content);
		tv_publicTo = (TextView)view.findViewById(R.id.edu_f_transmit_to);

		// Only index 0 (`colorPrimary`) is read, falling back to green, and the array is recycled
		// at once as `TypedArray` requires.
		TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
		int pressColor = typedArray.getColor(0, Color.GREEN);
		typedArray.recycle();
		// 个人 关联空间
		sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext,"userId"), "个人空间","1"));
		sendToPop = new SpaceDropView(act,sendList,pressColor);
		sendToPop.setWidth(150);

		ImageView imv_block = (ImageView)view.findViewById(R.id.edu_v_ash_block_image);
		TextView tv_block = (TextView) view.findViewById(R.id.edu_v_ash_block_content);

		shareEntity = (ShareEntity) act.getIntent().getSerializableExtra("target");
		if(shareEntity != null) {
			String attType = shareEntity.getAttType();
			// For "baiduDoc" the icon comes from the document's own type instead of the generic
			// attType.
			if(!TextUtils.equals(attType, "baiduDoc")) {
				imv_block.setImageResource(Dictionary.getResImage(attType));
			}else {
				String type = shareEntity.getBaiduDocType();
				imv_block.setImageResource(Dictionary.getResImage(type));
			}

			String title = shareEntity.getTitle();
			// An empty title falls back to the entity's content, and the text then goes through
			// `dealContent` for display.
			if(TextUtils.isEmpty(title)) title = shareEntity.getContent();
			String result = dealContent(title);
			tv_block.setText(result);
		}

		initData();
		setClick();
	}

	private String dealContent(String contentO) {
		String content = contentO;
		// Turns stored markers into readable text. "[space]" becomes a drawn blank, and the media
		// markers become short labels.
		content = content.replace("[space]"," __________ ");
		content = content.replace(":img","图片");
		content = content.replace(":voice","音频");
		content = content.replace(":video","视频");

		return content;
	}

	private void initData() {
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String url = "https://www.learnspace.example/api/space/msg/organ?userId="+SharedPreferencesUtil.getString(mContext,"userId");
		OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
				.execute(new EduCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						boolean error = ConnectUtil.checkError( mContext,json,"");
						if( error ) return;
						List<UserOrgan> list = Convert.jsonToList(json, UserOrgan[].class);
						// The list is rebuilt from scratch: the personal entry, then every organ
						// whose type is not "3".
						sendList.clear();
						// 个人 关联空间
						sendList.add(new CheckEntity(SharedPreferencesUtil.getString(mContext,"userId"), "个人空间","1"));
						if(list != null && !list.isEmpty()) {
							for (UserOrgan child : list) {
								if(!TextUtils.equals("3",child.getType())) {
									sendList.add(new CheckEntity(child.getId(), child.getName(),child.getType()));
								}
							}
						}
						// Regrouping through `sort` orders entries by `getNickName()` as strings,
						// so "1" comes before "2". String order also puts "10" before "2".
						Map<String, ArrayList> map = sort(sendList);
						sendList.clear();
						for (String key : map.keySet()) {
							ArrayList child = map.get(key);
							sendList.addAll(child);
						}
						sendToPop.setDatas(sendList);
					}
				});
	}


	public Map<String, ArrayList> sort(ArrayList list) {
		TreeMap<String, ArrayList> tm = new TreeMap<>();
		for (int i = 0; i < list.size(); i++) {
			//list里面放的是CheckEntity类型的数据,按nickName分组
			CheckEntity s = (CheckEntity) list.get(i);
			// Entries with the same key share one list in insertion order. The `TreeMap` keeps the
			// keys ascending.
			if (tm.containsKey(s.getNickName())) {//如果已经包含有该分组的列表
				ArrayList group = tm.get(s.getNickName());
				group.add(s);
			} else {//如果没有该分组的列表
				ArrayList tem = new ArrayList();
				tem.add(s);
				tm.put(s.getNickName(), tem);
			}
		}
		return tm;
	}

	private void setClick() {
		imv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInput();
				act.finish();
			}
		});

		tv_publicTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToPop.showAsDropDown(v);
			}
		});
		sendToPop.setCallback(new PopCallBackListener() {
			@Override
			public void onSuccess(CheckEntity entity) {
				if(entity != null){
					tv_publicTo.setText(entity.getName());
					currentCheck = entity;
					// `getNickName()` must hold an integer string, because it is parsed here and
					// again in `getScopeJson`.
					type = Integer.valueOf(currentCheck.getNickName());
				}
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs the target from the intent. Without it, the button does nothing.
				if(shareEntity != null) {
					publicDynamic();
				}
			}
		});
	}

	private void publicDynamic() {
		if(!ConnectUtil.isNetworkConnected(mContext)){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String content = "";
		if(!TextUtils.isEmpty(et_content.getText())){
			// Empty input posts an empty message. Otherwise the text is trimmed.
			content = et_content.getText().toString().trim();
		}
		String json = getScopeJson();
		String extJson = shareEntity.toString();
		String url = "https://www.learnspace.example/api/space/msg/add";
		HttpParams params = new HttpParams();
		params.put("type","moments");
		params.put("msgText",content);
		params.put("msgExt",extJson);
		// `msgExt` carries the shared entity's `toString()` form, and `ifShared` marks the post as
		// a share.
		params.put("ifShared", 1);
		params.put("scopeJson",json);
		OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params)
				.execute(new EduCallback<String>() {
					@Override
					public void onSuccess(Response<String> response) {
						String json = response.body();
						boolean error = ConnectUtil.checkError( mContext,json,"");
						if( error) {
							ToastUtil.showShortToast("发布失败");
							EloadingDialog.cancle();
							return;
						}
						CommonResult result = Convert.fromJson(json,CommonResult.class);
						if(result != null) {
							// A parsed result with any status other than 200 shows no toast and
							// only closes the dialog.
							if(result.getStatus() == 200) {
								// 发布成功 埋点 看看自己发布了没有
								ToastUtil.showShortToast("发布空间动态成功");
								hideInput();
								String attType = shareEntity.getAttType();
								// The point is recorded under the resolved type: the document type
								// for "baiduDoc", and `questionId` as the resource for "question".
								if(TextUtils.equals(shareEntity.getAttType(),"baiduDoc")) {
									attType = shareEntity.getBaiduDocType();
								}
								String resId = shareEntity.getResId();
								if(TextUtils.equals(attType,"question")){
									resId = shareEntity.getQuestionId();
								}
								PointUtils.recordPoint(mContext, "s", attType, resId);
								act.finish();
								// `type` here is the last scope chosen in the dropdown, or 1 if
								// none was chosen.
								EventBus.getDefault().post(new RefreshEvent(true,type));
							}
						}else {
							ToastUtil.showShortToast("发布失败");
						}
						EloadingDialog.cancle();
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						ToastUtil.showShortToast("发布失败");
						EloadingDialog.cancle();
					}
				});
	}

	private String getScopeJson() {
		JsonArray array = new JsonArray();
		JsonObject object = new JsonObject();
		// Builds a one-element array. With no selection and userId "u1", the result is
		// `[{"scopeType":1,"scopeId":"u1"}]`.
		if(currentCheck == null) {
			object.addProperty("scopeType", 1);
			object.addProperty("scopeId", SharedPreferencesUtil.getString(mContext,"userId"));
		}else {
			object.addProperty("scopeType", Integer.valueOf(currentCheck.getNickName()));
			object.addProperty("scopeId", currentCheck.getId());
		}
		array.add(object);
		return array.toString();
	}

	public void hideInput(){
		// The guard lets this run before the fragment is attached or its view is built.
		if(mContext != null&&et_content != null) {
			SoftInputUtil.hideSoftInput(mContext, et_content);
		}
	}

}
