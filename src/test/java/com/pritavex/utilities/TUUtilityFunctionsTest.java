/*
 * Exercises TUUtilityFunctions helpers: zipping a database file into the files folder, zipping a
 * log folder and appending to that zip, comparing version strings, checking manifest permissions,
 * and running an AsyncTask to its result. The files are written in the Robolectric application's
 * own folders and read back entry by entry, so each assertion compares entry names with their
 * contents.
 */
package com.pritavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class TUUtilityFunctionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the folder first, so callers can write into folders that don't exist yet; the file
     * is returned so it can be passed as a zip input.
     */
    private static File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /**
     * Maps each entry name to its content decoded as UTF-8; equality with Map.of does not depend
     * on entry order.
     */
    private static Map<String, String> entries(File zip) throws IOException {
        Map<String, String> found = new TreeMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                found.put(entry.getName(), new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return found;
    }

    @Test
    public void zipsForTheDatabaseExportAndTheLogUpload() throws Exception {
        // The file is placed in the databases folder; "x" only serves to obtain that folder from
        // getDatabasePath.
        File db = write(app.getDatabasePath("x").getParentFile(), "TNData", "rows");
        // On success zip returns the archive name it was given, writes the archive under
        // getFilesDir, and names the entry after the file alone, without its folder.
        assertEquals("TNData_1.zip", TUUtilityFunctions.zip(new String[] {db.getPath()}, "TNData_1.zip", app));
        assertEquals(Map.of("TNData", "rows"), entries(new File(app.getFilesDir(), "TNData_1.zip")));
        // A missing source file makes zip return "Failed.zip" and leaves no archive under the
        // requested name.
        assertEquals("Failed.zip", TUUtilityFunctions.zip(new String[] {db.getPath() + "-gone"}, "TNData_2.zip", app));
        assertFalse(new File(app.getFilesDir(), "TNData_2.zip").exists());

        // The log folder is zipped into a zip inside it, which is left out; a later payload is
        // added to that zip, and a round without a payload (null) keeps it as it is.
        File logs = new File(app.getFilesDir(), "logs");
        write(logs, "main.log_1", "a");
        write(new File(logs, "sub"), "device", "b");
        File zip = new File(logs, "main.log_1.zip");
        // The target zip lies inside the folder being zipped, yet the archive holds only the two
        // logs, the nested one as "sub/device".
        TUUtilityFunctions.zipDirectory(logs, zip);
        assertEquals(Map.of("main.log_1", "a", "sub/device", "b"), entries(zip));
        write(logs, "notes.txt", "");
        // Only the zip matches "zip"; notes.txt and the logs without an extension are not
        // returned.
        assertEquals(java.util.List.of(zip), TUUtilityFunctions.findFilesWithExtension(logs, "zip"));

        TUUtilityFunctions.addFilesToExistingZip(zip, new File[] {write(logs, "main.log_2", "c")});
        assertEquals(Map.of("main.log_1", "a", "sub/device", "b", "main.log_2", "c"), entries(zip));
        // A null in the array adds nothing and does not throw, so the zip still has its three
        // entries.
        TUUtilityFunctions.addFilesToExistingZip(zip, new File[] {null});
        assertEquals(3, entries(zip).size());
    }

    @Test
    public void versionsCompareByNumberPartsAndAFirstRunCountsAsAnIncrease() {
        // Parts compare as numbers: 15 is greater than 9 even though "15" sorts before "9" as
        // text.
        assertTrue(TUUtilityFunctions.versionStringIncreased("3.15.28", "0.0.0"));
        assertTrue(TUUtilityFunctions.versionStringIncreased("3.15.28", "3.9.1"));
        assertTrue(TUUtilityFunctions.versionStringIncreased("3.15.28", null));
        assertFalse(TUUtilityFunctions.versionStringIncreased("3.15.28", "3.15.28"));
        // When the leading parts are equal and the previous version is longer, the current one is
        // not higher, so there is no increase.
        assertFalse(TUUtilityFunctions.versionStringIncreased("3.15.28", "3.15.28.1"));
        assertFalse(TUUtilityFunctions.versionStringIncreased("3.15.28", "4.0"));
    }

    @Test
    public void initialisationNeedsEveryRequiredPermissionInTheManifest() throws Exception {
        String[] required = {"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET"};
        // Passes only if the manifest Robolectric loads declares all three permissions.
        TUUtilityFunctions.checkAllPermissionStrings(app, required);
        try {
            TUUtilityFunctions.checkAllPermissionStrings(app, new String[] {required[0], "android.permission.CAMERA"});
            fail();
        } catch (TUException missing) {
            // The thrown exception's message names the permission that is missing.
            assertTrue(missing.getMessage().contains("android.permission.CAMERA"));
        }
    }

    @Test
    public void blockingTasksReturnTheBackgroundResultWithoutTheMainLooper() throws Exception {
        AsyncTask<Integer, Void, Integer> doubling = new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... values) {
                return values[0] * 2;
            }
        };
        // Returns doInBackground's result, 21 * 2 = 42, without the test idling the main looper.
        assertEquals(Integer.valueOf(42), TUUtilityFunctions.executeConncurrentAsyncBlocking(doubling, 21));
    }
}
