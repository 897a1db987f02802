/*
 * Shows a space's resource relations in a RecyclerView, and shows a single empty or loading row
 * when the list is empty. Each data row shows a name and a type icon, and keeps an edit panel
 * hidden until its edit icon is toggled. The shared lastlayout field remembers the last toggled
 * panel, so opening another panel or tapping a row hides the previous one. A row tap opens an
 * image viewer or a fullscreen video player, depending on the relation's type. The panel's edit
 * action opens the permission screen, and its delete action passes the relation to the registered
 * callback.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.PublicResRelation;
import com.mireto.parent.util.HiddenAnimUtils;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.fragment.MyJzvdStd;

import java.util.ArrayList;
import java.util.List;

public class SpaceFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds the adapter's own list of rows. The constructor and setDatas copy elements into it, so
     * later changes to the caller's list do not appear until setDatas is called again.
     */
    private List<PublicResRelation> mDatas=new ArrayList<>();
    /**
     * View type for the placeholder row. It is -1 so it cannot match the default 0 that
     * super.getItemViewType returns for data rows.
     */
    private static final int VIEW_TYPE = -1;
    private boolean showLoading;
    /**
     * Edit panel of the row whose edit icon was clicked last. Every click handler below reads it,
     * so that only the newest panel stays open.
     */
    private LinearLayout lastlayout;
    private TextCallBackListener callBcak;
    private boolean canEdit;

    public SpaceFileAdapter(Context context, List<PublicResRelation> datas) {
        this.mContext=context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<PublicResRelation> list){
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one row when there is no data, so the empty holder can render. For example, 0
        // relations give a count of 1 and 3 relations give 3.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The check uses the list size, not the position, so every position is the placeholder
        // while the list is empty.
        if (mDatas.size() <= 0) {
            return VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            MyEmptyHolder vh = new MyEmptyHolder(view);
            return vh;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_space_file, parent, false);
            MyHolder vh = new MyHolder(view);
            return vh;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            final PublicResRelation model=mDatas.get(position);
            EduResource entity=model.getResource();
            if (entity!=null){
                // Resources of type "read" show a fixed label instead of their original file name.
                if (TextUtils.equals(entity.getType(),"read")){
                    SpaceUtil.initText(holder.tv_name,"同步点读");
                }else {
                    SpaceUtil.initText(holder.tv_name,entity.getOrigName());
                }
                // The icon is looked up from the type only when the type is non-empty.
                if (!TextUtils.isEmpty(entity.getType())){
                    holder.imv_res.setImageResource(Dictionary.getResImage(entity.getType()));
                }
            }
            // Holders are recycled, so the panel is collapsed on every bind. Otherwise a panel
            // opened on an earlier row could reappear here.
            holder.ll_container.setVisibility(View.GONE);
            if (canEdit){
                holder.imv_edit.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same
                // whether or not editing is allowed.
                holder.imv_edit.setVisibility(View.INVISIBLE);
            }

            // Listeners are attached again on each bind because a reused holder must capture the
            // model of its new position.
            setClick(holder,model);
        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext,showLoading);
        }
    }

    private void setClick(final MyHolder holder, final PublicResRelation model) {
        holder.imv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the previously toggled panel unless it is this row's own panel. This row's
                // panel is flipped by toggle() below instead.
                if (lastlayout!=null){
                    if (lastlayout!=holder.ll_container){
                        lastlayout.setVisibility(View.GONE);
                    }
                }
                // Recorded before toggling, so later clicks on any row can close this panel.
                lastlayout=holder.ll_container;
                HiddenAnimUtils.newInstance(mContext, holder.ll_container, holder.imv_edit, 165).toggle();
            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes any open edit panel before acting on the tap.
                if (lastlayout!=null){
                    lastlayout.setVisibility(View.GONE);
                }
                // Branches on the relation's type, not the resource's type. Types other than
                // "image" and "video" do nothing on tap.
                if (TextUtils.equals(model.getType(),"image")){
                    Intent intent=new Intent();
                    intent.setClass(mContext,SpaceCommonActivity.class);
                    intent.putExtra("fragment","SpacePictureFragment");
                    // Passes the whole URL list and starts the viewer at index 0, the first image.
                    intent.putStringArrayListExtra("urlList",model.getUrls());
                    intent.putExtra("position",0);
                    mContext.startActivity(intent);
                }else if (TextUtils.equals(model.getType(),"video")){
                    // A video relation with no resource does nothing on tap.
                    if (model.getResource()!=null){
                        MyJzvdStd.startFullscreenDirectly(mContext, MyJzvdStd.class, model.getResource().getFullPath(), "");

                    }

                }
            }
        });
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,SpaceManagerActivity.class);
                intent.putExtra("fragment","SpacePowerFragment");
                // The relation id goes to the permission screen. A scope is added only when at
                // least one exists, and then it is the first scope.
                intent.putExtra("prids",model.getId());
                if (!model.getScopes().isEmpty()){
                    intent.putExtra("scope",model.getScopes().get(0).getScope());
                }
                mContext.startActivity(intent);
                if (lastlayout!=null){
                    lastlayout.setVisibility(View.GONE);
                }
            }
        });
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastlayout!=null){
                    lastlayout.setVisibility(View.GONE);
                }
                // The adapter does not remove the row itself. The callback gets the relation, and
                // the list changes only when setDatas is called again.
                if (callBcak!=null&&model!=null){
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    /**
     * Holds the views of one resource row. The root view must be a LinearLayout because the
     * constructor casts it.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        LinearLayout ll_container;
        LinearLayout ll_edit;
        LinearLayout ll_del;
        ImageView imv_res;
        ImageView imv_edit;
        TextView tv_name;
        TextView tv_mark;

        public MyHolder(View convertView) {
            super(convertView);
            linearLayout= (LinearLayout) convertView;
            ll_container= (LinearLayout) convertView.findViewById(R.id.edu_i_ll_res_edit);
            ll_edit= (LinearLayout) convertView.findViewById(R.id.edu_v_pic_pop_sure);
            ll_del= (LinearLayout) convertView.findViewById(R.id.edu_v_pic_pop_del);
            imv_res= (ImageView) convertView.findViewById(R.id.edu_i_imv_res);
            imv_edit= (ImageView) convertView.findViewById(R.id.edu_i_tv_res_edit);
            tv_name= (TextView) convertView.findViewById(R.id.edu_i_tv_res_name);
            tv_mark= (TextView) convertView.findViewById(R.id.edu_i_tv_res_mark);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Read only in onBindViewHolder and nothing is notified, so the change shows once rows are
     * bound again.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * Passed to the empty row on its next bind; the setter does not refresh the list by itself.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
