/*
 * Shows the logged-in user's profile inside MeCommonActivity, which this fragment needs as its
 * host. The first onCreateView inflates the layout and calls initView: it wires the header, loads
 * the stored avatar, registers for PhotoEvent, sets the click handlers and then starts the profile
 * request. A successful response goes to setData, which fills each row through initLinearLayout
 * and then reveals the container. Tapping a row either opens the password page or hands the row's
 * label and value to the activity. The avatar can also change through setPhoto, which sets
 * ischange; the back button returns that flag as result code 104.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.common.view.SelectPhotoPopView;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.score.InvitationCode;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 老师我的个人信息最外层fragment
 *
 */

public class MeInfoFragment extends Fragment {

    private Context mContext;
    private MeCommonActivity act;
    private View view;
    private ImageView imv_back;
    private CircleImageView imv_photo;
    private LinearLayout ll_photo, ll_container;
    private View line;
    private LoadingHintView loading;
    /**
     * Starts false and becomes true only in setPhoto or through setIschange; the back button sends
     * it to the caller.
     */
    boolean ischange;

    //选择头像窗口
    public SelectPhotoPopView popView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts to MeCommonActivity, so any other host activity throws ClassCastException here.
        act = (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the host hides or shows this fragment without rebuilding it; the profile is
        // reloaded only when it becomes visible again and the activity's isRefresh() is true.
        super.onHiddenChanged(hidden);
        //当fragment重新显示且处于刷新状态的时候需要对数据进行刷新
        if (!hidden && act.isRefresh() ) initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so onCreateView calls initView, and with it the
        // EventBus registration and first request, only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_info, container, false);
            initView();
        }
        return view;
    }

    //更换头像接收数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        // Shows the bitmap as given; unlike setPhoto, this path neither sets ischange nor
        // dismisses the popup.
        Bitmap bitmap = event.getMessage();

        //设置更换头像
        imv_photo.setImageBitmap(bitmap);
    }

    public void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_me_info_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("个人资料");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        loading = (LoadingHintView) view.findViewById(R.id.edu_f_meinfo_loading);
        ll_container = (LinearLayout) view.findViewById(R.id.edu_f_meinfo_container);
        // The container stays hidden until setData finishes, so a failed or offline load shows no
        // rows at all.
        ll_container.setVisibility(View.GONE);
        //分隔线
        line = (View) view.findViewById(R.id.edu_f_me_info_line);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        ll_photo = (LinearLayout) view.findViewById(R.id.edu_f_me_info_photo);

        popView = new SelectPhotoPopView(act);

        //注册EventBus
        EventBus.getDefault().register(this);

        //获取头像
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The avatar path is stored per user under userId + "head", e.g. user "42" reads key
        // "42head"; if it is empty, the layout's default image stays.
        String imagePath = SharedPreferencesUtil.getString(mContext, userId + "head");
        if (!TextUtils.isEmpty(imagePath)) {
            // thumbnail(.5f) shows a half-size preview while the full image loads.
            Glide.with(mContext)
                    .load(imagePath)
                    .asBitmap()
                    .thumbnail(.5f)
                    .into(imv_photo);
        }

        // Handlers are attached before the request so the back button works while loading.
        setClick();

        initData();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // When offline, only a toast is shown; the loading view never appears and the container
        // stays hidden.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // Without a stored user id, no request is made and nothing is shown.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // From here on, every exit must cancel the loading view: a checkError failure, a null
        // parse, onError, or the end of setData.
        loading.show();

        String url = "https://www.edu-app.example/api/user/get?id=" + userId;
        Log.e("TAG", "url = " + url);
        // CacheMode.NO_CACHE sends the request to the network without reading a cached copy; the
        // cacheKey only names the entry per user.
        OkGo.<String>get(url)
                .cacheKey("MeInfoFragment_meInfo" + SharedPreferencesUtil.getString(mContext, "userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        Log.e("TAG", "info json = " + json);
                        // checkError judges the raw body and is given "请求失败" as its message; when
                        // it returns true, no row is filled.
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            loading.cancle();
                            return;
                        }

                        // A body that does not convert to MeInfo yields null; the spinner is
                        // cancelled and the container stays hidden.
                        MeInfo meInfo = Convert.fromJson(json, MeInfo.class);
                        if (meInfo != null) {
                            setData(meInfo);
                        } else {
                            loading.cancle();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("获取用户信息失败");
                        loading.cancle();
                    }
                });
    }


    /**
     * 初始化各个LinearLayout
     * @param layout  LinearLayout对应的Id
     * @param left    左边文字
     * @param right   右边文字
     */
    private void initLinearLayout(int layout, final String left, final String right) {
        // Defaults hidden to false, so the row shows the arrow and, except for the login-name row,
        // gets a click listener.
        initLinearLayout(layout, left, right, false);
    }

    /**
     * 初始化各个LinearLayout
     * @param layout  LinearLayout对应的Id
     * @param left    左边文字
     * @param right   右边文字
     * @param hidden  是否隐藏最右边的图片
     */
    private void initLinearLayout(int layout, final String left, final String right, boolean hidden) {
        // Every row passed here is made visible, even one the layout starts hidden.
        LinearLayout ll = (LinearLayout) view.findViewById(layout);
        ll.setVisibility(View.VISIBLE);
        TextView tv_left = (TextView) ll.findViewById(R.id.edu_v_tv_left);
        TextView tv_right = (TextView) ll.findViewById(R.id.edu_v_tv_content);
        ImageView image = (ImageView) ll.findViewById(R.id.edu_v_imv_arrowright);
        // Only the 博学号 row uses hidden=true: its arrow becomes INVISIBLE so it still takes space,
        // the text turns bold, and it gets no listener.
        if (hidden) {
            image.setVisibility(View.INVISIBLE);

            //内容加粗
            tv_left.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_right.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            image.setVisibility(View.VISIBLE);

            //login_name不设置点击事件
            if (layout != R.id.edu_f_me_info_position) {
                // Each setData call sets a new listener that replaces the old one, and it captures
                // this call's left and right, so a tap sends the most recently loaded values.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password row is recognised by its label text, so changing that label
                        // would route it to the switchFragment branch.
                        if(left.equals("修改登录密码")) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MeSettingActivity.class);
                            intent.putExtra("need", true);
                            intent.putExtra("fragment",  "ModifyPwdFragment");
                            mContext.startActivity(intent);
                        } else {
                            //切换fragment
                            act.switchFragment(3);
                            // After the switch to index 3, the activity receives the row's label
                            // and current value; e.g. tapping the name row passes "姓名" and the
                            // loaded name.
                            act.setChangeType(left);
                            act.setChangeValue(right);
                        }

                    }
                });
            }
        }

        // The text is set last; a null value from MeInfo shows as empty text.
        tv_left.setText(left);
        tv_right.setText(right);
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 104 carries ischange, so the caller can tell whether the avatar was
                // replaced.
                intent.putExtra("ischange",ischange);
                act.setResult(104,intent);
                act.finish();
            }
        });

        ll_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popView.showAtLocation(v);
            }
        });
    }


    /**
     * 各个位置设置数据
     *
     * @param meinfo 个人信息
     */
    public void setData(final MeInfo meinfo) {
        //姓名
        initLinearLayout(R.id.edu_f_me_info_name, "姓名", meinfo.getName());
        //博学号
        initLinearLayout(R.id.edu_f_me_info_uid, "博学号", meinfo.getUid(), true);
        //login_name
        initLinearLayout(R.id.edu_f_me_info_position, "登录名", meinfo.getLoginName());
        //login_pwd
        initLinearLayout(R.id.edu_f_me_info_pass, "修改登录密码", "");
        //学号
        initLinearLayout(R.id.edu_f_me_info_identify, "学籍号", meinfo.getNo());
        //性别
        if (TextUtils.equals(meinfo.getSex(), "未指定")) {
            // TextUtils.equals is null-safe, so a null sex falls through to the else branch; only
            // "未指定" is shown as "保密".
            initLinearLayout(R.id.edu_f_me_info_sex, "性别", "保密");
        } else {
            initLinearLayout(R.id.edu_f_me_info_sex, "性别", meinfo.getSex());
        }
        //签名
        initLinearLayout(R.id.edu_f_me_info_mark, "签名", meinfo.getSignature());
        //手机
        initLinearLayout(R.id.edu_f_me_info_phone, "手机号码", meinfo.getMobile());
        //激活码
        initLinearLayout(R.id.edu_f_me_info_invitationCode, "激活码", TextUtils.isEmpty(meinfo.getFromReferralCode()) ? "无" : meinfo.getFromReferralCode());
        // Set after initLinearLayout, so this listener replaces the one that would have switched
        // fragments; the extra carries the raw code, which may be null or empty even though the
        // row shows "无".
        view.findViewById(R.id.edu_f_me_info_invitationCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toInvitationCode = new Intent(mContext, InvitationCode.class);
                toInvitationCode.putExtra("code", meinfo.getFromReferralCode());
                startActivity(toInvitationCode);
            }
        });

        //区分学生账号与其他账号
        if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "ROLE"), "ROLE_STUDENT")) {
            //QQ
            view.findViewById(R.id.edu_f_me_info_QQ).setVisibility(View.GONE);
            //邮箱
            view.findViewById(R.id.edu_f_me_info_email).setVisibility(View.GONE);
            //学号
            view.findViewById(R.id.edu_f_me_info_identify).setVisibility(View.VISIBLE);
            //设置分隔线
            line.setVisibility(View.GONE);
        } else {
            //QQ
            initLinearLayout(R.id.edu_f_me_info_QQ, "QQ", meinfo.getQq());
            //邮箱
            initLinearLayout(R.id.edu_f_me_info_email, "邮箱", meinfo.getEmail());
            //学号
            view.findViewById(R.id.edu_f_me_info_identify).setVisibility(View.GONE);
            //设置分隔线
            line.setVisibility(View.VISIBLE);
        }

        // Before this line, the ROLE value in shared preferences picked the rows: students get QQ
        // and email hidden, 学籍号 shown and the separator hidden; other roles get QQ and email
        // filled, 学籍号 hidden again after initLinearLayout showed it, and the separator shown.
        loading.cancle();
        // The only place the container becomes visible, after every row has been filled.
        ll_container.setVisibility(View.VISIBLE);
    }

    //修改头像之后的处理
    public void setPhoto(Bitmap bitmap) {
        // Unlike the PhotoEvent path, this marks the avatar as changed and closes the picker.
        imv_photo.setImageBitmap(bitmap);

        //修改过了头像
        ischange = true;

        popView.dismiss();
    }

    public void popDismiss() {
        // popView is public and is created only in initView, so a call before the view exists
        // finds it null.
        if (popView != null) {
            popView.dismiss();
        }
    }

    public void setIschange(boolean ischange) {
        // Lets the host set or clear the flag that the back button reports.
        this.ischange = ischange;
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView matches the view being kept across
        // onCreateView calls.
        super.onDestroy();
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

}
