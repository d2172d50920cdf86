/*
 * Checks that JJsonFormat writes each log event as one JSON object string, and that its separator
 * joins several such strings into a valid array. SMgLogEvent carries a time, a name, a value and
 * optional params, user and items. SLogEvent has no value.
 */
package id.co.raltatec.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import id.co.raltatec.android.tracker.model.SLogEvent;
import id.co.raltatec.android.tracker.model.SMgLogEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JJsonFormatTest {

    @Test
    public void formatsEventsAsJsonObjectsJoinedIntoAnArray() throws Exception {
        JJsonFormat format = new JJsonFormat();
        Map<String, Object> item = new HashMap<>();
        item.put("sku", "gem");
        item.put("qty", 2);
        // The numbers are traced through the output: 1700000000123 must come back as the "time"
        // long, and 2.5 as the "value" double.
        String mg = format.format(new SMgLogEvent(1700000000123L, "purchase", 2.5,
                Collections.<String, Object>singletonMap("channel", "card"),
                Collections.<String, Object>singletonMap("uid", 7L), Collections.singletonList(item)));
        JSONObject ev = new JSONObject(mg);
        assertEquals(1700000000123L, ev.getLong("time"));
        assertEquals("purchase", ev.getString("event"));
        assertEquals(2.5, ev.getDouble("value"), 0);
        assertEquals("card", ev.getJSONObject("params").getString("channel"));
        assertEquals(7, ev.getJSONObject("user").getLong("uid"));
        // Items are a list of maps. The first item's "qty" of 2 must survive as a number.
        assertEquals(2, ev.getJSONArray("items").getJSONObject(0).getInt("qty"));

        // Null maps are left out; text is escaped; an SLogEvent without value has none.
        JSONObject bare = new JSONObject(format.format(new SMgLogEvent(1L, "open", 0, null, null, null)));
        assertFalse(bare.has("params") || bare.has("user") || bare.has("items"));
        // The quotes and the comma inside the text would break the JSON unless they are escaped.
        // Reading it back must give the exact original text.
        String plain = format.format(new SLogEvent(2L, "say", Collections.singletonMap("text", "a \"quoted\", b")));
        assertEquals("a \"quoted\", b", new JSONObject(plain).getJSONObject("params").getString("text"));
        assertFalse(new JSONObject(plain).has("value"));

        // The format writes no brackets of its own, so the caller adds them. The separator between
        // two objects must give exactly two elements.
        JSONArray joined = new JSONArray("[" + mg + format.separator() + plain + "]");
        assertEquals(2, joined.length());
    }
}
