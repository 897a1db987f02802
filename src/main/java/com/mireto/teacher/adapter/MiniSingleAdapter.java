/*
 * Evaluation-result grid that adds nothing to GridSingleAdapter, so it inflates the same layout
 * and binds cells the same way.
 */
package com.mireto.teacher.adapter;

import android.content.Context;

import com.mireto.teacher.entity.CheckEntity;

import java.util.List;

/**
 * 小号的评测结果格子（学情统计、评测弹框中使用），显示与 GridSingleAdapter 相同
 */
public class MiniSingleAdapter extends GridSingleAdapter {

    public MiniSingleAdapter(Context context, List<CheckEntity> datas) {
        super(context, datas);
    }
}
