/*
 * Resolves the user id attached to requests from the shared AIConfig. When online and the
 * configured id is missing, it falls back to the device id; when offline, a missing id is
 * rejected. Every assignment passes through setUserId, so the stored id is never null or empty,
 * and toJsonObject writes it as a single userId field.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.cube.crash.IllegalUserIdException;

import org.json.JSONException;
import org.json.JSONObject;

public class App {

    private String userId;

    private AIConfig mConfig;

    /**
     * Fetches AIConfig.getInstance() once and reuses the cached reference on later calls.
     */
    private AIConfig getConfig() {
        if (null == mConfig) {
            mConfig = AIConfig.getInstance();
        }
        return mConfig;
    }

    public App(boolean online) {
        String user_id = getConfig().getUserId();
        if (online) {
            if (user_id == null || "".equals(user_id)) {
                setUserId(CoreService.getInstance().getDeviceId(null));
            } else {
                setUserId(user_id);
            }
        } else {
            // Offline mode has no device-id fallback, so a null or empty configured id raises
            // IllegalUserIdException.
            if (user_id == null || "".equals(user_id))
                throw new IllegalUserIdException();
            setUserId(user_id);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // Null or empty input becomes "android_sdk", including a null device id coming from the
        // online branch of the constructor.
        this.userId = userId == null || "".equals(userId) ? "android_sdk" : userId;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject user = new JSONObject();
        user.put("userId", getUserId());
        return user;
    }

    @Override
    public String toString() {
        try {
            return toJsonObject().toString();
        } catch (Exception e) {
        }
        return super.toString();
    }
}
