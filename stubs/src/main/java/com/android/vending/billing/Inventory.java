// Stand-in for the Play Billing v3 in-app helper (Inventory of the IabHelper sources apps copy into
// com.android.vending.billing): the purchases the user owns and has not consumed, by sku.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory(Map<String, Purchase> aOwned) {
		mPurchaseMap.putAll(aOwned);
	}

	public Purchase getPurchase(String aSku) {
		return mPurchaseMap.get(aSku);
	}
}
