/*
 * Checks CoreImpl.load through the callback it is given, with the callback storing its code and
 * object in the two fields. A cloud CoreCreateParam is first shown to serialize into a "cloud"
 * JSON section, then to load with code 0 and an Engine. A null server and a native resource under
 * a path that does not exist each end with a different nonzero code. Calling CoreClouds.load
 * directly must throw.
 */
package com.lanvatia.core.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.param.CoreCreateParam;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Engine creation: the online flag picks the cloud or the native core; bad settings give its error code. */
@RunWith(RobolectricTestRunner.class)
public class CoreImplTest {

    /**
     * Robolectric's application context, handed to every load.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private int code;
    private Object result;

    /**
     * The assertions read code and result right after load returns, so the test relies on the
     * callback having run by then; each later load overwrites both fields.
     */
    private void load(CoreCreateParam param) {
        new CoreImpl().load(ctx, param, (c, r) -> {
            code = c;
            result = r;
        });
    }

    @Test
    public void cloudSettingsCreateAnEngine() throws Exception {
        // The third argument is the value that comes back as serverTimeout in the cloud section.
        CoreCreateParam param = new CoreCreateParam("wss://speech.example", 20, 60, false);
        JSONObject cloud = new JSONObject(param.getCoreCreateParams()).getJSONObject("cloud");
        assertEquals(1, cloud.getInt("enable"));
        assertEquals("wss://speech.example", cloud.getString("server"));
        assertEquals("websocket", cloud.getString("protocol"));
        assertEquals(60, cloud.getInt("serverTimeout"));
        load(param);
        assertEquals(0, code);
        assertTrue(result instanceof Engine);
    }

    @Test
    public void missingServerOrResourceEndsWithTheCoresOwnCode() {
        load(new CoreCreateParam(null, 20, 60, false));
        // The code is checked before the next load because that load replaces it.
        assertEquals(960010, code);
        load(new CoreCreateParam(Collections.singletonList(
                new NativeResource(CoreType.en_word_score, "/nonexistent", "eval.bin", null, null)), false));
        assertEquals(961010, code);
        try {
            new CoreClouds().load(ctx, new CoreCreateParam("wss://speech.example", 20, 60, false), (c, r) -> { });
            // AssertionError is not a RuntimeException, so it escapes the catch below and fails
            // the test if load returns normally.
            throw new AssertionError("the public cloud load must refuse");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("CoreService"));
        }
    }
}
