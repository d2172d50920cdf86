// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.enums.LGCoreLiteError).
package com.linecorp.lgcorelite.enums;

public enum LGCoreLiteError {
    NONE(0);

    private final int mCode;

    LGCoreLiteError(int aCode) {
        mCode = aCode;
    }

    public int getCode() {
        return mCode;
    }
}
