package id.co.raltatec.android.sdk.jobs;

import static id.co.raltatec.android.sdk.jobs.JobsStage.dialog;
import static id.co.raltatec.android.sdk.jobs.JobsStage.tap;
import static id.co.raltatec.android.sdk.jobs.JobsStage.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RatingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.nio.channels.NotYetBoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** openRatingDialog, silentRateApps and checkForUpdate. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndUpdateJobsTest {
    private static final String P = "id.co.raltatec.android.sdk.";
    private JobsStage mStage;

    @After
    public void tearDown() throws Exception {
        mStage.close();
    }

    private String label(Class<? extends android.app.Fragment> aDialog) {
        return ((TextView) view(dialog(mStage.game, aDialog), "txtLabel")).getText().toString();
    }

    @Test
    public void ratingDialogOpensAtTheSetLevelAndLoginCountAndSubmitSendsAGoodRatingToTheStore() throws Exception {
        mStage = new JobsStage(P + "OPEN_RATING_LEVEL", 5, P + "OPEN_RATING_LOGIN", 2, P + "MIN_RATING_FOR_GOOGLE", 4);
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mStage.game);
        prefs.saveLoginRatingCounter(1);
        mStage.sdk().openRatingDialog(6);
        assertNull("one login of two", dialog(mStage.game, RatingDialogFragment.class));
        prefs.saveLoginRatingCounter(2);
        mStage.sdk().openRatingDialog(4);
        assertNull("level 4 of 5", dialog(mStage.game, RatingDialogFragment.class));

        mStage.sdk().openRatingDialog(5);
        RatingDialogFragment rating = dialog(mStage.game, RatingDialogFragment.class);
        ((RatingBar) view(rating, "rbRating")).setRating(4);
        tap(rating, "btnSubmit");
        assertEquals(4f, prefs.loadLastRatingValue(), 0f);
        Intent store = shadowOf(mStage.game).getNextStartedActivity();
        assertEquals("market://details?id=" + mStage.game.getPackageName(), store.getDataString());
        assertTrue(label(StatusDialogFragment.class).startsWith("Thank you for your rating!"));
    }

    @Test
    public void cancelResetsTheLoginCountAndARatedGameIsNotAskedAgain() throws Exception {
        mStage = new JobsStage();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mStage.game);
        prefs.saveLoginRatingCounter(3);
        mStage.sdk().openRatingDialog();
        tap(dialog(mStage.game, RatingDialogFragment.class), "btnCancel");
        assertEquals(0, prefs.loadLoginRatingCounter());
        assertNull(shadowOf(mStage.game).getNextStartedActivity());
        mStage.sdk().openRatingDialog();
        assertNull("asked once", dialog(mStage.game, RatingDialogFragment.class));
    }

    @Test
    public void silentRatingOpensTheStoreForAResultAndCountsAsRated() throws Exception {
        mStage = new JobsStage();
        mStage.sdk().silentRateApps();
        assertEquals(21, shadowOf(mStage.game).getNextStartedActivityForResult().requestCode);
        mStage.sdk().openRatingDialog();
        assertNull("rated in the store", dialog(mStage.game, RatingDialogFragment.class));
    }

    @Test
    public void updateCheckAsksForARequiredOrOptionalUpdateAndReportsOkCancelOrNoUpdate() throws Exception {
        mStage = new JobsStage();
        List<Object> got = new ArrayList<>();
        mStage.backend.setLatestVersion(99, true, "http://downloads.example/game-99.apk", "Bigger maps");
        mStage.sdk().checkForUpdate((e, info) -> got.addAll(Arrays.asList(e, info)));
        JobsStage.waitFor(() -> dialog(mStage.game, ConfirmDialogFragment.class) != null);
        assertEquals("A new version is required. Update now?", label(ConfirmDialogFragment.class));
        tap(dialog(mStage.game, ConfirmDialogFragment.class), "btnOk");
        assertEquals("http://downloads.example/game-99.apk", shadowOf(mStage.game).getNextStartedActivity().getDataString());
        assertEquals(TError.KErrNone, got.get(0));
        assertTrue(((SUpdateInformation) got.get(1)).isRequired());

        got.clear();
        mStage.backend.setLatestVersion(99, false, "http://downloads.example/game-99.apk", "Bigger maps");
        mStage.sdk().checkForUpdate((e, info) -> got.addAll(Arrays.asList(e, info)));
        JobsStage.waitFor(() -> dialog(mStage.game, ConfirmDialogFragment.class) != null);
        assertEquals("A new version is available. Update now?", label(ConfirmDialogFragment.class));
        tap(dialog(mStage.game, ConfirmDialogFragment.class), "btnCancel");
        assertEquals(TError.KErrCancel, got.get(0));
        assertNull(shadowOf(mStage.game).getNextStartedActivity());

        got.clear();
        mStage.backend.setLatestVersion(0, false, "http://downloads.example/game-0.apk", "Old");
        mStage.sdk().checkForUpdate((e, info) -> got.addAll(Arrays.asList(e, info)));
        JobsStage.waitFor(() -> !got.isEmpty());
        assertEquals(Arrays.asList(TError.KErrNotFound, null), got);
        try {
            mStage.sdk().checkForUpdate(null);
            fail();
        } catch (NotYetBoundException expected) {
        }
    }
}
