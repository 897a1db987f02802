/*
 * Backs a RecyclerView of posts with a private copy of SpaceDynamicModel entries. When that copy
 * is empty, one placeholder row is shown, taking its loading state and text from setShowLoading
 * and setEmptyString. Each bind fills a row and calls setClick, which builds fresh listeners
 * capturing that row's entity. A like tap goes to setLike, which posts to the server and changes
 * the entity and the whole list only after a status of 200. rawWidth, the callbacks and the
 * empty-state values are read at bind or click time, so they should be set before the list is
 * refreshed.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.view.BlockCard;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间动态列表：头像、名称、时间、正文（长文可展开）、图片视频、分享的内容、点赞和评论数。
 * 点头像回调 id（人人通动态为空间 id，其余为发布人 id）；点正文或评论回调这条动态
 */
public class SpaceRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 is kept apart from the 0 that super.getItemViewType returns for real posts.
     */
    private static final int VIEW_TYPE = -1;
    private Context mContext;
    private List<SpaceDynamicModel> mDatas = new ArrayList<>();
    /**
     * showLoading and emptyString are used only for the placeholder row; their setters do not call
     * notify, so the caller must refresh the list afterwards.
     */
    private boolean showLoading;
    private String emptyString = "";
    private int rawWidth;
    private TextCallBackListener headCallBack;
    private TextCallBackListener commentCallBack;

    public SpaceRecyAdapter(Context context, List<SpaceDynamicModel> datas) {
        this.mContext = context;
        this.mDatas.addAll(datas);
    }

    public void setDatas(List<SpaceDynamicModel> list) {
        // The copy is taken before clearing, so passing this adapter's own list does not wipe it
        // before it is re-added.
        List<SpaceDynamicModel> temp = new ArrayList<>(list);
        mDatas.clear();
        mDatas.addAll(temp);
        notifyDataSetChanged();
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }

    public void setRawWidth(int width) {
        this.rawWidth = width;
    }

    public void setHeadCallBack(TextCallBackListener headCallBack) {
        this.headCallBack = headCallBack;
    }

    public void setCommentCallBack(TextCallBackListener commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    @Override
    public int getItemCount() {
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        }
        View view = inflater.inflate(R.layout.parent_i_space_dynamic, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final SpaceDynamicModel entity = mDatas.get(position);
            // An empty head URL falls back to the default photo, so a recycled row never keeps
            // another poster's avatar.
            if (!TextUtils.isEmpty(entity.getHeadUrl())) {
                GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), holder.imv_photo);
            } else {
                holder.imv_photo.setImageResource(R.mipmap.edu_photo);
            }
            SpaceUtil.initText(holder.tv_name, entity.getName());
            SpaceUtil.initText(holder.tv_time, entity.getCreateDate());
            // 长文已被处理成带"全文"链接的内容
            if (entity.getContent() != null) {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(entity.getContent());
                holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (!TextUtils.isEmpty(entity.getMsgText())) {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(entity.getMsgText());
            } else {
                holder.tv_content.setVisibility(View.GONE);
            }
            holder.resCard.initDatas(entity, rawWidth);
            // The shared-content block is shown only when msgExt is non-empty and is hidden
            // otherwise, which also resets recycled rows.
            if (!TextUtils.isEmpty(entity.getMsgExt())) {
                holder.blockCard.setVisibility(View.VISIBLE);
                holder.blockCard.initDatas(entity);
            } else {
                holder.blockCard.setVisibility(View.GONE);
            }
            // For example, a liked post with 3 likes shows "已赞 3" in the primary colour; an
            // unliked one shows "赞 3" in the hint colour.
            holder.tv_like.setText((entity.isIfLike() ? "已赞 " : "赞 ") + entity.getLikeCount());
            holder.tv_like.setTextColor(entity.isIfLike() ? ContextCompat.getColor(mContext, R.color.primaryColor)
                    : ContextCompat.getColor(mContext, R.color.fontHind));
            holder.tv_comment.setText("评论 " + entity.getCommentCount());
            setClick(holder, entity);
        } else if (viewHolder instanceof MyEmptyHolder) {
            ((MyEmptyHolder) viewHolder).InitLoad(mContext, showLoading, emptyString);
        }
    }

    private void setClick(MyHolder holder, final SpaceDynamicModel entity) {
        View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headCallBack != null) {
                    // A scopeType of 5 sends getPersonPublicId; any other value sends
                    // getVisitorId.
                    headCallBack.onSuccess(entity.getScopeType() == 5 ? entity.getPersonPublicId() : entity.getVisitorId());
                }
            }
        };
        holder.ll_head.setOnClickListener(headClick);
        View.OnClickListener detailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentCallBack != null) {
                    commentCallBack.onSuccess(entity);
                }
            }
        };
        // Tapping the whole row and tapping the comment count fire the same callback with this
        // entity.
        holder.itemView.setOnClickListener(detailClick);
        holder.tv_comment.setOnClickListener(detailClick);
        holder.tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like state is read when the tap happens, not when the row is bound, so after
                // a confirmed change the next tap sends the opposite value.
                setLike(entity, entity.isIfLike() ? 0 : 1);
            }
        });
    }

    /**
     * 点赞（1）或取消（0），服务器确认后再改数量
     */
    private void setLike(final SpaceDynamicModel entity, final int value) {
        // Offline taps show a toast and send nothing, so the like state stays as it was.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.school-space.example/api/space/msg/like";
        HttpParams params = new HttpParams();
        // The server receives the post id, the current user id from shared preferences, and 1 to
        // like or 0 to unlike.
        params.put("msgId", entity.getId());
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("value", value);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // An empty message is passed to checkError here; on an error the entity is
                        // left unchanged.
                        boolean error = ConnectUtil.checkError(mContext, body, "");
                        if (error) {
                            return;
                        }
                        CommonResult commonResult = Convert.fromJson(body, CommonResult.class);
                        // Only a parsed result with status 200 changes the entity; any other
                        // response leaves the row as it was.
                        if (commonResult != null && commonResult.getStatus() == 200) {
                            entity.setIfLike(value == 1);
                            if (value == 1) {
                                entity.setLikeCount(entity.getLikeCount() + 1);
                            } else if (entity.getLikeCount() > 0) {
                                entity.setLikeCount(entity.getLikeCount() - 1);
                            }
                            // The whole list is refreshed because the row's position is not kept
                            // here.
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        View ll_head;
        ImageView imv_photo;
        TextView tv_name, tv_time, tv_content, tv_like, tv_comment;
        SpaceResCard resCard;
        BlockCard blockCard;

        public MyHolder(View convertView) {
            super(convertView);
            ll_head = convertView.findViewById(R.id.parent_i_dynamic_head);
            imv_photo = (ImageView) convertView.findViewById(R.id.parent_i_dynamic_photo);
            tv_name = (TextView) convertView.findViewById(R.id.parent_i_dynamic_name);
            tv_time = (TextView) convertView.findViewById(R.id.parent_i_dynamic_time);
            tv_content = (TextView) convertView.findViewById(R.id.parent_i_dynamic_content);
            resCard = (SpaceResCard) convertView.findViewById(R.id.parent_i_dynamic_res);
            blockCard = (BlockCard) convertView.findViewById(R.id.parent_i_dynamic_block);
            tv_like = (TextView) convertView.findViewById(R.id.parent_i_dynamic_like);
            tv_comment = (TextView) convertView.findViewById(R.id.parent_i_dynamic_comment);
        }
    }
}
