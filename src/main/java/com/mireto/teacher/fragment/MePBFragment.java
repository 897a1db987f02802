/*
 * Edits one profile field chosen by the host activity's change type. It shows a text box, a
 * three-option sex list, or a text box with an SMS code row, and posts the change to the server
 * when the confirm text is tapped. initDatas reads type and value from the activity and sets up
 * the layout, the text and list listeners decide when confirm is visible, and getHttpParams
 * validates the input and builds the request for setInfo. A phone change also goes through a
 * registration check, a rate-limited code send that starts a 60-second countdown thread feeding
 * handlerText, and a code check that sets flag, which getHttpParams requires. The countdown state
 * in working and offThread is shared by the UI thread and the worker; it is reset on hide, paused
 * on stop and resumed on start.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.Util_bxb;
import com.mireto.common.utils.Validator;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.adapter.MeSexAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.CommonPop;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class MePBFragment extends Fragment {
    private Context mContext;
    private View view;
    private LinearLayout linear;
    private TextView tv_title;
    private TextView tv_right;
    private ImageView imv_back;
    private EditText editText;
    private TextView tv_notice;
    private LinearLayout ll_code;
    private EditText et_code;
    private TextView tv_get;
    private ListView lv_sex;//性别的listview
    private MeSexAdapter adapter;
    /**
     * Sex choices, filled once in initView and checked or unchecked in place, so the adapter is
     * always handed this same list.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    /**
     * Host activity. It supplies the change type and value, the binding-mode switch and fragment
     * switching.
     */
    private MeCommonActivity act;
    /**
     * type names the field being edited; value is its original content and acts as the baseline:
     * confirm stays hidden while the input equals it.
     */
    private String type = "";
    private String value = "";
    /**
     * True only after the server accepts the SMS code for the current number. Any edit of the text
     * box or a new 4-char code clears it.
     */
    public boolean flag = false;
    private Button arr_right;
    private Button arr_left;
    private boolean hasRegister = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity type.
        act = (MeCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is hidden on both show and hide. Showing reloads the field from the
        // activity because this instance is reused for different fields; hiding stops any
        // countdown.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (!hidden) {
            initDatas();
        } else {
            initSend();
        }
    }

    private void initSend() {
        //隐藏时候倒计时停止计时
        working = false;
        // Nulling offThread makes a running OffThread fail its offThread == this check and exit,
        // and also stops onStart from resuming it. Removing messages discards a tick already
        // queued, so the label is not overwritten after the reset.
        offThread = null;
        handlerText.removeCallbacksAndMessages(null);
        tv_get.setText("发送验证码");
        tv_get.setClickable(true);
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
        et_code.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initView runs once; running it
        // again would append the three sex entries a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_pb, container, false);
            initView();
        }
        return view;
    }


    private void initView() {
        linear = (LinearLayout) view.findViewById(R.id.edu_f_me_pb_lin);
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_me_pb_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_title.setText("修改信息");
        tv_right.setText("确定");
        //默认不显示
        tv_right.setVisibility(View.INVISIBLE);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        editText = (EditText) view.findViewById(R.id.edu_f_me_pb_et);
        tv_notice = (TextView) view.findViewById(R.id.edu_f_me_pb_notice);
        //验证码
        ll_code = (LinearLayout) view.findViewById(R.id.edu_f_me_pb_ll_code);
        et_code = (EditText) view.findViewById(R.id.edu_f_modify_identify_code);
        tv_get = (TextView) view.findViewById(R.id.edu_f_modify_get_code);
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
        //修改性别的adapter
        datas.add(new CheckEntity("男", false));
        datas.add(new CheckEntity("女", false));
        datas.add(new CheckEntity("保密", false));
        lv_sex = (ListView) view.findViewById(R.id.edu_f_me_pb_listview);
        adapter = new MeSexAdapter(mContext, datas);
        lv_sex.setAdapter(adapter);
        arr_right = (Button) view.findViewById(R.id.arr_right);
        arr_left = (Button) view.findViewById(R.id.arr_left);
        // Listeners are attached before initDatas, so the setText calls there already reach the
        // editText watcher.
        setClick();
        initDatas();
    }

    /**
     * 修改某一项的数据设置
     */
    private void initDatas() {
        // A null type or value from the activity becomes empty. An empty type returns before any
        // view changes, leaving the previous layout in place.
        if (act.getChangeType() == null) {
            type = "";
        } else {
            type = act.getChangeType();
        }
        if (act.getChangeValue() == null) {
            value = "";
        } else {
            value = act.getChangeValue();
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Visibility is set first: sex shows only the list, phone adds the code row, and every
        // other type shows the text box and notice.
        if (TextUtils.equals(type, "性别")) {
            editText.setVisibility(View.GONE);
            tv_notice.setVisibility(View.GONE);
            lv_sex.setVisibility(View.VISIBLE);
            ll_code.setVisibility(View.GONE);
        } else if (TextUtils.equals(type, "手机号码")) {//验证码
            editText.setVisibility(View.VISIBLE);
            tv_notice.setVisibility(View.VISIBLE);
            lv_sex.setVisibility(View.GONE);
            ll_code.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(type, "学籍号")) {
            editText.setVisibility(View.VISIBLE);
            tv_notice.setVisibility(View.VISIBLE);
            lv_sex.setVisibility(View.GONE);
            ll_code.setVisibility(View.GONE);
        } else {
            editText.setVisibility(View.VISIBLE);
            tv_notice.setVisibility(View.VISIBLE);
            lv_sex.setVisibility(View.GONE);
            ll_code.setVisibility(View.GONE);
        }

        // Each case sets hint, current text, max length and notice. Because value is assigned
        // above before setText, the watcher sees equal text, hides confirm and clears flag. A type
        // matching no case keeps the previous field's text and hint.
        switch (type) {
            case "姓名":
                editText.setHint("输入姓名");
                editText.setText(value);
                // setFilters replaces the whole filter array, so a length limit from a previously
                // edited field does not carry over.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                tv_notice.setText("支持中文、字符和数字");
                tv_title.setText("修改姓名");
                break;
            case "用户名":
                editText.setHint("输入用户名");
                editText.setText(value);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                tv_notice.setText("用户名由4-20位字母和数字及\"_\"组成,并且不能为纯数字和不能以\"_\"结尾");
                tv_title.setText("修改用户名");
                break;
            case "性别":
                setCheck(value);
                tv_title.setText("修改性别");
                break;
            case "签名":
                tv_title.setText("修改签名");
                editText.setHint("输入签名");
                editText.setText(value);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                tv_notice.setText("长度30个字符内");
                break;
            case "手机号码":
                editText.setHint("输入手机号");
                editText.setText(value);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                tv_notice.setText("手机号可用于登录本应用");
                tv_title.setText("修改手机号");
                break;
            case "QQ":
                editText.setHint("输入QQ号");
                editText.setText(value);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                tv_notice.setText("");
                tv_title.setText("修改QQ");
                break;
            case "邮箱":
                editText.setHint("输入邮箱");
                editText.setText(value);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                tv_notice.setText("");
                tv_title.setText("修改邮箱");
                break;
            case "学籍号":
                editText.setHint("输入学籍号");
                editText.setText(value);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                tv_notice.setText("");
                tv_notice.setText("可用于登录！正式学籍号：G+身份证号，临时学籍号：L+身份证号");
                tv_title.setText("修改学籍号");
                break;
        }
        // In binding mode the title is replaced and two tabs switch between phone and student
        // number. The left tab is selected for phone, the right one for any other type.
        if (act.isNeed()) {
            tv_title.setText("绑定手机号或学籍号");
            arr_right.setVisibility(View.VISIBLE);
            arr_left.setVisibility(View.VISIBLE);
            if ("手机号码".equals(type)) {
                arr_right.setSelected(false);
                arr_left.setSelected(true);
            } else {
                arr_right.setSelected(true);
                arr_left.setSelected(false);
            }
        } else {
            arr_right.setVisibility(View.GONE);
            arr_left.setVisibility(View.GONE);
        }

    }

    /**
     * 性别的选中
     */
    private void setCheck(String value) {
        // Exactly the entry whose name equals value is checked. A value matching none, empty
        // included, leaves all unchecked, and then getHttpParams sends no sex.
        for (CheckEntity entity : datas) {
            if (TextUtils.equals(entity.getName(), value)) {
                entity.setCheck(true);
            } else {
                entity.setCheck(false);
            }
        }
        adapter.setDatas(datas);
    }

    private void setClick() {
        // The tabs rewrite the activity's type and rerun initDatas in place. The change value is
        // not touched, so the new field starts from whatever value the activity still holds.
        arr_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.setChangeType("学籍号");
                act.setFrgName("MePBFragment");
                act.setNeed(true);
                initDatas();
            }
        });
        arr_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.setChangeType("手机号码");
                act.setFrgName("MePBFragment");
                act.setNeed(true);
                initDatas();
            }
        });

        // Taking focus on the container pulls it away from the EditText; returning false leaves
        // the touch event unconsumed.
        linear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                linear.setFocusable(true);
                linear.setFocusableInTouchMode(true);
                linear.requestFocus();
                return false;
            }
        });
        // Back leaves without saving and passes false to setRefresh, whereas a successful save
        // passes true.
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
                act.setRefresh(false);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfo();
            }
        });
        //绑定编辑框
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates an earlier code check, so a verified number cannot be
                // swapped for another before saving.
                flag = false;
                // Confirm shows only when the text differs from the original. For the phone field
                // it is instead revealed by noCheckPhone once a code send is started.
                if (TextUtils.equals(s.toString(), value)) {
                    tv_right.setVisibility(View.INVISIBLE);
                } else {
                    //回显不需要验证码
                    if (!"手机号码".equals(type)) {
                        tv_right.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        lv_sex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current sex hides confirm and any other choice shows it. All entries
                // are cleared before the tapped one is checked, so exactly one stays checked.
                CheckEntity entity = datas.get(position);
                if (TextUtils.equals(value, entity.getName())) {
                    tv_right.setVisibility(View.INVISIBLE);
                } else {
                    tv_right.setVisibility(View.VISIBLE);
                }
                for (CheckEntity en : datas) {
                    en.setCheck(false);
                }
                entity.setCheck(true);
                adapter.setDatas(datas);
            }
        });
        /////////////////////////////////////////验证码//////////////////////////////////////////////////
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Verification fires only when the trimmed code is exactly 4 characters. flag is
                // cleared first, so an older success does not count while the request is pending.
                if (!TextUtils.isEmpty(et_code.getText().toString().trim()) && et_code.getText().toString().trim().length() == 4) {
                    //验证码
                    flag = false;
                    checkVerfiCode();
                }
            }
        });
        tv_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty and malformed numbers are rejected locally before any request.
                if (TextUtils.isEmpty(editText.getText())) {
                    ToastUtil.showShortToast("手机号不能为空");
                    return;
                }
                String phone = editText.getText().toString().trim();
                if (!Validator.isMobile(phone)) {
                    ToastUtil.showShortToast("手机号码格式不正确");
                    return;
                }
                // When isnotNeed is true the registration check is skipped and the code is sent
                // directly. Otherwise checkPhone decides between sending and asking about
                // rebinding.
                if (isnotNeed) {
                    noCheckPhone();
                    sendVerfiCode();
                } else {
                    checkPhone();
                }
            }
        });
    }

    /**
     * Set only by the left button of showBindPhone's dialog and reset only at the start of
     * checkPhone and showBindPhone. While it is true the click path above never calls either, so
     * it stays true for this fragment's lifetime.
     */
    boolean isnotNeed = false;

    /**
     * 检查手机号是否绑定账号
     */
    private void checkPhone() {
        isnotNeed = false;//每次初始状态
        HttpParams params = new HttpParams();
        params.put("userName", editText.getText().toString().trim());
        OkGo.<String>post("https://www.edu-platform.example/api/user/hadRegistered")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null) {
                            // Status 200 means the number is free, so confirm is revealed and a
                            // code is sent. 400 opens the rebind dialog, other statuses show a
                            // toast, and a null parse result shows nothing.
                            if (model.getStatus() == 200) {
                                noCheckPhone();
                                sendVerfiCode();
                            } else if (model.getStatus() == 400) {
                                //账号已经被绑定
                                showBindPhone();
                            } else {
                                ToastUtil.showShortToast("请求失败，请稍后再试");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败，请稍后再试");
                    }
                });
    }

    private void showBindPhone() {
        isnotNeed = false;
        final CommonPop pop = new CommonPop(act);
        pop.setTitle("该手机号已绑定另一账号，是否解绑并且绑定该账号?");
        pop.setLeft("否");
        // The left button accepts rebinding: it sets the skip flag and re-clicks tv_get, which
        // repeats the local checks and then goes straight to sending the code.
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                pop.dismiss();
                isnotNeed = true;
                noCheckPhone();//正常发 验证码
                tv_get.performClick();
            }
        });
        // The right button switches to the student-number field through initDatas in binding mode;
        // outside binding mode it only dismisses the dialog.
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (act.isNeed()) {//需要绑定时切换到学籍号
                    act.setChangeType("学籍号");
                    act.setFrgName("MePBFragment");
                    act.setNeed(true);
                    initDatas();
                } else {
                    pop.dismiss();
                }
            }
        });
        pop.showAtLocation(act.getWindow().getDecorView());
    }

    /**
     * Restores the send label's color and reveals confirm; the phone field depends on this rather
     * than on the text watcher.
     */
    private void noCheckPhone() {
        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
        tv_right.setVisibility(View.VISIBLE);
    }

    /**
     * 提交本地信息
     */
    private void setInfo() {
        // Without a stored user id nothing is sent and no message is shown.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // A null result means getHttpParams already showed its validation toast.
        HttpParams params = getHttpParams();
        if (params == null) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-platform.example/api/user/editUserInfo";
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // When checkError returns true, nothing more happens here; only status 200
                        // counts as saved.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null) {
                            // On success the host switches to fragment 1 with refresh enabled. For
                            // a name change the trimmed name is also stored under meinfo_userName
                            // and the activity is marked changed.
                            if (model.getStatus() == 200) {
                                ToastUtil.showShortToast("修改成功");
                                act.switchFragment(1);
                                act.setRefresh(true);
                                if (TextUtils.equals(type, "姓名")) {//单独重写姓名
                                    SharedPreferencesUtil.putString(mContext, "meinfo_userName", editText.getText().toString().trim());
                                    act.setChange(true);
                                }
                            }
                        }
                    }
                });

    }

    @NonNull
    private HttpParams getHttpParams() {
        // id is added first, then the case for the current type adds one field or, after a toast,
        // replaces params with null. A null return means validation failed, and setInfo checks for
        // it.
        HttpParams params = new HttpParams();
        params.put("id", SharedPreferencesUtil.getString(mContext, "userId"));
        // A type matching no case returns only the id.
        switch (type) {
            case "姓名":
                if (!TextUtils.isEmpty(editText.getText())) {
                    String name = editText.getText().toString().trim();
                    params.put("name", name);
                } else {
                    params = null;
                    ToastUtil.showShortToast("姓名不允许为空");
                }
                break;
            case "用户名":
                if (!TextUtils.isEmpty(editText.getText())) {
                    String name = editText.getText().toString().trim();
                    params.put("loginName", name);
                } else {
                    params = null;
                    ToastUtil.showShortToast("用户名不允许为空");
                }
                break;
            case "签名":
                if (!TextUtils.isEmpty(editText.getText())) {
                    String name = editText.getText().toString().trim();
                    params.put("signature", name);
                } else {
                    // An empty signature is allowed and is sent as an empty string.
                    params.put("signature", "");
                }
                break;
            case "性别":
                // Sends the name of the checked entry; nothing is added when none is checked.
                for (CheckEntity entity : datas) {
                    if (entity.isCheck()) {
                        params.put("sex", entity.getName());
                    }
                }
                break;
            case "手机号码":
                if (!TextUtils.isEmpty(editText.getText())) {
                    if (Validator.isMobile(editText.getText().toString().trim())) {
                        params.put("mobile", editText.getText().toString().trim());
                    } else {
                        ToastUtil.showShortToast("手机号格式不正确");
                        params = null;
                    }
                } else {
                    ToastUtil.showShortToast("手机号码不允许为空");
                    params = null;
                }
                // The code check runs even after a number error, so two toasts can appear. Without
                // a verified code in flag nothing is saved.
                if (!flag) {//查验证码
                    ToastUtil.showShortToast("验证码不正确");
                    params = null;
                }
                break;
            case "QQ":
                if (!TextUtils.isEmpty(editText.getText())) {
                    if (Validator.isNumeric(editText.getText().toString().trim())) {
                        params.put("qq", editText.getText().toString().trim());
                    } else {
                        ToastUtil.showShortToast("QQ格式不正确");
                        params = null;
                    }
                } else {
                    // An empty QQ is allowed and is sent as an empty string.
                    params.put("qq", "");
                }
                break;
            case "邮箱":
                if (!TextUtils.isEmpty(editText.getText())) {
                    if (Validator.isEmail(editText.getText().toString().trim())) {
                        params.put("email", editText.getText().toString().trim());
                    } else {
                        ToastUtil.showShortToast("邮箱格式不正确");
                        params = null;
                    }
                } else {
                    ToastUtil.showShortToast("邮箱不允许为空");
                    params = null;
                }
                break;
            case "学籍号":
                if (!TextUtils.isEmpty(editText.getText())) {
                    params.put("no", editText.getText().toString().trim());
                } else {
                    ToastUtil.showShortToast("学籍号不允许为空");
                    params = null;
                }
                break;
        }
        return params;
    }

    /**
     * 判断这天次数
     *
     * @return
     */
    private boolean moreThan3() {
        // The daily send counter lives in shared preferences as JSON holding day and count.
        final String SENDTIME = "sendmessageMePB";
        String sendmessage = SharedPreferencesUtil.getString(mContext, SENDTIME);
        Calendar calendar = Calendar.getInstance();
        // Day key is year*1000 + day of year. The day of year never exceeds 366, so keys from
        // different years never collide.
        int now_day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        if (!TextUtils.isEmpty(sendmessage)) {
            try {
                JSONObject jsonObject = new JSONObject(sendmessage);
                int count = jsonObject.optInt("count", 0);
                int day = jsonObject.optInt("day", 0);
                int temp = count + 1;
                // Trace: the first send stores count 1. Later sends the same day find 1, 2 and 3
                // and store 2, 3 and 4; the next one finds 4, which is greater than 3, and is
                // refused. So four sends fit in a day, and a new day restarts at 1.
                if (count > 3 && now_day == day) {
                    return true;
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("day", now_day);
                    if (now_day != day) {
                        jsonObject.put("count", 1);
                    } else {
                        jsonObject.put("count", temp);
                    }

                    SharedPreferencesUtil.putString(mContext, SENDTIME, jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("day", now_day);
                jsonObject.put("count", 1);
                SharedPreferencesUtil.putString(mContext, SENDTIME, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 发送验证码
     */
    private void sendVerfiCode() {
        // The counter is advanced before the request, so sends that fail afterwards still use up
        // the day's allowance.
        if (moreThan3()) {
            ToastUtil.showShortToast("已超过验证次数，请在24小时后再试!");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("userName", editText.getText().toString().trim());
        params.put("needChecked", 0);
        OkGo.<String>post("https://www.edu-platform.example/api/user/sendVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkStatus(mContext, json, "");
                        if (error) {
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null && model.getStatus() == 200) {
                            // On success a fresh OffThread replaces any earlier one, which then
                            // sees offThread != this and exits. The label color changes while
                            // waiting.
                            working = true;
                            offThread = new OffThread(act);
                            new Thread(offThread).start();
                            tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
                            ToastUtil.showShortToast("验证码发送成功");
                        } else {
                            ToastUtil.showShortToast("验证码发送失败,请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("请求失败,请稍后再试");
                    }
                });

    }

    private void checkVerfiCode() {
        HttpParams params = new HttpParams();
        params.put("userName", editText.getText().toString().trim());
        // The code is sent together with the number currently in the text box, so it is checked
        // against that number.
        params.put("code", et_code.getText().toString().trim());
        OkGo.<String>post("https://www.edu-platform.example/api/user/comfirmVerificationCode")
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkStatus(mContext, json, "");
                        if (error) {
                            return;
                        }
                        CommonResult model = Convert.fromJson(json, CommonResult.class);
                        if (model != null) {
                            // Only status 200 sets flag; any other result leaves it false from the
                            // watcher, so saving stays blocked. In binding mode the verified
                            // number is also reported through noticZXX.
                            if (model.getStatus() == 200) {
                                Log.i("checkVerfiCode", "验证成功");
                                ToastUtil.showShortToast("验证成功");
                                flag = true;
                                if (act.isNeed()) {
                                    String phone = editText.getText().toString().trim();
                                    noticZXX(phone);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shared by the UI thread and countdown threads, hence volatile. working stops the loop, and
     * offThread names the one thread allowed to keep running.
     */
    private volatile boolean working = true;
    private volatile OffThread offThread;

    public class OffThread implements Runnable {
        /**
         * Seconds left. It is decremented before each tick, so the first label shows 59. onStart
         * reads it to resume.
         */
        long s = 60;
        WeakReference<MeCommonActivity> mThreadActivityRef;

        public OffThread(MeCommonActivity activity) {
            mThreadActivityRef = new WeakReference<MeCommonActivity>(activity);
        }

        @Override
        public void run() {
            // The activity is held weakly and only checked here, so a running countdown does not
            // keep the activity reachable.
            if (mThreadActivityRef == null) {
                return;
            }
            // The identity check lets a replaced thread end on its next pass even when working was
            // set true again for its successor.
            while (working && offThread == this) {
                try {
                    String time = "";
                    s = s - 1;
                    // At s = 0 the padding branch already sends 00, so the handler restores the
                    // button then. The next pass reaches -1, sends 00 again and clears working.
                    // Values 1 to 9 are zero-padded, for example 5 becomes 05.
                    if (s < 0) {
                        time = "00";
                        working = false;
                    } else if (s >= 0 && s < 10) {
                        time = "0" + s;
                    } else if (s >= 10 && s < 60) {
                        time = s + "";
                    }
                    Message message = new Message();
                    message.what = 1;
                    message.obj = time;
                    handlerText.sendMessage(message);
                    // Sleeps one second between ticks; an interrupt is only logged and the loop
                    // goes on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Handler更新UI
    private Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the fragment. 00 re-enables sending; any
            // other value shows the seconds and blocks taps.
            if (msg.what == 1) {
                if (msg.obj != null) {
                    if (TextUtils.equals(msg.obj.toString(), "00")) {
                        tv_get.setText("重新发送");
                        tv_get.setTextColor(ContextCompat.getColor(mContext, R.color.primaryGreen));
                        tv_get.setClickable(true);
                    } else {
                        tv_get.setText(msg.obj.toString() + "s 后重新发送");
                        tv_get.setClickable(false);
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Resumes a countdown that onStop cut short, from the seconds it had left.
        if (offThread != null && offThread.s >= 0) {
            // The new thread copies s, and offThread is swapped before working is set true. An old
            // thread still sleeping therefore fails the identity check and stops instead of
            // ticking alongside. A finished countdown (s = -1) or one reset by initSend is not
            // resumed.
            OffThread next = new OffThread(act);
            next.s = offThread.s;
            offThread = next;
            working = true;
            new Thread(next).start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the loop at its next check and drops pending ticks; offThread and its s are kept
        // so onStart can continue.
        working = false;
        handlerText.removeCallbacksAndMessages(null);
    }

    //通知合作方绑定手机号，appkey 由前缀加号码生成
    private void noticZXX(String phone){
        // Runs only for a stored uid that Util_bxb.isBxBCode accepts.
        String boxuehao = SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        if (!Util_bxb.isBxBCode(boxuehao)){
            return;
        }
        Log.e("TAG", "noticZXXPhone: "+boxuehao );
        // appkey is the MD5 hex of a fixed prefix plus the uid; uid, phone and appkey go in the
        // query string. Only success is logged and failures are ignored.
        String appkey = encrypt( "APPKEY_SALT_PLACEHOLDER_"+boxuehao);
        String url=" http://partner-service.example/user.php?act=bangding&kahao="+boxuehao+"&mobile="+phone+"&appkey="+appkey;
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "noticZXXphone: 成功");
                    }
                });


    }


    /**
     * Returns the lowercase MD5 hex of the UTF-8 bytes, 32 characters long, or an empty string on
     * any exception.
     */
    public static String encrypt(String dataStr) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(dataStr.getBytes("UTF8"));
            byte s[] = m.digest();
            String result = "";
            // Each byte is masked to 0..255 and ORed with 0xFFFFFF00, which gives an 8-digit hex
            // string whose last two digits are kept. Byte 0x0a gives ffffff0a and then 0a, so
            // leading zeros survive.
            for (int i = 0; i < s.length; i++) {
                // 转换为16进制
                result += Integer.toHexString((0x000000FF & s[i]) | 0xFFFFFF00).substring(6);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any countdown and drops queued ticks so the handler does not touch views after
        // destroy.
        working = false;
        handlerText.removeCallbacksAndMessages(null);

    }
}
