package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engine's ad calls reach NAZARASDK.Mediation; with no ad network there is no ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static long logged(String msg) {
        return ShadowLog.getLogsForTag("NSDK").stream().filter(l -> l.type == Log.ERROR && l.msg.equals(msg)).count();
    }

    @Test
    public void adChecksAnswerFalseAndShowsLogOnUiThread() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(NordedexMediationSDK.isVideoAvailable());
        assertFalse(NordedexMediationSDK.isAdsReady());
        // The engine calls from its own thread; the shows wait for the UI thread.
        Thread engine = new Thread(() -> {
            NordedexMediationSDK.showVideo();
            NordedexMediationSDK.showInterstitial();
        });
        engine.start();
        engine.join();
        assertEquals(0, logged("No video ad is ready") + logged("No ad is ready"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("No video ad is ready"));
        assertEquals(1, logged("No ad is ready"));
    }
}
