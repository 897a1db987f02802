/*
 * Reviewed-students page: it reuses WithoutReadFragment's list and overrides only the title, the
 * switch label, the switch target and the filter, which keeps entries whose status is 3 or higher.
 */
package com.mireto.teacher.fragment;

import com.mireto.teacher.entity.RankModel;

/**
 * 已点评：已批阅（status 3 及以上）的学生，其余同未点评页
 */
public class AlreadyReadFragment extends WithoutReadFragment {

    @Override
    protected String getTitle() {
        return "已点评";
    }

    @Override
    protected String getSwitchText() {
        return "未点评";
    }

    @Override
    protected void switchOther() {
        act.switchFragment(2);
    }

    @Override
    protected boolean accept(RankModel model) {
        return model.getStatus() >= 3;
    }
}
