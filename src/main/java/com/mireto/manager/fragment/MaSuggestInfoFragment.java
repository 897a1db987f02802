/*
 * Shows one feedback or FAQ entry selected in ManagerComActivity. That activity owns the selected
 * model, the flag recording which list it came from, and page switching. The view is built once.
 * setDatas fills the title, date, content and reply from act.getModel(), both on the first build
 * and each time the fragment is shown again after being hidden, so the host must set the model
 * before showing this page.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.MaFeedBackInfo;

/**
 * 反馈详情：显示 ManagerComActivity 当前选中的反馈（内容、时间、回复）
 */
public class MaSuggestInfoFragment extends Fragment {

    private View view;
    private Context mContext;
    /**
     * This cast means the fragment can only be attached to ManagerComActivity; any other host
     * causes a ClassCastException.
     */
    private ManagerComActivity act;
    private TextView tv_title, tv_time, tv_content, tv_reply;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (ManagerComActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.ma_f_suggest_info, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.ma_f_suggest_info_head);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ImageView imv_back = (ImageView) view.findViewById(R.id.ma_f_suggest_info_back);
        tv_title = (TextView) view.findViewById(R.id.ma_f_suggest_info_title);
        tv_time = (TextView) view.findViewById(R.id.ma_f_suggest_info_time);
        tv_content = (TextView) view.findViewById(R.id.ma_f_suggest_info_content);
        tv_reply = (TextView) view.findViewById(R.id.ma_f_suggest_info_reply);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 与返回键相同：从常见问题进入的回到问题列表（4），否则回到反馈记录（1）
                if (act.isFlag()) {
                    // 4 and 1 are page indexes passed to ManagerComActivity.switchFragment.
                    act.switchFragment(4);
                } else {
                    act.switchFragment(1);
                }
            }
        });
        setDatas();
    }

    /**
     * 再次显示时换成新选中的那一条
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The view null check skips this before the first onCreateView, when the text views do not
        // exist yet.
        if (!hidden && view != null) {
            setDatas();
        }
    }

    private void setDatas() {
        MaFeedBackInfo model = act.getModel();
        // With no selection, the previous texts stay on screen.
        if (model == null) {
            return;
        }
        // The title follows the same flag as the back button. For example, FAQ entries show
        // "问题详情".
        tv_title.setText(act.isFlag() ? "问题详情" : "反馈详情");
        tv_time.setText(model.getCreateDate());
        tv_content.setText(model.getContent());
        // An empty or null reply shows a placeholder instead of a blank area.
        tv_reply.setText(TextUtils.isEmpty(model.getReply()) ? "暂无回复" : model.getReply());
    }
}
