/*
 * Exports a database to the server, either on the calling thread or on a background AsyncTask, and
 * both paths hand the outcome to ExportCommon.finishOffExport. With useFile false it zips the
 * named app database, checks the monthly mobile quota, and uploads the zip; after a successful
 * upload it deletes the zip and clears the open database. With useFile true it uploads the file at
 * fileLocation directly. The async path returns its result in a Bundle keyed Success and
 * FROM_START.
 */
package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pritavex.utilities.TUDBUtilityFunctions;
import com.pritavex.utilities.TUMobileMonthlyQuota;
import com.pritavex.utilities.TUUploadFile;
import com.pritavex.utilities.TUUtilityFunctions;

import java.io.File;

public final class TUExportDB
{
	private static final String TAG = "TUExportDB";
	
	/**
	 * Holds only the most recently started async export, so cancelExport reaches only the latest
	 * one.
	 */
	private static ExportDB exportTask = null;
	
	/**
	 * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a cancelled export sends
	 * no completion broadcast.
	 */
	public static void cancelExport()
	{
		// Before the first async export there is nothing to cancel.
		if(exportTask != null)
			exportTask.cancel(true);
	}
	
	public static void exportDatabase(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey, String fileLocation, boolean useFile, boolean fromStart)
	{
		exportTask = new ExportDB();
		 
		ExportParameterHolder[] params = new ExportParameterHolder[1];
		params[0] = new ExportParameterHolder(context, databaseName, dbInstance, deploymentKey, fileLocation, useFile, fromStart);
		TUUtilityFunctions.executeConncurrentAsync(exportTask, params); 
	}
	
	/**
	 * Runs the export on the calling thread, broadcasts completion, then returns the same success
	 * flag.
	 */
	public static boolean exportDatabaseBlocking(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey, String fileLocation, boolean useFile, boolean fromStart)
	{
		boolean ret = exportdbBlocking(context, databaseName, dbInstance, deploymentKey, fileLocation, useFile);
		ExportCommon.finishOffExport(context, ret, fromStart);
		return ret;
	}
	
	/**
	 * Returns true only when the upload reports success; a missing file, a failed zip or a refused
	 * quota leaves it false.
	 */
	private static boolean exportdbBlocking(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey, String fileLocation, boolean useFile)
    {
    	boolean ret = false;
    	
    	if(!useFile)
    	{
    		// Whole seconds since the epoch, used in the zip name databaseName_seconds.zip so that
    		// successive exports get distinct names.
    		long tStamp = (System.currentTimeMillis()/1000);
    		
    		File dbFile = context.getDatabasePath(databaseName);
    		
        	if(dbFile.isFile() && dbFile.exists())
        	{
        		String[] fileName = new String[1];
            	fileName[0] = dbFile.getAbsolutePath();
            	
            	String zipFilePath = context.getFilesDir()+"/"+TUUtilityFunctions.zip(fileName, databaseName+"_"+tStamp+".zip", context);
            	File zipfile = new File(zipFilePath);
            	String failedZipFilePath = context.getFilesDir().getAbsolutePath()+"/Failed.zip";
            	
            	// A result path equal to Failed.zip in the files directory counts as a failed zip,
            	// so nothing is uploaded.
            	if(zipfile.exists() && !zipFilePath.equals(failedZipFilePath))
            	{
            		// The zip size is charged against the monthly quota; if the quota refuses it,
            		// the zip stays on disk and the export returns false.
            		boolean uploadIt = TUMobileMonthlyQuota.adjustMonthlyQuotaForExport(context, zipfile.length());
	                if(uploadIt)
	                {    
	               		boolean uploaded = TUUploadFile.uploadFile(context, deploymentKey, databaseName, zipfile, false);
	                	if(uploaded)
	                	{
	                		// The zip is deleted only after a successful upload; the database is
	                		// then cleared if it is still open, and an exception there leaves the
	                		// true result unchanged.
	                		zipfile.delete();
	                		ret = true;
	                		try
	                		{
		                		if(dbInstance.isOpen())
		                		{
		                			TUDBUtilityFunctions.clearDatabase(dbInstance, true, false);
		                		}
	                		}
	                		catch(Exception E)
	                		{
	                			
	                		}
	                	}
	                }
	                else
	                {
	                	ret = false;
	                }
	                
            	}
            	
        	}
    	}
    	else
    	{
    		// In file mode there is no zipping, quota check, deletion or clearing.
    		File dbFile = new File(fileLocation);
    		if(dbFile.isFile() && dbFile.exists())
        	{
    			ret = TUUploadFile.uploadFile(context, deploymentKey, databaseName, dbFile, false);
        	}
    	}
    	return ret;
    }
       
    private static class ExportDB extends AsyncTask<ExportParameterHolder, Void, ExportResultHolder>
	{

    	@Override
    	public ExportResultHolder doInBackground(ExportParameterHolder... params)
    	{
    		boolean ret = exportdbBlocking(params[0].context, params[0].databaseName, params[0].dbInstance, params[0].deploymentKey, params[0].fileLocation, params[0].useFile);

    		Bundle result = new Bundle();
    		result.putBoolean("Success", ret);
    		result.putBoolean("FROM_START", params[0].fromStart);
    		return new ExportResultHolder(result, params[0]);
    	}

    	@Override
 	    public void onPostExecute(ExportResultHolder results)
	     { 
    		Bundle result = results.result;
    		boolean success = result.getBoolean("Success", false);
    		boolean fromStart = result.getBoolean("FROM_START", false);
    		ExportCommon.finishOffExport(results.parameterHolder.context, success, fromStart);
	     }  

		@Override
		public void onPreExecute()
		{

	    }
	}
}
