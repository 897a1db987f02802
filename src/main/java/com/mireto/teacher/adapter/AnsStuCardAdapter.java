/*
 * Builds one question's answer card as a RecyclerView list, choosing a row layout from each item's
 * question type: checkbox rows for single choice, true/false and multiple choice, an editable row
 * for fill-in, and a photo row for free answers. While status is below 2, taps and typing write
 * into the AnswerItem objects and notify callBack. From 2 upward, rows are read-only and show the
 * submitted answers, matched to items by item id. An empty item list still yields one photo row,
 * whose tap is passed to cameraCallBack.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.student.entity.StuAnswerItem;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.AnswerItem;

import java.util.ArrayList;
import java.util.List;

public class AnsStuCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<AnswerItem> mDatas = new ArrayList<>();
    private PopCallBack callBack, cameraCallBack;
    private int status; // 小于 2 可作答，2 及以上显示已提交答案

    private final int SINGCHOICE_VIEW_TYPE = 0; // 单选
    private final int FILLBLANK_VIEW_TYPE = 1; // 填空
    private final int BOOLEAN_VIEW_TYPE = 2; // 判断
    private final int MULTER_VIEW_TYPE = 3; // 多选
    private final int SUBJECT_VIEW_TYPE = 4; // 解答


    /**
     * Submitted answers; in read-only mode a row counts as answered when one of these has its
     * answerItemId equal to the row item's id.
     */
    private List<StuAnswerItem> stuAnswerItems = new ArrayList<>();

    /**
     * Copies the given items into the adapter's own list; datas must not be null.
     */
    public AnsStuCardAdapter(Context context, List<AnswerItem> datas) {
        this.mContext = context;
        mDatas.addAll(datas);
    }

    /**
     * A null list leaves the card empty, so it shows the single photo row. Answer items are added
     * to the ones already held.
     */
    public void setDatas(List<AnswerItem> list, List<StuAnswerItem> answerItems) {
        mDatas.clear();
        if (list != null) {
            mDatas.addAll(list);
        }
        if (answerItems != null) {
            stuAnswerItems.addAll(answerItems);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // With no items the count is 1, so the card still shows one blank free-answer row.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() == 0) { // 解答题，空
            return SUBJECT_VIEW_TYPE;
        }
        if (mDatas.get(position).getType() == 1) {// 单选
            return SINGCHOICE_VIEW_TYPE;
        } else if (mDatas.get(position).getType() == 2) {// 填空
            return FILLBLANK_VIEW_TYPE;
        } else if (mDatas.get(position).getType() == 3) {// 解答
            return SUBJECT_VIEW_TYPE;
        } else if (mDatas.get(position).getType() == 5) { // 判断
            return BOOLEAN_VIEW_TYPE;
        } else if (mDatas.get(position).getType() == 6) { // 多选
            return MULTER_VIEW_TYPE;
        }
        // Unlisted types fall back to the default view type 0, which equals SINGCHOICE_VIEW_TYPE,
        // so they render as checkbox rows.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (SUBJECT_VIEW_TYPE == viewType) {// 解答
            View view = inflater.inflate(R.layout.edu_i_stu_card_option3, parent, false);
            return new MySubjectHolder(view);
        } else if (FILLBLANK_VIEW_TYPE == viewType) { // 填空
            View view = inflater.inflate(R.layout.edu_i_stu_card_option2, parent, false);
            return new MyFillHolder(view);
        } else if (BOOLEAN_VIEW_TYPE == viewType) { // 判断
            View view = inflater.inflate(R.layout.edu_i_stu_card_option, parent, false);
            return new MyHolder(view);
        }
        // Single and multiple choice, and any other type, use the same checkbox layout and holder
        // as true/false.
        View view = inflater.inflate(R.layout.edu_i_stu_card_option, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) { // 单选、判断 和 多选
            final MyHolder holder = (MyHolder) viewHolder;

            final AnswerItem model = mDatas.get(position);

            SpaceUtil.initText(holder.tv_content, model.getItemContent());

            if (status < 2) { // 可作答
                holder.checkbox.setChecked(model.isCheck());
            } else {
                holder.checkbox.setChecked(false);
                // Cleared first so a recycled row cannot keep an old check, then checked if any
                // submitted item matches this item's id.
                for (StuAnswerItem child : stuAnswerItems) {
                    if (TextUtils.equals(model.getId(), child.getAnswerItemId())) {
                        holder.checkbox.setChecked(true);
                    }
                }
            }
            setClick(holder, model);
        } else if (viewHolder instanceof MyFillHolder) { // 填空
            final MyFillHolder holder = (MyFillHolder) viewHolder;

            final AnswerItem model = mDatas.get(position);

            // The previous binding's watcher must go before the text is replaced; otherwise
            // setting the text would write into the other item's model.
            if (holder.watcher != null) {
                holder.et_answer.removeTextChangedListener(holder.watcher);
            }
            if (status < 2) { // 可作答
                holder.et_answer.setEnabled(true);
                SpaceUtil.initText(holder.et_answer, model.getItemContent());
            } else {
                holder.et_answer.setEnabled(false);
                holder.et_answer.setText("");
                for (StuAnswerItem child : stuAnswerItems) {
                    if (TextUtils.equals(model.getId(), child.getAnswerItemId())) {
                        holder.et_answer.setText(child.getAnswerContent());
                    }
                }
            }

            // The new watcher is attached only after the text has been set, so binding itself does
            // not fire callBack.
            setClick(holder, model);
        } else if (viewHolder instanceof MySubjectHolder) { // 解答
            MySubjectHolder holder = (MySubjectHolder) viewHolder;

            // 列表为空时仍显示一个空白解答项
            AnswerItem model = mDatas.isEmpty() ? null : mDatas.get(position);

            // Without content the row offers the photo button, and only while answering. With
            // content, the content is loaded by Glide as the image source.
            if (model == null || TextUtils.isEmpty(model.getItemContent())) {
                if (status < 2) { // 可作答
                    holder.ll_photo.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_photo.setVisibility(View.GONE);
                }
                holder.imv_photo.setVisibility(View.GONE);
            } else {
                holder.ll_photo.setVisibility(View.GONE);
                holder.imv_photo.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(model.getItemContent()).crossFade().into(holder.imv_photo);
            }

            // Installed on every bind, but the button is visible only in the empty, answerable
            // case.
            holder.ll_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cameraCallBack != null) {
                        cameraCallBack.onSuccess();
                    }
                }
            });
        }
    }

    private void setClick(final MyHolder holder, final AnswerItem model) {
        holder.ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read at click time, so a setStatus call after binding takes effect
                // without rebinding.
                if (status >= 2) {
                    return;
                }
                if (callBack != null) {
                    // callBack fires before the selection changes, so a listener that reads the
                    // items at once sees the old state.
                    callBack.onSuccess();
                }
                // Types 1 and 5 allow exactly one checked item: all are cleared and the tapped one
                // is set. Any other type toggles the tapped item.
                boolean judge = (model.getType() == 1) | (model.getType() == 5);
                if (judge) { // 单选 ,判断
                    for (AnswerItem child : mDatas) {
                        child.setCheck(false);
                    }
                    model.setCheck(true);
                    notifyDataSetChanged();
                } else { // 多选
                    model.setCheck(!model.isCheck());
                    notifyDataSetChanged();
                }
            }
        });
    }

    private void setClick(final MyFillHolder holder, final AnswerItem model) {
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (status >= 2) {
                    return;
                }
                // Empty text is ignored, so clearing the field leaves the item's last non-empty
                // content in the model.
                if (!TextUtils.isEmpty(holder.et_answer.getText())) {
                    String str = holder.et_answer.getText().toString().trim();
                    model.setItemContent(str);
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            }
        };
        holder.et_answer.addTextChangedListener(holder.watcher);
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCameraCallBack(PopCallBack cameraCallBack) {
        this.cameraCallBack = cameraCallBack;
    }

    /**
     * Does not notify; rows already bound keep their mode until the next bind.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Row holder shared by single choice, true/false and multiple choice; ll_check is the tap
     * target.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout, ll_check;
        /**
         * 单选、判断、多选题
         */
        CheckBox checkbox;
        TextView tv_content;


        public MyHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            ll_check = (LinearLayout) convertView.findViewById(R.id.edu_i_sk_ll_checkbox);
            checkbox = (CheckBox) convertView.findViewById(R.id.edu_i_sk_checkbox);
            tv_content = (TextView) convertView.findViewById(R.id.edu_v_tv_content);
        }
    }

    /**
     * 填空题
     */
    class MyFillHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        EditText et_answer;
        TextWatcher watcher;

        public MyFillHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            et_answer = (EditText) convertView.findViewById(R.id.edu_i_et_answer);
        }
    }

    /**
     * 解答题
     */
    class MySubjectHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout, ll_photo;
        ImageView imv_photo;

        public MySubjectHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            ll_photo = (LinearLayout) convertView.findViewById(R.id.edu_i_stu_ll_photo);
            imv_photo = (ImageView) convertView.findViewById(R.id.edu_v_imv_photo);
        }
    }

}
