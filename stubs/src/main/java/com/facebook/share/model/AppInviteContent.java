// Stand-in for the Facebook SDK 4.x (com.facebook.share.model.AppInviteContent): what an app invite
// carries (app link, preview image, promotion text and code).
package com.facebook.share.model;

import android.os.Bundle;

public final class AppInviteContent {
    private final Bundle mFields;

    private AppInviteContent(Bundle aFields) {
        mFields = aFields;
    }

    /** The fields as the invite dialog sends them. */
    public Bundle toBundle() {
        return new Bundle(mFields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        public Builder setApplinkUrl(String aUrl) {
            mFields.putString("app_link_url", aUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String aUrl) {
            mFields.putString("preview_image_url", aUrl);
            return this;
        }

        public Builder setPromotionDetails(String aPromotionText, String aPromotionCode) {
            mFields.putString("promo_text", aPromotionText);
            mFields.putString("promo_code", aPromotionCode);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(new Bundle(mFields));
        }
    }
}
