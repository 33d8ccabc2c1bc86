/*
 * Holds one showcase entry of an animation push as plain mutable fields with getters and setters.
 * Title, text and image URL start as empty strings, so they read as non-null until a setter is
 * handed null. The button list starts null and stays null until set.
 */
package in.co.cc.nsdk.fcm.payload;

import java.util.ArrayList;

/**
 * One showcase entry of an animation push: caption, text, image URL and buttons.
 */
public class NotificationImageGroup {

    private String title = "", text = "", imageUrl = "";
    private ArrayList<NotificationAction> actions;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public ArrayList<NotificationAction> getActions() { return actions; }
    public void setActions(ArrayList<NotificationAction> actions) { this.actions = actions; }
}
