package id.co.raltatec.android.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the user on a screen of a stand-in SDK that the code under test started: opens it, lets
 * it complete (or backs out of it) and hands back its result, as Android would to the host.
 */
public final class StandInScreen {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;
    /** the intent that started the screen, as the host's ShadowActivity.receiveResult takes it */
    public final Intent started;

    private StandInScreen(int aRequestCode, Intent aStarted, int aResultCode, Intent aData) {
        requestCode = aRequestCode;
        started = aStarted;
        resultCode = aResultCode;
        data = aData;
    }

    /** Answers the screen that aHost started for a result. */
    public static StandInScreen answerStartedForResult(Activity aHost, boolean aUserBacksOut) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(aHost).getNextStartedActivityForResult();
        return run(started.requestCode, started.intent, aUserBacksOut);
    }

    /** Answers the screen that a Play services client started on aHost through an IntentSender (its sign-in). */
    public static StandInScreen answerIntentSender(Activity aHost, boolean aUserBacksOut) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int requestCode = shadowOf(aHost).getLastIntentSenderRequest().requestCode;
        return run(requestCode, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), aUserBacksOut);
    }

    private static StandInScreen run(int aRequestCode, Intent aStarted, boolean aUserBacksOut) throws Exception {
        Class<? extends Activity> screenClass =
                Class.forName(aStarted.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, aStarted).create().get();
        if (aUserBacksOut) {
            screen.onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return new StandInScreen(aRequestCode, aStarted, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
