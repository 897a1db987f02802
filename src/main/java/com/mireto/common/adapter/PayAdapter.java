/*
 * Lists EduPayModel payment options in a RecyclerView as a single-choice group, with a placeholder
 * row while the list is empty. The checked flag lives on the models. setDatas checks the first
 * option and clears the rest, a tap checks the tapped option and clears the rest, and both report
 * the newly checked model to the listener. onBindViewHolder only reads that flag to set the
 * checkbox and background. It shows either the normal price alone or a pre-price beside a
 * struck-through normal price.
 */
package com.mireto.common.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.model.EduPayModel;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's model objects in its own list, so setCheck calls change those shared
     * models.
     */
    private List<EduPayModel> mDatas = new ArrayList<>();
    private static final int VIEW_TYPE = -1;
    private TextCallBackListener callBcak;
    private boolean showLoading;

    public PayAdapter(Context mContext, List<EduPayModel> mDatas) {
        this.mContext = mContext;
        this.mDatas.addAll(mDatas);
    }

    public void setDatas(List<EduPayModel> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        //初始化--默认选中第一个
        for (int i = 0; i < this.mDatas.size(); i++) {
            // The listener hears of the first option only if setCallBcak ran before setDatas; an
            // empty list checks nothing and reports nothing.
            if (i == 0) {
                this.mDatas.get(i).setCheck(true);
                if (null != callBcak) {
                    callBcak.onSuccess(this.mDatas.get(i));
                }
            } else {
                this.mDatas.get(i).setCheck(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still gives one row so the placeholder can show.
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
        view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_pay, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Branching on holder type keeps mDatas.get from running for the placeholder at position
        // 0.
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            // Example: a null or empty pre-price, or a raw pre-price equal to the raw normal
            // price, shows the normal price alone; any other pre-price shows both, with the normal
            // price struck through.
            EduPayModel model = mDatas.get(position);
            //标题
            SpaceUtil.initText(holder.tv_name, model.getName());
            //价格--先判断是否需要显示优惠价
            if (TextUtils.isEmpty(model.getPrePrice()) | model.getRawPriPrice() == model.getRawNormalPrice()) {
                //价格
                holder.tv_price.setText(String.format("\uffe5%s", model.getNormalPrice()));
                // Flags are cleared because a reused row may still have the strike-through from
                // the other branch.
                holder.tv_price.setPaintFlags(0);//去除划线
                //价格---优惠
                holder.ll_youhui.setVisibility(View.GONE);
            } else {
                //优惠价
                holder.ll_youhui.setVisibility(View.VISIBLE);
                holder.tv_markPrice.setText(String.format("\uffe5%s", model.getPrePrice()));
                //正常价
                holder.tv_price.setText(String.format("\uffe5%s", model.getNormalPrice()));
                // setPaintFlags replaces every flag, so anti-aliasing is set again along with the
                // strike-through.
                holder.tv_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            //选中
            holder.checkBox.setChecked(model.isCheck());
            // Both backgrounds are set explicitly so a reused row never keeps the previous item's
            // selection look.
            if (model.isCheck()) {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_blue_five));
            } else {
                holder.linearLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_light_five));
            }
            //点击
            setClick(position, holder);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    /**
     * pos is fixed at bind time; the full refresh in the handler and in setDatas rebinds rows, so
     * each listener gets its current position again.
     */
    private void setClick(final int pos, final MyHolder holder) {
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other option so exactly one model is checked before the listener is
                // told.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i == pos) {
                        mDatas.get(i).setCheck(true);
                    } else {
                        mDatas.get(i).setCheck(false);
                    }
                }
                notifyDataSetChanged();
                if (null != callBcak) {
                    callBcak.onSuccess(mDatas.get(pos));
                }
            }
        });
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    public void setShowLoading(boolean showLoading) {
        // Stores the flag for the next bind of the placeholder; no redraw is requested here.
        this.showLoading = showLoading;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        TextView tv_name, tv_markPrice, tv_price;
        CheckBox checkBox;
        LinearLayout ll_youhui;

        public MyHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            tv_name = (TextView) itemView.findViewById(R.id.edu_i_pay_duration);
            tv_price = (TextView) itemView.findViewById(R.id.edu_i_pay_price);
            tv_markPrice = (TextView) itemView.findViewById(R.id.edu_i_pay_preprice);
            ll_youhui = (LinearLayout) itemView.findViewById(R.id.edu_i_pay_ll_youhui);
            checkBox = (CheckBox) itemView.findViewById(R.id.edu_i_pay_checkbox);
        }
    }
}
