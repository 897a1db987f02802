/*
 * Checks connectivity through ConnectivityManager and sorts server response text into success or
 * failure. Every string-based check goes through getError, which returns null for success and a
 * possibly empty message for failure. The public checkError and checkStatus overloads differ only
 * in which text, if any, they show as a toast. The PageModel overload applies the same status and
 * error rule to an object that has already been parsed.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.Response;
import com.mireto.common.model.PageModel;

/**
 * 网络状态与返回内容的通用检查
 */
public class ConnectUtil {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 移动网络
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        // Only WIFI is singled out; any other active type is reported as 2.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }

    /**
     * 返回内容是否为错误（空内容、带 error 字段、或 status 为 4xx/5xx），出错时提示 msg
     */
    public static boolean checkError(Context context, String json, String msg) {
        // Shows the caller's msg and never the server's text, and an empty msg means the failure
        // is reported with no toast.
        String error = getError(json);
        if (error == null) {
            return false;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToast(msg);
        }
        return true;
    }

    /**
     * showToast 为 false 时只做检查，不提示
     */
    public static boolean checkError(Context context, String json, boolean showToast) {
        String error = getError(json);
        if (error == null) {
            return false;
        }
        // Shows the server's own text, and shows nothing when showToast is false or that text is
        // empty.
        if (showToast && !TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(error);
        }
        return true;
    }

    /**
     * 直接检查回调中的响应内容，出错时不额外提示
     */
    public static boolean checkError(Context context, Response<String> response) {
        // A null response maps to null json, which getError treats as an error with an empty
        // message; since msg is "", nothing is shown.
        return checkError(context, response == null ? null : response.body(), "");
    }

    /**
     * 已解析好的分页数据：为空或带 error 时视为错误
     */
    public static boolean checkError(Context context, PageModel model, String msg) {
        // Success needs all three conditions: a non-null model, an empty error and a status below
        // 400; an unset status of 0 passes.
        if (model != null && TextUtils.isEmpty(model.getError()) && model.getStatus() < 400) {
            return false;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToast(msg);
        }
        return true;
    }

    /**
     * 与 checkError 相同的检查，出错时优先提示服务端返回的 message
     */
    public static boolean checkStatus(Context context, String json, String msg) {
        String error = getError(json);
        if (error == null) {
            return false;
        }
        // The server's text takes priority, and msg is shown only when the server gave no text.
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showShortToast(error);
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToast(msg);
        }
        return true;
    }

    /**
     * 没有错误返回 null，否则返回服务端的提示（可能为空字符串）
     */
    private static String getError(String json) {
        if (TextUtils.isEmpty(json)) {
            // An empty or null body counts as a failure with no message.
            return "";
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            if (!element.isJsonObject()) {
                // A JSON array or a primitive is treated as success.
                return null;
            }
            JsonObject obj = element.getAsJsonObject();
            // The status must be a JSON number of 400 or more, so a string value such as "500" is
            // not counted.
            boolean badStatus = obj.has("status") && obj.get("status").isJsonPrimitive()
                    && obj.get("status").getAsJsonPrimitive().isNumber()
                    && obj.get("status").getAsInt() >= 400;
            // An error key holding JSON null does not count, but any other value, even false or an
            // empty string, does.
            boolean hasError = obj.has("error") && !obj.get("error").isJsonNull();
            if (!hasError && !badStatus) {
                return null;
            }
            // message is preferred over error_description, so {"status":500} with neither one
            // gives an empty string.
            if (obj.has("message") && !obj.get("message").isJsonNull()) {
                return obj.get("message").getAsString();
            }
            if (obj.has("error_description") && !obj.get("error_description").isJsonNull()) {
                return obj.get("error_description").getAsString();
            }
            return "";
        } catch (Exception e) {
            // 不是 json（如纯文本），交给调用方处理
            return null;
        }
    }
}
