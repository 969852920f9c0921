package com.pritavex.sdk.framework;

/**
 * Contains the list of available projects along with their entry class names.
 */
public enum TUT_ENUM_Projects {
	
	QOS("com.tutela.nat.sdk.TNAT_SDK"),
	NAT("com.tutela.nat.sdk.TNAT_SDK"),
	MAT("com.tutela.mat.sdk.TMAT_SDK"), 
	MEM("com.tutela.mem.sdk.TMEM_SDK");
	
	private final String sdkClassName;

	private TUT_ENUM_Projects(String s) {
		sdkClassName = s;
	}

	/**
	 * Returns the entry class name rather than the constant name, so QOS and NAT both give the
	 * same class.
	 */
	public String toString() {
		return sdkClassName;
	}

}
