/*
 * Exercises the SDK's Facebook app invites and its cash-out flow against the test backend. The
 * invite tests check several things: nothing is sent without a token, and the invite carries the
 * promo code INV plus the inviter's id. The invite's result, forwarded through
 * sdk().onActivityResult, reaches the listener, and a stored invite code is sent once and then
 * cleared. The cash-out tests walk the checks made before the dialog opens: a valid login, a
 * chosen server and a non-guest player. They then tap submit twice, first to look up operators for
 * the phone number and then to execute.
 */
package id.co.raltatec.android.sdk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.FacebookActivity;
import com.facebook.applinks.AppLinkData;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.core.manager.AppInviteManager;
import id.co.raltatec.android.sdk.core.manager.CashOutManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SNominal;
import id.co.raltatec.android.sdk.core.model.SOperator;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.dialogfragment.CashOutDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.social.StandInScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** openAppInvites, checkAppInvites and openCashOut. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndCashOutJobsTest extends SdkTestSupport {
    /**
     * Errors from both the invite callbacks and the cash-out listener, in the order they arrive.
     */
    private final List<TError> mResults = new ArrayList<>();

    /** The user answers the Facebook invite screen; the game forwards its result to the SDK. */
    private void answerInvite(boolean aBacksOut) throws Exception {
        // The invite is started for result on the game, so its answer has to be passed to the SDK
        // here, as the game would.
        StandInScreen screen = StandInScreen.answerStartedForResult(mGame, aBacksOut);
        sdk().onActivityResult(screen.requestCode, screen.resultCode, screen.data);
    }

    @Test
    public void appInviteOpensTheFacebookInviteWithTheBackendsCodeAndReportsItsResult() throws Exception {
        sdk().openAppInvites(mGame, "c1", (e, m) -> mResults.add(e));
        settle();
        // Without a token the SDK stops before any backend request.
        assertTrue("no token, no request", mBackend.requests().isEmpty());

        SMember inviter = playOnServer("inviter");
        sdk().openAppInvites(mGame, "c1", (e, m) -> mResults.add(e));
        waitFor(() -> shadowOf(mGame).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult invite = shadowOf(mGame).peekNextStartedActivityForResult();
        assertEquals(29, invite.requestCode);
        // The promo code is INV followed by the inviter's member id.
        assertEquals("INV" + inviter.getId(), invite.intent.getBundleExtra(FacebookActivity.EXTRA_INVITE).getString("promo_code"));
        answerInvite(false);
        assertEquals(TError.KErrNone, mResults.get(0));
        // A completed invite is remembered in the preferences.
        assertTrue(SharedPreferencesManager.getInstance(mGame).hasDoneInvites());

        sdk().openAppInvites(mGame, "c1", (e, m) -> mResults.add(e));
        waitFor(() -> shadowOf(mGame).peekNextStartedActivityForResult() != null);
        // Backing out reports KErrCancel as the second result.
        answerInvite(true);
        assertEquals(TError.KErrCancel, mResults.get(1));
    }

    @Test
    public void checkAppInvitesCountsTheInviteOnceWithTheStoredPromoCode() throws Exception {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mGame);
        SMember inviter = signIn("inviter");
        // The code stored here is later sent as inviter_id, in the form INV plus the inviter's id.
        AppInviteManager.getInstance(mGame).testInitAppInvite();   // the SDK's own way to store a code
        waitFor(() -> !prefs.loadAppInvitePromotionCode().isEmpty());
        playOnServer("invitee");

        sdk().checkAppInvites(mGame, "c2");
        // checkAppInvites clears the stored code after the execute call, so an empty code is the
        // sign that the request was made.
        waitFor(() -> prefs.loadAppInvitePromotionCode().isEmpty());
        assertEquals("INV" + inviter.getId(), mBackend.lastParams("/member/invite/execute").get("inviter_id"));
        assertEquals("c2", mBackend.lastParams("/member/invite/execute").get("char_id"));
        assertTrue(prefs.hasDoneInvites());

        // With the code cleared, a second check must not reach the backend, so the request count
        // stays the same.
        int sent = mBackend.requests().size();
        sdk().checkAppInvites(mGame, "c2");
        settle();
        assertEquals("no code, no request", sent, mBackend.requests().size());
    }

    @Test
    public void aDeferredInviteWithoutTargetKeepsItsPromoCode() throws Exception {
        // A deferred app link with a null target must still have its INV42 promo code stored once
        // the SDK starts.
        AppLinkData.registerDeferredAppLink(mGame.getPackageName(), null, "INV42");
        // Calling sdk() alone creates the SDK, which then reads the deferred link.
        sdk();
        waitFor(() -> "INV42".equals(SharedPreferencesManager.getInstance(mGame).loadAppInvitePromotionCode()));
    }

    /**
     * Only the finished callback is recorded; operator submits are ignored.
     */
    private CashOutManager.CashOutListener mCashOutListener = new CashOutManager.CashOutListener() {
        public void onCashOutOperatorSubmit(String d, String p, String c, String h, long id, String t) { }

        public void onCashOutFinished(TError aError, String aMessage) {
            mResults.add(aError);
        }
    };

    @Test
    public void cashOutLooksUpOperatorsForThePhoneThenExecutes() throws Exception {
        sdk().openCashOut(mGame, mCashOutListener);
        // Each failed precondition shows a status dialog instead of the cash-out dialog; it is
        // dismissed so the next status check reads the new dialog.
        assertEquals("Your login is not valid. Please log in again.", status(mGame));
        dialog(mGame, StatusDialogFragment.class).dismiss();
        signIn("cashier");
        sdk().openCashOut(mGame, mCashOutListener);
        // Signed in but with no server chosen fails the second check.
        assertEquals("Please choose a game server first.", status(mGame));
        dialog(mGame, StatusDialogFragment.class).dismiss();

        playOnServer("cashier2");
        sdk().openCashOut(mGame, mCashOutListener);
        CashOutDialogFragment cash = dialog(mGame, CashOutDialogFragment.class);
        ((EditText) view(cash, R.id.edtEnterPhoneNumber)).setText("81234567");
        // The first tap looks up operators for the number, sent with the dialing code +62; the
        // dialog has a nominal once they arrive.
        tap(cash, R.id.btnCashOutSubmit);
        waitFor(() -> cash.getNominal() != null);
        assertEquals("+62", mBackend.lastParams("/cashout/operators").get("dialing_code"));
        // The second tap, with a nominal set, executes the cash-out; its sku and server id are
        // checked on the execute request.
        tap(cash, R.id.btnCashOutSubmit);
        waitFor(() -> !mResults.isEmpty());
        assertEquals(TError.KErrNone, mResults.get(0));
        assertEquals("Thank you for your top-up!", status(mGame));
        assertEquals("cash_10k", mBackend.lastParams("/cashout/execute").get("sku"));
        assertEquals("5", mBackend.lastParams("/cashout/execute").get("server_id"));
    }

    @Test
    public void aGuestIsSentToVerificationBeforeCashingOut() throws Exception {
        playOnServer(null);
        sdk().openCashOut(mGame, mCashOutListener);
        // A guest gets no cash-out dialog; instead, the activity fetched with screen(23) holds a
        // verify dialog showing a message.
        assertNull(dialog(mGame, CashOutDialogFragment.class));
        Activity screen = screen(23);
        VerifyDialogFragment dialog = dialog(screen, VerifyDialogFragment.class);
        assertFalse(text(dialog, R.id.txtMessage).isEmpty());
        dialog.getDialog().cancel();
        idle();
        assertTrue(screen.isFinishing());
        // The cancelled verify screen's result, forwarded with code 23, ends the cash-out with
        // KErrCancel.
        sdk().onActivityResult(23, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(TError.KErrCancel, mResults.get(0));
    }

    @Test
    public void anOperatorWithoutAmountsOffersNoAmountOfAnother() throws Exception {
        playOnServer("cashier3");
        sdk().openCashOut(mGame, mCashOutListener);
        CashOutDialogFragment cash = dialog(mGame, CashOutDialogFragment.class);
        // the operators found for the player's number, as the lookup's answer hands them over
        List<SNominal> amounts = Arrays.asList(new SNominal("1", "10000", "IDR", 10000, 100, "gold", "cash_10k", "10.000 IDR"));
        // Operator B has an empty amount list, so selecting it must leave no nominal.
        cash.refreshView(Arrays.asList(new SOperator(1, "OPA", "Operator A", "", amounts),
                new SOperator(2, "OPB", "Operator B", "", new ArrayList<SNominal>())));
        // Frames run after the refresh and after the selection so the spinner's choice is applied
        // before the operator is read.
        frames(mGame, 5);
        ((Spinner) view(cash, R.id.spinnerOperatorChoice)).setSelection(1);
        frames(mGame, 5);
        assertEquals("Operator B", cash.getOperator().toString());
        assertNull(cash.getNominal());
        ((EditText) view(cash, R.id.edtEnterPhoneNumber)).setText("81234567");
        // With no nominal, the submit tap must not send the execute request.
        tap(cash, R.id.btnCashOutSubmit);
        settle();
        assertFalse(mBackend.requests().contains("POST /cashout/execute"));
    }
}
