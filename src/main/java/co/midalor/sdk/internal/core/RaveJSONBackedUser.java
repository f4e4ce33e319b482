/*
 * Presents a user described by a JSON object as a read-only RaveUser. Getters for display name,
 * email, ID, picture, real name, username and state read fields with optString. The remaining
 * getters return fixed null or false values, and every setter ignores its argument, so nothing set
 * through this type is kept.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;

import java.util.Date;

import org.json.JSONObject;

public class RaveJSONBackedUser implements RaveUser
{
    /**
     * Holds the object passed to the constructor as-is; it is protected so that subclasses can
     * read the same fields.
     */
    protected JSONObject userData;
    
    RaveJSONBackedUser( JSONObject json )
    {
        userData = json;
    }

    @Override
    public Date getBirthdate()
    {
        return null;
    }

    @Override
    public String getDisplayName()
    {
        // optString returns an empty string, not null, for a missing key, so an absent field
        // reaches callers as "".
        return userData.optString( "display_name" );
    }

    @Override
    public String getEmail()
    {
        return userData.optString( "email" );
    }

    @Override
    public String getGender()
    {
        return null;
    }

    @Override
    public String getRaveId()
    {
        // The Rave ID comes from the "uuid" field.
        return userData.optString( "uuid" );
    }

    @Override
    public String getPictureURL()
    {
        return userData.optString( "profile_image_url" );
    }

    @Override
    public String getRealName()
    {
        return userData.optString( "name" );
    }

    @Override
    public RaveUserState getAccountState()
    {
        // optString yields "" for a missing key, so an empty value also falls back to NONE
        String s = userData.optString( "state" );
        // The value is uppercased before valueOf, so "foo" becomes "FOO". A value matching no
        // RaveUserState constant makes valueOf throw IllegalArgumentException.
        return s != null && !s.isEmpty() ? RaveUserState.valueOf( s.toUpperCase() ) : RaveUserState.NONE;
    }

    @Override
    public String getUsername()
    {
        return userData.optString( "username" );
    }

    @Override
    public String getFacebookId()
    {
        return null;
    }

    @Override
    public boolean isGuest()
    {
        return false;
    }

    @Override
    public String getGoogleId()
    {
        return null;
    }

    @Override
    public boolean isTwoFactorEnabled()
    {
        return false;
    }

    @Override
    public String getTwitterId()
    {
        return null;
    }

    /**
     * Empty body: the value is discarded and userData stays as it was.
     */
    @Override
    public void setEmail( String email )
    {
    }

    @Override
    public void setPictureURL( String pictureURL )
    {
    }

    @Override
    public void setRealName( String realName )
    {
    }

    @Override
    public void setBirthdate( Date date )
    {
    }

    @Override
    public void setDisplayName( String displayName )
    {
    }

    @Override
    public void setGender( String gender )
    {
    }

    @Override
    public void setUsername( String username )
    {
    }

    @Override
    public String getThirdPartyId()
    {
        return null;
    }
}
