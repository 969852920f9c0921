package com.pritavex.nat.sdk;

import com.pritavex.utilities.export.TUExportDB;

/**
 * The export that runs from the network queue while the library runs, in order with the tests:
 * what TNAT_SDK_Helper.exportDB does inline when stopped, with the blocking export, which ends in
 * the export-complete broadcast whatever happens.
 */
class TNAT_SDK_ExportHelper implements Runnable {

	private static final String TAG = "TNAT_SDK_ExportHelper";

	private final boolean setECTS;

	/**
	 * @param force already weighed by shouldExport, before the export was queued.
	 */
	TNAT_SDK_ExportHelper(boolean force, boolean setECTS) {
		this.setECTS = setECTS;
	}

	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		try {
			TNAT_SDK_Helper.insertPassiveTestQoSandAppData(currentTime, false, true, true, TNAT_SDK_TEST_TRIGGER_ENUM.OnExport, true);
			TNAT_DB_UtilityFunctions.UpdateDeviceUploadTime(currentTime / 1000L);
			TNAT_DB_UtilityFunctions.UpdateConnectionsECTS(currentTime / 1000L, setECTS);
		} catch (Exception e) {
			TNAT_SDK_Logger.e(TAG, "Could not close the rows before the export", e);
		}
		TUExportDB.exportDatabaseBlocking(TNAT_INTERNAL_Globals.getContext(), TNAT_DB_Tables.DATABASE_NAME, TNAT_INTERNAL_Globals.getDbInstance(), TNAT_INTERNAL_Globals.getDeploymentToken(), "", false, setECTS);
	}
}
