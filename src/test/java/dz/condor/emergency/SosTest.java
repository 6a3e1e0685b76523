/*
 * Robolectric tests for the SOS flow: the check in SOSActivity for a contact with a mobile number,
 * the contact rows in SOSCustomDialog, and the texts it sends. Contacts are written through
 * ContactDBAdapter, a GPS fix is planted in the location shadow, and every text is caught by the
 * Sms shadow registered in Config. setUp clears the caught texts and stores "Help me" as the SOS
 * message, which begins every text the tests expect.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.Utility;

/** SOS: the contact check and the SOS dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SosTest.Sms.class)
public class SosTest {

	/**
	 * ShadowSmsManager keeps only the last text; this keeps every one as "number|text" and, as the
	 * platform does, refuses an empty number. getDefault()'s instance is made once per sandbox, maybe
	 * under other shadows, so a fresh one is handed out.
	 */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		static final List<String> sent = new ArrayList<>();

		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent) {
			if (to.isEmpty())
				throw new IllegalArgumentException("Invalid destinationAddress");
			sent.add(to + "|" + text);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The list is static and so outlives each test; clearing it keeps one test's texts out of
		// another's assertions.
		Sms.sent.clear();
		Utility.setSharedPreStringData(context, "sosMessagePref", "Help me");
	}

	/**
	 * Each call opens, writes and closes its own adapter, so contacts are stored before any screen
	 * reads them.
	 */
	static void addContact(Context context, String relation, String mobile) {
		ContactDBAdapter db = new ContactDBAdapter(context);
		db.open();
		db.create("", mobile, "", relation);
		db.close();
	}

	/**
	 * Planted as the last known GPS location, the only source of a fix these tests give.
	 */
	static void setFix(Context context, double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Home, its SOS tile, then the SOS screen's send button. */
	private SOSActivity sosScreen() {
		// The send button runs the contact check: it either starts the dialog screen or shows the
		// no-mobile alert.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_linear_sos).performClick();
		SOSActivity sos = Robolectric.buildActivity(SOSActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		sos.findViewById(R.id.sos_button_send_sos).performClick();
		return sos;
	}

	/**
	 * Only valid when a contact with a mobile number exists; otherwise no dialog intent is
	 * started.
	 */
	private SOSCustomDialog dialogScreen() {
		SOSActivity sos = sosScreen();
		return Robolectric.buildActivity(SOSCustomDialog.class, shadowOf(sos).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Checks the latest alert's message, presses its positive button and idles so the click's
	 * follow-up runs.
	 */
	static void okLatestDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendTextsRemainingNumbersWithLocation() {
		addContact(context, "Mother", "0551");
		// A contact with an empty number gets no row, so only two rows appear.
		addContact(context, "Uncle", "");
		addContact(context, "Sister", "0662");
		setFix(context, 36.7538, 3.0588);
		SOSCustomDialog dialog = dialogScreen();

		LinearLayout rows = dialog.findViewById(R.id.sos_dialog_linear_contact_list);
		assertEquals(2, rows.getChildCount());
		View mother = rows.getChildAt(0);
		assertEquals("Mother", ((TextView) mother.findViewById(R.id.sos_dialog_textview_relation)).getText());
		// A row's remove control is tagged with the row itself; clicking it drops Mother from the
		// list.
		mother.findViewWithTag(mother).performClick();
		assertEquals(1, rows.getChildCount());

		dialog.findViewById(R.id.sos_dialog_button_send_sos).performClick();
		// The fix is written in degrees, minutes and seconds: 36.7538 gives 36°, 0.7538×60 =
		// 45.228′ and 0.228×60 = 13.68″; 3.0588 gives 3°, 3.528′ and 31.68″.
		assertEquals(Arrays.asList("0662|Help me\nMy location 36°45'13.68\" N, 3°3'31.68\" E"), Sms.sent);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void withoutFixOnlyTheMessageFailedNumberReportedAndAllRowsRemovedSendsNothing() {
		// The trailing comma leaves an empty number between the two; its failed send is reported
		// and the next number still gets the message.
		addContact(context, "Mother", "0551,");
		addContact(context, "Sister", "0662");
		SOSCustomDialog dialog = dialogScreen();
		dialog.findViewById(R.id.sos_dialog_button_send_sos).performClick();
		// Without a fix each text ends right after the newline.
		assertEquals(Arrays.asList("0551|Help me\n", "0662|Help me\n"), Sms.sent);
		assertEquals("The SOS message could not be sent to every number.", ShadowToast.getTextOfLatestToast());

		Sms.sent.clear();
		// Built with no intent; its rows come from the stored contacts.
		dialog = Robolectric.buildActivity(SOSCustomDialog.class).setup().get();
		LinearLayout rows = dialog.findViewById(R.id.sos_dialog_linear_contact_list);
		// Removes rows one at a time until none is left.
		while (rows.getChildCount() > 0)
			rows.getChildAt(0).findViewWithTag(rows.getChildAt(0)).performClick();
		dialog.findViewById(R.id.sos_dialog_button_send_sos).performClick();
		// Sending with no rows shows the same alert as having no contact with a mobile number.
		okLatestDialog("None of your emergency contacts has a mobile number.");
		// No progress dialog may be left on screen.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		assertTrue(Sms.sent.isEmpty());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void noContactWithMobileShowsDialogAndClosesScreen() {
		// With no contacts at all, the check alerts and closes the screen.
		SOSActivity sos = sosScreen();
		okLatestDialog("None of your emergency contacts has a mobile number.");
		assertTrue(sos.isFinishing());

		// A contact whose number is empty counts as having no mobile.
		addContact(context, "Uncle", "");
		sos = sosScreen();
		// No dialog screen is started in that case.
		assertEquals(null, shadowOf(sos).getNextStartedActivity());
		okLatestDialog("None of your emergency contacts has a mobile number.");
		assertTrue(sos.isFinishing());
	}
}
