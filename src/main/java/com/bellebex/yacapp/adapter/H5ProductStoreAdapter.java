/*
 * Holds the most recent Location given to updateLocation, replacing any earlier one.
 */
package com.bellebex.yacapp.adapter;

import com.bellebex.yacapp.domain.Location;

/**
 * H5商城页面的数据：保存最新的位置（定位或选址）
 */
public class H5ProductStoreAdapter {

	private Location mLocation;

	public void updateLocation(Location location) {
		mLocation = location;
	}
}
