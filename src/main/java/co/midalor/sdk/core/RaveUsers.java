package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUsersManager.RaveUserListener;

/**
 * The RaveUsers class is the root object for interacting with a user's information.
 * <br/>
 * RaveUsers wraps a RaveUsersManager interface to provide cleaner access
 * 
 * @see RaveUsersManager
 */
public class RaveUsers {
	/**
	 * The current method returns the currently logged in user.
	 * 
	 * @see #getCurrent()
	 * @return The currently logged in user.
	 */
	public static RaveUser getCurrent() {
		// Every method here forwards to the static MidaLor.usersManager with no null check, so
		// the manager must be set before any call, or the call throws a NullPointerException. The
		// manager returns RaveUserImpl, but callers see only the public RaveUser type.
		return MidaLor.usersManager.getCurrent();
	}
	
	/**
	 * The updateCurrent method updates the currently logged in user's information.
	 * 
	 * @param listener Delegate that will be called when the update has been completed.
	 * 
	 * @see #updateCurrent(RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public static void updateCurrent(RaveCompletionListener listener) {
		MidaLor.usersManager.updateCurrent(listener);
	}
	
	/**
	 * The pushCurrent method pushes any changes made to the current user against the Rave server
	 * 
	 * @param listener Delegate that will be called when the update has been completed.
	 * 
	 * @see #pushCurrent(RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public static void pushCurrent(RaveCompletionListener listener) {
		MidaLor.usersManager.pushCurrent(listener);
	}
	
	/**
	 * The pushUserChanges method pushes changes of the current user to the
	 * Rave server.
	 * 
	 * @param changes 	RaveUserChanges object that is containing new values
	 * @param listener 	Delegate that will be called when the pushUserChanges operation is complete
	 *  
	 * @see #pushUserChanges(co.midalor.sdk.core.RaveUsersManager.RaveUserChanges, RaveCompletionListener)
	 * @see RaveUsersManager.RaveUserChanges
	 * @see RaveCompletionListener
	 */
	public static void pushUserChanges(RaveUsersManager.RaveUserChanges changes, RaveCompletionListener listener) {
		// The changes object goes to the manager as given. This class neither copies nor validates
		// it.
		MidaLor.usersManager.pushUserChanges(changes, listener);
	}
	
	/**
	 * The pushProfilePicture method pushes a file containing the current user's updated profile picture to the server.
	 * 
	 * @param filePath Location where the updated profile picture can be found.
	 * @param listener Delegate that will be called when the profile picture has been successfully updated.
	 * 
	 * @see #pushProfilePicture(String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public static void pushProfilePicture(String filePath, RaveCompletionListener listener) {
		MidaLor.usersManager.pushProfilePicture(filePath, listener);
	}
	
	/**
	 * The fetchRandomUsersForApplication method returns 0 to many randomly selected users that are registered to the Rave application.
	 * 
	 * @param listener Delegate that will be called when the users have been returned from the Server.
	 * 
	 * @see RaveUsersManager.RaveUsersListener
	 */
	public static void fetchRandomUsersForApplication(RaveUsersManager.RaveUsersListener listener) {
		// Without an application ID, the manager picks the application whose users are returned.
		MidaLor.usersManager.fetchRandomUsersForApplication(listener);
	}

	/**
	 * The fetchRandomUsersForApplication method returns 0 to many randomly selected users that are registered to a specific Rave application.
	 * 
	 * @param applicationID The application ID of the application whose users need to be returned.
	 * @param listener Delegate that will be called when the users have been returned from the Server.
	 * 
	 * @see RaveUsersManager.RaveUsersListener
	 */
	public static void fetchRandomUsersForApplication(String applicationID, RaveUsersManager.RaveUsersListener listener) {
		MidaLor.usersManager.fetchRandomUsersForApplication(applicationID, listener);
	}
	
	/**
	 * The fetchRandomUsersForApplication method returns randomly selected users that are registered to a specific Rave application
	 * <br/>
	 * 
	 * @param applicationID The application ID of the application whose users need to returned.
	 * @param sandbox Boolean indicating whether to run in sandbox (true) or production (false) mode
	 * @param count The number of users to be returned.
	 * @param listener Delegate that will be called when the users have been returned from the Server.
	 * 
	 * @see RaveUsersManager.RaveUsersListener
	 */
	public static void fetchRandomUsersForApplication(String applicationID, boolean sandbox,  int count, RaveUsersManager.RaveUsersListener listener) {
		// Each overload goes to the manager overload with the same parameters. Any default for
		// application ID, sandbox mode or count is chosen there, not in this class.
		MidaLor.usersManager.fetchRandomUsersForApplication(applicationID, sandbox, count, listener);
	}
	
	/**
	 * Fetches the access token for the current user.
	 * 
	 * @param listener Delegate that will be called when the access token is available.
	 */
	public static void fetchAccessToken(AccessTokenListener listener) {
		// The token arrives asynchronously through the listener, not as a return value.
		MidaLor.usersManager.fetchAccessToken(listener);
	}
		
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
	public static RaveUser getUserById(String userID) {
		// This reads only the local cache and makes no request. It returns null for any ID not yet
		// cached. Call updateUserById first and read this again once its listener reports
		// completion.
		return MidaLor.usersManager.getUserById(userID);
	}
	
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
	public static void updateUserById(String userID, RaveCompletionListener listener) {
		// This refreshes the cached copy that getUserById reads. The result comes back through the
		// listener, not as a return value.
		MidaLor.usersManager.updateUserById(userID, listener);
	}
	
	/**
	 * Retrieves the user's Rave identities.
	 * 
	 * @param listener Delegate that will be called when the identities have been returned.
	 * 
	 * @see RaveUsersManager.RaveIdentitiesListener
	 */
	public static void fetchIdentities(RaveUsersManager.RaveIdentitiesListener listener) {
		MidaLor.usersManager.fetchIdentities(listener);
	}
	
	/**
	 * Retrieves the user's Rave identities for this application.
	 * 
	 * @param listener Delegate that will be called when the identities have been returned.
	 * 
	 * @see RaveUsersManager.RaveIdentitiesListener
	 */
	public static void fetchIdentitiesForApplication(RaveUsersManager.RaveIdentitiesListener listener) {
		MidaLor.usersManager.fetchIdentitiesForApplication(listener);
	}
	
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
	 * @param identifier String for which to check whether it maps to a third-party identity 
	 * @param listener Delegate that will be called when the check to see if the third-party account exists has been made.
	 * 
	 * @see RaveUsersManager.RaveAccountExistsListener
	 */
	public static void checkThirdPartyAccountExists(String identifier, RaveUsersManager.RaveAccountExistsListener listener) {
		// The listener reports two flags. A false "exists" counts only when "checked" is true,
		// since "checked" false means the server was not reached.
		MidaLor.usersManager.checkThirdPartyAccountExists(identifier, listener);	
	}
	
	/**
	 * The checkAccountExists method is used to check if the specified account's email or username exists for another user.
	 * 
	 * @param emailOrUsername String for which to check whether it maps to an email or username
	 * @param listener Delegate that will be called when the check to see if the username or email exists has been made.
	 * 
	 * @see RaveUsersManager.RaveAccountExistsListener
	 */
	public static void checkAccountExists(String emailOrUsername, RaveUsersManager.RaveAccountExistsListener listener) {
		MidaLor.usersManager.checkAccountExists(emailOrUsername, listener);	
	}
	
	/**
	 * Adds the specified object that implements the RaveCurrentUserObserver interface as an observer to
	 * the Rave user manager.  Observers are notified when the current user record has changed.
	 * 
	 * @param observer Object that implements the RaveCurrentUserObserver interface
	 */
	public static void addCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
		// This class keeps no observer list of its own. Registration, duplicates and notification
		// order are all decided by the manager.
		MidaLor.usersManager.addCurrentUserObserver(observer);
	}
	
	/**
	 * Removes the specified object from the Rave user manager observers list
	 * 
	 * @param observer Object that implements the RaveCurrentUserObserver interface
	 */
	public static void removeCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
		// Pass the same instance that was given to addCurrentUserObserver, because the manager
		// holds the registration.
		MidaLor.usersManager.removeCurrentUserObserver(observer);
	}
	
	/**
	 * Retrieves the details of the specified user.
	 * 
	 * @param user User whose details need to be retrieved.
	 * @param listener Delegate that will be called when the details have been retrieved.
	 * 
	 * @see RaveUsersManager.RaveUserListener
	 */
	public static void fetchUser(RaveUserReference user, RaveUserListener listener) {
		MidaLor.usersManager.fetchUser(user, listener);
	}
	
	/**
	 * Retrieves the current user's blocked user list
	 * 
	 * @param listener Delegate that will be called when the user list has been returned.
	 * 
	 * @see RaveUsersManager.RaveUsersListener
	 */
	public static void fetchBlockedUsers(RaveUsersManager.RaveUsersListener listener) {
		MidaLor.usersManager.fetchBlockedUsers(listener);
	}
	
	/**
	 * Adds the specified user to the currents user's block list.
	 * 
	 * @param user User to be added to the current user's block list.
	 * @param listener Delegate that will be called when the user has been added to the block list.
	 * 
	 * @see RaveCompletionListener
	 */
	public static void blockUser(RaveUserReference user, RaveCompletionListener listener) {
		// Blocking takes a user reference, while unblockUser and reportUser take a plain user ID.
		MidaLor.usersManager.blockUser(user, listener);
	}
	
	/**
	 * Removes the specified user from the currents user's block list.
	 * 
	 * @param userId ID of the user to be removed from the block list.
	 * @param listener Delegate that will be called when the user remove from the block list.
	 * 
	 * @see RaveCompletionListener
	 */
	public static void unblockUser(String userId, RaveCompletionListener listener) {
		MidaLor.usersManager.unblockUser(userId, listener);
	}
	
	/**
	 * Reports the specified user.
	 * 
	 * @param userId			ID of the user to report.
	 * @param message			Message to include with the report
	 * @param listener			Delegate that will be called when the report has been completed.
	 * @see #reportUser(String, String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public static void reportUser(String userId, String message, RaveCompletionListener listener) {
		// The message goes to the manager as given, including null or empty.
		MidaLor.usersManager.reportUser(userId, message, listener);
	}
	
	/**
	 * Reports the specified user.
	 * 
	 * @param userId			ID of the user to report.
	 * @param listener			Delegate that will be called when the report has been completed.
	 * 
	 * @see #reportUser(String, RaveCompletionListener)
	 * @see RaveCompletionListener
	 */
	public static void reportUser(String userId, RaveCompletionListener listener) {
		// This overload takes no message argument and does not fill one in here. It calls the
		// manager's two-argument reportUser.
		MidaLor.usersManager.reportUser(userId, listener);
	}
	
}
