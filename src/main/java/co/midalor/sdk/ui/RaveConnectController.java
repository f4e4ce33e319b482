package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthenticationManager;

/**
 * This class is responsible for coordinating the connect plugin API calls and reporting results.
 */
public class RaveConnectController {


    private static final String TAG = "RaveConnectController";

    /**
     * These are the basic connect states for all networks.
     */
    public enum ConnectState {
        /**
         * CONNECTING and DISCONNECTING are reported before the asynchronous call starts. The final
         * CONNECTED or DISCONNECTED follows in that call's callback.
         */
        CONNECT_STATE_DISABLED,
        CONNECT_STATE_CONNECTED,
        CONNECT_STATE_CONNECTING,
        CONNECT_STATE_DISCONNECTED,
        CONNECT_STATE_DISCONNECTING
    }

    /**
     * Used to report state changes for the underlying plugin.
     *
     */
    public interface RaveConnectStateObserver {
        public void onConnectStateChanged(ConnectState connectState);
    }

    /**
     * Name of the Connect plugin.
     */
    protected String pluginKeyName;

    /**
     * Whether the button is disabled or not
     */
    protected boolean disabled = false;
    /**
     * Whether the update the connect state by actual service
     */
    protected boolean autoUpdate = true;

    /**
     * Used to report connect state changes to an outside observer.
     */
    protected RaveConnectStateObserver connectObserver;

    /**
     * Used to report connect callback results to the outside.
     *
     */
    protected RaveCompletionListener callback;

    /**
     * Create a RaveConnectController
     *
     */
    public RaveConnectController() {
    }

    /**
     * Create a RaveConnectController
     *
     * @param pluginKeyName Name of the Connect plugin.
     */
    public RaveConnectController(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    /**
     * Create a RaveConnectController
     *
     * @param pluginKeyName Name of the Connect plugin.
     * @param autoUpdate whether to refresh the connect state when an observer is set
     */
    public RaveConnectController(String pluginKeyName,boolean autoUpdate) {
        this.pluginKeyName = pluginKeyName;
        this.autoUpdate = autoUpdate;
    }
    /**
     *  After calling {@link #RaveConnectController(String)} a view should delegate its onClicks to
     * the RaveConnectController via {@link #attemptConnect()}.
     *
     * A view can then implement a view specific method to properly display the current connect state.
     *
     * @param observer to report connect state changes to
     *
     */
    public void setObserver(RaveConnectStateObserver observer) {

        // Kept to tell whether a new observer was set, so that setting the same one again does not
        // query the service again.
        RaveConnectStateObserver oldObserver = this.connectObserver;

        this.connectObserver = observer;

        // The observer must not be null, since it is notified right away. Without a plugin for
        // this key the controller becomes disabled until it is set again with a valid key.
        if (MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
            this.connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISABLED);
            disabled = true;
            return;
        }
        disabled = false;

        // Update UI to best known state
        if (MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            this.connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
        } else {
            this.connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
        }

        // Register UI for updates
        // This will make sure UI is updated immediately if authentication changes
        if (autoUpdate&&observer != null && observer != oldObserver) {
            updateConnectState();
        }


    }

    public void attemptConnect() {
        if (disabled) {
            return;
        }

        // When already ready, only the observer hears CONNECTED. The completion callback is not
        // called on this path.
        if (MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName) == true) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);

        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTING);
            authenticate(new RaveCompletionListener() {

                @Override
                public void onComplete(RaveException e) {
                    if (e == null) {
                        connectObserver
                                .onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                    } else {
                        connectObserver
                                .onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                    }

                    // The callback runs after the observer has been updated, for both success and
                    // failure.
                    if (callback != null) {
                        callback.onComplete(e);
                    }
                }
            });

        }


    }

    /**
     * Disconnect this Network.
     */
    public void attemptDisconnect() {

        if (disabled) {
            return;
        }

        if (MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {

            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTING);

            MidaLor.authenticationManager.disconnectFrom(pluginKeyName,
                    new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException e) {
                            // A failed disconnect reports CONNECTED again instead of leaving the
                            // state at DISCONNECTING.
                            if (e != null) {
                                connectObserver
                                        .onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);

                            } else {
                                connectObserver
                                        .onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);

                            }

                            if (callback != null) {
                                callback.onComplete(e);
                            }
                        }
                    });

        } else {
            // Already disconnected, just update state
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
        }
    }

    /**
     * Force an update of the current connect state for the selected network.
     * The observer is only notified when the readiness differs from the previously known one.
     */
    public void updateConnectState() {

        // Captured before the check so the observer hears only a change. An error or unchanged
        // readiness produces no notification. connectObserver must be set before this is called.
        final boolean wasReady = MidaLor.isPluginReady(pluginKeyName);

        MidaLor.checkReadinessOf(pluginKeyName, new RaveAuthenticationManager.RaveReadinessListener() {

            @Override
            public void onComplete(boolean isReady, RaveException error) {

                if (error != null) {
                    return;
                }

                if (wasReady != isReady) {
                    // The ready state has changed. Update the UI.
                    if (isReady) {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                    } else {
                        connectObserver
                                .onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                    }
                }
            }
        });
    }

    /**
     * Changing the key does not refresh disabled or the observer's state. Call setObserver again
     * for that.
     */
    public void setPluginKeyName(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    /**
     * Set a callback which will be called when the connect process completes (success
     * or error).
     */
    public void setCallback(RaveCompletionListener callback) {
        this.callback = callback;
    }

    /**
     * Guest or personalized sessions go through loginWith. All other sessions use connectTo.
     */
    public void authenticate(RaveCompletionListener handler) {
        if(MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized()) {
            MidaLor.loginWith(pluginKeyName, handler);
        } else {
            MidaLor.connectTo(pluginKeyName, handler);
        }
    }
}
