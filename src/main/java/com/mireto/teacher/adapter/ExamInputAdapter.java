/*
 * Lets the teacher type each student's exam score into a list of edit boxes and writes the typed
 * values back into the row objects. getView shows the current score. A TextWatcher attached once
 * per inflated view saves edits to the row whose position sits in the EditText's tag. The tag is
 * cleared while the adapter sets the text itself, so binding does not write over a score, and it
 * is set again afterwards. The caller reads the scores back from the same CheckEntity objects.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class ExamInputAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<CheckEntity> data = new ArrayList<CheckEntity>();

    public ExamInputAdapter(Context ctx, List<CheckEntity> list) {
        this.mContext = ctx;
        data.addAll(list);

        inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<CheckEntity> list) {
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
            convertView = inflater.inflate(R.layout.edu_i_exam_input, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_name);
            holder.et_score = (EditText) convertView.findViewById(R.id.edu_i_et_score);
            //输入的分数写回该行数据（行号记在输入框的tag上）
            final EditText et_score = holder.et_score;
            // The watcher is added only when the view is inflated, so a recycled view keeps one
            // watcher that follows the current tag, not the position it was created for.
            et_score.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A null tag means the text is being set by getView rather than typed, so
                    // nothing is saved.
                    if (et_score.getTag() == null) {
                        return;
                    }
                    // Input that is not a number, such as an empty box or 缺考, throws; the
                    // exception is printed and the saved score stays unchanged. Typing "92.5"
                    // stores 92.5.
                    try {
                        data.get((Integer) et_score.getTag()).setScore(Float.parseFloat(s.toString()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final CheckEntity entity = data.get(position);

        SpaceUtil.initText(holder.tv_name, entity.getName());

        // Clearing the tag first stops the setText calls below from being saved into data.
        holder.et_score.setTag(null);
        // A score of exactly 0 is shown as 缺考. Other scores are cut to whole numbers for display,
        // so 87.5 shows as "87", and the stored 87.5 stays until the box is edited.
        if (entity.getScore() == 0f) {
            holder.et_score.setText("缺考");
            holder.et_score.setTextColor(ContextCompat.getColor(mContext, R.color.subPink));
        } else {
            holder.et_score.setText(String.valueOf((int)entity.getScore()));
            holder.et_score.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
        }

        // From here on, edits in this box are saved to this position's entity.
        holder.et_score.setTag(position);
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.edu_photo));
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView tv_name;
        EditText et_score;
    }
}
