// Stand-in for the TalkingData Game Analytics Android SDK (com.tendcloud.tenddata): charges (real
// money for virtual currency) and rewards. A charge request stays pending until onChargeSuccess
// with its order id; a success for an unknown order is recorded with no request.
package com.tendcloud.tenddata;

import java.util.HashMap;
import java.util.Map;

public class TDGAVirtualCurrency {
    private static final Map<String, Object[]> sPending = new HashMap<String, Object[]>();

    public static synchronized void onChargeRequest(String aOrderId, String aIapId, double aCurrencyAmount, String aCurrencyType, double aVirtualCurrencyAmount, String aPaymentType) {
        Object[] request = {aIapId, aCurrencyAmount, aCurrencyType, aVirtualCurrencyAmount, aPaymentType};
        sPending.put(aOrderId, request);
        TalkingDataGA.record("onChargeRequest", aOrderId, aIapId, aCurrencyAmount, aCurrencyType, aVirtualCurrencyAmount, aPaymentType);
    }

    public static synchronized void onChargeSuccess(String aOrderId) {
        TalkingDataGA.record("onChargeSuccess", aOrderId, sPending.remove(aOrderId));
    }

    public static void onReward(double aVirtualCurrencyAmount, String aReason) {
        TalkingDataGA.record("onReward", aVirtualCurrencyAmount, aReason);
    }
}
