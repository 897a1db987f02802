/*
 * Lists attachments in a grid: image entries show a picture from a per-item display URL, and other
 * entries show a file-type icon chosen from the extension, along with the file name. setDatas
 * either refreshes at once or first resolves each item's display URL with one GET per item, then
 * refreshes when as many requests have finished as there are entries. getView reuses cell views
 * through a ViewHolder tag, makes the image square at rawWidth when one is set, and reports taps
 * as a position to the listener from setCallback.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.parent.entity.BaiduDemo;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StuPicGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * getDatas returns this same list, so changes made through it show at the next refresh.
     */
    private ArrayList<BaiduDemo> datas = new ArrayList<>();
    /**
     * Side length for the square image cell. 0 keeps the size from the layout.
     */
    private int rawWidth;

    public ArrayList<BaiduDemo> getDatas() {
        return datas;
    }

    public StuPicGridAdapter(Context context, List<BaiduDemo> mDatas) {
        datas.addAll(mDatas);
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Reads straight from datas, so a position outside the list throws IndexOutOfBoundsException.
     */
    public BaiduDemo getDataPosition(int pos) {
        return datas.get(pos);
    }

    /**
     * type 1 shows the list as given. type 2 with an empty list just clears. Any other case
     * fetches a display URL for each item, one GET per item. The refresh waits until that many
     * requests have finished, whether or not they carried imageInfo.
     */
    public void setDatas(List<BaiduDemo> list, int type) {
        datas.clear();
        datas.addAll(list);
        if (type == 1)  {
            notifyDataSetChanged();
        } else if (type == 2 && list.size() == 0) {
            notifyDataSetChanged();
        } else {
            // Collects the items whose request has finished. All callbacks from this one call
            // share it, and its size is the number completed so far.
            final ArrayList<BaiduDemo> arrayList = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                // Held final so that each callback writes the display URL into its own item.
                final BaiduDemo baiduDemo = datas.get(i);
                // The item's full path is sent as the imageId query value.
                String urls = datas.get(i).getFullPath();
                String url = "https://www.eduapp.example/api/vod/image/info?imageId=" + urls;
                GetRequest<String> request = OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE);
                request.execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        try {
                            JSONObject imageInfo = new JSONObject(body).optJSONObject("imageInfo");
                            // Responses without imageInfo leave the item's display URL unset.
                            if (imageInfo != null) {
                                // getString throws JSONException when url is absent, and the catch
                                // below logs it, leaving the item unchanged.
                                String imageInfoString = imageInfo.getString("url");
                                baiduDemo.setNewFullpath(imageInfoString);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Every finished request counts, successful or not.
                        arrayList.add(baiduDemo);
                        // Compares against datas.size() when the request finishes. A
                        // setDatas call in between changes the target count.
                        if (arrayList.size() == datas.size()) {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a cell inflates the layout and stores the holder in its tag. Later
        // calls with a recycled view read the holder from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_grid_pic_self, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.edu_v_grid_imageview);
            holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        initWidth(holder);
        final BaiduDemo entity = datas.get(position);
        // Clears any pending load and the old drawable so that a recycled cell does not show an
        // earlier item's picture.
        Glide.clear(holder.imageView);
        holder.imageView.setImageDrawable(null);
        if ("image".equals(entity.getType())) {
            String urls = entity.getNewFullpath();
            // Clears the icon background that non-image items set, which would otherwise remain
            // behind the picture in a reused cell.
            holder.imageView.setBackgroundResource(0);
            if (!TextUtils.isEmpty(urls)) {
                Glide.with(mContext).load(urls).fitCenter().error(R.mipmap.edu_image_holder).into(holder.imageView);
            }
        } else {
            Log.e("TAG", "getView: " + entity.getExt());
            // Substring checks run in order doc, ppt, pdf, xls. For example, "docx" gets the word
            // icon and "xlsx" the excel icon, while an empty or unmatched extension gets the url
            // icon.
            if (!TextUtils.isEmpty(entity.getExt()) && entity.getExt().contains("doc")) {
                holder.imageView.setBackgroundResource(R.mipmap.edu_res_word);
            } else if (!TextUtils.isEmpty(entity.getExt()) && entity.getExt().contains("ppt")) {
                holder.imageView.setBackgroundResource(R.mipmap.edu_res_ppt);
            } else if (!TextUtils.isEmpty(entity.getExt()) && entity.getExt().contains("pdf")) {
                holder.imageView.setBackgroundResource(R.mipmap.edu_res_pdf);
            } else if (!TextUtils.isEmpty(entity.getExt()) && entity.getExt().contains("xls")) {
                holder.imageView.setBackgroundResource(R.mipmap.edu_res_excel);
            }else {
                holder.imageView.setBackgroundResource(R.mipmap.edu_res_url);
            }
        }
        // Only non-image items show a file name. Images hide it with GONE so that the cell gives
        // up its space.
        if (!"image".equals(entity.getType())) {
            holder.fileName.setText(entity.getFileName());
            holder.fileName.setVisibility(View.VISIBLE);
        } else {
            holder.fileName.setVisibility(View.GONE);
        }
        // Reports the adapter position, not the item. The receiver can read the item with
        // getDataPosition.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSuccess(position);
            }
        });
        return convertView;
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    /**
     * Sets both width and height to rawWidth, so 240 gives a 240 by 240 cell. 0 leaves the layout
     * params untouched.
     */
    private void initWidth(ViewHolder holder) {
        if (rawWidth != 0) {
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.height = layoutParams.width = rawWidth;
            holder.imageView.setLayoutParams(layoutParams);
        }
    }

    class ViewHolder {
        ImageView imageView;
        TextView fileName;
    }

    /**
     * Receives image taps as the tapped position.
     */
    private TextCallBackListener callback;

    public void setCallback(TextCallBackListener callback) {
        this.callback = callback;
    }
}
