package co.midalor.sdk.core;

/**
 * Names a user by one of the keys the server can look a user up by: "uuid" or "email".
 */
public class RaveUserReference {
	private final String key;
	private final String value;

	private RaveUserReference(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public static RaveUserReference byRaveId(String raveId) {
		return new RaveUserReference("uuid", raveId);
	}

	public static RaveUserReference byEmail(String email) {
		return new RaveUserReference("email", email);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
