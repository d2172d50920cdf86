// Stand-in for the ValuePotion SDK (com.valuepotion.sdk.VPReward): a reward an ad grants; only the
// type is used (in the listener).
package com.valuepotion.sdk;

public class VPReward {
}
