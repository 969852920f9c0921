package com.pritavex.utilities.tuobject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects connection, cellular, WiFi, device and location data into one object
 * and notifies a listener once it is ready.
 */
public class TUObject implements TUObjectInterface {
	/**
	 * Application context.
	 */
	private Context thisContext = null;

	/**
	 * Device connection type.
	 */
	private String connection = null;

	/**
	 * Public IP address.
	 */
	private String ip = null;

	/**
	 * Device connected BSSID.
	 */
	private String bssid = null;

	/**
	 * Device connected SSID.
	 */
	private String ssid = null;

	/**
	 * The device connected cellular tower ID.
	 */
	private int cid = TUException.getDefaultErrorCode();

	/**
	 * The device connected cellular tower location area code.
	 */
	private int lac = TUException.getDefaultErrorCode();

	/**
	 * The first half of the device connected cellular tower MCCMNC.
	 */
	private int mcc = TUException.getDefaultErrorCode();

	/**
	 * The second half of the device connected cellular tower MCCMNC.
	 */
	private int mnc = TUException.getDefaultErrorCode();

	/**
	 * The device connected cellular tower provider's name.
	 */
	private String provider = null;

	/**
	 * The device connected cellular tower technology.
	 */
	private String technology = null;

	/**
	 * The device manufacturer name.
	 */
	private String manufacturer = null;

	/**
	 * The device model name.
	 */
	private String model = null;

	/**
	 * The device operating system.
	 */
	private String os = null;

	/**
	 * The device user-entered language.
	 */
	private String language = null;

	/**
	 * The device altitude estimate.
	 */
	private double altitude = TUException.getDefaultErrorCode();

	/**
	 * The device altitude accuracy estimate.
	 */
	private double verticalAccuracy = TUException.getDefaultErrorCode();

	/**
	 * The device latitude estimate.
	 */
	private double latitude = TUException.getDefaultErrorCode();

	/**
	 * The device longitude estimate.
	 */
	private double longitude = TUException.getDefaultErrorCode();

	/**
	 * The device position accuracy estimate.
	 */
	private double horizontalAccuracy = TUException.getDefaultErrorCode();

	/**
	 * The corresponding city to the latitude and longitude supplied with this Object.
	 */ 
	private String city = null;

	/**
	 * The corresponding region to the latitude and longitude supplied with this Object.
	 */ 
	private String region = null;

	/**
	 * The corresponding country to the latitude and longitude supplied with this Object.
	 */ 
	private String country = null;

	/**
	 * The corresponding mail/ZIP code to the latitude and longitude supplied with this Object.
	 */ 
	private String mailCode = null;

	/**
	 * Counter used to make unique the RequestIDs/Tags for all TUObject queue entries.
	 */
	public static long count = 0;

	/**
	 * The TUObjectCallback listener instance.
	 */
	private TUObjectCallback listener = null;

	/**
	 * If true, a call to tuServer will be initiated.
	 */
	private boolean contactServer = false;

	/**
	 * If true, the public IP address is still being fetched and the populator is contacted once it arrives.
	 */
	private boolean awaitCheckIP = false;

	/**
	 * Creates a blank TUObject.
	 * <p/>
	 * setNullFields();<br>
	 * 
	 * @see #TUObject(Context, TUObjectCallback, TUObjectFieldFlags...)
	 */
	public TUObject() {	setNullFields(); }

	/**
	 * Creates a TUObject with the desired TUObjectFieldFlags identifying which device data to attach to the object.
	 * The user specifies a callback listener that implements the interface TUObjectCallback which triggers to notify
	 * the user when the object has been fully populated and is ready for use.
	 * <p/>
	 * 
	 * thisContext = context;<br>
	 * setNullFields();<br>
	 * <br>
	 * if (tuObjectParts != null) // There's something to add... or at least the interface callback<br>
	 * {<br>
	 * ____if (listener != null) // There's a listener to add...<br>
	 * ____{<br>
	 * ________this.listener = listener;<br>
     * ____}<br>
	 * <br>
	 * ____this.contactServer = false;<br>
	 * ____this.awaitCheckIP = false;<br>
	 * <br>
	 * ____Set<TUObjectFieldFlags> fields = new HashSet<TUObjectFieldFlags>();<br>
	 * ____for(TUObjectFieldFlags tuObjectPart : tuObjectParts)<br>
	 * ____{<br>
	 * __________fields.add(tuObjectPart);<br>
     * ____}<br>
	 * <br>
	 * ____if (fields.contains(TUObjectFieldFlags.TUObjectLocation))<br>
	 * ____{<br>
	 * __________fields.add(TUObjectFieldFlags.TUObjectConnection);<br>
	 * __________fields.add(TUObjectFieldFlags.TUObjectWiFi);<br>
	 * __________fields.add(TUObjectFieldFlags.TUObjectCellular);<br>
	 * <br>
	 * ____________if (!TUGooglePlayLocationServices.isConnected() && !TUGooglePlayLocationServices.isConnecting())<br>
	 * ____________{<br>
	 * ________________TUGooglePlayLocationServices myLS = new TUGooglePlayLocationServices();<br>
	 * <br>
	 * ________________int distance = Integer.MAX_VALUE;<br>
	 * ________________int time = Integer.MAX_VALUE;<br>
	 * <br>
	 * ________________try { distance = (int)myLS.getMinDistance(); time = (int)myLS.getMinTime(); } catch (Exception e) { distance = Integer.MAX_VALUE; }<br>
	 * <br>
	 * ________________myLS.connectToLocationServicesAndStart(thisContext, false, distance, time, myLS.getLocationRequestType());<br>
     * ____________}<br>
	 * ____}<br>
	 * <br>
	 * Finally, the TUObject is populated:<br>
	 * <br>
	 * ____int mask = 0;<br>
	 * <br>
	 * ____if (fields.contains(TUObjectFieldFlags.TUObjectDevice))<br>
	 * ____{<br>
	 * ________mask += TUObjectFieldFlags.TUObjectDevice.getValue();<br>
	 * ________setDeviceFields();<br>
     * ____}<br>
	 * ____if (fields.contains(TUObjectFieldFlags.TUObjectWiFi))<br>
	 * ____{<br>
	 * ________mask += TUObjectFieldFlags.TUObjectWiFi.getValue();<br>
	 * ________setWiFiFields(context);<br>
     * ____}<br>
	 * ____if (fields.contains(TUObjectFieldFlags.TUObjectCellular))<br>
	 * ____{<br>
	 * ________mask += TUObjectFieldFlags.TUObjectCellular.getValue();<br>
	 * ________setCellularFields(context);<br>
     * ____}<br>
	 * ____if (fields.contains(TUObjectFieldFlags.TUObjectLocation))<br>
	 * ____{<br>
	 * ________mask += TUObjectFieldFlags.TUObjectLocation.getValue();<br>
	 * ________contactServer = true; // Populator job<br>
	 * ________setLocationFields();<br>
     * ____}<br>
	 * ____if (fields.contains(TUObjectFieldFlags.TUObjectConnection))<br>
	 * ____{<br>
	 * ________mask += TUObjectFieldFlags.TUObjectConnection.getValue();<br>
	 * ________setConnectionFields(context, mask);<br>
     * ____}<br>
	 * <br>
	 * ____if (!awaitCheckIP && !(mask == 0))<br>
	 * ____{<br>
	 * ________contactPopulator(mask);<br>
     * ____}<br>
	 * ____else if(mask == 0)<br>
	 * ____{<br>
	 * ________broadcastTUObjectCompleted();<br>
     * ____}<br>
     * }<br>
	 * <p/>
	 * @param context  		The client's current operating context.
	 * @param tuObjectParts The TUObjectFieldFlags desired to be part of the returned TUObject. If null, the resulting TUObject's values will be those defaults set in setNullFields();.
	 * @param listener		The object implementing the interface TUObjectCallback which is to be notified when the desired filled TUObject is ready.
	 * 
	 * @see #TUObject()
	 */
	public TUObject(Context context, TUObjectCallback listener, TUObjectFieldFlags...tuObjectParts) 
	{
		// The context is kept for location services and the populator settings used after
		// construction.
		this.thisContext = context;
		setNullFields();

		// This check fails only when an explicit null array is passed. In that case no listener is
		// stored and nothing is collected or reported.
		if (tuObjectParts != null) // There's something to add... or at least the interface callback
		{
			// A null listener is allowed. The object is still populated, but nobody is notified.
			if (listener != null) // There's a listener to add...
			{
				this.listener = listener;
			}

			this.contactServer = false;
			this.awaitCheckIP = false;

			// The set removes duplicate flags so each group is collected and counted once. Passing
			// TUObjectDevice twice would otherwise add 1 + 1 = 2, which is the value of
			// TUObjectConnection.
			Set<TUObjectFieldFlags> fields = new HashSet<TUObjectFieldFlags>();
			for(TUObjectFieldFlags tuObjectPart : tuObjectParts)
			{
				fields.add(tuObjectPart);
			}

			// A location request also pulls in connection, WiFi and cellular data, so the
			// populator request carries IP, BSSID and cell fields alongside the coordinates.
			if (fields.contains(TUObjectFieldFlags.TUObjectLocation))
			{
				fields.add(TUObjectFieldFlags.TUObjectConnection);
				fields.add(TUObjectFieldFlags.TUObjectWiFi);
				fields.add(TUObjectFieldFlags.TUObjectCellular);

				// Location services are started only when they are neither connected nor already
				// connecting, so a running session is not started a second time.
				if (!TUGooglePlayLocationServices.isConnected() && !TUGooglePlayLocationServices.isConnecting())
				{
					TUGooglePlayLocationServices myLS = new TUGooglePlayLocationServices();

					int distance = Integer.MAX_VALUE;
					int time = Integer.MAX_VALUE;

					// If either getter throws, distance falls back to Integer.MAX_VALUE. time
					// keeps whatever it held when the exception occurred, which is MAX_VALUE
					// unless getMinTime had already returned.
					try { distance = (int)myLS.getMinDistance(); time = (int)myLS.getMinTime(); } catch (Exception e) { distance = Integer.MAX_VALUE; }

					myLS.connectToLocationServicesAndStart(thisContext, false, distance, time, myLS.getLocationRequestType());
				}
			}

			// mask is the sum of the requested flag values. For example, Device + WiFi = 1 + 4 =
			// 5, and Location alone expands to 16 + 2 + 4 + 8 = 30.
			int mask = 0;

			if (fields.contains(TUObjectFieldFlags.TUObjectDevice))
			{
				mask += TUObjectFieldFlags.TUObjectDevice.getValue();
				setDeviceFields();
			}
			if (fields.contains(TUObjectFieldFlags.TUObjectWiFi))
			{
				mask += TUObjectFieldFlags.TUObjectWiFi.getValue();
				setWiFiFields(context);
			}
			if (fields.contains(TUObjectFieldFlags.TUObjectCellular))
			{
				mask += TUObjectFieldFlags.TUObjectCellular.getValue();
				setCellularFields(context);
			}
			if (fields.contains(TUObjectFieldFlags.TUObjectLocation))
			{
				mask += TUObjectFieldFlags.TUObjectLocation.getValue();
				// This is the only place contactServer becomes true, so only location requests can
				// reach the server.
				contactServer = true; // Populator job
				setLocationFields();
			}
			// Connection is handled last so that the mask handed to setConnectionFields already
			// includes every requested group. That mask travels with the public IP update and
			// comes back in its broadcast.
			if (fields.contains(TUObjectFieldFlags.TUObjectConnection))
			{
				mask += TUObjectFieldFlags.TUObjectConnection.getValue();
				setConnectionFields(context, mask);
			}

			// When the public IP is still being fetched, completion is deferred to
			// publicIpAddressReceiver. When no flag was given (an empty varargs call), mask is 0
			// and the listener is told at once.
			if (!awaitCheckIP && !(mask == 0))
			{
				contactPopulator(mask);
			}
			else if(mask == 0)
			{
				// The callback runs synchronously inside the constructor, before the caller has
				// the returned reference.
				broadcastTUObjectCompleted();
			}
		}
	}

	/**
	 * Triggers and notifies TUObject listener that a final TUObject has been completed.
	 * <p/>
	 * 
	 * if(this.listener != null)<br>
	 * {<br>
	 * ____listener.preparedTutelaObject(this);<br>
	 * }<br>
	 * <p/>
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #contactPopulator(int)
	 */
	private final void broadcastTUObjectCompleted() {
		// With no listener the completion is silently dropped.
		if(this.listener != null)
		{
			listener.preparedTutelaObject(this);
		}
	}

	/**
	 * The Tutela Object Populator feature allows TUObjects to be partially built on the device and then completed
	 * on the server. This function automates that process.
	 * <p/>
	 * 
	 * if (contactServer && TUUpdaterFactory.getATuUpdater(thisContext).getLatestEnablePopulator())<br>
	 * {<br>
	 * 	<br>
	 * ____if((ip != null && !ip.equalsIgnoreCase("0.0.0.0")) || bssid != null || (latitude != TUException.getDefaultErrorCode() && longitude != TUException.getDefaultErrorCode()))<br>
	 * 	{<br>
	 * 	<br>
	 * ____	TUObjectEnhancerTask tuObjectEnhancerTask = new TUObjectEnhancerTask(getJsonEncoding(), request, thisContext);<br>
	 * ____	TUNetworkQueue_Controller.addToEndOfQueue(tuObjectEnhancerTask, TUNetworkQueue_Controller.TutelaObjectEnhancerTag+count++);	<br>
	 * ____}<br>
	 * ____else<br>
	 * ____{<br>
	 * ________broadcastTUObjectCompleted();<br>
	 * ____}<br>
	 * <br>
	 * }<br>
	 * else<br>
	 * {<br>
	 * ____broadcastTUObjectCompleted();<br>
	 * }<br>
	 * </p>
	 * 
	 * @param request The RequestID/Tag for where this function was called, used to lookup the request upon response.
	 * 
	 * @return Nothing, void.
	 *
	 * @see #broadcastTUObjectCompleted() 
	 * @see TUObjectEnhancerTask
	 */
	private final void contactPopulator(int request)
	{
		// Only requests that include TUObjectLocation set contactServer, and the remote setting
		// must also enable the populator. Every other path completes with the data collected on
		// the device.
		if(contactServer && TUUpdaterFactory.getATuUpdater(thisContext).getLatestEnablePopulator())
		{
			if((ip != null && !ip.equalsIgnoreCase("0.0.0.0")) || bssid != null || (latitude != TUException.getDefaultErrorCode() && longitude != TUException.getDefaultErrorCode()))
			{
				// The JSON is taken now, so fields changed after this point are not part of the
				// request.
				TUObjectEnhancerTask tuObjectEnhancerTask = new TUObjectEnhancerTask(getJsonEncoding(), request, thisContext);
				// The post-increment makes each queue tag unique across all TUObject instances,
				// because count is static. The first tag ends in 0. Completion is reported later
				// from the task's run().
				TUNetworkQueue_Controller.addToEndOfQueue(tuObjectEnhancerTask, TUNetworkQueue_Controller.TutelaObjectEnhancerTag+count++);	
			}
			else
			{
				broadcastTUObjectCompleted();
			}
		}
		else
		{
			broadcastTUObjectCompleted();
		}
	}

	/**
	 * Checks, and potentially changes, a passed object's value depending if it is equal to JSONObject.NULL.
	 * <p/>
	 * 
	 * return value == JSONObject.NULL ? null : value;<br>
	 * <p/>
	 * 
	 * @param value The object to perform check and conversion on.
	 * 
	 * @return Null if passed value is JSONObject.NULL, or passed value if not.
	 * 
	 * @see #nullify(Object)
	 * @see JSONObject#NULL
	 */
	private final Object denullify(Object value) {
		// Converts the JSON null marker back to a Java null for the setters.
		return value == JSONObject.NULL ? null : value;	
	}

	/**
	 * Given a JSONObject and a string name, returns the double value or TUException's DefaultErrorCode.
	 * <p/>
	 * 
	 * Double tempDouble;<br>
	 * <br>
	 * try<br>
	 * {<br>
	 * ____tempDouble = result.getDouble(name);<br>
	 * }<br>
	 * catch(JSONException exception)<br>
	 * {<br>
	 * ____tempDouble = null;<br>
	 * }<br>
	 * <br>
	 * return tempDouble == null ? TUException.getDefaultErrorCode() : tempDouble.doubleValue();<br>
	 * <p/>
	 * 
	 * @param result The JSONObject to look in.
	 * @param name The name of the key to look for and return value from.
	 * 
	 * @return The double value associated with the passed key or TUException's DefaultErrorCode if no such key exists.
	 * 
	 * @see TUException#getDefaultErrorCode()
	 * @see JSONException#JSONException(String)
	 */
	private double getDoubleOrDefaultErrorCode(JSONObject result, String name) {
		Double tempDouble;

		try
		{
			// A missing key or a non-numeric value throws JSONException, which is mapped to the
			// default error code below.
			tempDouble = result.getDouble(name);
		}
		catch(JSONException exception)
		{
			tempDouble = null;
		}

		// The default error code is what the rest of the class treats as "no value" for doubles.
		return tempDouble == null ? TUException.getDefaultErrorCode() : tempDouble.doubleValue();
	}

	/**
	 * Checks, and potentially changes, a passed object's value depending on whether it is null
	 * or is a double equal to  TUException's DefaultErrorCode.
	 * <p/>
	 * 
	 * if(value == null)<br>
	 * {<br>
	 * ____value = JSONObject.NULL;<br>
     * }<br>
	 * else if (value instanceof Double && ((Double)value).doubleValue() == TUException.getDefaultErrorCode())<br>
	 * {<br>
	 * ____value = JSONObject.NULL;<br>
     * }<br>
	 * <p/>
	 * 
	 * @param value The object to perform check and conversion on.
	 * 
	 * @return JSONObject.NULL if the passed value was null or TUException's DefaultErrorCode value, the original value if not.
	 * 
	 * @see #denullify(Object)
	 * @see TUException#getDefaultErrorCode()
	 */
	private final Object nullify(Object value) {
		// JSONObject.put with a null value removes the key. Using JSONObject.NULL keeps the key
		// present with a JSON null.
		if(value == null)
		{
			value = JSONObject.NULL;
		}
		else if (value instanceof Double && ((Double)value).doubleValue() == TUException.getDefaultErrorCode())
		{
			value = JSONObject.NULL;
		}

		return value;
	}

	/**
	 * Sets this TUObject's internal altitude value.
	 *
	 * @param altitude The altitude value as a double to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getAltitude()
	 */
	private final void setAltitude(double altitude) { this.altitude = altitude; }

	/**
	 * Sets this TUObject's internal BSSID value.
	 * 
	 * @param bssid The BSSID value as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getBssid()
	 */
	private final void setBssid(String bssid) { this.bssid = bssid; }

	/**
	 * Sets this TUObject's internal Cellular field values using TUConnectionInformation helper functions.
	 * 
	 * @param context The calling client's current context.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #setCid(int)
	 * @see #setLac(int)
	 * @see #setMcc(int)
	 * @see #setMnc(int)
	 * @see #setProvider(String)
	 * @see #setTechnology(String)
	 * @see TUConnectionInformation#getDeviceCellId(Context)
	 * @see TUConnectionInformation#getDeviceLac(Context)
	 * @see TUConnectionInformation#getDeviceMCCandMNC(Context)
	 * @see TUConnectionInformation#getDeviceServiceProvider(Context)
	 * @see TUConnectionInformation#getMobileTechnology(Context)
	 */
	private void setCellularFields(Context context) {
		// CID
		setCid(TUConnectionInformation.getDeviceCellId(context));
		// LAC
		setLac(TUConnectionInformation.getDeviceLac(context));
		// MCCMNC
		int[] mccmnc = TUConnectionInformation.getDeviceMCCandMNC(context);
		// The helper's array is read as MCC at index 0 and MNC at index 1.
		setMcc(mccmnc[0]);
		setMnc(mccmnc[1]);
		// ISP
		setProvider(TUConnectionInformation.getDeviceServiceProvider(context));
		// Technology
		switch(TUConnectionInformation.getMobileTechnology(context))
		{
		// The labels are the technology values sent in the JSON. UNKNOWN becomes the string
		// "unknown", while any unlisted type becomes null.
		case CDMA:
			setTechnology("CDMA");
			break;
		case EDGE:
			setTechnology("EDGE");
			break;
		case EVDO0:
			setTechnology("EVDORev0");
			break;
		case EVDOA:
			setTechnology("EVDORevA");
			break;
		case EVDOB:
			setTechnology("EVDORevB");
			break;
		case GPRS:
			setTechnology("GPRS");
			break;
		case HSDPA:
			setTechnology("HSDPA");
			break;
		case HSPA:
			setTechnology("HSPA");
			break;
		case HSPAP:
			setTechnology("HSPA+");
			break;
		case HSUPA:
			setTechnology("HSUPA");
			break;
		case IDEN:
			setTechnology("IDen");
			break;
		case LTE:
			setTechnology("LTE");
			break;
		case UMTS:
			setTechnology("UMTS");
			break;
		case XRTT:
			setTechnology("1xRTT");
			break;
		case EHRPD:
			setTechnology("EHRPD");
			break;
		case UNKNOWN:
			setTechnology("unknown");
			break;
		default:
			setTechnology(null);
			break;
		}
	}

	/**
	 * Sets this TUObject's internal CID value.
	 * 
	 * @param cid The CID value as an integer to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getCid()
	 */
	private final void setCid(int cid) { this.cid = cid; }

	/**
	 * Sets this TUObject's internal city value.
	 * 
	 * @param city The city value as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getCity()
	 */
	private final void setCity(String city) { this.city = city; }

	/**
	 * Sets this TUObject's internal connection value.
	 * 
	 * @param connection The connection value as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getConnection()
	 */
	private final void setConnection(String connection) { this.connection = connection; }

	/**
	 * Sets this TUObject's internal Connection Field values using TUConnectionInformation helper functions.
	 * If the public IP address is not set yet, notes this fact in awaitCheckIP and initiates a new TUConnectionInformation.updatePublicIpAddress job.
	 * 
	 * @param context The calling client's current context.
	 * @param mask The TUObjectFieldFlags value related to this request. Used to look up the corresponding request information when the passed new public IP job broadcasts that it's completed.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #setConnection(String)
	 * @see #setIp(String)
	 * @see TUConnectionInformation#getConnectivityState(Context)
	 * @see TUConnectionInformation#getPublicIpAddress()
	 * @see TUConnectionInformation#updatePublicIpAddress(Context, int)
	 */
	private void setConnectionFields(Context context, int mask) {	
		// Connection
		switch(TUConnectionInformation.getConnectivityState(context))
		{
		// These strings are the connectionType values written to the JSON, so renaming them
		// changes what the server receives.
		case Mobile:
			setConnection("cellular");
			break;
		case MobileRoaming:
			setConnection("cellularRoaming");
			break;
		case None:
			setConnection("none");
			break;
		case Wifi:
			setConnection("wifi");
			break;
		case WifiRoaming:
			setConnection("wifiRoaming");
			break;
		// Connectivity states not listed here leave the connection type null, which is sent as
		// JSON null.
		default:
			setConnection(null);
			break;
		}
		// IP
		if(TUConnectionInformation.getPublicIpAddress().equalsIgnoreCase("0.0.0.0"))
		{
			setIp(null);

			awaitCheckIP = true;

			// The receiver is registered before the update is started, so a broadcast sent during
			// or soon after updatePublicIpAddress is not missed.
			IntentFilter myFilter = new IntentFilter(TUSDKCallbacks.getPublicIpAddress_Action());
			LocalBroadcastManager.getInstance(context).registerReceiver(publicIpAddressReceiver, myFilter);

			// mask is passed along so it returns in the broadcast extra and can be used as the
			// populator request ID.
			TUConnectionInformation.updatePublicIpAddress(context, mask);
		}
		else
		{
			setIp(TUConnectionInformation.getPublicIpAddress());
		}
	}

	/**
	 * Sets this TUObject's internal country value.
	 * 
	 * @param country The country value as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getCountry()
	 */
	private final void setCountry(String country) { this.country = country; }

	/**
	 * Sets this TUObject's internal Device Field values using TUDeviceInfo helper functions.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #setLanguage(String)
	 * @see #setManufacturer(String)
	 * @see #setModel(String)
	 * @see #setOs(String)
	 * @see TUDeviceInfo#getDeviceLanguage()
	 * @see TUDeviceInfo#getDeviceManufacturer()
	 * @see TUDeviceInfo#getDeviceModel()
	 * @see TUDeviceInfo#getDeviceOperatingSystem()
	 */
	private void setDeviceFields() {
		// DeviceManufacturer
		setManufacturer(TUDeviceInfo.getDeviceManufacturer());
		// DeviceModel
		setModel(TUDeviceInfo.getDeviceModel());
		// DeviceOperatingSystem
		setOs(TUDeviceInfo.getDeviceOperatingSystem());
		// DeviceLanguage
		setLanguage(TUDeviceInfo.getDeviceLanguage());
	}

	/**
	 * Sets this TUObject's internal horizontal accuracy value.
	 * 
	 * @param horizontalAccuracy The horizontal accuracy value as a double to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getHorizontalAccuracy()
	 */
	private final void setHorizontalAccuracy(double horizontalAccuracy) { this.horizontalAccuracy = horizontalAccuracy; }

	/**
	 * Sets this TUObject's internal IP value.
	 * 
	 * @param ip The IP address as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getIp()
	 */
	private final void setIp(String ip) { this.ip = ip; }

	/**
	 * Sets this TUObject's internal LAC value.
	 * 
	 * @param lac The LAC value as an integer to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getLac()
	 */
	private final void setLac(int lac) { this.lac = lac; }

	/**
	 * Sets this TUObject's internal language value.
	 * 
	 * @param language The language as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getLanguage()
	 */
	private final void setLanguage(String language) { this.language = language; }
	
	/**
	 * Sets this TUObject's internal latitude value.
	 * 
	 * @param latitude The latitude value as a double to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getLatitude()
	 */
	private final void setLatitude(double latitude) { this.latitude = latitude; }

	/**
	 * Sets this TUObject's internal Location Field values using TUGooglePlayLocationServices helper functions.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #setAltitude(double)
	 * @see #setCity(String)
	 * @see #setCountry(String)
	 * @see #setHorizontalAccuracy(double)
	 * @see #setLatitude(double)
	 * @see #setLongitude(double)
	 * @see #setMailCode(String)
	 * @see #setRegion(String)
	 * @see #setVerticalAccuracy(double)
	 * @see TUGooglePlayLocationServices#getLastKnownAltitude()
	 * @see TUGooglePlayLocationServices#getLastKnownHorizontalAccuracy()
	 * @see TUGooglePlayLocationServices#getLastKnownLatitude()
	 * @see TUGooglePlayLocationServices#getLastKnownLongitude()
	 * @see TUGooglePlayLocationServices#getLastKnownVerticalAccuracy()
	 */
	private void setLocationFields() {
		// getLastKnownAltitude
		setAltitude(TUGooglePlayLocationServices.getLastKnownAltitude());
		// getLastKnownVerticalAccuracy
		setVerticalAccuracy(TUGooglePlayLocationServices.getLastKnownVerticalAccuracy());
		// getLastKnownLatitude
		setLatitude(TUGooglePlayLocationServices.getLastKnownLatitude());
		// getLastKnownLongitude
		setLongitude(TUGooglePlayLocationServices.getLastKnownLongitude());
		// getLastKnownHorizontalAccuracy
		setHorizontalAccuracy(TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy());
		// city
		setCity(null);
		// region
		setRegion(null);
		// country
		setCountry(null);
		// mailCode
		setMailCode(null);
	}

	/**
	 * Sets this TUObject's internal longitude value.
	 * 
	 * @param longitude The longitude value as a double to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getLongitude()
	 */
	private final void setLongitude(double longitude) { this.longitude = longitude; }

	/**
	 * Sets this TUObject's internal mail/ZIP code value.
	 * 
	 * @param mailCode The mail/ZIP code as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getMailCode()
	 */
	private final void setMailCode(String mailCode) { this.mailCode = mailCode; }

	/**
	 * Sets this TUObject's internal manufacturer value.
	 * 
	 * @param manufacturer The manufacturer name as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getManufacturer()
	 */
	private final void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

	/**
	 * Sets this TUObject's internal MCC value.
	 * 
	 * @param mcc The MCC value as an integer to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getMcc()
	 */
	private final void setMcc(int mcc) { this.mcc = mcc; }

	/**
	 * Sets this TUObject's internal MNC value.
	 * 
	 * @param mnc The MNC value as an integer to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getMnc()
	 */
	private final void setMnc(int mnc) { this.mnc = mnc; }

	/**
	 * Sets this TUObject's internal model value.
	 * 
	 * @param model The model name as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getModel()
	 */
	private final void setModel(String model) { this.model = model; }

	/**
	 * Sets all this TUObject's internal values to null or their TUException's DefaultErrorCode equivalents.
	 * Called by both constructors to initialize a TUObject.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see TUException#getDefaultErrorCode()
	 * @see #setConnection(String)
	 * @see #setIp(String)
	 * @see #setBssid(String)
	 * @see #setSsid(String)
	 * @see #setCid(int)
	 * @see #setLac(int)
	 * @see #setMcc(int)
	 * @see #setMnc(int)
	 * @see #setProvider(String)
	 * @see #setTechnology(String)
	 * @see #setManufacturer(String)
	 * @see #setModel(String)
	 * @see #setOs(String)
	 * @see #setLanguage(String)
	 * @see #setAltitude(double)
	 * @see #setVerticalAccuracy(double)
	 * @see #setLatitude(double)
	 * @see #setLongitude(double)
	 * @see #setHorizontalAccuracy(double)
	 * @see #setCity(String)
	 * @see #setRegion(String)
	 * @see #setCountry(String)
	 * @see #setMailCode(String)
	 */
	private void setNullFields() {
		// connection
		setConnection(null);
		// ip
		setIp(null);
		// bssid
		setBssid(null);
		// ssid
		setSsid(null);
		// cid
		setCid(TUException.getDefaultErrorCode());
		// lac
		setLac(TUException.getDefaultErrorCode());
		// mcc
		setMcc(TUException.getDefaultErrorCode());
		// mnc
		setMnc(TUException.getDefaultErrorCode());
		// provider
		setProvider(null);
		// technology
		setTechnology(null);
		// manufacturer
		setManufacturer(null);
		// model
		setModel(null);
		// os
		setOs(null);
		// language
		setLanguage(null);
		// altitude
		setAltitude(TUException.getDefaultErrorCode());
		// verticalAccuracy
		setVerticalAccuracy(TUException.getDefaultErrorCode());
		// latitude
		setLatitude(TUException.getDefaultErrorCode());
		// longitude
		setLongitude(TUException.getDefaultErrorCode());
		// horizontalAccuracy
		setHorizontalAccuracy(TUException.getDefaultErrorCode());
		// city
		setCity(null);
		// region
		setRegion(null);
		// country
		setCountry(null);
		// mailCode
		setMailCode(null);
	}

	/**
	 * Sets this TUObject's internal OS value.
	 * 
	 * @param os The OS name as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getOs()
	 */
	private final void setOs(String os) { this.os = os; }

	/**
	 * Sets this TUObject's internal provider name value.
	 * 
	 * @param provider The cellular provider name as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getProvider()
	 */
	private final void setProvider(String provider) { this.provider = provider; }

	/**
	 * Sets this TUObject's internal region name value.
	 * 
	 * @param region The region name as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getRegion()
	 */
	private final void setRegion(String region) { this.region = region; }

	/**
	 * Sets this TUObject's internal SSID value.
	 * 
	 * @param ssid The SSID value as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getSsid()
	 */
	private final void setSsid(String ssid) { this.ssid = ssid; }

	/**
	 * Sets this TUObject's internal technology value.
	 * 
	 * @param technology The cellular technology name as a String to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getTechnology()
	 */
	private final void setTechnology(String technology) { this.technology = technology; }

	/**
	 * Sets this TUObject's internal altitude accuracy value.
	 * 
	 * @param verticalAccuracy The altitude accuracy value as a double to set.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #getVerticalAccuracy()
	 */
	private final void setVerticalAccuracy(double verticalAccuracy) { this.verticalAccuracy = verticalAccuracy; }

	/**
	 * Sets this TUObject's internal WiFi Field values using TUConnectionInformation helper functions.
	 * 
	 * @param context The calling client's current context.
	 * 
	 * @return Nothing, void.
	 * 
	 * @see #setBssid(String)
	 * @see #setSsid(String)
	 * @see TUConnectionInformation#getDeviceBssid(Context)
	 * @see TUConnectionInformation#getDeviceSsid(Context)
	 */
	private void setWiFiFields(Context context) {
		// BSSID
		setBssid(TUConnectionInformation.getDeviceBssid(context));
		// SSID
		setSsid(TUConnectionInformation.getDeviceSsid(context));
	}

	/**
	 * The public getter for this TUObject's internal altitude value.
	 * 
	 * @return The altitude value as a double.
	 * 
	 * @see TUObjectInterface#getAltitude()
	 */
	@Override
	public double getAltitude() { return altitude; }

	/**
	 * The public getter for this TUObject's internal BSSID value.
	 * 
	 * @return The BSSID value as a String.
	 * 
	 * @see TUObjectInterface#getBssid()
	 */
	@Override
	public String getBssid() { return bssid; }

	/**
	 * The public getter for this TUObject's internal CID value.
	 * 
	 * @return The CID value as an integer.
	 * 
	 * @see TUObjectInterface#getCid()
	 */
	@Override
	public int getCid() { return cid; }

	/**
	 * The public getter for this TUObject's internal city value.
	 * 
	 * @return The city value as a String.
	 * 
	 * @see TUObjectInterface#getCity()
	 */
	@Override
	public String getCity() { return city; }

	/**
	 * The public getter for this TUObject's internal connection value.
	 * 
	 * @return The connection value as a String.
	 * 
	 * @see TUObjectInterface#getConnection()
	 */
	@Override
	public String getConnection() { return connection; }

	/**
	 * The public getter for this TUObject's internal country value.
	 * 
	 * @return The country value as a String.
	 * 
	 * @see TUObjectInterface#getCountry()
	 */
	@Override
	public String getCountry() { return country; }

	/**
	 * The public getter for this TUObject's internal horizontal accuracy value.
	 * 
	 * @return The horizontal accuracy value as a double.
	 * 
	 * @see TUObjectInterface#getHorizontalAccuracy()
	 */
	@Override
	public double getHorizontalAccuracy() { return horizontalAccuracy; }

	/**
	 * The public getter for this TUObject's internal IP value.
	 * 
	 * @return The IP address as a String.
	 * 
	 * @see TUObjectInterface#getIp()
	 */
	@Override
	public String getIp() { return ip; }

	/**
	 * The public getter for this TUObject's internal values as a JSONObject.
	 * This value is what the Tutela Update Server will return feedback on, if the Object Population feature has been enabled.
	 * The feedback is loaded automatically to the existing TUObject on the callback listener, if the Object Population feature has been enabled.
	 * 
	 * @return The TUObject values as a JSONObject.
	 * 
	 * @see TUObjectInterface#getJsonEncoding()
	 * @see TUObjectInterface#getAltitude()
	 * @see TUObjectInterface#getBssid()
	 * @see TUObjectInterface#getCid()
	 * @see TUObjectInterface#getCity()
	 * @see TUObjectInterface#getConnection()
	 * @see TUObjectInterface#getCountry()
	 * @see TUObjectInterface#getHorizontalAccuracy()
	 * @see TUObjectInterface#getIp()
	 * @see TUObjectInterface#getLac()
	 * @see TUObjectInterface#getLanguage()
	 * @see TUObjectInterface#getLatitude()
	 * @see TUObjectInterface#getLongitude()
	 * @see TUObjectInterface#getMailCode()
	 * @see TUObjectInterface#getManufacturer()
	 * @see TUObjectInterface#getMcc()
	 * @see TUObjectInterface#getMnc()
	 * @see TUObjectInterface#getModel()
	 * @see TUObjectInterface#getOs()
	 * @see TUObjectInterface#getProvider()
	 * @see TUObjectInterface#getRegion()
	 * @see TUObjectInterface#getSsid()
	 * @see TUObjectInterface#getTechnology()
	 * @see TUObjectInterface#getVerticalAccuracy()
	 * @see JSONObject#put(String, Object)
	 * @see #nullify(Object)
	 */
	@Override
	public JSONObject getJsonEncoding() {
		//connection
		JSONObject connection = new JSONObject();
		
		// Each group has its own try. If a put fails, the rest of that group is skipped, but the
		// other groups are still built.
		try {
			// The key names here and below are the request format the populator reads.
			connection.put("connectionType",  nullify(getConnection()));
			connection.put("deviceIPAddress",  nullify(getIp()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//cellular
		JSONObject cellular = new JSONObject();
		
		try {
			cellular.put("cid",  nullify(getCid()));
			cellular.put("lac",  nullify(getLac()));
			cellular.put("mcc",  nullify(getMcc()));
			cellular.put("mnc",  nullify(getMnc()));
			cellular.put("serviceProvider",  nullify(getProvider()));
			cellular.put("technology",  nullify(getTechnology()));
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		//wifi
		JSONObject wifi = new JSONObject();
		
		try {
			wifi.put("bssid",  nullify(getBssid()));
			wifi.put("ssid",  nullify(getSsid()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//device
		JSONObject device = new JSONObject();
		
		try {
			device.put("deviceManufacturer",  nullify(getManufacturer()));
			device.put("deviceModel",  nullify(getModel()));
			device.put("deviceOperatingSystem",  nullify(getOs()));
			device.put("deviceLanguage",  nullify(getLanguage()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//location
		JSONObject location = new JSONObject();

		try {
			location.put("latitude",  nullify(getLatitude()));
			location.put("longitude",  nullify(getLongitude()));
			location.put("horizontalAccuracy",  nullify(getHorizontalAccuracy()));
			location.put("altitude",  nullify(getAltitude()));
			location.put("verticalAccuracy",  nullify(getVerticalAccuracy()));
			location.put("city",  nullify(getCity()));
			location.put("region",  nullify(getRegion()));
			location.put("country",  nullify(getCountry()));
			location.put("mailCode",  nullify(getMailCode()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The top level holds the five groups connection, cellular, wifi, device and location.
		JSONObject tuObject = new JSONObject();
		
		try {
			// The group objects are never null here, so nullify returns them unchanged.
			tuObject.put("connection", nullify(connection));
			tuObject.put("cellular", nullify(cellular));
			tuObject.put("wifi", nullify(wifi));
			tuObject.put("device", nullify(device));
			tuObject.put("location", nullify(location));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tuObject;
	}

	/**
	 * The public getter for this TUObject's internal LAC value.
	 * 
	 * @return The LAC value as an integer.
	 * 
	 * @see TUObjectInterface#getLac()
	 */
	@Override
	public int getLac() { return lac; }

	/**
	 * The public getter for this TUObject's internal language value.
	 * 
	 * @return The user-entered language value as a String.
	 * 
	 * @see TUObjectInterface#getLanguage()
	 */
	@Override
	public String getLanguage() { return language; }
	
	/**
	 * The public getter for this TUObject's internal latitude value.
	 * 
	 * @return The latitude value as a double.
	 * 
	 * @see TUObjectInterface#getLatitude()
	 */
	@Override
	public double getLatitude() { return latitude; }

	/**
	 * The public getter for this TUObject's internal longitude value.
	 * 
	 * @return The longitude value as a double.
	 * 
	 * @see TUObjectInterface#getLongitude()
	 */
	@Override
	public double getLongitude() { return longitude; }

	/**
	 * The public getter for this TUObject's internal mail/ZIP code value.
	 * 
	 * @return The mail/ZIP code value as a String.
	 * 
	 * @see TUObjectInterface#getMailCode()
	 */
	@Override
	public String getMailCode() { return mailCode; }

	/**
	 * The public getter for this TUObject's internal manufacturer value.
	 * 
	 * @return The manufacturer name as a String.
	 * 
	 * @see TUObjectInterface#getManufacturer()
	 */
	@Override
	public String getManufacturer() { return manufacturer; }

	/**
	 * The public getter for this TUObject's internal MCC value.
	 * 
	 * @return The MCC value as an integer.
	 * 
	 * @see TUObjectInterface#getMcc()
	 */
	@Override
	public int getMcc() { return mcc; }

	/**
	 * The public getter for this TUObject's internal MNC value.
	 * 
	 * @return The MNC value as an integer.
	 * 
	 * @see TUObjectInterface#getMnc()
	 */
	@Override
	public int getMnc() { return mnc; }

	/**
	 * The public getter for this TUObject's internal model value.
	 * 
	 * @return The model name as a String.
	 * 
	 * @see TUObjectInterface#getModel()
	 */
	@Override
	public String getModel() { return model; }

	/**
	 * The public getter for this TUObject's internal OS value.
	 * 
	 * @return The OS name as a String.
	 * 
	 * @see TUObjectInterface#getOs()
	 */
	@Override
	public String getOs() { return os; }

	/**
	 * The public getter for this TUObject's internal provider name value.
	 * 
	 * @return The provider name as a String.
	 * 
	 * @see TUObjectInterface#getProvider()
	 */
	@Override
	public String getProvider() { return provider; }

	/**
	 * The public getter for this TUObject's internal region name value.
	 * 
	 * @return The region name as a String.
	 * 
	 * @see TUObjectInterface#getRegion()
	 */
	@Override
	public String getRegion() { return region; }

	/**
	 * The public getter for this TUObject's internal SSID value.
	 * 
	 * @return The SSID value as a String.
	 * 
	 * @see TUObjectInterface#getSsid()
	 */
	@Override
	public String getSsid() { return ssid; }

	/**
	 * The public getter for this TUObject's internal technology value.
	 * 
	 * @return The technology value as a String.
	 * 
	 * @see TUObjectInterface#getTechnology()
	 */
	@Override
	public String getTechnology() { return technology; }

	/**
	 * The public getter for this TUObject's internal altitude accuracy value.
	 * 
	 * @return The altitude accuracy value as a double.
	 * 
	 * @see TUObjectInterface#getVerticalAccuracy()
	 */
	@Override
	public double getVerticalAccuracy() { return verticalAccuracy; }

	/**
	 * This is a one-shot receiver. It reacts to the first public IP broadcast after registration.
	 */
	private final BroadcastReceiver publicIpAddressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first ensures this instance handles at most one broadcast.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(publicIpAddressReceiver);

			// If the IP is still the placeholder, ip stays null. The populator check then relies
			// on the BSSID or the coordinates.
			if (!TUConnectionInformation.getPublicIpAddress().equalsIgnoreCase("0.0.0.0"))
			{
				setIp(TUConnectionInformation.getPublicIpAddress());
			}

			int myMask = 0;

			// Missing extras throw, and the exception is swallowed. The mask then stays 0 and
			// contactPopulator is not called from here.
			try { myMask = intent.getExtras().getInt(TUSDKCallbacks.getPopulator_RequestID_Extra()); }
			catch (Exception ex) { }

			// A non-zero mask is the one originally passed to updatePublicIpAddress. Connection is
			// always in it, so it is at least 2.
			if (myMask != 0)
			{
				contactPopulator(myMask);
			}
		}
	};

	/**
	 * Runnable class which sends the passed request as a JSON POST body to the Tutela Update Server.
	 * The results of the request are stored within the existing TUObject and the callback listener is notified by calling broadcastTUObjectCompleted().
	 * 
	 * @see Runnable
	 * @see #contactPopulator(int)
	 * @see #broadcastTUObjectCompleted()
	 */
	public class TUObjectEnhancerTask implements Runnable{
		/**
		 * Application context.
		 */
		private Context context = null;

		/**
		 * The TUObjectFieldFlags mask appended to the populator URL.
		 */
		private int requestId = 0;

		/**
		 * The JSON representation of this current TUObject.
		 */
		private JSONObject jsonRequest = null;


		/**
		 * Default constructor.
		 * This class allows a checked, parsed JSONObject request to be sent to the Tutela Update Server and returns the results in the original TUObject.
		 * The completed TUObject is returned to the original client callback listener via a call to broadcastTUObjectCompleted().
		 * 
		 * @param jsonRequest The JSONObject request to be sent to the Tutela Update Server.
		 * @param requestId The TUObjectFieldFlags mask identifying this request.
		 * @param context The user's currently running context.
		 */
		public TUObjectEnhancerTask(JSONObject jsonRequest, int requestId, Context context) {
			// The JSON snapshot and the mask are fixed when the task is queued.
			this.jsonRequest = jsonRequest;
			this.requestId = requestId;
			this.context = context;
		}

		/**
		 * Sends the "POST" request with a content type of "application/json".
		 * If populatorResponse is not null, the altitude, vertical accuracy, latitude, longitude and horizontal accuracy fields
		 * are populated when no latitude is known yet, and the city, region, country and mail code fields are populated.
		 * A call to broadcastTUObjectCompleted() will be made indicating the Runnable's completion.
		 * 
		 * @see Runnable#run()
		 */
		@Override
		public void run() 
		{
			// serverRSPCode stays -1 unless a response code is read.
			int serverRSPCode = -1;
			JSONObject populatorResponse = null;

			// When there is no usable request or context, no network call is made, but the
			// listener is still notified below.
			if (jsonRequest != JSONObject.NULL && context != null)
			{
				try {

					// The mask is appended as a decimal number. A location request with device
					// data gives mask 31, so the URL ends in "31". The URL comes from the outer
					// thisContext, not from this task's context field.
					URL url = new URL(TUUpdaterFactory.getATuUpdater(thisContext).getLatestPopulatorUrl() + requestId);
					URLConnection connection = url.openConnection();
					HttpsURLConnection secureConnection = null;
					HttpURLConnection conn = null;
					DataOutputStream output = null;
					//Check if we should make a https request
					if(connection instanceof HttpsURLConnection)
					{
						// This block runs only for https URLs. Plain http connections skip the SSL
						// setup and are cast directly.
						SSLContext sc;
						// Initialize the SSLContext and get the ssl socket factory
						sc = SSLContext.getInstance("TLS");
						// Passing null key and trust managers makes SSLContext use the platform
						// defaults.
						sc.init(null, null, new SecureRandom());
						((HttpsURLConnection)connection).setSSLSocketFactory(sc.getSocketFactory());

						secureConnection = (HttpsURLConnection)connection;
						conn = secureConnection;
					}
					else
					{
						conn = (HttpURLConnection)connection;
					}

					// setDoOutput must be true before getOutputStream is called, or the body
					// cannot be written.
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type","application/json");
					conn.setRequestProperty("Accept","application/json");
					conn.setUseCaches(false);
					conn.setDoOutput(true);
					conn.setDoInput(true);

					output = new DataOutputStream(conn.getOutputStream());
					//write string representation of JSON request to the output stream
					output.write(jsonRequest.toString().getBytes("UTF-8"));
					output.flush();
					output.close();

					//Check the response code
					serverRSPCode = conn.getResponseCode();
					if (serverRSPCode == HttpURLConnection.HTTP_OK)
					{
						//Process the response from the server
						InputStream inputStream = conn.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String inputLine;
						StringBuilder response = new StringBuilder();
						// readLine drops line breaks, which is harmless for JSON since whitespace
						// between tokens is ignored.
						while ((inputLine = reader.readLine()) != null) 
						{
							response.append(inputLine);
						}
						inputStream.close();

						//Trim the response and see if there is something there
						String jsonString = response.toString().trim();

						// An empty body leaves populatorResponse null, so nothing is copied into
						// the object.
						if (jsonString.length() > 0) populatorResponse = new JSONObject(jsonString);

						//Populate the location details
						if (populatorResponse != null)
						{
							// Server coordinates are used only when the device had no latitude, so
							// a device fix always takes precedence. A missing "location" object
							// throws before any setter runs, while a missing single key sets just
							// that field to the default error code.
							if(getLatitude() == TUException.getDefaultErrorCode())
							{
								try { setAltitude(getDoubleOrDefaultErrorCode(populatorResponse.getJSONObject("location"), "altitude")); 
								setVerticalAccuracy(getDoubleOrDefaultErrorCode(populatorResponse.getJSONObject("location"), "verticalAccuracy")); 
								setLatitude(getDoubleOrDefaultErrorCode(populatorResponse.getJSONObject("location"), "latitude")); 
								setLongitude(getDoubleOrDefaultErrorCode(populatorResponse.getJSONObject("location"), "longitude")); 
								setHorizontalAccuracy(getDoubleOrDefaultErrorCode(populatorResponse.getJSONObject("location"), "horizontalAccuracy"));
								} catch (JSONException ex) { ex.printStackTrace(); } catch (NumberFormatException ex) { ex.printStackTrace(); }
							}

							// Address fields are taken from the server whenever present. They are
							// set in order, so an exception keeps the fields before it and leaves
							// the rest null.
							try
							{
								setCity(Objects.toString(denullify(populatorResponse.getJSONObject("location").get("city")), null));
								setRegion(Objects.toString(denullify(populatorResponse.getJSONObject("location").get("region")), null));
								setCountry(Objects.toString(denullify(populatorResponse.getJSONObject("location").get("country")), null));
								setMailCode(Objects.toString(denullify(populatorResponse.getJSONObject("location").get("mailCode")), null));
							} catch (JSONException ex) { ex.printStackTrace(); } catch (NullPointerException ex) { ex.printStackTrace(); }
						}
					}
				} catch (Exception e) 
				{
					// Malformed URLs, I/O errors and invalid JSON all end up here and are only
					// logged.
					e.printStackTrace();
				}
			}

			// This line is always reached, so every queued task notifies the listener exactly
			// once, on the thread that runs the task, whether or not the request succeeded.
			broadcastTUObjectCompleted();
		}
	}
}
