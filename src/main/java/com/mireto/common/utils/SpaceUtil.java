/*
 * Static helpers for four jobs: space feed items, pending navigation, a classroom STOMP socket and
 * crash-log upload. Feed items pass through dealModel, which sets their display name and then asks
 * UpLoadUtil to resolve picture, video and file ids into resources for the adapter. jumpToChild
 * turns a JSON instruction saved in SharedPreferences into an Intent, and uses setExtra for app
 * entries. connectWebsocket must run before the messaging methods, because it stores the context
 * and client that they share; showMessage then relays PC commands over EventBus and refreshes
 * lastHeartBeat. uploadCrash posts a saved crash file and deletes it once the server answers with
 * status 200.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.floatwindow.FloatActionController;
import com.mireto.floatwindow.permission.FloatPermissionManager;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.parent.entity.Scope;
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.entity.SpaceResModel;
import com.mireto.student.activity.ADSActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class SpaceUtil {
    /**
     * Set by connectWebsocket and read by initTopic and startMonkServer, so those need a prior
     * connect call.
     */
    private static Context mContext;
    /**
     * The single live STOMP client. It is replaced on each connect and is null until the first
     * connect, which makes the send methods return without doing anything.
     */
    private static StompClient mStompClient;

    /**
     * The same object as mContext, cast to Activity so that startMonkServer can call
     * startActivityForResult.
     */
    private static Activity act;

    /**
     * Fills in the header name shown for a feed item, then resolves its media. Type 5 takes the
     * name from the item's scopes; every other type takes the poster's name from SimpleUserInfo.
     * The call to the other overload compiles, so SpaceDynamicModel is a SpaceResModel.
     */
    public static void dealModel(SpaceDynamicModel entity, int type, RecyclerView.Adapter adapter) {
        entity.setScopeType(type);
        if (type == 5) {
            List<Scope> scopes = entity.getScopes();
            if (scopes != null) {
                // The loop has no break, so the last scope of type 5 wins. With scopes [A(5),
                // B(5)] the name becomes B. If no scope has type 5, or scopes is null, the name is
                // left as it was.
                for (Scope s : scopes) {
                    if (s.getScopeType() == 5) {
                        if (!TextUtils.isEmpty(s.getScopeName())) {
                            entity.setDirecteName(s.getScopeName());
                        } else {
                            entity.setDirecteName("");
                        }
                    }
                }
            }
        } else {
            if (entity.getSimpleUserInfo() != null) {
                entity.setDirecteName(entity.getSimpleUserInfo().getName());
            } else {
                entity.setDirecteName("");
            }
        }
        dealModel(entity, adapter);
    }

    /**
     * Starts up to three independent lookups, for pictures, videos and files, each only when its
     * id string is non-empty. The results are delivered to the entity and the adapter by
     * UpLoadUtil.
     */
    public static void dealModel(SpaceResModel entity, RecyclerView.Adapter adapter) {
        if (!TextUtils.isEmpty(entity.getPictureIds())) {
            UpLoadUtil.getResourceList(entity.getPictureIds(), entity, adapter);
        }
        if (!TextUtils.isEmpty(entity.getVideoIds())) {
            String json = entity.getVideoIds();
            try {
                // videoIds holds a JSON array of objects, each with videoId and thumbId. If either
                // key is missing, getString throws, and only the video lookup is skipped.
                JSONArray myJsonArray = new JSONArray(json);
                String resIds = "";
                for (int i = 0; i < myJsonArray.length(); i++) {
                    JSONObject myjObject = myJsonArray.getJSONObject(i);
                    String videoId = myjObject.getString("videoId");
                    String picId = myjObject.getString("thumbId");
                    // Ids alternate video, thumb. For
                    // [{videoId:v1,thumbId:t1},{videoId:v2,thumbId:t2}] this builds "v1,t1,v2,t2,"
                    // and the trailing comma is then cut off.
                    resIds += videoId + ",";
                    resIds += picId + ",";
                }
                // An empty array leaves resIds as "" with no comma, so nothing is cut and the
                // empty string is still passed to getVideoResList.
                if (resIds.contains(",")) {
                    resIds = resIds.substring(0, resIds.length() - 1);
                }
                UpLoadUtil.getVideoResList(resIds, entity, adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(entity.getResourceIds())) {
            UpLoadUtil.getFileResList(entity.getResourceIds(), entity, adapter);
        }
    }

    public static void initText(TextView textView, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
        } else {
            textView.setText("");
        }
    }

    /**
     * Runs a pending jump stored as JSON under the jumpChild preference. attType, content and
     * title are read first for every jump. If one is missing, or a branch's own key is missing,
     * the JSONException is caught, nothing starts and the preference is kept.
     */
    public static void jumpToChild(Context mContext) {
        String param = SharedPreferencesUtil.getString(mContext, "jumpChild");
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(param);
            String attType = obj.getString("attType");
            String content = obj.getString("content");
            String title = obj.getString("title");
            Intent intent = new Intent();
            if (TextUtils.equals(attType, "read"))//点读
            {
                String readId = obj.getString("readId");
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "DianDuFragment");
                intent.putExtra("resId", readId);
                intent.putExtra("title", title);

            } else if (TextUtils.equals(attType, "polyvVideo")) //polyvVideo
            {
                String resId = obj.getString("resId");
                String videoId = obj.getString("videoId");
                // The Polyv branch replaces the Intent built above with the one from
                // PolyvPlayerActivity.newIntent, so extras are only added after that call.
                intent = PolyvPlayerActivity.newIntent(mContext, PolyvPlayerActivity.PlayMode.portrait, videoId);
                intent.putExtra("resId", resId);
                intent.putExtra("title", title);

            } else if (TextUtils.equals(attType, "baiduDoc")) //baiduDoc
            {
                String resId = obj.getString("resId");
                String docId = obj.getString("baiduDocId");
                String type = obj.getString("baiduDocType");
                intent.setClass(mContext, DOCActivity.class);
                intent.putExtra("resId", resId);
                intent.putExtra("documentId", docId);
                intent.putExtra("title", title);
                intent.putExtra("type", type);

            } else if (TextUtils.equals(attType, "image")) //image
            {
                String resId = obj.getString("resId");
                String imageUrl = obj.getString("imageUrl");
                intent.setClass(mContext, TeachActivity.class);
                intent.putExtra("fragment", "PhotoViewFragment");
                intent.putExtra("resId", resId);
                intent.putExtra("url", imageUrl);
                intent.putExtra("title", title);

            } else if (TextUtils.equals(attType, "pdf")) //pdf
            {
                // pdf is not opened. The preference is cleared here so the same unsupported jump
                // is not retried.
                ToastUtil.showShortToast("暂不支持该资源");
                SharedPreferencesUtil.putString(mContext, "jumpChild", "");
                return;

            } else if (TextUtils.equals(attType, "question")) //question
            {
                String questionId = obj.getString("questionId");
                String questionType = obj.getString("questionType");
                intent.setClass(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "QuestionFragment");
                intent.putExtra("questionId", questionId);
                intent.putExtra("questionType", questionType);

            } else if (TextUtils.equals(attType, "personZone")) //personZone
            {
                String userId = obj.getString("userId");
                intent.setClass(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "MySpaceFragment");
                intent.putExtra("visitorId", userId);

            } else if (TextUtils.equals(attType, "publicZone")) //publicZone
            {
                String publicId = obj.getString("publicId");
                intent.setClass(mContext, SpaceCommonActivity.class);
                intent.putExtra("fragment", "MyPublicFragment");
                intent.putExtra("publicId", publicId);

            } else if (TextUtils.equals(attType, "url")) //url
            {
                String id = obj.getString("id");
                intent.setClass(mContext, ADSActivity.class);
                // For url jumps the shared content field is the page address; for childApp it is
                // the item id that is passed to setExtra.
                intent.putExtra("url", content);
                intent.putExtra("title", title);
                intent.putExtra("adsId", id);
            } else if (TextUtils.equals(attType, "childApp")) //childApp
            {
                String alias = obj.getString("alias");
                intent.setClass(mContext, TeachActivity.class);
                setExtra(content, title, alias, intent);
            } else {
                // An unknown attType returns before the clear below, so the stored instruction
                // stays and is read again on the next call.
                return;
            }

            mContext.startActivity(intent);
            // The clear happens only after startActivity returns, so a jump that fails to launch
            // is left in place for the next call.
            SharedPreferencesUtil.putString(mContext, "jumpChild", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the TeachActivity fragment and extras for an app entry. Each branch accepts either
     * the English alias or the Chinese label as alias, and allApp is also matched by title. The
     * first match wins. Any alias not listed records a point under that alias and opens
     * TeachExpandFragment with the item id. title is always added at the end.
     */
    public static void setExtra(String attItemId, String title, String alias, Intent intent) {
        if (TextUtils.equals(alias, "knowledgepoint"))//小微课
        {
            PointUtils.recordPoint("u", "knowledgepoint", attItemId);
            intent.putExtra("fragment", "WeiKeFragment");
            intent.putExtra("attrId", attItemId);
        } else if (TextUtils.equals(alias, "waiyutong"))//外语通
        {
            intent.putExtra("fragment", "WaiYuTFragment");
        } else if (TextUtils.equals(alias, "famousteacher") | TextUtils.equals(alias, "名师课堂"))//名师课堂
        {
            PointUtils.recordPoint("u", "famousteacher", attItemId);
            intent.putExtra("fragment", "MingShiFragment");
            intent.putExtra("filter", "video");
        } else if (TextUtils.equals(alias, "reading") | TextUtils.equals(alias, "点读"))//点读
        {
            PointUtils.recordPoint("u", "reading", attItemId);
            intent.putExtra("fragment", "MingShiFragment");
            intent.putExtra("filter", "read");
        } else if (TextUtils.equals(alias, "courseware") | TextUtils.equals(alias, "名师课件"))//名师课件
        {
            PointUtils.recordPoint("u", "courseware", attItemId);
            intent.putExtra("fragment", "MingShiFragment");
            intent.putExtra("filter", "other");
        } else if (TextUtils.equals(alias, "speechevaluation") | TextUtils.equals(alias, "语音测评")) {
            PointUtils.recordPoint("u", "speechevaluation", attItemId);
            intent.putExtra("fragment", "VoiceMainFragment");
            intent.putExtra("itemId", attItemId);
        } else if (TextUtils.equals(alias, "vacation_book") | TextUtils.equals(alias, "假期读书"))//假期读书
        {
            PointUtils.recordPoint("u", "vacation_book", attItemId);
            intent.putExtra("fragment", "VacaBookFragment");
            intent.putExtra("itemId", attItemId);
        } else if (TextUtils.equals(alias, "allApp") | TextUtils.equals(title, "全部应用")) {
            intent.putExtra("fragment", "DragGridFragment");
        } else {
            PointUtils.recordPoint("u", alias, attItemId);
            intent.putExtra("fragment", "TeachExpandFragment");
            intent.putExtra("itemId", attItemId);
        }
        intent.putExtra("title", title);
    }

    /*-----------------------------------------------------webSocket---------------------------------------------------------------*/

    public static String classRoomId = "ad6b3ca940054d3db3e2d87290b68ca1";
    public static String classId = "";
    /**
     * The classRoomId parameter shadows the static field, and initTopic copies it into that field.
     * A context that is not an Activity makes the cast throw. The previous client is disconnected
     * before the new one is built, and all topic subscriptions are made before connect is called.
     */
    public static void connectWebsocket(Context context, String classRoomId, String classId){
        mContext = context;
        act = (Activity) context;
        disconnect();
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "wss://www.eduapp.example/api/wsteaching/websocket",null,new OkHttpClient());

        // The client sends a heartbeat every 12000 ms. Opening the connection resets
        // lastHeartBeat, so the idle time is measured from connect.
        mStompClient.withClientHeartbeat(12000).lifecycle().subscribe(lifecycleEvent -> {
            switch (lifecycleEvent.getType()) {
                case OPENED:
                    LogUtil.w("Stomp connection opened");
                    lastHeartBeat = System.currentTimeMillis();
                    break;
                case ERROR:
                    LogUtil.w("Stomp Error" + lifecycleEvent.getException());
                    break;
                case CLOSED:
                    LogUtil.w("Stomp connection closed");
                    break;
            }
        });

        initTopic(classRoomId,classId);
        String token = SharedPreferencesUtil.getString(context, "token");
        List<StompHeader> headers = new ArrayList<>();
        // The login token kept in preferences goes in the X-Auth-Token STOMP header. The
        // empty-payload checks below drop frames with no body.
        headers.add(new StompHeader("X-Auth-Token", token));
        mStompClient.connect(headers);
    }

    /**
     * Stores the room and class ids used later by sendMessage, then subscribes per room. Every
     * role gets timer and callname. Only when the stored ROLE is ROLE_TEACHER are teaching, common
     * and the room-independent androidConnect added. mContext must already be set.
     */
    private static void initTopic(String RoomId, String classIdArg) {
        classRoomId = RoomId;
        classId = classIdArg;
        LogUtil.w("classRoomId:: " + classRoomId);
        LogUtil.w("classId:: " + classId);
        mStompClient.topic("/topic/timer/" + classRoomId).subscribe(stompMessage -> {
            if (TextUtils.isEmpty(stompMessage.getPayload())) {
                return;
            }
            showMessage(stompMessage);
        });

        mStompClient.topic("/topic/callname/" + classRoomId).subscribe(stompMessage -> {
            if (TextUtils.isEmpty(stompMessage.getPayload())) {
                return;
            }
            showMessage(stompMessage);
        });

        if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "ROLE"), "ROLE_TEACHER")) {
            mStompClient.topic("/topic/teaching/" + classRoomId).subscribe(stompMessage -> {
                if (TextUtils.isEmpty(stompMessage.getPayload())) {
                    return;
                }
                showMessage(stompMessage);
            });
            mStompClient.topic("/topic/common/" + classRoomId).subscribe(stompMessage -> {
                if (TextUtils.isEmpty(stompMessage.getPayload())) {
                    return;
                }
                showMessage(stompMessage);
            });
            mStompClient.topic("/topic/androidConnect").subscribe(stompMessage -> {
                if (TextUtils.isEmpty(stompMessage.getPayload())) {
                    return;
                }
                showMessage(stompMessage);
            });
        }

        // Homework frames are received, but their payload is not passed to showMessage.
        mStompClient.topic("/topic/homework/" + classRoomId).subscribe(stompMessage -> {
            if (TextUtils.isEmpty(stompMessage.getPayload())) {
                return;
            }

        });

    }

    /**
     * Only disconnects. mStompClient keeps the old reference, so later pushMessage calls still get
     * past the null check and reach send.
     */
    public static void disconnect(){
        if(mStompClient == null){
            return;
        }
        mStompClient.disconnect();
    }

    /**
     * Updated when the connection opens and when an Android class/connect command comes back.
     * overtime, at 15000 ms, is longer than the 12000 ms client heartbeat.
     */
    public static long lastHeartBeat = 0; //最后一次接收到消息的时间
    public static long overtime = 15000; //判断客户端失联的时间
    /**
     * Parses a frame into EchoModel and routes it by the platform that sent it. PC callName and
     * class commands are posted to EventBus subscribers as CommentEvent, and other PC types are
     * dropped. An Android class/connect command only refreshes lastHeartBeat. A payload that
     * cannot be parsed returns null and is ignored.
     */
    private static void showMessage(StompMessage stompMessage) {
        String objStr = stompMessage.getPayload();
        EchoModel echoModel = Convert.fromJson(objStr, EchoModel.class);
        if (echoModel == null) {
            return;
        }
        String platform = echoModel.getCommand().getFromPlatform();
        if (TextUtils.equals(platform, "PC"))
        {
            Command command = echoModel.getCommand();
            if (TextUtils.equals(command.getType(), "callName")) {
                EventBus.getDefault().post(new CommentEvent(command));
            } else if (TextUtils.equals(command.getType(), "class")) {
                EventBus.getDefault().post(new CommentEvent(command));
            }
        }
        else if (TextUtils.equals(platform, "Android"))
        {
            Command command = echoModel.getCommand();
            if (TextUtils.equals(command.getType(), "class") && TextUtils.equals(command.getAction(), "connect")) {
                lastHeartBeat = System.currentTimeMillis();
            }
        }
    }

    /**
     * Builds a timer command as the Android teacher, stamped with the current time and the
     * classRoomId stored by the last connect. It is sent to the teaching timer destination, and
     * does nothing before any connect.
     */
    public static void sendMessage(String subType, String action, String time) {
        if (mStompClient == null) {
            return;
        }
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "timer", subType, action, time);
        EchoModel echoModel = new EchoModel(classRoomId, command);
        String objStr = new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel);
        pushMessage("/app/teaching/timer/command", objStr);
    }

    public static void pushMessage(String topic, String objStr) {
        objStr.contains("connect");
        if (mStompClient == null) {
            return;
        }
        // send returns a Completable that only runs when subscribed. Success and failure are just
        // logged, and a failed send is not retried.
        mStompClient.send(topic, objStr).subscribe(() -> {
            LogUtil.w("STOMP echo send successfully");
        }, throwable -> {
            LogUtil.w("Error send STOMP echo");
            throwable.printStackTrace();
        });
    }

    /**
     * On API 23 and above, a missing overlay permission opens the system settings page with
     * request code 1024, and the result goes to act's onActivityResult. Otherwise the float
     * service starts. Below 23 it depends on the answer from FloatPermissionManager.
     */
    private static void startMonkServer() {
        //检测权限
        boolean isPermission = FloatPermissionManager.getInstance().applyFloatWindow(mContext);
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                act.startActivityForResult(intent, 1024);
            } else {
                FloatActionController.getInstance().startMonkServer(mContext);
            }
        } else {
            if (isPermission) {
                if (Build.VERSION.SDK_INT < 24) {
                    FloatActionController.getInstance().startMonkServer(mContext);
                }
            }
        }

    }

    /**
     * The crash file name is kept in the crashLog preference and joined to a fixed sdcard
     * directory. The upload starts only when that file exists; otherwise the preference is left
     * unchanged.
     */
    public static void uploadCrash(Context mContext) {
        String path = "/sdcard/crash/";
        String fileName = SharedPreferencesUtil.getString(mContext, "crashLog");
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        String filePath = path + fileName;
        if (new File(filePath).exists()) {
            uploadCrash(filePath);
        }
    }


    /**
     * Uses the application context, not the caller's. When offline it shows a toast and the file
     * stays for a later attempt. The whole file text is sent as a form field, together with the
     * user id, the current time, platform 1 and the app version.
     */
    private static void uploadCrash(String fullPath) {
        Context mContext = MyApplication.getAppContext();
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String fileStr = getFileStr(fullPath);
        String url = "https://www.eduapp.example/trace/statCrashLog";
        HttpParams params = new HttpParams();
        params.put("crashLog", fileStr);
        params.put("uid", SharedPreferencesUtil.getString(mContext, "meinfo_uid"));
        params.put("actionDate", CalendarUtil.getCurrentDateTime());
        params.put("platform", 1);
        params.put("version", PointUtils.getVersionNum(mContext));
        PostRequest postRequest = OkGo.post(url);
        postRequest.params(params);
        postRequest.execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, "");
                if (error) {
                    return;
                }
                CommonResult result = Convert.fromJson(json, CommonResult.class);
                if (result == null) {
                    return;
                }
                // Only status 200 deletes the file and clears the preference. Any other status, or
                // a response that fails checkError, keeps both so the upload can be retried.
                if (result.getStatus() == 200) {
                    File file = new File(fullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    SharedPreferencesUtil.putString(mContext, "crashLog", "");
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                response.body();
            }
        });
    }

    /**
     * Reads the file as UTF-8, line by line. Each line is trimmed and ends with "\n", so
     * indentation and CRLF endings are lost. Any exception is printed and leaves "" as the result.
     */
    private static String getFileStr(String fullPath) {
        String encoding = "UTF-8";
        String fileStr = "";
        try {
            File file = new File(fullPath);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, encoding);
            BufferedReader bf = new BufferedReader(isr);
            String content = "";
            StringBuilder sb = new StringBuilder();
            while (content != null) {
                content = bf.readLine();
                if (content == null) {
                    break;
                }
                sb.append(content.trim() + "\n");
            }
            bf.close();
            fileStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileStr;
    }



}
