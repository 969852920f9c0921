package com.pritavex.utilities.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUSDKCallbacks;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.TU_PhoneStateListener;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that read Wi-Fi, cellular and network state; most int getters return
 * TUException.getDefaultErrorCode() when a value cannot be read, rather than throwing.
 */
public class TUConnectionInformation {

	// Names of the hidden SignalStrength methods looked up by reflection
	public static String getLteSignalStrength = "getLteSignalStrength";
	public static String getLteRsrp = "getLteRsrp";
	public static String getLteRsrq = "getLteRsrq";
	public static String getLteRssnr = "getLteRssnr";
	public static String getLteCqi = "getLteCqi";

	protected static String publicIpAddress = "0.0.0.0";

	// needed to simplify context passing for the async network query
	private static Context _context = null;

	/**
	 * Does nothing until updatePublicIpAddress has stored a context, because LocalBroadcastManager
	 * needs one.
	 */
	protected static void broadcastPublicIpAddress(boolean success, int TUpopulatorRequestID) {
		// Send a broadcast with the result of the asynchronous public IP address query
		if (_context != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(TUSDKCallbacks.getPublicIpAddress_Action());
			broadcastIntent.putExtra(TUSDKCallbacks.getPublicIpAddress_Extra(), success);
			broadcastIntent.putExtra(TUSDKCallbacks.getPopulator_RequestID_Extra(), TUpopulatorRequestID);
			LocalBroadcastManager.getInstance(_context).sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * @param _context
	 *            the Android context you are working in
	 * @return a constant from android.telephony.TelephonyManager; possible values:
	 *         0 | NETWORK_TYPE_UNKNOWN 1 | NETWORK_TYPE_GPRS 2 | NETWORK_TYPE_EDGE 3 | NETWORK_TYPE_UMTS 4 |
	 *         NETWORK_TYPE_CDMA 5 | NETWORK_TYPE_EVDO_0 6 | NETWORK_TYPE_EVDO_A 7 | NETWORK_TYPE_1xRTT 8 |
	 *         NETWORK_TYPE_HSDPA 9 | NETWORK_TYPE_HSUPA 10 | NETWORK_TYPE_HSPA 11 | NETWORK_TYPE_IDEN 12 |
	 *         NETWORK_TYPE_EVDO_B 13 | NETWORK_TYPE_LTE 14 | NETWORK_TYPE_EHRPD 15 | NETWORK_TYPE_HSPAP
	 */
	public static int getCellularConnectionType(Context _context) {
		int result = TUException.getDefaultErrorCode();
		// The subtype is returned only when mobile data is connected and Wi-Fi is not; with Wi-Fi
		// up this returns the default error code even if mobile is also connected.
		if (!isOnWifi(_context) && isOnMobile(_context)) {
			ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			result = activeNetwork.getSubtype();
		}
		return result;
	}

	/**
	 * This method retrieves the current connection state between mobile, Wi-Fi, mobile-roaming, and
	 * wifi-roaming
	 * 
	 * @param _Context
	 * @return The current connection state of the device
	 */
	public static TUConnectivityState getConnectivityState(Context _Context) {
		TUConnectivityState connectivityState;
		ConnectivityManager connectivityManager = (ConnectivityManager) _Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo;
		// An exception from the system service is treated the same as having no active network.
		try {
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e1) {
			return TUConnectivityState.None;
		}

		if (activeNetworkInfo == null) {
			connectivityState = TUConnectivityState.None;
		} else {
			boolean roaming = activeNetworkInfo.isRoaming();
			switch (activeNetworkInfo.getType()) {
			case (ConnectivityManager.TYPE_MOBILE):
				connectivityState = roaming ? TUConnectivityState.MobileRoaming : TUConnectivityState.Mobile;
				break;
			case ConnectivityManager.TYPE_WIFI:
				connectivityState = roaming ? TUConnectivityState.WifiRoaming : TUConnectivityState.Wifi;
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				connectivityState = roaming ? TUConnectivityState.MobileRoaming : TUConnectivityState.Mobile;
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				connectivityState = roaming ? TUConnectivityState.MobileRoaming : TUConnectivityState.Mobile;
				break;
			// TYPE_MOBILE_DUN		  Device connection over a <em>Dial-Up Networking</em> (DUN)
			// bearer.
			case ConnectivityManager.TYPE_MOBILE_DUN:
				connectivityState = roaming ? TUConnectivityState.MobileRoaming : TUConnectivityState.Mobile;
				break;
			// TYPE_HIPRI				Device connection over a High Priority bearer.
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				connectivityState = roaming ? TUConnectivityState.MobileRoaming : TUConnectivityState.Mobile;
				break;
			// TYPE_WIMAX				Device connection over a <em>Worldwide Interoperability for
			// Microwave Access</em> (WiMAX) bearer.
			case ConnectivityManager.TYPE_WIMAX:
				connectivityState = roaming ? TUConnectivityState.WifiRoaming : TUConnectivityState.Wifi;
				break;
			default:
				connectivityState = TUConnectivityState.None;
				break;
			}
		}

		return connectivityState;
	}

	/**
	 * 
	 * @param _context
	 * @param wifiManager
	 * @return the frequency of the Wi-Fi transmission that your device is connected to
	 */
	public static int getCurrentConnectedWifiFrequency(Context _context, WifiManager wifiManager) {
		if (isOnWifi(_context)) {
			// The frequency comes from matching the connected BSSID against the last scan results,
			// so an access point missing from that scan gives the default error code.
			List<ScanResult> scanResults = wifiManager.getScanResults();
			String macAddress = wifiManager.getConnectionInfo().getBSSID();
			for (ScanResult scan : scanResults) {
				if (scan.BSSID.equals(macAddress)) {
					return scan.frequency;
				}
			}
		}
		return TUException.getDefaultErrorCode();
	}

	/**
	 * Retrieves the BSSID of the AP the user is currently connected to. Returns an empty string if there is a problem
	 * obtaining the BSSID
	 * 
	 * @param _context the context to get SystemService from
	 * @return the network service id of the wifi access point the phone is currently connected to
	 */
	public static String getDeviceBssid(Context _context) {
		String _BSSID = "";
		if (isOnWifi(_context)) {
			WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			_BSSID = wifiManager.getConnectionInfo().getBSSID();
		}
		// A null BSSID is mapped to "", so callers never receive null.
		return (_BSSID == null) ? "" : _BSSID;
	}

	/**
	 * Retrieves the cell ID of the current cell tower you are connected to.
	 * 
	 * @param _context
	 * @return the cell ID retrieved, if unable to retrieve returns appropriate error code.
	 */
	public static int getDeviceCellId(Context _context) {
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// -1 marks "not found" until the end, where it becomes the default error code so callers
		// see a single failure value; any other cell location type also ends there.
		int cellID = -1;
		if (TUUtilityFunctions.checkLocationAvailability(_context)) {
			CellLocation cellLocation = telephonyManager.getCellLocation();
			if (cellLocation != null) {
				if (cellLocation instanceof CdmaCellLocation) {
					cellID = ((CdmaCellLocation) cellLocation).getBaseStationId();
				} else if (cellLocation instanceof GsmCellLocation) {
					cellID = ((GsmCellLocation) cellLocation).getCid();
				}
			}
			// A CDMA base station ID or a GSM CID of -1 is also reported as the default error
			// code.
			if (cellID == -1) {
				cellID = TUException.getDefaultErrorCode();
			}
		} else {
			cellID = TUException.getDefaultErrorCode();
		}

		return cellID;
	}

	/**
	 * Retrieves the Location Area Code (LAC) of the current location you are at.
	 * 
	 * @param _context
	 * @return the LAC retrieved, if unable to retrieve LAC returns an appropriate error code.
	 */
	public static int getDeviceLac(Context _context) {
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// As in getDeviceCellId: CDMA gives the network ID, GSM the LAC, and -1 becomes the
		// default error code.
		int LAC = -1;
		if (TUUtilityFunctions.checkLocationAvailability(_context)) {
			CellLocation cellLocation = telephonyManager.getCellLocation();
			if (cellLocation != null) {
				if (cellLocation instanceof CdmaCellLocation) {
					LAC = ((CdmaCellLocation) cellLocation).getNetworkId();
				} else if (cellLocation instanceof GsmCellLocation) {
					LAC = ((GsmCellLocation) cellLocation).getLac();
				}
			}
			if (LAC == -1) {
				LAC = TUException.getDefaultErrorCode();
			}
		} else {
			LAC = TUException.getDefaultErrorCode();
		}

		return LAC;
	}

	/**
	 * Retrieves the MCC and MNC codes of the network operator, falling back to the codes from the device
	 * configuration
	 * 
	 * @param _Context
	 * @return the MCC [0] and MNC [1] codes for the device
	 */
	public static int[] getDeviceMCCandMNC(Context _Context) {
		int[] MCCandMNC = { TUException.getDefaultErrorCode(), TUException.getDefaultErrorCode() };
		// Configuration values of 0 mean unset, so they are only used when both are non-zero in
		// the branches below.
		int mcc = _Context.getResources().getConfiguration().mcc;
		int mnc = _Context.getResources().getConfiguration().mnc;

		try {
			TelephonyManager telephonyManager = (TelephonyManager) _Context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();
			if (networkOperator == null || networkOperator.isEmpty()) {
				if (mcc != 0 && mnc != 0) {
					MCCandMNC[0] = mcc;
					MCCandMNC[1] = mnc;
				}

			} else {
				// On CDMA phones the network operator string is ignored and only the configuration
				// values are used.
				int phoneType = telephonyManager.getPhoneType();
				if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
					// we aren't operating on a GSM network
					// return cached MCC/MNC
					if (mcc != 0 && mnc != 0) {
						MCCandMNC[0] = mcc;
						MCCandMNC[1] = mnc;
					}
				} else {
					// not returning cached MCC/MNC
					MCCandMNC[0] = Integer.parseInt(networkOperator.substring(0, 3));
					MCCandMNC[1] = Integer.parseInt(networkOperator.substring(3));
					// for some edge cases were we have to go on the cached MCC/MNC info
					if (MCCandMNC[0] == 0 || MCCandMNC[1] == 0) {
						MCCandMNC[0] = mcc;
						MCCandMNC[1] = mnc;
					}
				}
			}
		} catch (Exception e) {
			// Any exception discards partial results and returns two default error codes.
			return new int[] { TUException.getDefaultErrorCode(), TUException.getDefaultErrorCode() };
		}
		return MCCandMNC;
	}

	/**
	 * looks in the _context to determine if the wifi or cellular is connected
	 * then grab the correct RSSI (WifiInfo.getRssi for wifi, the registered cell's signal strength
	 * or the values from SignalStrength for cellular)
	 * @return the default error code on failure or dBm (should be negative) on success
	 */
	public static int getDeviceRssi(Context _context) {
		// Wi-Fi takes precedence; the cellular path runs only when Wi-Fi is not connected.
		int RSSI = TUException.getDefaultErrorCode();

		try {

			if (isOnWifi(_context)) {
				WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				RSSI = wifiInfo.getRssi();
			} else if (isOnMobile(_context)) {
				SignalStrength cellularSignalStrength = TU_PhoneStateListener.getCellularSignalStrength();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// getAllCellInfo is only available from API 17

					TelephonyManager telephonyManager = (TelephonyManager) _context
							.getSystemService(Context.TELEPHONY_SERVICE);
					List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
					// getAllCellInfo may return null; in that case the value comes from the
					// SignalStrength captured by TU_PhoneStateListener.
					if (cellInfos == null) {
						// try the RSSI from signal strengths
						// TODO: they really aren't formatted the same way though
						if (isOnLTE(_context)) {
							return getLTESignalStrength(cellularSignalStrength, null);
						} else {
							return getRSSIfromSignalStrength(cellularSignalStrength);
						}
					} else {
						// good we have some cell info
						for (CellInfo cellInfo : cellInfos) {
							if (cellInfo.isRegistered()) {
								// TODO: RSRP should be logged as well to corroborate the RSSI
								if (cellInfo instanceof CellInfoGsm) {
									CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
									CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
									if (RSSI == TUException.getDefaultErrorCode()) {// RSSI should always be negative
										RSSI = cellSignalStrengthGsm.getDbm();
									}
								} else if (cellInfo instanceof CellInfoCdma) {
									CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
									CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma
											.getCellSignalStrength();
									if (RSSI == TUException.getDefaultErrorCode()) {// RSSI should always be negative
										RSSI = cellSignalStrengthCdma.getCdmaDbm();
									}
								} else if (cellInfo instanceof CellInfoLte) {
									CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
									CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
									RSSI = getLTESignalStrength(cellularSignalStrength, cellSignalStrengthLte);
									// If the ASU-derived LTE value is unavailable or non-negative,
									// the platform's own dBm reading is used instead.
									if (RSSI == TUException.getDefaultErrorCode() || RSSI >= 0) {
										RSSI = cellSignalStrengthLte.getDbm();
									}
								} else {
									throw new Exception("Unknown type of cell signal!");
								}
							}
						}
					}

				} else if (isOnLTE(_context)) {
					RSSI = getLTESignalStrength(cellularSignalStrength, null);
				} else {
					RSSI = getRSSIfromSignalStrength(cellularSignalStrength);
				}

			}

		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
		// Valid dBm readings are negative, so positive results become the default error code; 0
		// still passes through.
		if (RSSI > 0) {// RSSI should always be negative
			RSSI = TUException.getDefaultErrorCode();
		}
		return RSSI;

	}

	/**
	 * Uses the TelephonyManager to retrieve the current network operator name. If that is not available (or the
	 * phone is CDMA) and the SIM card is ready, the SIM operator name is used instead
	 * 
	 * @param _context
	 * @return service provider name, empty string if unavailable
	 */
	public static String getDeviceServiceProvider(Context _context) {
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String serviceProvider = null;

		// CDMA phones skip the network operator name and use only the SIM operator name.
		if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			serviceProvider = telephonyManager.getNetworkOperatorName();
		}

		// The SIM operator name is read only when the SIM is ready.
		if ((serviceProvider == null || serviceProvider.equalsIgnoreCase("")) && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			serviceProvider = telephonyManager.getSimOperatorName();
		}

		if (serviceProvider == null) {
			serviceProvider = "";
		}

		return serviceProvider;
	}

	/**
	 * Retrieves the service set identifier (SSID) of the Wi-Fi connection.
	 * 
	 * @param _context
	 * @return service set identifier (SSID) of the Wi-Fi connection
	 */
	public static String getDeviceSsid(Context _context) {
		String _SSID = "";
		if (isOnWifi(_context)) {
			WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			_SSID = wifiManager.getConnectionInfo().getSSID();
			// SSID may be given as a quoted string: strip first and last character if there are quotes.
			if (_SSID != null && _SSID.startsWith("\"")) {
				_SSID = _SSID.substring(1, _SSID.length() - 1);
			}
		}
		return (_SSID == null) ? "" : _SSID;
	}

	/**
	 * Retrieves the type allocation code (TAC) of the device phone-model
	 * 
	 * @param _Context
	 * @return the TAC, empty string if the device ID is unavailable
	 */
	public static String getDeviceTac(Context _Context) {
		TelephonyManager telephonyManager = (TelephonyManager) _Context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId == null) {
			return "";
		}
		// The device ID must have at least 7 characters, or substring throws.
		String TAC = deviceId.substring(0, 7);
		return TAC;
	}

	/**
	 * gets the device IPV6 or IPV4 address depending on the boolean flag bUseIPv4
	 * 
	 * @param bUseIPv4 (true for IPV4, false for IPV6
	 * @return ("0.0.0.0" on failure)
	 */
	public static String getIpAddress(boolean bUseIPv4) {
		String ipAddress;
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				List<InetAddress> networkAddrs = Collections.list(networkInterface.getInetAddresses());
				for (InetAddress networkAddr : networkAddrs) {
					if (!networkAddr.isLoopbackAddress()) {
						// Upper-casing affects IPv6 hex digits: "fe80::1%wlan0" becomes
						// "FE80::1%WLAN0" and then "FE80::1" after the zone is dropped.
						String networkAddrStripped = networkAddr.getHostAddress().toUpperCase();
						boolean isIpv4 = networkAddr instanceof Inet4Address;
						if (bUseIPv4) {
							if (isIpv4) {
								return networkAddrStripped;
							}
						} else {
							if (!isIpv4) {
								// drop the zone index suffix
								int idx = networkAddrStripped.indexOf('%');
								return idx < 0 ? networkAddrStripped : networkAddrStripped.substring(0, idx);
							}
						}
					}
				}
			}
			ipAddress = "0.0.0.0";
		} catch (Exception e) {
			ipAddress = "0.0.0.0";
		}
		return ipAddress;
	}

	public static int getLTECQI(SignalStrength signalStrength, CellSignalStrengthLte cellSignalStrengthLte) {
		try {
			HashMap<String, Integer> values = getLTEComponentsFromSignalStrengths(signalStrength, cellSignalStrengthLte);
			int cqi = values.get("cqi");
			// Both Integer.MAX_VALUE and -1 mean no CQI. A missing key or a null map fails on
			// unboxing and is caught, giving the default error code.
			return ((cqi == Integer.MAX_VALUE || cqi == -1) ? TUException.getDefaultErrorCode() : cqi);
		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
	}

	/**
	 * Invokes each public SignalStrength method whose name matches one of the constants and stores
	 * its result under that method name. Methods absent on the device are simply missing from the
	 * map. Returns null when no SignalStrength has been captured yet or a reflection call fails.
	 */
	public static HashMap<String, Integer> getLTEComponentsFromReflection(Context _context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		HashMap<String, Integer> rtnInts = null;
		// Invoke some of the SignalStrength public instance methods that are not available in the documentation.
		SignalStrength cellularSignalStrength = TU_PhoneStateListener.getCellularSignalStrength();
		if (cellularSignalStrength != null) {
			try {
				rtnInts = new HashMap<String, Integer>();
				Method[] allMethods = SignalStrength.class.getMethods();
				for (Method method : allMethods) {
					if (method.getName().equals(getLteSignalStrength) || method.getName().equals(getLteRsrp)
							|| method.getName().equals(getLteRsrq) || method.getName().equals(getLteRssnr)
							|| method.getName().equals(getLteCqi)) {
						Integer intRtn = (Integer) method.invoke(TU_PhoneStateListener.getCellularSignalStrength());
						rtnInts.put(method.getName(), intRtn);
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				// On failure the whole map is dropped rather than returned with partial entries.
				rtnInts = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				rtnInts = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				rtnInts = null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				rtnInts = null;
			}
		}

		return rtnInts;
	}

	public static HashMap<String, Integer> getLTEComponentsFromSignalStrengths(SignalStrength signalStrength,
			CellSignalStrengthLte cellSignalStrengthLte) {
		HashMap<String, Integer> values = null;
		// CellSignalStrengthLte takes precedence over SignalStrength. If both are null the result
		// is null, and the LTE getters turn that into the default error code.
		if (cellSignalStrengthLte != null) {
			// the values are parsed from the toString of cellSignalStrengthLte
			// the strings look like this:
			// CellSignalStrengthLte: ss=25 rsrp=-113 rsrq=100 rssnr=-28 cqi=8 ta=0
			values = parseStringForSignalInformation(cellSignalStrengthLte.toString(), true);
		} else if (signalStrength != null) {
			values = parseStringForSignalInformation(signalStrength.toString(), false);
		}
		return values;
	}
	
	public static int getLTERSRP(SignalStrength signalStrength, CellSignalStrengthLte cellSignalStrengthLte) {
		try {
			HashMap<String, Integer> values = getLTEComponentsFromSignalStrengths(signalStrength, cellSignalStrengthLte);
			int rsrp = values.get("rsrp");
			// Integer.MAX_VALUE is the platform's "unavailable" value, so it is reported as the
			// default error code.
			return ((rsrp == Integer.MAX_VALUE) ? TUException.getDefaultErrorCode() : rsrp);
		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
	}

	public static int getLTERSRQ(SignalStrength signalStrength, CellSignalStrengthLte cellSignalStrengthLte) {
		try {
			HashMap<String, Integer> values = getLTEComponentsFromSignalStrengths(signalStrength, cellSignalStrengthLte);
			int rsrq = values.get("rsrq");
			return ((rsrq == Integer.MAX_VALUE) ? TUException.getDefaultErrorCode() : rsrq);
		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
	}

	public static int getLTERSSNR(SignalStrength signalStrength, CellSignalStrengthLte cellSignalStrengthLte) {
		try {
			HashMap<String, Integer> values = getLTEComponentsFromSignalStrengths(signalStrength, cellSignalStrengthLte);
			int rssnr = values.get("rssnr");
			return ((rssnr == Integer.MAX_VALUE) ? TUException.getDefaultErrorCode() : rssnr);
		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
	}

	public static CellSignalStrengthLte getLTESignal(Context appContext) {
		try {
			if (isOnLTE(appContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				TelephonyManager telephonyManager = (TelephonyManager) appContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {

					List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
					// Returns the first LTE entry, whether or not it is registered. A null list
					// throws here, and the catch makes the method return null.
					for (CellInfo cellInfo : cellInfos) {
						if (cellInfo instanceof CellInfoLte) {
							CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
							return cellInfoLte.getCellSignalStrength();
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static int getLTESignalStrength(SignalStrength signalStrength,
			CellSignalStrengthLte cellSignalStrengthLte) {
		int signStrVal = TUException.getDefaultErrorCode();
		try {
			HashMap<String, Integer> values = getLTEComponentsFromSignalStrengths(signalStrength,
					cellSignalStrengthLte);
			int ss = values.get("ss");
			// ss is in ASU and converted with dBm = -113 + 2 * ASU, e.g. 25 gives -63 dBm; 99
			// means unknown.
			signStrVal = ss != 99 ? -113 + 2 * ss : TUException.getDefaultErrorCode();
		} catch (Exception e) {

		}
		return signStrVal;
	}

	public static int getLTETA(SignalStrength signalStrength, CellSignalStrengthLte cellSignalStrengthLte) {
		try {
			HashMap<String, Integer> values = getLTEComponentsFromSignalStrengths(signalStrength, cellSignalStrengthLte);
			int ta = values.get("ta");
			return ((ta == Integer.MAX_VALUE) ? TUException.getDefaultErrorCode() : ta);
		} catch (Exception e) {
			return TUException.getDefaultErrorCode();
		}
	}

	/**
	 * Retrieves the cellular technology your device is operation on. Some call this a "Mobile Generation" such as 2G, 3G
	 * and so on
	 * 
	 * @param _context
	 * @return technology your device is operating on
	 */
	public static TUConnectionTechnology getMobileTechnology(Context _context) {
		// TODO: this has to do with cellular subType, not the actual connection type
		TUConnectionTechnology networkTypeName;
		TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		// Network types without a case below map to UNKNOWN.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkTypeName = TUConnectionTechnology.XRTT;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkTypeName = TUConnectionTechnology.CDMA;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkTypeName = TUConnectionTechnology.EDGE;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkTypeName = TUConnectionTechnology.GPRS;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkTypeName = TUConnectionTechnology.EHRPD;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkTypeName = TUConnectionTechnology.EVDO0;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkTypeName = TUConnectionTechnology.EVDOA;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkTypeName = TUConnectionTechnology.EVDOB;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkTypeName = TUConnectionTechnology.HSPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkTypeName = TUConnectionTechnology.HSDPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkTypeName = TUConnectionTechnology.HSPAP;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkTypeName = TUConnectionTechnology.HSUPA;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkTypeName = TUConnectionTechnology.IDEN;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkTypeName = TUConnectionTechnology.LTE;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkTypeName = TUConnectionTechnology.UMTS;
			break;
		default:
			networkTypeName = TUConnectionTechnology.UNKNOWN;
			break;
		}
		return networkTypeName;
	}

	/**
	 * 
	 * @return a IPV4 address
	 */
	public static String getPublicIpAddress() {
		return publicIpAddress;
	}

	private static int getRSSIfromSignalStrength(SignalStrength signalStrength) {
		int RSSI = TUException.getDefaultErrorCode();
		if (signalStrength != null) {
			// GSM strength is in ASU, where 99 means unknown; the formula below maps e.g. ASU 20
			// to -73 dBm. CDMA and EVDO readings are already in dBm, -120 meaning unknown.
			if (signalStrength.getGsmSignalStrength() != 99 && signalStrength.isGsm()) {
				RSSI = -113 + 2 * signalStrength.getGsmSignalStrength();
			} else if (signalStrength.getCdmaDbm() != -120) {
				RSSI = signalStrength.getCdmaDbm();
			} else if (signalStrength.getEvdoDbm() != -120) {
				RSSI = signalStrength.getEvdoDbm();
			}
		}
		return RSSI;
	}

	/**
	 * discovers if the device is in airplane mode
	 * 
	 * @param _context
	 * @return true if in airplane mode, false otherwise
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isAirplaneModeOn(Context _context) {
		boolean airPlaneIsOn;
		// The airplane mode setting moved from Settings.System to Settings.Global at API 17; a
		// missing setting defaults to off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			airPlaneIsOn = android.provider.Settings.System.getInt(_context.getContentResolver(),
					android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			// System deprecated from API 17
			airPlaneIsOn = android.provider.Settings.Global.getInt(_context.getContentResolver(),
					android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return airPlaneIsOn;
	}
	
	public static boolean isOnLTE(Context _context) {
		// Checks the subtype of the active network, which needs API 11 or later.
		if (isOnMobile(_context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			int subtype = activeNetwork.getSubtype();
			if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if your current internet connection is currently cellular network dependent
	 * 
	 * @return (true) if you are on a cellular network
	 */
	public static boolean isOnMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile network entry reports false instead of failing.
		return activeNetwork != null ? activeNetwork.isConnected() : false;
	}

	/**
	 * Checks if your current internet connection is activated to a Wi-Fi access point
	 * 
	 * @param context application context
	 * @return (true) if you are on Wi-Fi
	 */
	public static boolean isOnWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without a Wi-Fi network entry reports false instead of failing.
		return mWifi != null ? mWifi.isConnected() : false;
	}

	public static HashMap<String, Integer> parseStringForSignalInformation(String signalString, Boolean isLTE) {
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		// LTE text is split into key=value tokens, e.g. "ss=25 rsrp=-113" gives {ss=25,
		// rsrp=-113}. A value that is not an integer, or a token without '=', is stored as the
		// default error code. If the prefix is missing, indexing [1] throws to the caller.
		if (isLTE) {
			// the strings look like this:
			//
			// CellSignalStrengthLte: ss=25 rsrp=-113 rsrq=100 rssnr=-28 cqi=8 ta=0
			String meaningfulString = signalString.split("CellSignalStrengthLte: ")[1];
			String[] vals = meaningfulString.split(" ");
			for (int i = 0; i < vals.length; i++) {
				String[] parsed = vals[i].split("=");
				int value;
				try {
					value = Integer.parseInt(parsed[1]);
				} catch (Exception e) {
					value = TUException.getDefaultErrorCode();
				}
				values.put(parsed[0], value);
			}
		} else {
			// Values are read from fixed positions 8 to 12 of the space-separated SignalStrength
			// text, so this depends on that text's layout. Missing or non-numeric entries become
			// the default error code.
			String[] parts = signalString.split(" ");
			// indices of the LTE values in the space separated SignalStrength string
			int ss = 8;
			int rsrp = 8 + 1;
			int rsrq = 8 + 2;
			int rssnr = 8 + 3;
			int cqi = 8 + 4;
			String[] tokens = new String[6];
			tokens[0] = "ss";
			tokens[1] = "rsrp";
			tokens[2] = "rsrq";
			tokens[3] = "rssnr";
			tokens[4] = "cqi";
			tokens[5] = "ta";
			// The array first holds the token positions, and each entry is then overwritten with
			// the value parsed from that position.
			int[] vals = new int[5];
			vals[0] = ss;
			vals[1] = rsrp;
			vals[2] = rsrq;
			vals[3] = rssnr;
			vals[4] = cqi;
			for (int i = 0; i < vals.length; i++) {
				try {
					vals[i] = Integer.valueOf(parts[vals[i]]);
				} catch (Exception e) {
					vals[i] = TUException.getDefaultErrorCode();
				}
				values.put(tokens[i], vals[i]);
			}
			// the timing advance is not part of this string
			values.put(tokens[5], TUException.getDefaultErrorCode());
		}
		return values;
	}

	/**
	 * Queues a report of the device's connection details.
	 * 
	 * @param _Context
	 */
	public static void reportConnectionDetails(Context _Context) {

		// Queue the report if connection change reporting is enabled.
		if (TUUpdaterFactory.getATuUpdater(_Context).getLatestOnConnectionChangeReporting()) {
			// BSSID and SSID are captured when the report is queued, not when it is sent.
			TUConnectionDetailsReporter reporter = new TUConnectionDetailsReporter(getDeviceBssid(_Context),
					getDeviceSsid(_Context), _Context);
			TUNetworkQueue_Controller.addToEndOfQueue(reporter, TUNetworkQueue_Controller.ConnectionDetailsReporterTag);
		}
	}

	/**
	 * Queues an instance of TUConnectionIPReceiver to retrieve the device's public IP address.
	 * 
	 * @param _Context the application context
	 * @param TUpopulatorRequestID the request ID
	 */
	public static void updatePublicIpAddress(Context _Context, int TUpopulatorRequestID) {

		// The context is stored statically so that broadcastPublicIpAddress can send the result
		// later from the queued task; it must be set before queueing.
		_context = _Context;

		// Queue up a new public IP address retrieving task if IP checking is enabled
		if (TUUpdaterFactory.getATuUpdater(_Context).getLatestCheckIPFlag()) {
			TUConnectionIPReceiver connectionIPReciever = new TUConnectionIPReceiver(TUpopulatorRequestID, _Context);
			TUNetworkQueue_Controller.addToEndOfQueue(connectionIPReciever, TUNetworkQueue_Controller.RetrieveIPTag);
		} else {
			// When checking is disabled, the cached address is reset and failure is broadcast at
			// once with the same request ID.
			publicIpAddress = "0.0.0.0";
			broadcastPublicIpAddress(false, TUpopulatorRequestID);
		}
	}
}
