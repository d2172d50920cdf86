// Stand-in for the MoEngage Android SDK's MoEDAO (com.moe.pushlibrary.internal, GCM-era SDK): the
// store of in-app campaigns. Kept in memory for the process, one campaign per campaign id (a later
// one replaces an earlier one), in the order first added.
package com.moe.pushlibrary.internal;

import android.content.Context;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.models.InAppMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEDAO {
    private static MoEDAO sInstance;

    private final Map<String, InAppMessage> mInApps = new LinkedHashMap<String, InAppMessage>();

    private MoEDAO() {
    }

    public static synchronized MoEDAO getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoEDAO();
        }
        return sInstance;
    }

    public synchronized void addOrUpdateInApps(ArrayList<InAppMessage> inApps, Context context) {
        if (inApps == null) {
            return;
        }
        for (InAppMessage inApp : inApps) {
            mInApps.put(inApp.rules.campaignId, inApp);
            Log.d(MoEHelper.TAG, "MoEDAO: stored in-app " + inApp.rules.campaignId);
        }
    }

    public synchronized List<InAppMessage> getInApps() {
        return new ArrayList<InAppMessage>(mInApps.values());
    }

    public synchronized InAppMessage getInApp(String campaignId) {
        return mInApps.get(campaignId);
    }
}
