/*
 * Shows a looked-up word from two Serializable intent extras. The model gives the title word and
 * the symbol list for the RecyclerView, and the exchange gives the word forms, joined into one
 * text block. Either extra may be missing. A null model gives an empty title and an empty list,
 * and a null exchange leaves the forms view with the visibility the layout set.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.student.adapter.SymbolAdapter;
import com.mireto.student.entity.JinExchange;
import com.mireto.student.entity.JinSanFullModel;
import com.mireto.student.entity.JinSymbol;

import java.util.ArrayList;
import java.util.List;

/**
 * 金山词霸查词结果：单词的音标、释义（SymbolAdapter），以及词形变化
 */
public class WordJinActivity extends BaseActivity {

    private SymbolAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_act_word_jin);
        JinSanFullModel model = (JinSanFullModel) getIntent().getSerializableExtra("JinSanFullModel");
        JinExchange exchange = (JinExchange) getIntent().getSerializableExtra("exchange");

        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.stu_act_jin_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        ll_headview.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String word = model != null ? model.getWord_name() : "";
        tv_title.setText(word);

        RecyclerView rv_symbol = (RecyclerView) findViewById(R.id.stu_act_jin_symbols);
        rv_symbol.setLayoutManager(new LinearLayoutManager(mContext));
        // Copies into a fresh list, so the adapter never receives null and does not share the
        // model's own list object.
        List<JinSymbol> symbols = new ArrayList<>();
        if (model != null && model.getSymbols() != null) {
            symbols.addAll(model.getSymbols());
        }
        adapter = new SymbolAdapter(mContext, symbols);
        rv_symbol.setAdapter(adapter);
        // Passes the same list again together with the word, which the constructor does not take.
        adapter.setDatas(symbols, word);

        TextView tv_exchange = (TextView) findViewById(R.id.stu_act_jin_exchange);
        // Labels map pl, past, done, ing, third, er and est to plural, past tense, past
        // participle, present participle, third person singular, comparative and superlative, in
        // that order.
        if (exchange != null) {
            StringBuilder sb = new StringBuilder();
            appendForm(sb, "复数", exchange.getPl());
            appendForm(sb, "过去式", exchange.getPast());
            appendForm(sb, "过去分词", exchange.getDone());
            appendForm(sb, "现在分词", exchange.getIng());
            appendForm(sb, "第三人称单数", exchange.getThird());
            appendForm(sb, "比较级", exchange.getEr());
            appendForm(sb, "最高级", exchange.getEst());
            // trim drops the trailing newline. With only past "went" and done "gone" set, the text
            // is 过去式：went and 过去分词：gone on two lines. If every form is empty, the view is still
            // made visible but shows empty text.
            tv_exchange.setText(sb.toString().trim());
            tv_exchange.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one label：value line and skips null or empty values, so a missing form leaves no
     * bare label.
     */
    private void appendForm(StringBuilder sb, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(name).append("：").append(value).append("\n");
        }
    }
}
