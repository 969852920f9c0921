package com.pritavex.utilities.deviceinformation;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.TUEncryption;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class TUDeviceInfo {

    /**
     * Return's the android advertising id.
     * @param context the {@link android.content.Context} of the calling application.
     * @return the AAID or null if it cannot be obtained.
     */
    public static String getAaid(Context context){return TUDevicePreferences.getAaid(context);}

    /**
    * Stores the AAID value.
    * @param aaid the value that needs to be set for the AAID.
    * @param context the {@link Context} of the application.
    */
    public static void setAaid(String aaid, Context context){TUDevicePreferences.setAaid(aaid, context);}

    /**
     * This method returns a semi-unique id for the device. The following are priority's in which a
     * device id is obtained.
     *
     *     1. Hashed WiFi MAC address of the device.
     *     2. Hashed device id from the telephony manager.
     *
     * @param context The context user for obtaining the device's id.
     *
     * @return The device's Id.
     */
    public static String getDeviceId(Context context)
    {
        // If the application is testing don't send a unique device id
        boolean isTestDevice = true;

        // These branches are empty on purpose: matching one of these product names leaves
        // isTestDevice true.
        if("google_sdk".equals(android.os.Build.PRODUCT)){
        } else if("sdk".equals(android.os.Build.PRODUCT)){
        } else if("sdk_x86".equals(android.os.Build.PRODUCT)){
        } else if("vbox86p".equals(android.os.Build.PRODUCT)){
        }
        else{
            isTestDevice = false;
        }

        if (isTestDevice)
        {
            // Every device with a matching product name gets this same fixed id.
            return "ANDROID_TEST_DEVICE";
        }

        // Get DeviceId
        String providedDeviceId;

        WifiManager wifiInfo = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The Wi-Fi MAC address takes priority, and the telephony device id is used only when no
        // MAC address is available. Either value is hashed before use.
        if(wifiInfo != null && wifiInfo.getConnectionInfo().getMacAddress() != null) {
            providedDeviceId = wifiInfo.getConnectionInfo().getMacAddress();
            providedDeviceId = TUEncryption.hashAString(providedDeviceId);
        }else if(telephonyManager != null && telephonyManager.getDeviceId() != null) {
            providedDeviceId = telephonyManager.getDeviceId();
            providedDeviceId = TUEncryption.hashAString(providedDeviceId);
        }
        else{
            // This text is also cut to 16 characters, giving "Cannot Get Uniqu". substring throws
            // if the id has fewer than 16 characters.
            providedDeviceId = "Cannot Get Unique Identifier";
        }
        //reduce the Id to 16 Characters
        providedDeviceId = providedDeviceId.substring(0, 16);

        return providedDeviceId;
    }

    /** Returns the android build number. */
    public static String getBuildNumber(){return Build.DISPLAY;}

    /**
     * This method returns the device's current locale in a two character ISO 639-1 language code.
     *
     * @return The language code of the default locale.
     */
    public static String getDeviceLanguage(){return Locale.getDefault().getLanguage();}

    /**
     * This method returns the Mac address associated with the specified network interface.
     *
     * @param interfaceName The name of the interface (e.g "wlan0").  If interface name is
     *                      {@code null}, it will use the first available interface.
     *
     * @return The device's current mac address.
     */
    public static String getDeviceMacAddress(String interfaceName)
    {
        // Returned when no interface matches, when the matching interface has no hardware address,
        // or when any exception occurs.
        String devMACAddress = "";
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // With a null name the first interface in the list is used. Names are compared
                // ignoring case.
                if (interfaceName != null && !nif.getName().equalsIgnoreCase(interfaceName))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                // The search stops here and does not try later interfaces.
                if (macBytes == null)
                    return devMACAddress;

                StringBuilder sb = new StringBuilder();
                for (byte aMac : macBytes) {
                    // Each byte becomes two uppercase hex digits followed by a colon, with
                    // negative bytes shown unsigned. For example, bytes 0x0A and 0xFF give
                    // "0A:FF:".
                    sb.append(String.format("%02X:", aMac));
                }
                // Drops the trailing colon. An empty address array yields an empty string.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        }
        catch (Exception e) {}

        return devMACAddress;
    }

    /** Returns the manufacturer of the device. */
    public static String getDeviceManufacturer() {return Build.MANUFACTURER;}

    /** Returns the model of the device. */
    public static String getDeviceModel() {return Build.MODEL;}

    /**
     * This method returns a summary version of the OS that is easily read and parsable. It will
     * contain the device operating system type and the android release of the device.
     *
     * @return A summary version of the OS.
     */
    public static String getDeviceOperatingSystem()
    {
        // For example "Android_4.4.2".
        return "Android" + "_" + android.os.Build.VERSION.RELEASE;
    }

    /** Retrieves android's http useragent */
    public static String getUserAgent() {return System.getProperty("http.agent");  }

    /**
     * This method returns the device WiFi mac address.
     * This function requires the 'android.permission.ACCESS_WIFI_STATE'
     * to properly obtain the WiFi mac address.
     *
     * @param context The context of the application.
     *
     * @return The WiFi Mac Address (empty if it cannot be obtained).
     */
    public static String getWifiMacAddress(Context context){
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
        }
        catch (Exception e){}

        return macAddress;
    }

    /** The TUDevices' preferences */
    private static class TUDevicePreferences {
        /**
         * The getter and the setter read and write this same preferences file.
         */
        private static String DEVICE_PREFERENCE_KEY = "com.pritavex.Prefs.DeviceInfoPreferences";

        /**
         * Return's the android advertising identifier.
         * @param context the {@link android.content.Context} of the calling application.
         * @return the AAID or null if it cannot be obtained.
         */
        private static String getAaid(Context context)
        {
            String stringResult = null;
            try {
                // Null when nothing is stored or when reading fails.
                stringResult = context.getSharedPreferences(DEVICE_PREFERENCE_KEY, Context.MODE_PRIVATE).getString("AppAAID",null);
            }
            catch (Exception e)
            {}
            return stringResult;
        }

        /**
         * Stores the AAID value in the preferences.
         * @param aaid the value that needs to be set for the AAID.
         * @param context the {@link Context} of the application.
         */
        private static void setAaid(String aaid, Context context)
        {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences(DEVICE_PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
                editor.putString("AppAAID", aaid);
                // commit writes synchronously. Any failure is ignored.
                editor.commit();
            }
            catch (Exception e)
            {}
        }
    }

}
