/*
 * Shows class members in a list grouped under header letters and lets the teacher tick members by
 * tapping rows. Each tap flips the member's check flag and adjusts a running count. It then writes
 * that count into the confirm button passed in by the caller and redraws, so the tick icons follow
 * the flags. The check flags live on the member objects themselves, and the caller can read the
 * selection from those same objects.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.entity.ClassMemberEntity;

import java.util.ArrayList;
import java.util.List;

public class ClassMembersAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<ClassMemberEntity> data = new ArrayList<ClassMemberEntity>();
    /**
     * This confirm button belongs to the caller; its text is rewritten with the running count on
     * every tap.
     */
    private TextView tv_right;
    /**
     * Counts the ticks and unticks made through this adapter's taps since it was built. Members
     * already checked when handed in are not counted, and setDatas leaves this value as it is.
     */
    private int total = 0;

    public ClassMembersAdapter(Context ctx, List<ClassMemberEntity> list, TextView tv_right) {
        this.mContext = ctx;
        data.addAll(list);

        inflater = LayoutInflater.from(ctx);

        this.tv_right = tv_right;
    }

    public void setDatas(List<ClassMemberEntity> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //使用ViewHolder加速
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_class_member, null);
            // The item layout's root must be a LinearLayout, since the root view itself is cast
            // and used as the tap target.
            holder.linearLayout = (LinearLayout) convertView;
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.imv_check = (ImageView) convertView.findViewById(R.id.edu_i_imv_check);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_member_name);
            holder.tv_word = (TextView) convertView.findViewById(R.id.edu_i_tv_word);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final ClassMemberEntity entity = data.get(position);

        // An empty name clears the view's current text.
        SpaceUtil.initText(holder.tv_name, entity.getName());

        if (entity.isCheck()) {
            holder.imv_check.setVisibility(View.VISIBLE);
        } else {
            holder.imv_check.setVisibility(View.GONE);
        }

        String word = entity.getHeaderWord();
        if (!TextUtils.isEmpty(entity.getHeaderWord())) {
            holder.tv_word.setText(word);
        } else {
            holder.tv_word.setText("");
        }

        // A header letter shows only on the first row and wherever it differs from the row above.
        // So letters appear once per run only when the list is grouped by letter: the words A, A,
        // B show A on row 0, hide it on row 1 and show B on row 2. TextUtils.equals treats two
        // nulls as equal.
        if (position == 0) {
            holder.tv_word.setVisibility(View.VISIBLE);
        } else {
            String headerWord = data.get(position - 1).getHeaderWord();

            if (TextUtils.equals(word, headerWord)) {
                holder.tv_word.setVisibility(View.GONE);
            } else {
                holder.tv_word.setVisibility(View.VISIBLE);
            }
        }
        // Every row gets the same default photo; nothing is loaded from the member.
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.edu_photo));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the model, not on the view, so the redraw below shows the
                // tick from the data.
                entity.setCheck(!entity.isCheck());
                if (entity.isCheck()) {
                    total++;
                } else {
                    total--;
                }
                tv_right.setText("确定(" + String.valueOf(total) + ")");
                // A redraw is needed because the tick icon's visibility is only set in getView.
                ClassMembersAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        ImageView photo;
        ImageView imv_check;
        TextView tv_name;
        TextView tv_word;
    }
}
