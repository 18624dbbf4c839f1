// Stand-in for the Getui push SDK: pushes reach the app as a broadcast to GetuiReceiver with extras action=10001 and payload (bytes); this stand-in sends none.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager sInstance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/** The real SDK starts its push service here; the stand-in does nothing. */
	public void initialize(Context context) {
	}
}
