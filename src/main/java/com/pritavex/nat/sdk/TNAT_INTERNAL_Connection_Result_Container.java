/*
 * Plain value holder for one network connection's details, filled in through the full constructor
 * and read back through getters. There are no setters, so the values are fixed once it is built.
 * The no-argument constructor leaves every number at 0 and every string empty.
 */
package com.pritavex.nat.sdk;

/**
 * Information about the network connection.
 */
class TNAT_INTERNAL_Connection_Result_Container {
    private int CONN_TYPE = 0;
    private int TECH = 0;
    private int CONN_OPT = 0;
    private String SP = "";
    private long SCTS = 0;
    private int CID = 0;
    private int LAC = 0;
    private String BSSID = "";
    private String SSID = "";
    private String HESSID = "";
    private long DHCPResponseTime = 0;
    private long AuthenticationTime = 0;
    private int MCC = 0;
    private int MNC = 0;
    private int TIMEZONE = 0;

    protected TNAT_INTERNAL_Connection_Result_Container() {
    }

    /**
     * Each argument is stored as given with no checks, so passing null for serviceProvider, BSSID,
     * SSID or HESSID replaces the empty-string default with null.
     */
    protected TNAT_INTERNAL_Connection_Result_Container(int connectionType, int connectionTech, int connectionOptions,
                                                        String serviceProvider, long startTime,
                                                        int CID, int LAC, String BSSID,
                                                        String SSID, String HESSID, long DHCPResponseTime,
                                                        long authenticationTIme, int mcc,
                                                        int mnc, int timezone) {
        this.CONN_TYPE = connectionType;
        this.TECH = connectionTech;
        this.CONN_OPT = connectionOptions;
        this.SP = serviceProvider;
        this.SCTS = startTime;
        this.CID = CID;
        this.LAC = LAC;
        this.BSSID = BSSID;
        this.SSID = SSID;
        this.HESSID = HESSID;
        this.DHCPResponseTime = DHCPResponseTime;
        this.AuthenticationTime = authenticationTIme;
        this.MCC = mcc;
        this.MNC = mnc;
        this.TIMEZONE = timezone;
    }

    protected long getAuthenticationTime() {
        return AuthenticationTime;
    }

    protected String getBSSID() {
        return BSSID;
    }

    protected int getCID() {
        return CID;
    }

    protected int getCONN_OPT() {
        return CONN_OPT;
    }

    protected int getCONN_TYPE() {
        return CONN_TYPE;
    }

    protected long getDHCPResponseTime() {
        return DHCPResponseTime;
    }

    protected String getHESSID() {
        return HESSID;
    }

    protected int getLAC() {
        return LAC;
    }

    public int getMCC() {
        return MCC;
    }

    public int getMNC() {
        return MNC;
    }

    /**
     * Holds the startTime argument from the constructor.
     */
    protected long getSCTS() {
        return SCTS;
    }

    protected String getSP() {
        return SP;
    }

    protected String getSSID() {
        return SSID;
    }

    protected int getTECH() {
        return TECH;
    }

    /**
     * Returns the value stored from the timezone argument.
     */
    public int getTZONE() {
        return TIMEZONE;
    }
}
