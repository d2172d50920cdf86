package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Per-game flags kept in the shared settings file, one entry per product id.
 */
public class SGameSetting {
    @SerializedName("product_id")   private Long mProductId;
    @SerializedName("done_invites") private boolean mDoneInvites;

    public SGameSetting(Long aProductId, boolean aDoneInvites) {
        mProductId = aProductId;
        mDoneInvites = aDoneInvites;
    }

    public Long getProductId() {
        return mProductId;
    }

    public boolean hasDoneInvites() {
        return mDoneInvites;
    }
}
