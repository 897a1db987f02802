/*
 * Opens BackPwdActivity on its phone step and moves between steps with switchFragment. It checks
 * which fragment is visible after each move. The reset step's header back icon returns to the
 * phone step, and so does the Back key from the identify step. Back on the phone step then
 * finishes the activity.
 */
package com.mireto.common.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.mireto.R;
import com.mireto.common.fragment.BackPWDGeneralFragment;
import com.mireto.common.fragment.BackPWDIdentifyFragment;
import com.mireto.common.fragment.ResetPWDFragment;
import com.mireto.server.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgotten password: phone -> code -> new password; the back icon and the Back key return to the phone step. */
@RunWith(RobolectricTestRunner.class)
public class BackPwdActivityTest {

    private BackPwdActivity act;

    /**
     * Idles the main looper so pending fragment transactions commit, then returns the first added
     * fragment that is not hidden, or null. It assumes only one step is visible at a time.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void subPagesReturnToThePhoneStep() {
        EduServer.start();
        // The "fragment" extra names the step the activity opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackPwdActivity.class)
                .putExtra("fragment", "BackPWDGeneralFragment");
        act = Robolectric.buildActivity(BackPwdActivity.class, intent).setup().get();
        assertTrue(shown() instanceof BackPWDGeneralFragment);

        // As the asserts show, step 4 is the identify fragment and step 3 the reset fragment.
        act.switchFragment(4);
        assertTrue(shown() instanceof BackPWDIdentifyFragment);
        act.switchFragment(3);
        Fragment reset = shown();
        assertTrue(reset instanceof ResetPWDFragment);
        // The back icon lives in the reset fragment's own header view, so it is found inside that
        // header.
        reset.getView().findViewById(R.id.edu_f_reset_pwd_head).findViewById(R.id.edu_v_headview_back).performClick();
        assertTrue(shown() instanceof BackPWDGeneralFragment);

        act.switchFragment(4);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shown() instanceof BackPWDGeneralFragment);
        // Back on the phone step has no step left to return to and finishes the activity.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(act.isFinishing());
    }
}
