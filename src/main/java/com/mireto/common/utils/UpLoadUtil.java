/*
 * Uploads images and videos to the resource service and turns stored resource ids back into file
 * addresses. upload posts one file and reports the new id, or null. The public upload methods
 * chain or fan out these calls and announce results through EventBus. getResources asks for the
 * addresses of a comma-separated id list. The get* methods then copy that answer onto list
 * entities in the order of the ids and refresh the adapter. Each network result arrives in an OkGo
 * callback, so every later step runs only after the response before it.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.parent.entity.HeadModel;
import com.mireto.parent.entity.HeadUpLoadEvent;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SpaceResModel;
import com.mireto.parent.entity.VideoResEvent;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.AppendRes;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源上传（resourceController/save，返回 {id}）与按 id 查询资源地址（getResourcesDetailInfo）
 */
public class UpLoadUtil {

    private static final String URL_SAVE = "https://www.learning-platform.example/resource/resourceController/save";
    private static final String URL_DETAIL = "https://www.learning-platform.example/resource/resourceController/getResourcesDetailInfo";
    private static final String URL_EDIT_USER = "https://www.learning-platform.example/api/user/editUserInfo";

    /**
     * Receives the uploaded resource id, or null for any failure.
     */
    interface IdCallBack {
        void onResult(String id);
    }

    /**
     * Called only with a non-empty list.
     */
    interface ResCallBack {
        void onResult(List<EduResource> list);
    }

    /**
     * 上传一个文件，成功回调资源 id，失败回调 null
     */
    private static void upload(String type, String path, final IdCallBack callBack) {
        // The file and its type are sent together as form fields of one post.
        HttpParams params = new HttpParams();
        params.put("type", type);
        params.put("file", new File(path));
        OkGo.<String>post(URL_SAVE)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UpLoadRes res = Convert.fromJson(response.body(), UpLoadRes.class);
                        // A failed parse, a missing id and an empty id all become null, so callers
                        // test only for null.
                        callBack.onResult(res == null || TextUtils.isEmpty(res.getId()) ? null : res.getId());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The parent callback's error handling runs before the caller is told of
                        // the failure with null.
                        super.onError(response);
                        callBack.onResult(null);
                    }
                });
    }

    /**
     * 按 id（逗号分隔）查询资源
     */
    private static void getResources(Context context, String ids, final ResCallBack callBack) {
        // An empty id list returns before any request, and the callback never runs, so the
        // caller's entity and adapter stay as they were.
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        // Ids go into the query as given, e.g. ids=12,15, along with the current user id from
        // preferences.
        String url = URL_DETAIL + "?ids=" + ids + "&userId=" + SharedPreferencesUtil.getString(context, "userId");
        OkGo.<String>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // When the body is reported as an error, the callback is skipped.
                        if (ConnectUtil.checkError(null, body, false)) {
                            return;
                        }
                        List<EduResource> list = Convert.jsonToList(body, EduResource[].class);
                        // Only a non-empty list reaches the callback, which lets callers read
                        // list.get(0) without a size check.
                        if (!list.isEmpty()) {
                            callBack.onResult(list);
                        }
                    }
                });
    }

    /**
     * Takes Object so one helper serves RecyclerView, BaseAdapter and expandable-list adapters;
     * any other type is left alone.
     */
    private static void notifyAdapter(Object adapter) {
        if (adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof BaseExpandableListAdapter) {
            ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 上传多张图片（先压缩），全部返回后发送 ResListEvent（顺序与 paths 一致，失败的不含在内）
     */
    public static void uploadPictures(Context context, final List<String> paths) {
        // One slot per path keeps the result order equal to paths, even though responses can come
        // back in any order. count counts every finished upload, success or failure.
        final String[] ids = new String[paths.size()];
        final int[] count = {0};
        // With no paths no callback would ever fire, so the empty event is posted here instead.
        if (paths.isEmpty()) {
            EventBus.getDefault().post(new ResListEvent(new ArrayList<UpLoadRes>()));
            return;
        }
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            // Each image is compressed first, and the path of the compressed file is what gets
            // sent.
            upload("image", BitmapUtils.compressImage(context, paths.get(i)), new IdCallBack() {
                @Override
                public void onResult(String id) {
                    ids[index] = id;
                    count[0]++;
                    // The last upload to finish builds the list. Example: three paths where the
                    // second fails give ids [a, null, c] and an event holding a and c.
                    if (count[0] == paths.size()) {
                        List<UpLoadRes> list = new ArrayList<>();
                        for (String one : ids) {
                            if (one != null) {
                                UpLoadRes res = new UpLoadRes();
                                res.setId(one);
                                list.add(res);
                            }
                        }
                        EventBus.getDefault().post(new ResListEvent(list));
                    }
                }
            });
        }
    }

    /**
     * 上传视频和封面图，两者都成功后发送 VideoResEvent(视频 id, 封面 id)
     */
    public static void uploadVideo(Context context, String videoPath, final String picPath) {
        // The cover is uploaded only after the video succeeds, so a failed video costs no second
        // request. Either failure shows a toast and posts no event.
        upload("video", videoPath, new IdCallBack() {
            @Override
            public void onResult(final String videoId) {
                if (videoId == null) {
                    ToastUtil.showShortToast("视频上传失败");
                    return;
                }
                // The cover image is sent without compression, unlike pictures and avatars.
                upload("image", picPath, new IdCallBack() {
                    @Override
                    public void onResult(String picId) {
                        if (picId == null) {
                            ToastUtil.showShortToast("视频上传失败");
                            return;
                        }
                        EventBus.getDefault().post(new VideoResEvent(videoId, picId));
                    }
                });
            }
        });
    }

    /**
     * 上传头像并修改用户信息，成功后发送 HeadUpLoadEvent("修改成功") 和 PhotoEvent，再按新头像 id 取地址（getUserPhoto）
     */
    public static void uploadHead(final Context context, final String path) {
        // Three steps run in order: upload the compressed image, save its id as the user's photo,
        // then fetch its address.
        upload("image", BitmapUtils.compressImage(context, path), new IdCallBack() {
            @Override
            public void onResult(final String id) {
                if (id == null) {
                    ToastUtil.showShortToast("头像上传失败");
                    return;
                }
                HttpParams params = new HttpParams();
                // The profile edit needs the resource id from the upload, which is why it runs
                // inside the upload callback.
                params.put("id", SharedPreferencesUtil.getString(context, "userId"));
                params.put("photo", id);
                OkGo.<String>post(URL_EDIT_USER)
                        .cacheMode(CacheMode.NO_CACHE)
                        .params(params)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                // When the body is reported as an error, the rest of the steps are
                                // skipped.
                                if (ConnectUtil.checkError(context, json, "头像上传失败")) {
                                    return;
                                }
                                CommonResult result = Convert.fromJson(json, CommonResult.class);
                                // Only status 200 counts as success; any other status ends without
                                // an event.
                                if (result != null && result.getStatus() == 200) {
                                    ToastUtil.showShortToast("修改成功");
                                    // The local file at the given path is decoded so the new
                                    // avatar shows at once. getUserPhoto later posts a second
                                    // PhotoEvent with the server's copy.
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    if (bitmap != null) {
                                        EventBus.getDefault().post(new PhotoEvent(bitmap));
                                    }
                                    EventBus.getDefault().post(new HeadUpLoadEvent("修改成功"));
                                    getUserPhoto(context, id);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 查询头像地址（记在 userId + "head"，个人资料页读它）并加载成图片，发送 PhotoEvent
     */
    public static void getUserPhoto(final Context context, String resId) {
        getResources(context, resId, new ResCallBack() {
            @Override
            public void onResult(List<EduResource> list) {
                // Only the first resource is read, since a single id was asked for.
                String fullPath = list.get(0).getFullPath();
                if (TextUtils.isEmpty(fullPath)) {
                    return;
                }
                // The address is stored under the user id followed by head, e.g. user 42 gives the
                // key 42head.
                SharedPreferencesUtil.putString(context, SharedPreferencesUtil.getString(context, "userId") + "head", fullPath);
                // The application context keeps the image load from being tied to a screen that
                // may close before the load finishes.
                Glide.with(context.getApplicationContext()).load(fullPath).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                EventBus.getDefault().post(new PhotoEvent(resource));
                            }
                        });
            }
        });
    }

    /**
     * 查询头像地址，写入 entity 后刷新列表
     */
    public static void getHeadURL(String photoId, final HeadModel entity, final Object adapter) {
        // The application context is used because no context is passed in. An empty photoId leaves
        // the entity and adapter untouched.
        getResources(com.mireto.common.application.MyApplication.getAppContext(), photoId, new ResCallBack() {
            @Override
            public void onResult(List<EduResource> list) {
                entity.setHeadUrl(list.get(0).getFullPath());
                notifyAdapter(adapter);
            }
        });
    }

    /**
     * 动态的图片
     */
    public static void getResourceList(final String ids, final SpaceResModel entity, final RecyclerView.Adapter adapter) {
        getResources(com.mireto.common.application.MyApplication.getAppContext(), ids, new ResCallBack() {
            @Override
            public void onResult(List<EduResource> list) {
                // sortResList puts the addresses back into the order of ids instead of relying on
                // the response order.
                entity.setUrls(sortResList(ids, list));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 动态的视频（ids 为 视频id,封面id,视频id,封面id...）
     */
    public static void getVideoResList(final String ids, final SpaceResModel entity, final RecyclerView.Adapter adapter) {
        getResources(com.mireto.common.application.MyApplication.getAppContext(), ids, new ResCallBack() {
            @Override
            public void onResult(List<EduResource> list) {
                // Each pair of video and cover ids becomes one entry.
                entity.setVideoList(sortVideoList(ids, list));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 动态的附件
     */
    public static void getFileResList(final String ids, final SpaceResModel entity, final RecyclerView.Adapter adapter) {
        getResources(com.mireto.common.application.MyApplication.getAppContext(), ids, new ResCallBack() {
            @Override
            public void onResult(List<EduResource> list) {
                List<AppendRes> files = new ArrayList<>();
                // Walks ids in order and matches each one against every returned resource, so
                // files come out in id order. An id with no match is skipped, and a repeated id
                // adds its file again.
                for (String id : ids.split(",")) {
                    for (EduResource res : list) {
                        if (TextUtils.equals(id, res.getId())) {
                            // Files are built with kind 2 in AppendRes, while sortVideoList uses
                            // 1.
                            AppendRes file = new AppendRes(res.getFullPath(), "", 2);
                            file.setOrigName(res.getOrigName());
                            file.setType(res.getType());
                            files.add(file);
                        }
                    }
                }
                entity.setFile(files);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 按 ids 的顺序排列资源地址
     */
    public static List<String> sortResList(String ids, List<EduResource> resList) {
        List<String> urls = new ArrayList<>();
        // Example: ids "7,3" with a response of [3, 7] gives [address of 7, address of 3]; ids
        // with no match are left out.
        for (String id : ids.split(",")) {
            for (EduResource res : resList) {
                if (TextUtils.equals(id, res.getId())) {
                    urls.add(res.getFullPath());
                }
            }
        }
        return urls;
    }

    /**
     * ids 为 视频id,封面id 成对排列，每对组成一个 AppendRes(视频地址, 封面地址)
     */
    public static List<AppendRes> sortVideoList(String ids, List<EduResource> resList) {
        List<AppendRes> datas = new ArrayList<>();
        String[] array = ids.split(",");
        // Stops before an unpaired last id. Example: "v1,c1,v2" gives one entry for v1 and c1, and
        // v2 is dropped.
        for (int i = 0; i + 1 < array.length; i += 2) {
            // A missing id gives an empty address from findPath rather than dropping the pair, so
            // later pairs never shift.
            datas.add(new AppendRes(findPath(array[i], resList), findPath(array[i + 1], resList), 1));
        }
        return datas;
    }

    /**
     * Returns the address of the first resource with this id, or an empty string when none
     * matches.
     */
    private static String findPath(String id, List<EduResource> resList) {
        for (EduResource res : resList) {
            if (TextUtils.equals(id, res.getId())) {
                return res.getFullPath();
            }
        }
        return "";
    }
}
