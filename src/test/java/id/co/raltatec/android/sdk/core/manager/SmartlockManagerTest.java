package id.co.raltatec.android.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsApi;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.social.StandInScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The Smart Lock stand-in keeps what is saved for the whole process: each test starts and ends with nothing saved. */
    @Before
    @After
    public void forgetSavedCredentials() throws Exception {
        Field saved = CredentialsApi.class.getDeclaredField("mSaved");
        saved.setAccessible(true);
        ((Map<?, ?>) saved.get(Auth.CredentialsApi)).clear();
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

    @Test
    public void credentialStoredBeforeConnectingIsSavedOnce() {
        installPlayServices();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmartlockManager manager = SmartlockManager.getInstance(host, mRecorder);
        manager.storeSmartlockCredential(new Credential.Builder("dave_04").setPassword("pass-4").build());
        idle();
        // The auto-managed client connects again as the screen starts again (back from a picker).
        manager.onConnected(null);
        idle();
        assertEquals("[stored KErrNone]", mCalls.toString());
        mCalls.clear();
        assertEquals("[retrieved KErrNone dave_04 pass-4]", retrieve(host));
    }

    @Test
    public void pickedCredentialAnswersTheRetrieveThatOpenedThePicker() throws Exception {
        installPlayServices();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmartlockManager manager = SmartlockManager.getInstance(host, mRecorder);
        manager.storeSmartlockCredential(null, "dave_04", "pass-4");
        idle();
        manager.storeSmartlockCredential(null, "erin_05", "pass-5");
        idle();
        mCalls.clear();
        // Two saved: retrieving before a store (code 18) opens the picker.
        manager.retrieveSmartlockCredentials(false, 18);
        StandInScreen picker = StandInScreen.answerIntentSender(host, false);
        // What the host does with every result (RaltatecWelcomeActivity.onActivityResult).
        manager.onActivityResult(picker.requestCode, picker.resultCode, picker.data);
        assertEquals("[retrieved KErrNone erin_05 pass-5]", mCalls.toString());
    }
}
