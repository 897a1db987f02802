/*
 * Runs the student's in-class screen. onCreate reads the classroom, class, textbook, text and
 * subject ids from the intent, and initView builds the header and a one-entry menu list, registers
 * for EventBus events and opens the classroom websocket. It then shows the homework list fragment.
 * switchFragment swaps among the list, answer card, question list and answer fragments by full
 * replacement, and the header back button and the back key share one return map. A "callName"
 * command arriving as a CommentEvent toasts the student if their stored user id is named. A static
 * Flag on the application object coordinates the refresh restart with onDestroy so that the
 * cleanup does not run twice.
 */
package com.mireto.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.ChenJingET;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.teacher.adapter.StuSkHomeAdapter;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.StuAnsCardFragment;
import com.mireto.teacher.fragment.shouke.StuHWAnsFragment;
import com.mireto.teacher.fragment.shouke.StuHWListlFragment;
import com.mireto.teacher.fragment.shouke.StuHWQueListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StuSkActivity extends BaseActivity {

    private RecyclerView rv_menu;
    private StuSkHomeAdapter adapter;
    private List<CheckEntity> datas=new ArrayList<>();
    private Fragment currentFragment;
    private StuHWListlFragment stuHWListlFragment;
    private StuHWQueListFragment stuHWQueListFragment;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private String classRoomId;
    private String classId;
    private TextView tv_right;
    /**
     * The "" default is overwritten in onCreate from the "textId" extra, so it is null when that
     * extra is absent.
     */
    private String tagId="";
    private String bookId;
    private int status;
    private int position;
    private String hid="";
    private String subject;
    /**
     * Hidden at start and handed to the adapter's pop-up, which controls its visibility from then
     * on.
     */
    private View hintView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_stu_sk);
        ChenJingET.assistActivity(StuSkActivity.this);
        classRoomId = getIntent().getStringExtra("classRoomId");
        classId=getIntent().getStringExtra("classId");
        bookId=getIntent().getStringExtra("textbookId");
        tagId = getIntent().getStringExtra("textId");
        subject=getIntent().getStringExtra("subject");
        initView();
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN, so the toast runs there; command
     * types other than "callName" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CommentEvent event) {
        Command command = event.getCommand();
        switch (command.getType()){
            case "callName":
                //点名
                beCalled(command);
                break;
        }
    }

    /**
     * Compares each listed id with the "userId" stored in shared preferences and toasts on every
     * match, so an id listed twice toasts twice. A null or empty list does nothing.
     */
    private void beCalled(Command command) {
        List<String> list = command.getStuIds();
        if (list != null&&!list.isEmpty()) {
            for (String id:list
                 ) {
                if(TextUtils.equals(id, SharedPreferencesUtil.getString(mContext,"userId"))){
                    ToastUtil.showShortToast("你被点名了！");
                }
            }
        }
    }



    private void initView() {
        ll_headview = findViewById(R.id.edu_f_shouke_headview);
        TextView tv_title=ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("上课");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        tv_right = ll_headview.findViewById(R.id.edu_v_headview_right);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        hintView=findViewById(R.id.edu_f_rl_shouke_view);
        hintView.setVisibility(View.GONE);
        rv_menu=findViewById(R.id.edu_act_rv_shouke);
        rv_menu.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new StuSkHomeAdapter(this, datas);
        rv_menu.setAdapter(adapter);
        // This registration is undone either in onDestroy or in the refresh handler, depending on
        // Flag.
        EventBus.getDefault().register(this);
        adapter.getPop().setHintView(hintView);
        // The socket is keyed by the classroom and class ids from the intent; disconnect happens
        // on the same two paths as the EventBus unregister.
        SpaceUtil.connectWebsocket(mContext,classRoomId,classId);
        initDatas();
        setClick();
    }

    /**
     * Rebuilds the menu as one entry, then shows the homework list, reusing the cached instance if
     * one exists.
     */
    private void initDatas() {
        datas.clear();
        CheckEntity test=new CheckEntity("答题",R.mipmap.edu_classroom);
        datas.add(test);
        adapter.setDatas(datas);
        if(stuHWListlFragment==null){
            stuHWListlFragment=new StuHWListlFragment();
        }
        changeFragment(stuHWListlFragment);
    }

    /**
     * Types 1 and 3 keep one cached fragment each and call refreshData when they reuse it, so
     * returning to them reloads their data. Types 2 and 4 build a new fragment every time, so they
     * never carry over earlier state. Any other type does nothing.
     */
    public void switchFragment(int type) {
        switch (type) {
            case 1:
                if (stuHWListlFragment == null) {
                    stuHWListlFragment = new StuHWListlFragment();
                }else{
                    stuHWListlFragment.refreshData();
                }
                changeFragment(stuHWListlFragment);
                break;
            case 2:
                StuAnsCardFragment ansCardFragment=new StuAnsCardFragment();
                changeFragment(ansCardFragment);
                break;
            case 3:
                if (stuHWQueListFragment == null) {
                    stuHWQueListFragment = new StuHWQueListFragment();
                }else{
                    stuHWQueListFragment.refreshData();
                }
                changeFragment(stuHWQueListFragment);
                break;
            case 4:
                StuHWAnsFragment stuHWAnsFragment=new StuHWAnsFragment();
                changeFragment(stuHWAnsFragment);
                break;
        }
    }

    /**
     * currentFragment is set before the commit so that back handling sees the new screen at once.
     * commitAllowingStateLoss lets the replace go through even after state has been saved, where a
     * plain commit would throw.
     */
    private void changeFragment(Fragment fragment) {
        currentFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.edu_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * When Flag is set, the refresh handler has already unregistered and disconnected, so this
     * only clears the flag. Otherwise this is the normal exit and does the cleanup here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MyApplication.getInstance().Flag) {
            MyApplication.getInstance().Flag = false;
        } else {
            EventBus.getDefault().unregister(this);
            SpaceUtil.disconnect();
        }
    }



    private void setClick(){
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //刷新
                MyApplication.getInstance().Flag=true;
                EventBus.getDefault().unregister(StuSkActivity.this);
                SpaceUtil.disconnect();
                Intent intent=getIntent();
                finish();
                startActivity(intent);
            }
        });
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Question list and answer card return to the homework list, an answer returns to
                // the question list, and anything else clears Flag and closes, so onDestroy does
                // the cleanup.
                if (currentFragment instanceof StuHWQueListFragment) {
                    switchFragment(1);
                } else if(currentFragment instanceof StuAnsCardFragment){
                    switchFragment(1);
                }else if(currentFragment instanceof StuHWAnsFragment){
                    switchFragment(3);
                }else {
                    MyApplication.getInstance().Flag=false;
                    finish();
                }
            }
        });
    }


    /**
     * Same return map as the header back button; back is always consumed, and other keys go to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (currentFragment instanceof StuHWQueListFragment) {
                switchFragment(1);
            } else if(currentFragment instanceof StuAnsCardFragment){
                switchFragment(1);
            }else if(currentFragment instanceof StuHWAnsFragment){
                switchFragment(3);
            }else {
                MyApplication.getInstance().Flag=false;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * hid, position and status have no source in this class beyond their setters; hid starts as
     * "", while position and status start at 0.
     */
    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClassRoomId() {
        return classRoomId;
    }

    public String getClassId() {
        return classId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getSubject() {
        return subject;
    }
}
