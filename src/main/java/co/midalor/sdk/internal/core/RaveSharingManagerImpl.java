/*
 * Routes social posts and contact shares to connect plugins looked up by key name from
 * MidaLor.authenticationManager, failing early when a plugin is missing or not ready. The
 * fixed-network post methods all go through postToPlugin with a null url. share sends one request
 * to every registered plugin and tracks each plugin key in a completion map, locking on that map.
 * It reports the per-plugin results once updateCallbackStatus finds every key settled, while
 * shareVia targets a single plugin. Share-install ids from a plugin are cached in default
 * SharedPreferences under a per-plugin key, so a later lookup can fall back to the cached value
 * when the plugin returns null.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Sharing and posting go through the connect plugins registered with
 * MidaLor.authenticationManager, looked up by key name such as "Facebook" or "Twitter".
 */
public class RaveSharingManagerImpl extends RaveCoreSupport implements RaveSharingManager {

    /**
     * Log tag passed to callSafely, so listener failures are logged under this name.
     */
    private static final String TAG = "RaveSharingManager";

    /**
     * Prefix for per-plugin preference keys. For plugin "Facebook" the key is
     * "co.midalor.sdk.ShareRequestIds.Facebook".
     */
    private static final String SHARED_PREF_SHARE_REQUEST_IDS = "co.midalor.sdk.ShareRequestIds";

    public RaveSharingManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void tweet(String message, RaveCompletionListener listener) {
        // The key name must equal the plugin's registered key; a plain tweet has no url and no
        // image.
        postToPlugin("Twitter", null, message, null, listener);

    }

    @Override
    public void postToFacebook(String message, RaveCompletionListener listener) {
        postToPlugin("Facebook", null, message, null, listener);
    }

    @Override
    public void postToFacebookWithImage(String message, String imageUrl,
            RaveCompletionListener listener) {
        postToPlugin("Facebook", null, message, imageUrl, listener);
    }

    @Override
    public void tweetWithImage(String message, String imageUrl, RaveCompletionListener listener) {
        postToPlugin("Twitter", null, message, imageUrl, listener);
    }

    @Override
    public void postToGooglePlusWithImage(String message, String imageUrl,
            RaveCompletionListener listener) {
        // Google+ is reached only through this image variant; the key "Google+" must match the
        // plugin's registered name exactly.
        postToPlugin("Google+", null, message, imageUrl,
                listener);
    }

    /**
     * Common path for all post methods: assert initialization, look up the plugin by key, and hand
     * off to the plugin's post, which completes the listener.
     */
    private void postToPlugin(String pluginKeyName, String url, String message, String imageUrl,
            RaveCompletionListener listener) {
        assertInitialized();
        final String PLUGIN_KEY_NAME = pluginKeyName;
        RaveConnectPlugin raveConnectPlugin = (RaveConnectPlugin) MidaLor.authenticationManager
                .getConnectPlugin(PLUGIN_KEY_NAME);
        // Uses the plugin's last known readiness rather than a fresh check; on failure the
        // listener gets an error naming the key, e.g. "Provider [Twitter] not available", and
        // nothing is posted.
        if (raveConnectPlugin == null || !raveConnectPlugin.getLastKnownReadiness()) {
            listener.onComplete(new RaveException("Provider [" + PLUGIN_KEY_NAME
                    + "] not available"));
            return;
        }

        raveConnectPlugin.post(url, message, imageUrl, listener);
    }

    @Override
    public void share(List<RaveContact> contacts, String subject, String message,
            final RaveSharingManager.RaveShareRequestsListener listener) {
        assertInitialized();
        // One entry per plugin key name, false until that plugin is settled (shared, skipped, or
        // found to have no recipients); plugins sharing a key name collapse into one entry.
        final HashMap<String, Boolean> callbackStatus = new HashMap<String, Boolean>();
        // Double cast through the raw Collection type so the registry's result can be iterated as
        // RaveConnectPlugin; the cast is unchecked.
        for (final RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager
                .getConnectPlugins()) {
            callbackStatus.put(lp.getKeyName(), false);
        }

        final List<RaveShareRequest> combinedRequests = new ArrayList<RaveSharingManager.RaveShareRequest>();
        // With no plugins registered no completion path would ever fire, so an empty result list
        // is reported at once.
        if (callbackStatus.isEmpty()) {
            this.callSafely(TAG, combinedRequests, listener, null);
            return;
        }
        // Second pass over the same plugins; because every key was marked false beforehand, an
        // early-settling plugin cannot make the map look complete before later plugins are
        // counted.
        for (final RaveConnectPlugin lp : (Collection<RaveConnectPlugin>) (Collection) MidaLor.authenticationManager.getConnectPlugins()) {
            // A plugin that is not ready or cannot share counts as settled and adds no request to
            // the results.
            if (!lp.getLastKnownReadiness() || !lp.supportsShare()) {
                // Either not logged in to this plugin, or plugin does not support share
                synchronized (callbackStatus) {
                	// updateCallbackStatus returns true once no key is still false, so the
                	// listener fires from whichever path settles the last plugin.
                	if(this.updateCallbackStatus(callbackStatus, lp.getKeyName())){
                		this.callSafely(TAG, combinedRequests, listener, null);
                	}
                }
                continue;
            }
            List<String> contactIds = new ArrayList<String>();
            final String lpType = lp.getKeyName();
            if (contacts != null) {
                for (RaveContact contact : contacts) {
                    // External ids are keyed by plugin name, e.g. a contact with {"Facebook":
                    // "123"} contributes "123" only to the Facebook plugin; contacts without an id
                    // for this plugin are skipped.
                    String externalId = contact.getExternalIds().get(lpType);
                    if (externalId != null) {
                        contactIds.add(externalId);
                    }
                }
            }
            // Only plugins with at least one recipient get a share call.
            if (contactIds.size() > 0) {
                lp.share(contactIds, subject, message,
                        new RaveConnectPluginShareRequestsListener() {
                            @Override
                            public void onComplete(List<String> completedReceiverIds,
                                    List<String> failedReceiverIds, RaveException error) {
                                // Locking on callbackStatus serializes updates to both the map and
                                // combinedRequests between these callbacks and the loop above.
                                synchronized (callbackStatus) {
                                    // The plugin's error is not forwarded; the listener sees an
                                    // empty request for this plugin and a null error.
                                    if (error != null) {
                                        // On error, record an empty request for this plugin
                                        combinedRequests
                                                .add(new RaveShareRequest(lpType,
                                                        new ArrayList<String>(),
                                                        new ArrayList<String>()));
                                    }
                                    else {
                                        combinedRequests
                                                .add(new RaveShareRequest(lpType,
                                                        completedReceiverIds, failedReceiverIds));
                                    }
                                    // Other plugins are still pending, so the listener waits for
                                    // the last one.
                                    if (!updateCallbackStatus(callbackStatus, lp.getKeyName())) {
                                        return;
                                    }
                                    callSafely(TAG, combinedRequests,
                                            listener, null);
                                }
                            }
                        });
            }
            else {
            	// No contact has an id for this plugin: it is settled without adding a request.
            	synchronized (callbackStatus) {
                	if(this.updateCallbackStatus(callbackStatus, lp.getKeyName())){
                		this.callSafely(TAG, combinedRequests, listener, null);
                	}
                }
            }
        }
    }


    /**
     * Marks the key settled, then scans every value; e.g. {Facebook:false, Twitter:true} with key
     * Facebook becomes all true and returns true.
     */
    private boolean updateCallbackStatus(HashMap<String, Boolean> callbackStatus, String key){
    	callbackStatus.put(key, true);
        for (String p: callbackStatus.keySet()){
        	if(callbackStatus.get(p).equals(false)){
        		return false;
        	}
        }    	
        return true;
    }
    
    /**
     * Readiness is the only gate here; the plugin's share is called even when contactIds is empty,
     * and the result holds exactly one request.
     */
    @Override
    public void shareVia(final String pluginKeyName, final List<RaveContact> contacts,
            String subject, String message, final RaveShareRequestsListener listener) {
        assertInitialized();
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager
                .getConnectPlugin(pluginKeyName);
        if (plugin == null || !plugin.getLastKnownReadiness()) {
            // Failure is reported with a null request list plus the error.
            callSafely(TAG, null, listener, new RaveException("Provider ["
                    + pluginKeyName + "] not available"));
            return;
        }

        ArrayList<String> contactIds = new ArrayList<String>();
        if (contacts != null) {
            for (RaveContact contact : contacts) {
                String externalId = contact.getExternalIds().get(pluginKeyName);
                if (externalId != null) {
                    contactIds.add(externalId);
                }
            }
        }

        plugin.share(contactIds, subject, message,
                new RaveConnectPluginShareRequestsListener() {
                    @Override
                    public void onComplete(List<String> completedReceiverIds,
                            List<String> failedReceiverIds, RaveException error) {
                        // The plugin's error is passed through alongside a single request built
                        // from its id lists.
                        List<RaveSharingManager.RaveShareRequest> requests = new ArrayList<RaveShareRequest>();
                        requests.add(new RaveSharingManager.RaveShareRequest(pluginKeyName,
                                completedReceiverIds, failedReceiverIds));
                        callSafely(TAG, requests, listener, error);
                    }
                });
    }

    /**
     * The plugin's current id wins and is cached; if the plugin returns null the cached id is
     * used. A missing plugin yields null without reading the cache.
     */
    @Override
    public String getExternalIdForShareInstall(String pluginKeyName) {
        assertInitialized();
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager
                .getConnectPlugin(pluginKeyName);
        if (plugin == null) {
            return null;
        }
        String requestId = plugin.getShareInstallId();
        if (requestId == null) {
            return getCachedShareInstallId(pluginKeyName);
        }

        cacheShareInstallId(pluginKeyName, requestId);

        return requestId;
    }

    @Override
    public void clearExternalIdForShareInstall(String pluginKeyName) {
        assertInitialized();
        // Android treats putString with null as removing the key, so later cache lookups return
        // null.
        cacheShareInstallId(pluginKeyName, null);
    }

    private String getCachedShareInstallId(String pluginKeyName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Same key format as cacheShareInstallId; the two must match for the fallback to find
        // stored ids.
        String key = SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName;

        return prefs.getString(key, null);
    }

    private void cacheShareInstallId(String pluginKeyName, String requestId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = SHARED_PREF_SHARE_REQUEST_IDS + "." + pluginKeyName;

        // commit writes synchronously on the calling thread before returning.
        prefs.edit().putString(key, requestId).commit();
    }
}
