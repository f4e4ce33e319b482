/*
 * Connects users through Twitter, taking the token and the user's id from the Twitter kit's active
 * session, while posting, sharing and server work stay in RaveTokenConnectPlugin.
 */
package co.midalor.sdk.internal.plugin;

import co.midalor.sdk.core.RaveUser;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Twitter: the token is the Twitter kit's active session. Tweets are posts; shares are direct
 * messages to followers.
 */
public class RaveTwitterConnectPlugin extends RaveTokenConnectPlugin {

    public RaveTwitterConnectPlugin() {
        super("Twitter", "twitter", "tw_uid");
    }

    @Override
    protected String getServiceToken() {
        // Read on each call; no active session means signed out, so getCurrentToken falls back to
        // an imported token.
        TwitterSession session = TwitterSession.getActiveSession();
        return session == null ? null : session.getAuthToken();
    }

    @Override
    public String getCurrentUid() {
        TwitterSession session = TwitterSession.getActiveSession();
        return session == null ? null : session.getUserId();
    }

    @Override
    protected String getConnectedId(RaveUser user) {
        return user.getTwitterId();
    }


    @Override
    public void logOut() {
        // The session is cleared before super.logOut, so getServiceToken already returns null
        // while the base class logs out.
        TwitterSession.setActiveSession(null);
        super.logOut();
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public boolean supportsPost() {
        return true;
    }
}
