package co.midalor.sdk.core;

/**
 * The app data key a user has selected.
 */
public class RaveAppDataKeyUserPair {
	public final String userUuid;
	public final String appDataKeyUuid;

	public RaveAppDataKeyUserPair(String userUuid, String appDataKeyUuid) {
		this.userUuid = userUuid;
		this.appDataKeyUuid = appDataKeyUuid;
	}
}
