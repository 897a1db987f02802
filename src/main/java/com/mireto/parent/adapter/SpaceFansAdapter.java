/*
 * Shows a list of users in a RecyclerView, each with avatar, name and a follow control whose state
 * comes from the entry's type. When the list is empty, a single placeholder row is shown instead,
 * and its loading look is taken from setShowLoading when it binds. Follow and cancel taps hand the
 * entry to listeners set by the host, which do the actual work. Avatar taps open that user's space
 * page.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SpaceFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type used only for the empty placeholder; regular rows get RecyclerView's default type
     * 0, so the two can't clash.
     */
    private static final int VIEW_TYPE = -1;
    private List<AttentionEntity> mDatas = new ArrayList<>();
    private Context mContext;
    private TextCallBackListener cancleCallBack;
    private TextCallBackListener AttenCallBack;
    private boolean showLoading;

    public SpaceFansAdapter(Context _context, List<AttentionEntity> list) {
        mContext = _context;
        this.mDatas.addAll(list);
    }

    public void setDatas(List<AttentionEntity> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one item when empty so the placeholder row has a slot; for example, 0 entries
        // gives 1 and 4 entries gives 4.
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
        // Placeholder rows and user rows use different layouts and holders, and onBindViewHolder
        // chooses its path by holder class.
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        }
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.edu_i_attention, parent, false);
        MyHolder viewHolder = new MyHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final AttentionEntity entity = mDatas.get(position);
            if (!TextUtils.isEmpty(entity.getName())) {
                holder.tv_name.setText(entity.getName());
            } else {
                holder.tv_name.setText("");
            }
            // With no URL the default photo is set directly, so a recycled row does not keep the
            // previous user's avatar.
            if (!TextUtils.isEmpty(entity.getHeadUrl())) {
                GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), holder.imv_photo, R.mipmap.edu_photo);
            } else {
                holder.imv_photo.setImageResource(R.mipmap.edu_photo);
            }
            // Type picks the control: 0 and 3 show the follow button, 1 shows the gray "已关注"
            // label, 2 shows the gray "互相关注" label, and any other value hides both. Each branch
            // sets both views because the holder may be recycled.
            if (entity.getType() == 0) {
                holder.tv_setAttention.setVisibility(View.VISIBLE);
                holder.tv_attention.setVisibility(View.GONE);
            } else if (entity.getType() == 1) {
                holder.tv_setAttention.setVisibility(View.GONE);
                holder.tv_attention.setVisibility(View.VISIBLE);
                holder.tv_attention.setText("已关注");
                holder.tv_attention.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_gray_line));
                holder.tv_attention.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
            } else if (entity.getType() == 2) {
                holder.tv_setAttention.setVisibility(View.GONE);
                holder.tv_attention.setVisibility(View.VISIBLE);
                holder.tv_attention.setText("互相关注");
                holder.tv_attention.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_gray_line));
                holder.tv_attention.setTextColor(ContextCompat.getColor(mContext, R.color.fontHind));
            } else if (entity.getType() == 3) {
                holder.tv_setAttention.setVisibility(View.VISIBLE);
                holder.tv_attention.setVisibility(View.GONE);
            } else {
                holder.tv_setAttention.setVisibility(View.GONE);
                holder.tv_attention.setVisibility(View.GONE);
            }
            // Checked after the type switch, so the row for the logged-in user never shows a
            // follow control, whatever its type.
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            if (TextUtils.equals(entity.getId(), userId)) {
                holder.tv_setAttention.setVisibility(View.GONE);
                holder.tv_attention.setVisibility(View.GONE);
            }
            setClick(holder, entity);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // showLoading is read only here, so a change takes effect the next time the
            // placeholder is bound.
            holder.InitLoad(mContext, showLoading);
        }
    }

    private void setClick(MyHolder holder, final AttentionEntity entity) {
        holder.tv_setAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AttenCallBack != null) {
                    AttenCallBack.onSuccess(entity);
                }
                // The toast shows on every tap, whether or not a listener is set.
                ToastUtil.showShortToast("关注");
            }
        });
        holder.tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the followed label (types 1 and 2) passes the entry to cancleCallBack if
                // one is set.
                if (cancleCallBack != null) {
                    cancleCallBack.onSuccess(entity);
                }
            }
        });
        holder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = entity.getId();
                if (!TextUtils.isEmpty(id)) {
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", id);
                    // NEW_TASK lets the start succeed when mContext is not an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public void setCancleCallBack(TextCallBackListener cancleCallBack) {
        this.cancleCallBack = cancleCallBack;
    }

    public void setAttenCallBack(TextCallBackListener attenCallBack) {
        AttenCallBack = attenCallBack;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        CircleImageView imv_photo;
        TextView tv_name, tv_setAttention, tv_attention;

        /**
         * Looks up the four row views once per inflated row, for reuse on every later bind.
         */
        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_bookname);
            tv_setAttention = (TextView) convertView.findViewById(R.id.edu_i_bt_setdefault);
            tv_attention = (TextView) convertView.findViewById(R.id.edu_i_bt_default);
            imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
        }
    }
}
