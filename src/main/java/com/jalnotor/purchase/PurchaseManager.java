/*
 * Wraps a billing manager object for a host activity and relays its results to a single
 * CallbackHandler. Construction builds and initializes the billing manager with this object as its
 * listener, and the setup callback then reports readiness. A product query stores the requested
 * SKU ids. The details response fills the found and failed lists and the cached details that the
 * getters read. Purchase, purchase-query and consume requests are forwarded by SKU or token, and
 * their callbacks reach the handler as PurchasesUpdatedResult objects or plain tokens. onCleanup
 * destroys the billing manager and drops the handler.
 */
package com.jalnotor.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseManager implements GoogleBillingManager.BillingUpdatesListener, SkuDetailsResponseListener {
    
    /*****
     *
     * Constants 
     * 
     *****/
    private static final String TAG = "PurchaseManager";
    
    
    /*****
     *
     * Declarations 
     * 
     *****/
    private GoogleBillingManager mBillingManager;
    /**
     * Receives every outcome; set in the constructor and cleared by onCleanup.
     */
    private CallbackHandler mCallbackHandler;
    private Activity mActivity;
    /**
     * Details from the latest non-null details response. It stays null until one arrives, which
     * lets getProductInformation tell an unloaded catalog from an unknown id.
     */
    private List<SkuDetails> mSKUDetailsList;
    /**
     * SKU ids from the last requestProducts call, compared against the response to derive the
     * failed list.
     */
    private List<String> mExpectedSKUs;
    /**
     * Ids returned in details responses; appended to in onSkuDetailsResponse and reset only by
     * requestProducts.
     */
    private List<String> mFoundSKUs;
    private List<String> mFailedSKUs;

    /*****
     *
     * Constructor 
     * 
     *****/
    public PurchaseManager(Activity activity, CallbackHandler callbackHandler) {
        // Both fields are assigned before init, so the billing manager is built with the activity
        // and the handler is already set if a setup callback arrives during init.
        Log.d(TAG, "Initializing PurchaseManager");
        
        mCallbackHandler = callbackHandler;
        mActivity = activity;
        init();
    }

    public void init() {        
        // This object is registered as the listener for every billing update below.
        mBillingManager = new GoogleBillingManager(mActivity, this);
        mBillingManager.init();
    }

    /*****
     *
     * Public Methods 
     * 
     *****/

    public void requestProducts(List<String> skuList) {
        Log.d(TAG, "Querying IAP SKUs");
        
        // The caller's list is copied, so later changes to it do not affect the comparison. Found
        // and failed are reset so results from an earlier query are not mixed in.
        mExpectedSKUs = new ArrayList<String>(skuList);
        mFoundSKUs = new ArrayList<String>();
        mFailedSKUs = new ArrayList<String>();
        // The result comes back through onSkuDetailsResponse on this object.
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, this);
    }
    
    public void startIAPPurchase(String sku){
        Log.d(TAG, "startIAPPurchase.");
        Log.d(TAG, "Thread - " + Thread.currentThread().getName() + ": startIAPPurchase.");
        mBillingManager.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP);
    }

    public void consumeIAPPurchase(String purchaseToken){
        Log.d(TAG, "consumeIAPPurchase.");
        Log.d(TAG, "Thread - " + Thread.currentThread().getName() + ": consumeIAPPurchase.");
        mBillingManager.consumeAsync(purchaseToken);
    }


    /*****
     *
     * Callbacks 
     * 
     *****/
    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
        // A null list returns here without touching any list or notifying the handler.
        if(skuDetailsList == null){
            Log.d(TAG, "onSkuDetailsResponse.  Code: " + responseCode.getResponseCode() + " skuDetailsList is null");
            return;
        }

        Log.d(TAG, "onSkuDetailsResponse.  Code: " + responseCode.getResponseCode() + " SKUCount: " + skuDetailsList.size());
        
        // The cached details are replaced whatever the response code, because every case of the
        // switch below only breaks.
        mSKUDetailsList = skuDetailsList;

        switch(responseCode.getResponseCode()){
            case(BillingClient.BillingResponseCode.OK):
                break;
            case(BillingClient.BillingResponseCode.ERROR):
                break;
            case(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED):
                break;
            case(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED):
                break;
            case(BillingClient.BillingResponseCode.ITEM_NOT_OWNED):
                break;
            case(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE):
                break;
            case(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED):
                break;
            case(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE):
                break;
            case(BillingClient.BillingResponseCode.USER_CANCELED):
                break;
            default:
                break;
        }

        for (SkuDetails sku : skuDetailsList) {
            mFoundSKUs.add(sku.getSku());
        }

        // Failed ids are the expected ids missing from the found list. For expected [a, b, c] and
        // a response holding a and c, found becomes [a, c] and failed [b].
        List<String> failedSKUS = new ArrayList<String>();

        for (String expectedSKU : mExpectedSKUs) {
            if (!mFoundSKUs.contains(expectedSKU)) {
                failedSKUS.add(expectedSKU);
            }
        }

        mFailedSKUs = failedSKUS;

        // The lists are filled before the handler is told, so getters called from this callback
        // see this response.
        mCallbackHandler.onQueryProductsComplete();
    }
    
    /**
     * Billing setup completion is reported to the handler as initialization complete.
     */
    @Override
    public void onBillingClientSetupFinished(){
        Log.d(TAG, "onBillingClientSetupFinished.");
        mCallbackHandler.onInitializeComplete();
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
        Log.d(TAG, "Thread - " + Thread.currentThread().getName() + ": onConsumeFinished.");
        
        // Both outcomes pass the token to onConsumeComplete; only the log line differs, so the
        // handler receives no result code.
        if(result == BillingClient.BillingResponseCode.OK){
            Log.d(TAG, "Consumption successful.");
            mCallbackHandler.onConsumeComplete(token);
        }
        else{
            Log.d(TAG, "Consumption failed.");
            mCallbackHandler.onConsumeComplete(token);
        }
    }
    
    /**
     * The raw purchase list, which may be null, is wrapped so the handler always gets a non-null
     * array.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases){
        Log.i(TAG, "onPurchasesUpdated() " + responseCode + " | " + (purchases != null ? purchases.size() : "<null>"));
        
        PurchasesUpdatedResult result = new PurchasesUpdatedResult(responseCode, purchases);
        mCallbackHandler.onPurchasesUpdated(result);
    }

    /*****
     *
     * Getters
     * 
     *****/
    public SimpleProduct getProductInformation(String productId) {
        // mSKUDetailsList is null until the first non-null details response.
        if(mSKUDetailsList == null){
            Log.d(TAG, "Did NOT find productID (provider catalog hasn't loaded yet): " + productId);
            return null;    
        }
            
        
        // This is an exact match on the SKU id. A new SimpleProduct is built on every call, and an
        // id absent from the latest response gives null.
        for (SkuDetails sku : mSKUDetailsList) {
            if (sku.getSku().equals(productId)) {
                Log.d(TAG, "Found product: " + sku.getTitle());
                return new SimpleProduct(sku);
            }
        }

        Log.d(TAG, "Did NOT find productID: " + productId);
        return null;
    }

    public boolean canStartPaymentTransaction(){
        boolean isReady = false;
        // False after onCleanup, since the billing manager is then null; otherwise the billing
        // manager decides.
        if(mBillingManager != null && mBillingManager.isReadyToMakePurchase()) {
            isReady = true;
        }

        Log.d(TAG, "canStartPaymentTransaction: " + isReady);
        return isReady;
    }

    public String[] getFoundProducts() {
        Log.d(TAG, "Found products: " + mFoundSKUs.size());
        // toArray yields an Object[]; Arrays.copyOf with String[].class copies it into a typed
        // String[] of the same length, which the caller owns.
        return Arrays.copyOf(mFoundSKUs.toArray(), mFoundSKUs.size(), String[].class);
    }


    public String[] getFailedProducts() {
        Log.d(TAG, "Failed products: " + mFailedSKUs.size());
        return Arrays.copyOf(mFailedSKUs.toArray(), mFailedSKUs.size(), String[].class);
    }
    
    
    /*****
     *
     * Purchase Callback 
     * 
     *****/
     
     public void queryPurchases()
     {
        // Results come back through onQueryPurchases.
        mBillingManager.queryAllPurchasesAsync();
     }
                
    /**
     * Wrapped the same way as onPurchasesUpdated, but delivered to the handler's onQueryPurchases.
     */
    @Override
    public void onQueryPurchases(int errorCode, List<Purchase> purchaseList){        
        PurchasesUpdatedResult result = new PurchasesUpdatedResult(errorCode, purchaseList);
        mCallbackHandler.onQueryPurchases(result);       
    }
    
    
    /*****
     *
     * Cleanup
     * 
     *****/
    public void onCleanup(){
        // The null check makes a second call skip the destroy; the handler is cleared either way.
        if(mBillingManager != null){
            mBillingManager.destroy();
            mBillingManager = null;
        }

        mCallbackHandler = null;
    }

    public void onPause(){

    }
    
    /*****
     *
     * Definitions
     * 
     *****/
    public interface CallbackHandler {        
        /**
         * Each method is called from one of this class's billing callbacks, and results arrive as
         * the wrapper types below or a plain token string.
         */
        void onInitializeComplete();    
        void onPurchasesUpdated(PurchasesUpdatedResult purchase);
        void onQueryProductsComplete();
        void onConsumeComplete(String purchaseToken);
        void onQueryPurchases(PurchasesUpdatedResult result);
    }
    
    /**
     * This is a non-static inner class, so each instance needs an enclosing PurchaseManager.
     * resultCode holds the billing response code as received.
     */
    public class PurchasesUpdatedResult {
        public int resultCode;
        public SimplePurchase[] purchaseArray;
        
        /**
         * A null array becomes an empty one, so purchaseArray is never null after either
         * constructor.
         */
        public PurchasesUpdatedResult(int responseCode, Purchase[] purchases) {
            resultCode = responseCode;
            if(purchases != null) {
                purchaseArray = new SimplePurchase[purchases.length];

                for (int i = 0; i < purchases.length; i++) {
                    purchaseArray[i] = new SimplePurchase(purchases[i]);
                }                
            }
            else {
                purchaseArray = new SimplePurchase[0];
            }         
        }
        
        /**
         * Same conversion from a List, keeping its order; two purchases give a two-element array.
         */
        public PurchasesUpdatedResult(int responseCode, List<Purchase> purchases) {
            resultCode = responseCode;
            
            if(purchases != null) {
                purchaseArray = new SimplePurchase[purchases.size()];
            
                for (int i = 0; i < purchases.size(); i++) {
                    purchaseArray[i] = new SimplePurchase(purchases.get(i));
                }
            }
            else {  
                purchaseArray = new SimplePurchase[0];
            }
        }        
    }

    /**
     * Copies display and price fields out of SkuDetails. PriceAmountMicros is the price in
     * millionths of the currency unit, for example 1990000 for 1.99.
     */
    public class SimpleProduct {
        public String Title;
        public String Description;
        public String Price;
        public String ProductId;
        public String CurrencyCode;
        public long PriceAmountMicros;

        public SimpleProduct(SkuDetails sku) {
            Title = sku.getTitle();
            Description = sku.getDescription();
            Price = sku.getPrice();
            ProductId = sku.getSku();
            PriceAmountMicros = sku.getPriceAmountMicros();
            CurrencyCode = sku.getPriceCurrencyCode();
        }
    }

    /**
     * Flattens a Purchase into its SKU, order id, token and state.
     */
    public class SimplePurchase {
        public String SKU;
        public String OrderID;
        public String PurchaseToken;
        public int PurchaseState; 

        public SimplePurchase(Purchase inapPurchase){
            // Only the first SKU of the purchase is kept.
            SKU = inapPurchase.getSkus().get(0);
            OrderID = inapPurchase.getOrderId();
            PurchaseToken = inapPurchase.getPurchaseToken();
            PurchaseState = inapPurchase.getPurchaseState();
        }
        
        
    }   
}
