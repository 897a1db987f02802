package com.mireto;

import com.mireto.common.application.MyApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's own application, run as it is, with one hook for Robolectric (robolectric.properties
 * names it): after each test, the requests that test started answer before the next test starts,
 * so that no answer, toast or screen of one test lands in the next.
 */
public class TestApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppDriver.finishRequests();
    }
}
