/*
 * Builds the teacher's profile tab: a header with name, school, avatar and level icon, plus a
 * column of menu rows that each open another screen. On attach it requests the user's score
 * account and shows one of six level icons. onCreateView inflates the layout once, and initView
 * then sets up the rows, wires the clicks, registers with EventBus for avatar updates and checks
 * feedback replies. Name and school are read from SharedPreferences and shown again on resume and
 * when the tab becomes visible. The customer-service row shows a red dot when the server's count
 * of replied feedback differs from a count stored under the user name.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.MaFeedBackInfo;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.score.ScoreCenter;
import com.mireto.score.vo.ScoreInfo;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.view.CircleImageView;
import com.skateboard.zxinglib.CaptureActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends Fragment {
    private Context mContext;
    private View view;
    /**
     * Menu rows of the layout; each is filled by initLinearLayout and then given a click listener
     * in setClick.
     */
    private LinearLayout ll_header, ll_material, ll_school, ll_class, ll_scan, ll_collect, ll_suggest, ll_setting, ll_message, ll_score;

    //头像
    private CircleImageView imv_photo;

    private ImageView iv_levelIcon;

    //姓名和简介
    private TextView tv_name, tv_school;

    /**
     * Host activity, cast in onAttach, so a ClassCastException is thrown if the fragment sits in
     * any other activity; the header and scan clicks start activities through it for results.
     */
    private TeacherMainActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The score request starts here, before the view exists, so the level icon only updates
        // once the response comes back.
        act = (TeacherMainActivity) getActivity();
        //获取云朵
        getScore();

    }

    /**
     * Found inside the customer-service row by initView; it stays null until then, and
     * initDatasSuggest returns early while it is null.
     */
    private View red_message; // 意见反馈红点

    /**
     * Hides the dot first, so any early return (no network, empty userId, a failed request) leaves
     * it hidden.
     */
    private void initDatasSuggest() {
        if (red_message == null || red_message == null) {
            return;
        }
        red_message.setVisibility(View.GONE);
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        final String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId))
            return;
        String url = "https://www.edu-service.example/api/feedback/list?userId=" + userId;
        ((GetRequest) OkGo.get(url).cacheMode(CacheMode.NO_CACHE)).
                execute(new PageCallback<PageModel<List<MaFeedBackInfo>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<MaFeedBackInfo>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error)
                            return;
                        List<MaFeedBackInfo> data = response.body().getList();
                        // Counts only the entries whose reply is non-empty; a null list counts as
                        // zero.
                        int now_content = 0;
                        if (data != null) {
                            for (MaFeedBackInfo datum : data) {
                                if (!TextUtils.isEmpty(datum.getReply())) {
                                    now_content++;
                                }
                            }
                        }

                        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
                        // This class only reads the stored count, under the key user name + "sC"
                        // with default 0. For example, 3 replied items against a stored 2 shows
                        // the dot, and 3 against 3 leaves it hidden.
                        int last_suggestCount = SharedPreferencesUtil.getInt(mContext, userName + "sC", 0);
                        if (now_content != last_suggestCount) {
                            red_message.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Response<PageModel<List<MaFeedBackInfo>>> response) {
                        super.onError(response);
                    }
                });

    }

    /**
     * 获取用户云朵等级
     */
    public void getScore() {
        String url = "https://www.edu-service.example/bonus/point/account/getAccount";
        ((GetRequest) OkGo.get(url).cacheMode(CacheMode.NO_CACHE)).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Log.e("TAG", "SCORE JSON === " + json);
                // Parsing and icon setting share one try, so malformed JSON, a missing level
                // object or a missing icon view all end in the same toast.
                try {
                    Gson gson = new Gson();
                    ScoreInfo scoreInfo = gson.fromJson(json, ScoreInfo.class);

                    int level = scoreInfo.getLevel().getLevel();
                    // Levels 1 to 6 map to their own mipmaps; any other value leaves the icon as
                    // it was.
                    if (level == 1) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_1);
                    } else if (level == 2) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_2);
                    } else if (level == 3) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_3);
                    } else if (level == 4) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_4);
                    } else if (level == 5) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_5);
                    } else if (level == 6) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_6);
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToast("云朵数据异常。");
                    Log.e("TAG", "score exception : " + e.toString());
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and handed back when the view is created again, so initView,
        // and with it the EventBus registration, runs once per fragment instance; EventBus throws
        // if the same subscriber registers twice.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me, container, false);
            iv_levelIcon = (ImageView) view
                    .findViewById(R.id.edu_i_imv_teacher_myLevel);
            initView();
        }
        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads name and school when the tab comes into view; setInfo does nothing until both
        // text views exist.
        if (isVisibleToUser) {
            String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
            String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
            setInfo(userName, CompanyName);
        }
    }

    private void initView() {

        //头部
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        //选择教材
        ll_material = initLinearLayout(R.id.edu_f_me_class_choice, "教材管理", R.mipmap.edu_me_icon2, true);
        //学校信息
        ll_school = initLinearLayout(R.id.edu_f_me_school_manage, "学校管理", R.mipmap.edu_me_icon3, false);
        //班级管理
        ll_class = initLinearLayout(R.id.edu_f_me_class_manage, "班级管理", R.mipmap.edu_me_icon4, true);
        //消息
        ll_message = initLinearLayout(R.id.edu_f_me_message, "消息", R.mipmap.edu_me_icon10, true);
        // The message row is set up and wired like the others but kept hidden.
        ll_message.setVisibility(View.GONE);
        //扫一扫
        ll_scan = initLinearLayout(R.id.edu_f_me_scan, "扫一扫", R.mipmap.edu_me_icon6, false);
        //收藏
        ll_collect = initLinearLayout(R.id.edu_f_me_collect, "收藏", R.mipmap.edu_me_icon7, true);
        //联系客服
        ll_suggest = initLinearLayout(R.id.edu_f_me_suggest, "联系客服", R.mipmap.edu_me_icon8, false);
        // The dot is looked up inside the customer-service row rather than the whole layout.
        red_message = ll_suggest.findViewById(R.id.red_message);
        red_message.setVisibility(View.GONE);
        //设置
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, true);
        //云朵
        ll_score = initLinearLayout(R.id.edu_f_me_score, "云朵", R.mipmap.score_icon, false);
        // The score row gets its listener here, because setClick does not cover it.
        ll_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到积分中心
                Intent intent = new Intent(mContext, ScoreCenter.class);
                mContext.startActivity(intent);
            }
        });


        //名字和学校
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        //头像
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        // Puts the stored name and school into the header now that the text views exist.
        setPhoto();
        //给控件设置点击事件
        setClick();
        // Registered here, after imv_photo is assigned, so a delivered PhotoEvent always finds the
        // avatar view.
        EventBus.getDefault().register(this);

        // 意见反馈的红点
        initDatasSuggest();
    }

    //回到此界面时刷新学校名称的显示
    @Override
    public void onResume() {
        super.onResume();
        // Catches a school name changed in a screen opened from this tab.
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        if (tv_school != null)
            tv_school.setText(CompanyName);
        // 意见反馈的红点
        initDatasSuggest();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the ImageView update needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setPhoto() {
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        setInfo(userName, CompanyName);
    }

    private void setClick() {
        //点击头部区域
        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转跳到个人信息
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                // Started through the host activity with request code 13, so the result goes to
                // that activity's onActivityResult and not to this fragment.
                act.startActivityForResult(intent, 13);
            }
        });
        //点击选择教材
        ll_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //转跳到选择教材
                Intent intent = new Intent();
                intent.setClass(mContext, MaterialActivity.class);
                intent.putExtra("fragment", "MateExFragment");
                mContext.startActivity(intent);
            }
        });
        //点击学校信息
        ll_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //转跳到学校信息
                Intent intent = new Intent();
                intent.setClass(mContext, SchoolExActivity.class);
                intent.putExtra("fragment", "SchoolGenralFragment");
                mContext.startActivity(intent);
            }
        });
        //点击班级管理
        ll_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class management, messages and collections all open MeCommonActivity through
                // jumpTo, which differ only in the fragment name.
                jumpTo("ClassManageGeralFragment");
            }
        });
        //点击消息
        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("MeMessageFragment");
            }
        });
        //点击收藏
        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo("MeCollectFragment");
            }
        });
        //点击扫一扫
        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture screen opens only when the permission helper returns true; otherwise
                // this click starts nothing.
                if (PermissionUtil.requestScanPermissions(act, 10010)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // The scan result is delivered to the host activity under its
                    // REQUEST_CODE_SCAN.
                    act.startActivityForResult(intent, TeacherMainActivity.REQUEST_CODE_SCAN);
                }
            }
        });
        //点击联系客服（意见反馈功能）
        ll_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerComActivity.class);
                intent.putExtra("fragment", "MaPBFragment");
                // Tells the feedback screen whether new replies were flagged, then clears the dot;
                // the next onResume checks the counts again and may show it again.
                intent.putExtra("show_new_fragment", red_message.getVisibility() == View.VISIBLE);
                mContext.startActivity(intent);
                red_message.setVisibility(View.GONE);
            }
        });
        //点击设置
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeSettingActivity.class);
                Bundle bundle = new Bundle();
                // The bundle is empty, so putExtras adds nothing; the "fragment" extra is what
                // selects the screen.
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens MeCommonActivity in a new task, passing fragment_name under "fragment" so that
     * activity knows which screen to show.
     */
    private void jumpTo(String fragment_name) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", fragment_name);
        mContext.startActivity(intent);
    }

    /**
     * Each row layout must contain the edu_v_me_text and edu_v_me_image views, or the set calls
     * below throw a NullPointerException. isNeedBg chooses between the line drawable and no
     * background, and the row is returned so the caller can attach listeners.
     */
    private LinearLayout initLinearLayout(int id, String string, int resource, boolean isNeedBg) {
        LinearLayout ll = (LinearLayout) view.findViewById(id);
        if (isNeedBg) {
            ll.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_line_14));
        } else {
            ll.setBackground(null);
        }
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        //设置文本内容
        tv_detail.setText(string);
        //设置图标
        imv_detail.setImageResource(resource);
        return ll;
    }

    public void setInfo(String userName, String CompanyName) {
        // Both text views are null before onCreateView, so calls made from setUserVisibleHint
        // before then change nothing.
        if (tv_name != null & tv_school != null) {
            tv_name.setText(userName);
            tv_school.setText(CompanyName);
        }
    }


}
