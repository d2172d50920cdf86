/*
 * Robolectric tests that drive the login helpers NFbUtils, NGpUtils and NLineFreeUtils through
 * their login screens and check what each one reports to its observer. Every observer lambda
 * appends its arguments as a list to mCalls. assertLastCall compares the latest report, and the
 * size of mCalls counts how many reports came. StandInScreen runs and answers the screens a helper
 * starts, and its result is passed back to the helper's onActivityResult as the host would. A
 * fresh host activity is built before every test.
 */
package id.co.raltatec.android.social;

import static id.co.raltatec.android.sdk.SdkTestSupport.idle;
import static id.co.raltatec.android.sdk.SdkTestSupport.installPlayServices;
import static id.co.raltatec.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PlayServicesOnDevice;
import com.google.android.gms.plus.Plus;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.social.facebook.NFbUtils;
import id.co.raltatec.android.social.gplus.NGpUtils;
import id.co.raltatec.android.social.line.NLineFreeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private Activity mHost;
    /**
     * Collects one entry per observer call. JUnit makes a new test instance for each test, so the
     * list starts empty every time.
     */
    private final List<List<Object>> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void assertLastCall(Object... aExpected) {
        // The varargs become the expected list, so nulls and mixed types are compared element by
        // element. With no call recorded, get(-1) throws instead of failing an assertion.
        assertEquals(Arrays.asList(aExpected), mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void facebookLoginReachesObserverWithTokenRefreshesItAndReportsCancel() throws Exception {
        // The expected token comes from the screen class's constants, matching what its screen
        // returns on success.
        String token = FacebookActivity.TOKEN_PREFIX + FacebookActivity.TEST_USER_ID;
        // Logging out first clears any stored token, so this Login must start the login screen.
        NFbUtils.Logout(mHost);
        NFbUtils.Login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        StandInScreen screen = StandInScreen.answerStartedForResult(mHost, false);
        // The screen's request code, result code and data go to the helper exactly as the host
        // activity would forward them.
        NFbUtils.onActivityResult(screen.requestCode, screen.resultCode, screen.data);
        assertLastCall(TError.KErrNone, token);
        assertEquals(token, NFbUtils.getAccessToken(mHost));

        // A live token is refreshed without a login screen.
        NFbUtils.Login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        // The refresh reports on its own, so the looper is run before anything is counted.
        idle();
        assertNull(shadowOf(mHost).getNextStartedActivityForResult());
        // Exactly two calls means the refresh reported once and started nothing.
        assertEquals(2, mCalls.size());
        assertLastCall(TError.KErrNone, token);

        // After logout the user backs out of the login screen.
        NFbUtils.Logout(mHost);
        // After logout the stored token reads as an empty string, not null.
        assertEquals("", NFbUtils.getAccessToken(mHost));
        NFbUtils.Login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        screen = StandInScreen.answerStartedForResult(mHost, true);
        NFbUtils.onActivityResult(screen.requestCode, screen.resultCode, screen.data);
        // Backing out of the screen reports KErrCancel with a null token.
        assertLastCall(TError.KErrCancel, null);
    }

    @Test
    public void googlePlusLoginSignsInThroughResolutionAndReachesObserverWithToken() throws Exception {
        installPlayServices();
        NGpUtils.login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        // This sign-in is started through an IntentSender (a resolution), not
        // startActivityForResult, so it is answered differently.
        StandInScreen screen = StandInScreen.answerIntentSender(mHost, false);
        assertEquals(NGpUtils.RC_SIGN_IN, screen.requestCode);
        assertEquals(Activity.RESULT_OK, screen.resultCode);
        // What the host does with RESULT_OK for RC_SIGN_IN (AccountManager.onActivityResult).
        NGpUtils.reconnect();
        // The token fetch after reconnect finishes off the main path, so waitFor polls until the
        // observer has run.
        waitFor(() -> !mCalls.isEmpty());
        assertLastCall(TError.KErrNone, GoogleAuthUtil.TOKEN_PREFIX + PlayServicesOnDevice.TEST_ACCOUNT);
        assertTrue(NGpUtils.isLoggedIn());
    }

    @Test
    public void googlePlusLoginAfterCancelledSignInShowsItsOwnFailure() throws Exception {
        installPlayServices();
        NGpUtils.login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        // The first sign-in is backed out, and the result code confirms that the screen was
        // cancelled.
        assertEquals(Activity.RESULT_CANCELED, StandInScreen.answerIntentSender(mHost, true).resultCode);
        // Play services too old by the next login: its error dialog is shown.
        installPlayServices(9000000);
        NGpUtils.login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        idle();
        // The shadow records dialogs shown through the host's showDialog by id. The last one shown
        // is the failure dialog of the second login.
        assertEquals(Integer.valueOf(0), shadowOf(mHost).getLastShownDialogId());
    }

    @Test
    public void googlePlusLoginWithoutATokenEndsLoggedOut() throws Exception {
        installPlayServices();
        // The test account is signed in ahead of time with the Plus API scope, so login can
        // connect without a resolution screen.
        PlayServicesOnDevice.signIn(mHost, PlayServicesOnDevice.TEST_ACCOUNT, Collections.singleton(Plus.API.getName()));
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTasks are queued in fetches instead of running, so the token fetch can be held back
        // until Play services has changed.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        GoogleApiClient client = NGpUtils.login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        idle();
        assertTrue(client.isConnected());
        installPlayServices(9000000);   // Play services can't give the token any more
        // Running the held fetch now, against the older services, makes it fail to get a token.
        fetches.forEach(Runnable::run);
        idle();
        assertFalse(client.isConnected());
        assertFalse(NGpUtils.isLoggedIn());
        // That failure disconnects the client and leaves the helper logged out, without any report
        // reaching the observer.
        assertTrue(mCalls.isEmpty());
    }

    @Test
    public void lineLoginReachesObserverWithTokenAndReportsCancel() throws Exception {
        // The caller chooses request code 30, and the started screen is checked to carry it.
        NLineFreeUtils.Login(mHost, "1234567890", 30, (e, m, t) -> mCalls.add(Arrays.asList(e, m, t)));
        StandInScreen screen = StandInScreen.answerStartedForResult(mHost, false);
        assertEquals(30, screen.requestCode);
        // A result under another request code (31) is ignored, so nothing reaches the observer.
        NLineFreeUtils.onActivityResult(31, screen.resultCode, screen.data);
        assertTrue(mCalls.isEmpty());
        NLineFreeUtils.onActivityResult(30, screen.resultCode, screen.data);
        // The second value the observer receives is empty both on success and on cancel.
        assertLastCall(TError.KErrNone, "", LineAuthenticationActivity.TOKEN_PREFIX + LineAuthenticationActivity.TEST_USER_ID);

        NLineFreeUtils.Login(mHost, "1234567890", 30, (e, m, t) -> mCalls.add(Arrays.asList(e, m, t)));
        screen = StandInScreen.answerStartedForResult(mHost, true);
        NLineFreeUtils.onActivityResult(30, screen.resultCode, screen.data);
        assertLastCall(TError.KErrCancel, "", null);
    }
}
