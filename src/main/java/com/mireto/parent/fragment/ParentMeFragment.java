/*
 * Builds the parent's "me" tab. It inflates one layout, fills each menu row with a label and icon,
 * and shows the cached user name and company name. Each row's click starts an activity, passing a
 * "fragment" extra that names the screen to show. On first build and on every resume it fetches
 * the user's feedback list and shows a red dot on the customer-service row when the number of
 * replied entries differs from a stored count. A PhotoEvent posted on EventBus replaces the
 * avatar; registration happens once in initView and is undone in onDestroy.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.mireto.common.model.PageModel;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.MaFeedBackInfo;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.callback.PageCallback;
import com.mireto.teacher.view.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function : 我的
 */

public class ParentMeFragment extends Fragment {

    /**
     * Inflated root kept for the fragment's lifetime, so later onCreateView calls reuse the same
     * view tree and its listeners.
     */
    private View view;
    private Context mContext;

    private LinearLayout ll_header;
    private LinearLayout ll_collect, ll_suggest, ll_setting, ll_message, ll_bind, ll_choice, ll_manage;
    private TextView tv_name, tv_school;
    private CircleImageView imv_photo;
    private View red_message;

    /**
     * Used to start the profile screen for a result; the cast throws ClassCastException if the
     * host is any other activity.
     */
    private ParentMainActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        act = (ParentMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs initView, which keeps the EventBus registration to
        // one per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_me, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);

        // The last argument picks the row background: true applies the edu_line_14 line drawable,
        // false clears it.
        ll_bind = initLinearLayout(R.id.edu_f_me_bind, "绑定学生", R.mipmap.edu_me_icon11, true);
        ll_message = initLinearLayout(R.id.edu_f_me_message, "我的动态", R.mipmap.edu_me_icon10, false);
        // The row stays GONE, so its click listener set in setClick cannot fire while hidden.
        ll_message.setVisibility(View.GONE);
        ll_suggest = initLinearLayout(R.id.edu_f_me_suggest, "联系客服", R.mipmap.edu_me_icon8, false);
        // The dot lives inside the customer-service row and starts hidden until initDatasSuggest
        // finds a changed reply count.
        red_message = ll_suggest.findViewById(R.id.red_message);
        red_message.setVisibility(View.GONE);
        ll_collect = initLinearLayout(R.id.edu_f_me_collect, "收藏", R.mipmap.edu_me_icon7, true);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9, false);

        EventBus.getDefault().register(this);
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        // Fills the name and company text from preferences; the avatar image only changes through
        // PhotoEvent.
        setPhoto();
        setClick();

        // onResume calls this too, so the first display runs the check twice.
        initDatasSuggest();

    }

    @Override
    public void onResume() {
        super.onResume();
        initDatasSuggest();
    }

    private void initDatasSuggest() {
        // Returns until initView has bound the dot.
        if (red_message == null) {
            return;
        }

        if (red_message != null) {
            // The dot is hidden before any check, so it stays hidden on no network, an empty
            // userId, a failed request or an error body.
            red_message.setVisibility(View.GONE);

            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
                return;
            }
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            String url = "https://api.example/api/feedback/list?userId=" + userId;

            // NO_CACHE makes every check go to the network rather than reuse an earlier response.
            OkGo.<PageModel<List<MaFeedBackInfo>>>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new PageCallback<PageModel<List<MaFeedBackInfo>>>() {
                        @Override
                        public void onSuccess(Response<PageModel<List<MaFeedBackInfo>>> response) {
                            boolean error = ConnectUtil.checkError(mContext, response.body(), "");
                            if (error) return;

                            List<MaFeedBackInfo> data = response.body().getList();

                            // count the feedback entries that already have a reply
                            int now_content = 0;
                            // A null list counts as zero replied entries.
                            if (data != null) {
                                for (MaFeedBackInfo datum : data) {
                                    if (!TextUtils.isEmpty(datum.getReply())) {
                                        now_content++;
                                    }
                                }
                            }

                            String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
                            // The stored count is read under the user name plus "sC", defaulting
                            // to 0. Example: 3 replied entries against a stored 2 shows the dot,
                            // and against a stored 3 it stays hidden.
                            int last_suggestCount = SharedPreferencesUtil.getInt(mContext, userName + "sC", 0);
                            // Any difference shows the dot, whether the new count is higher or
                            // lower.
                            if (now_content != last_suggestCount) {
                                red_message.setVisibility(View.VISIBLE);
                            }


                        }

                        @Override
                        public void onError(Response<PageModel<List<MaFeedBackInfo>>> response) {
                            // Failures only go to PageCallback's handling; the dot stays hidden.
                            super.onError(response);
                        }
                    });
            return;
        }
    }

    /**
     * MAIN thread mode runs setImageBitmap on the UI thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here, not in onDestroyView, matches the view and registration being kept
        // for the whole fragment lifetime.
        EventBus.getDefault().unregister(this);
    }

    public void setPhoto() {
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
        String CompanyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        setInfo(userName, CompanyName);
    }

    private void setClick() {
        ll_header.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                // Started through the activity with request code 15, so the result goes to
                // ParentMainActivity's onActivityResult rather than this fragment's.
                act.startActivityForResult(intent, 15);
            }
        });
        ll_message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jumpTo("MeMessageFragment");
            }
        });
        ll_collect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                jumpTo("MeCollectFragment");
            }
        });
        ll_suggest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ManagerComActivity.class);
                intent.putExtra("fragment", "MaSuggestListFragment");
                mContext.startActivity(intent);
                // Tapping clears the dot; the next resume re-runs the check and shows it again if
                // the counts still differ.
                red_message.setVisibility(View.GONE);
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MeSettingActivity.class);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });
       // Opens the child list with request code 13, using mContext cast to ParentMainActivity so
       // the result reaches that activity.
       ll_bind.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v){
               Intent intent = new Intent();
               intent.setClass(mContext, MeSettingActivity.class);
               intent.putExtra("fragment", "ChildListFragment");
               ((ParentMainActivity) mContext).startActivityForResult(intent, 13);
           }
       });
    }

    /**
     * Opens MeCommonActivity in a new task, with the given name as the "fragment" extra; the
     * attached bundle is empty and adds no extras.
     */
    private void jumpTo(String fragment) {
        Intent intent = new Intent();
        intent.setClass(mContext, MeCommonActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", fragment);
        mContext.startActivity(intent);
    }

    /**
     * Looks up a row by id and sets its label and icon through the shared edu_v_me_text and
     * edu_v_me_image children, which every row layout must contain.
     */
    private LinearLayout initLinearLayout(int vId, String text, int img, boolean showLine) {
        LinearLayout ll = (LinearLayout) view.findViewById(vId);
        if (showLine) {
            ll.setBackground(ContextCompat.getDrawable(mContext, R.mipmap.edu_line_14));
        } else {
            ll.setBackground(null);
        }

        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        tv_detail.setText(text);
        imv_detail.setImageResource(img);
        return ll;
    }

    /**
     * Does nothing until initView has bound both text views, so calls made before the view exists
     * are dropped.
     */
    public void setInfo(String name, String school){
        if(tv_name != null & tv_school != null){
            tv_name.setText(name);
            tv_school.setText(school);
        }
    }
}
