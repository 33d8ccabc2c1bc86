/*
 * Holds a parsed push as a mutable bean: parsing code fills it through setters, and notification
 * code reads it through getters. Every string field starts empty rather than null except the image
 * URL, which starts null. A caller testing for "no image" must therefore check for null, not
 * emptiness. The three list fields also start null. Sound type, sound value and the bitmap list
 * have setters but no getters, so nothing in this class reads them back.
 */
package in.co.cc.nsdk.fcm.payload;

import java.util.ArrayList;

/**
 * A push parsed from its FCM data map. Strings start empty, the image URL starts null.
 */
public class NotificationPayload {

    /**
     * Empty defaults let callers call string methods on fields the push left out without a null
     * check, as long as no setter was given null.
     */
    private String title = "", message = "", soundType = "", soundValue = "";
    private String smallIconType = "", smallIconName = "", bigIconType = "", bigIconURL = "";
    private String largeIconType = "", largeIconURL = "", layoutType = "", displayType = "";
    private String pushBgColor = "", deepLinkType = "", deepLinkValue = "";
    /**
     * Unlike its neighbours this starts null, so an absent image reads as null while other absent
     * strings read as empty.
     */
    private String imageUrl = null;
    /**
     * Stays 0 until setNotificationId is called; nothing here assigns a fresh id on its own.
     */
    private int notificationId;
    /**
     * Buttons of the push itself are typed as the base Action, while each image group carries its
     * own NotificationAction buttons.
     */
    private ArrayList<Action> actions;
    private ArrayList<NotificationImageGroup> images;
    private ArrayList<String> arrayListImageBitmap;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setSoundType(String soundType) { this.soundType = soundType; }
    public void setSoundValue(String soundValue) { this.soundValue = soundValue; }
    public String getSmallIconType() { return smallIconType; }
    public void setSmallIconType(String smallIconType) { this.smallIconType = smallIconType; }
    public String getSmallIconName() { return smallIconName; }
    public void setSmallIconName(String smallIconName) { this.smallIconName = smallIconName; }
    public String getBigIconType() { return bigIconType; }
    public void setBigIconType(String bigIconType) { this.bigIconType = bigIconType; }
    public String getBigIconURL() { return bigIconURL; }
    public void setBigIconURL(String bigIconURL) { this.bigIconURL = bigIconURL; }
    public String getLargeIconType() { return largeIconType; }
    public void setLargeIconType(String largeIconType) { this.largeIconType = largeIconType; }
    public String getLargeIconURL() { return largeIconURL; }
    public void setLargeIconURL(String largeIconURL) { this.largeIconURL = largeIconURL; }
    public String getlayoutType() { return layoutType; }
    public void setLayoutType(String layoutType) { this.layoutType = layoutType; }
    public String getDisplayType() { return displayType; }
    public void setDisplayType(String displayType) { this.displayType = displayType; }
    public String getPushBgColor() { return pushBgColor; }
    public void setPushBgColor(String pushBgColor) { this.pushBgColor = pushBgColor; }
    public String getDeepLinkType() { return deepLinkType; }
    public void setDeepLinkType(String deepLinkType) { this.deepLinkType = deepLinkType; }
    public String getDeepLinkValue() { return deepLinkValue; }
    public void setDeepLinkValue(String deepLinkValue) { this.deepLinkValue = deepLinkValue; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getNotificationId() { return notificationId; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }
    /**
     * Getters and setters hand over the list references themselves without copying, so the payload
     * and its caller share one list and changes through either are seen by both.
     */
    public ArrayList<Action> getActions() { return actions; }
    public void setActions(ArrayList<Action> actions) { this.actions = actions; }
    public ArrayList<NotificationImageGroup> getImages() { return images; }
    public void setImages(ArrayList<NotificationImageGroup> images) { this.images = images; }
    public void setArrayListImageBitmap(ArrayList<String> arrayListImageBitmap) { this.arrayListImageBitmap = arrayListImageBitmap; }
}
