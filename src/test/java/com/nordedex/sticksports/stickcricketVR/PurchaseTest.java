/*
 * Drives the in-app purchase activity under Robolectric and checks what reaches the AppActivity
 * log tag. Each test builds the launcher first, opens InAppPurchasesActivity with a purchaseId
 * extra, answers the store intent it launches for result, and idles the main looper so the result
 * handling runs. A paid purchase must log one success line whose receipt is JSON naming the SKU
 * and whose signature is the Base64 SHA-256 of that receipt, and it must leave nothing queued for
 * consumption. A cancelled answer logs one failure, an OK answer with nothing paid logs nothing,
 * and a missing or empty purchaseId launches nothing.
 */
package com.nordedex.sticksports.stickcricketVR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.BillingSupport.util.IabHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/** In-app purchase through InAppPurchasesActivity and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void setUp() {
        // AppActivity is built first because the paid test reads AppActivity.StickCricketInstance,
        // which building the launcher sets.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted callbacks finish before the caller
        // asserts instead of staying queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static InAppPurchasesActivity open(Intent i) {
        // setup() takes the activity through create, start and resume, so it reads its intent and
        // starts any purchase before this returns.
        InAppPurchasesActivity a = Robolectric.buildActivity(InAppPurchasesActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** Opens the purchase for sku and answers the store screen with resultCode. */
    static InAppPurchasesActivity buy(String sku, int resultCode) {
        InAppPurchasesActivity a = open(new Intent().putExtra("purchaseId", sku));
        // The store intent is only recorded, not run; the three checks pin its action, SKU extra
        // and request code before receiveResult hands it back.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(IabHelper.ACTION_PURCHASE, r.intent.getAction());
        assertEquals(sku, r.intent.getStringExtra(IabHelper.EXTRA_SKU));
        assertEquals(InAppPurchasesActivity.RC_REQUEST, r.requestCode);
        // No result data is passed, so what the activity reports rests on the result code and on
        // any paid purchase registered through IabHelper.
        shadowOf(a).receiveResult(r.intent, resultCode, null);
        idle();
        // The activity ends after every answer, whether paid, unpaid or cancelled.
        assertTrue(a.isFinishing());
        return a;
    }

    static List<String> logs() {
        return ShadowLog.getLogsForTag("AppActivity").stream().map(l -> l.msg).toList();
    }

    @Test
    public void paidPurchaseIsConsumedAndReported() throws Exception {
        // Registers coins_100 as paid in the billing helper, so the OK answer below counts as a
        // real purchase.
        IabHelper.setPaidPurchaseForTest("coins_100");
        buy("coins_100", Activity.RESULT_OK);
        List<String> logs = logs();
        assertEquals(1, logs.size());
        String m = logs.get(0);
        assertTrue(m, m.startsWith("purchaseSuccessful sku = coins_100, receipt = "));
        assertTrue(m, m.endsWith(", security key = YOUR_NATIVE_SECURITY_KEY"));
        // "receipt = " is 10 characters and "signature = " is 12, so for "...receipt = {..},
        // signature = abc, security key = K" the two slices are "{..}" and "abc".
        String receipt = m.substring(m.indexOf("receipt = ") + 10, m.indexOf(", signature = "));
        String signature = m.substring(m.indexOf("signature = ") + 12, m.indexOf(", security key"));
        assertEquals("coins_100", new JSONObject(receipt).getString("productId"));
        // The expected signature is recomputed as SHA-256 over the receipt's UTF-8 bytes, Base64
        // without line breaks, rather than compared with a fixed value.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(receipt.getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.encodeToString(sha, Base64.NO_WRAP), signature);
        // Success must also consume the purchase: no consumables left queued and the consuming
        // flag cleared.
        assertTrue(AppActivity.StickCricketInstance.mConsumables.isEmpty());
        assertFalse(AppActivity.StickCricketInstance.mConsuming);
    }

    @Test
    public void unpaidPurchaseIsNeverReportedSuccessful() {
        buy("coins_100", Activity.RESULT_CANCELED);
        assertEquals(List.of("purchaseFailed"), logs());
        // Store answers OK but nothing was paid: neither callback runs.
        buy("coins_100", Activity.RESULT_OK);
        assertEquals(List.of("purchaseFailed"), logs());
    }

    @Test
    public void noPurchaseIdLaunchesNothing() {
        // Covers a missing extra, an empty purchaseId and only an unrelated extra; each must start
        // no store activity and keep the activity open.
        for (Intent i : new Intent[] {new Intent(), new Intent().putExtra("purchaseId", ""),
                new Intent().putExtra("other", "x")}) {
            InAppPurchasesActivity a = open(i);
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            assertFalse(a.isFinishing());
        }
        // None of the three logs any purchase outcome.
        assertTrue(logs().isEmpty());
    }
}
