/*
 * Shows the account's expiry date and a server-supplied list of renewal plans, and takes payment
 * for the plan the user picks. Tapping a row in PayAdapter sets target, and the submit button
 * opens EduPayPop, whose callback prices target and calls Pay_WX_New to create a charge on the
 * server and hand it to Ping++. The charge id is saved in SharedPreferences as "wx_id" so that
 * onActivityResult can retrieve the charge. When the charge is paid, queryOrder confirms the
 * order, sends renewal details through noticZXX and posts a PaySuccessEvent. That event sets
 * isPaySuccess and reloads the list, so leaving the screen then returns RESULT_OK; payV2 and
 * PayForIt create Alipay and WeChat orders directly with OkHttp, and the "tradeNo" preference
 * carries the current trade number between these paths.
 */
package com.mireto.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.ModelConfig;
import com.mireto.R;
import com.mireto.common.adapter.PayAdapter;
import com.mireto.common.aliutils.PayResult;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.EduPayModel;
import com.mireto.common.model.EduPayModel_new;
import com.mireto.common.model.PaySuccessEvent;
import com.mireto.common.model.QueryOrderResult;
import com.mireto.common.model.UserPayList;
import com.mireto.common.model.WxPayAppOrderResult;
import com.mireto.common.model.WxPayRequest;
import com.mireto.common.model.ZhiFuPayOrderResult;
import com.mireto.common.model.ZhiFuPayRequest;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DeviceUtil;
import com.mireto.common.utils.LogUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Util_bxb;
import com.mireto.common.view.EduPayPop;
import com.mireto.parent.entity.EduUser;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.util.AmountUtil;
import com.mireto.teacher.view.CircleImageView;
import com.mireto.teacher.view.CommonPop;
import com.mireto.wxapi.WXPayUtils;
import com.pingplusplus.android.Pingpp;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is refreshed only through initDatas; payment results come back through
 * onActivityResult (Ping++), mHandler (Alipay SDK) or the EventBus subscription.
 */
public class WXPayActivity extends BaseActivity {
    //微信支付回调地址
    private String notifyUrl = "https://www.app.example/pay/wx/notify";
    /**
     * Created only when ModelConfig.isXinHua is false, like rv_pay, tv_submit and pop, so every
     * use of them sits behind the same check.
     */
    private PayAdapter adapter;
    /**
     * Owned by this activity and handed to PayAdapter; dealData refills it in place rather than
     * replacing it, so the adapter keeps seeing the same list object.
     */
    private List<EduPayModel> datas = new ArrayList<>();
    private ImageView imv_back;
    private SmartRefreshLayout refresh;
    private TextView tv_name, tv_date;
    private CircleImageView imv_photo;
    private TextView tv_submit;
    private RecyclerView rv_pay;

    private String appName;

    /**
     * Dialog for choosing a payment channel; its callback returns 1 or 2, which the pay callback
     * in setClick turns into "wx" or "alipay".
     */
    private EduPayPop pop;
    /**
     * The plan the user last tapped in the adapter. It stays null until a row is chosen, and
     * submit, setPass and the pay callback all do nothing while it is null.
     */
    public EduPayModel target;

    //是否过期
    boolean overdue, isstudent, no_phone;
    private static final String TAG = "WXPayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three flags are read from the launching intent before the layout is inflated, and
        // each defaults to false when the extra is absent.
        overdue = getIntent().getBooleanExtra("overdue", false);
        isstudent = getIntent().getBooleanExtra("isstudent", false);
        no_phone = getIntent().getBooleanExtra("no_phone", false);
        setContentView(R.layout.edu_act_wxpay);
        initView();
    }

    /**
     * Binds the views, sets up the list and dialog when not isXinHua, registers for EventBus, and
     * then starts the first load. The adapter and pop must exist before setClick attaches
     * listeners to them.
     */
    private void initView() {
        // The app name is used as the prefix of every payment subject sent to the server.
        appName = getResources().getString(R.string.app_name);
        //设置头部
        LinearLayout ll_header = (LinearLayout) findViewById(R.id.edu_act_wxpay_head);
        ((TextView) ll_header.findViewById(R.id.edu_v_headview_title)).setText("账号有效期");
        imv_back = (ImageView) ll_header.findViewById(R.id.edu_v_headview_back);
        //修改顶部状态栏间隔高度
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        refresh = (SmartRefreshLayout) findViewById(R.id.edu_f_smart_refresh);
        // Only pull-to-refresh is used; loading more is switched off because the plan list arrives
        // in a single response.
        refresh.setEnableLoadmore(false);
        tv_name = (TextView) findViewById(R.id.edu_i_me_tv_name);
        tv_date = (TextView) findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (CircleImageView) findViewById(R.id.edu_i_imv_photo);
        //非新华云进行初始化
        if (!ModelConfig.isXinHua) {
            tv_submit = (TextView) findViewById(R.id.edu_act_wx_submit);
            tv_submit.setVisibility(View.VISIBLE);
            tv_submit.setText("充值");

            rv_pay = (RecyclerView) findViewById(R.id.edu_act_rv_pay);
            rv_pay.setLayoutManager(new LinearLayoutManager(mContext));
            adapter = new PayAdapter(mContext, datas);
            rv_pay.setAdapter(adapter);
            pop = new EduPayPop(this);

        }
        // Registration is balanced by the unregister in onDestroy. Without it, onMessageEvent
        // would never receive PaySuccessEvent.
        EventBus.getDefault().register(this);
        initDatas();
        setClick();
    }

    /**
     * Set once a PaySuccessEvent arrives. Both exit paths (the back image and the back key) then
     * report RESULT_OK to the caller.
     */
    private boolean isPaySuccess = false;


    /**
     * Runs on the main thread because it touches views through initDatas and dealData. The event
     * is posted by queryOrder after a confirmed payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaySuccessEvent event) {
        isPaySuccess = true;
        initDatas();
    }

    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    /**
     * The "what" code that lets mHandler tell Alipay results apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;


    // MD5 摘要，输出十六进制字符串
    public static String encrypt(String dataStr) {
        try {
            // Produces a lowercase hex MD5 of the UTF-8 bytes, two characters per byte, so 16
            // bytes become 32 characters.
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(dataStr.getBytes("UTF8"));
            byte s[] = m.digest();
            String result = "";
            for (int i = 0; i < s.length; i++) {
                // Masking to 0xFF and OR-ing with 0xFFFFFF00 forces an eight-digit hex string, so
                // substring(6) always keeps exactly two digits. For example, byte 0x0A becomes
                // 0xFFFFFF0A, which gives "ffffff0a" and then "0a", keeping the leading zero.
                result += Integer.toHexString((0x000000FF & s[i]) | 0xFFFFFF00).substring(6); // 去掉高位，保留两位十六进制
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a null input or a missing algorithm, ends here and yields the empty
        // string.
        return "";
    }

    //通知合作方续费信息
    private void noticZXX(int amount, String payName, String createDate, String orderSn) {
        // Nothing is sent unless the stored "meinfo_uid" passes Util_bxb.isBxBCode, so users
        // without that kind of id are skipped silently.
        String boxuehao = SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        if (!Util_bxb.isBxBCode(boxuehao)) return;
        Log.e(TAG, "noticZXX: " + boxuehao);

        // The appkey is the MD5 of "zxxpay_" plus the uid, which lets the receiver check the
        // request. It uses the same encrypt method as above.
        String appkey = encrypt("zxxpay_" + boxuehao);
        // Every value is concatenated into the query string without URL encoding, so payName and
        // createDate are sent exactly as the order query returned them.
        String url = "http://partner.example/user.php?act=xufei&kahao=" + boxuehao + "&is_xufei=1&time=" + createDate + "&jine=" + amount + "&payName=" + payName + "&appkey=" + appkey + "&orderSn=" + orderSn;

        Log.e(TAG, "noticZXX: " + url);
        // The request is fire-and-forget. The success callback only logs, and failures are left to
        // EduCallback's default handling.
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, "onSuccess: 成功");
            }
        });
    }


    /**
     * Loads the user and plan list. It is called on start, on pull-to-refresh and after a
     * successful payment, and it returns with a toast when there is no network.
     */
    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {//无网络
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.app.example/api/pay/payItem/zhuxuexingList";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError inspects the body for a server error; when it reports one,
                        // this callback stops and leaves the screen as it was.
                        boolean error = ConnectUtil.checkError(mContext, json, false);
                        if (error) return;
                        UserPayList info = Convert.fromJson(json, UserPayList.class);
                        if (info != null) {
                            dealData(info);
                        }
                    }
                });
    }

    /**
     * Fills the header from the user record and copies the plans into datas. A null user or an
     * empty plan list leaves the matching part of the screen unchanged.
     */
    private void dealData(UserPayList info) {
        EduUser user = info.getUser();
        if (user != null) {
            tv_name.setText(user.getName());
            tv_date.setText("有效期：" + user.getExpiredDate());
            // The expiry date is also cached in preferences under "expiredDate", so other screens
            // can read it without another request.
            SharedPreferencesUtil.putString(mContext, "expiredDate", user.getExpiredDate());
        }
        List<EduPayModel> list = info.getPayItems();
        if (list != null && !list.isEmpty()) {
            // The list is cleared and refilled rather than replaced, because PayAdapter was built
            // with this same list.
            datas.clear();
            datas.addAll(list);
            //非新华云进行初始化
            if (!ModelConfig.isXinHua) {
                // The adapter exists only in the non-isXinHua layout; in the other layout the data
                // is stored but not shown.
                adapter.setDatas(datas);
            }
        }

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report success to the caller only if a payment was confirmed during this visit,
                // then close in either case.
                if (isPaySuccess) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });

        //刷新事件
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initDatas();
                // The refresh indicator closes after a fixed 1000 ms delay, whether or not
                // initDatas has finished or succeeded.
                refreshlayout.finishRefresh(1000);
            }
        });
        //非新华云进行初始化
        if (!ModelConfig.isXinHua) {
            // The adapter reports the tapped row; any object that is not an EduPayModel is
            // ignored, so target keeps its previous value.
            adapter.setCallBcak(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    if (o instanceof EduPayModel) {
                        target = (EduPayModel) o;
                    }
                }
            });
            pop.setPayCallback(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    // The dialog passes the chosen channel as an Integer. 1 means WeChat and 2
                    // means Alipay, and any other value does nothing.
                    if (o instanceof Integer) {
                        int flag = (Integer) o;
                        String subeject = "套餐";
                        // Both guards return silently, so without a selected plan or a plan id no
                        // charge is created.
                        if (target == null) return;
                        String order_id = target.getId();
                        if (TextUtils.isEmpty(order_id)) return;
                        int totalFee;
                        // A non-zero discounted price wins over the normal price. For example, a
                        // pri price of 0 and a normal price of 9900 charge 9900, while 6800 and
                        // 9900 charge 6800.
                        if (target.getRawPriPrice() != 0) {
                            totalFee = target.getRawPriPrice();
                        } else {
                            totalFee = target.getRawNormalPrice();
                        }
                        // The body text carries both prices and the plan name. For example,
                        // "套餐-原价:9900,优惠价6800,有效期：<name>".
                        subeject += "-原价:" + target.getRawNormalPrice() + ",优惠价" + target.getRawPriPrice() +
                                ",有效期：" + target.getName();
                        if (flag == 1) {
                            Pay_WX_New(totalFee, subeject, "wx", order_id);
                        } else if (flag == 2) {
                            Pay_WX_New(totalFee, subeject, "alipay", order_id);
                        }
                    }
                }
            });
            // Submit opens the channel dialog only after a plan has been tapped; otherwise the
            // click does nothing.
            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (target != null) {
                        pop.setData(target);
                        pop.showAtLocation(getWindow().getDecorView());
                    }
                }
            });
        }

    }

    /**
     * Asks for account name and password before opening the payment dialog, comparing the input
     * with the stored "userName" and the decrypted "password".
     */
    public void setPass() {
        final CommonPop pop_pay = new CommonPop(this);
        pop_pay.setTitle("为了确保是家长同意，我们需要您确认操作");
        pop_pay.setComviewVis();
        final String string_name = SharedPreferencesUtil.getString(mContext, "userName");
        pop_pay.getEdu_v_common_pop_name().setText(string_name);
        pop_pay.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                hideSoftKeyboard(WXPayActivity.this, pop_pay.getPasswod());
                String pass = pop_pay.getComPass();
                String name = pop_pay.getComName();
                String string = SharedPreferencesUtil.getString(mContext, "password");
                try {
                    // If decryption throws, the raw stored value stays in string and is compared
                    // as it is.
                    string = AESCipher.aesDecryptString(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both fields must match exactly. TextUtils.equals treats two nulls as equal, and
                // a match only reopens pop when target is set.
                if (TextUtils.equals(pass, string) && TextUtils.equals(name, string_name)) {
                    if (target != null) {
                        pop.setData(target);
                        pop.showAtLocation(getWindow().getDecorView());
                    }
                } else {
                    // On a mismatch, an empty name is reported first, then an empty password, and
                    // only then a wrong pair. For a wrong pair the password field is reset through
                    // setCompass.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showShortToast("账号不能为空");
                    } else if (TextUtils.isEmpty(pass)) {
                        ToastUtil.showShortToast("密码不能为空");
                    } else {
                        pop_pay.setCompass();
                        ToastUtil.showShortToast("账号或者密码错误,请重新输入");
                    }
                }
            }
        });
        // Cancelling only hides the keyboard; the dialog's own dismissal is left to CommonPop.
        pop_pay.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                hideSoftKeyboard(WXPayActivity.this, pop_pay.getPasswod());
            }
        });

        pop_pay.showAtLocation(getWindow().getDecorView());
    }

    /**
     * Hiding uses the view's window token, so a view that is not attached yields no result. A null
     * view returns at once.
     */
    public void hideSoftKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Handles the back key the same way as the back image, so a confirmed payment also returns
     * RESULT_OK here. Other keys return false and get no default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isPaySuccess) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            return true;
        }
        return false;
    }

    /**
     * 检查应用是否已安装
     */
    public boolean isPkgInstalled(Context context, String pkgName) {
        // A null or empty name counts as not installed, with no call to PackageManager.
        if (null == pkgName || "".equals(pkgName))
            return false;
        ApplicationInfo info = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // An uninstalled package throws NameNotFoundException, which is caught below and
            // reported as false.
            info = packageManager.getApplicationInfo(pkgName, 0);
            if (info == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates a charge on the server for the given channel and passes the whole JSON response to
     * Ping++, which starts the wallet app. The amount is sent as the integer text of totalFee.
     */
    private void Pay_WX_New(int totalFee, String subeject, String channel, String OrderNo) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            return;
        }

        // The matching wallet app must be installed for "wx" or "alipay". Any other channel string
        // skips this check.
        if (TextUtils.equals(channel, "wx")) {
            if (!isPkgInstalled(mContext, "com.tencent.mm")) {
                ToastUtil.showShortToast("请先安装微信客户端");
                return;
            }
        } else if (TextUtils.equals(channel, "alipay")) {
            if (!isPkgInstalled(mContext, "com.eg.android.AlipayGphone")) {
                ToastUtil.showShortToast("请先安装支付宝客户端");
                return;
            }
        }
        // The subject is appName plus a fixed renewal suffix, and the plan id travels as the order
        // number, which is posted below as itemId.
        final EduPayModel_new model = new EduPayModel_new(totalFee + "", appName + "-账户续费", subeject, channel,
                DeviceUtil.getIPAddress(mContext), OrderNo);
        Log.e(TAG, "Pay_WX_New: " + model.toString());

        HttpParams params = new HttpParams();
        params.put("amount", model.getAmount());
        params.put("subject", model.getSubject());
        params.put("body", model.getBody());
        params.put("channel", model.getChannel());
        params.put("ip", model.getIp());
        params.put("itemId", model.getOrderNo());

        OkGo.<String>post("https://www.app.example/pay/ping/createCharge")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            // A non-empty "id" marks a usable charge. The id and orderNo are saved
                            // first because onActivityResult reads "wx_id" back after the payment
                            // screen closes.
                            String string = jsonObject.optString("id");
                            String orderNo = jsonObject.optString("orderNo");
                            if (!TextUtils.isEmpty(string)) {
                                SharedPreferencesUtil.putString(mContext, "wx_id", string);
                                SharedPreferencesUtil.putString(mContext, "tradeNo", orderNo);
                                // Ping++ returns its result through onActivityResult with
                                // Pingpp.REQUEST_CODE_PAYMENT.
                                Pingpp.createPayment(WXPayActivity.this, jsonObject.toString());
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when the response has no id or is not valid JSON.
                        ToastUtil.showShortToast("订单创建失败，请稍后再试");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败,请稍后再试");
                    }
                });
    }

    /**
     * Creates a WeChat app order with a JSON body and a bearer token, then starts WeChat with the
     * signed fields the server returns.
     */
    private void PayForIt(int totalFee) {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        final WxPayRequest model = new WxPayRequest("", "WEB", appName + "-账户续费", totalFee,
                DeviceUtil.getIPAddress(mContext), notifyUrl, "APP");
        String objStr = new GsonBuilder()
                .disableHtmlEscaping().create().toJson(model);
        final String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored userId the method returns before any request and shows no message.
        if (TextUtils.isEmpty(userId)) return;
        RequestBody body = RequestBody.create(JSON, objStr);
        // The plan comes from target, so target has to be set before this runs.
        String url = "https://www.app.example/pay/wx/pay/createOrder?userId=" + userId + "&itemId=" + target.getId();
        Request request = new Request.Builder()
                .header("Authorization","Bearer "+MyApplication.getInstance().getAccessToken())
                .url(url)
                .post(body)
                .build();
        // OkHttp calls back on a worker thread, not the main thread. A network failure is ignored,
        // and no toast is shown from these callbacks.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String json = response.body().string();
                Log.e("TAG", "onResponse: " + json);
                WxPayAppOrderResult result = Convert.fromJson(json, WxPayAppOrderResult.class);
                // A non-empty appId is the success marker; the trade number is saved before WeChat
                // is started.
                if (result != null && !TextUtils.isEmpty(result.getAppId())) {
                    SharedPreferencesUtil.putString(mContext, "tradeNo", result.getOutTradeNo());
                    // The server has already computed the sign, so toWXPayNotSign passes the
                    // fields through without signing on the device.
                    WXPayUtils.WXPayBuilder payBuilder = new WXPayUtils.WXPayBuilder();
                    payBuilder.setAppId(result.getAppId())
                            .setPartnerId(result.getPartnerId())
                            .setPrepayId(result.getPrepayId())
                            .setPackageValue(result.getPackageValue())
                            .setNonceStr(result.getNonceStr())
                            .setTimeStamp(result.getTimeStamp())
                            .setSign(result.getSign())
                            .build()
                            .toWXPayNotSign(WXPayActivity.this);
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     *
     * @param totalFee
     */
    public void payV2(int totalFee) {
        // Creates an Alipay order through the server and then runs the SDK payment. It returns
        // early with a message when offline or when APPID is empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast("网络失败");
            return;
        }
        if (TextUtils.isEmpty(APPID)) {
            BetterToastUtil.showToast(this, "错误: 需要配置 APPID 和 RSA_PRIVATE");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String _money = null;
        try {
            // The integer fee is converted with AmountUtil.changeF2Y, and a conversion failure
            // aborts the payment.
            _money = AmountUtil.changeF2Y((long) totalFee);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final ZhiFuPayRequest model = new ZhiFuPayRequest(appName + "-账号续费", "账号续费", "1c", _money, "QUICK_MSECURITY_PAY");
        String objStr = new GsonBuilder()
                .disableHtmlEscaping().create().toJson(model);
        final String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) return;
        RequestBody body = RequestBody.create(JSON, objStr);
        // The plan id and the fixed origin "Android" go in the query, and the order fields go in
        // the JSON body.
        String url = "https://www.app.example/pay/ali/app?itemId=" + target.getId() + "&orderFrom=Android";
        Request request = new Request.Builder()
                .header("Authorization","Bearer "+MyApplication.getInstance().getAccessToken())
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String json = response.body().string();
                ZhiFuPayOrderResult result = Convert.fromJson(json, ZhiFuPayOrderResult.class);
                LogUtil.w("response  json  " + json);
                // Only status 200 with data continues; the server-signed order string is passed to
                // the SDK.
                if (result != null && result.getStatus() == 200 && result.getData() != null) {
                    SharedPreferencesUtil.putString(mContext, "tradeNo", result.getData().getTradeNo());
                    aliPay(result.getData().getOrder());
                }
            }
        });
    }

    /**
     * Runs the Alipay SDK on a new thread and posts its result map to mHandler under SDK_PAY_FLAG.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes or leaves the Alipay screen; the true
                // argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(WXPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.w("msp   " + result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending through mHandler moves the result back to the main thread, where views
                // can be used.
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" leads to the order query; any other status
                    // shows the whole PayResult in a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 查询订单状态
                        queryOrder(null);
                    } else {
                        BetterToastUtil.showToast(WXPayActivity.this, "支付失败:" + payResult);
                    }
                    // The saved trade number is cleared after either branch.
                    SharedPreferencesUtil.putString(mContext, "tradeNo", "");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Confirms the order on the server by its id, and after a confirmed payment it notifies
     * through noticZXX and posts PaySuccessEvent.
     */
    private void queryOrder(String order) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {//无网络
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // An empty id stops here with a data-error toast before any request is made.
        if (TextUtils.isEmpty(order)) {
            ToastUtil.showShortToast("数据错误");
            return;
        }
        String url = "https://www.app.example/api/pay/payOrder/getCheckOrderStatus?idsn=" + order;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) return;
                        QueryOrderResult info = Convert.fromJson(json, QueryOrderResult.class);
                        // Success needs status 200, data present and payStatus equal to 1; every
                        // other case clears "tradeNo" and reports failure.
                        if (info != null && info.getStatus() == 200 && info.getData() != null &&
                                info.getData().getPayStatus() == 1) {
                            ToastUtil.showShortToast("订单支付成功");
                            noticZXX(info.getData().getAmount(), info.getData().getPayName(), info.getData().getCreateDate(), info.getData().getOrderSn());
                            // The event returns to this same activity through onMessageEvent,
                            // which sets isPaySuccess and reloads the plan list.
                            EventBus.getDefault().post(new PaySuccessEvent("success"));
                        } else {
                            SharedPreferencesUtil.putString(mContext, "tradeNo", "");

                            ToastUtil.showShortToast("订单状态获取失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        SharedPreferencesUtil.putString(mContext, "tradeNo", "");
                        ToastUtil.showShortToast("订单状态获取失败，请稍后再试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is handled. The pay_result text is used only to choose a toast, while
            // the decision comes from the server lookup by the saved "wx_id".
            if (resultCode == Activity.RESULT_OK) {
                //支付结果通过返回的 data 来进行判断，为避免被攻击和误导，支付结果需要到自己的服务器获取，
                // 支付回调中返回数据仅供参考，
                //获取支付结果方法如下：
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                Log.e(TAG, "onActivityResult: " + result + "---" + errorMsg);

                String id = SharedPreferencesUtil.getString(mContext, "wx_id");
                String url = "https://www.app.example/pay/ping/retrieve?id=" + id;

                OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // A boolean "paid" decides the outcome. If paid is true, the
                                    // charge id is confirmed through queryOrder; otherwise the
                                    // pay_result values "cancel" and "invalid" get specific
                                    // messages.
                                    if (jsonObject.has("paid")) {
                                        boolean paid = jsonObject.optBoolean("paid");
                                        if (paid) {
                                            ToastUtil.showShortToast("正在查询交易状态");
                                            queryOrder(id);
                                        } else {
                                            if (TextUtils.equals(result, "cancel")) {
                                                ToastUtil.showShortToast("支付被取消，支付失败");
                                            } else if (TextUtils.equals(result, "invalid")) {
                                                ToastUtil.showShortToast("未安装微信或者版本过低，支付失败");
                                            } else {
                                                ToastUtil.showShortToast("支付失败，请重试");
                                            }
                                        }
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached when the retrieve response lacks "paid" or is not JSON;
                                // the user is pointed to the expiry screen to check by hand.
                                ToastUtil.showShortToast("订单支付状态查询失败，请去设置->账号有效期查询确认");
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                ToastUtil.showShortToast("订单支付状态查询失败，请去设置->账号有效期查询确认");
                            }
                        });
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initView, so the destroyed activity
        // gets no further PaySuccessEvent.
        EventBus.getDefault().unregister(this);
    }
}
