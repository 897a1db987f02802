/*
 * Shows one pager page per entry in datas, either as a RecyclerView list driven by a
 * DianduChildAdapter or as a scrolling HTML text view, chosen by the entry's message. Detached
 * page views go into a queue and are reused, and each bind fetches that page's content by HTTP GET
 * with caching off. notifyDataSetChanged works with getItemPosition so that every attached page is
 * rebuilt. setBackMode and setDefaultSize change all entries and then rebuild.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.DianDuEvent;
import com.mireto.student.entity.DianduPageEntity;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DianduPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Owned copy of the page entries; setDatas replaces its contents rather than keeping the
     * caller's list.
     */
    private List<DianduPageEntity> datas=new ArrayList<>();
    /**
     * Sent as pageSize in every content request.
     */
    private int pageSize=1000;
    private TeachActivity act;
    /**
     * Child adapter last bound at each pager position; destroyItem leaves entries in place, and a
     * rebind overwrites them.
     */
    private HashMap<Integer,DianduChildAdapter> map = new HashMap<>();
    private HashMap<Integer,RecyclerView> map2 = new HashMap<>();
    /**
     * Views detached by destroyItem, reused first-in first-out by instantiateItem.
     */
    private LinkedList<View> pages=new LinkedList<>();
    /**
     * Countdown of pages that getItemPosition still has to report as changed.
     */
    private int mChildCount;
    /**
     * Visible range of whichever child list last changed scroll state.
     */
    private int lastItemPosition;
    private int firstItemPosition;

    public DianduPagerAdapter(TeachActivity mActivity) {
        this.act=mActivity;
        this.mContext=act.getApplicationContext();
        this.inflater=LayoutInflater.from(mContext);
    }

    public void setDatas(List<DianduPageEntity> info){
        datas.clear();
        datas.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Must be set before super, because the ViewPager calls getItemPosition for each attached
        // page during that call. With 3 pages, the first 3 calls return POSITION_NONE, so all
        // three are destroyed and instantiated again.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    //viewpager中的组件数量发生改变时进行处理
    @Override
    public int getItemPosition(Object object) {
        // Once the countdown reaches zero, the default result is used.
        if ( mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null){
            // The detached view keeps its ViewHolder tag, so instantiateItem can reuse it without
            // another findViewById.
            container.removeView((View)object);
            pages.addLast((View)object);
        }
    }

    static class ViewHolder{
        RecyclerView listView;
        TextView tv_text;
        ScrollView scrollView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=null;
        ViewHolder holder=null;
        // A view is inflated only when the pool is empty; otherwise the oldest detached view is
        // taken.
        if (pages.size()==0) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.stu_v_diandu_paper, container, false);

            holder.listView=(RecyclerView) view.findViewById(R.id.edu_v_diandu_recyclerview);
            holder.tv_text=(TextView)view.findViewById(R.id.edu_v_diandu_text);
            holder.scrollView=(ScrollView)view.findViewById(R.id.edu_v_diandu_scroll);
            view.setTag(holder);
        }else {
            view=pages.removeFirst();
            holder=(ViewHolder) view.getTag();
        }
        // Binding happens before the view is attached, so a recycled view gets new content and a
        // new request.
        wrapView(position,holder);
        container.addView(view);
        return view;
    }

    private void wrapView(int position,ViewHolder holder) {
        DianduPageEntity entity=datas.get(position);
        // "boxue" selects list mode; any other message, including null, selects text mode.
        if (TextUtils.equals(entity.getMessage(),"boxue")){
            holder.listView.setVisibility(View.VISIBLE);
            holder.scrollView.setVisibility(View.GONE);
            // A new child adapter is made on every bind, even for a recycled view, so no old rows
            // carry over.
            DianduChildAdapter adapter=new DianduChildAdapter(act);
            if (position==0)
                adapter.setFirstPage(true);
            else
                adapter.setFirstPage(false);
            holder.listView.setLayoutManager(new LinearLayoutManager(mContext));
            holder.listView.setAdapter(adapter);
            // Server pages start at 1, so pager position 0 requests pageNo 1.
            initDatas(position+1,adapter);
            // Registered so getChildAdapter and getChildRecyclerView can find this page by
            // position.
            map.put(position,adapter);
            map2.put(position,holder.listView);
            setClick(holder);
        }else {
            int DefaultColor= ContextCompat.getColor(mContext,R.color.default_day_font);
            // Mode 1 picks the night font color; 2 or any other value keeps the day color.
            if (entity.getBackMode()==1)
                DefaultColor= ContextCompat.getColor(mContext,R.color.default_night_font);
            else if(entity.getBackMode()==2)
                DefaultColor= ContextCompat.getColor(mContext,R.color.default_day_font);
            holder.listView.setVisibility(View.GONE);
            holder.scrollView.setVisibility(View.VISIBLE);
            // The size is converted from sp to pixels first, which is why the unit given is
            // COMPLEX_UNIT_PX.
            holder.tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext,entity.getDefaultSize()));
            holder.tv_text.setTextColor(DefaultColor);
            // Clears text left by a recycled view while the request is in flight.
            holder.tv_text.setText("");
            initDatas(position+1,holder.tv_text);
        }

    }

    private void setClick(ViewHolder holder) {
        // Removes the listener added by an earlier bind, so a recycled list does not stack
        // listeners.
        holder.listView.clearOnScrollListeners();
        holder.listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Updates the adapter-wide first and last positions from this list only.
                initVisiblePosition(recyclerView);
            }
        });
    }

    public DianduChildAdapter getChildAdapter(int position) {
        return map.get(position);
    }

    public RecyclerView getChildRecyclerView(int position) {
        return map2.get(position);
    }

    public int getLastItemPosition() {
        return lastItemPosition;
    }

    public int getFirstItemPosition() {
        return firstItemPosition;
    }

    /**
     * Only a LinearLayoutManager updates the fields; any other manager leaves the previous values.
     */
    public void initVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

            lastItemPosition = linearManager.findLastVisibleItemPosition();
            firstItemPosition = linearManager.findFirstVisibleItemPosition();
        }
    }


    /**
     * When offline it only shows a toast and returns, so the child adapter stays without data or
     * placeholder text.
     */
    private void initDatas(final int pageNo, final DianduChildAdapter adapter) {
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Unlike the text request, this one also sends the userId stored in shared preferences.
        String url="https://www.learning.example/resource/read/getReadDetailInfoPage?resourceId="+act.getResId()+"&userId="
                +SharedPreferencesUtil.getString(mContext,"userId")+"&pageNo="+pageNo+"&pageSize="+pageSize
                +"&html=y";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json=response.body();
                boolean error=ConnectUtil.checkError(mContext,json,"");
                // On an error reply the child list shows the load-failure placeholder instead of
                // rows.
                if (error){
                    adapter.setEmptyString("加载失败");
                    return;
                }
                ReadInfoModel data=Convert.fromJson(json,ReadInfoModel.class);
                if (data!=null){
                    ReadInfoModel.TextModel textModel=data.getText();
                    // The text model is passed on even when it is null.
                    adapter.setTextModel(textModel);
                    PageModel<List<ReadInfoP>> pageModel=data.getSoundPage();
                    if (pageModel!=null){
                        List<ReadInfoP> paragraphs=pageModel.getList();
                        // An empty list sets the empty placeholder, but setDatas still runs so any
                        // earlier rows are replaced.
                        if (paragraphs.isEmpty()){
                            adapter.setEmptyString("暂无数据");
                        }
                        adapter.setDatas(paragraphs);
                        // Posted only after rows are set and only when a sound page exists; it
                        // carries the one-based page number.
                        EventBus.getDefault().post(new DianDuEvent(pageNo));
                    }
                }else {
                    // A body that does not parse into a model shows the empty placeholder.
                    adapter.setEmptyString("暂无数据");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                adapter.setEmptyString("加载失败");
            }
        });
    }

    private void initDatas(final int pageNo, final TextView textView) {
        // The tag records which page this view was last bound to, so a late reply can be checked
        // against it.
        textView.setTag(pageNo);
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url="https://www.learning.example/resource/read/getReadDetailInfoPage?resourceId="+act.getResId()
                +"&pageNo="+pageNo+"&pageSize="+pageSize+"&html=y";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                // Example: a view bound to pageNo 2 is recycled and tagged 5; the reply for page 2
                // then arrives, does not match 5, and is dropped.
                if (!Integer.valueOf(pageNo).equals(textView.getTag())){
                    return;
                }
                String json=response.body();
                boolean error=ConnectUtil.checkError(mContext,json,"");
                if (error){
                    // On an error response or a failed request, the text view stays empty, as
                    // wrapView cleared it.
                    return;
                }
                ReadInfoModel data=Convert.fromJson(json,ReadInfoModel.class);
                if (data!=null){
                    ReadInfoModel.TextModel textModel=data.getText();
                    // When the text or its page is missing, the view stays empty.
                    if (textModel!=null&&textModel.getTextPage()!=null){
                        List<String> readPara=textModel.getTextPage().getList();
                        // Only the first string of the text page is shown, parsed as HTML.
                        if (!readPara.isEmpty())
                            textView.setText(Html.fromHtml(readPara.get(0).toString()));
                        else
                            textView.setText("");
                    }
                }else {
                    textView.setText("");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Zero or negative values are ignored; otherwise every entry changes and every attached page
     * is rebuilt, which requests its content again.
     */
    public void setBackMode(int num) {
        if (num>0){
            for (DianduPageEntity entity:datas){
                entity.setBackMode(num);
            }
            notifyDataSetChanged();
        }
    }

    public void setDefaultSize(int size) {
        // Zero or negative sizes are ignored; a valid size goes to every entry, then all pages
        // rebuild and fetch again.
        if (size>0){
            for (DianduPageEntity entity:datas){
                entity.setDefaultSize(size);
            }
            notifyDataSetChanged();
        }
    }
}
