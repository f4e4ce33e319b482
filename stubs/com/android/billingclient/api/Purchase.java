/*
 * Stand-in for Google Play Billing's Purchase (see BillingClient): a purchase the user owns. Only a
 * test makes one, for BillingClient.addPurchase.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    private final String sku;
    private final String skuType;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * Play Billing builds a Purchase from purchase JSON and a signature; this one takes its fields
     * directly.
     */
    public Purchase(String sku, String skuType, String orderId, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.skuType = skuType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getSkuType() {
        return skuType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purchase && purchaseToken.equals(((Purchase) other).purchaseToken);
    }

    @Override
    public int hashCode() {
        return purchaseToken.hashCode();
    }
}
