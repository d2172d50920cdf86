/*
 * Drives the SDK's start-up and login screens as a player would, checking what reaches the backend
 * and what returns to the game. platformLoginScreen and lineLogin open the welcome screen with
 * request code 1. The first goes on to the platform form; the second goes to LINE sign-in, whose
 * answer is fed back with receiveResult. Results are finished-screen Intents read through
 * IntentToMember. Refusals are read as the status dialog's text, and the dialog is dismissed
 * before the form is used again.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.Spinner;

import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.social.StandInScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up and the login screens: register, log in, play now, forgot password, and their refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends SdkTestSupport {
    /**
     * Fragment tag of the platform login form, used for every typing and pressing on it.
     */
    private static final String KLogin = "RaltatecLoginDialogFragment";

    /** welcome → platform login: the login form */
    private Activity platformLoginScreen() throws Exception {
        sdk().login();
        Activity screen = screen(1);
        press(screen, "WelcomeDialogFragment", R.id.btnLoginMG);
        return screen;
    }

    /**
     * Returns null until the forgot-password dialog is attached, so waitFor can poll it.
     */
    private static Spinner question(Activity aScreen) {
        android.app.Fragment f = aScreen.getFragmentManager().findFragmentByTag("ForgotPasswordDialogFragment");
        return f == null ? null : view(f, R.id.spinnerSecretQuestion);
    }

    @Test
    public void startUpSendsInstallThenInit() throws Exception {
        System.clearProperty("http.proxyHost");     // the API is reached over https alone
        startUp();
        // The install request must be the first one the backend records, ahead of init.
        assertEquals("POST /game/install", mBackend.requests().get(0));
        // The expected name ties this check to the Android level Robolectric runs the test on.
        assertEquals("VANILLA_ICE_CREAM", mBackend.lastParams("/game/install").get("os_version_name"));
        // ref_product carries PRODUCT_ID 7 from the game settings that SdkTestSupport sets, sent
        // as a string.
        assertEquals("7", mBackend.lastParams("/game/init").get("ref_product"));
        // The init answer's reward types are saved, and they must include verify.
        assertTrue(SharedPreferencesManager.getInstance(mGame).loadRewardTypes().contains("verify"));
    }

    @Test
    public void aLoginResultAndTheSavedIdKeepTheMembersData() {
        // A login result is built directly, with no screen, to check that each field survives the
        // trip into SMember. The pipe-joined string checks six fields in one assertion.
        SMember m = RaltatecAndroidSdk.IntentToMember(MgSdkIntentFactory.GetLoginResultIntent(
                5, "kim", "Kim K", "tok-5", true, "kim@mail.example", true, "http://pictures.example/kim.png"));
        assertEquals("Kim K|tok-5|true|kim@mail.example|true|http://pictures.example/kim.png", m.getFullname() + "|"
                + m.getToken() + "|" + m.getIsVip() + "|" + m.getEmail() + "|" + m.isTemporaryGuest() + "|" + m.getImageUrl());

        // The last id is saved as the string "42" and read back as the Long 42.
        SharedPreferencesManager.getInstance(mGame).saveLastId("42");
        assertEquals(42L, (long) SharedPreferencesManager.getInstance(mGame).loadLastUserId());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        startUp();
        Activity screen = platformLoginScreen();
        press(screen, KLogin, R.id.btnLoginRegister);
        register(screen, "alice_01", "secret!1", "alice@mail.example");
        SMember registered = RaltatecAndroidSdk.IntentToMember(result(screen, Activity.RESULT_OK));
        assertEquals("alice_01", registered.getUsername());
        // Accounts made through the platform form report "platform" as their login source.
        assertEquals("platform", registered.getLoginSource());

        SMember member = RaltatecAndroidSdk.IntentToMember(logIn("alice_01", "secret!1"));
        assertEquals(registered.getId(), member.getId());
        // The token the member carries must equal the one stored after login.
        assertEquals(SharedPreferencesManager.getInstance(mGame).loadMgToken(), member.getToken());
        assertEquals("alice@mail.example", member.getEmail());
    }

    @Test
    public void wrongPasswordEmptyFieldAndTakenNameAreRefused() throws Exception {
        mBackend.addAccount("bob_02", "right-pw", "bob@mail.example");
        startUp();
        Activity screen = platformLoginScreen();
        type(screen, KLogin, R.id.edtUsername, "bob_02");
        type(screen, KLogin, R.id.edtPassword, "wrong-pw");
        press(screen, KLogin, R.id.btnLogin);
        assertEquals("Wrong username or password", status(screen));
        // Each refusal leaves a status dialog that must be closed before the form takes further
        // input.
        dismissStatus(screen);

        // The username bob_02 stays typed while the password is cleared, so the blank-field
        // message comes from the empty password alone.
        type(screen, KLogin, R.id.edtPassword, "");
        press(screen, KLogin, R.id.btnLogin);
        assertEquals(screen.getString(SdkUtils.msgBlankUsernamePassword), status(screen));
        dismissStatus(screen);

        press(screen, KLogin, R.id.btnLoginRegister);
        // BOB_02 differs from the existing bob_02 only in case, yet it must be refused as taken.
        register(screen, "BOB_02", "another-pw", "bob2@mail.example");
        assertEquals("Username already exists", status(screen));
        // None of the three refusals may leave a stored token.
        assertEquals("", SharedPreferencesManager.getInstance(mGame).loadMgToken());
    }

    @Test
    public void playNowMakesAGuest() throws Exception {
        startUp();
        SMember guest = RaltatecAndroidSdk.IntentToMember(playNow());
        assertTrue(guest.getUsername().startsWith("OG"));
        assertEquals(guest.getUsername() + "@" + guest.getUsername() + ".com", guest.getEmail());
        assertTrue(guest.isTemporaryGuest());
        assertTrue(sdk().isGuestAccount());
        // silentLogout is called with no dialog pressed. Afterwards the account is no longer a
        // guest and there is no guest to verify.
        sdk().silentLogout();
        assertFalse(sdk().isGuestAccount());
        assertFalse(sdk().verifyGuestAccount());
    }

    /** login(16) → LINE → the LINE stand-in's sign-in screen answered as Android would */
    private Activity lineLogin() throws Exception {
        // The welcome screen opened by login(16) must offer the LINE button pressed below.
        sdk().login(16);
        Activity screen = screen(1);
        press(screen, "WelcomeDialogFragment", R.id.btnLoginLine);
        // answerStartedForResult answers the sign-in activity the screen started, and
        // receiveResult passes that answer back to the screen.
        StandInScreen line = StandInScreen.answerStartedForResult(screen, false);
        shadowOf(screen).receiveResult(line.started, line.resultCode, line.data);
        return screen;
    }

    @Test
    public void aNewLineUserRegistersFirstThenLogsStraightIn() throws Exception {
        // The test supplies a LINE channel id in the game settings and grants READ_PHONE_STATE
        // before startUp.
        addGameSettings("jp.line.sdk.ChannelId", "1234567890");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startUp();
        Activity screen = lineLogin();
        // A first LINE sign-in leads to the registration form. Completing the form must send the
        // email in /member/credentials/update.
        register(screen, "line_fan", "line-pw-1", "fan@mail.example");
        SMember member = RaltatecAndroidSdk.IntentToMember(result(screen, Activity.RESULT_OK));
        assertEquals("line_fan", member.getUsername());
        assertEquals("fan@mail.example", mBackend.lastParams("/member/credentials/update").get("email"));

        // A second LINE sign-in must finish straight away with the same member id, and no
        // registration form.
        SMember again = RaltatecAndroidSdk.IntentToMember(result(lineLogin(), Activity.RESULT_OK));
        assertEquals(member.getId(), again.getId());
        assertEquals("line_fan", again.getUsername());
    }

    @Test
    public void forgotPasswordAnswersTheSecretQuestion() throws Exception {
        mBackend.addAccount("carol_3", "old-pw-1", "carol@mail.example");
        // The stored answer is Jakarta, but the answer typed later is jakarta, so the answer must
        // match regardless of case.
        mBackend.setSecretAnswer("carol_3", "2", "Jakarta");
        startUp();
        Activity screen = platformLoginScreen();
        press(screen, KLogin, R.id.txtForgotPassword);
        type(screen, "ForgotPasswordDialogFragment", R.id.edtForgotPasswordEmail, "carol@mail.example");
        press(screen, "ForgotPasswordDialogFragment", R.id.btnForgotPasswordSubmit);
        // The spinner gains an adapter only after the backend answers the email step, so the
        // second step waits for it.
        waitFor(() -> question(screen) != null && question(screen).getAdapter() != null);
        // Position 1 of the spinner must be the question set as 2, or the answer would be refused.
        question(screen).setSelection(1);
        type(screen, "ForgotPasswordDialogFragment", R.id.edtSecretQuestionAnswer, "jakarta");
        press(screen, "ForgotPasswordDialogFragment", R.id.btnForgotPasswordSubmit);
        assertEquals(screen.getString(SdkUtils.lblSuccessfulResetPassword), status(screen));
        String mail = mBackend.lastMailTo("carol@mail.example");
        assertNotNull(mail);
        dismissStatus(screen);

        type(screen, KLogin, R.id.edtUsername, "carol_3");
        // The new password is taken as the last space-separated word of the mail the backend
        // recorded, then used to log in.
        type(screen, KLogin, R.id.edtPassword, mail.substring(mail.lastIndexOf(' ') + 1));
        press(screen, KLogin, R.id.btnLogin);
        assertEquals("carol_3", RaltatecAndroidSdk.IntentToMember(result(screen, Activity.RESULT_OK)).getUsername());
    }
}
