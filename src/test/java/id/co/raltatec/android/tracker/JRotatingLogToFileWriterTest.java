package id.co.raltatec.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.file.JSequentialFileRotator;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JRotatingLogToFileWriterTest {

    @Test
    public void rotatesOnceThePageIsFullAndOnForce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JRotatingLogToFileWriter writer = new JRotatingLogToFileWriter(ctx, "rot.log", new JJsonFormat(), 60, new JSequentialFileRotator(ctx, 5));

        writer.log("a");
        assertFalse(writer.isRotated());
        assertTrue(NFileUtils.IsExist(ctx, "rot.log"));

        // The 5-argument overload (SMgLogEvent) fills the page and rotates too.
        writer.log("b", 1, null, null, null);
        assertTrue(writer.isRotated());
        assertFalse(NFileUtils.IsExist(ctx, "rot.log"));
        assertEquals(2, events(ctx, "rot.log.1").length());

        writer.log("c", 3);
        assertFalse(writer.isRotated());
        writer.forceRotate();
        assertFalse(NFileUtils.IsExist(ctx, "rot.log"));
        assertEquals("c", events(ctx, "rot.log.1").getJSONObject(0).getString("event"));
        assertEquals(2, events(ctx, "rot.log.2").length());
    }

    private static JSONArray events(Context aContext, String aFile) throws Exception {
        return new JSONArray("[" + NFileUtils.LoadFromInternalStorage(aContext, aFile) + "]");
    }
}
