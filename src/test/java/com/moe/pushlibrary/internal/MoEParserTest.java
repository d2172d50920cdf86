/*
 * Checks MoEParser against sample server answers under Robolectric. A campaign answer is saved as
 * in-app rows and configuration values, and chat-sync answers become inbox message models or null.
 * Refused answers give null, false or an exception. Results are read back through MoEDAO and
 * ConfigurationProvider, so these checks depend on the parser having written to the application's
 * storage.
 */
package com.moe.pushlibrary.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.moe.pushlibrary.exceptions.APIFailedException;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.models.UnifiedInboxMessage;
import com.moengage.config.ConfigurationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoEParserTest {

    /**
     * Version passed to every parse call here except the single V1 registration check.
     */
    private static final MoERestClient.API_VERSION V2 = MoERestClient.API_VERSION.V2;

    @Test
    public void campaignAnswerIsSavedAsInAppsAndSettings() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The second campaign entry has no cid. The show_only_screen value is the text null, not
        // JSON null.
        JSONObject answer = new JSONObject("{\"event_list\":[\"buy\",\"level_up\"],\"minimum_delay_bw_inapps\":5,"
                + "\"campaign_info\":[{\"cid\":\"c1\",\"widgets\":[{\"w\":1}],\"align\":\"TOP\",\"type\":\"GENERAL\","
                + "\"status\":\"active\",\"ttl\":99,\"interval\":2,\"cancellable\":true,\"show_only_screen\":\"null\","
                + "\"properties\":{\"dim\":1}},{\"status\":\"no cid\"}]}");

        assertTrue(MoEParser.parseAndSaveCampaignInfo(answer, ctx));

        InAppMessage inApp = MoEDAO.getInstance(ctx).getInApp("c1");
        assertEquals("[{\"w\":1}]", inApp.content);
        assertEquals("TOP", inApp.getAlignType());
        assertEquals("active", inApp.status);
        assertEquals(99, inApp.rules.ttl);
        // interval 2 is stored as 2000, seconds turned into milliseconds.
        assertEquals(2000, inApp.rules.minmumDelay);
        assertTrue(inApp.rules.cancelable);
        // The string "null" from show_only_screen ends up as a real null.
        assertNull(inApp.rules.showOnlyIn);
        assertEquals("{\"dim\":1}", inApp.dimStyle);
        // Only one row exists: the entry without a cid was skipped rather than failing the whole
        // answer.
        assertEquals(1, MoEDAO.getInstance(ctx).getInApps().size());
        // The event_list items are joined with semicolons.
        assertEquals("buy;level_up", ConfigurationProvider.getInstance().getSmartTriggerList(ctx));
        // minimum_delay_bw_inapps 5 is saved as 300, that is 5 × 60.
        assertEquals(300, ConfigurationProvider.getInstance().getInAppDelayDuration(ctx));
    }

    @Test
    public void chatAnswerBecomesInboxMessages() {
        Context ctx = RuntimeEnvironment.getApplication();
        String answer = "{\"status\":\"success\",\"ChatMessages\":["
                + "{\"msg_id\":\"m1\",\"message_type\":1,\"timestamp\":\"1500000000\",\"author\":\"bot\",\"linkify\":{\"l\":1}},"
                + "{\"msg_id\":\"m2\",\"message_type\":2,\"timestamp\":\"1500000001\",\"author\":\"me\","
                + "\"pics\":[{\"id\":\"b7\",\"url\":\"http://img/7\"}]}]}";

        ArrayList<UnifiedInboxMessage> msgs = MoEParser.parseChatSyncResponse(answer, 200, ctx, V2);

        assertEquals(2, msgs.size());
        UnifiedInboxMessage text = msgs.get(0);
        assertEquals("m1", text.msg_id);
        // The timestamp string 1500000000 is in seconds and becomes 1500000000000 ms.
        assertEquals(1500000000000L, text.gtime);
        // Messages expire 7776000000 ms, which is 90 days, after their time.
        assertEquals(1500000000000L + 7776000000L, text.msgTtl);
        assertTrue(text.details.contains("\"msg_id\":\"m1\""));
        assertEquals("{\"l\":1}", text.linkify);
        assertEquals("bot", text.author);
        // The second message's first pics entry supplies both the blob id and the server URI.
        assertEquals("b7", msgs.get(1).blobId);
        assertEquals("http://img/7", msgs.get(1).serverUri);
        assertTrue(ConfigurationProvider.getInstance().getLastChatUpdated(ctx) > 0);
    }

    @Test
    public void chatAnswerWithABrokenLaterMessageKeepsTheSyncTime() {
        Context ctx = RuntimeEnvironment.getApplication();
        String answer = "{\"status\":\"success\",\"ChatMessages\":["
                + "{\"msg_id\":\"m1\",\"message_type\":1,\"timestamp\":\"1500000000\",\"author\":\"bot\"},"
                + "{\"msg_id\":\"m2\",\"message_type\":1,\"timestamp\":\"1500000001\"}]}";

        // m2 has no author, so the whole answer is refused even though m1 parsed.
        assertNull(MoEParser.parseChatSyncResponse(answer, 200, ctx, V2));
        // The last-chat time stays unset unless every message parses.
        assertEquals(0, ConfigurationProvider.getInstance().getLastChatUpdated(ctx));
    }

    @Test
    public void refusedAnswersGiveNoModels() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String ok = "{\"status\":\"success\",\"ChatMessages\":[{\"msg_id\":\"m\",\"message_type\":1,\"timestamp\":\"1\",\"author\":\"a\"}]}";
        // A well-formed body with HTTP status 500 is still refused.
        assertNull(MoEParser.parseChatSyncResponse(ok, 500, ctx, V2));
        assertNull(MoEParser.parseChatSyncResponse("{\"status\":\"failure\",\"ChatMessages\":[]}", 200, ctx, V2));
        assertNull(MoEParser.parseChatSyncResponse("{\"status\":\"success\",\"ChatMessages\":[{\"msg_id\":\"m\"}]}", 200, ctx, V2));
        // V1 answers carry result OK, later versions status success.
        assertTrue(MoEParser.parseRegistrationResponse("{\"result\":\"OK\"}", 200, MoERestClient.API_VERSION.V1));
        assertFalse(MoEParser.parseRegistrationResponse("{\"result\":\"OK\"}", 200, V2));
        assertFalse(MoEParser.parseRegistrationResponse("not json", 200, V2));
        // A campaign carrying only a cid yields no model.
        assertNull(MoEParser.parseInAppCampaign(new JSONObject("{\"cid\":\"x\"}")));
        // A campaign_info that is not an array makes the save report false.
        assertFalse(MoEParser.parseAndSaveCampaignInfo(new JSONObject("{\"campaign_info\":\"none\"}"), ctx));
        try {
            // Status code 503 must throw APIFailedException whose message carries the code.
            MoEParser.parseReportAddResponse("{\"status\":\"success\"}", 503, V2);
            fail("a failed report call must throw");
        } catch (APIFailedException expected) {
            assertEquals("Getting : 503", expected.getMessage());
        }
    }
}
