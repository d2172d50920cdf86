// Stand-in for the MoEngage Android SDK's MoERestClient (com.moe.pushlibrary.internal, GCM-era SDK):
// only the API version its responses are parsed by (V1 answers carry "result": "OK", later ones
// "status": "success").
package com.moe.pushlibrary.internal;

public final class MoERestClient {
    public enum API_VERSION {
        V1, V2
    }

    private MoERestClient() {
    }
}
