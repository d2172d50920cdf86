// Stand-in for the TalkingData Game Analytics Android SDK (com.tendcloud.tenddata): item purchase
// and use with virtual currency, recorded through TalkingDataGA.
package com.tendcloud.tenddata;

public class TDGAItem {

    /** aPriceInVirtualCurrency is the price of one item, so the record keeps the total too. */
    public static void onPurchase(String aItem, int aItemNumber, double aPriceInVirtualCurrency) {
        TalkingDataGA.record("onPurchase", aItem, aItemNumber, aPriceInVirtualCurrency, aItemNumber * aPriceInVirtualCurrency);
    }

    public static void onUse(String aItem, int aItemNumber) {
        TalkingDataGA.record("onUse", aItem, aItemNumber);
    }
}
