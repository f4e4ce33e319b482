/*
 * Exposes a cached Application row as a RaveApplication, reading its uuid and name from the row on
 * every call.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveApplication;
import co.midalor.sdk.internal.dao.Application;

/**
 * A recommended application over its cached row.
 */
public class RaveApplicationImpl implements RaveApplication {
	private final Application application;

	public RaveApplicationImpl(Application application) {
		this.application = application;
	}

	@Override
	public String getId() {
		return application.getUuid();
	}

	@Override
	public String getName() {
		return application.getName();
	}
}
