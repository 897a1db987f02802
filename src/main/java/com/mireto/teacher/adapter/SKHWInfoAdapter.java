/*
 * Shows one ViewPager page per homework question, and each page is a RecyclerView of answer
 * statistics fetched from the server for that question. setDatas replaces the questions, and
 * instantiateItem reuses views that destroyItem released. For each page, wrapView binds a fresh
 * SKHWChildAdapter, records it by position in map, and starts initDatas. The response of initDatas
 * gets a display name for each entry through dealChild and matchKey, then fills that adapter. For
 * question types 2 and 3, the loaded list is also kept in dataMap, and tapping a student pushes a
 * viewStudentAnswer command to the classroom channel.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.HWQuestionModel;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;
import com.mireto.teacher.fragment.shouke.SkUser;
import com.mireto.teacher.fragment.shouke.StuAnswerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 作业讲评数据适配器
 *
 */
public class SKHWInfoAdapter extends PagerAdapter {

    /**
     * Current questions; setDatas copies the given items into this list rather than keeping the
     * caller's list.
     */
    private List<HWQuestionModel> datas = new ArrayList<>();
    private ShoukeActivity act;
    /**
     * Pool of page views released by destroyItem, reused oldest first by instantiateItem, so a
     * layout is inflated only when the pool is empty.
     */
    private LinkedList<View> pages;
    private Context mContext;
    /**
     * Child adapter last bound at each page position; a rebind overwrites the entry, and
     * destroyItem never removes it, so it may hold the adapter of a page no longer shown.
     */
    private HashMap<Integer, SKHWChildAdapter> map = new HashMap<>();
    /**
     * Answer lists per position, stored only for types 2 and 3 and only once a request succeeds;
     * getChildData returns null in every other case.
     */
    private HashMap<Integer, List<StuAnswerEntity>> dataMap = new HashMap<>();

    public SKHWInfoAdapter(ShoukeActivity act) {
        this.act = act;
        this.pages = new LinkedList<>();
        this.mContext = act.getApplicationContext();
    }

    public void setDatas(List<HWQuestionModel> info) {
        this.datas.clear();
        this.datas.addAll(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setDatas so they show the current questions.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A released view goes back to the pool instead of being dropped, so the next
        // instantiateItem can reuse it without inflating.
        if (object != null) {
            container.removeView((View) object);
            pages.addLast((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View convertView;
        ViewHolder holder;
        // On an empty pool, inflate and store a ViewHolder as the tag; otherwise take the oldest
        // released view and read its holder back from the tag.
        if (pages.size() == 0) {
            holder = new ViewHolder();
            // Inflated without a parent because container.addView below attaches it.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.tea_v_hw_info, null);
            holder.recyclerview = (RecyclerView) convertView
                    .findViewById(R.id.edu_v_hw_info_recyclerview);
            convertView.setTag(holder);
        } else {
            convertView = pages.removeFirst();
            holder = (ViewHolder) convertView.getTag();
        }
        wrapView(position, holder);
        container.addView(convertView);
        return convertView;
    }

    private void wrapView(int position, ViewHolder holder) {
        // A recycled view may keep the scroll offset of the question it showed before, so it is
        // reset to the top.
        holder.recyclerview.scrollToPosition(0);
        final HWQuestionModel model;
        model = datas.get(position);
        // A new adapter for each bind; a response that arrives after the view was rebound fills
        // the old adapter captured by initDatas, not the one now shown.
        final SKHWChildAdapter adapter = new SKHWChildAdapter(mContext);
        holder.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        holder.recyclerview.setAdapter(adapter);
        initDatas(model.getId(), position, model.getType(), adapter);
        map.put(position, adapter);
        // Only type 2 or 3 questions react to a student tap; other types just show their
        // statistics.
        boolean yORn = model.getType() == 2;
        boolean gORl = model.getType() == 3;
        if (yORn | gORl) {
            adapter.setCallBcak(new TextCallBackListener() {
                @Override
                public void onSuccess(Object o) {
                    // Only an SkUser payload sends a command; any other object passed back is
                    // ignored.
                    if (o instanceof SkUser) {
                        SkUser user = (SkUser) o;
                        String h_id = act.getHid();
                        String q_id = model.getId();
                        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "homework", "viewStudentAnswer");
                        // The remarks name the homework, the question and the tapped student, so a
                        // receiver can tell which answer to display.
                        command.setRemarks(new Remarks(h_id, q_id, user.getName(), user.getId(), user.getPhoto()));
                        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
                        // HTML escaping is off, so characters such as < or & in names and photo
                        // paths are sent literally rather than as unicode escapes.
                        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
                        // The message carries SpaceUtil.classRoomId as read at the moment of the
                        // tap.
                        SpaceUtil.pushMessage("/app/teaching/homework/command", objStr);
                    }
                }
            });
        }
    }

    private void initDatas(String qId, final int position, final int type, final SKHWChildAdapter adapter) {
        boolean success = ConnectUtil.isNetworkConnected(mContext);
        // Offline: a toast is shown and no request is made, so the page keeps its empty adapter.
        if (!success) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            //获取作业id
            String hid = act.getHid();
            // Without a homework id the method returns silently, and the page stays empty.
            if (TextUtils.isEmpty(hid)) {
                return;
            }
            String url = "https://www.eduapp.example/api/homework/question/statistic?hwId="
                    + hid + "&qId=" + qId;
            // NO_CACHE makes every bind fetch fresh statistics, so each rebinding of a page issues
            // a new request.
            OkGo.<String>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                            // When checkError reports a problem, the adapter is left untouched.
                            if (error) {
                                return;
                            }

                            //json转换
                            List<StuAnswerEntity> data = Convert.jsonToList(
                                    json, StuAnswerEntity[].class);
                            List<StuAnswerEntity> datas = new ArrayList<StuAnswerEntity>();
                            if (data != null) {
                                boolean yORn = type == 2;
                                boolean gORl = type == 3;
                                // The list is stored before the loop fills it; it is the same
                                // instance, so dataMap ends up with every entry.
                                if (yORn | gORl) {
                                    dataMap.put(position, datas);
                                }
                                for (StuAnswerEntity entity : data) {
                                    dealChild(entity, type);
                                    datas.add(entity);
                                }
                            }
                            // Runs even when conversion gave null, in which case the page is set
                            // to an empty list.
                            adapter.setDatas(datas);
                        }
                    });
        }
    }

    /**
     * Builds the label from the key. For example, "1,3" splits into "1" and "3" and becomes "选AC",
     * "4" becomes "选D", and "right" becomes "对".
     */
    private void dealChild(StuAnswerEntity entity, int type) {
        String key = entity.getKey();
        String nameStr = "";
        if (key.contains(",")) {
            String[] split = key.split(",");
            nameStr = "选";
            for (String str : split) {
                nameStr += matchKey(str);
            }
        } else {
            // The four status keys get their bare label, without the option prefix.
            if (TextUtils.equals(key, "answered") | TextUtils.equals(key, "unAnswered")
                    | TextUtils.equals(key, "right") | TextUtils.equals(key, "wrong")) {
                nameStr = matchKey(key);
            } else {
                //选择题选项
                nameStr = "选" + matchKey(key);
            }
        }
        entity.setName(nameStr);
    }

    /**
     * Maps option numbers "1" to "11" onto letters A to K, and the four status keys onto labels.
     * Any other string gives "". For example, "12", or " 2" from a key like "1, 2", adds nothing,
     * so the key "12" shows as just "选".
     */
    private String matchKey(String str) {
        String strName = "";
        switch (str) {
            case "1":
                strName = "A";
                break;
            case "2":
                strName = "B";
                break;
            case "3":
                strName = "C";
                break;
            case "4":
                strName = "D";
                break;
            case "5":
                strName = "E";
                break;
            case "6":
                strName = "F";
                break;
            case "7":
                strName = "G";
                break;
            case "8":
                strName = "H";
                break;
            case "9":
                strName = "I";
                break;
            case "10":
                strName = "J";
                break;
            case "11":
                strName = "K";
                break;
            case "unAnswered":
                strName = "未答";
                break;

            case "answered":
                strName = "已答";
                break;
            case "right":
                strName = "对";
                break;
            case "wrong":
                strName = "错";
                break;
        }
        return strName;
    }

    /**
     * Returns null for a position that was never bound.
     */
    public SKHWChildAdapter getChildAdapter(int position) {
        return map.get(position);
    }

    /**
     * Returns null for types other than 2 or 3, and before the statistics for that position have
     * loaded.
     */
    public List<StuAnswerEntity> getChildData(int position) {
        return dataMap.get(position);
    }


    /**
     * Keeps the RecyclerView found at inflation, so a reused page needs no second lookup.
     */
    class ViewHolder {
        RecyclerView recyclerview;
    }

}
