/*
 * Checks TUSecurity's signature verification with a freshly generated RSA key pair. A hex
 * SHA256withRSA signature over the key name, salt bytes and body must verify with the Base64
 * public key, and must fail once the body gains one character. passesSecurityCheck must refuse a
 * body signed by a key the library does not embed. It also checks TUUploadSaltGenerator's right
 * rotation on a byte with its top bit set.
 */
package com.pritavex.utilities.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class TUSecurityTest {

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /**
     * The parts are joined in order with no separator before signing; the passing assertion shows
     * checkSignature rebuilds the same bytes: key name, then salt, then body.
     */
    private static String sign(KeyPair keys, byte[]... parts) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            data.write(part);
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.toByteArray());
        return hex(signer.sign());
    }

    @Test
    public void onlyTheEmbeddedKeysPassTheSecurityCheck() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // checkSignature takes the salt in TUConversions' encoding, while the signed bytes are the
        // raw UTF-8 digits.
        String salt = TUConversions.encode("4102444800".getBytes(StandardCharsets.UTF_8));
        String body = "{\"tut\":{}}";
        byte[] saltBytes = "4102444800".getBytes(StandardCharsets.UTF_8);

        String signature = sign(keys, "key".getBytes(StandardCharsets.UTF_8), saltBytes, body.getBytes(StandardCharsets.UTF_8));
        assertTrue(TUSecurity.checkSignature("key", body, publicKey, salt, signature));
        assertFalse(TUSecurity.checkSignature("key", body + " ", publicKey, salt, signature));

        // Signed as the configuration download is, but by a key the library does not embed.
        String bodySignature = sign(keys, "key_4".getBytes(StandardCharsets.UTF_8), saltBytes, body.getBytes(StandardCharsets.UTF_8));
        assertFalse(TUSecurity.passesSecurityCheck(RuntimeEnvironment.getApplication(), "key", body, salt, bodySignature));
    }

    @Test
    public void aByteWithItsHighBitSetRotatesRight() {
        // 0x82 is 1000 0010, and rotating it right by one moves the low 0 to the top, giving 0100
        // 0001 = 0x41. An arithmetic shift of the sign-extended byte would give 0xC1 instead.
        assertEquals((byte) 0x41, TUUploadSaltGenerator.rightRotateBits((byte) 0x82, 1));
    }
}
