/*
 * Stores the identity fields a relationship carries (Rave ID, username, real and display names,
 * picture URL and sources) through plain getters and setters. Fields it does not keep have fixed
 * answers: account state NONE; gender, birthdate, email, third-party and network IDs null; guest
 * and two-factor false. The setters for gender, birthdate and email throw RuntimeException, so
 * code that edits a RaveUser generically fails on a relationship.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;

import java.util.Date;
import java.util.List;

/**
 * Implements the relationship interface
 */
public abstract class RaveRelationshipBase implements RaveRelationship
{
	private String profilePicUrl;
	private String raveId;
	private String username;
	private String realName;
	private String displayName;
	private List<String> sources;
	
	/**
	 * setSources and setRaveId are not interface overrides. The list reference is stored as given,
	 * and getSources returns that same reference.
	 */
	public void setSources(List<String> list)
	{
		sources = list;
	}
	
	@Override
	public List<String> getSources()
	{
		return sources;
	}
	
	@Override
	public RaveUser.RaveUserState getAccountState() 
	{
		return RaveUser.RaveUserState.NONE;
	}

	@Override
	public String getDisplayName() 
	{
		return displayName;
	}

	@Override
	public void setDisplayName(String display) 
	{
		this.displayName = display;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String name) 
	{
		username = name;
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
	public void setRealName(String name) 
	{
		realName = name;
	}

	@Override
	public String getGender() 
	{
		return null;
	}
	

	@Override
	public void setGender(String name) 
	{
		// Every call fails with RuntimeException instead of ignoring the value.
		throw new RuntimeException("setGender is not supported for a RaveRelationship");
	}
	

	@Override
	public Date getBirthdate() 
	{
		return null;
	}
	

	@Override
	public void setBirthdate(Date name) 
	{
		throw new RuntimeException("setBirthdate is not supported for a RaveRelationship");
	}

	@Override
	public String getEmail() {
		return null;
	}

	@Override
	public void setEmail(String name) 
	{
		throw new RuntimeException("setEmail is not supported for a RaveRelationship");
	}


	@Override
	public boolean isGuest() 
	{
		return false;
	}

	@Override
	public String getFacebookId() 
	{
		return null;
	}

	@Override
	public String getGoogleId() 
	{
		return null;
	}

	@Override
	public String getTwitterId() 
	{
		return null;
	}

	@Override
	public String getPictureURL() 
	{
		return profilePicUrl;
	}

	@Override
	public void setPictureURL(String url) 
	{
		profilePicUrl = url;
	}

	@Override
	public boolean isTwoFactorEnabled() 
	{
		return false;
	}

	@Override
	public String getThirdPartyId() 
	{
		return null;
	}

	@Override
	public String toString()
	{
		// Falls back to the Rave ID when no display name is set, and gives null when both are
		// unset.
		return getDisplayName() != null ? getDisplayName() : getRaveId();
	}
}
