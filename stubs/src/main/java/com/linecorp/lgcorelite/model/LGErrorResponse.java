// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.model.LGErrorResponse).
package com.linecorp.lgcorelite.model;

public class LGErrorResponse {
    private final int mCode;
    private final String mMsg;

    public LGErrorResponse(int aCode, String aMsg) {
        mCode = aCode;
        mMsg = aMsg;
    }

    public int code() {
        return mCode;
    }

    public String msg() {
        return mMsg;
    }
}
