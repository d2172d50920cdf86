// Stand-in for the ValuePotion SDK's interstitial screen (com.valuepotion.sdk.VPInterstitialActivity):
// shows the placement's ad until the user closes it, then tells ValuePotion.
package com.valuepotion.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class VPInterstitialActivity extends Activity {
    static final String EXTRA_PLACEMENT = "com.valuepotion.sdk.PLACEMENT";
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        TextView ad = new TextView(this);
        ad.setText("Ad: " + getIntent().getStringExtra(EXTRA_PLACEMENT));
        setContentView(ad);
    }

    @Override
    public void finish() {
        super.finish();
        if (!mClosed) {
            mClosed = true;
            ValuePotion.getInstance().onInterstitialClosed(getIntent().getStringExtra(EXTRA_PLACEMENT));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
