/*
 * Drives a RecyclerView of textbook configurations. Each ConfigureBook becomes either a
 * subject-and-book row or, when it has no book tag, a prompt row that runs the PopCallBack. An
 * empty list still yields one row: a placeholder that shows a loading state, an empty message or a
 * prompt, depending on setShowLoading and setGoToStr. When modify is set by the three-argument
 * constructor, book rows show a right arrow and pass their entity to the TextCallBackListener on
 * tap. The setters for callbacks, loading and prompt text only store values, so they take effect
 * on the next bind, such as after setDatas.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材版本adapter
 */
public class MatelistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    /**
     * Type for the empty placeholder; -1 keeps it apart from the book-row type 0 returned by the
     * base class and from ADD_VIEW_TYPE.
     */
    private static final int VIEW_TYPE = -1;
    private static final int ADD_VIEW_TYPE = 2;
    private List<ConfigureBook> mDatas = new ArrayList<>();
    private boolean modify;

    private PopCallBack callBack;
    private TextCallBackListener modifyCallBack;

    private boolean showLoading;
    /**
     * Prompt text for both the go-to row and the empty placeholder; when it is empty or null, the
     * placeholder shows its plain empty message instead.
     */
    private String GoToStr;

    public MatelistAdapter(Context context, List<ConfigureBook> datas){
        this.mContext = context;
        this.mDatas.addAll(datas);
    }
    public MatelistAdapter(Context context, List<ConfigureBook> datas, boolean modify){
        this.mContext = context;
        this.mDatas.addAll(datas);
        this.modify = modify;
    }
    public void setDatas(List<ConfigureBook> list){
        this.mDatas.clear();
        this.mDatas.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row has a slot: 0 books gives 1 row, 3
        // books give 3 rows.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    //type 类型
    @Override
    public int getItemViewType(int position) {
        //没有数据时显示空布局
        if(mDatas.size() <=0){
            return VIEW_TYPE;
        }
        // A book with no book tag stands for the add entry and gets the go-to layout.
        if(mDatas.get(position).getBookTag() == null){
            return ADD_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            MyEmptyHolder holder = new MyEmptyHolder(view);
            return holder;
        } else if (ADD_VIEW_TYPE == viewType) {
            //添加
            View view = inflater.inflate(R.layout.edu_v_mate_goto, parent, false);
            MyGoHolder holder = new MyGoHolder(view);
            return holder;
        }

        // Any other type, that is a regular book, gets the list-item layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_mate_list, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof MyHolder){
            MyHolder holder = (MyHolder) viewHolder;
            final ConfigureBook entity = mDatas.get(position);
            wrapView(holder, entity);
        }else if(viewHolder instanceof MyGoHolder){
            MyGoHolder holder = (MyGoHolder) viewHolder;
            // Shows the prompt text and, when tapped, runs the PopCallBack if one is set.
            holder.tv_goto.setText(GoToStr);
            holder.tv_goto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callBack != null){
                        callBack.onSuccess();
                    }
                }
            });
        }else if(viewHolder instanceof MyEmptyHolder){
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // While loading, only the progress area is visible. Afterwards the row shows either
            // the empty text or, when prompt text is set, a tappable go button.
            if(showLoading){
                holder.ll_loading.setVisibility(View.VISIBLE);
                holder.tv_empty.setVisibility(View.GONE);
                holder.tv_go.setVisibility(View.GONE);
            }else {
                holder.ll_loading.setVisibility(View.GONE);
                if(TextUtils.isEmpty(GoToStr)){
                    holder.tv_empty.setVisibility(View.VISIBLE);
                    holder.tv_go.setVisibility(View.GONE);
                }else {
                    holder.tv_empty.setVisibility(View.GONE);
                    holder.tv_go.setVisibility(View.VISIBLE);
                    holder.tv_go.setText(GoToStr);

                    holder.tv_go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(callBack != null){
                                callBack.onSuccess();
                            }
                        }
                    });
                }
            }
        }
    }

    private void wrapView(MyHolder holder, final ConfigureBook entity) {
        if(entity.getSubjectTag() != null){
            if(!TextUtils.isEmpty(entity.getSubjectTag().getName())){
                // Only the first character of the subject name is shown, so "数学" becomes "数"; the
                // isEmpty check above keeps substring(0,1) from failing on an empty name.
                String str = entity.getSubjectTag().getName().substring(0,1);
                holder.tv_subject.setText(str);
            }else {
                holder.tv_subject.setText("");
            }
        }else {
            holder.tv_subject.setText("");
        }

        if(entity.getBookTag() != null){
            SpaceUtil.initText(holder.tv_book,entity.getBookTag().getName());
        }else {
            holder.tv_book.setText("");
        }
        // In modify mode the whole row is tappable and reports this entity; the arrow's visibility
        // follows the same flag.
        if(modify){
            holder.imv_right.setVisibility(View.VISIBLE);
            holder.contain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(modifyCallBack != null){
                        modifyCallBack.onSuccess(entity);
                    }
                }
            });
        }else {
            holder.imv_right.setVisibility(View.GONE);
        }
    }


    public void setCallBack(PopCallBack callBack){
        this.callBack = callBack;
    }

    public void setModifyCallBack(TextCallBackListener modifyCallBack){
        this.modifyCallBack = modifyCallBack;
    }

    public void setShowLoading(boolean showLoading){
        this.showLoading = showLoading;
    }
    public void setGoToStr(String goToStr){
        this.GoToStr = goToStr;
    }

    class MyHolder extends RecyclerView.ViewHolder{
        TextView tv_subject;
        TextView tv_book;
        ImageView imv_right;
        LinearLayout contain;
        public MyHolder(View convertView) {
            super(convertView);
            // The root of edu_i_mate_list is cast to LinearLayout, so that layout's root must stay
            // a LinearLayout.
            contain = (LinearLayout) convertView;
            tv_subject = (TextView) convertView.findViewById(R.id.edu_f_tv_subject);
            tv_book = (TextView) convertView.findViewById(R.id.edu_f_tv_mate);
            imv_right = (ImageView) itemView.findViewById(R.id.edu_i_mate_imv_right);
        }
    }
    class MyGoHolder extends RecyclerView.ViewHolder{
        TextView tv_goto;
        public MyGoHolder(View itemView) {
            super(itemView);
            tv_goto = (TextView) itemView.findViewById(R.id.edu_f_space_tv_go);
        }
    }
}
