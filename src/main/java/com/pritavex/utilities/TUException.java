/*
 * Checked exception for SDK failures that also keeps its message in a separate exception field.
 * Callers pass one of the message constants to the string constructor, as the file size limit
 * setters do with OutOfBoundsException. The static methods supply fixed sentinel codes.
 */
package com.pritavex.utilities;

/** This class extends Exception class and handles library related exceptions.
 */

public class TUException extends Exception{
	/**
	 * Mirrors the message: "Exception" for the no-argument constructor, otherwise the string
	 * given.
	 */
	String exception = "Exception";
	
	
	public static final String SecurityCheckException = "Device has failed security check";
		
	public static final String InvalidCertificateException = "The Certificate provided with this SDK has failed, Please update SDK to fix issue";

	public static final String InitializationException = "Initialization Exception. Please initialize the SDK.";
	
	public static final String DefaultAPIKeyException = "Your Tutela API Key is an invalid API key. Please initialize with a valid API key.";
	
	public static final String ApplicationMissingException = "Missing application reference. Please initialize with application reference.";
	
	public static final String InvalidAPIKeyException = "Missing API key. Please initialize with a valid API key.";

	public static final String InvalidTokenException = "The input deployment tokens is invalid. Please check that it was input correctly. If this problem persists, " +
			"please contact your token provider.";
	public static final String DeviceNotRegisteredException = "This device is currently not registered. Please register the SDK using the API call provided to continue.";  
    public static final String DeviceNotSupported = "This device is currently not supported.";
	
	public static final String OutOfBoundsException = "Specified value is below minimum or above maximum threshold. See the Documentation for help."; 

	/**
	 * Can differ from getMessage: after the no-argument constructor getMessage is null, but this
	 * returns "Exception".
	 */
	public String getException(){
        return exception;
	}

    /**
     * Creates a new instance of the TUException class
     */
	public TUException (){
		super();
		exception = "Exception";
	}

    /**
     * Creates a new instance of the TUException class
     * @param exception String contains the exception message
     */
	public TUException (String exception){
		// super keeps the text for getMessage, and the field holds the same string.
		super(exception);
		this.exception = exception;
	}

    private static int defaultErrorCode = -32768;
    public static int getDefaultErrorCode() {
        return defaultErrorCode;
    }
    public static int getDefaultTestNotPerformedCode() {
        // Integer division gives -16384, half the default error code.
        return defaultErrorCode / 2;
    }
}
