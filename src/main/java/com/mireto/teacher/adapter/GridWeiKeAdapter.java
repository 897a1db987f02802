package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.WeiKeChild;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a RecyclerView grid of WeiKeChild items, each cell showing an image and a name. The image
 * comes from the entity's URL when it has one, or else from a fallback resource id given at
 * construction or through setRes. An optional rawWidth squares each image, and a tap on the image
 * passes the entity to the callback from setCallback. setDatas replaces the list and redraws.
 */
public class GridWeiKeAdapter extends RecyclerView.Adapter<GridWeiKeAdapter.MyViewHolder> {
    private Context mContext;
    private List<WeiKeChild> mDatas = new ArrayList<>();
    private int rawWidth;
    /**
     * Fallback drawable resource for entries without an image URL; zero means no fallback.
     */
    private int res;

    public GridWeiKeAdapter(Context context, List<WeiKeChild> datas, int res) {
        mContext = context;
        mDatas.addAll(datas);
        this.res = res;
    }

    public void setDatas(List<WeiKeChild> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public void setRes(int res) {
        // Only affects cells bound afterwards, because no redraw is requested.
        this.res = res;
    }

    private TextCallBackListener callback;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_grid_weike, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Called on every bind, so cells created before setRawWidth also receive the square size.
        initWidth(holder);
        final WeiKeChild entity = mDatas.get(position);
        // A non-empty URL goes to GlideLoadUtils. Otherwise the fallback resource is shown with
        // FIT_CENTER, and with res at zero the image view is left as it was.
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getImageUrl(), holder.imageView);
        } else {
            if (res != 0) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.imageView.setImageResource(res);
            }
        }
        if (!TextUtils.isEmpty(entity.getName())) {
            holder.tv_text.setText(entity.getName());
        } else {
            holder.tv_text.setText("");
        }

        // Rebound on each bind so the tap reports this cell's current entity; with no callback set
        // the tap is ignored.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onSuccess(entity);
                }
            }
        });
    }

    private void initWidth(MyViewHolder holder) {
        // A rawWidth of zero keeps the layout's size; any other value, say 96, sets both width and
        // height to 96.
        if (rawWidth != 0) {
            ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
            param.height = param.width = rawWidth;
            holder.imageView.setLayoutParams(param);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tv_text;

        public MyViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.edu_v_grid_imageview);
            tv_text = (TextView) convertView.findViewById(R.id.edu_v_grid_text);
        }
    }
}
