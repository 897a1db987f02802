/*
 * Builds a tabbed page with one MingShiChildFragment tab per configured book returned by a
 * default-dispatch request. The filter and title come from the host activity's intent. The view is
 * built once, and the request runs only when the network is up and a userId is stored.
 * dealConfiguration creates the child fragments and attaches them to the ViewPager. It then links
 * the tabs and labels each tab with its subject and book name. When filter is "read", only the two
 * listed subject names get tabs. Tab sizing is adjusted afterwards by reflection on TabLayout's
 * internal tab strip.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.student.entity.BookTag;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MingShiFragment extends Fragment {
    private View view;
    private Context mContext;
    /**
     * The host must be a TeachActivity. It supplies the intent extras and is finished by the back
     * button.
     */
    private TeachActivity act;
    
    private LinearLayout ll_headview;
    private TextView     tv_title;
    private ImageView    imv_back;
    private TabLayout   tabLayout;
    private ViewPager   viewPager;
    /**
     * Children of the pager adapter, in the same order as the tabs. dealConfiguration refills it.
     */
    private List<Fragment>  fragmentList = new ArrayList<>();
    private FViewPagerAdapter reAdapter;
    private LoadingHintView   ll_loading;    //加载提示
    private String            filter;        //是否过滤
    
    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        mContext = context;
        act = (TeachActivity)getActivity();
    }
    
    /**
     * 加载布局
     */
    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        //加载页面
        if (view == null) {
            // Inflates and initializes once, then reuses the cached view.
            view = inflater.inflate( R.layout.edu_f_weike , container , false );
            initView();
        }
        return view;
    }
    
    //找控件
    private void initView() {
        ll_headview = (LinearLayout)view.findViewById( R.id.edu_f_stu_wrong_head );
        tv_title = (TextView)ll_headview.findViewById( R.id.edu_v_headview_title );
        tv_title.setText( "名师课堂" );
        imv_back = (ImageView)ll_headview.findViewById( R.id.edu_v_headview_back );
        // Pads the header so it is not drawn under the status bar.
        StatusBarUtil.setPaddingSmart( mContext , ll_headview );
        
        ll_loading = (LoadingHintView)view.findViewById( R.id.edu_f_weike_loadHint );
        tabLayout = (TabLayout)view.findViewById( R.id.edu_f_weike_tablayout );
        viewPager = (ViewPager)view.findViewById( R.id.edu_f_weike_viewpager );
        // Read before initData, because dealConfiguration uses it to decide which books get tabs.
        filter = act.getDataIntent().getStringExtra( "filter" );
        reAdapter = new FViewPagerAdapter( getChildFragmentManager() , fragmentList );
        String title = act.getDataIntent().getStringExtra( "title" );
        // A missing or empty title extra leaves the header blank instead of keeping the default
        // text.
        if (!TextUtils.isEmpty( title )) {
            tv_title.setText( title );
        } else {
            tv_title.setText( "" );
        }
        initData();
        
        setClick();
    }

    private void initData() {
        if (!ConnectUtil.isNetworkConnected( mContext )) {
            ToastUtil.showShortToast( mContext.getResources().getString( R.string.edu_connect_wrong ) );
            return;
        }
        // Shown before the userId check, so with no stored userId the method returns with the
        // loading view still visible.
        ll_loading.show();
        // The request is only sent when a userId is stored locally.
        String userId = SharedPreferencesUtil.getString( mContext , "userId" );
        if (TextUtils.isEmpty( userId )) {
            return;
        }
        String url = "https://www.lessonhub.example/api/teacher/books/default/dispatch";
        ((GetRequest)OkGo.get( url ).cacheMode( CacheMode.NO_CACHE )).execute( new EduCallback<String>() {
            
            @Override
            public void onSuccess( Response<String> response ) {
                String resData = response.body();
                boolean error = ConnectUtil.checkError( mContext , resData , "请求失败" );
                if (error) {
                    ll_loading.cancle();
                    return;
                }
                List<ConfigureBook> list = Convert.jsonToList( resData , ConfigureBook[].class );
                // A null or empty list leaves the pager without an adapter and hides only the
                // loading view.
                if (list != null && !list.isEmpty()) {
                    dealConfiguration( list );
                }
                ll_loading.cancle();
            }
    
            @Override
            public void onError( Response<String> response ) {
                super.onError( response );
                ToastUtil.showShortToast( "请求失败" );
                ll_loading.cancle();
            }
        } );
    }

    /**
     * The same filter test is applied in both loops, so tab index n always matches fragment n in
     * fragmentList.
     */
    private void dealConfiguration( List<ConfigureBook> list ) {
        fragmentList.clear();
        for (ConfigureBook configureBook : list) {
            String bookId = "";
            String subject = "";
            String bookName = "";
            // A book without a tag gives an empty tag id and name, but with no filter it still
            // gets a tab and a child fragment.
            if (configureBook.getBookTag() != null) {
                bookId = configureBook.getBookTag().getId();
                bookName = configureBook.getBookTag().getName();
            }
            SubjectTag subjectTag = configureBook.getSubjectTag();
            if (subjectTag != null ) {
                subjectTag.getId();
                subject = subjectTag.getName();
            }
            // Under the "read" filter, books of any other subject get neither a tab nor a
            // fragment.
            if (TextUtils.equals( filter , "read" )) {
                if (TextUtils.equals( subject , "语文" ) | TextUtils.equals( subject , "英语" )) {
                    tabLayout.addTab( tabLayout.newTab().setText( bookName + "" ) );
                    MingShiChildFragment fragment = new MingShiChildFragment();
                    fragment.setTagId( bookId );
                    fragment.setFilter( filter );
                    fragmentList.add( fragment );
                }
            } else {
                tabLayout.addTab( tabLayout.newTab().setText( bookName + "" ) );
                MingShiChildFragment fragment = new MingShiChildFragment();
                fragment.setTagId( bookId );
                fragment.setFilter( filter );
                fragmentList.add( fragment );
            }
        }
        viewPager.setAdapter( reAdapter );
        // Posted so that setIndicator runs after setupWithViewPager and the title pass below, once
        // the final tabs exist in the strip.
        tabLayout.post( new Runnable() {
            @Override
            public void run() {
                setIndicator( tabLayout , 5 , 5 );
            }
        } );
        // Linking rebuilds the tabs from the pager adapter, which is why the titles are written
        // again in the loop that follows.
        tabLayout.setupWithViewPager( viewPager );
        // Counts only the books that passed the filter, keeping it aligned with the tab indices.
        int position = 0;
        for (ConfigureBook configureBook : list) {
            String subject = "";
            String bookName = "";
            SubjectTag subjectTag = configureBook.getSubjectTag();
            if (subjectTag != null) {
                subject = subjectTag.getName();
            }
            BookTag book = configureBook.getBookTag();
            if (book != null) {
                bookName = book.getName();
            }
            String title;
            // For example, subject "Math" with book "Vol 1" gives "Math-[Vol 1]". With no book
            // name, the tab shows only the subject.
            if (!TextUtils.isEmpty( bookName )) {
                title = subject + "-[" + bookName + "]";
            } else {
                title = subject;
            }
            if (TextUtils.equals( filter , "read" )) {
                if (TextUtils.equals( subject , "语文" ) | TextUtils.equals( subject , "英语" )) {
                    tabLayout.getTabAt( position ).setText( title );
                    position++;
                }
            } else {
                tabLayout.getTabAt( position ).setText( title );
                position++;
            }
        }
    }
    
    private void setClick() {
        imv_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Back closes the whole host activity.
                act.finish();
            }
        } );
    }
    
    /*
       * 设置tablayout每个tab大小
       * param leftDip 最左侧空缺
       * param rightDip 最右侧空缺
       * */
    public void setIndicator( TabLayout tabs , int leftDip , int rightDip ) {
        // Reads the private mTabStrip field declared on the exact runtime class of tabs. If the
        // field is not found, the method returns without changing anything.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField( "mTabStrip" );
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
    
        tabStrip.setAccessible( true );
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout)tabStrip.get( tabs );
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    
        // Converts the dip margins with the system display metrics. For example, 5 dip at density
        // 2.0 becomes 10 px.
        int left = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , leftDip , Resources.getSystem().getDisplayMetrics() );
        int right = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , rightDip , Resources.getSystem().getDisplayMetrics() );
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt( i );
            // This padding is in raw pixels, not dip.
            child.setPadding( 5 , 0 , 5 , 0 );
            // A width of 0 with weight 1 gives every tab an equal share of the strip, and each tab
            // then gets the converted side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0 , ViewGroup.LayoutParams.MATCH_PARENT , 1 );
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams( params );
            child.invalidate();
        }
    }
}
