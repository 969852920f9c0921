package com.pritavex.utilities.push;

import android.content.Context;

public final class TUPushFactory {

	private TUPushFactory() {
	}

	public static TUPush getATuPush(Context context) {
		return new TUPushImpl(context);
	}
}
