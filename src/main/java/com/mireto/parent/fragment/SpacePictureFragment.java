/*
 * Binds the picture pager to its SpaceCommonActivity host. Each load reads the address list and
 * the start index from the activity again, and close finishes the activity. onAttach casts
 * getActivity, so any other host makes that cast throw ClassCastException.
 */
package com.mireto.parent.fragment;

import android.content.Context;

import com.mireto.parent.activity.SpaceCommonActivity;

import java.util.List;

/**
 * 空间图片全屏查看：翻看 SpaceCommonActivity 传入的图片地址列表，显示"当前/总数"，返回或点图关闭
 */
public class SpacePictureFragment extends PictureBrowseFragment {

    private SpaceCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SpaceCommonActivity) getActivity();
    }

    @Override
    protected List<String> getUrls() {
        return act.getUrlList();
    }

    @Override
    protected int getStartPosition() {
        return act.getPosition();
    }

    @Override
    protected void close() {
        act.finish();
    }
}
