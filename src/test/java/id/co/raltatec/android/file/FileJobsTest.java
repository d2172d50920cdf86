/*
 * Tests the file jobs that run over the app's internal storage under Robolectric: the chunked
 * async reader, the files traveller, the combiner, both rotators, and NFileUtils round trips of
 * multi-byte text. Async jobs report through observer callbacks that land on the main looper, so
 * await idles that looper until the observer reports done, failing after 10 s. Reader and
 * Traveller append each callback to one text buffer, so a single string captures both the call
 * order and the chunk contents.
 */
package id.co.raltatec.android.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    private final Context mCtx = RuntimeEnvironment.getApplication();

    @Test
    public void asyncReaderDeliversTheFileInChunks() throws Exception {
        NFileUtils.SaveToInternalStorage(mCtx, "r.txt", "hello world", false);
        Reader reader = new Reader();
        // A chunk size of 4 on the 11 bytes "hello world" gives "hell", "o wo" and "rld", which is
        // three chunks.
        new JAsyncFileReaderTask(mCtx, reader, "r.txt", 4).execute();
        await(reader);
        assertEquals("started hello world", reader.text.toString());
        assertEquals(3, reader.chunks);
        assertEquals(TError.KErrNone, reader.error);
    }

    @Test
    public void travellerStreamsFilesInTheGivenOrderWithSeparators() throws Exception {
        NFileUtils.SaveToInternalStorage(mCtx, "t1", "ab", false);
        NFileUtils.SaveToInternalStorage(mCtx, "t2", "cd", false);
        Traveller traveller = new Traveller();
        // Files are streamed in the order given, t2 before t1. The separator is delivered as its
        // own chunk, carrying the index of the file that follows it, which gives "1:|".
        new JFilesTraveller(mCtx, traveller, new String[] {"t2", "t1"}, "|").execute();
        await(traveller);
        assertEquals("started 0:cd 1:| 1:ab ", traveller.text.toString());
        assertEquals(TError.KErrNone, traveller.error);
    }

    @Test
    public void combinerJoinsEveryMatchingFile() throws Exception {
        NFileUtils.SaveToInternalStorage(mCtx, "c.log", "{base}", false);
        NFileUtils.SaveToInternalStorage(mCtx, "c.log.1", "{a}", false);
        NFileUtils.SaveToInternalStorage(mCtx, "c.log.22", "{b}", false);
        final Object[] result = new Object[2];
        // The lambda fills result; await polls result[0], which stays null until the combiner
        // reports.
        new JFileCombiner(mCtx, (aCombiner, aError, aBytes) -> {
            result[0] = aError;
            result[1] = new String(aBytes);
        }, "c[\\.]log[\\.][0-9]+", ",").execute();
        await(() -> result[0] != null);
        assertEquals(TError.KErrNone, result[0]);
        String[] parts = ((String) result[1]).split(",");
        // The combine order is not part of the contract checked here, so the parts are sorted
        // before comparing.
        Arrays.sort(parts);
        assertArrayEquals(new String[] {"{a}", "{b}"}, parts);
    }

    @Test
    public void sequentialRotatorShiftsIndexesAndDropsTheOldest() {
        // Keeps at most two rotated files.
        JSequentialFileRotator rotator = new JSequentialFileRotator(mCtx, 2);
        // Trace: after "one", s.log.1=one; after "two", one moves to .2 and two to .1; after
        // "three", one is dropped, two moves to .2 and three to .1. The base file is gone after
        // each rotation.
        for (String text : new String[] {"one", "two", "three"}) {
            NFileUtils.SaveToInternalStorage(mCtx, "s.log", text, false);
            assertEquals(TError.KErrNone, rotator.rotate("s.log"));
        }
        assertFalse(NFileUtils.IsExist(mCtx, "s.log"));
        assertEquals("three", NFileUtils.LoadFromInternalStorage(mCtx, "s.log.1"));
        assertEquals("two", NFileUtils.LoadFromInternalStorage(mCtx, "s.log.2"));
        assertFalse(NFileUtils.IsExist(mCtx, "s.log.3"));
    }

    @Test
    public void sequentialRotatorClosesGapsWithoutLosingFiles() {
        NFileUtils.SaveToInternalStorage(mCtx, "g.log.2", "two", false);
        NFileUtils.SaveToInternalStorage(mCtx, "g.log.5", "five", false);
        NFileUtils.SaveToInternalStorage(mCtx, "g.log", "base", false);
        // With existing .2 and .5, rotation renumbers the files consecutively: base becomes .1,
        // two stays .2 and five becomes .3, so none is lost.
        assertEquals(TError.KErrNone, new JSequentialFileRotator(mCtx, 10).rotate("g.log"));
        assertEquals("base", NFileUtils.LoadFromInternalStorage(mCtx, "g.log.1"));
        assertEquals("two", NFileUtils.LoadFromInternalStorage(mCtx, "g.log.2"));
        assertEquals("five", NFileUtils.LoadFromInternalStorage(mCtx, "g.log.3"));
    }

    @Test
    public void textLongerThanOneReadChunkKeepsItsCharacters() {
        // "é" takes two bytes in UTF-8, so 200 of them make 400 bytes, and a read boundary may
        // fall inside a character; both round trips must return the text unchanged.
        String text = "é".repeat(200);
        NFileUtils.SaveToInternalStorage(mCtx, "u.txt", text, false);
        assertEquals(text, NFileUtils.LoadFromInternalStorage(mCtx, "u.txt"));
        assertEquals(TError.KErrNone, NFileUtils.SaveToExternalStorage("/utf", "u.txt", text, false));
        assertEquals(text, NFileUtils.LoadFromExternalStorage("/utf", "u.txt"));
    }

    @Test
    public void timeBasedRotatorKeepsTheNewestFiles() throws Exception {
        JTimeBasedFileRotator rotator = new JTimeBasedFileRotator(mCtx, 2);
        // Modification times are set 10 s apart after each save, so ordering by last-modified time
        // cannot tie.
        long modified = 1_600_000_000_000L;
        for (String text : new String[] {"a", "b", "c"}) {
            NFileUtils.SaveToInternalStorage(mCtx, "t.log", text, false);
            new File(mCtx.getFilesDir(), "t.log").setLastModified(modified += 10_000);
            assertEquals(TError.KErrNone, rotator.rotate("t.log"));
            Thread.sleep(2); // rotated names carry the millisecond time
        }
        assertFalse(NFileUtils.IsExist(mCtx, "t.log"));
        List<String> kept = new ArrayList<>();
        // Sorted oldest first; "a" was dropped as the oldest once three rotated files exceeded the
        // limit of 2.
        for (File f : NFileUtils.FilterFiles(mCtx, "t[\\.]log[\\.][0-9]+", FileSorter.BasedOnLastModifiedTime(FileSorter.KDirectionAsc))) {
            kept.add(NFileUtils.LoadFromInternalStorage(mCtx, f.getName()));
        }
        assertEquals(Arrays.asList("b", "c"), kept);
    }

    @Test
    public void missingFilesAndArgumentsAreReported() throws Exception {
        Reader missing = new Reader();
        new JAsyncFileReaderTask(mCtx, missing, "absent", 4).execute();
        Reader unnamed = new Reader();
        // An empty name is reported as KErrArgument, while a name with no file is reported as
        // KErrNotFound.
        new JAsyncFileReaderTask(mCtx, unnamed, "", 4).execute();
        await(missing);
        await(unnamed);
        assertEquals(TError.KErrNotFound, missing.error);
        assertEquals(TError.KErrArgument, unnamed.error);

        // A missing file in the list is skipped; the traveller goes on and ends with KErrNone.
        NFileUtils.SaveToInternalStorage(mCtx, "t1", "ab", false);
        Traveller skipping = new Traveller();
        // The index reported for t1 is still 1, its position in the given array, not a count of
        // files read.
        new JFilesTraveller(mCtx, skipping, new String[] {"absent", "t1"}, "|").execute();
        await(skipping);
        assertEquals("started 1:| 1:ab ", skipping.text.toString());
        assertEquals(TError.KErrNone, skipping.error);

        Traveller none = new Traveller();
        // The pattern matches no file; these checks follow execute directly with no await, so both
        // callbacks have already run.
        new JFilesTraveller(mCtx, none, "nothing[\\.][0-9]+", "|").execute();
        assertEquals("started ", none.text.toString());
        assertEquals(TError.KErrArgument, none.error);

        // Rotating a file that does not exist is reported as KErrNotFound by both rotators.
        assertEquals(TError.KErrNotFound, new JSequentialFileRotator(mCtx, 2).rotate("absent"));
        assertEquals(TError.KErrNotFound, new JTimeBasedFileRotator(mCtx, 2).rotate("absent"));
    }

    private interface Done {
        boolean done();
    }

    /** Runs the main looper (AsyncTask results land there) until done, at most 10 s. */
    private static void await(Done aDone) throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!aDone.done()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
    }

    /**
     * A StringBuffer and volatile fields let the test thread read what the callbacks wrote.
     */
    private static class Reader implements MAsyncFileReaderObserver, Done {
        final StringBuffer text = new StringBuffer();
        volatile int chunks;
        volatile TError error;

        public void onStart(JAsyncFileReaderTask aTask) { text.append("started "); }
        public void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength) {
            text.append(new String(aContent, 0, aLength));
            chunks++;
        }
        public void onFinish(JAsyncFileReaderTask aTask, TError aError) { error = aError; }
        /**
         * onFinish marks completion with any error value, KErrNone included.
         */
        public boolean done() { return error != null; }
    }

    private static class Traveller implements MFilesTravellerObserver, Done {
        final StringBuffer text = new StringBuffer();
        volatile TError error;

        public void onStart(JFilesTraveller aTraveller) { text.append("started "); }
        public void onTravelling(JFilesTraveller aTraveller, int aFileIndex, byte[] aContent, int aLength) {
            text.append(aFileIndex).append(':').append(new String(aContent, 0, aLength)).append(' ');
        }
        public void onFinish(JFilesTraveller aTraveller, TError aError) { error = aError; }
        public boolean done() { return error != null; }
    }
}
