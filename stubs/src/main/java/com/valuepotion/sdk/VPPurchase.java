// Stand-in for the ValuePotion SDK (com.valuepotion.sdk.VPPurchase): an in-app purchase an ad asks
// for; only the type is used (in the listener).
package com.valuepotion.sdk;

public class VPPurchase {
}
