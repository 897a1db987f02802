/*
 * Shows a reading resource fetched from the server as pages in a ViewPager and, for resources that
 * have audio, plays paragraph recordings in sequence, single, loop or repeat-each mode. Two Player
 * objects take turns: while one plays the current paragraph, MediaPrepare loads the next one into
 * the idle player, and each player's completion listener swaps currentPlayer, advances playIndex
 * through resetPara and starts the other player. playIndex, currentPlayer, allow, mode and
 * startIndex are shared by the click handlers, the adapter callbacks and the completion listeners,
 * so each path updates them in a set order. Around playback sit follow-reading recording popups, a
 * settings popup, a page-jump popup, word tags with dictionary lookups, a call-state listener and
 * an EventBus page refresh.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lanvatia.cube.util.FileHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.Config;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.Player;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ThreadPoolProxyFactory;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UIHandler;
import com.mireto.common.view.LoadingHintView;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.activity.WordJinActivity;
import com.mireto.student.adapter.DianduChildAdapter;
import com.mireto.student.adapter.DianduPagerAdapter;
import com.mireto.student.entity.DianDuEvent;
import com.mireto.student.entity.DianduPageEntity;
import com.mireto.student.entity.JinExchange;
import com.mireto.student.entity.JinSanFullModel;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.ReadInfoText;
import com.mireto.student.entity.RecordResult;
import com.mireto.student.view.FontSettingView;
import com.mireto.student.view.OnPageView;
import com.mireto.student.view.RecordPop;
import com.mireto.student.view.RecordResultPop;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.CustomPhoneStateListener;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.QueryWordResult;
import com.mireto.teacher.view.CustomOperateDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a TeachActivity: onAttach casts to it, and the activity's resource id, title,
 * font size and back mode are read and written throughout.
 */
public class DianDuFragment extends Fragment {
    private TeachActivity act;
    private ReadInfoModel.TextModel textModel;
    private Context mContext;
    private ImageView imv_play;
    private ImageView imv_back;
    private TextView tv_right;//翻页
    private ImageView imv_font;//字体设置
    private DianduChildAdapter childAdapter;
    /**
     * Root view kept after the first inflation, so onCreateView can hand it back without running
     * initView a second time.
     */
    private View view;
    private ViewPager viewPager;
    private DianduPagerAdapter reAdapter;
    /**
     * Paragraph last chosen for follow reading; it is attached to the RecordResult when the
     * recording popup closes, so the result popup knows which text was read.
     */
    private ReadInfoP fllowPara;

    /**
     * mode=0,单遍播放
     * mode=1,循环播放
     * mode=2,连续播放
     */
    private int mode = 0;
    /**
     * Paragraphs of the current audio page. dealDatas first replaces this list with the server
     * list, and initPlayDatas later clears it and refills it from the child adapter of the
     * selected page.
     */
    private List<ReadInfoP> paragraphs = new ArrayList<>();
    /**
     * 1-based number of the paragraph now playing, copied from ReadInfoP.getIndex in initCurrent.
     * When passed to prepareMedia it also serves as the 0-based position of the paragraph after
     * it: with the third paragraph playing, 3 points at the fourth.
     */
    private int playIndex = 1;
    /**
     * Used only in mode 2. False means the current clip has not yet been repeated; a completion
     * listener sets it and replays the same player once, and MediaPrepare clears it for each new
     * paragraph.
     */
    private boolean playIndex_copy = false;
    /**
     * Either 1 or 2, naming the player that holds the current paragraph. bofangVoice plays on it,
     * MediaPrepare loads the other one, and stopReading records whichever player it paused.
     */
    private int currentPlayer = 1;
    /**
     * 1-based index of the most recent paragraph with hornStatus 1 to become current; loop mode
     * jumps back here.
     */
    private int startIndex = 1;
    private LinearLayout ll_set, ll_flow, ll_close;
    /**
     * True while playback should keep going. The play button flips it, initCurrent sets it, and
     * the completion listeners only chain to the next clip when it is true.
     */
    private boolean allow = false;
    /**
     * While true, the next PlayClick starts from the first paragraph that has audio rather than
     * resuming a paused player.
     */
    private boolean isFirstClick = true;
    private int showType;//类型 1:有文本； 2：有语音文本都有
    private UIMyHandler handler;

    private TagFlowLayout mFlowLayout;
    private TagAdapter<String> mAdapter;

    private FontSettingView pop;
    private OnPageView pagePop;
    private RecordPop recordPop;
    private RecordResultPop resultPop;
    /**
     * Page count from the server. It feeds the "n/length" counter, and the page popup only opens
     * when it is above 1.
     */
    private int length = 0;
    /**
     * Focus is requested on the ViewPager only before the first arrow scroll from the page popup.
     */
    private boolean isFirst = true;
    private LoadingHintView loading;
    private CustomPhoneStateListener customPhoneStateListener;

    /**
     * Matches one character at a time, so Chinese text is split into single characters and
     * anything outside the range is dropped.
     */
    private static final String REG = "[\u4e00-\u9fa5]";//中文
    /**
     * Matches runs of letters and apostrophes, so "it's me!" yields "it's" and "me".
     */
    private static final String REG_En = "[a-zA-Z']+";//英文

    /**
     * Static, so every instance of this fragment shares one pair; initPlayer replaces both each
     * time a fragment builds its view.
     */
    private static Player firstPlayer, secondPlayer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (TeachActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_dian_du, container, false);
            FileHelper.extractProvisionOnce(mContext, Config.provisionFilename);
            initView();
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(DianDuEvent event) {
        if (event.getPageNo() == 0 || showType != 2) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if (event.getPageNo() == position + 1) {
            initPlayDatas(position);
        }
    }

    /**
     * Called before closing: if the word tag panel is open, it is hidden and false is returned, so
     * the first back press only closes the panel.
     */
    public boolean canClose() {
        if (ll_flow != null&&ll_flow.getVisibility()==View.VISIBLE) {
            ll_flow.setVisibility(View.GONE);
            return false;
        }
        return true;
    }


    /**
     * Order matters. The popups and the pager adapter must exist before setClick and changePage
     * install callbacks on them and before the initDatas response reaches dealDatas. The players
     * must exist before registerPhoneStateListener passes them to the call listener.
     */
    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_diandu_top);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        imv_play = view.findViewById(R.id.edu_f_dian_filter);//播放/暂停
        imv_back = view.findViewById(R.id.edu_v_headview_back);//返回
        tv_right = view.findViewById(R.id.edu_v_headview_right);//页码
        imv_font = view.findViewById(R.id.edu_f_font_set);
        loading = view.findViewById(R.id.edu_f_diandu_loading);
        ll_set = view.findViewById(R.id.edu_f_diandu_set);
        // The settings bar stays hidden until dealDatas shows it after the data has loaded.
        ll_set.setVisibility(View.GONE);
        handler = new UIMyHandler(act);
        viewPager = view.findViewById(R.id.edu_f_diandu_viewpager);
        reAdapter = new DianduPagerAdapter(act);
        viewPager.setAdapter(reAdapter);
        ll_flow = view.findViewById(R.id.edu_f_diandu_flowlayout);
        mFlowLayout = view.findViewById(R.id.id_flowlayout);
        ll_close = view.findViewById(R.id.edu_f_diandu_ll_close);
        pop = new FontSettingView(act, act.getDefaultSize());
        pagePop = new OnPageView(act);
        recordPop = new RecordPop(act);
        recordPop.setLl_set(ll_set);
        resultPop = new RecordResultPop(act);
        EventBus.getDefault().register(this);
        initPlayer();
        initDatas();
        setClick();
        changePage();
        registerPhoneStateListener();
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });

        imv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text-only resources have no audio, so the button is ignored for them.
                if (showType == 1) {
                    return;
                }
                // allow is flipped first because PlayClick reads it to decide between playing and
                // pausing.
                allow = !allow;//初始状态：allow = false;
                PlayClick();
            }
        });

        imv_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share target is only given to the popup when the activity has a resource id.
                if (!TextUtils.isEmpty(act.getResId())) {
                    ShareEntity entity = new ShareEntity("read", act.getFileTitle(), act.getResId());
                    pop.setTarget(entity);
                }
                ll_set.setVisibility(View.GONE);
                pop.setPlayAllow(allow);
                pop.showAtLocation(view);
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the settings popup closes, the window alpha is set back to fully opaque and
                // the settings bar, hidden on open, is shown again.
                WindowManager.LayoutParams lp = act.getWindow().getAttributes();
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
                ll_set.setVisibility(View.VISIBLE);
            }
        });

        pop.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // The new size is stored on the activity. Audio pages redraw the child adapter,
                // while text pages pass the size to the pager adapter directly.
                if (obj instanceof Integer) {
                    int defaultSize = Integer.valueOf(obj.toString());
                    act.setDefaultSize(defaultSize);
                    if (showType == 2 && childAdapter != null) {
                        childAdapter.notifyDataSetChanged();
                    } else if (showType == 1) {
                        reAdapter.setDefaultSize(defaultSize);
                    }
                }
            }
        });

        // num 1 switches to the night resources and num 2 to the day ones. The play icon is picked
        // from allow so that it keeps showing the current play or pause state. The day background
        // is restored from textModel only if the data has loaded.
        pop.setCallbackMode(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof Integer) {
                    int num = Integer.valueOf(obj.toString());
                    act.setBackMode(num);
                    if (showType == 2 && childAdapter != null) {
                        childAdapter.notifyDataSetChanged();
                    } else if (showType == 1) {
                        reAdapter.setBackMode(num);
                    }
                    if (num == 1) {
                        viewPager.setBackgroundColor(ContextCompat.getColor(mContext, R.color.pop_night));
                        ll_set.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_rectangle_night));
                        if (!allow) {
                            imv_play.setImageResource(R.mipmap.edu_play_white);
                        } else {
                            imv_play.setImageResource(R.mipmap.edu_pause_white);
                        }
                        imv_font.setImageResource(R.mipmap.edu_btn_right_white);
                    } else if (num == 2) {
                        if (textModel != null) {
                            setBackGround();
                        }
                        ll_set.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_rectangle_day));
                        if (!allow) {
                            imv_play.setImageResource(R.mipmap.edu_play);
                        } else {
                            imv_play.setImageResource(R.mipmap.edu_pause);
                        }
                        imv_font.setImageResource(R.mipmap.edu_btn_right);
                    }
                }
            }
        });

        // After a mode change, the idle player is loaded again so that the next clip follows the
        // new mode's rules.
        pop.setPlayModeCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof Integer) {
                    mode = (int) obj;
                    MediaPrepare();
                }
            }
        });

        // The popup can start or pause playback; it goes through the same PlayClick path as the
        // play button.
        pop.setPlayAllowCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof Boolean) {
                    allow = (boolean) obj;
                    PlayClick();
                }
            }
        });

        recordPop.setDismissCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // The result is tagged with the follow-read paragraph. The result popup is shown
                // through a posted Runnable, so it opens after this dismiss callback has returned.
                if (obj instanceof RecordResult) {
                    RecordResult result = (RecordResult) obj;
                    result.setPara(fllowPara);
                    resultPop.setDatas(result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultPop.showAtLocation(act.getWindow().getDecorView());
                        }
                    });
                }
            }
        });

        resultPop.setDismissCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // When the result popup closes, the settings bar comes back and the child list is
                // redrawn.
                ll_set.setVisibility(View.VISIBLE);
                if (childAdapter != null) {
                    childAdapter.notifyDataSetChanged();
                }
            }
        });

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_flow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 弹出翻页工具栏，并选择需要查看的页码
     */
    private void changePage() {
        // The popup receives the current page 1-based, together with the page count.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (length > 1) {
                    int position = viewPager.getCurrentItem() + 1;
                    pagePop.setDatas(position, length);
                    pagePop.showAsDropDown(tv_right);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Text pages only update the counter. Audio pages reload that page's paragraphs
                // through initPlayDatas, which also resets playback and updates the counter.
                if (showType == 1) {
                    tv_right.setText((position + 1) + "/" + length);
                } else if (showType == 2) {
                    initPlayDatas(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagePop.setLastCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // arrowScroll moves one page left from the current item. The counter and popup are
                // then read back from the item the pager actually landed on, so they stay correct
                // at the first page, where nothing moves.
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_LEFT);
                int position = viewPager.getCurrentItem() + 1;
                tv_right.setText(position + "/" + length);
                pagePop.setDatas(position, length);
            }
        });

        pagePop.setNextCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                // Same as the previous-page callback, scrolling one page to the right; at the last
                // page the item stays the same.
                if (isFirst) {
                    viewPager.setFocusable(true);
                    viewPager.setFocusableInTouchMode(true);
                    viewPager.requestFocus();
                }
                isFirst = false;
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                int position = viewPager.getCurrentItem() + 1;
                tv_right.setText(position + "/" + length);
                pagePop.setDatas(position, length);
            }
        });

        pagePop.setCallBackListener(new TextCallBackListener() { //viewPager切换
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof Integer) {
                    // index is 1-based. The pager only moves when it differs from the current
                    // page: on page 3, choosing 3 does nothing.
                    int index = Integer.parseInt(obj.toString());
                    int current = viewPager.getCurrentItem() + 1;
                    if (current != index) {
                        viewPager.setCurrentItem(index - 1);
                    }
                }
            }
        });
    }

    /**
     * 点读听读回调
     */
    private void childVoiceClick() {
        if (childAdapter == null) {
            return;
        }
        childAdapter.setVoiceCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                recordPop.cancleAll();
                if (obj instanceof ReadInfoP) {
                    ReadInfoP para = (ReadInfoP) obj;
                    voiceClick(para);
                }
            }
        });
        // Stops playback: allow is cleared before stopReading so that the completion listeners
        // stop chaining.
        childAdapter.setYiCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                recordPop.cancleAll();
                allow = false;
                stopReading();
            }
        });
        childAdapter.setWordCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                recordPop.cancleAll();
                //当点击其他模块时，取消测评
                if (childAdapter != null) {
                    childAdapter.initFllowReading();
                }
            }
        });
        //跟读操作
        childAdapter.setFllowCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                // Returns without doing anything unless record-audio permission is already held;
                // 2015 is the request code passed along.
                if (!PermissionUtil.requestRecordAudioPermissions(act, 2015)) {
                    return;
                }
                if (obj instanceof ReadInfoP) {
                    // Playback is stopped by clearing allow. PlayClick is called only after a
                    // first play has happened, because with isFirstClick still true it would start
                    // the first paragraph instead of pausing. Resetting playIndex and isFirstClick
                    // makes the next play start from the top.
                    allow = false;
                    if (!isFirstClick) {
                        PlayClick();
                    }
                    playIndex = 1;
                    playIndex_copy = false;
                    isFirstClick = true;
                    fllowPara = (ReadInfoP) obj;
                    //跟读播放
                    if (childAdapter != null) {
                        childAdapter.setFllowReading(fllowPara);
                    }
                    try {
                        // The reference text given to the recorder is all text pieces of the
                        // paragraph joined with no separator.
                        String refText = "";
                        for (ReadInfoText text : fllowPara.getTexts()) {
                            refText += text.getText();
                        }
                        recordPop.setDatas(refText);
                        recordPop.showAtLocation(act.getWindow().getDecorView());
                        ll_set.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        childAdapter.setChaiCallBack(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                recordPop.cancleAll();
                if (obj instanceof ReadInfoP) {
                    ReadInfoP para = (ReadInfoP) obj;
                    //拆字
                    String allStr = "";
                    for (ReadInfoText text : para.getTexts()) {
                        allStr += text.getText();
                    }
                    List<String> mVals;
                    if (TextUtils.equals(para.getLanguage(), "ch")) {
                        mVals = filterWord(allStr, 0);
                    } else {
                        mVals = filterWord(allStr, 1);
                    }
                    initFlowLayout(mVals, para.getLanguage());
                }
            }
        });
    }

    /**
     * 创建流式布局
     *
     * @param mVals
     */
    private void initFlowLayout(List<String> mVals, String language) {
        // Opens the tag panel and inflates one TextView per piece. Duplicate pieces appear as
        // separate tags.
        ll_flow.setVisibility(View.VISIBLE);
        mFlowLayout.setAdapter(mAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.edu_i_tv, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (view instanceof TagView) {
                    TagView tv = (TagView) view;
                    // The lookup runs only when the tag reports checked after the click, so a
                    // click that leaves it unchecked does nothing.
                    if (tv.isChecked()) {
                        getQueryWay(mVals.get(position), language, view);
                    }
                }
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
    }

    /**
     * 查询单个词语的查询途径
     */
    private void getQueryWay(final String word, final String language, final View view) {
        // Returns with a toast when offline. Any language other than "ch" is queried as "english".
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        final String lang;
        if (TextUtils.equals(language, "ch")) {
            lang = "chinese";
        } else {
            lang = "english";
        }
        String url = "https://www.readapp.example/api/tcWordQuery/getQueryWay" + "?wordName=" + word + "&lang=" + lang + "&platform=mobile";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            return;
                        }
                        try {
                            List<String> newList = new ArrayList<>();
                            // The body is parsed as a JSON array of query ways. Exactly one way is
                            // looked up at once; any other count, zero included, opens a dialog
                            // anchored on the tapped tag so the user can pick one. If parsing
                            // fails, the stack trace is printed and nothing is shown.
                            JSONArray jsonArray = new JSONArray(json);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String child = jsonArray.getString(i);
                                newList.add(child);
                            }
                            if (newList.size() == 1) {  //查询途径只有一个，直接查询单词的url
                                getWordDesc(word, lang, newList.get(0));
                            } else {
                                CustomOperateDialog codDialog = (CustomOperateDialog) new CustomOperateDialog(mContext).setClickedView(view);
                                codDialog.setDatas(newList);
                                codDialog.setCallback(new TextCallBackListener() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        if (obj instanceof String) {
                                            String way = obj.toString();
                                            getWordDesc(word, lang, way);
                                        }
                                    }
                                });
                                codDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 查询单个解释url
     *
     * @param way
     */
    private void getWordDesc(String word, String lang, String way) {
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        if (!networkConnected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The word is lowercased before it is queried.
        String url = "https://www.readapp.example/api/tcWordQuery/getWord" + "?wordName=" + word.toLowerCase() + "&lang=" + lang + "&queryWay=" + way;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            return;
                        }
                        QueryWordResult result = Convert.fromJson(json, QueryWordResult.class);
                        // Type "url" opens WordActivity on the returned address, and type "json"
                        // fetches and shows structured entry data through getJinSanJson. Any other
                        // type, "flash" included, leads to no action.
                        if (TextUtils.equals(result.getType(), "url")) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, WordActivity.class);
                            intent.putExtra("url", result.getUrl());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else if (TextUtils.equals(result.getType(), "json")) { //自定义金山词霸样式
                            getJinSanJson(result.getUrl());
                        } else if (TextUtils.equals(result.getType(), "flash")) { //Flash样式
                            //暂无
                        }
                    }
                });
    }

    /**
     * 金山词霸
     *
     * @param url
     */
    private void getJinSanJson(String url) {
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) {
                            return;
                        }
                        // Stops if the body cannot be converted to a model. Otherwise the model
                        // goes to WordJinActivity, and the word forms found under "exchange" are
                        // added when at least one is non-empty.
                        JinSanFullModel info = Convert.fromJson(json, JinSanFullModel.class);
                        if (info == null) {
                            return;
                        }
                        Intent intent = new Intent(mContext, WordJinActivity.class);
                        intent.putExtra("JinSanFullModel", info);
                        try {
                            // getJSONObject throws when "exchange" is missing, and getWordBian
                            // throws on a malformed array. In both cases no forms are added, but
                            // the activity below still starts.
                            JSONObject obj = new JSONObject(json);
                            JSONObject exchange = obj.getJSONObject("exchange");
                            String word_pl = exchange.optString("word_pl");     //复数
                            String word_pl1 = getWordBian(word_pl);

                            String word_past = exchange.optString("word_past"); //过去式
                            String word_past1 = getWordBian(word_past);

                            String word_done = exchange.optString("word_done"); //过去分词
                            String word_done1 = getWordBian(word_done);

                            String word_ing = exchange.optString("word_ing");   //现在分词
                            String word_ing1 = getWordBian(word_ing);

                            String word_third = exchange.optString("word_third");   //第三人称单数
                            String word_third1 = getWordBian(word_third);

                            String word_er = exchange.optString("word_er");  //比较级
                            String word_er1 = getWordBian(word_er);

                            String word_est = exchange.optString("word_est");   //最高级
                            String word_est1 = getWordBian(word_est);

                            if (!TextUtils.isEmpty(word_pl1) || !TextUtils.isEmpty(word_past1) ||
                                    !TextUtils.isEmpty(word_done1) || !TextUtils.isEmpty(word_ing1) ||
                                    !TextUtils.isEmpty(word_third1) || !TextUtils.isEmpty(word_er1) ||
                                    !TextUtils.isEmpty(word_est1)) {
                                JinExchange exchange1 = new JinExchange(word_pl1, word_past1, word_done1, word_ing1, word_third1, word_er1, word_est1);
                                intent.putExtra("exchange", exchange1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mContext.startActivity(intent);
                    }
                });
    }

    private String getWordBian(String word_pl) throws JSONException {
        // Only values that contain "[" are parsed, as a JSON array whose elements are joined by
        // commas, with the trailing comma cut off: ["goes","went"] becomes "goes,went". Empty
        // strings, plain strings and empty arrays all return "". A malformed array throws
        // JSONException to the caller.
        String str = "";
        if (!TextUtils.isEmpty(word_pl) && word_pl.contains("[")) {
            JSONArray array = new JSONArray(word_pl);
            for (int i = 0; i < array.length(); i++) {
                str += array.get(i) + ",";
            }
            if (!TextUtils.isEmpty(str)) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * 拆字
     *
     * @param sourceText
     * @return
     */
    private List<String> filterWord(String sourceText, int type) {
        // type 0 applies the Chinese pattern, and any other type the English one. Matches come
        // back in text order with repeats kept: "Hi, hi" gives "Hi" and "hi".
        List<String> mVals = new ArrayList<>();
        Matcher m;
        if (type == 0) {
            m = Pattern.compile(REG).matcher(sourceText);
        } else {
            m = Pattern.compile(REG_En).matcher(sourceText);
        }
        while (m.find()) {
            String text = m.group();
            mVals.add(text);
        }
        return mVals;
    }

    /**
     * 给段落编号，并按是否有音频设置播放按钮
     */
    private void getVideoUrls() {
        // Numbers the paragraphs 1..n in list order; these numbers become playIndex when a
        // paragraph is played. The play button and the popup's audio options are enabled only if
        // at least one paragraph has an audio path. An empty list hides the button.
        boolean flag = false;//是否有音频
        int i = 1;
        for (ReadInfoP para : paragraphs) {
            para.setIndex(i);
            if (!TextUtils.isEmpty(para.getFullPath())) { //有音频
                flag = true;
            }
            i++;
        }
        if (flag) {
            imv_play.setVisibility(View.VISIBLE);
            pop.setPure(false);
        } else {
            imv_play.setVisibility(View.INVISIBLE);
            pop.setPure(true);
        }
    }

    private void initPlayer() {
        // New players are made on every view creation, and the completion listeners below bind to
        // these instances.
        firstPlayer = new Player();
        secondPlayer = new Player();
        //第一个播放器播放完毕后，播放第二个
        firstPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    // The other player should already hold the next paragraph, loaded by
                    // MediaPrepare, so it becomes current even before the checks below.
                    currentPlayer = 2;
                    if (allow) {
                        if (secondPlayer == null) {
                            return;
                        }
                        // Playback ends here, with the play icon shown, once playIndex is past the
                        // last paragraph.
                        if (playIndex > paragraphs.size()) { //播放到最后一条语音，相当于直接暂停
                            imv_play.setImageResource(R.mipmap.edu_play);
                            return;
                        }
                        if (mode != 2) {
                            // Single and loop modes: resetPara moves playIndex and the highlight
                            // first, because MediaPrepare reads playIndex to choose what to load
                            // into the first player next. If the second player has not finished
                            // loading, playback retries after one second, and only if allow is
                            // still set.
                            resetPara();
                            if (!secondPlayer.isReady) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!allow) {
                                            return;
                                        }
                                        secondPlayer.play();
                                    }
                                }, 1000);
                            } else {
                                secondPlayer.play();
                            }
                            MediaPrepare();
                        } else { //连续播放
                            // Mode 2 replays each clip once. The first completion waits as long as
                            // the clip lasts and then plays the same player again, returning
                            // without advancing. The second completion, after the same wait,
                            // advances, reloads the first player and starts the second.
                            if (!playIndex_copy) { //当前段落再播放一遍
                                playIndex_copy = !playIndex_copy;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        firstPlayer.play();
                                    }
                                }, firstPlayer.getDuration());
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetPara();
                                    MediaPrepare();
                                    secondPlayer.play();
                                }
                            }, firstPlayer.getDuration());
                        }

                    } else {
                        // Playback was paused, so only the icon is reset, to the day play image.
                        imv_play.setImageResource(R.mipmap.edu_play);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        //第二个播放器播放完毕后，播放第一个
        secondPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    // The first player now becomes current; it should hold the paragraph
                    // MediaPrepare loaded while the second was playing.
                    currentPlayer = 1;
                    if (allow) {
                        if (firstPlayer == null) {
                            return;
                        }
                        if (playIndex > paragraphs.size()) {
                            imv_play.setImageResource(R.mipmap.edu_play);
                            return;
                        }
                        if (mode != 2) {
                            resetPara();
                            if (!firstPlayer.isReady) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!allow) {
                                            return;
                                        }
                                        firstPlayer.play();
                                    }
                                }, 1000);
                            } else {
                                firstPlayer.play();
                            }
                            MediaPrepare();
                        } else {
                            // Mode 2 repeat step for the second player: replay it once after
                            // waiting its own duration, then move on and hand over on the next
                            // completion.
                            if (!playIndex_copy) { //当前段落再播放一遍
                                playIndex_copy = !playIndex_copy;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        secondPlayer.play();
                                    }
                                }, secondPlayer.getDuration());
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetPara();
                                    MediaPrepare();
                                    firstPlayer.play();
                                }
                            }, secondPlayer.getDuration());
                        }
                    } else {
                        imv_play.setImageResource(R.mipmap.edu_play);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void resetPara() {
        // Single and continuous modes both step forward to the next paragraph with audio, as
        // prepareMedia does. At the last paragraph playIndex stays put.
        if (mode == 0 || mode == 2) { //单遍播放 / 连续播放
            // Example for mode 0 with 5 paragraphs, playIndex 2, and no audio in paragraphs 3 and
            // 4: playIndex becomes 3, then the loop moves it to 4 and to 5 and stops because 5 is
            // not below the size. Paragraph 5 is marked as current.
            if (playIndex < paragraphs.size()) {
                playIndex++;
                while (playIndex < paragraphs.size() && TextUtils.isEmpty(paragraphs.get(playIndex - 1).getFullPath())) {
                    playIndex++;
                }
                ReadInfoP para = paragraphs.get(playIndex - 1);
                initCurrent(para);
            }
        } else if (mode == 1) { //循环播放
            // Loop mode looks at the following paragraph (0-based get(playIndex)). hornStatus 0
            // advances by one, 1 jumps back to startIndex, and any other value leaves playIndex
            // unchanged. At the last paragraph it also jumps back: with startIndex 2 and 4
            // paragraphs, playIndex 4 becomes 2. Audio-less paragraphs are not skipped here.
            if (playIndex < paragraphs.size()) {
                ReadInfoP nextPara = paragraphs.get(playIndex);
                if (nextPara.getHornStatus() == 0) {
                    playIndex++;
                    ReadInfoP para = paragraphs.get(playIndex - 1);
                    initCurrent(para);
                } else if (nextPara.getHornStatus() == 1) {
                    playIndex = startIndex;
                    ReadInfoP para = paragraphs.get(playIndex - 1);
                    initCurrent(para);
                }
            } else {
                playIndex = startIndex;
                ReadInfoP para = paragraphs.get(playIndex - 1);
                initCurrent(para);
            }
        }
    }

    /**
     * index is 0-based. The scan starts there and loads the first paragraph at or after it that
     * has an audio path. The stop and prepare run on a pool thread, and the player is only
     * stopped, not loaded, when no later paragraph has audio.
     */
    private void prepareMedia(final Player player, final int index) {
        if (paragraphs == null | index < 0 | paragraphs.isEmpty()) {
            return;
        }
        if (index < paragraphs.size()) {
            String next = null;
            for (int i = index; i < paragraphs.size(); i++) {
                if (!TextUtils.isEmpty(paragraphs.get(i).getFullPath())) {
                    next = paragraphs.get(i).getFullPath();
                    break;
                }
            }
            final String url = next;
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    player.stop();
                    if (url != null) {
                        player.playUrlPrepare(url);
                    }
                }
            });
        } else { //已播放到最后
            // An index past the end means nothing is left to load, so allow is cleared and the
            // completion listeners stop chaining.
            allow = false;
        }
    }

    /**
     * 点击播放/暂停
     */
    private void PlayClick() {
        if (showType == 1) {
            return;
        }
        // Loads the current page's paragraphs if none are loaded yet.
        if (paragraphs == null || paragraphs.isEmpty()) {
            int position = viewPager.getCurrentItem();
            initPlayDatas(position);
        }
        // First play on a page: voiceClick starts the first paragraph that has an audio path, and
        // its initCurrent sets allow and the pause icon. Later clicks then skip this branch.
        if (playIndex == 1 && isFirstClick) { //第一次播放
            for (ReadInfoP para : paragraphs) {
                if (!TextUtils.isEmpty(para.getFullPath())) {
                    voiceClick(para);
                    break;
                }
            }
            isFirstClick = false;
            return;
        }

        if (allow) {
            if (act.getBackMode() == 1) {
                imv_play.setImageResource(R.mipmap.edu_pause_white);
            } else if (act.getBackMode() == 2) {
                imv_play.setImageResource(R.mipmap.edu_pause);
            }
            // At or past the last paragraph, playback restarts from paragraph 1 through
            // voiceClick. Otherwise the player paused by stopReading, named by currentPlayer,
            // resumes.
            if (playIndex >= paragraphs.size()) { //播放到最后了，重头开始播放
                playIndex = 1;
                ReadInfoP para = paragraphs.get(0);
                voiceClick(para);
            } else {
                if (currentPlayer == 1) {
                    firstPlayer.play();
                } else if (currentPlayer == 2) {
                    secondPlayer.play();
                }
            }
        } else { //暂停播放
            stopReading();
        }
    }

    /**
     * 初始化数据
     *
     * @param position
     */
    private void initPlayDatas(int position) {
        // Resets all playback state for a newly shown page: it takes that page's child adapter,
        // copies its paragraphs, clears their playing and follow-read flags, renumbers them,
        // rewires the callbacks, pauses the players and cancels recording. After this, the next
        // play counts as a first click.
        playIndex = 1;
        childAdapter = reAdapter.getChildAdapter(position);
        paragraphs.clear();
        paragraphs.addAll(childAdapter.getmDatas());
        for (ReadInfoP para : paragraphs) {
            para.setPlaying(false);
            para.setFllowRead(false);
        }
        getVideoUrls();
        childVoiceClick();
        childAdapter.notifyDataSetChanged();
        allow = false;
        isFirstClick = true;
        stopReading();
        if (recordPop != null) {
            recordPop.cancleAll();
        }
        if (length > 0) {
            tv_right.setText((position + 1) + "/" + length);
        }
    }

    /**
     * 暂停，初始图片为播放
     */
    private void stopReading() {
        // The icon follows the back mode, and only modes 1 and 2 change it. A player is paused
        // only when exactly one is running, and currentPlayer records which one so PlayClick can
        // resume it; with both or neither running, nothing is paused.
        if (act.getBackMode() == 1) {
            imv_play.setImageResource(R.mipmap.edu_play_white);
        } else if (act.getBackMode() == 2) {
            imv_play.setImageResource(R.mipmap.edu_play);
        }
        if (firstPlayer.isRunning() && !secondPlayer.isRunning()) {
            firstPlayer.pause();
            currentPlayer = 1;
        } else if (secondPlayer.isRunning() && !firstPlayer.isRunning()) {
            secondPlayer.pause();
            currentPlayer = 2;
        }
    }

    /**
     * 子adapter跟读视频，视频播放
     */
    public void voiceClick(ReadInfoP para) {
        // Entry point for playing a chosen paragraph. Recording and follow-read state are cleared
        // and any running player is stopped before currentRead starts the new clip.
        recordPop.cancleAll();
        if (childAdapter != null) {
            childAdapter.initFllowReading();
        }
        if (firstPlayer.isRunning()) {
            firstPlayer.stop();
        }
        if (secondPlayer.isRunning()) {
            secondPlayer.stop();
        }
        currentRead(para);
    }

    private void currentRead(ReadInfoP para) {
        // A paragraph without an audio path is ignored. Otherwise it is marked and scrolled to,
        // played on currentPlayer, and the other player is loaded with the next clip.
        if (!TextUtils.isEmpty(para.getFullPath())) { //有音频
            initCurrent(para);
            String voiceUrl = para.getFullPath();
            Log.e("TAG", "full: " + voiceUrl);
            Log.e("TAG", "base: " + para.getBaseUrl());
            bofangVoice(voiceUrl);
            MediaPrepare();
        }
    }

    /**
     * 标记当前播放段落，并滚动到该段落
     *
     * @param para
     */
    private void initCurrent(ReadInfoP para) {
        // Marks the paragraph as current, sets allow and shows the pause icon. A paragraph with
        // hornStatus 1 becomes the loop start for mode 1.
        playIndex = para.getIndex();
        if (act.getBackMode() == 1) {
            imv_play.setImageResource(R.mipmap.edu_pause_white);
        } else if (act.getBackMode() == 2) {
            imv_play.setImageResource(R.mipmap.edu_pause);
        }
        allow = true;
        if (para.getHornStatus() == 1) {
            startIndex = para.getIndex();
        }
        if (childAdapter != null) {
            childAdapter.setReading(para);
        }

        int position = viewPager.getCurrentItem();
        // Scrolls only when playIndex falls outside the range reAdapter reports after
        // initVisiblePosition. playIndex is 1-based, so the target adapter position is playIndex -
        // 1: with 6 as the last reported position, playIndex 7 scrolls to position 6.
        RecyclerView recyclerView = reAdapter.getChildRecyclerView(position);
        if (recyclerView != null) {
            reAdapter.initVisiblePosition(recyclerView);
            if (playIndex >= reAdapter.getLastItemPosition()) {
                recyclerView.smoothScrollToPosition(playIndex - 1);
            } else if (playIndex < reAdapter.getFirstItemPosition()) {
                if (playIndex >= 1) {
                    recyclerView.smoothScrollToPosition(playIndex - 1);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }

    }

    /**
     * 播放音频
     *
     * @param url
     */
    private void bofangVoice(final String url) {
        // Runs on a pool thread and plays on whichever player currentPlayer names when the task
        // runs.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                if (currentPlayer == 1) {
                    firstPlayer.playUrlAsync(url);
                } else if (currentPlayer == 2) {
                    secondPlayer.playUrlAsync(url);
                }
            }
        });
    }

    /**
     * 另一个播放器预加载
     */
    private void MediaPrepare() {
        // Clearing playIndex_copy lets mode 2 repeat the new paragraph once. The idle player, the
        // one that is not currentPlayer, is the one loaded. In loop mode, the loop start is passed
        // as startIndex - 1, its 0-based position: with startIndex 2, 4 paragraphs and playIndex
        // 4, the second paragraph is loaded. Modes other than 0, 1 and 2 load nothing.
        playIndex_copy = false;
        if (currentPlayer == 1) {
            if (mode == 0 || mode == 2) {
                prepareMedia(secondPlayer, playIndex);
            } else if (mode == 1) {
                if (playIndex < paragraphs.size()) {
                    ReadInfoP nextPara = paragraphs.get(playIndex);
                    if (nextPara.getHornStatus() == 0) {
                        prepareMedia(secondPlayer, playIndex);
                    } else if (nextPara.getHornStatus() == 1) {
                        prepareMedia(secondPlayer, startIndex - 1);
                    }
                } else {
                    prepareMedia(secondPlayer, startIndex - 1);
                }
            }
        } else if (currentPlayer == 2) {
            if (mode == 0 || mode == 2) {
                prepareMedia(firstPlayer, playIndex);
            } else if (mode == 1) {
                if (playIndex < paragraphs.size()) {
                    ReadInfoP nextPara = paragraphs.get(playIndex);
                    if (nextPara.getHornStatus() == 0) {
                        prepareMedia(firstPlayer, playIndex);
                    } else if (nextPara.getHornStatus() == 1) {
                        prepareMedia(firstPlayer, startIndex - 1);
                    }
                } else {
                    prepareMedia(firstPlayer, startIndex - 1);
                }
            }
        }

    }

    /**
     * 获取教材信息
     */
    private void initDatas() {
        boolean networkConnected = ConnectUtil.isNetworkConnected(mContext);
        // Returns with a toast when offline. The request asks for the resource by id and user id,
        // page 1 with page size 1000, and the loading view is hidden on success, on an error body
        // and on a failed request alike.
        if (!networkConnected) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        loading.show();
        String url = "https://www.readapp.example/resource/read/getReadDetailInfoPage" + "?resourceId=" + act.getResId() + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=1&pageSize=1000&html=y";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            loading.cancle();
                            return;
                        }
                        // If the body does not convert to a model, nothing is rendered and only
                        // the loading view is hidden.
                        ReadInfoModel data = Convert.fromJson(json, ReadInfoModel.class);
                        if (data != null) {
                            dealDatas(data);
                        }
                        loading.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loading.cancle();
                    }
                });
    }

    private void dealDatas(ReadInfoModel data) {
        ll_set.setVisibility(View.VISIBLE);
        // showType 1 creates length text-only page entries with the play button hidden. showType 2
        // creates audio page entries, takes the server paragraphs and numbers them. Any other
        // showType builds no pages.
        showType = data.getShowType();
        textModel = data.getText();
        if (showType == 1) {//有文字
            imv_play.setVisibility(View.INVISIBLE);
            pop.setPure(true);
            if (textModel != null && textModel.getTextPage() != null) {
                length = textModel.getTextPage().getLength();
                if (length > 0) {
                    List<DianduPageEntity> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        list.add(new DianduPageEntity("pureText", 24, 2));
                    }
                    reAdapter.setDatas(list);
                    tv_right.setText("1/" + length);
                }
            }
        } else if (showType == 2) {//有文字有语音
            PageModel<List<ReadInfoP>> pageModel = data.getSoundPage();
            if (pageModel != null) {
                length = pageModel.getLength();
                if (length > 0) {
                    List<DianduPageEntity> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        list.add(new DianduPageEntity("boxue", 24, 2));
                    }
                    reAdapter.setDatas(list);
                    tv_right.setText("1/" + length);
                }
                // The field now holds the server list itself, until the first initPlayDatas
                // refills it.
                paragraphs = pageModel.getList();
                getVideoUrls();
            } else {
                pop.setPure(true);
            }
            // The first page's child adapter is fetched right after setDatas so that its callbacks
            // can be installed before the user taps anything.
            childAdapter = reAdapter.getChildAdapter(0);//获取第一个子adapter
            childVoiceClick();
        }

        if (textModel != null) {
            setBackGround();
        }
        if (!TextUtils.isEmpty(act.getResId())) {
            PointUtils.recordPoint(mContext, "u", "read", act.getResId());
        }
    }

    private void setBackGround() {
        // With no background image, the model's colour string is used, parsed by Color.parseColor,
        // which throws on text it does not recognise; without one the background is white. An
        // image path is appended to the server host and loaded with Glide. A failed load falls
        // back to the same colour rules, and a successful one is applied in both the listener and
        // the target, since the listener returns false.
        if (TextUtils.isEmpty(textModel.getBgImage())) {
            //没有背景图时使用背景色，默认白色
            if (!TextUtils.isEmpty(textModel.getBgColor())) {
                viewPager.setBackgroundColor(Color.parseColor(textModel.getBgColor()));
            } else {
                viewPager.setBackgroundColor(Color.WHITE);
            }
        } else {
            String url = "https://www.readapp.example" + textModel.getBgImage();
            Glide.with(mContext)
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (!TextUtils.isEmpty(textModel.getBgColor())) {
                                viewPager.setBackgroundColor(Color.parseColor(textModel.getBgColor()));
                            } else {
                                viewPager.setBackgroundColor(Color.WHITE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            viewPager.setBackground(resource);
                            return false;
                        }
                    })
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            viewPager.setBackground(resource);
                        }
                    });

        }
    }

    /**
     * 注册来电监听，当有电话时，停止播放或录音
     */
    private void registerPhoneStateListener() {
        // The listener is given both players and the recording popup for when a call comes in. It
        // stays registered until onDestroy switches it off with LISTEN_NONE.
        customPhoneStateListener = new CustomPhoneStateListener(mContext, firstPlayer, secondPlayer, recordPop);
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstPlayer != null) {
            if (firstPlayer.isRunning()) {
                firstPlayer.stop();
            }
            firstPlayer.release();
        }
        if (secondPlayer != null) {
            if (secondPlayer.isRunning()) {
                secondPlayer.stop();
            }
            secondPlayer.release();
        }
        if (customPhoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the activity through the inherited ref and returns early while it is finishing; apart
     * from the base class handling, it does nothing with messages.
     */
    private static class UIMyHandler extends UIHandler<TeachActivity> {

        public UIMyHandler(TeachActivity cls) {
            super(cls);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TeachActivity act = ref.get();
            if (act != null && act.isFinishing()) {
                return;
            }
        }
    }
}
