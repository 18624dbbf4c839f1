// Stand-in for the Baidu map SDK initializer: the search stand-ins need no setup, so this does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** The real SDK wants this once, from the Application, before any search. */
	public static void initialize(Context context) {
	}
}
