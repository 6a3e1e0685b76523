/*
 * Drives the hospital search screen and the hospital detail screen under Robolectric, checking
 * what the user sees and which intents are started. The search tests reach HospitalActivity
 * through the home screen's hospitals row, after optionally seeding a last known GPS fix, and then
 * wait for the alert dialogs it raises using EmergencyServicesTest's polling and latest-message
 * helpers. The detail tests hold back the activity's async request and hand canned JSON answers
 * straight to its onPostExecute, then read the views and the map and call intents. Each test
 * builds its own activities; only the application in app is shared.
 */
package dz.condor.emergency;

import static dz.condor.emergency.EmergencyServicesTest.latestMessage;
import static dz.condor.emergency.EmergencyServicesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dz.condor.emergency.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

	/**
	 * English text of the dialog the search screen shows once a place type is in effect; the
	 * French test waits for its translation instead.
	 */
	private static final String COMING_SOON = "Coming soon.";
	/**
	 * Message expected both for an answer that is not JSON and for a null answer; the detail test
	 * also asserts it is absent after a good answer.
	 */
	private static final String NO_NETWORK = "No network connection. Check your connection and try again.";
	/** A place-details answer as the details URL returns it; its icon's URL answers nothing here. */
	private static final String DETAILS = "{\"html_attributions\":[],\"result\":{"
			+ "\"formatted_address\":\"Place du 1er Mai, Sidi M'Hamed, Alger, Algérie\","
			+ "\"geometry\":{\"location\":{\"lat\":36.7525,\"lng\":3.042}},"
			+ "\"icon\":\"http://localhost:1/hospital-71.png\","
			+ "\"international_phone_number\":\"+213 21 23 55 55\","
			+ "\"name\":\"CHU Mustapha Pacha\",\"reference\":\"CnRmAAAA\","
			+ "\"types\":[\"hospital\",\"health\",\"establishment\"],"
			+ "\"website\":\"http://www.chu-mustapha.dz/\"},\"status\":\"OK\"}";

	/**
	 * Robolectric's application, used to seed shared preferences, reach the shadow location
	 * service and address the detail intent.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * With a fix seeded, the screen starts on the first type and shows the coming-soon dialog;
	 * picking Hospital must close the type dialog, change the spinner text and raise a new
	 * coming-soon alert.
	 */
	@Test
	public void fromHomeListsPlaceTypesAndShowsComingSoon() {
		// A fix must exist before the screen opens, or it shows the no-location dialog and
		// finishes, as the third test shows.
		locate();
		Activity screen = openFromHome();
		// The dialog can appear after posted work, so the test polls instead of asserting at once.
		waitFor(() -> COMING_SOON.equals(latestMessage()));
		// Kept so the later wait can tell a newly raised alert from this one by identity, since
		// both carry the same text.
		AlertDialog comingSoon = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Dentist", text(screen, R.id.hospital_spinner_filter_unit));

		// Clicking the spinner opens a custom dialog holding the type list that pick reads.
		screen.findViewById(R.id.hospital_spinner_filter_unit).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		// pick returns labels in adapter order, so this fixes both the four types and their order.
		assertEquals(Arrays.asList("Dentist", "Doctor", "Hospital", "Pharmacy"), pick(types, "Hospital"));
		// Requiring a different alert object proves the pick started a fresh search rather than
		// leaving the first dialog in place.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != comingSoon && COMING_SOON.equals(latestMessage()));
		assertFalse(types.isShowing());
		assertEquals("Hospital", text(screen, R.id.hospital_spinner_filter_unit));
	}

	@Test
	public void placeTypesFollowTheCurrentLanguage() {
		// The locale code and a position number are stored as a pair; the French labels and dialog
		// text below depend on both being set before the screen is built.
		Utility.setSharedPreStringData(app, "locale", "fr");
		Utility.setSharedPrefIntData(app, "localePos", 2);
		locate();
		Activity screen = openFromHome();
		waitFor(() -> "Bientôt disponible.".equals(latestMessage()));
		assertEquals("Dentiste", text(screen, R.id.hospital_spinner_filter_unit));

		screen.findViewById(R.id.hospital_spinner_filter_unit).performClick();
		assertEquals(Arrays.asList("Dentiste", "Médecin", "Hôpital", "Pharmacie"),
				pick(ShadowDialog.getLatestDialog(), "Pharmacie"));
		assertEquals("Pharmacie", text(screen, R.id.hospital_spinner_filter_unit));
	}

	/**
	 * No fix is seeded, so the screen shows the location message, and confirming it must finish
	 * the activity.
	 */
	@Test
	public void withoutFixShowsDialogAndCloses() {
		Activity screen = openFromHome();
		waitFor(() -> "Your location is not available yet. Turn on location and try again.".equals(latestMessage()));
		// clickOk idles the main looper, so any finish the button posts has happened before
		// isFinishing is read.
		clickOk();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Feeds a full OK answer, then checks the shown fields, the map intent built from the answer's
	 * coordinates and the call intent built from its phone number.
	 */
	@Test
	public void detailShowsThePlaceOpensItsMapAndDialsIt() {
		HospitalDetailActivity screen = openDetail();
		// onPostExecute runs synchronously on the test thread; because openDetail's executor drops
		// the task, no real request competes with this canned answer.
		screen.new GetHospitalsAsyncTask().onPostExecute(DETAILS);
		// The icon is fetched apart, so its failure leaves the details shown without the network dialog.
		assertNotEquals(NO_NETWORK, latestMessage());

		assertEquals("CHU Mustapha Pacha", text(screen, R.id.hospital_textview_name));
		assertEquals("Place du 1er Mai, Sidi M'Hamed, Alger, Algérie", text(screen, R.id.hospital_textview_address_value));
		assertEquals("http://www.chu-mustapha.dz/", text(screen, R.id.hospital_textview_website_value));
		// The map intent takes lat and lng from the answer's geometry: 36.7525 and 3.042 give
		// geo:0,0?q=36.7525,3.042.
		screen.findViewById(R.id.hospital_button_view_map).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=36.7525,3.042", map.getDataString());
		// Tapping the phone row dials with ACTION_CALL, keeping the number's spaces as given in
		// the answer.
		screen.findViewById(R.id.hospital_textview_contact_value).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+213 21 23 55 55", call.getDataString());
	}

	/**
	 * Walks the failure answers in turn on one screen, then checks that an OK answer with only a
	 * name hides the optional rows.
	 */
	@Test
	public void detailAnswersOtherThanOkShowDialogs() {
		HospitalDetailActivity screen = openDetail();
		// Valid JSON whose status is not OK yields the no-information message rather than the
		// network one.
		screen.new GetHospitalsAsyncTask().onPostExecute("{\"status\":\"NOT_FOUND\"}");
		assertEquals("No place information is available.", latestMessage());
		// Text that is not JSON is reported the same way as a missing connection.
		screen.new GetHospitalsAsyncTask().onPostExecute("<html>Bad gateway</html>");
		assertEquals(NO_NETWORK, latestMessage());
		// Kept so the null case can prove a second dialog was raised rather than the earlier one
		// still being the latest.
		AlertDialog badAnswer = ShadowAlertDialog.getLatestAlertDialog();

		// No network: the request gives null.
		screen.new GetHospitalsAsyncTask().onPostExecute(null);
		assertNotSame(badAnswer, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(NO_NETWORK, latestMessage());
		// Confirming the network dialog closes the detail screen.
		clickOk();
		assertTrue(screen.isFinishing());

		// An OK answer without phone and website hides both rows.
		HospitalDetailActivity other = openDetail();
		// The smallest OK answer: a result with only a name and no phone, website, address or
		// geometry.
		other.new GetHospitalsAsyncTask().onPostExecute("{\"result\":{\"name\":\"Clinique\"},\"status\":\"OK\"}");
		assertEquals("Clinique", text(other, R.id.hospital_textview_name));
		// GONE rather than INVISIBLE, so the empty rows also take no space.
		assertEquals(View.GONE, other.findViewById(R.id.hospital_textview_contact_value).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.hospital_textview_website_value).getVisibility());
	}

	/**
	 * Presses the positive button of the most recent alert and idles the main looper, so work the
	 * click posts is done before the caller asserts.
	 */
	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Seeds the shadow LocationManager with a GPS last known location at latitude 36.7538,
	 * longitude 3.0588, stamped with the current time.
	 */
	private void locate() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(36.7538);
		location.setLongitude(3.0588);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/**
	 * Clicks the hospitals row on a fully set-up home screen, checks the started intent targets
	 * HospitalActivity, and builds that activity from the same intent so any extras the home
	 * screen adds reach it.
	 */
	private static Activity openFromHome() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_linear_hospitals).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HospitalActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HospitalActivity.class, intent).setup().get();
	}

	/**
	 * The list never fills (the search is switched off), so the detail screen is opened with the intent
	 * its rows send. Its request goes to a fixed outside URL: it is held back, and its answer is handed
	 * to the task's onPostExecute.
	 */
	private HospitalDetailActivity openDetail() {
		// Replaces the paused AsyncTask executor with one that drops every task, so the request
		// started during setup never runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// The extra key is spelled as the detail activity reads it, and the reference matches the
		// one in DETAILS.
		Intent intent = new Intent(app, HospitalDetailActivity.class).putExtra("refrence", "CnRmAAAA");
		return Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();
	}

	/** Picks the named row of the dialog's list and returns the names it listed. */
	private static List<String> pick(Dialog dialog, String name) {
		ListView list = (ListView) dialog.findViewById(R.id.healthcare_provider_select_listview);
		List<String> names = new ArrayList<String>();
		// Rows are built straight from the adapter, so every row is read whether or not the list
		// has laid it out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.textview_language)).getText().toString());
			// The click happens mid-loop; later rows are still read from the same adapter, so the
			// full list comes back.
			if (names.get(i).equals(name))
				list.performItemClick(row, i, i);
		}
		// Fails the test when no label matched, which would otherwise pass silently with nothing
		// clicked.
		assertTrue(names.contains(name));
		return names;
	}

	/**
	 * Reads a TextView's current text; the id must belong to a TextView or the cast throws.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
