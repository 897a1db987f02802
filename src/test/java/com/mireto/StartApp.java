package com.mireto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine (not a test; surefire runs it only when named):
 * mvn -B -q test -Dtest=StartApp -Dlogin=NAME -Dpassword=PASSWORD
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver app = new AppDriver(true).launch();
        app.login(System.getProperty("login", ""), System.getProperty("password", ""));
        app.show();
    }
}
