/*
 * Shows one book's content as an expandable tree, loaded by tag id and refreshable by pull-down.
 * The parent sets tagId and filter before the fragment is shown. The view is then built once,
 * starts in a loading placeholder, and requests the content. If the response has more than one
 * entry, each entry is numbered by level into datafst and turned into collapsed tree items.
 * Otherwise the placeholder switches to a no-data message. Error paths hide the placeholder and
 * show the list area instead.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.baozi.treerecyclerview.adpater.TreeRecyclerType;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.city.ProvinceItemParent;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.util.TeachUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MingShiChildFragment extends Fragment {
    private View view;
    private Context mContext;
    
    private RecyclerView rv_teach;
    private SmartRefreshLayout refresh;
    /**
     * Set by the parent through setTagId before the view is created. It is read on every load.
     */
    private String tagId;
    /**
     * Forwarded to TeachUtil for every entry when the tree is built.
     */
    private String filter;
    
    private LinearLayout tv_place;
    private ImageView    imv_load;
    private TextView     tv_sure;
    private LinearLayout ll_loading;
    
    private TreeRecyclerAdapter treeRecyclerAdapter;
    /**
     * Flat, ordered list of entries with positions assigned, which the tree items are built from.
     * It is cleared before each rebuild.
     */
    private List<BookContent>   datafst = new ArrayList<>();
    /**
     * Cast from the host activity. It is used only to post the tree rebuild onto the UI thread.
     */
    private TeachActivity       act;
    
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
    public View onCreateView( LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState ) {
        // Inflates and initializes once, then returns the cached view on later calls.
        if (view == null) {
            view = inflater.inflate( R.layout.edu_f_mingshi_child , container , false );
            initView();
        }
        return view;
    }
    
    private void initView() {
        LinearLayout head = (LinearLayout)view.findViewById( R.id.edu_f_teach_header );
        // The layout's own header is hidden inside this child page.
        head.setVisibility( View.GONE );
    
        refresh = (SmartRefreshLayout)view.findViewById( R.id.edu_f_smart_refresh );
        // Only pull-to-refresh is enabled. There is no paging.
        refresh.setEnableLoadmore( false );
    
        tv_place = (LinearLayout)view.findViewById( R.id.edu_f_teach_placeholder );
        tv_sure = (TextView)view.findViewById( R.id.edu_f_teach_sure );
        ll_loading = (LinearLayout)view.findViewById( R.id.edu_f_teach_loading );
        imv_load = (ImageView)view.findViewById( R.id.edu_f_empty_loading );
    
        rv_teach = (RecyclerView)view.findViewById( R.id.edu_f_teach_list );
        rv_teach.setLayoutManager( new LinearLayoutManager( mContext ) );
    
        treeRecyclerAdapter = new TreeRecyclerAdapter( TreeRecyclerType.SHOW_EXPAND );
        rv_teach.setItemAnimator( new DefaultItemAnimator() );
        rv_teach.setAdapter( treeRecyclerAdapter );
        // Sets the start state (loading image shown, message and list hidden) before the first
        // request goes out.
        initPlaceHolder();
    
        initDatas();
        
        setClick();
    }
    
    private void initDatas() {
        // Offline, the toast is shown and the placeholder stays in its loading state.
        if (!ConnectUtil.isNetworkConnected( mContext )) {
            ToastUtil.showShortToast( mContext.getResources().getString( R.string.edu_connect_wrong ) );
            return;
        }
        String url = "";
        // With no tagId, the base url stays empty and only the optional scope parameter can be
        // added to it.
        if (!TextUtils.isEmpty( tagId )) {
            url = "https://www.lessonhub.example/api/teacher/getBookTagContent?tagId=" + tagId + "&ifGroup=true";
        }
        // The stored role decides the scope. A student role adds resourceScope=3 to the query.
        if (TextUtils.equals( SharedPreferencesUtil.getString( mContext , "ROLE" ) , "ROLE_STUDENT" )) {
            url = url + "&resourceScope=3";
        }
        ((GetRequest)OkGo.get( url ).cacheMode( CacheMode.NO_CACHE )).execute( new EduCallback<String>() {
            
            @Override
            public void onSuccess( Response<String> response ) {
                String result = response.body();
                boolean error = ConnectUtil.checkError( mContext , result , "请求失败" );
                if (error) {
                    // On a reported error, the placeholder is hidden and the list is shown with
                    // whatever it already holds.
                    tv_place.setVisibility( View.GONE );
                    rv_teach.setVisibility( View.VISIBLE );
                    return;
                }
                try {
                    List<BookContent> mResult = Convert.jsonToList( result , BookContent[].class );
                    // A list with one entry or fewer shows the "no data" placeholder. Only more
                    // than one entry builds the tree. Any exception here hides the placeholder,
                    // shows the list and a toast.
                    if (mResult.size() > 1) {
                        // Cleared here rather than in initTitle, so the no-data branch leaves the
                        // previous entries in datafst.
                        datafst.clear();
                        initTitle( mResult );
                    } else {
                        tv_place.setVisibility( View.VISIBLE );
                        tv_sure.setVisibility( View.VISIBLE );
                        tv_sure.setText( "暂无数据" );
                        tv_sure.setTextColor( Color.BLACK );
                        ll_loading.setVisibility( View.GONE );
                        rv_teach.setVisibility( View.GONE );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_place.setVisibility( View.GONE );
                    rv_teach.setVisibility( View.VISIBLE );
                    ToastUtil.showShortToast( "请求失败" );
                }
            }
    
            @Override
            public void onError( Response<String> response ) {
                super.onError( response );
                tv_place.setVisibility( View.GONE );
                rv_teach.setVisibility( View.VISIBLE );
                ToastUtil.showShortToast( "请求失败" );
            }
        } );
    }
    
    private void setClick() {
        // Pull-to-refresh reruns the same request.
        refresh.setOnRefreshListener( new OnRefreshListener() {
            @Override
            public void onRefresh( RefreshLayout refreshlayout ) {
                initDatas();
                // The refresh animation closes after a fixed 1000 ms delay, whether or not the
                // request has finished by then.
                refreshlayout.finishRefresh( 1000 );
            }
        } );
    }
    
    /**
     * Switches from placeholder to list, assigns each entry its position, then rebuilds the tree
     * from datafst.
     */
    private void initTitle( List<BookContent> mResult ) {
        tv_place.setVisibility( View.GONE );
        rv_teach.setVisibility( View.VISIBLE );
    
        // 一级节点位置为0，二级节点在各自一级节点下从1开始编号
        int i = 1;
        // Levels [1,2,2,1,2,3] get positions 0,1,2,0,1 and the level-3 entry keeps its own. An
        // entry with a level below 1 is dropped.
        for (BookContent bookBean : mResult) {
            // Every entry goes through both TeachUtil calls with the filter, including entries
            // later dropped for their level.
            TeachUtil.filterResource( bookBean , filter );
            TeachUtil.addPhotoGroup( bookBean , filter );
            if (bookBean.getLevel() == 1) {
                bookBean.setPosition( 0 );
                datafst.add( bookBean );
                i = 1;
            } else if (bookBean.getLevel() == 2) {
                bookBean.setPosition( i );
                datafst.add( bookBean );
                i++;
            } else if (bookBean.getLevel() >= 3) {
                datafst.add( bookBean );
            }
        }
        refresh( datafst );
    }
    
    private void refresh( final List<BookContent> cityBeen ) {
        // The rebuild is posted onto the UI thread before the adapter's items are touched.
        act.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // The flat list goes through the tree library's factory together with
                // ProvinceItemParent.
                ItemHelperFactory.createTreeItemList( cityBeen , ProvinceItemParent.class , null );
                List<TreeItem> list = ItemHelperFactory.createItems( cityBeen , null );
                // Every group item created is set collapsed, so the tree opens with only its top
                // level visible.
                for (TreeItem treeItem : list) {
                    if (treeItem instanceof TreeItemGroup) {
                        ((TreeItemGroup)treeItem).setExpand( false );
                    }
                }
                // Replaces the adapter's items wholesale, so a refresh does not add to the old
                // tree.
                treeRecyclerAdapter.getItemManager().replaceAllItem( list );
            }
        } );
    }
    
    /**
     * Start state: loading image visible, message hidden, list hidden. The animated drawable is
     * loaded through GlideLoadUtils.
     */
    private void initPlaceHolder() {
        tv_place.setVisibility( View.VISIBLE );
        tv_sure.setVisibility( View.GONE );
        ll_loading.setVisibility( View.VISIBLE );
        GlideLoadUtils.getInstance().glideLoad( mContext , R.drawable.edu_v_load_book , imv_load );
        rv_teach.setVisibility( View.GONE );
    }
    
    /**
     * 创建fragment传递参数
     */
    public void setTagId( String tagId ) {
        // Must be called before the view is created, because the first load happens in
        // onCreateView.
        this.tagId = tagId;
    }
    
    /**
     * 传递过滤数据
     */
    public void setFilter( String filter ) {
        // Pass the same value the parent uses for its tab filtering. It is applied when the tree
        // is built.
        this.filter = filter;
    }
}
