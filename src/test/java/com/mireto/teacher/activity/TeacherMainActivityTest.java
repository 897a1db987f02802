/*
 * Robolectric test of the expiry warning on the teacher's home. After login, openHomeExpiringIn
 * stores an expiry date a given number of days ahead, builds a fresh home activity and returns the
 * latest popup the application has recorded. The test expects a warning naming the remaining days
 * at 10 and at 3 days and none at 11, and expects the renewal link to start WXPayActivity.
 */
package com.mireto.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.AppDriver;
import com.mireto.common.activity.WXPayActivity;
import com.mireto.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** The teacher's home warns when the account expires within ten days and leads to renewal. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PopupWindow openHomeExpiringIn(int days) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        // The date is formatted as year年month月day日, the pattern the home is expected to read back.
        // Calendar.add rolls over month ends, so an offset of 10 days from the 25th lands early in
        // the next month.
        SharedPreferencesUtil.putString(app, "expiredDate", new SimpleDateFormat("yyyy年MM月dd日").format(end.getTime()));
        Robolectric.buildActivity(TeacherMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest popup of any activity so far. When no new warning appears, the
        // previous popup comes back, which is how the 11-day case is detected with assertSame.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static TextView find(PopupWindow pop, String text) {
        ArrayList<View> found = new ArrayList<>();
        pop.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains the string, ignoring case. The first
        // match is returned, or null when nothing matches.
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    @Test
    public void warnsInTheLastTenDaysAndOffersRenewal() {
        new AppDriver(false).launch().login("teacher01", "teacher123");
        PopupWindow warning = openHomeExpiringIn(10);
        assertTrue(find(warning, "账号将在10天内过期") != null);
        // eleven days left: no new warning
        assertSame(warning, openHomeExpiringIn(11));

        PopupWindow soon = openHomeExpiringIn(3);
        assertTrue(find(soon, "账号将在3天内过期") != null);
        find(soon, "现在前往").performClick();
        assertEquals(WXPayActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
