/*
 * Shows a holiday-reading book's guide page: initView wires the header, cover, text fields,
 * chapter list and read button, then initDatas fetches the book record by the comboId extra and
 * setBook fills the views. setBook builds children and names in the same order, so a list position
 * indexes both, plus a deduplicated pages list of image addresses. The read button and image
 * chapters call turnBook, which writes pages and a start index into the activity's shared Intent
 * before switching to fragment 2; other entries open through TeachUtil.jumpToMedia.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.CombineInfo;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.VacaBookActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.util.TeachUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 假期读书：书的导读页（封面、作者、简介、目录），图片页进入翻页阅读，其它资源按类型打开
 * 书的资源id由 VacaBookFragment 以 "comboId" 传入
 */
public class GuideFragment extends Fragment {

    private View view;
    private Context mContext;
    private VacaBookActivity act;
    private TextView tv_title, tv_name, tv_author, tv_desc;
    private ImageView imv_cover;
    private ArrayAdapter<String> adapter;
    private List<String> names = new ArrayList<>();
    private List<EduChildResource> children = new ArrayList<>();
    /**
     * Image addresses in reading order: the book's urlList first, then image children whose
     * address is not already present.
     */
    private ArrayList<String> pages = new ArrayList<>();      //图片页地址

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (VacaBookActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initView and the first load run only once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_guide, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("导读");
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        imv_cover = (ImageView) view.findViewById(R.id.tea_f_guide_cover);
        tv_name = (TextView) view.findViewById(R.id.tea_f_guide_name);
        tv_author = (TextView) view.findViewById(R.id.tea_f_guide_author);
        tv_desc = (TextView) view.findViewById(R.id.tea_f_guide_desc);
        ListView listView = (ListView) view.findViewById(R.id.tea_f_guide_list);
        // The adapter is built on the names list, so setBook must change that same list and then
        // call notifyDataSetChanged.
        adapter = new ArrayAdapter<>(mContext, R.layout.tea_i_text_check, R.id.tea_i_text, names);
        listView.setAdapter(adapter);
        Button btn_read = (Button) view.findViewById(R.id.tea_f_guide_read);

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        btn_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority is image pages first, then the first child resource, then a toast; for
                // example a book with no urlList and one video child opens that video.
                if (!pages.isEmpty()) {
                    turnBook(0);
                } else if (!children.isEmpty()) {
                    TeachUtil.jumpToMedia(mContext, children.get(0));
                } else {
                    ToastUtil.showShortToast("暂无内容");
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EduChildResource child = children.get(position);
                // A child counts as a page only if its type is "image" and its address made it
                // into pages; otherwise it goes to jumpToMedia even when it is an image.
                int index = pages.indexOf(child.getFullPath());
                if (TextUtils.equals(child.getType(), "image") && index >= 0) {
                    turnBook(index);
                } else {
                    TeachUtil.jumpToMedia(mContext, child);
                }
            }
        });
        initDatas();
    }

    private void initDatas() {
        // Without a network the page stays empty and only a toast shows; nothing retries later.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String comboId = act.getDataIntent().getStringExtra("comboId");
        // A missing or empty comboId leaves the page blank with no message.
        if (TextUtils.isEmpty(comboId)) {
            return;
        }
        String url = "https://www.edu-platform.example/resource/resourceController/getResourcesDetailInfo?ids=" + comboId
                + "&userId=" + SharedPreferencesUtil.getString(mContext, "userId");
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // checkError decides failure from the raw JSON and is given "请求失败" as its message;
                // on failure nothing is changed.
                boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                if (error) {
                    return;
                }
                List<EduResource> resList = Convert.jsonToList(json, EduResource[].class);
                // Only the first resource in the response is shown; an empty or null list leaves
                // the views as they were.
                if (resList != null && !resList.isEmpty()) {
                    setBook(resList.get(0));
                }
            }
        });
    }

    private void setBook(EduResource book) {
        act.setBookName(book.getOrigName());
        // The name field shows the activity's raw name after setBookName stores the resource's
        // original name, so the activity's copy is set first.
        SpaceUtil.initText(tv_name, act.getBookNameRaw());
        CombineInfo info = book.getCombineInfo();
        // Author, description and cover come only from CombineInfo; when it is null those views
        // keep their layout defaults.
        if (info != null) {
            SpaceUtil.initText(tv_author, info.getAuthor());
            SpaceUtil.initText(tv_desc, info.getDescription());
            if (!TextUtils.isEmpty(info.getCover())) {
                Glide.with(mContext).load(info.getCover()).into(imv_cover);
            }
        }
        // Both lists are cleared before rebuilding, so a repeat load does not add duplicate pages
        // or chapters.
        pages.clear();
        if (book.getUrlList() != null) {
            for (PhotoModel photo : book.getUrlList()) {
                pages.add(photo.getUrl());
            }
        }
        children.clear();
        names.clear();
        if (book.getChildResource() != null) {
            for (EduChildResource child : book.getChildResource()) {
                children.add(child);
                names.add(child.getOrigName());
                // For example, urlList [a, b] and image children with addresses b and c give pages
                // [a, b, c], so tapping child c opens the reader at index 2.
                if (TextUtils.equals(child.getType(), "image") && !pages.contains(child.getFullPath())) {
                    pages.add(child.getFullPath());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 进入翻页阅读，页地址和起始页经页面的 Intent 交给 TurnBookFragment
     */
    private void turnBook(int index) {
        // The same pages list and start index are written on every call, so the reader always sees
        // the latest values.
        act.getDataIntent().putStringArrayListExtra("pages", pages);
        act.getDataIntent().putExtra("pageIndex", index);
        act.switchFragment(2);
    }
}
