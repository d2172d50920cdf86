// Stand-in for the MoEngage Android SDK's UnifiedInboxMessage (com.moe.pushlibrary.models, GCM-era
// SDK): one message of the inbox / chat (text, image or voice note).
package com.moe.pushlibrary.models;

public class UnifiedInboxMessage {
    public String serverUri;
    public String blobId;
    public String msg_id;
    public String details;
    public String linkify;
    public String author;
    public int messageType;
    public long gtime;
    public long msgTtl;
    private long mTimestamp;

    /** The time shown for the message, epoch milliseconds. */
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
