/*
 * Vertical card that shows a title, a list of attention entries and a "more" link, and hides
 * itself when handed an empty list. Entries flow from initDatas into the card's own list and into
 * AddAttentionAdapter, which the ListView has used since construction. The "more" link only
 * forwards a tap to the PopCallBack set by setCallBack, and does nothing if none is set.
 */
package com.mireto.parent.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.parent.adapter.AddAttentionAdapter;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.teacher.callback.PopCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 和我相关的垂直卡片
 */

public class AttentionCard extends LinearLayout {

    private View contentView;
    private Context mContext;
    private LayoutInflater inflater;

    private TextView tv_title, tv_more;
    private ListView lv_card;

    private PopCallBack callBack;
    private List<AttentionEntity> datas = new ArrayList<>();
    private AddAttentionAdapter adapter;

    public AttentionCard(Context context) {
        this(context, null);
    }

    public AttentionCard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttentionCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        // Inflating with this as the root attaches the layout to the card and returns the card
        // itself, so contentView is this view and hiding it hides the whole card.
        contentView = inflater.inflate(R.layout.edu_v_attention_card, this);
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_at_card_title);
        lv_card = (ListView) contentView.findViewById(R.id.edu_f_at_card_list);
        tv_more = (TextView) contentView.findViewById(R.id.edu_f_at_card_more);

        adapter = new AddAttentionAdapter(mContext, datas);
        lv_card.setAdapter(adapter);
        setClick();
    }

    private void setClick() {
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    public void initDatas(String title, List<AttentionEntity> dataRaw, String more) {
        // A null list leaves the card exactly as it was, while an empty list hides it; a later
        // non-empty call makes it visible again.
        if (dataRaw == null) {
            return;
        }
        if (dataRaw.isEmpty() && contentView != null) {
            contentView.setVisibility(GONE);
            return;
        }
        contentView.setVisibility(VISIBLE);
        if (tv_title != null) {
            tv_title.setText(title);
        }
        if (tv_more != null) {
            //如果数据小于3条的时候，不显示更多
            if (dataRaw.size() < 3) {
                tv_more.setVisibility(GONE);
            } else {
                tv_more.setVisibility(VISIBLE);
                tv_more.setText(more);
            }
        }
        // The internal list is replaced rather than appended to, and the adapter is then handed
        // the caller's list directly.
        datas.clear();
        datas.addAll(dataRaw);
        adapter.setDatas(dataRaw);
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }
}
