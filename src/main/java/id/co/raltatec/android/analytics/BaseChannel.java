/*
 * Base class for analytics channels that renames event names and parameter keys through TEvent and
 * TEventParam lookups, then converts Bundles into Bundles, maps, JSON objects or string maps for a
 * concrete channel to send. Each of the four converters routes every key through
 * mapEventParam(String), so overriding mapEventParam(TEventParam) renames keys in all of them.
 * Subclasses must implement the six log overloads, while activation, flush, user-attribute and
 * lifecycle hooks do nothing unless overridden.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChannel implements IChannel {
    private static final String TAG = "BaseChannel";

    /**
     * Both arguments are ignored here, and the base class keeps no per-instance state.
     */
    public BaseChannel(Context context, Bundle data) {
    }

    /**
     * Known names go through the TEvent overload; names for which fromString returns null pass
     * through unchanged, so custom events keep their raw name.
     */
    protected String mapEventName(String eventName) {
        TEvent tEvent = TEvent.fromString(eventName);
        if (tEvent != null) {
            return this.mapEventName(tEvent);
        } else {
            return eventName;
        }
    }

    /**
     * Default naming is the enum's toString; subclasses override this to rename known events.
     */
    protected String mapEventName(TEvent eventName) {
        return eventName.toString();
    }

    /**
     * Same lookup pattern as mapEventName: unknown keys are returned as given.
     */
    protected String mapEventParam(String eventParam) {
        TEventParam tEventParam = TEventParam.fromString(eventParam);
        if (tEventParam != null) {
            return this.mapEventParam(tEventParam);
        } else {
            return eventParam;
        }
    }

    protected String mapEventParam(TEventParam eventParam) {
        return eventParam.toString();
    }

    /**
     * Null becomes "", and object arrays render element by element, e.g. {"a","b"} gives "[a, b]";
     * primitive arrays are not Object[] and fall to toString.
     */
    protected String mapEventParamValue(Object objectValue) {
        if (objectValue == null) {
            return "";
        } else if (objectValue instanceof Object[]) {
            return Arrays.toString((Object[])objectValue);
        }
        return objectValue.toString();
    }

    /**
     * There is no null check, so data must be non-null. Integer, Long, Double, Float and Boolean
     * keep their type; everything else, including null, is stored as a string. If two keys map to
     * the same name, the one iterated later overwrites the earlier.
     */
    protected Bundle mapBundle(Bundle data){
        Bundle mappedBundle = new Bundle();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            String mappedKey = this.mapEventParam(key);
            Object objectValue = data.get(key);

            if (objectValue instanceof Integer) {
                mappedBundle.putInt(mappedKey, (Integer)objectValue);
            } else if (objectValue instanceof Long) {
                mappedBundle.putLong(mappedKey, (Long)objectValue);
            } else if (objectValue instanceof Double) {
                mappedBundle.putDouble(mappedKey, (Double)objectValue);
            } else if (objectValue instanceof Float) {
                mappedBundle.putFloat(mappedKey, (Float)objectValue);
            } else if (objectValue instanceof Boolean) {
                mappedBundle.putBoolean(mappedKey, (Boolean)objectValue);
            } else {
                String value = objectValue == null ? "" : objectValue.toString();
                mappedBundle.putString(mappedKey, value);
            }
        }

        return mappedBundle;
    }

    protected Map<String, Object> mapBundleToMap(Bundle data) {
        return mapBundleToMap(data, false);
    }

    /**
     * Returns null for null input. Non-string values, null included, are copied as is, so the map
     * may hold null values.
     */
    protected Map<String, Object> mapBundleToMap(Bundle data, boolean includeLabel) {
        if (data == null) return null;

        // the label parameter is dropped from the given bundle unless requested
        if (!includeLabel) {
            data.remove(TEventParam.KLabel.toString());
        }

        Map<String, Object> mappedData = new HashMap<>();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            String mappedKey = this.mapEventParam(key);
            Object value = data.get(key);

            // empty strings are skipped
            if(value instanceof String){
                String stringValue = (String)value;
                if(!stringValue.isEmpty()){
                    mappedData.put(mappedKey, value);
                }
            } else {
                mappedData.put(mappedKey, value);
            }
        }
        return mappedData;
    }

    /**
     * With org.json, putting a null value removes the key, and a put that throws is swallowed, so
     * that entry is simply left out of the result.
     */
    protected JSONObject mapBundleToJSONObject(Bundle data) {
        if (data == null) return null;

        JSONObject mappedData = new JSONObject();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            String mappedKey = this.mapEventParam(key);
            Object value = data.get(key);
            try {
                mappedData.put(mappedKey, value);
            } catch (JSONException ex) {
            }
        }
        return mappedData;
    }

    /**
     * Values pass through mapEventParamValue, so null becomes "" and empty strings are kept,
     * unlike in mapBundleToMap.
     */
    protected Map<String, String> mapBundleToStringMap(Bundle data){

        if (data == null) return null;

        Map<String, String> mappedData = new HashMap<>();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            String mappedKey = this.mapEventParam(key);
            String value = this.mapEventParamValue( data.get(key));
            mappedData.put(mappedKey, value);
        }
        return mappedData;
    }

    /**
     * No-op by default; channels that act on activation override this.
     */
    public void activate(Context context, double timeStampMillis) {

    }

    /**
     * No-op counterpart of activate.
     */
    public void deactivate(Context context, double timeStampMillis) {

    }

    /**
     * Each log overload must be implemented by the concrete channel, which typically uses the
     * mapping helpers above to build its payload.
     */
    public abstract void log(Context context, String eventName);

    public abstract void log(Context context, String eventName, Bundle eventParams);

    public abstract void log(Context context, String eventName, Bundle eventParams, List<Bundle> products);

    public abstract void log(Context context, String eventName, double value);

    public abstract void log(Context context, String eventName, double value, Bundle eventParams);

    public abstract void log(Context context, String eventName, double value, Bundle eventParams, List<Bundle> products);

    /**
     * No-op by default, for channels that send events without buffering.
     */
    public void flush() {

    }

    public void setUserAttribute(Context context, Bundle userData) {

    }

    /**
     * Lifecycle hooks take a Context and do nothing here; a channel overrides only the ones it
     * needs.
     */
    public void onStart(Context activity) {

    }

    public void onStop(Context activity) {

    }

    public void onResume(Context activity) {

    }

    public void onPause(Context activity) {

    }

    public void onDestroy(Context activity) {

    }

    public void onBackPressed(Context activity) {

    }

    public void onSaveInstanceState(Context activity, Bundle outState) {

    }

    public void onRestoreInstanceState(Context activity, Bundle savedInstanceState) {

    }

    public void onNewIntent(Context activity, Intent intent) {

    }

    /**
     * No-op unless a channel reacts to a push notification being opened with its data and action.
     */
    public void onPushNotificationOpen(Context activity, Bundle data, String action) {

    }

}
