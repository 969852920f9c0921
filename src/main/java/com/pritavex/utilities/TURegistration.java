/*
 * Gets a deployment key for this device from a registration server and checks deployment keys
 * before they are kept in preferences through TUConfiguration. A POST with a device id and a given
 * key returns the deployment key in a response header. A key is checked offline first, by hashing
 * its first dash-separated section, and then online, by a GET whose timestamped, signed reply must
 * pass TUSecurity.checkSignature. The key, its expiry time in seconds and an expired flag are
 * stored as preferences. Static fields hold the last confirmed key and a trail of numeric error
 * codes, which is sent with the next online check. The non-blocking variants run the blocking ones
 * in an AsyncTask and report through local broadcasts.
 */
package com.pritavex.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.security.TUConversions;
import com.pritavex.utilities.security.TUSecurity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class contains all the functions relating to registration.
 * 
 */
public class TURegistration {

	private static final String TAG = "TURegistration";
	/**
	 * Bounds how far the server's uTimeSeconds header may drift from the device clock before the
	 * online check rejects the reply.
	 */
	private static final int MAX_HEADER_DATE_DIFFERENCE = 86400; // 24 hours
	                                                             // times 60
	                                                             // minutes times
	                                                             // 60 seconds
	                                                             // equals 1 Day
	                                                             // in seconds
	private static final String securityKey = "SECURITY_KEY_PLACEHOLDER";
	/**
	 * Public key text handed to TUSecurity.checkSignature to verify the Signature header of each
	 * online check reply.
	 */
	private static String certificate = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApFT5CClGFiJPF3rPDb9FJatQ8fRw/S6ov/t/X/jr9YMD9gPY2TpRviJ7Z1z99tFYOJSKdUgbCVMIxhbqiV/h/1Z/QfGSmxWnLIwxgODSezH6M9EJ0OhIIUbWcCVf/ejWv4nD6d3QZyI1uRy7AgGAcl7cdk72ri5ibSZ8WqOopM6f2hFFSqcRNI+FdRSGpsfel9GSO9lf9oacMJVl1YuAxaq4xF7p7/0jvITnEVfDcJ9yBQd46RXWAA932D/htYDLqYgM4MweW08HiakZXaqGtMzdtxtlzDnz9beQklpQH64IBkDbOBk9qVmOBcxpEo8hgU0T3dmCVqaSuStr/nS7E4rhs+frszY3f+JZMR0GHy7rkswvahBHEkd/DGj1KmSQPKQoNuoPPPnToMEqhQCDzmQzxEeT0H1+KdD933SYkRGpnUDVs1H99TBcoHORL7R9JtHRWW31sTx3LaZMHNAO55Ya1vHzJE1ARbBj9zxlo3W9jDQuFyIF1yVux4lO8mqWJrzDj53LgnzUbxhiJe7axOOl2qQ0ytl7SacARfF1ZtU5hI0uI/u70akZiQFZab7j43n/Ohtopcktehl5hLEHnGgCb3vIm2uWRHMRSKOLw9HJKmVg3GjAtjlRyjcg3W+OMfiUlMlS7lTYXnLBqRmewXbEezLGiveZjm5WBjajoBkCAwEAAQ==";
	/**
	 * In-memory only: each process starts with "", so the first online check after a restart
	 * always goes to the server, even if the stored expiration time has not passed yet.
	 */
	private static String lastCheckedDeploymentKey = "";
	private static byte[] signature = null;
	/**
	 * Server time in seconds from the uTimeSeconds header; 0 when the header is missing, which
	 * then fails the delta check because current epoch seconds are far larger than one day.
	 */
	private static long headerDate = 0;
	private static byte[] salt = null;
	/**
	 * Trail of numeric codes appended on each failure, for example "6851" then "68516757"; it is
	 * sent after "3" in the tutDebug query parameter and cleared to "" after a confirmed key or a
	 * registration success.
	 */
	private static String errorCode = "";
	/**
	 * setErrorCode still replaces the trail while its length is at most 41, so the last accepted
	 * write can run past it: a 40-character trail plus four digits stores 44, and later codes are
	 * then dropped.
	 */
	private static int MAX_ERROR_CODE_LENGTH = 41;

	/**
	 * returns the expiration time of the deployment key in seconds
	 * 
	 * @param pContext
	 * @return long, expiration time in seconds
	 */
	public static long getDeploymentKeyExpirationTimeInSeconds (Context pContext) {
		// A missing, empty or unparsable value gives 0, which is always in the past, so the cached
		// shortcut in onlineDeploymentTokenTest cannot apply.
		long lReturn = 0;
		try {
			String lValue = TUConfiguration.getValueFromPreferenceKey(pContext,
			        "GetDKExpirationTime");
			if (lValue != null && (!lValue.equals(""))) {
				lReturn = Long.valueOf(lValue);
			}
		} catch (Exception pException) {
			/*
			 * ignore, return 0
			 */
		}
		return lReturn;
	}

	private static String getErrorCode () {

		return errorCode;
	}

	/**
	 * checks the preference for whether or not the token is expired
	 * 
	 * @param pContext
	 * @return boolean - true if the token is marked expired, false otherwise
	 */
	public static boolean getTokenExpiredPreference (Context pContext) {
		boolean lReturn = false;
		try {
			String lValue = TUConfiguration.getValueFromPreferenceKey(pContext,
			        "GetDKExpired");
			if (lValue != null) {
				// Boolean.valueOf is true only for "true" (ignoring case), so a missing or other
				// stored value counts as not expired; a failed read counts as expired instead.
				lReturn = Boolean.valueOf(lValue);
			}
		} catch (Exception pException) {
			/*
			 * expired == true
			 */
			lReturn = true;
		}
		return lReturn;
	}

	public static boolean hasDeviceToken (Context pContext) {

		// Only checks that a key is stored, with no offline or server check; see
		// isDeviceRegistered for the full check.
		boolean lReturn = TUConfiguration.getValueFromPreferenceKey(pContext,
		        "DeploymentKey") != null ? true : false;
		return lReturn;
	}

	public static boolean isDeviceRegistered (Context pContext) {

		boolean lReturn = false;
		String lDeploymentKey = TUConfiguration.getValueFromPreferenceKey(
		        pContext, "DeploymentKey");
		if (lDeploymentKey != null) {
			// May delete the stored key as a side effect when either check fails.
			lReturn = isTokenValidBlocking(pContext, lDeploymentKey);
		}
		return lReturn;
	}

	/**
	 * This function performs a gut test to see if a token is valid and/or
	 * active on the servers.
	 * 
	 * @param pContext
	 * @param pDeploymentKey
	 * @return boolean represeting whether or not the token is valid.
	 */
	public static boolean isTokenValidBlocking (Context pContext,
	        String pDeploymentKey) {
		boolean lReturn = false;
		// The offline check runs first, so a badly formed key never causes a network request;
		// either failure removes the stored key so hasDeviceToken turns false.
		if (!offlineDeploymentTokenTest(pContext, pDeploymentKey)) {
			TUConfiguration.removeValueFromPreferenceKey(pContext,
			        "DeploymentKey");
		} else if (!onlineDeploymentTokenTest(pContext, pDeploymentKey, null)) {
			TUConfiguration.removeValueFromPreferenceKey(pContext,
			        "DeploymentKey");
		} else {
			// Rewrites the same key on success, which keeps the preference in step with the key
			// that was confirmed.
			setDeploymentKeyAsPreference(pContext, pDeploymentKey);
			lReturn = true;
		}
		return lReturn;
	}

	/**
	 * same check, against the given URL instead of the configured one
	 * 
	 * @param pContext
	 * @param pDeploymentKey
	 * @param pOverrideURL
	 * @return boolean represeting whether or not the token is valid.
	 */
	public static boolean isTokenValidBlocking (Context pContext,
	        String pDeploymentKey, String pOverrideURL) {
		boolean lReturn = false;
		// Same order as the single-URL variant, but the online check uses pOverrideURL exactly as
		// given, with no token or error trail appended.
		if (!offlineDeploymentTokenTest(pContext, pDeploymentKey)) {
			TUConfiguration.removeValueFromPreferenceKey(pContext,
			        "DeploymentKey");
		} else if (!onlineDeploymentTokenTest(pContext, pDeploymentKey,
		        pOverrideURL)) {
			TUConfiguration.removeValueFromPreferenceKey(pContext,
			        "DeploymentKey");
		} else {
			setDeploymentKeyAsPreference(pContext, pDeploymentKey);
			lReturn = true;
		}
		return lReturn;
	}

	/**
	 * @param pApplication
	 * @param pDeploymentKey
	 * @param pBroadcast
	 * @param pTriggerOnLaunch
	 * @param pTriggerOnConnectivityChange
	 */
	public static void isTokenValidNonBlocking (Application pApplication,
	        String pDeploymentKey, boolean pBroadcast, boolean pTriggerOnLaunch,
	        boolean pTriggerOnConnectivityChange ) {
		// The deployment key fills the second slot and the referrer slot is null; the trigger
		// flags are carried in the object but not read in this class.
		TUInitialization_Object lObject = new TUInitialization_Object(pApplication, pDeploymentKey, null,
		        pBroadcast, pTriggerOnLaunch, pTriggerOnConnectivityChange, null);
		TUUtilityFunctions.executeConncurrentAsync(
		        new AsyncTask<TUInitialization_Object, Void, TUInitialization_Object>() {

			        @Override
			        protected TUInitialization_Object doInBackground (
			                TUInitialization_Object... params ) {
				        TUInitialization_Object lResultsObject = params[0];
				        // Runs on the background thread, so the network call in the online check
				        // is kept off the main thread.
				        lResultsObject.setWasSuccessFull(isTokenValidBlocking(
				                lResultsObject.getApplication()
				                        .getApplicationContext(),
				                lResultsObject.getDeploymentKey()));
				        return lResultsObject;
			        }

			        @Override
			        protected void onPostExecute (
			                TUInitialization_Object pResultObject ) {
				        super.onPostExecute(pResultObject);
				        try {
					        // onPostExecute runs on the main thread; the broadcast goes out only
					        // when the caller asked for it, and any failure while sending is
					        // printed, not thrown.
					        if (pResultObject.shouldBroadcast()) {
						        sendDKValidationCompleteBroadcast(pResultObject);
					        }
				        } catch (Exception e) {
					        e.printStackTrace();
				        }
			        }
		        }, new TUInitialization_Object[] { lObject });
	}

	/**
	 * Checks to see if the token string is correctly formatted
	 * 
	 * @param pToken
	 * @return boolean representing whether the token is correctly formatted
	 */
	private static boolean offlineDeploymentTokenTest (Context pContext,
	        String pToken) {

		boolean lReturn = true;
		try {
			// split drops trailing empty strings, so a key such as "a-b-" yields two parts and
			// fails the count check.
			String[] deveolopmentStrings = pToken.split("-");

			if (deveolopmentStrings.length == 3) {
				String firstSection = deveolopmentStrings[0];
				String secondSection = deveolopmentStrings[1];
				String thirdSection = deveolopmentStrings[2];
				// The second section must equal the hash of the first, keyed by the third section
				// and the app package name, so a key made for another package fails here.
				String hashedFirstSection = TUEncryption.hashAString(firstSection,
				        thirdSection, pContext.getPackageName());
				if (secondSection.equals(hashedFirstSection)) {
					return lReturn;
				}
			} else {
				// A wrong section count adds 6851 and then falls through to add 6757 as well,
				// giving a trail such as "68516757".
				setErrorCode(getErrorCode() + String.valueOf(6851));
			}
		} catch (Exception e) {
			// Any exception, such as a null token, is only logged; control then reaches the shared
			// failure code below.
			Log.w("Offline_DK_Check", e.getMessage() + " ");
		}
		setErrorCode(getErrorCode() + String.valueOf(6757));

		return false;
	}

	/**
	 * Checks to see if token is valid by verifying token with the servers.
	 * The default return value is false.
	 * 
	 * @param pContext
	 * @param pToken
	 * @param pOverrideURL
	 * @return boolean, true if the token is valid otherwise false
	 */
	protected static boolean onlineDeploymentTokenTest (Context pContext,
	        String pToken, String pOverrideURL) {
		boolean lReturn = false;
		/*
		 * skip the server check if this token was already confirmed and its
		 * stored expiration time has not passed
		 */
		long lExpirationTime = getDeploymentKeyExpirationTimeInSeconds(pContext);
		// Both times are in seconds, matching the unit stored by setDeploymentKeyExpirationTime.
		long lCurrentTime = (long) (System.currentTimeMillis() / 1000L);
		// The server is skipped only when this exact key was confirmed earlier in this process and
		// its stored expiry time is still now or later.
		if (lastCheckedDeploymentKey.equals(pToken)
		        && lExpirationTime >= lCurrentTime) {
			lReturn = true;
		} else {
			// Network access on the calling thread is allowed while the request runs; the saved
			// policy is handed back at the end of this branch.
			StrictMode.ThreadPolicy oldPolicy = TUUtilityFunctions
			        .turnOffNetworkPolicyStrictMode();
			try {
				// The error trail from earlier failures rides along in tutDebug, right after the
				// literal "3".
				String deviceToken_Parameterized_String = "token=" + pToken
				        + "&credentialVersion=0" + "&algorithmVersion="
				        + "1" + "&tutDebug="
				        + "3" + getErrorCode();
				URL url = null;
				if (pOverrideURL == null) {
					url = new URL(TUUpdaterFactory
					        .getATuUpdater(pContext)
					        .getLatestDeploymentCheckUrl()
					        + "?"
					        + deviceToken_Parameterized_String);
				} else {
					url = new URL(pOverrideURL);
				}
				URLConnection urlConnection = url.openConnection();
				urlConnection.setDoInput(true);
				// No request body is written; only the response is read.
				urlConnection.setUseCaches(true);
				/*
				 * send the request
				 */
				InputStream lInputStream = null;
				int lResponseCode = -2;
				if (urlConnection instanceof HttpsURLConnection) {
					HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
					// For hosts whose name contains the vendor domain text, a socket factory from
					// TUSecurity replaces the default one before the request is sent.
					if (url.getHost().contains("sdk-vendor.example")) {
						httpsUrlConnection.setSSLSocketFactory(TUSecurity
								.getSSLFactory(pContext, null));
					}
					httpsUrlConnection.setRequestMethod("GET");
					lResponseCode = httpsUrlConnection.getResponseCode();
					/*
					 * determine what stream to read, the input stream or the
					 * error stream
					 */
					lInputStream = lResponseCode >= 400 && lResponseCode <= 499 ? httpsUrlConnection
					        .getErrorStream() : httpsUrlConnection
					        .getInputStream();
				} else {
					HttpURLConnection lHttpUrlConnection = (HttpURLConnection) urlConnection;
					lHttpUrlConnection
					        .setRequestMethod("GET");
					lResponseCode = lHttpUrlConnection.getResponseCode();
					/*
					 * determine what stream to read, the input stream or the
					 * error stream
					 */
					lInputStream = lResponseCode >= 400 && lResponseCode <= 499 ? lHttpUrlConnection
					        .getErrorStream() : lHttpUrlConnection
					        .getInputStream();
				}
				// Lines are joined with no separators, so the content that is signature-checked
				// below has no line breaks.
				InputStreamReader isr = new InputStreamReader(lInputStream);
				BufferedReader br = new BufferedReader(isr);
				String strLine = "";
				StringBuilder content = new StringBuilder();
				while ((strLine = br.readLine()) != null) {
					/*
					 * pass or fail
					 */
					content.append(strLine);
				}
				String lContent = content.toString();
				// "pass" is tested first, so a body containing both words counts as a pass; a body
				// with neither returns false without changing the expired flag.
				if (lContent.contains("pass")) {
					setTokenExpiredPreference(pContext, false);
				} else {
					/*
					 * check to see if explicitly expired
					 */
					if (lContent.contains("fail")) {
						setTokenExpiredPreference(pContext, true);
					}
					/*
					 * failed, or unkown
					 */
					setErrorCode(getErrorCode() + String.valueOf(9508));
					return false;
				}
				String lTimeSeconds = urlConnection
				        .getHeaderField("uTimeSeconds");
				if (lTimeSeconds != null) {
					headerDate = Long.valueOf(lTimeSeconds);
				} else {
					/*
					 * this will not validate...
					 */
					headerDate = 0;
				}
				String lTimeSecondsSalt = urlConnection
				        .getHeaderField("uTimeSecondsSalt");
				boolean lHasExpired = false;
				boolean lHasCorrectDeltaTime = false;
				if (lTimeSecondsSalt != null) {
					// The header is decoded with TUConversions and then parsed as a number of
					// seconds; a value that is not a number ends in the generic catch below with
					// no code added.
					String lDecodedSalt = new String(
					        TUConversions.decode(lTimeSecondsSalt), "UTF-8");
					salt = lDecodedSalt.getBytes("UTF-8");
					lExpirationTime = Long.valueOf(lDecodedSalt);
					lCurrentTime = (long) (System.currentTimeMillis() / 1000L);
					lHasExpired = lExpirationTime < lCurrentTime;
					// Example: now 1,000,000 and header 950,000 differ by 50,000, which is below
					// 86,400, so this passes; with no salt header it stays false.
					lHasCorrectDeltaTime = Math.abs(lCurrentTime - headerDate) < MAX_HEADER_DATE_DIFFERENCE;
				} else {
					salt = null;
				}
				// Branch order matters: a 403 is reported before expiry, expiry before clock
				// drift, and a 200 with no salt header ends up as a delta error (5197).
				if (lResponseCode == HttpURLConnection.HTTP_OK
				        && !lHasExpired && lHasCorrectDeltaTime) {
					String signature = urlConnection
					        .getHeaderField("Signature");
					// The raw salt header is passed to the signature check, not the decoded value.
					if (TUSecurity.checkSignature(pToken, lContent,
					        certificate, lTimeSecondsSalt, signature)) {
						// Only this path fills the in-memory cache and stores the new expiry,
						// which makes the shortcut above possible on the next call.
						lastCheckedDeploymentKey = pToken;
						errorCode = "";
						lReturn = true;
						setDeploymentKeyExpirationTime(pContext,
						        lExpirationTime);
					} else {
						setErrorCode(getErrorCode() + String.valueOf(9518));
					}
				} else if (lResponseCode == 403) {
					Log.w(TAG, "Deployment Key Check Server Error 403");
					setErrorCode(getErrorCode() + String.valueOf(5112));
				} else if (lHasExpired) {
					Log.w(TAG, "Deployment Key Check Timestamp Expired");
					setErrorCode(getErrorCode() + String.valueOf(4896));
				} else {
					if (!lHasCorrectDeltaTime) {
						Log.w(TAG, "Deployment Key Check Delta Timestamp Error");
						setErrorCode(getErrorCode() + String.valueOf(5197));
					} else {
						Log.w(TAG,
						        "Deployment Key Check Unknown Server Error with response: "
						                + lResponseCode);
						setErrorCode(getErrorCode() + String.valueOf(4898));
					}
				}
			} catch (MalformedURLException exception) {
				Log.w(TAG,
				        "Deployment Key Check Error: " + exception.getMessage());
				setErrorCode(getErrorCode() + String.valueOf(5636));
			} catch (UnknownHostException exception) {
				Log.w(TAG,
				        "Deployment Key Check Error: " + exception.getMessage());
				setErrorCode(getErrorCode() + String.valueOf(5651));
			} catch (IOException exception) {
				Log.w(TAG, "Deployment Key Check Unknown Server Error: "
				        + exception.getMessage());
				setErrorCode(getErrorCode() + String.valueOf(5668));
			} catch (TUException pTUException) {
				Log.w(TAG,
				        "Deployment Key Check Error: "
				                + pTUException.getMessage());
				setErrorCode(getErrorCode() + String.valueOf(5686));
			} catch (KeyManagementException e) {
				// These checked exceptions, and any other, are only printed: no error code is
				// added and the method returns false.
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Restores the thread policy saved before the request.
			TUUtilityFunctions.turnStrictModeBackToDefaults(oldPolicy);
		}
		return lReturn;
	}

	/**
	 * @param pApplication
	 * @param pApiKey
	 * @param pReferrer
	 * @param pBroadcast
	 */
	public static void registerDevicesWithAPIKey (Application pApplication,
	        String pApiKey, String pReferrer, boolean pBroadcast) {
		// A non-null referrer makes the POST use the apiKey, packageName, referrer and os fields;
		// a null referrer falls back to the registrationKey form.
		retrieveDeploymentKeyGivenKey(pApplication, pApiKey, pReferrer,
		        pBroadcast);
	}

	/**
	 * @param pApplication
	 * @param pKey
	 * @param pBroadcast
	 */
	public static void registerDevicesWithRegistrationID (
	        Application pApplication, String pKey, boolean pBroadcast) {
		retrieveDeploymentKeyGivenKey(pApplication, pKey, null, pBroadcast);
	}

	private static void retrieveDeploymentKeyGivenKey (
	        Application pApplication, String pKey, String pReferrer,
	        boolean pBroadcast) {
		// Here the key fills the third slot and the deployment key is null; both trigger flags are
		// false.
		TUInitialization_Object lObject = new TUInitialization_Object(
		        pApplication, null, pKey, pBroadcast, false, false, pReferrer);
		TUUtilityFunctions.executeConncurrentAsync(
		        new AsyncTask<TUInitialization_Object, Void, TUInitialization_Object>() {

			        @Override
			        protected TUInitialization_Object doInBackground (
			                TUInitialization_Object... params ) {
				        TUInitialization_Object lReturn = params[0];
				        String lDeploymentKey = retrieveDeploymentKeyGivenKeyBlocking(
				                lReturn.getApplication()
				                        .getApplicationContext(), lReturn
				                        .getKey(), lReturn.getReferrer());
				        // The blocking call signals failure by returning the default error code as
				        // a string, so that exact string is the failure test.
				        if (lDeploymentKey.equals(String
				                .valueOf(TUException.getDefaultErrorCode()))) {
					        lReturn.setWasSuccessFull(false);
				        } else {
					        lReturn.setWasSuccessFull(true);
					        lReturn.setDepKey(lDeploymentKey);
				        }
				        return lReturn;
			        }

			        @Override
			        protected void onPostExecute (
			                TUInitialization_Object pReturnObject ) {
				        super.onPostExecute(pReturnObject);
				        try {
					        // Sent with the result object whether or not the request succeeded, so
					        // listeners must read the success flag from it.
					        sendDeploymentKeyReceivedBroadcast(pReturnObject);
				        } catch (Exception e) {
					        e.printStackTrace();
				        }
			        }
		        }, new TUInitialization_Object[] { lObject });
	}

	/**
	 * sends a POST request to the registration server with the provided key
	 * (and, with a referrer, the package name) as parameters. The function
	 * will return the token that was associated with those parameters or the
	 * default error code.
	 * 
	 * @param pContext
	 * @param pKey
	 * @param pReferrer
	 * @return String, either a token or the default error code
	 */
	public static String retrieveDeploymentKeyGivenKeyBlocking (
	        Context pContext, String pKey, String pReferrer) {
		StrictMode.ThreadPolicy oldPolicy = TUUtilityFunctions
		        .turnOffNetworkPolicyStrictMode();
		String lRegistrationText = "";
		boolean lRegistrationSuccessful;
		try {
			URL url = null;

			// The registration URL comes from the current updater rather than a constant.
			String latestAPIUrl = TUUpdaterFactory.getATuUpdater(pContext)
			        .getLatestRegistrationUrl();
			url = new URL(latestAPIUrl);
			HttpURLConnection urlConnection = null;
			// Either cast yields an HttpURLConnection, so the steps below are the same for http
			// and https.
			if (url.getProtocol().toLowerCase().equals("https")) {
				urlConnection = (HttpsURLConnection) url.openConnection();
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			/*
			 * set this up, don't worry at the moment about headers
			 */
			String deviceInfo = TUDeviceInfo.getDeviceId(pContext);
			// Every value that comes from the caller or the device is form-encoded; the security
			// field below is added as it stands.
			String lPostData = "deviceid=" + encodeParameter(deviceInfo);
			if (pReferrer != null) {
				lPostData += "&apiKey=" + encodeParameter(pKey)
				        + "&packageName=" + encodeParameter(pContext.getPackageName())
				        + "&referrer=" + encodeParameter(pReferrer) + "&os=android";
			} else {
				lPostData += "&registrationKey=" + encodeParameter(pKey);
			}
			lPostData += "&security=" + securityKey;
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
			        new OutputStreamWriter(os, "UTF-8"));
			writer.write(lPostData);
			// Closing the writer flushes the body, which must be complete before the response code
			// is read.
			writer.close();
			os.close();
			urlConnection.connect();
			lRegistrationSuccessful = true;
			int lResponseCode = urlConnection.getResponseCode();
			if (lResponseCode == HttpURLConnection.HTTP_OK) {
				lRegistrationText = urlConnection
				        .getHeaderField("TUTELA-DEPLOYMENTKEY");
				// matches() tests the whole header: three alphanumeric sections joined by two
				// dashes, and each section may be empty, so "--" passes as well.
				if (lRegistrationText != null && lRegistrationText
				        .matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
					/*
					 * success
					 */
					errorCode = "";
				} else {
					lRegistrationSuccessful = false;
					setErrorCode(getErrorCode() + String.valueOf(1808));
				}
			} else if (urlConnection.getResponseCode() == 403) {
				Log.w("Registration Error", "Server Error 403");
				setErrorCode(getErrorCode() + String.valueOf(5103));
				lRegistrationSuccessful = false;
			} else {
				Log.w("Registration Error", "Unknown server error: "
				        + lResponseCode);
				setErrorCode(getErrorCode() + String.valueOf(5177));
				lRegistrationSuccessful = false;
			}
		} catch (MalformedURLException e) {
			Log.w("Registration Error", "error: " + e.getMessage());
			setErrorCode(getErrorCode() + String.valueOf(1836));
			lRegistrationSuccessful = false;
		} catch (UnknownHostException e) {
			Log.w("Registration Error", "error: " + e.getMessage());
			setErrorCode(getErrorCode() + String.valueOf(1851));
			lRegistrationSuccessful = false;
		} catch (IOException e) {
			Log.w("Registration Error", "Unknown server error: "
			        + e.getMessage());
			setErrorCode(getErrorCode() + String.valueOf(1868));
			lRegistrationSuccessful = false;
		}
		TUUtilityFunctions.turnStrictModeBackToDefaults(oldPolicy);
		// Callers tell success from failure only by comparing with the default error code string.
		return lRegistrationSuccessful == false ? String
		        .valueOf(TUException.getDefaultErrorCode())
		        : lRegistrationText;
	}

	/*
	 * form-encodes a POST parameter value, a null value is sent as "null"
	 */
	private static String encodeParameter (String pValue)
	        throws UnsupportedEncodingException {
		// Example: "a b&c" becomes "a+b%26c", keeping spaces and ampersands from splitting the
		// POST fields.
		return URLEncoder.encode(String.valueOf(pValue), "UTF-8");
	}

	protected static void sendDKValidationCompleteBroadcast (
	        TUInitialization_Object pResultObject ) {
		// LocalBroadcastManager delivers the intent only to receivers registered inside this app's
		// process.
		Intent intent = new Intent(TUSDKCallbacks.getDKValidationCompleteAction());
		intent.putExtra(TUSDKCallbacks.getDKValidationSuccessExtra(), pResultObject);
		LocalBroadcastManager.getInstance(
		        pResultObject.getApplication().getApplicationContext())
		        .sendBroadcast(intent);
	}

	private static void sendDeploymentKeyReceivedBroadcast (
	        TUInitialization_Object pReturnObject ) {
		Intent intent = new Intent(TUSDKCallbacks.getDeploymentKeyReceivedAction());
		intent.putExtra(TUSDKCallbacks.getDeploymentKeyReceivedSuccessExtra(), pReturnObject);
		LocalBroadcastManager.getInstance(
		        pReturnObject.getApplication().getApplicationContext())
		        .sendBroadcast(intent);
	}

	/**
	 * Used to store to the SharedPreferences.
	 * 
	 * @param pContext
	 *            --> the current SDK application context
	 * @param pToken
	 *            --> the deployment key sent back from calling the api
	 */
	protected static void setDeploymentKeyAsPreference (Context pContext,
	        String pToken) {
		// This is the preference that hasDeviceToken and isDeviceRegistered read.
		TUConfiguration.setValueFromPreferenceKey(pContext,
		        "DeploymentKey", pToken);
	}

	/**
	 * @param pContext
	 * @param pExpirationTime
	 */
	protected static void setDeploymentKeyExpirationTime (Context pContext,
	        long pExpirationTime) {
		// Write failures are swallowed, which leaves the earlier expiry in place.
		try {
			/*
			 * stored in seconds
			 */
			TUConfiguration.setValueFromPreferenceKey(pContext,
			        "GetDKExpirationTime",
			        String.valueOf(pExpirationTime));
		} catch (Exception pException) {
			/*
			 * do nothing
			 */
		}
	}

	private static void setErrorCode (String pErrorCode) {
		// The log shows the full proposed trail, even when the length rule below drops it.
		Log.w(TAG, "Token check failed with errorCode " + pErrorCode);
		if (errorCode.length() <= MAX_ERROR_CODE_LENGTH) {
			errorCode = pErrorCode;
		}
	}

	/**
	 * sets a preference for the token as markedExpired
	 * 
	 * @param pContext
	 * @param bool
	 *            --> true = token is expired
	 */
	protected static void setTokenExpiredPreference (Context pContext,
	        boolean bool) {
		try {
			// Read back by getTokenExpiredPreference as the text "true" or "false".
			TUConfiguration.setValueFromPreferenceKey(pContext,
			        "GetDKExpired", String.valueOf(bool));
		} catch (Exception pException) {
			/*
			 * do nothing
			 */
		}
	}
}
