/*
 * Buffers an app's log entries on disk and exports them on Wi-Fi as one zipped JSON payload. log()
 * appends one pipe-delimited line per entry to the main log file and tracks the log directory's
 * size against limits of 524,288 and 1,048,576 bytes. Logging an error sets a shared-preference
 * flag, and logging an error or passing the soft limit calls concludeLogs. Concluding either
 * deletes the files or, when forced or when an error is recorded, exports them: through the
 * network queue, a background AsyncTask, or a blocking call. An export turns the device file and
 * log lines into JSON, zips and uploads it, clears the directory on success and reopens the files.
 * Consecutive failures are counted, and past the attempt limit exporting is switched off until a
 * Timer turns it back on.
 */
package com.pritavex.utilities.logger;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUploadFile;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * log, writeToFile, initialize, clearLogs and parseAndUploadLogs synchronize on the instance, and
 * ExportLog takes the same lock. A line is therefore never written while parseAndUploadLogs is
 * packaging the files.
 */
public final class TULoggerImpl extends TULogger
{
    private static final String TAG = "TULoggerImpl";
    // 0.5 megabytes.
    private static final long SOFTDIRLIMIT = 512 * 1024;
    // 1 megabyte.
    private static final long HARDDIRLIMIT = 512 * 1024 * 2;
    private final TULoggerConfig configuration;
    /**
     * Append-mode writer on the main log file, replaced on every initialize. It is null until the
     * first successful open.
     */
    private BufferedWriter out;
    /**
     * A running estimate: initialize recomputes it from disk, and each written line then adds its
     * length plus one for the newline.
     */
    private long logDirectorySize;
    private boolean isHardLimitReached;
    /**
     * True while an export is queued or running, so the Wi-Fi entry points do not start a second
     * one.
     */
    public volatile boolean isExporting = false;
    /**
     * False when initialize failed or while clearLogs rebuilds the files. In that state log() only
     * writes a console warning.
     */
    private volatile boolean isInitialized = false;
    TULoggerImpl (final TULoggerConfig config)
    {
        configuration = config;
        initialize();
    }
    /**
     * Queues one call of concludeLogsBlocking(true) on the network queue, but only when on Wi-Fi
     * and shouldExport allows it. isExporting stays true from here until that queued call ends.
     */
    private void addMessageLogsToNetworkQueue ()
    {
        if (!isExporting)
        {
            // Evaluated even when off Wi-Fi. While exporting is shut down, each such call restarts
            // the reset timer.
            boolean shouldExport = shouldExport(false);
            boolean isOnWifi = TUConnectionInformation.isOnWifi(configuration.getContext());
            if (isOnWifi && shouldExport)
            {
                if (!isExporting)
                {
                    isExporting = true;
                    // The static logRunnable reaches a logger only through this field, so the
                    // logger that queued most recently is the one concluded.
                    thisLogger = this;
                    logToConsole(TUBaseLogCode.WARNING.low, TAG, "Adding to Queue: Export Logs at time: " + System.currentTimeMillis());
                    // A reporting name of "TNATAppLogs" uses the app export tag; any other name
                    // uses the SDK tag.
                    String tag = ((!configuration.getSdkReportingName().equals(
                            "TNATAppLogs")) ?
                            TUNetworkQueue_Controller.ExportLogsSDKTag :TUNetworkQueue_Controller.ExportLogsAppTag);
                    TUNetworkQueue_Controller.addToEndOfQueue(logRunnable, tag);
                }
            }
            else
            {
                // Wi-Fi is tested first, so the message names the Wi-Fi condition whenever both
                // checks fail.
                String message;
                if (!isOnWifi)
                    message = "Connect to Wifi To Upload Error Logs";
                else
                    message = "Unable to export at this time";
                logToConsole(TUBaseLogCode.WARNING.low, "TULog", message);
            }
        }
    }
    /**
     * Sums file lengths, descending into subdirectories. A missing directory counts as zero.
     */
    private static long getDirectorySize (final File dir)
    {
        long size = 0;
        if (dir.exists())
        {
            final File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                    size += getDirectorySize(fileList[i]);
                else
                    size += fileList[i].length();
            }
        }
        return (size);
    }
    /**
     * Combines the device JSON with every parsed log line. It returns null only if building the
     * object throws JSONException.
     */
    private JSONObject getJSONToSend ()
    {
        JSONObject json = null;
        final JSONObject deviceInformationJSON = loadDeviceInformation();
        final JSONArray messagesJSON = loadMessages();
        try
        {
            json = new JSONObject();
            json.put("device", deviceInformationJSON);
            json.put("messages", messagesJSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Returns false when the messages key is missing, is not an array, or is empty; any exception
     * is printed and treated as false.
     */
    static boolean greaterThanZeroMessages (final JSONObject json)
    {
        boolean isCorrectSize = false;
        JSONArray messagesJsonArray = null;
        try
        {
            messagesJsonArray = (JSONArray) json.get("messages");
            int length = messagesJsonArray.length();
            isCorrectSize = (length > 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isCorrectSize;
    }
    /**
     * Method permitting missing or unauthorized fields and values to only log
     * to console, but not to file.
     */
    private synchronized void initialize ()
    {
        // Any null required setting leaves isInitialized false, so the logger falls back to
        // console output only.
        if (isValidConfiguration())
        {
            if (!configuration.getMainLogDirectory().exists())
                configuration.getMainLogDirectory().mkdirs();
            // The order matters. The device file and writer must exist before the size is
            // measured, and the hard-limit flag comes from that size. If the device file cannot be
            // written, the writer is not reopened.
            if (refreshDeviceInfoFile() && reopenMainBuffer())
            {
                refreshDirectorySize();
                refreshHardLimit();
                isInitialized = true;
                return;
            }
        }
        logToConsole(TUBaseLogCode.ERROR.low, TAG,
            "TULogger configuration invalid.  Logger not initialized.");
    }
    /**
     * Tests only for null values; it does not check that the files or the directory can be
     * written.
     */
    private boolean isValidConfiguration ()
    {
        return (configuration != null
            && configuration.getContext() != null
            && configuration.getDbVer() != null
            && configuration.getDeploymentKey() != null
            && configuration.getMainDeviceInfoFile() != null
            && configuration.getMainLogDirectory() != null
            && configuration.getMainLogFile() != null
            && configuration.getSdkReportingName() != null
            && configuration.getSdkVer() != null);
    }
    /**
     * Logs to the logcat using the passed in level status.
     *
     * @param level             the level of the status
     * @param logMessageTag     the debug tag
     * @param logMessage        the message to print
     */

    private void logToConsole (final int level, final String logMessageTag,
        final String logMessage)
    {
        // The checks run error, warning, info in turn; a level matching none of them goes to
        // Log.d.
        if (TUBaseLogCode.isError(level))
            Log.e(logMessageTag, logMessage);
        else
            if (TUBaseLogCode.isWarning(level))
                Log.w(logMessageTag, logMessage);
            else
                if (TUBaseLogCode.isInfo(level))
                    Log.i(logMessageTag, logMessage);
                else
                    Log.d(logMessageTag, logMessage);
    }

    /**
     * Any exception counts as failure. On failure nothing is cleared, so the zip file stays on
     * disk. On success clearLogs also resets the error flag.
     */
    private synchronized boolean parseAndUploadLogs ()
    {
        boolean success = false;
        try
        {
            final File zipFile = smartZipDirectory();
            success = uploadZipFile(zipFile);
            if (success)
                clearLogs();
        }
        catch (Exception e)
        {
            logToConsole(TUBaseLogCode.ERROR.high, TAG,
                e.getMessage());
        }
        return (success);
    }
    /**
     * Saves a DeviceInformation object to the main device information file.
     */
    private boolean refreshDeviceInfoFile ()
    {
        boolean success = false;
        BufferedWriter bw = null;
        try
        {
            // Opened in overwrite mode, so the file holds only the JSON written now for
            // loadDeviceInformation.
            bw = new BufferedWriter(new FileWriter(configuration.getMainDeviceInfoFile(), false));
            final String toJSONString = new DeviceInformation(configuration).toStringJSON();
            bw.write(toJSONString);
            bw.flush();
            bw.close();
            success = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return(success);
    }

    private void refreshDirectorySize ()
    {
        logDirectorySize = getDirectorySize(configuration.getMainLogDirectory());
    }
    private void refreshHardLimit ()
    {
        // This test is strictly greater than, while log() uses >=. So a directory of exactly
        // 1,048,576 bytes passes initialize, and the next log() call sets the flag.
        isHardLimitReached = (logDirectorySize > HARDDIRLIMIT);
    }
    private boolean reopenMainBuffer ()
    {
        boolean isSuccessful = true;
        try
        {
            if (out != null)
                out.close();
            // Append mode keeps lines written before a restart or reinitialize, so they go out
            // with the next export.
            out = new BufferedWriter(new FileWriter(configuration.getMainLogFile(), true));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            isSuccessful = false;
        }
        return (isSuccessful);
    }
    private boolean shutDownExport ()
    {
        // Stays false until ResetExportStatsTask runs resetExportStats, which sets it back and
        // zeroes the fail count.
        shouldExport = false;
        // Each call restarts the waiting period, because startExportTimer cancels any pending
        // reset first.
        startExportTimer();
        return shouldExport;
    }
    private void startExportTimer ()
    {
        // Cancelling the old Timer drops its pending reset and ends its thread, so only one reset
        // is pending at a time.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        // One-shot: the reset fires once, exportWaitingPeriod milliseconds later (one hour by
        // default).
        timer.schedule(new ResetExportStatsTask(), exportWaitingPeriod);
    }
    private boolean startUpExport ()
    {
        shouldExport = true;
        return shouldExport;
    }
    /**
     * Uploads the given zip file using the logger configuration. Returns
     * whether the upload succeeded.
     */
    private boolean uploadZipFile (File zipFile)
    {
        boolean success = false;
        // Any exception thrown by the upload is printed and reported as false.
        try
        {
            success = TUUploadFile.uploadFile(configuration.getContext(),
                configuration.getDeploymentKey(),
                configuration.getSdkReportingName(), zipFile, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (success);
    }
    
    private synchronized void writeToFile (final String logline)
    {
        try
        {
            // Past the hard limit the line is dropped, but the flush below still runs.
            if (!isHardLimitReached)
            {
                out.write(logline + "\n");
                // Counts characters, not encoded bytes. initialize later replaces this estimate
                // with the real size.
                logDirectorySize += logline.length() + 1;
            }
            // Flushing each line makes it visible to loadMessages, which reads the file through
            // its own reader.
            out.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public synchronized void clearLogs ()
    {
        // Cleared first. If initialize fails afterwards, the flag stays false and log() only
        // warns.
        isInitialized = false;
        Log.i(TAG,
            "Emptying log directory: "
                + configuration.getMainLogDirectory().getAbsolutePath());
        final File[] fileList = configuration.getMainLogDirectory().listFiles();
        Log.d(TAG, "Removing files ~" + fileList.length
            + " from log directory.");
        // Only plain files are deleted; subdirectories and their contents are left in place.
        for (int i = 0; i < fileList.length; i++)
            if (fileList[i].isFile())
            {
                Log.i(TAG, "Deleting file: "
                    + fileList[i].getAbsolutePath());
                fileList[i].delete();
            }
        // Recreates the device file and main log, and re-measures the directory so the hard-limit
        // flag is recomputed.
        initialize();
        // Reset so that a later concludeLogs discards the logs, rather than uploading them, unless
        // a new error is logged.
        setHasErrorPref(false);
    }
    @Override
    public void concludeLogs (boolean forceDirectUpload)
    {
        // Without force, only an error recorded since the last clear triggers an upload; otherwise
        // everything logged is deleted. Example: reaching the soft limit with only info lines
        // clears the directory.
        if (forceDirectUpload || getHasErrorPref())
            addMessageLogsToNetworkQueue();
        else
            clearLogs();
        
    }
    @Override
    public synchronized void concludeLogsBlocking (boolean forceDirectUpload)
    {
        if (forceDirectUpload || getHasErrorPref())
        {
            // Uses the same gate as the queued path. The upload runs on the caller's thread while
            // holding the logger's lock.
            boolean canExport = shouldExport(false);
            boolean isOnWifi = TUConnectionInformation.isOnWifi(configuration.getContext());
            if (isOnWifi && canExport)
            {
                isExporting = true;
                uploadLogsBlocking();
                isExporting = false;
            }
            else
            {
                String message = "Connect to Wifi To Upload Error Logs";
                logToConsole(TUBaseLogCode.WARNING.low, "TULog", message);
            }
        }
        else
            clearLogs();
        // The export addMessageLogsToNetworkQueue queued ends here, uploaded or not.
        isExporting = false;
    }

    /**
     * Exports the logs in the background when on Wi-Fi and exporting is
     * currently allowed.
     */
    public void doWifiExport ()
    {
        boolean canExport = shouldExport(false);
        boolean isOnWifi = TUConnectionInformation.isOnWifi(configuration.getContext());
        if (isOnWifi && canExport)
        {
            // Set here as well as in onPreExecute, so a second call made before the task starts
            // already sees it.
            if (!isExporting)
            {
                isExporting = true;
                TUUtilityFunctions.executeConncurrentAsync(new ExportLog(), new Void[0]);
            }
        }
        else
        {
            String message;
            if (!isOnWifi)
                message = "Connect to Wifi To Upload Error Logs";
            else
                message = "Unable to export at this time";
            logToConsole(TUBaseLogCode.WARNING.low, "TULog", message);
        }
    }
    @Override
    public synchronized void exportAndClearLogs (boolean includeAllLogs)
    {
        // includeAllLogs forces the export the way forceDirectUpload does in concludeLogs.
        // Otherwise, with no recorded error, the logs are deleted.
        if (includeAllLogs || getHasErrorPref())
            doWifiExport();
        else
            clearLogs();
    }
    @SuppressWarnings("javadoc")
    protected int getExportFailCount ()
    {
        return exportFailCount;
    }
    public long getExportWaitingPeriod ()
    {
        return exportWaitingPeriod;
    }
    @SuppressWarnings("javadoc")
    protected boolean getHasErrorPref ()
    {
        // A missing context or any preference failure reads as no error.
        Context context = configuration.getContext();
        if (context == null)
            return false;
        boolean hasError = false;
        try
        {
            // Boolean.valueOf yields true only for the text true in any letter case; a missing
            // value yields false.
            hasError = Boolean.valueOf(TUConfiguration
                .getValueFromPreferenceKey(context,
                    TUConfiguration.sharedPreferenceHasErrorInLogs));
        }
        catch (Exception e)
        {
        }
        return hasError;
    }

    public int getNumberOfConsecutiveExportsToAttempt ()
    {
        return numberOfConsecutiveExportsToAttempt;
    }
    /**
     * Joins the file's lines without separators and parses them as one JSON object. Any read or
     * parse failure returns null.
     */
    JSONObject loadDeviceInformation ()
    {
        JSONObject json = null;
        try
        {
            final BufferedReader br = new BufferedReader(new FileReader(
                    configuration.getMainDeviceInfoFile()));
            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
            }
            br.close();
            final String oneLineJSON = sb.toString();
            json = new JSONObject(oneLineJSON);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Rebuilds one JSON object per non-empty line from the eight pipe-separated fields log()
     * writes, nesting the three coordinates under location.
     */
    JSONArray loadMessages ()
    {
        JSONArray jsonArray = null;
        try
        {
            final BufferedReader br = new BufferedReader(new FileReader(
                    configuration.getMainLogFile()));
            jsonArray = new JSONArray();
            String line;
            while ((line = br.readLine()) != null)
            {
                if (!line.isEmpty())
                {
                    final String[] messageJSONString = line.split("\\|");
                    // A line with fewer than eight fields, or with a non-numeric timestamp, code
                    // or coordinate, throws here. It is logged and skipped, and the other lines
                    // still load.
                    try
                    {
                        final Map<String, Object> map = new HashMap<String, Object>();
                        map.put("timestamp",
                                Long.valueOf(messageJSONString[0]));
                        map.put("code",
                                Integer.valueOf(messageJSONString[1]));
                        map.put("message", String.valueOf(messageJSONString[2]));
                        map.put("stackTrace",
                                String.valueOf(messageJSONString[3]));
                        map.put("className",
                                String.valueOf(messageJSONString[4]));
                        final Map<String, Double> location = new HashMap<String, Double>();
                        location.put("latitude",
                                Double.valueOf(messageJSONString[5]));
                        location.put("longitude",
                                Double.valueOf(messageJSONString[6]));
                        location.put("altitude",
                                Double.valueOf(messageJSONString[7]));
                        map.put("location", new JSONObject(location));
                        jsonArray.put(new JSONObject(map));
                    }
                    catch (Exception e)
                    {
                        logToConsole(TUBaseLogCode.ERROR.low, TAG,
                                          "Problem reading json line: " + e.getMessage()
                                          + " [" + line + "]");
                    }
                }
            }
            br.close();
        }
        catch (Exception e)
        {
            logToConsole(TUBaseLogCode.ERROR.low, TAG,
                              "Problem reading main message file: "
                              + e.getMessage());
            // A missing or unreadable file yields an empty array, never null, so getJSONToSend
            // still builds a payload.
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }
    
    @Override
    public synchronized void log (int code, String className,
        String message, String stackTrace)
    {
        // Entries are dropped, apart from a console warning, whenever initialize has failed or
        // clearLogs is rebuilding the files.
        if (isInitialized)
        {
            boolean isAnErrorMessage = TUBaseLogCode.isError(code);
            if (isAnErrorMessage)
            {
                // Set before any limit check. So even an error dropped at the hard limit makes
                // concludeLogs upload rather than clear.
                setHasErrorPref(true);
            }
            
            if (isHardLimitReached)
            {
                // At the hard limit the entry is not written. concludeLogs either queues an upload
                // or clears the directory, and clearing reinitializes and recomputes the flag.
                concludeLogs(false);
            }
            else
            {
                final long unixTimeStamp = System.currentTimeMillis();
                final String binnedMessage;
                if (stackTrace == null)
                {
                    // Nulls become empty, and line separators in the stack trace become spaces, so
                    // each stack trace stays on one line for loadMessages.
                    stackTrace = "";
                }
                String separator = System.getProperty("line.separator");
                if(stackTrace.contains(separator))
                {
                    stackTrace = stackTrace.replace(separator, " ");
                }
                if (isAnErrorMessage)
                {
                    double latitude = TUGooglePlayLocationServices.getLastKnownLatitude();
                    double longitude = TUGooglePlayLocationServices.getLastKnownLongitude();
                    double altitude = TUGooglePlayLocationServices.getLastKnownAltitude();
                    // A coordinate equal to TUException.getDefaultErrorCode() means no usable fix;
                    // in that case all three are written as 0.0.
                    if (latitude != TUException.getDefaultErrorCode()
                        && longitude != TUException.getDefaultErrorCode()
                        && altitude != TUException.getDefaultErrorCode())
                    {
                        // Field order
                        // timestamp|code|message|stackTrace|className|latitude|longitude|altitude
                        // must match the indexes loadMessages reads back.
                        binnedMessage =
                            String.valueOf(unixTimeStamp) + "|" + String.valueOf(code) + "|" + message
                                + "|" + stackTrace + "|" + className + "|"
                                + String.valueOf(latitude) + "|" + String.valueOf(longitude) + "|"
                                + String.valueOf(altitude);
                    }
                    else
                    {
                        binnedMessage =
                            String.valueOf(unixTimeStamp) + "|" + String.valueOf(code) + "|" + message
                                + "|" + stackTrace + "|" + className + "|0.0|0.0|0.0";
                    }
                }
                else
                {
                    // Non-error entries always get 0.0 for the three coordinates.
                    binnedMessage =
                        String.valueOf(unixTimeStamp) + "|" + String.valueOf(code) + "|" + message
                            + "|" + stackTrace + "|" + className + "|0.0|0.0|0.0";
                }
                // The limits are tested against the size before this write. At 1,048,576 or more,
                // the flag is set and writeToFile drops this line. At 524,288 or more, or for an
                // error, the logs are concluded right after.
                final long oldDirSize = logDirectorySize;
                if (oldDirSize >= HARDDIRLIMIT)
                {
                    isHardLimitReached = true;
                }
                writeToFile(binnedMessage);
                // Example: with 600,000 bytes recorded and an info line, the line is written and
                // concludeLogs runs. With no error flag set, it clears everything, including that
                // line.
                if (oldDirSize >= SOFTDIRLIMIT || isAnErrorMessage)
                {
                    concludeLogs(false);
                }
                // Echoed to logcat with the caller's code as the level and className as the tag.
                logToConsole(code, className, message);
            }
        }
        else
        {
            logToConsole(TUBaseLogCode.WARNING.low, TAG,
                "TULogger not initialized correctly.  Logging disabled.");
        }
    }
    
    /**
     * Run by the timer: turns exporting back on and restarts the failure count at zero.
     */
    protected void resetExportStats ()
    {
        startUpExport();
        exportFailCount = 0;
    }
    public void setExportWaitingPeriod (long millis)
    {
        exportWaitingPeriod = millis;
    }
    @SuppressWarnings("javadoc")
    protected boolean setHasErrorPref (boolean hasError)
    {
        Context context = configuration.getContext();
        if (context == null)
            return false;
        try
        {
            TUConfiguration.setValueFromPreferenceKey(context,
                TUConfiguration.sharedPreferenceHasErrorInLogs,
                String.valueOf(hasError));
        }
        catch (Exception e)
        {
        }
        
        return false;
    }
    public void setNumberOfConsecutiveExportsToAttempt (
        int numberOfConsecutiveExportsToAttempt)
    {
        this.numberOfConsecutiveExportsToAttempt = numberOfConsecutiveExportsToAttempt;
    }
    /**
     * With directUploadToGoogle true, exporting is enabled unconditionally. Otherwise it is
     * allowed while failures stay below the attempt limit and the flag is on. With the default
     * limit of 3, the call after the third consecutive failure shuts exporting down and starts the
     * reset timer.
     */
    public boolean shouldExport (boolean directUploadToGoogle)
    {
        if (directUploadToGoogle)
            return startUpExport();
        if (exportFailCount < getNumberOfConsecutiveExportsToAttempt()
                && shouldExport)
            return startUpExport();
        return shutDownExport();
    }
    /**
     * Writes the JSON payload to a timestamped file beside the main log file, then deletes the
     * main log and device files. If the log directory already holds a zip, the payload is added to
     * it and the zip is renamed to filename.zip; otherwise the whole directory is zipped. Returns
     * null on any failure.
     */
    public File smartZipDirectory ()
    {
        try
        {
            FileWriter fw = null;
            final String filename = configuration.getMainLogFile().getAbsolutePath() + "_"
                + System.currentTimeMillis();
            final JSONObject json = getJSONToSend();
            if (json == null)
                return null;
            File file = null;
            // Below the hard limit the payload is written even with no messages. At the hard limit
            // it is written only if at least one line parsed.
            if (!isHardLimitReached || greaterThanZeroMessages(json))
            {
                String jsonToString = null;
                try
                {
                    file = new File(filename);
                    fw = new FileWriter(file);
                    final BufferedWriter bw = new BufferedWriter(fw);
                    jsonToString = json.toString();
                    bw.write(jsonToString);
                    bw.close();
                }
                catch (Exception f)
                {
                    f.printStackTrace();
                    if (file != null && file.isFile())
                        file.delete();
                }
                finally
                {
                    System.out.println("Json payload size = "
                        + jsonToString.length());
                }
            }
            // Both source files are deleted once their content is in the payload. The export's
            // callers run initialize afterwards to recreate them.
            configuration.getMainLogFile().delete();
            configuration.getMainDeviceInfoFile().delete();
            final String zipFilename = filename + ".zip";
            final File zipFile = new File(zipFilename);
            File existingZipFile = null;
            try
            {
                final ArrayList<File> existingZipFiles = TUUtilityFunctions
                    .findFilesWithExtension(
                        configuration.getMainLogDirectory(), "zip");
                // With two or more zips, only the first one listed receives the new payload; the
                // others are left in place.
                if (existingZipFiles.size() >= 2)
                {
                    logToConsole(TUBaseLogCode.ERROR.low, "TULog",
                            "Multiple zip files found when only 1 is expected");
                    existingZipFile = existingZipFiles.get(0);
                }
                else
                    if (existingZipFiles.size() == 1)
                        existingZipFile = existingZipFiles.get(0);
                final File[] addedFiles = { file };
                if (existingZipFile != null)
                {
                    if (addedFiles != null)
                        TUUtilityFunctions.addFilesToExistingZip(
                            existingZipFile, addedFiles);
                    // Renaming gives the merged archive the new timestamped name that is returned
                    // below.
                    existingZipFile.renameTo(zipFile);
                }
                else
                    TUUtilityFunctions.zipDirectory(
                        configuration.getMainLogDirectory(), zipFile);
                // The loose JSON file is removed once it is inside the archive.
                if (file != null && file.exists())
                    file.delete();
                // A missing archive, for example after a failed rename, returns null.
                if (zipFile != null && zipFile.exists() == false)
                    return null;
                System.out.println("Zip file size = " + zipFile.length());
                return zipFile;
            }
            catch (Exception x)
            {
                x.printStackTrace();
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Not synchronized itself; concludeLogsBlocking calls it while holding the lock.
     */
    public void uploadLogsBlocking ()
    {
        boolean success = parseAndUploadLogs();
        // smartZipDirectory deleted the main log and device files, so this recreates them whether
        // or not the upload worked. After a success clearLogs has already done so, and
        // reopenMainBuffer closes that writer before opening a new one.
        initialize();
        if (success)
        {
            logToConsole(TUBaseLogCode.INFO.low, "TULog",
                "Logs Uploaded Successfully");
            // These counts feed shouldExport's gate: a success resets the count, and each failure
            // moves it toward the attempt limit.
            exportFailCount = 0;
        }
        else
        {
            logToConsole(TUBaseLogCode.ERROR.low, "TULog",
                "fully");
            exportFailCount++;
        }
    }

    /**
     * Runs the export off the calling thread. The result callback updates the failure count the
     * same way uploadLogsBlocking does.
     */
    private class ExportLog extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            // Reinitialized here for the same reason as in uploadLogsBlocking: the export deleted
            // the files log() writes to. Both run under the logger's lock, as there, so log() on
            // another thread waits for the reopened files.
            synchronized (TULoggerImpl.this)
            {
                success = parseAndUploadLogs();
                initialize();
            }
            return (success);
        }

        @Override
        protected void onPostExecute (Boolean success)
        {
            // Cleared before the count update so a later doWifiExport can start a new export.
            // AsyncTask runs this callback on the main thread.
            isExporting = false;
            if (success)
            {
                logToConsole(TUBaseLogCode.INFO.low, "TULog",
                    "Logs Uploaded Successfully");
                exportFailCount = 0;
            }
            else
            {
                logToConsole(TUBaseLogCode.ERROR.low, "TULog",
                    "Logs Failed to Upload Successfully");
                exportFailCount++;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isExporting = true;
        }
    }


    /**
     * One-shot task scheduled by startExportTimer. Its run turns exporting back on after the
     * waiting period.
     */
    private class ResetExportStatsTask extends TimerTask {
        @Override
        public void run() {
            resetExportStats();
            cancel();
        }
    }


    /**
     * Static, so it holds no logger itself; it calls whichever logger thisLogger names when the
     * queue runs it.
     */
    private static Runnable logRunnable = new Runnable()
    {
        @Override
        public void run ()
        {
            // concludeLogs queues this only once it chose to upload (forced, or an error logged),
            // so the queued conclusion uploads and does not clear.
            if (thisLogger != null)
                thisLogger.concludeLogsBlocking(true);
        }
    };
    /**
     * Set by addMessageLogsToNetworkQueue just before it queues logRunnable.
     */
    private static TULogger thisLogger = null;
    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
     */
    private long exportWaitingPeriod = 1000 * 60 * 60;
    /**
     * The number of consecutive failures allowed before shouldExport shuts exporting down.
     */
    private int numberOfConsecutiveExportsToAttempt = 3;
    /**
     * The export gate: cleared by shutDownExport and set again by startUpExport.
     */
    private boolean shouldExport = true;
    /**
     * Counts consecutive failed uploads; reset to zero on success and by resetExportStats.
     */
    private int exportFailCount = 0;
    /**
     * Holds the pending reset; replaced on each shutDownExport call.
     */
    Timer timer;
    private final boolean shouldZipJsonCheck = false;

    private final static boolean isConsoleLoggingTurnedOn = true;
}
