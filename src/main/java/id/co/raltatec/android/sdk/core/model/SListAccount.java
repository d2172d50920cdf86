package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson wrapper of the shared account file. getAccounts returns the held list itself, so sorting
 * it sorts this wrapper's list.
 */
public class SListAccount {
    @SerializedName("accounts") private List<SAccount> mAccounts;

    public SListAccount(List<SAccount> aAccounts) {
        mAccounts = aAccounts;
    }

    public List<SAccount> getAccounts() {
        return mAccounts;
    }
}
