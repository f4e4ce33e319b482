/*
 * Tests PurchaseManager as the game's scripts use it: a Robolectric activity and a handler that
 * writes each callback as one text line in calls and keeps each purchase result in results.
 * Products and owned purchases come from BillingClient's static lists, which addProduct and
 * addPurchase fill and reset empties after each test. Tests idle the main looper after their
 * requests, so callbacks queued there reach the handler before the checks.
 */
package com.jalnotor.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The purchase manager as the game's scripts drive it, over the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /** What reaches the game's handler, one line a call. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Results from both onPurchasesUpdated and onQueryPurchases land here in arrival order, so an
     * index counts results of either kind.
     */
    private final List<PurchaseManager.PurchasesUpdatedResult> results = new ArrayList<>();
    private PurchaseManager manager;

    /**
     * Each callback adds its resultCode or token to the line, so the asserts can compare codes as
     * plain text.
     */
    private final PurchaseManager.CallbackHandler handler = new PurchaseManager.CallbackHandler() {
        @Override
        public void onInitializeComplete() {
            calls.add("initialized");
        }

        @Override
        public void onPurchasesUpdated(PurchaseManager.PurchasesUpdatedResult purchase) {
            calls.add("purchases updated " + purchase.resultCode);
            results.add(purchase);
        }

        @Override
        public void onQueryProductsComplete() {
            calls.add("products");
        }

        @Override
        public void onConsumeComplete(String purchaseToken) {
            calls.add("consumed " + purchaseToken);
        }

        @Override
        public void onQueryPurchases(PurchaseManager.PurchasesUpdatedResult result) {
            calls.add("purchases " + result.resultCode);
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the manager gets a
        // running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new PurchaseManager(activity, handler);
        // Runs the callbacks queued during construction, so every test's calls list already starts
        // with "initialized".
        idle();
    }

    @After
    public void tearDown() {
        // Empties BillingClient's static products and purchases, so nothing added in one test is
        // seen by the next.
        BillingClient.reset();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsCompleteAndAllowsPayments() {
        assertEquals(List.of("initialized"), calls);
        assertTrue(manager.canStartPaymentTransaction());

        manager.onCleanup();
        assertFalse(manager.canStartPaymentTransaction());
    }

    @Test
    public void purchaseEndsCanceled() {
        // calls then holds "initialized" and "products", so the purchase outcome is the third
        // line, at index 2.
        manager.requestProducts(List.of("coins"));
        idle();
        manager.startIAPPurchase("coins");
        idle();

        assertEquals("purchases updated " + BillingClient.BillingResponseCode.USER_CANCELED, calls.get(2));
        assertEquals(0, results.get(0).purchaseArray.length);
    }

    @Test
    public void consumeOfAPurchaseNotOwnedStillReportsTheToken() {
        // No purchase was added, yet onConsumeComplete still gets the token.
        manager.consumeIAPPurchase("token-1");
        idle();

        assertEquals(List.of("initialized", "consumed token-1"), calls);
    }

    @Test
    public void productsFoundAreDescribedAndTheOthersFail() {
        // Arguments are sku, type, title, description, price text, price in micros and currency;
        // 1990000 micros is 1.99.
        BillingClient.addProduct(new SkuDetails("coins", BillingClient.SkuType.INAPP, "Coins", "A bag of coins", "$1.99",
                1990000, "USD"));
        BillingClient.addProduct(new SkuDetails("club", BillingClient.SkuType.SUBS, "Club", "Monthly", "$4.99", 4990000, "USD"));

        manager.requestProducts(new ArrayList<>(Arrays.asList("coins", "gems", "club")));
        idle();

        assertArrayEquals(new String[] {"coins"}, manager.getFoundProducts());
        // "club" is a SUBS product, yet it fails with "gems": only the INAPP product is found by
        // this query.
        assertArrayEquals(new String[] {"gems", "club"}, manager.getFailedProducts());
        PurchaseManager.SimpleProduct product = manager.getProductInformation("coins");
        assertEquals("Coins", product.Title);
        assertEquals("A bag of coins", product.Description);
        assertEquals("$1.99", product.Price);
        assertEquals(1990000, product.PriceAmountMicros);
        assertEquals("USD", product.CurrencyCode);

        // Each query reports only its own products: one of an unknown product finds none.
        manager.requestProducts(List.of("gems"));
        idle();
        // One "products" line for each request, the first and the second.
        assertEquals(List.of("initialized", "products", "products"), calls);
        assertEquals(0, manager.getFoundProducts().length);
        assertArrayEquals(new String[] {"gems"}, manager.getFailedProducts());
        assertNull(manager.getProductInformation("gems"));
    }

    @Test
    public void anOwnedPurchaseIsQueriedThenConsumedOnce() {
        // Arguments are sku, type, order id, purchase token and purchase state.
        BillingClient.addPurchase(new Purchase("coins", BillingClient.SkuType.INAPP, "order-1", "token-1", 1));

        // Each queryPurchases gives two onQueryPurchases results here: the first holds the owned
        // INAPP purchase, the second is empty.
        manager.queryPurchases();
        idle();
        PurchaseManager.SimplePurchase owned = results.get(0).purchaseArray[0];
        assertEquals("coins", owned.SKU);
        assertEquals("order-1", owned.OrderID);
        assertEquals("token-1", owned.PurchaseToken);
        assertEquals(1, owned.PurchaseState);
        assertEquals(0, results.get(1).purchaseArray.length);

        // The token is consumed; asking again for the same token is skipped, and it is no longer owned.
        manager.consumeIAPPurchase("token-1");
        // Only one "consumed token-1" line follows these two calls, so the repeat gets no
        // callback.
        manager.consumeIAPPurchase("token-1");
        manager.queryPurchases();
        idle();
        // One idle runs all three requests: two results from the first query, the consume, then
        // two from the second query.
        assertEquals(List.of("initialized", "purchases 0", "purchases 0", "consumed token-1", "purchases 0", "purchases 0"), calls);
        // Index 2 is the first result of the second query, empty once the token is consumed.
        assertEquals(0, results.get(2).purchaseArray.length);
    }
}
