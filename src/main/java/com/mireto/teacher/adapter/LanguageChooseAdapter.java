/*
 * Lists a book's table of contents from BookContent rows. Level 1 is bold; level 2 is numbered
 * from its position; each level beyond the first is indented 15dp. The right column shows the
 * question count. When any questions are selected, the selected count is prefixed and the text is
 * green.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.teacher.entity.BookContent;

import java.util.List;

/**
 * 教材目录：单元（一级）加粗，课（二级）带序号，更深层级缩进；右侧为题目数与已选题数
 */
public class LanguageChooseAdapter extends ListBaseAdapter<BookContent> {

    public LanguageChooseAdapter(Context context, List<BookContent> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tea_i_text_check, parent, false);
            holder.tv_name = convertView.findViewById(R.id.tea_i_text);
            holder.tv_count = convertView.findViewById(R.id.tea_i_text_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookContent book = datas.get(position);
        // A null level counts as level 1.
        int level = book.getLevel() == null ? 1 : book.getLevel();
        float density = mContext.getResources().getDisplayMetrics().density;
        // The indent is (level − 1) × 15dp converted to pixels; for example, level 3 at density 2
        // gives 60px. Math.max keeps a level of 0 or less at no indent.
        holder.tv_name.setPadding((int) (Math.max(0, level - 1) * 15 * density), 0, 0, 0);
        if (level == 1) {
            holder.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.tv_name.setText(book.getName());
        } else {
            holder.tv_name.setTypeface(Typeface.DEFAULT);
            // Only level-2 entries with a positive position get a number prefix; for example,
            // position 3 and name "Lesson" show "3.Lesson".
            if (level == 2 && book.getPosition() > 0) {
                holder.tv_name.setText(book.getPosition() + "." + book.getName());
            } else {
                holder.tv_name.setText(book.getName());
            }
        }
        // A count of 12 with 4 selected shows "已选4/12题" in green. With none selected it shows
        // "12题" in grey. A count of 0 or less clears the text.
        if (book.getCount() > 0) {
            String str = book.getCount() + "题";
            if (book.getCheckNum() > 0) {
                str = "已选" + book.getCheckNum() + "/" + str;
                holder.tv_count.setTextColor(Color.parseColor("#2BB673"));
            } else {
                holder.tv_count.setTextColor(Color.parseColor("#999999"));
            }
            holder.tv_count.setText(str);
        } else {
            holder.tv_count.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_count;
    }
}
