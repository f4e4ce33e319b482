/*
 * Keeps the connect plugins in a map keyed by each plugin's key name and passes initialization,
 * readiness checks, friend syncs and log-out on to every registered plugin. Upgrade tokens live in
 * a second map under the same keys. A token stored before initPlugins runs is handed to its plugin
 * right after that plugin initializes. A token stored after the plugin was added is handed over at
 * once.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.core.RaveCoreFriends;
import co.midalor.util.logger.RaveLog;

import java.util.Collection;
import java.util.HashMap;

public class RaveConnectPluginHost {

    private static final String TAG = "RaveConnectPluginHost";

    private HashMap<String, RaveConnectPlugin> plugins = new HashMap<String, RaveConnectPlugin>();
    private HashMap<String, String> upgradeTokens = new HashMap<String, String>();

    public void addPlugin(RaveConnectPlugin plugin) {
        // A plugin whose key name is already present replaces the earlier one.
        plugins.put(plugin.getKeyName(), plugin);
    }

    public RaveConnectPlugin getPlugin(String keyName) {
        return plugins.get(keyName);
    }

    public Collection<RaveConnectPlugin> getPlugins() {
        return plugins.values();
    }

    public void initPlugins(Context context) {
        for (RaveConnectPlugin plugin : plugins.values()) {
            plugin.initialize(context);
            // The token is applied only after initialize, so a token stored earlier reaches the
            // plugin once it is set up.
            if (upgradeTokens.containsKey(plugin.getKeyName())) {
                plugin.useTokenForRaveUpgrade(upgradeTokens.get(plugin.getKeyName()));
            }
        }
    }

    public void putUpgradeToken(String appId, String upgradeToken) {
        // The token is kept even when no plugin has this key yet, so initPlugins can apply it
        // later.
        upgradeTokens.put(appId, upgradeToken);
        RaveConnectPlugin plugin = plugins.get(appId);
        if(plugin != null) {
            plugin.useTokenForRaveUpgrade(upgradeToken);
        }
    }

    public void updateReadiness() {
        for (final RaveConnectPlugin plugin : plugins.values()) {
            plugin.checkReadiness(new RaveAuthenticationManager.RaveReadinessListener() {
                @Override
                public void onComplete(boolean isReady, RaveException exception) {
                    // The outcome is only logged; nothing else is updated.
                    RaveLog.d(TAG, plugin.getDisplayName() + " is " + (isReady ? "ready" : "not ready"));
                }
            });
        }
    }

    public void syncFriends(boolean forceSync) {
        for (RaveConnectPlugin plugin : plugins.values()) {
            ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSync(plugin.getKeyName(), forceSync, null);
        }
    }

    public void logOut() {
        for (RaveConnectPlugin plugin : plugins.values()) {
            plugin.logOut();
        }
    }
}
