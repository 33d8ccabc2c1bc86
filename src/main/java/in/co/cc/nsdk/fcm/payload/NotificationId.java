package in.co.cc.nsdk.fcm.payload;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Notification ids: seeded from the clock in seconds, so a new process does not reuse recent ids.
 */
public class NotificationId {

    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static int getID() {
        return ID.incrementAndGet();
    }
}
