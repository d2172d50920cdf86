package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import id.co.raltatec.android.common.TError;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in reached as the SDK reaches it: OkHttp, a platform's http host, the proxy setting. */
public class PublisherBackendTest {
    private static final String KSecret = "s3cret";
    private final PublisherBackend mBackend = new PublisherBackend(KSecret);
    private final OkHttpClient mClient = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        PublisherBackend.routeHttpTo(mBackend.start(0));
    }

    @After
    public void tearDown() {
        mBackend.stop();
        PublisherBackend.unrouteHttp();
    }

    private JsonObject post(String aPath, String... aKeyValues) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < aKeyValues.length; i += 2) {
            p.put(aKeyValues[i], aKeyValues[i + 1]);
            plain.append(aKeyValues[i + 1]);
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        p.put("app_id", "app");
        p.put("timestamp", ts);
        p.put("sign", PublisherBackend.md5(plain + ts + KSecret));
        FormBody.Builder body = new FormBody.Builder();
        p.forEach(body::add);
        Request r = new Request.Builder().url("http://api.bluefield.example/v1" + aPath).post(body.build()).build();
        return JsonParser.parseString(mClient.newCall(r).execute().body().string()).getAsJsonObject();
    }

    @Test
    public void registersLogsInAndRefuses() throws Exception {
        JsonObject reg = post("/member/register", "username", "alice_01", "password", "pa ss+word", "email", "a@x.example", "ref_product", "7");
        assertEquals(0, reg.get("error").getAsInt());
        String token = reg.getAsJsonObject("member").get("token").getAsString();

        JsonObject login = post("/member/auth", "username", "alice_01", "password", "pa ss+word");
        assertEquals(0, login.get("error").getAsInt());
        assertEquals(reg.getAsJsonObject("member").get("id"), login.getAsJsonObject("member").get("id"));
        assertEquals("alice_01", post("/member", "token", token).getAsJsonObject("member").get("username").getAsString());

        assertEquals(TError.KErrAccessDenied.Number(), post("/member/auth", "username", "alice_01", "password", "wrong!!").get("error").getAsInt());
        assertEquals(TError.KErrAlreadyExists.Number(), post("/member/register", "username", "ALICE_01", "password", "another1", "email", "b@x.example", "ref_product", "7").get("error").getAsInt());
        assertEquals(TError.KErrAccessDenied.Number(), post("/member", "token", token + "x").get("error").getAsInt());
        assertEquals(java.util.Arrays.asList("POST /member/register", "POST /member/auth", "POST /member", "POST /member/auth", "POST /member/register", "POST /member"), mBackend.requests());
    }

    @Test
    public void refusesABadSignature() throws Exception {
        Request r = new Request.Builder().url("http://api.bluefield.example/v1/game/init")
                .post(new FormBody.Builder().add("ref_product", "7").add("app_id", "app").add("timestamp", "1").add("sign", "00").build()).build();
        JsonObject o = JsonParser.parseString(mClient.newCall(r).execute().body().string()).getAsJsonObject();
        assertNotEquals(0, o.get("error").getAsInt());
        assertEquals(-102, o.get("additional_error_code").getAsInt());
    }
}
