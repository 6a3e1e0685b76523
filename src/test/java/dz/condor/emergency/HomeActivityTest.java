/*
 * Checks the home screen's navigation and several small screens under Robolectric. One test walks
 * a table of tile and button ids, clicks each and checks which activity it starts and that the
 * package manager resolves that activity. Others check that the lock preference blocks settings
 * and a missing network blocks hospitals, and they cover the help dialog, the share screen and the
 * header screen. Text, dialog messages and looper pumping go through helpers on
 * SettingActivityTest.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each entry holds a tile id, a button id and the activity both are expected to start.
	 */
	private static final Object[][] FEATURES = {
			{ R.id.home_linear_sos, R.id.home_button_sos, SOSActivity.class },
			{ R.id.home_linear_emerg_contacts, R.id.home_button_emerg_contacts, EmergencyContactsActivity.class },
			{ R.id.home_linear_emerg_services, R.id.home_button_emerg_services, EmergencyServicesActivity.class },
			{ R.id.home_linear_hospitals, R.id.home_button_hospitals, HospitalActivity.class },
			{ R.id.home_linear_medical_history, R.id.home_button_medical_history, MedicalHistoryActivity.class },
			{ R.id.home_linear_silent_mode, R.id.home_button_silent_mode, SilentFeatureActivity.class },
			{ R.id.home_linear_setting, R.id.home_button_setting, SettingActivity.class } };

	@Test
	public void eachTileAndButtonOpensItsFeature() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("Emergency", SettingActivityTest.text(home, R.id.activity_nav_textview));
		for (Object[] feature : FEATURES) {
			// Index 0 clicks the tile and index 1 the button, so both entry points of each feature
			// are checked.
			for (int i = 0; i < 2; i++) {
				home.findViewById((Integer) feature[i]).performClick();
				Intent started = shadowOf(home).getNextStartedActivity();
				assertEquals(((Class<?>) feature[2]).getName(), started.getComponent().getClassName());
				// Registered, so the system can open it.
				context.getPackageManager().getActivityInfo(started.getComponent(), 0);
			}
		}
	}

	@Test
	public void settingsRefusedWhileLockedAndHospitalsNeedNetwork() {
		// With this preference set, settings must refuse to open from either entry point.
		Utility.setSharedPrefBooleanData(context, "lockCheck", true);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (int id : new int[] { R.id.home_linear_setting, R.id.home_button_setting }) {
			// Resets the toast record so the assertion sees this click's toast, not the one from
			// the previous click.
			ShadowToast.reset();
			home.findViewById(id).performClick();
			assertEquals("Not available while the phone is locked.", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		// With no active network, only the hospitals button is clicked, and it must show a dialog
		// instead of starting anything.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.home_button_hospitals).performClick();
		assertEquals("No network connection. Check your connection and try again.", SettingActivityTest.dialogMessage());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void helpShowsItsDialogAndClosesWithIt() {
		// The help screen shows its dialog as soon as it is set up.
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(SettingActivityTest.dialogMessage().startsWith("Silent mode lets chosen callers ring"));
		assertFalse(help.isFinishing());
		// Confirming must close the dialog and also finish the screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(help.isFinishing());
	}

	@Test
	public void shareLogsInThenPostsWithToast() {
		for (int run = 0; run < 2; run++) {
			// First run: no session, login through the connector; second run: the session is valid.
			ShadowToast.reset();
			Activity share = Robolectric.buildActivity(ShareFBActivity.class).setup().get();
			// Polls up to 500 times until the share screen reports its result through a toast.
			for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
				SettingActivityTest.idleAfter(10);
			}
			// The expected text must match the app's string exactly.
			assertEquals("Message sucessfully posted on your wall !", ShadowToast.getTextOfLatestToast());
			assertTrue(share.isFinishing());
		}
	}

	@Test
	public void headerScreenShowsHeaderAndGoesHome() {
		// The base header screen shows a fixed title and hides the right button.
		Activity screen = Robolectric.buildActivity(BaseHeaderActivity.class).setup().get();
		assertEquals("Vaccines", SettingActivityTest.text(screen, R.id.activity_nav_textview));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.activity_nav_right_button).getVisibility());
		// Back must start home with CLEAR_TOP set, so any screens above home in the task are
		// closed.
		screen.findViewById(R.id.activity_nav_back_button).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
