/*
 * Measures per-app network traffic by reading each app's cumulative UID byte counters through
 * TrafficStats and storing one TUApplicationObject per package or process name in a shared static
 * map. The first time a key is seen, its current counters become the baseline. Later scans record
 * how many bytes were sent and received since that baseline. getProcessedApplicationDataUsageList
 * scans the installed applications, sorts the entries by combined delta, drops entries with no
 * traffic and trims the list to the requested count. resetActivityTracking empties the map, so the
 * next scan sets fresh baselines.
 */
package com.pritavex.utilities.applicationdata;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.pritavex.utilities.TUUtilityFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TUApplicationDataUsage {
    public static final int numberOfApplicationsToTrack = 10;

    /**
     * Shared by every scan method and kept across calls until resetActivityTracking. Keys are
     * package or process names, and every value is a TUApplicationObject, which sortByValues
     * relies on when it casts.
     */
    private static HashMap<String, Object> ActivityMap = new HashMap<String, Object>();

    /**
     * Each call rescans and returns the live map itself. The first call only sets baselines, so
     * every delta is 0, and a later call is needed before any traffic shows up.
     */
    public static HashMap<String, Object> getActivityInformation(Context context) {
        processInstalledApplications(context);
        return ActivityMap;
    }

    @Deprecated
    public static HashMap<String, Object> getActivityInformation_OLD(Context context) {
        final int sdk_version_code = android.os.Build.VERSION.SDK_INT;

        // On M and above this records the own app plus running services; on older releases it
        // walks the running app processes instead.
        if  ( sdk_version_code >= Build.VERSION_CODES.M ) {
            processSelf(context);
            processServices(context);
        }
        else{
            processProcesses(context);
        }
        return ActivityMap;
    }

    protected static HashMap<String, Object> getActivityMap() {
        return ActivityMap;
    }

    public static List<TUApplicationObject> getProcessedApplicationDataUsageList(Context context, int numberOfApplications){
        // Scans first, then sorts and limits, so each call also moves every tracked app's delta
        // forward.
        return getSortedLimitedList(getActivityInformation(context), numberOfApplications);
    }

    public static List<TUApplicationObject> getSortedLimitedList(HashMap<String, Object> activity_stats, int numberOfApplications){
        return getTopApplicationsByUsage(sortByValues(activity_stats), numberOfApplications);
    }

    /** @return sorted list, customized by the user / developer to be limited to the number TOP applications */
    private static List<TUApplicationObject> getTopApplicationsByUsage(List<TUApplicationObject> sorted_list, int numberOfApplications){
        // A value of -1 selects the default of 10. For example, 25 active apps with -1 yields 10,
        // and 3 active apps with a request of 10 yields 3.
        if(numberOfApplications == -1){
            numberOfApplications = TUApplicationDataUsage.numberOfApplicationsToTrack;
        }

        if(sorted_list.size() < numberOfApplications){
            numberOfApplications = sorted_list.size();
        }
        // Returns a view over the fresh ArrayList built by sortByValues, so it shares nothing with
        // ActivityMap's entries list.
        sorted_list = sorted_list.subList(0, numberOfApplications);

        return sorted_list;
    }

    protected static HashMap<String, Object> processInstalledApplications(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            final List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

            for(ApplicationInfo appInfo: installedApps){
                // The inner catch skips only the app that failed. The outer catch covers the
                // package listing itself, in which case the map is returned unchanged.
                try{
                    String label = appInfo.loadLabel(pm).toString();
                    int uid = appInfo.uid;
                    // These are cumulative totals for the UID, and apps that share a UID report
                    // identical totals.
                    long txBytes = TrafficStats.getUidTxBytes(uid);
                    long rxBytes = TrafficStats.getUidRxBytes(uid);
                    String packageName = appInfo.packageName;
                    if(packageName != null){
                        Object existing_obj = ActivityMap.get(packageName);
                        // Example: a baseline rx of 1000 followed by a reading of 1500 gives a
                        // download delta of 500.
                        if(existing_obj == null){
                            // create instance
                            TUApplicationObject tu = new TUApplicationObject(label, packageName, uid, txBytes, rxBytes);
                            ActivityMap.put(packageName, tu);
                        }
                        else{
                            // update values
                            ((TUApplicationObject)existing_obj).updateUploadBytesDelta(txBytes);
                            ((TUApplicationObject)existing_obj).updateDownloadBytesDelta(rxBytes);
                        }
                    }
                }
                catch(Exception e){ }
            }
        }
        catch(Exception e){ }
        return ActivityMap;
    }

    public static void processProcesses(Context context){
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // May be null, hence the check below; if it is, nothing is recorded.
        final List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

        if(procList != null){
            String processName;
            int uid;
            long txBytes;
            long rxBytes;
            PackageManager pm = context.getPackageManager();

            for(ActivityManager.RunningAppProcessInfo procTask: procList) {
                processName = procTask.processName;
                String label = "";
                try{
                    try{
                        // The process name is tried as a package name. When no such package exists
                        // the label stays empty, but the entry is still recorded under the process
                        // name.
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(processName, PackageManager.GET_META_DATA);
                        label = pm.getApplicationLabel(applicationInfo).toString();
                    }
                    catch (PackageManager.NameNotFoundException e1) { }
                    if(label == null){
                        label = "";
                    }

                    uid = procTask.uid;
                    txBytes = TrafficStats.getUidTxBytes(uid);
                    rxBytes = TrafficStats.getUidRxBytes(uid);

                    // Keyed by process name, so it shares an entry with the other scans only when
                    // a process name equals a package name.
                    Object existing_obj = ActivityMap.get(processName);
                    if (existing_obj == null) {
                        // create instance
                        TUApplicationObject tu = new TUApplicationObject(label, processName, uid, txBytes, rxBytes);
                        ActivityMap.put(processName, tu);
                    } else {
                        // update values
                        ((TUApplicationObject) existing_obj).updateUploadBytesDelta(txBytes);
                        ((TUApplicationObject) existing_obj).updateDownloadBytesDelta(rxBytes);
                    }
                }
                catch(Exception err){
                    err.printStackTrace();
                }
            }
        }
    }

    public static void processSelf(Context context){
        // Uses the process name as the label and keys the entry by package name, the same key
        // processInstalledApplications uses.
        ApplicationInfo ai = TUUtilityFunctions.getPackageInformation(context);
        int uid = ai.uid;
        String label = ai.processName;
        String packageName = ai.packageName;

        long txBytes = TrafficStats.getUidTxBytes(uid);
        long rxBytes = TrafficStats.getUidRxBytes(uid);

        Object existing_obj = ActivityMap.get(packageName);
        if (existing_obj == null) {
            // create instance
            TUApplicationObject tu = new TUApplicationObject(label, packageName, uid, txBytes, rxBytes);
            ActivityMap.put(packageName, tu);
        } else {
            // update values
            ((TUApplicationObject) existing_obj).updateUploadBytesDelta(txBytes);
            ((TUApplicationObject) existing_obj).updateDownloadBytesDelta(rxBytes);
        }
    }

    public static void processServices(Context context){
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service. Several services in one process map to
        // one key, so the first creates the entry and the rest update it within the same pass.
        final List<ActivityManager.RunningServiceInfo> procList = manager.getRunningServices(Integer.MAX_VALUE);

        if(procList != null){
            String processName;
            int uid;
            long txBytes;
            long rxBytes;
            PackageManager pm = context.getPackageManager();

            for(ActivityManager.RunningServiceInfo procTask: procList) {
                processName = procTask.process;

                String label = "";
                try {
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(procTask.process, 0 );
                        label = applicationInfo.loadLabel(pm).toString();
                    }
                    catch (PackageManager.NameNotFoundException e1) { }

                    if(label == null){
                        label = "";
                    }

                    uid = procTask.uid;
                    processName = procTask.process;

                    txBytes = TrafficStats.getUidTxBytes(uid);
                    rxBytes = TrafficStats.getUidRxBytes(uid);

                    Object existing_obj = ActivityMap.get(processName);
                    if (existing_obj == null) {
                        // create instance
                        TUApplicationObject tu = new TUApplicationObject(label, processName, uid, txBytes, rxBytes);
                        ActivityMap.put(processName, tu);
                    } else {
                        // update values
                        ((TUApplicationObject) existing_obj).updateUploadBytesDelta(txBytes);
                        ((TUApplicationObject) existing_obj).updateDownloadBytesDelta(rxBytes);
                    }
                }
                catch(Exception err){
                    err.printStackTrace();
                }
            }
        }
    }

    public static void resetActivityTracking() {
        // Dropping every entry means the next scan stores current counters as new baselines with
        // zero deltas.
        ActivityMap.clear();
    }

    /** @return sorted output based on most active (rx + tx) application **/
    private static synchronized List<TUApplicationObject> sortByValues(HashMap<String, Object> map){
        List<Map.Entry<String, Object>> entries = new LinkedList<Map.Entry<String, Object>>();

        // strip out nulls
        for (Map.Entry<String, Object> entry: map.entrySet()) {
            if( entry != null)
                entries.add(entry);
        }

        // sort based on sum of download / upload bytes
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> lhs, Map.Entry<String, Object> rhs) {
                // The ranking key is download delta plus upload delta. Example: A with 300 + 200 =
                // 500 sorts ahead of B with 100.
                TUApplicationObject cnl = (TUApplicationObject)lhs.getValue();
                Long dlbytes = cnl.getDownloadBytesDelta() + cnl.getUploadBytesDelta();

                TUApplicationObject cnr = (TUApplicationObject)rhs.getValue();
                Long drbytes = cnr.getDownloadBytesDelta() + cnr.getUploadBytesDelta();

                // note : descending
                return (drbytes).compareTo(dlbytes);
            }
        });

        List<TUApplicationObject> sorted_list = new ArrayList<TUApplicationObject>();
        for (Map.Entry<String, Object> entry: entries){
            TUApplicationObject applicationObject = (TUApplicationObject)entry.getValue();
            // do not return "zero" rx / tx apps
            if(applicationObject.getDownloadBytesDelta() == 0 && applicationObject.getUploadBytesDelta() == 0)
                continue;
            sorted_list.add(applicationObject);
        }
        return sorted_list;
    }
}
