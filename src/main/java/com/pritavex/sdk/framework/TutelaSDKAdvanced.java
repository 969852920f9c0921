package com.pritavex.sdk.framework;

import android.content.Context;

import com.pritavex.utilities.security.TUSecurity;

/**
 * Provides advanced functions to Tutela SDK
 */
public class TutelaSDKAdvanced{

    /**
     * Set the certificate used for uploading
     * @param context : Context passed on to the security settings
     * @param certificate_id : Certificate ID of the upload certificate to use
     */
    public static void uploadUsingCertificate(Context context, int certificate_id){
	    // The upload certificate is chosen by an integer ID and stored through the security
	    // settings for this context.
	    TUSecurity.setNonTutelaUploadCertificate(context, certificate_id);
    }

    /**
     * Set the certificate used for validating a deployment key
     * @param context : Context passed on to the security settings
     * @param c_resId : The certificate used for validating a deployment key
     */
    public static void verifyDSCUsingCertificate(Context context, String c_resId){
	    // The deployment key certificate is passed as a string, unlike the integer ID used for
	    // uploads.
	    TUSecurity.setCertificate(context, c_resId);
    }

}
