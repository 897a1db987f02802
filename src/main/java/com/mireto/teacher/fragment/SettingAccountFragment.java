/*
 * Account and security menu with three rows: phone number, change password and close account.
 * initDatas rebuilds the rows from stored preferences each time the fragment is shown, with the
 * phone masked by hideMobile. A custom adapter puts each row's label on the left and its value
 * plus " >" on the right. Clicking a row branches on the row's id string: the phone row starts
 * MeCommonActivity with extras, and the others switch the host activity to fragment 3 or 9.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.entity.CheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号与安全：手机号码（换绑）、修改登录密码、注销账号
 */
public class SettingAccountFragment extends Fragment {

    private View view;
    private Context mContext;
    private MeSettingActivity act;
    private ListView listView;
    private List<CheckEntity> datas = new ArrayList<>();
    private ArrayAdapter<CheckEntity> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (MeSettingActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so initView, and with it the adapter and
        // listeners, are set up only once.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_common_list, container, false);
            initView();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilding on re-show picks up a phone number changed in the rebinding flow.
        if (!hidden && view != null) {
            initDatas();
        }
    }

    private void initView() {
        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.tea_f_list_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("账号与安全");
        ImageView imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        listView = (ListView) view.findViewById(R.id.tea_f_list_listview);
        adapter = new ArrayAdapter<CheckEntity>(mContext, R.layout.tea_i_text_check, R.id.tea_i_text, datas) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills tea_i_text with the item's toString, which is then
                // overwritten with the name, so toString never reaches the screen.
                View row = super.getView(position, convertView, parent);
                CheckEntity entity = getItem(position);
                ((TextView) row.findViewById(R.id.tea_i_text)).setText(entity.getName());
                ((TextView) row.findViewById(R.id.tea_i_text_right)).setText(entity.getNickName() + " >");
                return row;
            }
        };
        listView.setAdapter(adapter);
        initDatas();

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.switchFragment(1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cases must match the id strings given in initDatas exactly; any other id
                // does nothing.
                switch (datas.get(position).getId()) {
                    case "mobile":
                        Intent intent = new Intent(mContext, MeCommonActivity.class);
                        // The started activity gets the fragment name and the change type as
                        // extras, so it opens the phone-number change screen.
                        intent.putExtra("fragment", "MePBFragment");
                        intent.putExtra("changeType", "手机号码");
                        startActivity(intent);
                        break;
                    case "password":
                        act.switchFragment(3);
                        break;
                    case "cancle":
                        act.switchFragment(9);
                        break;
                }
            }
        });
    }

    private void initDatas() {
        // Clearing first keeps each rebuild at exactly three rows.
        datas.clear();
        // The stored userMobile is read fresh on every rebuild and masked before display.
        datas.add(new CheckEntity("mobile", "手机号码", hideMobile(SharedPreferencesUtil.getString(mContext, "userMobile"))));
        datas.add(new CheckEntity("password", "修改登录密码", ""));
        datas.add(new CheckEntity("cancle", "注销账号", ""));
        adapter.notifyDataSetChanged();
    }

    /**
     * 手机号中间四位显示为*，未绑定显示“未绑定”
     */
    private String hideMobile(String mobile) {
        // Null or empty input gives "未绑定" instead of a masked string.
        if (TextUtils.isEmpty(mobile)) {
            return "未绑定";
        }
        // Only 11-character values are masked: "12345678901" becomes "123" + "****" + "8901"; any
        // other length, such as 10 digits, is shown unchanged.
        if (mobile.length() == 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return mobile;
    }
}
