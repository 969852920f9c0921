/*
 * Stores and reads configuration strings by tag in one private SharedPreferences file, using the
 * file name in DEFAULTPREFERENCES, so every instance sees the same data.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.content.SharedPreferences;

public class CPPSharedPreferences implements ConfigurationPersistenceProvider {

    static final String DEFAULTPREFERENCES = "CPPSharedPreferences";

    private final SharedPreferences sharedPreferences;

    public CPPSharedPreferences(Context context) {
        if (context == null)
            throw new RuntimeException("CPPSharedPreferences requires valid context to initialize.");
        // MODE_PRIVATE limits the file to this app, and a null context is rejected above because
        // getSharedPreferences would fail on it.
        this.sharedPreferences = context.getSharedPreferences(DEFAULTPREFERENCES, Context.MODE_PRIVATE);
    }

    public void clearAllConfigurationData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously and blocks until the data is stored, so a read right after
        // sees the cleared state.
        editor.commit();
    }

    public String getLatestConfiguration(String tag) {
        return sharedPreferences.getString(tag, ""); //returns empty string if tag doesn't exist
    }

    public void putLatestConfiguration(String tag, String latestConfiguration) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, latestConfiguration);
        editor.commit();
    }


}
