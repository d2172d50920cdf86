package id.co.raltatec.android.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Plays the user on a screen of a stand-in SDK that the code under test started: opens it, lets
 * it complete (or backs out of it) and hands back its result, as Android would to the host.
 */
public final class StandInScreen {
    public final int resultCode;
    public final Intent data;

    private StandInScreen(int aResultCode, Intent aData) {
        resultCode = aResultCode;
        data = aData;
    }

    public static StandInScreen run(Intent aStarted, boolean aUserBacksOut) throws Exception {
        Class<? extends Activity> screenClass =
                Class.forName(aStarted.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, aStarted).create().get();
        if (aUserBacksOut) {
            screen.onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return new StandInScreen(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
