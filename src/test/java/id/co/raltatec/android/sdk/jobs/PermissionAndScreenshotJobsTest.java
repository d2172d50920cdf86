/*
 * Drives the SDK's runtime-permission and screenshot jobs on the Robolectric activity mGame, and
 * checks the dialogs, permission requests and started activities each step leaves behind. Before
 * each test, storage read and write are denied for the application, so every test starts with
 * storage not granted and grants permissions itself as the scenario moves on. The helpers ok,
 * assertAsked and assertSettingsOpened each read back the latest dialog, the last permission
 * request or the next started-for-result activity. The tests therefore call them in the order the
 * SDK acts in each case: explanation dialog, system request, settings screen.
 */
package id.co.raltatec.android.sdk.jobs;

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

import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Permission asks and results, takeScreenshot and shareScreenshot. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAndScreenshotJobsTest extends SdkTestSupport {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * These match the Android results PackageManager.PERMISSION_DENIED (-1) and PERMISSION_GRANTED
     * (0), as one-element arrays for a single requested permission.
     */
    private static final int[] DENIED = {-1}, GRANTED = {0};

    @Before
    public void storageNotGivenYet() {
        // READ is denied as well, although the tests below only ever request and grant WRITE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, WRITE);
    }

    /** Taps OK on the dialog of type aDialog showing aMessage. */
    private void ok(Class<? extends Fragment> aDialog, String aMessage) {
        // Fails if the dialog of that type shows a different label before OK is tapped, so a wrong
        // explanation is caught rather than silently dismissed.
        Fragment d = dialog(mGame, aDialog);
        assertEquals(aMessage, text(d, R.id.txtLabel));
        tap(d, R.id.btnOk);
    }

    private void assertAsked(int aRequestCode, String... aPermissions) {
        // The request code must match, and the permissions must match in order and count, because
        // assertArrayEquals compares element by element.
        ShadowActivity.PermissionsRequest asked = shadowOf(mGame).getLastRequestedPermission();
        assertEquals(aRequestCode, asked.requestCode);
        assertArrayEquals(aPermissions, asked.requestedPermissions);
    }

    private void assertSettingsOpened() {
        // A denied permission sent with the flag set must land on the app-details settings screen
        // for this game's own package, opened for a result.
        Intent settings = shadowOf(mGame).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", mGame.getPackageName(), null), settings.getData());
    }

    @Test
    public void storageAndPhoneAsksExplainThenRequestAndADeniedMustOffersTheSettings() throws Exception {
        // The storage ask explains first. It returns true and shows a status dialog, and only
        // after OK does the request carry code 14 and WRITE alone.
        assertTrue(sdk().askingForStoragePermissions(mGame));
        ok(StatusDialogFragment.class, "The game needs storage access to keep your accounts.");
        assertAsked(14, WRITE);
        // A second ask returns false even though WRITE is still denied, so the explanation is not
        // repeated.
        assertFalse("asked once", sdk().askingForStoragePermissions(mGame));

        // With the flag true and DENIED, the result is false, and the given message appears in a
        // confirm dialog whose OK opens the settings.
        assertFalse(sdk().onRequestPermissionsResult(14, new String[] {WRITE}, DENIED, mGame, true, "Storage is needed"));
        ok(ConfirmDialogFragment.class, "Storage is needed");
        assertSettingsOpened();
        // The same request code answered with GRANTED returns true.
        assertTrue(sdk().onRequestPermissionsResult(14, new String[] {WRITE}, GRANTED, mGame, true, "Storage is needed"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The phone ask follows the same explain-then-request order with code 15. Once
        // READ_PHONE_STATE is granted, the ask returns false.
        assertTrue(sdk().askingForLinePermissions(mGame));
        ok(StatusDialogFragment.class, "The game needs phone access to identify this device.");
        assertAsked(15, PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        assertFalse(sdk().askingForLinePermissions(mGame));
    }

    @Test
    public void askPermissionRequestsFirstThenExplainsAndOffersTheSettingsOnADeniedMust() throws Exception {
        // askPermission requests at once with code 28, with no dialog before it, the reverse of
        // the storage ask.
        assertTrue(sdk().askPermission(mGame, new String[] {CAMERA}, "The camera is needed"));
        assertAsked(28, CAMERA);
        // After a denial the explanation comes only now, in a status dialog this time, and its OK
        // opens the settings.
        assertFalse(sdk().onRequestPermissionsResult(28, new String[] {CAMERA}, DENIED, mGame, true, "The camera is needed"));
        ok(StatusDialogFragment.class, "The camera is needed");
        assertSettingsOpened();

        // The request is kept so that assertSame can later show, by identity, that no newer
        // request was made.
        ShadowActivity.PermissionsRequest asked = shadowOf(mGame).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(sdk().onRequestPermissionsResult(28, new String[] {CAMERA}, GRANTED, mGame, true, "The camera is needed"));
        // With CAMERA granted, askPermission still returns true but sends no new request.
        assertTrue(sdk().askPermission(mGame, new String[] {CAMERA}, "The camera is needed"));
        assertSame("nothing left to ask", asked, shadowOf(mGame).getLastRequestedPermission());
    }

    @Test
    public void screenshotIsSavedAsJpegAndSharedOnceStorageIsGranted() throws Exception {
        sdk().takeScreenshot(mGame);
        // With WRITE still denied, takeScreenshot starts no activity at all.
        assertNull("no storage permission, no screenshot", shadowOf(mGame).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);   // what the SDK's own ask requests
        sdk().takeScreenshot(mGame);
        // The share goes through a chooser wrapping an ACTION_SEND of image/jpeg. Its EXTRA_STREAM
        // Uri points at a .jpg file that already holds data on disk.
        Intent chooser = shadowOf(mGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.getName().endsWith(".jpg"));
        assertTrue(shot.length() > 0);
    }
}
