/*
 * Feeds a RecyclerView with feedback entries and draws each one as a picture, video or file row,
 * or as one placeholder row when the list is empty. Each entry's statu picks its view type, and
 * that picks the layout and holder. The bind methods set the row's view state from the entry's
 * check, open and full flags. The click handlers flip those flags, push a classFeedback command
 * over SpaceUtil and redraw every row. Selection of an entry and of its ids goes out through two
 * TextCallBackListener callbacks.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.AppendRes;
import com.mireto.teacher.entity.FBChildEntity;
import com.mireto.teacher.entity.VideoThumb;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;

import java.util.ArrayList;
import java.util.List;

public class SKFBChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The adapter owns this list: the constructor and setDatas copy the caller's elements into it,
     * so later changes to the caller's list show only after setDatas is called again.
     */
    private List<FBChildEntity> mDatas = new ArrayList<>();
    /**
     * Uses -1 so the placeholder type can never equal the 0, 1 and 2 used for the entry types.
     */
    private static final int EMPTY_VIEW_TYPE = -1;
    /**
     * callBcak gets the whole entry when its picture, video or file block is tapped; assCallBcak
     * gets an id string from the tv_ass button. Either may be null, and then that tap does
     * nothing.
     */
    private TextCallBackListener callBcak, assCallBcak;

    public SKFBChildAdapter(Context mContext, List<FBChildEntity> mDatas) {
        this.mContext = mContext;
        // addAll throws if the list passed in is null, so callers must pass an empty list rather
        // than null.
        this.mDatas.addAll(mDatas);
    }

    public void setDatas(List<FBChildEntity> mDatas) {
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        // Redraws every row, because the size and the view types may both change.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row can show the loading state or
        // emptyMsg; getItemViewType maps that single position to EMPTY_VIEW_TYPE.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    /**
     * These match the entry's statu value one to one, as mapped in getItemViewType.
     */
    private final int PICTURE_VIEW_TYPE = 0;
    private final int VIDEO_VIEW_TYPE = 1;
    private final int FILE_VIEW_TYPE = 2;

    @Override
    public int getItemViewType(int position) {
        if (mDatas.size() <= 0) {
            return EMPTY_VIEW_TYPE;
        } else if (mDatas.get(position).getStatu() == 0) {
            return PICTURE_VIEW_TYPE;
        } else if (mDatas.get(position).getStatu() == 1) {
            return VIDEO_VIEW_TYPE;
        } else if (mDatas.get(position).getStatu() == 2) {
            return FILE_VIEW_TYPE;
        }
        // The base adapter returns 0 here, so a statu outside 0 to 2 (for example 5) gets
        // PICTURE_VIEW_TYPE and is drawn with the picture layout and MyHolder.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        if (EMPTY_VIEW_TYPE == viewType) {
            view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            return new MyEmptyHolder(view);
        } else if (VIDEO_VIEW_TYPE == viewType) {
            view = inflater.inflate(R.layout.edu_i_sk_fb_child_video, parent, false);
            return new VideoHolder(view);
        } else if (FILE_VIEW_TYPE == viewType) {
            view = inflater.inflate(R.layout.edu_i_sk_fb_child_file, parent, false);
            return new FileHolder(view);
        } else {
            view = inflater.inflate(R.layout.edu_i_sk_fb_child, parent, false);
            return new MyHolder(view);
        }
    }

    /**
     * Read only when the placeholder row is bound; see the setters at the end of the class.
     */
    private boolean showLoading;
    private String emptyMsg;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            // Only the placeholder holder is set up here; the size check below then stops the
            // bind, because position 0 has no entry when the list is empty.
            holder.InitLoad(mContext, showLoading, emptyMsg);
        }
        if (mDatas.size() == 0) {
            return;
        }
        // From here on the list is not empty, so position always indexes a real entry.
        FBChildEntity model = mDatas.get(position);
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            wrapMyHolder(model, holder);
            // Listeners are set on every bind, so a recycled holder always acts on the entry it is
            // showing now and not on an earlier one.
            setClick(model, holder);
        } else if (viewHolder instanceof VideoHolder) {
            VideoHolder holder = (VideoHolder) viewHolder;
            wrapVideoHolder(model, holder);
            setClick(model, holder);
        } else if (viewHolder instanceof FileHolder) {
            FileHolder holder = (FileHolder) viewHolder;
            wrapFileHolder(model, holder);
            setClick(model, holder);
        }
    }

    private void wrapMyHolder(FBChildEntity model, MyHolder holder) {
        // Only the first url is shown; the rest of the list is not used in this row.
        List<String> urls = model.getUrls();
        if (!urls.isEmpty()) {
            GlideLoadUtils.getInstance().glideLoad(mContext, urls.get(0), holder.imv_photo, R.mipmap.edu_image_holder);
        }

        // An empty head url shows the edu_photo image, while a url that fails to load falls back
        // to edu_photo_me through the Glide helper.
        if (!TextUtils.isEmpty(model.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, model.getHeadUrl(), holder.imv_icon, R.mipmap.edu_photo_me);
        } else {
            holder.imv_icon.setImageResource(R.mipmap.edu_photo);
        }

        if (TextUtils.isEmpty(model.getCreateDate())) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(model.getCreateDate());
        }

        // The controls follow a three-level order: check shows the bar, open adds full and rotate,
        // and full adds the zoom buttons. For example check=true, open=true, full=false gives the
        // close label on tv_open, the full-screen label on tv_full, rotate visible, and
        // larger/smaller hidden.
        if (model.isCheck()) {
            holder.ll_controller.setVisibility(View.VISIBLE);
            if (model.isOpen()) {
                holder.tv_open.setText("关闭");
                holder.tv_full.setVisibility(View.VISIBLE);
                holder.tv_remote.setVisibility(View.VISIBLE);
                if (model.isFull()) {
                    holder.tv_full.setText("还原");
                    holder.tv_larger.setVisibility(View.VISIBLE);
                    holder.tv_smaller.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_full.setText("全屏");
                    holder.tv_larger.setVisibility(View.GONE);
                    holder.tv_smaller.setVisibility(View.GONE);
                }
            } else {
                holder.tv_open.setText("打开");
                holder.tv_full.setVisibility(View.GONE);
                holder.tv_remote.setVisibility(View.GONE);
                holder.tv_larger.setVisibility(View.GONE);
                holder.tv_smaller.setVisibility(View.GONE);
            }
        } else {
            holder.ll_controller.setVisibility(View.GONE);
        }
    }

    private void wrapVideoHolder(FBChildEntity model, VideoHolder holder) {
        // Only the first attachment's thumbnail is used; the play icon shows only when that
        // thumbnail url is not empty.
        List<AppendRes> videoList = model.getVideoList();
        if (!videoList.isEmpty()) {
            String thumbUrl = videoList.get(0).getThumbUrl();
            if (!TextUtils.isEmpty(thumbUrl)) {
                GlideLoadUtils.getInstance().glideLoad(mContext, thumbUrl, holder.imv_photo);
                holder.imv_play.setVisibility(View.VISIBLE);
            } else {
                holder.imv_play.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(model.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, model.getHeadUrl(), holder.imv_icon, R.mipmap.edu_photo_me);
        } else {
            holder.imv_icon.setImageResource(R.mipmap.edu_photo);
        }
        if (TextUtils.isEmpty(model.getCreateDate())) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(model.getCreateDate());
        }

        // Same rules as the picture row, but video rows have no rotate or zoom buttons, so open
        // and full only change tv_open and tv_full.
        if (model.isCheck()) {
            holder.ll_controller.setVisibility(View.VISIBLE);
            if (model.isOpen()) {
                holder.tv_open.setText("关闭");
                holder.tv_full.setVisibility(View.VISIBLE);
                if (model.isFull()) {
                    holder.tv_full.setText("还原");
                } else {
                    holder.tv_full.setText("全屏");
                }
            } else {
                holder.tv_open.setText("打开");
                holder.tv_full.setVisibility(View.GONE);
            }
        } else {
            holder.ll_controller.setVisibility(View.GONE);
        }
    }

    private void wrapFileHolder(FBChildEntity model, FileHolder holder) {
        List<AppendRes> file = model.getFile();
        // Only the first file attachment is shown; its type chooses the icon through Dictionary.
        if (!file.isEmpty()) {
            AppendRes res = file.get(0);
            holder.imv_block.setImageResource(Dictionary.getResImage(res.getType()));
            // A resource of type "read" shows a fixed label instead of its original file name.
            if (TextUtils.equals(res.getType(), "read")) {
                SpaceUtil.initText(holder.tv_block, "同步点读");
            } else {
                SpaceUtil.initText(holder.tv_block, res.getOrigName());
            }
        }
        if (!TextUtils.isEmpty(model.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, model.getHeadUrl(), holder.imv_icon, R.mipmap.edu_photo_me);
        } else {
            holder.imv_icon.setImageResource(R.mipmap.edu_photo);
        }
        if (TextUtils.isEmpty(model.getCreateDate())) {
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(model.getCreateDate());
        }

        // Same open/full control rules as the video row.
        if (model.isCheck()) {
            holder.ll_controller.setVisibility(View.VISIBLE);
            if (model.isOpen()) {
                holder.tv_open.setText("关闭");
                holder.tv_full.setVisibility(View.VISIBLE);
                if (model.isFull()) {
                    holder.tv_full.setText("还原");
                } else {
                    holder.tv_full.setText("全屏");
                }
            } else {
                holder.tv_open.setText("打开");
                holder.tv_full.setVisibility(View.GONE);
            }
        } else {
            holder.ll_controller.setVisibility(View.GONE);
        }
    }

    private void setClick(FBChildEntity model, MyHolder holder) {
        holder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    // Sends the whole entry, so the listener can decide what to open from its own
                    // fields.
                    callBcak.onSuccess(model);
                }
            }
        });
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the message is chosen, so a closed entry sends "open"
                // and an open one sends "close". The redraw that follows lets wrapMyHolder show
                // the new labels and buttons.
                model.setOpen(!model.isOpen());
                if (model.isOpen()) {
                    sendWebsocketMsg(model, "open");
                } else {
                    sendWebsocketMsg(model, "close");
                }
                // Redraws all rows, not just this one, so the whole list is rebound after a
                // toggle.
                notifyDataSetChanged();
            }
        });
        holder.tv_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the full flag and sends "fullScreen" or "miniScreen" to match the new
                // value; the redraw then shows or hides the zoom buttons.
                model.setFull(!model.isFull());
                if (model.isFull()) {
                    sendWebsocketMsg(model, "fullScreen");
                } else {
                    sendWebsocketMsg(model, "miniScreen");
                }
                notifyDataSetChanged();
            }
        });
        // The zoom and rotate buttons send a command only; they change no entry state and trigger
        // no redraw.
        holder.tv_smaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWebsocketMsg(model, "zoomIn");
            }
        });
        holder.tv_remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWebsocketMsg(model, "rotate");
            }
        });
        holder.tv_larger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWebsocketMsg(model, "zoomOut");
            }
        });
        holder.tv_ass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assCallBcak != null) {
                    // For picture rows the raw picture id string is passed on.
                    assCallBcak.onSuccess(model.getPictureIds());
                }
            }
        });
    }

    private void setClick(FBChildEntity model, FileHolder holder) {
        holder.ll_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    callBcak.onSuccess(model);
                }
            }
        });
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setOpen(!model.isOpen());
                if (model.isOpen()) {
                    sendWebsocketMsg(model, "open");
                } else {
                    sendWebsocketMsg(model, "close");
                }
                notifyDataSetChanged();
            }
        });
        holder.tv_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setFull(!model.isFull());
                if (model.isFull()) {
                    sendWebsocketMsg(model, "fullScreen");
                } else {
                    sendWebsocketMsg(model, "miniScreen");
                }
                notifyDataSetChanged();
            }
        });
        holder.tv_ass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assCallBcak != null) {
                    // For file rows the raw resource id string is passed on.
                    assCallBcak.onSuccess(model.getResourceIds());
                }
            }
        });
    }

    private void setClick(FBChildEntity model, VideoHolder holder) {
        holder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBcak != null) {
                    callBcak.onSuccess(model);
                }
            }
        });
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setOpen(!model.isOpen());
                if (model.isOpen()) {
                    sendWebsocketMsg(model, "open");
                } else {
                    sendWebsocketMsg(model, "close");
                }
                notifyDataSetChanged();
            }
        });
        holder.tv_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setFull(!model.isFull());
                if (model.isFull()) {
                    sendWebsocketMsg(model, "fullScreen");
                } else {
                    sendWebsocketMsg(model, "miniScreen");
                }
                notifyDataSetChanged();
            }
        });
        holder.tv_ass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assCallBcak != null) {
                    // Unlike the other rows, the video ids are held as JSON and parsed into
                    // VideoThumb items; only the first item's video id is passed on, and nothing
                    // is sent if the parse gives null or an empty list.
                    String json = model.getVideoIds();
                    List<VideoThumb> videoList = Convert.jsonToList(json, VideoThumb[].class);
                    if (videoList != null && !videoList.isEmpty()) {
                        String resId = videoList.get(0).getVideoId();
                        assCallBcak.onSuccess(resId);
                    }
                }
            }
        });

    }


    /**
     * Builds one command message and pushes it to the "/app/command" destination. The command
     * carries a fixed client name, the teacher role, the current time in milliseconds, the
     * "classFeedback" type and the given operation. Remarks carry all four id groups of the entry,
     * so the receiver gets every id whatever the row type.
     */
    private void sendWebsocketMsg(FBChildEntity model, String operation) {
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "classFeedback", operation);
        Remarks remarks = new Remarks(model.getPictureIds(), model.getSoundIds(), model.getVideoIds(), model.getResourceIds());
        command.setRemarks(remarks);
        // The room id is read from SpaceUtil's shared state each time a message is sent, so it
        // must already be set before any control is tapped.
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, "", command);
        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
        SpaceUtil.pushMessage("/app/command", objStr);
    }

    /**
     * Passing null turns off the tap-to-open action on every row.
     */
    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }

    /**
     * Passing null turns off every tv_ass button.
     */
    public void setAssCallBcak(TextCallBackListener assCallBcak) {
        this.assCallBcak = assCallBcak;
    }

    /**
     * Holder for picture rows; it alone has the zoom and rotate buttons.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_icon, imv_photo;
        LinearLayout ll_controller;
        TextView tv_time;
        TextView tv_open, tv_full, tv_larger, tv_smaller, tv_remote, tv_ass;


        public MyHolder(View convertView) {
            super(convertView);
            // The cast needs the root of the picture layout to be a LinearLayout; any other root
            // type throws ClassCastException when the holder is created.
            linearLayout = (LinearLayout) convertView;
            imv_icon = (ImageView) convertView.findViewById(R.id.edu_v_imv_icon);
            imv_photo = (ImageView) convertView.findViewById(R.id.edu_v_imv_photo);
            ll_controller = (LinearLayout) convertView.findViewById(R.id.edu_v_sk_ll_fb);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_sk_time);
            tv_open = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_open);
            tv_full = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_full);
            tv_larger = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_larger);
            tv_smaller = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_smaller);
            tv_remote = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_remote);
            tv_ass = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_ass);
        }
    }

    /**
     * Holder for video rows; imv_play is the play icon shown over a thumbnail.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imv_icon, imv_photo, imv_play;
        LinearLayout ll_controller;
        TextView tv_time;
        TextView tv_open, tv_full, tv_ass;

        public VideoHolder(View convertView) {
            super(convertView);
            // Same LinearLayout root needed for the video layout.
            linearLayout = (LinearLayout) convertView;
            imv_icon = (ImageView) convertView.findViewById(R.id.edu_v_imv_icon);
            imv_play = (ImageView) convertView.findViewById(R.id.edu_v_imv_play);
            imv_photo = (ImageView) convertView.findViewById(R.id.edu_v_imv_photo);
            ll_controller = (LinearLayout) convertView.findViewById(R.id.edu_v_sk_ll_fb);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_sk_time);

            tv_open = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_open);
            tv_full = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_full);
            tv_ass = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_ass);

        }
    }

    /**
     * Holder for file rows; ll_block is the tap target that sends the entry to callBcak.
     */
    class FileHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout, ll_block;
        ImageView imv_icon, imv_block;
        TextView tv_block;
        TextView tv_time;
        LinearLayout ll_controller;
        TextView tv_open, tv_full, tv_ass;

        public FileHolder(View convertView) {
            super(convertView);
            // Same LinearLayout root needed for the file layout.
            linearLayout = (LinearLayout) convertView;
            ll_block = (LinearLayout) convertView.findViewById(R.id.edu_v_ash_ll_block);
            imv_icon = (ImageView) convertView.findViewById(R.id.edu_v_imv_icon);
            imv_block = (ImageView) convertView.findViewById(R.id.edu_v_ash_block_image);
            tv_block = (TextView) convertView.findViewById(R.id.edu_v_ash_block_content);
            // The time, icon and control ids are shared by all three row layouts, so each layout
            // must define them.
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_sk_time);

            ll_controller = (LinearLayout) convertView.findViewById(R.id.edu_v_sk_ll_fb);
            tv_open = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_open);
            tv_full = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_full);
            tv_ass = (TextView) convertView.findViewById(R.id.edu_v_fb_tv_ass);

        }
    }

    /**
     * 是否显示进度条
     */
    public void setShowLoading(boolean showLoading) {
        // No notify is sent here, so the new value shows only when the placeholder row is next
        // bound, for example after setDatas.
        this.showLoading = showLoading;
    }

    /**
     * 显示的文本信息
     */
    public void setEmptyMsg(String emptyMsg) {
        // Also read only at the next bind of the placeholder row; a null value is passed to the
        // empty holder as it is.
        this.emptyMsg = emptyMsg;
    }
}
