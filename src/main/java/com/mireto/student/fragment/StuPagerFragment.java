/*
 * Builds its rows once from the WrongGroupModel given to setDatas and shows them through
 * WrongGeralAdapter. The first row is a synthetic entry carrying the total count, followed by the
 * model's per-type WrongChild entries. A row click opens WrongCommonActivity with the subject and
 * that row's question type.
 */
package com.mireto.student.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mireto.R;
import com.mireto.student.activity.WrongCommonActivity;
import com.mireto.student.adapter.WrongGeralAdapter;
import com.mireto.student.entity.WrongChild;
import com.mireto.student.entity.WrongGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题集中一个学科的页：第一行是全部错题，下面按题型列出错题数；点一行打开对应的错题列表
 */
public class StuPagerFragment extends Fragment {

    private View view;
    private Context mContext;
    private ListView listView;
    private WrongGeralAdapter adapter;
    private WrongGroupModel model;
    /**
     * Row data. Indexes here match ListView positions because the adapter is built on this list.
     */
    private List<WrongChild> datas = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 在加入页面之前由 StuWrongGernalActivity 设置
     */
    public void setDatas(WrongGroupModel model) {
        this.model = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are built only when the view is first inflated, so a later setDatas call does not
        // change what is shown.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_wrong_pager, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.stu_f_wrong_pager_list);
        datas.clear();
        // With no model the list is empty, so the click handler below never reaches
        // model.getSubject().
        if (model != null) {
            // 题型 0 即不按题型过滤
            datas.add(new WrongChild(0, "全部错题", model.getCount()));
            if (model.getList() != null) {
                // For a count of 8 and children of types 1 and 3, the rows carry types 0, 1 and 3.
                // Clicking the second row sends type 1.
                datas.addAll(model.getList());
            }
        }
        adapter = new WrongGeralAdapter(mContext, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                WrongChild child = datas.get(position);
                Intent intent = new Intent(mContext, WrongCommonActivity.class);
                intent.putExtra("fragment", "WrongListFragment");
                intent.putExtra("subject", model.getSubject());
                intent.putExtra("type", child.getQuestionType());
                startActivity(intent);
            }
        });
    }
}
