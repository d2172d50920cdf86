package id.co.raltatec.android.sdk.jobs;

import static id.co.raltatec.android.sdk.jobs.JobsStage.dialog;
import static id.co.raltatec.android.sdk.jobs.JobsStage.tap;
import static id.co.raltatec.android.sdk.jobs.JobsStage.view;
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

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.dialogfragment.AboutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** displayUserCenter, the signed web pages and openAbout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    private JobsStage mStage;

    @Before
    public void setUp() throws Exception {
        mStage = new JobsStage();
    }

    @After
    public void tearDown() throws Exception {
        mStage.close();
    }

    @Test
    public void userCenterShowsTheMemberInItsDrawerAndItsButtonsReachTheirCalls() throws Exception {
        mStage.sdk().displayUserCenter();
        assertNull("no token, no user center", shadowOf(mStage.game).getNextStartedActivity());

        mStage.signIn("player8");
        mStage.sdk().displayUserCenter("c1");
        Intent started = shadowOf(mStage.game).getNextStartedActivity();
        assertEquals("c1", started.getStringExtra("id.co.raltatec.android.sdk.usercenter.characterId"));
        RaltatecUserCenterActivity center = (RaltatecUserCenterActivity) JobsStage.run(started);
        UserCenterFragment menu = (UserCenterFragment) center.getSupportFragmentManager()
                .findFragmentById(ViewUtil.getId("navigation_drawer"));
        DrawerLayout drawer = center.findViewById(ViewUtil.getId("drawer_layout"));
        assertTrue(drawer.isDrawerOpen(menu.getView()));
        assertEquals("player8", ((TextView) menu.getView().findViewById(ViewUtil.getId("txtWelcomeLabel"))).getText().toString());
        assertEquals("ID: player8", ((TextView) menu.getView().findViewById(ViewUtil.getId("txtUsernameValue"))).getText().toString());

        shadowOf(center.getPackageManager()).getInternalMutablePackageInfo(center.getPackageName()).versionName = "1.4.2";
        menu.getView().findViewById(ViewUtil.getId("btnAbout")).performClick();
        AboutDialogFragment about = dialog(center, AboutDialogFragment.class);
        assertEquals("SDK version 2.10.3", ((TextView) view(about, "txtSdkVersion")).getText().toString());
        assertEquals("Game version 1.4.2", ((TextView) view(about, "txtGameVersion")).getText().toString());

        menu.getView().findViewById(ViewUtil.getId("btnDisplayUserProfile")).performClick();
        assertEquals(12, shadowOf(center).getNextStartedActivity().getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));
        menu.getView().findViewById(ViewUtil.getId("btnContactUs")).performClick();
        assertEquals(16, shadowOf(center).getNextStartedActivity().getIntExtra("id.co.raltatec.android.sdk.requestCode", 0));

        center.onBackPressed();
        JobsStage.frames(center, 30);
        assertTrue("closing the drawer ends the user center", center.isFinishing());
    }

    /**
     * Runs the screen the job started and fetches the signed URL its web view loaded from the
     * backend; without a web view, the status message shown instead.
     */
    private String page(Runnable aJob) throws Exception {
        aJob.run();
        Activity screen = JobsStage.run(shadowOf(mStage.game).getNextStartedActivity());
        WebViewDialogFragment web = dialog(screen, WebViewDialogFragment.class);
        if (web == null) return ((TextView) view(dialog(screen, StatusDialogFragment.class), "txtLabel")).getText().toString();
        String url = shadowOf((WebView) view(web, "wvTopupOther")).getLastLoadedUrl();
        assertTrue(url, Uri.parse(url).getQueryParameter("sign").length() == 32);
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void profileSupportAndTopupHistoryOpenSignedPagesInTheWebView() throws Exception {
        assertEquals("Your login is not valid. Please log in again.", page(() -> mStage.sdk().displayUserProfile()));
        assertTrue(page(() -> mStage.sdk().displayContactSupport()).contains("<p>Contact support.</p>"));

        mStage.signIn("player8");
        assertTrue(page(() -> mStage.sdk().displayUserProfile()).contains("player8 &lt;player8@mail.example&gt;"));
        assertTrue(page(() -> mStage.sdk().displayContactSupport()).contains("Contact support as player8"));
        assertTrue(page(() -> mStage.sdk().displayTopupHistory()).contains("<h1>topupHistory</h1>"));
        assertEquals("GET /member/topupHistory", mStage.backend.requests().get(mStage.backend.requests().size() - 1));
    }
}
