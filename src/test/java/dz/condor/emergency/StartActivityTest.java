/*
 * Robolectric tests for the launcher's routing, which depends on what earlier screens stored: the
 * EULA until it is accepted, then Settings until a profile is saved, then Home. launch builds the
 * launcher, checks that it closes itself and returns the intent it started, and click presses a
 * button on the latest alert, as the EULA dialog is. Every routing step is confirmed by launching
 * again after the preceding screen has acted.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dz.condor.emergency.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the launcher and returns the intent of the screen it opens; the launcher closes. */
	private Intent launch() {
		// The launcher starts its next screen and finishes during setup, showing nothing of its
		// own.
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	/**
	 * Idling after the click lets the dialog's handler finish and start its next screen before the
	 * test reads it.
	 */
	private static void click(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunGoesFromEulaThroughSettingsToHome() {
		Intent next = launch();
		assertEquals(EULA_Activity.class.getName(), next.getComponent().getClassName());
		Activity eula = Robolectric.buildActivity(EULA_Activity.class, next).setup().get();
		// Accepting the EULA dialog closes that screen and opens Settings.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(eula.isFinishing());
		next = shadowOf(eula).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

		// Accepted but never saved: the launcher opens Settings again.
		assertEquals(SettingActivity.class.getName(), launch().getComponent().getClassName());

		// Built through SettingActivityTest.open so the country list has loaded before saving.
		SettingActivity settings = SettingActivityTest.open(next);
		((EditText) settings.findViewById(R.id.setting_edittext_username_value)).setText("Sam");
		((EditText) settings.findViewById(R.id.setting_edittext_sos_message)).setText("Help");
		settings.findViewById(R.id.settings_button_save).performClick();
		// The first save opens Home and marks setup done with appInstallPref 1.
		assertEquals(HomeActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Utility.getSharedPrefIntData(context, "appInstallPref"));

		// Once that flag is set, the launcher goes straight to Home.
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void declinedEulaClosesAndComesBackOnNextStart() {
		Activity eula = Robolectric.buildActivity(EULA_Activity.class, launch()).setup().get();
		// Declining closes the EULA screen without starting anything.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(eula.isFinishing());
		assertNull(shadowOf(eula).getNextStartedActivity());
		// Nothing was stored, so the next start shows the EULA again.
		assertEquals(EULA_Activity.class.getName(), launch().getComponent().getClassName());
	}
}
