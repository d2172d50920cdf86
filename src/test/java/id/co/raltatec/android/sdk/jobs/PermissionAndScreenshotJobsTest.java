package id.co.raltatec.android.sdk.jobs;

import static id.co.raltatec.android.sdk.jobs.JobsStage.dialog;
import static id.co.raltatec.android.sdk.jobs.JobsStage.tap;
import static id.co.raltatec.android.sdk.jobs.JobsStage.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Permission asks and results, takeScreenshot and shareScreenshot. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndScreenshotJobsTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final int[] DENIED = {-1}, GRANTED = {0};
    private JobsStage mStage;

    @Before
    public void setUp() throws Exception {
        mStage = new JobsStage();
    }

    @After
    public void tearDown() throws Exception {
        mStage.close();
    }

    /** Taps OK on the dialog of type aDialog showing aMessage. */
    private void ok(Class<? extends Fragment> aDialog, String aMessage) {
        Fragment d = dialog(mStage.game, aDialog);
        assertEquals(aMessage, ((TextView) view(d, "txtLabel")).getText().toString());
        tap(d, "btnOk");
    }

    private void assertAsked(int aRequestCode, String... aPermissions) {
        ShadowActivity.PermissionsRequest asked = shadowOf(mStage.game).getLastRequestedPermission();
        assertEquals(aRequestCode, asked.requestCode);
        assertArrayEquals(aPermissions, asked.requestedPermissions);
    }

    private void assertSettingsOpened() {
        Intent settings = shadowOf(mStage.game).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", mStage.game.getPackageName(), null), settings.getData());
    }

    @Test
    public void storageAndPhoneAsksExplainThenRequestAndADeniedMustOffersTheSettings() throws Exception {
        assertTrue(mStage.sdk().askingForStoragePermissions(mStage.game));
        ok(StatusDialogFragment.class, "The game needs storage access to keep your accounts.");
        assertAsked(14, WRITE);
        assertFalse("asked once", mStage.sdk().askingForStoragePermissions(mStage.game));

        assertFalse(mStage.sdk().onRequestPermissionsResult(14, new String[] {WRITE}, DENIED, mStage.game, true, "Storage is needed"));
        ok(ConfirmDialogFragment.class, "Storage is needed");
        assertSettingsOpened();
        assertTrue(mStage.sdk().onRequestPermissionsResult(14, new String[] {WRITE}, GRANTED, mStage.game, true, "Storage is needed"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        assertTrue(mStage.sdk().askingForLinePermissions(mStage.game));
        ok(StatusDialogFragment.class, "The game needs phone access to identify this device.");
        assertAsked(15, PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        assertFalse(mStage.sdk().askingForLinePermissions(mStage.game));
    }

    @Test
    public void askPermissionRequestsFirstThenExplainsAndOffersTheSettingsOnADeniedMust() throws Exception {
        assertTrue(mStage.sdk().askPermission(mStage.game, new String[] {CAMERA}, "The camera is needed"));
        assertAsked(28, CAMERA);
        assertFalse(mStage.sdk().onRequestPermissionsResult(28, new String[] {CAMERA}, DENIED, mStage.game, true, "The camera is needed"));
        ok(StatusDialogFragment.class, "The camera is needed");
        assertSettingsOpened();

        ShadowActivity.PermissionsRequest asked = shadowOf(mStage.game).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(mStage.sdk().onRequestPermissionsResult(28, new String[] {CAMERA}, GRANTED, mStage.game, true, "The camera is needed"));
        assertTrue(mStage.sdk().askPermission(mStage.game, new String[] {CAMERA}, "The camera is needed"));
        assertSame("nothing left to ask", asked, shadowOf(mStage.game).getLastRequestedPermission());
    }

    @Test
    public void screenshotIsSavedAsJpegAndSharedOnceStorageIsGranted() throws Exception {
        mStage.sdk().takeScreenshot(mStage.game);
        assertNull("no storage permission, no screenshot", shadowOf(mStage.game).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);   // what the SDK's own ask requests
        mStage.sdk().takeScreenshot(mStage.game);
        Intent chooser = shadowOf(mStage.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.getName().endsWith(".jpg"));
        assertTrue(shot.length() > 0);
    }
}
