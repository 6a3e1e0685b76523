// Stand-in for Google Maps' CameraPosition: a target and zoom, made with its Builder.
package com.google.android.gms.maps.model;

public class CameraPosition {

	private final LatLng mTarget;
	private final float mZoom;

	private CameraPosition(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	public static class Builder {

		private LatLng mTarget;
		private float mZoom;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}
}
