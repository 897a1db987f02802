/*
 * Shows wrong-question entries in a ListView, each with a numbered type name, the question text
 * and a wrong count. The text view uses ClickableMovementMethod so spans in it respond to touches.
 * Both the row and the text report the tapped position to a TextCallBackListener set through
 * setCallback. Rows are recycled through a tagged ViewHolder and rebound in wrapView.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.student.entity.WrongQueModel;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class WrongListAdapter extends BaseAdapter {
    private Context mContext;
    private List<WrongQueModel> datas = new ArrayList<>();
    /**
     * May be null, in which case taps do nothing. It can be set at any time, because the listeners
     * read this field when a tap happens.
     */
    private TextCallBackListener callback;
    private LayoutInflater inflater;

    public WrongListAdapter(Context context, List<WrongQueModel> datas) {
        mContext = context;
        this.datas.addAll(datas);
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<WrongQueModel> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.edu_i_wrong_list, null);

            holder.linearLayout = (LinearLayout) convertView;

            holder.tv_typeName = (TextView) convertView.findViewById(R.id.edu_i_wrong_typename);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_wrong_content);
            holder.tv_count = (TextView) convertView.findViewById(R.id.edu_i_wrong_count);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        wrapView(i, holder);
        return convertView;
    }

    private void wrapView(final int i, final ViewHolder holder) {
        WrongQueModel model = datas.get(i);

        if (!TextUtils.isEmpty(model.getTypeName())) {
            // Numbering is 1-based from the position. Position 0 with type name X reads 1.X, and
            // without a type name it reads just 1.
            holder.tv_typeName.setText(String.valueOf(i + 1) + "." + model.getTypeName());
        } else {
            holder.tv_typeName.setText(String.valueOf(i + 1) + ".");
        }

        // The span string is preferred over plain content. If both are empty, the text is
        // cleared.
        if (!TextUtils.isEmpty(model.getSpanString())) {
            holder.tv_content.setText(model.getSpanString());
        } else {
            if (!TextUtils.isEmpty(model.getContent())) {
                holder.tv_content.setText(model.getContent());
            } else {
                holder.tv_content.setText("");
            }
        }

        // The text click listener casts this movement method back to ClickableMovementMethod, so
        // the two must stay paired.
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());

        // The wrong count is only written when stats are present, and cleared otherwise.
        if (model.getStats() != null) {
            holder.tv_count.setText("错误次数：" + model.getStats().getCommittedQaWrongCount());
        } else {
            holder.tv_count.setText("");
        }


        //点击区域
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners are replaced on every bind, so i is the position this row now
                // shows, not the one it had before recycling.
                if (callback != null) {
                    callback.onSuccess(i);
                }
            }
        });

        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the text fires the callback only when the movement method's isFlag() is
                // false. When it is true, the callback is skipped for that tap.
                boolean isFlag = ((ClickableMovementMethod) holder.tv_content.getMovementMethod()).isFlag();

                if (!isFlag) {
                    if (callback != null) {
                        callback.onSuccess(i);
                    }

                }
            }
        });

    }

    /**
     * Replaces any earlier listener without notifying anything. The click handlers read this field
     * when a tap happens.
     */
    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView tv_typeName, tv_content, tv_count;
    }
}
