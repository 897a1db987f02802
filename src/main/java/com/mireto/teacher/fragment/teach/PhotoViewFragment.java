/*
 * Shows full-screen images from the hosting TeachActivity's data intent in a swipeable pager, with
 * a current/total counter and a share popup. initView reads the "url" and "urlList" extras once,
 * loadImage turns them into MultiplexImage entries, and setImageBrowse builds the adapter and
 * registers this fragment as page listener, so the page callbacks only run once an adapter exists.
 * A non-null urlList takes priority over the single url, and the share button follows the same
 * priority to pick what it shares.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.adapter.ViewPageAdapter;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.parent.view.SharePop;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.view.MultiplexImage;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private Context            mContext;
    private View view;
    private TeachActivity      act;
    private ViewPager          vp;
    private ViewPageAdapter    adapter;
    private LinearLayout       ll_headview;
    private ImageView          imv_back,imv_right;
    private TextView           hint;
    private List<MultiplexImage> images;
    private String url;
    private ArrayList<PhotoModel> urlList;
    private SharePop sharePop;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TeachActivity; any other activity makes this cast throw
        // ClassCastException.
        act = (TeachActivity) getActivity();
        mContext = context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so initView, with its intent reading
        // and adapter setup, runs only once per fragment instance even when the view is requested
        // again.
        if(view==null) {
            view = inflater.inflate(R.layout.tea_f_photo_view, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_class_photo_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_f_photo_title);
        tv_title.setText("图片");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        imv_right = (ImageView) view.findViewById(R.id.edu_v_headview_right);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        hint = (TextView) view.findViewById(R.id.edu_f_photo_hint);
        vp = (ViewPager) view.findViewById(R.id.edu_f_photo_viewpager);
        if (!TextUtils.isEmpty(act.getFileTitle())) {
            tv_title.setText(act.getFileTitle());
        }
        sharePop=new SharePop(act);
        url = act.getDataIntent().getStringExtra("url");
        urlList = (ArrayList<PhotoModel>) act.getDataIntent().getSerializableExtra("urlList");

        loadImage();
        setClick();
    }

    private void loadImage() {
        if (images==null){
            images=new ArrayList<>();
        }
        // A non-null list wins even when it is empty; then images stays empty, setImageBrowse does
        // nothing and the single url is not shown.
        if (urlList!= null) {
            List<MultiplexImage> list = new ArrayList<>();
            for (PhotoModel p : urlList) {
                list.add(new MultiplexImage(p.getUrl(),1));
            }
            images.addAll(list);
            // The pager opens at the page index the activity reports.
            setImageBrowse(images, act.getPosition());
        }else if(!TextUtils.isEmpty(url)){
            images.add(new MultiplexImage(url,1));
            setImageBrowse(images,0);
        }

    }

    public void setImageBrowse(List<MultiplexImage> images,int position) {
        // Runs only the first time it gets a non-empty list: once adapter is set, later calls are
        // ignored. For position 2 of 5 images, the third page is shown and the hint reads "3/5".
        if (adapter == null && images != null && images.size() != 0) {
            adapter = new ViewPageAdapter(mContext, images);
            vp.setAdapter(adapter);
            vp.setCurrentItem(position);
            // Registered only after the adapter exists, so onPageSelected and
            // onPageScrollStateChanged never see a null adapter.
            vp.addOnPageChangeListener(this);
            adapter.setPosition(position);
            hint.setText((position+1) + "/" + images.size());
            // The view is recorded through PointUtils only when the activity has a resource id.
            if (!TextUtils.isEmpty(act.getResId())) {
                PointUtils.recordPoint(mContext, "u", act.getType(), act.getResId());
            }
        }
    }
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        imv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   ShareEntity shareEntity = new ShareEntity();
                   shareEntity.setAttType("image");
                   if (!TextUtils.isEmpty(act.getFileTitle())) {
                       shareEntity.setTitle(act.getFileTitle());
                   }
                   // The same list-first priority as loadImage. In the list case, the resource id
                   // comes from the current page's own PhotoModel, not from the activity.
                   if (urlList != null && !urlList.isEmpty()) {
                       // The current page index is also the urlList index, because loadImage
                       // filled images in list order.
                       int position = vp.getCurrentItem();
                       PhotoModel pt = urlList.get(position);
                       shareEntity.setResId(pt.getResId());
                       shareEntity.setImageUrl(pt.getUrl());
                   }else if(!TextUtils.isEmpty(url)){
                       shareEntity.setResId(act.getResId());
                       shareEntity.setImageUrl(url);
                   }
                   sharePop.setTarget(shareEntity);
                   sharePop.showAtLocation(act.getWindow().getDecorView());
               }catch (Exception e){
                   e.printStackTrace();
               }
            }
        });
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the adapter's current page in step with the pager and redraws the one-based
        // counter, e.g. page index 0 of 4 shows "1/4".
        adapter.setPosition(position);
        hint.setText((position+1) + "/" + images.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When a swipe settles on a page other than the adapter's previous one, the adapter is
            // asked to update that previous page.
            if(adapter.getPrePosition()!=vp.getCurrentItem()) {
                adapter.updatePhotoView(adapter.getPrePosition());
            }
        }
    }
}
