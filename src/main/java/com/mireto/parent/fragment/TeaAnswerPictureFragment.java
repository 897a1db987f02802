package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.PicturePageAdapter;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.parent.entity.BaiduDemo;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.MultiplexImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师查看学生自主作业图片：全屏翻看 QuestionCommonActivity 的图片列表，显示"当前/总数"，
 * 返回和点图都回到作业页（7）
 */
public class TeaAnswerPictureFragment extends Fragment implements ViewPager.OnPageChangeListener{

    private View view;
    private QuestionCommonActivity act;
    private Context mContext;

    //头部
    private LinearLayout ll_headview;
    private ImageView imv_back;

    private TextView hint;
    private ViewPager vp;
    private PicturePageAdapter adapter;

    private List<MultiplexImage> images;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (QuestionCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null) {
            view = inflater.inflate(R.layout.parent_f_space_picture, container, false);
            initView();
            loadImage();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            loadImage();
        }
    }

    private void initView(){

        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_photo_head);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        hint = (TextView) view.findViewById(R.id.edu_f_photo_hint);
        vp = (ViewPager) view.findViewById(R.id.edu_f_photo_viewpager);

        setClick();
    }

    private void loadImage() {
        if(images == null) {
            images = new ArrayList<>();
        } else {
            images.clear();
        }
        if(act.getDemos_image() != null) {
            ArrayList<BaiduDemo> urlList = act.getDemos_image();
            for(BaiduDemo url : urlList) {
                images.add(new MultiplexImage(url.getNewFullpath(), 1));
            }

            setImageBrowse(images, act.getImagePosition());
        }

    }

    public void setImageBrowse(List<MultiplexImage> images, int position){
        if(images==null){
            images = new ArrayList<>();
        }
        adapter = new PicturePageAdapter(mContext, images);
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                act.switchFragment(7);
            }
        });
        vp.setAdapter(adapter);
        vp.setCurrentItem(position);
        vp.addOnPageChangeListener(this);
        adapter.setPosition(position);
        hint.setText((position+1)+"/"+images.size());
    }

    private void setClick(){

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.switchFragment(7);
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        adapter.setPosition(position);
        hint.setText((position+1)+"/"+images.size());

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(state == 0) {
            if(adapter.getPrePosition() != vp.getCurrentItem()) {
                adapter.updatePhotoView(adapter.getPrePosition());
            }
        }
    }
}
