package in.co.cc.nsdk.fcm.payload;

/**
 * A button of one showcase image group.
 */
public class NotificationAction extends Action {
}
