package com.nordedex.sticksports.stickcricketVR;

import com.nordedex.backend.SdkBackend;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.managers.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (README): starts the app under Robolectric with the SDK pointed at the
 * backend stand-in on loopback, opens the launcher activity and prints the log. Left out of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        SdkBackend backend = new SdkBackend().start();
        try {
            NAZARASDK.URL.changeBaseURL(backend.baseUrl());
            Robolectric.buildActivity(AppActivity.class).setup();
            StartTest.waitFor(() -> SPManager.getInstance(RuntimeEnvironment.getApplication()).getEnabledNotification());
        } finally {
            backend.stop();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        for (String provider : new String[]{"FLURRY", "TREASUREDATA", "FIREBASE"}) {
            System.out.println("Analytics provider " + provider + " configured: "
                    + NordedexAnalytics.getInstance().checkIsEnabled(provider));
        }
    }
}
