/*
 * Checks that CodeDebugger writes to logcat under its tag only while the is_debug meta-data is
 * true, and how it formats messages. A number shows as "2.0", and a map as tab-separated "key :
 * value" lines. Because LogConfig caches its reading process-wide, debugMetaData clears that cache
 * after each settings change and before a new CodeDebugger is built.
 */
package id.co.raltatec.android.log;

import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import id.co.raltatec.android.common.NLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeDebuggerTest {

    @Test
    public void logsOnlyWhileIsDebugMetaDataIsTrue() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // NLog is switched on, so whether lines appear depends only on the meta-data.
        NLog.turnLogOn();

        debugMetaData(ctx, true);
        CodeDebugger debugger = new CodeDebugger(ctx, "Dbg");
        debugger.log("shown", 2);
        debugger.log("params", Collections.singletonMap("id", "7"));

        debugMetaData(ctx, false);
        // A new debugger is built after the change; this one's message must not appear.
        new CodeDebugger(ctx, "Dbg").log("hidden");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Dbg");
        assertEquals(2, logs.size());
        assertEquals("shown : 2.0", logs.get(0).msg);
        assertEquals("params\tid : 7\n", logs.get(1).msg);
    }

    /** Sets the game's meta-data and drops LogConfig's process-wide cached reading of it. */
    private static void debugMetaData(Context aContext, boolean aDebug) throws Exception {
        setGameSettings("id.co.raltatec.android.log.is_debug", aDebug);
        Field instance = LogConfig.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulling the static makes LogConfig read the meta-data again on its next use.
        instance.set(null, null);
    }
}
