/*
 * Exercises the SDK's session operations against the backend that SdkTestSupport starts. Each test
 * seeds accounts, calls startUp and drives screens or callbacks as a player would. Results come
 * back either as finished-screen Intents read with IntentToMember, or through callbacks collected
 * in lists and awaited with waitFor. The backend's lastParams shows what the SDK sent. The stored
 * token is read from SharedPreferencesManager, and the tests expect it to be empty after logout or
 * an account switch.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.resources.R;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session jobs: automatic login, authenticate, switch account, logout, verifying a guest. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkTestSupport {

    /**
     * The token the SDK keeps for the signed-in member. Tests compare it with the member's token,
     * and with the empty string once the session has ended.
     */
    private String storedToken() {
        return SharedPreferencesManager.getInstance(mGame).loadMgToken();
    }

    @Test
    public void automaticLoginUsesTheStoredToken() throws Exception {
        mBackend.addAccount("dave_4", "dave-pw", "dave@mail.example");
        startUp();
        SMember first = RaltatecAndroidSdk.IntentToMember(logIn("dave_4", "dave-pw"));
        // automaticLogin opens a screen with request code 1. The /member request carrying the
        // first login's token shows the stored token was reused without asking for credentials.
        sdk().automaticLogin(false, null);
        SMember again = RaltatecAndroidSdk.IntentToMember(result(screen(1), Activity.RESULT_OK));
        assertEquals(first.getToken(), mBackend.lastParams("/member").get("token"));
        assertEquals(first.getId(), again.getId());
    }

    @Test
    public void authenticateReportsTheMemberOrRefusal() throws Exception {
        mBackend.addAccount("erin_5", "erin-pw", "erin@mail.example");
        startUp();
        List<Object[]> calls = new ArrayList<>();
        sdk().authenticate((error, message, member) -> calls.add(new Object[] {error, member}));
        // Before any login there is no session, so the first callback must carry KErrAccessDenied.
        waitFor(() -> calls.size() == 1);
        assertEquals(TError.KErrAccessDenied, calls.get(0)[0]);

        long id = RaltatecAndroidSdk.IntentToMember(logIn("erin_5", "erin-pw")).getId();
        sdk().authenticate((error, message, member) -> calls.add(new Object[] {error, member}));
        waitFor(() -> calls.size() == 2);
        assertEquals(TError.KErrNone, calls.get(1)[0]);
        assertEquals(id, ((SMember) calls.get(1)[1]).getId());
    }

    @Test
    public void authenticateSavesTheProfilePictureAndAnswersOnce() throws Exception {
        mBackend.addAccount("jo_10", "jo-pw-1", "jo@mail.example");
        // the host has dots, the picture's name none
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 4x4 PNG is served, so the SDK gets valid image bytes to save.
        mBackend.setPicture("jo_10", "http://api.bluefield.example/pictures/jo", png.toByteArray());
        startUp();
        logIn("jo_10", "jo-pw-1");
        // Deleting any file named jo first means the file check in waitFor passes only once this
        // authenticate call has saved the picture, named after the last segment of its URL.
        mGame.deleteFile("jo");
        List<SMember> calls = new ArrayList<>();
        sdk().authenticate((error, message, member) -> calls.add(member));
        waitFor(() -> calls.size() == 1 && SdkUtils.isFileExist(mGame, "jo"));

        // a picture that can't be fetched leaves the answer given alone
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        mBackend.setPicture("jo_10", "http://127.0.0.1:" + closed.getLocalPort() + "/jo2.png", new byte[] {1});
        sdk().authenticate((error, message, member) -> calls.add(member));
        waitFor(() -> calls.size() == 2);
        // settle leaves time for a late extra answer, so the size check below shows the failed
        // fetch added no second callback.
        settle();
        assertEquals(2, calls.size());
        assertEquals("jo_10", calls.get(1).getUsername());
    }

    @Test
    public void switchAccountLogsOutThenInAsAnother() throws Exception {
        mBackend.addAccount("fay_6", "fay-pw-1", "fay@mail.example");
        mBackend.addAccount("gus_7", "gus-pw-1", "gus@mail.example");
        startUp();
        logIn("fay_6", "fay-pw-1");
        sdk().switchAccount();
        // switchAccount asks for confirmation first. Pressing OK clears the stored token, and the
        // welcome screen opens with request code 4 for the next login.
        press(mGame, "ConfirmDialogFragment", R.id.btnOk);
        assertEquals("", storedToken());
        SMember member = RaltatecAndroidSdk.IntentToMember(logInOn(screen(4), "gus_7", "gus-pw-1"));
        assertEquals("gus_7", member.getUsername());
        assertEquals(member.getToken(), storedToken());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        mBackend.addAccount("hal_8", "hal-pw-1", "hal@mail.example");
        startUp();
        logIn("hal_8", "hal-pw-1");
        boolean[] answer = new boolean[1];
        // The callback writes into a one-element array because a lambda cannot assign a local
        // variable.
        sdk().logout(isLogout -> answer[0] = isLogout);
        press(mGame, "ConfirmDialogFragment", R.id.btnOk);
        assertTrue(answer[0]);
        assertEquals("", storedToken());
        boolean[] valid = {true};
        // valid starts as true, so the assertion passes only if the callback reports false.
        sdk().isAuthenticationValid(ok -> valid[0] = ok);
        assertFalse(valid[0]);
    }

    @Test
    public void verifyingAGuestGivesItCredentials() throws Exception {
        startUp();
        String guestToken = RaltatecAndroidSdk.IntentToMember(playNow()).getToken();
        // For a guest, verifyGuestAccount returns true and starts the verify screen with request
        // code 5.
        assertTrue(sdk().verifyGuestAccount());
        Activity screen = screen(5);
        press(screen, "VerifyDialogFragment", R.id.btnVerifyEmailAndPassword);
        register(screen, "ivy_09", "ivy-pw-1", "ivy@mail.example");
        SMember member = RaltatecAndroidSdk.IntentToMember(result(screen, Activity.RESULT_OK));
        // The credentials update must carry the guest's token, so credentials are added to the
        // guest account itself rather than to a newly registered one.
        assertEquals(guestToken, mBackend.lastParams("/member/credentials/update").get("token"));
        assertEquals("ivy_09", member.getUsername());
        assertFalse(member.isTemporaryGuest());
        assertFalse(sdk().isGuestAccount());
        // Logging in with the new name and password shows the backend stored the credentials.
        assertEquals("ivy_09", RaltatecAndroidSdk.IntentToMember(logIn("ivy_09", "ivy-pw-1")).getUsername());
    }
}
