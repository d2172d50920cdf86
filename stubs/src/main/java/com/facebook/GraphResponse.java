// Stand-in for the Facebook SDK 4.x (com.facebook.GraphResponse): the answer of GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJsonObject;
    private final String mError;

    GraphResponse(JSONObject aJsonObject, String aError) {
        mJsonObject = aJsonObject;
        mError = aError;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (mError == null ? 200 : 400) + ", graphObject: " + mJsonObject
                + ", error: " + mError + "}";
    }
}
