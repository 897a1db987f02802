/*
 * Keeps a static stack of activities for the whole process: callers push an activity when it is
 * created and remove it when it ends. The singleton is only an access point, because the stack
 * itself is static. currentActivity searches from the top for an activity that is not finishing,
 * and the finish methods both remove entries and call finish().
 */
package com.mireto.common.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 当前 Activity（栈顶中尚未结束的那个）
     */
    public Activity currentActivity() {
        // Walks from top to bottom; if every entry is finishing it falls back to the top one, and
        // it returns null only when the stack is empty.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes items from activityStack, which
        // would break iteration over the live stack.
        for (Activity activity : new java.util.ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }
        // Cleared after the loop rather than inside it, so the iteration never sees a removal.
        activityStack.clear();
    }

    /**
     * 退出应用
     */
    public void AppExit(Context context) {
        try {
            finishAllActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
