/*
 * Backs a multi-select list of questions. Each row shows the type, the content (pre-built spanned
 * text when present) and the options. A tap on the row, on its content or on its options toggles
 * the question's check flag. A running count of checked questions is kept in total and written
 * into the external confirm TextView as the label with the count, or as the bare label at zero.
 * setDatas(list) sets total by counting, addQue moves it by one per toggle, setTotal overwrites
 * it, and setDatas(list, part) leaves it alone. An optional PopCallBack is told after each toggle.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import java.util.ArrayList;
import java.util.List;

public class QuestionChooseAdapter extends BaseAdapter {

    private Context mContext;

    private List<QuestionInfo> data = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Number of checked questions; it is never recomputed during binding, only by the methods that
     * write it.
     */
    private int total = 0;
    private TextView tv_right;
    private PopCallBack callBack;

    /**
     * tv_right is the TextView that shows the confirm label with the count.
     */
    public QuestionChooseAdapter(Context ctx, List<QuestionInfo> list, TextView tv_right) {
        this.mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
        this.tv_right = tv_right;
    }

    /**
     * Recounts checked items after the swap, e.g. 5 rows with 2 flagged gives total 2 and the
     * confirm label with (2); none flagged gives total 0 and the bare label.
     */
    public void setDatas(List<QuestionInfo> list) {
        this.data.clear();
        this.data.addAll(list);
        int num = 0;
        for (QuestionInfo info : data) {
            if (info.isCheck()) {
                num = num + 1;
            }
        }
        total = num;
        if (total > 0) {
            tv_right.setText("确定(" + String.valueOf(total) + ")");
        } else {
            tv_right.setText("确定");
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows without recounting, so total and the label stay as they were; call
     * setTotal if the new rows' check flags differ from the current count.
     */
    public void setDatas(List<QuestionInfo> list, boolean part) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_que_choose, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.edu_i_tv_check);
            holder.linearLayout = (LinearLayout) convertView;
            holder.tv_type = (TextView) convertView.findViewById(R.id.edu_i_collect_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_collect_content);
            holder.tv_options = (TextView) convertView.findViewById(R.id.edu_f_answer_container);
            holder.knowledge = (TextView) convertView.findViewById(R.id.edu_i_collect_knowledge);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final QuestionInfo entity = data.get(position);
        SpaceUtil.initText(holder.tv_type, entity.getTypeName());
        //对checkbox进行操作
        holder.checkBox.setChecked(entity.isCheck());
        if (!TextUtils.isEmpty(entity.getSpanString())) {
            holder.tv_content.setText(entity.getSpanString());
        } else {
            SpaceUtil.initText(holder.tv_content, entity.getContent());
        }
        // ClickableMovementMethod makes spans in the content tappable; setClick reads its flag to
        // tell a tap on a span from a plain tap.
        holder.tv_content.setClickable(true);
        holder.tv_content.setMovementMethod(ClickableMovementMethod.getInstance());
        // Type 1 uses the entity's prepared option string; any other type has
        // SpannerUtil.dealOptions build the options text from the answer items.
        if (entity.getType() == 1) {
            holder.tv_options.setVisibility(View.VISIBLE);
            holder.tv_options.setText(entity.getOptionString());
        } else {
            List<AnswerItem> answerItems = entity.getAnswerItemVoList();
            SpannerUtil.dealOptions(answerItems, holder.tv_options, entity.getType());
        }
        holder.tv_options.setClickable(true);
        holder.tv_options.setMovementMethod(ClickableMovementMethod.getInstance());
        setClick(holder, entity);
        return convertView;
    }


    /**
     * All three listeners toggle the same entity. Taps on the content and on the options first
     * read the flag from tv_content's movement method and toggle only when it is false, so a tap
     * on a clickable span inside the text does not also select the question.
     */
    private void setClick(final ViewHolder holder, final QuestionInfo entity) {
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQue(entity, holder);
            }
        });
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = ((ClickableMovementMethod) holder.tv_content.getMovementMethod()).isFlag();
                if (!flag) {
                    addQue(entity, holder);
                }
            }
        });
        holder.tv_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = ((ClickableMovementMethod) holder.tv_content.getMovementMethod()).isFlag();
                if (!flag) {
                    addQue(entity, holder);
                }
            }
        });
    }


    /**
     * Flips the flag and moves total by one in the same direction, e.g. total 2 and an unchecked
     * question tapped gives 3. The callback runs before the label is rewritten, so it can read the
     * new count through getTotal while the label still shows the old one.
     */
    private void addQue(QuestionInfo entity, ViewHolder holder) {
        entity.setCheck(!entity.isCheck());
        holder.checkBox.setChecked(entity.isCheck());
        if (entity.isCheck()) {
            total = total + 1;
        } else {
            total = total - 1;
        }
        if (callBack !=null){
            callBack.onSuccess();
        }
        if (total > 0) {
            tv_right.setText("确定(" + String.valueOf(total) + ")");
        } else {
            tv_right.setText("确定");
        }
        // Rebinds the visible rows so their checkboxes match the entity flags.
        notifyDataSetChanged();

    }


    public int getTotal() {
        return total;
    }

    /**
     * Overwrites the count and rewrites the label the same way as addQue; it does not touch any
     * entity's check flag.
     */
    public void setTotal(int total) {
        this.total = total;
        if (total > 0) {
            tv_right.setText("确定(" + String.valueOf(total) + ")");
        } else {
            tv_right.setText("确定");
        }
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView knowledge;//知识点
        CheckBox checkBox;//检测
        TextView tv_type;
        TextView tv_content;
        TextView tv_options;//选项信息
    }

}
