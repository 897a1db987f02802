/*
 * Plays one on-demand video. newIntent packs the play mode and video id; onCreate sets the
 * orientation and the header, then getPlayUrl asks the server for play info and starts the JzvdStd
 * player with the first entry's playURL. Lost network, an empty id, an error body, a missing URL
 * or a parse failure each end in a toast without playing. onPause releases every Jzvd player, so
 * leaving the screen stops playback.
 */
package com.mireto.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * 点播视频播放页：按 videoId 取播放地址（playInfoList 第一项的 playURL）后播放
 * 附加参数：resId、title
 */
public class PolyvPlayerActivity extends BaseActivity {

    /**
     * Stored in the intent through name(), and onCreate compares that string, not the enum.
     */
    public enum PlayMode {
        portrait, landScape
    }

    private static final String EXTRA_PLAY_MODE = "playMode";
    private static final String EXTRA_VID = "vid";

    private JzvdStd videoView;
    private TextView tv_title;

    /**
     * Only the mode and the id are set here. Callers add the title extra themselves if the header
     * should show text.
     */
    public static Intent newIntent(Context context, PlayMode playMode, String vid) {
        Intent intent = new Intent(context, PolyvPlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_MODE, playMode.name());
        intent.putExtra(EXTRA_VID, vid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_polyv_player);
        // Only an exact landScape match forces landscape. Portrait, a missing extra or any other
        // string leaves the orientation unchanged.
        if (TextUtils.equals(getIntent().getStringExtra(EXTRA_PLAY_MODE), PlayMode.landScape.name())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        videoView = (JzvdStd) findViewById(R.id.edu_act_polyv_video);
        tv_title = (TextView) findViewById(R.id.edu_v_headview_title);
        tv_title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing vid extra reaches getPlayUrl as null and stops at the empty check.
        getPlayUrl(getIntent().getStringExtra(EXTRA_VID));
    }

    private void getPlayUrl(String vid) {
        // Checked before the id, so with no network the connection message shows even for an empty
        // id.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (TextUtils.isEmpty(vid)) {
            ToastUtil.showShortToast("视频不存在");
            return;
        }
        // vid is appended as the videoId query parameter exactly as given.
        String url = "https://www.edu-app.example/api/vod/playInfo?videoId=" + vid;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // A true result from checkError ends here without parsing the body.
                        if (ConnectUtil.checkError(mContext, body, "数据获取失败，请稍后再试")) {
                            return;
                        }
                        try {
                            // Each step tolerates absence. No playInfoList gives a null list, an
                            // empty list gives a null first item, and either one yields an empty
                            // playUrl and the toast below. Only malformed JSON reaches the catch.
                            JSONArray list = new JSONObject(body).optJSONArray("playInfoList");
                            JSONObject first = list == null ? null : list.optJSONObject(0);
                            String playUrl = first == null ? "" : first.optString("playURL");
                            if (TextUtils.isEmpty(playUrl)) {
                                ToastUtil.showShortToast("数据获取失败，请稍后再试");
                                return;
                            }
                            String title = getIntent().getStringExtra("title");
                            videoView.setUp(playUrl, title == null ? "" : title, Jzvd.SCREEN_NORMAL);
                            videoView.startVideo();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShortToast("数据获取失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("数据获取失败，请稍后再试");
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all Jzvd players, not just videoView, whenever the screen pauses.
        Jzvd.releaseAllVideos();
    }
}
