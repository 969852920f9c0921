/*
 * Holds one app's identity and its traffic counters: the upload and download totals captured when
 * the app was first seen, and how far the latest readings have grown beyond them. The -1 field
 * defaults are replaced by both constructors, which also zero the deltas.
 */
package com.pritavex.utilities.applicationdata;

public class TUApplicationObject {
    String Name = "";
    String PackageName = "";
    String VersionBuildNumber = "";
    int uid = -1;
    long ulBytes = -1;
    long dlBytes = -1;
    long ulBytesDelta = -1;
    long dlBytesDelta = -1;

    // use TUApplicationDataUsage instead to invoke these
    TUApplicationObject(String name, String packageName, int uid, long bytesUp, long bytesDown){
        this.Name = name;
        this.PackageName = packageName;
        this.uid = uid;
        this.ulBytes = bytesUp;
        this.dlBytes = bytesDown;
        this.ulBytesDelta = 0;
        this.dlBytesDelta = 0;
    }

    public TUApplicationObject(String name, String packageName, String VersionInfo, int uid, long bytesUp, long bytesDown){
        this.Name = name;
        this.PackageName = packageName;
        this.VersionBuildNumber = VersionInfo;
        this.uid = uid;
        this.ulBytes = bytesUp;
        this.dlBytes = bytesDown;
        this.ulBytesDelta = 0;
        this.dlBytesDelta = 0;
    }

    public long getDownloadBytesDelta() {
        return dlBytesDelta;
    }

    public long getInitialDownloadBytes() {
        return dlBytes;
    }

    public long getInitialUploadBytes() {
        return ulBytes;
    }

    public String getName() {
        return Name;
    }

    public String getPackageName() {
        return PackageName;
    }

    public int getUID() {
        return uid;
    }

    public long getUploadBytesDelta() {
        return ulBytesDelta;
    }

    public String getVersionBuildNumber() {
        return VersionBuildNumber;
    }

    protected void updateDownloadBytesDelta(long newdlBytes) {
        // The delta is measured against the stored baseline. If a reading falls below it, the
        // delta becomes 0 and the baseline moves down. Example: baseline 5000 and reading 200 give
        // delta 0 and baseline 200; a next reading of 700 gives 500.
        this.dlBytesDelta = newdlBytes - this.dlBytes;
        if(this.dlBytesDelta < 0){
            this.dlBytesDelta = 0;
            this.dlBytes = newdlBytes;
        }
    }

    protected void updateUploadBytesDelta(long newulBytes) {
        // Same baseline rule as the download counter.
        this.ulBytesDelta = newulBytes - this.ulBytes;
        if(this.ulBytesDelta < 0){
            this.ulBytesDelta = 0;
            this.ulBytes = newulBytes;
        }
    }
}
