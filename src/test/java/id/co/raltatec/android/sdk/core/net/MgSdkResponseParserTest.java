/*
 * Checks MgSdkResponseParser.ToResponse, which turns a JSON body into the requested response
 * class. A null, empty or truncated body gives null. Snake_case wire names such as
 * additional_error_code, icon_url and txn_id fill the matching getters, including the nested
 * member, channel list and result objects.
 */
package id.co.raltatec.android.sdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.SupportedChannelListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupExpressResponse;

@RunWith(RobolectricTestRunner.class)
public class MgSdkResponseParserTest {

    @Test
    public void parsesTheWireNamesAndGivesNullForNoOrBadBody() {
        assertNull(MgSdkResponseParser.ToResponse(null, AuthenticationResponse.class));
        assertNull(MgSdkResponseParser.ToResponse(new byte[0], AuthenticationResponse.class));
        assertNull(MgSdkResponseParser.ToResponse("{\"error\":".getBytes(), AuthenticationResponse.class));

        AuthenticationResponse auth = MgSdkResponseParser.ToResponse(
                "{\"error\":-21,\"additional_error_code\":-101,\"message\":\"no\",\"member\":{\"id\":5,\"email\":\"u@u.com\"}}".getBytes(),
                AuthenticationResponse.class);
        // The top-level error field maps to getError and additional_error_code to getErrorCode, so
        // the two codes stay separate.
        assertEquals(-21, auth.getError());
        assertEquals(-101, auth.getErrorCode());
        assertEquals("no", auth.getMessage());
        assertEquals(5, auth.getMember().getId());
        assertEquals("u@u.com", auth.getMember().getEmail());

        SupportedChannelListResponse channels = MgSdkResponseParser.ToResponse(
                "{\"channels\":[{\"type\":\"web\",\"label\":\"Bank\",\"url\":\"http://p\",\"icon_url\":\"http://i/a.png\",\"priority\":3}]}".getBytes(),
                SupportedChannelListResponse.class);
        // A body with no error field parses with error 0.
        assertEquals(0, channels.getError());
        assertEquals("web", channels.getChannels().get(0).getType());
        assertEquals("http://i/a.png", channels.getChannels().get(0).getIconUrl());
        assertEquals(3, channels.getChannels().get(0).getPriority());

        // A non-zero error does not stop the nested result object from being parsed.
        TopupExpressResponse express = MgSdkResponseParser.ToResponse(
                "{\"error\":-2202,\"result\":{\"txn_id\":\"T1\"}}".getBytes(), TopupExpressResponse.class);
        assertEquals("T1", express.getResult().getTxnId());
    }
}
