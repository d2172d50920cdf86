// Stand-in for the publisher's backend (a game's server): the platform API that the SDK's
// MgSdkOkHttp3RequestFactory calls at <apiAddress>/member..., /game..., /billing..., /cashout....
// That server is not rebuilt. This one keeps accounts, tokens, secret
// questions, game servers, rewards, invites, cash-outs and top-ups in memory and answers each
// request from what it carries, with the numbers of id.co.raltatec.android.common.TError.
// Tests and the example start it on a loopback port (start(0) picks a free one). A JVM setting,
// not a code change, sends the SDK to it: a game with meta-data id.co.raltatec.android.sdk.PLATFORM
// = 1..6 calls https://api.bluefield.example/v1, and routeHttpsTo(getTunnelPort()) sets
// https.proxyHost and https.proxyPort so that this JVM's https requests come to its tunnel
// ("CONNECT api.bluefield.example:443"), which hands the TLS bytes to this stand-in's https server
// (a key for that host made by the JDK's keytool, trusted through javax.net.ssl.trustStore).
// routeHttpTo(port) does the same for plain http (pictures) as a proxy; the named host is never
// resolved.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import id.co.raltatec.android.common.TError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the SDK's form-encoded calls from in-memory accounts, tokens, servers, rewards, invites,
 * cash-outs and top-ups. Each reply is HTTP 200 with a JSON body, or an HTML body for a few pages,
 * and its error field carries the TError number. start opens a loopback HTTP server, a TLS server
 * using a key made by keytool, and a CONNECT tunnel that leads to the TLS server; both servers
 * call handle. handle serves a registered picture first; otherwise it parses the query or body,
 * logs the route and its fields, checks the MD5 sign when an app secret was given, and dispatches
 * through answer while holding this object's lock. The setup and read-back methods take the same
 * lock.
 */
public final class PublisherBackend {
    private static final String KApiPrefix = "/v1";
    private static final long KSignatureWindowSeconds = 15 * 60;
    private static final int KSignatureTimeout = -102;      // additional_error_code: signature refused
    private static final int KPasswordChanged = -101;       // additional_error_code: token from before a password change
    private static final int KTooLong = -40, KTooShort = -50, KNotAllowed = -51, KEmailUsed = -52;
    private static final int KAlreadyCredited = -2202;

    private static final class Account {
        long id; String username, password, email, fullname, pictureUrl;
        long registerTime; int vip, wallet;
        String questionId, answer;
        long lastServerId = -1; String charId, charName; long charLevel;
    }

    private static final class Server {
        long id, serverId; int number; String name; boolean maintenance;
    }

    private static final class Reward {
        Account account; String type, id, code, message; boolean claimed;
    }

    private static final class Topup {
        String txnId; Account account; long serverId; JsonObject rate; String reference; boolean credited;
    }

    private final String mAppSecret;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();      // lower-case username
    private final Map<String, Account> mSocial = new HashMap<>();              // "<source>:<user id>"
    private final Map<String, Account> mTokens = new HashMap<>();
    private final Map<String, Account> mRevokedTokens = new HashMap<>();
    private final Map<String, String> mQuestions = new LinkedHashMap<>();
    private final List<Server> mServers = new ArrayList<>();
    private final List<Reward> mRewards = new ArrayList<>();
    private final List<String> mRewarded = new ArrayList<>();                  // "<account>|<type>|<char>"
    private final Map<String, Account> mInviteCodes = new HashMap<>();
    private final Map<Account, Account> mInvitedBy = new HashMap<>();
    private final Map<String, Topup> mTopups = new LinkedHashMap<>();
    private final List<String> mCashOuts = new ArrayList<>();
    private final List<Map<String, String>> mInstalls = new ArrayList<>();
    private final Map<String, String> mOutbox = new HashMap<>();               // e-mail → last mail sent
    private final Map<String, byte[]> mPictures = new HashMap<>();             // path → image bytes
    private final List<String> mRequests = new ArrayList<>();
    private final Map<String, Map<String, String>> mLastParams = new HashMap<>();
    private final JsonArray mRates = new JsonArray();
    private final JsonArray mOperators = new JsonArray();
    private final JsonArray mChannels = new JsonArray();
    private String mRewardTypes = "install,verify,invite,rate";
    private JsonObject mLatestVersion;
    private long mNextId = 1001;
    private int mNextTxn = 1;

    private HttpServer mServer;
    private HttpsServer mTlsServer;     // the same API over TLS, reached through mTunnel
    private ServerSocket mTunnel;       // the https proxy: a CONNECT becomes a byte pipe to mTlsServer
    private ExecutorService mExecutor;
    private static File sKeyStore;      // the API host's key and certificate, made once a JVM
    private static File sTrustStore;    // that certificate alone, for the client side
    private static final String KApiHost = "api.bluefield.example";
    private static final char[] KStorePass = "backend".toCharArray();

    /** @param aAppSecret the game's APP_SECRET meta-data; when non-null every request's sign is checked */
    public PublisherBackend(String aAppSecret) {
        mAppSecret = aAppSecret;
        mQuestions.put("1", "What was the name of your first pet?");
        mQuestions.put("2", "In which city were you born?");
        mQuestions.put("3", "What is your favourite food?");
        mRates.add(rate(1, "100 Gold", 15000, "IDR", "gold_100", 100));
        mRates.add(rate(2, "550 Gold", 75000, "IDR", "gold_550", 550));
        addChannel("default", "Google Play", "", 1);
        JsonObject operator = new JsonObject();
        operator.addProperty("id", 1);
        operator.addProperty("code", "OPA");
        operator.addProperty("name", "Operator A");
        operator.addProperty("help", "Credit arrives within 24 hours.");
        JsonArray nominals = new JsonArray();
        nominals.add(nominal("1", "10000", 10000, 100, "cash_10k", "10.000 IDR"));
        nominals.add(nominal("2", "25000", 25000, 250, "cash_25k", "25.000 IDR"));
        operator.add("nominals", nominals);
        mOperators.add(operator);
    }

    // ---------------------------------------------------------------------------------------------
    // Start, stop and the JVM setting

    /** Listens on the loopback address; aPort 0 picks a free port. @return the port */
    public synchronized int start(int aPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), aPort), 0);
        mExecutor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "PublisherBackend");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        mTlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mTlsServer.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        mTlsServer.setExecutor(mExecutor);
        mTlsServer.createContext("/", this::handle);
        mTlsServer.start();
        mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread tunnel = new Thread(this::tunnel, "PublisherBackend tunnel");
        tunnel.setDaemon(true);
        tunnel.start();
        return getPort();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mTlsServer.stop(0);
            try {
                mTunnel.close();
            } catch (IOException ignored) {
            }
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public synchronized int getPort() {
        return mServer == null ? -1 : mServer.getAddress().getPort();
    }

    /** Sends this JVM's plain-http requests (any host) to aPort on the loopback address, as to a proxy. */
    public static void routeHttpTo(int aPort) {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(aPort));
    }

    public synchronized int getTunnelPort() {
        return mTunnel == null ? -1 : mTunnel.getLocalPort();
    }

    /**
     * Sends this JVM's https requests (any host) to the tunnel on aTunnelPort, as to a proxy, and
     * makes this JVM trust the stand-in's certificate for the API host (and no other).
     */
    public static void routeHttpsTo(int aTunnelPort) throws IOException {
        trustStore();
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(aTunnelPort));
        System.setProperty("javax.net.ssl.trustStore", sTrustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(KStorePass));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void unrouteHttp() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    // ---------------------------------------------------------------------------------------------
    // TLS: a key for the API host made by the JDK's keytool, and the proxy tunnel

    private static synchronized File keyStore() throws IOException {
        if (sKeyStore == null) {
            File f = File.createTempFile("backend-key", ".p12");
            f.delete();
            f.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + KApiHost, "-ext", "SAN=dns:" + KApiHost, "-storetype", "PKCS12",
                    "-keystore", f.getPath(), "-storepass", new String(KStorePass)).redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            sKeyStore = f;
        }
        return sKeyStore;
    }

    private static KeyStore load(File aFile) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(aFile)) {
            ks.load(in, KStorePass);
        }
        return ks;
    }

    private static synchronized void trustStore() throws IOException {
        if (sTrustStore != null) return;
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, KStorePass);
            trust.setCertificateEntry("api", load(keyStore()).getCertificate("api"));
            File f = File.createTempFile("backend-trust", ".p12");
            f.deleteOnExit();
            try (OutputStream out = new FileOutputStream(f)) {
                trust.store(out, KStorePass);
            }
            sTrustStore = f;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static SSLContext serverTls() throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(keyStore()), KStorePass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Takes each proxy connection: after "CONNECT host:443" the client's TLS bytes go to mTlsServer. */
    private void tunnel() {
        while (true) {
            final Socket client;
            try {
                client = mTunnel.accept();
            } catch (IOException e) {
                return;     // closed by stop()
            }
            Thread t = new Thread(() -> connect(client, mTlsServer.getAddress()), "PublisherBackend tunnel");
            t.setDaemon(true);
            t.start();
        }
    }

    private static void connect(Socket aClient, InetSocketAddress aTls) {
        try (Socket client = aClient; Socket tls = new Socket(aTls.getAddress(), aTls.getPort())) {
            InputStream in = client.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {      // skip the request head
                int b = in.read();
                if (b < 0) return;
                last = (last << 8) | b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, tls), "PublisherBackend tunnel");
            up.setDaemon(true);
            up.start();
            pipe(tls.getInputStream(), client);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream aFrom, Socket aTo) {
        try {
            aFrom.transferTo(aTo.getOutputStream());
            aTo.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------------------------------------
    // What the publisher's staff would set up, and what tests may read back

    public synchronized void addServer(long aServerId, int aNumber, String aName, boolean aMaintenance) {
        Server s = new Server();
        s.id = mServers.size() + 1;
        s.serverId = aServerId;
        s.number = aNumber;
        s.name = aName;
        s.maintenance = aMaintenance;
        mServers.add(s);
    }

    /** an account registered earlier (as through /member/register) */
    public synchronized void addAccount(String aUsername, String aPassword, String aEmail) {
        newAccount(aUsername, aPassword, aEmail);
    }

    /** a profile picture (as the member's social profile gives one), served at aUrl's path */
    public synchronized void setPicture(String aUsername, String aUrl, byte[] aImage) {
        mAccounts.get(aUsername.toLowerCase()).pictureUrl = aUrl;
        mPictures.put(java.net.URI.create(aUrl).getPath(), aImage);
    }

    public synchronized void setSecretAnswer(String aUsername, String aQuestionId, String aAnswer) {
        Account a = mAccounts.get(aUsername.toLowerCase());
        a.questionId = aQuestionId;
        a.answer = aAnswer;
    }

    public synchronized void grantReward(String aUsername, String aType, String aCode, String aMessage) {
        Reward r = new Reward();
        r.account = mAccounts.get(aUsername.toLowerCase());
        r.type = aType;
        r.id = "R" + (mRewards.size() + 1);
        r.code = aCode;
        r.message = aMessage;
        mRewards.add(r);
    }

    /** a payment channel offered from now on: type "default" (Google Play) or "web" (the page at aUrl) */
    public synchronized void addChannel(String aType, String aLabel, String aUrl, int aPriority) {
        JsonObject c = new JsonObject();
        c.addProperty("type", aType);
        c.addProperty("label", aLabel);
        c.addProperty("url", aUrl);
        c.addProperty("priority", aPriority);
        mChannels.add(c);
    }

    /** the same, with an icon served at aIconUrl's path */
    public synchronized void addChannel(String aType, String aLabel, String aUrl, int aPriority, String aIconUrl, byte[] aIcon) {
        addChannel(aType, aLabel, aUrl, aPriority);
        mChannels.get(mChannels.size() - 1).getAsJsonObject().addProperty("icon_url", aIconUrl);
        mPictures.put(java.net.URI.create(aIconUrl).getPath(), aIcon);
    }

    /** no payment channel is offered until addChannel */
    public synchronized void clearChannels() {
        while (mChannels.size() > 0) mChannels.remove(0);
    }

    public synchronized void setRewardTypes(String aTypes) {
        mRewardTypes = aTypes;
    }

    public synchronized void setLatestVersion(int aVersionCode, boolean aRequired, String aUrl, String aDescription) {
        mLatestVersion = new JsonObject();
        mLatestVersion.addProperty("version", aVersionCode);
        mLatestVersion.addProperty("description", aDescription);
        mLatestVersion.addProperty("required", aRequired);
        mLatestVersion.addProperty("file_path", aUrl);
        mLatestVersion.addProperty("updated", System.currentTimeMillis() / 1000);
    }

    /** "METHOD /path" of every request received, path without the /v1 prefix */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    /** the fields of the last request to aPath (without /v1), in wire order, or null */
    public synchronized Map<String, String> lastParams(String aPath) {
        return mLastParams.get(aPath);
    }

    /** the last mail the backend "sent" to aEmail (password reset), or null */
    public synchronized String lastMailTo(String aEmail) {
        return mOutbox.get(aEmail.toLowerCase());
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange aExchange) throws IOException {
        byte[] picture;
        synchronized (this) {
            picture = mPictures.get(aExchange.getRequestURI().getPath());
        }
        if (picture != null) {
            aExchange.getResponseHeaders().set("Content-Type", "image/png");
            aExchange.sendResponseHeaders(200, picture.length);
            try (OutputStream os = aExchange.getResponseBody()) {
                os.write(picture);
            }
            return;
        }
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        try {
            // Through a proxy the request line holds the absolute URI: only its path is used.
            String path = aExchange.getRequestURI().getPath();
            String method = aExchange.getRequestMethod();
            String raw = "GET".equals(method) ? aExchange.getRequestURI().getRawQuery()
                    : new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = parseForm(raw);
            String host = aExchange.getRequestHeaders().getFirst("Host");
            Object answer;
            synchronized (this) {
                String route = path.startsWith(KApiPrefix + "/") ? path.substring(KApiPrefix.length()) : path;
                mRequests.add(method + " " + route);
                mLastParams.put(route, p);
                String refusal = checkSignature(p);
                answer = refusal != null ? error(TError.KErrGeneral.Number(), KSignatureTimeout, refusal)
                        : path.startsWith(KApiPrefix + "/") ? answer(route, p, host)
                        : error(TError.KErrNotFound.Number(), "no such path: " + path);
            }
            if (answer instanceof String) contentType = "text/html; charset=utf-8";
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            out = error(TError.KErrGeneral.Number(), "backend failure: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        aExchange.getResponseHeaders().set("Content-Type", contentType);
        aExchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = aExchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String aRaw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (aRaw == null) return p;
        for (String pair : aRaw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** sign = MD5(values in wire order except app_id/timestamp/sign + timestamp + APP_SECRET) */
    private String checkSignature(Map<String, String> p) {
        if (mAppSecret == null) return null;
        String timestamp = p.get("timestamp"), sign = p.get("sign");
        if (timestamp == null || sign == null) return "request not signed";
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (!k.equals("app_id") && !k.equals("timestamp") && !k.equals("sign")) plain.append(e.getValue());
        }
        plain.append(timestamp).append(mAppSecret);
        if (!md5(plain.toString()).equalsIgnoreCase(sign)) return "wrong signature";
        try {
            if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) > KSignatureWindowSeconds)
                return "signature timeout";
        } catch (NumberFormatException e) {
            return "bad timestamp";
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // The paths; called with this locked

    private Object answer(String aRoute, Map<String, String> p, String aHost) {
        switch (aRoute) {
            case "/game/install": {
                mInstalls.add(p);
                return ok();
            }
            case "/game/init": {
                JsonObject o = ok();
                o.addProperty("reward_types", mRewardTypes);
                return o;
            }
            case "/member": {
                String t = p.get("token");
                if (t != null && mRevokedTokens.containsKey(t))
                    return error(TError.KErrGeneral.Number(), KPasswordChanged, "Your password was changed, please log in again");
                Account a = t == null ? null : mTokens.get(t);
                return a == null ? error(TError.KErrAccessDenied.Number(), "Session expired, please log in again")
                        : member(a, t, false);
            }
            case "/member/auth": {
                Account a = mAccounts.get(lower(p.get("username")));
                if (a == null) return error(TError.KErrNotFound.Number(), "Username is not registered");
                if (!a.password.equals(p.get("password")))
                    return error(TError.KErrAccessDenied.Number(), "Wrong username or password");
                return member(a, issueToken(a), false);
            }
            case "/member/facebook":
            case "/member/googleplus":
            case "/member/line":
                return socialLogin(aRoute.substring("/member/".length()), p.get("access_token"));
            case "/member/register":
                return register(p);
            case "/member/credentials/update":
                return updateCredentials(p);
            case "/member/forgotpassword":
                return forgotPassword(p);
            case "/member/getSecretQuestion": {
                JsonObject o = ok();
                JsonObject q = new JsonObject();
                for (Map.Entry<String, String> e : mQuestions.entrySet()) q.addProperty(e.getKey(), e.getValue());
                o.add("member", q);
                return o;
            }
            case "/member/bindFacebook":
                return bindFacebook(p);
            case "/game/server/list":
                return serverList(p);
            case "/game/server/login":
                return serverLogin(p);
            case "/game/client/update": {
                int version = parseInt(p.get("version"), 0);
                if (mLatestVersion == null || mLatestVersion.get("version").getAsInt() <= version)
                    return error(TError.KErrNotFound.Number(), "No update");
                JsonObject o = ok();
                o.add("info", mLatestVersion.deepCopy());
                return o;
            }
            case "/game/reward":
                return notifyReward(p);
            case "/game/checkReward":
            case "/game/checkReward/success":
                return checkReward(p, aRoute.endsWith("/success"));
            case "/member/invite/init":
                return inviteInit(p, aHost);
            case "/member/invite/execute":
                return inviteExecute(p);
            case "/cashout/operators":
            case "/cashout/execute":
                return cashOut(p, aRoute.endsWith("/execute"));
            case "/billing/product/channels":
            case "/billing/rates":
            case "/billing/topup/init":
            case "/billing/topup/express":
                return billing(aRoute, p);
            case "/member/profile":
            case "/member/support":
            case "/member/topupHistory":
            case "/game/eula":
                return page(aRoute, p);
            default:
                return error(TError.KErrNotFound.Number(), "no such path: " + aRoute);
        }
    }

    private Object socialLogin(String aSource, String aAccessToken) {
        if (aAccessToken == null || aAccessToken.isEmpty())
            return error(TError.KErrAccessDenied.Number(), "Invalid " + aSource + " access token");
        String userId = socialUserId(aAccessToken);
        Account a = mSocial.get(aSource + ":" + userId);
        boolean created = a == null;
        if (created) {
            String username = aSource + "_" + userId;
            // a first LINE sign-in is a temporary guest (see isGuest) until it completes registration
            a = newAccount(username, null, username + "@" + ("line".equals(aSource) ? username + ".com" : "users.example"));
            mSocial.put(aSource + ":" + userId, a);
        }
        return member(a, issueToken(a), created);
    }

    /**
     * Any non-empty token is taken as proof (this backend can't ask Facebook, Google or LINE). The
     * user id is what follows "-token-" in the social stand-ins' tokens ("fb-test-token-<userId>"),
     * otherwise a digest of the token, so the same user always gets the same account.
     */
    private static String socialUserId(String aAccessToken) {
        int at = aAccessToken.lastIndexOf("-token-");
        String id = at >= 0 && at + 7 < aAccessToken.length() ? aAccessToken.substring(at + 7) : md5(aAccessToken).substring(0, 12);
        return id.replaceAll("[^A-Za-z0-9]", "_");
    }

    private Object register(Map<String, String> p) {
        String username = p.get("username"), password = p.get("password"), email = p.get("email");
        JsonObject refused = checkCredentials(username, password, email, null);
        if (refused != null) return refused;
        Account a = newAccount(username, password, email);
        return member(a, issueToken(a), true);
    }

    private Object updateCredentials(Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        boolean changePassword = !"false".equals(p.get("change_password"));
        String username = p.get("username"), email = p.get("email");
        String password = changePassword ? p.get("password") : a.password;
        JsonObject refused = checkCredentials(username, password, email, a);
        if (refused != null) return refused;
        mAccounts.remove(a.username.toLowerCase());
        a.username = username;
        a.fullname = username;
        a.email = email;
        mAccounts.put(username.toLowerCase(), a);
        if (changePassword && !password.equals(a.password)) {
            a.password = password;
            revokeTokens(a, p.get("token"));
        }
        return member(a, p.get("token"), false);
    }

    private JsonObject checkCredentials(String aUsername, String aPassword, String aEmail, Account aSelf) {
        if (aUsername == null || aUsername.length() < 4 || aPassword == null || aPassword.length() < 6)
            return error(KTooShort, "Username must have 4 characters or more, password 6 or more");
        if (aUsername.length() > 20 || aPassword.length() > 32)
            return error(KTooLong, "Username may have 20 characters at most, password 32");
        if (!aUsername.matches("[A-Za-z0-9_]+") || aEmail == null || !aEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return error(KNotAllowed, "Username or e-mail holds characters that are not allowed");
        Account other = mAccounts.get(aUsername.toLowerCase());
        if (other != null && other != aSelf)
            return error(TError.KErrAlreadyExists.Number(), "Username already exists");
        for (Account b : mAccounts.values())
            if (b != aSelf && b.email.equalsIgnoreCase(aEmail))
                return error(KEmailUsed, "E-mail is already used");
        return null;
    }

    private Object forgotPassword(Map<String, String> p) {
        Account a = null;
        for (Account b : mAccounts.values()) if (b.email.equalsIgnoreCase(p.get("email"))) a = b;
        if (a == null) return error(TError.KErrNotFound.Number(), "E-mail is not registered");
        if (a.questionId != null) {
            if (p.get("question_id") == null || p.get("question_answer") == null)
                return error(TError.KErrAccessDenied.Number(), "Answer your secret question");
            if (!a.questionId.equals(p.get("question_id")) || !a.answer.trim().equalsIgnoreCase(p.get("question_answer").trim()))
                return error(TError.KErrGeneral.Number(), "The answer to the secret question is wrong");
        }
        a.password = randomText(10);
        revokeTokens(a, null);
        mOutbox.put(a.email.toLowerCase(), "Your new password for " + a.username + " is " + a.password);
        return ok();
    }

    private Object bindFacebook(Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        String fb = p.get("access_token");
        if (fb == null || fb.isEmpty() || "null".equals(fb)) return error(TError.KErrAccessDenied.Number(), "Invalid facebook access token");
        String key = "facebook:" + socialUserId(fb);
        Account bound = mSocial.get(key);
        if (bound != null && bound != a) return error(TError.KErrAlreadyExists.Number(), "This Facebook account is already used");
        mSocial.put(key, a);
        if (isGuest(a)) a.email = "facebook_" + socialUserId(fb) + "@users.example";
        return member(a, p.get("token"), false);
    }

    private Object serverList(Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        if (mServers.isEmpty()) return error(TError.KErrNotFound.Number(), "No server available");
        JsonObject servers = new JsonObject();
        Server last = findServer(a.lastServerId);
        servers.add("last", last == null ? JsonNull.INSTANCE : server(last));
        Server recommended = null;
        for (Server s : mServers) if (!s.maintenance && (recommended == null || s.number > recommended.number)) recommended = s;
        servers.add("recommended", recommended == null ? JsonNull.INSTANCE : server(recommended));
        JsonArray list = new JsonArray();
        for (Server s : mServers) list.add(server(s));
        servers.add("list", list);
        JsonObject o = ok();
        o.add("servers", servers);
        return o;
    }

    private Object serverLogin(Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        Server s = findServer(parseLong(p.get("server_id"), -1));
        if (s == null) return error(TError.KErrNotFound.Number(), "No such server");
        if (s.maintenance) return error(TError.KErrNotReady.Number(), "Server is under maintenance");
        a.lastServerId = s.serverId;
        a.charId = p.get("char_id");
        a.charName = p.get("char_name");
        a.charLevel = parseLong(p.get("char_level"), 0);
        return ok();
    }

    private Object notifyReward(Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        String type = p.get("type");
        if (type == null || !(("," + mRewardTypes + ",").contains("," + type.toLowerCase() + ",")))
            return error(TError.KErrNotFound.Number(), "No such reward");
        String key = a.id + "|" + type + "|" + p.get("char_id");
        if (mRewarded.contains(key)) return error(TError.KErrAlreadyExists.Number(), "Reward already given");
        mRewarded.add(key);
        JsonObject o = ok();
        o.addProperty("reward_message", "The " + type + " reward has been sent to your character");
        return o;
    }

    private Object checkReward(Map<String, String> p, boolean aSuccess) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        for (Reward r : mRewards) {
            if (r.account != a || r.claimed || !r.type.equalsIgnoreCase(p.get("type"))) continue;
            if (aSuccess) {
                if (!r.id.equals(p.get("reward_id"))) continue;
                r.claimed = true;
                return ok();
            }
            JsonObject reward = new JsonObject();
            reward.addProperty("reward_id", r.id);
            reward.addProperty("reward_code", r.code);
            reward.addProperty("reward_message", r.message);
            JsonObject o = ok();
            o.add("reward", reward);
            return o;
        }
        return error(TError.KErrNotFound.Number(), "No reward");
    }

    private Object inviteInit(Map<String, String> p, String aHost) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        String code = "INV" + a.id;
        mInviteCodes.put(code, a);
        JsonObject o = ok();
        o.addProperty("promotion_message", a.fullname + " invites you to play. Use code " + code);
        o.addProperty("app_link_url", "http://" + aHost + "/invite?referral=" + code);
        o.addProperty("preview_image_url", "http://" + aHost + "/images/invite.png");
        o.addProperty("promo_code", code);
        return o;
    }

    private Object inviteExecute(Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        Account inviter = mInviteCodes.get(p.get("inviter_id"));
        if (inviter == null) return error(TError.KErrNotFound.Number(), TError.KErrNotFound.Number(), "Unknown invite code");
        if (inviter == a) return error(TError.KErrArgument.Number(), TError.KErrArgument.Number(), "You can't invite yourself");
        if (mInvitedBy.containsKey(a)) return error(TError.KErrAlreadyExists.Number(), TError.KErrAlreadyExists.Number(), "Invite already counted");
        mInvitedBy.put(a, inviter);
        return ok();
    }

    private Object cashOut(Map<String, String> p, boolean aExecute) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        String phone = p.get("phone");
        if (phone == null || !phone.matches("[0-9]{6,12}")) return error(TError.KErrArgument.Number(), "Wrong phone number");
        if (!aExecute) {
            JsonObject o = ok();
            o.add("operators", mOperators.deepCopy());
            return o;
        }
        for (JsonElement op : mOperators)
            for (JsonElement n : op.getAsJsonObject().getAsJsonArray("nominals"))
                if (n.getAsJsonObject().get("sku").getAsString().equals(p.get("sku"))) {
                    mCashOuts.add(a.username + " " + p.get("dialing_code") + phone + " " + p.get("sku") + " server " + p.get("server_id"));
                    return ok();
                }
        return error(TError.KErrNotFound.Number(), "No such cash-out option");
    }

    private Object billing(String aRoute, Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        if (a == null) return error(TError.KErrAccessDenied.Number(), "Session expired, please log in again");
        JsonObject o = ok();
        switch (aRoute) {
            case "/billing/product/channels": {
                o.add("channels", mChannels.deepCopy());
                return o;
            }
            case "/billing/rates": {
                JsonArray rates = new JsonArray();
                for (JsonElement r : mRates)
                    if (p.get("sku") == null || p.get("sku").isEmpty() || r.getAsJsonObject().get("sku").getAsString().equals(p.get("sku"))) rates.add(r);
                o.add("rates", rates);
                return o;
            }
            case "/billing/topup/init": {
                JsonObject rate = null;
                for (JsonElement r : mRates)
                    if (r.getAsJsonObject().get("id").getAsString().equals(p.get("rate_id"))) rate = r.getAsJsonObject();
                if (rate == null) return error(TError.KErrNotFound.Number(), "No such rate");
                Topup t = new Topup();
                t.txnId = "TX" + (mNextTxn++);
                t.account = a;
                t.serverId = parseLong(p.get("server_id"), -1);
                t.rate = rate;
                mTopups.put(t.txnId, t);
                o.addProperty("txn_id", t.txnId);
                return o;
            }
            default: {   // express: credit the Google Play purchase named in reference
                Topup t = mTopups.get(p.get("txn_id"));
                if (t == null || t.account != a) return error(TError.KErrNotFound.Number(), "Transaction not found");
                if (t.credited) return error(KAlreadyCredited, "Transaction already credited");
                String reference = p.get("reference");
                String sku = t.rate.get("sku").getAsString();
                if (reference == null || !reference.startsWith(sku + "|"))
                    return error(TError.KErrArgument.Number(), "Purchase does not match the transaction");
                t.reference = reference;
                t.credited = true;
                a.wallet += t.rate.get("ingame_value").getAsInt();
                JsonObject result = new JsonObject();
                result.addProperty("txn_id", t.txnId);
                result.addProperty("sku", sku);
                result.addProperty("point_amount", t.rate.get("ingame_value").getAsInt());
                o.add("result", result);
                return o;
            }
        }
    }

    private String page(String aRoute, Map<String, String> p) {
        Account a = mTokens.get(p.get("token"));
        StringBuilder b = new StringBuilder("<html><body><h1>").append(aRoute.substring(aRoute.lastIndexOf('/') + 1)).append("</h1>");
        if (aRoute.equals("/game/eula")) {
            b.append("<p>End-user licence agreement of product ").append(p.get("product_id")).append(".</p>");
        } else if (a == null && !aRoute.equals("/member/support")) {
            b.append("<p>Please log in.</p>");
        } else if (aRoute.equals("/member/profile")) {
            b.append("<p>").append(a.username).append(" &lt;").append(a.email).append("&gt;, wallet ").append(a.wallet).append("</p>");
        } else if (aRoute.equals("/member/topupHistory")) {
            for (Topup t : mTopups.values())
                if (t.account == a) b.append("<p>").append(t.txnId).append(' ').append(t.rate.get("title").getAsString())
                        .append(t.credited ? " credited" : " pending").append("</p>");
        } else {
            b.append("<p>Contact support").append(a == null ? "" : " as " + a.username).append(".</p>");
        }
        return b.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private Account newAccount(String aUsername, String aPassword, String aEmail) {
        Account a = new Account();
        a.id = mNextId++;
        a.username = aUsername;
        a.fullname = aUsername;
        a.password = aPassword != null ? aPassword : randomText(16);
        a.email = aEmail;
        a.registerTime = System.currentTimeMillis() / 1000;
        mAccounts.put(aUsername.toLowerCase(), a);
        return a;
    }

    /** a play-now guest is an account whose e-mail is <username>@<username>.com, as the SDK tells it */
    private static boolean isGuest(Account a) {
        return a.email.equalsIgnoreCase(a.username + "@" + a.username + ".com");
    }

    private String issueToken(Account a) {
        String token = (isGuest(a) ? "PN" : "MT") + randomHex(24);
        mTokens.put(token, a);
        return token;
    }

    private void revokeTokens(Account a, String aKeep) {
        mTokens.entrySet().removeIf(e -> {
            if (e.getValue() != a || e.getKey().equals(aKeep)) return false;
            mRevokedTokens.put(e.getKey(), a);
            return true;
        });
    }

    private Server findServer(long aServerId) {
        for (Server s : mServers) if (s.serverId == aServerId) return s;
        return null;
    }

    private static JsonObject server(Server s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("server_id", s.serverId);
        o.addProperty("number", s.number);
        o.addProperty("name", s.name);
        o.addProperty("is_maintenance", s.maintenance ? 1 : 0);
        o.addProperty("address", "game" + s.number + ".servers.example");
        o.addProperty("version", 1);
        return o;
    }

    private static JsonObject member(Account a, String aToken, boolean aNew) {
        JsonObject m = new JsonObject();
        m.addProperty("id", a.id);
        m.addProperty("username", a.username);
        m.addProperty("fullname", a.fullname);
        m.addProperty("token", aToken);
        m.addProperty("vip", a.vip);
        m.addProperty("register_time", a.registerTime);
        m.addProperty("is_register", aNew);
        m.addProperty("wallet", a.wallet);
        m.addProperty("email", a.email);
        m.addProperty("picture_url", a.pictureUrl);
        JsonObject o = ok();
        o.add("member", m);
        return o;
    }

    private static JsonObject rate(long aId, String aTitle, int aAmount, String aCurrency, String aSku, int aValue) {
        JsonObject o = new JsonObject();
        o.addProperty("id", aId);
        o.addProperty("title", aTitle);
        o.addProperty("amount", aAmount);
        o.addProperty("currency", aCurrency);
        o.addProperty("sku", aSku);
        o.addProperty("ingame_value", aValue);
        return o;
    }

    private static JsonObject nominal(String aId, String aRateId, long aAmount, long aValue, String aSku, String aLabel) {
        JsonObject o = new JsonObject();
        o.addProperty("cashout_product_id", aId);
        o.addProperty("rate_id", aRateId);
        o.addProperty("currency", "IDR");
        o.addProperty("amount", aAmount);
        o.addProperty("in_game_value", aValue);
        o.addProperty("in_game_currency", "gold");
        o.addProperty("sku", aSku);
        o.addProperty("label", aLabel);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("error", TError.KErrNone.Number());
        return o;
    }

    private static JsonObject error(int aError, String aMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("error", aError);
        o.addProperty("message", aMessage);
        return o;
    }

    private static JsonObject error(int aError, int aAdditional, String aMessage) {
        JsonObject o = error(aError, aMessage);
        o.addProperty("additional_error_code", aAdditional);
        return o;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private static long parseLong(String s, long aDefault) {
        try { return Long.parseLong(s); } catch (Exception e) { return aDefault; }
    }

    private static int parseInt(String s, int aDefault) {
        try { return Integer.parseInt(s); } catch (Exception e) { return aDefault; }
    }

    private String randomText(int aLength) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < aLength; i++) b.append(chars.charAt(mRandom.nextInt(chars.length())));
        return b.toString();
    }

    private String randomHex(int aLength) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < aLength; i++) b.append(Character.forDigit(mRandom.nextInt(16), 16));
        return b.toString();
    }

    static String md5(String aText) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", x & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
