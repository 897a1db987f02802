/*
 * Plays a video by first requesting a playable address from the server with the vkid and vkname
 * extras, then handing that address to the MyJzvdStd player with the JZMediaExo kernel. onCreate
 * binds the title and back button and starts the request. The response callback starts playback
 * only if the page is still alive and an address came back. Pause, resume and destroy forward to
 * the player's static lifecycle helpers, so playback follows the page.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.CustomMedia.JZMediaExo;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.fragment.MyJzvdStd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外语通视频播放：按视频id（vkid、vkname）取签名后的播放地址再播放
 * extras: vkid, vkname, name(标题)
 */
public class ExoJyplayerActivity extends BaseActivity {

    private MyJzvdStd videoPlayer;
    private String vkid, vkname, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_exo_player);
        vkid = getIntent().getStringExtra("vkid");
        vkname = getIntent().getStringExtra("vkname");
        name = getIntent().getStringExtra("name");
        TextView tv_title = findViewById(R.id.tea_act_exo_title);
        tv_title.setText(name);
        ImageView imv_back = findViewById(R.id.tea_act_exo_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoPlayer = findViewById(R.id.tea_act_exo_video);
        getPlayUrl();
    }

    /**
     * 取播放地址
     */
    private void getPlayUrl() {
        // Nothing is requested without a network or a video id; each case shows a toast and leaves
        // the player empty.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(vkid)) {
            ToastUtil.showShortToast("视频不存在");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("vkid", vkid);
        params.put("vkname", vkname);
        // NO_CACHE makes each opening fetch a fresh address from the server instead of reusing an
        // earlier response.
        OkGo.<String>get(Urls.URL_GET_GLSign).params(params).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "视频获取失败");
                // checkError shows the failure message itself. The isFinishing check keeps a late
                // response from starting playback on a closing page.
                if (error || isFinishing()) {
                    return;
                }
                String url = "";
                try {
                    url = new JSONObject(json).optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A malformed body is only logged and leaves url empty, so both bad JSON and a
                // missing url field end here.
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showShortToast("视频获取失败");
                    return;
                }
                // A null title is replaced by an empty string before it goes to the player.
                videoPlayer.setUp(url, name == null ? "" : name, 0, JZMediaExo.class);
                videoPlayer.startVideo();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyJzvdStd.goOnPlayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyJzvdStd.goOnPlayOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyJzvdStd.releaseAllVideos();
    }
}
