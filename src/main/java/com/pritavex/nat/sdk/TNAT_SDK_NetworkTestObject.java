/*
 * Holds three flags, fixed at construction, that tell which of the passive, response and
 * throughput tests should run; shouldRunTestsBasedOfFrequency builds one from the time checks.
 */
package com.pritavex.nat.sdk;

/**
 * SDK data bean which represents a set of test types that should run.
 */
public class TNAT_SDK_NetworkTestObject {

	private boolean shouldRunPassiveTest = true;
	private boolean shouldRunResponseTest = true;
	private boolean shouldRunThroughputTest = false;

	/**
	 * The only constructor sets all three flags, so the field initial values are always
	 * overwritten.
	 */
	TNAT_SDK_NetworkTestObject(boolean shouldRunPassiveTest, boolean shouldRunResponseTest, boolean shouldRunThroughputTest) {
		this.shouldRunPassiveTest = shouldRunPassiveTest;
		this.shouldRunResponseTest = shouldRunResponseTest;
		this.shouldRunThroughputTest = shouldRunThroughputTest;
	}
	
	public boolean shouldRunPassiveTest(){
		return shouldRunPassiveTest;
	}
	
	public boolean shouldRunResponseTest(){
		return shouldRunResponseTest;
	}
	
	public boolean shouldRunThroughputTest(){
		return shouldRunThroughputTest;
	}

}
