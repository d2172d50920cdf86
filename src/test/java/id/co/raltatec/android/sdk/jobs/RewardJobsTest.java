/*
 * Tests the reward calls for a player already on a server, with the backend offering install,
 * verify, invite and rate at start-up. The offered types are kept in SharedPreferencesManager. A
 * successful notify, a claimed success and a backend answer of no reward each remove their type
 * from that list, while the other types stay. notifyReward for a type that is no longer in the
 * list, or that was never offered, sends nothing to the backend. checkReward and
 * notifyRewardSuccess complete in the background, so the tests poll with waitFor instead of
 * asserting at once.
 */
package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SReward;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** notifyReward, checkReward and notifyRewardSuccess on the reward types that /game/init gave. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest extends SdkTestSupport {
    private SharedPreferencesManager mPrefs;

    @Before
    public void playOnServerWithRewardTypes() throws Exception {
        // The types must be set before startUp, since game init is what hands them to the SDK.
        mBackend.setRewardTypes("install,verify,invite,rate");
        startUp();
        mPrefs = SharedPreferencesManager.getInstance(mGame);
        playOnServer("player8");
    }

    @Test
    public void notifyRewardShowsTheRewardMessageAndDropsTheType() throws Exception {
        // The status names the type. The request carries server id 5 from the play-on-server
        // set-up, and member c1 is recorded in parentheses under verify.
        sdk().notifyReward(mGame, "c1", "verify");
        assertEquals("The verify reward has been sent to your character", status(mGame));
        assertEquals("5", mBackend.lastParams("/game/reward").get("server_id"));
        assertFalse(mPrefs.loadRewardTypes().contains("verify"));
        assertEquals("(c1)", mPrefs.loadReceivedRewardMembers("verify"));

        // The request count is taken first so that the repeat and the unoffered vip call can be
        // shown to add none. settle runs before the recount so that a late request would still be
        // counted.
        int sent = mBackend.requests().size();
        sdk().notifyReward(mGame, "c1", "verify");
        sdk().notifyReward(mGame, "c1", "vip");
        settle();
        assertEquals("types not offered are not sent", sent, mBackend.requests().size());
    }

    @Test
    public void checkRewardGivesTheGrantedRewardAndSuccessClaimsIt() throws Exception {
        mBackend.grantReward("player8", "invite", "GOLD100", "100 gold for your invite");
        List<Object> got = new ArrayList<>();
        // The granted invite reward comes back with KErrNone and code GOLD100.
        sdk().checkReward(mGame, "c1", "invite", (e, r) -> got.addAll(Arrays.asList(e, r)));
        waitFor(() -> !got.isEmpty());
        assertEquals(TError.KErrNone, got.get(0));
        SReward reward = (SReward) got.get(1);
        assertEquals("GOLD100", reward.getRewardCode());

        // Claiming success removes invite from the offered types, polled because it completes
        // asynchronously, and sends the reward's id as reward_id.
        sdk().notifyRewardSuccess(mGame, "c1", "invite", reward.getRewardId());
        waitFor(() -> !mPrefs.loadRewardTypes().contains("invite"));
        assertEquals(reward.getRewardId(), mBackend.lastParams("/game/checkReward/success").get("reward_id"));
        got.clear();
        // With invite gone, the check answers KErrNotFound and null at once, without any wait.
        sdk().checkReward(mGame, "c1", "invite", (e, r) -> got.addAll(Arrays.asList(e, r)));
        assertEquals(Arrays.asList(TError.KErrNotFound, null), got);

        // No reward of that type: the backend's -1 drops the type locally.
        got.clear();
        sdk().checkReward(mGame, "c1", "rate", (e, r) -> got.addAll(Arrays.asList(e, r)));
        waitFor(() -> !got.isEmpty());
        // The result is KErrGeneral with null. Rate is dropped while install stays, and no status
        // dialog is shown.
        assertEquals(Arrays.asList(TError.KErrGeneral, null), got);
        assertFalse(mPrefs.loadRewardTypes().contains("rate"));
        assertTrue(mPrefs.loadRewardTypes().contains("install"));
        assertNull(dialog(mGame, StatusDialogFragment.class));
    }
}
