// Stand-in for the MobileAppTracking (MAT, later TUNE) Android SDK (com.mobileapptracker, a vendor
// jar; not served by Maven Central): an event, here only its name.
package com.mobileapptracker;

public class MATEvent {
    private final String mEventName;

    public MATEvent(String aEventName) {
        mEventName = aEventName;
    }

    public String getEventName() {
        return mEventName;
    }
}
