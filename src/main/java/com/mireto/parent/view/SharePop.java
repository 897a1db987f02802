/*
 * Shows a bottom action sheet for one ShareEntity over a dimmed activity. The constructor
 * registers with the WeChat SDK, inflates the layout, wires each row and builds the PopupWindow.
 * setTarget must run before showing, because it stores the entity that every row acts on and
 * decides which rows are visible. The rows open the in-app share screen, post a favorites request
 * through OkGo, open FindFalsePop on the view last passed to showAtLocation, or send a webpage
 * card to WeChat. Dimming writes alpha into the activity's own window attributes object, and every
 * close path writes 1 back.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SharePop {
    private PopupWindow popWind;
    private View contentView;
    private Activity act;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The activity window's attribute object. The show methods set its alpha to 0.7 to dim the
     * screen behind the sheet, the close paths set 1, and each change is followed by setAttributes
     * so it takes effect.
     */
    private WindowManager.LayoutParams lp;

    private View view;
    private LinearLayout ll_share;
    private LinearLayout ll_collect;
    private ImageView imv_collect;
    private TextView tv_collect;
    private LinearLayout ll_false;
    private TextView tv_cancle;
    private LinearLayout ll_wx;


    /**
     * Display width in pixels, read once in the constructor and scaled by setWidth.
     */
    private int screenWidth;
    /**
     * Set by setTarget and null until then. The share and report rows skip their action while it
     * is null, but still close the sheet.
     */
    private ShareEntity target;

    /**
     * Built once in initViews and reused for every report; it is given the current target each
     * time it is shown.
     */
    private FindFalsePop falsePop;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; //微信开放平台申请到的app_id
    /**
     * WeChat API handle, created and registered in regToWx before the views are wired, so
     * ShareWeChat can send through it.
     */
    private IWXAPI api;

    /**
     * Set only by showAtLocation; showAsDropDown leaves it unchanged. The report row anchors
     * FindFalsePop on it.
     */
    private View parentView;

    public SharePop(Activity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        this.lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_transmit_pop, null);
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Order matters: regToWx, then initViews (which also wires the clicks), then
        // initPopWindow, which wraps the already inflated contentView.
        regToWx();
        initViews();
        initPopWindow();
    }

    private void regToWx() {
        // Creates the API with the application context and the check flag true, then registers the
        // same id.
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        api.registerApp(APP_ID);
    }

    private void initViews() {
        view = (View) contentView.findViewById(R.id.edu_v_space_outside);
        ll_share = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_share);
        ll_collect = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_collect);
        imv_collect = (ImageView) contentView.findViewById(R.id.edu_f_font_img_collect);
        tv_collect = (TextView) contentView.findViewById(R.id.edu_f_font_tv_collect);
        ll_false = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_find_false);
        tv_cancle = (TextView) contentView.findViewById(R.id.edu_v_tv_cancle);
        ll_wx = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_share_wx);
        falsePop=new FindFalsePop(act);

        TextView tv_bottom=(TextView)contentView.findViewById(R.id.edu_f_tv_bottom);
        //设置虚拟导航栏高度
        ScreenUtil.initNavigationBar(mContext,tv_bottom);
        setClick();
    }


    private void setClick() {
        // The transparent area around the sheet closes it, the same as the cancel text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no target the share screen is not opened, but the sheet still closes.
                if(target!=null){
                    Intent intent=new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "ShareFragment");
                    intent.putExtra("target",target);
                    // mContext is the application context, not an activity, so startActivity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                dismiss();
            }
        });
        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: AddFavorites closes the sheet once the request completes. When
                // offline it only shows a toast and leaves the sheet open.
                AddFavorites(target);
            }
        });
        ll_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(target!=null){
                    falsePop.setTarget(target);
                    // Anchored on the same view this sheet was shown from through showAtLocation.
                    falsePop.showAtLocation(parentView);
                }
                dismiss();
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareWeChat();
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Builds a WeChat webpage message whose link carries the target, passed through
     * PwdUtil.encrypt, as the info query value, and sends it to a chat session. It reads target
     * directly, so setTarget must have been called first.
     */
    private void ShareWeChat() {
        String EncodeValue = target.toString();
        try {
            // If encryption throws, EncodeValue keeps the plain toString value and the share still
            // goes out.
            EncodeValue = PwdUtil.encrypt(target.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String wechatUrlStr = "https://www.edu-app.example/share/weChatShareWeb/index.html?info=" + EncodeValue;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wechatUrlStr;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = target.getTitle();

        // Empty content falls back to a description that Dictionary builds from the target and the
        // app name; the name is read only while act is non-null.
        if (TextUtils.isEmpty(target.getContent())) {
            if (act != null)
                msg.description = Dictionary.getMsgDesc(target, act.getResources().getString(R.string.app_name));
            else
                msg.description = Dictionary.getMsgDesc(target, null);
        } else {
            msg.description = target.getContent();
        }
        //将资源类型图标压缩成微信支持的byte数组

        String type;
        // Icon type: baiduDoc entries use their inner document type, others their attachment type.
        // For example, attType baiduDoc with baiduDocType X picks the square icon for X.
        if(TextUtils.equals(target.getAttType(),"baiduDoc")){
            type=target.getBaiduDocType();
        }else{
            type=target.getAttType();
        }
        // Decodes the resource icon that Dictionary maps the type to, and converts it into the
        // byte array WeChat takes as the thumbnail.
        msg.thumbData = BitmapUtils.bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), Dictionary.getResImageSquare(type)), true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction id is the current time in milliseconds with webpage appended; for example,
        // millis 123 gives 123webpage.
        req.transaction = String.valueOf(System.currentTimeMillis() + "webpage");
        //分享目标场景
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        api.sendReq(req);
        target.getResId();
        if (TextUtils.equals(type, "question")) {
            target.getQuestionId();
        }

    }

    /**
     * Id sent to the favorites API: the question id for question targets and the resource id for
     * every other type.
     */
    private String getIds(ShareEntity target){
        String ids;
        if (TextUtils.equals(target.getAttType(), "question")) {
            ids = target.getQuestionId();
        } else {
            ids = target.getResId();
        }
        return ids;
    }

    //收藏
    private void AddFavorites(final ShareEntity entity) {
        // Offline check first: with no network it shows a toast and returns without sending
        // anything or closing the sheet.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-app.example/api/user/addResourceFavorites";
        String ids = getIds(entity);

        HttpParams params = new HttpParams();
        // The type parameter sends the inner document type for baiduDoc and video for polyvVideo;
        // any other attType is sent unchanged.
        if (TextUtils.equals(entity.getAttType(), "baiduDoc")) {
            params.put("type", entity.getBaiduDocType(), new boolean[0]);
        } else if (TextUtils.equals(entity.getAttType(), "polyvVideo")) {
            params.put("type", "video", new boolean[0]);
        } else {
            params.put("type", entity.getAttType(), new boolean[0]);
        }
        // userId is read from shared preferences; ids comes from getIds, so a question sends its
        // question id.
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"), new boolean[0]);
        params.put("ids", ids, new boolean[0]);

        OkGo.<String>post(url)          // 请求
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // When checkError returns true the sheet closes without parsing the body
                        // any further.
                        boolean checkError = ConnectUtil.checkError(mContext, json, "收藏失败");
                        if (checkError) {
                            dismiss();
                            return;
                        }
                        CommonResult result = Convert.fromJson(json, CommonResult.class);
                        if (result != null) {
                            // Only status 200 shows the success toast and records a point. A
                            // parsed result with any other status closes the sheet with no toast.
                            if (result.getStatus() == 200) {
                                ToastUtil.showShortToast("收藏成功");
                                // baiduDoc points are recorded with the inner type and resId; all
                                // others use attType and the same ids sent in the request.
                                if(TextUtils.equals(entity.getAttType(),"baiduDoc")){
                                    PointUtils.recordPoint(mContext,"f",entity.getBaiduDocType(),entity.getResId());
                                }else{
                                    PointUtils.recordPoint(mContext,"f",entity.getAttType(),ids);
                                }
                            }
                        } else {
                            // Reached when the body could not be converted into a CommonResult.
                            ToastUtil.showShortToast("收藏失败");
                        }
                        dismiss();
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // Request failure: EduCallback's own handling runs first, then the failure
                        // toast, then the sheet closes.
                        super.onError(response);
                        ToastUtil.showShortToast("收藏失败");
                        dismiss();
                    }
                });
    }

    /**
     * The window fills the screen so the transparent outside view can catch taps, and it is
     * focusable so back closes it. A background drawable is set because older Android versions
     * handle outside touches and back for a PopupWindow only when it has one.
     */
    private void initPopWindow() {
        // 设置PopWindow的View
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置PopWindow弹出窗体的背景
        popWind.setBackgroundDrawable(new ColorDrawable());
        // 设置PopWindow弹出窗体可点击
        popWind.setTouchable(true);
        popWind.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截，即PopWindow点击外侧的时候不消失
                return false;
            }
        });
        popWind.setFocusable(true);
        //设置点击弹框外部弹框消失
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        // Runs on every dismissal, including back press and outside touch, which bypass dismiss(),
        // so the activity does not stay dimmed.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Scales the screen width; for example, 1080 px at 0.8 gives 864 px, and the int cast
     * truncates any fraction.
     */
    public void setWidth(double scale) {
        int POP_WIDTH = (int) (screenWidth * scale);
        popWind.setWidth(POP_WIDTH);
    }

    public void showAsDropDown(View v) {
        // When the activity is finishing, nothing is shown and the screen is not dimmed.
        if (act.isFinishing())
            return;
        // Dims the activity before the sheet appears; the dismiss listener undoes it.
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing())
            return;
        lp.alpha = 0.7f;
        act.getWindow().setAttributes(lp);
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // Saved after showing so the report row can anchor FindFalsePop here.
        parentView=v;
    }

    public void dismiss() {
        // Restores alpha directly as well as through the dismiss listener, so the reset also
        // happens when the sheet was not showing.
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    /**
     * Visibility by type: "question" hides both share rows and shows report. Zone types hide
     * report and favorites. All others show both share rows and hide report. Favorites is shown
     * again for every non-zone type.
     */
    public void setTarget(ShareEntity target) {
        // Stored before the visibility checks, because every row handler reads this field.
        this.target = target;
        if (TextUtils.equals(target.getAttType(), "question")) {
            ll_share.setVisibility(View.GONE);
            ll_wx.setVisibility(View.GONE);
            ll_false.setVisibility(View.VISIBLE);
            ll_collect.setVisibility(View.VISIBLE);
        } else if(TextUtils.equals(target.getAttType(),"personZone")|TextUtils.equals(target.getAttType(),"publicZone")){
            ll_wx.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.VISIBLE);
            ll_false.setVisibility(View.GONE);
            ll_collect.setVisibility(View.GONE);
        }else {
            ll_wx.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.VISIBLE);
            ll_false.setVisibility(View.GONE);
            ll_collect.setVisibility(View.VISIBLE);
        }
    }

}
