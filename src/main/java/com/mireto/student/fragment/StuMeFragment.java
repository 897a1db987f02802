/*
 * Builds the student profile page: it inflates the layout once, sets up each menu row through
 * initLinearLayout, wires click handlers that open other screens, and fills the header from values
 * in SharedPreferences. Two GET requests feed the page. getScore picks a level icon from the
 * account's level. initDatasSuggest counts feedback items that have a reply and shows a red dot
 * when that count differs from a count stored for the user. EventBus events update the avatar
 * bitmap and the class name on the main thread; the fragment registers in initView and unregisters
 * in onDestroy.
 */
package com.mireto.student.fragment;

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
import com.mireto.floatwindow.FloatActionController;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.MaFeedBackInfo;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.score.ScoreCenter;
import com.mireto.score.vo.ScoreInfo;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.view.CircleImageView;
import com.skateboard.zxinglib.CaptureActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuMeFragment extends Fragment {
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and initView runs once
     * per fragment instance.
     */
    private View view;
    private CircleImageView imv_photo;
    private Context mContext;
    /**
     * Host activity, used for startActivityForResult so that scan and header results come back to
     * the activity, not to this fragment.
     */
    private StudentMainActivity act;
    private LinearLayout ll_header, ll_material, ll_myclass, ll_message, ll_scan, ll_collect;
    private LinearLayout ll_score, ll_school, ll_setting, ll_suggest, ll_choice, ll_manage;
    private TextView tv_name, tv_school, tv_className;
    private ImageView iv_levelIcon;
    /**
     * Red dot inside the contact row, shown when feedback replies have changed since the count
     * stored for the user.
     */
    private View red_message;

    /**
     * Stores the context and casts the host to StudentMainActivity, which throws
     * ClassCastException under any other host. The score request is fired on every attach.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (StudentMainActivity) getActivity();
        getScore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when no view is cached means a later onCreateView returns the same view,
        // listeners and all, without running initView again.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_me, container, false);
            initView();
        }
        return view;
    }

    /**
     * Fetches the points account with caching off, so each call goes to the network, and maps the
     * account's level to a level icon.
     */
    public void getScore() {
        GetRequest<String> request = OkGo.<String>get("https://www.edu-app.example/bonus/point/account/getAccount")
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Log.e("TAG", "SCORE JSON === " + json);
                try {
                    Gson gson = new Gson();
                    ScoreInfo jsonObject = gson.fromJson(json, ScoreInfo.class);
                    // An account with no level object gets the level 1 icon.
                    if (jsonObject.getLevel() == null) {
                        iv_levelIcon.setImageResource(R.mipmap.score_level_1);
                    } else {
                        // Levels 1 to 5 get their own icons; any other value, such as 0 or 7,
                        // falls through to the level 6 icon.
                        int level = jsonObject.getLevel().getLevel();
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
                        } else {
                            iv_levelIcon.setImageResource(R.mipmap.score_level_6);
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToast("云朵数据异常。");
                    Log.e("TAG", "score exception : " + e.toString());
                }
            }

            // A failed request logs the response body and shows a short failure toast.
            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                Log.e("TAG", "SCORE onError === " + response.body());
                ToastUtil.showShortToast("请求失败");
            }
        });
    }

    /**
     * When a pager shows this page, the header name and school are reloaded from preferences;
     * setInfo ignores the call if the text views are not bound yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
            String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
            setInfo(userName, CompanyName);
        }
    }

    /**
     * Hides the dot first, so it only reappears when this check finds a change. It returns early
     * with a toast when offline, and silently when no userId is stored.
     */
    private void initDatasSuggest() {
        if (red_message == null || red_message == null) return;
        red_message.setVisibility(View.GONE);
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) return;
        String feedBackUrl = "https://www.edu-app.example/api/feedback/list?userId=" + userId;
        GetRequest<PageModel<List<MaFeedBackInfo>>> request = OkGo.<PageModel<List<MaFeedBackInfo>>>get(feedBackUrl)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new PageCallback<PageModel<List<MaFeedBackInfo>>>() {
            @Override
            public void onSuccess(Response<PageModel<List<MaFeedBackInfo>>> response) {

                // When checkError reports an error, the method stops here and the dot stays
                // hidden.
                boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                if (error) {
                    return;
                }
                List<MaFeedBackInfo> data = response.body().getList();
                // Counts the feedback items with a non-empty reply; a null list counts as 0.
                int now_content = 0;
                if (data != null) {
                    for (MaFeedBackInfo datum : data) {
                        if (!TextUtils.isEmpty(datum.getReply()))
                            now_content += 1;
                    }
                }
                String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
                // The stored count is keyed by user name plus "sC" and defaults to 0. With 3
                // replied items and a stored value of 2, the dot is shown; when they are equal it
                // stays hidden. This method never writes the stored value.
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
     * Must run after view is inflated. Each row is fetched and styled, header fields are bound,
     * and only then does registration and the first feedback check happen.
     */
    private void initView() {
        iv_levelIcon = (ImageView) view.findViewById(R.id.edu_i_imv_myLevel);
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        // Adds top padding to the header so it sits below the status bar.
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        // The last argument picks the row style: 0 gives no background, 1 a divider drawable, 2 no
        // background and a hidden arrow.
        ll_material = initLinearLayout(R.id.edu_f_me_material, "教材管理", R.mipmap.edu_me_icon2, 1);
        ll_school = initLinearLayout(R.id.edu_f_me_school, "我的学校", R.mipmap.edu_me_icon3, 0);
        ll_myclass = initLinearLayout(R.id.edu_f_me_myclass, "我的班级", R.mipmap.edu_me_icon5, 1);
        ll_message = initLinearLayout(R.id.edu_f_me_message, "我的动态", R.mipmap.edu_me_icon2, 0);
        // The message row is hidden, yet it still gets a click listener in setClick.
        ll_message.setVisibility(View.GONE);
        ll_scan = initLinearLayout(R.id.edu_f_me_scan, "扫一扫", R.mipmap.edu_me_icon6, 0);
        ll_collect = initLinearLayout(R.id.edu_f_me_collect, "收藏", R.mipmap.edu_me_icon7, 1);
        ll_suggest = initLinearLayout(R.id.edu_f_me_suggest, "联系客服", R.mipmap.edu_me_icon8, 0);
        // Looked up inside the contact row, so this must follow that row's setup.
        red_message = ll_suggest.findViewById(R.id.red_message);
        red_message.setVisibility(View.GONE);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, 1);
        ll_score = initLinearLayout(R.id.edu_f_me_score, "云朵", R.mipmap.score_icon, 0);

        tv_className = (TextView) ll_myclass.findViewById(R.id.edu_v_me_righttext);
        // The class name comes from preferences, and the fallback text is set when none is stored.
        // The class row's click handler compares against this same fallback text.
        String className = SharedPreferencesUtil.getString(mContext, "MyClassName");

        if (!TextUtils.isEmpty(className)) {
            tv_className.setText(className);
        } else {
            tv_className.setText("未绑定");
        }

        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        setPhoto();
        setClick();
        // Registration happens here, so events reach this fragment only after its views exist.
        EventBus.getDefault().register(this);
        initDatasSuggest();
    }

    @Override
    public void onResume() {
        super.onResume();
        initDatasSuggest();
    }

    /**
     * Delivered on the main thread, so the avatar can be set directly from the event's bitmap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    /**
     * Empty class names are ignored, keeping the current text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(ClassNameEvent event) {
        String className = event.getClassName();
        if (!TextUtils.isEmpty(className)) {
            tv_className.setText(className);
        }
    }

    /**
     * Unregisters from EventBus and stops the floating-window service, using the context stored in
     * onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FloatActionController.getInstance().stopMonkServer(mContext);
    }

    /**
     * Only reloads name and school text from preferences; no image is loaded here.
     */
    public void setPhoto() {
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        setInfo(userName, CompanyName);
    }

    private void setClick() {
        // Uses the activity's startActivityForResult with request code 15, so the result goes to
        // StudentMainActivity.
        ll_header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                act.startActivityForResult(intent, 15);
            }
        });

        ll_myclass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An unbound class opens the apply screen; any other text opens the current class
                // screen.
                if (TextUtils.equals(tv_className.getText(), "未绑定")) {
                    jumpTo("StuApplyClassFragment");
                } else {
                    jumpTo("StuMyClassFragment");
                }
            }
        });
        ll_material.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MaterialActivity.class);
                intent.putExtra("fragment", "MateExFragment");
                mContext.startActivity(intent);
            }
        });

        //学校
        ll_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, StuHWGeneralActivity.class);
                intent.putExtra("fragment", "MySchoolFragment");
                mContext.startActivity(intent);
            }
        });

        ll_message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jumpTo("MeMessageFragment");
            }
        });

        ll_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture screen opens only when the permission helper returns true, and the
                // result comes back to the activity under request code 10086. Request code 10010
                // is the one passed to the permission helper.
                if (PermissionUtil.requestScanPermissions(act, 10010)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    act.startActivityForResult(intent, 10086);
                }
            }
        });

        ll_collect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jumpTo("MeCollectFragment");
            }
        });

        ll_suggest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerComActivity.class);
                intent.putExtra("fragment", "MaPBFragment");
                // Tells the feedback screen whether the dot was showing, then hides the dot; the
                // next resume may show it again.
                intent.putExtra("show_new_fragment", red_message.getVisibility()
                        == View.VISIBLE);
                mContext.startActivity(intent);
                red_message.setVisibility(View.GONE);
            }
        });

        ll_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeSettingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                // Starts in a new task flag since the launch goes through mContext rather than an
                // activity call.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });
        ll_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScoreCenter.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Opens MeCommonActivity with the given fragment name as an extra; the empty bundle adds no
     * data.
     */
    private void jumpTo(String str) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", str);
        mContext.startActivity(intent);
    }

    /**
     * Looks up the row's text, icon and arrow views by shared ids, sets label and icon, and
     * applies the style from statu; any value outside 0 to 2 leaves the background as the layout
     * set it.
     */
    private LinearLayout initLinearLayout(final int layout, String str, int res, int statu) {
        LinearLayout ll = (LinearLayout) view.findViewById(layout);
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        ImageView imv_arrow = (ImageView) ll.findViewById(R.id.edu_v_me_rightarrow);
        tv_detail.setText(str);
        imv_detail.setImageResource(res);
        if (statu == 0) {
            ll.setBackground(null);
        } else if (statu == 1) {
            ll.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_line_14));
        } else if (statu == 2) {
            imv_arrow.setVisibility(View.INVISIBLE);
            ll.setBackground(null);

        }

        return ll;
    }

    /**
     * Does nothing until initView has bound both text views, so calls from setUserVisibleHint
     * before inflation are skipped.
     */
    public void setInfo(String name, String school) {
        if (tv_name != null & tv_school != null) {
            tv_name.setText(name);
            tv_school.setText(school);
        }
    }

}
