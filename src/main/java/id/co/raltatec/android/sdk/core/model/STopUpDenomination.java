/*
 * Describes one top-up option: a title, an amount with its currency, an id, a SKU and an in-game
 * value. Gson decodes it from the annotated keys, or either constructor builds it. It is
 * Parcelable, with writeToParcel and the Parcel constructor moving the six fields in one shared
 * order. toDenominationString turns the amount and currency into display text for a given locale.
 */
package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.Locale;

public class STopUpDenomination implements Parcelable {
    @SerializedName("title")
    private String item;
    @SerializedName("amount")
    private int value;
    @SerializedName("id")
    private long id;
    @SerializedName("sku")
    private String sku;
    @SerializedName("ingame_value")
    private int inGameValue;
    @SerializedName("currency")
    private String currency;

    private final String DENOMINATION_FORMAT = "%s %s"; 

    /**
     * Leaves id at 0, sku null and in-game value 0, so objects from this constructor carry only
     * the title, amount and currency.
     */
    public STopUpDenomination(String item, int value, String currency) {
        super();
        this.item = item;
        this.value = value;
        this.currency = currency;
    }

    public STopUpDenomination(long aId, String item, int value, String currency, int inGameValue, String sku) {
        super();
        this.id = aId;
        this.item = item;
        this.value = value;
        this.currency = currency;
        this.sku = sku;
        this.inGameValue = inGameValue;
    }

    /**
     * The order is id, title, amount, SKU, currency, in-game value, matching writeToParcel.
     * Reading the two strings in a different order would swap SKU and currency without any error.
     */
    public STopUpDenomination(Parcel in) {
        this.id = in.readLong();
        this.item = in.readString();
        this.value = in.readInt();
        this.sku = in.readString();
        this.currency = in.readString();
        this.inGameValue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.item);
        dest.writeInt(this.value);

        dest.writeString(this.sku);
        dest.writeString(this.currency);
        dest.writeInt(this.inGameValue);
    }

    public static final Parcelable.Creator<STopUpDenomination> CREATOR = new Parcelable.Creator<STopUpDenomination>() {
        @Override
        public STopUpDenomination createFromParcel(Parcel source) {
            return new STopUpDenomination(source);
        }

        @Override
        public STopUpDenomination[] newArray(int size) {
            return new STopUpDenomination[size];
        }
    };

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public void setId(long aId) {
        this.id = aId;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setInGameValue(int value) {
        this.inGameValue = value;
    }

    public int getInGameValue() {
        return this.inGameValue;
    }

    /**
     * Formats the amount with the locale's grouping and exactly two decimals, then prefixes the
     * currency with a space. Currency "USD" and value 1500 give "USD 1,500.00" for Locale.US and
     * "USD 1.500,00" for Locale.GERMANY; a null currency prints as "null".
     */
    public String toDenominationString(Locale locale) {
        DecimalFormat currencyFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);

        return String.format(DENOMINATION_FORMAT, this.currency,
                currencyFormat.format((float)this.value));
    }
}
