package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveUser;

import java.util.Date;

/**
 * A friend request carries only identity fields and a date. Fields a relationship lacks read as
 * null, false or NONE, and their setters throw RuntimeException.
 */
public class RaveFriendRequestImpl implements RaveFriendsManager.RaveFriendRequest
{
	private String raveId;
	private String username;
	private String realName;
	private String displayName;
	private String profilePicUrl;
	private Date date;
	
	/**
	 * Not part of the interface, so only code holding this class can set the date; the same holds
	 * for setRaveId.
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}
	
	@Override
	public Date getDate()
	{
		return date;
	}
	
	@Override
	public RaveUser.RaveUserState getAccountState()
	{
		// account state is not known for a friend request, so "none" is returned
		return RaveUser.RaveUserState.NONE;
	}
	
	@Override
	public String getDisplayName()
	{
		return displayName;
	}
	
	@Override
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	@Override
	public String getUsername()
	{
		return username;
	}
	
	@Override
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public void setRaveId(String raveId)
	{
		this.raveId = raveId;
	}
	
	@Override
	public String getRaveId()
	{
		return raveId;
	}
	
	@Override
	public String getRealName()
	{
		return realName;
	}
	
	@Override
	public void setRealName(String realName)
	{
		this.realName = realName;
	}
	
	@Override
	public String getPictureURL()
	{
		return profilePicUrl;
	}
	
	@Override
	public void setPictureURL(String pictureURL)
	{
		this.profilePicUrl = pictureURL;
	}
	
	@Override
	public boolean isTwoFactorEnabled()
	{
		// No 2FA for a RaveRelationship
		return false;
	}
	
	@Override
	public boolean isGuest()
	{
		// No guest user in a RaveRelationship
		return false;
	}
	
	@Override
	public String getGoogleId()
	{
		// No Google ID in a RaveRelationship
		return null;
	}
	
	@Override
	public String getFacebookId()
	{
		// No Facebook ID in a RaveRelationship
		return null;
	}
	
	@Override
	public String getEmail()
	{
		// No email in a RaveRelationship
		return null;
	}
	
	@Override
	public void setEmail(String email)
	{
		throw new RuntimeException("setEmail is not supported for a RaveRelationship");
	}
	
	@Override
	public String getGender()
	{
		// No gender in a RaveRelationship
		return null;
	}
	
	@Override
	public void setGender(String gender)
	{
		throw new RuntimeException("setGender is not supported for a RaveRelationship");
	}
	
	@Override
	public String getThirdPartyId()
	{
		// No third party id in a RaveRelationship
		return null;
	}
	
	@Override
	public Date getBirthdate()
	{
		// No birthdate in a RaveRelationship
		return null;
	}
	
	@Override
	public void setBirthdate(Date birthdate)
	{
		throw new RuntimeException("setBirthdate is not supported for a RaveRelationship");
	}
	
	@Override
	public String getTwitterId()
	{
		// No twitter id in a RaveRelationship
		return null;
	}
	
	@Override
	public String toString()
	{
		// Falls back to the rave id when there is no display name; if both are null, toString
		// returns null.
		return getDisplayName() != null ? getDisplayName() : getRaveId();
	}
}
