package com.pritavex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

/**
 * Static SQLite helpers, plus soft and hard database file size limits held per instance. Table
 * names are concatenated into the SQL exactly as given.
 */
public class TUDBUtilityFunctions {

	/**
	 * Allowed bounds are 5–10 MiB for the soft limit and 8–16 MiB for the hard limit. For example,
	 * 5 * 1024 * 1024 = 5,242,880 bytes. The casts keep the products in long arithmetic.
	 */
	private final long minSoftFileLimitation = (long)5 * (long)1024 * (long)1024,
			minHardFileLimitation = (long)8 * (long)1024 * (long)1024,
			maxSoftFileLimitation = (long)10 * (long)1024 * (long)1024,
			maxHardFileLimitation = (long)16 * (long)1024 * (long)1024;
	/**
	 * The defaults equal the minimums: 5 MiB soft and 8 MiB hard.
	 */
	private long softFileLimitation = (long)5 * (long)1024 * (long)1024, 
			hardFileLimitation = (long)8 * (long)1024 * (long)1024;
	/**
	 * This flag is static, so the soft-limit warning is sent at most once per process across all
	 * instances, until it is reset with setPrewarnedOfFileSize.
	 */
	private static boolean prewarnedOfFileSize = false;
	
	/**
	 * Sends a local broadcast whose boolean extra is true for the hard limit and false for the
	 * soft limit.
	 */
	private static void broadcastFileLimitReached(Context ctx, boolean hardLimit) {
		Intent intent = new Intent();
   		intent.setAction(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Action());
   		intent.putExtra(TUSDKCallbacks.getMaximumDBFileSizeLimitExceeded_Extra(), hardLimit);
   		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	
	/**
	 * Returns false only when the file has reached the hard limit, and broadcasts that on every
	 * call. Reaching the soft limit still allows export but warns only once.
	 */
	public static boolean checkFileSizeLimitReached(Context ctx, String dbPath, TUDBUtilityFunctions DBUtilities) {
		boolean exportOk = true;
		long dbSize = returnFileSize(ctx, dbPath);
		if(dbSize >= DBUtilities.getHardFileSizeLimitation()) {
			TUDBUtilityFunctions.broadcastFileLimitReached(ctx, true);
			exportOk = false;
		}
		else if(dbSize >= DBUtilities.getSoftFileSizeLimitation() && !TUDBUtilityFunctions.hasBeenPrewarnedOfFileSize()) {
			TUDBUtilityFunctions.broadcastFileLimitReached(ctx, false);
			TUDBUtilityFunctions.setPrewarnedOfFileSize(true);
		}
		return exportOk;
	}
	/**
	 * Clears the specified database based on two parameters.
	 * @param database The database whose data needs to be deleted
	 * @param retainHighestSessionID Whether the highest {@code _id} value in table Session should be preserved
	 * @param resetAutoincrement If the autoincrement for all tables should reset
	 */
	public static void clearDatabase(SQLiteDatabase database, boolean resetAutoincrement, boolean retainHighestSessionID) {
		// Empties every table except android_metadata and sqlite_sequence. With
		// retainHighestSessionID set, only the Session row with the largest _id survives.
		String tableName = null;
		Cursor tableNames = database.rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table'", null);
		if(resetAutoincrement) {
			try {
				// Clearing sqlite_sequence restarts the AUTOINCREMENT counters. That table exists
				// only when some table uses AUTOINCREMENT, so a failure here is ignored.
				database.delete("sqlite_sequence", null, null);
			}
			catch(Exception e) {
				//ignore
			}
		}
		int sessionMaxID = 0;
		if (tableNames.moveToFirst()) {
			while (!tableNames.isAfterLast()) {
				tableName = tableNames.getString(0);
				// The Session name is matched ignoring case, while the skipped internal tables
				// below are matched exactly.
				if(retainHighestSessionID && tableName.equalsIgnoreCase("Session")) {
					Cursor getMaxID = database.rawQuery("SELECT MAX(_id) FROM " + tableName,null);
					getMaxID.moveToNext();
					sessionMaxID = getMaxID.getInt(0);
					getMaxID.close();
					database.delete(tableName, "_id != "+sessionMaxID, null);
					Log.v("Session table", "cleared");
				}
				else {
					if(tableName.equals("android_metadata") || tableName.equals("sqlite_sequence")) {
						//ignore these tables
					}
					else {
						database.delete(tableName, null, null);
					}
				}
				tableNames.moveToNext();
			}
		}
		tableNames.close();
	}
	
	/**
	 * Deletes the last row from the specified table.
	 * @param database The database from which last row will be deleted
	 * @param dataTableName Name of database table from which last row will be deleted
	 * @return True if operation was successful, else false
	 */
	public static boolean deleteLastTableRow(SQLiteDatabase database, String dataTableName) {
		boolean success = true;
		try {			
			// Removes only the row with the largest _id. An empty table deletes nothing and still
			// returns true, and any SQL error returns false.
			database.execSQL("DELETE FROM " +dataTableName+ 
					   " WHERE _id = (SELECT MAX(_id) FROM "+dataTableName+")");
		}
		catch(Exception e) {
			success = false;
		}
		return success;		
	}
	
	public static Cursor getAllData(SQLiteDatabase database, String tableName) throws SQLException {
		Cursor allData = null;
		// Rows come back in _id order. The result is null when the query throws SQLException.
		String getAllDataSql = "SELECT " + tableName + ".* FROM " + tableName +" ORDER BY _id";
		try {
			allData = database.rawQuery(getAllDataSql, null);
		} 
		catch (SQLException e) {
			Log.w(tableName, "Error Message: " + e.getMessage() + " Cause: " + e.getCause()); 
		}
		return allData;
	}
	
	public static String[] getColumnNames(SQLiteDatabase database, String tableName) {
		// LIMIT 1 keeps the query cheap, and the column names are available even when the table
		// has no rows.
		String getColumnNames = "SELECT * FROM " + tableName + " LIMIT 1";
		Cursor c = database.rawQuery(getColumnNames, null);		
		String[] columnNames = c.getColumnNames();
		c.close();
		return columnNames;
	}
	
	public static Cursor getCursorBasedOnIdRange(SQLiteDatabase database, String tableName, int minId, int maxId) {
		Cursor data = null;
		// BETWEEN includes both ends, so minId 1 and maxId 10 return up to ten rows. The result is
		// null on SQLException.
		String sql = "SELECT " + tableName + ".* FROM " + tableName + " WHERE _id BETWEEN " + minId + " AND " + maxId +"  ORDER BY _id";
		try {
			data = database.rawQuery(sql, null);
		}
		catch (SQLException e) {
			Log.w(tableName, "Error Message: " + e.getMessage() + " Cause: " + e.getCause()); 
		}
		return data;
	}

    /**
     * Returns the specified table data in string array, using this method can be highly memory intensive!
     * @param cursor This is a {@link android.database.Cursor} object containing data for a particular table.
     * @return returns a two dimensional string array containing data from the cursor, or null on error
     */
	public static String[][] getCursorData(Cursor cursor) {
		// The cursor is closed only when reading succeeds. On error the result is null or a partly
		// filled array.
		String[][] data = null;
		try {
			int rowCount = cursor.getCount(); 
			int colCount = cursor.getColumnCount(); 
			cursor.moveToFirst();
			// Every value is read as a string, and the whole table is allocated at once: a 1000 x
			// 10 cursor gives 10,000 entries.
			data = new String[rowCount][colCount];
			for(int row=0; row < rowCount; row++) {
				for(int col=0; col < colCount; col++) {
					data[row][col] = cursor.getString(col);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e) {
			Log.w("Error", "Error Message: " + e.getMessage() + " Cause: " + e.getCause());
		}
		return data;
	}
	
	public static int getLastRecordPkey(SQLiteDatabase database, String tableName) {
		Cursor maxPkey = database.rawQuery("SELECT MAX(_id) FROM "+tableName, null);
		maxPkey.moveToNext();
		int pkey = maxPkey.getInt(0);
		maxPkey.close();
		return pkey;
	}

	public static int getTotalCount(SQLiteDatabase database, String tableName) {
		Cursor count = database.rawQuery("SELECT COUNT(*) FROM "+tableName, null);
		count.moveToNext();
		int size = count.getInt(0);
		count.close();
		return size;
	}

	/**
	 * Returns the highest {@code _id} value for the specified table. Note: that does not mean that number of records will be this number when _id is reset.
	 * @param database The database for which table is to be scanned upon
	 * @param tableName The table name for which the highest value of {@code _id} is to be found
	 * @return returns the highest value for {@code _id} column in the specified table.
	 */
	public static int getTotalCountBasedOnId(SQLiteDatabase database, String tableName) {
		// Reads MAX(_id), not a row count. With ids 1..10 and rows 1..9 deleted, this still
		// returns 10.
		Cursor count = database.rawQuery("SELECT MAX(_id) FROM "+ tableName, null);
		count.moveToFirst();
		int value = count.getInt(0);
		count.close();
		return value;
	}
	
	public static boolean hasBeenPrewarnedOfFileSize() {
		return prewarnedOfFileSize;
	}
	
	/**
	 * Returns 1 when no user table has rows, 0 as soon as one table does, and -1 when
	 * sqlite_master lists no tables.
	 */
	public static int isDbEmpty(SQLiteDatabase database) {
		int result = -1;
		int count = 0;
		String tableName = null;
		Cursor tableNames = null;
		try {
			tableNames = database.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table'", null);
			if (tableNames.moveToFirst()) {
				result = 1;
				while (!tableNames.isAfterLast()) {
					tableName = tableNames.getString(0);
					if(tableName.equals("android_metadata") || tableName.equals("sqlite_sequence")) {
						tableNames.moveToNext();
						continue;
					}
					else {
						count = TUDBUtilityFunctions.getTotalCount(database, tableName);
						if(count > 0) {
							result = 0;
							return result;
						}
					}
					tableNames.moveToNext();
				}
			} 		
		}
		finally{ 
			// The finally block also closes the scanner on the early return.
			if(tableNames != null) {
				tableNames.close();
			}	
		}
		return result;
	}

	public static long returnFileSize(Context ctx, String dbPath) {
		// dbPath is a database name resolved by getDatabasePath. A missing file reports length 0.
		File file = ctx.getDatabasePath(dbPath);
		return file.length();
	}
	public long getHardFileSizeLimitation() {
		return hardFileLimitation;
	}
	public long getSoftFileSizeLimitation() {
		return softFileLimitation;
	}	
	/**
	 * Inserts the title in a specified database and table name.
	 * @param contentValues The data values to insert
	 * @param database The database in which table will be used for insertion
	 * @param tableName The table for insertion
	 * @return the row ID of the inserted row, or 0 if the insertion failed
	 */
	public long insertTitle(ContentValues contentValues, SQLiteDatabase database, String tableName) {
		// Returns 0 when the insert throws SQLException. The error is not rethrown.
		long nRowID = 0;
		try {
			nRowID = database.insertOrThrow(tableName, null,
					contentValues);
		}
		catch (SQLException e) { 
		}
		return nRowID;
	}
	
	public static void setPrewarnedOfFileSize(boolean prewarnedOfSize) {
		prewarnedOfFileSize = prewarnedOfSize;
	}
	/**
	 * The hard limit must lie in 8–16 MiB and not below the current soft limit. For example, 12
	 * MiB passes while the soft limit is 5 MiB.
	 */
	public void setHardFileSizeLimitation(long limit) throws TUException {
		if(limit < minHardFileLimitation || limit < softFileLimitation || limit > maxHardFileLimitation) {
			throw new TUException(TUException.OutOfBoundsException);
		}
		hardFileLimitation = limit;
	}
	/**
	 * The soft limit must lie in 5–10 MiB and not above the current hard limit. When raising both,
	 * raise the hard limit first: a soft limit of 10 MiB against a hard limit of 8 MiB throws.
	 */
	public void setSoftFileSizeLimitation(long limit) throws TUException {
		if(limit < minSoftFileLimitation || limit > hardFileLimitation || limit > maxSoftFileLimitation) {
			throw new TUException(TUException.OutOfBoundsException);
		}
		softFileLimitation = limit;
	}
	/**
	 * Creates a new instance of the TUDBUtilityFunctions class
	 */
	public TUDBUtilityFunctions() {
		
	}	
}
