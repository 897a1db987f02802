/*
 * A ViewPager adapter that shows reading pages, each either a RecyclerView filled by its own
 * SKDianduChildAdapter (when the message is "boxue") or a scrolling TextView of HTML text. The
 * entities hold only page settings; each shown page fetches its content over HTTP with OkGo,
 * without cache, using page number position+1. Destroyed page views go into a pool and are reused
 * by instantiateItem, so wrapView resets visibility, listeners and content on every bind.
 * Scrolling a list page sends a scroll command with its dy through SpaceUtil.pushMessage.
 * notifyDataSetChanged and getItemPosition work together so the pager rebuilds its current pages
 * after a data change.
 */
package com.mireto.teacher.adapter;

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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.DianDuEvent;
import com.mireto.student.entity.DianduPageEntity;
import com.mireto.student.entity.ReadInfoModel;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：转屏点读
 */

public class SkDianduPagerAdapter extends PagerAdapter {
    private List<DianduPageEntity> datas = new ArrayList<>();
    private ShoukeActivity act;
    private Context mContext; //防止泄漏
    /**
     * Sent as pageSize in every request.
     */
    private int pageSize = -1;
    /**
     * Counts down how many getItemPosition calls still report POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    private int mChildCount;
    private LayoutInflater inflater;
    /**
     * Child adapter per page position, replaced whenever that position is bound again as a list
     * page and read by getChildAdapter.
     */
    private HashMap<Integer, SKDianduChildAdapter> map = new HashMap<>();
    /**
     * Maps a first-visible item position to its last measured height, filled while list pages
     * scroll and summed by getScollYDistance.
     */
    private  HashMap<Integer,Integer> hashmap = new HashMap<>();
    /**
     * Pool of detached page views: destroyItem adds at the tail and instantiateItem takes from the
     * head.
     */
    private LinkedList<View> pages = new LinkedList<>();
    private int lastdistance ;

    public SkDianduPagerAdapter(ShoukeActivity activity) {
        act = activity;
        mContext = activity.getApplicationContext();
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * Copies info, then forces the pager to rebuild its pages.
     */
    public void setDatas(List<DianduPageEntity> info) {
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
        // Must be set before the base call, because the base call queries getItemPosition for the
        // pages already shown.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // For example, with 3 pages the next three calls return POSITION_NONE, so the pager
        // destroys and re-instantiates those views; later calls fall back to the base result,
        // POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object that instantiateItem returns is the page view itself.
        return view == object;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
            // The removed view is kept for reuse instead of being discarded.
            pages.addLast((View) object);
        }
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder;
        View convertView;
        // Inflates only when the pool is empty; a reused view brings its holder back through its
        // tag.
        if (pages.size() == 0) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_v_diandu_paper, container, false);
            holder.rv_page = (RecyclerView) convertView.findViewById(R.id.edu_v_diandu_recyclerview);
            holder.tv_text = (TextView) convertView.findViewById(R.id.edu_v_diandu_text);
            holder.scrollView = (ScrollView) convertView.findViewById(R.id.edu_v_diandu_scroll);
            convertView.setTag(holder);
        } else {
            convertView = pages.removeFirst();
            holder= (ViewHolder) convertView.getTag();
        }
        // Binds content before the view is attached to the container.
        wrapView(position, holder);
        container.addView(convertView);
        return convertView;
    }

    class ViewHolder {
        RecyclerView rv_page;
        TextView tv_text;
        ScrollView scrollView;
    }

    private void wrapView(int position, ViewHolder holder) {
        final DianduPageEntity entity = datas.get(position);
        if (TextUtils.equals(entity.getMessage(), "boxue")) {
            holder.rv_page.setVisibility(View.VISIBLE);
            holder.scrollView.setVisibility(View.GONE);
            // A new child adapter is made on every bind, even for a reused view, and replaces any
            // earlier one stored for this position.
            SKDianduChildAdapter adapter = new SKDianduChildAdapter(act);
            if (position == 0) {
                adapter.setFirstPage(true);
            } else {
                adapter.setFirstPage(false);
            }
            holder.rv_page.setLayoutManager(new LinearLayoutManager(mContext));
            holder.rv_page.setAdapter(adapter);
            // The server numbers pages from 1, so position 0 requests pageNo 1.
            initDatas(position + 1, adapter);
            map.put(position, adapter);
            setClick(holder);

        } else {
            // Starts with the day font colour; backMode 1 picks the night colour, and 2 or any
            // other value keeps the day colour.
            int DefaultColor = ContextCompat.getColor(mContext, R.color.default_day_font);
            if (entity.getBackMode() == 1) {
                DefaultColor = ContextCompat.getColor(mContext, R.color.default_night_font);
            } else if (entity.getBackMode() == 2) {
                DefaultColor = ContextCompat.getColor(mContext, R.color.default_day_font);
            }
            holder.rv_page.setVisibility(View.GONE);
            holder.scrollView.setVisibility(View.VISIBLE);
            // The sp size is converted to px and set in px units, so it is scaled only once.
            holder.tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(mContext, entity.getDefaultSize()));
            holder.tv_text.setTextColor(DefaultColor);
            // Clears text left on a reused view while the request is pending.
            holder.tv_text.setText("");
            initDatas(position + 1, holder.tv_text);

        }
    }

    private void setClick(ViewHolder holder) {
        // Clearing first stops a reused RecyclerView from piling up scroll listeners across binds.
        holder.rv_page.clearOnScrollListeners();
        holder.rv_page.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                // If nothing is visible the position is -1 and this view is null; the catch below
                // absorbs the resulting exception.
                View firstVisiableChildView = layoutManager.findViewByPosition(position);

                try{
                    hashmap.put(position,firstVisiableChildView.getHeight());
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // A dy of 0, as in a pure layout pass, sends no command.
                if (dy == 0) {
                    return;
                } else {
                    Command command;
                    // A positive dy maps to "scrollUp" and a negative one to "scrollDown"; the raw
                    // dy goes in the remarks either way.
                    if (dy > 0) {
                        command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "scrollUp");
                    } else {
                        command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "docRead", "scrollDown");
                    }
                    // The remarks carry the pixel offset and the resource id along with the
                    // command.
                    command.setRemarks(new Remarks(0, dy, "read", act.getResId()));
                    EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String objStr = gson.toJson(echoModel);
                    SpaceUtil.pushMessage("/app/command", objStr);
                }
            }
        });
    }

    /**
     * Estimates the list's total vertical offset: the recorded heights of items above the first
     * visible one, minus that item's top. For example, heights 100 and 120 with a top of -30 give
     * 220+30 = 250. Items never recorded count as 0, and an empty list leaves the view null.
     */
    private int getScollYDistance(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int totalY = 0;
        for(int i =0;i<position;i++) {
            if(hashmap.containsKey(i)){
                totalY+=hashmap.get(i);
            }
        }
        return totalY-firstVisiableChildView.getTop();
    }

    /**
     * Returns null for a position that was never bound as a list page.
     */
    public SKDianduChildAdapter getChildAdapter(int position) {
        return map.get(position);
    }


    /**
     * With no network it shows a toast and returns, leaving the child adapter empty.
     */
    private void initDatas(final int pageNo, final SKDianduChildAdapter adapter) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // This request sends the stored userId; the text-page request does not.
        String url = "https://www.edu-platform.example/resource/read/getReadDetailInfoPage?resourceId=" + act.getResId() + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId") + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&html=y";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A server error shows the "load failed" empty string in the child
                        // adapter.
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error)
                            adapter.setEmptyString("加载失败");
                        else {
                            ReadInfoModel data = Convert.fromJson(json, ReadInfoModel.class);
                            if (data != null) {
                                ReadInfoModel.TextModel textModel = data.getText();
                                adapter.setTextModel(textModel);
                                PageModel<List<ReadInfoP>> pageModel = data.getSoundPage();
                                if (pageModel != null) {
                                    List<ReadInfoP> paragraphs = pageModel.getList();
                                    // An empty list still goes to the adapter and still posts the
                                    // event.
                                    if (paragraphs.isEmpty())
                                        adapter.setEmptyString("暂无数据");
                                    adapter.setDatas(paragraphs);
                                    // Posted after every load that carries a sound page, including
                                    // empty ones.
                                    EventBus.getDefault().post(new DianDuEvent(pageNo));
                                }
                            } else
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


    /**
     * 文本点读
     */
    private void initDatas(final int pageNo, final TextView textView) {
        // The view is tagged with the page it is bound to, so that a late reply for an earlier
        // page can be spotted.
        textView.setTag(pageNo);
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        String url = "https://www.edu-platform.example/resource/read/getReadDetailInfoPage?resourceId=" + act.getResId() + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&html=y";
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // For example, if a view is reused from page 2 to page 5 and the page 2
                        // reply arrives last, the tag is 5 and the reply is dropped.
                        if (!Integer.valueOf(pageNo).equals(textView.getTag())) {
                            return;
                        }
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        // On a server error the text stays blank from the bind.
                        if (error)
                            return;
                        ReadInfoModel model = Convert.fromJson(json, ReadInfoModel.class);
                        if (model != null) {
                            ReadInfoModel.TextModel textModel = model.getText();
                            if (textModel != null && textModel.getTextPage() != null) {
                                // Only the first string of the text page is shown, parsed as HTML.
                                List<String> readPara = textModel.getTextPage().getList();
                                if (!readPara.isEmpty())
                                    textView.setText(Html.fromHtml(readPara.get(0).toString()));
                                else
                                    textView.setText("");

                            }
                        } else
                            textView.setText("");

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error the text stays blank.
                        super.onError(response);
                    }
                });

    }

}
