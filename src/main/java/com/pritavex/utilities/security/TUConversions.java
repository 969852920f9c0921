package com.pritavex.utilities.security;

import android.util.Base64;

/**
 * Conversions for the values that travel in HTTP headers: the salt is Base64 text that is safe
 * in a header, and signatures are hex strings, two characters per byte.
 */
public class TUConversions {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
