/*
 * Holds a notification button's values with empty-string defaults, so a getter never returns null
 * unless a setter was given null. Text and deep link have getters; the two colours are only
 * stored.
 */
package in.co.cc.nsdk.fcm.payload;

/**
 * A notification button: its text, colours and deep link.
 */
public class Action {

    private String color = "", text = "", bg_color = "", deepLinkType = "", deepLinkValue = "";

    public void setColor(String color) { this.color = color; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setBg_color(String bg_color) { this.bg_color = bg_color; }
    public String getDeepLinkType() { return deepLinkType; }
    public void setDeepLinkType(String deepLinkType) { this.deepLinkType = deepLinkType; }
    public String getDeepLinkValue() { return deepLinkValue; }
    public void setDeepLinkValue(String deepLinkValue) { this.deepLinkValue = deepLinkValue; }
}
