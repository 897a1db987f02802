/*
 * Shows one space post with its comment thread, lets the user comment, reply, delete comments and
 * delete the post, and is hosted only by SpaceCommonActivity, whose space id and scope type drive
 * every request. initView wires the views and adapter, computes the tile width, fires the first
 * load and installs listeners. Each load fetches one page of comments, together with the post
 * itself, from the comment-list endpoint. The post header is built once, guarded by isFirst, and
 * further requests fill in its avatar, pictures and videos. The fields pageNo, returnTop and
 * currentEntity carry state between the listeners and the network callbacks.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.common.view.ExpandablelistviewForScrollView;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.SpaceCommentExpandListAdapter;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.parent.entity.Scope;
import com.mireto.parent.entity.SimpleUserInfo;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.parent.view.BlockCard;
import com.mireto.parent.view.SpaceInputPop;
import com.mireto.parent.view.SpaceReplyPop;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.student.entity.EduResource;
import com.mireto.student.view.AdScrollView;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AppendRes;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.fragment.MyJzvdStd;
import com.mireto.teacher.view.CircleImageView;
import com.mireto.teacher.view.QQPop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpaceDetailFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach. It supplies the space id, the scope type, fragment
	 * switching and finish().
	 */
	private SpaceCommonActivity act;
	private LoadingHintView loading;
	/**
	 * The post as parsed by the first successful load. It stays null until then, and every click
	 * handler that needs it checks for null first.
	 */
	private SpaceDynamicModel currentModel;
	private SmartRefreshLayout refresh;
	private Context mContext;
    private CircleImageView imv_photo;
    private TextView tv_name, tv_time,tv_content,tv_commentNum,tv_goodNum;
    private ExpandablelistviewForScrollView listView;
	/**
	 * The comment list shared by reference with the adapter. Pages are appended to it, and it is
	 * cleared only when page 1 returns items.
	 */
	private List<SpaceCommentModel> datas = new ArrayList<>();
	private SpaceCommentExpandListAdapter adapter;
	/**
	 * pageNo is 1-based and is moved by refresh, load-more and stepBackPage. pageSize is sent
	 * unchanged with every request.
	 */
	private int pageNo=1,pageSize=20;
	private View view;
	private SpaceResCard spaceResCard;
	private BlockCard blockCard;
	/**
	 * Scope type read from the activity. The value 5 switches the header to scope-based name,
	 * photo and permissions, and makes the avatar open the public page.
	 */
	private int type;
	private AdScrollView scrollview;
	private SpaceReplyPop commentPop;
	private SpaceInputPop inputPop;
    /**
     * True until dealModel first runs. While true, initDatas shows the loading view and dealModel
     * rebuilds the header, so the header is built once per instance.
     */
    public boolean isFirst=true;
    /**
     * Comment the user is acting on. When null, submitted text becomes a new top-level comment;
     * otherwise it becomes a reply to this comment.
     */
    private SpaceCommentModel currentEntity;
    private QQPop qPop;
    private ImageView imv_back,imv_omit;
    /**
     * Pixel width of one media tile, computed by initGridView and passed to spaceResCard on every
     * redraw.
     */
    private int rawWidth;
	private String spaceId;
    /**
     * Whether dealDatas scrolls back to the top after binding. Refresh and new comments set it
     * true; load-more, replies and re-showing set it false.
     */
    private boolean returnTop = true;
    private LinearLayout ll_headview,ll_input;
    private TextView tv_Reply;
    /**
     * Video entries collected across all getVideoToRefresh responses, so that each response adds
     * to earlier ones instead of replacing them.
     */
    private List<AppendRes> videoDatas = new ArrayList<>();


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if another activity hosts this fragment.
		act = (SpaceCommonActivity)getActivity();
		this.mContext = context;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept, so initView, and with it the first load and the listener
		// setup, runs once per fragment instance even if the view is requested again.
		if (view == null) {
			view = inflater.inflate(R.layout.parent_f_space_detail, container, false);
			initView();
		}

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again, page 1 is reloaded without scrolling. isFirst
		// is already false, so only the counts and comments change, not the header.
		if(!hidden){
            pageNo = 1;
            returnTop = false;
            initDatas();
		}

	}

	/**
	 * Looks up the views and builds the adapter and popups, then computes the tile width, starts
	 * the first load and installs the listeners. rawWidth must be set before the load so that
	 * dealModel draws the cards at the right size, and setClick needs the adapter and popups to
	 * already exist.
	 */
	private void initView() {
	    ll_headview=view.findViewById(R.id.edu_f_space_detail_head);
        TextView tv_title=ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("详情");
        imv_back=ll_headview.findViewById(R.id.edu_v_headview_back);

	    StatusBarUtil.setPaddingSmart(mContext,ll_headview);

	    refresh=view.findViewById(R.id.edu_f_smart_refresh);
        loading=view.findViewById(R.id.edu_f_space_detail_loading);
        scrollview=view.findViewById(R.id.edu_f_space_detail_scrollview);
        imv_photo=view.findViewById(R.id.edu_i_imv_photo);
        tv_name=view.findViewById(R.id.edu_i_space_name);
        tv_time=view.findViewById(R.id.edu_i_space_time);
        tv_content=view.findViewById(R.id.edu_i_space_content);
        imv_omit=view.findViewById(R.id.edu_f_stu_space_omit);
        tv_commentNum=view.findViewById(R.id.edu_f_space_detail_comment_num);
        tv_goodNum=view.findViewById(R.id.edu_f_space_detail_good_num);
        listView=view.findViewById(R.id.edu_f_space_comment_list);
        adapter=new SpaceCommentExpandListAdapter(mContext,datas);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        ll_input=view.findViewById(R.id.edu_f_me_ll_input);
        tv_Reply=view.findViewById(R.id.edu_f_me_contact_msg);
        spaceResCard=view.findViewById(R.id.edu_v_space_res_card);
        blockCard=view.findViewById(R.id.edu_v_space_block_card);
        commentPop=new SpaceReplyPop(act);
        inputPop=new SpaceInputPop(act);
        type=act.getScopeType();

	    // The overflow menu holds a single entry, so any selection in it leads to deleteDynamic.
	    qPop=new QQPop(act);
        List<CheckEntity> list=new ArrayList<>();
        CheckEntity entity=new CheckEntity("删除");
        list.add(entity);
        qPop.setDatas(list);
	    initGridView();
		initDatas();
		setClick();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After rotation or a resize, the tile width is recomputed and the media card is redrawn
        // at the new size.
        super.onConfigurationChanged(newConfig);
        initGridView();
    }

    /**
     * Splits the screen width into equal tiles after subtracting the side margins. For example, a
     * 1080 px phone in portrait at density 3 gives (1080 - 120) / 3 = 320 px, and the same width
     * in the five-column case gives (1080 - 150) / 5 = 186 px, because of integer division.
     */
    private void initGridView(){
        if(mContext==null| act==null){
            return;
        }
        WindowManager windowManager = act.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int Width = metrics.widthPixels;
        // 手机竖屏三列，其余五列
        if(ScreenUtil.isPortrait(mContext)&&!ScreenUtil.isPadOnly(mContext)){
            rawWidth = (Width - DensityUtil.dip2px(mContext,40))/3;
        }else{
            rawWidth = (Width - DensityUtil.dip2px(mContext,50))/5;
        }
        // Before the first load there is no model to draw, so only the width is stored.
        if(currentModel!=null&&spaceResCard!=null){
            spaceResCard.initDatas(currentModel,rawWidth);
        }
    }

	/**
	 * Loads one page of comments for the activity's space id. The same response also carries the
	 * post, its comment count and its like count. Without a space id the method does nothing; when
	 * offline it shows a toast and undoes a pending load-more increment.
	 */
	private void initDatas() {
	    String msgId=null;
	    if(act.getSpaceId()==null){
	        return;
        }else{
	        msgId=act.getSpaceId();
        }
		spaceId=msgId;
		boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
		if(!networkConnected){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			stepBackPage();
			return;
		}
        // The loading overlay is shown only for the first load. Refresh, paging and reloads after
        // posting keep the current content visible.
        if(isFirst){
            loading.show();
        }
        String url= "https://www.edu-space.example/api/space/comment/list?msgId="+msgId+"&pageNo="+pageNo+"&pageSize="+pageSize;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // When checkError reports an error, the loading view is closed, the
                        // current data stays on screen and a later page's counter steps back.
                        boolean hasError = ConnectUtil.checkError(mContext, body, "");//通用异常处理
                        if(hasError){
                            loading.cancle();
                            stepBackPage();
                            return;
                        }
                        // A body that cannot be parsed is handled like an error: the overlay
                        // closes and the page counter steps back.
                        SpaceDynamicModel model = Convert.fromJson(body, SpaceDynamicModel.class);
                        if(model!=null){
                            // Called on every response, but it returns early after the first one,
                            // so later pages only update counts and comments.
                            dealModel(model);
                            List<SpaceCommentModel> list = model.getCommentPage().getList();
                            // The counters are overwritten on every successful response, so they
                            // track the server even when the page itself is empty.
                            tv_commentNum.setText("评论  "+model.getCommentPage().getCount());
                            tv_goodNum.setText("点赞  "+model.getLikeCount());
                            // An empty page 1 leaves the existing comments untouched. An empty
                            // later page shows a toast and steps the page counter back.
                            if (list == null || list.isEmpty()) {
                                if(pageNo==1){
                                    loading.cancle();
                                }else if(pageNo>1){
                                    ToastUtil.showShortToast("无更多数据");
                                    pageNo--;
                                }
                            } else {
                                // Page 1 replaces the list, and later pages append to it. For
                                // example, after pages 1 and 2 with 20 and 7 items, the list holds
                                // 27 comments.
                                if(pageNo==1){
                                    datas.clear();
                                }
                                datas.addAll(list);
                                dealDatas();
                                loading.cancle();
                            }
                        }else{
                            loading.cancle();
                            stepBackPage();
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loading.cancle();
                        stepBackPage();
                    }
                });

	}

	/**
	 * Undoes a load-more increment after a failed or rejected request, and never lets pageNo go
	 * below 1. For example, a failed load of page 3 leaves pageNo at 2, so the next load-more asks
	 * for page 3 again.
	 */
	private void stepBackPage() {
		if(pageNo>1){
			pageNo--;
		}
	}

    /**
     * Fills the post header from the first parsed model and keeps the model as currentModel. The
     * avatar, pictures and videos are fetched by separate requests that redraw the card when they
     * finish.
     */
    private void dealModel(SpaceDynamicModel model) {
	    if(!isFirst){
	        return;
        }
        currentModel=model;
        SpaceUtil.initText(tv_time, model.getCreateDate());
        // The text falls back from the styled content to the plain message text and then to an
        // empty string, so an old value is never left behind.
        SpannableString content = model.getContent();
        if(!TextUtils.isEmpty(content)){
            tv_content.setText(content);
        }else if(!TextUtils.isEmpty(model.getMsgText())){
            tv_content.setText(model.getMsgText());
        }else{
            tv_content.setText("");
        }
        // The flag is cleared before the rest of the header is built, so an exception in a later
        // step would not cause the header to be rebuilt on the next page.
        isFirst=false;
        // For scope type 5, the delete menu shows for owners, admins and creators. Every scope of
        // type 5 in the list requests the avatar and sets the name, so with several such scopes
        // the last one decides the name.
        if(type==5){
            List<Scope> scopes = model.getScopes();
            if(model.getSimpleUserInfo()!=null){
                SimpleUserInfo info=model.getSimpleUserInfo();
                if(info.isOwner()|| info.isAdmin()|| info.isCreator()){
                    imv_omit.setVisibility(View.VISIBLE);
                }else{
                    imv_omit.setVisibility(View.GONE);
                }
            }
            if(scopes!=null&&!scopes.isEmpty()){
                for(Scope scope:scopes){
                    if(scope.getScopeType()==5){
                        if(!TextUtils.isEmpty(scope.getScopePhoto())){
                            getHeadToRefresh(scope.getScopePhoto());
                        }
                        if(!TextUtils.isEmpty(scope.getScopeName())){
                            model.setDirecteName(scope.getScopeName());
                        }else{
                            model.setDirecteName("");
                        }
                    }
                }
            }
        }else{
            // For other scopes, the delete menu shows only when the stored user id matches the
            // author's id.
            if(model.getSimpleUserInfo()!=null){
                model.setDirecteName(model.getSimpleUserInfo().getName());
                String userId = SharedPreferencesUtil.getString(mContext, "userId");
                if(TextUtils.equals(userId,model.getSimpleUserInfo().getId())){
                    imv_omit.setVisibility(View.VISIBLE);
                }else{
                    imv_omit.setVisibility(View.GONE);
                }
            }else{
                model.setDirecteName("");
            }
            if(!TextUtils.isEmpty(model.getHeadId())){
                getHeadToRefresh(model.getHeadId());
            }
        }

        SpaceUtil.initText(tv_name,model.getName());
        if(!TextUtils.isEmpty(model.getPictureIds())){
            getResToRefresh(model);
        }
        // The video field is a JSON array of objects with videoId and thumbId. Each complete pair
        // is requested separately as "videoId,thumbId". A missing key throws JSONException, which
        // stops the loop, but requests already sent still complete.
        if(!TextUtils.isEmpty(model.getVideoIds())){
            String json = model.getVideoIds();
            try {
                JSONArray myJsonArray = new JSONArray(json);
                for (int i = 0; i <myJsonArray.length() ; i++) {
                    JSONObject myjObject = myJsonArray.getJSONObject(i);
                    String videoId = myjObject.getString("videoId");
                    String picId=myjObject.getString("thumbId");
                    if(!TextUtils.isEmpty(videoId)&&!TextUtils.isEmpty(picId)){
                        getVideoToRefresh(videoId+","+picId,model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The card is drawn at once with the data already present. The asynchronous picture and
        // video callbacks redraw it as their results arrive.
        spaceResCard.initDatas(currentModel,rawWidth);
        // The block card is shown only when the post carries extension data, and hidden otherwise
        // so that it does not keep a previous state.
        if(!TextUtils.isEmpty(currentModel.getMsgExt())){
            blockCard.setVisibility(View.VISIBLE);
            blockCard.initDatas(currentModel);
        }else{
            blockCard.setVisibility(View.GONE);
        }


    }

	/**
	 * Fetches resource details for the avatar id and loads the first result's full path into the
	 * header photo. An empty result shows a toast; a missing path leaves the photo unchanged.
	 */
	private void getHeadToRefresh(String resId){
		boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
		if(!networkConnected){
			ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
			return;
		}
		String url= "https://www.edu-space.example/resource/resourceController/getResourcesDetailInfo?ids="+resId+"&userId="+SharedPreferencesUtil.getString(mContext,"userId");
		OkGo.<String>get(url)
				.cacheMode(CacheMode.NO_CACHE)
				.execute(new EduCallback<String>(){
					@Override
					public void onSuccess(Response<String> response) {
						String body = response.body();
						boolean hasError = ConnectUtil.checkError(mContext, body, false);
						if(hasError){
							return;
						}
						List<EduResource> list = Convert.jsonToList(body, EduResource[].class);
						if(list!=null&&!list.isEmpty()){
							String fullPath = list.get(0).getFullPath();
							if(!TextUtils.isEmpty(fullPath)){
								GlideLoadUtils.getInstance().glideLoad(mContext, fullPath,imv_photo);
							}
						}else{
							ToastUtil.showShortToast("请求失败");
						}
					}

				});
	}

    /**
     * Resolves the post's picture ids to URLs, stores them on the model and redraws the media
     * card. For comma-separated ids, sortResList puts the URLs in id order, since the response
     * order is not relied on.
     */
    private void getResToRefresh(SpaceDynamicModel model){
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if(!networkConnected){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url= "https://www.edu-space.example/resource/resourceController/getResourcesDetailInfo?ids="+
                model.getPictureIds()+"&userId="+SharedPreferencesUtil.getString(mContext,"userId");
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, body, "");
                        if(hasError){
                            return;
                        }
                        List<EduResource> list = Convert.jsonToList(body, EduResource[].class);
                        if(list!=null&&!list.isEmpty()){
                            List<String> urls=new ArrayList<>();
                            if(model.getPictureIds().contains(",")){
                                urls = sortResList(model.getPictureIds(),list);
                            }else{
                                // For a single id, only the first returned resource is used.
                                urls.add(list.get(0).getFullPath());
                            }
                            model.setUrls(urls);
                            spaceResCard.initDatas(currentModel,rawWidth);
                        }
                    }



                });
    }

    /**
     * Resolves one "videoId,thumbId" pair to media entries and adds them to videoDatas. Because
     * each pair is fetched asynchronously, the entries appear in the order the responses arrive.
     */
    private void getVideoToRefresh(String resIds, SpaceDynamicModel model){
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if(!networkConnected){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url= "https://www.edu-space.example/resource/resourceController/getResourcesDetailInfo?ids="+
                resIds+"&userId="+SharedPreferencesUtil.getString(mContext,"userId");
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, body, "");
                        if(hasError){
                            return;
                        }
                        List<EduResource> list = Convert.jsonToList(body, EduResource[].class);
                        if(list!=null&&!list.isEmpty()){
                            List<AppendRes> datas=new ArrayList<>();
                            // When called from dealModel the ids always contain a comma, so
                            // UpLoadUtil pairs the video with its thumbnail. The branch below
                            // handles a single id by checking the resource type.
                            if(resIds.contains(",")){
                                datas = UpLoadUtil.sortVideoList(resIds,list);
                            }else{
                                EduResource res=list.get(0);
                                // A "video" or "videos" resource fills the first AppendRes slot;
                                // any other type fills the second.
                                if(TextUtils.equals(res.getType(),"video")|TextUtils.equals(res.getType(),"videos")){
                                    datas.add(new AppendRes(res.getFullPath(),"",1));
                                }else{
                                    datas.add(new AppendRes("",res.getFullPath(),1));
                                }

                            }
                            videoDatas.addAll(datas);
                            // The model receives a fresh copy of the accumulated list, so later
                            // additions to videoDatas do not change the list already handed to the
                            // card.
                            model.setVideoList(new ArrayList<>(videoDatas));
                            spaceResCard.initDatas(currentModel,rawWidth);
                        }
                    }



                });
    }

    /**
     * Orders resource URLs to match a comma-separated id list. For example, ids "b,a" with
     * resources [a, b] give [path of b, path of a]. An id with no matching resource adds nothing,
     * and several resources with the same id each add their path.
     */
    private List<String> sortResList(String pictureIds, List<EduResource> resList){
        List<String> urls=new ArrayList<>();
        String[] picIds = pictureIds.split(",");
        for(int i=0;i<picIds.length;i++){
            String id = picIds[i];
            for(EduResource res:resList){
                if(TextUtils.equals(id,res.getId())){
                    String fullPath = res.getFullPath();
                    urls.add(fullPath);
                }
            }
        }
        return urls;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every video player when the fragment pauses, so that playback does not continue
        // off screen.
        MyJzvdStd.releaseAllVideos();
    }

    /**
     * Prepares the whole comment list, earlier pages included, and binds it to the adapter. Each
     * comment not marked show-all is cut to its first 3 replies; for example, 5 replies become 3.
     * Comments that are already cut stay at 3 on later passes.
     */
    private void dealDatas() {
        for(SpaceCommentModel entity:datas){
	        boolean flag = entity.isShowAll();
            List<SpaceReplyModel> replyList = entity.getReplyComments();
	        if(!flag&&replyList.size()>3){
                // subList returns a view backed by the original reply list, and that view replaces
                // the comment's list.
                List<SpaceReplyModel> newReply = replyList.subList(0, 3);
                entity.setReplyComments(newReply);
            }
            // Avatars are fetched per comment with a head id, and the result is delivered through
            // the adapter.
            if(!TextUtils.isEmpty(entity.getHeadId())){
                UpLoadUtil.getHeadURL(entity.getHeadId(),entity,adapter);
            }
        }
        adapter.setDatas(datas);
        if(returnTop){
            scrollview.smoothScrollTo(0,0);
        }
        // 默认展开
        int groupCount = datas.size();
        for(int i=0;i<groupCount;i++){
            listView.expandGroup(i);
        }

    }

    /**
     * Installs every listener. Most of the interaction flows through currentEntity: the adapter
     * and popups set it, and the input popup's submit callback reads it to choose between a reply
     * and a new comment.
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        imv_omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qPop.showAsDropDown(imv_omit);
            }
        });
        // Whichever menu entry is picked, the post is deleted; the menu holds only the delete
        // entry.
        qPop.setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                deleteDynamic();
            }
        });
		// Before the post is loaded the avatar does nothing. Afterwards it opens the author's own
		// space, or the public page for scope type 5.
		imv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(currentModel!=null){
			        if(type!=5){
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment","MySpaceFragment");
                        intent.putExtra("visitorId",currentModel.getVisitorId());
                        mContext.startActivity(intent);
                    }else{
                        String pubid = currentModel.getPersonPublicId();
                        Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                        intent.putExtra("fragment","MyPublicFragment");
                        intent.putExtra("publicId",pubid);
                        mContext.startActivity(intent);

                    }
                }

			}
		});
		// 刷新
		refresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Pull-to-refresh restarts at page 1 and scrolls to the top. The spinner closes
				// after 1000 ms, whether or not the request has finished.
				pageNo=1;
                returnTop = true;
                initDatas();
				refreshlayout.finishRefresh(1000);
			}
		});
		// 加载
		refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// The page is incremented before the request. initDatas and its callbacks step it
				// back if the page fails or is empty. The footer closes at once.
				pageNo++;
				returnTop = false;
				initDatas();
				refresh.finishLoadmore();
			}
		});
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group clicks, so the groups expanded in dealDatas cannot
				// be collapsed by tapping.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return true;
			}
		});

        tv_Reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Clearing the target comment makes the next submitted text a new comment on the
				// post.
				currentEntity=null;
				inputPop.setTarget("Raw");
                inputPop.showAtLocation(view);
            }
        });

        adapter.setCallBack(new TextCallBackListener() {
			@Override
			public void onSuccess(Object o) {
				// The adapter reports a comment position; that comment is handed to the activity
				// and the activity switches to fragment index 5.
				if (o instanceof Integer) {
					int pos = (int) o;
					SpaceCommentModel entity = datas.get(pos);
					act.setSpaceCommentModel(entity);
					act.switchFragment(5);
				}
			}
		});

        adapter.setCommentCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof SpaceCommentModel) {
                    SpaceCommentModel entity = (SpaceCommentModel) o;
                    currentEntity=entity;
                    String createId = currentEntity.getVisitorId();
                    String id = SharedPreferencesUtil.getString(mContext, "userId");
                    SharedPreferencesUtil.getString(mContext, "ROLE");
                    // The comment's author gets the full popup. Other users get the single-reply
                    // form of it.
                    if (TextUtils.equals(id, createId)) {
                        commentPop.showAtLocation(view);
                    } else {
						commentPop.showSingleReply();
                        commentPop.showAtLocation(view);
                    }


                }
            }
        });

        adapter.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if(o instanceof SpaceCommentModel){
                    SpaceCommentModel entity= (SpaceCommentModel) o;
                    currentEntity=entity;
                    showInputPop(entity);
                }
            }
        });

		commentPop.setCallback(new PopCallBack() {
			@Override
			public void onSuccess() {
				// The popup's first action opens the input for a reply to the selected comment.
				if (currentEntity != null) {
					showInputPop(currentEntity);
				}
			}
		});

        commentPop.setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                // The popup's second action deletes the selected comment.
                if (currentEntity != null) {
                    deleteComment(currentEntity);
                }
            }
        });

        inputPop.setReplyCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Submitted text goes to BeginReply when a comment is selected, and to AddComment
                // on the current space otherwise.
                if (o instanceof String) {
                    if (currentEntity != null) {
                        String commentId = currentEntity.getId();
                        BeginReply(commentId, o.toString());
                    } else {
                        AddComment(spaceId, o.toString());
                    }
                }
            }
        });
	}

    /**
     * Deletes the whole post. On status 200 it posts a RefreshEvent with the scope type on
     * EventBus and closes the activity. Any other status closes only the dialog, without a toast.
     */
    private void deleteDynamic() {
	    if(currentModel==null){
	        return;
        }
	    String id=currentModel.getId();
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if(!networkConnected){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url="https://www.edu-space.example/api/space/msg/delete";
        HttpParams params = new HttpParams();
        params.put("ids",id);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, body, "删除动态失败");//通用异常处理
                        if(hasError){
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(body, CommonResult.class);
                        if(info!=null){
                            if(info.getStatus()==200){
                                ToastUtil.showShortToast("删除动态成功");
                                //发送通知，通知上层页面刷新
                                EventBus.getDefault().post(new RefreshEvent(true,type));
                                act.finish();
                            }
                        }else{
                            ToastUtil.showShortToast("删除动态失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("删除动态失败");
                        EloadingDialog.cancle();
                    }
                });

    }

    /**
     * Deletes one comment. On status 200 the comment is removed from the local list and the
     * adapter is rebound without a new request. The parameter shadows the field of the same name.
     */
    private void deleteComment(SpaceCommentModel currentEntity) {
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if(!networkConnected){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url="https://www.edu-space.example/api/space/comment/delete?commentId="+currentEntity.getId();

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, body, "");//通用异常处理
                        if(hasError){
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(body, CommonResult.class);
                        if(info!=null){
                            if(info.getStatus()==200){
                                ToastUtil.showShortToast("删除成功，刷新数据");
                                if(datas.contains(currentEntity)){
                                    datas.remove(currentEntity);
                                }
                                adapter.setDatas(datas);
                            }
                        }else{
                            ToastUtil.showShortToast("删除失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        EloadingDialog.cancle();
                    }
                });

    }

    /**
     * Posts a reply to a comment. On success it reloads page 1 while keeping the scroll position,
     * so the user stays near the comment they replied to.
     */
    private void BeginReply(String commentId, String text) {
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if(!networkConnected){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url="https://www.edu-space.example/api/space/comment/reply";
        HttpParams params = new HttpParams();
        params.put("commentId",commentId);
        params.put("userId",SharedPreferencesUtil.getString(mContext,"userId"));
        params.put("text",text);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, body, "回复失败");//通用异常处理
                        if(hasError){
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(body, CommonResult.class);
                        if(info!=null){
                            if(info.getStatus()==200){
                                pageNo=1;
                                returnTop = false;
                                initDatas();
                            }
                        }else{
                            ToastUtil.showShortToast("回复失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("回复失败");
                        EloadingDialog.cancle();
                    }
                });

    }

    /**
     * Adds a top-level comment to the post. On success it reloads page 1 and scrolls to the top.
     */
    private void AddComment(String spaceId, String text) {
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if(!networkConnected){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url="https://www.edu-space.example/api/space/comment/add";
        HttpParams params = new HttpParams();
        params.put("msgId",spaceId);
        params.put("userId",SharedPreferencesUtil.getString(mContext,"userId"));
        params.put("text",text);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean hasError = ConnectUtil.checkError(mContext, body, "评论失败");//通用异常处理
                        if(hasError){
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(body, CommonResult.class);
                        if(info!=null){
                            if(info.getStatus()==200){
                                pageNo=1;
                                returnTop = true;
                                initDatas();
                            }
                        }else{
                            ToastUtil.showShortToast("评论失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("评论失败");
                        EloadingDialog.cancle();
                    }
                });

    }

    /**
     * Opens the input popup addressed to the comment's author and registers a callback that
     * scrolls the comment into view. That callback replaces any earlier one. It receives an
     * integer position and scrolls by the comment's absoluteX minus that position; for example,
     * 1200 and 800 scroll down by 400 px.
     */
    private void showInputPop(SpaceCommentModel entity) {
        inputPop.setTarget(entity.getName());
        inputPop.showAtLocation(view);
        inputPop.setCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof Integer) {
                    // The check reads the field, but the offset comes from the entity captured
                    // when the popup was opened.
                    if(currentEntity!=null){
                        int absoluteX = entity.getAbsoluteX();
                        int position = (int) o;
                        int offset=absoluteX-position;
                        scrollview.smoothScrollBy(0,offset);
                    }
                }
            }
        });
    }

}
