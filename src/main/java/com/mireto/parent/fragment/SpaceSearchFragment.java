/*
 * Runs a two-part keyword search. Submitting the keyword from the soft keyboard fires two
 * independent requests, one for public spaces and one for users, and each asks for the first page
 * of PREVIEW_SIZE rows. Each response is turned into AttentionEntity rows that fill that
 * category's own AttentionCard, and a card stays hidden while it has no rows. The two callbacks
 * share emptyCount, so the "nothing found" text appears only after both categories have answered
 * empty. The key field keeps the last submitted keyword and is handed to the host activity when a
 * card's "see more" callback fires.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.parent.entity.AttentionPerson;
import com.mireto.parent.entity.SearchPublicModel;
import com.mireto.parent.view.AttentionCard;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.callback.PopCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间搜索：按关键字同时搜人人通空间和用户，各显示前几条；"查看更多"进入搜索详情（7），
 * 类型经 act.setType 传过去：1 人人通，2 用户
 */
public class SpaceSearchFragment extends Fragment {

    /**
     * Row count asked for in each card. Both requests send it as pageSize, with pageNo fixed at 1.
     */
    static final int PREVIEW_SIZE = 3;

    private View view;
    private Context mContext;
    private SpaceCommonActivity act;
    private EditText et_search;
    private TextView tv_empty;
    private AttentionCard card_public, card_user;
    /**
     * Last keyword that passed the non-blank check, already trimmed. It starts empty, so "see
     * more" tapped before any search passes an empty query.
     */
    private String key = "";
    /**
     * Number of result categories that came back empty for the current search. It is reset to 0 on
     * each search and compared with 2, the number of categories.
     */
    private int emptyCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to SpaceCommonActivity; attaching it to any other activity
        // throws ClassCastException.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later onCreateView calls, so views, listeners
        // and card contents are set up only once.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_search, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_head = view.findViewById(R.id.parent_f_search_head);
        StatusBarUtil.setPaddingSmart(mContext, ll_head);
        et_search = view.findViewById(R.id.parent_f_search_input);
        tv_empty = view.findViewById(R.id.parent_f_search_empty);
        card_public = view.findViewById(R.id.parent_f_search_public);
        card_user = view.findViewById(R.id.parent_f_search_user);
        // Both cards start hidden and become visible only when their own response brings at least
        // one row.
        card_public.setVisibility(View.GONE);
        card_user.setVisibility(View.GONE);
        setClick();
    }

    private void setClick() {
        view.findViewById(R.id.parent_f_search_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(mContext, et_search);
                act.finish();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed here; any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInput(mContext, et_search);
                    // Blank or whitespace-only input is ignored: the keyboard still closes, but
                    // key and the results on screen stay as they were.
                    if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                        key = et_search.getText().toString().trim();
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
        card_public.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                showMore(1);
            }
        });
        card_user.setCallBack(new PopCallBack() {
            @Override
            public void onSuccess() {
                showMore(2);
            }
        });
    }

    /**
     * Type and keyword are set on the activity before switching, so both are already in place when
     * the switch happens.
     */
    private void showMore(int type) {
        act.setType(type);
        act.setQueryContent(key);
        act.switchFragment(7);
    }

    private void search() {
        // Without a network the search stops here, and the results of the previous search stay on
        // screen.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The reset happens before the two requests fire, so each new search counts its empty
        // categories from zero and clears the empty hint left by an earlier search.
        emptyCount = 0;
        tv_empty.setVisibility(View.GONE);
        // The two requests run independently and may answer in either order; nothing below relies
        // on which one finishes first.
        searchPublic();
        searchUser();
    }

    private void searchPublic() {
        // The keyword is percent-encoded with Uri.encode, so spaces, '&' or '=' in it stay inside
        // the key parameter.
        String url = "https://www.space-app.example/api/space/search/public?key=" + Uri.encode(key) + "&pageNo=1&pageSize=" + PREVIEW_SIZE;
        OkGo.<PageModel<List<SearchPublicModel>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<SearchPublicModel>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<SearchPublicModel>>> response) {
                        // When checkError reports a failure, the callback returns without touching
                        // the card or emptyCount, so a failed category is not counted as empty.
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        // The card's current list adapter is passed along as the target for
                        // avatars that are resolved after this list is built.
                        List<AttentionEntity> list = toPublicEntities(response.body().getList(), cardAdapter(card_public));
                        card_public.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                        card_public.initDatas("人人通", list, "查看更多人人通");
                        // Reports whether this category is empty. If public spaces come back empty
                        // and users bring 2 rows, emptyCount stays at 1 and the hint stays hidden;
                        // if both are empty, it reaches 2.
                        showEmpty(list.isEmpty());
                    }
                });
    }

    private void searchUser() {
        String url = "https://www.space-app.example/api/space/search/user?key=" + Uri.encode(key) + "&pageNo=1&pageSize=" + PREVIEW_SIZE;
        OkGo.<PageModel<List<AttentionPerson>>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new PageCallback<PageModel<List<AttentionPerson>>>() {
                    @Override
                    public void onSuccess(Response<PageModel<List<AttentionPerson>>> response) {
                        boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                        if (error) {
                            return;
                        }
                        // Same flow as the public search, except that rows are built from
                        // AttentionPerson and fill the user card.
                        List<AttentionEntity> list = toUserEntities(response.body().getList(), cardAdapter(card_user));
                        card_user.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                        card_user.initDatas("用户", list, "查看更多用户");
                        showEmpty(list.isEmpty());
                    }
                });
    }

    /**
     * 卡片里列表的 adapter，头像地址查到后用它刷新
     */
    private Object cardAdapter(AttentionCard card) {
        // Finds the ListView inside the card layout by id and returns its adapter untyped, because
        // the conversion helpers pass it on as an Object target.
        return ((ListView) card.findViewById(R.id.edu_f_at_card_list)).getAdapter();
    }

    /**
     * 两类结果都为空时提示
     */
    private void showEmpty(boolean empty) {
        if (empty) {
            emptyCount++;
        }
        // The >= 2 test shows the hint once both categories have reported empty, and the text
        // embeds the keyword being searched.
        if (emptyCount >= 2) {
            tv_empty.setText("没有找到与\"" + key + "\"相关的内容");
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 人人通空间转为列表项，desc 为"人人通"；头像查到后刷新 target
     */
    static List<AttentionEntity> toPublicEntities(List<SearchPublicModel> data, Object target) {
        List<AttentionEntity> list = new ArrayList<>();
        // A null list from the server gives an empty list, which hides the card and counts as an
        // empty category.
        if (data == null) return list;
        for (SearchPublicModel model : data) {
            AttentionEntity entity = new AttentionEntity(model.getPublicId(), model.getName(), model.getFollowState(), "人人通");
            if (!TextUtils.isEmpty(model.getPhoto())) {
                // An avatar lookup starts only for a non-empty photo value; rows without one are
                // still added, just without an avatar.
                UpLoadUtil.getHeadURL(model.getPhoto(), entity, target);
            }
            list.add(entity);
        }
        return list;
    }

    static List<AttentionEntity> toUserEntities(List<AttentionPerson> data, Object target) {
        List<AttentionEntity> list = new ArrayList<>();
        if (data == null) return list;
        for (AttentionPerson person : data) {
            // A user with no office gets an empty office name instead of null.
            String officeName = "";
            if (person.getOffice() != null) {
                officeName = person.getOffice().getName();
            }
            AttentionEntity entity = new AttentionEntity(person.getId(), person.getName(), person.getFllowState(),
                    person.getRoleNames(), officeName, "校内用户");
            // The uid is stored as text through String.valueOf.
            entity.setUid(String.valueOf(person.getUid()));
            if (!TextUtils.isEmpty(person.getPhoto())) {
                UpLoadUtil.getHeadURL(person.getPhoto(), entity, target);
            }
            list.add(entity);
        }
        return list;
    }
}
