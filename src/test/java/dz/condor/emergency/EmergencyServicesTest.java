/*
 * Drives the emergency services screen under Robolectric, reaching it from the home tile and
 * checking the address, coordinates, country header and the number each button dials. A shadow
 * Geocoder answers every instance from two static fields; before the screen opens, locate fills
 * those fields and sets the GPS last known location, and setUp resets them for each test. The
 * address arrives from a worker thread, so each test polls with waitFor, which pumps the main
 * looper, before it asserts. The dial, text, pickCountry and latestMessage helpers turn clicks and
 * views into strings that the tests compare with expected values.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.databean.ParseExcelData;
import dz.condor.emergency.utils.Utility;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmergencyServicesTest.ShadowFixedGeocoder.class)
public class EmergencyServicesTest {

	/** The screen makes its own Geocoder on a worker thread, so the answer is set for every instance. */
	@Implements(Geocoder.class)
	public static class ShadowFixedGeocoder {
		/**
		 * Addresses returned by every getFromLocation call; locate appends to this list, so two
		 * locate calls with country codes in one test would both be returned.
		 */
		static List<Address> sAddresses = new ArrayList<Address>();
		/**
		 * When non-null, getFromLocation throws an IOException with this text instead of returning
		 * addresses.
		 */
		static String sError;

		/**
		 * Ignores the coordinates and the maximum count, so whatever was queued is returned
		 * wherever the fix is.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			if (sError != null)
				throw new IOException(sError);
			return sAddresses;
		}
	}

	/**
	 * The screens under test share this application, so they read the preferences and location
	 * service state set here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Static shadow state outlives each test, so it is reset here; without this an error or
		// address from an earlier test would leak into the next.
		ShadowFixedGeocoder.sAddresses = new ArrayList<Address>();
		ShadowFixedGeocoder.sError = null;
		// Settings fills the country-name table on its first opening.
		ParseExcelData.parseCountryNameLOcalizedListFile(app);
	}

	@Test
	public void fromHomeDialsNumbersOfLocatedCountryAndOfPickedCountry() {
		// Queues a Swiss address and a fix. For 46.948 the test expects 46 degrees, then 0.948 ×
		// 60 = 56.88 gives 56 minutes, and 0.88 × 60 = 52.80 seconds, north because the value is
		// positive.
		locate(46.948, 7.4474, "CH", "Bundesplatz 3", "3005 Bern");
		Activity screen = openFromHome();
		// The address text is filled only after the worker-thread lookup posts back, so reading it
		// right after opening would give an empty string.
		waitFor(() -> text(screen, R.id.emerg_servc_textview_address).length() > 0);

		assertEquals("My location: Bundesplatz 3, 3005 Bern", text(screen, R.id.emerg_servc_textview_address));
		assertEquals("46°56'52.80\" N, 7°26'50.64\" E", text(screen, R.id.emerg_servc_textview_user_geo_cord));
		assertEquals("Switzerland", text(screen, R.id.emerg_servc_nationality_value));
		assertEquals("tel:117", dial(screen, R.id.emerg_servc_button_police));
		assertEquals("tel:144", dial(screen, R.id.emerg_servc_button_ambulance));
		assertEquals("tel:118", dial(screen, R.id.emerg_servc_button_fire));
		// No gendarmerie number exists for this country, so no call is started and a toast is
		// expected instead.
		assertNull(dial(screen, R.id.emerg_servc_button_gendarmerie));
		assertEquals("No number available for this country.", ShadowToast.getTextOfLatestToast());

		// Picking a country in the dialog must also change the number each button dials.
		List<String> shown = pickCountry(screen, "Algeria");
		assertEquals(23, shown.size());
		assertEquals("Algeria", text(screen, R.id.emerg_servc_nationality_value));
		assertEquals("tel:1548", dial(screen, R.id.emerg_servc_button_police));
		assertEquals("tel:14", dial(screen, R.id.emerg_servc_button_fire));
		assertEquals("tel:1055", dial(screen, R.id.emerg_servc_button_gendarmerie));
	}

	@Test
	public void countryIsLookedUpInTheCurrentLanguage() {
		// Both language preferences are written, and the country names below are then expected in
		// French.
		Utility.setSharedPreStringData(app, "locale", "fr");
		Utility.setSharedPrefIntData(app, "localePos", 2);
		locate(36.7538, 3.0588, "DZ", "Alger");
		Activity screen = openFromHome();
		waitFor(() -> text(screen, R.id.emerg_servc_textview_address).length() > 0);

		assertEquals("Algérie", text(screen, R.id.emerg_servc_nationality_value));
		assertEquals("tel:1055", dial(screen, R.id.emerg_servc_button_gendarmerie));

		// The French list must hold localized names for every country, not only for the one
		// picked.
		List<String> shown = pickCountry(screen, "Maroc");
		assertTrue(shown.contains("Émirats arabes unis"));
		assertEquals("Maroc", text(screen, R.id.emerg_servc_nationality_value));
		assertEquals("tel:19", dial(screen, R.id.emerg_servc_button_police));
	}

	@Test
	public void geocoderFailureShowsNoCountryDialogAndSouthWestCoordinates() {
		// Makes every lookup fail, so no country can be resolved from the fix.
		ShadowFixedGeocoder.sError = "service not available";
		// Only a fix is set and no address is queued, though the error above throws before the
		// empty list would be returned.
		locate(-22.9068, -43.1729);
		Activity screen = openFromHome();
		String expected = "No emergency numbers were found for your country. Pick your country from the list.";
		waitFor(() -> expected.equals(latestMessage()));

		// Negative latitude and longitude are expected as S and W. For 22.9068, 0.9068 × 60 =
		// 54.408 gives 54 minutes, and 0.408 × 60 = 24.48 seconds.
		assertEquals("22°54'24.48\" S, 43°10'22.44\" W", text(screen, R.id.emerg_servc_textview_user_geo_cord));
		// With no country found, police dials the same number the Algeria entry dials in the first
		// test.
		assertEquals("tel:1548", dial(screen, R.id.emerg_servc_button_police));
	}

	@Test
	public void withoutFixShowsLocationDialog() {
		// No last known location is set, so the screen has no fix to show.
		Activity screen = openFromHome();
		String expected = "Your location is not available yet. Turn on location and try again.";
		waitFor(() -> expected.equals(latestMessage()));

		assertEquals("", text(screen, R.id.emerg_servc_textview_user_geo_cord));
		assertEquals("", text(screen, R.id.emerg_servc_textview_address));

		// In French the default header reads Algérie, and its gendarmerie number is dialed.
		Utility.setSharedPreStringData(app, "locale", "fr");
		Utility.setSharedPrefIntData(app, "localePos", 2);
		// A new screen is opened so that it starts with the French preferences already in place.
		Activity french = openFromHome();
		waitFor(() -> "Algérie".equals(text(french, R.id.emerg_servc_nationality_value)));
		assertEquals("tel:1055", dial(french, R.id.emerg_servc_button_gendarmerie));
	}

	/**
	 * Sets a GPS fix stamped with the current time as the location service's last known location.
	 * When code is non-null, it also appends one address with that country code and the given
	 * lines at indexes 0, 1 and so on.
	 */
	private void locate(double lat, double lng, String code, String... lines) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// A null code leaves the address list untouched, so the shadow returns an empty list
		// unless an error was set.
		if (code == null)
			return;
		Address address = new Address(Locale.getDefault());
		address.setCountryCode(code);
		for (int i = 0; i < lines.length; i++)
			address.setAddressLine(i, lines[i]);
		ShadowFixedGeocoder.sAddresses.add(address);
	}

	/**
	 * Passes null as the country code with no lines, giving a fix without any address.
	 */
	private void locate(double lat, double lng) {
		locate(lat, lng, null);
	}

	/**
	 * Goes through the home tile so the test uses the same intent, extras included, that the app
	 * starts; the assertion fails at once if the tile opens another screen.
	 */
	private Activity openFromHome() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_linear_emerg_services).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(EmergencyServicesActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EmergencyServicesActivity.class, intent).setup().get();
	}

	/** Opens the country dialog, picks the named row, returns the names the dialog listed. */
	private static List<String> pickCountry(Activity screen, String name) {
		// Clicking the country header is expected to open the picker as the latest dialog.
		screen.findViewById(R.id.emerg_servc_nationality_value).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_country_listview);
		List<String> names = new ArrayList<String>();
		int position = -1;
		// Each row is built through the adapter with no recycled view, so every entry is read, not
		// only those laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.textview_language)).getText().toString());
			if (names.get(i).equals(name)) {
				position = i;
				// Clicks the match while the loop goes on, so the full list of names is still
				// returned. If a name appeared twice, both rows would be clicked and position
				// would hold the last one.
				list.performItemClick(row, i, i);
			}
		}
		// The failure message lists the names seen, which shows the localized spelling when a
		// lookup by name misses.
		if (position < 0)
			fail(name + " not in " + names);
		return names;
	}

	/** Clicks the button and returns the dialed URI, or null when nothing was started. */
	private static String dial(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Taking the next started intent removes it from the shadow's queue, so each dial sees
		// only what its own click started.
		Intent call = shadowOf(screen).getNextStartedActivity();
		if (call == null)
			return null;
		// Each dial must be a direct call action, not an intent that only opens the dial pad.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	private static String text(Activity screen, int id) {
		// The cast means every id passed here must belong to a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String latestMessage() {
		// Returns null when no alert dialog has been shown or it has no message, so waitFor keeps
		// polling.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? null
				: shadowOf(dialog).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, for at most about five seconds. */
	static void waitFor(BooleanSupplier condition) {
		// At most 250 rounds with a 20 ms sleep, about 5000 ms in all; the sleep gives the worker
		// thread time to post its result.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs anything posted after the final check, before the assertion decides.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
