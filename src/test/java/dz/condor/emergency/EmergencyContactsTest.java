/*
 * Drives the emergency contacts screens end to end under Robolectric. Each test opens the list
 * from HomeActivity, follows the started intents into the add, edit and view screens, and checks
 * views, toasts, dialogs, intents and the row count read back through ContactDBAdapter. Contacts
 * and location fixes are seeded with SosTest helpers, and sent texts are collected by the
 * SosTest.Sms shadow. The geocoder shadow returns the address set in setUp. Each test relies on
 * starting with no stored contacts, while static shadow fields survive between tests and are reset
 * in setUp.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.Utility;

/** Emergency contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SosTest.Sms.class, EmergencyServicesTest.ShadowFixedGeocoder.class })
public class EmergencyContactsTest {

	/** Phone contact 7: a mobile and a home number, no office number. */
	public static class Phones extends ContentProvider {
		/**
		 * Answers every query with a one-column cursor. args[0] is read as the contact id and
		 * args[1] as the phone type, so the screen must pass its selection arguments in that
		 * order. Only contact 7 with type mobile or home gets a row; any other pair, such as
		 * office, returns an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			if ("7".equals(args[0]) && args[1].equals(String.valueOf(Phone.TYPE_MOBILE))) {
				cursor.addRow(new Object[] { "0550001122" });
			} else if ("7".equals(args[0]) && args[1].equals(String.valueOf(Phone.TYPE_HOME))) {
				cursor.addRow(new Object[] { "021000000" });
			}
			return cursor;
		}

		/**
		 * The other ContentProvider methods are stubs that store nothing and return nothing.
		 */
		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Sms.sent is static, so texts from an earlier test are cleared first.
		SosTest.Sms.sent.clear();
		// AsyncTasks run inline on the calling thread, so their results are on screen when a click
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The stub geocoder returns this one two-line address, which the list screen shows joined
		// by a comma. sError null means no lookup failure is simulated.
		Address address = new Address(Locale.ENGLISH);
		address.setAddressLine(0, "Rue Didouche Mourad");
		address.setAddressLine(1, "Alger");
		address.setCountryCode("DZ");
		EmergencyServicesTest.ShadowFixedGeocoder.sAddresses = Collections.singletonList(address);
		EmergencyServicesTest.ShadowFixedGeocoder.sError = null;
	}

	/** Home, then its emergency contacts tile. */
	private ActivityController<EmergencyContactsActivity> list() {
		// setup runs create, start and resume, so the tile is clickable at once.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_button_emerg_contacts).performClick();
		// Built from the intent Home started, so the list sees the same extras a real launch would
		// give.
		ActivityController<EmergencyContactsActivity> list = Robolectric.buildActivity(
				EmergencyContactsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// Flushes work posted to the main looper during setup before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each call sees the next start. The class
		// check fails early if a click opened a different screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	// Looks the id up under parent, so the same ids can be read inside one list row or in a whole
	// window.
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	// Reads only the most recent alert dialog; earlier ones are ignored.
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private int contactCount() {
		// Counts rows through its own readable connection, independent of what the screens
		// display, and closes the cursor and database afterwards.
		ContactDBAdapter db = new ContactDBAdapter(context);
		db.openReadable();
		Cursor cursor = db.fetchAll();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	@Test
	public void addViewEditDeleteFromHome() {
		ActivityController<EmergencyContactsActivity> list = list();
		// A fresh install has no contacts, so the screen toasts and shows the big add view.
		assertEquals("No emergency contacts yet.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.layout_add_view).getVisibility());

		click(list.get(), R.id.emergecy_contact_list_add_button_big_in_center);
		EmergencyContactAddEdit add = next(list.get(), EmergencyContactAddEdit.class).get();
		// Surrounding spaces and a lower-case first letter go in; the list and view screens show
		// "Brother", trimmed and capitalised.
		type(add, R.id.emerg_contact_edit_text_relation, " brother ");
		type(add, R.id.emerg_contact_edit_text_mobile, "0551234567");
		click(add, R.id.emerg_contact_buttn_save);
		assertEquals("Contact saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// Pause and resume make the list reload from the database before the rows are read.
		list.pause().resume();
		LinearLayout rows = list.get().findViewById(R.id.emerg_contact_linaer_container);
		assertEquals(1, rows.getChildCount());
		// Rows are titled by position, so the first is "Emergency contact 1", with the relation in
		// the distance field of the shared row layout.
		assertEquals("Emergency contact 1", text(rows.getChildAt(0), R.id.hospital_textview_name));
		assertEquals("Brother", text(rows.getChildAt(0), R.id.hospital_textview_distance));
		assertEquals(View.GONE, list.get().findViewById(R.id.layout_add_view).getVisibility());

		rows.getChildAt(0).performClick();
		ActivityController<EmergencyContactViewActivity> viewController = next(list.get(),
				EmergencyContactViewActivity.class);
		EmergencyContactViewActivity view = viewController.get();
		assertEquals("Brother", text(view.getWindow().getDecorView(), R.id.emerg_contact_view_relation_value));
		assertEquals("0551234567",
				text(view.getWindow().getDecorView(), R.id.emerg_contact_view_mobile_contact_number));
		click(view, R.id.emerg_contact_view_button_sms_mobile);
		assertEquals(Uri.parse("sms:0551234567"), shadowOf(view).getNextStartedActivity().getData());
		click(view, R.id.emerg_contact_view_button_call_mobile);
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:0551234567"), call.getData());
		// The home number is empty, so calling it shows the unavailable dialog and starts nothing.
		click(view, R.id.emerg_contact_view_button_call_home);
		assertEquals("This number is not available.", dialogMessage());
		assertNull(shadowOf(view).getNextStartedActivity());

		click(view, R.id.emerg_contact_view_button_edit);
		EmergencyContactAddEdit edit = next(view, EmergencyContactAddEdit.class).get();
		assertEquals("Brother", text(edit.getWindow().getDecorView(), R.id.emerg_contact_edit_text_relation));
		// The home number is shown as typed, spaces kept; a second edit then clears it back to
		// empty.
		type(edit, R.id.emerg_contact_edit_text_home, "021 55");
		click(edit, R.id.emerg_contact_buttn_save);
		assertEquals("Contact updated.", ShadowToast.getTextOfLatestToast());
		viewController.pause().resume();
		assertEquals("021 55", text(view.getWindow().getDecorView(), R.id.emerg_contact_view_home_contact_number));
		click(view, R.id.emerg_contact_view_button_edit);
		edit = next(view, EmergencyContactAddEdit.class).get();
		type(edit, R.id.emerg_contact_edit_text_home, "");
		click(edit, R.id.emerg_contact_buttn_save);
		viewController.pause().resume();
		assertEquals("", text(view.getWindow().getDecorView(), R.id.emerg_contact_view_home_contact_number));

		click(view, R.id.activity_nav_right_button);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this emergency contact?", dialogMessage());
		// Cancel leaves the row. The main looper is idled so that any posted delete would have run
		// before counting.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, contactCount());
		click(view, R.id.activity_nav_right_button);
		// Confirm removes the row and finishes the view screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
		assertEquals(0, contactCount());
	}

	@Test
	public void pickNumberByTypeFromPhoneContacts() {
		// Registered under the contacts authority so that the add screen's phone queries reach
		// Phones.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		ActivityController<EmergencyContactsActivity> list = list();
		click(list.get(), R.id.emergecy_contact_list_add_button_big_in_center);
		EmergencyContactAddEdit add = next(list.get(), EmergencyContactAddEdit.class).get();
		// Each pick returns contact 7 as its content URI. The screen must read the id from it and
		// query the number of the button's type.
		Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"));

		int[][] buttonsAndFields = {
				{ R.id.emerg_contact_button_contact_mobile_list, R.id.emerg_contact_edit_text_mobile },
				{ R.id.emerg_contact_button_contact_office_list, R.id.emerg_contact_edit_text_office },
				{ R.id.emerg_contact_button_home_contactlist, R.id.emerg_contact_edit_text_home } };
		for (int[] pair : buttonsAndFields) {
			click(add, pair[0]);
			Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
			// Delivers the pick result to onActivityResult as if the user had chosen contact 7.
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
		}
		assertEquals("0550001122", text(add.getWindow().getDecorView(), R.id.emerg_contact_edit_text_mobile));
		// No office row exists, so the office field stays empty and a toast explains why.
		assertEquals("", text(add.getWindow().getDecorView(), R.id.emerg_contact_edit_text_office));
		assertEquals("021000000", text(add.getWindow().getDecorView(), R.id.emerg_contact_edit_text_home));
		assertTrue(ShadowToast.showedToast("This contact has no office number."));
	}

	@Test
	public void addNeedsRelationAndNumberAndLockCheckRefuses() {
		ActivityController<EmergencyContactsActivity> list = list();
		click(list.get(), R.id.emergecy_contact_list_add_button_big_in_center);
		EmergencyContactAddEdit add = next(list.get(), EmergencyContactAddEdit.class).get();
		// Relation is checked before numbers: with a mobile but no relation, the relation dialog
		// comes first.
		type(add, R.id.emerg_contact_edit_text_mobile, "0551");
		click(add, R.id.emerg_contact_buttn_save);
		assertEquals("Enter the relation.", dialogMessage());
		type(add, R.id.emerg_contact_edit_text_relation, "friend");
		// Whitespace alone counts as no number.
		type(add, R.id.emerg_contact_edit_text_mobile, "  ");
		click(add, R.id.emerg_contact_buttn_save);
		assertEquals("Enter at least one phone number.", dialogMessage());
		assertFalse(add.isFinishing());
		assertEquals(0, contactCount());

		SosTest.addContact(context, "Friend", "0551");
		// With "lockCheck" set, adding, editing and deleting are refused with a toast and open
		// nothing.
		Utility.setSharedPrefBooleanData(context, "lockCheck", true);
		list.pause().resume();
		click(list.get(), R.id.activity_nav_right_button);
		assertEquals("Not available while the phone is locked.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list.get()).getNextStartedActivity());

		LinearLayout rows = list.get().findViewById(R.id.emerg_contact_linaer_container);
		rows.getChildAt(0).performClick();
		EmergencyContactViewActivity view = next(list.get(), EmergencyContactViewActivity.class).get();
		// Toasts and dialogs are reset so that the counts below cover only the edit and delete
		// clicks: two toasts, no activity, no dialog.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		click(view, R.id.emerg_contact_view_button_edit);
		click(view, R.id.activity_nav_right_button);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Not available while the phone is locked.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(view).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void atMostThreeAndCurrentCoordinatesAndAddress() {
		// Three contacts fill the list, and the nav bar add button turns INVISIBLE so no fourth
		// can be added from there.
		for (String relation : new String[] { "Mother", "Father", "Sister" }) {
			SosTest.addContact(context, relation, "");
		}
		SosTest.setFix(context, 36.7538, 3.0588);
		EmergencyContactsActivity list = list().get();
		LinearLayout rows = list.findViewById(R.id.emerg_contact_linaer_container);
		assertEquals(3, rows.getChildCount());
		assertEquals("Emergency contact 3", text(rows.getChildAt(2), R.id.hospital_textview_name));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.activity_nav_right_button).getVisibility());
		// Traced through Utility.toDegrees: 36.7538 is 13231368 hundredths of a second, i.e.
		// 36°45'13.68", and 3.0588 is 1101168, i.e. 3°3'31.68".
		assertEquals("36°45'13.68\" N, 3°3'31.68\" E", text(list.getWindow().getDecorView(),
				R.id.emerg_contact_user_lcoation));
		assertEquals("My location: Rue Didouche Mourad, Alger", text(list.getWindow().getDecorView(),
				R.id.emerg_contact_user_lcoation_address));

		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(-33.5);
		moved.setLongitude(-70.25);
		// The simulated fix reaches GetLocationUpdate's listener on the main looper. Idling lets
		// the fix and the "location_update" broadcast be handled.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		shadowOf(Looper.getMainLooper()).idle();
		// Negative values take the S and W letters: 33.5 is exactly 33°30', and 70.25 is exactly
		// 70°15'.
		assertEquals("33°30'0.00\" S, 70°15'0.00\" W", text(list.getWindow().getDecorView(),
				R.id.emerg_contact_user_lcoation));
	}

	@Test
	public void shareTextsNotifyMessageToEveryMobileAndNeedsNetwork() {
		// Uncle has no mobile and gets no text. "0551 22" is sent with its space removed.
		SosTest.addContact(context, "Mother", "0551 22");
		SosTest.addContact(context, "Uncle", "");
		SosTest.addContact(context, "Sister", "0662");
		EmergencyContactsActivity list = list().get();
		click(list, R.id.setting_button_server_share);
		String message = "You have been added as my emergency contact.";
		assertEquals(Arrays.asList("055122|" + message, "0662|" + message), SosTest.Sms.sent);

		SosTest.Sms.sent.clear();
		// With no active network, the share shows the connection dialog and sends nothing.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		click(list, R.id.setting_button_server_share);
		assertEquals("No network connection. Check your connection and try again.", dialogMessage());
		assertTrue(SosTest.Sms.sent.isEmpty());
	}
}
