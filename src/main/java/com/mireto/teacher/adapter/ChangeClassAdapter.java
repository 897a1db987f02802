/*
 * Lists the teacher's classes in a RecyclerView with an extra add-class row, and offers a
 * two-entry menu to set a class as default or leave it. Binding the default class also writes its
 * name and class code into the header TextView passed to the constructor. The menu's callback
 * calls setDefaultClass or DelClass, which post to the server and then reorder or shrink mDatas
 * and refresh the list. The default choice also stores the class id, name and code in shared
 * preferences, while the add row just forwards its tap to the PopCallBack given to setCallBack.
 */
package com.mireto.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.BetterToastUtil;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.view.QQPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换班级适配器
 */

public class ChangeClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Matches the default value 0 returned by the base getItemViewType, so positions not chosen as
     * the add row inflate class rows.
     */
    private final int NORMAL_VIEW_TYPE = 0;
    private final int ADD_VIEW_TYPE = 1;
    private Context mContext;
    private List<ChangeClassEntity> mDatas = new ArrayList<>();
    /**
     * Single menu popup shared by all rows, 120dp wide with two fixed entries; each row tap
     * replaces its callback.
     */
    private final QQPop qPop;
    private PopCallBack callBack;
    /**
     * Header text showing the current default class, rewritten whenever the default row is bound.
     */
    private TextView current;

    public ChangeClassAdapter(Activity act, List<ChangeClassEntity> datas, TextView current) {
        this.mContext = act.getApplicationContext();
        this.mDatas.addAll(datas);
        this.current = current;
        qPop = new QQPop(act);
        qPop.setWidthPx(DensityUtil.dip2px(mContext, 120));
        List<CheckEntity> lists = new ArrayList<>();
        lists.add(new CheckEntity("设为默认班级"));
        lists.add(new CheckEntity("退出班级"));
        qPop.setDatas(lists);
    }

    public void setDatas(List<ChangeClassEntity> datas) {
        this.mDatas.clear();
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns the list size, or 1 when the list is empty so a single row is still produced.
        if (mDatas.size() > 0)
            return mDatas.size();
        else return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The row at the last data index gets the add layout; e.g. with 3 classes, positions 0 and
        // 1 are class rows and position 2 is the add row.
        if (position == mDatas.size() - 1)
            return ADD_VIEW_TYPE;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == NORMAL_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.edu_i_change_class, parent, false);
            MyHolder holder = new MyHolder(view);
            return holder;
        } else {
            View view = inflater.inflate(R.layout.edu_i_add_class, parent, false);
            MyAddHolder holder = new MyAddHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class, not the position, picks which binding path runs.
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            final ChangeClassEntity model = mDatas.get(position);
            if (!TextUtils.isEmpty(model.getClassName()))
                holder.bookname.setText(model.getClassName() + "(班级码：" + model.getOid() + ")");
            // For the default class the header is updated and the arrow hidden, and setClick
            // ignores taps on it.
            if (model.isIfDefault()) {
                current.setText(model.getClassName() + "(班级码：" + model.getOid() + ")");
                holder.imv_down.setVisibility(View.GONE);
            } else
                holder.imv_down.setVisibility(View.VISIBLE);
            setClick(holder, model);
        } else if (viewHolder instanceof MyAddHolder) {
            final MyAddHolder holder = (MyAddHolder) viewHolder;
            holder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.onSuccess();
                }
            });
        }
    }

    /**
     * Shows the menu below the arrow with an 80dp argument, then sets a callback bound to this
     * row's model. The entry whose label equals the first menu text calls setDefaultClass; any
     * other entry removes the class unless only one remains.
     */
    private void setClick(final MyHolder holder, final ChangeClassEntity model) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isIfDefault())
                    return;
                qPop.showAsDropDownForLast(holder.imv_down, DensityUtil.dip2px(mContext, 80));
                qPop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        if (TextUtils.equals(entity.getName(), "设为默认班级")) {
                            setDefaultClass(model);
                            return;
                        }
                        // With a single class left, removal is refused and only a toast is shown.
                        if (mDatas.size() > 1)
                            DelClass(model);
                        else
                            BetterToastUtil.showToast(mContext, "不可删除，需至少有一个带课班级");
                    }
                });
            }
        });
    }


    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView bookname;
        ImageView imv_down;

        public MyHolder(View convertView) {
            super(convertView);
            container = (LinearLayout) convertView.findViewById(R.id.edu_f_s_item_container);
            // The container ends up as the row's root view, so taps anywhere on the row open the
            // menu.
            container = (LinearLayout) convertView;
            bookname = (TextView) convertView.findViewById(R.id.edu_i_tv_bookname);
            imv_down = (ImageView) convertView.findViewById(R.id.edu_i_imv_down);
        }
    }


    /**
     * 移除班级
     */
    private void DelClass(final ChangeClassEntity model) {

        // Posts the class id as ids with caching off; the entity is removed from mDatas, by
        // equals, only when the response reports status 200.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.learnhub.example/api/teacher/deleteTeacherClasses";
        HttpParams param = new HttpParams();
        param.put("ids", model.getClassId(), new boolean[0]);
        OkGo.<String>post(url)
                .params(param)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error)
                            return;
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                if (mDatas.contains(model))
                                    mDatas.remove(model);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void setDefaultClass(final ChangeClassEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Needs a stored userId; with none it returns silently without any request.
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId))
            return;
        String url = "https://www.learnhub.example/api/teacher/setClassDefault";
        HttpParams params = new HttpParams();
        params.put("id", userId, new boolean[0]);
        params.put("classId", entity.getClassId(), new boolean[0]);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        if (error)
                            return;
                        // The reply is not parsed beyond checkError, so any body that passes it
                        // counts as success and persists the class id, name and code.
                        SharedPreferencesUtil.putString(mContext, "DefaultClass", entity.getClassId());
                        SharedPreferencesUtil.putString(mContext, "DefaultClassName", entity.getClassName());
                        SharedPreferencesUtil.putString(mContext, "DefaultClassOid", entity.getOid());
                        // Clears every flag first so only the chosen class stays default, then
                        // moves it to index 0; e.g. [A default, B, C] with C chosen becomes [C
                        // default, A, B].
                        for (ChangeClassEntity model : mDatas) {
                            model.setIfDefault(false);
                        }
                        if (mDatas.contains(entity)) {
                            mDatas.remove(entity);
                            mDatas.add(0, entity);
                        }
                        entity.setIfDefault(true);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        BetterToastUtil.showToast(mContext, "切换失败");
                        // On failure the chosen entity is marked not default and the list redrawn.
                        entity.setIfDefault(false);
                        notifyDataSetChanged();
                    }
                });

    }

    class MyAddHolder extends RecyclerView.ViewHolder {
        TextView tv_add;

        public MyAddHolder(View convertView) {
            super(convertView);
            tv_add = (TextView) convertView.findViewById(R.id.edu_f_ans_tv_add);
        }
    }

    public void setCallBack(PopCallBack callBack) {
        // Must be set before the add row is tapped, since its click handler calls this callback
        // directly.
        this.callBack = callBack;
    }
}
