// Stand-in for the TalkingData Game Analytics Android SDK (com.tendcloud.tenddata): missions. A
// mission is open from onBegin until onCompleted or onFailed; the record of its end carries how
// long it was open in milliseconds (-1 when it was never begun).
package com.tendcloud.tenddata;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TDGAMission {
    private static final Map<String, Long> sOpen = new HashMap<String, Long>();

    public static synchronized void onBegin(String aMissionId) {
        sOpen.put(aMissionId, SystemClock.elapsedRealtime());
        TalkingDataGA.record("onBegin", aMissionId);
    }

    public static synchronized void onCompleted(String aMissionId) {
        TalkingDataGA.record("onCompleted", aMissionId, close(aMissionId));
    }

    public static synchronized void onFailed(String aMissionId, String aCause) {
        TalkingDataGA.record("onFailed", aMissionId, aCause, close(aMissionId));
    }

    private static long close(String aMissionId) {
        Long begun = sOpen.remove(aMissionId);
        return begun == null ? -1 : SystemClock.elapsedRealtime() - begun;
    }
}
