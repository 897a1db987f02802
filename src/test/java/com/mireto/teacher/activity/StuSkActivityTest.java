/*
 * Robolectric test that the student classroom screen reacts only to roll calls that name this
 * student. It starts EduServer, stores the user id and sets up the activity. It then posts three
 * PC commands on the default EventBus and checks for the called-name toast after each one. The
 * screen is paused, stopped and destroyed in finally, so it is torn down even when an assertion
 * fails.
 */
package com.mireto.teacher.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.entity.CommentEvent;
import com.mireto.server.EduServer;
import com.mireto.teacher.fragment.shouke.Command;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** In the student's classroom screen, a roll call from the classroom PC tells only the called student. */
@RunWith(RobolectricTestRunner.class)
public class StuSkActivityTest {

    private static final String CALLED = "你被点名了！";

    /**
     * The ids become a JSON array through Gson. Idling afterwards lets anything delivered or
     * posted to the main thread run before the toast check.
     */
    private static void fromPc(String type, String... stuIds) {
        // as the classroom PC's message carries it
        Command command = new Gson().fromJson("{fromPlatform:'PC',role:'ROLE_TEACHER',type:'" + type
                + "',action:'start',stuIds:" + new Gson().toJson(stuIds) + "}", Command.class);
        EventBus.getDefault().post(new CommentEvent(command));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rollCallReachesOnlyTheCalledStudent() {
        EduServer.start();
        // The id is stored before the activity is built, so it is already in place whenever the
        // screen reads it.
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "userId", "u-student");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StuSkActivity.class)
                .putExtra("classRoomId", "room-1").putExtra("classId", "o-g7-1").putExtra("subject", "英语");
        ActivityController<StuSkActivity> room = Robolectric.buildActivity(StuSkActivity.class, intent).setup();
        try {
            fromPc("callName", "u-other");
            assertFalse(ShadowToast.showedToast(CALLED));
            // A command of another type that names this student must not show the toast either, so
            // both the type and the ids decide.
            fromPc("class", "u-student");
            assertFalse(ShadowToast.showedToast(CALLED));
            fromPc("callName", "u-other", "u-student");
            assertTrue(ShadowToast.showedToast(CALLED));
        } finally {
            room.pause().stop().destroy();
        }
    }
}
