package com.pritavex.nat.sdk;

/**
 * 
 * Description: 
 *   TTObjectFieldFlags are used in conjunction with TTObject. 
 *   
 */
public enum TTObjectFieldFlags {
	
	/**
	 * Values are distinct powers of two, so they can be combined as bits.
	 */
	TTObjectDevice( 1 ),
	
	TTObjectConnection( 2 ),
	
	TTObjectWiFi( 4 ),
	
	TTObjectCellular( 8 ),
	
	TTObjectLocation( 16 ); 
	
	int intValue = 0;
	
	private TTObjectFieldFlags( int value ) {
		intValue = value;
	};
	
	public int getValue() {
		return intValue;
	}
}
