package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of the pending Google Play transactions kept in the preferences.
 */
public class SListTransaction {
    @SerializedName("transactions") private List<STransaction> mTransactions;

    public SListTransaction(List<STransaction> aTransactions) {
        mTransactions = aTransactions;
    }

    public List<STransaction> getTransactions() {
        return mTransactions;
    }
}
