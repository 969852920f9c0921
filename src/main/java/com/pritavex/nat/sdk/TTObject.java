/*
 * Gathers connection, cellular, Wi-Fi, device and location details into one object and encodes
 * them as nested JSON. The flag constructor converts the caller's TTObjectFieldFlags to
 * TUObjectFieldFlags and builds a TUObject with them. When that TUObject calls back, the values it
 * reports are copied in through the private setters, and then the listener is notified. Until that
 * callback runs, every field holds null or the default error code, and the no-argument constructor
 * never leaves that state. getJsonEncoding reads the getters and turns missing values into
 * JSONObject.NULL.
 */
package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.tuobject.TUObject;
import com.pritavex.utilities.tuobject.TUObjectFieldFlags;
import com.pritavex.utilities.tuobject.TUObjectInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 
 *   Extension of a TUObject.
 *   
 */
public class TTObject implements TTObjectInterface {

	private Context thisContext = null;
	private String connection = null;
	private String ip = null;
	private String bssid = null;
	private String ssid = null;
	/**
	 * The default error code is the "not known" value for the numeric fields, both these ints and
	 * the doubles below, until the TUObject callback overwrites them.
	 */
	private int cid = TUException.getDefaultErrorCode();
	private int lac = TUException.getDefaultErrorCode();
	private int mcc = TUException.getDefaultErrorCode();
	private int mnc = TUException.getDefaultErrorCode();
	private String provider = null;
	private String technology = null;
	private String manufacturer = null;
	private String model = null;
	private String os = null;
	private String language = null;
	/**
	 * The int error code widens to double here, so nullify can match these fields exactly with its
	 * Double comparison.
	 */
	private double altitude = TUException.getDefaultErrorCode();
	private double verticalAccuracy = TUException.getDefaultErrorCode();
	private double latitude = TUException.getDefaultErrorCode();
	private double longitude = TUException.getDefaultErrorCode();
	private double horizontalAccuracy = TUException.getDefaultErrorCode();
	private String city = null;
	private String region = null;
	private String country = null;
	private String mailCode = null;
	/**
	 * Stays null when no listener is given, and broadcastTTObjectCompleted then does nothing.
	 */
	private TTObjectCallback listener = null;
	


	/**
	 * No TUObject is created here, so no callback ever fires, and the getters keep returning null
	 * or the error code. setNullFields repeats the field initializers.
	 */
	public TTObject() {
		setNullFields();
	}
	
	/**
	 * 
	 * Title: TTObject
	 * Description: Constructor used to create a TTObject object. 
	 * @param context - application context
	 * @param listener - the TTObjectCallback listener  
	 *  	preparedTutelaObject(TTObject in) will be called when the 
	 *  	TUObject has been prepared. 
	 * @param tuObjectFlags - TTObjectFieldFlags specifying the fields from 
	 *  	the TUObject that are expected to be used. This allows the SDK to 
	 *  	know which fields in TUObject to create. 
	 */
	public TTObject( Context context, 
			TTObjectCallback listener, TTObjectFieldFlags...tuObjectFlags ) {
		thisContext = context;
		if ( listener != null ) 
			this.listener = listener;
		// Has the same length as the varargs array, so passing no flags gives an empty array.
		TUObjectFieldFlags[] tempFlags = 
				new TUObjectFieldFlags[ tuObjectFlags.length ];
		//Convert TTObjectFieldFlags to TUObjectFieldFlags
		int i = 0;
		// i advances once per element, so each converted flag keeps its source index and
		// duplicates are kept. A null element matches no branch and leaves its slot null.
		for ( TTObjectFieldFlags flag : tuObjectFlags ) {
			if ( flag == TTObjectFieldFlags.TTObjectCellular ) 
				tempFlags[i] = TUObjectFieldFlags.TUObjectCellular;
			if ( flag == TTObjectFieldFlags.TTObjectConnection ) 
				tempFlags[i] = TUObjectFieldFlags.TUObjectConnection;
			if ( flag == TTObjectFieldFlags.TTObjectDevice ) 
				tempFlags[i] = TUObjectFieldFlags.TUObjectDevice;
			if ( flag == TTObjectFieldFlags.TTObjectLocation ) 
				tempFlags[i] = TUObjectFieldFlags.TUObjectLocation;
			if ( flag == TTObjectFieldFlags.TTObjectWiFi ) 
				tempFlags[i] = TUObjectFieldFlags.TUObjectWiFi;
			i++;
		}
		
		// The TUObject is not kept, and this object's values change only when its callback runs.
		new TUObject( context, new TUObjectInterface.TUObjectCallback( ) {

			@Override
			public void preparedTutelaObject(TUObject in) {
				// Each reported value replaces the field, including nulls or error codes the
				// TUObject returns.
				TTObject.this.setConnection(in.getConnection());
				TTObject.this.setIp(in.getIp());
				TTObject.this.setBssid(in.getBssid());
				TTObject.this.setSsid(in.getSsid());
				TTObject.this.setCid(in.getCid());
				TTObject.this.setLac(in.getLac());
				TTObject.this.setMcc(in.getMcc());
				TTObject.this.setMnc(in.getMnc());
				TTObject.this.setProvider(in.getProvider());
				TTObject.this.setTechnology(in.getTechnology());
				TTObject.this.setManufacturer(in.getManufacturer());
				TTObject.this.setModel(in.getModel());
				TTObject.this.setOs(in.getOs());
				TTObject.this.setLanguage(in.getLanguage());
				TTObject.this.setAltitude(in.getAltitude());
				TTObject.this.setVerticalAccuracy(in.getVerticalAccuracy());
				TTObject.this.setLatitude(in.getLatitude());
				TTObject.this.setLongitude(in.getLongitude());
				TTObject.this.setHorizontalAccuracy(in.getHorizontalAccuracy());
				TTObject.this.setCity(in.getCity());
				TTObject.this.setRegion(in.getRegion());
				TTObject.this.setCountry(in.getCountry());
				TTObject.this.setMailCode(in.getMailCode());
				// Runs after all the setters, so the listener sees a complete set of values.
				broadcastTTObjectCompleted();
			}
		}, tempFlags );
	}
	
	private final void broadcastTTObjectCompleted() {
		// Passes this object, so the listener reads results through the public getters.
		if ( listener != null ) listener.preparedTutelaObject( this );
	}

	/**
	 * 
	 * Title: nullify
	 * Description: Helper method used, by the JSON encoding, to map null 
	 * 	values and the default error code to JSONObject.NULL. 
	 * @param value
	 */
	private final Object nullify( Object value ) {
		// org.json removes a key when put is given null, so mapping null to JSONObject.NULL keeps
		// every key present in the output.
		if ( value == null ) return JSONObject.NULL;
		if ( value instanceof Double ) {
			// Unboxing compares the double against the int code promoted to double. For example, a
			// latitude never set by the callback stays at the error code and becomes NULL, while
			// 51.5 is returned unchanged.
			if ( (Double)value == TUException.getDefaultErrorCode() ) 
				return JSONObject.NULL;
		}
		// Strings and nested JSONObjects come back unchanged.
		return value;
	}
	
	/*
	 * 
	 * Setters
	 * 
	 */
	
	private final void setConnection(String connection) {
		this.connection = connection;
	}

	private final void setIp(String ip) {
		this.ip = ip;
	}

	private final void setBssid(String bssid) {
		this.bssid = bssid;
	}

	private final void setSsid(String ssid) {
		this.ssid = ssid;
	}

	private final void setCid(int cid) {
		this.cid = cid;
	}

	private final void setLac(int lac) {
		this.lac = lac;
	}

	private final void setMcc(int mcc) {
		this.mcc = mcc;
	}

	private final void setMnc(int mnc) {
		this.mnc = mnc;
	}

	private final void setProvider(String provider) {
		this.provider = provider;
	}

	private final void setTechnology(String technology) {
		this.technology = technology;
	}

	private void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	private final void setModel(String model) {
		this.model = model;
	}

	private final void setOs(String os) {
		this.os = os;
	}

	private final void setLanguage(String language) {
		this.language = language;
	}

	private final void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	private final void setVerticalAccuracy(double verticalAccuracy) {
		this.verticalAccuracy = verticalAccuracy;
	}

	private final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	private final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	private final void setHorizontalAccuracy(double horizontalAccuracy) {
		this.horizontalAccuracy = horizontalAccuracy;
	}

	private final void setCity(String city) {
		this.city = city;
	}

	private final void setRegion(String region) {
		this.region = region;
	}

	private final void setCountry(String country) {
		this.country = country;
	}

	private final void setMailCode(String mailCode) {
		this.mailCode = mailCode;
	}
	
	
	/**
	 * Resets all fields to null or to the default error code.
	 */
	private void setNullFields() {
		// Any field added to the class needs matching lines here, in the field initializers, in
		// the TUObject callback and in getJsonEncoding.
		setConnection(null);
		setIp(null);
		setBssid(null);
		setSsid(null);
		// The ints and the doubles are reset to the same error code, and nullify treats that code
		// as missing for the doubles.
		setCid( TUException.getDefaultErrorCode() );
		setLac(TUException.getDefaultErrorCode() );
		setMcc( TUException.getDefaultErrorCode() );
		setMnc( TUException.getDefaultErrorCode() );
		setProvider(null);
		setTechnology(null);
		setManufacturer(null);
		setModel(null);
		setOs(null);
		setLanguage(null);
		setAltitude( TUException.getDefaultErrorCode());
		setVerticalAccuracy( TUException.getDefaultErrorCode() );
		setLatitude( TUException.getDefaultErrorCode() );
		setLongitude( TUException.getDefaultErrorCode() );
		setHorizontalAccuracy( TUException.getDefaultErrorCode() );
		setCity(null);
		setRegion(null);
		setCountry(null);
		setMailCode(null);
	}

	/*
	 * 
	 * Getters
	 * 
	 */
	
	@Override
	public String getConnection() {
		return connection;
	}

	@Override
	public String getIp() {
		return ip;
	}

	@Override
	public String getBssid() {
		return bssid;
	}

	@Override
	public String getSsid() {
		return ssid;
	}

	@Override
	public int getCid() {
		return cid;
	}

	@Override
	public int getLac() {
		return lac;
	}

	@Override
	public int getMcc() {
		return mcc;
	}

	@Override
	public int getMnc() {
		return mnc;
	}

	@Override
	public String getProvider() {
		return provider;
	}

	@Override
	public String getTechnology() {
		return technology;
	}

	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public String getOs() {
		return os;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public double getAltitude() {
		return altitude;
	}

	@Override
	public double getVerticalAccuracy() {
		return verticalAccuracy;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	@Override
	public String getCity() {
		return city;
	}

	@Override
	public String getRegion() {
		return region;
	}

	@Override
	public String getCountry() {
		return country;
	}

	@Override
	public String getMailCode() {
		return mailCode;
	}

	@Override
	public JSONObject getJsonEncoding() {
		// This local shadows the connection field, so the field is read through getConnection(),
		// and the later put of "connection" stores this JSONObject.
		JSONObject connection = new JSONObject();
		// Each section has its own try block, so a JSONException in one section leaves the other
		// sections built. The failing section keeps the keys put before the throw.
		try {
			connection.put( "connectionType", nullify( getConnection() ) );
			connection.put( "deviceIPAddress", nullify( getIp() ) );
		} catch (JSONException e) {
			// Errors are only printed, and the method still goes on to return a result.
			e.printStackTrace();
		}
		
		JSONObject cellular = new JSONObject();
		try {
			// The cellular keys are read through the getters in the same order as the fields.
			cellular.put( "cid", nullify( getCid() ) );
			cellular.put( "lac", nullify( getLac() ) );
			cellular.put( "mcc", nullify( getMcc() ) );
			cellular.put( "mnc", nullify( getMnc() ) );
			cellular.put( "serviceProvider", nullify( getProvider() ) );
			cellular.put( "technology", nullify( getTechnology() ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject wifi = new JSONObject();
		try {
			// Wi-Fi identifiers are null until the callback sets them, so they encode as NULL.
			wifi.put( "bssid", nullify( getBssid() ) );
			wifi.put( "ssid", nullify( getSsid() ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject device = new JSONObject();
		try {
			device.put( "deviceManufacturer", nullify( getManufacturer() ) );
			device.put( "deviceModel", nullify( getModel() ) );
			device.put( "deviceOperatingSystem", nullify( getOs() ) );
			device.put( "deviceLanguage", nullify( getLanguage() ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject location = new JSONObject();
		try {
			// org.json rejects NaN and infinite doubles with a JSONException. A NaN latitude would
			// therefore skip every later location key, down to mailCode.
			location.put( "latitude", nullify( getLatitude() ) );
			location.put( "longitude", nullify( getLongitude() ) );
			location.put( "horizontalAccuracy", 
					nullify( getHorizontalAccuracy() ) );
			location.put( "altitude", nullify( getAltitude() ) );
			location.put( "verticalAccuracy", 
					nullify( getVerticalAccuracy() ) );
			// The address strings come after the numeric values, so they are lost when any
			// coordinate throws.
			location.put( "city", nullify( getCity() ) );
			location.put( "region", nullify( getRegion() ) );
			location.put( "country", nullify( getCountry() ) );
			location.put( "mailCode", nullify( getMailCode() ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// There are always five top-level keys, each holding a section object, even if that object
		// is empty. nullify returns a non-null JSONObject unchanged.
		JSONObject obj = new JSONObject();
		try {
			obj.put( "connection", nullify( connection) );
			obj.put( "cellular", nullify( cellular ) );
			obj.put( "wifi", nullify( wifi ) );
			obj.put( "device", nullify( device ) );
			obj.put( "location", nullify( location ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A new tree is built on every call and reflects the field values at the moment of the
		// call.
		return obj;
	}
}
