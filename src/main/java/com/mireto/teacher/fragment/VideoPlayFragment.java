/*
 * Shows one video, taken from the hosting activity's intent extras, in a player with a header bar,
 * and sends back presses to the player first. onCreateView inflates the layout once and keeps it
 * in view, so initView reads the "url", "thumburl" and "title" extras only on first creation.
 * onPause and onResume pass on to static calls of MyJzvdStd. The header back button and onKeyDown
 * share the same back rule.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZUtils;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.CustomMedia.JZMediaExo;
import com.mireto.teacher.activity.HomeWorkReadActivity;

public class VideoPlayFragment extends Fragment {
    private View view;
    private HomeWorkReadActivity act;
    private Context mContext;
    MyJzvdStd jzVideoPlayerStandard;
    private ImageView imv_back;
    private String url, thumburl, title;

    /**
     * The cast requires the host to be a HomeWorkReadActivity, because initView later reads that
     * activity's intent through act.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (HomeWorkReadActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the player set up when the view is requested again,
        // instead of calling setUp a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_video_play, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = view.findViewById(R.id.edu_f_video_player);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        url = act.getIntentData().getStringExtra("url");
        thumburl = act.getIntentData().getStringExtra("thumburl");
        title = act.getIntentData().getStringExtra("title");

        // A null or empty title extra falls back to a fixed label.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("视频");
        }

        // Listeners are bound before the url check, so the back button works even when no video is
        // loaded.
        setClick();
        // With an empty url the player is never set up, so jzVideoPlayerStandard stays null.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        jzVideoPlayerStandard = view.findViewById(R.id.edu_f_videoplayer);
        jzVideoPlayerStandard.setUp(url, "", 0, JZMediaExo.class);
        if (!TextUtils.isEmpty(thumburl)) {
            // Glide is tied to this fragment, and the thumbnail is loaded only when a thumbnail
            // url was supplied.
            Glide.with(this).load(thumburl).into(jzVideoPlayerStandard.thumbImageView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is a static call, so it runs on every pause even when initView never set up a
        // player.
        MyJzvdStd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the empty-url case, where no player view was looked up or set up.
        if (jzVideoPlayerStandard != null) {
            if (jzVideoPlayerStandard.screen == 1) {
                // 视频横屏
                JZUtils.hideStatusBar(getContext());
                JZUtils.hideSystemUI(getContext());
            }
        }
        MyJzvdStd.goOnPlayOnResume();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When backPress returns true, the player consumes the press and the activity
                // stays open; otherwise the activity is finished.
                if (MyJzvdStd.backPress()) {
                    return;
                }
                act.finish();
            }
        });
    }

    /**
     * Public entry point that applies the same back rule as the header button, so both paths
     * behave the same.
     */
    public void onKeyDown() {
        if (MyJzvdStd.backPress()) {
            return;
        }
        act.finish();
    }


}
