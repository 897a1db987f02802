/*
 * Runs the manager home screen: a two-page swipe pager, with a statistics page and a personal
 * page, kept in step with a bottom tab selector, so a tab tap moves the pager and a page change
 * moves the tab highlight. On every resume it fetches the signed-in user's profile by the stored
 * user id. It then pushes the name and company into the personal page, stores profile fields in
 * shared preferences, and may ask the user to bind a phone number at most once every seven days.
 * It also starts an update check when install permission holds, handles results from the avatar
 * editor and the package installer, and needs two back presses within two seconds to leave.
 */
package com.mireto.manager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.TbSelecterInfo;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.common.utils.UpdateManager;
import com.mireto.common.view.JazzyViewPager;
import com.mireto.common.view.TbSelector;
import com.mireto.manager.fragment.MaMeFragment;
import com.mireto.manager.fragment.StatisticsFragment;
import com.mireto.score.InvitationCode;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.view.CommonPop;

import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private TbSelector ntbMain;
    private JazzyViewPager vpMain;
    /**
     * Page list handed to the pager adapter. Its order (statistics at 0, personal page at 1) must
     * match the tab order built in inItSelectBar, because the same position index drives both.
     */
    private List<Fragment> views;
    private FViewPagerAdapter adapter;
    private StatisticsFragment statisFragment;
    /**
     * Kept as a field so the profile callback and onActivityResult can update the personal page
     * directly.
     */
    private MaMeFragment mefragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_main);
        initView();
    }

    /**
     * The pager and selector are looked up first, and the fragment list must exist before
     * inItJazzView builds the adapter from it.
     */
    private void initView() {
        vpMain = (JazzyViewPager) findViewById(R.id.vp_main);
        ntbMain= (TbSelector) findViewById(R.id.ntb_main);
        initFragment();
        inItSelectBar();
        inItJazzView();
    }

    private void initFragment() {
        views = new ArrayList<>();
        statisFragment=new StatisticsFragment();
        mefragment=new MaMeFragment();
        views.add(statisFragment);
        views.add(mefragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on screens opened from here show up when the user
        // comes back.
        initData();
    }
    private void inItSelectBar(){
        ArrayList<TbSelecterInfo> tbSelecterInfos=new ArrayList<>();
        int defColor= ContextCompat.getColor(mContext,R.color.fontcolors4);//没有选中颜色
        // Reads the theme's colorPrimary as the selected tab color, falling back to green when the
        // theme gives none. Only index 0 is read, and the array is recycled right after.
        TypedArray a = obtainStyledAttributes(new int[]{R.attr.colorPrimary, R.attr.appbglight});
        int pressColor= a.getColor(0, Color.GREEN);
        a.recycle();
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_count),defColor,pressColor, R.mipmap.edu_count_nor, R.mipmap.edu_count_sel));
        tbSelecterInfos.add(new TbSelecterInfo(getResources().getString(R.string.tea_me),defColor,pressColor, R.mipmap.edu_me_nor, R.mipmap.edu_me_sel));
        ntbMain.inItTabS(tbSelecterInfos);
        ntbMain.setOnTbSelectListener(new TbSelector.onTbSelectListener() {
            @Override
            public void onSelectChange(int position) {
                // false turns off the scroll animation, so a tab tap jumps straight to the page.
                // The resulting onPageSelected call sets the same tab as current.
                vpMain.setCurrentItem(position, false);
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void inItJazzView() {
        vpMain.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        adapter = new FViewPagerAdapter(getSupportFragmentManager(), views);
        vpMain.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, so switching tabs never recreates either fragment.
        vpMain.setOffscreenPageLimit(2);
        vpMain.addOnPageChangeListener(this);
        vpMain.setPageMargin(0);
        vpMain.setCurrentItem(0, false);
    }

    private void initData() {
        // Without a network only a toast is shown, and both the profile fetch and the update check
        // are skipped.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String userId=SharedPreferencesUtil.getString(mContext,"userId");
        // No stored id means nothing is fetched, and the update check below is skipped as well.
        if(TextUtils.isEmpty(userId)){
            return;
        }
        // With NO_CACHE the request always goes to the server, so each resume reloads the profile.
        String url= "https://www.eduapp.example/api/user/get?id="+userId;

        //发送网络请求
        OkGo.<String>get(url)
                .cacheKey("StudentMainActivity_meinfo"+ SharedPreferencesUtil.getString(mContext,"userId"))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String jsonReader= response.body();
                        // checkError reports a failed response body. On true the callback stops
                        // without touching the page or the stored profile.
                        boolean error=ConnectUtil.checkError(mContext,jsonReader,"");
                        if(error){
                            return ;
                        }
                        MeInfo meInfo= Convert.fromJson(jsonReader,MeInfo.class);
                        if(meInfo!=null&&mefragment!=null){
                            mefragment.setInfo(meInfo.getName(),meInfo.getCompanyName());
                            // Name, company and uid are stored under fixed keys in shared
                            // preferences.
                            SharedPreferencesUtil.putString(mContext,"meinfo_userName",meInfo.getName());
                            SharedPreferencesUtil.putString(mContext,"meinfo_CompanyName",meInfo.getCompanyName());
                            SharedPreferencesUtil.putString(mContext,"meinfo_uid",meInfo.getUid());
                            String  resId=meInfo.getPhoto();
                            // A photo reference containing "static" is skipped. Any other
                            // non-empty value is passed to UpLoadUtil.getUserPhoto.
                            if(!TextUtils.isEmpty(resId)&&!resId.contains("static")){
                                UpLoadUtil.getUserPhoto(mContext,resId);
                            }
                            if(TextUtils.isEmpty(meInfo.getMobile())){
                                //手机号码为空，显示绑定手机号
                                showBindPhone();
                            }
                        }

                    }
                });
        // Runs right after the asynchronous profile request is queued, not after it returns. When
        // this returns true the check starts at once; otherwise the outcome comes to
        // onRequestPermissionsResult under the same code 20001.
        if(PermissionUtil.requestInstallApkPermissions(this,20001)){
            UpdateManager.getInstance().startCheck(mContext);
        }
    }

    /**
     * Single popup reference shared by both prompt methods and dispatchTouchEvent; the prompt
     * built last is the one that gets checked.
     */
    private CommonPop pop;
    /**
     * Activation-code prompt: the left callback opens InvitationCode, and the right one dismisses
     * the popup and returns to login.
     */
    private void showBindYaoqing(){
        pop= new CommonPop(this,false);
        pop.setTitle("为了保证帐号安全，请填写激活码");
        pop.setLeft("稍后再改");
        pop.setLeftCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent toInvitationCode=new Intent(mContext, InvitationCode.class);
                startActivity(toInvitationCode);
            }
        });
        pop.setRightCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showLongToast("需先填写验证码才可正常使用哦");
                pop.dismiss();
                backToLogin(mContext);
            }
        });
        pop.showAtLocation(getWindow().getDecorView());
    }

    /**
     * 弹框显示时拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while the popup shows drops every touch sent to the activity, so the
        // pages behind it cannot be used until it is dismissed.
        if(pop != null && pop.isShowing()){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showBindPhone(){
        String userId=SharedPreferencesUtil.getString(mContext,"userId");
        Long  lastTime=SharedPreferencesUtil.getLong(mContext,userId+"==lastNotice");
        // Whole days since the last prompt, since 86400000 ms is one day and the division
        // truncates. For example, 6 days 23 hours gives 6 and no prompt, while exactly 7 days
        // gives 7 and shows it. A stored value of 0 gives a huge count, so the prompt shows.
        int  mday= (int) ((System.currentTimeMillis()-lastTime)/86400000l);
        if(mday>6){
            pop= new CommonPop(this,false);
            pop.setTitle("为了确保正常使用，请绑定手机号");
            pop.setLeft("返回登录");
            // The left callback opens MeCommonActivity on its MePBFragment page with the phone
            // number as the field to change. The right callback dismisses the popup and calls
            // backToLogin.
            pop.setLeftCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    Intent toMePersonlInfo=new Intent(ManagerActivity.this, MeCommonActivity.class);
                    toMePersonlInfo.putExtra("fragment","MePBFragment");
                    toMePersonlInfo.putExtra("changeType","手机号码");
                    startActivity(toMePersonlInfo);
                }
            });
            pop.setRightCallback(new PopCallBack() {
                @Override
                public void onSuccess() {
                    ToastUtil.showLongToast("需先绑定手机号才可正常使用哦");
                    pop.dismiss();
                    backToLogin(mContext);
                }
            });
            pop.showAtLocation(getWindow().getDecorView());
            // The time is saved per user id when the prompt is shown, not when a phone is bound,
            // so the next prompt waits at least another seven days whichever button is chosen.
            SharedPreferencesUtil.putLong(mContext,userId+"==lastNotice",System.currentTimeMillis());
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must match the request code passed to requestInstallApkPermissions in initData.
        if(requestCode==20001){ //存储空间权限
            // An empty result array counts as denied and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getInstance().startCheck(mContext);  //开始检测
            }else{
                ToastUtil.showLongToast("本应用存储权限被禁止，无法正常下载文件。请重新进入并按提示操作或通过手机设置允许此权限");
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 15: //头像修改
                // Only result code 104 with ischange set to true refreshes the personal page's
                // photo; any other result is ignored.
                if (resultCode==104){
                    boolean ischange =data.getBooleanExtra("ischange",false);
                    if (ischange){
                        if(mefragment!=null){
                            mefragment.setPhoto();
                        }
                    }
                }
                break;
            case 20000:  //安装更新包
               // Only a return value of -1 from installApk produces the toast.
               int result= UpdateManager.getInstance().installApk(mContext);
                if(-1==result){
                    ToastUtil.showLongToast("安卓8.0以上的机型更新本应用需要相关权限。目前检测未被允许，请下次重新检测版本后再重试");
                }
                break;
        }
    }

    /**
     * 销毁所有请求
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending OkGo request, including the profile fetch, so its callback does
        // not run against the destroyed activity.
        OkGo.getInstance().cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current page is read before the tabs are rebuilt, then set again so the new tab bar
        // matches the pager.
        int positon = vpMain.getCurrentItem();
        inItSelectBar();
        ntbMain.setCurrItem(positon);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with swipes.
        ntbMain.setCurrItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * Makes sure finishToPoint runs at most once, even when back is pressed rapidly.
     */
    private boolean isFirst=true;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events from a held key, so holding back cannot
        // count as two presses.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出应用
     */
    public void exit() {
        // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 (1500 ms
        // later) exits, but a press at 12500 instead shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showShortToast("再按一次退出"+getResources().getString(R.string.app_name));
            mExitTime = System.currentTimeMillis();
        } else {
            if (isFirst){
                PointUtils.finishToPoint(mContext,this);
                isFirst=false;
            }
        }
    }
}
