/*
 * Shows a paged reading resource and, on audio pages, plays each paragraph's audio through two
 * Player instances that take turns. While one plays, the other is loaded with the next paragraph.
 * Each completion listener swaps currentPlayer and, while allow is true, advances playIndex
 * through resetPara, starts the idle player and calls MediaPrepare to reload the one that just
 * finished. initDatas fetches the resource with OkGo, dealDatas splits it into ViewPager pages,
 * and initPlayDatas copies the visible page's paragraphs from its child adapter. Play, pause, page
 * and paragraph changes are sent as Gson-serialized commands through SpaceUtil.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Player;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UIHandler;
import com.mireto.common.view.LoadingHintView;
import com.mireto.student.entity.DianDuEvent;
import com.mireto.student.entity.DianduPageEntity;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.adapter.SKDianduChildAdapter;
import com.mireto.teacher.adapter.SkDianduPagerAdapter;
import com.mireto.teacher.callback.CustomPhoneStateListener;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cast of the host to ShoukeActivity happens in onAttach, so this fragment can only live in
 * that activity, whose getResId feeds every request and command. view is cached so initView and
 * its registrations run once per fragment instance.
 */
public class SKDianduFragment extends Fragment { private ShoukeActivity act; private Context mContext; private View view;
    //播放状态模块
    private Player firstPlayer;
    /**
     * The two players form a pair: the one named by currentPlayer plays while the other holds the
     * prepared next paragraph.
     */
    private Player secondPlayer;
    private TextView tv_play;
    private int currentPlayer = 1;//当前播放器,1代表第一个播放器，2代表第二个播放器
    private UIMyHandler handler;
    private SkDianduPagerAdapter reAdapter;
    private SKDianduChildAdapter childAdapter;
    private ReadInfoModel.TextModel textModel;
    private ViewPager viewPager;
    private List<ReadInfoP> paragraphs = new ArrayList<>();
    /**
     * 1-based start of the mode 1 loop; initCurrent moves it to any paragraph whose hornStatus is
     * 1.
     */
    private int startIndex = 1;//下一个起点
    /**
     * 0 plays paragraphs in order, skipping those without audio; 1 uses the next paragraph's
     * hornStatus to choose between advancing and jumping back to startIndex.
     */
    private int mode = 0;
    /**
     * 1-based, so paragraphs.get(playIndex - 1) is the current paragraph and
     * paragraphs.get(playIndex) is the next one.
     */
    private int playIndex = 1;//接下来要播放哪一个
    /**
     * Completion listeners only chain to the next paragraph while this is true; it is cleared by
     * pausing, by a page change, or by prepareMedia when the end is passed.
     */
    private boolean allow = false;     //播放
    private boolean isFirstClick = true;
    /**
     * Set in onPageScrolled and read in onPageSelected to choose between the "pre" and "next"
     * commands.
     */
    private boolean moveRight;
    private int showType;//1、文本  2、音图
    private int length = 0;
    private int lastValue;
    private LoadingHintView loading;
    /**
     * Kept so unregisterPhoneStateListener detaches exactly the registered listener; null means
     * none is registered.
     */
    private CustomPhoneStateListener phoneStateListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act=(ShoukeActivity)getActivity();
        mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the inflated view is kept, a later onCreateView returns it without running
        // initView again, so EventBus and phone listeners are not registered twice.
        if(view==null){
            view = inflater.inflate(R.layout.edu_f_sk_diandu,container,false);
            initView();
        }
        return view;
    }

    /**
     * Order matters: handler, views and the pager adapter must exist before initPlayer and
     * initDatas use tv_play and reAdapter. The play button starts hidden without a resource id;
     * getVideoUrls shows it again once any paragraph has audio.
     */
    private void initView() { handler=new UIMyHandler(act); loading=(LoadingHintView)view.findViewById(R.id.edu_f_diandu_loading); viewPager=(ViewPager)view.findViewById(R.id.edu_f_diandu_viewpager); reAdapter=new SkDianduPagerAdapter(act); viewPager.setAdapter(reAdapter); tv_play=(TextView)view.findViewById(R.id.edu_f_sk_tv_play); EventBus.getDefault().register(this); if(TextUtils.isEmpty(act.getResId())){ tv_play.setVisibility(View.GONE); } initPlayer(); initDatas(); setClick(); changePage(); registerPhoneStateListener(); }

    private void setClick() {
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text pages have no audio, so the tap is ignored before allow is toggled.
                if(showType==1){
                    return;
                }
                // allow is flipped first because PlayClick reads it to choose between playing and
                // stopReading.
                allow=!allow;
                PlayClick();
                if(allow){
                    // The remarks carry the resource id so receivers act on the same document;
                    // HTML escaping is disabled so characters such as '<' or '=' stay literal in
                    // the JSON.
                    Command command = new Command("Android", "ROLE_TEACHER",System.currentTimeMillis(),"docRead","play");
                    command.setRemarks(new Remarks(0,0,"read",act.getResId()));
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId,"",command);
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/command",objStr);
                }else{
                    Command command = new Command("Android", "ROLE_TEACHER",System.currentTimeMillis(),"docRead","pause");
                    command.setRemarks(new Remarks(0,0,"read",act.getResId()));
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId,"",command);
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/command",objStr);
                }
            }
        });
    }

    private void changePage() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Direction comes from successive pixel offsets: going from 300 to 120 sets
                // moveRight true, from 120 to 300 sets it false, and an equal value keeps the
                // previous direction.
                if(lastValue > positionOffsetPixels){
                    //递减，向右侧滑动
                    moveRight = true;
                }else if(lastValue < positionOffsetPixels){
                    //递增，向左侧滑动
                    moveRight = false;
                }
                lastValue = positionOffsetPixels;
            }

            @Override
            public void onPageSelected(int position) {
                // On audio pages the newly shown page's paragraphs replace the list, which also
                // stops any reading in progress.
                if(showType==2){
                    initPlayDatas(position);
                }
                // A selection made without any scroll reuses the direction left by the last drag.
                if(moveRight){
                    Command command = new Command("Android", "ROLE_TEACHER",System.currentTimeMillis(),"docRead","pre");
                    command.setRemarks(new Remarks(0,0,"read",act.getResId()));
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId,"",command);
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/command",objStr);
                }else{
                    Command command = new Command("Android", "ROLE_TEACHER",System.currentTimeMillis(),"docRead","next");
                    command.setRemarks(new Remarks(0,0,"read",act.getResId()));
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId,"",command);
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/command",objStr);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //*************************************************************************************************
    /**
     * 初始化两个音频播放器
     */
    private void initPlayer() {
        firstPlayer=new Player();
        secondPlayer=new Player();

        //设置第一个播放器的监听回调
        firstPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    currentPlayer=2;
                    if(allow){
                        if (secondPlayer == null){
                            return;
                        }
                        // playIndex beyond the list means the last paragraph has already been
                        // played; only the label is reset.
                        if(playIndex>paragraphs.size()){
                            tv_play.setText("播放");
                            return;
                        }

                        // resetPara must run before the next player starts so playIndex and the
                        // highlighted row match the audio about to play.
                        resetPara();
                        // If secondPlayer has not finished preparing, the start is retried once
                        // after 1000 ms and skipped if playback was paused meanwhile.
                        if (!secondPlayer.isReady) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!allow){
                                        return;
                                    }
                                    secondPlayer.play();
                                    secondPlayer.setVolume(0.0f, 0.0f);
                                }
                            }, 1000);
                        } else {
                            secondPlayer.play();
                            secondPlayer.setVolume(0.0f, 0.0f);
                        }



                        // currentPlayer is now 2, so MediaPrepare reloads firstPlayer with the
                        // paragraph after playIndex.
                        MediaPrepare();
                    }else{
                        tv_play.setText("播放");
                        // prepareMedia clears allow once the index passes the list, so reaching
                        // the last paragraph ends up here and the adapter is told reading is over.
                        if(playIndex>=paragraphs.size()){
                            if(childAdapter!=null){
                                childAdapter.setReadOver();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //设置第二个播放器的回调
        secondPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    currentPlayer=1;
                    if(allow){
                        if (firstPlayer == null){
                            return;
                        }
                        if(playIndex>paragraphs.size()){
                            tv_play.setText("播放");
                            return;
                        }

                        resetPara();
                        if (!firstPlayer.isReady) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!allow){
                                        return;
                                    }
                                    firstPlayer.play();
                                    firstPlayer.setVolume(0.0f, 0.0f);
                                }
                            }, 1000);
                        } else {
                            firstPlayer.play();
                            firstPlayer.setVolume(0.0f, 0.0f);
                        }

                        MediaPrepare();
                    }else{
                        tv_play.setText("播放");
                        if(playIndex>=paragraphs.size()){
                            if(childAdapter!=null){
                                childAdapter.setReadOver();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
   private void getVideoUrls(){
        // Assigns the 1-based indexes that playIndex and initCurrent rely on. It shows the play
        // button when at least one paragraph has an audio path and does not hide it otherwise.
        boolean hasFullPath = false;
       int i=1;
       for(ReadInfoP entity:paragraphs){
           entity.setIndex(i);
           if(!TextUtils.isEmpty(entity.getFullPath())){
               hasFullPath=true;
           }
           i++;
       }
       if(hasFullPath){
           tv_play.setVisibility(View.VISIBLE);
       }
   }
    /**
     * The old players are released before initPlayer replaces them, and the phone listener is
     * registered again so it holds the new pair.
     */
    public void refreshData() {
        playIndex = 1;
        isFirstClick = true;
        releasePlayers();
        initPlayer();
        registerPhoneStateListener();
        initDatas();
        setClick();
    }
    public void refreshEntity() {
        // The non-short-circuit | evaluates both getters; either player lacking a MediaPlayer
        // rebuilds both.
        if (firstPlayer.getMediaPlayer() == null | secondPlayer.getMediaPlayer() == null) {
            initPlayer();
        }
    }
    //播放按钮的点击事件
    private void PlayClick() {
        if(showType==1){
            return;
        }
        // With no paragraphs loaded yet, they are taken from the visible page first.
        if(paragraphs==null||paragraphs.isEmpty()){
            int currentItem = viewPager.getCurrentItem();
            initPlayDatas(currentItem);
        }

        //如果是第一次点击，自动播放第一条
        if(playIndex==1&&isFirstClick){
            for(ReadInfoP entity :paragraphs){
                if(!TextUtils.isEmpty(entity.getFullPath())){
                    voiceClick(entity);
                    break;
                }
            }
            isFirstClick=false;
            return;
        }
        //播放逻辑
        if(allow){
            tv_play.setText("暂停");
            //如果已经播放完了
            if(playIndex>=paragraphs.size()){
                playIndex=1;
                ReadInfoP entity = paragraphs.get(0);
                voiceClick(entity);
            }else{
                //如果没有，继续播放
                if(currentPlayer==1){
                    firstPlayer.play();
                    firstPlayer.setVolume(0.0f, 0.0f);
                }else if(currentPlayer==2){
                    secondPlayer.play();
                    secondPlayer.setVolume(0.0f, 0.0f);
                }

            }


        }else{
            stopReading();
        }
    }
    /**
     * Resets to the page's own data: flags cleared, indexes reassigned, callbacks rebound, then
     * allow cleared and reading stopped so the new page starts idle at paragraph 1.
     */
    private void initPlayDatas(int i) {
        playIndex=1;
        childAdapter = reAdapter.getChildAdapter(i);
        paragraphs.clear();
        paragraphs.addAll(childAdapter.getmDatas());
        for(ReadInfoP entity :paragraphs){
            entity.setPlaying(false);
            entity.setFllowRead(false);
        }
        getVideoUrls();
        childVoiceClick();
        childAdapter.notifyDataSetChanged();
        allow=false;
        isFirstClick=true;
        stopReading();
    }
    //内部跟读点击回调
    private void childVoiceClick() {
        // Tapping a paragraph row plays it and broadcasts "playIndex" with its 1-based index in
        // the remarks; the second callback pauses reading.
        if(childAdapter==null){
            return;
        }
        childAdapter.setVoiceCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if(obj instanceof ReadInfoP){
                    ReadInfoP readInfoP = (ReadInfoP) obj;
                    voiceClick(readInfoP);
                    Command command = new Command("Android", "ROLE_TEACHER",System.currentTimeMillis(),"docRead","playIndex");
                    command.setRemarks(new Remarks(0,readInfoP.getIndex(),"read",act.getResId()));
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId,"",command);
                    String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                    SpaceUtil.pushMessage("/app/command",objStr);
                }
            }
        });
        childAdapter.setYiCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                allow=false;
                stopReading();
            }
        });
    }

    /**
     * Mode 0 example: with 4 paragraphs, playIndex 1 and no audio on paragraph 2, playIndex goes
     * to 2, then 3, and paragraph 3 becomes current. The loop stops at the list size, so the last
     * paragraph is chosen even without audio. In mode 1 a hornStatus other than 0 or 1 leaves
     * playIndex unchanged.
     */
    private void resetPara() {
        if(mode==0){
            //顺序播放
            if(playIndex<paragraphs.size()){
                playIndex++;
                while(playIndex<paragraphs.size()&&TextUtils.isEmpty(paragraphs.get(playIndex -1).getFullPath())){
                    playIndex++;
                }
                ReadInfoP entity = paragraphs.get(playIndex -1);
                initCurrent(entity);
            }
        }else if(mode==1){
            //整体播放
            if(playIndex<paragraphs.size()){
                ReadInfoP currentRead = paragraphs.get(playIndex);
                if(currentRead.getHornStatus()==0){
                    playIndex++;
                    ReadInfoP entity = paragraphs.get(playIndex -1);
                    initCurrent(entity);
                }else if(currentRead.getHornStatus()==1){
                    playIndex=startIndex;
                    ReadInfoP entity = paragraphs.get(playIndex -1);
                    initCurrent(entity);
                }
            }
        }
    }

    /**
     * 点击某一个语音条目
     * @param readInfoP
     */
    public void voiceClick(ReadInfoP readInfoP) {
        // Both players are stopped so only the chosen paragraph is heard.
        if(firstPlayer.isRunning()){
            firstPlayer.stop();
        }
        if(secondPlayer.isRunning()){
            secondPlayer.stop();
        }
        currentRead(readInfoP);
    }
    private void currentRead(ReadInfoP readInfoP) {
        // A paragraph without an audio path is ignored: no highlight, no state change.
        if (!TextUtils.isEmpty(readInfoP.getFullPath())) {
            initCurrent(readInfoP);
            String url = readInfoP.getFullPath();
            bofangVoice(url);
            MediaPrepare();
        }
    }
    private void initCurrent(ReadInfoP readInfoP) {
        // playIndex is taken from the paragraph's own index, so getVideoUrls must have numbered
        // the list first.
        playIndex=readInfoP.getIndex();
        tv_play.setText("暂停");
        allow = true;
        if(readInfoP.getHornStatus()==1){
            startIndex = readInfoP.getIndex();
        }
        if(childAdapter!=null){
            childAdapter.setReading(readInfoP);
        }
    }

    private void bofangVoice(final String url) {
        // Loading runs on a pool thread and reads currentPlayer when it runs, not when it was
        // queued.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                if(currentPlayer==1){
                    firstPlayer.playUrlAsync(url);
                    firstPlayer.setVolume(0.0f, 0.0f);
                }else if(currentPlayer==2){
                    secondPlayer.playUrlAsync(url);
                    secondPlayer.setVolume(0.0f, 0.0f);
                }
            }
        });
    }

    private void MediaPrepare() {
        //对外备用播放器填充要播放的文件
        if(currentPlayer==1){
            if(mode==0){
                prepareMedia(secondPlayer,playIndex);
            }else if(mode==1){
                if(playIndex<paragraphs.size()){
                    ReadInfoP currentRead = paragraphs.get(playIndex);
                    if(currentRead.getHornStatus()==0){
                        prepareMedia(secondPlayer,playIndex);
                    }else if(currentRead.getHornStatus()==1){
                        prepareMedia(secondPlayer,startIndex -1);
                    }
                }
            }
        }else if(currentPlayer==2){
            if(mode==0){
                prepareMedia(firstPlayer,playIndex);
            }else if(mode==1){
                if(playIndex<paragraphs.size()){
                    ReadInfoP currentRead = paragraphs.get(playIndex);
                    if(currentRead.getHornStatus()==0){
                        prepareMedia(firstPlayer,playIndex);
                    }else if(currentRead.getHornStatus()==1){
                        prepareMedia(firstPlayer,startIndex -1);
                    }
                }
            }
        }
    }

    /**
     * Stops and prepares the player off the main thread. It prepares the first paragraph at or
     * after the 0-based index that has an audio path, skipping paragraphs without one. An index
     * past the end of the list clears allow, so the next completion only resets the button and
     * marks the reading finished.
     */
    private void prepareMedia(final Player player, final int index) {
        // A negative index or an empty list leaves the player untouched.
        if(index<0|paragraphs==null|paragraphs.isEmpty()){
            return;
        }
        if(index<paragraphs.size()){
            String next = null;
            for(int i=index;i<paragraphs.size();i++){
                if(!TextUtils.isEmpty(paragraphs.get(i).getFullPath())){
                    next = paragraphs.get(i).getFullPath();
                    break;
                }
            }
            final String url = next;
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    // Stopping first resets a player still holding an earlier paragraph; when no
                    // later paragraph has audio it is only stopped.
                    player.stop();
                    if(url!=null){
                        player.playUrlPrepare(url);
                    }
                }
            });
        }else{
           allow=false;
        }

    }

    /**
     * Pauses the single running player and records it in currentPlayer so PlayClick resumes that
     * one. If both or neither are running, nothing is paused and currentPlayer is unchanged.
     */
    private void stopReading() {
        tv_play.setText("播放");
        if(firstPlayer.isRunning()&&!secondPlayer.isRunning()){
            firstPlayer.pause();
            currentPlayer=1;
        }else if(secondPlayer.isRunning()&&!firstPlayer.isRunning()){
            secondPlayer.pause();
            currentPlayer=2;
        }
    }
    /************************************************************************************************/


    /**
     * 请求网络获取数据
     */
    public void initDatas() { if(!ConnectUtil.isNetworkConnected(mContext)){ ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong)); return; } if(TextUtils.isEmpty(act.getResId())){ loading.cancle(); return; } loading.show(); String url = "https://www.app.example/resource/read/getReadDetailInfoPage?resourceId=" + act.getResId() + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=-1&html=y"; OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() { @Override public void onSuccess(Response<String> response) { String json = response.body(); boolean b = ConnectUtil.checkError(mContext, json,""); if(b){ loading.cancle(); return; } ReadInfoModel entity = Convert.fromJson(json, ReadInfoModel.class); if(entity!=null){ dealDatas(entity); } loading.cancle(); } @Override public void onError(Response<String> response) { super.onError(response); loading.cancle(); } }); }
    /**
     * Builds one DianduPageEntity per reported page. Text resources hide the play button with
     * INVISIBLE, which keeps its layout space; audio resources take the paragraph list from the
     * sound page and bind the first page's child adapter. The background is set only when a text
     * model exists.
     */
    private void dealDatas(ReadInfoModel entity) {
        showType=entity.getShowType();
        textModel=entity.getText();
        if(showType==1){
            tv_play.setVisibility(View.INVISIBLE);
            if(textModel!=null){
                if(textModel.getTextPage()!=null){
                    length = textModel.getTextPage().getLength();
                    if(length>0){
                        List<DianduPageEntity> datas=new ArrayList<>();
                        for(int i=0;i<length;i++){
                            datas.add(new DianduPageEntity("pureText", 24, 2));
                        }
                        reAdapter.setDatas(datas);
                    }
                }
            }

        }else if(showType==2){
            PageModel<List<ReadInfoP>> soundPage = entity.getSoundPage();
            if(soundPage!=null){
                length = soundPage.getLength();
                if(length>0){
                    List<DianduPageEntity> datas=new ArrayList<>();
                    for(int i=0;i<length;i++){
                        datas.add(new DianduPageEntity("boxue", 24, 2));
                    }
                    reAdapter.setDatas(datas);
                }
                // paragraphs now refers to the response's list itself.
                paragraphs = soundPage.getList();
                getVideoUrls();
            }
            childAdapter = reAdapter.getChildAdapter(0);
            childVoiceClick();
        }

        if(textModel!=null){
            setBackGround();
        }
        if(!TextUtils.isEmpty(act.getResId())){
            PointUtils.recordPoint(mContext, "u", "read", act.getResId());
        }
    }
    /**
     * 设置viewpager的背景
     */ private void setBackGround() { if (TextUtils.isEmpty(textModel.getBgImage())) { if (!TextUtils.isEmpty(textModel.getBgColor())) { viewPager.setBackgroundColor(Color.parseColor(textModel.getBgColor())); } else { viewPager.setBackgroundColor(Color.WHITE); } } else { String url = "https://www.app.example" + textModel.getBgImage(); Glide.with(mContext) .load(url) .listener(new RequestListener<String, GlideDrawable>() { @Override public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) { if (!TextUtils.isEmpty(textModel.getBgColor())) { viewPager.setBackgroundColor(Color.parseColor(textModel.getBgColor())); } else { viewPager.setBackgroundColor(Color.WHITE); } return false; } @Override public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) { viewPager.setBackground(resource); return false; } }) .into(new SimpleTarget<GlideDrawable>() { @Override public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) { viewPager.setBackground(resource); } }); } }

    /**
     * Releases both players, detaches the phone listener, drops pending delayed play runnables and
     * unregisters from EventBus, undoing initView's setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
        unregisterPhoneStateListener();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A running player is stopped before it is released.
     */
    private void releasePlayers() {
        if (firstPlayer != null)
        {
            if (firstPlayer.isRunning())
                firstPlayer.stop();
            firstPlayer.release();
        }
        if (secondPlayer != null)
        {
            if (secondPlayer.isRunning())
                secondPlayer.stop();
            secondPlayer.release();
        }
    }

    /**
     * pageNo is 1-based: pageNo 3 matches currentItem 2 and reloads that page's paragraphs; pageNo
     * 0 and other pages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(DianDuEvent message) {
        if(message.getPageNo()==0) return;
        if(showType==2){
            int currentItem = viewPager.getCurrentItem();
            if(message.getPageNo()==currentItem+1){
                initPlayDatas(currentItem);
            }
        }
    }

    //注册电话监听
    private void registerPhoneStateListener() {
        // Unregistering first keeps at most one listener active. The listener is built with the
        // current players, so it must be registered again whenever they are recreated.
        unregisterPhoneStateListener();
        // 创建PhoneStateListener 电话状态监听器
        CustomPhoneStateListener listener = new CustomPhoneStateListener(mContext,firstPlayer,secondPlayer);

// 获取电话管理者
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
// 对电话状态进行监听
            telephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
            phoneStateListener = listener;
        }
    }

    /**
     * LISTEN_NONE stops all callbacks to the stored listener before the reference is dropped.
     */
    private void unregisterPhoneStateListener() {
        if (phoneStateListener == null) return;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
    }
    /**
     * Reaches the activity through ref and does nothing beyond the null and finishing check; this
     * fragment uses it only for postDelayed.
     */
    private static class UIMyHandler extends UIHandler<ShoukeActivity> {
        public UIMyHandler(ShoukeActivity cls) {
            super(cls);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShoukeActivity ref=this.ref.get();
            if(ref!=null&&!ref.isFinishing()){

            }
        }
    }
}
