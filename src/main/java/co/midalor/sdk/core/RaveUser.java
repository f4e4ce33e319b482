package co.midalor.sdk.core;

import java.util.Date;

/**
 * Basic interface for interacting with all users found in MidaLor.
 *
 */
public interface RaveUser {

    /**
     * Current account state
     *
     */
    public enum RaveUserState {
        /**
         * If these ordinals are stored or compared, reordering the constants changes their
         * meaning. Nullable getters in this interface return null for absent values; isGuest and
         * isTwoFactorEnabled are primitives and are never null.
         */
        NONE,           // This user is nothing, local or otherwise
        ANONYMOUS,      // Guest user - typically device-bound identity without user credentials
        PERSONALIZED,   // Similar to anonymous, but updated with personal information
        /**
         * Last constant. Adding new states after it keeps the ordinals of the existing ones.
         */
        AUTHENTICATED   // Full MidaLor user (associated with a third party)
    }

    /**
     * Get the current status of this user
     * @return The current status of the user (see RaveUserState for details)
     */
    RaveUserState getAccountState();

    /**
     * Get the username value associated with this user
     * @return The username or null if unspecified.
     */
    String getUsername();

    /**
     * Set the username, typically used for updating the value remotely
     * @param username The username or null if unspecified.
     */
    void setUsername(String username);

    /**
     * Determines whether the user is a guest or not.  This user can be promoted by authenticating against the MidaLor backend.
     * @return True if user is a guest with no MidaLor associations.
     */
    boolean isGuest();

    /**
     * Get the current email associated with the MidaLor user
     * @return The email address or null if not specified
     */
    String getEmail();

    /**
     * Set the current email associated with the MidaLor user
     * @param email The email address or null if not specified
     */
    void setEmail(String email);

    /**
     * Get the value of the display name associated with this user
     * @return The display name or null if not specified
     */
    String getDisplayName();

    /**
     * Set the value of the display name associated with this user
     * @param displayName The display name or null if not specified
     */
    void setDisplayName(String displayName);

    /**
     * Get the real name value associated with this user
     * @return The real name or null if not specified
     */
    String getRealName();

    /**
     * Set the real name value of this user
     * @param realName The real name or null if not specified
     */
    void setRealName(String realName);

    /**
     * Get the MidaLor unique Id of this user
     * @return The MidaLor assigned unique Id or null if not available
     */
    String getRaveId();

    /**
     * Get the currently set link for the user's profile picture
     * @return A valid URL to the picture or null if no picture was set
     */
    String getPictureURL();

    /**
     * Set the link to the profile picture of this user.
     * @param url Link to the picture
     */
    void setPictureURL(String url);

    /**
     * Get the user's gender
     * @return Returns the gender string of the user or null if no gender was specified.
     */
    String getGender();

    /**
     * Set the user's gender
     * @param gender The gender string of the user or null if no gender was specified.
     */
    void setGender(String gender);

    /**
     * Determines if TwoFactorAuth is enabled for this user
     * @return True if 2FA is enabled on this account, False if not.
     */
    boolean isTwoFactorEnabled();

    /**
     * Get the date of birth for this user
     * @return The date of birth or null if not specified
     */
    Date getBirthdate();

    /**
     * Set the date of birth for this user
     * @param birthdate The date of birth or null if not specified
     */
    void setBirthdate(Date birthdate);

    /**
     * Get the third-party Id or null if not specified
     * @return The third-party Id
     */
    String getThirdPartyId();

    /**
     * Get the facebook Id associated with this user
     * @return The facebook Id
     */
    String getFacebookId();

    /**
     * Get the twitter Id associated with this user
     * @return The twitter Id
     */
    String getTwitterId();

    /**
     * Get the google Id associated with this user
     * @return The google Id
     */
    String getGoogleId();

}
