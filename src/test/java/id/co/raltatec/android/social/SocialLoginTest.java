package id.co.raltatec.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.PlayServicesOnDevice;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private Activity mHost;
    private final List<List<Object>> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void assertLastCall(Object... aExpected) {
        assertEquals(Arrays.asList(aExpected), mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void facebookLoginReachesObserverWithTokenRefreshesItAndReportsCancel() throws Exception {
        String token = FacebookActivity.TOKEN_PREFIX + FacebookActivity.TEST_USER_ID;
        NFbUtils.Logout(mHost);
        NFbUtils.Login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        ShadowActivity.IntentForResult login = shadowOf(mHost).getNextStartedActivityForResult();
        StandInScreen screen = StandInScreen.run(login.intent, false);
        NFbUtils.onActivityResult(login.requestCode, screen.resultCode, screen.data);
        assertLastCall(TError.KErrNone, token);
        assertEquals(token, NFbUtils.getAccessToken(mHost));

        // A live token is refreshed without a login screen.
        NFbUtils.Login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mHost).getNextStartedActivityForResult());
        assertEquals(2, mCalls.size());
        assertLastCall(TError.KErrNone, token);

        // After logout the user backs out of the login screen.
        NFbUtils.Logout(mHost);
        assertEquals("", NFbUtils.getAccessToken(mHost));
        NFbUtils.Login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        login = shadowOf(mHost).getNextStartedActivityForResult();
        screen = StandInScreen.run(login.intent, true);
        NFbUtils.onActivityResult(login.requestCode, screen.resultCode, screen.data);
        assertLastCall(TError.KErrCancel, null);
    }

    @Test
    public void googlePlusLoginSignsInThroughResolutionAndReachesObserverWithToken() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = PlayServicesOnDevice.PACKAGE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.setLongVersionCode(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(mHost.getPackageManager()).installPackage(gms);

        NGpUtils.login(mHost, (e, t) -> mCalls.add(Arrays.asList(e, t)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NGpUtils.RC_SIGN_IN, shadowOf(mHost).getLastIntentSenderRequest().requestCode);
        StandInScreen screen = StandInScreen.run(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), false);
        assertEquals(Activity.RESULT_OK, screen.resultCode);
        // What the host does with RESULT_OK for RC_SIGN_IN (AccountManager.onActivityResult).
        NGpUtils.reconnect();
        for (int i = 0; i < 500 && mCalls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertLastCall(TError.KErrNone, GoogleAuthUtil.TOKEN_PREFIX + PlayServicesOnDevice.TEST_ACCOUNT);
        assertTrue(NGpUtils.isLoggedIn());
    }

    @Test
    public void lineLoginReachesObserverWithTokenAndReportsCancel() throws Exception {
        NLineFreeUtils.Login(mHost, "1234567890", 30, (e, m, t) -> mCalls.add(Arrays.asList(e, m, t)));
        ShadowActivity.IntentForResult login = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(30, login.requestCode);
        StandInScreen screen = StandInScreen.run(login.intent, false);
        NLineFreeUtils.onActivityResult(31, screen.resultCode, screen.data);
        assertTrue(mCalls.isEmpty());
        NLineFreeUtils.onActivityResult(30, screen.resultCode, screen.data);
        assertLastCall(TError.KErrNone, "", LineAuthenticationActivity.TOKEN_PREFIX + LineAuthenticationActivity.TEST_USER_ID);

        NLineFreeUtils.Login(mHost, "1234567890", 30, (e, m, t) -> mCalls.add(Arrays.asList(e, m, t)));
        screen = StandInScreen.run(shadowOf(mHost).getNextStartedActivityForResult().intent, true);
        NLineFreeUtils.onActivityResult(30, screen.resultCode, screen.data);
        assertLastCall(TError.KErrCancel, "", null);
    }
}
