package co.midalor.sdk.core;

import java.util.Map;

/**
 * A contact of the current user: a Rave user, and the ids the contact has on other networks,
 * keyed by connect plugin name ("Facebook", "Google+", "Google", ...).
 */
public interface RaveContact {

	public RaveUser getUser();

	public Map<String, String> getExternalIds();
}
