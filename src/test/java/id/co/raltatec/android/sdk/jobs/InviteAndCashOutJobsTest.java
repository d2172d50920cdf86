package id.co.raltatec.android.sdk.jobs;

import static id.co.raltatec.android.sdk.jobs.JobsStage.dialog;
import static id.co.raltatec.android.sdk.jobs.JobsStage.tap;
import static id.co.raltatec.android.sdk.jobs.JobsStage.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.manager.AppInviteManager;
import id.co.raltatec.android.sdk.core.manager.CashOutManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.dialogfragment.CashOutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.social.StandInScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** openAppInvites, checkAppInvites and openCashOut. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndCashOutJobsTest {
    private JobsStage mStage;
    private final List<TError> mResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mStage = new JobsStage();
    }

    @After
    public void tearDown() throws Exception {
        mStage.close();
    }

    /** The user answers the Facebook invite screen; the game forwards its result to the SDK. */
    private void answerInvite(boolean aBacksOut) throws Exception {
        ShadowActivity.IntentForResult invite = shadowOf(mStage.game).getNextStartedActivityForResult();
        StandInScreen screen = StandInScreen.run(invite.intent, aBacksOut);
        mStage.sdk().onActivityResult(invite.requestCode, screen.resultCode, screen.data);
    }

    @Test
    public void appInviteOpensTheFacebookInviteWithTheBackendsCodeAndReportsItsResult() throws Exception {
        mStage.sdk().openAppInvites(mStage.game, "c1", (e, m) -> mResults.add(e));
        JobsStage.settle();
        assertTrue("no token, no request", mStage.backend.requests().isEmpty());

        SMember inviter = mStage.playOnServer("inviter");
        mStage.sdk().openAppInvites(mStage.game, "c1", (e, m) -> mResults.add(e));
        JobsStage.waitFor(() -> shadowOf(mStage.game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult invite = shadowOf(mStage.game).peekNextStartedActivityForResult();
        assertEquals(29, invite.requestCode);
        assertEquals("INV" + inviter.getId(), invite.intent.getBundleExtra(FacebookActivity.EXTRA_INVITE).getString("promo_code"));
        answerInvite(false);
        assertEquals(TError.KErrNone, mResults.get(0));
        assertTrue(SharedPreferencesManager.getInstance(mStage.game).hasDoneInvites());

        mStage.sdk().openAppInvites(mStage.game, "c1", (e, m) -> mResults.add(e));
        JobsStage.waitFor(() -> shadowOf(mStage.game).peekNextStartedActivityForResult() != null);
        answerInvite(true);
        assertEquals(TError.KErrCancel, mResults.get(1));
    }

    @Test
    public void checkAppInvitesCountsTheInviteOnceWithTheStoredPromoCode() throws Exception {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mStage.game);
        SMember inviter = mStage.signIn("inviter");
        AppInviteManager.getInstance(mStage.game).testInitAppInvite();   // the SDK's own way to store a code
        JobsStage.waitFor(() -> !prefs.loadAppInvitePromotionCode().isEmpty());
        mStage.playOnServer("invitee");

        mStage.sdk().checkAppInvites(mStage.game, "c2");
        JobsStage.waitFor(() -> prefs.loadAppInvitePromotionCode().isEmpty());
        assertEquals("INV" + inviter.getId(), mStage.backend.lastParams("/member/invite/execute").get("inviter_id"));
        assertEquals("c2", mStage.backend.lastParams("/member/invite/execute").get("char_id"));
        assertTrue(prefs.hasDoneInvites());

        int sent = mStage.backend.requests().size();
        mStage.sdk().checkAppInvites(mStage.game, "c2");
        JobsStage.settle();
        assertEquals("no code, no request", sent, mStage.backend.requests().size());
    }

    private CashOutManager.CashOutListener mCashOutListener = new CashOutManager.CashOutListener() {
        public void onCashOutOperatorSubmit(String d, String p, String c, String h, long id, String t) { }

        public void onCashOutFinished(TError aError, String aMessage) {
            mResults.add(aError);
        }
    };

    private String status() {
        return ((TextView) view(dialog(mStage.game, StatusDialogFragment.class), "txtLabel")).getText().toString();
    }

    @Test
    public void cashOutLooksUpOperatorsForThePhoneThenExecutes() throws Exception {
        mStage.sdk().openCashOut(mStage.game, mCashOutListener);
        assertEquals("Your login is not valid. Please log in again.", status());
        dialog(mStage.game, StatusDialogFragment.class).dismiss();
        mStage.signIn("cashier");
        mStage.sdk().openCashOut(mStage.game, mCashOutListener);
        assertEquals("Please choose a game server first.", status());
        dialog(mStage.game, StatusDialogFragment.class).dismiss();

        mStage.playOnServer("cashier2");
        mStage.sdk().openCashOut(mStage.game, mCashOutListener);
        CashOutDialogFragment cash = dialog(mStage.game, CashOutDialogFragment.class);
        ((EditText) view(cash, "edtEnterPhoneNumber")).setText("81234567");
        tap(cash, "btnCashOutSubmit");
        JobsStage.waitFor(() -> cash.getNominal() != null);
        assertEquals("+62", mStage.backend.lastParams("/cashout/operators").get("dialing_code"));
        tap(cash, "btnCashOutSubmit");
        JobsStage.waitFor(() -> !mResults.isEmpty());
        assertEquals(TError.KErrNone, mResults.get(0));
        assertEquals("Thank you for your top-up!", status());
        assertEquals("cash_10k", mStage.backend.lastParams("/cashout/execute").get("sku"));
        assertEquals("5", mStage.backend.lastParams("/cashout/execute").get("server_id"));
    }

    @Test
    public void aGuestIsSentToVerificationBeforeCashingOut() throws Exception {
        mStage.playOnServer(null);
        mStage.sdk().openCashOut(mStage.game, mCashOutListener);
        assertNull(dialog(mStage.game, CashOutDialogFragment.class));
        ShadowActivity.IntentForResult verify = shadowOf(mStage.game).getNextStartedActivityForResult();
        assertEquals(23, verify.requestCode);
        Activity screen = JobsStage.run(verify.intent);
        VerifyDialogFragment dialog = dialog(screen, VerifyDialogFragment.class);
        assertFalse(((TextView) view(dialog, "txtMessage")).getText().toString().isEmpty());
        dialog.getDialog().cancel();
        JobsStage.idle();
        assertTrue(screen.isFinishing());
        mStage.sdk().onActivityResult(23, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(TError.KErrCancel, mResults.get(0));
    }
}
