// Stand-in for the MoEngage Android SDK's PayloadBuilder (com.moe.pushlibrary, GCM-era SDK): builds
// an event's attributes as a JSONObject; a date is stored as its epoch milliseconds.
package com.moe.pushlibrary;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PayloadBuilder {
    private final JSONObject mAttributes = new JSONObject();

    public PayloadBuilder putAttrString(String name, String value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrInt(String name, int value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrLong(String name, long value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrFloat(String name, float value) {
        return put(name, (double) value);
    }

    public PayloadBuilder putAttrDouble(String name, double value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrBoolean(String name, boolean value) {
        return put(name, value);
    }

    public PayloadBuilder putAttrDate(String name, Date value) {
        return put(name, value != null ? value.getTime() : null);
    }

    public JSONObject build() {
        return mAttributes;
    }

    private PayloadBuilder put(String name, Object value) {
        try {
            mAttributes.put(name, value);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "PayloadBuilder: " + name, e);
        }
        return this;
    }
}
