package in.co.cc.nsdk.model.appconfig;

import in.co.cc.nsdk.analytics.AnalyticsType;

import java.util.ArrayList;

/**
 * The Gson form of the SDK's config JSON; only its "analytics" list is read.
 */
public class SDKAppConfig {

    public ArrayList<AnalyticsType> analytics;
}
