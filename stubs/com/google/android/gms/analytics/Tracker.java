// Stand-in for Google Play services analytics (not served here): records nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    /** The hit is dropped: there is no analytics service here. */
    public void send(Map<String, String> hit) {
    }
}
