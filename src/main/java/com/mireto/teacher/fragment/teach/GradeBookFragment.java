/*
 * Shows a grid of books for the subject and grade currently selected in the host TeachActivity,
 * and opens a selected book in a new TeachActivity. The view is inflated and wired once, and
 * initDatas then loads the books. initDatas runs again each time the fragment is shown after being
 * hidden, so a changed selection in the activity is picked up. Each load reads the subject id,
 * grade id, grade name and res from the activity, fetches the list, maps it into datas and hands
 * that list to the adapter. Item clicks start the book view and pass along the activity's filter.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridWeiKeAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.WeiKeChild;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class GradeBookFragment extends Fragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated and initView runs only once per
     * fragment instance.
     */
    private View view;
    private Context mContext;
    private TeachActivity act;
    
    private LinearLayout     ll_headview;
    private TextView         tv_title;
    private ImageView        imv_back;
    private RecyclerView     rv_book;
    private LoadingHintView  loading;
    private SmartRefreshLayout refresh;
    private GridWeiKeAdapter adapter;
    /**
     * Backing list for the adapter. Each successful response clears it and refills it.
     */
    private List<WeiKeChild> datas = new ArrayList<>();
    /**
     * Copied from the activity on every load. It holds the int default of 0 until the first
     * initDatas runs.
     */
    private int res;
    
    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        mContext = context;
        // The host must be a TeachActivity. Every load and click reads the current selection from
        // it.
        act = (TeachActivity)getActivity();
    }

    @Override
    public void onHiddenChanged( boolean hidden ) {
        // Reloading only when becoming visible refreshes the grid after the activity changes
        // subject or grade while this fragment was hidden.
        super.onHiddenChanged( hidden );
        if (!hidden) {
            initDatas();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState ) {
        if (view == null) {
            view = inflater.inflate( R.layout.edu_f_common_recycle , container , false );
            initView();
        }
        return view;
    }
    
    private void initView() {
        ll_headview = (LinearLayout)view.findViewById( R.id.edu_f_common_recycle_head );
        tv_title = (TextView)ll_headview.findViewById( R.id.edu_v_headview_title );
        tv_title.setText( "年级" );
        imv_back = (ImageView)ll_headview.findViewById( R.id.edu_v_headview_back );
        // Pads the header so it is not drawn under the status bar.
        StatusBarUtil.setPaddingSmart( mContext , ll_headview );
        
        rv_book = (RecyclerView)view.findViewById( R.id.edu_f_common_list );
        loading = (LoadingHintView)view.findViewById( R.id.edu_f_common_loading );
        refresh = (SmartRefreshLayout)view.findViewById( R.id.edu_f_smart_refresh );

        // res is still 0 here. initDatas, called below, pushes the real value into the adapter
        // before any data arrives.
        adapter = new GridWeiKeAdapter( mContext , datas , res );
        initGridView( rv_book );
        rv_book.setAdapter( adapter );
        
        // Must follow adapter creation, because initDatas writes res and data into the adapter.
        initDatas();
        
        setClick();
    }
    
    private void initDatas() {
        // Reading res and the grade name before the network check means the title and adapter stay
        // current even when offline.
        res = act.getRes();
        adapter.setRes( res );
        tv_title.setText( act.getGradeName() );
        if (!ConnectUtil.isNetworkConnected( mContext )) {
            ToastUtil.showShortToast( mContext.getResources().getString( R.string.edu_connect_wrong ) );
            return;
        }
        // Shown before the request. The success path, the error path and the onError callback each
        // cancel it.
        loading.show();      //显示加载的控件
        // The request is keyed by the activity's subject id (sid) and grade id (cid).
        String url = "https://www.lessonhub.example/api/teacher/famous/books?sid=" + act.getSubId() + "&cid=" + act.getGraId();
        ((GetRequest)OkGo.get( url ).cacheMode( CacheMode.NO_CACHE )).execute( new EduCallback<String>() {
    
            @Override
            public void onSuccess( Response<String> response ) {
                String resDate = response.body();
                // When checkError reports a failure, the spinner is hidden and the grid keeps its
                // previous contents.
                boolean error = ConnectUtil.checkError( mContext , resDate , "请求失败" );
                if (error) {
                    loading.cancle();       //取消加载的动画
                    return;
                }
                List<BookContent> beans = Convert.jsonToList( resDate , BookContent[].class );
                // Cleared before refilling. If parsing yields null, the grid ends up empty rather
                // than showing stale books.
                datas.clear();
                if (beans != null) {
                    for (BookContent bean : beans) {
                        // Books without a resource get an empty path instead of null.
                        String path = "";
                        if (bean.getResource() != null) {
                            path = bean.getResource().getFullPath();
                        }
                        datas.add( new WeiKeChild( bean.getId() , bean.getName() , path ) );
                    }
                }
                adapter.setDatas( datas );
                // Returns to the top, so a new grade does not open partway down the old scroll
                // position.
                rv_book.scrollToPosition( 0 );
                loading.cancle();
            }
    
            @Override
            public void onError( Response<String> response ) {
                super.onError( response );
                ToastUtil.showShortToast( "请求失败" );
                loading.cancle();
            }
        } );
    }
    
    /**
     * 初始化方格布局
     */
    private void initGridView( RecyclerView recyclerView ) {
        if (mContext == null) {
            return;
        }
        // Portrait on a phone gives 2 columns. Landscape, or any pad, gives 5.
        if (ScreenUtil.isPortrait( mContext ) && !ScreenUtil.isPadOnly( mContext )) {
            if (recyclerView != null) {
                recyclerView.setLayoutManager( new GridLayoutManager( mContext , 2 ) );
            }
    
        } else {
            if (recyclerView != null) {
                recyclerView.setLayoutManager( new GridLayoutManager( mContext , 5 ) );
            }
        }
    }
    
    private void setClick() {
        imv_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Back does not finish the activity. It asks TeachActivity to switch to the
                // fragment it identifies as 2.
                act.switchFragment( 2 );
            }
        } );
        adapter.setCallback( new TextCallBackListener() {
            // Only WeiKeChild payloads are handled. Others are ignored.
            @Override
            public void onSuccess( Object object ) {
                if (object instanceof WeiKeChild) {
                    WeiKeChild wei = (WeiKeChild)object;
                    String bookId = wei.getId();
                    // The book opens in a fresh TeachActivity told to show TeachExpandFragment,
                    // with the book id as tagId and the current filter carried over.
                    Intent intent = new Intent( mContext , TeachActivity.class );
                    intent.putExtra( "fragment" , "TeachExpandFragment" );
                    intent.putExtra( "tagId" , bookId );
                    intent.putExtra( "filter" , act.getFilter() );
                    startActivity( intent );
                }
            }
        } );
    }
}
