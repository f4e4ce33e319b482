/*
 * Describes a PUT request that sends profile fields. The nested builder sets real name, username,
 * display name, birthdate, email and gender on a PutMeRequestEntity, which stores each of them in
 * its inner user object.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;

import java.util.Date;

public class PutMe extends AbsNetworkAction<PutMeRequestEntity> {
	
	public static class PutMeRequestEntityBuilder extends IAction.RequestEntityBuilder<PutMeRequestEntity> {
		
	    private static final long serialVersionUID = -1961379013031895166L;

        @Override
	    public PutMeRequestEntity initRequestEntityBuilder() {
	        return pEntity = new PutMeRequestEntity();
	    }
		
		/**
		 * Each setter forwards to the matching PutMeRequestEntity setter and returns the builder
		 * for chaining; setUserName maps to setUsername, and setRealName fills the entity's name
		 * field.
		 */
		public PutMeRequestEntityBuilder setRealName(String realName) {
			pEntity.setRealName(realName);
			return this;
		}
		
		public PutMeRequestEntityBuilder setUserName(String userName) {
			pEntity.setUsername(userName);
			return this;
		}
		
		public PutMeRequestEntityBuilder setDisplayName(String displayName) {
			pEntity.setDisplayName(displayName);
			return this;
		}
		
		public PutMeRequestEntityBuilder setBirthdate(Date birthdate) {
			pEntity.setBirthdate(birthdate);
			return this;
		}
		
		public PutMeRequestEntityBuilder setEmail(String email) {
			pEntity.setEmail(email);
			return this;
		}
		
		public PutMeRequestEntityBuilder setGender(String gender) {
			pEntity.setGender(gender);
			return this;
		}
		
	}
	
	public PutMe() {
		// Passes an empty path instead of a named suffix such as the ones the other actions in
		// this package use.
		this("");
	}
	
	public PutMe(String pBasePath) {
		// Uses the base constructor that takes only a response type, so no error entity class is
		// given for this request.
		super(pBasePath, AbsNetworkAction.ActionMethod.PUT, PutMeResponseEntity.class);
	}
	
}
