/*
 * Feeds an ExpandableListView with space comments as groups and their replies as children. Each
 * comment row shows avatar, name, time, text and like state, and each reply row shows "name:
 * text". Taps go back to the host through three listeners it sets: reply and comment taps pass the
 * comment after its content's screen Y is recorded, and a tap on any reply row passes the group
 * index. The like control posts to the server through OkGo and changes the shared comment object
 * and redraws only after a 200 status. The adapter holds its own list, which setDatas replaces.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.OnGroupExpandedListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

//定义多级的ExpandableListView
public class SpaceCommentExpandListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "IndicatorExpandableList";
    /**
     * Owned by the adapter: the constructor and setDatas copy the entries into it, so later edits
     * to the caller's list are not seen until setDatas is called again.
     */
    private List<SpaceCommentModel> data = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private OnGroupExpandedListener mOnGroupExpandedListener;

    /**
     * Gets the group index when any reply row is tapped, while commentCallBack and replyCallBack
     * below get the comment itself; all three are assigned only through their setters.
     */
    private TextCallBackListener callBack;
    private TextCallBackListener commentCallBack;
    private TextCallBackListener replyCallBack;

    public SpaceCommentExpandListAdapter(Context ctx, List<SpaceCommentModel> list) {
        mContext = ctx;
        this.data.addAll(list);
        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<SpaceCommentModel> list) {
        // Clearing before adding means a refresh never duplicates entries, and the notify makes
        // every visible row rebind.
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnGroupExpandedListener(OnGroupExpandedListener onGroupExpandedListener) {
        mOnGroupExpandedListener = onGroupExpandedListener;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts every reply, even past the third; getChildView hides the extras rather than this
        // count shrinking, so a collapsed group still gets one row per reply.
        return data.get(groupPosition).getReplyComments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getReplyComments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;
        // Views are looked up once per inflated row and taken from the tag when the list recycles
        // convertView, so every field below must be reset on each bind.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_expand_group_comment, parent, false);
            groupViewHolder.line = (View) convertView.findViewById(R.id.edu_i_space_line);
            groupViewHolder.ll_container = (LinearLayout) convertView.findViewById(R.id.edu_i_space_ll_container);
            groupViewHolder.imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            groupViewHolder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_space_content);
            groupViewHolder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_space_name);
            groupViewHolder.tv_good = (TextView) convertView.findViewById(R.id.edu_i_space_good);
            groupViewHolder.imv_reply = (ImageView) convertView.findViewById(R.id.edu_i_space_reply);
            groupViewHolder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_space_time);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        final SpaceCommentModel entity = data.get(groupPosition);
        // The divider is hidden above the first comment only, so the list starts without a line.
        if (groupPosition == 0) {
            groupViewHolder.line.setVisibility(View.GONE);
        } else {
            groupViewHolder.line.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(entity.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), groupViewHolder.imv_photo);
        } else {
            // Clearing the Glide request matters for recycled rows: otherwise the previous
            // comment's avatar, or a load still running for it, could show on this one.
            Glide.clear(groupViewHolder.imv_photo);
            groupViewHolder.imv_photo.setImageDrawable(null);
        }
        // Read on every bind; for the student role the reply button keeps its space (INVISIBLE)
        // but can't be seen or tapped.
        String role = SharedPreferencesUtil.getString(mContext, "ROLE");
        if (TextUtils.equals(role, "ROLE_STUDENT")){
            groupViewHolder.imv_reply.setVisibility(View.INVISIBLE);
        }else {
            groupViewHolder.imv_reply.setVisibility(View.VISIBLE);
        }
        if (entity.getSimpleUserInfo() != null && !TextUtils.isEmpty(entity.getSimpleUserInfo().getName())) {
            groupViewHolder.tv_name.setText(entity.getSimpleUserInfo().getName());
        } else {
            groupViewHolder.tv_name.setText("");
        }
        if (!TextUtils.isEmpty(entity.getCreateDate())) {
            groupViewHolder.tv_time.setText(entity.getCreateDate());
        } else {
            groupViewHolder.tv_time.setText("");
        }
        // Content wins over text, and if both are empty the field is blanked so a recycled row
        // doesn't keep old text.
        if (!TextUtils.isEmpty(entity.getContent())) {
            groupViewHolder.tv_content.setText(entity.getContent());
        } else if (!TextUtils.isEmpty(entity.getText())){
            groupViewHolder.tv_content.setText(entity.getText());
        } else {
            groupViewHolder.tv_content.setText("");
        }
        if (entity.isIfLike()) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good_primary);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            groupViewHolder.tv_good.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            groupViewHolder.tv_good.setCompoundDrawables(drawable, null, null, null);
        }
        // A zero count shows only the icon with no number; for example, 3 likes shows "3".
        if (entity.getLikeCount() != 0) {
            groupViewHolder.tv_good.setText(entity.getLikeCount() + "");
        } else {
            groupViewHolder.tv_good.setText("");
        }

        // Listeners are attached again on every bind so they capture this row's entity, not the
        // one the recycled view showed before.
        setClick(groupViewHolder, entity);

        return convertView;
    }

    /**
     * Wires the four tap targets of a comment row; the listeners capture the holder and the
     * entity.
     */
    private void setClick(final GroupViewHolder groupViewHolder, final SpaceCommentModel entity) {
        groupViewHolder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens that user's space page; when a comment has no visitor id, avatar taps do
                // nothing.
                String id = entity.getVisitorId();
                if (!TextUtils.isEmpty(id)) {
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", id);
                    mContext.startActivity(intent);
                }
            }
        });

        groupViewHolder.imv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the content's on-screen Y coordinate is stored in absoluteX
                int[] position = new int[2];
                groupViewHolder.tv_content.getLocationOnScreen(position);
                entity.setAbsoluteX(position[1]);
                replyCallBack.onSuccess(entity);
            }
        });
        // Tapping the comment body works like the reply button but goes to commentCallBack, again
        // with the content's screen Y recorded first.
        groupViewHolder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] position = new int[2];
                groupViewHolder.tv_content.getLocationOnScreen(position);
                entity.setAbsoluteX(position[1]);
                commentCallBack.onSuccess(entity);
            }
        });
        groupViewHolder.tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped only after the server confirms, and the wanted value picks
                // the request: 1 likes, 0 unlikes.
                if (!entity.isIfLike()) {
                    setGood(entity, 1);
                } else {
                    setGood(entity, 0);
                }

            }
        });
    }

    /**
     * Sends one like or unlike request for a comment. On success it changes the same entity object
     * the list holds, so notifyDataSetChanged shows the new state without a reload. With no
     * network it shows a toast and sends nothing.
     */
    private void setGood(final SpaceCommentModel entity, final int value) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-space.example/api/space/comment/like";
        HttpParams params = new HttpParams();
        params.put("commentId", entity.getId());
        // The user id is read from preferences under "userId", and value is the 1 or 0 chosen in
        // setClick.
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("value", value);
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        boolean error = ConnectUtil.checkError(mContext, body, "");
                        // When checkError reports a problem with the body, the local like state is
                        // left as it was.
                        if (error) {
                            return;
                        }
                        CommonResult commonResult = Convert.fromJson(body, CommonResult.class);
                        if (commonResult != null && commonResult.getStatus() == 200) {
                            // For example, 3 likes and not liked: a tap sends 1, and on status 200
                            // the flag becomes true and the count 4. Tapping again sends 0 and the
                            // count goes back to 3; the count never drops below 0.
                            entity.setIfLike(value == 1);
                            if (value == 1) {
                                entity.setLikeCount(entity.getLikeCount() + 1);
                            } else if (value == 0) {
                                if (entity.getLikeCount() > 0) {
                                    entity.setLikeCount(entity.getLikeCount() - 1);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_expand_child_reply, parent, false);
            // The inflated root is itself the LinearLayout used as container, so hiding it hides
            // the whole reply row.
            childViewHolder.ll_container = (LinearLayout) convertView;
            childViewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.edu_i_expand_child_content);
            childViewHolder.tvMore = (TextView) convertView.findViewById(R.id.edu_i_expand_child_more);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        final SpaceReplyModel entity = data.get(groupPosition).getReplyComments().get(childPosition);
        // Reply label is "name:  content", and falls back to the text field when content is empty.
        if (!TextUtils.isEmpty(entity.getContent())) {
            childViewHolder.tvTitle.setText(entity.getName() + ":  " + entity.getContent());
        } else {
            childViewHolder.tvTitle.setText(entity.getName() + ":  " + entity.getText());
        }
        // Collapsed mode shows at most two replies plus a third row turned into a "view all" line.
        // With 5 replies, rows 0 and 1 show their text, row 2 hides its text and shows the line,
        // and rows 3 and 4 hide their container. The number on the line comes from getReplyCount,
        // not from the list size.
        if (!data.get(groupPosition).isShowAll()) {
            if (childPosition < 2) {
                childViewHolder.ll_container.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle.setVisibility(View.VISIBLE);
                childViewHolder.tvMore.setVisibility(View.GONE);
            } else if (childPosition == 2) {
                childViewHolder.ll_container.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle.setVisibility(View.GONE);
                childViewHolder.tvMore.setVisibility(View.VISIBLE);
                int count = data.get(groupPosition).getReplyCount();
                childViewHolder.tvMore.setText("查看全部" + count + "条回复");
            } else if (childPosition > 2) {
                childViewHolder.ll_container.setVisibility(View.GONE);
            }
        } else {
            // Shown-all mode resets all three views, since a recycled row may have been a hidden
            // or "view all" row.
            childViewHolder.ll_container.setVisibility(View.VISIBLE);
            childViewHolder.tvTitle.setVisibility(View.VISIBLE);
            childViewHolder.tvMore.setVisibility(View.GONE);
        }
        // Every reply row, including the "view all" row, reports only the group index and not
        // which reply was tapped.
        childViewHolder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onSuccess(groupPosition);
            }
        });

        return convertView;
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    public void setCommentCallBack(TextCallBackListener commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    public void setReplyCallBack(TextCallBackListener replyCallBack) {
        this.replyCallBack = replyCallBack;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Besides logging, passes the expand on to the listener if one was set; collapses are only
        // logged.
        Log.d(TAG, "onGroupExpanded() called with: groupPosition = [" + groupPosition + "]");
        if (mOnGroupExpandedListener != null) {
            mOnGroupExpandedListener.onGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        Log.d(TAG, "onGroupCollapsed() called with: groupPosition = [" + groupPosition + "]");
    }

    /**
     * Caches a row's views; an instance is stored as the view tag in getGroupView, and
     * ChildViewHolder is used the same way in getChildView.
     */
    private static class GroupViewHolder {
        View line;
        LinearLayout ll_container;
        CircleImageView imv_photo;
        TextView tv_name, tv_time, tv_good, tv_content;
        ImageView imv_reply;
    }

    private static class ChildViewHolder {
        TextView tvTitle, tvMore;
        LinearLayout ll_container;
    }

}
