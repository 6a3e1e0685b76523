package dz.condor.emergency.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One shared location listener on the GPS and network providers. Each fix is kept in mLattitude and
 * mLongitude and announced by the "location_update" broadcast.
 */
public class GetLocationUpdate implements LocationListener {

	private static GetLocationUpdate sInstance;

	/** 0 until a fix is known. */
	public double mLattitude, mLongitude;

	private Context mContext;
	private LocationManager mLocationManager;

	private GetLocationUpdate(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** One instance per application (a new application, as between Robolectric tests, gets a new one). */
	public static synchronized GetLocationUpdate getLocationUpdateInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new GetLocationUpdate(context);
		}
		return sInstance;
	}

	/**
	 * Takes the last known fix (GPS first) and listens to both providers. Callable from any thread:
	 * updates arrive on the main looper.
	 */
	public void startLocationListner() {
		Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			mLattitude = last.getLatitude();
			mLongitude = last.getLongitude();
		}
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
	}

	public void stopLocationListner() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mLattitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mContext.sendBroadcast(new Intent("location_update"));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
