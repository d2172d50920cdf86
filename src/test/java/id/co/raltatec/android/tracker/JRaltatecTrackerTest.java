/*
 * Runs JRaltatecTracker against a local JDK HttpServer. It checks how the tracker rotates its log
 * into numbered page files, sends them as one JSON array with an Authorization header, keeps them
 * when a send fails and deletes them after a success answer. The server handler queues each
 * request's body and header. take() reads them, and await() keeps running the main looper, where
 * the tracker's send results arrive. rotated() lists the page files on disk. The second test reads
 * the tracker's static mHttpMutex semaphore to see when a send holds the single HTTP permit and
 * when another one waits for it.
 */
package id.co.raltatec.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.file.JSequentialFileRotator;
import id.co.raltatec.android.file.JTimeBasedFileRotator;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JRaltatecTrackerTest {
    /**
     * The log's base name. Rotated pages are named with a dot and a number after it.
     */
    private static final String KFile = "mg_analytics_42";

    @Test
    public void rotatedLogsAreSentAsOneJsonArrayAndRemovedOnlyAfterSuccess() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
        // Status and body are kept in an array so the test can change them between sends. The
        // handler reads them on every request.
        String[] answer = {"500", "Internal Server Error"};
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/log/games", exchange -> {
            received.add(new String[] {new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("Authorization")});
            byte[] out = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/log/games";
            // As MainspringLogChannel builds it: 10 KB pages, time-based rotation of 5 files.
            JRaltatecTracker tracker = new JRaltatecTracker(ctx, KFile, new JJsonFormat(), 1024 * 10, new JTimeBasedFileRotator(ctx, 5), url);
            Map<String, Object> params = new HashMap<>();
            // About 100 characters of detail per event makes 100 events exceed the 10240-byte
            // page, so the log rotates partway through.
            params.put("detail", "x".repeat(100));
            for (int i = 0; i < 100; i++) {
                tracker.log("level_up", i, params, null, new ArrayList<Map<String, Object>>());
            }

            // The page break sends the first rotated file; the receiver answers with a failure.
            String[] first = take(received);
            int firstCount = new JSONArray(first[0]).length();
            // Bounds are used instead of an exact count because the bytes per event depend on the
            // JSON. The page holds more than 10 events, but not all 100.
            assertTrue(firstCount > 10 && firstCount < 100);
            // Before setAuth is called, the header carries the tracker's own default value.
            assertTrue(first[1].startsWith("aid%3D0%3B"));
            // A 500 with a plain-text body is logged with KErrCorrupt's number. Waiting for that
            // line makes sure the send has finished before the files are counted.
            await(() -> ShadowLog.getLogsForTag("JRaltatecTracker").stream()
                    .anyMatch(l -> l.msg.endsWith("error: " + TError.KErrCorrupt.Number())));
            assertEquals(1, rotated(ctx).length);

            // An error status with a JSON body fails as well: the files stay.
            answer[1] = "{\"error\":-2}";
            // After this send fails too, a second page is on disk alongside the first.
            tracker.forceSend((byte) 0, false);
            take(received);
            await(() -> ShadowLog.getLogsForTag("JRaltatecTracker").stream()
                    .anyMatch(l -> l.msg.endsWith("error: " + TError.KErrNotFound.Number())));
            assertEquals(2, rotated(ctx).length);

            // Mainspring's flush: the kept file and the rest go out together; success removes them.
            answer[0] = "200";
            answer[1] = "{\"error\":0}";
            // setAuth replaces the header value, and the next request must carry exactly that
            // value.
            tracker.setAuth("pid%3D42%3Bver%3D1.0");
            tracker.forceSend((byte) 0, true);
            String[] second = take(received);
            assertEquals("pid%3D42%3Bver%3D1.0", second[1]);
            JSONArray all = new JSONArray(second[0]);
            // A sorted set of values catches loss or duplication. 100 events with 100 distinct
            // values 0..99 means every event was sent exactly once across both pages and the rest
            // of the log.
            TreeSet<Integer> values = new TreeSet<>();
            for (int i = 0; i < all.length(); i++) {
                assertEquals("level_up", all.getJSONObject(i).getString("event"));
                values.add(all.getJSONObject(i).getInt("value"));
            }
            assertEquals(100, all.length());
            assertEquals(100, values.size());
            // The files are deleted after the success answer has been handled, so the test waits
            // instead of checking at once.
            await(() -> rotated(ctx).length == 0);
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void writesFlushesAndForcedSendsWaitForTheSendInFlight() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
        // The handler blocks on this queue, so each send stays in flight until the test supplies
        // its answer.
        BlockingQueue<String[]> answers = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", exchange -> {
            received.add(new String[] {new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("Authorization")});
            // The send stays in flight until the test gives the answer (or gives up).
            String[] answer;
            try {
                answer = answers.poll(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (answer == null) {
                // If no answer comes within 20 s, the send is failed with a 503 so the handler
                // thread does not hang.
                answer = new String[] {"503", ""};
            }
            byte[] out = answer[1].getBytes(StandardCharsets.UTF_8);
            // For the JDK server, length -1 means no body at all, whereas 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            // One event fills the 100-byte page, so each write is rotated and sent at once.
            JRaltatecTracker tracker = new JRaltatecTracker(ctx, KFile, new JJsonFormat(), 100, new JSequentialFileRotator(ctx, 5),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/log");
            Field field = JRaltatecTracker.class.getDeclaredField("mHttpMutex");
            field.setAccessible(true);
            // The field is static, so get(null) reads it. The lookup by name ties the test to that
            // field.
            Semaphore permit = (Semaphore) field.get(null);
            Map<String, Object> page = Collections.singletonMap("detail", "x".repeat(100));
            tracker.startSession();
            // The session id is written in the same encoded form the header carries, so contains()
            // can find it.
            String sid = "sid%3D" + tracker.getCurrentSessionId() + "%3B";
            tracker.log("first", 1, page, null, null);
            // take() returns once the request has reached the server, which shows the write
            // triggered a send.
            String[] first = take(received);
            assertEquals(Collections.singletonList("first"), names(first[0]));

            // While it is in flight, flush and isLogEmpty leave its file and its permit alone.
            tracker.flush();
            tracker.isLogEmpty();
            assertEquals(1, rotated(ctx).length);
            // Zero permits means the in-flight send holds the only one.
            assertEquals(0, permit.availablePermits());

            // A forced send waits for it; it fails, and the forced one sends its file again, still
            // in the session that the forced send ends.
            tracker.forceSend((byte) 0, true);
            // Waiting until the forced send is queued on the semaphore fixes the order before the
            // first send is answered.
            await(permit::hasQueuedThreads);
            // This failure goes to the first send, which is still in flight.
            answers.add(new String[] {"500", "busy"});
            String[] forced = take(received);
            assertEquals(Collections.singletonList("first"), names(forced[0]));
            // Both requests carry the session id, so the forced resend still ran inside the
            // session.
            assertTrue(first[1].contains(sid) && forced[1].contains(sid));

            // A write waits too; its page is sent next, not removed with the forced send's files.
            tracker.log("second", 2, page, null, null);
            // The write is blocked behind the forced send's permit, just as the forced send was.
            await(permit::hasQueuedThreads);
            // This success answers the forced send, which removes only its own files and leaves
            // the new page for the next send.
            answers.add(new String[] {"200", "{\"error\":0}"});
            String[] second = take(received);
            assertEquals(Collections.singletonList("second"), names(second[0]));
            // The forced send ended the session, so the write's request carries no session id.
            assertFalse(second[1].contains(sid));

            // An empty answer fails that send, and the permit is free again.
            answers.add(new String[] {"200", ""});
            // A 200 with an empty body still counts as a failure. The permit returns and the
            // write's page stays on disk.
            await(() -> permit.availablePermits() == 1);
            assertEquals(1, rotated(ctx).length);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Returns the event names in the order they were sent, so the tests can tell which page a
     * request carried.
     */
    private static List<Object> names(String aBody) throws Exception {
        List<Object> names = new ArrayList<>();
        JSONArray events = new JSONArray(aBody);
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).get("event"));
        }
        return names;
    }

    private static File[] rotated(Context aContext) {
        // The pattern matches only the numbered pages, never the base log file itself.
        return NFileUtils.FilterFiles(aContext, KFile + "[\\.][0-9]+", null);
    }

    private static String[] take(BlockingQueue<String[]> aQueue) throws Exception {
        // A one-element array lets the lambda store what it polled, since a lambda can only
        // capture effectively final locals.
        String[][] got = new String[1][];
        await(() -> (got[0] = aQueue.poll()) != null);
        return got[0];
    }

    /** Runs the main looper (AsyncTask results land there) until the condition holds, at most 20 s. */
    private static void await(BooleanSupplier aCondition) throws InterruptedException {
        // The deadline is measured with nanoTime. The 5 ms sleep between rounds gives the HTTP
        // threads time to progress.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!aCondition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
