/*
 * Shows a list of class members, each with a name, a default photo, an add button and a
 * first-letter heading, and lets the user mark members as added. The adapter keeps its own list,
 * filled by the constructor or replaced by setDatas. getView builds or reuses a row, then sets
 * every part from the member at that position. A button click flips the member's added flag and
 * redraws the whole list, so the button text and style follow that flag.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.entity.ClassMemberEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:班级成员添加数据适配器
 */

public class AddClassMembersAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * addAll copies only references, so toggling the added flag here also changes the entities the
     * caller passed in.
     */
    private List<ClassMemberEntity> data = new ArrayList<>();
    private LayoutInflater inflater;

    public AddClassMembersAdapter(Context context, List<ClassMemberEntity> members) {
        mContext = context;
        data.addAll(members);

        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<ClassMemberEntity> members){
        data.clear();
        data.addAll(members);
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
        // The holder is built only for a new row; a recycled row keeps its holder in the view tag.
        if(convertView == null){
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_class_member,null);

            holder.photo = convertView.findViewById(R.id.edu_i_imv_photo);
            holder.btn_add = convertView.findViewById(R.id.edu_i_btn_add);
            holder.tv_name = convertView.findViewById(R.id.edu_i_member_name);
            holder.tv_word = convertView.findViewById(R.id.edu_i_tv_word);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final ClassMemberEntity entity = data.get(position);
        SpaceUtil.initText(holder.tv_name, entity.getName());

        // Each branch sets text, colour and background, because a recycled row may still show the
        // other state.
        holder.btn_add.setVisibility(View.VISIBLE);
        if(entity.isAdd()){ //已添加
            holder.btn_add.setText("已添加");
            holder.btn_add.setTextColor(ContextCompat.getColor(mContext,R.color.fontHind));
            holder.btn_add.setBackgroundResource(R.drawable.edu_btn_light_bg);
        }else {
            holder.btn_add.setText("添加");
            TypedArray typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.colorPrimary,R.attr.appbglight});
            // If the theme does not define colorPrimary, the text falls back to opaque green,
            // 0xFF00FF00.
            int colorPrimary = typedArray.getColor(0,0xFF00FF00);
            holder.btn_add.setTextColor(colorPrimary);
            typedArray.recycle();
            holder.btn_add.setBackgroundResource(R.drawable.edu_btn_primary_bg);
        }

        final String word = entity.getHeaderWord();
        // An empty or null header word clears the old text left on a recycled row.
        if(!TextUtils.isEmpty(entity.getHeaderWord())){
            holder.tv_word.setText(word);
        }else {
            holder.tv_word.setText("");
        }
        // A heading shows on the first row and wherever a row's word differs from the row above.
        // For words A, A, B, only rows 0 and 2 show a heading, so grouping relies on the list
        // being sorted by that word.
        if(position == 0){
            holder.tv_word.setVisibility(View.VISIBLE);
        }else {
            String lastWord = data.get(position - 1).getHeaderWord();
            if(TextUtils.equals(word, lastWord)){
                holder.tv_word.setVisibility(View.GONE);
            }else {
                holder.tv_word.setVisibility(View.VISIBLE);
            }
        }

        holder.btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking again undoes the add. The full refresh re-runs getView, which restyles
                // the button.
                entity.setAdd(!entity.isAdd());
                notifyDataSetChanged();
            }
        });


        // Every row gets the same default photo; the member's own image is never loaded here.
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.edu_photo));

        return convertView;
    }

    class ViewHolder{
        ImageView photo;//头像
        TextView tv_word;//首字母
        TextView tv_name;//成员名称
        Button btn_add;//添加按键
    }
}
