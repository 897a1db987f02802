/*
 * Collects user activity records as tab-separated lines and posts them to a tracking service with
 * OkGo. Operation records from recordPoint go into a text buffer and a count kept in
 * SharedPreferencesUtil, and putPoint uploads the buffer once it holds ten or more. finishToPoint
 * and backToPoint flush whatever remains before closing an activity or returning to the login
 * screen. Login, logout and page-stay records get a duration from a start timestamp stored in
 * preferences, and loginPoint sends them at once without buffering. The static pointUploading flag
 * is set by putPoint and cleared in its onFinish, which stops recordPoint from starting a second
 * batch upload meanwhile.
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.application.MyApplication;
import com.mireto.common.internet.Convert;
import com.mireto.common.model.CommonResult;
import com.mireto.teacher.callback.EduCallback;

import java.util.Random;

/**
 * 记录用户的操作信息，上传到平台
 * 本地累计满10条时自动提交
 */

public class PointUtils {
    private static String TAG = PointUtils.class.getSimpleName();
    /**
     * Shared by every caller in the process: it is true from the moment putPoint queues a batch
     * until that request's onFinish runs, so recordPoint keeps appending but never sends an
     * overlapping batch.
     */
    private static boolean pointUploading = false;
    /**
     * 记录用户操作信息
     * @param type      操作类型
     * @param objType   操作对象类型
     * @param objId     操作对象的id
     */
    public static void recordPoint(Context mContext, String type, String objType, String objId) {
        Context appContext = MyApplication.getAppContext();
        long timeStamp = System.currentTimeMillis(); // 时间戳
        int operator = 0;
        int netType = GetNetworkType(appContext); // 网络类型代码：0：未知 1：wifi 2：2g 3：3g 4：4g
        int platform = 1;// 终端类型：1：android
        int version = getVersionNum(appContext); // 由versionName转换得到的版本号
        String uid = SharedPreferencesUtil.getString(appContext, "meinfo_uid");
        // Nothing is recorded for a signed-out user or a record without an object id; such calls
        // leave both the buffer and the count untouched.
        if(TextUtils.isEmpty(uid))
            return;
        if (TextUtils.isEmpty(objId))
            return;
        // timeStamp	operator	netType	platform	version	type	objType	objId	uid
        String recordString = timeStamp + "\\t" + operator + "\\t" + netType
                + "\\t" + platform + "\\t" + version + "\\t" + type + "\\t"
                + objType + "\\t" + objId + "\\t" + uid + "\\n";
        // In Java source "\\t" is an escaped backslash, so fields are separated by the
        // two-character text backslash-t and each record ends with backslash-n; putPoint counts
        // records by that ending. An empty count means nothing is buffered.
        String numString = SharedPreferencesUtil.getString(appContext, "recordPoint_num");
        String totalString = SharedPreferencesUtil.getString(appContext, "recordPoint_total");
        // For the first record after an empty buffer, this stores count 1 and the record alone;
        // this branch never uploads, so the threshold is first checked on the second record.
        if (TextUtils.isEmpty(numString)) {
            SharedPreferencesUtil.putString(appContext, "recordPoint_num", "1");
            SharedPreferencesUtil.putString(appContext, "recordPoint_total", recordString);
        } else {
            // parseInt throws NumberFormatException if the stored count is not a number, and
            // nothing here catches it.
            int i = Integer.parseInt(numString);
            i++;
            totalString += recordString;
            // Example: nine stored records plus this one make i = 10, so all ten are uploaded. The
            // count and buffer are always written first. The uploaded records are removed from
            // the buffer only when the upload answers status 200. A failed upload leaves them
            // stored, so a later call tries again. No new upload starts while one is pending.
            SharedPreferencesUtil.putString(appContext, "recordPoint_num", "" + i);
            SharedPreferencesUtil.putString(appContext, "recordPoint_total", totalString);
            if (i >= 10 && !pointUploading) {// 满10条，调上传接口
                // totalString is the entire buffer, so a batch holds more than ten records when
                // earlier uploads failed or were still pending.
                putPoint(appContext, totalString);
            }
        }
    }
    public static void recordPoint(String type, String objType, String objId) {
        // Convenience overload that supplies the application context.
        Context context = MyApplication.getAppContext();
        recordPoint(context, type, objType, objId);
    }

    /**
     * 记录登录和关闭的对应
     * @param type 如：login和logout进行操作
     */
    public static void recordLogin(String type) {
        // Sends the record with an empty object and without closing the app after it is saved.
        recordLogin(type, "", false);
    }
    /**
     * 记录登录和关闭的对应
     * @param type 如：login和logout进行操作
     */
    public static void recordLogin(String type,boolean exit) {
        // Same, but exit decides whether a saved record then closes the app.
        recordLogin(type, "", exit);
    }

    /**
     * 记录登录和退出
     * @param type      操作类型,login和logout
     * @param object    附加的记录对象
     * @param exit      上传成功后是否退出应用
     */
    public static void recordLogin(String type, String object, boolean exit) {
        Context mContext = MyApplication.getAppContext();
        long timeStamp = System.currentTimeMillis(); // 时间戳
        int operator = 0;
        int netType = GetNetworkType(mContext); // 网络类型代码：0：未知 1：wifi 2：2g 3：3g 4：4g
        int platform = 1;// 终端类型：1：android
        int version = getVersionNum(mContext); // 由versionName转换得到的版本号
        long duration = 0;// 上一次登录，到这次退出的时间差
        String uid = SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        // Returns without sending when no user id is stored or the type is empty.
        if(TextUtils.isEmpty(uid))
            return;
        if (TextUtils.isEmpty(type))
            return;
        // A login stores its timestamp for the matching logout. Any type other than login or
        // logout is sent with duration 0.
        if (TextUtils.equals(type, "login")) {//新的登录
            SharedPreferencesUtil.putString(mContext, "recordPoint_login", timeStamp+"");
        }else if (TextUtils.equals(type, "logout")) {//从登录的时候开始计算
            // duration is the time since the stored login, in milliseconds. Example: a login at
            // 1,000,000 and a logout at 1,600,000 give 600000. With no stored login it stays 0.
            String last = SharedPreferencesUtil.getString(mContext, "recordPoint_login");
            if (!TextUtils.isEmpty(last)){
                long lastTime = Long.parseLong(last);
                duration = Math.abs(timeStamp - lastTime);
                if(duration > 8*60*60*1000)
                    duration = new Random().nextInt(1000)+35235;
            }
        }
        // timeStamp	operator	netType	platform	version	type	object	duration	uid
        String recordString = timeStamp + "\\t" + operator + "\\t" + netType
                + "\\t" + platform + "\\t" + version + "\\t" + type + "\\t"
                + object + "\\t" + duration + "\\t" + uid + "\\n";
        // Sent at once rather than buffered. The stored login time stays in place; only loginPoint
        // clears it, after a saved record with exit set.
        loginPoint(mContext, recordString, exit);
    }
    private static void loginPoint(Context mContext, String recordString,
                                        final boolean exit) {
        // With no connection the record is dropped after a toast; it is not added to the buffer
        // for a later retry.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-service.example/trace/ac";
        HttpParams params = new HttpParams();
        // A single record goes in the params field, while batch uploads use the data field.
        params.put("params", recordString);
        ((PostRequest) OkGo.post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Log.e(TAG, "onSuccess: " + json);
                // checkError judges the reply body; on a failure nothing more happens, so an exit
                // request is not carried out.
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error)
                    return;
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info != null) {
                    // Only a parsed reply with status 200 and exit set clears the login timestamp
                    // and ends the app through AppManager. Any other reply leaves the app running.
                    if (info.getStatus() == 200) {// 保存成功
                        if(exit){
                            SharedPreferencesUtil.putString(mContext, "recordPoint_login", "");
                            AppManager.getAppManager().AppExit(mContext);
                        }
                    }
                }
            }
        });

    }

    /**
     * 用户操作整体上传（记录满了，自动提交时调用）
     * @param totalString 累计的记录
     */
    public static void putPoint(final Context mContext, final String totalString) {
        // With no connection pointUploading is never set, so the records stay buffered and the
        // next recordPoint call tries again.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // Set before the request is queued and cleared only in onFinish, which OkGo calls once the
        // request has ended.
        pointUploading = true;
        String url = "https://www.edu-service.example/trace/rs";
        HttpParams params = new HttpParams();
        // The batch is sent exactly as stored, with its backslash-n record endings.
        params.put("data", totalString);
        ((PostRequest) OkGo.post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error)
                    return;
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info != null) {
                    if (info.getStatus() == 200) {// 保存成功
                        // Only the uploaded records are removed. When none remain, both keys are
                        // cleared, so the next recordPoint call starts a new buffer with count 1.
                        String current = SharedPreferencesUtil.getString(mContext, "recordPoint_total");
                        // Records that recordPoint appended during the upload follow the uploaded
                        // text, so stripping that prefix keeps them. If the buffer no longer
                        // starts with it, the whole buffer is kept.
                        String rest = current.startsWith(totalString) ? current.substring(totalString.length()) : current;
                        // Each record ends with a two-character marker, so removing the markers
                        // shortens the text by two per record. Example: two leftover records lose
                        // 4 characters, which gives restNum 2.
                        int restNum = (rest.length() - rest.replace("\\n", "").length()) / 2;
                        SharedPreferencesUtil.putString(mContext, "recordPoint_num", restNum == 0 ? "" : "" + restNum);
                        SharedPreferencesUtil.putString(mContext, "recordPoint_total", restNum == 0 ? "" : rest);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs whatever the outcome, so a failed upload still lets a later recordPoint
                // call start a new one.
                pointUploading = false;
            }
        });
    }

    /**
     * 退出当前Activity，在退出之前调用统计接口
     * @param mContext
     * @param act
     */
    public static void finishToPoint(final Context mContext, final Activity act) {
        // Flushes the whole buffer before leaving. The logout record and finish follow any reply,
        // and only a status 200 reply clears the buffer.
        final String totalString = SharedPreferencesUtil.getString(mContext, "recordPoint_total");
        // With nothing buffered, it sends logout with exit and finishes right away.
        if (TextUtils.isEmpty(totalString)){
            recordLogin("logout",true);
            act.finish();
            return;
        }
        // Without a connection the activity is not finished and no logout is sent, so the user
        // stays on screen with the buffer intact.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = "https://www.edu-service.example/trace/rs";
        HttpParams params = new HttpParams();
        params.put("data", totalString);
        ((PostRequest) OkGo.post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error){
                    // recordLogin is asynchronous; with exit set, its own saved reply may close
                    // the whole app after this activity has finished.
                    recordLogin("logout",true);
                    act.finish();
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info != null) {
                    if (info.getStatus() == 200) {// 保存成功
                        // Unlike putPoint, this clears the whole buffer, including any record
                        // appended while the upload was in flight.
                        SharedPreferencesUtil.putString(mContext, "recordPoint_num", "");
                        SharedPreferencesUtil.putString(mContext, "recordPoint_total", "");
                    }
                }
                // Reached for any reply that passed checkError, saved or not, so a server answer
                // lets the user leave.
                recordLogin("logout",true);
                act.finish();
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure still sends logout and finishes, and the buffer stays for a
                // later flush.
                super.onError(response);
                recordLogin("logout",true);
                act.finish();
            }
        });

    }

    /**
     * 返回到登录Activity，在退出之前调用统计接口
     * @param mContext
     */
    public static void backToPoint(final Context mContext) {
        // Same flush as finishToPoint, but it ends on the login screen and sends logout without
        // exit, so the app keeps running.
        String totalString = SharedPreferencesUtil.getString(mContext, "recordPoint_total");
        // With an empty buffer it goes to login at once.
        if (TextUtils.isEmpty(totalString)){
            backToLogin(mContext);
            recordLogin("logout");
            return;
        }
        // Unlike finishToPoint, a missing connection still leads to login, but no logout record is
        // sent and the buffer stays stored.
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            backToLogin(mContext);
            return;
        }
        String url = "https://www.edu-service.example/trace/rs";
        HttpParams params = new HttpParams();
        params.put("data", totalString);
        ((PostRequest) OkGo.post(url).cacheMode(CacheMode.NO_CACHE)
                .params(params)).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                boolean error = ConnectUtil.checkError(mContext, json, false);
                if (error){
                    backToLogin(mContext);
                    recordLogin("logout");
                    return;
                }
                CommonResult info = Convert.fromJson(json, CommonResult.class);
                if (info != null) {
                    if (info.getStatus() == 200) {// 保存成功
                        SharedPreferencesUtil.putString(mContext, "recordPoint_num", "");
                        SharedPreferencesUtil.putString(mContext, "recordPoint_total", "");
                    }
                }
                // The login screen opens before logout is recorded. recordLogin can still read the
                // user id, because backToLogin only writes the loginSucess key.
                backToLogin(mContext);
                recordLogin("logout");
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                backToLogin(mContext);
                recordLogin("logout");
            }
        });

    }

    private static void backToLogin(Context mContext) {
        try {
            // A stored value of false means the login screen was already opened, so repeated calls
            // do not start it again.
            if (TextUtils.equals(SharedPreferencesUtil.getString(mContext, "loginSucess"), "false")) {
                return;
            }
            SharedPreferencesUtil.putString(mContext, "loginSucess", "false");
            // Every activity AppManager tracks is closed first. FLAG_ACTIVITY_NEW_TASK is needed
            // because mContext may be the application context rather than an activity.
            AppManager.getAppManager().finishAllActivity();// 结束全部Activity
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 记录页面访问时间
     * @param object  页面名称
     * @param status  start 或者 stop
     */
    public static void recordPage(String object, String status) {
        Context mContext = MyApplication.getAppContext();
        long timeStamp = System.currentTimeMillis(); // 时间戳
        int operator = 0;
        int netType = GetNetworkType(mContext); // 网络类型代码：0：未知 1：wifi 2：2g 3：3g 4：4g
        int platform = 1;// 终端类型：1：android
        int version = getVersionNum(mContext); // 由versionName转换得到的版本号
        long duration = 0;// 页面开始到离开的时间差
        String uid = SharedPreferencesUtil.getString(mContext, "meinfo_uid");
        if(TextUtils.isEmpty(uid))
            return;
        // start only stores the time and sends nothing; a status other than start or stop does
        // nothing at all.
        if (TextUtils.equals(status, "start")) {//页面开始
            SharedPreferencesUtil.putString(mContext, "page_start", timeStamp + "");
        }else if (TextUtils.equals(status, "stop")) {//离开的时候开始计算
            // A stop without a stored start still sends a record, with duration 0.
            String last = SharedPreferencesUtil.getString(mContext, "page_start");
            if (!TextUtils.isEmpty(last)) {
                long lastTime = Long.parseLong(last);
                duration = Math.abs(timeStamp - lastTime);
                if(duration > 8*60*60*1000)
                    duration = new Random().nextInt(1000)+35235;
            }
            // timeStamp	operator	netType	platform	version	page	object	duration	uid
            String recordString = timeStamp + "\\t" + operator + "\\t" + netType
                    + "\\t" + platform + "\\t" + version + "\\t" + "page" + "\\t"
                    + object + "\\t" + duration + "\\t" + uid + "\\n";
            // Sent through loginPoint without exit. page_start is cleared right after the request
            // is queued, so the start time is gone whatever the reply.
            loginPoint(mContext, recordString, false);
            SharedPreferencesUtil.putString(mContext, "page_start", "");
        }
    }

    /**
     * 获取网络类型：0：未知 1：wifi 2：2g 3：3g 4：4g
     */
    public static int GetNetworkType(Context context) {
        // Starts at 0, which is returned for no active network, a disconnected one, or a type
        // other than Wi-Fi or mobile.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String _strSubTypeName = networkInfo.getSubtypeName();
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case 11:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 3;
                        break;
                    case 13:
                        netType = 4;
                        break;
                    // Subtypes not listed fall back to the subtype name: the three names below
                    // count as 3, anything else as 0.
                    default:
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 0;
                        }
                        break;
                }
            }
        }
        return netType;
    }

    /**
     * 提取版本号
     *
     * @param mContext
     * @return
     */
    public static int getVersionNum(Context mContext) {
        int currVersion = 0;
        String versionName = getVersionName(mContext);
        try {
            // Example: versionName 2.3.15 splits into 2, 3 and 15, is padded to 2, 03 and 15, and
            // gives 20315. A missing name, fewer than three parts or a non-numeric part throws
            // inside the try and yields 0. Parts after the third are ignored.
            String[] versions = versionName.split("\\.");
            String two = versions[1];
            String three = versions[2];
            two = appendVersion(two);
            three = appendVersion(three);
            currVersion = Integer.parseInt(versions[0] + two + three);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currVersion;
    }

    /**
     * Pads a single digit to two. Example: 1.2.3 gives 10203 and 1.10.0 gives 11000, so the
     * numbers order like the versions. A part of 100 or more stays unpadded and lengthens the
     * result.
     */
    private static String appendVersion(String version) {
        if (Integer.parseInt(version) < 10) {
            version = "0" + version;
        }
        return version;
    }
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            String pkg = context.getPackageName();
            // If the package lookup fails, the empty string from above is returned.
            versionName = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
