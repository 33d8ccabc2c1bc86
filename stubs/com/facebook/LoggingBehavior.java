/* Stand-in for the Facebook SDK's logging behaviours (not served by any registry). */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
