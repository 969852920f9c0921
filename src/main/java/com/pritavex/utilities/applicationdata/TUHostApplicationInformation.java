/*
 * Reports the host app's package name, version string and label. The package name is cached in
 * static fields that start at a default code string from TUException. getHostApplicationObject
 * combines these values into a TUApplicationObject whose uid and byte counts are all zero.
 */
package com.pritavex.utilities.applicationdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritavex.utilities.TUException;

public class TUHostApplicationInformation {
    /**
     * Serves as the "not yet known" marker; the getters compare against it to decide whether to
     * read from the Context.
     */
    protected static String defaultString = String.valueOf(TUException.getDefaultTestNotPerformedCode());

    private static String appPackageName = defaultString;
    private static String appVersionBuild = defaultString;

    private static String getAppPackageFromContext(Context c){
        // Storing into the static field means later getAppPackageName calls return the cached name
        // without touching the Context.
        appPackageName = c.getPackageName();
        if(appPackageName == null || appPackageName == "")
            appPackageName = defaultString;
        return appPackageName;
    }

    public static String getAppPackageName(Context c){
        if(appPackageName.equals(defaultString))
            return TUHostApplicationInformation.getAppPackageFromContext(c);
        return appPackageName;
    }

    public static String getAppVersionBuild(Context c){
        // appVersionBuild changes only through setAppVersionBuild, so until that is called every
        // call queries PackageManager again.
        if(appVersionBuild.equals(defaultString))
            return getAppVersionBuildFromContext(c);
        return appVersionBuild;
    }

    private static String getAppVersionBuildFromContext(Context context){
        String version;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Produces versionName followed by versionCode in brackets, for example "2.1(42)".
            version = pInfo.versionName + "(" + String.valueOf(pInfo.versionCode) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            version = defaultString;
        }
        return version;
    }

    protected static void setAppPackageName(String packageName) {
        TUHostApplicationInformation.appPackageName = packageName;
    }

    protected static void setAppVersionBuild(String packageVersion) {
        TUHostApplicationInformation.appVersionBuild = packageVersion;
    }

    /**
     * Helper method. Returns "Unknown" if the application info cannot be found.
     * @return Android Application Name String
     */
    protected String getAppLabel(Context context){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields the label "Unknown" instead of an exception.
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
    }

    /**
     * @return  TUApplicationObject created from Host Application
     */
    public TUApplicationObject getHostApplicationObject(Context context){
        // Reads the version directly from PackageManager, bypassing the cached field. The
        // six-argument constructor sets zero baselines and zero deltas.
        return new TUApplicationObject(getAppLabel(context), getAppPackageName(context), getAppVersionBuildFromContext(context),0,0,0);
    }
}
