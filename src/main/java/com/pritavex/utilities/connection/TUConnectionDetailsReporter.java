package com.pritavex.utilities.connection;

import android.content.Context;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdater;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.http.uploader.TUUploaderImpl;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the wifi network the device joined to the configuration's reporting URL, with the
 * device id when the configuration allows it.
 */
public class TUConnectionDetailsReporter implements Runnable {

	private final String bssid;
	private final String ssid;
	private final Context context;

	public TUConnectionDetailsReporter(String bssid, String ssid, Context context) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			TUUpdater updater = TUUpdaterFactory.getATuUpdater(context);
			Map<String, String> parameters = new LinkedHashMap<>();
			parameters.put("deploymentKey", TUConfiguration.getDeploymentKey(context));
			parameters.put("bssid", bssid);
			parameters.put("ssid", ssid);
			if (updater.getLatestIdReporting()) {
				parameters.put("deviceID", TUDeviceInfo.getDeviceId(context));
			}
			new TUUploaderImpl().uploadWithResponse(new URL(updater.getLatestConnectionChangeReportingUrl()), parameters, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
