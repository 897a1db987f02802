/*
 * Fills a RecyclerView with pronunciation cards for one looked-up word. Each JinSymbol gives US
 * and UK phonetics, optional audio playback and a nested list of parts. When the list is empty, a
 * single placeholder row is shown instead and bound with the showLoading flag. setDatas replaces
 * the entries and the word together. Each card's click listeners pass the audio URL and the tapped
 * TextView to the shared MyPlayer instance.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.application.MyApplication;
import com.mireto.common.utils.MyPlayer;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.student.entity.JinSymbol;

import java.util.ArrayList;
import java.util.List;

public class SymbolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the placeholder row. It differs from the 0 that the inherited getItemViewType
     * returns for data rows.
     */
    private static final int VIEW_TYPE = -1;
    private boolean showLoading;
    private Context mContext;
    private List<JinSymbol> mDatas = new ArrayList<>();
    private String word;

    public SymbolAdapter(Context context, List<JinSymbol> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<JinSymbol> datas, String w) {
        mDatas.clear();
        mDatas.addAll(datas);
        word = w;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Never returns 0. An empty list still yields one row, which getItemViewType marks as the
        // placeholder.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (VIEW_TYPE == type) {
            // Inflated against the parent without attaching it, so the root's layout params are
            // kept and RecyclerView adds the view itself.
            View emptyView = inflater.inflate(R.layout.edu_v_space_empty, viewGroup, false);
            holder = new MyEmptyHolder(emptyView);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_symbol, viewGroup, false);
            holder = new MyHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            final JinSymbol entity = mDatas.get(i);
            Log.e("TAG", "onBindViewHolder: " + entity.toString());
            // The same word heads every card. An empty word shows 该单词暂未查询到相关数据 instead.
            if (!TextUtils.isEmpty(word)) {
                holder.tv_name.setText(word);
            } else {
                holder.tv_name.setText("该单词暂未查询到相关数据");
            }

            String ph_am = entity.getPh_am();
            String ph_en = entity.getPh_en();
            final String ph_am_mp3 = entity.getPh_am_mp3();
            final String ph_en_mp3 = entity.getPh_en_mp3();

            if (TextUtils.isEmpty(ph_am)) {
                ph_am = "暂无音标";
            }

            if (TextUtils.isEmpty(ph_en)) {
                ph_en = "暂无音标";
            }

            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first. This one instance serves both phonetic rows.
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_voice_night);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_us.setText("美[" + ph_am + "]");
            // With audio, the row gets the speaker icon and a listener. Without audio, both are
            // removed, because a recycled holder may still carry the previous card's listener.
            if (!TextUtils.isEmpty(ph_am_mp3)) {
                holder.tv_us.setCompoundDrawables(null, null, drawable, null);
                setClick_us(holder, entity, false);
            } else {
                holder.tv_us.setCompoundDrawables(null, null, null, null);
                setClick_us(holder, entity, true);
            }

            holder.tv_en.setText("英[" + ph_en + "]");
            if (!TextUtils.isEmpty(ph_en_mp3)) {
                holder.tv_en.setCompoundDrawables(null, null, drawable, null);
                setClick_en(holder, entity, false);
            } else {
                holder.tv_en.setCompoundDrawables(null, null, null, null);
                setClick_en(holder, entity, true);
            }

            // A null or empty parts list still resets the nested adapter with an empty list, so a
            // reused holder does not show the previous card's parts.
            if (entity.getParts() != null && !entity.getParts().isEmpty()) {
                holder.adapter.setDatas(entity.getParts());
            } else {
                holder.adapter.setDatas(new ArrayList<>());
            }


        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }

    /**
     * flag true means there is no audio, and the listener is cleared. A tap resets the icon to
     * edu_voice_night, then passes the US audio URL, read from the entity at tap time, and the
     * TextView to MyPlayer.
     */
    private void setClick_us(final MyHolder holder, final JinSymbol entity, boolean flag) {
        if (flag) {
            holder.tv_us.setOnClickListener(null);
        } else {
            holder.tv_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable drawable = ContextCompat.getDrawable(MyApplication.mContext, R.mipmap.edu_voice_night);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tv_us.setCompoundDrawables(null, null, drawable, null);
                    MyPlayer.getInstance().setUrl(entity.getPh_am_mp3(), holder.tv_us);
                }
            });
        }
    }

    /**
     * Works the same as setClick_us, for the UK row and its audio URL.
     */
    private void setClick_en(final MyHolder holder, final JinSymbol entity, boolean flag) {
        if (flag) {
            holder.tv_en.setOnClickListener(null);
        } else {
            holder.tv_en.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable drawable = ContextCompat.getDrawable(MyApplication.mContext, R.mipmap.edu_voice_night);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tv_en.setCompoundDrawables(null, null, drawable, null);
                    MyPlayer.getInstance().setUrl(entity.getPh_en_mp3(), holder.tv_en);
                }
            });
        }
    }


    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tv_name, tv_us, tv_en;
        LinearLayout ll_phone;
        RecyclerView rv_desc;
        JinPartAdapter adapter;

        public MyHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;

            tv_name = (TextView) itemView.findViewById(R.id.edu_i_word_name);
            ll_phone = (LinearLayout) itemView.findViewById(R.id.edu_f_word_ll_phone);
            tv_us = (TextView) itemView.findViewById(R.id.edu_f_word_tv_us);
            tv_en = (TextView) itemView.findViewById(R.id.edu_f_word_tv_en);
            rv_desc = (RecyclerView) itemView.findViewById(R.id.edu_f_word_rv_desc);

            // The inner list gets a vertical linear layout with nested scrolling off. Its adapter
            // is created once per holder and refilled through setDatas on each bind.
            rv_desc.setLayoutManager(new LinearLayoutManager(mContext));
            rv_desc.setHasFixedSize(true);
            rv_desc.setNestedScrollingEnabled(false);

            adapter = new JinPartAdapter(mContext);
            rv_desc.setAdapter(adapter);

        }
    }


    /**
     * Does not notify. The placeholder row picks up the new flag the next time it is bound, for
     * example after setDatas.
     */
    public void setShowLoading(boolean loading) {
        showLoading = loading;
    }
}
