// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.listener.LGCoreLiteListener).
package com.linecorp.lgcorelite.listener;

import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;

public interface LGCoreLiteListener {
    void onRetryLogin();

    void onLoginResult(LGLoginState state, LGLoginData data, LGErrorResponse error);
}
