/*
 * Checks JRotatingLogToFileWriter on Robolectric's internal storage. One test fills a small page
 * until it rotates, then forces a rotation. The other holds JLogToFileWriter's static write
 * semaphore to show that log and flush calls block until it is released.
 */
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

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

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
        // The 60-byte page filled on the second event, so "a" and "b" moved together into
        // rot.log.1.
        assertEquals(2, events(ctx, "rot.log.1").length());

        writer.log("c", 3);
        assertFalse(writer.isRotated());
        writer.forceRotate();
        assertFalse(NFileUtils.IsExist(ctx, "rot.log"));
        assertEquals("c", events(ctx, "rot.log.1").getJSONObject(0).getString("event"));
        // Forcing shifted the earlier rot.log.1 to rot.log.2 and put the lone "c" into rot.log.1.
        assertEquals(2, events(ctx, "rot.log.2").length());
    }

    @Test
    public void writesAndFlushWaitWhileTheFileIsHeld() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JRotatingLogToFileWriter writer = new JRotatingLogToFileWriter(ctx, "held.log", new JJsonFormat(), 1 << 20, new JSequentialFileRotator(ctx, 5));
        Field field = JLogToFileWriter.class.getDeclaredField("mWriteMutex");
        field.setAccessible(true);
        // The field is static, so null stands for the instance; the 1 MiB page keeps rotation from
        // firing on size in this test.
        Semaphore mutex = (Semaphore) field.get(null);

        // Each waits for the writer that holds the file, then goes on: no event is lost or torn.
        waitsForHolder(mutex, () -> writer.log("a"));
        waitsForHolder(mutex, () -> writer.log("b", 1, null, null, null));
        assertEquals(2, events(ctx, "held.log").length());
        waitsForHolder(mutex, writer::flush);
        assertFalse(NFileUtils.IsExist(ctx, "held.log"));
    }

    /** Runs the call on another thread while the permit is held here; it must wait for it, and leave one permit. */
    private static void waitsForHolder(Semaphore aMutex, Runnable aCall) throws Exception {
        aMutex.acquire();
        Thread other = new Thread(aCall);
        other.start();
        // Spins until the call is queued on the semaphore or its thread has ended. Ending first
        // means it never blocked, so waited is false and the test fails.
        while (!aMutex.hasQueuedThreads() && other.isAlive()) {
            Thread.sleep(1);
        }
        boolean waited = other.isAlive();
        aMutex.release();
        other.join();
        assertTrue(waited);
        // One permit left after join shows the call released every permit it took.
        assertEquals(1, aMutex.availablePermits());
    }

    private static JSONArray events(Context aContext, String aFile) throws Exception {
        // The test reads the file as comma-separated JSON objects without brackets, so wrapping it
        // yields an array whose length is the event count.
        return new JSONArray("[" + NFileUtils.LoadFromInternalStorage(aContext, aFile) + "]");
    }
}
