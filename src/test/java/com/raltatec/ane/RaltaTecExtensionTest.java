/*
 * Drives the AIR extension as ActionScript would: each function is called by name from the
 * context's function map, and the status events it dispatches are collected as "code level"
 * strings. setUp resets the SDK, writes game settings and starts an AppEntry activity before
 * creating the extension and its context. tearDown disposes them and resets again. Effects are
 * checked through Robolectric shadows, SharedPreferencesManager and the call records of the
 * GoogleAnalytics and AppsFlyerLib instances.
 */
package com.raltatec.ane;

import static id.co.raltatec.android.sdk.SdkTestSupport.idle;
import static id.co.raltatec.android.sdk.SdkTestSupport.resetSdk;
import static id.co.raltatec.android.sdk.SdkTestSupport.setGameSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.activity.RaltatecTopupActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecUserCenterActivity;
import id.co.raltatec.android.sdk.ui.activity.RaltatecWelcomeActivity;

/** ActionScript's side: AIR loads the extension in its AppEntry activity and calls functions by name. */
@RunWith(RobolectricTestRunner.class)
public class RaltaTecExtensionTest {
    private RaltaTecExtension mExt;
    private FREContext mCtx;
    private ActivityController<AppEntry> mAir;
    private Activity mActivity;
    /**
     * call() drains this list. Code that invokes a function directly clears the list itself.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        resetSdk();
        setGameSettings("id.co.raltatec.android.sdk.PRODUCT_ID", 4367, "id.co.raltatec.android.analytics.google.TRACKING_ID", "UA-1-1",
                "id.co.raltatec.android.analytics.appsflyer.DEV_KEY", "devkey", "id.co.raltatec.android.analytics.appsflyer.CURRENCY", "USD",
                "SENDER_ID", "id:12345");
        mAir = Robolectric.buildActivity(AppEntry.class).setup();
        mActivity = mAir.get();
        mExt = new RaltaTecExtension();
        mExt.initialize();
        mCtx = mExt.createContext("");
        // Every status event the context dispatches is recorded as its code, a space and its
        // level.
        mCtx.addStatusEventListener((c, code, level) -> mEvents.add(code + " " + level));
    }

    @After
    public void tearDown() throws Exception {
        mCtx.dispose();
        mExt.dispose();
        resetSdk();
    }

    /** Calls a function as ActionScript's ExtensionContext.call does and returns the events it brought. */
    private List<String> call(String aName, Object... aArgs) {
        // Integers, doubles and strings map to FREObjects. Any other argument type fails the
        // String cast with ClassCastException.
        FREObject[] args = new FREObject[aArgs.length];
        for (int i = 0; i < aArgs.length; i++) {
            Object a = aArgs[i];
            args[i] = a instanceof Integer ? FREObject.newObject((Integer) a)
                    : a instanceof Double ? FREObject.newObject((Double) a) : FREObject.newObject((String) a);
        }
        // Functions are registered under RALTATEC_FUNCTION_ plus the name, so call("PAY") runs
        // RALTATEC_FUNCTION_PAY.
        mCtx.getFunctions().get("RALTATEC_FUNCTION_" + aName).call(mCtx, args);
        // idle runs posted work so that events dispatched later reach mEvents before the copy.
        idle();
        // A copy is returned and the list cleared, so each call sees only its own events.
        List<String> events = new ArrayList<String>(mEvents);
        mEvents.clear();
        return events;
    }

    private ShadowActivity.IntentForResult startedForResult(Class<?> aActivity, int aRequestCode) {
        // Takes the next queued for-result start, so consecutive checks consume the starts in
        // order.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(aActivity.getName(), started.intent.getComponent().getClassName());
        assertEquals(aRequestCode, started.requestCode);
        return started;
    }

    private String lastAppsFlyerEvent() {
        List<Object[]> calls = AppsFlyerLib.getInstance().getRecordedCalls();
        // Takes the last recorded AppsFlyer call, flattened with deepToString so nested maps read
        // as {key=value}.
        return Arrays.deepToString(calls.get(calls.size() - 1));
    }

    @Test
    public void eachFunctionCalledByItsActionScriptNameDoesItsJob() {
        // Baseline count, so the first Google Analytics call after INIT sits at this index.
        int gaCalls = GoogleAnalytics.getInstance(mActivity).getRecordedCalls().size();
        call("INIT");
        assertEquals("reportActivityStart", GoogleAnalytics.getInstance(mActivity).getRecordedCalls().get(gaCalls)[0]);

        call("LOGIN");
        startedForResult(RaltatecWelcomeActivity.class, 1);
        // AUTHENTICATE opens the same screen with the same request code 1 as LOGIN.
        call("AUTHENTICATE"); // no stored token: the login screen
        startedForResult(RaltatecWelcomeActivity.class, 1);

        // The sku is the only argument checked in the started intent, which uses request code 13.
        call("PAY", 5, "gems_100", 100, "x");
        assertEquals("gems_100", startedForResult(RaltatecTopupActivity.class, 13).intent.getStringExtra("id.co.raltatec.android.sdk.topup.sku"));

        // Of the five arguments, only server id 7 and the character name are checked.
        call("SETSERVERINFO", 7, "c1", "Hero", 3, 0);
        assertEquals(7, SharedPreferencesManager.getInstance(mActivity).loadLastServer().getServerId());
        assertEquals("Hero", SharedPreferencesManager.getInstance(mActivity).loadLastCharName());

        call("OPENRATINGDIALOG", 10);
        assertNotNull(mActivity.getFragmentManager().findFragmentByTag("RatingDialogFragment"));
        call("SILENTRATEAPPS");
        assertEquals("market://details?id=" + mActivity.getPackageName(), shadowOf(mActivity).getNextStartedActivityForResult().intent.getDataString());
        assertTrue(SharedPreferencesManager.getInstance(mActivity).hasGivenRating());
        call("OPENGPGSACHIEVEMENTS"); // sign-in first; Play services is missing here, so its error dialog
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Stores a token first. The user center is opened with a plain start, not for result,
        // hence getNextStartedActivity.
        SharedPreferencesManager.getInstance(mActivity).saveMgToken("tok");
        call("DISPLAYUSERCENTER");
        assertEquals(RaltatecUserCenterActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // Each log function is checked by the event name and parameter text of the last AppsFlyer
        // call.
        call("ONCHARACTERCREATIONLOG", "warrior", "Hero");
        assertTrue(lastAppsFlyerEvent().contains("create_character, {character_name=Hero, af_content_type=warrior}"));
        call("ONACHIEVELEVELLOG", 4);
        assertTrue(lastAppsFlyerEvent().contains("af_level_achieved, {af_level=4}"));
        // The arguments 0, 1.5 and USD lead to af_purchase with revenue 1.5.
        call("ONTOPUPLLOG", 0, 1.5, "USD");
        assertTrue(lastAppsFlyerEvent().contains("af_purchase") && lastAppsFlyerEvent().contains("af_revenue=1.5"));
        call("ONCOMPLETETUTORIALLOG");
        assertTrue(lastAppsFlyerEvent().contains("af_tutorial_completion"));
        call("ONUPDATESTARTLOG", "1.0", "1.1", "patch");
        assertTrue(lastAppsFlyerEvent().contains("start_update, {new_version=1.1, old_version=1.0"));
        call("ONUPDATEFINISHLOG", "1.0", "1.1", "patch");
        assertTrue(lastAppsFlyerEvent().contains("complete_update"));

        // UmengExtion is registered without the prefix, so it is called directly. Its one argument
        // is a pipe-separated command, which here yields the event onEventValue buy,time=3.
        mCtx.getFunctions().get("UmengExtion").call(mCtx, new FREObject[] {FREObject.newObject("onEventValueCustom|buy|3|a|1")});
        idle();
        assertEquals(Arrays.asList("onEventValue buy,time=3"), mEvents);
        mEvents.clear();

        call("LOGOUT");
        DialogFragment confirm = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("ConfirmDialogFragment");
        // The logout event arrives only after btnOk in the confirm dialog is clicked and the queue
        // idles.
        confirm.getDialog().findViewById(ViewUtil.getId("btnOk")).performClick();
        idle();
        assertEquals(Arrays.asList("code_logout_success logout success"), mEvents);
    }

    @Test
    public void afterDisposeTheGamePausesAndResumesWithoutAnalytics() {
        call("INIT");
        // Only the extension is disposed, while the activity keeps running. The lifecycle pass
        // below must then add no calls to either recorder.
        mExt.dispose();
        int gaCalls = GoogleAnalytics.getInstance(mActivity).getRecordedCalls().size();
        int afCalls = AppsFlyerLib.getInstance().getRecordedCalls().size();
        mAir.pause().stop().restart().start().resume();
        assertEquals(gaCalls, GoogleAnalytics.getInstance(mActivity).getRecordedCalls().size());
        assertEquals(afCalls, AppsFlyerLib.getInstance().getRecordedCalls().size());
    }

    @Test
    public void missingOrMistypedArgumentsGiveTheFunctionsErrorCode() {
        // Two arguments instead of four, and on the next line a string where an integer is
        // expected, both give the PAY error event.
        assertEquals(Arrays.asList("code_pay_error pay error"), call("PAY", 5, "gems_100"));
        assertEquals(Arrays.asList("code_pay_error pay error"), call("PAY", "5", "gems_100", 100, "x"));
        assertEquals(Arrays.asList("code_setserverinfo_error setServerInfo failed"), call("SETSERVERINFO", 7));
        assertEquals(Arrays.asList("code_ontopuplog_error onTopuplLog failed"), call("ONTOPUPLLOG", 0, 1.5));
        // Only the code is compared here, which is the text before the first space.
        assertEquals("code_oncharactercreationlog_error", call("ONCHARACTERCREATIONLOG").get(0).split(" ")[0]);
        assertEquals("code_onachievelevellog_error", call("ONACHIEVELEVELLOG").get(0).split(" ")[0]);
        assertEquals("code_openratingdialog_error", call("OPENRATINGDIALOG").get(0).split(" ")[0]);
        assertEquals("code_onupdatestart_error", call("ONUPDATESTARTLOG", "1.0").get(0).split(" ")[0]);
        assertEquals("code_onupdatefinish_error", call("ONUPDATEFINISHLOG").get(0).split(" ")[0]);
    }

    @Test
    public void activityResultsBecomeLoginAndPaySuccessEvents() {
        call("LOGIN");
        Intent login = startedForResult(RaltatecWelcomeActivity.class, 1).intent;
        // A cancelled result produces no event, so only the OK result below is reported.
        shadowOf(mActivity).receiveResult(login, Activity.RESULT_CANCELED, null);
        Intent member = new Intent().putExtra("id.co.raltatec.android.sdk.member.id", 42L)
                .putExtra("id.co.raltatec.android.sdk.member.username", "player1");
        shadowOf(mActivity).receiveResult(login, Activity.RESULT_OK, member);
        idle();
        // The login event is the member id and the username joined by |.
        assertEquals(Arrays.asList("code_login_success 42|player1"), mEvents);
        mEvents.clear();

        call("PAY", 5, "gems_100", 0, "x");
        Intent pay = startedForResult(RaltatecTopupActivity.class, 13).intent;
        Intent paid = new Intent().putExtra("id.co.raltatec.android.sdk.topup.sku", "gems_100")
                .putExtra("id.co.raltatec.android.sdk.topup.pointAmount", 100);
        // The reported amount 100 comes from the result's pointAmount extra, not the 0 passed to
        // PAY. The cancelled result again adds nothing.
        shadowOf(mActivity).receiveResult(pay, Activity.RESULT_CANCELED, paid);
        shadowOf(mActivity).receiveResult(pay, Activity.RESULT_OK, paid);
        idle();
        assertEquals(Arrays.asList("code_pay_success gems_100|100"), mEvents);
    }
}
