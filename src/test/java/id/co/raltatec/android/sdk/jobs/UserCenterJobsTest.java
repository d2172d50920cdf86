/*
 * Tests the user-center activity, the signed web pages and the about dialog, each reached from the
 * game activity mGame. Each job starts a new activity from mGame. The tests read that intent from
 * mGame's shadow and open it themselves, so the later checks apply to the new screen, not to
 * mGame. The page helper returns either the body fetched from the signed URL the web view loaded,
 * or the status text shown when no web view appears. The last test makes no assertion: it passes
 * if signOut throws nothing after the user center has been destroyed.
 */
package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import id.co.raltatec.android.gameservices.GooglePlayGameServicesExecutor;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** displayUserCenter, the signed web pages and openAbout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest extends SdkTestSupport {

    @Test
    public void userCenterShowsTheMemberInItsDrawerAndItsButtonsReachTheirCalls() throws Exception {
        sdk().displayUserCenter();
        // Before signIn there is no token, and nothing is started.
        assertNull("no token, no user center", shadowOf(mGame).getNextStartedActivity());

        signIn("player8");
        sdk().displayUserCenter("c1");
        Intent started = shadowOf(mGame).getNextStartedActivity();
        // The character id given to displayUserCenter travels as an intent extra.
        assertEquals("c1", started.getStringExtra("id.co.raltatec.android.sdk.usercenter.characterId"));
        RaltatecUserCenterActivity center = (RaltatecUserCenterActivity) open(started);
        UserCenterFragment menu = (UserCenterFragment) center.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawer = center.findViewById(R.id.drawer_layout);
        // The drawer is open as soon as the center starts, showing the member's name and an ID
        // line.
        assertTrue(drawer.isDrawerOpen(menu.getView()));
        assertEquals("player8", ((TextView) menu.getView().findViewById(R.id.txtWelcomeLabel)).getText().toString());
        assertEquals("ID: player8", ((TextView) menu.getView().findViewById(R.id.txtUsernameValue)).getText().toString());

        // The version name is set on the package-manager shadow, so the about dialog's game
        // version has a known value. The SDK version line is checked separately.
        shadowOf(center.getPackageManager()).getInternalMutablePackageInfo(center.getPackageName()).versionName = "1.4.2";
        menu.getView().findViewById(R.id.btnAbout).performClick();
        AboutDialogFragment about = dialog(center, AboutDialogFragment.class);
        assertEquals("SDK version 2.10.3", text(about, R.id.txtSdkVersion));
        assertEquals("Game version 1.4.2", text(about, R.id.txtGameVersion));

        menu.getView().findViewById(R.id.btnDisplayUserProfile).performClick();
        // Each menu button starts a screen carrying its request code: 12 for the profile, 16 for
        // contact.
        assertEquals(12, shadowOf(center).getNextStartedActivity().getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));
        menu.getView().findViewById(R.id.btnContactUs).performClick();
        assertEquals(16, shadowOf(center).getNextStartedActivity().getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));

        center.onBackPressed();
        // Back closes the drawer, and after 30 frames the activity is finishing.
        frames(center, 30);
        assertTrue("closing the drawer ends the user center", center.isFinishing());
    }

    /**
     * Runs the screen the job started and fetches the signed URL its web view loaded from the
     * backend; without a web view, the status message shown instead.
     */
    private String page(Runnable aJob) throws Exception {
        aJob.run();
        Activity screen = open(shadowOf(mGame).getNextStartedActivity());
        WebViewDialogFragment web = dialog(screen, WebViewDialogFragment.class);
        // Returns early with the status label when the screen shows no web view, as for the
        // profile without a login.
        if (web == null) return text(dialog(screen, StatusDialogFragment.class), R.id.txtLabel);
        String url = shadowOf((WebView) view(web, R.id.wvTopupOther)).getLastLoadedUrl();
        // The sign query parameter must be 32 characters long. The assertion message is the full
        // URL, so a failure shows it.
        assertTrue(url, Uri.parse(url).getQueryParameter("sign").length() == 32);
        // The URL is fetched again with a plain connection to read the page body the backend
        // served.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void profileSupportAndTopupHistoryOpenSignedPagesInTheWebView() throws Exception {
        // Signed out, the profile shows the invalid-login status, while contact support still
        // opens a generic page.
        assertEquals("Your login is not valid. Please log in again.", page(() -> sdk().displayUserProfile()));
        assertTrue(page(() -> sdk().displayContactSupport()).contains("<p>Contact support.</p>"));

        signIn("player8");
        assertTrue(page(() -> sdk().displayUserProfile()).contains("player8 &lt;player8@mail.example&gt;"));
        assertTrue(page(() -> sdk().displayContactSupport()).contains("Contact support as player8"));
        assertTrue(page(() -> sdk().displayTopupHistory()).contains("<h1>topupHistory</h1>"));
        // The top-up history page is the last backend request, fetched with GET.
        assertEquals("GET /member/topupHistory", mBackend.requests().get(mBackend.requests().size() - 1));
    }

    @Test
    public void aGamesSignOutAfterTheUserCenterClosedIsIgnored() throws Exception {
        // The games APP_ID is set before signIn. The center then runs setup, pause, stop and
        // destroy before signOut is called.
        addGameSettings("com.google.android.gms.games.APP_ID", "123456789");
        signIn("player9");
        sdk().displayUserCenter("c1");
        Robolectric.buildActivity(RaltatecUserCenterActivity.class, shadowOf(mGame).getNextStartedActivity())
                .setup().pause().stop().destroy();
        GooglePlayGameServicesExecutor.getInstance(mGame).signOut();
    }
}
