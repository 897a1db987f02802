/*
 * Shows a comment thread in a RecyclerView: the entry at index 0 is drawn as a header comment with
 * avatar, like toggle and reply button, and each later entry as a reply row. setDatas replaces the
 * list and redraws it. getItemViewType gives the header type only to position 0, and
 * onAttachedToRecyclerView makes that header span a full row when a GridLayoutManager is in use.
 * Tapping the like count calls setGood, which posts a like or unlike and updates the shared model
 * only after a status 200 reply. Reply taps go to the PopCallBack from setCallBack, reply-row taps
 * go to the TextCallBackListener from setEntityCallBack, and avatar taps open SpaceCommonActivity
 * for that visitor.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.TextViewFixTouchConsume;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SpaceReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list of entries. Index 0 is the header comment and the rest are replies.
     * The constructor and setDatas add the given elements here instead of keeping the caller's
     * list.
     */
    private List<SpaceReplyModel> datas = new ArrayList<>();
    private Context mContext;
    /**
     * Set through setCallBack and may stay null, in which case taps on the header's reply button
     * do nothing.
     */
    private PopCallBack callBack;

    /**
     * Replaces every entry and redraws all rows. The header is taken from the new list's first
     * element, so an empty list shows no rows at all.
     */
    public void setDatas(List<SpaceReplyModel> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds the initial entries without notifying. Both callback fields stay null until their
     * setters are called.
     */
    public SpaceReplyAdapter(Context ctx, List<SpaceReplyModel> list) {
        mContext = ctx;
        datas.addAll(list);
    }

    /**
     * On a grid, installs a span lookup that gives the header the full span count and each reply a
     * single cell. For example, with span count 3, position 0 gets 3 and position 4 gets 1. With
     * any other layout manager nothing changes.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_TITLE.ordinal() ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Only position 0 is the header. The value is the enum ordinal (header 0, reply 1), and
     * onCreateViewHolder and the span lookup compare against these same ordinals.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_TITLE.ordinal() : ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    /**
     * The header type inflates the comment layout into a TitleViewHolder, and the reply type
     * inflates the reply layout into a ViewHolder. Both are inflated with attachToRoot false so
     * that the RecyclerView adds them itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_TITLE.ordinal()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_i_space_comment, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_i_space_reply, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    /**
     * Chooses by holder class. The header always reads datas.get(0) and replies read
     * datas.get(position), so the entry at index 0 is never also shown as a reply.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder myholder = (TitleViewHolder) holder;
            SpaceReplyModel entity = datas.get(0);
            wrapInitTitle(myholder, entity);
        } else if (holder instanceof ViewHolder) {
            ViewHolder myholder = (ViewHolder) holder;
            SpaceReplyModel entity = datas.get(position);
            if (!TextUtils.isEmpty(entity.getHeadUrl())) {
                GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), myholder.imv_photo);
            } else {
                // Clearing the pending Glide load and the drawable keeps a recycled row from
                // showing a previous entry's avatar when this entry has no URL.
                Glide.clear(myholder.imv_photo);
                myholder.imv_photo.setImageDrawable(null);
            }
            SpaceUtil.initText(myholder.tv_name, entity.getName());
            SpaceUtil.initText(myholder.tv_time, entity.getCreateDate());
            // Prefers the spannable content, then the plain text, and otherwise sets empty text so
            // that a recycled row keeps no old text.
            SpannableString content = entity.getContent();
            if (!TextUtils.isEmpty(content)){
                myholder.tv_content.setText(content);
            }else if (!TextUtils.isEmpty(entity.getText())) {
                myholder.tv_content.setText(entity.getText());
            } else {
                myholder.tv_content.setText("");
            }
            // Listeners are set again on every bind so that they capture this position's entity,
            // not the one the view last showed.
            setClick(myholder,entity);
        }
    }

    /**
     * Binds the header: name, time, avatar, content, like icon, like count and three click
     * listeners. Unlike reply rows, an empty avatar URL leaves the image as it was.
     */
    private void wrapInitTitle(TitleViewHolder myholder, final SpaceReplyModel entity) {
        myholder.tv_name.setText(entity.getName());
        myholder.tv_time.setText(entity.getCreateDate());
        if (!TextUtils.isEmpty(entity.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), myholder.imv_photo);
        }
        // The reply button is hidden for the student role and shown for any other or missing role.
        // INVISIBLE keeps its space, so the header layout does not shift.
        if(TextUtils.equals(SharedPreferencesUtil.getString(mContext,"ROLE"),"ROLE_STUDENT")){
            myholder.imv_reply.setVisibility(View.INVISIBLE);
        }else {
            myholder.imv_reply.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(entity.getContent())) {
            myholder.tv_content.setText(entity.getContent());
        } else if (!TextUtils.isEmpty(entity.getText())) {
            myholder.tv_content.setText(entity.getText());
        } else {
            myholder.tv_content.setText("");
        }
        // A liked comment gets the highlighted icon. Bounds must be set to the drawable's minimum
        // size because setCompoundDrawables draws nothing without bounds.
        if (entity.isIfLike()) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good_primary);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myholder.tv_good.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myholder.tv_good.setCompoundDrawables(drawable, null, null, null);
        }

        // A zero count shows as blank text rather than 0. For example, 3 likes shows "3".
        if(entity.getLikeCount()!=0){
            myholder.tv_good.setText(entity.getLikeCount() + "");
        }else {
            myholder.tv_good.setText("");
        }
        myholder.imv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
        myholder.tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state picks value 1 (like) or 0 (unlike). The like state and
                // count change only after the server answers.
                if (!entity.isIfLike()) {
                    setGood(entity,1);
                }else {
                    setGood(entity,0);
                }

            }
        });
        // Opens that user's space with the visitorId extra. An entry without a visitorId ignores
        // the tap.
        myholder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entity.getVisitorId())) {
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", entity.getVisitorId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts a like (1) or an unlike (0) for this comment and the stored userId. When offline it
     * shows a toast and sends nothing. The callback changes the same entity held in datas, so the
     * refresh at the end redraws the header from the changed model.
     */
    private void setGood(final SpaceReplyModel entity,final int like) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.eduapp.example/api/space/comment/like";
        HttpParams params = new HttpParams();
        params.put("commentId", entity.getId());
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("value", like);
        // NO_CACHE makes each tap reach the server instead of reusing a stored answer.
        PostRequest<String> request = OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // When checkError reports an error for the body, the method stops and both the
                // like state and the count stay as they were.
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) {
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                // Only status 200 changes the like state and count. An unlike never takes it below 0.
                if(info!=null&&info.getStatus()== 200){
                    // For example, a liked comment with count 5 that is unliked successfully ends
                    // as not liked with count 4. A count of 0 stays at 0.
                    entity.setIfLike(like == 1);
                    if(like==1){
                        entity.setLikeCount(entity.getLikeCount()+1);
                    }else if(like==0){
                        if(entity.getLikeCount()>0){
                            entity.setLikeCount(entity.getLikeCount()-1);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Wires up one reply row. It resets the content view's movement method on each bind, reports
     * row taps with this entry, and opens the poster's space on avatar taps in the same way as the
     * header.
     */
    private void setClick(final ViewHolder holder, final SpaceReplyModel entity) {
        holder.tv_content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // The inflated root is the row itself, so a tap anywhere on it that a child does not
        // consume reports this entry. Nothing happens until setEntityCallBack has been called.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityCallBack != null) {
                    entityCallBack.onSuccess(entity);
                }
            }
        });
        holder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entity.getVisitorId())) {
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", entity.getVisitorId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The ordinals of these constants serve as the view type values, so reordering them swaps
     * which number means header and which means reply.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TITLE,
        ITEM_TYPE_CONTENT
    }

    /**
     * Holder for a reply row. The layout's root view must be a LinearLayout or the cast in the
     * constructor fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imv_photo;
        LinearLayout linearLayout;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;

        public ViewHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_space_name);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_space_time);
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_space_content);
        }
    }

    /**
     * Holder for the header comment. It adds the reply button and the like-count view to the
     * fields that reply rows have.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView imv_photo;
        public ImageView imv_reply;
        public TextView tv_good;
        public TextView tv_name;
        public TextView tv_time;
        public TextView tv_content;
        public TitleViewHolder(View itemView) {
            super(itemView);
            imv_photo = (CircleImageView) itemView.findViewById(R.id.edu_i_imv_photo);
            imv_reply = (ImageView) itemView.findViewById(R.id.edu_i_space_reply);
            tv_good = (TextView) itemView.findViewById(R.id.edu_i_space_good);
            tv_name = (TextView) itemView.findViewById(R.id.edu_i_space_name);
            tv_time = (TextView) itemView.findViewById(R.id.edu_i_space_time);
            tv_content = (TextView) itemView.findViewById(R.id.edu_i_space_content);
        }
    }

    /**
     * Receives header reply taps. It can be replaced at any time, and later taps use the newest
     * value.
     */
    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }
    /**
     * Receives the tapped reply entry through onSuccess. It stays null until setEntityCallBack is
     * called, and while it is null row taps are ignored.
     */
    private TextCallBackListener entityCallBack;
    public void setEntityCallBack(TextCallBackListener entityCallBack) {
        this.entityCallBack = entityCallBack;
    }
}
