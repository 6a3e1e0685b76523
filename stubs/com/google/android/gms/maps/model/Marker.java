// Stand-in for Google Maps' Marker: a marker added to the map, made from its MarkerOptions.
package com.google.android.gms.maps.model;

public class Marker {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle;
	private final String mSnippet;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
