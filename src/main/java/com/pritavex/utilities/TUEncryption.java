package com.pritavex.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class with static methods used for cryptography functions
 */
public class TUEncryption {

    private static String LEFTSALT = "LEFT_SALT_PLACEHOLDER";
    private static String RIGHTSALT = "RIGHT_SALT_PLACEHOLDER";

    /**
     * Takes the given string, wraps it with our left and right static values, then hashes it with SHA-512
     * @param stringToHash the string to hash
     * @return the upper-case hex hash, or null if SHA-512 is unavailable
     */
    public static String hashAString(String stringToHash){

        MessageDigest md;
        String hash = null;

        try {
            // The input is wrapped as LEFTSALT + text + RIGHTSALT. SHA-512 yields 64 bytes, which
            // become 128 upper-case hex characters. getBytes uses the platform default charset.
            final String MD_SALT = LEFTSALT + stringToHash + RIGHTSALT;

            md = MessageDigest.getInstance("SHA-512");
            byte [] b = md.digest(MD_SALT.getBytes());

            final int length = b.length;
            StringBuilder sb = new StringBuilder(length * 2);
            // %02X prints each signed byte as two hex digits, e.g. -1 becomes FF.
            for (byte aB : b) sb.append(String.format("%02X", aB));
            hash = sb.toString();

            System.out.println("hash (" + hash.length() + "): " + hash);

        } catch ( NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

	/**
	 * Unlike the public overload, this uses SHA-256 and lower-case hex, giving 64 characters. Both
	 * salts follow the text, left salt first, despite the parameter order.
	 */
	protected static String hashAString(String textToHash, String saltRight, String saltLeft){

        MessageDigest md;
		String hash = null;
		
	    try {
			final String MD_SALT = textToHash + saltLeft + saltRight;
			
			md = MessageDigest.getInstance("SHA-256");
			byte [] b = md.digest(MD_SALT.getBytes());

            final int length = b.length;
            StringBuilder sb = new StringBuilder(length * 2);
            for (byte aB : b) sb.append(String.format("%02x", aB));
            hash = sb.toString();

            System.out.println("hash (" + hash.length() + "): " + hash);

	    } catch ( NoSuchAlgorithmException e) {
	    	e.printStackTrace();
	    } 
	    
	    return hash;
	}
}
