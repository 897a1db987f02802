/*
 * Collects a name and an optional description, posts them to create a new public space, and closes
 * the host activity once the server reports status 200.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EditTextWithDel;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.teacher.callback.EduCallback;

public class SpaceCreateFragment extends Fragment {
    private Context mContext;
    private View view;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private EditTextWithDel et_name;
    private EditText et_desc;
    private TextView tv_submit;
    private SpaceCommonActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a SpaceCommonActivity; both the back button and a successful submit
        // finish it.
        act = (SpaceCommonActivity) getActivity();
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The form view is inflated once and reused, so typed text survives when the view is
        // recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_space_create, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        ll_headview = view.findViewById(R.id.edu_f_space_create_head);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("人人通");
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        et_name = view.findViewById(R.id.edu_f_creater_name);
        et_desc = view.findViewById(R.id.edu_f_creater_desc);
        tv_submit = view.findViewById(R.id.edu_f_create_submit);
        setClick();
    }

    /**
     * The loading dialog opens before the name is validated, so the empty-name branch has to
     * dismiss it itself.
     */
    private void createPublic() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        EloadingDialog.ShowDialog(mContext);
        String name = "";
        String desc = "";
        // The check is on the raw text; trimming happens only after it passes.
        if (TextUtils.isEmpty(et_name.getText())) {
            ToastUtil.showShortToast("人人通名称不允许为空！");
            EloadingDialog.cancle();
            return;
        } else {
            name = et_name.getText().toString().trim();
        }
        // The description is optional and is sent as an empty string when blank.
        if (!TextUtils.isEmpty(et_desc.getText())) {
            desc = et_desc.getText().toString().trim();
        }
        String url = "https://www.school-space.example" + "/api/space/public/add";
        HttpParams params = new HttpParams();
        params.put("name", name);
        params.put("description", desc);
        // No image is uploaded; the photo field is always sent empty.
        params.put("photo", "");
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean error = ConnectUtil.checkError(mContext, json, "");
                        if (error) {
                            EloadingDialog.cancle();
                            return;
                        }
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            // A parsed result with a status other than 200 shows no toast; only
                            // the dialog is closed.
                            if (info.getStatus() == 200) {
                                // Success closes the whole host activity, not just this fragment.
                                act.finish();
                                ToastUtil.showShortToast("创建成功");
                            }
                        } else {
                            ToastUtil.showShortToast("创建失败");
                        }
                        EloadingDialog.cancle();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("创建失败");
                        EloadingDialog.cancle();
                    }
                });
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the activity directly, with no confirmation, so any typed input is
                // discarded.
                act.finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPublic();
            }
        });
    }
}
