/*
 * Builds a settings popup for a reading screen, inflated from one layout, that changes font size,
 * toggles a day/night look, picks and starts audio playback modes, and favourites or shares a
 * ShareEntity. The constructor inflates the layout, registers with the WeChat SDK, wires every
 * click handler and builds the PopupWindow, so the object can be shown as soon as it exists.
 * Callers must register the TextCallBackListener setters and call setTarget before the matching
 * rows are tapped. The flags isDay, pure, allow and playMode are shared by all handlers, which
 * re-pick icons and labels from their combination. Favourites are posted over HTTP with OkGo, and
 * shares go through WeChat or an in-app activity.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.BitmapUtils;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.PwdUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 字体修改弹窗
 */

public class FontSettingView {
    /**
     * Current font size, changed one step per tap and kept within 14 to 40 by the click handlers,
     * then reported through callback.
     */
    private int fontSize;

    private LayoutInflater inflater;
    private View contentView;
    private Context mContext;
    private Activity act;

    /**
     * Receives the new font size after each step, and is invoked without a null check, so it must
     * be set before the size rows are tapped.
     */
    private TextCallBackListener callback;
    private PopupWindow popWind;//弹窗

    private LinearLayout ll_night, ll_del, ll_add, ll_order, ll_play, ll_share, ll_collect,ll_weixin,ll_container;
    private ImageView img_arrLeft, img_del, img_up, img_share, img_collect, img_weixin, img_play, img_order, img_night;
    private TextView tv_night, tv_del, tv_up, tv_play, tv_order, tv_share, tv_collect, tv_weixin;
    /**
     * True for the day look, and read by every handler that swaps icons so each one picks the
     * matching day or white night image.
     */
    private boolean isDay = true;
    //播放模式   0 --听写模式  1--连续播放   2--单句循环
    private int playMode = 0;
    /**
     * pure hides and disables the play and order rows, and allow is true while playback is on,
     * which makes the play row show the pause icon and label.
     */
    private boolean pure, allow;
    /**
     * Entity that is favourited and shared; when null, the share, WeChat and favourite taps do
     * nothing but may still close the popup.
     */
    private ShareEntity target;
    /**
     * The host window's attributes, kept so showAtLocation can dim the activity and dismiss can
     * restore full opacity by writing the same object back.
     */
    private WindowManager.LayoutParams lp;

    /**
     * Screen width in pixels from the display metrics, the base for the ratio passed to setWidth.
     */
    private int screenWidth;
    /**
     * Told of day/night switches: 2 means day and 1 means night.
     */
    private TextCallBackListener callbackMode;
    /**
     * Receives the new playMode value (0, 1 or 2) after each tap on the order row.
     */
    private TextCallBackListener callbackPlayMode;
    /**
     * Receives the new allow flag after each tap on the play row.
     */
    private TextCallBackListener callbackPlayAllow;
    /**
     * WeChat SDK handle created and registered in regToWx, and used only by ShareWeChat.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //设置字体大小弹窗
    public FontSettingView(Activity act, int currentFontSize) {
        this.act = act;
        // The application context is used for resources, toasts and startActivity, which is why
        // the share intent adds FLAG_ACTIVITY_NEW_TASK.
        mContext = act.getApplicationContext();
        this.fontSize = currentFontSize;
        // This keeps the live attributes object of the activity window, so later alpha changes act
        // on it only once it is passed back to setAttributes.
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        // Inflated with a null root because the view is handed to a PopupWindow, which sets its
        // own size.
        contentView = inflater
                .inflate(R.layout.edu_v_font_set, null);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Order matters: initViews must run before initPopWindow only for clarity, but both need
        // contentView inflated above, and the SDK must be registered before any share tap can call
        // api.sendReq.
        regToWx();
        initViews();
        initPopWindow();
    }

    /**
     * Creates the SDK API object for the app id and registers it, so that messages sent later are
     * attributed to this app.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Looks up every row, icon and label once, so the handlers and setters can change them
        // without searching the tree again.
        ll_container= (LinearLayout) contentView.findViewById(R.id.edu_v_font_container);
        ll_night = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_night);
        tv_night = (TextView) contentView.findViewById(R.id.edu_f_font_tv_night);
        img_night = (ImageView) contentView.findViewById(R.id.edu_f_font_img_night);
        ll_del = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_del);
        img_del = (ImageView) contentView.findViewById(R.id.edu_f_font_imv_del);
        tv_del = (TextView) contentView.findViewById(R.id.edu_f_font_tv_del);
        ll_add = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_add);
        img_up = (ImageView) contentView.findViewById(R.id.edu_f_font_imv_up);
        tv_up = (TextView) contentView.findViewById(R.id.edu_f_font_tv_up);
        ll_order = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_order);
        img_order = (ImageView) contentView.findViewById(R.id.edu_f_font_img_order);
        tv_order = (TextView) contentView.findViewById(R.id.edu_f_font_tv_order);
        ll_play = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_play);
        img_play = (ImageView) contentView.findViewById(R.id.edu_f_font_img_play);
        img_arrLeft = (ImageView) contentView.findViewById(R.id.edu_f_font_img_arrleft);
        ll_share = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_share);
        img_share = (ImageView) contentView.findViewById(R.id.edu_f_font_imv_share);
        tv_share = (TextView) contentView.findViewById(R.id.edu_f_font_tv_share);
        ll_collect = (LinearLayout) contentView.findViewById(R.id.edu_f_font_ll_collect);
        img_collect = (ImageView) contentView.findViewById(R.id.edu_f_font_img_collect);
        tv_collect = (TextView) contentView.findViewById(R.id.edu_f_font_tv_collect);
        tv_play= (TextView) contentView.findViewById(R.id.edu_f_font_tv_play);
        ll_weixin = contentView.findViewById(R.id.edu_f_font_ll_weixin);
        img_weixin = contentView.findViewById(R.id.edu_f_font_img_weixin);
        tv_weixin = contentView.findViewById(R.id.edu_f_font_tv_weixin);
        // At this point pure is still false and isDay true, so initPure shows the play and order
        // rows with day icons until setPure says otherwise.
        initPure();
        setClick();


    }

    /**
     * 给布局添加点击事件
     */
    private void setClick() {
        //字体加大
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows only while below 40, so 39 becomes 40 and the next tap does nothing and
                // sends no callback; a start above 40 can only shrink.
                if (fontSize < 40) {
                    fontSize = fontSize + 1;
                    callback.onSuccess(fontSize);
                }
            }
        });

        //字体减小
        ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks only while above 14, so 15 becomes 14 and further taps are ignored; a
                // start of 10 could only grow, one step at a time.
                if (fontSize > 14) {
                    fontSize = fontSize - 1;
                    callback.onSuccess(fontSize);
                }
            }
        });

        // Closes the PopupWindow directly instead of calling dismiss(), so the window alpha is not
        // written back here.
        img_arrLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWind.dismiss();
            }
        });


        //切换白天/黑夜模式
        ll_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the look first, and every icon, label, text colour and background below is
                // then chosen from the new value.
                isDay = !isDay;
                if (isDay) {
                    //白天模式
                    tv_night.setText("白天模式");
                    img_night.setImageResource(R.mipmap.edu_sun);
                    img_del.setImageResource(R.mipmap.font_down);
                    img_up.setImageResource(R.mipmap.font_up);
                    img_arrLeft.setImageResource(R.mipmap.edu_btn_left);
                    img_share.setImageResource(R.mipmap.edu_share_black);
                    img_collect.setImageResource(R.mipmap.edu_collect_black);
                    img_weixin.setImageResource(R.mipmap.edu_weixin_black);
                    // In pure mode the play and order rows are hidden, so their icons are
                    // refreshed only when they are visible, using allow and playMode to keep the
                    // current state.
                    if (!pure) {
                        //没有开启纯净模式
                        if (allow) {
                            img_play.setImageResource(R.mipmap.edu_pause);
                            tv_play.setText("暂停");
                        } else {
                            img_play.setImageResource(R.mipmap.edu_play);
                            tv_play.setText("播放");
                        }
                        //播放模式
                        if (playMode == 0) {
                            img_order.setImageResource(R.drawable.edu_white2);
                            tv_order.setText("听写模式");
                        } else if (playMode == 1) {
                            img_order.setImageResource(R.mipmap.edu_shunxu);
                            tv_order.setText("连续播放");
                        } else if (playMode == 2) {
                            img_order.setImageResource(R.mipmap.edu_circly);
                            tv_order.setText("单句循环");
                        }
                    }

                    //修改文字颜色
                    int color = ContextCompat.getColor(mContext, R.color.fontGrey);
                    initAllText(color);
                    //修改背景色
                    ll_container.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_day_pop_bg));
                    // Sent after the views are restyled, so a listener that reads the popup sees
                    // the day look already applied.
                    callbackMode.onSuccess(2);
                } else {
                    //夜间模式
                    tv_night.setText("黑夜模式");
                    img_night.setImageResource(R.mipmap.edu_night_white);
                    img_del.setImageResource(R.mipmap.font_down_white);
                    img_up.setImageResource(R.mipmap.font_up_white);
                    img_arrLeft.setImageResource(R.mipmap.edu_btn_left_white);
                    img_share.setImageResource(R.mipmap.edu_share_white);
                    img_collect.setImageResource(R.mipmap.edu_collect_white);
                    img_weixin.setImageResource(R.mipmap.edu_weixin_white);
                    if (!pure) {
                        //没有开启纯净模式
                        if (allow) {
                            img_play.setImageResource(R.mipmap.edu_pause_white);
                            tv_play.setText("暂停");
                        } else {
                            img_play.setImageResource(R.mipmap.edu_play_white);
                            tv_play.setText("播放");
                        }
                        //播放模式
                        if (playMode == 0) {
                            img_order.setImageResource(R.drawable.edu_white1);
                            tv_order.setText("听写模式");
                        } else if (playMode == 1) {
                            img_order.setImageResource(R.mipmap.edu_shunxu_white);
                            tv_order.setText("连续播放");
                        } else if (playMode == 2) {
                            img_order.setImageResource(R.mipmap.edu_circly_white);
                            tv_order.setText("单句循环");
                        }
                    }


                    int color = ContextCompat.getColor(mContext, R.color.white);
                    initAllText(color);
                    //修改背景色
                    ll_container.setBackground(ContextCompat.getDrawable(mContext,R.drawable.edu_night_pop_bg));


                    // Night mode is reported as 1, the counterpart of the 2 sent for day.
                    callbackMode.onSuccess(1);
                }

            }
        });


        //播放顺序
        ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //纯净模式不可点击
                if (pure) {
                    return;
                }

                // Each tap moves one step along the cycle 0 to 2 to 1 to 0; for example, from
                // dictation (0) one tap gives single-sentence loop (2), a second gives continuous
                // (1) and a third returns to 0.
                if (playMode == 0) {
                    //切换到单句循环
                    playMode = 2;
                    if (isDay) {
                        //白天模式
                        img_order.setImageResource(R.mipmap.edu_circly);
                    } else {
                        //夜间模式
                        img_order.setImageResource(R.mipmap.edu_circly_white);
                    }
                    tv_order.setText("单句循环");
                } else if (playMode == 1) {
                    //切换到听写模式
                    playMode = 0;
                    if (isDay) {
                        img_order.setImageResource(R.drawable.edu_white2);
                    } else {
                        img_order.setImageResource(R.drawable.edu_white1);
                    }
                    tv_order.setText("听写模式");
                } else if (playMode == 2) {
                    //切换到连续播放
                    playMode = 1;
                    if (isDay) {
                        img_order.setImageResource(R.mipmap.edu_shunxu);
                    } else {
                        img_order.setImageResource(R.mipmap.edu_shunxu_white);
                    }
                    tv_order.setText("连续播放");
                }
                // Reported after the icon and label are updated, and skipped in pure mode because
                // of the early return above.
                callbackPlayMode.onSuccess(playMode);



            }
        });


        //播放/停止
        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //纯净模式不可点击
                if (pure) {
                    return;
                }
                // Toggles playback, so from allow false one tap shows the pause icon with the
                // label 暂停 and reports true to callbackPlayAllow.
                allow = !allow;
                if (allow) {
                    if (isDay) {
                        img_play.setImageResource(R.mipmap.edu_pause);
                    } else {
                        img_play.setImageResource(R.mipmap.edu_pause_white);
                    }
                    tv_play.setText("暂停");
                } else {
                    if (isDay) {
                        img_play.setImageResource(R.mipmap.edu_play);
                    } else {
                        img_play.setImageResource(R.mipmap.edu_play_white);
                    }
                    tv_play.setText("播放");
                }
                callbackPlayAllow.onSuccess(allow);
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SpaceCommonActivity on its share fragment with the entity as an extra; the
                // popup closes whether or not a target was set.
                if (target != null) {
                    //跳转到说说页面
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    //跳转的标识
                    intent.putExtra("fragment", "ShareFragment");
                    //要发送的数据
                    intent.putExtra("target", target);
                    // The intent starts from the application context, not an activity, and Android
                    // requires a new task flag in that case.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                dismiss();
            }
        });

        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike share, this does not close the popup right away; AddFavorites closes it
                // when the request finishes or when the network check fails.
                if (target != null)
                    AddFavorites(target);
            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the WeChat message only when a target exists, then closes the popup and
                // restores the window alpha either way.
                if (target != null)
                    ShareWeChat();
                dismiss();
            }
        });

    }

    /**
     * Builds a WeChat webpage message for target and sends it to a chat session; target must be
     * non-null, which the WeChat row handler checks.
     */
    private void ShareWeChat() {
        String content = target.toString();
        try {
            // Falls back to the plain toString text if PwdUtil.encrypt throws, so the link is
            // still built, with the readable string as its info parameter.
            content = PwdUtil.encrypt(target.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url;
            // The entity string is appended to the share page address as the info query value
            // without further encoding here.
            url =  "https://www.edu-share.example/zhuxuexing/weChatShareWeb/index.html?info="+content;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = target.getTitle();
        // Uses the entity's own content as the description when present; otherwise Dictionary
        // builds one, given the app name when act is available.
        if (TextUtils.isEmpty(target.getContent())) {
            if (act!=null) {
                msg.description = Dictionary.getMsgDesc(target,act.getResources().getString(R.string.app_name));
            } else {
                msg.description = Dictionary.getMsgDesc(target,null);
            }
        } else {
            msg.description = target.getContent();
        }
        String attType;
        // Entities of type baiduDoc carry their real type in baiduDocType, so that value selects
        // the thumbnail; the same mapping is used by AddFavorites.
        if (TextUtils.equals(target.getAttType(), "baiduDoc")) {
            attType = target.getBaiduDocType();
        } else {
            attType = target.getAttType();
        }
        // The thumbnail is a bundled square image chosen per attachment type and encoded to bytes
        // for the message's thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), Dictionary.getResImageSquare(attType));
        msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the current time in milliseconds followed by the word webpage,
        // for example 1700000000000webpage, so each request gets a distinct tag.
        req.transaction = String.valueOf(System.currentTimeMillis() + "webpage");
        req.message = msg;
        // WXSceneSession sends the link to a chat chosen by the user, not to a timeline or
        // favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // For question entities the id is taken from questionId instead of resId, the same choice
        // AddFavorites makes.
        String objectId = target.getResId();
        if (TextUtils.equals(attType, "question")) {
            objectId = target.getQuestionId();
        }

    }


    /**
     * Applies the pure flag to the play and order rows; it runs once from initViews and again from
     * each setPure call.
     */
    private void initPure() {
        // Pure mode both hides and disables the rows; the click handlers also return early on pure
        // as a second guard.
        if (pure) {
            //不能播放和顺序选择
            img_play.setImageResource(R.mipmap.edu_play_gray);
            ll_play.setClickable(false);
            ll_play.setVisibility(View.GONE);
            img_order.setImageResource(R.mipmap.edu_shunxu_gray);
            ll_order.setClickable(false);
            ll_order.setVisibility(View.GONE);
        } else {
            if (isDay) {
                //白天模式
                img_play.setImageResource(R.mipmap.edu_play);
                img_order.setImageResource(R.drawable.edu_white2);
            } else {
                //夜间模式
                img_play.setImageResource(R.mipmap.edu_play_white);
                img_order.setImageResource(R.drawable.edu_white1);
            }
            ll_play.setClickable(true);
            ll_order.setClickable(true);
            ll_play.setVisibility(View.VISIBLE);
            ll_order.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置所有文字颜色
     *
     * @param color
     */
    private void initAllText(int color) {
        // Applies one colour to all eight text labels, gray for day and white for night, as the
        // day/night handler passes it.
        tv_night.setTextColor(color);
        tv_del.setTextColor(color);
        tv_up.setTextColor(color);
        tv_play.setTextColor(color);
        tv_order.setTextColor(color);
        tv_share.setTextColor(color);
        tv_collect.setTextColor(color);
        tv_weixin.setTextColor(color);
    }


    //收藏资源
    private void AddFavorites(final ShareEntity entity) {
        // Shows a toast and returns without a request when offline, leaving the popup open.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String add_scu_url = "https://www.edu-share.example/api/user/addResourceFavorites";
        HttpParams params = new HttpParams();
        // The type parameter follows the same baiduDoc rule as the share thumbnail, and the empty
        // boolean array means no extra put options are set.
        if (TextUtils.equals(entity.getAttType(),"baiduDoc")) {
            params.put("type", entity.getBaiduDocType(), new boolean[0]);
        } else {
            params.put("type", entity.getAttType(), new boolean[0]);
        }
        // The user id is read from shared preferences under the key userId at request time, not
        // when the popup is built.
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"), new boolean[0]);
        if (TextUtils.equals(entity.getAttType(), "question")) {
            //问题
            params.put("ids", entity.getQuestionId(), new boolean[0]);
        } else {
            //资源
            params.put("ids", entity.getResId(), new boolean[0]);
        }
        // NO_CACHE makes every tap send a fresh POST; the callback runs later, after the popup may
        // already be hidden.
        OkGo.<String>post(add_scu_url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError handles a server error itself, using the given failure text; the
                // handler then only closes the popup.
                boolean isError = ConnectUtil.checkError(mContext, json, "收藏失败");
                if (isError) {
                    dismiss();
                    return;
                }
                CommonResult result = Convert.fromJson(json, CommonResult.class);
                if (result != null) {
                    // Only a status of 200 counts as success and records an f point for the
                    // entity, using the same type and id rules; any other status closes the popup
                    // without a toast.
                    if (result.getStatus() == 200) {
                        ToastUtil.showShortToast("收藏成功");
                        if (TextUtils.equals(entity.getAttType(), "baiduDoc")) {
                            PointUtils.recordPoint(mContext, "f", entity.getBaiduDocType(), entity.getResId());
                        } else {
                            PointUtils.recordPoint(mContext, "f", entity.getAttType(),
                                    TextUtils.equals(entity.getAttType(), "question") ? entity.getQuestionId() : entity.getResId());
                        }
                    }
                } else {
                    // A body that Convert cannot turn into a CommonResult is reported as a failed
                    // favourite.
                    ToastUtil.showShortToast("收藏失败");
                }
                dismiss();
            }

            @Override
            public void onError(Response<String> response) {
                // The parent onError runs first, then this shows its own failure toast and closes
                // the popup, restoring the window alpha.
                super.onError(response);
                ToastUtil.showShortToast("收藏失败");
                dismiss();
            }
        });

    }


    /**
     * 初始化弹窗
     */
    private void initPopWindow() {
        // Full width, wrapped height and focusable, so the popup takes key and touch focus while
        // shown; setWidth can later narrow it.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty ColorDrawable background lets PopupWindow dismiss on outside touches and the
        // back key across Android versions.
        popWind.setBackgroundDrawable(new ColorDrawable());
        // Outside touches close the popup through PopupWindow itself, bypassing dismiss(), so a
        // listener set with setOnDismissListener is the hook for that case.
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.AnimationLeftToRight);
    }


    /**
     * 外部设置弹窗消失监听
     *
     * @param listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Called for every way the popup closes, including the arrow, outside touches and
        // dismiss().
        popWind.setOnDismissListener(listener);
    }

    /**
     * 设置弹窗宽度
     *
     * @param i 占屏幕宽度的比例
     */
    public void setWidth(double i) {
        // The ratio is multiplied by the screen width and truncated, so 0.8 on a 1080-pixel screen
        // gives 864 pixels.
        int width = (int) (screenWidth * i);

        popWind.setWidth(width);
    }

    /**
     * 设置收藏和分享的对象
     *
     * @param target
     */
    public void setTarget(ShareEntity target) {
        this.target = target;
        // target must be non-null here; question entities hide the in-app share row, while the
        // WeChat and favourite rows stay visible.
        if (TextUtils.equals(target.getAttType(), "question")) {
            ll_share.setVisibility(View.GONE);
        } else {
            ll_share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在指定控件下方显示
     *
     * @param targetView
     */
    public void showAsDropDown(View targetView) {
        // Skips showing once the activity is finishing, since a popup cannot attach to a window
        // that is going away.
        if (act.isFinishing()) {
            return;
        }
        popWind.showAsDropDown(targetView);
    }

    /**
     * 在屏幕底部显示
     *
     * @param parent
     */
    public void showAtLocation(View parent) {
        if (act.isFinishing()) {
            return;
        }
        // Dims the host activity to 70 percent opacity while the popup is open; dismiss() sets it
        // back to 1.0.
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        //判断有虚拟按键的手机，高度要增加虚拟按键的高度
        if (ScreenUtil.hasNavBar(mContext)) {
            // On devices with a navigation bar the popup is lifted by its height, so the
            // bottom-anchored panel sits above the virtual keys and is not covered.
            int height= ScreenUtil.getNavigationBarHeight(mContext);
            popWind.showAtLocation(parent, Gravity.BOTTOM, 0, height);
        } else {
            popWind.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * 隐藏操作
     */
    public void dismiss() {
        // Restores the window opacity set by showAtLocation before closing; it is harmless after
        // showAsDropDown because alpha is just set to 1.0 again.
        lp.alpha = 1.0f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    /**
     * 是否正在显示
     *
     * @return
     */
    public boolean isShowing() {
        return popWind.isShowing();
    }

    /**
     * 设置纯净模式
     *
     * @param pure
     */
    public void setPure(boolean pure) {
        this.pure = pure;
        // Re-applies visibility at once; turning pure off resets the play icon to its play image
        // for the current look, whatever allow holds.
        initPure();
    }

    /**
     * 设置回调
     *
     * @param callBackListener
     */
    public void setCallback(TextCallBackListener callBackListener) {
        // Used by the size rows.
        callback = callBackListener;
    }

    public void setCallbackMode(TextCallBackListener callBackListener) {
        // Should be set before the day/night row is tapped, because the handler calls it directly.
        callbackMode = callBackListener;
    }


    public void setPlayModeCallback(TextCallBackListener callBackListener) {
        // Should be set before the order row is tapped outside pure mode.
        callbackPlayMode=callBackListener;
    }
    public void setPlayAllowCallback(TextCallBackListener callBackListener) {
        // Should be set before the play row is tapped outside pure mode.
        callbackPlayAllow=callBackListener;
    }

    public void setPlayAllow(boolean play) {
        //纯净模式不可点击
        if (pure) {
            // In pure mode the external state is ignored entirely, so allow keeps its old value.
            return;
        }
        // Syncs the play row with playback driven from outside, using the same icons as a tap but
        // without notifying callbackPlayAllow.
        this.allow=play;
        if (allow) {
            if (isDay) {
                img_play.setImageResource(R.mipmap.edu_pause);
            } else {
                img_play.setImageResource(R.mipmap.edu_pause_white);
            }
            tv_play.setText("暂停");
        } else {
            if (isDay) {
                img_play.setImageResource(R.mipmap.edu_play);
            } else {
                img_play.setImageResource(R.mipmap.edu_play_white);
            }
            tv_play.setText("播放");
        }
    }
}
