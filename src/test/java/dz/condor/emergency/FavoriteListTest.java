/*
 * Tests the favourites list, reached through the home and silent-mode screens, against a contacts
 * provider registered under the contacts authority and the app's SQLite file read directly. The
 * pick helper answers the contact picker with a contact id, stored dumps the FavoriteContact table
 * sorted by number, and shown reads the visible rows, so each test compares one-line strings. The
 * provider's static rows and the database persist across steps within a test, so each expected
 * string follows from every earlier step.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import dz.condor.emergency.database.FavouriteContactsDBAdaper;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListTest {

	/** The phone's contacts: rows of contact id, name, number. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Rows of contact id, display name and number. The list is static so tests can fill it
		 * before the activity queries, and setUp clears it.
		 */
		static final List<String[]> ROWS = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only these three columns are returned, whatever projection the caller asks for.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] row : ROWS) {
				// Matches on the Phone content URI and reads the first selection argument as the
				// contact id, so a query for an id with no rows, such as 8, gives an empty cursor.
				if (uri.equals(Phone.CONTENT_URI) && row[0].equals(args[0])) {
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining overrides do nothing, so nothing written to contacts through the
			// resolver is kept.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		PhoneBook.ROWS.clear();
		// Registers the provider under the contacts authority, so resolver queries on contact URIs
		// reach PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** Home, silent-mode tile, favourites row, as the app reaches the list. */
	private static FavoriteListActivity open() {
		// Navigates from home to silent mode to favourites, starting each screen with the intent
		// the screen before it started.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_linear_silent_mode).performClick();
		SilentFeatureActivity silent = Robolectric
				.buildActivity(SilentFeatureActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		silent.findViewById(R.id.silent_feature_linear_selected_contact).performClick();
		FavoriteListActivity fav = Robolectric
				.buildActivity(FavoriteListActivity.class, shadowOf(silent).getNextStartedActivity()).setup().get();
		// Idles so any load posted during setup finishes before the test reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return fav;
	}

	/** Taps Add and answers the contact picker with the given contact. */
	private static void pick(FavoriteListActivity fav, int result, String contactId) {
		fav.findViewById(R.id.fav_button_add).performClick();
		// The Add button must start the contact picker for a result; the intent is checked by its
		// action and data URI.
		IntentForResult picker = shadowOf(fav).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		// Replies as a picker would, with a contact URI ending in the given id; the activity is
		// expected to look up the numbers for that id.
		shadowOf(fav).receiveResult(picker.intent, result,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stored rows as "id name number callsms", by number. */
	private static String stored() {
		// Opens the app's database file by name in read-only mode, apart from the adapter's own
		// connection.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("DatabaseEmergencyApp").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = d.rawQuery("select contactId, contactFirstName, contactNumber, call, sms from FavoriteContact"
				+ " order by contactNumber", null);
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// The call and SMS flags are joined with no space, so "10" means call on and SMS off.
			rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + c.getInt(4));
		}
		c.close();
		d.close();
		return String.join(", ", rows);
	}

	/** Shown rows as "name" plus "+" when its delete button shows; "-" when the list is hidden. */
	private static String shown(FavoriteListActivity fav) {
		ListView list = fav.findViewById(R.id.fav_list_contacts);
		if (list.getVisibility() != View.VISIBLE) {
			return "-";
		}
		List<String> rows = new ArrayList<>();
		// Reads only the children laid out so far, so each change needs an idle before this
		// reflects the new data.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(((TextView) row.findViewById(R.id.fav_textview_row_name)).getText()
					+ (row.findViewById(R.id.fav_button_row_delete).getVisibility() == View.VISIBLE ? "+" : ""));
		}
		return String.join(", ", rows);
	}

	/** getView renumbers a row's call and SMS toggles to these ids. */
	private static final int CALL = 1, SMS = 2;

	private static View row(FavoriteListActivity fav, int position, int id) {
		// Uses the child index, which equals the adapter position here because only one row is
		// shown.
		return ((ListView) fav.findViewById(R.id.fav_list_contacts)).getChildAt(position).findViewById(id);
	}

	@Test
	public void addFromPhoneBookEditAndToggle() throws Exception {
		// Contact 7 has two numbers, so one pick should store two rows.
		PhoneBook.ROWS.add(new String[] { "7", "Amina", "0555 12-34-56" });
		PhoneBook.ROWS.add(new String[] { "7", "Amina", "021 11 22 33" });
		PhoneBook.ROWS.add(new String[] { "9", "Karim", "0661 00 00 00" });
		FavoriteListActivity fav = open();
		assertEquals("-", shown(fav));

		pick(fav, Activity.RESULT_OK, "7");
		// Spaces and dashes are stripped, so "0555 12-34-56" is stored as 0555123456. Sorted by
		// number, the 021 row comes first, and both rows carry flags 00.
		assertEquals("7 Amina 021112233 00, 7 Amina 0555123456 00", stored());
		// Both stored numbers are expected under a single name row.
		assertEquals("Amina", shown(fav));

		Button edit = fav.findViewById(R.id.fav_button_edit);
		// Edit mode relabels the button Done and shows each row's delete button.
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Done", edit.getText().toString());
		assertEquals("Amina+", shown(fav));

		// Reads the private cursor field so the test can check that the old cursor is closed after
		// a reload.
		Field cursor = FavoriteListActivity.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		Cursor before = (Cursor) cursor.get(fav);
		// One tap on the call toggle sets the flag on both of the contact's rows.
		row(fav, 0, CALL).performClick();
		assertEquals("7 Amina 021112233 10, 7 Amina 0555123456 10", stored());
		// Each reload closes the cursor of the one before.
		assertTrue(before.isClosed());
		shadowOf(Looper.getMainLooper()).idle();
		// SMS on, then call off, leaves 01 on both rows; the idle between taps lets the list
		// rebuild its rows before the next lookup.
		row(fav, 0, SMS).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row(fav, 0, CALL).performClick();
		assertEquals("7 Amina 021112233 01, 7 Amina 0555123456 01", stored());
	}

	@Test
	public void openingRefreshesFromPhoneBookKeepingFlags() {
		// Seeds the table directly before opening. The expected flags show create's two integers
		// coming back swapped in the call and sms columns: 0, 1 reads as 10, and 1, 0 reads as 01.
		FavouriteContactsDBAdaper db = new FavouriteContactsDBAdaper(RuntimeEnvironment.getApplication());
		db.open();
		db.create("7", "Amina", 0, 1, "0555000000");
		db.create("9", "Karim", 1, 0, "0661000000");
		db.close();
		// The phone book now gives contact 7 a new name and two numbers.
		PhoneBook.ROWS.add(new String[] { "7", "Amina B", "0555 12-34-56" });
		PhoneBook.ROWS.add(new String[] { "7", "Amina B", "021 11 22 33" });

		FavoriteListActivity fav = open();
		// Contact 7's single old row is replaced by one row per current number, with the new name
		// and the old flags. Contact 9, absent from the phone book, stays as it was.
		assertEquals("7 Amina B 021112233 10, 7 Amina B 0555123456 10, 9 Karim 0661000000 01", stored());
		assertEquals("Amina B, Karim", shown(fav));
	}

	@Test
	public void cancelledOrNumberlessPickAddsNothingAndDeleteEmptiesList() {
		PhoneBook.ROWS.add(new String[] { "7", "Amina", "0555123456" });
		FavoriteListActivity fav = open();
		// A cancelled result and an id with no numbers must both leave the table empty.
		pick(fav, Activity.RESULT_CANCELED, "7");
		pick(fav, Activity.RESULT_OK, "8");
		assertEquals("", stored());
		assertEquals("-", shown(fav));

		pick(fav, Activity.RESULT_OK, "7");
		fav.findViewById(R.id.fav_button_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the only row empties the table and hides the list.
		row(fav, 0, R.id.fav_button_row_delete).performClick();
		assertEquals("", stored());
		assertEquals("-", shown(fav));
	}
}
