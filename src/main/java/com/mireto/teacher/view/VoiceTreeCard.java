/*
 * A vertical LinearLayout card that shows a title and a grid of items built from BookContent
 * entries. initDatas turns each entry into a CheckEntity holding its id and name for a
 * GridVoiceAdapter. Tapping an item passes its id to the TeachActivity given through setAct and
 * switches that activity to fragment 5. The column count is chosen once at construction from
 * screen orientation and ScreenUtil.isPadOnly.
 */
package com.mireto.teacher.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridVoiceAdapter;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

public class VoiceTreeCard extends LinearLayout {
    private Context mContext;
    private LayoutInflater inflater;
    private View contentView;
    private GridVoiceAdapter adapter;
    private List<CheckEntity> datas = new ArrayList<>();
    private RecyclerView lv_card;
    private TextView tv_title;
    private PopCallBack callBack;
    /**
     * Sort value of the last non-null title passed to initDatas, and 0 until one is given.
     */
    private int sort;
    /**
     * Must be set before any item is tapped, because the click handler calls it without a null
     * check.
     */
    private TeachActivity act;

    public VoiceTreeCard(Context context) {
        this(context, null);
    }

    public VoiceTreeCard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceTreeCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    public void setAct(TeachActivity act) {
        this.act = act;
    }


    private void initView() {
        inflater = LayoutInflater.from(mContext);
        // Inflated with this view as root and attached, so contentView is the card itself and the
        // layout's views become its children.
        contentView = inflater.inflate(R.layout.edu_v_voicetree_card, VoiceTreeCard.this);
        tv_title = (TextView) contentView.findViewById(R.id.edu_v_at_card_title);
        lv_card = (RecyclerView) contentView.findViewById(R.id.edu_f_voice_list);

        adapter = new GridVoiceAdapter(mContext, datas);
        initGridView(lv_card);
        lv_card.setAdapter(adapter);
        setClick();
    }

    private void initGridView(RecyclerView recyclerView) {
        if (mContext == null) {
            return;
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Uses three columns in portrait when isPadOnly is false and five otherwise. Since this
        // runs only from initView, rotating the screen later does not change it.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {          //竖屏
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            }
        } else {                                                                          //横屏或平板
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
            }
        }
    }

    private void setClick() {
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                // Payloads that are not CheckEntity are ignored. setAttrId runs before
                // switchFragment, so the id is already set when the fragment switch happens.
                if (o instanceof CheckEntity) {
                    CheckEntity entity = (CheckEntity) o;
                    act.setAttrId(entity.getId());
                    act.switchFragment(5);
                }
            }
        });
    }

    public void initDatas(BookContent title, List<BookContent> dataRaw) {
        // A null list leaves the card as it was.
        if (dataRaw == null) return;
        // Because contentView is this view, an empty list hides the whole card. It also returns
        // before datas is cleared, so the adapter keeps its previous items while hidden.
        if (dataRaw.isEmpty() && contentView != null) {
            contentView.setVisibility(GONE);
            return;
        }
        if (contentView != null) contentView.setVisibility(VISIBLE);
        if (tv_title != null && title != null) tv_title.setText(title.getName());
        // With a null title, both the text and sort keep their previous values.
        if (title != null) sort = title.getSort();
        datas.clear();
        // The list is rebuilt from scratch: two entries give two CheckEntity items in the same
        // order, each with that entry's id and name.
        for (BookContent book : dataRaw) {
            datas.add(new CheckEntity(book.getId(), book.getName()));
        }
        adapter.setDatas(datas);
    }


    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    public int getSort() {
        return sort;
    }
}
