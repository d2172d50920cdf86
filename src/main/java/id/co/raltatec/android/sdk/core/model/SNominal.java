/*
 * Holds one purchase amount option: a product id and rate id, a real-money amount with its
 * currency, the in-game value and in-game currency it grants, a store SKU and a display label.
 * Gson sets the fields from JSON by reflection, while the constructor and setters set them
 * directly without checks. For Android transport, writeToParcel packs the six strings into one
 * array and the two longs into another. The Parcel constructor unpacks them by the same slots, and
 * CREATOR hands that constructor to the Parcelable machinery.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Purchase amount option filled by Gson from JSON and parcelable.
 */
public class SNominal implements Parcelable {
    /**
     * The JSON key cashout_product_id is kept here as the amount id.
     */
    @SerializedName("cashout_product_id") private String mAmountId;
    @SerializedName("rate_id")            private String mRateId;
    @SerializedName("currency")           private String mCurrency;
    @SerializedName("amount")             private long mAmount;
    @SerializedName("in_game_value")      private long mInGameValue;
    @SerializedName("in_game_currency")   private String mInGameCurrency;
    @SerializedName("sku")                private String mSku;
    @SerializedName("label")              private String mLabel;

    /**
     * Stores each argument as given, so null strings and zero or negative amounts are kept as they
     * are.
     */
    public SNominal(String aAmountId, String aRateId, String aCurrency, long aAmount,
            long aInGameValue, String aInGameCurrency, String aSku, String aLabel) {
        mAmountId = aAmountId;
        mRateId = aRateId;
        mCurrency = aCurrency;
        mAmount = aAmount;
        mInGameValue = aInGameValue;
        mInGameCurrency = aInGameCurrency;
        mSku = aSku;
        mLabel = aLabel;
    }

    public String getAmountId() {
        return mAmountId;
    }

    public void setAmountId(String aAmountId) {
        mAmountId = aAmountId;
    }

    public String getRateId() {
        return mRateId;
    }

    public void setRateId(String aRateId) {
        mRateId = aRateId;
    }

    public long getAmount() {
        return mAmount;
    }

    public void setAmount(long aAmount) {
        mAmount = aAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String aCurrency) {
        mCurrency = aCurrency;
    }

    public long getInGameValue() {
        return mInGameValue;
    }

    public void setInGameValue(long aInGameValue) {
        mInGameValue = aInGameValue;
    }

    public String getInGameCurrency() {
        return mInGameCurrency;
    }

    public void setInGameCurrency(String aInGameCurrency) {
        mInGameCurrency = aInGameCurrency;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String aLabel) {
        mLabel = aLabel;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String aSku) {
        mSku = aSku;
    }

    @Override
    public String toString() {
        // Returns only the label, or null if none was set.
        return mLabel;
    }

    /**
     * Strings first, then longs. In-game currency is the fourth string here, even though it comes
     * after the two longs in the other constructor's parameters.
     */
    public SNominal(Parcel in) {
        // Parcel.readStringArray and readLongArray throw when the stored length differs from the
        // array passed in, so these sizes must stay 6 and 2.
        String[] dataStr = new String[6];
        long[] dataLong = new long[2];

        // Strings are read before longs because writeToParcel writes them in that order; swapping
        // the two reads would misread the parcel data.
        in.readStringArray(dataStr);
        in.readLongArray(dataLong);

        mAmountId = dataStr[0];
        mRateId = dataStr[1];
        mCurrency = dataStr[2];
        mInGameCurrency = dataStr[3];
        mSku = dataStr[4];
        mLabel = dataStr[5];
        // Long slot 0 is the amount and slot 1 is the in-game value, as written by writeToParcel.
        mAmount = dataLong[0];
        mInGameValue = dataLong[1];
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        // The array order and sizes must match the Parcel constructor.
        dest.writeStringArray(new String[] {mAmountId, mRateId, mCurrency, mInGameCurrency, mSku, mLabel});
        dest.writeLongArray(new long[] {mAmount, mInGameValue});
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a parcel and newArray to allocate
     * typed arrays of this class.
     */
    public static final Parcelable.Creator<SNominal> CREATOR = new Parcelable.Creator<SNominal>() {
        @Override
        public SNominal createFromParcel(Parcel source) {
            return new SNominal(source);
        }

        @Override
        public SNominal[] newArray(int size) {
            return new SNominal[size];
        }
    };
}
