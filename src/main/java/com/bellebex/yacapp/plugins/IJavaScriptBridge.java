/*
 * Callback that the WebView bridges call with each message parsed from the page's route call.
 */
package com.bellebex.yacapp.plugins;

public interface IJavaScriptBridge {
	public void onReceiving(Object object);
}
