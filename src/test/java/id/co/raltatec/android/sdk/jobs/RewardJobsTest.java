package id.co.raltatec.android.sdk.jobs;

import static id.co.raltatec.android.sdk.jobs.JobsStage.dialog;
import static id.co.raltatec.android.sdk.jobs.JobsStage.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SReward;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** notifyReward, checkReward and notifyRewardSuccess on the reward types that /game/init gave. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {
    private JobsStage mStage;
    private SharedPreferencesManager mPrefs;

    @Before
    public void setUp() throws Exception {
        mStage = new JobsStage();
        mStage.backend.setRewardTypes("install,verify,invite,rate");
        mStage.sdk().onCreate(mStage.game);
        mPrefs = SharedPreferencesManager.getInstance(mStage.game);
        JobsStage.waitFor(() -> mPrefs.loadRewardTypes().contains("rate"));
        mStage.playOnServer("player8");
    }

    @After
    public void tearDown() throws Exception {
        mStage.close();
    }

    @Test
    public void notifyRewardShowsTheRewardMessageAndDropsTheType() throws Exception {
        mStage.sdk().notifyReward(mStage.game, "c1", "verify");
        JobsStage.waitFor(() -> dialog(mStage.game, StatusDialogFragment.class) != null);
        assertEquals("The verify reward has been sent to your character",
                ((TextView) view(dialog(mStage.game, StatusDialogFragment.class), "txtLabel")).getText().toString());
        assertEquals("5", mStage.backend.lastParams("/game/reward").get("server_id"));
        assertFalse(mPrefs.loadRewardTypes().contains("verify"));
        assertEquals("(c1)", mPrefs.loadReceivedRewardMembers("verify"));

        int sent = mStage.backend.requests().size();
        mStage.sdk().notifyReward(mStage.game, "c1", "verify");
        mStage.sdk().notifyReward(mStage.game, "c1", "vip");
        JobsStage.settle();
        assertEquals("types not offered are not sent", sent, mStage.backend.requests().size());
    }

    @Test
    public void checkRewardGivesTheGrantedRewardAndSuccessClaimsIt() throws Exception {
        mStage.backend.grantReward("player8", "invite", "GOLD100", "100 gold for your invite");
        List<Object> got = new ArrayList<>();
        mStage.sdk().checkReward(mStage.game, "c1", "invite", (e, r) -> got.addAll(Arrays.asList(e, r)));
        JobsStage.waitFor(() -> !got.isEmpty());
        assertEquals(TError.KErrNone, got.get(0));
        SReward reward = (SReward) got.get(1);
        assertEquals("GOLD100", reward.getRewardCode());

        mStage.sdk().notifyRewardSuccess(mStage.game, "c1", "invite", reward.getRewardId());
        JobsStage.waitFor(() -> !mPrefs.loadRewardTypes().contains("invite"));
        assertEquals(reward.getRewardId(), mStage.backend.lastParams("/game/checkReward/success").get("reward_id"));
        got.clear();
        mStage.sdk().checkReward(mStage.game, "c1", "invite", (e, r) -> got.addAll(Arrays.asList(e, r)));
        assertEquals(Arrays.asList(TError.KErrNotFound, null), got);

        // No reward of that type: the backend's -1 drops the type locally.
        got.clear();
        mStage.sdk().checkReward(mStage.game, "c1", "rate", (e, r) -> got.addAll(Arrays.asList(e, r)));
        JobsStage.waitFor(() -> !got.isEmpty());
        assertEquals(Arrays.asList(TError.KErrGeneral, null), got);
        assertFalse(mPrefs.loadRewardTypes().contains("rate"));
        assertTrue(mPrefs.loadRewardTypes().contains("install"));
        assertNull(dialog(mStage.game, StatusDialogFragment.class));
    }
}
