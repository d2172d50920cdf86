// Stand-in for LINE Game SDK LGCoreLite (com.linecorp.lgcorelite.model.LGLoginData).
package com.linecorp.lgcorelite.model;

public class LGLoginData {
    private final String mAccessToken;

    public LGLoginData(String aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public String accessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LGLoginData{accessToken " + (mAccessToken == null ? "none" : "set") + "}";
    }
}
