/*
 * Holds one purchase transaction: a transaction id, a store order id, a SKU, a point amount and a
 * free-form extra parameter. Gson fills the fields from JSON keys, while the constructor and
 * setters assign them directly without checks. writeToParcel puts the four strings into one array
 * and the point amount into a one-element int array. The Parcel constructor reads both back by the
 * same slots, and CREATOR passes that constructor to Android's Parcelable machinery.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Purchase transaction record filled by Gson from JSON and parcelable.
 */
public class STransaction implements Parcelable {
    @SerializedName("txn_id")           private String mTxnId;
    /**
     * Holds the JSON google_order_id value and is exposed through get/setGoogleOrderId.
     */
    @SerializedName("google_order_id")  private String mOrderId;
    @SerializedName("sku")              private String mSku;
    @SerializedName("point_amount")     private int mPointAmount;
    @SerializedName("other_param")      private String mOtherParam;

    /**
     * Arguments are stored as given, and their order does not set the parcel layout, so reordering
     * them here leaves parcels unchanged.
     */
    public STransaction(String aTxnId, String aGoogleOrderId, String aSku, int aPointAmount,
            String aOtherParam) {
        mTxnId = aTxnId;
        mOrderId = aGoogleOrderId;
        mSku = aSku;
        mPointAmount = aPointAmount;
        mOtherParam = aOtherParam;
    }

    public String getTxnId() {
        return mTxnId;
    }

    public void setTxnId(String aTxnId) {
        mTxnId = aTxnId;
    }

    public String getGoogleOrderId() {
        return mOrderId;
    }

    public void setGoogleOrderId(String aOrderId) {
        mOrderId = aOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String aSku) {
        mSku = aSku;
    }

    public int getPointAmount() {
        return mPointAmount;
    }

    public void setPointAmount(int aPointAmount) {
        mPointAmount = aPointAmount;
    }

    public String getOtherParam() {
        return mOtherParam;
    }

    public void setOtherParam(String aOtherParam) {
        mOtherParam = aOtherParam;
    }

    /**
     * Four strings, then a one-element int array holding the point amount. The other param is the
     * fourth string.
     */
    public STransaction(Parcel in) {
        // readStringArray and readIntArray throw when the stored length differs, so these sizes
        // must stay 4 and 1.
        String[] dataStr = new String[4];
        int[] dataInt = new int[1];

        in.readStringArray(dataStr);
        in.readIntArray(dataInt);

        mTxnId = dataStr[0];
        mOrderId = dataStr[1];
        mSku = dataStr[2];
        mOtherParam = dataStr[3];
        mPointAmount = dataInt[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        // The array order and sizes must match the Parcel constructor.
        dest.writeStringArray(new String[] {mTxnId, mOrderId, mSku, mOtherParam});
        // The point amount travels as a one-element array rather than a plain int, so the reader
        // must use readIntArray with a length-1 array.
        dest.writeIntArray(new int[] {mPointAmount });
    }

    /**
     * Android calls createFromParcel to rebuild a transaction and newArray to allocate typed
     * arrays of it.
     */
    public static final Parcelable.Creator<STransaction> CREATOR = new Parcelable.Creator<STransaction>() {
        @Override
        public STransaction createFromParcel(Parcel source) {
            return new STransaction(source);
        }

        @Override
        public STransaction[] newArray(int size) {
            return new STransaction[size];
        }
    };
}
