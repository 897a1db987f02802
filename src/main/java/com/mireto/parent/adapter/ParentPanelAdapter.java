/*
 * Shows a RecyclerView list of HWPModel homework and exam rows, or a single placeholder row when
 * the list is empty. getItemCount and getItemViewType both branch on emptiness, so an empty list
 * yields one item of VIEW_TYPE, and onCreateViewHolder inflates that item as a MyEmptyHolder. That
 * holder shows a loading animation or a message, depending on showLoading and emptyMsg. Data rows
 * first get shared fields from initConvertView, then onBindViewHolder fills them by the homework
 * rules when typeName is empty and by the exam rules otherwise. setShowLoading and setEmptyMsg
 * only store values, which are applied at the next bind, such as the redraw that setDatas
 * triggers.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.parent.entity.HWPModel;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 *
 */
public class ParentPanelAdapter extends
		android.support.v7.widget.RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	/**
	 * This is the adapter's own copy, filled by the constructor and by setDatas, so the caller's
	 * list can change without affecting what is shown.
	 */
	private List<HWPModel> mDatas = new ArrayList<>();
	/**
	 * 点击回调
	 */
	private TextCallBackListener callback;

	/**
	 * 显示动画
	 */
	private boolean showLoading;

	/**
	 * 空白提示语
	 */
	private String emptyMsg;

	/**
	 * 视图类型
	 */
	private static final int VIEW_TYPE = -1;

	public ParentPanelAdapter(Context context, List<HWPModel> data) {

		super();
		mContext = context;
		mDatas.addAll(data);

	}

	/**
	 * 控件初始化
	 */
	class MyHolder extends RecyclerView.ViewHolder {

		View space;
		LinearLayout container;
		LinearLayout divide;
		LinearLayout divideLeft;

		TextView tv_time;
		TextView tv_label;
		TextView tv_class;
		TextView tv_questions;
		TextView tv_status;
		TextView tv_examType;
		TextView tv_examStatu;
		GradientDrawable mgGrad;
		Drawable examStatuBg;

		public MyHolder(View convertView) {
			super(convertView);

			space = convertView.findViewById(R.id.edu_i_panel_space);
			container = (LinearLayout) convertView
					.findViewById(R.id.edu_i_panel_linear);
			divide = (LinearLayout) convertView
					.findViewById(R.id.edu_i_panel_divide);
			divideLeft = (LinearLayout) convertView
					.findViewById(R.id.edu_i_panel_divideleft);

			tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
			tv_label = (TextView) convertView.findViewById(R.id.edu_i_tv_label);
			tv_class = (TextView) convertView.findViewById(R.id.edu_i_tv_class);
			tv_questions = (TextView) convertView
					.findViewById(R.id.edu_i_tv_questions);
			tv_status = (TextView) convertView
					.findViewById(R.id.edu_i_tv_status);
			tv_examType = (TextView) convertView
					.findViewById(R.id.edu_i_tv_examtype);
			tv_examStatu = (TextView) convertView
					.findViewById(R.id.edu_i_tv_examstatu);
			// Saved so that branches which show the status as a badge can restore it after the
			// offline-exam branch has cleared the background on this recycled holder.
			examStatuBg = tv_examStatu.getBackground();
			// mutate() gives this holder its own label background, so per-subject tinting does not
			// leak to other rows.
			mgGrad = (GradientDrawable) tv_label.getBackground().mutate();
		}
	}

	/**
	 * 控件初始化
	 */
	class MyEmptyHolder extends RecyclerView.ViewHolder {

		LinearLayout ll_empty;
		TextView tv_empty;
		TextView tv_goto;
		LinearLayout ll_loading;
		ImageView imv_load;
		View bottom;

		public MyEmptyHolder(View itemView) {
			super(itemView);
			ll_empty = (LinearLayout) itemView.findViewById(R.id.edu_f_ll_hint);
			ll_loading = (LinearLayout) itemView
					.findViewById(R.id.edu_f_teach_loading);
			imv_load = (ImageView) itemView.findViewById(R.id.edu_f_empty_loading);
			tv_empty = (TextView) itemView
					.findViewById(R.id.edu_v_space_tv_empty);
			tv_goto = (TextView) itemView
					.findViewById(R.id.edu_f_space_start_attention);
			bottom = itemView.findViewById(R.id.edu_v_space_bottom);

		}

	}

	/**
	 * 刷新时天假新的数据
	 *
	 * @param data
	 */
	public void setDatas(List<HWPModel> data) {
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 返回大小
	 */
	@Override
	public int getItemCount() {
		// An empty list still reports one item so the placeholder row exists: 0 entries give 1,
		// and 3 entries give 3.
		return mDatas.size() > 0 ? mDatas.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// The base method returns 0 for every position, so -1 can only mean the placeholder.
		return mDatas.size() > 0 ? super.getItemViewType(position) : VIEW_TYPE;
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		if (VIEW_TYPE == viewType) {
			// Inflating against the parent without attaching lets the RecyclerView's layout params
			// apply to the item.
			View view = inflater.inflate(R.layout.edu_v_space_goto, parent,
					false);
			return new MyEmptyHolder(view);
		} else {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.edu_i_parent_panel, parent, false);
			MyHolder holder = new MyHolder(convertView);
			return holder;
		}
	}

	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int location) {

		// The branch is chosen by holder class, which matches the view type chosen in
		// onCreateViewHolder.
		if (viewHolder instanceof MyHolder) {
			final MyHolder holder = (MyHolder) viewHolder;

			final HWPModel entity = mDatas.get(location);

			initConvertView(holder, entity);

			// An empty typeName marks plain homework; any other value takes the exam path below.
			if (TextUtils.isEmpty(entity.getTypeName())) {
				holder.tv_class.setText("家庭作业");// 作业类型
				holder.tv_examType.setText("");
				// A null stuHomework clears the question count and leaves the exam status text
				// from the holder's previous binding.
				if (entity.getStuHomework() != null) {
					// Custom-subject homework shows no question count.
					if (TextUtils.equals("自定义", entity.getSubject())) {
						holder.tv_questions.setText("");
					} else {
						// 题目数
						holder.tv_questions.setText(entity.getStuHomework().getTotalCount() + "道题");
					}
					// 是否提交
					holder.tv_examStatu.setVisibility(View.VISIBLE);
					holder.tv_examStatu.setBackground(holder.examStatuBg);
					// Only status 2 counts as submitted; every other value shows as not submitted
					// in pink.
					if (entity.getStuHomework().getStatus() == 2) {
						holder.tv_examStatu.setText("已提交");
						holder.tv_examStatu.setGravity(Gravity.CENTER);
						holder.tv_examStatu.setTextColor(ContextCompat.getColor(
								mContext, R.color.fontHind));
					} else {
						holder.tv_examStatu.setText("未提交");
						holder.tv_examStatu.setGravity(Gravity.CENTER);
						holder.tv_examStatu.setTextColor(ContextCompat.getColor(
								mContext, R.color.subPink));
					}
				} else {
					holder.tv_questions.setText("");
				}
			} else {
				holder.tv_class.setText(Dictionary.getTypeName(entity.getTypeName()));// 作业类型
				holder.tv_questions.setText(entity.getQaCount() + "道题");// 习题数

				// 是否是在线考试
				if (TextUtils.equals((String) entity.getType(), "线上考试") || TextUtils.equals((String) entity.getType(), "exam_online")) {
					holder.tv_examType.setText("线上考试");// 考试类型
					if (TextUtils.isEmpty(entity.getStatus())) {
						holder.tv_examStatu.setVisibility(View.GONE);
					} else {
						holder.tv_examStatu.setVisibility(View.VISIBLE);
						holder.tv_examStatu.setBackground(holder.examStatuBg);
						holder.tv_examStatu.setGravity(Gravity.CENTER);
						holder.tv_examStatu.setText(Dictionary.getStatus(entity.getStatus()));
					}
				} else if (TextUtils.equals((String) entity.getType(), "线下考试") || TextUtils.equals((String) entity.getType(), "exam_offline")) {
					holder.tv_examType.setText("线下考试");// 考试类型
					// Offline exams show a done/total count such as 3/10, hidden when either
					// number is 0.
					if (entity.getDonecount() == 0 || entity.getSumcount() == 0) {
						holder.tv_examStatu.setVisibility(View.GONE);
					} else {
						holder.tv_examStatu.setText(entity.getDonecount() + "/" + entity.getSumcount());
						// The count is shown as plain right-aligned text, and other branches put
						// examStatuBg back when the holder is reused.
						holder.tv_examStatu.setBackground(null);
						holder.tv_examStatu.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						holder.tv_examStatu.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tv_examType.setText("");
					holder.tv_examStatu.setVisibility(View.GONE);
				}
			}

			// 点击监听
			holder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The click reports the entity captured at this bind, not the current entry at
					// that position.
					if (callback != null) {
						callback.onSuccess(entity);
					}
				}
			});

		} else if (viewHolder instanceof MyEmptyHolder) {
			final MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
			// Loading takes priority: emptyMsg is ignored while showLoading is true.
			if (showLoading) {
				holder.ll_loading.setVisibility(View.VISIBLE);
				GlideLoadUtils.getInstance().glideLoad(mContext, R.drawable.edu_v_load_book, holder.imv_load);
				holder.ll_empty.setVisibility(View.GONE);
			} else {
				holder.ll_loading.setVisibility(View.GONE);
				holder.ll_empty.setVisibility(View.VISIBLE);
				// The bottom view is hidden only in the message state, so in the loading state it
				// keeps its layout visibility.
				holder.bottom.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(emptyMsg)) {
					holder.tv_empty.setText(emptyMsg);
					// Only this exact message shows the link, which opens MeSettingActivity with
					// the extra "fragment" set to "BindChildFragment".
					if (TextUtils.equals("未设置默认小孩", emptyMsg)) {
						holder.tv_goto.setVisibility(View.VISIBLE);
						holder.tv_goto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								Intent intent = new Intent (mContext, MeSettingActivity.class);
								intent.putExtra("fragment", "BindChildFragment");
								mContext.startActivity(intent);

							}
						});
					} else {
						holder.tv_goto.setVisibility(View.GONE);
					}
				} else {
					// This default text is used when no message was set or the message is empty.
					holder.tv_empty.setText("暂无数据");
					holder.tv_goto.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * 适配器控件填充
	 *
	 * @param holder
	 * @param entity
	 */
	private void initConvertView(MyHolder holder, HWPModel entity) {
		// The left divider is coloured only when a date is shown, and is transparent otherwise.
		if (!TextUtils.isEmpty(entity.getLeft_date())) {
			holder.tv_time.setText(entity.getLeft_date());
			holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.small_line_bg));
		} else {
			holder.tv_time.setText("");
			holder.divideLeft.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
		}

		// bgType 1 shows the space and uses bg_20; 2 shows the space and the divider and uses
		// topbg; 3 hides both and uses botbg; 4 shows only the divider and uses a transparent
		// colour. Any other value leaves these views as the previous binding set them.
		if (entity.getBgType() == 1) {
			holder.space.setVisibility(View.VISIBLE);
			holder.divide.setVisibility(View.GONE);
			holder.container.setBackground(ContextCompat.getDrawable(
					mContext, R.drawable.edu_panel_bg_20));
		} else if (entity.getBgType() == 2) {
			holder.space.setVisibility(View.VISIBLE);
			holder.divide.setVisibility(View.VISIBLE);
			holder.container.setBackground(ContextCompat.getDrawable(
					mContext, R.drawable.edu_panel_topbg));
		} else if (entity.getBgType() == 3) {
			holder.space.setVisibility(View.GONE);
			holder.divide.setVisibility(View.GONE);
			holder.container.setBackground(ContextCompat.getDrawable(
					mContext, R.drawable.edu_panel_botbg));
		} else if (entity.getBgType() == 4) {
			holder.space.setVisibility(View.GONE);
			holder.divide.setVisibility(View.VISIBLE);
			holder.container.setBackground(null);
			holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteTrans));
		}

		holder.tv_label.setText(entity.getSubject());
		holder.tv_status.setText(entity.getContent());

		// A null subject skips tinting, so the label keeps its last colour; otherwise Dictionary
		// maps the subject to a colour resource.
		if (entity.getSubject() != null) {
			holder.mgGrad.setColor(ContextCompat.getColor(mContext, Dictionary.getlabelRes(entity.getSubject())));
		}

	}

	/**
	 * 回调接口
	 *
	 * @param callBack
	 */
	public void setCallBack(TextCallBackListener callBack) {
		callback = callBack;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public void setEmptyMsg(String emptyMsg) {
		this.emptyMsg = emptyMsg;
	}
}
