// Stand-in for the MoEngage Android SDK's InAppMessage (com.moe.pushlibrary.models, GCM-era SDK): an
// in-app campaign with its content, status, style and display rules.
package com.moe.pushlibrary.models;

public class InAppMessage {
    public String content;
    public String status;
    public String dimStyle;
    public final Rules rules = new Rules();
    private String mAlignType;
    private String mInAppType;

    public static class Rules {
        public String campaignId;
        public long ttl;
        public int maxTimes;
        public long minmumDelay;
        public boolean persistent;
        public int priority;
        public String context;
        public long autoDismiss;
        public boolean cancelable;
        public String showOnlyIn;
        public long lastUpdatedTime;
    }

    /** Where the in-app sits ("TOP", "BOTTOM", "CENTER", ...); empty means the default. */
    public void setAlignType(String alignType) {
        mAlignType = alignType;
    }

    public String getAlignType() {
        return mAlignType;
    }

    /** The in-app's kind ("GENERAL", "SELF_HANDLED", ...); empty means the default. */
    public void setInAppType(String inAppType) {
        mInAppType = inAppType;
    }

    public String getInAppType() {
        return mInAppType;
    }
}
