/*
 * Wraps a cached User row as a RaveContact. The RaveContact also has a map from connect-plugin
 * name to that user's id on the plugin's network, built from the row's network ids and from
 * whatever source each constructor adds.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;

import java.util.HashMap;
import java.util.Map;

/**
 * A contact over a cached user. The external ids are keyed by connect plugin name, as the
 * sharing and contact filters look them up.
 */
public class RaveContactImpl implements RaveContact {
	private final RaveUser user;
	private final Map<String, String> externalIds = new HashMap<String, String>();

	public RaveContactImpl(Contact contact) {
		this(contact.user);
		// A plugin id is added only when the contact names its third-party source and the user has
		// a third-party id.
		if (contact.third_party_source != null && contact.user.getThirdPartyId() != null) {
			String source = RaveCoreSupport.fromServerSource(contact.third_party_source);
			// A source with no plugin name from fromServerSource is kept under its raw server
			// value.
			externalIds.put(source != null ? source : contact.third_party_source, contact.user.getThirdPartyId());
		}
	}

	public RaveContactImpl(FacebookContact contact) {
		// Facebook contacts get only the ids stored on the user row, with no third-party source
		// added.
		this(contact.user);
	}

	/**
	 * A phone-book contact; the phone number is its id for the Phonebook plugin.
	 */
	public RaveContactImpl(String firstName, String lastName, String email, String phone) {
		// For example, "Ann" and "Lee" give the name "Ann Lee", and "Ann" with a null last name
		// gives "Ann".
		this(phoneBookUser(firstName, lastName, email));
		if (phone != null) {
			externalIds.put("Phonebook", phone);
		}
	}

	/**
	 * A contact found on another network, known there by userId.
	 */
	public static RaveContactImpl external(String source, String userId, String name, String pictureUrl) {
		User daoUser = new User();
		daoUser.setName(name);
		daoUser.setDisplayName(name);
		daoUser.setPImageUrl(pictureUrl);
		RaveContactImpl contact = new RaveContactImpl(daoUser);
		contact.putId(source, userId);
		return contact;
	}

	private RaveContactImpl(User daoUser) {
		this.user = new RaveUserImpl(daoUser);
		// Null ids are skipped by putId, so only the networks the row has ids for appear.
		putId("Facebook", daoUser.getFbUid());
		// The Google id is filed under both "Google+" and "Google", so lookups by either plugin
		// name find it.
		putId("Google+", daoUser.getGoogleUid());
		putId("Google", daoUser.getGoogleUid());
		putId("Twitter", daoUser.getTwUid());
	}

	private static User phoneBookUser(String firstName, String lastName, String email) {
		User daoUser = new User();
		StringBuilder name = new StringBuilder();
		if (firstName != null) {
			name.append(firstName);
		}
		if (lastName != null) {
			if (name.length() > 0) {
				// A space is added only when a first name came before, so a lone last name has no
				// leading space.
				name.append(' ');
			}
			name.append(lastName);
		}
		daoUser.setName(name.toString());
		daoUser.setDisplayName(name.toString());
		daoUser.setEmail(email);
		return daoUser;
	}

	private void putId(String pluginKeyName, String id) {
		if (id != null) {
			externalIds.put(pluginKeyName, id);
		}
	}

	@Override
	public RaveUser getUser() {
		return user;
	}

	@Override
	public Map<String, String> getExternalIds() {
		return externalIds;
	}
}
