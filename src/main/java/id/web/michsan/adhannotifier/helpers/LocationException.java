/*
 * Unchecked error raised by LocationHelper that carries a numeric code: 1 for a denied permission,
 * 2 when the provider does not exist, and 3 for a disabled provider.
 */
package id.web.michsan.adhannotifier.helpers;

public class LocationException extends RuntimeException {

	private final int code;
	private String permission;
	private String provider;

	public LocationException(int code, String detailMessage) {
		super(detailMessage);
		this.code = code;
	}

	/**
	 * Keeps the name of the missing permission so that getPermission can report it to the caller.
	 */
	public static LocationException permissionDenied(String permission) {
		LocationException ex = new LocationException(1, "Permission is required");
		ex.permission = permission;
		return ex;
	}

	public static LocationException providerDisabled(String provider) {
		LocationException ex = new LocationException(3, "Provider is disabled: " + provider);
		ex.provider = provider;
		return ex;
	}

	public static LocationException noProviderError() {
		return new LocationException(2, "There is no provider found");
	}

	public int getCode() {
		return code;
	}

	public String getPermission() {
		return permission;
	}
}
