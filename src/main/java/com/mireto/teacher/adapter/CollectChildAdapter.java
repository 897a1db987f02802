/*
 * Shows a user's saved favourites, resources and questions, as cards in a RecyclerView and handles
 * opening and removing them. onBindViewHolder picks the icon and label from each item's type. A
 * tap goes to jumpTo, which builds an Intent for the viewer that matches that type. A long press
 * opens a confirm popup whose right button calls delFavorites. That call posts the type, user id
 * and item id, and only a 200 status removes the item from the list and posts a RefreshEvent on
 * the default EventBus.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.NormalPopuwindow;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.RefreshEvent;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.CollectChild;
import com.mireto.teacher.entity.HWQuestionModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CollectChildAdapter extends RecyclerView.Adapter<CollectChildAdapter.MyViewHolder> {
    /**
     * This is the application context, used for inflating, network checks and starting activities;
     * the popup is built on the activity kept in act.
     */
    private Context mContext;
    private MeCommonActivity act;
    private List<CollectChild> mDatas = new ArrayList<CollectChild>();

    public CollectChildAdapter(MeCommonActivity activity) {
        this.mContext = activity.getApplicationContext();
        this.act = activity;
    }

    /**
     * The list is filled only here, since the constructor starts it empty.
     */
    public void setDatas(List<CollectChild> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflating with the parent and false gives the card layout params for the RecyclerView
        // without attaching it, which the RecyclerView does itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_v_white_card, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CollectChild entity = mDatas.get(position);
        if (!TextUtils.isEmpty(entity.getType())) {
            holder.icon.setImageResource(Dictionary.getResImage(entity.getType()));
        }
        EduResource resource = entity.getResource();
        if (resource != null) {
            String orignName = resource.getOrigName();
            // For read items the label is a fixed text instead of the file's original name.
            if (TextUtils.equals(entity.getType(), "read")) {
                SpaceUtil.initText(holder.tv_content, "同步点读");
            } else {
                SpaceUtil.initText(holder.tv_content, orignName);
            }
        }
        HWQuestionModel question = entity.getQuestion();
        // A question's text is set after the resource name, so for question items it replaces any
        // resource label.
        if (TextUtils.equals(entity.getType(), "question") && question != null) {
            String content = dealContent(question.getContent());
            SpaceUtil.initText(holder.tv_content, content);
        }
        //跳转
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(entity);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The popup is built on the activity, not on mContext, because a popup window
                // needs an activity window to attach to.
                final NormalPopuwindow pop = new NormalPopuwindow(act);
                pop.setTitle("是否删除该收藏？");
                pop.setRightCallback(new PopCallBack() {
                    @Override
                    public void onSuccess() {
                        delFavorites(entity);
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(act.getWindow().getDecorView());
                // Returning true consumes the long press, so the click listener does not also fire
                // and open the item.
                return true;
            }
        });
    }

    private void delFavorites(final CollectChild entity) {
        // Without a network connection only a toast is shown and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = "https://www.edu-service.example/api/user/deleteResourceFavorites";
            HttpParams params = new HttpParams();
            params.put("type", entity.getType());
            params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
            // Question favourites are identified by the question id and all other types by the
            // resource id; if the matching object is null, the request is sent without ids.
            if (TextUtils.equals(entity.getType(), "question")) {
                if (entity.getQuestion() != null) {
                    params.put("ids", entity.getQuestion().getId());
                }
            } else {
                if (entity.getResource() != null) {
                    params.put("ids", entity.getResource().getId());
                }
            }

            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body();
                    // When checkError returns true the result counts as an error and the handler
                    // stops here.
                    boolean isError = ConnectUtil.checkError(mContext, result, "删除失败");
                    if (isError) {
                        return;
                    }

                    CommonResult info = Convert.fromJson(result, CommonResult.class);
                    // A parsed result with a status other than 200 ends without any message; only
                    // a body that cannot be parsed shows the failure toast.
                    if (info != null) {
                        if (info.getStatus() == 200) {
                            ToastUtil.showShortToast("删除成功");
                            // The entity is removed by equality; it is the same object this row
                            // was bound with. The whole list is then redrawn.
                            mDatas.remove(entity);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new RefreshEvent(true, 11));
                        }
                    } else {
                        ToastUtil.showShortToast("删除失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToastUtil.showShortToast("删除失败");
                }
            });
        }
    }

    private void jumpTo(CollectChild entity) {
        // Any exception, such as a null resource for a type that reads it, is printed and no
        // screen opens.
        try {
            Intent intent = new Intent();
            String attType = entity.getType();
            EduResource resource = entity.getResource();
            // An empty id is sent when the item has no resource object.
            String resId = "";
            if (resource != null) {
                resId = resource.getId();
            }
            if (TextUtils.equals(attType, "read")) {
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "DianDuFragment");
                intent.putExtra("resId", resId);
                intent.putExtra("title", resource.getOrigName());
            } else if (TextUtils.equals(attType, "video")) {
                String videoId = resource.getVendorResource().getVideoId();
                intent = PolyvPlayerActivity.newIntent(mContext, PolyvPlayerActivity.PlayMode.portrait, videoId);
                intent.putExtra("resId", resId);
                intent.putExtra("title", resource.getOrigName());
            } else if (TextUtils.equals(attType, "ppt") | TextUtils.equals(attType, "pdf") | TextUtils.equals(attType, "word") | TextUtils.equals(attType, "txt")) {
                // A document without a doc id cannot be opened, so only a toast appears.
                if (TextUtils.isEmpty(resource.getBosDocId())) {
                    ToastUtil.showShortToast("暂不支持该资源");
                    return;
                }
                intent.setClass(mContext, DOCActivity.class);
                intent.putExtra("resId", resId);
                intent.putExtra("documentId", resource.getBosDocId());
                intent.putExtra("title", resource.getOrigName());
                intent.putExtra("type", attType);
            } else if (TextUtils.equals(attType, "image")) {
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "PhotoViewFragment");
                intent.putExtra("resId", resId);
                intent.putExtra("url", entity.getResUrl());
                intent.putExtra("title", resource.getOrigName());
                intent.putExtra("type", attType);
            } else if (TextUtils.equals(attType, "question")) {
                HWQuestionModel question = entity.getQuestion();
                intent.setClass(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "QuestionFragment");
                intent.putExtra("questionId", question.getId());
                intent.putExtra("questionType", 0);
            } else {
                // Types that match none of the branches open nothing.
                return;
            }
            // This flag is required because mContext is the application context, which cannot
            // start an activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns question markup into display text: each [space] becomes a blank line and media tags
     * become words. For example, "2+3=[space]:img" becomes "2+3= __________ 图片". A null input
     * gives an empty string.
     */
    private String dealContent(String content) {
        if (content == null) {
            return "";
        }
        content = content.replace("[space]", " __________ ");
        content = content.replace(":img", "图片");
        content = content.replace(":voice", "音频");
        content = content.replace(":video", "视频");

        return content;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Caches the card's views; the card's root must be a LinearLayout, since it is cast and used
     * as the tap target.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView tv_content;

        public MyViewHolder(View convertView) {
            super(convertView);
            this.container = (LinearLayout) convertView;
            icon = (ImageView) convertView.findViewById(R.id.edu_v_white_block_image);
            tv_content = (TextView) convertView.findViewById(R.id.edu_v_white_block_content);
        }
    }
}
