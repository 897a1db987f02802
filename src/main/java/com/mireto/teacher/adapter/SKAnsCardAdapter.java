/*
 * Drives a RecyclerView of answer-card questions, where each row shows a numbered question, a type
 * picked from one shared drop-down, and answer options held in a nested AnsCardAdapter, plus a
 * footer row with an add action. The adapter keeps its own list of SkCardInfo, and setDatas
 * replaces it and refreshes everything. Row clicks edit the bound SkCardInfo in place: changing
 * the type resets its options, the add button appends one, and a deletion in the nested list
 * removes one, after which the options are pushed back into the nested adapter. Deleting or adding
 * a whole question is only reported through the callbacks from setDelCallback and setCallBack.
 */
package com.mireto.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.DensityUtil;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.SkCardInfo;
import com.mireto.teacher.view.DropDownPop;

import java.util.ArrayList;
import java.util.List;

public class SKAnsCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<SkCardInfo> mDatas = new ArrayList<>();
    /**
     * One pop-up shared by every row; each drop-down tap replaces its callback, so a choice
     * applies to the row tapped last.
     */
    private DropDownPop pop;
    private Activity act;
    private PopCallBack callBack;
    private TextCallBackListener delCallback;
    private final int NORMAL_VIEW_TYPE = 0;// 列表项
    private final int ADD_VIEW_TYPE = 1;// 列表尾 添加按钮
    public SKAnsCardAdapter(Activity activity,List<SkCardInfo> list){
        this.act=activity;
        // The application context serves inflation and dp conversion, while the activity itself is
        // handed to the pop-up.
        this.mContext=activity.getApplicationContext();
        // Copies the element references into the adapter's own list, so later changes to the
        // caller's list are not seen until setDatas is called.
        mDatas.addAll(list);
        // The five labels are choice, fill-in-the-blank, true/false, multiple choice and
        // subjective; setClick matches these exact strings to pick a type code.
        List<CheckEntity> questionTypes=new ArrayList<>();
        questionTypes.clear();
        questionTypes.add(new CheckEntity("选择题"));
        questionTypes.add(new CheckEntity("填空题"));
        questionTypes.add(new CheckEntity("判断题"));
        questionTypes.add(new CheckEntity("多选题"));
        questionTypes.add(new CheckEntity("主观题"));
        pop=new DropDownPop(act,questionTypes);
        // Each entry is 100x30 dp and the list 160 dp high, converted to pixels for the device
        // density.
        pop.setItemWH(DensityUtil.dip2px(mContext,100),DensityUtil.dip2px(mContext,30));
        pop.setHeightPx(DensityUtil.dip2px(mContext,160));

    }

    public void setDatas(List<SkCardInfo> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (viewType == NORMAL_VIEW_TYPE) {
            view = inflater.inflate(R.layout.edu_v_sk_ans_card, parent, false);
            holder = new MyViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.edu_i_sk_card_more, parent, false);
            holder = new MyAddHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder holder2 = (MyViewHolder) holder;
            final SkCardInfo info = mDatas.get(position);
            // The holder's nested adapter is reused and only receives this question's options.
            holder2.adapter.setDatas(info.getOptions());
            // The int addition runs before string concatenation, so position 0 shows "1、".
            holder2.tv_index.setText(position + 1 + "、");

            // The delete icon is hidden on every row while the list holds two entries or fewer;
            // with three entries it is shown.
            if (mDatas.size() <= 2) {
                holder2.imv_trush.setVisibility(View.GONE);
            } else {
                holder2.imv_trush.setVisibility(View.VISIBLE);
            }
            holder2.tv_drop.setText(info.getTypeName());
            // Reset on every bind because a recycled holder may still show the previous question's
            // button state.
            bindAddButton(holder2, info.getType());
            // Listeners are bound again on each bind so they capture the info now shown by this
            // holder.
            setClick(info, holder2);
        } else if (holder instanceof MyAddHolder) {
            final MyAddHolder holder2 = (MyAddHolder) holder;
            // The footer only notifies the callback; any new question must come back through
            // setDatas.
            holder2.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onSuccess();
                }
            });
        }
    }

    /** Types 1 and 6 add an answer option, type 2 a blank; other types have no add button. */
    private void bindAddButton(MyViewHolder holder2, int type) {
        if (type == 1 || type == 6) {
            holder2.tv_add.setVisibility(View.VISIBLE);
            holder2.tv_add.setText("新增答案项");
        } else if (type == 2) {
            holder2.tv_add.setVisibility(View.VISIBLE);
            holder2.tv_add.setText("新增空格");
        } else {
            holder2.tv_add.setVisibility(View.GONE);
        }
    }

    private void setClick(final SkCardInfo info, final MyViewHolder holder2) {
        holder2.imv_trush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delCallback != null) {
                    delCallback.onSuccess(info);
                }

            }
        });
        holder2.ll_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the shared pop-up at the tapped view, then points its callback at this
                // row's info and holder.
                pop.showAsDropDownForLast(v, DensityUtil.dip2px(mContext, 160));
                pop.setCallback(new PopCallBackListener() {
                    @Override
                    public void onSuccess(CheckEntity entity) {
                        // Each case gives info a fresh list, so switching type discards the
                        // previous options.
                        List<CheckEntity> list=new ArrayList<CheckEntity>();
                        if(!TextUtils.isEmpty(entity.getName())){
                            // The label is set before the switch, so a name matching no case
                            // changes only the text, not the type or options.
                            holder2.tv_drop.setText(entity.getName());
                            switch (entity.getName()){
                                // Type codes: choice 1 starts with three options, blank 2 with one
                                // blank, true/false 5 with two fixed answers, multiple choice 6
                                // with three options, and subjective 3 with none.
                                case "选择题":
                                    info.setType(1);
                                    info.setTypeName(entity.getName());
                                    // Called after setType so the add button follows the new type.
                                    bindAddButton(holder2, info.getType());
                                    list.clear();
                                    list.add(new CheckEntity("选项",1));
                                    list.add(new CheckEntity("选项",1));
                                    list.add(new CheckEntity("选项",1));
                                    info.setOptions(list);
                                    holder2.adapter.setDatas(list);
                                    break;
                                case "填空题":
                                    info.setType(2);
                                    info.setTypeName(entity.getName());
                                    bindAddButton(holder2, info.getType());
                                    list.clear();
                                    list.add(new CheckEntity("空格1",2));
                                    info.setOptions(list);
                                    holder2.adapter.setDatas(list);
                                    break;
                                case "判断题":
                                    info.setType(5);
                                    info.setTypeName(entity.getName());
                                    bindAddButton(holder2, info.getType());
                                    list.clear();
                                    list.add(new CheckEntity("正确",5));
                                    list.add(new CheckEntity("错误",5));
                                    info.setOptions(list);
                                    holder2.adapter.setDatas(list);
                                    break;
                                case "多选题":
                                    info.setType(6);
                                    info.setTypeName(entity.getName());
                                    bindAddButton(holder2, info.getType());
                                    list.clear();
                                    list.add(new CheckEntity("选项",6));
                                    list.add(new CheckEntity("选项",6));
                                    list.add(new CheckEntity("选项",6));
                                    info.setOptions(list);
                                    holder2.adapter.setDatas(list);
                                    break;
                                case "主观题":
                                    info.setType(3);
                                    info.setTypeName(entity.getName());
                                    bindAddButton(holder2, info.getType());
                                    list.clear();
                                    info.setOptions(list);
                                    holder2.adapter.setDatas(list);
                                    break;
                            }
                        }
                    }
                });
            }
        });
        holder2.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on an empty option list; types 1 and 6 append an option, type 2
                // a blank, and any other type appends nothing but still refreshes.
                if(info.getOptions().size()>=1){
                    // The non-short-circuit | evaluates both comparisons and gives the same result
                    // as ||.
                    boolean b=info.getType()==1|info.getType()==6;
                    if(b){
                        info.getOptions().add(new CheckEntity("选项",info.getType()));
                    }else if(info.getType()==2){
                        info.getOptions().add(new CheckEntity("空格",info.getType()));
                    }
                    holder2.adapter.setDatas(info.getOptions());
                }
            }
        });
        // Deletions from the nested list count only for types 1, 2 and 6, so the two true/false
        // answers cannot be removed.
        holder2.adapter.setDelCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                if(obj instanceof CheckEntity){
                    CheckEntity model=(CheckEntity)obj;
                    boolean b=info.getType()==1|info.getType()==2|info.getType()==6;
                    if(b){
                        // An entity no longer in the list is ignored, but the nested list is
                        // refreshed either way.
                        if(info.getOptions().contains(model)){
                            info.getOptions().remove(model);
                        }
                        holder2.adapter.setDatas(info.getOptions());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never returns 0: an empty list still yields one row, which getItemViewType turns into
        // the footer.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }


    @Override
    public int getItemViewType(int position) {
        // The default type from RecyclerView.Adapter is 0, which equals NORMAL_VIEW_TYPE.
        int mType = super.getItemViewType(position);
        // The last index and beyond become the footer, so with three entries positions 0 and 1 are
        // cards and 2 is the footer, and the last SkCardInfo is never bound as a card; an empty
        // list gives 0 >= -1, so position 0 is the footer.
        if (position >= mDatas.size() - 1) {
            mType = ADD_VIEW_TYPE;
        }
        return mType;
    }

    /**
     * Receives footer taps; the footer calls it without a null check, so it must be set before the
     * footer can be tapped.
     */
    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the SkCardInfo whose delete icon was tapped; it is null-checked, so leaving it
     * unset just ignores the tap.
     */
    public void setDelCallback(TextCallBackListener callback) {
        this.delCallback = callback;
    }

    /**
     * Looks up the card views once and creates one nested AnsCardAdapter per holder, kept across
     * rebinds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;
        ImageView imv_trush;
        LinearLayout ll_drop;
        TextView tv_drop;
        RecyclerView rv_option;
        AnsCardAdapter adapter;
        TextView tv_add;

        public MyViewHolder(View convertView) {
            super(convertView);
            tv_index = (TextView) convertView.findViewById(R.id.edu_f_sk_tv_index);
            imv_trush = (ImageView) convertView.findViewById(R.id.edu_f_sk_imv_del);
            ll_drop = (LinearLayout) convertView.findViewById(R.id.edu_f_sk_imv_drop);
            tv_drop = (TextView) convertView.findViewById(R.id.edu_f_tv_drop);
            rv_option = (RecyclerView) convertView.findViewById(R.id.edu_f_sk_rv_card);
            rv_option.setLayoutManager(new LinearLayoutManager(mContext));
            // The inner list has nested scrolling turned off, leaving scrolling to the outer list.
            rv_option.setHasFixedSize(true);
            rv_option.setNestedScrollingEnabled(false);
            adapter = new AnsCardAdapter(mContext);
            rv_option.setAdapter(adapter);
            tv_add = (TextView) convertView.findViewById(R.id.edu_v_sk_card_add);
        }
    }


    /**
     * The footer holder needs only the add text, whose listener onBindViewHolder sets.
     */
    class MyAddHolder extends RecyclerView.ViewHolder {
        TextView tv_add;

        public MyAddHolder(View convertView) {
            super(convertView);
            tv_add = (TextView) convertView.findViewById(R.id.edu_f_ans_tv_add);
        }
    }

}
