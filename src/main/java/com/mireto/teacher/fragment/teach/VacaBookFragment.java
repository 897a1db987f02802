/*
 * Lists the resources under a book tag named by the "itemId" extra of the host activity's intent,
 * with the "title" extra as header. It requests the tag's content as JSON, gathers the resources
 * of every entry above level 0 into one flat list for VacaBookAdapter, and opens VacaBookActivity
 * for a tapped resource. The adapter shows a loading indicator from creation, and each request
 * path (offline, success, error) turns it off. Pull-to-refresh re-runs the same request.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.VacaBookActivity;
import com.mireto.teacher.adapter.VacaBookAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.BookContent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class VacaBookFragment extends Fragment {

    private TeachActivity act;
    private Context mContext;


    private View view;


    private ImageView imv_back;


    private SmartRefreshLayout refresh;


    private RecyclerView rv_book;
    private VacaBookAdapter adapter;
    /**
     * Shared with the adapter: initTitle clears and refills this same list, then passes it back
     * through setDatas.
     */
    private List<EduResource> datas = new ArrayList<>();

    private String itemId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (TeachActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so setup and the first request happen once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_vaca_book, container, false);
            initView();
        }
        return view;
    }


    private void initView() {
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.edu_f_vaca_header);

        imv_back = (ImageView) ll_header.findViewById(R.id.edu_v_headview_back);

        TextView tv_title = (TextView) ll_header.findViewById(R.id.edu_v_headview_title);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        itemId = act.getDataIntent().getStringExtra("itemId");
        String title = act.getDataIntent().getStringExtra("title");

        // A missing or empty title leaves the header blank rather than keeping any layout text.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }


        refresh = (SmartRefreshLayout) view.findViewById(R.id.edu_f_smart_refresh);
        refresh.setEnableLoadmore(false);


        rv_book = (RecyclerView) view.findViewById(R.id.edu_f_vaca_book_list);
        rv_book.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new VacaBookAdapter(act, datas);
        // The loading indicator stays on until initData's offline branch or one of its callbacks
        // turns it off.
        adapter.setShowLoading(true);
        rv_book.setAdapter(adapter);


        initData();
        setClick();
    }


    private void initData() {

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            adapter.setShowLoading(false);
            return;
        }

        String url = "";
        if (!TextUtils.isEmpty(itemId)) {
            url = "https://www.edu-platform.example/api/teacher/getBookTagContent?itemId=" + itemId;
        }

        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Cleared before any checks so the indicator goes away even when the body
                        // reports an error or fails to parse.
                        adapter.setShowLoading(false);
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                        // On an error the earlier resources stay on screen.
                        if (error) {
                            return;
                        }
                        try {
                            List<BookContent> list = Convert.jsonToList(json, BookContent[].class);

                            // A null or empty list leaves the current resources unchanged instead
                            // of clearing them.
                            if (list != null && !list.isEmpty()) {
                                initTitle(list);
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the list keeps its previous content.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        adapter.setShowLoading(false);
                    }
                });

    }

    private void initTitle(List<BookContent> list) {
        // Cleared first so a refresh replaces the resources rather than adding to them.
        datas.clear();
        for (BookContent bookContent : list) {
            // Level-0 entries contribute nothing; e.g. levels 0,1,2 holding 2,3 and 1 resources
            // give 4 rows. Entries with no resource list are skipped.
            if (bookContent.getLevel() > 0) {
                List<EduResource> resourceList = bookContent.getResources();
                if (resourceList != null) {
                    datas.addAll(resourceList);
                }
            }
        }
        adapter.setDatas(datas);
    }


    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act.finish();
            }
        });

        adapter.setCallBcak(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof EduResource) {
                    EduResource resource = (EduResource) o;
                    // The tapped resource's id goes out as "comboId" together with the fragment
                    // name "GuideFragment".
                    Intent intent = new Intent(mContext, VacaBookActivity.class);
                    intent.putExtra("fragment", "GuideFragment");
                    intent.putExtra("comboId", resource.getId());
                    mContext.startActivity(intent);
                }
            }
        });

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh does not switch the loading indicator back on, so the old rows stay
                // visible while it runs.
                initData();
                refreshlayout.finishRefresh(1000);
            }
        });
    }


}
