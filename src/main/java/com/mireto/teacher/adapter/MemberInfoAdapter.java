/*
 * Lists the members of a class, both students and parents, as rows with a default photo, the name
 * and contact fields. Each row is inflated once and reused through a ViewHolder kept in its tag,
 * and setDatas replaces the internal copy and redraws. The role decides which fields are visible.
 * initLinear fills the phone, QQ and email text and blanks any that are missing, so recycled rows
 * do not keep old values.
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
import com.mireto.teacher.entity.StudentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 学员信息列表
 */
public class MemberInfoAdapter extends BaseAdapter {
    private List<StudentInfo> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;

    private int total = 0;

    public MemberInfoAdapter(Context ctx, List<StudentInfo> list){
        this.mContext = ctx;
        this.data.addAll(list) ;
        this.inflater = LayoutInflater.from(ctx);
    }
    public void setDatas(List<StudentInfo> list){
        this.data.clear();
        this.data.addAll(list);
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
        // Ids are list positions, not member ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_member_info, null);
            // The layout root is cast to LinearLayout, so edu_i_member_info must keep a
            // LinearLayout root.
            holder.linearLayout = (LinearLayout) convertView;
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_member_name);

            holder.tv_nick = (TextView) convertView.findViewById(R.id.edu_i_member_nick);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.edu_i_member_phone);
            holder.tv_qq = (TextView) convertView.findViewById(R.id.edu_i_member_qq);
            holder.tv_email = (TextView) convertView.findViewById(R.id.edu_i_member_email);

            holder.ll_email = (LinearLayout) convertView.findViewById(R.id.edu_i_member_ll_email);
            holder.ll_phone = (LinearLayout) convertView.findViewById(R.id.edu_i_member_ll_phone);
            holder.ll_qq = (LinearLayout) convertView.findViewById(R.id.edu_i_member_ll_qq);

            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        StudentInfo entity = data.get(position);
        //设置布局可见
        if(TextUtils.equals(entity.getRoleEnName(), "ROLE_STUDENT") ){
            //学生
            holder.tv_nick.setVisibility(View.GONE);
            holder.ll_qq.setVisibility(View.GONE);
            holder.ll_email.setVisibility(View.GONE);
        }else {
            //家长
            holder.tv_nick.setVisibility(View.VISIBLE);
            holder.ll_qq.setVisibility(View.VISIBLE);
            holder.ll_email.setVisibility(View.VISIBLE);
        }
        //设置标签
        if(!TextUtils.isEmpty(entity.getName())){
            holder.tv_name.setText(entity.getName());
        }else {
            holder.tv_name.setText("");
        }
        if(!TextUtils.isEmpty(entity.getRelation())){
            // Relation values map to labels: "mother" to 妈妈, "father" to 爸爸 and "other" to 其他. An
            // empty relation clears the label.
            if(TextUtils.equals(entity.getRelation(), "mother")){
                holder.tv_nick.setText("妈妈");
            }else if(TextUtils.equals(entity.getRelation(), "father")){
                holder.tv_nick.setText("爸爸");
            }else if(TextUtils.equals(entity.getRelation(), "other")){
                holder.tv_nick.setText("其他");
            }

        }else {
            holder.tv_nick.setText("");
        }

        // The phone row stays visible for every role; only its text changes.
        initLinear(entity.getMobile(), holder.ll_phone, holder.tv_phone);
        initLinear(entity.getQq(), holder.ll_qq, holder.tv_qq);
        initLinear(entity.getEmail(), holder.ll_email, holder.tv_email);

        // Every member gets the same default photo.
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.edu_photo));

        return convertView;
    }
    /**
     * Writes value into textView, or an empty string when value is null or empty. For example, a
     * parent with no QQ gets a blank QQ field rather than the previous row's number.
     */
    private void initLinear(String value, LinearLayout ll, TextView textView){
        if(!TextUtils.isEmpty(value)){
            textView.setText(value);
        }else {
            textView.setText("");
        }
    }

    class ViewHolder{
        ImageView photo;
        TextView tv_name;

        TextView tv_nick;
        TextView tv_qq;
        TextView tv_phone;
        TextView tv_email;

        LinearLayout ll_qq;
        LinearLayout ll_phone;
        LinearLayout ll_email;

        LinearLayout linearLayout;
    }
}
