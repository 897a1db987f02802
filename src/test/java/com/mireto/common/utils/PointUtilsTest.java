/*
 * Drives PointUtils.recordPoint against the local EduServer and reads the buffer it keeps in
 * shared preferences: a count under recordPoint_num and the joined records under
 * recordPoint_total. A record is kept only while a user id is stored under meinfo_uid, and a
 * record with an empty object is dropped. The tenth kept record sends the batch. Once the server
 * takes it, both keys read empty and counting restarts at one.
 */
package com.mireto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mireto.server.EduServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage records: buffered until ten, then sent together; the buffer empties once the server takes them. */
@RunWith(RobolectricTestRunner.class)
public class PointUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The upload at the tenth record needs a server to accept it. start() is also called in
        // other tests, there to get the server's base address.
        EduServer.start();
    }

    private String pref(String key) {
        return SharedPreferencesUtil.getString(ctx, key);
    }

    @Test
    public void tenRecordsAreSentTogetherAndTheBufferEmpties() throws Exception {
        PointUtils.recordPoint(ctx, "u", "reading", "r1");
        assertEquals("", pref("recordPoint_num"));   // no signed-in user: nothing is kept

        SharedPreferencesUtil.putString(ctx, "meinfo_uid", "3032100");
        for (int i = 1; i <= 9; i++) {
            PointUtils.recordPoint(ctx, "u", "reading", "r" + i);
        }
        PointUtils.recordPoint(ctx, "u", "reading", "");   // a record without its object is dropped
        assertEquals("9", pref("recordPoint_num"));
        // The patterns are regexes for a literal backslash followed by n or t. Records and fields
        // are joined by those two-character texts, not by newline and tab characters.
        String[] records = pref("recordPoint_total").split("\\\\n");
        assertEquals(9, records.length);
        String[] fields = records[8].split("\\\\t");
        assertEquals(9, fields.length);
        // Version 4.0.8 is stored as 40008, the same packing UpdateManager.getVersionNum gives
        // 4.0.10 as 40010.
        assertEquals("1", fields[3]);                      // platform android
        assertEquals("40008", fields[4]);                  // version 4.0.8
        assertEquals("r9", fields[7]);
        assertEquals("3032100", fields[8]);

        PointUtils.recordPoint(ctx, "u", "reading", "r10");
        // The upload finishes asynchronously. The loop idles the main looper and sleeps, for at
        // most 200 × 25 ms = 5 s, until the count key has been emptied.
        for (int i = 0; i < 200 && !pref("recordPoint_num").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("", pref("recordPoint_num"));
        assertEquals("", pref("recordPoint_total"));
        // After the flush a new record starts a fresh buffer at 1, not 11.
        PointUtils.recordPoint(ctx, "u", "reading", "r11");
        assertEquals("1", pref("recordPoint_num"));
    }
}
