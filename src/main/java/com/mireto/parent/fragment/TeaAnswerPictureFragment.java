/*
 * Feeds the picture browser with the host QuestionCommonActivity's image URLs, start index and
 * close action, reading each from the activity whenever it is asked for.
 */
package com.mireto.parent.fragment;

import android.content.Context;

import com.mireto.parent.entity.BaiduDemo;
import com.mireto.teacher.activity.QuestionCommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师查看学生自主作业图片：全屏翻看 QuestionCommonActivity 的图片列表，显示"当前/总数"，
 * 返回和点图都回到作业页（7）
 */
public class TeaAnswerPictureFragment extends PictureBrowseFragment {

    private QuestionCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a QuestionCommonActivity.
        act = (QuestionCommonActivity) getActivity();
    }

    @Override
    protected List<String> getUrls() {
        // A missing image list is passed on as null rather than as an empty list. Otherwise the
        // URLs keep the list's order, so the start position points at the same picture.
        if(act.getDemos_image() == null) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for(BaiduDemo url : act.getDemos_image()) {
            urls.add(url.getNewFullpath());
        }
        return urls;
    }

    @Override
    protected int getStartPosition() {
        return act.getImagePosition();
    }

    @Override
    protected void close() {
        act.switchFragment(7);
    }
}
