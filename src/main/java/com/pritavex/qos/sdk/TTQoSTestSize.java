package com.pritavex.qos.sdk;

/**
 * 
 * Description: 
 * - Used to set the size of the throughput testing. 
 */
public class TTQoSTestSize {
	
	public enum TestSize {
		MICRO_TEST, SMALL_TEST, MEDIUM_TEST, LARGE_TEST, HUGE_TEST, 
		CONTINUOUS_TEST;
		public static TestSize getTestSizeFromInt(int intValue) {
			for( TestSize in : values() ) {
				if(in.ordinal() == intValue){
					return in;
				}
			}
			// Any int outside 0 to 5 maps to MEDIUM_TEST, and reordering the constants changes the
			// mapping.
			return MEDIUM_TEST;
		}
	};
	
}
