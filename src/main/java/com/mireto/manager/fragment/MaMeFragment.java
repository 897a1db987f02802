/*
 * Shows the user's name, organisation and avatar, and links to the profile, customer-contact and
 * settings screens. The root view is inflated once. initView fills the two menu rows, loads the
 * saved name and organisation through setPhoto, wires the clicks and registers with EventBus;
 * onDestroy unregisters. Avatar bitmaps arrive as PhotoEvent on the main thread. Profile edits
 * come back through the host activity rather than this fragment.
 */
package com.mireto.manager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 校管理员/经销商-我的：头像、姓名、单位，联系客服和设置
 */
public class MaMeFragment extends Fragment {

    /**
     * Kept across view recreation so that initView, and with it the EventBus registration, runs
     * only once per fragment instance.
     */
    private View view;
    private Context mContext;
    private Activity act;

    private LinearLayout ll_header, ll_suggest, ll_setting;
    private TextView tv_name, tv_school;
    private ImageView imv_photo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for preference reads and intents. act is the host used to start the profile
        // screen for a result.
        mContext = context;
        // ManagerActivity 或 AgentActivity
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 只初始化一次，EventBus 的注册与 onDestroy 中的注销一一对应
        if (view == null) {
            view = inflater.inflate(R.layout.ma_f_me, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_header = (LinearLayout) view.findViewById(R.id.edu_f_me_ll_header);
        StatusBarUtil.setPaddingSmart(mContext, ll_header);
        ll_suggest = initLinearLayout(R.id.edu_f_me_suggest, "联系客服", R.mipmap.edu_me_icon8);
        ll_setting = initLinearLayout(R.id.edu_f_me_set, "设置", R.mipmap.edu_me_icon9);
        tv_name = (TextView) view.findViewById(R.id.edu_i_me_tv_name);
        tv_school = (TextView) view.findViewById(R.id.edu_i_me_tv_school);
        imv_photo = (ImageView) view.findViewById(R.id.edu_i_imv_photo);
        setPhoto();
        setClick();
        // Registered last, after imv_photo has been found, so any delivered event finds the image
        // view set.
        EventBus.getDefault().register(this);
    }

    /**
     * 头像下载完成后由 PhotoEvent 送达
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        // A null bitmap clears the image.
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single register call in initView, so each fragment instance registers
        // once and unregisters once.
        EventBus.getDefault().unregister(this);
    }

    private void setClick() {
        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 个人信息，结果（15）回到宿主 Activity 的 onActivityResult，再调 setPhoto
                Intent intent = new Intent(mContext, MeCommonActivity.class);
                intent.putExtra("fragment", "MeInfoFragment");
                act.startActivityForResult(intent, 15);
            }
        });
        ll_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ManagerComActivity.class);
                // The "fragment" extra names the page requested from the target activity, here the
                // customer-contact page.
                intent.putExtra("fragment", "MaPBFragment");
                mContext.startActivity(intent);
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MeSettingActivity.class);
                intent.putExtra("fragment", "MeSettingFragment");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Finds the row by id, then its text and icon by ids shared by every row, so one lookup serves
     * both the contact row and the settings row.
     */
    private LinearLayout initLinearLayout(int vId, String text, int img) {
        LinearLayout ll = (LinearLayout) view.findViewById(vId);
        TextView tv_detail = (TextView) ll.findViewById(R.id.edu_v_me_text);
        ImageView imv_detail = (ImageView) ll.findViewById(R.id.edu_v_me_image);
        tv_detail.setText(text);
        imv_detail.setImageResource(img);
        return ll;
    }

    /**
     * 个人信息修改后刷新：姓名和单位取自保存的 meinfo_userName / meinfo_CompanyName
     */
    public void setPhoto() {
        // Reads from preferences rather than the network, so the header shows whatever was last
        // saved under these keys.
        String userName = SharedPreferencesUtil.getString(mContext, "meinfo_userName");
        String companyName = SharedPreferencesUtil.getString(mContext, "meinfo_CompanyName");
        setInfo(userName, companyName);
    }

    /**
     * 视图尚未创建时不做处理
     */
    public void setInfo(String name, String companyName) {
        if (tv_name != null && tv_school != null) {
            tv_name.setText(name);
            tv_school.setText(companyName);
        }
    }
}
