package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

/**
 * This class provides some built-in common functionality for the connect Button control.
 *
 * It listens to changes to the connect state as well as provides methods that can be safely called
 * when there is no internet connection or other exceptional states.
 *
 */
public class RaveConnectFriendsController extends RaveConnectController implements
        RaveConnectController.RaveConnectStateObserver {

    private static final String TAG = "RaveConnectFriendsController";

    /**
     * These are the basic find friends states for all components.
     */
    public enum RaveFindFriendsState {
        FIND_FRIENDS_STATE_NOT_DOWNLOADED,
        FIND_FRIENDS_STATE_DOWNLOADING,
        FIND_FRIENDS_STATE_DOWNLOADED
    };

    public interface RaveConnectFriendsStateObserver {
        /**
         * Report State Changes for the Friends Sync Process.
         * @param newState
         */

        public void onFindFriendsStateChanged(RaveFindFriendsState newState);
    }

    private RaveConnectFriendsStateObserver friendsObserver;

    /**
     * Tracks whether friends are known to be downloaded. attemptGetFriends and
     * attemptForgetFriends use it to skip redundant work.
     */
    private boolean downloaded = false;

    public RaveConnectFriendsController(String pluginKeyName) {
        super(pluginKeyName);

        // Registers itself as the connect observer. friendsObserver is still null here, so states
        // reported now only update disabled. setFriendsObserver sets the friends state afterward.
        setObserver(this);
    }

    @Override
    public void onConnectStateChanged(ConnectState connectState) {
        if (connectState == ConnectState.CONNECT_STATE_DISABLED) {
            disabled = true;
        }

        if (friendsObserver == null) {
            return;
        }

        // Calls friendsObserver with the correct state

        if (connectState == ConnectState.CONNECT_STATE_CONNECTING) {
            friendsObserver
                    .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
        } else if (connectState == ConnectState.CONNECT_STATE_CONNECTED) {
            // On CONNECTED, a sync starts only if friend sync is not already enabled. Otherwise
            // the existing sync counts as downloaded.
            if (MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName) == false) {
                syncFriends();
            } else {
                MidaLor.getProgress().dismiss();
                downloaded = true;
                friendsObserver
                        .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
            }
        } else if (connectState == ConnectState.CONNECT_STATE_DISCONNECTED) {
            // DISCONNECTED clears the downloaded friends. DISCONNECTING and DISABLED produce no
            // friends state.
            downloaded = false;
            removeFriendsFromProvider();
        }
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setFriendsObserver(RaveConnectFriendsStateObserver observer) {
        friendsObserver = observer;

        if (friendsObserver == null) {
            return;
        }

        if (MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
            disabled = true;
            friendsObserver
                    .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
            return;
        }



        // Set UI to corresponding state
        if (MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
            downloaded = true;
            friendsObserver
                    .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
        } else {
            downloaded = false;
            friendsObserver
                    .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
        }

        // Refresh the connect state from the service
        if (autoUpdate) {
            updateConnectState();
        }
    }

    /**
     * Remove friends for the pluginKeyName associated with this class, then set the state to
     * not downloaded.
     */
    public void removeFriendsFromProvider() {

        downloaded = false;

        MidaLor.contactsManager.stopFriendSyncFor(pluginKeyName);

        // Without a friends observer, no state is reported.
        if (friendsObserver == null) {
            return;
        }

        friendsObserver
                .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
    }

    public void syncFriends() {
        MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, new RaveCompletionListener() {
            public void onComplete(RaveException e) {

                MidaLor.getProgress().dismiss();

                // friendsObserver may be cleared before this completes, so it is checked
                // before use.
                if (e != null) {
                    downloaded = false;
                    if (friendsObserver != null) {
                        friendsObserver
                                .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
                    }
                } else {
                    // Update the managed state
                    downloaded = true;
                    if (friendsObserver != null) {
                        friendsObserver
                                .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
                    }
                }
            }
        });
    }

    public void attemptGetFriends() {
        if (disabled) {
            return;
        }

        if (downloaded) {
            // Already downloaded
            return;
        }

        // When authenticated but not ready, a successful connect sends CONNECTED to
        // onConnectStateChanged, which starts the sync. Meanwhile CONNECTING shows as DOWNLOADING.
        if (MidaLor.isAuthenticated()
                && !MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            // Attempt to connect to the network
            // If successful this will automatically download friends for the network
            attemptConnect();
            return;
        }

        // Requires a friends observer, which is used here without a null check.
        friendsObserver
                .onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
        syncFriends();
    }

    public void attemptForgetFriends() {
        if (disabled) {
            return;
        }

        if (downloaded == false) {
            // No downloaded friends to forget
            return;
        }

        // Disconnect the network if the user is currently authenticated,
        // otherwise forget the friends for the network
        if (MidaLor.isAuthenticated()) {
            // A successful disconnect reports DISCONNECTED, which removes the friends through
            // onConnectStateChanged.
            attemptDisconnect();
        } else {
            removeFriendsFromProvider();
        }
    }
}
