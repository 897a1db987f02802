/*
 * Builds a vertical card that shows one resource entry as a picture grid, a single picture, a
 * video thumbnail or nothing. After construction, initDatas chooses the case from the entry's
 * picture ids and video ids. It then sets the visibility of the grid and of the image area, and
 * loads images through GlideLoadUtils. Tapping a picture opens SpaceCommonActivity with the full
 * URL list and the tapped index, and tapping a video thumbnail starts the full-screen player. A
 * non-zero rawWidth sizes the single image and the play icon, and is also passed to the grid
 * adapter.
 */
package com.mireto.parent.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.adapter.GridRecyclerAdapter;
import com.mireto.parent.entity.SpaceResModel;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AppendRes;
import com.mireto.teacher.fragment.MyJzvdStd;

import java.util.ArrayList;
import java.util.List;

public class SpaceResCard extends LinearLayout {
	private Context mContext;
	
	private LayoutInflater inflater;
	private View contentView;

	private RecyclerView gridView;
	private RelativeLayout rl_image;
	private ImageView picture;
	private ImageView imv_play;
	
	/**
	 * Base size in pixels given by initDatas; 0 leaves the layout's own sizes unchanged.
	 */
	private int rawWidth;
	
	public SpaceResCard(Context context) {
		this(context,null);
	}
	
	public SpaceResCard(Context context,@Nullable AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	/**
	 * The two shorter constructors chain into this one, so every path runs initView.
	 */
	public SpaceResCard(Context context,@Nullable AttributeSet attrs,int defStyleAttr){
		super(context, attrs, defStyleAttr);
		
		mContext = context;
		
		setOrientation(VERTICAL);
		
		initView();
	}

	private void initView() {

		inflater = LayoutInflater.from(mContext);
		// Inflating with this as root attaches the layout's views directly to the card.
		contentView = inflater.inflate(R.layout.edu_v_space_res_card, this);

		gridView = (RecyclerView) contentView.findViewById(R.id.edu_f_show_gridview);
		rl_image = (RelativeLayout) contentView.findViewById(R.id.edu_f_ll_show_image);
		picture = (ImageView) contentView.findViewById(R.id.edu_f_space_image);
		imv_play = (ImageView) contentView.findViewById(R.id.edu_f_space_video_play);
	}

	public void initDatas(final SpaceResModel entity,int rawWidth){
		if (entity == null) {
			return;
		}
		this.rawWidth = rawWidth;
		// rawWidth must be stored before initWidth runs, because initWidth reads the field.
		initWidth();

		if (!TextUtils.isEmpty(entity.getPictureIds())) {
			imv_play.setVisibility(GONE);
			//多图
			if (entity.getPictureIds().contains(",")) {
				String[] pics = entity.getPictureIds().split(",");
				gridView.setVisibility(View.VISIBLE);
				rl_image.setVisibility(View.GONE);

				//URL获取成功后，加载图片
				if (entity.getUrls() != null && !entity.getUrls().isEmpty()) {

					final GridRecyclerAdapter imageAdapter = new GridRecyclerAdapter(mContext,entity.getUrls());
					initGridView(gridView);
					gridView.setVisibility(View.VISIBLE);
					// A zero rawWidth leaves the adapter's default cell size.
					if (rawWidth != 0) {
						imageAdapter.setRawWidth(rawWidth);
					}

					gridView.setAdapter(imageAdapter);

					// The adapter reports the tapped cell as an Integer index, and any other
					// object is ignored.
					imageAdapter.setCallback(new TextCallBackListener(){

						@Override
						public void onSuccess(Object object) {
							if (object instanceof Integer){
								Intent intent = new Intent();
								intent.setClass(mContext, SpaceCommonActivity.class);
								intent.putExtra("fragment","SpacePictureFragment");
								intent.putStringArrayListExtra("urlList",entity.getUrls());
								intent.putExtra("position",(int)object);
								mContext.startActivity(intent);
							}
						}
					});

				//没有URL时，加载占位图
				}else{
					// One entry per id, so the grid shows as many placeholder cells as there are
					// pictures, e.g. three ids give three cells.
					List<String> places = new ArrayList<>();
					for (int i = 0; i < pics.length; i++) {
						places.add("placeholder");
					}
					final GridRecyclerAdapter imageAdapter = new GridRecyclerAdapter(mContext, places);
					gridView.setLayoutManager(new GridLayoutManager(mContext,3));
					gridView.setVisibility(View.VISIBLE);
					if (rawWidth != 0) {
						imageAdapter.setRawWidth(rawWidth);
					}
					initGridView(gridView);
					gridView.setAdapter(imageAdapter);
				}
				
			//单图片
			}else{
				
				gridView.setVisibility(View.GONE);
				rl_image.setVisibility(View.VISIBLE);
				if (entity.getUrls() != null && !entity.getUrls().isEmpty()) {
					
					picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Only the first URL is shown, and the tap opens the viewer at index 0 with
					// the whole list.
					GlideLoadUtils.getInstance().glideLoad(mContext, entity.getUrls().get(0), picture, R.mipmap.edu_image_holder);
					picture.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, SpaceCommonActivity.class);
							intent.putExtra("fragment","SpacePictureFragment");
							intent.putStringArrayListExtra("urlList",entity.getUrls());
							intent.putExtra("position",0);
							mContext.startActivity(intent);
						}
					});
					
				}else{
					// With no URLs, the holder image is centred on a plain background.
					picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					picture.setImageResource(R.mipmap.edu_image_holder); 
					picture.setBackgroundColor(ContextCompat.getColor(mContext, R.color.subPictureBg));
					// The listener is cleared so that a tap does nothing without URLs.
					picture.setOnClickListener(null);
				}
			
			}
		}else if (!TextUtils.isEmpty(entity.getVideoIds())){
			//视频
			gridView.setVisibility(View.GONE);
			rl_image.setVisibility(View.VISIBLE);
			imv_play.setVisibility(View.VISIBLE);
			
			if (!entity.getVideoList().isEmpty()) {

				
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				final AppendRes child = entity.getVideoList().get(0);
				if (child == null) {
					return;
				}
				GlideLoadUtils.getInstance().glideLoad(mContext,child.getThumbUrl() , picture,
						R.mipmap.edu_image_holder);

				picture.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// Any exception while starting the player is caught and only printed.
							MyJzvdStd.startFullscreenDirectly(mContext, MyJzvdStd.class,child.getUrl(),"");
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				
			}else{
				// Video ids are present but the list is empty, so the image area and play icon are
				// both hidden.
				rl_image.setVisibility(GONE);
				imv_play.setVisibility(GONE);
			}
		}else{
			// With neither picture ids nor video ids, the card shows no media.
			gridView.setVisibility(GONE);
			rl_image.setVisibility(GONE);
		}
	}


	private void initWidth(){
		if (rawWidth != 0){
			ViewGroup.LayoutParams param = picture.getLayoutParams();
			// For example, a rawWidth of 200 gives a 300×300 image and a 90×90 play icon.
			param.width = (int) (rawWidth*1.5);
			param.height = (int) (rawWidth*1.5);
			picture.setLayoutParams(param);

			ViewGroup.LayoutParams param2 = imv_play.getLayoutParams();
			param2.width = (int) (rawWidth*0.45);
			param2.height = (int) (rawWidth*0.45);
			imv_play.setLayoutParams(param2);
		}

	}

    private void initGridView(RecyclerView gridview) {
        if (mContext == null) {
            return;
        }
        // The grid uses 3 columns on a phone held upright and 5 in landscape or on a pad.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) {
            if (gridview != null) {
                gridview.setLayoutManager(new GridLayoutManager(mContext,3));
            }
        } else {
            if (gridview != null) {
                gridview.setLayoutManager(new GridLayoutManager(mContext,5));
            }
        }
    }
}
