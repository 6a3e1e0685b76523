// Stand-in for Google Maps' LatLng: a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

	private final double mLatitude;
	private final double mLongitude;

	public LatLng(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}
}
