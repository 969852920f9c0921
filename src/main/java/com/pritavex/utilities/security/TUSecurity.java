/*
 * Verifies signed content against RSA public keys and builds TLS socket factories from a BKS trust
 * store. passesSecurityCheck makes two checkSignature passes: the whole content against the
 * built-in key, then the body before its last closing brace against a co-signing key that
 * setCertificate can replace. Each pass joins its byte parts and hands them to verifySignature for
 * a SHA256withRSA check. getSSLFactory loads a store through loadKeyStore, from a caller's stream
 * or the bundled resource.
 */
package com.pritavex.utilities.security;

import android.content.Context;
import android.util.Base64;

import com.pritavex.utilities.R;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TUSecurity {

    private static final String sharedPreferenceGetCertificate = "GetCertificate";
    private static String sharedPreferenceGetNonTutelaUploadCertificate = "GetNonTutelaUploadCertificate";
    /**
     * Fallback co-signing key that getCertificate returns when none is stored; like
     * defaultCertificate, it is Base64 text that checkSignature decodes and verifySignature reads
     * as an X.509-encoded RSA public key.
     */
    private static String DefaultCoSigningCertificate = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqns8TpoJkrcvZX4AZa33W/4NSdagbgi5VBBSwB1WUu1vq/Clx4RQb6tZCxEfBd9upYDEnETxfj/Vqw0KkmIq5+4/60NXFrX2Rde8uuv+Bh3ikHqI+SjFAmQlZrl9jftpjenGQHQcGvjzN3WaY8hwXGzCJl9S2jtzP5kVGLg677gRc0ctCEYonBiwCgnGJJx78K5iSY/DLCrCRkxGddQU0T4qY16xejp0FA/h8yAE9u60vtsbLt0k4ihqKTy8FogdrBHiglDycZkGGvptI8AJJxRDPVZ2HDIl9NmjunMZxSbi4Ytw7UFUWyvxCIZKIuL40DK6Aa83pRUpj9NUN+xC0QIDAQAB";
    private static final String defaultCertificate = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApFT5CClGFiJPF3rPDb9FJatQ8fRw/S6ov/t/X/jr9YMD9gPY2TpRviJ7Z1z99tFYOJSKdUgbCVMIxhbqiV/h/1Z/QfGSmxWnLIwxgODSezH6M9EJ0OhIIUbWcCVf/ejWv4nD6d3QZyI1uRy7AgGAcl7cdk72ri5ibSZ8WqOopM6f2hFFSqcRNI+FdRSGpsfel9GSO9lf9oacMJVl1YuAxaq4xF7p7/0jvITnEVfDcJ9yBQd46RXWAA932D/htYDLqYgM4MweW08HiakZXaqGtMzdtxtlzDnz9beQklpQH64IBkDbOBk9qVmOBcxpEo8hgU0T3dmCVqaSuStr/nS7E4rhs+frszY3f+JZMR0GHy7rkswvahBHEkd/DGj1KmSQPKQoNuoPPPnToMEqhQCDzmQzxEeT0H1+KdD933SYkRGpnUDVs1H99TBcoHORL7R9JtHRWW31sTx3LaZMHNAO55Ya1vHzJE1ARbBj9zxlo3W9jDQuFyIF1yVux4lO8mqWJrzDj53LgnzUbxhiJe7axOOl2qQ0ytl7SacARfF1ZtU5hI0uI/u70akZiQFZab7j43n/Ohtopcktehl5hLEHnGgCb3vIm2uWRHMRSKOLw9HJKmVg3GjAtjlRyjcg3W+OMfiUlMlS7lTYXnLBqRmewXbEezLGiveZjm5WBjajoBkCAwEAAQ==";

    /**
     * Appended to the prefix for the first signature pass only, so the signed data must carry this
     * suffix; the field is public and mutable, so changing it alters every later check.
     */
    public static String VERSION_NUMBER = "_4";

    /**
     * Returns an empty BKS key store that must be loaded before use, as loadKeyStore does; if BKS
     * is unavailable, the exception is printed and null is returned.
     */
    public static KeyStore getKeyStore() {
        KeyStore localTrustStore = null;
        try {
            localTrustStore = KeyStore.getInstance("BKS");
        } catch (KeyStoreException e1) {
            e1.printStackTrace();

        }
        return localTrustStore;
    }

    /**
     * Returns true only when sig verifies over the bytes of prefix, key and content. A null
     * argument throws TUException inside the try, and the catch below absorbs it along with any
     * decoding error, so callers get false rather than an exception.
     */
    public static boolean checkSignature(String prefix, String content, String certificateString, String key, String sig) throws TUException {
        boolean result = false;
        try {
            if (prefix == null || content == null || certificateString == null || key == null || sig == null)
                throw new TUException("Device has failed security check");
            byte[] certificate = Base64.decode(certificateString, Base64.DEFAULT);
            byte[] contentBytes = content.getBytes("UTF-8");
            if (key != null) {
                prefix = TUConversions.encode(prefix.getBytes("UTF-8"));
                byte[] prefixBytes = TUConversions.decode(prefix);
                byte[] keyBytes = TUConversions.decode(key);
                // The parts are joined in the order prefix, key, content; the signer must have
                // signed the same sequence or verification fails.
                ByteArrayOutputStream stream = new ByteArrayOutputStream(prefixBytes.length + keyBytes.length + contentBytes.length);
                stream.write(prefixBytes, 0, prefixBytes.length);
                stream.write(keyBytes, 0, keyBytes.length);
                stream.write(contentBytes, 0, contentBytes.length);
                contentBytes = stream.toByteArray();
            }
            byte[] sig_bytes = TUConversions.hexStringToByteArray(sig);
            result = verifySignature(contentBytes, certificate, sig_bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A non-empty stored key overrides the default; a null or empty value falls back to
     * DefaultCoSigningCertificate, so removeCertificate restores the built-in key.
     */
    private static String getCertificate(Context context) {
        String certString = TUConfiguration.getValueFromPreferenceKey(context, sharedPreferenceGetCertificate);
        if (certString == null || certString.equals(""))
            return DefaultCoSigningCertificate;
        return certString;
    }

    /**
     * Any of the four caught failures (unknown algorithm, bad key encoding, unusable key,
     * malformed signature) is printed and leaves the result false; other runtime exceptions reach
     * checkSignature's catch.
     */
    private static boolean verifySignature(byte[] content, byte[] publicKey, byte[] sig) {
        Signature publicSignature;
        boolean result = false;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey signatureKey = kf.generatePublic(keySpec);
            publicSignature = Signature.getInstance("SHA256withRSA");
            publicSignature.initVerify(signatureKey);
            publicSignature.update(content, 0, content.length);
            result = publicSignature.verify(sig);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The second pass runs only after the first succeeds; it uses the stored or default co-signing
     * key, an empty prefix and key, and treats the text after the last closing brace as the
     * signature.
     */
    public static boolean passesSecurityCheck(Context context, String prefix, String content, String key, String sig) throws TUException {
        boolean result = false;
        if (!checkSignature(prefix + VERSION_NUMBER, content, defaultCertificate, key, sig))
            return false;
        String certificate = getCertificate(context);
        // For content "{\"a\":1}ab12" the first payload is "{\"a\":1}" and the second is "ab12";
        // with no brace, lastIndexOf gives -1, so the first payload is empty and the second is the
        // whole content.
        String firstPayload = content.substring(0, content.lastIndexOf("}") + 1);
        String secondPayload = content.substring(content.lastIndexOf("}") + 1, content.length());
        result = checkSignature("", firstPayload, certificate, "", secondPayload);
        return result;
    }

    /**
     * Stored under the same key getCertificate reads, so it changes which key the second pass of
     * passesSecurityCheck uses.
     */
    public static void setCertificate(Context context, String cert) {
        TUConfiguration.setValueFromPreferenceKey(context, sharedPreferenceGetCertificate, cert);
    }

    public static void removeCertificate(Context context) {
        TUConfiguration.removeValueFromPreferenceKey(context, sharedPreferenceGetCertificate);
    }

    /**
     * Stores the raw resource id of a trust store (certificateId) as decimal text under this
     * preference key; uploads to hosts other than the vendor's trust that store.
     */
    public static void setNonTutelaUploadCertificate(Context context, int certificateId) {
        TUConfiguration.setValueFromPreferenceKey(context, sharedPreferenceGetNonTutelaUploadCertificate, String.valueOf(certificateId));
    }

    public static void removeNonTutelaUploadCertificate(Context context) {
        TUConfiguration.removeValueFromPreferenceKey(context, sharedPreferenceGetNonTutelaUploadCertificate);
    }

    /**
     * Returns the stored resource id as decimal text, or null when nothing is stored or the value
     * is empty; the caller receives a string, not an int.
     */
    public static String getNonTutelaUploadDataCertificate(Context context) {
        String certificateString = TUConfiguration.getValueFromPreferenceKey(context, sharedPreferenceGetNonTutelaUploadCertificate);
        if (certificateString == null || certificateString.equals(""))
            return null;
        return certificateString;
    }

    /**
     * The context trusts only the certificates in the loaded store, registers no key managers, so
     * no client certificate is offered, and uses the default random source; the store is opened
     * with an empty password.
     */
    public static SSLSocketFactory getSSLFactory(Context context, InputStream certStream) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, TUException, IOException, Exception {
        KeyStore trustStore = loadKeyStore(context, getKeyStore(), "", certStream);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    /**
     * When certStream is null, the class-path file tutelastore.bks is tried first, then the raw
     * resource of that name in the host app, then R.raw.tutelastore; any failure there becomes
     * TUException. A null password loads as empty, and the stream, including one the caller
     * supplied, is closed afterwards, so the caller must not reuse it.
     */
    public static KeyStore loadKeyStore(Context context, KeyStore trustStore, String password, InputStream certStream) throws TUException, NoSuchAlgorithmException, CertificateException, IOException {
        if (certStream == null) {
            try {
                URL resourceLocation = TUSecurity.class.getClassLoader()
                        .getResource("tutelastore.bks");
                if (resourceLocation == null) {
                    int resID = context.getApplicationContext().getResources().getIdentifier("tutelastore", "raw", context.getApplicationContext().getPackageName());
                    certStream = context.getResources().openRawResource(resID);
                    if (certStream == null)
                        certStream = context.getResources().openRawResource(R.raw.tutelastore);
                } else
                    certStream = resourceLocation.openStream();
            } catch (Exception e) {
                throw new TUException("The Certificate provided with this SDK has failed, Please update SDK to fix issue");
            }
        }
        trustStore.load(certStream,
                (password != null) ? password.toCharArray()
                        : "".toCharArray());
        certStream.close();
        return trustStore;
    }
}
