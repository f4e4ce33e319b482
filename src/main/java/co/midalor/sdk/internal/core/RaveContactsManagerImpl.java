/*
 * Exposes the SDK's contact operations over a shared me manager and its local cache. Read methods
 * convert cached records into RaveContact objects and return an empty list when the cache has
 * none. Update methods install the caller's listener as the me manager's operation callback and
 * then issue a network request. Several updates first wait for the friends manager's full sync to
 * finish. External fetches go through connect plugins and end in one filtering step, which may
 * refresh the list of friends already using this application before calling back.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.RaveSettings.General;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveSharingManager.RaveShareRequest;
import co.midalor.sdk.core.RaveSharingManager.RaveShareRequestsListener;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RaveContactsManagerImpl extends RaveCoreSupport implements RaveContactsManager, RaveCoreContacts {

	protected final static String TAG = RaveContactsManagerImpl.class.getName();

	public RaveContactsManagerImpl(Context context) {
		super(context);
	}

	public RaveContact getContactByRaveId(String id) {
		assertInitialized();

		return MidaLor.getManager().getMeManager().getCache().getContactByRaveId(id);
	}

	@Override
	public List<RaveContact> getAll() {
		assertInitialized();

		List<Contact> contacts = MidaLor.getManager().getMeManager().getCache().loadContacts();
		return getRaveContacts(contacts);
	}

	@Override
	public void updateAll(final RaveCompletionListener listener) {
		assertInitialized();

		// The friends sync runs first, and its exception is ignored. The contacts request always
		// follows, whatever the sync outcome.
		RaveCoreFriends friendsManager = (RaveCoreFriends) MidaLor.friendsManager;
		friendsManager.tryFriendsSyncAll(new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException exception) {
				// When a third-party source is configured, it is passed to the request. Otherwise
				// the request uses the me manager's default.
				String source = RaveSettings.get(General.ThirdPartySource);
				// The listener is registered as the operation callback before the request starts.
				// Every update method writes to this same callback slot on the one me manager.
				MidaLor.getManager().getMeManager()
						.setOperationCallback(createCompletionCallback(TAG, listener));
				if (source != null)
					MidaLor.getManager().getMeManager().getContacts(source);
				else
					MidaLor.getManager().getMeManager().getContacts();
			}
		});
	}

	@Override
	public List<RaveContact> getAllUsingApplication(String applicationId) {
		assertInitialized();

		// The list holds cached friends who use the given application. It may be null, which
		// getRaveContacts turns into an empty list.
		List<Contact> contacts = MidaLor.getManager().getMeManager().getCache().loadFriends(applicationId);
		return getRaveContacts(contacts);
	}

	@Override
	public void updateAllUsingApplication(final String applicationId, final RaveCompletionListener listener) {
		assertInitialized();

		RaveCoreFriends friendsManager = (RaveCoreFriends) MidaLor.friendsManager;
		friendsManager.tryFriendsSyncAll(new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException exception) {
				MidaLor.getManager().getMeManager()
						.setOperationCallback(createCompletionCallback(TAG, listener));
				MidaLor.getManager().getMeManager().getFriendsForApplication(applicationId);
			}
		});
	}

	@Override
	public List<RaveContact> getAllUsingThisApplication() {
		assertInitialized();

		// Same as getAllUsingApplication, with the application id taken from the SDK settings.
		List<Contact> contacts = MidaLor.getManager().getMeManager().getCache()
				.loadFriends(RaveSettings.get(General.ApplicationID));
		return getRaveContacts(contacts);
	}

	@Override
	public void updateAllUsingThisApplication(final RaveCompletionListener listener) {
		assertInitialized();

		RaveCoreFriends friendsManager = (RaveCoreFriends) MidaLor.friendsManager;
		friendsManager.tryFriendsSyncAll(new RaveCompletionListener() {

			@Override
			public void onComplete(RaveException exception) {
				MidaLor.getManager().getMeManager()
						.setOperationCallback(createCompletionCallback(TAG, listener));
				MidaLor.getManager().getMeManager().getFriendsForApplication(
						RaveSettings.get(General.ApplicationID));
			}
		});
	}

	@Override
	public List<RaveContact> getFacebook() {
		assertInitialized();

		List<FacebookContact> facebookContacts = MidaLor.getManager().getMeManager().getCache().loadFacebookContacts();
		List<RaveContact> contacts = new ArrayList<RaveContact>();
		// A null or empty cache result gives an empty list, never null.
		if (facebookContacts != null && !facebookContacts.isEmpty()) {
			for (FacebookContact facebookContact : facebookContacts)
				contacts.add(new RaveContactImpl(facebookContact));
		}

		return contacts;
	}

	@Override
	public void updateFacebook(final RaveCompletionListener listener) {
		assertInitialized();

		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().getFacebookContacts();
	}

	@Override
	public void deleteContact(final String contactRaveId, final RaveCompletionListener listener) {
		assertInitialized();

		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().deleteContact(contactRaveId);
	}
	
	@Override
	public void inviteToAppVia(final String sourceId, final List<RaveContact> contacts, final String message, final RaveCompletionListener listener) {
		assertInitialized();
		// Completion only forwards the exception. The per-request share results are dropped.
		MidaLor.sharingManager.shareVia(sourceId, contacts, "", message, new RaveShareRequestsListener(){
			@Override
			public void onComplete(List<RaveShareRequest> shareRequests, RaveException exception) {
				listener.onComplete(exception);
			}
		});
	}

	/**
	 * Wraps each cached Contact in a RaveContactImpl, keeping the order. A null or empty input
	 * yields a new empty list.
	 */
	private static List<RaveContact> getRaveContacts(List<Contact> contactList) {
		List<RaveContact> contacts = new ArrayList<RaveContact>();
		if (contactList != null && !contactList.isEmpty()) {
			for (Contact contact : contactList)
				contacts.add(new RaveContactImpl(contact));
		}

		return contacts;
	}

	@Override
	public void addContactsByUsername(final List<String> contactUserNames, final RaveCompletionListener listener) {
		assertInitialized();

		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		// Usernames are posted under the GG source with the USERNAMES field. Emails below use
		// CONTACTS with EMAILS.
		MidaLor.getManager().getMeManager().postContacts(ContactsSource.GG,
				ContactsPostField.USERNAMES, contactUserNames);
	}

	@Override
	public void addPhoneBookContactsByEmail(final List<String> contactEmails, final RaveCompletionListener listener) {
		assertInitialized();

		MidaLor.getManager().getMeManager()
				.setOperationCallback(createCompletionCallback(TAG, listener));
		MidaLor.getManager().getMeManager().postContacts(ContactsSource.CONTACTS,
				ContactsPostField.EMAILS, contactEmails);
	}

	@Override
	public void fetchExternalFrom(String source, final RaveContactsFilter filter, final RaveContactsListener listener) {
		assertInitialized();

		RaveConnectPlugin plugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin(source);
		// A missing plugin and one not reporting readiness are treated alike. The listener gets a
		// null list and a "not available" exception, and no fetch is made.
		if (plugin == null || !plugin.getLastKnownReadiness()) {
			callSafely(TAG, listener, null, new RaveException("Provider [" + source + "] not available"));
			return;
		}

		plugin.fetchExternalContacts(new RaveContactsListener(){
			@Override
			public void onComplete(final List<RaveContact> contacts, RaveException exception) {
				if (exception != null) {
					callSafely(TAG, listener, null, exception);
				} else {
					filterContactsAndCallback(filter, contacts, listener);
				}
			}
		});
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void fetchExternalFromAll(final RaveContactsFilter filter, final RaveContactsListener listener) {
		assertInitialized();
		
		// Maps each plugin key name to whether that plugin has finished. The callback fires only
		// once every entry is true.
		final Map<String,Boolean> callbackStatus = new HashMap<String,Boolean>();
		for (RaveConnectPlugin lp : (Collection<RaveConnectPlugin>)(Collection)MidaLor.authenticationManager.getConnectPlugins()) {
			callbackStatus.put(lp.getKeyName(), false);
		}
		
		final List<RaveContact> contacts = new ArrayList<RaveContact>();
		// With no plugins registered, the listener is still called back, with an empty list passed
		// through the filter.
		if (callbackStatus.isEmpty()) {
			filterContactsAndCallback(filter, contacts, listener);
			return;
		}
		for (final RaveConnectPlugin lp : (Collection<RaveConnectPlugin>)(Collection)MidaLor.authenticationManager.getConnectPlugins()) {
			
			// Plugins that are not ready, or that cannot supply external contacts, are marked done
			// at once. If such a plugin is the last open entry, this loop triggers the callback.
			// Example: plugin A ready, plugin B not ready. B is marked done here, but A is still
			// false, so nothing fires until A's callback marks it done.
			if (!lp.getLastKnownReadiness() || !lp.supportsExternalContacts()) {
				synchronized(callbackStatus) {
					callbackStatus.put(lp.getKeyName(), true);
					boolean allDone = true;
					for (String item : callbackStatus.keySet()) {
						if (callbackStatus.get(item).equals(false)) {
							allDone = false;
						}
					}
					if (allDone) {
						filterContactsAndCallback(filter, contacts, listener);
					}
				}
				continue;
			}

			lp.fetchExternalContacts(new RaveContactsListener(){
				@Override
				public void onComplete(List<RaveContact> result,RaveException exception) {
					// Add the results and mark this plugin as done; once every plugin is done, filter and call back.
					synchronized (callbackStatus) {
						// Results from each plugin are appended to the shared list under the lock.
						// A plugin's exception is not reported, so a failed plugin only counts as
						// done.
						if (result != null) {
							contacts.addAll(result);
						}
						callbackStatus.put(lp.getKeyName(), true);
						boolean allDone = true;
						for (String item : callbackStatus.keySet()) {
						  	if (callbackStatus.get(item).equals(false)) {
						   		allDone = false;
						  	}
						}
						if (allDone) {
							filterContactsAndCallback(filter, contacts, listener);
						}
					}
				}
			});
		}
	}

	/**
	 * INCLUDE_ALL returns the contacts unchanged. Any other filter first refreshes the friends
	 * using this application, then compares each contact against that refreshed list.
	 */
	private void filterContactsAndCallback(final RaveContactsFilter filter, final List<RaveContact> contacts, final RaveContactsListener listener) {
		if (filter != RaveContactsFilter.INCLUDE_ALL) {
			updateAllUsingThisApplication(new RaveCompletionListener(){
				@Override
				public void onComplete(RaveException exception) {
					// If the refresh fails, the listener gets a null list and the refresh
					// exception.
					if (exception != null) {
						callSafely(TAG, listener, null, exception);
						return;
					}

					List<RaveContact> alreadyUsingTheApp = getAllUsingThisApplication();
					List<RaveContact> filteredContacts = new ArrayList<RaveContact>();

					for (RaveContact contact : contacts) {
						boolean contains = isContactOfAny(alreadyUsingTheApp, contact);
						// EXCLUDE_USING_APP keeps contacts with no match. Any other
						// non-INCLUDE_ALL filter keeps only the matching ones.
						if (filter == RaveContactsFilter.EXCLUDE_USING_APP) {
							if (contains == false) {
								filteredContacts.add(contact);
							}
						} else {
							if (contains == true) {
								filteredContacts.add(contact);
							}
						}
					}

					callSafely(TAG, listener, filteredContacts, null);
				}
			});
		} else {
			callSafely(TAG, listener, contacts, null);
		}
	}

	private static boolean isContactOfAny(final List<RaveContact> list,final RaveContact contact) {
		// A contact matches when any one of the three provider keys gives an equal external id.
		return isContactOf("Facebook", list, contact) || isContactOf("Google+", list, contact) || isContactOf("Google", list, contact);
	}

	/**
	 * Looks up the same key in both external-id maps. For example, a list entry with Facebook
	 * "123" matches a contact whose Facebook id is also "123". A null id in a list entry never
	 * matches.
	 */
	private static boolean isContactOf(final String key, final List<RaveContact> list, final RaveContact contact) {
		for (RaveContact c : list) {
			Map<String, String> extIds = c.getExternalIds();
			String extId = extIds.get(key);
			if (extId != null && extId.equals(contact.getExternalIds().get(key))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null listener is skipped. Any Throwable thrown by the listener is logged and not
	 * propagated, so a failing callback cannot break the flow that called it.
	 */
	protected void callSafely(final String TAG,final RaveContactsListener listener,
			final List<RaveContact> contacts, final RaveException exception) {
		if (listener != null) {
			try {
				listener.onComplete(contacts, exception);
			} catch (Throwable e) {
				RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), e);
			}
		}
	}

	@Override
	public RaveContact createContactInstance(final String firstName, final String lastName, final String email, final String phone) {
		return new RaveContactImpl(firstName, lastName, email, phone);
	}

	public void setPhoneBookAutoUpdate(boolean enabled) {
	}
	
	@Override
	public void startFriendSyncFor(String providerId, RaveCompletionListener listener) {
		// These three methods pass straight through to the friends manager and do not check
		// initialization.
		MidaLor.friendsManager.startFriendSyncFor(providerId, listener);
	}
	
	@Override
	public void stopFriendSyncFor(String providerId) {
		MidaLor.friendsManager.stopFriendSyncFor(providerId);
	}
	
	@Override
	public boolean isFriendSyncEnabled(String providerId) {
		return MidaLor.friendsManager.isFriendSyncEnabled(providerId);
	}
}
