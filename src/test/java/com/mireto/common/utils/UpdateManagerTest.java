/*
 * Checks UpdateManager's version check against the installed 4.0.8. startCheck asks the server,
 * which answers with the installed version, so currentNew is stored under VersionNew and no dialog
 * appears. checkUpdate then compares a given version part by part as numbers. For a newer version
 * it shows the update dialog, returns true and stores the name as the newest version. A version
 * that is not newer returns false and leaves the stored name empty.
 */
package com.mireto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.mireto.server.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check compares the server's version with the installed 4.0.8 part by part. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void onlyANewerServerVersionOffersTheUpdate() throws Exception {
        EduServer.start();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager um = UpdateManager.getInstance();
        um.startCheck(act);   // the server stand-in answers the installed version itself
        // startCheck answers asynchronously. The loop idles the main looper and waits at most 200
        // × 25 ms = 5 s for VersionNew to be written.
        for (int i = 0; i < 200 && SharedPreferencesUtil.getString(act, "VersionNew").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("currentNew", SharedPreferencesUtil.getString(act, "VersionNew"));
        assertEquals("", UpdateManager.getNewestVersionName(act));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // 3.12.20 is older even though 12 > 0 and 20 > 8, because the first part, 3 < 4, decides
        // before the rest.
        assertFalse(um.checkUpdate("3.12.20", ""));
        assertTrue(um.checkUpdate("4.0.10", "修复问题"));   // 10 > 8 as numbers, not as text
        assertEquals("4.0.10", UpdateManager.getNewestVersionName(act));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 4.1.0 wins on the middle part. The equal 4.0.8 that follows is no update and leaves the
        // newest name empty again.
        assertTrue(um.checkUpdate("4.1.0", ""));
        assertFalse(um.checkUpdate("4.0.8", ""));
        assertEquals("", UpdateManager.getNewestVersionName(act));

        // the downloaded package is named by the same number
        assertEquals(40010, UpdateManager.getVersionNum("4.0.10"));
    }
}
