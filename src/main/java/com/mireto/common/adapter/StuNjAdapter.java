/*
 * Shows TestNjClass entries as rows, each with a title, a checkbox and a nested list of
 * TestNjChild classes, plus one placeholder row while the list is empty. Every row holder owns its
 * own StuNjChildAdapter. onBindViewHolder feeds that adapter the row's class list, or an empty
 * list when it is null, and when the list is non-null also tells it whether the row is last. A tap
 * on the row sends its TestNjClass to the listener. Taps inside the nested list come back through
 * the child adapter's callback and are forwarded only when they carry a TestNjChild.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;

import java.util.ArrayList;
import java.util.List;

public class StuNjAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Copied in by the constructor and setDatas; each entry may carry a null class list.
     */
    private List<TestNjClass> mDatas = new ArrayList<>();
    private static final int VIEW_TYPE = -1;
    private TextCallBackListener callBcak;
    private boolean showLoading;

    public StuNjAdapter(Context mContext, List<TestNjClass> mDatas) {
        this.mContext = mContext;
        this.mDatas.addAll(mDatas);
    }

    public void setDatas(List<TestNjClass> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One placeholder row when empty, otherwise one row per TestNjClass.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            MyEmptyHolder holder = new MyEmptyHolder(view);
            return holder;
        }
        view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_stu_nj, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Holder type, not position, picks the branch, since the placeholder sits at position 0 of
        // an empty list.
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            TestNjClass model = mDatas.get(i);
            //标题
            SpaceUtil.initText(holder.tv_title, model.getName());
            //班级
            if (null != model.getClasslist()) {
                // Each holder's child adapter is reused across rows, so its data is replaced on
                // every bind.
                holder.adapter.setDatas(model.getClasslist());
                //是否为最后一个控制下边线
                if (i == mDatas.size() - 1) {
                    //列表为空
                    if (model.getClasslist().isEmpty()) {
                        // Last row with no classes: the underline drawable is swapped for plain
                        // white.
                        holder.ll_parent.setBackground(null);
                        holder.ll_parent.setBackgroundColor(0xffffffff);
                    } else {
                        //列表不为空,控制下划线
                        holder.ll_parent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_underline_bg));
                        // Last row with classes keeps its underline and passes true to the child
                        // adapter's setLast.
                        holder.adapter.setLast(true);
                    }
                } else {
                    holder.ll_parent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_underline_bg));
                    // Reset to false because a recycled holder may have been the last row earlier.
                    holder.adapter.setLast(false);
                }
            }else{
                // A null class list binds as empty so the reused child adapter drops the previous
                // row's classes.
                holder.adapter.setDatas(new ArrayList<TestNjChild>());
                //是否为最后一个控制下边线
                if (i == mDatas.size() - 1) {
                    // Without classes, only the row's own underline depends on being last.
                    holder.ll_parent.setBackground(null);
                    holder.ll_parent.setBackgroundColor(0xffffffff);
                } else {
                    holder.ll_parent.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_underline_bg));
                }
            }
            //选中
            holder.checkBox.setChecked(model.isCheck());
            //点击
            setClick(holder, model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    /**
     * Both listeners are replaced on every bind: the row listener captures this model, and the
     * inner one forwards child taps to callBcak, which is read at tap time.
     */
    private void setClick(final MyHolder holder, final TestNjClass model) {
        //点击
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBcak) {
                    callBcak.onSuccess(model);
                }
            }
        });

        //班级点击
        holder.adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Objects of any other type coming from the child adapter are dropped.
                if(o instanceof TestNjChild){
                    TestNjChild child = (TestNjChild) o;
                    if (null != callBcak) {
                        callBcak.onSuccess(child);
                    }
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // Only turning loading off redraws.
        if(!showLoading){
            notifyDataSetChanged();
        }
    }

    /**
     * Each holder builds its nested RecyclerView, layout manager and StuNjChildAdapter once, so
     * binds only swap data.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout,ll_parent;
        TextView tv_title;
        RecyclerView rv_child;
        StuNjChildAdapter adapter;
        CheckBox checkBox;

        public MyHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            ll_parent = (LinearLayout) itemView.findViewById(R.id.edu_i_ll_lineaer);
            tv_title = (TextView) itemView.findViewById(R.id.edu_v_tv_left);
            checkBox = (CheckBox) itemView.findViewById(R.id.edu_i_file_checkbox);
            //班级列表
            rv_child = (RecyclerView) itemView.findViewById(R.id.edu_v_rv_child);
            rv_child.setLayoutManager(new LinearLayoutManager(mContext));
            adapter = new StuNjChildAdapter(mContext);
            rv_child.setAdapter(adapter);
        }
    }
}
