/*
 * Opens RegisterActivity on its first step and jumps straight to later steps with switchFragment.
 * Each Back key press must land on the previous step of that role's path. The test checks this for
 * both the teacher and the parent paths. Back on the first step finishes the activity.
 */
package com.mireto.common.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.mireto.common.fragment.RegisterGeneralFragment;
import com.mireto.common.fragment.RegisterPGIdentifyFragment;
import com.mireto.common.fragment.RegisterTeaPhoneFragment;
import com.mireto.server.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration steps: the system Back key walks one step back along the chosen path, and closes on the first step. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity act;

    /**
     * Idles the main looper so fragment transactions commit, then returns the first added,
     * non-hidden fragment, or null if there is none.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /**
     * Only a key-down event is sent, straight to onKeyDown.
     */
    private void back() {
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backWalksTheTeacherAndParentPathsStepByStep() {
        EduServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("fragment", "RegisterGeneralFragment");
        act = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertTrue(shown() instanceof RegisterGeneralFragment);

        // Step 8 was never shown, yet Back lands on it, so the previous step comes from the path,
        // not from which screens were shown.
        act.switchFragment(9);   // teacher: general 1 -> phone 8 -> confirm 9
        back();
        assertTrue(shown() instanceof RegisterTeaPhoneFragment);
        back();
        assertTrue(shown() instanceof RegisterGeneralFragment);

        act.switchFragment(7);   // parent: ... identify 6 -> info 7
        back();
        assertTrue(shown() instanceof RegisterPGIdentifyFragment);
        // Back from a middle step must not close the activity.
        assertFalse(act.isFinishing());

        // Step 1 is the first step, so the Back press after it finishes the activity.
        act.switchFragment(1);
        back();
        assertTrue(act.isFinishing());
    }
}
