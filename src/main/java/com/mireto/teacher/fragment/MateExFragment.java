/*
 * Manages two textbook folders in a ViewPager: MateMyFragment at page 0 gets
 * getPersonalSubjectList and MateScFragment at page 1 gets getOfficeSubjectList, both from a
 * single request. A personal config value of 1 makes page 0 the active folder: its fragment is
 * flagged as checked, the other one is not, and the pager opens on it. The bottom dots and the
 * toggle text follow the selected page. When either child reports success through its callback,
 * the other child runs initDefault. An AddMateEvent fetches everything again.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.AddMateEvent;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.MateConfig;
import com.mireto.teacher.entity.PersonalConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MateExFragment extends Fragment {

    private View view,view1,view2;
    private Context mContext;
    private ImageView imv_back;
    private TextView change;
    private MaterialActivity act;
    private ViewPager viewPager;
    private FViewPagerAdapter reAdapter;
    private List<Fragment> fragmentList=new ArrayList<>();
    private MateScFragment scFragment;
    private MateMyFragment myFragment;
    /**
     * True only when the personal config value parses to 1; it decides which child is checked and
     * which page opens first.
     */
    boolean checkMy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MaterialActivity, or this cast throws at attach time.
        act = (MaterialActivity) getActivity();
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so initView runs once and the EventBus registration is not
        // repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_mate_ex, container, false);
            initView();
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(AddMateEvent event) {
        initDatas();
    }


    private void initView() {
        LinearLayout ll_header = view.findViewById(R.id.edu_f_mate_header);
        TextView tvTitle = ll_header.findViewById(R.id.edu_v_headview_title);
        tvTitle.setText("教材管理");
        imv_back = ll_header.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext,ll_header);
        viewPager=view.findViewById(R.id.edu_f_stu_mix_viewpager);
        reAdapter=new FViewPagerAdapter(getChildFragmentManager(),fragmentList);
        view1=view.findViewById(R.id.edu_f_mate_bottom1);
        view2=view.findViewById(R.id.edu_f_mate_bottom2);
        change=view.findViewById(R.id.edu_f_space_tv_change);

        // Both children are created once; each reload reuses them and only passes new data.
        scFragment=new MateScFragment();
        myFragment=new MateMyFragment();
        EventBus.getDefault().register(this);

        initDatas();
        // setClick can attach the child callbacks right away because the children already exist,
        // while the reply to initDatas arrives later.
        setClick();
    }

    private void initDatas() {
        // Without a network, or when the reply carries an error flag or does not parse, nothing on
        // screen changes.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url= "https://www.edu-app.example/api/teacher/books/default/all";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error) {
                            return;
                        }
                        MateConfig mateConfig= Convert.fromJson(json, MateConfig.class);
                        if(mateConfig!=null){
                            dealData(mateConfig);
                        }
                    }
                });
    }


    private void dealData(MateConfig mateConfig) {
        PersonalConfig config= mateConfig.getPersonalConfig();
        checkMy=false;
        if(config!=null){
            // A missing config leaves checkMy false, so page 1 opens.
            int value=Integer.valueOf(config.getValue());
            if(value==1){
                checkMy=true;
            }
        }
        // The list is refilled with the same two children in a fixed order, and the adapter is set
        // again so the pager rebuilds after each reload.
        fragmentList.clear();
        List<ConfigureBook> list= mateConfig.getPersonalSubjectList();
        scFragment.setDatas(mateConfig.getOfficeSubjectList());
        myFragment.setDatas(list);
        if(list!=null) {
            // The activity's list is replaced only when a personal list is present.
            act.setMylist(list);
        }

        if(checkMy){
            myFragment.setCheck(true);
            scFragment.setCheck(false);
        }
        if(!checkMy){
            myFragment.setCheck(false);
            scFragment.setCheck(true);
        }

        fragmentList.add(myFragment);
        fragmentList.add(scFragment);
        viewPager.setAdapter(reAdapter);
        if(checkMy){
            viewPager.setCurrentItem(0);
            change.setText("切换学校教材夹");
        }else {
            viewPager.setCurrentItem(1);
            change.setText("切换个人教材夹");
        }
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current=viewPager.getCurrentItem();
                // Toggles between pages 0 and 1; a new listener replaces the old one on each
                // reload.
                viewPager.setCurrentItem(current==0?1:0);
            }
        });
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // The dots and the toggle text track the page: page 0 darkens the first dot, page
                // 1 the second.
                if(position==0){
                    view1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_black));
                    view2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    change.setText("切换学校教材夹");
                }else if(position==1){
                    view1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_normal));
                    view2.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_circle_bg_black));
                    change.setText("切换个人教材夹");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Success in either child makes the other child reset through initDefault.
        scFragment.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                myFragment.initDefault();
            }

        });

        myFragment.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                scFragment.initDefault();
            }

        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }
}
