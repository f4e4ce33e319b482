/*
 * Exposes a stored User record as a RaveUser by forwarding each getter and setter to the wrapped
 * object, which can be replaced through setUserData. The no-argument constructor leaves no User.
 * The setters for username, real name, picture URL and gender do nothing in that case, while the
 * getters and the other setters need a User to be set first. Account state is derived by mapping
 * the record's state string to an enum value, and Facebook pictures get a fixed size query.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveUserImpl implements RaveUser {

    /**
     * Backing record; getDaoUser returns this same reference, so changes made through the setters
     * appear in it directly.
     */
    private User daoUser;

    public User getDaoUser() {
        return daoUser;
    }

    /**
     * Leaves daoUser null until setUserData supplies one.
     */
    public RaveUserImpl() {
    }

    public RaveUserImpl(User daoUser) {
        this.daoUser = daoUser;
    }

    public void setUserData(User daoUser) {
        this.daoUser = daoUser;
    }

    @Override
    public String getDisplayName() {
        return daoUser.getDisplayName();
    }

    @Override
    public void setDisplayName(String name) {
        this.daoUser.setDisplayName(name);
    }

    @Override
    public String getUsername() {
        return this.daoUser.getUsername();
    }

    @Override
    public void setUsername(String username) {
        if (daoUser != null) {
            this.daoUser.setUsername(username);
        }
    }

    @Override
    public String getEmail() {
        return daoUser.getEmail();
    }

    @Override
    public void setEmail(String email) {
        this.daoUser.setEmail(email);
    }

    @Override
    public String getRaveId() {
        // The Rave id is the record's uuid.
        return daoUser.getUuid();
    }

    @Override
    public String getRealName() {
        // Real name maps to the record's name field, separate from the display name.
        return daoUser.getName();
    }

    @Override
    public void setRealName(String name) {
        if (daoUser != null) {
            this.daoUser.setName(name);
        }
    }

    @Override
    public String getFacebookId() {
        return daoUser.getFbUid();
    }

    @Override
    public String getTwitterId() {
        return daoUser.getTwUid();
    }

    @Override
    public String getGoogleId() {
        return daoUser.getGoogleUid();
    }

    @Override
    public String getThirdPartyId() {
        return daoUser.getThirdPartyId();
    }

    @Override
    public String getPictureURL() {
        // Only when the source is exactly "facebook" (case-sensitive) and a URL exists is a
        // 100x100 size requested, e.g. "X" becomes "X?width=100&height=100"; any other source
        // returns the URL unchanged.
        if ((daoUser.getPImageSource() != null) && (daoUser.getPImageUrl() != null) && daoUser.getPImageSource().equals("facebook")) {
            return daoUser.getPImageUrl() + "?width=100&height=100";
        }
        return daoUser.getPImageUrl();
    }

    @Override
    public void setPictureURL(String url) {
        if (this.daoUser != null) {
            this.daoUser.setPImageUrl(url);
        }
    }

    @Override
    public String getGender() {
        return this.daoUser.getGender();
    }

    @Override
    public void setGender(String gender) {
        if (this.daoUser != null) {
            this.daoUser.setGender(gender);
        }
    }

    @Override
    public Date getBirthdate() {
        return this.daoUser.getBirthdate();
    }

    @Override
    public void setBirthdate(Date date) {
        this.daoUser.setBirthdate(date);
    }

    @Override
    public boolean isGuest() {
        // Guest means exactly the ANONYMOUS state; NONE, AUTHENTICATED and PERSONALIZED are not
        // guests.
        return getAccountState().equals(RaveUserState.ANONYMOUS);
    }

    @Override
    public RaveUser.RaveUserState getAccountState() {
        // Matches the exact lowercase strings; null and any unrecognized value both map to NONE.
        String state = this.daoUser.getState();
        if (state == null) {
            return RaveUser.RaveUserState.NONE;
        } else if (state.equals("anonymous")) {
            return RaveUser.RaveUserState.ANONYMOUS;
        } else if (state.equals("authenticated")) {
            return RaveUser.RaveUserState.AUTHENTICATED;
        } else if (state.equals("personalized")) {
            return RaveUser.RaveUserState.PERSONALIZED;
        }
        return RaveUser.RaveUserState.NONE;
    }

    @Override
    public boolean isTwoFactorEnabled() {
        // Boolean.TRUE.equals treats a null flag as false.
        return Boolean.TRUE.equals(this.daoUser.getTwoFactorEnabled());
    }
}
