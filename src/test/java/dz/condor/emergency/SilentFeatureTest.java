/*
 * Robolectric tests for the silent-mode screen, which has five toggles and records its choice in
 * three integer preferences: silentCase, silentCasePhone and silentCaseSMS. Each test taps toggles
 * by index and compares a compact state string, the toggles as digits then the three preferences,
 * both on the live screen and on a freshly built one, checking that the screen restores its
 * toggles from the stored values.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dz.condor.emergency.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class SilentFeatureTest {

	/**
	 * The order fixes both the index tap takes and the digit order in state.
	 */
	private static final int[] TOGGLES = { R.id.silent_feature_selected_contact_toggel_button,
			R.id.silent_feature_all_contact_phone_toggel_button, R.id.silent_feature_all_contact_sms_toggel_button,
			R.id.silent_feature_any_contact_phone_toggel_button, R.id.silent_feature_any_contact_sms_toggel_button };

	/**
	 * Cached so Home is built only once per test; every open() then builds a new screen from that
	 * same intent.
	 */
	private Intent silentIntent;

	/** Opens the screen from Home's silent-mode tile, as the app does. */
	private SilentFeatureActivity open() {
		if (silentIntent == null) {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			home.findViewById(R.id.home_linear_silent_mode).performClick();
			silentIntent = shadowOf(home).getNextStartedActivity();
		}
		return Robolectric.buildActivity(SilentFeatureActivity.class, silentIntent).setup().get();
	}

	private static void tap(SilentFeatureActivity a, int toggle) {
		a.findViewById(TOGGLES[toggle]).performClick();
	}

	/** The checked toggles, one digit each, then silentCase, silentCasePhone, silentCaseSMS. */
	private static String state(SilentFeatureActivity a) {
		StringBuilder s = new StringBuilder();
		for (int id : TOGGLES) {
			s.append(((ToggleButton) a.findViewById(id)).isChecked() ? 1 : 0);
		}
		// The three preferences are joined with no separator, which reads correctly only while
		// each value is a single digit, as in these tests.
		return s + " " + Utility.getSharedPrefIntData(a, "silentCase")
				+ Utility.getSharedPrefIntData(a, "silentCasePhone")
				+ Utility.getSharedPrefIntData(a, "silentCaseSMS");
	}

	@Test
	public void favouritesStoredRestoredAndRowOpensList() {
		SilentFeatureActivity a = open();
		assertEquals("00000 000", state(a));
		tap(a, 0);
		// The selected-contact toggle alone sets silentCase 1 with both phone and SMS at 0.
		assertEquals("10000 100", state(a));
		// A newly built screen restores the same state from the preferences.
		assertEquals("10000 100", state(open()));

		// Tapping the selected-contact row opens the favourites list.
		a.findViewById(R.id.silent_feature_linear_selected_contact).performClick();
		assertEquals(FavoriteListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void groupsExcludeEachOtherAndClearWhenEmpty() {
		SilentFeatureActivity a = open();
		tap(a, 0);
		tap(a, 1);
		tap(a, 2);
		// Turning on the two all-contact toggles clears the selected-contact one, giving
		// silentCase 2 with phone and SMS at 1.
		assertEquals("01100 211", state(a));
		a = open();
		assertEquals("01100 211", state(a));

		// The any-contact phone toggle clears both all-contact toggles: silentCase 3, phone 1, SMS
		// 0.
		tap(a, 3);
		assertEquals("00010 310", state(a));
		tap(a, 4);
		// Checked on a fresh screen, which must show both any-contact toggles on.
		assertEquals("00011 311", state(open()));
		// The older screen a still shows both on, so this tap turns phone off, leaving SMS alone:
		// 301.
		tap(a, 3);
		assertEquals("00001 301", state(a));
		// With the last toggle of the group off, every stored value returns to 0.
		tap(a, 4);
		assertEquals("00000 000", state(a));

		// Turning the selected-contact toggle on and off again also resets everything to 0.
		tap(a, 0);
		tap(a, 0);
		assertEquals("00000 000", state(a));
	}
}
