/*
 * Shows the answer-card entries for one question as a RecyclerView, using a different row layout
 * for each question kind. The kind comes from each entry's status: 1 single choice, 2 fill-in
 * blank, 5 true/false, 6 multiple choice. Single and multiple choice share one holder. An empty
 * list still shows one subjective-question row. Check clicks change the entities' check flags and
 * refresh the whole list. Delete clicks only hand the entity to the listener set by
 * setDelCallback, and the shown list changes only through setDatas.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class AnsCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CheckEntity> mDatas = new ArrayList<>();
    private TextCallBackListener delCallback;
    private final int SINGCHOICE_VIEW_TYPE = 0;//单项选择
    private final int FILLBLANK_VIEW_TYPE = 1;//填空
    private final int BOOLEAN_VIEW_TYPE = 2;//是非
    private final int MULTER_VIEW_TYPE = 3;//多选
    private final int SUBJECT_VIEW_TYPE = 4;//主观题
    /**
     * Option letters cover positions 0 to 10, so a choice list can label at most 11 options.
     */
    private String[] opIndex = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};

    public AnsCardAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<CheckEntity> entities) {
        mDatas.clear();
        mDatas.addAll(entities);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no entries, the count is 1 so the single subjective row still appears.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position is only 0 here, the placeholder row from getItemCount.
        if (mDatas.size() == 0) {
            return SUBJECT_VIEW_TYPE;
        }
        if (mDatas.get(position).getStatus() == 1) {//单选
            return SINGCHOICE_VIEW_TYPE;
        } else if (mDatas.get(position).getStatus() == 2) {//填空
            return FILLBLANK_VIEW_TYPE;
        } else if (mDatas.get(position).getStatus() == 5) {//是非
            return BOOLEAN_VIEW_TYPE;
        } else if (mDatas.get(position).getStatus() == 6) {//多选
            return MULTER_VIEW_TYPE;
        }
        // Any other status falls to the default type 0, the same as single choice, so it gets the
        // choice layout and toggle-style checking.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (SUBJECT_VIEW_TYPE == viewType) {//主观题
            View view = inflater.inflate(R.layout.edu_i_sk_card_option4, parent, false);
            return new MySubjectHolder(view);
        } else if (FILLBLANK_VIEW_TYPE == viewType) {//填空
            View view = inflater.inflate(R.layout.edu_i_sk_card_option2, parent, false);
            return new MyFillHolder(view);
        } else if (BOOLEAN_VIEW_TYPE == viewType) {//是非
            View view = inflater.inflate(R.layout.edu_i_sk_card_option3, parent, false);
            return new MyBooleanHolder(view);
        } else {//单选，多选
            View view = inflater.inflate(R.layout.edu_i_sk_card_option, parent, false);
            return new MyHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            final MyHolder myHolder = (MyHolder) holder;
            final CheckEntity model = mDatas.get(position);
            // Position picks the letter, so deleting an option relabels the options below it when
            // the list is reset.
            SpaceUtil.initText(myHolder.tv_title, "选项" + opIndex[position]);
            // Choice options can be deleted only while more than three remain. Fill-in blanks
            // below can be deleted while more than one remains.
            if (mDatas.size() > 3) {
                myHolder.imv_del.setVisibility(View.VISIBLE);
            } else {
                myHolder.imv_del.setVisibility(View.INVISIBLE);
            }
            myHolder.checkbox.setChecked(model.isCheck());
            setClick(myHolder, model);
        } else if (holder instanceof MyFillHolder) {
            MyFillHolder myFillHolder = (MyFillHolder) holder;
            final CheckEntity model = mDatas.get(position);
            myFillHolder.tv_space.setText("空格" + (position + 1));
            if (mDatas.size() > 1) {
                myFillHolder.imv_del.setVisibility(View.VISIBLE);
            } else {
                myFillHolder.imv_del.setVisibility(View.INVISIBLE);
            }
            myFillHolder.imv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delCallback != null) {
                        delCallback.onSuccess(model);
                    }
                }
            });
        } else if (holder instanceof MyBooleanHolder) {
            MyBooleanHolder myBooleanHolder = (MyBooleanHolder) holder;
            final CheckEntity model = mDatas.get(position);
            // The first entry is labelled "correct" and every other entry "wrong".
            if (position == 0) {
                myBooleanHolder.tv_content.setText("正确");
            } else {
                myBooleanHolder.tv_content.setText("错误");
            }
            myBooleanHolder.checkbox.setChecked(model.isCheck());
            myBooleanHolder.ll_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag before setting this one leaves exactly one answer
                    // checked.
                    for (CheckEntity entity : mDatas) {
                        entity.setCheck(false);
                    }
                    model.setCheck(true);
                    notifyDataSetChanged();
                }
            });
        } else if (holder instanceof MySubjectHolder) {
            //主观题
        }
    }


    private void setClick(final MyHolder holder, final CheckEntity model) {
        holder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 keeps one checked option across the list. Any other status flips only
                // this option, allowing several to be checked.
                if (model.getStatus() == 1) {//单选
                    for (CheckEntity entity : mDatas) {
                        entity.setCheck(false);
                    }
                    model.setCheck(true);
                    notifyDataSetChanged();
                } else {//多选
                    model.setCheck(!model.isCheck());
                    notifyDataSetChanged();
                }
            }
        });
        // The entity is passed to the listener, if one is set; the adapter itself does not remove
        // it.
        holder.imv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delCallback != null) {
                    delCallback.onSuccess(model);
                }
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView imv_del;
        TextView tv_title, tv_content;
        LinearLayout linearLayout, ll_check;
        CheckBox checkbox;

        public MyHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            imv_del = itemView.findViewById(R.id.edu_v_imv_icon);
            ll_check = itemView.findViewById(R.id.edu_i_sk_ll_checkbox);
            checkbox = itemView.findViewById(R.id.edu_i_sk_checkbox);
            tv_title = itemView.findViewById(R.id.edu_v_tv_left);
            tv_content = itemView.findViewById(R.id.edu_v_tv_content);
        }
    }

    class MyFillHolder extends RecyclerView.ViewHolder {
        ImageView imv_del;
        TextView tv_space;
        LinearLayout linearLayout;

        public MyFillHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            imv_del = itemView.findViewById(R.id.edu_v_imv_icon);
            tv_space = itemView.findViewById(R.id.edu_f_tv_space);
        }
    }

    class MyBooleanHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout, ll_check;
        CheckBox checkbox;
        TextView tv_content;

        public MyBooleanHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            ll_check = itemView.findViewById(R.id.edu_i_sk_ll_checkbox);
            checkbox = itemView.findViewById(R.id.edu_i_sk_checkbox);
            tv_content = itemView.findViewById(R.id.edu_v_tv_content);
        }
    }

    /**
     * Holds the layout for subjective questions; onBindViewHolder binds no data to it.
     */
    class MySubjectHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;

        public MySubjectHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
        }
    }


    /**
     * 删除回调
     */
    public void setDelCallback(TextCallBackListener delCallback) {
        // Passing null turns off delete handling, since both click handlers check for null first.
        this.delCallback = delCallback;
    }
}
