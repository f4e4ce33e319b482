package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The RaveUsersManager class manages access to all current Rave user(s).
 * 
 * @see RaveUser
 */
public interface RaveUsersManager {
	/**
	 * A delegate that can be used to be notified when a list of random users has been returned.
	 * 
	 * @see RaveUsersManager
	 */
	public interface RaveUsersListener {
		/**
		 * The callback function that will be called when the list is available.
		 * 
		 * @param users List of RaveUser objects that match the search criteria
		 * @param exception Exception information or null if no error
		 */
		public void onComplete(List<RaveUser> users, RaveException exception);
	}

	/**
	 * A delegate that can be used to be notified when a single user has been returned.
	 * 
	 * @see RaveUsersManager
	 */
	public interface RaveUserListener {
		/**
		 * The callback function that will be called when the user is available.
		 * 
		 * @param user The user, or null if no user matches
		 * @param exception Exception information or null if no error
		 */
		public void onComplete(RaveUser user, RaveException exception);
	}

	/**
	 * A delegate that can be used to be notified when the identities have been returned from the Server.
	 * 
	 * @see RaveUsersManager
	 */
	public interface RaveIdentitiesListener {
		/**
		 * The callback function that will be called when the identities are available.
		 * 
		 * @param identities List of identities to which the current user is associated.
		 * @param exception Exception information or null if no error
		 */
		public void onComplete(List<String> identities, RaveException exception);
	}

	/**
	 * A delegate that can be used to determine if a account exists on the server.
	 * The callback method paramaters contain the following information:
	 * <ul>
	 *     <li>exists: Indicates if the specified account exists on the server</li>
	 *     <li>checked: Indicates if a network communications with the server was successful and checked for account's existence</li>
	 * </ul>
	 * 
	 * @see RaveUsersManager
	 */
	public interface RaveAccountExistsListener {
		/**
		 * The callback function that will be called indicating if the account exists.
		 * <ul>
		 *     <li>exists: Indicates if the specified account exists on the server</li>
		 *     <li>checked: Indicates if a network communications with the server was successful and checked for account's existence</li>
		 * </ul>
		 *
		 * @param exists Indicates if the specified account exists on the server
		 * @param checked Indicates if a network communications with the server was successful and checked for account's existence
		 * @param exception Exception information or null if no error
		 */
		public void onComplete(boolean exists, boolean checked, RaveException exception);
	}
	
	/**
	 * Collection of interfaces used to notify interested operators when the 
	 * current User object has changed.
	 */
	public interface RaveCurrentUserObserver {
		/**
		 * Called, by Rave, when the User object associated with the ID(s) returned in userIds have changed.
		 * 
		 * @param userIds IDs of the users whose records have changed
		 */
		public void userChanged(Collection<String> userIds);
	}
	
	/**
	 * The callback function that will be called when the metadata request has been processed by Rave.
	 * <br/><br/>Parameters of the callback provide additional information:<ul>
	 * <li>&nbsp;metadata: HashMap containing application metadata</li>
	 * <li>&nbsp;exception</li>
	 * </ul> 
	 */
	public interface RaveCustomMetadataListener {
		/**
		 * The callback function that will be called when the metadata request has been processed by Rave.
		 * 
		 * @param metadata HashMap containing the metadata
		 * @param exception Exception information or null if no error
		 */
		public void onComplete(HashMap<String, String> metadata, RaveException exception);
	}
	
	/**
	 * Describes the user modifications to Rave service
	 */
	public static class RaveUserChanges {
		/**
		 * Every field is public and starts as null. The class cannot tell a field never set apart
		 * from one set to null, so both look the same to whoever reads it.
		 */
		public String username;
		public String displayName;
		public String realName;
		public String email;
		/**
		 * Only a reference to the Date is stored. Changing the same Date object later also changes
		 * what this object holds.
		 */
		public Date birthdate;
		public String gender;
		/**
		 * The password is kept in the same public, unvalidated form as the other fields.
		 */
		public String password;
		
		/**
		 * None of these setters validates, trims or copies its argument. Each assigns the public
		 * field directly, so writing the field and calling the setter have the same effect.
		 */
		public void setUsername(String username) {
			this.username = username;
		}
		
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		
		public void setRealName(String realName) {
			this.realName = realName;
		}
		
		public void setEmail(String email) {
			this.email = email;
		}
		
		/**
		 * Assigns the caller's Date object itself, not a copy.
		 */
		public void setBirthdate(Date birthdate) {
			this.birthdate = birthdate;
		}
		
		public void setGender(String gender) {
			this.gender = gender;
		}
		
		/**
		 * Overwrites any earlier value, including with null.
		 */
		public void setPassword(String password) {
			this.password = password;
		}
	}
	
	/**
	 * The getCurrent method returns the currently logged in user.
	 * 
	 * @see #getCurrent()
	 * @return The currently logged in user.
	 */
	public RaveUserImpl getCurrent();
		
	/**
	 * The updateCurrent method updates the currently logged in user's information.
	 * 
	 * @param listener Delegate that will be called when the update has been completed.
	 * 
	 * @see #updateCurrent(RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public void updateCurrent(RaveCompletionListener listener);
	
	/**
	 * The pushCurrent method pushes any changes made to the current user against the Rave server
	 * 
	 * @param listener Delegate that will be called when the update has been completed.
	 * 
	 * @see #pushCurrent(RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public void pushCurrent(RaveCompletionListener listener);
	
	/**
	 * The pushUserChanges method pushes changes of the current user to the
	 * Rave server.
	 * 
	 * @param changes 	RaveUserChanges object that is containing new values
	 * @param listener 	Delegate that will be called when the pushUserChanges operation is complete
	 *  
	 * @see #pushUserChanges(co.midalor.sdk.core.RaveUsersManager.RaveUserChanges, RaveCompletionListener)
	 * @see RaveUserChanges
	 * @see RaveCompletionListener
	 */
	public void pushUserChanges(RaveUserChanges changes, RaveCompletionListener listener);
	
	/**
	 * The pushProfilePicture method pushes a file containing the current user's updated profile picture to the server.
	 * 
	 * @param filePath Location where the updated profile picture can be found.
	 * @param listener Delegate that will be called when the profile picture has been successfully updated.
	 * 
	 * @see #pushProfilePicture(String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public void pushProfilePicture(String filePath, RaveCompletionListener listener);
	
	/**
	 * The fetchRandomUsersForApplication method returns 0 to many randomly selected users that are registered to the Rave application.
	 * 
	 * @param listener Delegate that will be called when the users have been returned from the Server.
	 * 
	 * @see #fetchRandomUsersForApplication(RaveUsersListener)
	 * @see RaveUsersListener
	 */
	public void fetchRandomUsersForApplication(RaveUsersListener listener);

	/**
	 * The fetchRandomUsersForApplication method returns 0 to many randomly selected users that are registered to a specific Rave application.
	 * 
	 * @param applicationID The application ID of the application whose users need to returned.
	 * @param listener Delegate that will be called when the users have been returned from the Server.
	 * 
	 * @see #fetchRandomUsersForApplication(String, RaveUsersListener)
	 * @see RaveUsersListener
	 */
	public void fetchRandomUsersForApplication(String applicationID, RaveUsersListener listener);
	
	/**
	 * The fetchRandomUsersForApplication method returns 0 to many randomly selected users that are registered to a specific Rave application.
	 * 
	 * @param applicationID The application ID of the application whose users need to returned.
	 * @param sandbox Boolean indicating whether to run in sandbox (true) or production (false) mode
	 * @param count The number of users to be returned.
	 * @param listener Delegate that will be called when the users have been returned from the Server.
	 * 
	 * @see #fetchRandomUsersForApplication(String, boolean, int, RaveUsersListener)
	 * @see RaveUsersListener
	 */
	public void fetchRandomUsersForApplication(String applicationID, boolean sandbox, int count, RaveUsersListener listener);
	
	/**
	 * The fetchAccessToken method returns the access token for the current user.
	 *
	 * This method is used by third party integrations to work directly with the web APIs. Call this method in front of
	 * every web API call and use the callback's token value in the call.
	 *
	 * @param listener Delegate that will be called when the access token has been returned from the Server.
	 *
	 * @see AccessTokenListener
	 */
	public void fetchAccessToken(AccessTokenListener listener);

	/**
	 * The getUserById method returns the user associated with the user ID specified by the userID parameter.
	 * <br/>
	 * This is a cached, synchronous call.
	 * 
	 * @param userID The ID of the user that is to be returned.
	 * 
	 * @return The user associated with the user ID specified by the userID parameter, or null if user not in cache
	 * 
	 * @see #getUserById(String)
	 * @see RaveUser
	 */
	public RaveUser getUserById(String userID);
	
	/**
	 * The updateUserById method retrieves an up-to-date version of the user and caches updated copy.
	 * <br/>
	 * Call getUserById to get the updated user once the update has been completed.
	 * 
	 * @param userID The ID of the user that needs to be updated
	 * @param listener Delegate that will be called when the update has been completed.
	 * 
	 * @see #updateUserById(String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public void updateUserById(String userID, RaveCompletionListener listener);
	
	/**
	 * Retrieves the user's Rave identities.
	 * 
	 * @param listener Delegate that will be called when the identities have been returned.
	 * 
	 * @see RaveIdentitiesListener
	 */
	public void fetchIdentities(RaveIdentitiesListener listener);
	
	/**
	 * Retrieves the user's Rave identities for this application.
	 * 
	 * @param listener Delegate that will be called when the identities have been returned.
	 * 
	 * @see RaveIdentitiesListener
	 */
	public void fetchIdentitiesForApplication(RaveIdentitiesListener listener);
	
	/**
	 * The checkThirdPartyAccountExists method checks if a third-party account (e.g. Facebook) exists.
	 * <br/>
	 * The returned callback method parameters contain the following information:
	 * <ul>
	 *     <li>  exists: Indicates if the specified account exists on the server</li>
	 *     <li>  checked: Indicates if a network communications with the server was successful and checked for account's existence</li>
	 * </ul>
	 * <br/>
	 * <b>Note:</b> This call should only be made when not authenticated.
	 * <br/><br/>
	 * 
	 * @param identification String for which to check whether it maps to a third-party identity 
	 * @param listener Delegate that will be called when the check to see if the third-party account exists has been made.
	 * 
	 * @see #checkThirdPartyAccountExists(String, RaveAccountExistsListener)
	 * @see RaveAccountExistsListener
	 */
	public void checkThirdPartyAccountExists(String identification, RaveAccountExistsListener listener);
	
	/**
	 * The checkAccountExists method is used to check if the specified account's email or username exists for another user.
	 *
	 * @param emailOrUsername String for which to check whether it maps to an email or username 
	 * @param listener Delegate that will be called when the check to see if the username or email exists has been made.
	 * 
	 * @see #checkAccountExists(String, RaveAccountExistsListener)
	 * @see RaveAccountExistsListener
	 */
	public void checkAccountExists(String emailOrUsername, RaveAccountExistsListener listener);
	
	/**
	 * The setCustomMetadata method updates the metadata for a user.  This metadata is private to the user calling the setter.
	 * You can only set values for the authenticated user.  Any values passed to this call will override any values that were previously stored for those keys.
	 * <br/>
	 *  
	 * @param newMetadata HashMap with name/value pairs of metadata that is to be associated with the user
	 * @param listener Delegate that will be called when the set operation is complete
	 * 
	 * @see #setCustomMetadata(HashMap, RaveCompletionListener)
	 * @see RaveUsersManager.RaveCustomMetadataListener
	 */
	public void setCustomMetadata(HashMap<String, String> newMetadata, RaveCompletionListener listener);
	
	/**
	 * Adds the specified object that implements the RaveCurrentUserObserver interface as an observer to
	 * the Rave user manager.  Observers are notified when the current user record has changed.
	 * 
	 * @param observer Object that implements the RaveCurrentUserObserver interface
	 * 
	 * @see #addCurrentUserObserver(RaveCurrentUserObserver)
	 */
	public void addCurrentUserObserver(RaveCurrentUserObserver observer);
	
	/**
	 * Removes the specified object from the Rave user manager observers list
	 * 
	 * @param observer Object that implements the RaveCurrentUserObserver interface
	 * 
	 * @see #removeCurrentUserObserver(RaveCurrentUserObserver)
	 */
	public void removeCurrentUserObserver(RaveCurrentUserObserver observer); 
	
	/**
	 * Retrieves the details of the specified user.
	 * 
	 * @param user User whose details need to be retrieved.
	 * @param listener Delegate that will be called when the details have been retrieved.
	 * 
	 * @see RaveUsersManager.RaveUserListener
	 */
	public void fetchUser(RaveUserReference user, RaveUserListener listener);
	
	/**
	 * Retrieves the current user's blocked user list
	 * 
	 * @param listener Delegate that will be called when the user list has been returned.
	 * 
	 * @see RaveUsersManager.RaveUsersListener
	 */
	public void fetchBlockedUsers(RaveUsersListener listener);
	
	/**
	 * Adds the specified user to the currents user's block list.
	 * 
	 * @param user User to be added to the current user's block list.
	 * @param listener Delegate that will be called when the user has been added to the block list.
	 * 
	 * @see RaveCompletionListener
	 */
	public void blockUser(RaveUserReference user, RaveCompletionListener listener);
	
	/**
	 * Removes the specified user from the currents user's block list.
	 * 
	 * @param userId ID of the user to be removed from the block list.
	 * @param listener Delegate that will be called when the user remove from the block list.
	 * 
	 * @see RaveCompletionListener
	 */
	public void unblockUser(String userId, RaveCompletionListener listener);
	
	/**
	 * Reports the specified user.
	 * 
	 * @param userId			ID of the user to report.
	 * @param message			Message to include with the report
	 * @param listener			Delegate that will be called when the report has been completed
	 * @see #reportUser(String, String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public void reportUser(String userId, String message, RaveCompletionListener listener);
	
	/**
	 * Reports the specified user.
	 * 
	 * @param userId			ID of the user to report.
	 * @param listener      	Delegate that will be called when the report has been completed.
	 * @see #reportUser(String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public void reportUser(String userId, RaveCompletionListener listener);
	
	/**
	 * Retrieve custom metadata tags for the current user
	 * <br/>
	 * 
	 * @param listener Delegate that will be called when the metadata request has been processed by Rave
	 * 
	 * @see #fetchCustomMetadata(RaveCustomMetadataListener)
	 * @see RaveUsersManager.RaveCustomMetadataListener
	 */
	public void fetchCustomMetadata(RaveCustomMetadataListener listener);
	
}
