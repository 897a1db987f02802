/*
 * Fills a ListView with PanelEntity rows laid out by edu_i_panel. It holds a private copy of the
 * entries that the constructor fills and setDatas replaces before redrawing. getView creates and
 * tags a ViewHolder only for freshly inflated rows, and warpView then writes the texts. warpView
 * shows the time only at position 0 unless setFirst(true) hides it everywhere, and it colours the
 * label background by subject.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.teacher.entity.PanelEntity;

import java.util.ArrayList;
import java.util.List;

public class ParentUserAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Entries are copied in, so the caller's list can change freely; passing null makes addAll
	 * throw.
	 */
	private List<PanelEntity> data = new ArrayList<PanelEntity>();
	private LayoutInflater inflater;
	private boolean isFirst;

	public ParentUserAdapter(Context ctx, List<PanelEntity> list) {
		mContext = ctx;
		data.addAll(list);
		inflater = LayoutInflater.from(ctx);
	}

	public void setDatas(List<PanelEntity> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable across setDatas.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.edu_i_panel, null);

			holder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_tv_time);
			holder.tv_label = (TextView) convertView.findViewById(R.id.edu_i_tv_label);
			holder.tv_class = (TextView) convertView.findViewById(R.id.edu_i_tv_class);
			holder.tv_questions = (TextView) convertView.findViewById(R.id.edu_i_tv_questions);
			holder.tv_status = (TextView) convertView.findViewById(R.id.edu_i_tv_status);
			holder.tv_examType = (TextView) convertView.findViewById(R.id.edu_i_tv_examtype);
			holder.tv_examStatu = (TextView) convertView.findViewById(R.id.edu_i_tv_examstatu);
			// The background is mutated so each row's tint stays on its own drawable instead of
			// the shared resource.
			holder.mgGrad = (GradientDrawable) holder.tv_label.getBackground().mutate();

			convertView.setTag(holder);
		}

		// Recycled views already carry their holder, so findViewById runs only once per inflated
		// row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		warpView(position, holder);

		return convertView;
	}

	private void warpView(int position, ViewHolder holder) {
		PanelEntity entity = data.get(position);

		// With isFirst set, no row shows a time; otherwise only the first row does, and INVISIBLE
		// keeps the row layout fixed.
		if (isFirst) {
			holder.tv_time.setVisibility(View.INVISIBLE);
		} else {
			if (position == 0) {
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(entity.getTime());
			} else {
				holder.tv_time.setVisibility(View.INVISIBLE);
			}
		}

		holder.tv_label.setText(entity.getLabel());
		holder.tv_class.setText(entity.getClasses());
		holder.tv_questions.setText(entity.getQuestionNums());
		holder.tv_status.setText(entity.getStatus());
		holder.tv_examType.setText(entity.getExamType());

		// An empty or null exam status is collapsed with GONE rather than left blank.
		if (TextUtils.isEmpty(entity.getExamStatu())) {
			holder.tv_examStatu.setVisibility(View.GONE);
		} else {
			holder.tv_examStatu.setVisibility(View.VISIBLE);
			holder.tv_examStatu.setText(entity.getExamStatu());
		}

		// Skipped for a null label, so a reused row keeps its previous tint.
		if (entity.getLabel() != null) {
			// Three subject names map to purple, pink and yellow; every other label gets subLine.
			switch (entity.getLabel()) {
				case "语文":
					holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subPurple));
					break;
				case "数学":
					holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subPink));
					break;
				case "英语":
					holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subYellow));
					break;
				default:
					holder.mgGrad.setColor(ContextCompat.getColor(mContext, R.color.subLine));
					break;
			}
		}
	}

	public void setFirst(boolean first) {
		this.isFirst = first;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_label;
		TextView tv_class;
		TextView tv_questions;
		TextView tv_status;
		TextView tv_examType;
		TextView tv_examStatu;
		GradientDrawable mgGrad;
	}
}
