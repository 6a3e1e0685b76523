/*
 * Works with LockService, which registers it, and with Utility.setWindowFlagPref, which reads
 * "lockCheck" to show screens over the lock screen. The keyguard stays off until reenableKeyguard
 * is called, since user present only clears the flag.
 */
package dz.condor.emergency.recievers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dz.condor.emergency.HomeActivity;
import dz.condor.emergency.utils.Utility;

/**
 * Screen off with "isLockEnabled" set: disables the keyguard, sets "lockCheck" and brings up
 * HomeActivity. User present: clears "lockCheck".
 */
public class ScreenOnOffReciever extends BroadcastReceiver {

	/**
	 * Static so that the static reenableKeyguard reaches the lock that any instance disabled; it
	 * is created on the first qualifying screen off.
	 */
	private static KeyguardManager.KeyguardLock sKeyguardLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (Utility.getSharedPrefBooleanData(context, "isLockEnabled")) {
				if (sKeyguardLock == null) {
					KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					sKeyguardLock = manager.newKeyguardLock("EmergencyLock");
				}
				sKeyguardLock.disableKeyguard();
				Utility.setSharedPrefBooleanData(context, "lockCheck", true);
				// NEW_TASK is required when an activity is started from a receiver's context.
				context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Utility.setSharedPrefBooleanData(context, "lockCheck", false);
		}
	}

	/** Re-enables the keyguard disabled on screen off. */
	public static void reenableKeyguard() {
		if (sKeyguardLock != null) {
			sKeyguardLock.reenableKeyguard();
		}
	}
}
