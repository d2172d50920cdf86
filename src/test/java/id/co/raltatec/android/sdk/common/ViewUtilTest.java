/*
 * Checks that ViewUtil's name lookups give the same resource ids as the generated R class for
 * views, strings, drawables, animations and layouts, and that SdkUtils holds those same ids. Names
 * that cannot be resolved give 0.
 */
package id.co.raltatec.android.sdk.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import id.co.raltatec.android.sdk.resources.R;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest {

    @Test
    public void resolvesNamesThroughTheRClassAndGivesZeroForUnknownOnes() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(R.id.btnOk, ViewUtil.getId("btnOk"));
        assertEquals(R.string.mg_sdk_version, ViewUtil.getStringId("mg_sdk_version"));
        assertEquals(R.drawable.bg_dialog, ViewUtil.getDrawableId("bg_dialog"));
        assertEquals(R.anim.loading_rotate, ViewUtil.getAnimId("loading_rotate"));
        assertEquals(R.layout.popup_login, ViewUtil.getLayoutId(ctx, "popup_login"));
        // The ids SdkUtils resolves in its static initialiser are the R values.
        assertEquals(R.string.mg_gpgs_leaderboard, SdkUtils.mgGpgsLeaderboard);

        assertEquals(0, ViewUtil.getId("noSuchView"));
        assertEquals(0, ViewUtil.getStringId("no_such_string"));
        assertEquals(0, ViewUtil.getLayoutId(ctx, "no_such_layout"));
        // An unknown layout still gives 0 when the context is null.
        assertEquals(0, ViewUtil.getLayoutId(null, "no_such_layout"));
    }
}
