/*
 * Uploads local files to the resource store, starting one request per file all at once, and
 * publishes a single EventBus event after every request has answered. Results are collected in an
 * array indexed by file position, together with a shared counter; whichever callback brings the
 * counter up to the file count posts the event, so the order of results follows the file order,
 * not the order in which replies arrive. The isTeach flag chooses between posting the full
 * EduFileModel list and a reduced UpLoadRes list holding id, name and type.
 */
package com.mireto.parent.util;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.MediaFile;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.EduFileModel;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.parent.entity.UpLoadFileEvent;
import com.mireto.teacher.callback.EduCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件上传：逐个上传到资源库（resourceController/save），全部返回后发送结果事件。
 * 一般发送 ResListEvent（资源 id 列表）；授课资源上传（isTeach）发送 UpLoadFileEvent（带文件名、类型的资源列表）。
 * 失败的文件不计入结果，并提示
 */
public class FileUpLoad {

    private static final String URL_SAVE = "https://www.learning-platform.example/resource/resourceController/save";

    public static void uploadSDFiles(Context context, List<SDFile> files) {
        uploadSDFiles(context, files, false);
    }

    public static void uploadSDFiles(Context context, List<SDFile> files, boolean isTeach) {
        List<String> paths = new ArrayList<>();
        for (SDFile file : files) {
            paths.add(file.getAbsolutePath());
        }
        upload(paths, isTeach);
    }

    public static void uploadStringFiles(Context context, List<String> paths) {
        // The paths are copied, so later changes to the caller's list cannot change the size that
        // completion is counted against.
        upload(new ArrayList<>(paths), false);
    }

    private static void upload(final List<String> paths, final boolean isTeach) {
        // One slot per file. A slot stays null when its file fails, and postResult skips the null
        // slots.
        final EduFileModel[] results = new EduFileModel[paths.size()];
        // A one-element array gives the anonymous callbacks a shared counter they can change,
        // since captured locals must be effectively final.
        final int[] count = {0};
        // With no files there is no callback to trigger posting, so an empty result event is
        // posted straight away.
        if (paths.isEmpty()) {
            postResult(results, isTeach);
            return;
        }
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            final String path = paths.get(i);
            HttpParams params = new HttpParams();
            // The type is worked out from the local path and sent along with the file.
            params.put("type", getType(path));
            params.put("file", new File(path));
            OkGo.<String>post(URL_SAVE)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            EduFileModel model = Convert.fromJson(response.body(), EduFileModel.class);
                            // A reply counts as a success only if it parses and carries a
                            // non-empty id; a missing original name or type is then filled in from
                            // the local file.
                            if (model != null && !TextUtils.isEmpty(model.getId())) {
                                if (TextUtils.isEmpty(model.getOrigName())) {
                                    model.setOrigName(new File(path).getName());
                                }
                                if (TextUtils.isEmpty(model.getType())) {
                                    model.setType(getType(path));
                                }
                                results[index] = model;
                            } else {
                                ToastUtil.showShortToast(new File(path).getName() + "上传失败");
                            }
                            // finishOne is reached on success, on a rejected reply and on error
                            // alike, so the count reaches the file count once every request has
                            // answered. For example, 3 files where the second fails give results
                            // [a, null, c] and an event holding a, then c.
                            finishOne();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtil.showShortToast(new File(path).getName() + "上传失败");
                            finishOne();
                        }

                        private void finishOne() {
                            count[0]++;
                            if (count[0] == paths.size()) {
                                postResult(results, isTeach);
                            }
                        }
                    });
        }
    }

    /**
     * 结果顺序与文件顺序一致
     */
    private static void postResult(EduFileModel[] results, boolean isTeach) {
        if (isTeach) {
            List<EduFileModel> list = new ArrayList<>();
            for (EduFileModel model : results) {
                if (model != null) list.add(model);
            }
            EventBus.getDefault().post(new UpLoadFileEvent(list));
        } else {
            List<UpLoadRes> list = new ArrayList<>();
            for (EduFileModel model : results) {
                if (model != null) {
                    UpLoadRes res = new UpLoadRes();
                    res.setId(model.getId());
                    res.setName(model.getOrigName());
                    res.setType(model.getType());
                    list.add(res);
                }
            }
            EventBus.getDefault().post(new ResListEvent(list));
        }
    }

    /**
     * 图片 image、音视频 video，文档按后缀（ppt、pdf、word、excel、txt），其余 other
     */
    private static String getType(String path) {
        // A type that MediaFile recognises becomes image when its MIME type starts with "image",
        // and video in every other case. Files it does not recognise fall back to SDFile's type
        // derived from the file name.
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        if (type != null) {
            return type.getMimeType().startsWith("image") ? "image" : "video";
        }
        return new SDFile(new File(path).getName(), path).getType();
    }
}
