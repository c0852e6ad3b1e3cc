/*
 * Stand-in for the Play billing service, which can't be had here. A purchase is cancelled
 * (unpaid) unless a test sets it paid; a paid purchase stays owned until it is consumed.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {
    /** Whether the store takes payment; only test code sets it. */
    public static volatile boolean paid;
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    public static class Purchase {
        public final String sku;
        public final String orderId = "GPA." + UUID.randomUUID();
        public final String purchaseToken = UUID.randomUUID().toString();
        public final String developerPayload;

        Purchase(String sku, String developerPayload) {
            this.sku = sku;
            this.developerPayload = developerPayload;
        }
    }

    /** The paid purchase, or null when the buyer didn't pay. */
    public static synchronized Purchase buy(String sku, String developerPayload) {
        if (!paid) {
            return null;
        }
        Purchase purchase = new Purchase(sku, developerPayload);
        owned.put(purchase.purchaseToken, purchase);
        return purchase;
    }

    public static synchronized List<Purchase> getOwned() {
        return new ArrayList<>(owned.values());
    }

    public static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }
}
