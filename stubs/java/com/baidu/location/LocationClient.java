// Stand-in for the Baidu location SDK client: a device whose position is a setting (system properties baidu.location.lat / baidu.location.lng, default 天安门).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

public class LocationClient {

	private Context mContext;
	private LocationClientOption mOption;
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;
	private boolean mFixPending;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Starts the client and sends one fix. */
	public void start() {
		mStarted = true;
		sendFix();
	}

	/** Sends one more fix; does nothing unless started or while a fix is still on its way. */
	public void requestLocation() {
		if (mStarted && !mFixPending) {
			sendFix();
		}
	}

	/** Stops the client; fixes still on their way are dropped. */
	public void stop() {
		mStarted = false;
		mFixPending = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private void sendFix() {
		final BDLocation location = new BDLocation();
		location.mLatitude = Double.parseDouble(System.getProperty("baidu.location.lat", "39.9087"));
		location.mLongitude = Double.parseDouble(System.getProperty("baidu.location.lng", "116.3975"));
		location.mAddrStr = PlaceTable.nearest(new LatLng(location.mLatitude, location.mLongitude))
				.get(0).address;
		mFixPending = true;
		mHandler.post(new Runnable() {
			public void run() {
				mFixPending = false;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
