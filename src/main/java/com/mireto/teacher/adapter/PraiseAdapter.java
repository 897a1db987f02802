/*
 * Shows students' praise scores as rating bars and lets the teacher change a score by touch,
 * posting it to the server with OkGo. Each request carries the homework id and type stored by
 * init, the current user id read from shared preferences, and the student and record ids of the
 * row. Only after the reply passes ConnectUtil.checkError does the row's PraiseEntity take the new
 * score. If there is no network or the request fails, the bar shows the touched value while the
 * entity keeps the old one until the row is rebound. init should run before any rating is changed,
 * or hid is sent as null and type as 0.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.PraiseEntity;

import java.util.ArrayList;
import java.util.List;

public class PraiseAdapter extends BaseAdapter {

    private Context mContext;

    private List<PraiseEntity> data = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Homework id and type sent with each praise request; both are set only by init.
     */
    private String hid;
    private int type;

    public PraiseAdapter(Context ctx, List<PraiseEntity> list) {
        this.mContext = ctx;
        this.data.addAll(list);
        this.inflater = LayoutInflater.from(ctx);
    }

    public void setDatas(List<PraiseEntity> list) {
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built only for a new row, but the holder is then always read back from the
        // tag, so new and recycled rows go through the same binding in wrapView.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_praise, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_praise_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.edu_i_praise_rating);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        wrapView(position, holder);
        return convertView;
    }

    private void wrapView(final int position, final ViewHolder holder) {
        final PraiseEntity entity = data.get(position);
        SpaceUtil.initText(holder.tv_name, entity.getName());
        holder.photo.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.edu_photo));
        // This programmatic setRating reaches any listener still attached from an earlier bind
        // with fromUser false, and the listener ignores that, so binding a row never sends a
        // request.
        holder.ratingBar.setRating(entity.getScore());
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // Without a network the request is skipped and a toast is shown; the bar still
                    // shows the touched rating while the entity keeps its old score.
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
                        return;
                    }
                    HttpParams params = new HttpParams();
                    params.put("homework_id", hid);
                    params.put("type", type);
                    // The praiser is the user id saved in shared preferences under "userId".
                    params.put("praiser", SharedPreferencesUtil.getString(mContext, "userId"));
                    params.put("be_praised", entity.getStuId());
                    // The float rating is truncated to an int, so if the bar allows half steps, a
                    // touched 3.5 is sent as 3.
                    params.put("score", (int) rating);
                    params.put("id",entity.getId());

                    OkGo.<String>post("https://www.edu-platform.example/api/homeworkComment/addPraise")
                            .cacheMode(CacheMode.NO_CACHE)
                            .params(params)
                            .execute(new EduCallback<String>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String result = response.body();
                                    // On success the entity keeps the score sent, so a rebind
                                    // shows the rating the user chose.
                                    boolean error = ConnectUtil.checkError(mContext, result, "请求失败");
                                    if (error) {
                                        return;
                                    }
                                    entity.setScore((int) rating);

                                }

                            });
                }
            }
        });
    }


    /**
     * Stores the homework id and type used by every later rating request; call it before the user
     * can touch a rating bar.
     */
    public void init(String hid, int t){
        this.hid=hid;
        this.type=t;
    }

    class ViewHolder {
        ImageView photo;//头像
        TextView tv_name;
        RatingBar ratingBar;
    }

}
