package com.pritavex.utilities.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static class that holds common byte processing logic.<br>
 * @hide
 *
 *
 */
public final class StandardByteProcessing {
    /**
     * Size of buffer for writing to the byte buffer.<br>
     */
    protected static final int BYTE_BUFFER_DEFAULT = 1024;

    /**
     * Class should not be instantiated.<br>
     */
    private StandardByteProcessing() {
    }

    /**
     * Gets all data from an inputstream, given a maxCount of bytes to retrieve. maxCount of zero returns an empty byte
     * array, a maxCount of -1 retrieves all possible data, and other maxCounts return that many or the total amount of
     * bytes (whichever is least).<br>
     * 
     * @param stream
     *        InputStream to read data from.
     * @param maxCount
     *        Maximum number of bytes to count.
     * @return byte array of stream, as limited by maxCount (-1 means unlimited).
     * @throws IOException
     */
    public static byte[] getDataFromInputStream(final InputStream stream, final int maxCount) throws IOException {
        // maxCount 0 returns an empty array without touching the stream. -1, which
        // getContentLength reports when the length is unknown, reads to the end of the stream.
        byte[] toReturn;
        if (maxCount != 0) {
            ByteArrayOutputStream temp = new ByteArrayOutputStream(BYTE_BUFFER_DEFAULT);
            int count = 0;
            int intIn;
            while ((intIn = stream.read()) != -1) {
                // The post-increment compares before counting, so maxCount 3 keeps bytes 0 to 2.
                // Any other negative limit keeps nothing, and the byte read when the limit is hit
                // is consumed but not kept.
                if (maxCount == -1 || (count++) < maxCount) {
                    temp.write((byte) intIn);
                } else {
                    break;
                }
            }
            toReturn = temp.toByteArray();
        } else {
            toReturn = new byte[] {};
        }
        return toReturn;
    }

    /**
     * @param returnVal
     *        byte array to get data from
     * @return string
     */
    public static String getString(final byte[] returnVal) {
        String toReturn = "";
        // Null or empty input gives "", never null.
        if (returnVal != null && returnVal.length != 0) {
            // first, try encoding for UTF-8 then just use the system
            // default
            try {
                toReturn = new String(returnVal, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this fallback to the default
                // charset is not expected to run.
                e.printStackTrace();
                toReturn = new String(returnVal);
            }
        }
        return toReturn;
    }
}
