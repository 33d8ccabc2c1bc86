package in.co.cc.nsdk.network.observers;

/**
 * Answer of the backend's notification switch, called on the main thread.
 */
public interface NotificationToggleListener {

    void onNotificationToggle(boolean success, boolean enable, String message);
}
