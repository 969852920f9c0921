package com.pritavex.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Helpers shared by the library: permissions, package details, background tasks and zip files.
 */
public final class TUUtilityFunctions {

    private static final String FAILED_ZIP = "Failed.zip";

    private TUUtilityFunctions() {
    }

    /**
     * Runs the task on the shared thread pool, beside other tasks, and returns at once.
     */
    @SafeVarargs
    public static <P> void executeConncurrentAsync(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Runs the task on the shared thread pool and waits for its background result.
     */
    @SafeVarargs
    public static <P, R> R executeConncurrentAsyncBlocking(AsyncTask<P, ?, R> task, P... params) throws InterruptedException, ExecutionException {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params).get();
    }

    /**
     * Runs the task after the tasks queued before it, one at a time, and returns at once.
     */
    @SafeVarargs
    public static <P> void executeConncurrentAsyncSerial(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    /**
     * Runs the task after the tasks queued before it and waits for its background result.
     */
    @SafeVarargs
    public static <P, R> R executeConncurrentAsyncBlockingSerial(AsyncTask<P, ?, R> task, P... params) throws InterruptedException, ExecutionException {
        return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params).get();
    }

    /**
     * Allows network calls on this thread; returns the policy to restore afterwards.
     */
    public static StrictMode.ThreadPolicy turnOffNetworkPolicyStrictMode() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitNetwork().build());
        return oldPolicy;
    }

    public static void turnStrictModeBackToDefaults(StrictMode.ThreadPolicy oldPolicy) {
        if (oldPolicy != null) {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Whether this process holds the permission at run time.
     */
    public static boolean advancedCheckforPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the package manager grants the permission to this app.
     */
    public static boolean checkPermissionString(Context context, String permission) {
        return context != null && context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @throws TUException naming the first permission this app does not hold.
     */
    public static void checkAllPermissionStrings(Context context, String[] permissions) throws TUException {
        for (String permission : permissions) {
            if (!checkPermissionString(context, permission)) {
                throw new TUException("Missing permission: " + permission + ". Please add it to the application manifest.");
            }
        }
    }

    /**
     * Whether the cell location may be read: fine or coarse location is granted.
     */
    public static boolean checkLocationAvailability(Context context) {
        return advancedCheckforPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                || advancedCheckforPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * The values joined by commas, e.g. "1.0,2.5,3.0".
     */
    public static String convertArrayToString(double[] values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(values[i]);
        }
        return text.toString();
    }

    /**
     * The device's current offset from UTC, in minutes.
     */
    public static int getCurrentTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * The screen's size in pixels, as "width x height", e.g. "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * This app's uid, found by its package name; 0 when it cannot be found.
     */
    public static int getUidFromName(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
        } catch (Exception e) {
            return 0;
        }
    }

    public static ApplicationInfo getPackageInformation(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo();
        }
    }

    /**
     * This app's version code; 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether the dotted version current is above recorded, part by part ("3.15.28" above
     * "3.9.1"); true when nothing was recorded.
     */
    public static boolean versionStringIncreased(String current, String recorded) {
        if (recorded == null || recorded.isEmpty()) {
            return true;
        }
        String[] currentParts = current.split("\\.");
        String[] recordedParts = recorded.split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, recordedParts.length); i++) {
            int a = versionPart(currentParts, i);
            int b = versionPart(recordedParts, i);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Zips the files into the app's files folder.
     *
     * @return the zip's file name, or "Failed.zip" when it could not be written.
     */
    public static String zip(String[] files, String zipFileName, Context context) {
        File zipFile = new File(context.getFilesDir(), zipFileName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : files) {
                File file = new File(path);
                addEntry(out, file, file.getName());
            }
            return zipFileName;
        } catch (IOException e) {
            zipFile.delete();
            return FAILED_ZIP;
        }
    }

    /**
     * The files in the folder whose names end in "." and the extension.
     */
    public static ArrayList<File> findFilesWithExtension(File directory, String extension) {
        ArrayList<File> found = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith("." + extension)) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    /**
     * Rewrites the zip with its entries and the files added; null files (a log round without a
     * payload) add nothing.
     */
    public static void addFilesToExistingZip(File zipFile, File[] files) throws IOException {
        File rewritten = new File(zipFile.getPath() + ".tmp");
        try (ZipFile existing = new ZipFile(zipFile);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rewritten))) {
            for (ZipEntry entry : java.util.Collections.list(existing.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = existing.getInputStream(entry)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
            for (File file : files) {
                if (file != null) {
                    addEntry(out, file, file.getName());
                }
            }
        }
        if (!zipFile.delete() || !rewritten.renameTo(zipFile)) {
            throw new IOException("Could not replace " + zipFile);
        }
    }

    /**
     * Zips every file in the folder and its subfolders, leaving out the zip itself.
     */
    public static void zipDirectory(File directory, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addDirectory(out, directory, "", zipFile);
        }
    }

    private static void addDirectory(ZipOutputStream out, File directory, String prefix, File zipFile) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addDirectory(out, file, prefix + file.getName() + "/", zipFile);
            } else if (!file.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
                addEntry(out, file, prefix + file.getName());
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, ZipOutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
