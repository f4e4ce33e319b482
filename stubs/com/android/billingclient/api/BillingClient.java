/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient), which is
 * not on Maven Central. There is no store behind it: setup succeeds and everything answers unpaid
 * (no products, no purchases, a purchase flow ends canceled, nothing to consume). Only a test's own
 * call to addProduct or addPurchase gives it a product or a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int FEATURE_NOT_SUPPORTED = -2;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final List<SkuDetails> products = new ArrayList<SkuDetails>();
    private static final List<Purchase> purchases = new ArrayList<Purchase>();

    /** Test only: the store offers this product from now on. */
    public static synchronized void addProduct(SkuDetails product) {
        products.add(product);
    }

    /** Test only: the user owns this purchase from now on, until it is consumed. */
    public static synchronized void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test only: forgets the products and purchases that tests added. */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the Play Billing library, which throws here when the purchases listener is null
         * or enablePendingPurchases was not called, this build accepts both and ignores the
         * context.
         */
        public BillingClient build() {
            return new UnpaidClient(listener);
        }
    }

    /** The client: answers from the products and purchases that tests added, on the main thread. */
    private static final class UnpaidClient extends BillingClient {
        private final PurchasesUpdatedListener purchasesListener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean ready;

        UnpaidClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
                }
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Gives FEATURE_NOT_SUPPORTED for every feature, even when connected; the library
            // answers from the store and gives SERVICE_DISCONNECTED when not ready.
            return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "no store");
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Shows nothing and ignores the activity, the params and readiness; the library
            // returns SERVICE_DISCONNECTED when not connected.
            final BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
            main.post(new Runnable() {
                @Override
                public void run() {
                    purchasesListener.onPurchasesUpdated(result, null);
                }
            });
            return result;
        }

        /**
         * This, consumeAsync and queryPurchasesAsync answer even before startConnection or after
         * endConnection, where the library reports SERVICE_DISCONNECTED.
         */
        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            final List<SkuDetails> found = new ArrayList<SkuDetails>();
            synchronized (BillingClient.class) {
                for (SkuDetails product : products) {
                    if (params.getSkusList().contains(product.getSku()) && product.getType().equals(params.getSkuType())) {
                        found.add(product);
                    }
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
                }
            });
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
            boolean owned;
            synchronized (BillingClient.class) {
                owned = purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
            }
            final BillingResult result = owned ? new BillingResult(BillingResponseCode.OK, "")
                    : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeResponse(result, params.getPurchaseToken());
                }
            });
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
            final List<Purchase> owned = new ArrayList<Purchase>();
            synchronized (BillingClient.class) {
                for (Purchase purchase : purchases) {
                    if (purchase.getSkuType().equals(skuType)) {
                        owned.add(purchase);
                    }
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
                }
            });
        }
    }
}
