/*
 * Drives GooglePlayGameServicesExecutor against the Play services installed by SdkTestSupport
 * under Robolectric. setUp builds a host activity, installs Play services and gets the executor
 * with a listener that records results in mCalls. Each sign-in result is appended as [error,
 * request code] and each sign-out as [error], so tests check outcomes by position. A sign-in
 * completes only when answerSignIn answers the screen the executor launched, forwards the result
 * to onActivityResult and idles.
 */
package id.co.raltatec.android.gameservices;

import static id.co.raltatec.android.sdk.SdkTestSupport.idle;
import static id.co.raltatec.android.sdk.SdkTestSupport.installPlayServices;
import static id.co.raltatec.android.sdk.SdkTestSupport.resetSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.social.StandInScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServicesExecutorTest {
    private Activity mHost;
    private GooglePlayGameServicesExecutor mGpgs;
    /**
     * Listener results in arrival order; tests read them by index.
     */
    private final List<List<Object>> mCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetSdk();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        installPlayServices();
        mGpgs = GooglePlayGameServicesExecutor.getInstance(mHost, new MGooglePlayGameServicesExecutorListener() {
            public void onSignedIn(TError aError, int aRequestCode, String aMessage) {
                mCalls.add(Arrays.asList(aError, aRequestCode));
            }

            public void onSignedOut(TError aError) {
                mCalls.add(Arrays.<Object>asList(aError));
            }
        });
    }

    /** The user answers the sign-in screen that the executor started; the host forwards the result. */
    private void answerSignIn(boolean aUserBacksOut) throws Exception {
        // aUserBacksOut true makes the answer a cancellation of the sign-in screen.
        StandInScreen screen = StandInScreen.answerIntentSender(mHost, aUserBacksOut);
        mGpgs.onActivityResult(screen.requestCode, screen.resultCode, screen.data);
        idle();
    }

    @Test
    public void signsInUnlocksScoresOpensAchievementsAndLeaderboardsAndReturnsStats() throws Exception {
        mGpgs.signIn();
        answerSignIn(false);
        // The first listener entry: no error, for request code 9001.
        assertEquals(Arrays.asList(TError.KErrNone, 9001), mCalls.get(0));
        assertTrue(mGpgs.isSignedIn());

        mGpgs.unlockAchievement("ach_first_win");
        mGpgs.unlockIncrementalAchievement("ach_collector", 3);
        mGpgs.setLeaderboard("lb_high_score", 1200);
        // The lower second score does not replace the first; the leaderboard shows 1200 further
        // down.
        mGpgs.setLeaderboard("lb_high_score", 900);

        mGpgs.displayAchievements();
        // Takes the next started activity for result, so the following call reads the leaderboard
        // screen.
        ShadowActivity.IntentForResult shown = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(GooglePlayGameServicesExecutor.RC_DISPLAY_ACHIEVEMENTS, shown.requestCode);
        assertTrue(shown.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).contains("ach_first_win"));
        // At least 3, as increments may add to steps already counted.
        assertTrue(shown.intent.getBundleExtra(Achievements.EXTRA_STEPS).getInt("ach_collector") >= 3);

        mGpgs.displayLeaderboards("lb_high_score");
        shown = shadowOf(mHost).getNextStartedActivityForResult();
        assertEquals(GooglePlayGameServicesExecutor.RC_DISPLAY_LEADERBOARDS, shown.requestCode);
        assertEquals(1200, shown.intent.getLongExtra(Leaderboards.EXTRA_PLAYER_SCORE, 0));

        final MgPlayerStats[] stats = new MgPlayerStats[1];
        mGpgs.checkPlayerStats(s -> stats[0] = s);
        // Stats arrive through the callback after the looper runs, hence idle before reading.
        idle();
        assertTrue(stats[0].getNumberOfSessions() >= 1);
        assertEquals(0, stats[0].getDaysSinceLastPlayed());
        assertEquals(PlayerStats.UNSET_VALUE, stats[0].getChurnProbability(), 0f);
    }

    @Test
    public void cancelledSignInReportsKErrGeneralWithTheRequestThatAskedForIt() throws Exception {
        // Opening the leaderboard while signed out only signs in, for RC_DISPLAY_LEADERBOARDS.
        mGpgs.displayLeaderboards("lb_high_score");
        answerSignIn(true);
        // The leaderboard request's code, 9003, is reported with KErrGeneral because the user
        // backed out.
        assertEquals(Arrays.asList(TError.KErrGeneral, 9003), mCalls.get(0));
        assertFalse(mGpgs.isSignedIn());

        // A plain sign-in afterwards is reported as RC_SIGN_IN again.
        mGpgs.signIn();
        answerSignIn(true);
        assertEquals(Arrays.asList(TError.KErrGeneral, 9001), mCalls.get(1));

        // Starts non-null, so assertNull proves the callback ran with null while signed out,
        // without any idle.
        final MgPlayerStats[] stats = {new MgPlayerStats()};
        mGpgs.checkPlayerStats(s -> stats[0] = s);
        assertNull(stats[0]);
        mGpgs.signOut();
        // Third listener entry: sign-out reports KErrNone even though no sign-in succeeded.
        assertEquals(Arrays.<Object>asList(TError.KErrNone), mCalls.get(2));
    }
}
