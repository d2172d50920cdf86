/*
 * Reacts to an InstanceID token refresh by starting the MoEPushWorker service with the
 * "MOE_REG_REFRESH" extra set to true.
 */
package com.moengage.receiver;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.moengage.push.MoEPushWorker;

public class MoEInstanceIDListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent i = new Intent(getApplicationContext(), MoEPushWorker.class);
        i.putExtra("MOE_REG_REFRESH", true);
        startService(i);
    }
}
