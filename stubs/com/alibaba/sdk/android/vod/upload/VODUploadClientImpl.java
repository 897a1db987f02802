// Stand-in for the Aliyun VOD upload SDK's com.alibaba.sdk.android.vod.upload.VODUploadClientImpl:
// uploads each added file, one after another, with an HTTP PUT through OkHttp to the address given
// in onUploadStarted. The address is either a URL or, as the VOD service hands it out, Base64 of a
// JSON object {"Endpoint", "Bucket", "FileName"}: the file then goes to Endpoint/Bucket/FileName.
// The upload auth is not used: nothing here checks it. The mireto.server setting applies, as in
// the OkGo stand-in.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class VODUploadClientImpl {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private int next;
    private String uploadAddress;

    public VODUploadClientImpl(Context context) {
    }

    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    public void addFile(String filePath, VodInfo vodInfo) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFilePath(filePath);
        info.setVodInfo(vodInfo);
        files.add(info);
    }

    /** 在 onUploadStarted 中为当前文件设置上传凭证和地址（凭证这里不用） */
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        // The info argument is ignored, and the address goes into one field shared by all files,
        // which uploadNext reads for whichever file it started. The Aliyun SDK instead applies the
        // auth and address to the file passed in.
        this.uploadAddress = uploadAddress;
    }

    public void start() {
        main.post(new Runnable() {
            @Override
            public void run() {
                uploadNext();
            }
        });
    }

    private void uploadNext() {
        if (next >= files.size()) return;
        final UploadFileInfo info = files.get(next++);
        uploadAddress = null;
        callback.onUploadStarted(info);
        HttpUrl url = target(uploadAddress);
        File file = new File(info.getFilePath());
        if (url == null || !file.isFile()) {
            callback.onUploadFailed(info, "InvalidArgument", url == null ? "no upload address" : "no such file");
            uploadNext();
            return;
        }
        Request.Builder request = new Request.Builder().url(url)
                .put(new CountingBody(RequestBody.create(MediaType.parse("application/octet-stream"), file), info));
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadFailed(info, "NetworkError", String.valueOf(e.getMessage()));
                        uploadNext();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) callback.onUploadSucceed(info);
                        else callback.onUploadFailed(info, String.valueOf(code), message);
                        uploadNext();
                    }
                });
            }
        });
    }

    /** 上传地址：URL，或 Base64 的 {"Endpoint","Bucket","FileName"}；按 mireto.server 改写 */
    private static HttpUrl target(String address) {
        if (address == null || address.isEmpty()) return null;
        HttpUrl url = HttpUrl.parse(address);
        if (url == null) {
            try {
                JSONObject json = new JSONObject(new String(Base64.decode(address, Base64.DEFAULT), "UTF-8"));
                String endpoint = json.getString("Endpoint");
                if (!endpoint.contains("://")) endpoint = "https://" + endpoint;
                url = HttpUrl.parse(endpoint);
                if (url == null) return null;
                url = url.newBuilder().addPathSegment(json.getString("Bucket"))
                        .addPathSegments(json.getString("FileName")).build();
            } catch (Exception e) {
                return null;
            }
        }
        String server = System.getProperty("mireto.server");
        HttpUrl to = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (to == null) return url;
        return url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    /** 统计已发送字节，在主线程回调 onUploadProgress */
    private class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadFileInfo info;

        CountingBody(RequestBody delegate, UploadFileInfo info) {
            this.delegate = delegate;
            this.info = info;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadProgress(info, done, total);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
