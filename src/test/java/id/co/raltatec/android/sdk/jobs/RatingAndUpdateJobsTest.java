/*
 * Tests the rating dialog's gating and submit path, the silent store rating and the update check
 * against the test backend. Rating thresholds come from game settings keyed under the P prefix,
 * and from a login counter kept in SharedPreferencesManager. In the first test the dialog appears
 * only once both the level and the counter reach their settings. A cancel and a silent rating each
 * leave later calls showing no dialog. The update test feeds three backend versions in turn and
 * collects each callback's error and info into one list, which is cleared between rounds.
 */
package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;

import java.nio.channels.NotYetBoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** openRatingDialog, silentRateApps and checkForUpdate. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndUpdateJobsTest extends SdkTestSupport {
    /**
     * Prefix of the game-setting keys for the rating level, login count and minimum store rating.
     */
    private static final String P = "id.co.raltatec.android.sdk.";

    /** the question of the confirm dialog shown */
    private String question() {
        return text(dialog(mGame, ConfirmDialogFragment.class), R.id.txtLabel);
    }

    @Test
    public void ratingDialogOpensAtTheSetLevelAndLoginCountAndSubmitSendsAGoodRatingToTheStore() throws Exception {
        // Sets level 5, two logins and a minimum of 4 stars for the store. The calls below fail
        // each threshold separately before meeting both.
        addGameSettings(P + "OPEN_RATING_LEVEL", 5, P + "OPEN_RATING_LOGIN", 2, P + "MIN_RATING_FOR_GOOGLE", 4);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mGame);
        prefs.saveLoginRatingCounter(1);
        // Level 6 passes the level setting, but one login is below two, so no dialog appears.
        sdk().openRatingDialog(6);
        assertNull("one login of two", dialog(mGame, RatingDialogFragment.class));
        prefs.saveLoginRatingCounter(2);
        // Two logins now pass, but level 4 is below 5.
        sdk().openRatingDialog(4);
        assertNull("level 4 of 5", dialog(mGame, RatingDialogFragment.class));

        sdk().openRatingDialog(5);
        RatingDialogFragment rating = dialog(mGame, RatingDialogFragment.class);
        ((RatingBar) view(rating, R.id.rbRating)).setRating(4);
        tap(rating, R.id.btnSubmit);
        assertEquals(4f, prefs.loadLastRatingValue(), 0f);
        Intent store = shadowOf(mGame).getNextStartedActivity();
        assertEquals("market://details?id=" + mGame.getPackageName(), store.getDataString());
        assertTrue(status(mGame).startsWith("Thank you for your rating!"));
    }

    @Test
    public void cancelResetsTheLoginCountAndARatedGameIsNotAskedAgain() throws Exception {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mGame);
        // Three logins with no rating settings added are enough for the no-argument
        // openRatingDialog to show the dialog.
        prefs.saveLoginRatingCounter(3);
        sdk().openRatingDialog();
        tap(dialog(mGame, RatingDialogFragment.class), R.id.btnCancel);
        // Cancel puts the counter back to 0 and starts nothing.
        assertEquals(0, prefs.loadLoginRatingCounter());
        assertNull(shadowOf(mGame).getNextStartedActivity());
        // A second call right after the cancel shows no dialog.
        sdk().openRatingDialog();
        assertNull("asked once", dialog(mGame, RatingDialogFragment.class));
    }

    @Test
    public void silentRatingOpensTheStoreForAResultAndCountsAsRated() throws Exception {
        sdk().silentRateApps();
        // The silent rating starts the store for a result under request code 21, and afterwards
        // openRatingDialog shows no dialog.
        assertEquals(21, shadowOf(mGame).getNextStartedActivityForResult().requestCode);
        sdk().openRatingDialog();
        assertNull("rated in the store", dialog(mGame, RatingDialogFragment.class));
    }

    @Test
    public void updateCheckAsksForARequiredOrOptionalUpdateAndReportsOkCancelOrNoUpdate() throws Exception {
        // Each callback appends its error and then its info, so got holds exactly two entries per
        // round.
        List<Object> got = new ArrayList<>();
        // The answer arrives asynchronously, so waitFor polls until the confirm dialog shows
        // before the question is read.
        mBackend.setLatestVersion(99, true, "http://downloads.example/game-99.apk", "Bigger maps");
        sdk().checkForUpdate((e, info) -> got.addAll(Arrays.asList(e, info)));
        waitFor(() -> dialog(mGame, ConfirmDialogFragment.class) != null);
        assertEquals("A new version is required. Update now?", question());
        // OK opens the download URL and reports KErrNone with update info marked as required.
        tap(dialog(mGame, ConfirmDialogFragment.class), R.id.btnOk);
        assertEquals("http://downloads.example/game-99.apk", shadowOf(mGame).getNextStartedActivity().getDataString());
        assertEquals(TError.KErrNone, got.get(0));
        assertTrue(((SUpdateInformation) got.get(1)).isRequired());

        got.clear();
        mBackend.setLatestVersion(99, false, "http://downloads.example/game-99.apk", "Bigger maps");
        sdk().checkForUpdate((e, info) -> got.addAll(Arrays.asList(e, info)));
        waitFor(() -> dialog(mGame, ConfirmDialogFragment.class) != null);
        assertEquals("A new version is available. Update now?", question());
        // Cancel on an optional update reports KErrCancel and starts nothing.
        tap(dialog(mGame, ConfirmDialogFragment.class), R.id.btnCancel);
        assertEquals(TError.KErrCancel, got.get(0));
        assertNull(shadowOf(mGame).getNextStartedActivity());

        got.clear();
        // Version 0 brings no dialog. The callback alone reports KErrNotFound with null info.
        mBackend.setLatestVersion(0, false, "http://downloads.example/game-0.apk", "Old");
        sdk().checkForUpdate((e, info) -> got.addAll(Arrays.asList(e, info)));
        waitFor(() -> !got.isEmpty());
        assertEquals(Arrays.asList(TError.KErrNotFound, null), got);
        try {
            // A null callback is refused by throwing NotYetBoundException.
            sdk().checkForUpdate(null);
            fail();
        } catch (NotYetBoundException expected) {
        }
    }
}
