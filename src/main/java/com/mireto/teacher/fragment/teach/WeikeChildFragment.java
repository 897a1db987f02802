/*
 * Shows one subject's items in a grid and opens a TeachActivity page when an item is tapped. The
 * parent calls setDatas right after construction, which fills datas and picks the subject icon
 * res. initView later builds the adapter from those values, so setDatas must run before the view
 * is created.
 */
package com.mireto.teacher.fragment.teach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mireto.R;
import com.mireto.common.utils.ScreenUtil;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.GridWeiKeAdapter;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.WeiKeChild;
import com.mireto.teacher.entity.WeiKeModel;

import java.util.ArrayList;
import java.util.List;

public class WeikeChildFragment extends Fragment {
    private Context mContext;
    private Activity act;
    private View view;

    private RecyclerView rv_weike;
    private GridWeiKeAdapter adapter;
    private List<WeiKeChild> datas = new ArrayList<>();
    /**
     * Icon resource chosen in setDatas; it stays 0 if setDatas was never called.
     */
    private int res;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so the adapter and layout manager are set up only once per
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_weike_child, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        rv_weike = view.findViewById(R.id.edu_f_weike_list);
        // res is passed when the adapter is built, so changing it after the view exists has no
        // effect on the icon shown.
        adapter = new GridWeiKeAdapter(mContext, datas, res);
        initGridView(rv_weike);
        rv_weike.setAdapter(adapter);

        setClick();
    }

    /**
     * 设置LayoutManager
     */
    private void initGridView(RecyclerView recyclerView) {
        if (mContext == null) {
            return;
        }

        // Uses 2 columns for a phone in portrait and 5 columns for landscape or a tablet.
        if (ScreenUtil.isPortrait(mContext) && !ScreenUtil.isPadOnly(mContext)) { //手机竖屏
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            }
        } else { //横屏或平板
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
            }
        }
    }

    private void setClick() {
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof WeiKeChild) {
                    WeiKeChild weiKeChild = (WeiKeChild) o;
                    String attrId = weiKeChild.getId();

                    String xueke = weiKeChild.getXueke();
                    String nianji = weiKeChild.getNianji();
                    Intent intent = new Intent(mContext, TeachActivity.class);
                    // When both subject and grade are empty, the item opens TeachExpandFragment
                    // with its id. Otherwise it opens TeachWYTFragment with the subject and grade.
                    if (TextUtils.isEmpty(xueke) & TextUtils.isEmpty(nianji)) {
                        intent.putExtra("fragment", "TeachExpandFragment");
                        intent.putExtra("attrId", attrId);
                    } else {
                        intent.putExtra("fragment", "TeachWYTFragment");
                        intent.putExtra("xueke", xueke);
                        intent.putExtra("nianji", nianji);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Replaces the item list with the model's list, leaving it empty when that list is null, and
     * then picks the icon.
     */
    public void setDatas(WeiKeModel models) {
        datas.clear();
        if (models.getList() != null) {
            datas.addAll(models.getList());
        }
        String subjectName = models.getSubjectName();

        // A null subject name is treated as empty and falls through to the default icon, as does
        // any name not listed.
        switch (subjectName == null ? "" : subjectName) {
            case "语文":
                res = R.mipmap.edu_weike_yuwen;
                break;
            case "数学":
                res = R.mipmap.edu_weike_math;
                break;
            case "英语":
                res = R.mipmap.edu_weike_english;
                break;
            case "地理":
                res = R.mipmap.edu_weike_dili;
                break;
            case "物理":
                res = R.mipmap.edu_weike_wuli;
                break;
            case "化学":
                res = R.mipmap.edu_weike_huaxue;
                break;
            case "历史":
                res = R.mipmap.edu_weike_lishi;
                break;
            case "生物":
                res = R.mipmap.edu_weike_shengwu;
                break;
            case "科学":
                res = R.mipmap.edu_weike_kexue;
                break;

            default:
                res = R.mipmap.edu_weike_default;
                break;
        }
    }
}
