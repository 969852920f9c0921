/*
 * Gives each log severity an inclusive numeric code range and tests which range a code falls in.
 */
package com.pritavex.utilities.logger;

/**
 * Log code ranges by severity.
 */
public enum TUBaseLogCode {
	ERROR(100, 199), WARNING(200, 299), INFO(300, 399), DEBUG(400, 999);

	final public int low;
	final public int high;

	private TUBaseLogCode(int baseCodeQuantity, int upToCodeQuantity) {
		this.low = baseCodeQuantity;
		this.high = upToCodeQuantity;
	}

	/**
	 * Checks exist only for error, warning and info, so 450 matches none of them, and neither does
	 * any code below 100 or above 999.
	 */
	public static boolean isError(int code) {
		return (ERROR.low <= code && code <= ERROR.high);
	}

	public static boolean isInfo(int code) {
		return (INFO.low <= code && code <= INFO.high);
	}

	public static boolean isWarning(int code) {
		return (WARNING.low <= code && code <= WARNING.high);
	}
}
