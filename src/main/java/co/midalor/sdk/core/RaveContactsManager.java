/*
 * Declares the contacts API: cached reads paired with server refreshes, changes to the contact
 * list, invitations through a connect plugin, lookups of contacts on external networks, and friend
 * sync per plugin. Refreshes and changes report through a RaveCompletionListener, while external
 * lookups hand their contacts to a RaveContactsListener.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Contacts of the current user. The get methods read the local cache; the update methods
 * refresh it from the server and report through the listener.
 */
public interface RaveContactsManager {

	/**
	 * Which external contacts are returned, judged by whether they already use this application.
	 */
	public enum RaveContactsFilter {
		/**
		 * Keeps every external contact, whether or not it already uses the application.
		 */
		INCLUDE_ALL,
		EXCLUDE_USING_APP,
		ONLY_USING_APP
	}

	/**
	 * Receives the contacts found by an external lookup, or the exception if it failed.
	 */
	public interface RaveContactsListener {
		public void onComplete(List<RaveContact> contacts, RaveException exception);
	}

	public List<RaveContact> getAll();

	public void updateAll(RaveCompletionListener listener);

	public List<RaveContact> getAllUsingApplication(String applicationId);

	public void updateAllUsingApplication(String applicationId, RaveCompletionListener listener);

	public List<RaveContact> getAllUsingThisApplication();

	public void updateAllUsingThisApplication(RaveCompletionListener listener);

	public List<RaveContact> getFacebook();

	public void updateFacebook(RaveCompletionListener listener);

	public void deleteContact(String contactRaveId, RaveCompletionListener listener);

	public void inviteToAppVia(String pluginKeyName, List<RaveContact> contacts, String message, RaveCompletionListener listener);

	public void addContactsByUsername(List<String> usernames, RaveCompletionListener listener);

	public void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener);

	/**
	 * Looks up contacts on one plugin's network, narrowed by the filter, and delivers them to the
	 * listener rather than to the cache reads.
	 */
	public void fetchExternalFrom(String pluginKeyName, RaveContactsFilter filter, RaveContactsListener listener);

	public void fetchExternalFromAll(RaveContactsFilter filter, RaveContactsListener listener);

	/**
	 * Builds a contact from phone book style details without calling the server.
	 */
	public RaveContact createContactInstance(String firstName, String lastName, String email, String phone);

	public void setPhoneBookAutoUpdate(boolean enabled);

	/**
	 * Friend sync is switched per plugin key; isFriendSyncEnabled reports the switch for one key.
	 */
	public void startFriendSyncFor(String pluginKeyName, RaveCompletionListener listener);

	public void stopFriendSyncFor(String pluginKeyName);

	public boolean isFriendSyncEnabled(String pluginKeyName);
}
