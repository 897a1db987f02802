/*
 * Lists users on a space's manager screen in a RecyclerView, and shows a single empty row with
 * emptyString when there are none. In add mode (canAdd), each user who is not yet added gets a
 * button that posts an add-admin request. On status 200 the user is marked added, the rows are
 * rebound so the button turns into a label, and a RefreshManagerEvent is posted on the default
 * EventBus. Outside add mode both buttons are hidden, and only the owner row shows an "Owner"
 * label. The context must be a SpaceManagerActivity, because the constructor casts it and requests
 * read its public id.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.EduUser;
import com.mireto.parent.entity.RefreshManagerEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpaceManageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The adapter's own copy of the users. isAdd flags are set on these entities after a
     * successful request.
     */
    private List<EduUser> mDatas=new ArrayList<>();
    private static final int VIEW_TYPE = -1;
    private TextCallBackListener callBcak;
    private boolean canAdd;
    private String emptyString;
    /**
     * The same object as mContext, cast once. It supplies the public id for add requests.
     */
    private SpaceManagerActivity act;

    public SpaceManageListAdapter(Context context, List<EduUser> datas) {
        this.mContext=context;
        mDatas.addAll(datas);
        // Any other kind of context throws ClassCastException here.
        act= (SpaceManagerActivity) context;
    }

    public void setDatas(List<EduUser> list){
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports one row when there are no users so the empty holder can show emptyString. For
        // example, 0 users give a count of 1.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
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
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_space_manager_item, parent, false);
            MyHolder vh = new MyHolder(view);
            return vh;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            final EduUser entity=mDatas.get(position);
            // Shows the name followed by the uid in parentheses. For example, name A with uid 42
            // shows as "A(42)".
            SpaceUtil.initText(holder.tv_name,entity.getName()+"("+entity.getUid()+")");
            SpaceUtil.initText(holder.tv_position,entity.getRoleNames());
            SpaceUtil.initText(holder.tv_class,entity.getClassName());
            // Without a head URL, any Glide load on this reused view is cleared and the image
            // removed, so a previous user's photo does not stay.
            if (!TextUtils.isEmpty(entity.getHeadUrl())){
                GlideLoadUtils.getInstance().glideLoad(mContext,entity.getHeadUrl(),holder.imv_photo);
            }else {
                Glide.clear(holder.imv_photo);
                holder.imv_photo.setImageDrawable(null);
            }
            // In add mode the set button starts visible. For a user who is already added, it is
            // swapped for the "already" label.
            if (canAdd){
                holder.tv_set.setVisibility(View.VISIBLE);
                if (entity.isAdd()){
                    holder.tv_set.setVisibility(View.GONE);
                    holder.tv_already.setVisibility(View.VISIBLE);
                }else {
                    holder.tv_already.setVisibility(View.GONE);
                }
            }else {
                // Both buttons are hidden first because holders are reused. Only an owner row then
                // shows the label, with its text and background replaced.
                holder.tv_already.setVisibility(View.GONE);
                holder.tv_set.setVisibility(View.GONE);
                if (entity.isOwner()){
                    holder.tv_already.setVisibility(View.VISIBLE);
                    holder.tv_already.setText("Owner");
                    holder.tv_already.setBackground(null);
                }
            }
            holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (callBcak!=null){
                        callBcak.onSuccess(entity);
                    }
                    // Returning false leaves the long press unconsumed after the callback receives
                    // the user.
                    return false;
                }
            });
            holder.tv_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked user is captured per bind, so the request always targets this
                    // row's user.
                    AddSpaceManager(entity);
                }
            });

        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext,false,emptyString);
        }
    }

    /**
     * 设置管理员
     * @param entity
     */
    private void AddSpaceManager(final EduUser entity) {
        // Without a network connection, a toast is shown and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // No request is sent until the activity has a public id.
        if (TextUtils.isEmpty(act.getPublicId())){
            return;
        }
        String url = "https://www.edu-space.example/api/space/public/admin/add";
        HttpParams params = new HttpParams();
        // Sends the acting user's id from shared preferences, the target user's id and the space's
        // public id.
        params.put("userId", SharedPreferencesUtil.getString(mContext,"userId"));
        params.put("opUserId", entity.getId());
        params.put("publicId", act.getPublicId());
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String str_Class = response.body();
                // Handling stops here when ConnectUtil.checkError reports an error for the
                // response body.
                boolean error = ConnectUtil.checkError(mContext, str_Class, "");
                if (error) {
                    return;
                }
                CommonResult info = Convert.fromJson(str_Class, CommonResult.class);
                if (info!=null){
                    // Only status 200 marks the user. onBindViewHolder reads that flag to swap the
                    // set button for the added label, then the event is posted for subscribers.
                    if (info.getStatus()==200){
                        ToastUtil.showShortToast("添加成功");
                        entity.setAdd(true);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshManagerEvent(2));
                    }
                }else {
                    // Shown when the body cannot be parsed into a CommonResult.
                    ToastUtil.showShortToast("添加失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The base error handling runs first, then the failure toast.
                ToastUtil.showShortToast("添加失败");
            }
        });
    }

    /**
     * Holds the views of one user row. The root view must be a LinearLayout because the
     * constructor casts it.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        CircleImageView imv_photo;
        TextView tv_name;
        TextView tv_position;
        TextView tv_class;
        TextView tv_owner;
        TextView tv_set;
        TextView tv_already;

        public MyHolder(View convertView) {
            super(convertView);
            linearLayout= (LinearLayout) convertView;
            imv_photo= (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name= (TextView) convertView.findViewById(R.id.edu_i_tv_user_name);
            tv_position= (TextView) convertView.findViewById(R.id.edu_i_tv_user_position);
            tv_class= (TextView) convertView.findViewById(R.id.edu_i_tv_classname);
            tv_owner= (TextView) convertView.findViewById(R.id.edu_i_tv_owner);
            tv_set= (TextView) convertView.findViewById(R.id.edu_i_bt_setmanager);
            tv_already= (TextView) convertView.findViewById(R.id.edu_i_bt_already);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Read only in onBindViewHolder and nothing is notified, so it should be set before the rows
     * are bound.
     */
    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    /**
     * Text handed to the empty row when there are no users.
     */
    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }
}
