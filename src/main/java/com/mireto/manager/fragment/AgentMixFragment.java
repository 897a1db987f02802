/*
 * Hosts two child pages under a header with two tabs. switchTab creates each child fragment the
 * first time its tab is chosen. In one transaction it hides the page currently shown and shows the
 * target, then updates the colour and selected state of both tab labels. The root view is inflated
 * once and reused, so initView and its initial switchTab(0) run only on the first onCreateView.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;

/**
 * 经销商-统计页：上方两个标签，切换“统计”（AgentCountFragment）和“排行”（AgentRankFragment）
 */
public class AgentMixFragment extends Fragment {

    /**
     * The cached root view. It is returned again when the fragment's view is recreated, which
     * keeps the child pages and their state.
     */
    private View view;
    private Context mContext;
    private TextView tv_count, tv_rank;
    private AgentCountFragment countFragment;
    private AgentRankFragment rankFragment;
    private Fragment currentFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.ma_f_agent_mix, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        LinearLayout ll_header = (LinearLayout) view.findViewById(R.id.ma_f_agent_mix_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        tv_count = (TextView) view.findViewById(R.id.ma_f_agent_mix_count);
        tv_rank = (TextView) view.findViewById(R.id.ma_f_agent_mix_rank);
        tv_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        tv_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
        // Shows the count page on first display.
        switchTab(0);
    }

    /**
     * 0 统计，1 排行；已添加的子页只做 hide/show，保留各自的状态
     */
    private void switchTab(int index) {
        // Using the child fragment manager ties both pages to this fragment's lifecycle.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment target;
        if (index == 0) {
            // For example, the first tap on the rank tab adds rankFragment, hides countFragment
            // and shows rankFragment. Later taps only hide and show.
            if (countFragment == null) {
                countFragment = new AgentCountFragment();
                transaction.add(R.id.ma_f_agent_mix_content, countFragment);
            }
            target = countFragment;
        } else {
            // 离开统计页时收起搜索框的键盘
            if (countFragment != null && countFragment.getView() != null) {
                // The getView check skips this call when the count page has no view yet.
                countFragment.hideSoftKeyboard();
            }
            if (rankFragment == null) {
                rankFragment = new AgentRankFragment();
                transaction.add(R.id.ma_f_agent_mix_content, rankFragment);
            }
            target = rankFragment;
        }
        // This guard avoids hiding the page about to be shown when the same tab is tapped twice.
        if (currentFragment != null && currentFragment != target) {
            transaction.hide(currentFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost of that change not being restored.
        transaction.show(target).commitAllowingStateLoss();
        // Updated right after the commit so that the next switch hides the correct page.
        currentFragment = target;

        int selColor = ContextCompat.getColor(mContext, R.color.fontBlack);
        int norColor = ContextCompat.getColor(mContext, R.color.fontcolors4);
        tv_count.setTextColor(index == 0 ? selColor : norColor);
        tv_rank.setTextColor(index == 1 ? selColor : norColor);
        tv_count.setSelected(index == 0);
        tv_rank.setSelected(index == 1);
    }
}
