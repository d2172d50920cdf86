/*
 * Tests purchase() end to end. The call starts the top-up screen for request code 13. That screen
 * shows channels and rates, calls /billing/topup/init, pays through IabHelper, confirms with
 * /billing/topup/express and returns sku and amount as the activity result. Before each test a new
 * RSA key pair is made and its public half set as the licence key, so purchases signed by
 * payWithTheLicenceKey pass the SDK's signature check. IabHelper holds static state, sTestPayment
 * and the map sOwned, which the @After step resets. A paid purchase whose express call got no
 * answer stays stored per sku, and is confirmed later by a new purchase or by the user center's
 * reprocess button.
 */
package id.co.raltatec.android.sdk.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;

import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** purchase() from the game: channels, rates, top-up init, the Play billing stand-in, express, consume, result. */
@RunWith(RobolectricTestRunner.class)
public class TopupFlowTest extends SdkTestSupport {
    /**
     * Result extras that carry the bought sku and point amount back to the game.
     */
    private static final String KSku = "id.co.raltatec.android.sdk.topup.sku", KAmount = "id.co.raltatec.android.sdk.topup.pointAmount";
    /**
     * Made for each test: its private half signs purchases, its public half is the licence key.
     */
    private KeyPair mKeys;

    @Before
    public void playOnServerWithALicenceKey() throws Exception {
        mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded gives the X.509 encoding of the RSA public key, stored here as Base64.
        addGameSettings("id.co.raltatec.android.sdk.google.plus.LICENSE_KEY", Base64.getEncoder().encodeToString(mKeys.getPublic().getEncoded()));
        mBackend.addAccount("payer_01", "secret!1", "payer@mail.example");
        startUp();
        logIn("payer_01", "secret!1");
        sdk().setServerInfo(5, "c1", "Hero", 12, 0);
    }

    @After
    public void unpaid() throws Exception {
        // Cleared so later tests start unpaid. sOwned is private, hence the reflection.
        IabHelper.sTestPayment = null;
        Field owned = IabHelper.class.getDeclaredField("sOwned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
    }

    /** Play's paid answer: the purchase JSON signed with the licence key pair, so the real check runs. */
    private Purchase payWithTheLicenceKey(Activity aActivity, String aItemType, String aSku, String aPayload) throws Exception {
        // Order id and token come from nanoTime, so each purchase is unique. The order id's GPA.
        // prefix is what the express reference is checked against later.
        String json = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("packageName", aActivity.getPackageName())
                .put("productId", aSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", aPayload).put("purchaseToken", Long.toHexString(System.nanoTime())).toString();
        // SHA1withRSA over the UTF-8 JSON bytes is the signature the purchase carries, encoded as
        // Base64.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(mKeys.getPrivate());
        signature.update(json.getBytes("UTF-8"));
        return new Purchase(aItemType, json, Base64.getEncoder().encodeToString(signature.sign()));
    }

    private Activity purchase(String aSku, int aAmount) {
        sdk().purchase(12, aSku, aAmount, "char=c1");
        // The top-up screen is expected as the activity started for a result with request code 13.
        return screen(13);
    }

    private static GridView rates(Activity aScreen) throws InterruptedException {
        GridView grid = view(dialog(aScreen, "TopupDenominationDialogFragment"), R.id.gvNominal);
        // Waits until the rate grid has loaded both of its rates.
        waitFor(() -> grid.getCount() == 2);
        return grid;
    }

    /** the button of the aIndex-th channel in the chooser, once it shows */
    private static View channel(Activity aScreen, int aIndex) throws InterruptedException {
        LinearLayout buttons = view(dialog(aScreen, "PaymentChannelsDialogFragment"), R.id.llSupportedChannel);
        assertEquals(2, buttons.getChildCount());
        return buttons.getChildAt(aIndex).findViewById(R.id.btnPaymentChannel);
    }

    private static WebView page(Activity aScreen) throws InterruptedException {
        return view(dialog(aScreen, "WebViewDialogFragment"), R.id.wvTopupOther);
    }

    @Test
    public void unpaidPurchaseIsReportedCancelled() throws Exception {
        Activity screen = purchase(null, 0);
        int toasts = ShadowToast.shownToastCount();
        // Position 1 with id 2 picks the second rate. The init request then carries rate_id 2, and
        // with no test payment set, the payment ends cancelled.
        rates(screen).performItemClick(null, 1, 2);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastWelcome);
        assertEquals(screen.getString(SdkUtils.msgTransCancelled), toast.getText().toString());
        // The cancel is shown as a toast. The channel chooser is gone, no express is sent, and the
        // screen stays open.
        assertNull(screen.getFragmentManager().findFragmentByTag("PaymentChannelsDialogFragment"));
        assertEquals("2", mBackend.lastParams("/billing/topup/init").get("rate_id"));
        assertFalse(mBackend.requests().contains("POST /billing/topup/express"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paidPurchaseIsCreditedConsumedAndReturned() throws Exception {
        IabHelper.sTestPayment = this::payWithTheLicenceKey;
        Activity screen = purchase("gold_550", 75000);
        // A sku and amount given to purchase skip the rate list. Closing the top-up dialog
        // finishes the screen with RESULT_OK and both extras.
        press(screen, "TopupDialogFragment", R.id.btnCancel);
        Intent data = result(screen, Activity.RESULT_OK);
        assertEquals("gold_550", data.getStringExtra(KSku));
        assertEquals(75000, data.getIntExtra(KAmount, 0));
        // The express reference begins with the sku, a bar and the Play order id.
        assertTrue(mBackend.lastParams("/billing/topup/express").get("reference").startsWith("gold_550|GPA."));
        // Once consumed, the stored transaction for the sku is gone.
        assertNull(SharedPreferencesManager.getInstance(mGame).getTransactionFromSku("gold_550"));
    }

    /** gold_550 picked from the list and paid on Play; the backend goes down before it answers express */
    private void loseTheConfirmation() throws Exception {
        IabHelper.sTestPayment = this::payWithTheLicenceKey;
        Activity screen = purchase(null, 0);
        rates(screen).performItemClick(null, 1, 2);
        // Polls at most 500 times, 10 ms apart, for the init request before taking the backend's
        // lock.
        for (int i = 0; i < 500 && !mBackend.requests().contains("POST /billing/topup/init"); i++) Thread.sleep(10);
        synchronized (mBackend) {   // Play charges, then the backend, held busy, goes down before it answers express
            // Under the lock, the wait lasts until the paid transaction is stored for gold_550.
            // The backend is then stopped so that express gets no answer.
            waitFor(() -> SharedPreferencesManager.getInstance(mGame).getTransactionFromSku("gold_550") != null);
            mBackend.stop();
            status(screen);
        }
        // The same backend is started again and the status dismissed, so the next purchase begins
        // on a live backend.
        startBackend(mBackend);
        dismissStatus(screen);
    }

    @Test
    public void aPaymentWhoseConfirmationWasLostIsConfirmedOnTheNextPurchase() throws Exception {
        loseTheConfirmation();
        Activity screen = purchase("gold_550", 75000);
        press(screen, "TopupDialogFragment", R.id.btnCancel);
        assertEquals("gold_550", result(screen, Activity.RESULT_OK).getStringExtra(KSku));
        // Init is counted once in total: the second purchase confirms the stored transaction TX1
        // instead of making a new top-up.
        assertEquals(1, mBackend.requests().stream().filter("POST /billing/topup/init"::equals).count());
        assertEquals("TX1", mBackend.lastParams("/billing/topup/express").get("txn_id"));
        assertNull(SharedPreferencesManager.getInstance(mGame).getTransactionFromSku("gold_550"));
    }

    @Test
    public void aLostConfirmationIsReprocessedFromTheUserCenter() throws Exception {
        loseTheConfirmation();
        sdk().displayUserCenter("c1");
        RaltatecUserCenterActivity center = (RaltatecUserCenterActivity) open(Shadows.shadowOf(mGame).getNextStartedActivity());
        // The reprocess button starts the top-up screen for code 13, which goes to the paid item
        // rather than to the list.
        center.findViewById(R.id.btnReprocessTransaction).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(center).getNextStartedActivityForResult();
        assertEquals(13, started.requestCode);
        Activity screen = open(started.intent);
        press(screen, "TopupDialogFragment", R.id.btnCancel);   // the paid item at once, not the list
        // The screen's result is delivered back to the center, after which express confirms TX1
        // and the stored transaction is cleared.
        Shadows.shadowOf(center).receiveResult(started.intent, Activity.RESULT_OK, result(screen, Activity.RESULT_OK));
        assertEquals("TX1", mBackend.lastParams("/billing/topup/express").get("txn_id"));
        assertNull(SharedPreferencesManager.getInstance(mGame).getTransactionFromSku("gold_550"));
    }

    @Test
    public void twelveChannelIconsAreFetchedBeforeTheChooserOpens() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG serves as the icon bytes for every added channel.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int i = 0; i < 12; i++) {
            mBackend.addChannel("web", "Bank " + i, "http://pay.bluefield.example/bank" + i, 5, "http://api.bluefield.example/icons/bank" + i, png.toByteArray());
        }
        Activity screen = purchase(null, 0);
        // Twelve web channels plus Google Play give 13 buttons, read as soon as the chooser dialog
        // is found, with no wait.
        LinearLayout buttons = view(dialog(screen, "PaymentChannelsDialogFragment"), R.id.llSupportedChannel);
        assertEquals(13, buttons.getChildCount());
    }

    @Test
    public void severalChannelsShowTheChooserAndAWebChannelOpensItsPage() throws Exception {
        // One web channel added beside Google Play makes exactly the two channels the chooser
        // helper requires.
        mBackend.addChannel("web", "Bank", "http://pay.bluefield.example/bank", 5);
        Activity screen = purchase(null, 0);
        channel(screen, 1).performClick();   // Google Play, the lower priority
        rates(screen);
        // Back from the rate list returns to the channel chooser.
        press(screen, "TopupDenominationDialogFragment", R.id.btnBack);
        channel(screen, 0).performClick();
        assertEquals("http://pay.bluefield.example/bank", Shadows.shadowOf(page(screen)).getLastLoadedUrl());
        dialog(screen, "WebViewDialogFragment").getDialog().cancel();   // Back: the chooser again
        // The chooser is showing again with both of its channels.
        channel(screen, 1);

        // a single web channel opens its page at once; the page's thank-you redirect ends the top-up
        mBackend.clearChannels();
        mBackend.addChannel("web", "Bank", "http://pay.bluefield.example/bank", 5);
        screen = purchase(null, 0);
        WebView page = page(screen);
        // The web view client intercepts the thank-you URL, returning true, and the thank-you
        // status appears. After it is dismissed, the screen ends with RESULT_CANCELED.
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://pay.bluefield.example/thankyou"));
        assertEquals(screen.getString(SdkUtils.msgTopupThankyou), status(screen));
        dismissStatus(screen);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
    }
}
