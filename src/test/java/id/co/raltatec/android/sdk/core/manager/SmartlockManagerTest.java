package id.co.raltatec.android.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen stores the logged-in account in Smart Lock; SmartlockManager deletes it. */
@RunWith(RobolectricTestRunner.class)
public class SmartlockManagerTest extends SdkTestSupport {
    private final List<String> mCalls = new ArrayList<>();
    private final SmartlockManagerListener mRecorder = new SmartlockManagerListener() {
        public void onCredentialStored(TError aError, Credential aCredential) {
            mCalls.add("stored " + aError);
        }

        public void onCredentialDeleted(TError aError, Credential aCredential) {
            mCalls.add("deleted " + aError);
        }

        public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
            mCalls.add("retrieved " + aError + (aCredential == null ? "" : " " + aCredential.getId() + " " + aCredential.getPassword()));
        }
    };

    @Before
    public void carolsAccount() {
        mBackend.addAccount("carol_03", "secret!3", "carol@mail.example");
    }

    /** logs in on the welcome screen; returns the finished screen */
    private Activity logInScreen() throws Exception {
        sdk().login();
        Activity screen = screen(1);
        logInOn(screen, "carol_03", "secret!3");
        idle();
        return screen;
    }

    /** what SmartlockManager reads back from Smart Lock without a picker (code 18: no login) */
    private String retrieve(Activity aScreen) {
        SmartlockManager.getInstance(aScreen, mRecorder).retrieveSmartlockCredentials(true, 18);
        idle();
        String calls = mCalls.toString();
        mCalls.clear();
        return calls;
    }

    @Test
    public void loginStoresCredentialThenDeleteRemovesIt() throws Exception {
        installPlayServices();
        startUp();
        Activity screen = logInScreen();
        String token = SharedPreferencesManager.getInstance(mGame).loadMgToken();
        assertEquals("one welcome: the screen finished once", 1, ShadowToast.shownToastCount());
        assertEquals("[retrieved KErrNone carol_03 " + token + "]", retrieve(screen));

        SmartlockManager manager = SmartlockManager.getInstance(screen, mRecorder);
        manager.deleteSmartLockCredential("carol_03", token, null, null);
        manager.deleteSmartLockCredential("carol_03", token, null, null); // gone: KErrGeneral
        manager.deleteSmartLockCredential("carol_03", "", null, null); // no password: KErrNotReady at once
        idle();
        assertEquals("[deleted KErrNotReady, deleted KErrNone, deleted KErrGeneral]", mCalls.toString());
        mCalls.clear();
        assertEquals("[retrieved KErrNotFound]", retrieve(screen));
    }

    @Test
    public void smartLockFailuresStillFinishLogin() throws Exception {
        startUp();
        // Play services missing: SmartLock unavailable, the login still ends with the member.
        assertEquals("carol_03", RaltatecAndroidSdk.IntentToMember(shadowOf(logInScreen()).getResultIntent()).getUsername());
        // Play services too old for the client (SmartLock's own minimum is lower): connecting fails.
        installPlayServices(9000000);
        Activity screen = logInScreen();
        assertEquals("one welcome per login", 2, ShadowToast.shownToastCount());
        // Once connected (here while connecting), nothing was stored.
        installPlayServices();
        assertEquals("[retrieved KErrNotFound]", retrieve(screen));
    }
}
