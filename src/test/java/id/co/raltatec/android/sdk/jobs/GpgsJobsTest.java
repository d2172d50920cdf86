/*
 * Runs the SDK's Google Play Games calls for a game activity whose resources supply the
 * achievement and leaderboard JSON, with a games app id in the settings and Play services
 * installed. Each sign-in screen is answered through a helper, and its result is forwarded to
 * sdk().onActivityResult, as a game does. A request made while signed out waits for sign-in: it
 * opens its Games screen once sign-in succeeds and nothing more once sign-in is cancelled. The
 * tests read those screens from the game's started-for-result activities, checking the request
 * code and extras.
 */
package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import id.co.raltatec.android.gameservices.MgPlayerStats;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.social.StandInScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's Google Play Games calls on the game-services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpgsJobsTest extends SdkTestSupport {
    /** A game whose own resources set the SDK's GPGS strings, as a game's strings.xml overrides them. */
    public static class Game extends Activity {
        /**
         * Built on the first call and reused afterwards, so every getResources call returns the
         * same overriding instance.
         */
        private Resources mResources;

        @Override
        public Resources getResources() {
            if (mResources == null) {
                Resources r = super.getResources();
                mResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int aId) {
                        // Only the two GPGS ids the SDK reads are answered here; any other id
                        // falls through to the real resources. The level achievements unlock at
                        // levels 5 and 20.
                        if (aId == SdkUtils.mgGpgsAchievementLevel)
                            return "{\"achievements\":[{\"achievement_id\":\"ach_lv5\",\"value\":5},{\"achievement_id\":\"ach_lv20\",\"value\":20}]}";
                        if (aId == SdkUtils.mgGpgsLeaderboard) return "{\"leaderboards\":[{\"leaderboard_id\":\"lb_score\"}]}";
                        return super.getString(aId);
                    }
                };
            }
            return mResources;
        }
    }

    private final List<MgPlayerStats> mStats = new ArrayList<>();

    @Before
    public void gameWithGamesSettingsAndPlayServices() {
        addGameSettings("com.google.android.gms.games.APP_ID", "123456789");
        // mGame is replaced by the Game activity so the SDK reads these overriding strings.
        mGame = Robolectric.buildActivity(Game.class).setup().get();
        installPlayServices();
    }

    /** The user answers the sign-in screen; the game forwards its result to the SDK. */
    private void answerSignIn(boolean aBacksOut) throws Exception {
        StandInScreen screen = StandInScreen.answerIntentSender(mGame, aBacksOut);
        sdk().onActivityResult(screen.requestCode, screen.resultCode, screen.data);
        idle();
    }

    @Test
    public void signedInTheGameUnlocksByLevelScoresShowsAchievementsAndLeaderboardsAndGetsStats() throws Exception {
        // Signed out, the callback is still called, with null, so the stats fetched later land at
        // index 1.
        sdk().getPlayerStats(mGame, mStats::add);
        assertNull("signed out, no stats", mStats.get(0));
        sdk().openGPGSLeaderboards("lb_score");
        answerSignIn(true);
        assertEquals(9001, shadowOf(mGame).getNextStartedActivityForResult().requestCode);
        assertNull("a cancelled sign-in shows nothing more", shadowOf(mGame).getNextStartedActivityForResult());

        sdk().loginGPGS();
        answerSignIn(false);
        assertEquals(9001, shadowOf(mGame).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(mGame).getNextStartedActivityForResult());

        // Level 10 unlocks only the achievements whose value is at most 10: ach_lv5 but not
        // ach_lv20, as the asserts below check.
        sdk().events().onAchieveLevel(10);
        // This score, 1200, is what the leaderboard intent later carries as the player's score.
        sdk().setLeaderboard("lb_score", 1200);
        sdk().openGPGSAchievements();
        ShadowActivity.IntentForResult shown = shadowOf(mGame).getNextStartedActivityForResult();
        assertEquals(9002, shown.requestCode);
        assertTrue(shown.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).contains("ach_lv5"));
        assertFalse(shown.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).contains("ach_lv20"));
        sdk().openGPGSLeaderboards();
        shown = shadowOf(mGame).getNextStartedActivityForResult();
        assertEquals(9003, shown.requestCode);
        assertEquals(1200, shown.intent.getLongExtra(Leaderboards.EXTRA_PLAYER_SCORE, 0));

        sdk().getPlayerStats(mGame, mStats::add);
        // Stats come back through the callback later, so the test waits for the second entry.
        waitFor(() -> mStats.size() == 2);
        assertTrue(mStats.get(1).getNumberOfSessions() >= 1);
    }

    @Test
    public void achievementsAskedForWhileSignedOutOpenOnceSignedIn() throws Exception {
        // Asked for while signed out, the achievements screen opens only after the sign-in
        // answered below.
        sdk().openGPGSAchievements();
        answerSignIn(false);
        assertEquals(9002, shadowOf(mGame).getNextStartedActivityForResult().requestCode);
    }
}
