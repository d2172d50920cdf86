/*
 * Stores analytics state in one private SharedPreferences file: user attributes keyed by
 * UserAttributes names, an install marker, mission and update start times, a per-user top-up flag,
 * activation timestamps and SDK, device and geo attributes. One lazily created instance keeps the
 * first non-null Context it gets and reopens the file on every call. Writes use apply(), so they
 * reach memory at once and disk in the background. Missing longs and floats read back as -1,
 * strings as empty and booleans as false.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.common.NLog;

import java.util.Map;

public class SharedPreferenceManager {

    public static final String TAG = "SharedPreferenceManager";
    /**
     * Every method opens this file, so renaming it leaves all stored values behind.
     */
    private static final String PREF_NAME = "id.co.raltatec.android.analytics";
    /**
     * isFirstInstall checks only whether this key exists, not its value.
     */
    private static final String KEY_INSTALLED = "INSTALLED_KEY";
    private static final String VALUE_INSTALLED = "VALUE_INSTALLED";
    /**
     * Joined with "." and a user id to form per-user keys such as TOPUP.42.
     */
    private static final String TOPUP = "TOPUP";
    private static final String MISSION_TIMESTAMP = "MISSION_TIMESTAMP";
    private static final String UPDATE_TIMESTAMP = "UPDATE_TIMESTAMP";
    private static final String APP_ACTIVATE_TIMESTAMP = "APP_ACTIVATE_TIMESTAMP";
    private static final String APP_DEACTIVATE_TIMESTAMP = "APP_DEACTIVATE_TIMESTAMP";
    private static final String USER_ACTIVATE_TIMESTAMP = "USER_ACTIVATE_TIMESTAMP";
    private static final String USER_ACTIVATE_STATE = "USER_ACTIVATE_STATE";
    private static final String SDK_VER_CODE = "SDK_VER_CODE";
    private static final String SDK_VER_NAME = "SDK_VER_NAME";
    private static final String ADVERTISING_ID = "DEVICE_ADV_ID";
    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String GEO_CITY = "GEO_CITY";
    private static final String GEO_COUNTRY = "GEO_COUNTRY";

    /**
     * The context from the first successful getInstance call; contexts passed later are ignored.
     */
    private Context mContext;

    private static SharedPreferenceManager instance;

    private SharedPreferenceManager (Context context)
    {
        mContext = context;
    }

    public static SharedPreferenceManager getInstance (Context context)
    {
        // A null context returns null even when an instance already exists, so callers must check
        // the result.
        if( context == null ) return null;

        if (instance ==  null) {
            instance = new SharedPreferenceManager(context);
        }
        return instance;
    }

    /**
     * Retrieves User attributes from shared preferences (if any)
     */
    public Bundle getUserAttributes()
    {
        NLog.d(TAG, "getUserAttributes() Called");
        SharedPreferences pref            = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        Map<String, ?> storedValues       = pref.getAll();
        Bundle userAttributesBundle       = new Bundle();

        // Copies only keys named by UserAttributes constants. Other entries in the same file, such
        // as timestamps, stay out of the result.
        for(UserAttributes ua : UserAttributes.values())
        {
            if (pref.contains(ua.toString()))
            {
                // Each value goes through the Bundle setter that matches its runtime class. A
                // stored type not listed here, such as a string set, is left out without notice.
                if (storedValues.get(ua.toString()).getClass().equals(String.class)) {
                    userAttributesBundle.putString(ua.toString(), storedValues.get(ua.toString()).toString());
                } else if (storedValues.get(ua.toString()).getClass().equals(Integer.class)) {
                    userAttributesBundle.putInt(ua.toString(), (Integer) storedValues.get(ua.toString()));
                } else if (storedValues.get(ua.toString()).getClass().equals(Long.class)) {
                    userAttributesBundle.putLong(ua.toString(), (Long) storedValues.get(ua.toString()));
                } else if (storedValues.get(ua.toString()).getClass().equals(Float.class)) {
                    userAttributesBundle.putFloat(ua.toString(), (Float) storedValues.get(ua.toString()));
                } else if (storedValues.get(ua.toString()).getClass().equals(Double.class)) {
                    userAttributesBundle.putDouble(ua.toString(), (Double) storedValues.get(ua.toString()));
                } else if (storedValues.get(ua.toString()).getClass().equals(Boolean.class)) {
                    userAttributesBundle.putBoolean(ua.toString(), (Boolean) storedValues.get(ua.toString()));
                }
            }
        }

        // Keys that are missing show up in the log as -1 or null.
        NLog.d(TAG, String.format("getUserAttribute: id: %s,  user_name: %s, email: %s, product_id: %s",
                userAttributesBundle.getLong(UserAttributes.USER_ID.toString(), -1),
                userAttributesBundle.getString(UserAttributes.USER_NAME.toString(), null),
                userAttributesBundle.getString(UserAttributes.USER_EMAIL.toString(), null),
                userAttributesBundle.getLong(UserAttributes.PRODUCT_ID.toString(), -1)));
        return userAttributesBundle;
    }

    /**
     * Saves userAttributes into Shared preferences
     * @param userAttributeBundle
     */
    public void saveUserAttributes(Bundle userAttributeBundle)
    {
        NLog.d(TAG, "saveUserAttributes(userAttributeBundle) Called");

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Object obj;

        // Writes only bundle keys that match UserAttributes names. Keys absent from the bundle
        // keep their earlier stored values, so this merges into what is saved rather than
        // replacing it.
        for(UserAttributes ua : UserAttributes.values())
        {

            if (userAttributeBundle.containsKey(ua.toString()))
            {
                obj = userAttributeBundle.get(ua.toString());

                // A key present with a null value is skipped and its old value remains.
                // clearUserAttributes is the only way to remove a saved attribute.
                if (obj != null) {
                    if (obj instanceof Integer) {
                        Log.d(TAG, "saveUserAttributes Integer: " + ua.toString() + " - " + obj.toString());
                        edit.putInt(ua.toString(), (int) obj);
                    } else if (obj instanceof Long) {
                        Log.d(TAG, "saveUserAttributes Long: " + ua.toString() + " - " + obj.toString());
                        edit.putLong(ua.toString(), (long) obj);
                    } else if (obj instanceof Float || obj instanceof Double) {
                        Log.d(TAG, "saveUserAttributes Float / Double: " + ua.toString() + " - " + obj.toString());
                        edit.putFloat(ua.toString(), ((Number) obj).floatValue());
                    } else if (obj instanceof Boolean) {
                        Log.d(TAG, "saveUserAttributes Boolean: " + ua.toString() + " - " + obj.toString());
                        edit.putBoolean(ua.toString(), (Boolean) obj);
                    } else { //If string and other cases
                        Log.d(TAG, "saveUserAttributes strings: " + ua.toString() + " - " + obj.toString());
                        edit.putString(ua.toString(), obj.toString());
                    }
                }
            }
        }

        // All attribute writes are committed together as one edit.
        edit.apply();
    }

    /**
     * Removes all the user attributes form sharedPreferences
     */
    public void clearUserAttributes()
    {
        NLog.d(TAG, "clearUserAttributes() Called");

        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Map<String, ?> map = pref.getAll();

        // Removes only UserAttributes keys. The install marker, timestamps, top-up flags and
        // device attributes remain.
        for(UserAttributes ua : UserAttributes.values())
        {
            if (map.containsKey(ua.toString()))
            {
                edit.remove(ua.toString());
            }
        }

        edit.apply();
    }

    /**
     * Returns true only on the first call for these preferences, marking the app as installed.
     */
    public boolean isFirstInstall()
    {
        NLog.d(TAG, "isFirstInstall() Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        // The marker is written on the first call, so any later call returns false, even in the
        // same process, until the app's data is cleared.
        if(pref.contains(KEY_INSTALLED))
        {
            return false;
        }
        else
        {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_INSTALLED, VALUE_INSTALLED);
            editor.apply();
            return true;
        }
    }

    public void saveMissionStartTime(long timestamp) {
        NLog.d(TAG, "saveMissionStart(timestamp) Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(MISSION_TIMESTAMP, timestamp);
        editor.apply();
    }

    public long loadMissionStartTime() {
        NLog.d(TAG, "loadMissionStart() Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        // -1 means no mission start time was ever saved.
        return pref.getLong(MISSION_TIMESTAMP, -1);
    }

    public void saveUpdateStartTime(long timestamp) {
        NLog.d(TAG, "saveUpdateStart(timestamp) Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(UPDATE_TIMESTAMP, timestamp);
        editor.apply();
    }

    public long loadUpdateStartTime() {
        NLog.d(TAG, "loadUpdateCompleteTime() Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        // -1 means no update start time was ever saved.
        return pref.getLong(UPDATE_TIMESTAMP, -1);
    }

    public boolean hasTopup() {
        NLog.d(TAG, "hasTopup() Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        // Top-up state is tracked per user, so this needs the saved USER_ID, and it must be stored
        // as a Long. If that key holds an Integer, getLong throws ClassCastException.
        long userId = pref.getLong(UserAttributes.USER_ID.toString(), -1);
        // With no saved user id, the method returns true (the same answer as for a user already
        // seen) and writes nothing.
        if (userId == -1) {
            NLog.e(TAG, "User attributes has not been saved yet");
            return true;
        }
        String topupKey = TOPUP + "." + userId;
        // Check-and-set: the first call for a user stores the key and returns false, and every
        // later call returns true. For user 42, the first call writes TOPUP.42 and returns false,
        // and the second returns true.
        if (pref.contains(topupKey)) {
            return true;
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(topupKey, true);
            editor.apply();
            return false;
        }
    }

    /**
     * All six values are overwritten in one apply(). A null string argument removes that key,
     * because putString with null acts as remove.
     */
    public void setAdditionalAttribute(int aSdkVerCode, String aSdkVerName, String aAdvId, String aDevId, String aCity, String aCountry) {
        NLog.d(TAG, "setAdditionalAttribute() Called");
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putInt(SDK_VER_CODE, aSdkVerCode);
        edit.putString(SDK_VER_NAME, aSdkVerName);
        edit.putString(ADVERTISING_ID, aAdvId);
        edit.putString(DEVICE_ID, aDevId);
        edit.putString(GEO_CITY, aCity);
        edit.putString(GEO_COUNTRY, aCountry);
        edit.apply();
    }

    public void setAppActivateTime(long aTimestamp) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(APP_ACTIVATE_TIMESTAMP, aTimestamp);
        edit.apply();
    }

    public Long getAppActivateTime() {
        return getLong(APP_ACTIVATE_TIMESTAMP);
    }

    public void setAppDeactivateTime(long aTimestamp) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(APP_DEACTIVATE_TIMESTAMP, aTimestamp);
        edit.apply();
    }

    /**
     * 0 marks the time as cleared, which differs from the -1 getAppDeactivateTime returns when the
     * key was never written.
     */
    public void resetAppDeactivateTime() {
        setAppDeactivateTime(0);
    }

    public Long getAppDeactivateTime() {
        return getLong(APP_DEACTIVATE_TIMESTAMP);
    }

    public void setUserActivateTime(long aTimestamp) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(USER_ACTIVATE_TIMESTAMP, aTimestamp);
        edit.apply();
    }

    /**
     * Resets to 0, which readers can tell apart from the -1 returned when the key was never set.
     */
    public void resetUserActivateTime() {
        setUserActivateTime(0);
    }

    public Long getUserActivateTime() {
        return getLong(USER_ACTIVATE_TIMESTAMP);
    }

    /**
     * Reads the GAME_SERVER_ID user attribute as a long, or -1 if it is missing.
     */
    public Long getUserServerId() {
        return getLong(UserAttributes.GAME_SERVER_ID.toString());
    }

    public void setUserActivateState(boolean aState) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(USER_ACTIVATE_STATE, aState);
        edit.apply();
    }

    /**
     * Returns false both when the state was saved as false and when it was never saved.
     */
    public Boolean getUserActivateState() {
        return getBoolean(USER_ACTIVATE_STATE);
    }

    public String getSdkVerCode() {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        // Returns an empty string when no version code is saved, otherwise the stored int in
        // decimal; for example, 12 gives "12".
        return pref.contains(SDK_VER_CODE) ? Integer.toString(pref.getInt(SDK_VER_CODE, 0)) : "";
    }

    public String getSdkVerName() {
        return getString(SDK_VER_NAME);
    }

    public String getAdvertisingId() {
        return getString(ADVERTISING_ID);
    }

    public String getDeviceId() {
        return getString(DEVICE_ID);
    }

    public String getGeoCity() {
        return getString(GEO_CITY);
    }

    public String getGeoCountry() {
        return getString(GEO_COUNTRY);
    }

    /**
     * These generic readers cover any key in this file. Because of their defaults, a caller cannot
     * tell a missing key from a stored "" without calling contains().
     */
    public String getString(String aKey) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        return pref.getString(aKey, "");
    }

    /**
     * Like the other typed readers, this throws ClassCastException when the key holds a different
     * type. It returns -1 when the key is missing.
     */
    public Float getFloat(String aKey) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        return pref.getFloat(aKey, -1);
    }

    public Long getLong(String aKey) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        return pref.getLong(aKey, -1);
    }

    public Boolean getBoolean(String aKey) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        return pref.getBoolean(aKey, false);
    }

    /**
     * Tells a missing key apart from one that holds a default-looking value such as -1 or false.
     */
    public boolean contains(String aKey) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, mContext.MODE_PRIVATE);
        return pref.contains(aKey);
    }
}
