// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.state.LGLoginState).
package com.linecorp.lgcorelite.state;

public enum LGLoginState {
    SUCCESS(0),
    CANCEL(1),
    FAIL(2);

    private final int mCode;

    LGLoginState(int aCode) {
        mCode = aCode;
    }

    public int getCode() {
        return mCode;
    }
}
