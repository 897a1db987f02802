/*
 * Binds chapter entries to rows styled by level, each with a question count and a check icon, and
 * reports a tapped row's BookContent through TextCallBackListener.onSuccess. The callback field is
 * read at click time, so setCallBack works whether it is called before or after the list is shown.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;

import java.util.List;

/**
 * 教材目录（章节）列表：一级为单元标题，二级前加序号，三级以下缩进；点选后回调该章节
 */
public class StuCBookAdapter extends ListBaseAdapter<BookContent> {
    private TextCallBackListener callBack;

    public StuCBookAdapter(Context context, List<BookContent> datas) {
        super(context, datas);
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.stu_i_cbook, viewGroup, false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.stu_i_cbook_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.stu_i_cbook_count);
            holder.imv_check = (ImageView) convertView.findViewById(R.id.stu_i_cbook_check);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        final BookContent book = datas.get(i);
        // getLevel returns a boxed value. Null is treated as level 1, so unboxing it cannot throw.
        int level = book.getLevel() == null ? 1 : book.getLevel();
        // 按层级缩进
        holder.tv_name.setPadding(DensityUtil.dip2px(mContext, 16 * level), 0, 0, 0);
        // Left padding is 16dp per level, so level 3 starts 48dp in. Level 2 puts the position and
        // a dot in front, so position 2 with name Unit shows 2.Unit. Any level other than 1 or 2
        // takes the plain-name branch. The typeface is set in every branch because a recycled row
        // keeps its last one.
        if (level == 1) {
            holder.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tv_name.setText(book.getName());
        } else if (level == 2) {
            holder.tv_name.setTypeface(Typeface.DEFAULT);
            holder.tv_name.setText(book.getPosition() + "." + book.getName());
        } else {
            holder.tv_name.setTypeface(Typeface.DEFAULT);
            holder.tv_name.setText(book.getName());
        }
        // String concatenation joins the count and 题, so a count of 5 shows 5题.
        holder.tv_count.setText(book.getCount() + "题");
        holder.imv_check.setImageResource(book.isCheck() ? R.mipmap.edu_check_green : R.mipmap.edu_checkbox_empty);

        // A new listener is set on each bind, so a recycled row reports the item it shows now, not
        // its earlier one. With no callback set, a tap does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onSuccess(book);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_count;
        ImageView imv_check;
    }
}
