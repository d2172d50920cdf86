// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.LGCoreLiteAPIFactory).
package com.linecorp.lgcorelite;

import android.app.Activity;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;

public final class LGCoreLiteAPIFactory {
    private LGCoreLiteAPIFactory() {
    }

    public static LGCoreLiteAPI createInstance(Activity aActivity, String aAppId, String aLogLevel, String aPhase,
                                               LGCoreLiteListener aListener) {
        return new LGCoreLiteAPI(aAppId, aLogLevel, aPhase, aListener);
    }
}
