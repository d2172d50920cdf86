// Stand-in for Google Analytics v4 of Play services (com.google.android.gms.analytics): the hit
// builders, which build the SDK's parameter maps ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event
// category, action, label and value).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> mMap = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        protected T set(String aName, String aValue) {
            if (aValue != null) {
                mMap.put(aName, aValue);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mMap);
        }
    }

    /** The SDK's older name for a screen view hit. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String aCategory) {
            return set("&ec", aCategory);
        }

        public EventBuilder setAction(String aAction) {
            return set("&ea", aAction);
        }

        public EventBuilder setLabel(String aLabel) {
            return set("&el", aLabel);
        }

        public EventBuilder setValue(long aValue) {
            return set("&ev", Long.toString(aValue));
        }
    }
}
