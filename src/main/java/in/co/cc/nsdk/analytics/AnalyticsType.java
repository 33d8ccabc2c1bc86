package in.co.cc.nsdk.analytics;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the config's "analytics" list; reference is the manager NordedexAnalytics maps
 * the name to.
 */
public class AnalyticsType {

    public String name;
    public boolean enable;
    @SerializedName("key")
    public String id;
    @SerializedName("databaseName")
    public String TDdbName;
    @SerializedName("tableName")
    public String TDtableName;
    public boolean nsdk_events;
    public boolean game_events;
    public transient AnalyticsCommon reference;
}
