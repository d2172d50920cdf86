/*
 * Holds byte codes 0 to 3 naming Amazon flow stages: product data, user data, purchase, purchase
 * updates.
 */
package id.co.raltatec.android.sdk.payment;

public interface IAmazonPaymentListener {
	public static final byte EAmazonStateProductData=0;
	public static final byte EAmazonStateUserData=1;
	public static final byte EAmazonStatePurchase=2;
	public static final byte EAmazonStatePurchaseUpdates=3;
}
