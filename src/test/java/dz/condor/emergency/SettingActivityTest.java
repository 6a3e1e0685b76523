/*
 * Robolectric tests that drive the Settings screen the way a user would: typing, picking dates and
 * spinner entries, tapping buttons, then checking the shared preferences it writes and what a
 * reopened screen shows. Profile saving, validation dialogs, the share button's network check,
 * camera and gallery photos, and the language switch that restarts Home are each covered by their
 * own test. Settings fills its country spinner on a worker thread, so every screen is built
 * through open, which waits for that list. Preferences written by one screen are read back through
 * Utility on the same application context, and a second screen within a test sees them.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.services.LockService;
import dz.condor.emergency.utils.Utility;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The application context shared with the activities, so Utility reads here return exactly
	 * what the screens stored.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Builds Settings and waits for the country list that a worker thread loads. */
	static SettingActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume, but the country adapter is
		// still null until the worker thread's result is posted.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		Spinner country = settings.findViewById(R.id.setting_nationality_value);
		// Polls at most 500 times with 10 ms sleeps, about 5 s in all, and stops as soon as the
		// adapter is set.
		for (int i = 0; i < 500 && country.getAdapter() == null; i++) {
			idleAfter(10);
		}
		// Fails fast if the list never arrived, instead of letting a later spinner lookup fail
		// obscurely.
		assertNotNull(country.getAdapter());
		return settings;
	}

	/**
	 * The sleep gives background threads real time to finish; the idle then runs whatever they
	 * posted to the main looper, which Robolectric otherwise leaves queued.
	 */
	static void idleAfter(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settings as the app reaches it: through Home's settings tile. */
	private SettingActivity fromHome() {
		// Home records the intent its tile starts instead of launching it, so any extras Home adds
		// reach Settings through that intent.
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_linear_setting).performClick();
		return open(shadowOf(home).getNextStartedActivity());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the most recently shown dialog, so it must be called after the click that shows the
	 * expected one.
	 */
	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Keeps adapter order, which the tests compare against a collator-sorted copy.
	 */
	static List<String> countries(Activity settings) {
		Spinner country = settings.findViewById(R.id.setting_nationality_value);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < country.getCount(); i++) {
			names.add(country.getItemAtPosition(i).toString());
		}
		return names;
	}

	/**
	 * Idling after the selection lets the spinner's posted selection callback run before the next
	 * step reads or saves.
	 */
	private static void select(Activity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly, without key events; text watchers still fire, which is what updates
	 * the character counter.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * The month is zero-based as in Calendar; the positive button delivers the date to the
	 * screen's date listener, and idling lets any dialog it posts show.
	 */
	private static void pickDate(Activity settings, int year, int month, int day) {
		settings.findViewById(R.id.settings_date_picker).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int selected(Activity activity, int id) {
		return ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
	}

	@Test
	public void savedProfileIsStoredAndShownOnReopen() {
		// Marks first-run setup as done, the value StartActivityTest shows the first save writes.
		Utility.setSharedPrefIntData(context, "appInstallPref", 1);
		// The lock starts enabled, so the later toggle click turns it off.
		Utility.setSharedPrefBooleanData(context, "isLockEnabled", true);
		SettingActivity settings = fromHome();
		type(settings, R.id.setting_edittext_username_value, "ali");
		type(settings, R.id.setting_edittext_sos_message, "Help me");
		// The counter counts down from 58, as the empty-message test shows: 58 minus the 7
		// characters of "Help me" gives 51.
		assertEquals("51 characters left", text(settings, R.id.setting_textview_sosmsg_chars_value));
		pickDate(settings, 1990, Calendar.MAY, 15);
		type(settings, R.id.setting_edit_text_weight, "70");
		// Weight unit position 1 is saved as "lbs".
		select(settings, R.id.setting_spinner_weight, 1);
		select(settings, R.id.setting_spinner_range_distance_unit, 1);
		// Range position 3 is saved both as the position and as the radius 20.
		select(settings, R.id.setting_spinner_range, 3);
		List<String> names = countries(settings);
		List<String> sorted = new ArrayList<String>(names);
		// The displayed countries must already be in English collation order.
		sorted.sort(Collator.getInstance(Locale.ENGLISH));
		assertEquals(sorted, names);
		// Picked by name, since its index depends on the sorted list.
		select(settings, R.id.setting_nationality_value, names.indexOf("Algeria"));
		settings.findViewById(R.id.setting_toggel_button_lockscreen).performClick();
		settings.findViewById(R.id.settings_button_save).performClick();

		assertEquals("Information saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(LockService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// The typed "ali" is stored capitalised.
		assertEquals("Ali", Utility.getSharedPrefStringData(context, "userNamePref"));
		assertEquals("Help me", Utility.getSharedPrefStringData(context, "sosMessagePref"));
		Calendar dob = Calendar.getInstance();
		// The birth date is stored as epoch milliseconds in a string.
		dob.setTimeInMillis(Long.parseLong(Utility.getSharedPrefStringData(context, "dobPref")));
		assertEquals(1990, dob.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, dob.get(Calendar.MONTH));
		assertEquals(15, dob.get(Calendar.DAY_OF_MONTH));
		// The number sits under weightUnit and the unit name under weightUnitValue.
		assertEquals("70", Utility.getSharedPrefStringData(context, "weightUnit"));
		assertEquals("lbs", Utility.getSharedPrefStringData(context, "weightUnitValue"));
		assertEquals("km", Utility.getSharedPrefStringData(context, "distanceUnit"));
		assertEquals(1, Utility.getSharedPrefIntData(context, "posDistanceUnit"));
		assertEquals(3, Utility.getSharedPrefIntData(context, "posHospitalRadius"));
		assertEquals(20, Utility.getSharedPrefIntData(context, "hospitalRadius"));
		assertEquals(1, Utility.getSharedPrefIntData(context, "nationalityPref"));
		assertFalse(Utility.getSharedPrefBooleanData(context, "isLockEnabled"));

		// A second trip through Home must show every saved value again.
		SettingActivity again = fromHome();
		assertEquals("Ali", text(again, R.id.setting_edittext_username_value));
		assertEquals("Help me", text(again, R.id.setting_edittext_sos_message));
		// The stored date is displayed as day, month name, year.
		assertEquals("15 May 1990", text(again, R.id.setting_edit_text_dob));
		assertEquals("70", text(again, R.id.setting_edit_text_weight));
		assertEquals(1, selected(again, R.id.setting_spinner_weight));
		assertEquals(1, selected(again, R.id.setting_spinner_range_distance_unit));
		assertEquals(3, selected(again, R.id.setting_spinner_range));
		assertEquals("Algeria", ((Spinner) again.findViewById(R.id.setting_nationality_value)).getSelectedItem());
		assertFalse(((ToggleButton) again.findViewById(R.id.setting_toggel_button_lockscreen)).isChecked());
		// Saving with the toggle left off keeps the lock disabled.
		again.findViewById(R.id.settings_button_save).performClick();
		assertFalse(Utility.getSharedPrefBooleanData(context, "isLockEnabled"));
	}

	/**
	 * Opened directly, with no Home intent and nothing stored beforehand.
	 */
	@Test
	public void saveRefusesEmptyNameOrSosAndBirthDateInFuture() {
		SettingActivity settings = open(new Intent(context, SettingActivity.class));
		assertEquals("58 characters left", text(settings, R.id.setting_textview_sosmsg_chars_value));
		// The name is checked before the SOS message, so an empty form reports the name first.
		settings.findViewById(R.id.settings_button_save).performClick();
		assertEquals("Enter your name.", dialogMessage());
		type(settings, R.id.setting_edittext_username_value, "Sam");
		settings.findViewById(R.id.settings_button_save).performClick();
		assertEquals("Enter your SOS message.", dialogMessage());
		assertFalse(settings.isFinishing());
		// Neither refused save wrote the name.
		assertEquals("", Utility.getSharedPrefStringData(context, "userNamePref"));

		// A date one year ahead of today, which the picker's listener must reject.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.YEAR, 1);
		pickDate(settings, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		assertEquals("The date of birth cannot be in the future.", dialogMessage());
		// After the refusal the field shows today's date in the app's own format, not the rejected
		// date.
		assertEquals(Utility.getDateInFormatFromMilisecond(System.currentTimeMillis()),
				text(settings, R.id.setting_edit_text_dob));
	}

	/**
	 * Robolectric's connectivity shadow reports an active network by default, so the first tap
	 * reaches the coming-soon dialog.
	 */
	@Test
	public void facebookShareSaysComingSoonOrNoNetwork() {
		SettingActivity settings = open(new Intent(context, SettingActivity.class));
		settings.findViewById(R.id.setting_button_fb_share).performClick();
		assertEquals("Coming soon.", dialogMessage());
		// With no active network info the same button must report the missing connection instead.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settings.findViewById(R.id.setting_button_fb_share).performClick();
		assertEquals("No network connection. Check your connection and try again.", dialogMessage());
	}

	/** The phone's media store: hands out one row. */
	public static class Media extends ContentProvider {
		/**
		 * The cursor a test registers; query hands it back for any arguments, and it is null until
		 * set.
		 */
		MatrixCursor row;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return row;
		}

		/**
		 * Every insert yields id 1, so the camera output URI a test expects is the content URI
		 * with 1 appended.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, 1);
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reverses the Base64 encoding the screen stores under userImage, so tests can check the saved
	 * bitmap's size.
	 */
	private static Bitmap storedPhoto(Context context) {
		byte[] bytes = Base64.decode(Utility.getSharedPrefStringData(context, "userImage"), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void cameraPhotoFromPanelIsStoredOnSave() {
		// Every thumbnail request returns this 120×80 bitmap, wider than tall.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
		// This row has no orientation column.
		MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
		row.addRow(new Object[] { "/sdcard/DCIM/1.png", 1 });
		// Registered under the media store authority, so the screen's queries for the photo reach
		// this provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY).row = row;
		SettingActivity settings = open(new Intent(context, SettingActivity.class));
		View panel = settings.findViewById(R.id.takeImageOptionsLayout);
		// Tapping the profile image shows the photo options panel; cancel hides it.
		settings.findViewById(R.id.myprofile_profileimage).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		settings.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		settings.findViewById(R.id.myprofile_profileimage).performClick();
		// The camera choice hides the panel and starts a capture for result.
		settings.findViewById(R.id.takePickFromCamera).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
				capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The result carries no data; the screen must use the output URI it created.
		shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// Name and SOS message are required for the save to go through.
		type(settings, R.id.setting_edittext_username_value, "Sam");
		type(settings, R.id.setting_edittext_sos_message, "Help");
		settings.findViewById(R.id.settings_button_save).performClick();
		// No date of birth was picked, so none is stored.
		assertEquals("", Utility.getSharedPrefStringData(context, "dobPref"));
		// The wide thumbnail is turned upright.
		Bitmap photo = storedPhoto(context);
		assertEquals(80, photo.getWidth());
		assertEquals(120, photo.getHeight());
	}

	@Test
	public void galleryPhotoIsStoredAndDeleteClearsIt() {
		// Name and SOS message are stored beforehand, so the save succeeds without typing.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
		Utility.setSharedPreStringData(context, "userNamePref", "Sam");
		Utility.setSharedPreStringData(context, "sosMessagePref", "Help");
		SettingActivity settings = open(new Intent(context, SettingActivity.class));
		settings.findViewById(R.id.myprofile_profileimage).performClick();
		settings.findViewById(R.id.takePickFromGallery).performClick();
		IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery result points at image 7.
		Uri chosen = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
		MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION });
		row.addRow(new Object[] { "/sdcard/DCIM/7.jpg", 7, 90 });
		// The provider is registered only after the pick intent has started, and its row carries
		// an orientation of 90.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY).row = row;
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		// The photo is read off the main thread; a closed cursor is the sign that reading
		// finished.
		for (int i = 0; i < 500 && !row.isClosed(); i++) {
			idleAfter(10);
		}
		settings.findViewById(R.id.settings_button_save).performClick();
		// The 120-wide thumbnail is saved 80 wide, turned by the row's orientation.
		assertEquals(80, storedPhoto(context).getWidth());

		// A fresh screen loads the saved photo, which makes the delete option available.
		settings = open(new Intent(context, SettingActivity.class));
		settings.findViewById(R.id.myprofile_profileimage).performClick();
		settings.findViewById(R.id.deletePick).performClick();
		// Deleting hides the delete option itself.
		assertEquals(View.GONE, settings.findViewById(R.id.deletePick).getVisibility());
		settings.findViewById(R.id.settings_button_save).performClick();
		assertEquals("", Utility.getSharedPrefStringData(context, "userImage"));
	}

	/**
	 * The first-run flag is set so that Home's tile leads straight to Settings.
	 */
	@Test
	public void arabicPickRestartsHomeInArabic() {
		Utility.setSharedPrefIntData(context, "appInstallPref", 1);
		SettingActivity settings = fromHome();
		assertTrue(countries(settings).contains("Algeria"));
		// The nav bar's right button opens the language dialog with three entries; entry 1 is
		// Arabic.
		settings.findViewById(R.id.activity_nav_right_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView languages = dialog.findViewById(R.id.listview_select_language);
		assertEquals(3, languages.getCount());
		languages.performItemClick(null, 1, 0);

		// Both the list position and the locale code are stored.
		assertEquals(1, Utility.getSharedPrefIntData(context, "localePos"));
		assertEquals("ar", Utility.getSharedPrefStringData(context, "locale"));
		// Settings closes and restarts Home with FLAG_ACTIVITY_CLEAR_TOP, dropping the screens
		// above it.
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Home built from that restart intent must show Arabic strings.
		Activity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
		assertEquals("طوارئ", text(home, R.id.activity_nav_textview));
		assertEquals("المستشفيات", text(home, R.id.home_button_hospitals));

		// This path uses Home's setting button rather than the tile used before.
		home.findViewById(R.id.home_button_setting).performClick();
		// Country names now come in Arabic, sorted by the Arabic collator, with the English name
		// gone.
		List<String> names = countries(open(shadowOf(home).getNextStartedActivity()));
		assertTrue(names.contains("الجزائر"));
		assertFalse(names.contains("Algeria"));
		List<String> sorted = new ArrayList<String>(names);
		sorted.sort(Collator.getInstance(new Locale("ar")));
		assertEquals(sorted, names);
	}
}
