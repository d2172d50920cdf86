/*
 * Carries one cash-out operator and its nominals as Gson maps them from the response keys. Only
 * the nominals and the name are read back, through getNominals and toString.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cash-out operator filled by Gson from the operator list response. The spinner shows its name.
 */
public class SOperator {
    @SerializedName("id")       private long mId;
    @SerializedName("code")     private String mCode;
    @SerializedName("name")     private String mName;
    @SerializedName("help")     private String mHelp;
    @SerializedName("nominals") private List<SNominal> mNominals;

    public SOperator(long aId, String aCode, String aName, String aHelp, List<SNominal> aNominals) {
        mId = aId;
        mCode = aCode;
        mName = aName;
        mHelp = aHelp;
        mNominals = aNominals;
    }

    public List<SNominal> getNominals() {
        return mNominals;
    }

    /**
     * Returns the name as it is, null included, so the spinner label is exactly the server's name
     * field.
     */
    @Override
    public String toString() {
        return mName;
    }
}
