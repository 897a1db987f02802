/*
 * Checks SpaceUtil.jumpToChild. It reads a pending jump as JSON from the jumpChild preference,
 * starts the screen its attType names with the jump's extras, and clears the preference. An
 * unsupported type starts nothing, shows a toast and still clears the preference. The JSON uses
 * single quotes and bare keys, so the reader must accept that form. setExtra is also checked: it
 * puts into a TeachActivity intent the fragment name chosen from its arguments.
 */
package com.mireto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mireto.student.activity.ADSActivity;
import com.mireto.teacher.activity.TeachActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A pending jump (from a deep link or an ad) opens its screen once and is then forgotten. */
@RunWith(RobolectricTestRunner.class)
public class SpaceUtilTest {

    /**
     * A real activity built with setup(), so started intents and toasts are recorded by
     * Robolectric's shadows.
     */
    private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Stores the jump, runs it and returns the intent it started, or null if none was started.
     * getNextStartedActivity also takes that intent off the record, so each call sees only its own
     * jump.
     */
    private Intent jump(String json) {
        SharedPreferencesUtil.putString(act, "jumpChild", json);
        SpaceUtil.jumpToChild(act);
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void eachJumpTypeOpensItsScreenAndIsCleared() {
        Intent ad = jump("{attType:'url',content:'https://ad.example/1',title:'新学期',id:'ad-1'}");
        assertEquals(ADSActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("https://ad.example/1", ad.getStringExtra("url"));
        assertEquals("ad-1", ad.getStringExtra("adsId"));
        // Emptied right after the jump, so a second jumpToChild call would find nothing to follow.
        assertEquals("", SharedPreferencesUtil.getString(act, "jumpChild"));

        // A pdf jump opens no screen and shows a toast, yet the pending jump is dropped just the
        // same.
        assertNull(jump("{attType:'pdf',content:'',title:''}"));
        assertEquals("暂不支持该资源", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtil.getString(act, "jumpChild"));
    }

    @Test
    public void childAppAliasPicksTheTeachScreen() {
        Intent voice = jump("{attType:'childApp',content:'item-3',title:'口语',alias:'语音测评'}");
        assertEquals(TeachActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("VoiceMainFragment", voice.getStringExtra("fragment"));
        assertEquals("item-3", voice.getStringExtra("itemId"));

        Intent all = new Intent();
        // With an empty id and the name 全部应用 the drag grid is chosen. An unknown app falls back to
        // TeachExpandFragment and carries its id as itemId.
        SpaceUtil.setExtra("", "全部应用", "whatever", all);
        assertEquals("DragGridFragment", all.getStringExtra("fragment"));
        Intent other = new Intent();
        SpaceUtil.setExtra("x9", "新应用", "newapp", other);
        assertEquals("TeachExpandFragment", other.getStringExtra("fragment"));
        assertEquals("x9", other.getStringExtra("itemId"));
    }
}
