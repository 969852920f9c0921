/*
 * Bundles the seven export arguments so they can travel as the single AsyncTask parameter of the
 * background export in TUExportDB; every field is final and set once in the constructor.
 */
package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ExportParameterHolder
{
	final Context context;
	final String databaseName;
	final SQLiteDatabase dbInstance;
	final String deploymentKey;
    final String fileLocation;
    final boolean fromStart;
    /**
     * When true, the file at fileLocation is uploaded as is; when false, databaseName is resolved
     * and zipped first.
     */
    final boolean useFile;
    
	public ExportParameterHolder(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey, String fileLocation, boolean useFile, boolean fromStart)
	{
		super();
		
		this.context = context;
		this.databaseName = databaseName;
		this.dbInstance = dbInstance;
		this.deploymentKey = deploymentKey;
		this.fileLocation = fileLocation;
		this.useFile = useFile;
		this.fromStart = fromStart;
	}
}
