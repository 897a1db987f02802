/*
 * Shows a bottom popup for randomly calling on students and keeps it in step with the messages
 * sent to and received from the class. The teacher enters a count, the count goes to the left
 * callback, and the chosen students come back through setCommand, which switches the panel from
 * the number input to a horizontal row of student heads. The two list buttons call setType, which
 * pushes a changeCallNameType command. The reply to that command, passed to setCommand, fills the
 * roster that bounds the count and the summary text. dismiss is the single exit path: it hides the
 * hint view and the keyboard.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mireto.R;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.adapter.StudentHeadAdapter;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机点名pop
 */
public class RandomPop {
    private PopupWindow popWind;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;
    private int screenWidth;
    private View imv_close;
    private TextView tv_sure;
    private TextView tv_change;
    private TextView tv_change_default;
    private TextView tv_change_my;
    private TextView tv_total;
    private TextCallBackListener leftCallback;
    private PopCallBack rightCallback;
    private View hintView;
    private EditText et_num;
    private RecyclerView rv_head;
    private View pop_some;
    private View pop_all;
    /**
     * Roster from the latest changeCallNameType reply; its size is the upper limit for the count
     * entered in et_num.
     */
    private List<String> datas = new ArrayList<>();
    /**
     * Starts at -1, so the first setType call always sends. setType sets it before the server
     * replies, and setCommand overwrites it with the type carried in the reply's remarks.
     */
    int now_type = -1;
    private String classId;
    /**
     * Students picked in the latest result. The same list instance is given to the adapter, so
     * clearing and refilling it here also changes what the adapter holds.
     */
    private List<String> checkList = new ArrayList<>();
    private StudentHeadAdapter adapter;

    public RandomPop(Activity act, String classId) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        this.classId = classId;
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_random_pop, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    private void initViews() {
        pop_all = contentView.findViewById(R.id.pop_all);
        pop_some = contentView.findViewById(R.id.pop_some);
        tv_total = (TextView) contentView.findViewById(R.id.edu_v_common_pop_total);
        et_num = (EditText) contentView.findViewById(R.id.edu_v_common_pop_editext);
        imv_close = contentView.findViewById(R.id.edu_v_timer_close);
        tv_sure = (TextView) contentView.findViewById(R.id.edu_v_common_pop_left);
        tv_change = (TextView) contentView.findViewById(R.id.edu_v_common_pop_right);
        tv_change_default = (TextView) contentView.findViewById(R.id.edu_v_common_pop_default);
        tv_change_my = (TextView) contentView.findViewById(R.id.edu_v_common_pop_my);
        rv_head = (RecyclerView) contentView.findViewById(R.id.edu_f_random_recyclerview);
        rv_head.setHasFixedSize(true);
        rv_head.setNestedScrollingEnabled(false);
        LinearLayoutManager ms = new LinearLayoutManager(mContext);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_head.setLayoutManager(ms);
        adapter = new StudentHeadAdapter(mContext, checkList);
        rv_head.setAdapter(adapter);
        setClick();
    }

    private void setClick() {
        // The outer area of the layout closes the popup when tapped.
        pop_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The empty listener makes the inner panel clickable, so taps on the panel are consumed
        // there and do not count as taps on the outer area.
        pop_some.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        imv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own label serves as the mode flag: "随机选人" means the panel is in
                // input mode, and any other label (setCommand sets "重新选择") means results are
                // showing.
                if (TextUtils.equals(tv_sure.getText(), "随机选人")) {
                    if (!TextUtils.isEmpty(et_num.getText())) {
                        // The count must be from 1 to the roster size; for example, with 30 names
                        // "5" is passed on as the text "5", while "0" or "31" only shows a toast.
                        // An empty field just hides the keyboard.
                        int num = Integer.valueOf(et_num.getText().toString());
                        if (num > 0 && num <= datas.size()) {
                            if (leftCallback != null) {
                                leftCallback.onSuccess(et_num.getText().toString());
                            }
                            SoftInputUtil.hideSoftInput(mContext, et_num);
                        } else {
                            ToastUtil.showShortToast("大于人数上限");
                        }
                    } else {
                        SoftInputUtil.hideSoftInput(mContext, et_num);
                    }
                } else {
                    // Leaves result mode: clears the count, restores the label and shows the input
                    // again in place of the heads row. Nothing is sent here.
                    et_num.setText("");
                    tv_sure.setText("随机选人");
                    tv_change.setVisibility(View.GONE);
                    rv_head.setVisibility(View.GONE);
                    et_num.setVisibility(View.VISIBLE);
                    SoftInputUtil.hideSoftInput(mContext, et_num);
                }
            }
        });
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Used while results are showing. et_num is hidden then but still holds the
                // earlier count, so this repeats the pick with that same number under the same
                // checks as input mode.
                if (!TextUtils.isEmpty(et_num.getText())) {
                    int num = Integer.valueOf(et_num.getText().toString());
                    if (num > 0 && num <= datas.size()) {
                        if (leftCallback != null) {
                            leftCallback.onSuccess(et_num.getText().toString());
                        }
                        SoftInputUtil.hideSoftInput(mContext, et_num);
                    } else {
                        ToastUtil.showShortToast("大于人数上限");
                    }
                } else {
                    SoftInputUtil.hideSoftInput(mContext, et_num);
                }
            }
        });
        tv_change_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setType(1);
            }
        });
        tv_change_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setType(0);
            }
        });
    }

    /**
     * type 1 and 0 come from the two list buttons. tv_total's placeholder text acts as a "reply
     * pending" marker: picking the current type again is refused only after a reply has replaced
     * that text. If no reply has arrived, or the reply had no names, the same type can be sent
     * again.
     */
    public void setType(int type) {
        String s = tv_total.getText().toString();
        if (now_type == type && !TextUtils.equals(s, "数据暂未获取成功")) {
            ToastUtil.showShortToast("当前已选中该名单");
            return;
        } else {
            now_type = type;
            tv_total.setText("数据暂未获取成功");
        }
        // The command is serialized to JSON without HTML escaping and pushed to the call-name
        // topic for the current classroom. The roster is updated only when the reply reaches
        // setCommand.
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(),
                "callName", "changeCallNameType");
        command.setRemarks(new Remarks(type));
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
        SpaceUtil.pushMessage("/app/teaching/callname/command", objStr);
    }

    //初始化弹窗
    private void initPopWindow() {
        // Full-width and focusable, so the EditText can receive keyboard input.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches can dismiss the popup.
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        // Sends system-driven dismissals, such as an outside touch, through dismiss() so that the
        // hint view and keyboard are also hidden.
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /***
     * 设置弹窗宽度
     * @param widthProportion：宽度与屏幕宽度的比例
     */
    public void setWidth(double widthProportion) {
        // For example, 0.8 on a 1080-pixel-wide screen gives 864 pixels.
        int w = (int) (widthProportion * screenWidth);
        popWind.setWidth(w);
    }

    public void showAsDropDown(View v) {
        // Showing a window over a finishing activity is skipped.
        if (act.isFinishing())
            return;
        if (hintView != null)
            hintView.setVisibility(View.VISIBLE);
        popWind.showAsDropDown(v);
    }

    public void showAtLocation(View v) {
        if (act.isFinishing())
            return;
        if (hintView != null)
            hintView.setVisibility(View.VISIBLE);
        // The keyboard is requested for et_num before the popup appears at the bottom of the
        // parent window.
        SoftInputUtil.showSoftInputFromWindow(act, et_num);
        popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (hintView != null)
            hintView.setVisibility(View.GONE);
        SoftInputUtil.hideSoftInput(mContext, et_num);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setLeftCallback(TextCallBackListener leftCallback) {
        this.leftCallback = leftCallback;
    }

    public void setRightCallback(PopCallBack rightCallback) {
        this.rightCallback = rightCallback;
    }

    /**
     * Takes two kinds of reply. changeCallNameType replaces the roster, and any other action is
     * treated as a pick result. In both cases an empty or null id list only clears the stored list
     * and leaves the views as they were.
     */
    public void setCommand(Command command) {
        if (TextUtils.equals(command.getAction(), "changeCallNameType")) {
            datas.clear();
            List<String> studentAccount = command.getStuIds();
            if (studentAccount != null && !studentAccount.isEmpty()) {
                datas.addAll(studentAccount);
                // The type and summary are updated only when names arrived; for example, 30 ids
                // with type 1 show a total of 30 with the custom-list label.
                now_type = command.getRemarks().getType();
                if (now_type == 1) {
                    tv_total.setText("总数:" + datas.size() + "人,点名模式:自定义名单");
                } else {
                    tv_total.setText("总数:" + datas.size() + "人,点名模式:学生账号名单");
                }
            }
            for (String data : datas) {
                Log.e("TAG", "setCommand:名单 " + data);
            }
        } else {
            checkList.clear();
            List<String> studentAccount = command.getStuIds();
            if (studentAccount != null && !studentAccount.isEmpty()) {
                // Switches the panel to result mode. The label change here is what the left
                // button's handler checks to tell the two modes apart.
                tv_sure.setText("重新选择");
                tv_change.setVisibility(View.VISIBLE);
                rv_head.setVisibility(View.VISIBLE);
                et_num.setVisibility(View.GONE);
                checkList.addAll(studentAccount);
                adapter.setDatas(checkList);
            }
            for (String data : checkList) {
                Log.e("TAG", "setCommand:点名名单 " + data);
            }
        }

    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

}
