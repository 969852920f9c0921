package com.pritavex.utilities.dsc;

import android.content.Context;

public final class UpdateManagerFactory {

    private UpdateManagerFactory() {
    }

    /**
     * A new manager each call: it reads the deployment key when it is made.
     */
    public static UpdateManager getAnUpdateManager(Context context) {
        return new UpdateManagerImpl(context);
    }
}
