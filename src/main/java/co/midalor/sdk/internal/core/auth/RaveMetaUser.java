package co.midalor.sdk.internal.core.auth;

import co.midalor.sdk.core.RaveUser;

/**
 * What the login system knows of the signed-in user without the local store: the session id, the
 * rave id, the account state and the display name.
 */
public class RaveMetaUser {

    private String sid;
    private String raveId;
    private RaveUser.RaveUserState state;
    private String displayName;

    RaveMetaUser(String sid, String raveId, RaveUser.RaveUserState state, String displayName) {
        this.sid = sid;
        this.raveId = raveId;
        this.state = state;
        this.displayName = displayName;
    }

    public String getSid() {
        return sid;
    }

    public String getRaveId() {
        return raveId;
    }

    public RaveUser.RaveUserState getState() {
        return state;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setSid(String sid) {
        this.sid = sid;
    }

    void setRaveId(String raveId) {
        this.raveId = raveId;
    }

    void setState(RaveUser.RaveUserState state) {
        this.state = state;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Maps the server's account state ("anonymous", "personalized", "authenticated") to the public
     * one; anything else is NONE.
     */
    static RaveUser.RaveUserState stateOf(String serverState) {
        if ("anonymous".equals(serverState)) {
            return RaveUser.RaveUserState.ANONYMOUS;
        } else if ("personalized".equals(serverState)) {
            return RaveUser.RaveUserState.PERSONALIZED;
        } else if ("authenticated".equals(serverState)) {
            return RaveUser.RaveUserState.AUTHENTICATED;
        }
        return RaveUser.RaveUserState.NONE;
    }
}
