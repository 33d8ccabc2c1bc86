/* Stand-in for the in-app billing helper's Purchase (billing is a store service not rebuilt
   here): a sale, its JSON made from sku, order id and time, and a signature made from that JSON
   (Base64 of its SHA-256). */
package com.BillingSupport.util;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    Purchase(String sku) {
        this.sku = sku;
        originalJson = "{\"orderId\":" + JSONObject.quote(UUID.randomUUID().toString())
                + ",\"productId\":" + JSONObject.quote(sku)
                + ",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
