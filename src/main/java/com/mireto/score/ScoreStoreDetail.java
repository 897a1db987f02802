/*
 * Shows one points-store item and runs its two-step exchange: create an order, then confirm it.
 * onCreate picks where the item comes from. It is either a serialized item in the intent or, when
 * an order id is passed, a fetch of the goods page that finds the item by its goods id and marks
 * the order as pending. Either way the item lands in data, and an empty message to mHandler fills
 * the views and wires the buttons. The status field links the steps: 0 lets createOrder run, 1
 * lets payOrder run, and the result dialog's return button sets it back to 0.
 */
package com.mireto.score;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.ToastUtil;
import com.mireto.score.vo.GoodsInfo;
import com.mireto.score.vo.OrderResult;
import com.mireto.score.vo.OrderResultError;
import com.mireto.score.vo.StoreList;
import com.mireto.teacher.callback.EduCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ScoreStoreDetail extends AppCompatActivity {

    /**
     * The item on display. It is null until onCreate reads it from the intent or getStoreList
     * finds a match, and the view filling, createOrder and the success dialog all read it.
     */
    private StoreList.List data;

    /**
     * The two bottom panels that swap places: the exchange-button panel and the confirmation
     * panel. They are assigned only in handleMessage, so they are null before the first message.
     */
    LinearLayout ll_wantExchange;
    LinearLayout ll_confirmInfo;

    /**
     * Opens the confirmation panel when status is 0. In the pending-order path the same view gets
     * the payOrder listener from getStoreList.
     */
    Button btn_showConfirmInfo;
    /**
     * Calls createOrder once setClick has run. The cancel button below just swaps the panels back.
     */
    Button btn_confirmPay;

    Button btn_cancelConfirmPay;


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. Each
     * message re-reads data and rebinds every view, and the message code itself is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            ImageView iv_detail = (ImageView) findViewById(R.id.scoreStoreDetail_iv);

            // Final so the same preview URL feeds both the detail image and the confirmation
            // thumbnail below.
            final String preview = data.getPreView();

            List<String> imageList = data.getImages();

            // These two log steps only trace the image list and do not affect the display.
            Log.e("TAG", "size = " + imageList.size());

            for (String url : imageList) {
                Log.e("TAG", "url = " + url);
            }

            Glide.with(getApplicationContext())
                    .load(preview)
                    .into(iv_detail);


            TextView tv_detail_name = (TextView) findViewById(R.id.scoreStoreDetail_name);
            tv_detail_name.setText("名称：" + data.getName());


            TextView tv_detail_descr = (TextView) findViewById(R.id.scoreStoreDetail_descr);
            // A null description shows as empty text rather than being concatenated.
            tv_detail_descr.setText(data.getDescription() == null ? "" : data.getDescription());


            TextView tv_detail_value = (TextView) findViewById(R.id.scoreStoreDetail_value);
            // Shows the raw exchange point count followed by the unit label.
            tv_detail_value.setText(data.getExchangePointNum() + " 云朵");


            Log.e("TAG", "dept = " + data.getDept().toString());


            TextView tv_detail_info_name = (TextView) findViewById(R.id.scoreStoreDetail_infoName);
            tv_detail_info_name.setText("名称：" + data.getDept().getName());


            TextView tv_detail_info_addr = (TextView) findViewById(R.id.scoreStoreDetail_infoAddr);
            tv_detail_info_addr.setText("地址：" + data.getDept().getAddress());


            TextView tv_detail_info_connection = (TextView) findViewById(R.id.scoreStoreDetail_conection);
            tv_detail_info_connection.setText("联系方式：" + data.getDept().getContact());


            TextView tv_detail_info_mark = (TextView) findViewById(R.id.scoreStoreDetail_mark);
            // Rows with empty or null remarks or text are hidden rather than left as bare labels.
            // For the text row its title is hidden too.
            if (TextUtils.isEmpty(data.getRemarks())) {
                tv_detail_info_mark.setVisibility(View.GONE);
            } else {
                String mark = "备注：" + data.getRemarks();
                tv_detail_info_mark.setText(mark);
            }


            TextView tv_detail_info_text_title = (TextView) findViewById(R.id.scoreStoreDetail_textTitle);
            TextView tv_detail_info_text = (TextView)findViewById(R.id.scoreStoreDetail_text);
            if (TextUtils.isEmpty(data.getText())) {
                tv_detail_info_text_title.setVisibility(View.GONE);
                tv_detail_info_text.setVisibility(View.GONE);
            } else {
                tv_detail_info_text.setText(data.getText());
            }




            // Views are looked up on every message, so the fields are set before setClick or the
            // sold-out step below uses them.
            ll_wantExchange = (LinearLayout)findViewById(R.id.scoreDetail_bottom_ll_exchange);
            ll_confirmInfo = (LinearLayout)findViewById(R.id.scoreDetail_bottom_ll_exchange_confirm);

            btn_showConfirmInfo = (Button)findViewById(R.id.detail_b_change);
            btn_confirmPay = (Button)findViewById(R.id.scoreDetail_confirmPay);
            btn_cancelConfirmPay = (Button)findViewById(R.id.scoreDetail_confirmPay_cancel);


            ImageView iv_confirm_thumnail = (ImageView)findViewById(R.id.iv_exchange_confirm_info_thumb);
            TextView tv_confirm_info_name = (TextView)findViewById(R.id.tv_exchange_confirm_info_name);
            TextView tv_confirm_info_pointNum = (TextView)findViewById(R.id.tv_exchange_confirm_info_point_num);

            Glide.with(getApplicationContext())
                    .load(preview)
                    .into(iv_confirm_thumnail);
            tv_confirm_info_name.setText(data.getName());
            tv_confirm_info_pointNum.setText("兑换云朵： "+data.getExchangePointNum());


            // Listeners are attached here, after the buttons have been looked up. A pending order
            // (status 1) keeps the pay listener that getStoreList set on the same button.
            if (status == 0) setClick();


            // This runs after the listeners are attached, because setOnClickListener makes a view
            // clickable again and would undo setClickable(false). Example: status 0 with goodsNum
            // 3 leaves the button active, while goodsNum 0 greys it out. The check also runs in
            // the pending-order path and replaces the pay label there.
            if (data.getStatus() != 0 || data.getGoodsNum() <= 0) {
                btn_showConfirmInfo.setText("该商品已售完");
                btn_showConfirmInfo.setBackgroundColor(Color.GRAY);
                btn_showConfirmInfo.setClickable(false);
            }

        }
    };

    /**
     * Wires the two-panel flow: reveal the confirmation panel, confirm through createOrder, or
     * cancel back to the first panel. It is called only from handleMessage while status is 0.
     */
    private void setClick() {
        btn_showConfirmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_wantExchange.setVisibility(View.GONE);
                ll_confirmInfo.setVisibility(View.VISIBLE);
            }
        });
        btn_confirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder(view);
            }
        });
        btn_cancelConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_confirmInfo.setVisibility(View.GONE);
                ll_wantExchange.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * The last result dialog, kept so showNextDialog can dismiss it before showing a new one.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_store_detail);


        // An "id" extra means an existing order: it becomes orderID and the item is fetched by
        // goodsID. A null or empty id instead takes the item serialized under "detail" and shows
        // it at once.
        Intent intent = getIntent();
        String from = intent.getStringExtra("id");

        orderID = from;

        String goodsID = intent.getStringExtra("goodsID");

        this.goodsID = goodsID;

        if (TextUtils.isEmpty(from)) {

            data = (StoreList.List)intent.getSerializableExtra("detail");
            mHandler.sendEmptyMessage(1);

        } else {

            getStoreList();

        }

    }


    /**
     * Fetches the goods page with the bearer token and scans it for the entry whose id equals
     * goodsID. If no entry matches, no message is posted and the views keep their layout defaults.
     */
    public void getStoreList() {

        // This local is only logged; the request below repeats the URL.
        String json = "https://www.score-store.example/bonus/mobile/point/goods/page";

        Log.e("TAG", "URL_GET_SCORE_STORE json === " + json);


        MyApplication application = MyApplication.getInstance();

        String token = application.getAccessToken();

        // NO_CACHE makes each open see the current stock and status rather than a stored page.
        GetRequest<String> request = OkGo.<String>get("https://www.score-store.example/bonus/mobile/point/goods/page")
                .cacheMode(CacheMode.NO_CACHE)
                .headers("Authorization", "Bearer " + token)
                .headers("Content-Type", " application/x-www-form-urlencoded");

        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Log.e("TAG", "getStoreList json === " + json);

                try {

                    Gson gson = new Gson();

                    StoreList storeList = gson.fromJson(json, StoreList.class);

                    Log.e("TAG", "taskDetails size === " + storeList.getList().size());

                    // Stops at the first matching entry, so later duplicates of the same id are
                    // ignored.
                    for (int i = 0; i < storeList.getList().size(); i++) {

                        StoreList.List list = storeList.getList().get(i);

                        if (list.getId().equals(goodsID)) {

                            List<StoreList.Resources> imageList = list.getResources();


                            // Flattens each resource to its full path, in order, and the first
                            // path becomes the preview. Example: two resources give a two-item
                            // list with the first path as preview. Zero resources leave the
                            // preview as parsed.
                            List<String> images = new ArrayList<String>();
                            for (int j = 0 ; j < imageList.size(); j++) {
                                images.add(imageList.get(j).getRes().getFullPath());
                            }

                            if (images.size() > 0) {
                                list.setPreView(images.get(0));
                            }

                            list.setImages(images);

                            data = list;

                            // Setting status to 1 before the message makes handleMessage skip
                            // setClick, so the pay listener set below stays on the button and
                            // createOrder's guard refuses a second order.
                            status = 1;


                            // Looked up directly because the button fields are not assigned until
                            // handleMessage runs.
                            Button btnPay = (Button)findViewById(R.id.detail_b_change);

                            btnPay.setText("确定支付");
                            btnPay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    payOrder(view);
                                }
                            });


                            // Posted only after data and status are set, since handleMessage reads
                            // both.
                            mHandler.sendEmptyMessage(1);

                            break;
                        }

                    }

                } catch (Exception e) {

                    // Parse failures, a null list and a null entry id all end up here and get the
                    // same toast.
                    ToastUtil.showShortToast("云朵数据异常。");
                    Log.e("TAG", "ScoreTaskDetail exception : " + e.toString());

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                String error = response.body();

                Log.e("TAG", "SCORE onError === " + error);
                ToastUtil.showShortToast("请求失败");
            }
        });
    }



    /**
     * Only runs while status is 0, meaning no order is pending, and no create request is in
     * flight. This stops a repeat tap from creating a second order.
     */
    public void createOrder(View view) {

        if (status != 0 || creatingOrder) {
            return;
        }

        // Set before the request is built so a second tap stops at the guard. Each outcome below
        // (failure, non-zero code, exception) clears it on the main thread, or the button would
        // stay dead.
        creatingOrder = true;


        String url = "https://www.score-store.example/bonus/point/exchangeOrder/createOrder";

        // Uses OkGo's shared OkHttp client directly with a hand-built JSON body.
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        Gson gs = new GsonBuilder().disableHtmlEscaping().create();


        // The body always asks for one unit of the displayed item: a single list entry with
        // goodsNum 1.
        GoodsInfo.GoodsList goodsList = new GoodsInfo.GoodsList();

        goodsList.setGoodsId(this.data.getId());
        goodsList.setGoodsNum(1);


        List<GoodsInfo.GoodsList> list = new ArrayList<GoodsInfo.GoodsList>();

        list.add(goodsList);


        GoodsInfo goodsInfo = new GoodsInfo();

        goodsInfo.setGoodsList(list);


        String json = gs.toJson(goodsInfo);
        // Serialized only for the log line below and never sent.
        String json_data = gs.toJson(data);

        Log.e("TAG", "data == " + json_data);
        Log.e("TAG", "arg  = " + json);


        RequestBody body = RequestBody.create(JSON, json);

        MyApplication application = MyApplication.getInstance();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + application.getAccessToken())
                .url(url)
                .post(body)
                .build();

        // OkHttp runs these callbacks on a background thread, so each branch hops to the UI thread
        // before touching fields or views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        creatingOrder = false;
                        Toast.makeText(ScoreStoreDetail.this, "下单失败。请求服务器出错，请重试", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {


                try {

                    // Reading or parsing the body can throw, and a null data object fails on
                    // getOrderId; the catch below turns all of these into the generic failure
                    // toast.
                    String json = response.body().string();

                    Log.e("TAG", "json === " + json);

                    Gson gson1 = new Gson();

                    OrderResult orderResult = gson1.fromJson(json, OrderResult.class);

                    int code = orderResult.getCode();

                    // Code 0 means the order was created. The id is copied into a final local so
                    // the runnable can store it.
                    if (code == 0) {
                        //跳转到支付

                        final String newOrderID = orderResult.getData().getOrderId();

                        ScoreStoreDetail.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // orderID and status must be set before payOrder runs, because
                                // payOrder returns at once unless status is 1 and sends orderID as
                                // the order to confirm.
                                orderID = newOrderID;

                                Log.e("TAG", "number === " + orderID);

                                creatingOrder = false;
                                status = 1;


                                payOrder(view);
                            }
                        });


                    } else {
                        //其他问题

                        final String msg = orderResult.getMsg();

                        ScoreStoreDetail.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                creatingOrder = false;

                                String tips = "";

                                // A null or empty server message falls back to the generic retry
                                // text. Otherwise the message is shown after the failure prefix.
                                if (TextUtils.isEmpty(msg)) {
                                    tips = "下单失败。请重试或联系客服";
                                } else {
                                    tips = "下单失败：" + msg;
                                }

                                Toast.makeText(ScoreStoreDetail.this, tips, Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                } catch (Exception e) {

                    Log.e("TAG", "createOrder exception : " + e.toString());

                    ScoreStoreDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            creatingOrder = false;
                            Toast.makeText(ScoreStoreDetail.this, "下单失败。请重试或联系客服", Toast.LENGTH_LONG).show();
                        }
                    });

                }



            }
        });
    }



    /**
     * Replaces any result dialog still showing with one offering the exchange record or a return
     * to the item.
     */
    private void showNextDialog(Context context, String hint) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(hint)

                .setPositiveButton("查看兑换记录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                        // Opens TextShow with the "record" title and finishes this activity, so
                        // going back skips the item page.
                        Intent intent = new Intent(ScoreStoreDetail.this, TextShow.class);
                        intent .putExtra("title", "record");
                        startActivity(intent );

                        ScoreStoreDetail.this.finish();
                    }
                })
                .setNegativeButton("返回商品", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        // Returning to the item restores the first panel and resets status to 0,
                        // so createOrder's guard passes again. orderID keeps the old id until a
                        // new create replaces it.
                        ll_confirmInfo.setVisibility(View.GONE);
                        ll_wantExchange.setVisibility(View.VISIBLE);
                        status = 0;
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }



    /**
     * 0 means no pending order, so createOrder may run. 1 means an order id is held and payOrder
     * may run. getStoreList and a successful create set it to 1; only the dialog's return button
     * sets it back to 0.
     */
    private int status = 0;

    /**
     * True while a create-order request is in flight. Read and written on the main thread only.
     */
    private boolean creatingOrder = false;

    /**
     * The order to confirm. onCreate overwrites it with the "id" extra, which may be null, and a
     * successful create replaces it.
     */
    private String orderID = "";
    /**
     * Used only by getStoreList to pick the matching entry.
     */
    private String goodsID = "";

    /**
     * Confirms orderID with the server and returns unless status is 1. Failures only show a toast
     * and leave status and orderID unchanged.
     */
    public void payOrder(View view) {

        if (status != 1) {
            return;
        }


        String url = "https://www.score-store.example/bonus/point/exchangeOrder/confirmOrder";


        OkHttpClient client = OkGo.getInstance().getOkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        Gson gs = new GsonBuilder().disableHtmlEscaping().create();


        Map<String, String> map = new HashMap<>();

        // The body is a JSON object with the single key id.
        map.put("id", orderID);


        String json = gs.toJson(map);

        RequestBody body = RequestBody.create(JSON, json);


        MyApplication application = MyApplication.getInstance();
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + application.getAccessToken())
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast, and status stays 1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ScoreStoreDetail.this, "下单失败。请求服务器出错，请重试", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {


                String json = response.body().string();

                Log.e("TAG", "json === " + json);


                Gson gson1 = new Gson();


                // Any body containing the text status anywhere is read as the error shape and only
                // its message is shown. Other bodies are read as OrderResult, so a body with a
                // status field never reaches the code check.
                if (json.contains("status")) {

                    final OrderResultError orderResultError = gson1.fromJson(json, OrderResultError.class);

                    ScoreStoreDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScoreStoreDetail.this, orderResultError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }

                OrderResult orderResult = gson1.fromJson(json, OrderResult.class);

                Log.e("TAG", "orderResult === " + gson1.toJson(orderResult));

                int code = orderResult.getCode();

                // Code 0 opens the success dialog naming the item with X 1, matching the single
                // unit createOrder requests.
                if (code == 0) {

                    ScoreStoreDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNextDialog(ScoreStoreDetail.this, "兑换下单成功： " + data.getName() + " X 1");
                        }
                    });

                } else {
                    //其他问题

                    final String msg = orderResult.getMsg();

                    ScoreStoreDetail.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String tips = "";

                            // Same fallback as in createOrder: the generic text when the message
                            // is null or empty.
                            if (TextUtils.isEmpty(msg)) {
                                tips = "下单失败。请重试或联系客服";
                            } else {
                                tips = "下单失败：" + msg;
                            }

                            Toast.makeText(ScoreStoreDetail.this, tips, Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        });
    }



    /**
     * Finishes the activity without sending any request; the View argument is unused.
     */
    public void goBack(View view) {
        finish();
    }
}
