/*
 * Builds a column of VoiceTreeCard views from a flat list of book content entries fetched for the
 * item id in the activity's intent. The intent's title shows first and is replaced by the first
 * entry's name once data arrives. Entries are grouped by level in the shared hashMap: each level-1
 * entry starts a parent, and the level-2 entries after it become its children. Parents with no
 * children are dropped. The remaining cards are sorted by their sort value and added to the
 * container in that order. A LoadingHintView covers the content while the request runs.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.BookContent;
import com.mireto.teacher.view.VoiceTreeCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceMainFragment extends Fragment {
   private View view;
   private Context mContext;
   private TeachActivity act;

   private LinearLayout ll_headview;
   private ImageView imv_back;
   private TextView tv_title;
   private LoadingHintView ll_hodler;
   private LinearLayout ll_container;

   /**
    * Maps each level-1 entry to its level-2 children and is filled only by initTitle; its keys
    * depend on BookContent's equals and hashCode.
    */
   private HashMap<BookContent, List<BookContent>> hashMap = new HashMap<>();

   /**
    * Read once from the activity intent in initView; when it is empty the request URL stays an
    * empty string.
    */
   private String itemId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast requires the host to be a TeachActivity.
        act = (TeachActivity) getActivity();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the inflated view keeps initView, and so the fetch, to one run per fragment
        // instance.
        if(view == null){
            view = inflater.inflate(R.layout.edu_f_voice_main, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_scan_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_hodler = (LoadingHintView) view.findViewById(R.id.edu_f_voice_main_holder);
        ll_container = (LinearLayout) view.findViewById(R.id.edu_f_voice_container);
        // The activity's data intent must be available before this view is first created.
        itemId = act.getDataIntent().getStringExtra("itemId");
        String title = act.getDataIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }

        initDatas();

        setClick();
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "";
        if(!TextUtils.isEmpty(itemId)){
            url = "https://www.api-host.example/api/teacher/getBookTagContent?itemId=" + itemId;
        }
        // The holder is shown only after the network check passes, and each callback path below
        // either cancels it or switches it to the no-data state.
        ll_hodler.show();
        GetRequest<String> request = OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE);
        request.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                if(isError){
                    ll_hodler.cancle();
                    return;
                }
                try {
                    // The body is parsed as a BookContent array; a null or empty result shows the
                    // no-data hint instead of cards.
                    List<BookContent> list = Convert.jsonToList(json, BookContent[].class);
                    if(list == null || list.isEmpty()){
                        ll_hodler.showNoData();
                    } else {
                        // Cards are added before the hint is cancelled, so they are already in
                        // place when it disappears.
                        initTitle(list);
                        ll_hodler.cancle();
                    }
                } catch (Exception e){
                    ll_hodler.cancle();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showShortToast("请求失败");
                ll_hodler.cancle();
            }
        });
    }

    private void initTitle(List<BookContent> list) {
        // The first entry supplies the title whatever its level; the caller has already ensured
        // the list is not empty.
        String title = list.get(0).getName();
        tv_title.setText(title);
        List<BookContent> childList = new ArrayList<>();
        // par is the open level-1 parent; level-2 entries that come before any level-1 entry go
        // into a list that is never stored.
        BookContent par = null;
        // Entries whose level is neither 1 nor 2 are skipped.
        for (BookContent content : list){
            if(content.getLevel() == 1){
                // A new level-1 entry closes the previous parent by storing it with the children
                // collected so far.
                if(par != null){
                    hashMap.put(par, childList);
                }
                par = content;
                // each level-1 entry gets its own child list
                childList = new ArrayList<>();
            } else if(content.getLevel() == 2){
                childList.add(content);
            }
        }
        // No later level-1 entry closes the last parent, so it is stored after the loop.
        if(par != null){
            hashMap.put(par,childList);
        }
        List<VoiceTreeCard> resultList = new ArrayList<>();
        for (Map.Entry<BookContent, List<BookContent>> entry : hashMap.entrySet()) {
            // For example, levels 1,2,2,1,1,2 give three parents with 2, 0 and 1 children, so only
            // two cards are built.
            if(!entry.getValue().isEmpty()){
                VoiceTreeCard container = new VoiceTreeCard(mContext);
                container.setAct(act);
                container.initDatas(entry.getKey(), entry.getValue());
                resultList.add(container);
            }
        }
        // HashMap iteration order is unspecified, so cards are sorted ascending by getSort before
        // being added.
        Collections.sort(resultList, new Comparator<VoiceTreeCard>() {
            @Override
            public int compare(VoiceTreeCard voiceTreeCard, VoiceTreeCard t1) {
                return voiceTreeCard.getSort() - t1.getSort();
            }
        });
        for (VoiceTreeCard content : resultList){
            // Cards are appended after any views already in the container.
            ll_container.addView(content);
        }
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole activity.
                act.finish();
            }
        });
    }
}
