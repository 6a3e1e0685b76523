/*
 * Registers one ScreenOnOffReciever in onCreate and removes it in onDestroy, so the receiver lives
 * exactly as long as the service. Utility.isEmergAppServiceRunning looks for this class by name.
 */
package dz.condor.emergency.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import dz.condor.emergency.recievers.ScreenOnOffReciever;

/**
 * Keeps ScreenOnOffReciever registered for screen off and user present, which cannot be declared
 * in the manifest.
 */
public class LockService extends Service {

	private ScreenOnOffReciever mReciever;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mReciever = new ScreenOnOffReciever();
		registerReceiver(mReciever, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: after the system kills the service it is recreated, and onCreate registers the
		// receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReciever);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
