package com.pritavex.utilities.dsc;

import android.content.Context;

public final class TUUpdaterFactory {

    private TUUpdaterFactory() {
    }

    public static TUUpdater getATuUpdater(Context context) {
        return new TUUpdaterImpl(context);
    }
}
