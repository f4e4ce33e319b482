/*
 * Read-only view of a group: its key, display name, and boolean flags with no setters.
 */
package co.midalor.sdk.core;

/**
 * A group of users.
 */
public interface RaveGroup {

	public String getKey();

	public String getDisplayName();

	public boolean isPrivate();

	public boolean isVisible();

	public boolean isClosed();

	public boolean isAdmin();

	public boolean isUserMember();
}
