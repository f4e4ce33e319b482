/*
 * Wraps the Play Billing client for one activity and delivers its results to a single
 * BillingUpdatesListener. init() must run first: it builds the client and connects, then calls
 * onBillingClientSetupFinished. Each request is routed through executeServiceRequest, which runs
 * it at once when the service is connected. Otherwise it reconnects and runs the request only if
 * the new setup returns OK. querySkuDetailsAsync caches the returned SKU details, and
 * initiatePurchaseFlow looks the SKU up in that cache. Query results are posted to the main
 * thread; purchase-update and consume callbacks are forwarded as the billing client delivers them.
 */
package com.jalnotor.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleBillingManager implements PurchasesUpdatedListener
{
	public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

	private static final String TAG = "BillingManager";
	
	/**
	 * Created on the first consumeAsync call and never cleared, so a token is passed to the
	 * billing client at most once per manager.
	 */
	private Set<String> mTokensToBeConsumed;
	private final BillingUpdatesListener mBillingUpdatesListener;
	private BillingClient mBillingClient;
	private final Activity mActivity;
	/**
	 * Holds every purchase already reported through onPurchasesUpdated, so a purchase the client
	 * delivers again is not reported twice.
	 */
	private final List<Purchase> mPurchases = new ArrayList();
	/**
	 * Set true only by a setup that returns OK and false on disconnect; executeServiceRequest
	 * reads it to decide whether to reconnect first.
	 */
	private boolean mIsServiceConnected;
	private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
	
	private Handler mMainHandler;
	
	/**
	 * Replaced by every SKU details response, so it holds only the SKUs of the latest query.
	 */
	private List<SkuDetails> skuDetailsList;

	public GoogleBillingManager(Activity activity, BillingUpdatesListener updatesListener)
	{
		mMainHandler = new Handler(Looper.getMainLooper());
		Log.d(TAG, "Creating Billing client.");
		mActivity = activity;
		mBillingUpdatesListener = updatesListener;
	}

	public void init () {

		Log.d(TAG, "Starting setup.");
		// Start setup. This is asynchronous and the specified listener will be called
		// once setup completes.
		// It also starts to report all the new purchases through onPurchasesUpdated() callback.
		BillingClient.Builder bld = BillingClient.newBuilder(mActivity);
		bld.setListener(this);
		bld.enablePendingPurchases();
		mBillingClient = bld.build();

		startServiceConnection(new Runnable()
		{
			@Override
			public void run()
			{
				// Notifying the listener that billing client is ready
				mBillingUpdatesListener.onBillingClientSetupFinished();
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
	{
		Log.w(TAG, "onPurchasesUpdated() - resultCode: " + result.getResponseCode() + " purchases count: " + (purchases != null ? purchases.size() : "<null>"));
		
		// Only an OK result with at least one purchase is filtered; any other result, including an
		// OK result with a null or empty list, is passed on unchanged.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0)
		{
			// Avoiding duplicate handling of same purchases from early
			List<Purchase> purchasesToNotify = new ArrayList<Purchase>();
			for (Purchase purchase: purchases)
			{
				if (!mPurchases.contains(purchase))
				{
					purchasesToNotify.add(purchase);
					mPurchases.add(purchase);
				}
			}
			
			// Delegating purchases to the class which implements this listener.
			mBillingUpdatesListener.onPurchasesUpdated(result.getResponseCode(), purchasesToNotify);
		}
		else
		{
			// Directly delegating event
			mBillingUpdatesListener.onPurchasesUpdated(result.getResponseCode(), purchases);
		}
	}

	/**
	 * Initiate the billing flow for an in-app item.
	 */
	public void initiatePurchaseFlow(final String skuId, final String accountId) {
		initiatePurchaseFlow(skuId, null, accountId);
	}
	
	/**
	 * Initiate the billing flow for an in-app item or a subscription, using the SKU details
	 * fetched by querySkuDetailsAsync.
	 */
	public void initiatePurchaseFlow(final String skuId, final String oldSkuId, final String accountId) {

		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null));

				BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
				SkuDetails details = null;
				// Requires a prior querySkuDetailsAsync response to fill the list; a SKU not in
				// the latest response leaves details null when it is passed to the builder.
				for ( SkuDetails s : skuDetailsList ) {
					Log.d(TAG, ">>> Check "+s.getSku()+" vs "+skuId);
					if ( s.getSku().equals(skuId) ) {
						Log.d(TAG, ">>> Found Details "+s.getSku());
						details = s;
						break;
					}
				}

				Log.d(TAG, ">>> set SKU");
				builder.setSkuDetails(details);

				mBillingClient.launchBillingFlow(mActivity, builder.build());
			}
		});
	}

	public Context getContext()	{ return mActivity; }

	/**
	 * Clean up the resources
	 */
	public void destroy()
	{
		Log.d(TAG, "Destroying the manager.");
		// The client is released and set to null only while it is ready; otherwise the reference
		// is kept.
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}
	
	public void querySkuDetailsAsync(final String itemType, final List<String> skuList,	final SkuDetailsResponseListener listener)
	{
		Runnable queryRequest = new Runnable()
		{
			@Override
			public void run()
			{
				// Query the SKU details async
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(itemType);

				mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						GoogleBillingManager.this.skuDetailsList = skuDetailsList;
						listener.onSkuDetailsResponse(billingResult, GoogleBillingManager.this.skuDetailsList);
					}
				});
			}
		};

		executeServiceRequest(queryRequest);
	}
	
	public void consumeAsync(final String purchaseToken)
	{
		// If we've already scheduled to consume this token - no action is needed
		if (mTokensToBeConsumed == null)
		{
			mTokensToBeConsumed = new HashSet<>();
		}
		else if (mTokensToBeConsumed.contains(purchaseToken))
		{
			Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
			return;
		}
		mTokensToBeConsumed.add(purchaseToken);

		// Generating Consume Response listener
		final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult result, String purchaseToken) {
				mBillingUpdatesListener.onConsumeFinished(purchaseToken, result.getResponseCode());
			}
		};

		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
				consumeParams.setPurchaseToken(purchaseToken);
				ConsumeParams consumeParams1= consumeParams.build();
				mBillingClient.consumeAsync(consumeParams1, onConsumeListener);
			}
		});
	}

	/**
	 * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
	 * client connection response was not received yet.
	 */
	public int getBillingClientResponseCode()
	{
		return mBillingClientResponseCode;
	}
	
	/**
	 * Checks if subscriptions are supported for current client
	 * <p>
	 * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
	 */
	public boolean areSubscriptionsSupported()	{
		// Needs init() to have built the client; unlike the other requests, this call does not go
		// through executeServiceRequest.
		BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
		}
		return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	public boolean isReadyToMakePurchase () {
		return mBillingClient!=null && mBillingClient.isReady();
	}
	
	public void queryAllPurchasesAsync()
	{
		executeServiceRequest(new Runnable()
		{
			@Override
			public void run()
			{
				// Two separate queries run, so onQueryPurchases is called once for in-app items
				// and once for subscriptions, each on its own response.
				queryPurchasesAsync(BillingClient.SkuType.INAPP);
				queryPurchasesAsync(BillingClient.SkuType.SUBS);
			}
		});
	}

	/**
	 * Query purchases of the given type and deliver the result on the main thread through
	 * the listener
	 */
	private void queryPurchasesAsync(final String skuType) {
		Log.d(TAG, "Thread - " + Thread.currentThread().getName() + ": queryPurchasesAsync start.");
		mBillingClient.queryPurchasesAsync(skuType,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
						List<Purchase> result = list;
						// On an error, the list is passed on as received and may be null; an OK
						// result with a null list becomes an empty list.
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
						} else if ( list == null ) {
							result = new ArrayList<Purchase>();
						}
						
						Log.d(TAG,"Thread - "+Thread.currentThread().getName()+": queryPurchasesAsync before runnable");
						// The result is copied into a local variable that is never reassigned, so
						// the Runnable below can capture it.
						List<Purchase> finalList = result;
						ExecuteOnMainThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "Thread - "+Thread.currentThread().getName()+": queryPurchasesAsync final runnable.");
								mBillingUpdatesListener.onQueryPurchases(billingResult.getResponseCode(), finalList);
							}
						});
						
					}
				});
	}

	private void ExecuteOnMainThread(Runnable runnableSeucess) {
		mMainHandler.post(runnableSeucess);
	}

	public void startServiceConnection(final Runnable executeOnSuccess) {

		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
				// The success callback runs before mBillingClientResponseCode is updated, so
				// inside onBillingClientSetupFinished the first time,
				// getBillingClientResponseCode() still returns BILLING_MANAGER_NOT_INITIALIZED.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					mIsServiceConnected = true;
					if (executeOnSuccess != null) {
						executeOnSuccess.run();
					}
				}
				mBillingClientResponseCode = billingResult.getResponseCode();
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.d(TAG, "Service Disconnected");
				mIsServiceConnected = false;
			}
		});
	}

	private void executeServiceRequest(Runnable runnable) {
		if (mIsServiceConnected) {
			runnable.run();
		} else {
			// If billing service was disconnected, we try to reconnect 1 time.
			startServiceConnection(runnable);
		}
	}

	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();
		void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result);
		void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
		void onQueryPurchases (int resultCode, List<Purchase> purchases);
	}
}
