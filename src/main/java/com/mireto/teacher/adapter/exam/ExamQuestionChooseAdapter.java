/*
 * Backs a list of selectable exam questions where each row shows a question's type, content,
 * options and an editable score field. Tapping the row, its content or its options toggles the
 * question's check flag. The number of checked questions is kept in total and shown on the
 * supplied TextView as "确定(n)", or as plain "确定" when it is zero. Scores typed into a row are
 * written back to the matching QuestionInfo through the position tag on the score field. The
 * last-touched score field (index) is the only one given focus again when rows are rebuilt, and an
 * optional PopCallBack is told of each toggle.
 */
package com.mireto.teacher.adapter.exam;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.student.view.ClickableMovementMethod;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.QuestionInfo;
import com.mireto.teacher.view.LastInputEditText;

import java.util.ArrayList;
import java.util.List;

public class ExamQuestionChooseAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * The adapter's own list: the constructor and setDatas copy element references into it.
     * Replacing the caller's list does not change the rows, but the QuestionInfo objects are
     * shared, so check and point changes made here reach the caller's items.
     */
    private List<QuestionInfo> data = new ArrayList<QuestionInfo>();
    private LayoutInflater inflater;
    private TextView tv_right;
    /**
     * Checked-question count behind the label. Only setDatas(List) recounts it from the items;
     * addQue moves it by one per toggle, and setTotal overwrites it.
     */
    private int total = 0;
    /**
     * Position of the score field last released by a touch, -1 until one is touched; wrapView uses
     * it to give focus back after notifyDataSetChanged rebuilds the rows.
     */
    private Integer index=-1;

    private PopCallBack callBack;

    /**
     * Does not count checked items, so total stays 0 and tv_right keeps its text until
     * setDatas(List) or setTotal runs.
     */
    public ExamQuestionChooseAdapter(Context ctx, List<QuestionInfo> list,TextView tv_right) {
        mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(mContext);
        this.tv_right=tv_right;
    }

    /**
     * Recounts total from the items' check flags before refreshing. For example, three questions
     * with two checked give total 2 and the label "确定(2)".
     */
    public void setDatas(List<QuestionInfo> list) {
        this.data.clear();
        this.data.addAll(list);
        int num=0;
        for (QuestionInfo i : data) {
            if(i.isCheck()){
                num++;
            }
        }
        total=num;
        if(total>0){
            tv_right.setText("确定("+String.valueOf(total)+")");
        }else{
            tv_right.setText("确定");
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows but leaves total and the label exactly as they were.
     */
    public void setDatas(List<QuestionInfo> list,boolean part) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Listeners are attached only when a row is inflated; reused rows keep them and get only a
        // new position tag at 142.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_que_choose, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.edu_i_tv_check);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_collect_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_collect_content);
            holder.tv_options = (TextView) convertView.findViewById(R.id.edu_f_answer_container);
            holder.knowledge= (TextView) convertView.findViewById(R.id.edu_i_collect_knowledge);
            holder.et_point= (LastInputEditText) convertView.findViewById(R.id.edu_i_collect_point);
            holder.tv_fen= (TextView) convertView.findViewById(R.id.edu_i_collect_fen);

            // The tag holds the position the row currently shows. Both the touch listener and the
            // watcher read it at event time, so a recycled field acts on its current item rather
            // than the one it was inflated for.
            holder.et_point.setTag(position);
            holder.et_point.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Records the position only on ACTION_UP, and returning false lets the
                    // EditText still handle the touch and take focus.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                        index= (Integer) view.getTag();
                    }
                    return false;
                }
            });
            //通过输入框的tag找到对应的item，将输入的分数写回数据
            class MyTextWatcher implements TextWatcher {
                private ViewHolder mHolder;

                public MyTextWatcher(ViewHolder mHolder) {
                    this.mHolder = mHolder;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                /**
                 * An empty field is skipped, so point keeps its last value. Otherwise the text
                 * must be a plain integer, as Integer.parseInt throws on anything else.
                 */
                @Override
                public void afterTextChanged(Editable s) {
                    int itemPosition = -1;
                    if (s == null || "".equals(s.toString())) {
                        return;
                    }
                    itemPosition = (int) mHolder.et_point.getTag();

                    // This also runs when wrapView calls setText. Because the tag is updated
                    // before wrapView, it writes the bound item's own point back to it: binding
                    // row 2 with point 5 sets the text "5", and the watcher stores 5 into item 2.
                    data.get(itemPosition).setPoint(Integer.parseInt(s.toString()));
                }
            }
            holder.et_point.addTextChangedListener(new MyTextWatcher(holder));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.et_point.setTag(position);
        }

        // Content is bound first, then setClick replaces the click listeners with ones that
        // capture this position's entity.
        wrapView(position, holder);
        setClick(holder, position);
        return convertView;
    }

    private void wrapView(final int position, ViewHolder holder) {
        QuestionInfo entity = data.get(position);
        SpaceUtil.initText(holder.tv_type, entity.getTypeName());
        holder.checkBox.setChecked(entity.isCheck());
        // Prefers the prebuilt spanned text and falls back to plain content only when that is
        // empty.
        if(!TextUtils.isEmpty(entity.getSpanString())){
            holder.tv_content.setText(entity.getSpanString());
        }else {
            SpaceUtil.initText(holder.tv_content, entity.getContent());
        }
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
        // 选项
        if(entity.getType()==1){
            holder.tv_options.setVisibility(View.VISIBLE);
            holder.tv_options.setText(entity.getOptionString());
        }else{
            List<AnswerItem> answerItems=entity.getAnswerItemVoList();
            SpannerUtil.dealOptions(answerItems, holder.tv_options, entity.getType());
        }
        holder.tv_options.setClickable(true);
        holder.tv_options.setMovementMethod(ClickableMovementMethod.getInstance());

        holder.et_point.setVisibility(View.VISIBLE);
        holder.tv_fen.setVisibility(View.VISIBLE);
        // Either branch sets the field to the bound item's point, so a recycled row never keeps
        // the previous question's score.
        if(TextUtils.isEmpty(holder.et_point.getText().toString())){
            holder.et_point.setText(""+entity.getPoint());
        }else{
            int point=data.get(position).getPoint();
            holder.et_point.setText(""+point);
        }

        //只让最后触摸的输入框重新获得焦点
        holder.et_point.clearFocus();
        // Focus is cleared on every bind and requested only for the row at index, so a recycled
        // field does not carry focus over to another question.
        if(index!=-1&&index==position){
            holder.et_point.requestFocus();
        }
    }

    private void setClick(final ViewHolder holder, final int position){
        final QuestionInfo entity = data.get(position);
        // Clicks anywhere on the row toggle the question, through the same path as the text views
        // below.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQue(entity,holder);
            }
        });
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only when the movement method's flag is false. The cast relies on
                // wrapView having set a ClickableMovementMethod on tv_content.
                ClickableMovementMethod clickableMovementMethod= (ClickableMovementMethod) holder.tv_content.getMovementMethod();
                boolean flag= clickableMovementMethod.isFlag();
                if(!flag)
                    addQue(entity,holder);
            }
        });
        holder.tv_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickableMovementMethod clickableMovementMethod= (ClickableMovementMethod) holder.tv_content.getMovementMethod();
                boolean flag= clickableMovementMethod.isFlag();
                if(!flag)
                    addQue(entity,holder);
            }
        });
    }

    /**
     * Flips the check flag, syncs the checkbox and moves total by one before calling back and
     * relabelling. For example, with total 2, unchecking a question gives 1 and the label "确定(1)".
     */
    private void addQue(QuestionInfo entity,ViewHolder holder){
        entity.setCheck(!entity.isCheck());
        holder.checkBox.setChecked(entity.isCheck());
        if(entity.isCheck()){
            total=total+1;
        }else{
            total=total-1;
        }
        if(callBack!=null){
            callBack.onSuccess();
        }
        if(total>0){
            tv_right.setText("确定("+String.valueOf(total)+")");
        }else{
            tv_right.setText("确定");
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        CheckBox checkBox;
        LinearLayout linearLayout;
        TextView tv_type;
        TextView tv_content;
        TextView tv_options;
        TextView knowledge;
        LastInputEditText et_point;
        TextView tv_fen;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Sets the count and label directly without touching any item's check flag; later toggles
     * count up or down from this value.
     */
    public void setTotal(int total) {
        this.total = total;
        if(total>0){
            tv_right.setText("确定("+String.valueOf(total)+")");
        }else{
            tv_right.setText("确定");
        }
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }
}
