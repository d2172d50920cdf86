// Stand-in for the Facebook SDK 4.x (com.facebook.LoggingBehavior): the behaviour the SDK enables.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
