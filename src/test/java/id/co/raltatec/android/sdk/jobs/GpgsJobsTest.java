package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.PlayServicesOnDevice;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import id.co.raltatec.android.gameservices.MgPlayerStats;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.social.StandInScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The SDK's Google Play Games calls on the game-services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpgsJobsTest {
    /** A game whose own resources set the SDK's GPGS strings, as a game's strings.xml overrides them. */
    public static class Game extends Activity {
        private Resources mResources;

        @Override
        public Resources getResources() {
            if (mResources == null) {
                Resources r = super.getResources();
                mResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int aId) {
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

    private JobsStage mStage;
    private final List<MgPlayerStats> mStats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mStage = new JobsStage("com.google.android.gms.games.APP_ID", "123456789");
        mStage.game = Robolectric.buildActivity(Game.class).setup().get();
        PackageInfo gms = new PackageInfo();
        gms.packageName = PlayServicesOnDevice.PACKAGE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.setLongVersionCode(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        shadowOf(mStage.game.getPackageManager()).installPackage(gms);
    }

    @After
    public void tearDown() throws Exception {
        mStage.close();
    }

    /** The user answers the sign-in screen; the game forwards its result to the SDK. */
    private void answerSignIn(boolean aBacksOut) throws Exception {
        JobsStage.idle();
        int requestCode = shadowOf(mStage.game).getLastIntentSenderRequest().requestCode;
        StandInScreen screen = StandInScreen.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), aBacksOut);
        mStage.sdk().onActivityResult(requestCode, screen.resultCode, screen.data);
        JobsStage.idle();
    }

    @Test
    public void signedInTheGameUnlocksByLevelScoresShowsAchievementsAndLeaderboardsAndGetsStats() throws Exception {
        mStage.sdk().getPlayerStats(mStage.game, mStats::add);
        assertNull("signed out, no stats", mStats.get(0));
        mStage.sdk().openGPGSLeaderboards("lb_score");
        answerSignIn(true);
        assertEquals(9001, shadowOf(mStage.game).getNextStartedActivityForResult().requestCode);
        assertNull("a cancelled sign-in shows nothing more", shadowOf(mStage.game).getNextStartedActivityForResult());

        mStage.sdk().loginGPGS();
        answerSignIn(false);
        assertEquals(9001, shadowOf(mStage.game).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(mStage.game).getNextStartedActivityForResult());

        mStage.sdk().events().onAchieveLevel(10);
        mStage.sdk().setLeaderboard("lb_score", 1200);
        mStage.sdk().openGPGSAchievements();
        ShadowActivity.IntentForResult shown = shadowOf(mStage.game).getNextStartedActivityForResult();
        assertEquals(9002, shown.requestCode);
        assertTrue(shown.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).contains("ach_lv5"));
        assertFalse(shown.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED).contains("ach_lv20"));
        mStage.sdk().openGPGSLeaderboards();
        shown = shadowOf(mStage.game).getNextStartedActivityForResult();
        assertEquals(9003, shown.requestCode);
        assertEquals(1200, shown.intent.getLongExtra(Leaderboards.EXTRA_PLAYER_SCORE, 0));

        mStage.sdk().getPlayerStats(mStage.game, mStats::add);
        JobsStage.waitFor(() -> mStats.size() == 2);
        assertTrue(mStats.get(1).getNumberOfSessions() >= 1);
    }

    @Test
    public void achievementsAskedForWhileSignedOutOpenOnceSignedIn() throws Exception {
        mStage.sdk().openGPGSAchievements();
        answerSignIn(false);
        assertEquals(9002, shadowOf(mStage.game).getNextStartedActivityForResult().requestCode);
    }
}
