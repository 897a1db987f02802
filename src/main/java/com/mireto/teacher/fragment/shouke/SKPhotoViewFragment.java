/*
 * Shows the host activity's image or image group in a ViewPager and sends the teacher's page turns
 * and vertical swipes as JSON commands to the classroom channel. ShoukeActivity supplies the data,
 * either a URL list for a group or else a single resource path, and also forwards the touch
 * events. loadImage reads that data on first view creation and again on refreshData, then
 * setImageBrowse resets the pager to its first page. Page changes send "pre" or "next", and swipes
 * send "scrollUp" or "scrollDown", each with the current resId and group flag.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mireto.R;
import com.mireto.common.adapter.MyPhotoViewAdapter;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.entity.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class SKPhotoViewFragment extends Fragment implements ViewPager.OnPageChangeListener{

	private Context mContext;
	private View view;
	private TextView hint;
	private ViewPager vp;
	private ImageView imv_up,imv_down;
	private AnimationSet anim_up;
	private AnimationSet anim_down;
	private MyPhotoViewAdapter adapter;
	private ShoukeActivity act;
	private Handler handler = new Handler();
	private String resId;
	private List<String> images;
	private boolean isGroup;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a ShoukeActivity, or this cast throws; every later call goes through
		// act.
		act=(ShoukeActivity) getActivity();
		this.mContext=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// The inflated view is cached, so initView, with its adapter setup and listener
		// registration, runs once per fragment instance even if onCreateView is called again.
		if(null==view){
			view=inflater.inflate(R.layout.tea_f_sk_photo_view, container,false);
			initView();
		}		
		return view;
	}

	private void initView() {
		hint=(TextView)view.findViewById(R.id.edu_f_photo_hint);
		vp=(ViewPager)view.findViewById(R.id.edu_f_photo_viewpager);
		imv_up = (ImageView) view.findViewById(R.id.img_up);
		imv_down = (ImageView) view.findViewById(R.id.img_down);
		anim_up = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.edu_up_anim);
		anim_down = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.edu_down_anim);
		adapter=new MyPhotoViewAdapter(mContext);
		vp.setAdapter(adapter);
		vp.addOnPageChangeListener(this);
		loadImage();
		act.registerMyOnTouchListener(mTouchListener);
	}
	
	public void refreshData(){
		loadImage();
		act.registerMyOnTouchListener(mTouchListener);
	}
	/**
	 * Holds the group's models so onPageSelected can map a page position to its resId. It is only
	 * replaced when a non-empty list arrives.
	 */
	private List<PhotoModel> mDatas=new ArrayList<PhotoModel>();
	private void loadImage(){
		//判断是多图还是单图
		if (act.getUrlList()!=null&&!act.getUrlList().isEmpty()) {
			mDatas.clear();
			mDatas.addAll(act.getUrlList());
		}
		if (!TextUtils.isEmpty(act.getResId())) {
			resId=act.getResId();
		}
		if (images==null) {
			images=new ArrayList<>();
		}
		images.clear();
		// A non-empty URL list wins over the single resource. If neither is present, images is
		// left empty, setImageBrowse is not called, and isGroup keeps its old value.
		if (act.getUrlList()!=null&&!act.getUrlList().isEmpty()) {
			isGroup=true;
			List<String> urlList=new ArrayList<>();
			for(PhotoModel child:act.getUrlList()){
				urlList.add(child.getUrl());	
			}
			images.addAll(urlList);
			setImageBrowse(images, 0);
		}else if (act.getResource()!=null&&!TextUtils.isEmpty(act.getResource().getFullPath())) {
			isGroup=false;
			images.add(act.getResource().getFullPath());
			setImageBrowse(images, 0);
		}
	}
	public void setImageBrowse(List<String> images, int position) {
		// The listener is detached while jumping to item 0, so this programmatic move does not
		// trigger onPageSelected and broadcast a page turn. lastValue is then reset to match.
		vp.removeOnPageChangeListener(this);
		vp.setCurrentItem(0);
		vp.addOnPageChangeListener(this);
		lastValue=0;
		adapter.setDatas(images);
		// position only drives the hint text, since the pager itself is always reset to item 0.
		// For example, 3 images and position 0 give "1/3".
		hint.setText((position+1)+"/"+images.size());
	}
	
	private float mDownPosX = 0, mDownPosY = 0;
	//触摸监听
	private ShoukeActivity.MyOnTouchListener mTouchListener = new ShoukeActivity.MyOnTouchListener() {
		@Override
		public boolean onTouch(MotionEvent ev) {
			float x = ev.getX();  
			float  y = ev.getY();
			int action = ev.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				mDownPosX = x;
				mDownPosY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Screen y grows downward, so a positive value means the finger moved down, which
				// calls setScrollUp. A swipe counts only if it started more than 80dp from the
				// left edge and moved over 50 px vertically. For example, down at y=200 and up at
				// y=270 gives 70, which calls setScrollUp.
				float ACTION_Y = y-mDownPosY;
				if (mDownPosX>DensityUtil.dip2px(mContext, 80)) {
					if (ACTION_Y>50) {
						setScrollUp();
					}else if (ACTION_Y<-50) {
						setScrollDown();
					}
				}
				break;
			}
			return false;
		}
	};
	private void setScrollDown() {
		// Flashes the up arrow, sends "scrollDown", then hides the arrow again after 300 ms via
		// the handler.
		imv_up.setAnimation(anim_up);
		anim_up.start();
		imv_up.setVisibility(View.VISIBLE);
		Command command=new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "scrollDown");
		Remarks remarks=new Remarks(0, 50, "image", resId);
		remarks.setGroup(isGroup);
		command.setRemarks(remarks);
		EchoModel echoModel=new EchoModel(SpaceUtil.classRoomId, "", command);
		// HTML escaping is disabled so characters such as <, > and & in ids or paths stay literal
		// in the JSON.
		String objStr=new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
		SpaceUtil.pushMessage("/app/command", objStr);
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				imv_up.clearAnimation();
				imv_up.setVisibility(View.INVISIBLE);
			}
		}, 300);
	}
	private void setScrollUp() {
		// This mirrors setScrollDown, using the down arrow and the "scrollUp" action.
		imv_down.setAnimation(anim_down);
		anim_down.start();
		imv_down.setVisibility(View.VISIBLE);
		Command command=new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "scrollUp");
		Remarks remarks=new Remarks(0, 50, "image", resId);
		remarks.setGroup(isGroup);
		command.setRemarks(remarks);
		EchoModel echoModel=new EchoModel(SpaceUtil.classRoomId, "", command);
		String objStr=new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
		SpaceUtil.pushMessage("/app/command", objStr);
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				imv_down.clearAnimation();
				imv_down.setVisibility(View.INVISIBLE);
			}
		}, 300);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registrations made in initView and refreshData, so the activity stops
		// forwarding touches once the fragment is destroyed.
		act.unregisterMyOnTouchListener(mTouchListener);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if (isGroup&&!mDatas.isEmpty()) {
			// Guards against the pager showing more pages than mDatas holds, which would make get
			// throw.
			if (position<=(mDatas.size()-1)) {
				resId=mDatas.get(position).getResId();
			}
		}		
		hint.setText((position+1)+"/"+images.size());
		// The direction comes from comparing with the last page. For example, moving from page 2
		// to page 1 sets statu to 1 and sends "pre". statu stays 0, and nothing is sent, until the
		// first real change.
		if (lastValue>position) {
			statu=1;
		}else if (lastValue<position) {
			statu=2;
		}
		lastValue=position;
		if (statu==0) {
			return;
		}
		Command command;
		if (statu==1) {
			command=new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "pre");
		}else {
			command=new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "next");
		}
		Remarks remarks=new Remarks(0, 50, "image", resId);
		remarks.setGroup(isGroup);
		command.setRemarks(remarks);
		EchoModel echoModel=new EchoModel(SpaceUtil.classRoomId, "", command);
		String objStr=new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
		SpaceUtil.pushMessage("/app/command", objStr);
	}
	/**
	 * The last selected page. It is reset to 0 by setImageBrowse whenever the image set is
	 * reloaded.
	 */
	private int lastValue=0;
	private int statu=0;//0未翻页,1上一页,2下一页

}
