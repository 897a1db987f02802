/*
 * Four lifecycle hooks for implementers: init, resume, pause, destroy.
 */
package com.mireto.aliyunplayerlib.view;

public interface ILifeCycle {
    void onInit();
    void onResume();
    void onPause();
    void onDestroy();
}
