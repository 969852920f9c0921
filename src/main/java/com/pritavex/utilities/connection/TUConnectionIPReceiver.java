package com.pritavex.utilities.connection;

import android.content.Context;

import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.http.TUHttpResponse;
import com.pritavex.utilities.http.downloader.TUDownloaderFactory;

import java.net.URL;

/**
 * Asks the configuration's public-IP URL for this device's public address, keeps it, and always
 * broadcasts the outcome with the request id, which the asker waits for.
 */
public class TUConnectionIPReceiver implements Runnable {

	private static final String IPV4 = "\\d{1,3}(\\.\\d{1,3}){3}";
	private static final String IPV6 = "[0-9a-fA-F]*:[0-9a-fA-F:.]*";

	private final int requestID;
	private final Context context;

	public TUConnectionIPReceiver(int TUpopulatorRequestID, Context context) {
		this.requestID = TUpopulatorRequestID;
		this.context = context;
	}

	@Override
	public void run() {
		boolean success = false;
		try {
			URL url = new URL(TUUpdaterFactory.getATuUpdater(context).getLatestCheckIPUrl());
			TUHttpResponse response = TUDownloaderFactory.getATuDownloader().downloadAsResponse(url, context);
			if (response != null && response.getResponseCode() == 200) {
				String address = response.getBodyAsString().trim();
				if (address.matches(IPV4) || address.matches(IPV6)) {
					TUConnectionInformation.publicIpAddress = address;
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!success) {
			TUConnectionInformation.publicIpAddress = "0.0.0.0";
		}
		TUConnectionInformation.broadcastPublicIpAddress(success, requestID);
	}
}
