/*
 * Shows a list of accounts or public spaces the user can follow, and sends the follow request when
 * the follow button is tapped. Each row shows one of two layouts, picked by comparing the entity's
 * desc with a fixed marker string. That same comparison later picks both the follow endpoint and
 * the screen opened from the photo. The entity's type decides which of the two buttons is shown. A
 * successful request sets the entity's type to 1 in the shared data list, posts a RefreshEvent on
 * the default EventBus and redraws, so the row then shows the followed label.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddAttentionAdapter extends BaseAdapter {
    /**
     * Holds the adapter's own list of the caller's entities, so later changes to the caller's list
     * are not seen until setDatas is called. The entity objects themselves are shared, which is
     * how setType in the callbacks reaches the rows.
     */
    private List<AttentionEntity> data = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public AddAttentionAdapter(Context ctx, List<AttentionEntity> list) {
        mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces every row and redraws. An empty list leaves no rows, since getCount returns 0.
     */
    public void setDatas(List<AttentionEntity> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable across setDatas calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_add_attention, null);
            holder.tv_mingshi = (TextView) convertView.findViewById(R.id.edu_i_tv_mingshi);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.edu_i_ll_container);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_user_name);
            holder.tv_position = (TextView) convertView.findViewById(R.id.edu_i_tv_user_position);
            holder.tv_class = (TextView) convertView.findViewById(R.id.edu_i_tv_classname);
            holder.tv_setAttention = (TextView) convertView.findViewById(R.id.edu_i_bt_setdefault);
            holder.tv_attention = (TextView) convertView.findViewById(R.id.edu_i_bt_default);
            holder.imv_photo = (CircleImageView)convertView.findViewById(R.id.edu_i_imv_photo);
            convertView.setTag(holder);
        }
        // Reads the holder back in both cases, so fresh and recycled views take the same path from
        // here.
        holder = (ViewHolder) convertView.getTag();
        final AttentionEntity entity = data.get(position);

        // A desc equal to the marker hides the detail container and shows only the name in
        // tv_mingshi. Any other desc, including null, shows the container instead.
        if (TextUtils.equals(entity.getDesc(), "人人通")) {
            holder.ll_container.setVisibility(View.GONE);
            holder.tv_mingshi.setVisibility(View.VISIBLE);
            SpaceUtil.initText(holder.tv_mingshi, entity.getName());
        } else {
            holder.ll_container.setVisibility(View.VISIBLE);
            holder.tv_mingshi.setVisibility(View.GONE);
        }

        // The uid is appended in parentheses: name A with uid 42 gives "A(42)". A null name
        // becomes "null(42)" through string concatenation.
        SpaceUtil.initText(holder.tv_name, entity.getName() + "(" + entity.getUid() + ")");
        SpaceUtil.initText(holder.tv_position, entity.getPosition());
        SpaceUtil.initText(holder.tv_class, entity.getClassName());
        // Type 0 shows the follow button and type 1 shows the followed label. addAttention and
        // addPublic move an entity from 0 to 1 when the request succeeds.
        if (entity.getType() == 0) {
            holder.tv_setAttention.setVisibility(View.VISIBLE);
            holder.tv_attention.setVisibility(View.GONE);
        } else if (entity.getType() == 1) {
            holder.tv_setAttention.setVisibility(View.GONE);
            holder.tv_attention.setVisibility(View.VISIBLE);
        }

        //自己不应该可以点击关注
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // When the stored userId matches the entity id, both buttons are hidden, overriding the
        // type branch above.
        if (TextUtils.equals(entity.getId(), userId)) {
            holder.tv_setAttention.setVisibility(View.GONE);
            holder.tv_attention.setVisibility(View.GONE);
        }
        // Listeners are attached again on each bind because views are recycled, and each closure
        // must capture this row's entity.
        setClick(holder, entity);

        return convertView;
    }

    private void setClick(ViewHolder holder, final AttentionEntity entity) {
        holder.tv_setAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker that picked the row layout also picks the request: marked rows call
                // addPublic and the others call addAttention.
                if (TextUtils.equals(entity.getDesc(), "人人通")) {
                    addPublic(entity);
                } else {
                    addAttention(entity);
                }
            }
        });
        holder.tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = entity.getId();
                // Nothing happens for a null or empty id. Otherwise SpaceCommonActivity opens with
                // a fragment name, and the id goes under visitorId or publicId depending on the
                // marker.
                if (!TextUtils.isEmpty(id)) {
                    if (!TextUtils.equals(entity.getDesc(), "人人通")) {
                        Intent intent = new Intent(mContext,SpaceCommonActivity.class);
                        intent.putExtra("fragment","MySpaceFragment");
                        intent.putExtra("visitorId",id);
                        // NEW_TASK is needed because mContext may not be an Activity, and Android
                        // requires this flag to start an activity from a non-Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext,SpaceCommonActivity.class);
                        intent.putExtra("fragment","MyPublicFragment");
                        intent.putExtra("publicId",id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * When offline, shows a toast and returns before the loading dialog appears. Otherwise shows
     * the dialog, and each success and error path below cancels it.
     */
    private void addAttention(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.learnhub.example/api/space/follow/add";
        HttpParams params = new HttpParams();
        // Sends the entity id as toUserId, with type fixed to follow.
        params.put("toUserId", entity.getId());
        params.put("type", "follow");
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // checkError judges the raw body. When it returns true, the dialog is
                        // closed and this callback does nothing more.
                        boolean error = ConnectUtil.checkError(mContext, json, "关注失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }

                        // Only a parsed result with status 200 marks the entity followed, posts
                        // RefreshEvent(true, 1) and redraws. A null parse shows the failure toast
                        // instead.
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("关注成功");
                                // Changing the entity in place is what switches this row's buttons
                                // on the next getView, because data holds this same object.
                                entity.setType(1);
                                EventBus.getDefault().post(new RefreshEvent(true, 1));
                                notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.showShortToast("关注失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Runs the base callback's error handling first, then shows the failure
                        // toast and closes the dialog.
                        super.onError(response);
                        ToastUtil.showShortToast("关注失败");
                        EloadingDialog.cancle();
                    }
                });

    }

    /**
     * Follows the same flow as addAttention, but posts to the public-follow endpoint with publicId
     * set to the entity id and ifFavorite set to 0.
     */
    private void addPublic(final AttentionEntity entity) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String url = "https://www.learnhub.example/api/space/follow/public/add";
        HttpParams params = new HttpParams();
        params.put("publicId", entity.getId());
        params.put("ifFavorite", 0);
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "关注失败");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }

                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                ToastUtil.showShortToast("关注成功");
                                // On success this redraws first and then posts RefreshEvent(true,
                                // 5), where addAttention posts 1.
                                entity.setType(1);
                                notifyDataSetChanged();
                                EventBus.getDefault().post(new RefreshEvent(true, 5));
                            }
                        } else {
                            ToastUtil.showShortToast("关注失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("关注失败");
                        EloadingDialog.cancle();
                    }
                });

    }


    /**
     * Caches a row's views so findViewById runs only when the row is first inflated. ll_container
     * and tv_mingshi are the two alternative layouts switched by the marker.
     */
    class ViewHolder {
        TextView tv_setAttention;
        TextView tv_attention;
        TextView tv_name;
        TextView tv_position;
        TextView tv_class;
        CircleImageView imv_photo;

        LinearLayout ll_container;
        TextView tv_mingshi;
    }
}
