/*
 * Checks how the lock service, started from the settings screen, reacts to screen-off and
 * user-present broadcasts. A save in SettingActivity starts LockService, which the test then
 * creates and starts by hand; a screen-off broadcast should set the lockCheck preference, disable
 * the keyguard and start HomeActivity in a new task with the show-when-locked window flag. Leaving
 * that home screen re-enables the keyguard, and a user-present broadcast clears lockCheck so later
 * home screens lose the flag. With isLockEnabled false, screen-off changes nothing.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

import dz.condor.emergency.services.LockService;
import dz.condor.emergency.utils.Utility;

/** Lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * The application context, shared by preference writes, broadcasts and the keyguard service
	 * lookup.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads whether the shadow keyguard is enabled by extracting the shadow of a freshly requested
	 * keyguard lock.
	 */
	private boolean keyguardEnabled() {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return Shadow.<ShadowKeyguardManager.ShadowKeyguardLock>extract(manager.newKeyguardLock("test"))
				.isEnabled();
	}

	/**
	 * Sends the broadcast and idles the main looper, so receivers the service registered have run
	 * before the caller asserts.
	 */
	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settings saved again after the first run (which turned the lock on), then the LockService it starts. */
	private void startServiceFromSettings() {
		// Both preferences are written before SettingActivity is built, so its setup reads them.
		Utility.setSharedPrefIntData(context, "appInstallPref", 1);
		Utility.setSharedPrefBooleanData(context, "isLockEnabled", true);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((TextView) settings.findViewById(R.id.setting_edittext_username_value)).setText("ali");
		((TextView) settings.findViewById(R.id.setting_edittext_sos_message)).setText("Help me");
		settings.findViewById(R.id.settings_button_save).performClick();
		// The save must have asked to start LockService; its intent is reused to build the
		// service.
		Intent service = shadowOf(settings).getNextStartedService();
		assertEquals(LockService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the service is created and given a start
		// command explicitly to register its receivers.
		Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);
	}

	/**
	 * Follows one screen-off, back and unlock cycle end to end.
	 */
	@Test
	public void screenOffShowsHomeOverLockScreenUntilUserPresent() {
		startServiceFromSettings();
		assertTrue(Utility.getSharedPrefBooleanData(context, "isLockEnabled"));
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertTrue(Utility.getSharedPrefBooleanData(context, "lockCheck"));
		assertFalse(keyguardEnabled());
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		// Backing out finishes the home screen and must restore the keyguard the service had
		// disabled.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(keyguardEnabled());

		broadcast(Intent.ACTION_USER_PRESENT);
		assertFalse(Utility.getSharedPrefBooleanData(context, "lockCheck"));
		// A home screen built after unlocking must not carry the show-when-locked flag.
		assertEquals(0, Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow()
				.getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Test
	public void screenOffWithLockDisabledDoesNothing() {
		startServiceFromSettings();
		// The flag is cleared after the service is already running, so the check on screen-off
		// must read the preference at broadcast time.
		Utility.setSharedPrefBooleanData(context, "isLockEnabled", false);
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertFalse(Utility.getSharedPrefBooleanData(context, "lockCheck"));
		assertTrue(keyguardEnabled());
		// No activity is started when the lock is disabled.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
