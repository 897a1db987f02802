/*
 * Shows one of two lists on a single screen, chosen by the "title" intent extra: "rule" shows an
 * introduction text above a list of point rules, and "record" shows the user's exchange orders.
 * onResume picks the mode, sets showType, attaches a fresh MyAdapter to the visible ListView and
 * starts the matching OkGo request. The request callbacks refill the shared itemList and notify
 * the adapter. MyAdapter reads showType to decide whether each itemList entry is a ScoreRule.Data
 * or an OrderList.Data, so showType and the list contents have to agree whenever rows are drawn.
 * Orders awaiting payment can be tapped to open ScoreStoreDetail.
 */
package com.mireto.score;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.ToastUtil;
import com.mireto.score.vo.OrderList;
import com.mireto.score.vo.ScoreRule;
import com.mireto.score.vo.ScoreRuleMain;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

public class TextShow extends AppCompatActivity {

    private TextView tv_ruleMain;
    private String title;
    private TextView tv_title;
    private LinearLayout layoutRule;
    private ListView lvRecord;
    private ListView ruleRecord;
    private MyAdapter myAdapter;
    /**
     * Raw list shared by both modes: it holds ScoreRule.Data entries in rule mode and
     * OrderList.Data entries in record mode, and getView casts each entry according to showType.
     */
    private List itemList = new ArrayList();
    /**
     * Read by getView at draw time rather than when rows are added, so it must be set before the
     * adapter is attached and before any data arrives.
     */
    private int showType = 0; // 0: rule, 1: record

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_show);

        tv_ruleMain = findViewById(R.id.textShow_tv_main);
        // Only the values "rule" and "record" are handled in onResume; any other value leaves both
        // lists without an adapter and sends no request.
        title = getIntent().getStringExtra("title");
        tv_title = findViewById(R.id.textShow_title);
        layoutRule = findViewById(R.id.textShow_rule);
        lvRecord = findViewById(R.id.textShow_record_lv);
        ruleRecord = findViewById(R.id.textShow_rule_lv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from ScoreStoreDetail builds a new adapter and
        // reloads the data, which picks up order status changes made there.
        if(title.equals("rule")){
            tv_title.setText("云朵规则");
            tv_ruleMain.setVisibility(View.VISIBLE);
            layoutRule.setVisibility(View.VISIBLE);
            lvRecord.setVisibility(View.GONE);

            showType = 0;
            // The callbacks call notifyDataSetChanged on whichever adapter the field holds when
            // the response arrives; this is the one attached here.
            myAdapter = new MyAdapter();
            ruleRecord.setAdapter(myAdapter);
            getRules();
        } else if(title.equals("record")){
            tv_title.setText("兑换记录");
            tv_ruleMain.setVisibility(View.GONE);
            layoutRule.setVisibility(View.GONE);
            lvRecord.setVisibility(View.VISIBLE);

            showType = 1;
            myAdapter = new MyAdapter();
            lvRecord.setAdapter(myAdapter);
            getRecord();
        }
    }

    /**
     * Sends two requests in sequence: the rule-page request sets the introduction text, and only
     * after it parses does the rule-list request run and fill itemList.
     */
    public void getRules(){
        OkGo.<String>get("https://www.eduapp.example/bonus/config/get/rulePage")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        Log.e("TAG", "ScoreRule_ JSON === " + json);
                        try {
                            Gson gson = new Gson();
                            final ScoreRuleMain rules = gson.fromJson(json, ScoreRuleMain.class);
                            // If any link in this getter chain is null, the resulting exception is
                            // caught below, a toast is shown, and the rule-list request is never
                            // sent.
                            tv_ruleMain.setText(rules.getData().getRule_intro().getValue());
                            // the rule list is loaded once the rule introduction has arrived
                            OkGo.<String>get("https://www.eduapp.example/bonus/mobile/point/rule/findList")
                                    .cacheMode(CacheMode.NO_CACHE)
                                    .execute(new EduCallback<String>() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String json = response.body();
                                            Log.e("TAG", "ScoreRule JSON === " + json);
                                            try {
                                                Gson gson = new Gson();
                                                final ScoreRule rules = gson.fromJson(json, ScoreRule.class);
                                                Log.e("TAG", "ScoreRule size === " + rules.getData().size());

                                                // Clearing before the refill keeps repeated resumes
                                                // from appending the same rules again.
                                                itemList.clear();
                                                for (int i = 0; i < rules.getData().size(); i++) {
                                                    itemList.add(rules.getData().get(i));
                                                }
                                                // getCount reads itemList.size(), so the ListView
                                                // only shows the new rows after this notification.
                                                myAdapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                ToastUtil.showShortToast("云朵数据异常。");
                                                Log.e("TAG", "ScoreRule exception : " + e.toString());
                                            }
                                        }

                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            Log.e("TAG", "SCORE onError === " + response.body());
                                            ToastUtil.showShortToast("请求失败");
                                        }
                                    });
                        } catch (Exception e){
                            ToastUtil.showShortToast("云朵数据异常。");
                            Log.e("TAG", "ScoreRule exception : " + e.toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "SCORE onError === " + response.body());
                        ToastUtil.showShortToast("请求失败");
                    }
                });
    }


    /**
     * Loads the exchange orders with the access token from MyApplication, sent as a Bearer
     * Authorization header, and puts the entries into itemList in the order the server returns
     * them.
     */
    public void getRecord(){
        String URL_GET_SCORE_RECORD = "https://www.eduapp.example/bonus/user/point/exchangeOrder/findList";
        Log.e("TAG", "URL_GET_SCORE_RECORD JSON === " + "https://www.eduapp.example/bonus/user/point/log/page");
        MyApplication instance = MyApplication.getInstance();
        String token = instance.getAccessToken();
        OkGo.<String>get(URL_GET_SCORE_RECORD)
                .cacheMode(CacheMode.NO_CACHE)
                .headers("Authorization", "Bearer " + token)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        Log.e("TAG", "Record JSON === " + json);
                        try {
                            Gson gson = new Gson();
                            final OrderList record = gson.fromJson(json, OrderList.class);

                            // As in the rule list, the list is emptied first so that each resume
                            // shows exactly one copy of the orders.
                            itemList.clear();
                            for (int i = 0; i < record.getData().size(); i++) {
                                itemList.add(record.getData().get(i));
                            }
                            myAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ToastUtil.showShortToast("云朵数据异常。");
                            Log.e("TAG", "ScoreRule exception : " + e.toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("TAG", "SCORE onError === " + response.body());
                        ToastUtil.showShortToast("请求失败");
                    }
                });

    }

    /**
     * Adapter over itemList that uses the score_center_item layout in rule mode and the
     * score_record_item layout in record mode.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so each row's
            // listener and visibility state start fresh.
            LinearLayout layout = null;
            if(showType == 0) {
                layout = (LinearLayout) LayoutInflater.from(TextShow.this).inflate(R.layout.score_center_item, null);
                TextView tv_title = (TextView) layout.findViewById(R.id.scoreItem_title);
                TextView tv_descr = (TextView) layout.findViewById(R.id.scoreItem_descr);
                TextView tv_count = (TextView) layout.findViewById(R.id.scoreItem_count);
                TextView tv_total = (TextView) layout.findViewById(R.id.scoreItem_total);
                TextView devider = (TextView) layout.findViewById(R.id.scoreCenterItem_devider);
                // The divider, count and total views of the shared item layout are hidden, leaving
                // only the rule name and description.
                devider.setVisibility(View.GONE);
                ScoreRule.Data rule = (ScoreRule.Data) itemList.get(position);
                tv_title.setText(rule.getName());
                String ruleDescr = rule.getDescription();
                // A null or empty description hides the description view, so the row shows the
                // name alone.
                if (TextUtils.isEmpty(ruleDescr)) {
                    tv_descr.setVisibility(View.GONE);
                } else {
                    tv_descr.setText(ruleDescr);
                }
                tv_count.setVisibility(View.GONE);
                tv_total.setVisibility(View.GONE);
            } else if(showType == 1) {
                final OrderList.Data item = (OrderList.Data) itemList.get(position);
                layout = (LinearLayout) LayoutInflater.from(TextShow.this).inflate(R.layout.score_record_item, null);
                TextView tv_content = (TextView) layout.findViewById(R.id.score_record_content);
                TextView tv_status = (TextView) layout.findViewById(R.id.score_record_status);
                String time = item.getCreateDate();
                int count = item.getPointNum();
                // Joins the goods names with commas: goods named A, B and C give "A,B,C", and a
                // single item gives just its name.
                StringBuffer goodsNameSb = new StringBuffer();
                if(item.getGoodsList() != null && item.getGoodsList().size() > 0){
                    int i =0;
                    for(OrderList.GoodsList one : item.getGoodsList()){
                        if(i == 0){
                            goodsNameSb.append(one.getName());
                        } else {
                            goodsNameSb.append(",");
                            goodsNameSb.append(one.getName());
                        }
                        // After the first name the flag is 1, so every later name is prefixed with
                        // a comma.
                        i = 1;
                    }
                }
                // With goods names, the text holds the time, the quoted names and the point count;
                // without them, it falls back to the time and the count only.
                if (goodsNameSb.length() > 0) {
                    tv_content.setText(time + "兑换“" + goodsNameSb.toString() + "”减少"+ count + "云朵");
                } else {
                    tv_content.setText(time + " 兑换减少"+ count + "云朵");
                }

                int result = item.getStatus();
                // Only status 0 is shown in red and gets a click listener; statuses 1 to 6 are
                // shown in black with their labels, and any other value leaves the status view as
                // the layout defines it.
                if (result == 0) {
                    tv_status.setTextColor(Color.RED);
                    tv_status.setText("待支付");
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order and goods ids are taken from the first goods entry, so a
                            // tap on an order with no goods does nothing.
                            if (item.getGoodsList() == null || item.getGoodsList().isEmpty()) {
                                return;
                            }
                            Intent intent = new Intent(TextShow.this,ScoreStoreDetail.class);
                            // Only the first goods item's ids are passed on, under the extras "id"
                            // and "goodsID".
                            String orderid = item.getGoodsList().get(0).getOrderId();
                            String goodsID = item.getGoodsList().get(0).getGoodsId();
                            Log.e("TAG", "orderid = " + orderid);
                            intent.putExtra("id",orderid);
                            intent.putExtra("goodsID",goodsID);
                            startActivity(intent);
                        }
                    });
                } else if (result == 1) {
                    tv_status.setTextColor(Color.BLACK);
                    tv_status.setText("待审核");
                } else if (result == 2) {
                    tv_status.setTextColor(Color.BLACK);
                    tv_status.setText("待收货");
                } else if (result == 3) {
                    tv_status.setTextColor(Color.BLACK);
                    tv_status.setText("审核拒绝");
                } else if (result == 4) {
                    tv_status.setTextColor(Color.BLACK);
                    tv_status.setText("已完成");
                } else if (result == 5) {
                    tv_status.setTextColor(Color.BLACK);
                    tv_status.setText("已取消");
                } else if (result == 6) {
                    tv_status.setTextColor(Color.BLACK);
                    tv_status.setText("已自动关闭");
                }
            }
            return layout;
        }
    }

    /**
     * Plain holder that pairs a content string with a status string.
     */
    class Item {
        private String content;
        private String status;

        public Item(String content, String status) {
            this.content = content;
            this.status = status;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and closes this screen.
     */
    public void goBack(View view){
        TextShow.this.finish();
    }
}
