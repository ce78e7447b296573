/*
 * Keeps the last usable fix from one location provider; current returns it while valid and null
 * after the provider is disabled or reports out of service.
 */
package com.valvatro.camera;

import android.location.Location;
import android.os.Bundle;

/**
 * 记录某个定位方式最后一次有效的位置
 */
public class LocationListener implements android.location.LocationListener {
	private Location mLastLocation;
	private boolean mValid = false;
	private String mProvider;

	public LocationListener(String provider) {
		mProvider = provider;
		// A single holder; later fixes are copied into it with set rather than replacing it.
		mLastLocation = new Location(mProvider);
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// A fix at exactly 0,0 leaves the previous fix and its validity unchanged.
		if (newLocation.getLatitude() == 0.0 && newLocation.getLongitude() == 0.0) {
			// 无效的位置
			return;
		}
		mLastLocation.set(newLocation);
		mValid = true;
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		mValid = false;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (status == android.location.LocationProvider.OUT_OF_SERVICE) {
			mValid = false;
		}
	}

	public Location current() {
		// Returns the same object each time, which a later fix changes in place.
		return mValid ? mLastLocation : null;
	}
}
