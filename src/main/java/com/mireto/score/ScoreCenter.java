/*
 * Shows the user's point total, a level icon and a list of goods that can be exchanged for points,
 * loaded by two independent token-authorised requests each time the screen resumes. The goods
 * reply is flattened into the goods list, each item getting its image list and preview image, and
 * GoodsAdapter renders that list. Tapping a row opens ScoreStoreDetail with the chosen item; the
 * rule and record entries open TextShow with a title extra.
 */
package com.mireto.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.score.vo.ScoreInfo;
import com.mireto.score.vo.StoreList;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 云朵（积分）中心：显示云朵数与等级、云朵规则、兑换记录和可兑换的商品
 * 与 ScoreStoreDetail、TextShow 一样在请求头中带上令牌
 */
public class ScoreCenter extends BaseActivity {

    private TextView tv_point;
    private ImageView iv_level;
    private TextView tv_empty;
    /**
     * Backing list for GoodsAdapter and for row clicks. It is cleared and refilled in place on
     * each successful load, so the adapter always reads the same instance.
     */
    private List<StoreList.List> goods = new ArrayList<>();
    private GoodsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_center);
        LinearLayout ll_head = (LinearLayout) findViewById(R.id.scoreCenter_head);
        StatusBarUtil.setPaddingSmart(mContext, ll_head);
        ll_head.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_point = (TextView) findViewById(R.id.scoreCenter_point);
        iv_level = (ImageView) findViewById(R.id.scoreCenter_level_icon);
        tv_empty = (TextView) findViewById(R.id.scoreCenter_empty);
        findViewById(R.id.scoreCenter_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "rule" and "record" are passed to TextShow as the title extra.
                startTextShow("rule");
            }
        });
        findViewById(R.id.scoreCenter_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTextShow("record");
            }
        });
        ListView lv_goods = (ListView) findViewById(R.id.scoreCenter_goods_lv);
        adapter = new GoodsAdapter();
        lv_goods.setAdapter(adapter);
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes goods directly because the adapter's rows map one-to-one onto
                // that list.
                Intent intent = new Intent(mContext, ScoreStoreDetail.class);
                intent.putExtra("detail", goods.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 兑换后返回时云朵数会变，每次回到本页都刷新
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        getScore();
        getStoreList();
    }

    private void startTextShow(String title) {
        Intent intent = new Intent(mContext, TextShow.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void getScore() {
        String url = "https://www.score-store.example/bonus/point/account/getAccount";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers("Authorization", "Bearer " + MyApplication.getInstance().getAccessToken())
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ScoreInfo info = Convert.fromJson(response.body(), ScoreInfo.class);
                        // A reply that does not parse leaves the previous point text and level
                        // icon unchanged.
                        if (info == null) {
                            return;
                        }
                        tv_point.setText(info.getPoint() + " 云朵");
                        if (info.getLevel() != null) {
                            // Levels 1 to 6 map to icons[level - 1], so level 3 shows
                            // score_level_3; any other level keeps the icon already shown.
                            int[] icons = {R.mipmap.score_level_1, R.mipmap.score_level_2, R.mipmap.score_level_3,
                                    R.mipmap.score_level_4, R.mipmap.score_level_5, R.mipmap.score_level_6};
                            int level = info.getLevel().getLevel();
                            if (level >= 1 && level <= 6) {
                                iv_level.setImageResource(icons[level - 1]);
                            }
                        }
                    }
                });
    }

    private void getStoreList() {
        String url = "https://www.score-store.example/bonus/mobile/point/goods/page";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .headers("Authorization", "Bearer " + MyApplication.getInstance().getAccessToken())
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError gets the raw JSON and a fallback message; on failure the
                        // current goods list and its display are left as they were.
                        if (ConnectUtil.checkError(mContext, json, "请求失败")) {
                            return;
                        }
                        StoreList storeList = Convert.fromJson(json, StoreList.class);
                        // The list is cleared before parsed items are added, so a reply that
                        // parses to null or carries no list leaves it empty and shows the empty
                        // hint.
                        goods.clear();
                        if (storeList != null && storeList.getList() != null) {
                            for (StoreList.List item : storeList.getList()) {
                                // 第一张图作为预览图
                                List<String> images = new ArrayList<>();
                                if (item.getResources() != null) {
                                    for (StoreList.Resources res : item.getResources()) {
                                        // Resource entries without a res object are skipped, so
                                        // the images follow the order of the remaining resources.
                                        if (res.getRes() != null) {
                                            images.add(res.getRes().getFullPath());
                                        }
                                    }
                                }
                                item.setImages(images);
                                if (!images.isEmpty()) {
                                    // For items with no images, setPreView is not called.
                                    item.setPreView(images.get(0));
                                }
                                goods.add(item);
                            }
                        }
                        tv_empty.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Renders each goods entry as a plain TextView showing its name and point cost; the views are
     * created in code rather than inflated.
     */
    private class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(mContext);
                // 12 dp of padding converted to pixels and truncated, for example 33 px at density
                // 2.75.
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                tv.setPadding(pad, pad, pad, pad);
                convertView = tv;
            } else {
                // Recycled rows can only be TextViews created above, so the cast holds.
                tv = (TextView) convertView;
            }
            StoreList.List item = goods.get(position);
            tv.setText(item.getName() + "    " + item.getExchangePointNum() + " 云朵");
            return convertView;
        }
    }
}
