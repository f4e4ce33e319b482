/*
 * Exposes a cached group application row as the public application, passing each call straight to
 * the row's getter.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupApplication;
import co.midalor.sdk.internal.dao.GroupApplication;

/**
 * An application to join a group, over its cached row.
 */
public class RaveGroupApplicationImpl implements RaveGroupApplication {
	private final GroupApplication groupApplication;

	public RaveGroupApplicationImpl(GroupApplication groupApplication) {
		this.groupApplication = groupApplication;
	}

	@Override
	public String getGroupKey() {
		// The group key is the row's key field.
		return groupApplication.getKey();
	}

	@Override
	public String getRaveId() {
		// The applicant's rave id comes from the row's uuid, not from a separate id field.
		return groupApplication.getUuid();
	}

	@Override
	public String getUsername() {
		return groupApplication.getUsername();
	}

	@Override
	public String getDisplayName() {
		return groupApplication.getDisplayName();
	}
}
