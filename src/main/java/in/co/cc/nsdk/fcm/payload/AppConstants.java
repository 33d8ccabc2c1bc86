/*
 * Shared keys and integer identifiers for handling push notification payloads, held as static
 * fields; the non-final strings can be reassigned at runtime, while DELETE and the int ids cannot.
 */
package in.co.cc.nsdk.fcm.payload;

public class AppConstants {

    public static String GCM = "GCM";
    public static String PAYLOAD = "qgPayload";

    public static String DEEP_LINK = "deepLink";
    public static String INDEX = "index";
    public static String NOTIFICATION_ID = "notificationId";
    public static String RESIZE_IMAGE = "resize_image";
    public static final String DELETE = "delete";
    public static String BASE_URL = "https://dev-api.example";

    public static final int DELETE_ID = 10;
    public static final int IMAGE_DEEPLINK_ID = 20;
    public static final int NEXT_BUTTON = 30;
    public static final int PREV_BUTTON = 40;

}
