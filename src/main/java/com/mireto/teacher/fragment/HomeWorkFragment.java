/*
 * Shows a teacher's homework list in pages, with pull-to-refresh, load-more and taps that open the
 * related homework screens. onCreateView builds the view once, and initView sets up the header,
 * the adapter and the listeners and fetches the first page. initDatas requests the page held in
 * pageNo. dealDatas flattens the dated groups of the reply into hwDatas, which the adapter shares.
 * Refresh resets pageNo to 1 and load-more raises it before fetching. A request that fails or is
 * refused gives its step back through rollBackPage.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MDMenuPop;
import com.mireto.teacher.activity.HomeWorkCommonActivity;
import com.mireto.teacher.activity.QuestionCommonActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.adapter.HWPanelAdapter;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.entity.HomeWorkTeaModel;
import com.mireto.teacher.entity.HwStats;
import com.mireto.teacher.model.HwTeaResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业页面的Fragment
 */
public class HomeWorkFragment extends Fragment {
	/**
	 * Kept across onCreateView calls, so the layout, the listeners and the first fetch are set up
	 * once per fragment instance.
	 */
	private View view;
	private TeacherMainActivity act;
	private Context mContext;
	private SmartRefreshLayout refresh;
	private ImageView imv_filter;
	private ListView lv_homework;
	private HWPanelAdapter adapter;
	/**
	 * Flat list of all loaded items in display order; list position p maps to index p - 1 because
	 * of the header row.
	 */
	private List<HomeWorkTeaModel> hwDatas = new ArrayList<>();
	private LinearLayout ll_top;
	/**
	 * Page being shown or requested: set to 1 by refresh, raised before a load-more request,
	 * lowered again if that request fails.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private LinearLayout ll_header;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException unless the host activity is a TeacherMainActivity.
		act = (TeacherMainActivity) getActivity();
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.tea_f_home_work, container, false);
			initView();
		}
		return view;
	}

	private void initView() {
		imv_filter = (ImageView) view.findViewById(R.id.edu_f_homework_filter);
		imv_filter.setVisibility(View.INVISIBLE);

		refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);

		//第一次加载显示头部“布置新作业”
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_listview_top, null);
		TextView content = (TextView) headerView.findViewById(R.id.edu_i_panel_tv_head);
		ll_header = (LinearLayout) headerView.findViewById(R.id.edu_i_ll_top);
		content.setText("+布置新作业");
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		headerView.setLayoutParams(params);

		lv_homework = (ListView) view.findViewById(R.id.edu_f_homework_list);
		adapter = new HWPanelAdapter(mContext, hwDatas);
		// The header becomes list position 0, which the item click handler relies on. Adding it
		// before setAdapter also keeps older ListView versions working.
		lv_homework.addHeaderView(headerView);
		lv_homework.setAdapter(adapter);

		ll_top = (LinearLayout) view.findViewById(R.id.edu_i_ll_hw_first_top);
		ll_top.setVisibility(View.GONE);

		initDatas();
		setClick();
	}

	public void initDatas() {
		// Captures the page this request is for, since a refresh or another load-more can change
		// pageNo before the reply arrives.
		final int reqPage = pageNo;
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showShortToast("网络失败");
			// With no network the load-more increment is undone, so the next load-more asks for
			// the same page again.
			rollBackPage(reqPage);
			return;
		}
		String url = "https://www.edu-app.example/api/homework/getListByTeacher?userId=" + SharedPreferencesUtil.getString(mContext, "userId")
				+ "&pageNo=" + pageNo + "&pageSize=" + pageSize;
		OkGo.<PageModel<List<HwTeaResponse>>>get(url)
				.cacheKey("HomeWorkFragment_teacher" + SharedPreferencesUtil.getString(mContext, "userId"))
				.cacheMode(CacheMode.NO_CACHE)
				.execute(new PageCallback<PageModel<List<HwTeaResponse>>>() {
					@Override
					public void onSuccess(Response<PageModel<List<HwTeaResponse>>> response) {

						// A page past pageNo was asked before a refresh reset it, so its answer is
						// dropped.
						if (reqPage > pageNo) return;
						// When checkError reports a failed reply, the page step is undone the same
						// way as for a network error.
						boolean b = ConnectUtil.checkError(mContext, response.body(), "");
						if (b) {
							rollBackPage(reqPage);
							return;
						}

						List<HwTeaResponse> data = response.body().getList();
						// A missing list is treated as empty, so page 1 still clears the old items
						// and the adapter is still refreshed.
						if (data == null) data = new ArrayList<>();
						try {
							// An exception thrown while building rows is only printed, and pageNo
							// keeps the page it asked for.
							dealDatas(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Response<PageModel<List<HwTeaResponse>>> response) {
						super.onError(response);
						rollBackPage(reqPage);
					}

					@Override
					public void onCacheSuccess(Response<PageModel<List<HwTeaResponse>>> response) {
						onSuccess(response);
					}
				});
	}

	/** Undoes the load-more step for a page that did not arrive, unless a refresh has moved on. */
	private void rollBackPage(int reqPage) {
		// Example: load-more raises pageNo to 3 and that request fails, so pageNo falls back to 2.
		// If a refresh had already set pageNo to 1, reqPage 3 no longer matches and nothing
		// changes. Page 1 is never lowered.
		if (reqPage > 1 && reqPage == pageNo) {
			pageNo--;
		}
	}

	/**
	 * 处理数据
	 */
	private void dealDatas(List<HwTeaResponse> data) {
		// Page 1 replaces the list and later pages append to it. The j == 0 branch below runs
		// only for the first group of the whole list.
		if (pageNo == 1) {
			hwDatas.clear();
		}

		// The list is made visible in both cases; only the non-empty case changes the header
		// background.
		if (hwDatas.isEmpty() && data.isEmpty()) {
			lv_homework.setVisibility(View.VISIBLE);
		} else {
			lv_homework.setVisibility(View.VISIBLE);
			ll_header.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_panel_topbg));
		}

		// j is 0 only when nothing was loaded before this batch. A group skipped for null data
		// leaves j unchanged, but a group with an empty list still raises it.
		int j = hwDatas.isEmpty() ? 0 : 1;
		for (HwTeaResponse model : data) {
			if (model.getDatas() == null) continue;
			String date = model.getDate();
			int i = 0;
			int size = model.getDatas().size();
			//按所在位置设置日期和背景类型
			for (HomeWorkTeaModel child : model.getDatas()) {
				// Example, first group of the list with 3 items: bgType 4, 4, 3, and the date is
				// shown on the first item unless it is "今天".
				if (j == 0) {
					if (i == 0 && !TextUtils.equals("今天", date)) {
						child.setLeft_date(date);
					}
					if (i == size - 1) {
						child.setBgType(3);
					} else {
						child.setBgType(4);
					}
				} else {
					// Example, a later group: 1 item gets bgType 1; 3 items get 2, 4, 3. The date
					// is shown on the first item whatever its value.
					if (i == 0 && i == size - 1) {
						child.setLeft_date(date);
						child.setBgType(1);
					} else if (i == 0 && i != size - 1) {
						child.setLeft_date(date);
						child.setBgType(2);
					} else if (i == size - 1) {
						child.setBgType(3);
					} else {
						child.setBgType(4);
					}
				}
				i++;
				hwDatas.add(child);
			}
			j++;
		}
		// The adapter receives the same list object that later pages keep appending to.
		adapter.setDatas(hwDatas);
	}

	private void setClick() {

		imv_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MDMenuPop pop = new MDMenuPop(act);
				pop.showAtLocation(v);
			}
		});

		//下拉刷新
		refresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Resetting to 1 makes any reply still pending for a higher page be dropped when
				// it arrives.
				pageNo = 1;
				initDatas();
				// Closes the refresh header after 1000 ms, whether or not the request has
				// finished.
				refreshlayout.finishRefresh(1000);
			}
		});
		refresh.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				pageNo++;
				initDatas();
				// Closes the load-more footer at once; the page data arrives later through the
				// callback.
				refresh.finishLoadmore();
			}
		});

		ll_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, HomeWorkCommonActivity.class);
				// The activity's startActivityForResult is used, so result code 12 comes back to
				// TeacherMainActivity's onActivityResult and not to this fragment.
				intent.putExtra("fragment", "AssignmentFragment");
				((TeacherMainActivity) mContext).startActivityForResult(intent, 12);
			}
		});

		lv_homework.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the "+布置新作业" header, which opens the same assignment screen as
				// ll_top.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, HomeWorkCommonActivity.class);
					intent.putExtra("fragment", "AssignmentFragment");
					((TeacherMainActivity) mContext).startActivityForResult(intent, 12);
				} else {
					if (hwDatas.isEmpty()) return;

					HomeWorkTeaModel entity = hwDatas.get(position - 1);
					HwStats hwStats = entity.getHwStats();
					Intent intent = new Intent();
					// Homework with no Q&A opens the self-question screen with the whole model.
					// Otherwise the general screen opens, with HwStats added when present. Both
					// outcomes of the reviewed-count comparison build the same intent.
					if (entity.getQaCount() == 0) {
						intent.setClass(mContext, QuestionCommonActivity.class);
						intent.putExtra("fragment", "QuestionSelfTeaFragment");
						intent.putExtra("hid", entity.getId());
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("HomeWorkTeaModel", entity);
						intent.putExtras(mBundle);
					} else {
						if (hwStats != null) {
							if (hwStats.getReviewedCount() < hwStats.getClassStudentCount()) {
								intent.setClass(mContext, QuestionCommonActivity.class);
								intent.putExtra("fragment", "QuestionGeneralFragment");
								intent.putExtra("hid", entity.getId());
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("HwStats", hwStats);
								intent.putExtras(mBundle);
							} else {
								intent.setClass(mContext, QuestionCommonActivity.class);
								intent.putExtra("fragment", "QuestionGeneralFragment");
								intent.putExtra("hid", entity.getId());
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("HwStats", hwStats);
								intent.putExtras(mBundle);
							}
						} else {
							intent.setClass(mContext, QuestionCommonActivity.class);
							intent.putExtra("fragment", "QuestionGeneralFragment");
							intent.putExtra("hid", entity.getId());
						}
					}
					((TeacherMainActivity) mContext).startActivityForResult(intent, 12);
				}
			}
		});

	}

	/**
	 * Empties the shared list and resets paging to page 1; a following initDatas call fetches page
	 * 1 and rebuilds the list.
	 */
	public void clealAll(){
		hwDatas.clear();
		pageNo = 1;
	}

}
