package com.pritavex.utilities.tuobject;

/**
 * Flags selecting which groups of fields a TUObject is populated with.
 *
 * @see TUObject
 */
public enum TUObjectFieldFlags {
	/**
	 * Values are distinct powers of two, so a sum of distinct flags is unique. The sum becomes the
	 * populator request ID.
	 */
	TUObjectDevice(1),
	TUObjectConnection(2),
	TUObjectWiFi(4),
	TUObjectCellular(8),
	TUObjectLocation(16);

	int intValue = 0;

	/**
	 * The default constructor.
	 *
	 * @param value The integer mask value to relate to this enumeration value. 
	 */
	private TUObjectFieldFlags(int value)
	{
		intValue = value;
	}
	
	/**
	 * Returns the integer mask value related to this enumeration object.
	 *
	 * @return The integer mask value.
	 */
	public int getValue()
	{
		return intValue;
	}
}
