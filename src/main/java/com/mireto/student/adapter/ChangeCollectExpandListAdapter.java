/*
 * Shows a teacher's favorited materials as a two-level list, with subjects as groups and materials
 * as children, and lets the user make one material the default. Groups come from the
 * FavoriteFullModel list copied in by the constructor or by setDatas. Each child row reads its
 * FavoriteModel's relation object. The set-default button posts the choice to the server. On
 * success the adapter stores the id and name in preferences, broadcasts a MaterialEvent, clears
 * every default flag, marks the chosen one and redraws.
 */
package com.mireto.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.entity.MaterialEvent;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.OnGroupExpandedListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.FavoriteFullModel;
import com.mireto.teacher.entity.FavoriteModel;
import com.mireto.teacher.entity.FavoriteObj;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeCollectExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only by the log lines in onGroupExpanded and onGroupCollapsed.
     */
    private static final String TAG = "IndicatorExpandableList";

    private TextCallBackListener callBack;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The adapter's own list: callers' lists are copied in, so later edits to them have no effect
     * until setDatas is called again.
     */
    private List<FavoriteFullModel> data = new ArrayList<>();
    private OnGroupExpandedListener mOnGroupExpandedListener;
    /**
     * Label outside the list that getChildView overwrites with the default material's name
     * whenever that row is bound; while its group is collapsed, the label keeps whatever it last
     * showed.
     */
    private TextView current;

    public ChangeCollectExpandListAdapter(Context ctx, List<FavoriteFullModel> list, TextView current) {
        mContext = ctx;
        data.addAll(list);
        inflater = LayoutInflater.from(ctx);
        this.current=current;
    }

    /**
     * Replaces all groups and redraws; an empty list leaves the view with no groups.
     */
    public void setDatas(List<FavoriteFullModel> list){
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnGroupExpandedListener(OnGroupExpandedListener onGroupExpandedListener) {
        mOnGroupExpandedListener = onGroupExpandedListener;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's favorites list, so a group with no favorites
        // shows no children.
        return data.get(groupPosition).getFavorites().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getFavorites().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so after setDatas the same id can refer to a different subject.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder gholder;
        // Holder pattern: only a freshly inflated row looks up its views; a recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            gholder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_change_collect_title, parent, false);
            gholder.tv_name = (TextView) (convertView.findViewById(R.id.edu_i_tv_subject));
            convertView.setTag(gholder);
        } else {
            gholder = (GroupViewHolder) convertView.getTag();
        }
        final FavoriteFullModel entity = data.get(groupPosition);
        // An empty or null subject clears the text explicitly, since a recycled view would
        // otherwise keep another group's title.
        if (!TextUtils.isEmpty(entity.getSubject())) {
            gholder.tv_name.setText(entity.getSubject());
        } else {
            gholder.tv_name.setText("");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder cholder;
        if (convertView == null) {
            cholder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_change_collect, parent, false);
            cholder.bookname = (TextView) (convertView.findViewById(R.id.edu_i_tv_bookname));
            cholder.bt_default = (TextView) convertView.findViewById(R.id.edu_i_bt_setdefault);
            cholder.bt_ok = (TextView) (convertView.findViewById(R.id.edu_i_bt_default));
            convertView.setTag(cholder);
        } else {
            cholder = (ChildViewHolder) convertView.getTag();
        }
        FavoriteModel entity = data.get(groupPosition).getFavorites().get(childPosition);
        final FavoriteObj obj = entity.getRelationObj();
        if (obj != null) {
            if (!TextUtils.isEmpty(obj.getName())) {
                cholder.bookname.setText(obj.getName());
            } else {
                cholder.bookname.setText("");
            }
            // Exactly one of the two labels is visible: bt_ok marks the current default, and
            // bt_default offers switching to this material.
            if (obj.isIfDefault()) {
                current.setText(obj.getName());
                cholder.bt_ok.setVisibility(View.VISIBLE);
                cholder.bt_default.setVisibility(View.GONE);
            } else {
                cholder.bt_ok.setVisibility(View.GONE);
                cholder.bt_default.setVisibility(View.VISIBLE);
            }
            // Listeners are reattached on every bind, so a recycled row acts on the item it now
            // shows, not the one it last held.
            cholder.bt_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultMaterial(entity);
                }
            });
            // A long press passes the item to callBack only when the item is not the default and a
            // listener is set; returning false leaves the event unconsumed.
            cholder.bookname.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!obj.isIfDefault() && null!=callBack){
                        callBack.onSuccess(entity);
                    }
                    return false;
                }
            });
        } else {
            // Rows without a relation object get blank text, no buttons and no listeners, so a
            // recycled row cannot fire actions for an earlier item.
            cholder.bookname.setText("");
            cholder.bt_ok.setVisibility(View.GONE);
            cholder.bt_default.setVisibility(View.GONE);
            cholder.bt_default.setOnClickListener(null);
            cholder.bookname.setOnLongClickListener(null);
        }
        return convertView;
    }

    /**
     * 切换资料
     */
    private void setDefaultMaterial(final FavoriteModel model) {
        // Both early exits happen before the loading dialog opens: offline shows a toast, and a
        // missing userId returns silently, so neither leaves a dialog on screen.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // This dialog is closed in each callback outcome: a failure reported by checkError,
        // success, and onError.
        EloadingDialog.ShowDialog(mContext);
        HttpParams httpParams = new HttpParams();
        httpParams.put("teacherId", userId);
        httpParams.put("bookTagId", model.getRelationObj().getId());
        OkGo.<String>post("https://www.edu-server.example/api/teacher/setDefaultBook")
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String binfo = response.body();

                        // checkError returns true for a failed response; in that case only the
                        // dialog is closed and no flags, preferences or events change.
                        boolean flag = ConnectUtil.checkError(mContext, binfo, "切换失败");
                        if (flag) {
                            EloadingDialog.cancle();
                            return;
                        }
                        // The new default's id and name are persisted before the event is posted,
                        // so listeners reading preferences on the event already see the new
                        // values.
                        SharedPreferencesUtil.putString(mContext, "DefaultMaterial", model.getRelationObj().getId());
                        SharedPreferencesUtil.putString(mContext, "DefaultMaterialName", model.getRelationObj().getName());
                        EventBus.getDefault().post(new MaterialEvent(model.getRelationObj().getId(), model.getRelationObj().getName()));
                        // Clearing the flag on every material in all groups before setting the
                        // chosen one keeps a single default. For example, switching from a book in
                        // group 0 to one in group 2 unsets the first and sets the second.
                        for (FavoriteFullModel entity : data) {
                            List<FavoriteModel> favoriteModels = entity.getFavorites();
                            for (FavoriteModel model:favoriteModels){
                                if (model.getRelationObj() != null) {
                                    model.getRelationObj().setIfDefault(false);
                                }
                            }
                        }
                        // Here model is the method parameter again, because the loop variable of
                        // the same name has gone out of scope.
                        model.getRelationObj().setIfDefault(true);
                        EloadingDialog.cancle();
                        // Redrawing rebinds the visible rows, which swaps the button visibility
                        // and rewrites current with the new default's name.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        EloadingDialog.cancle();
                    }
                });
    }

    /**
     * Caches the group title view so getGroupView skips findViewById on recycled rows.
     */
    private static class GroupViewHolder {
        TextView tv_name;
    }

    /**
     * Caches the child row's name label and its two state labels.
     */
    private static class ChildViewHolder {
        TextView bookname;
        TextView bt_default;
        TextView bt_ok;
    }

    /**
     * Receives long-pressed non-default items; null turns that action off.
     */
    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        Log.d(TAG, "onGroupExpanded() called with: groupPosition = [" + groupPosition + "]");
        // Expansion is forwarded only when a listener was set through setOnGroupExpandedListener.
        if (mOnGroupExpandedListener != null) {
            mOnGroupExpandedListener.onGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Collapse is only logged; no listener is told about it.
        Log.d(TAG, "onGroupCollapsed() called with: groupPosition = [" + groupPosition + "]");
    }


}
