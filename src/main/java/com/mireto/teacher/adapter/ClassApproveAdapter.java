/*
 * Lists students' requests to join classes and lets the teacher approve each one. The caller
 * supplies the requests through the constructor or setDatas. getView inflates or reuses a row and
 * hands it to wrapView, which fills it from the current request. Tapping the button calls
 * passApply, which sends the request id in a GET call. When the reply carries status 200, it sets
 * the model's status to 1, so every later bind shows that row as approved.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.ClassApproveModel;

import java.util.ArrayList;
import java.util.List;

public class ClassApproveAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Holds the adapter's own list, so later changes to the caller's list only show after
     * setDatas.
     */
    private List<ClassApproveModel> lstDatas = new ArrayList<ClassApproveModel>();

    public ClassApproveAdapter(Context ctx, List<ClassApproveModel> list) {
        this.mContext = ctx;
        lstDatas.addAll(list);

        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces every row and redraws; the entries of the list passed in are copied into the
     * adapter's list.
     */
    public void setDatas(List<ClassApproveModel> list) {
        lstDatas.clear();
        lstDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lstDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return lstDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //使用ViewHolder加速
        if (convertView == null) {
            final ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_class_approve, null);
            holder.tv_note = (TextView) convertView.findViewById(R.id.edu_i_class_approve_note);
            holder.tv_uid = (TextView) convertView.findViewById(R.id.edu_i_class_approve_uid);
            holder.tv_pass = (TextView) convertView.findViewById(R.id.edu_i_class_approve_pass);

            // The holder is stored as the view's tag, so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        wrapView(position, holder);
        return convertView;
    }

    //对Item内部数据进行处理
    private void wrapView(int position, final ViewHolder holder) {
        final ClassApproveModel model = lstDatas.get(position);

        holder.tv_uid.setText(model.getName() + "（" + model.getStudentUid() + "）");
        holder.tv_note.setText("申请班级：" + model.getClassName() + ",申请理由：" + model.getNote());

        // A new listener is set on every bind because a reused row may now show a different
        // request; it captures the model and holder of this bind.
        holder.tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passApply(model, holder);
            }
        });

        // Status 1 means approved, the same value passApply writes after success; any other status
        // shows the active button. setClickable must come after setOnClickListener, because
        // setting a listener makes the view clickable again.
        if (model.getStatus() == 1) {
            holder.tv_pass.setBackground(null);
            holder.tv_pass.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
            holder.tv_pass.setText("已通过");
            holder.tv_pass.setClickable(false);
        } else {
            holder.tv_pass.setBackground(ContextCompat.getDrawable(mContext, R.drawable.edu_btn_primary_bg));
            holder.tv_pass.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlack));
            holder.tv_pass.setText("通过");
            holder.tv_pass.setClickable(true);
        }
    }

    /**
     * 通过申请
     *
     * @param approve
     */
    private void passApply(final ClassApproveModel approve, final ViewHolder holder) {
        String id = approve.getId();
        // Without an id there is nothing to approve, so only a failure toast is shown and no
        // request is sent.
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showShortToast("请求失败");
            return;
        }
        String url = "https://www.edu-service.example/api/user/approvalStudent?id=" + id;
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                // When checkStatus reports an error, the handler returns here and the row stays as
                // it was.
                boolean isError = ConnectUtil.checkStatus(mContext, result, "请求失败");
                if (isError) {
                    return;
                }
                CommonResult model = Convert.fromJson(result, CommonResult.class);

                // Only a parsed result with status 200 marks the request approved and switches the
                // button to the approved look. Any other status leaves the row unchanged. The
                // holder may show another request by now, so the list is bound again.
                if (model != null && model.getStatus() == 200) {
                    approve.setStatus(1);
                    holder.tv_pass.setBackground(null);
                    holder.tv_pass.setTextColor(ContextCompat.getColor(mContext, R.color.fontGrey));
                    holder.tv_pass.setText("已通过");
                    holder.tv_pass.setClickable(false);
                    notifyDataSetChanged();
                }
            }
        });
    }

    class ViewHolder {
        TextView tv_uid;
        TextView tv_note;
        TextView tv_pass;
    }
}
