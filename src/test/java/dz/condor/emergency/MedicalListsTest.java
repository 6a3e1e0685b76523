/*
 * Tests the doctors, medications and vaccines list screens and their shared add and edit forms,
 * reached from the medical history summary. Each test opens a list, adds through the big centred
 * button or the nav plus button, saves on the form, then pauses and resumes the list so it
 * rebuilds from the database. Rows are read by building fresh row views from the list's adapter,
 * and tapping a row opens its form with the key extra Edit. Validation tests check which alert
 * message a failed save shows, and lockCheck tests check that add and edit are refused.
 */
package dz.condor.emergency;

import static dz.condor.emergency.MedicalHistoryTest.follow;
import static dz.condor.emergency.MedicalHistoryTest.summary;
import static dz.condor.emergency.MedicalHistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.database.DoctorDBAdapter;
import dz.condor.emergency.database.MedicationDBAdapter;
import dz.condor.emergency.database.VaccineDBAdapter;
import dz.condor.emergency.utils.Utility;

/** Doctors, medications and vaccines lists and their add/edit forms. */
@RunWith(RobolectricTestRunner.class)
public class MedicalListsTest {

	/**
	 * The centred add button used while a list is empty; PLUS is the nav bar button used once rows
	 * exist.
	 */
	private static final int ADD_BIG = R.id.emergecy_contact_list_add_button_big_in_center;
	private static final int PLUS = R.id.activity_nav_right_button;
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static ListView list(Activity a) {
		return a.findViewById(R.id.medical_history_list);
	}

	/**
	 * Builds a fresh, unattached row view from the adapter on each call, so reads after a resume
	 * reflect the reloaded data.
	 */
	private static View row(Activity a, int pos) {
		return list(a).getAdapter().getView(pos, null, list(a));
	}

	private static String rowText(Activity a, int pos, int id) {
		return ((TextView) row(a, pos).findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click starts no activity, which the lockCheck test relies on.
	 */
	private static Intent clickRow(Activity a, int pos) {
		list(a).performItemClick(row(a, pos), pos, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Rows open their form in edit mode, signalled by the string extra key set to Edit.
	 */
	private static <T extends Activity> T openRow(Activity a, int pos, Class<T> cls) {
		Intent edit = clickRow(a, pos);
		assertEquals("Edit", edit.getStringExtra("key"));
		return Robolectric.buildActivity(cls, edit).setup().get();
	}

	private static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/**
	 * A failed save must show an alert with exactly this message and leave the form open.
	 */
	private static void saveFails(Activity form, int saveId, String message) {
		form.findViewById(saveId).performClick();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
	}

	/**
	 * month is zero-based as in Calendar; idling runs the date set callback so the expiry field is
	 * updated before the caller reads it.
	 */
	private static void pickDate(Activity form, int year, int month, int day) {
		form.findViewById(R.id.vaccines_date_picker).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An empty list hides the ListView, shows the centred add layout, hides PLUS and toasts no
	 * data; the toast is the latest one, so nothing may toast after the list loads.
	 */
	private void assertEmptyList(Activity a) {
		assertEquals(View.GONE, list(a).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_add_view).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(PLUS).getVisibility());
		assertEquals(ctx.getString(R.string.toast_no_data), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Covers capitalisation, name order, dialling, editing and deleting doctors, plus a name whose
	 * first character is not a letter.
	 */
	@Test
	public void doctorsAddCapitalisedSortedDialEditDelete() {
		ActivityController<DoctorsActivity> doctors = follow(summary().get(), R.id.medical_history_linear_doctor,
				DoctorsActivity.class);
		assertEmptyList(doctors.get());
		Activity form = follow(doctors.get(), ADD_BIG, DoctorAddEditActivity.class).get();
		set(form, R.id.doctor_edittext_name_value, " zoe ");
		set(form, R.id.doctor_edittext_number_value, "0555");
		set(form, R.id.doctor_edittext_address_value, "Algiers");
		form.findViewById(R.id.doctor_button_save).performClick();
		assertTrue(form.isFinishing());
		assertEquals(ctx.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the list reloads it from the database.
		doctors.pause().resume();
		// The list now has a row, so adding goes through PLUS instead of the centred button.
		form = follow(doctors.get(), PLUS, DoctorAddEditActivity.class).get();
		set(form, R.id.doctor_edittext_name_value, "adam");
		set(form, R.id.doctor_edittext_number_value, "0666");
		form.findViewById(R.id.doctor_button_save).performClick();
		doctors.pause().resume();

		Activity l = doctors.get();
		// Rows sort by name: adam, added second, is shown first as Adam.
		assertEquals(2, list(l).getAdapter().getCount());
		assertEquals("Adam", rowText(l, 0, R.id.doctor_name_value));
		assertEquals("Zoe", rowText(l, 1, R.id.doctor_name_value));
		assertEquals("Algiers", rowText(l, 1, R.id.doctor_address_value));
		// Tapping a row's contact dials its number directly with ACTION_CALL.
		row(l, 0).findViewById(R.id.doctor_contact_value).performClick();
		Intent call = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0666", call.getData().toString());

		// Row 1 is Zoe, so the form opens prefilled with that doctor.
		form = openRow(l, 1, DoctorAddEditActivity.class);
		assertEquals("Zoe", text(form, R.id.doctor_edittext_name_value));
		set(form, R.id.doctor_edittext_number_value, "0777");
		form.findViewById(R.id.doctor_button_save).performClick();
		doctors.pause().resume();
		// The same activity l is read again; row rebuilds from its adapter after the resume.
		assertEquals("0777", rowText(l, 1, R.id.doctor_contact_value));

		// Row 0 is Adam; deleting it leaves only Zoe.
		form = openRow(l, 0, DoctorAddEditActivity.class);
		form.findViewById(R.id.doctor_button_delete).performClick();
		assertTrue(form.isFinishing());
		assertEquals(ctx.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());
		doctors.pause().resume();
		assertEquals(1, list(l).getAdapter().getCount());
		assertEquals("Zoe", rowText(l, 0, R.id.doctor_name_value));

		// A first character with a meaning in regular expressions is kept as typed.
		form = follow(l, PLUS, DoctorAddEditActivity.class).get();
		set(form, R.id.doctor_edittext_name_value, "(Dr) Benali");
		set(form, R.id.doctor_edittext_number_value, "0999");
		// Saving a name that starts with ( must not change that character or fail.
		form.findViewById(R.id.doctor_button_save).performClick();
		doctors.pause().resume();
		// ( sorts before Z, so the new doctor is row 0.
		assertEquals("(Dr) Benali", rowText(l, 0, R.id.doctor_name_value));
	}

	/**
	 * Adds one medication, edits its frequency in place, then deletes it back to the empty list.
	 */
	@Test
	public void medicationsAddEditDelete() {
		ActivityController<MedicationActivity> meds = follow(summary().get(), R.id.medical_history_linear_medication,
				MedicationActivity.class);
		Activity form = follow(meds.get(), ADD_BIG, MedicationAddEditActivity.class).get();
		set(form, R.id.medication_edittext_name_value, "Aspirin ");
		set(form, R.id.medication_edittext_dosage_value, "100 mg");
		set(form, R.id.medication_edittext_frequency_value, "daily");
		form.findViewById(R.id.medication_button_save).performClick();
		assertTrue(form.isFinishing());
		meds.pause().resume();
		Activity l = meds.get();
		assertEquals("Aspirin", rowText(l, 0, R.id.medication_row_name_value));
		assertEquals("100 mg", rowText(l, 0, R.id.medication_dosage_value));
		assertEquals("daily", rowText(l, 0, R.id.medication_frequency_value));

		form = openRow(l, 0, MedicationAddEditActivity.class);
		assertEquals("100 mg", text(form, R.id.medication_edittext_dosage_value));
		set(form, R.id.medication_edittext_frequency_value, "twice a day");
		form.findViewById(R.id.medication_button_save).performClick();
		meds.pause().resume();
		// Editing updates the row instead of adding a second one.
		assertEquals(1, list(l).getAdapter().getCount());
		assertEquals("twice a day", rowText(l, 0, R.id.medication_frequency_value));

		form = openRow(l, 0, MedicationAddEditActivity.class);
		form.findViewById(R.id.medication_button_delete).performClick();
		assertTrue(form.isFinishing());
		meds.pause().resume();
		assertEmptyList(l);
	}

	/**
	 * The expiry is picked through the date dialog rather than typed, and both form and list show
	 * it as day, short month and year.
	 */
	@Test
	public void vaccinesAddWithPickedExpiryEditDelete() {
		ActivityController<VaccinesActivity> vaccines = follow(summary().get(), R.id.medical_history_linear_vaccine,
				VaccinesActivity.class);
		Activity form = follow(vaccines.get(), ADD_BIG, VaccineAddEditActivity.class).get();
		// 15 May 2020 is shown as 15 May 2020.
		pickDate(form, 2020, Calendar.MAY, 15);
		assertEquals("15 May 2020", text(form, R.id.vacinnes_edittext_expiry_value));
		set(form, R.id.vacinnes_edittext_name_value, "Tetanus");
		form.findViewById(R.id.vacinnes_button_save).performClick();
		assertTrue(form.isFinishing());
		vaccines.pause().resume();
		Activity l = vaccines.get();
		assertEquals("Tetanus", rowText(l, 0, R.id.vac_value));
		assertEquals("15 May 2020", rowText(l, 0, R.id.vac_exp_value));

		form = openRow(l, 0, VaccineAddEditActivity.class);
		assertEquals("15 May 2020", text(form, R.id.vacinnes_edittext_expiry_value));
		// Picking a new date on the edit form replaces the expiry; 10 January 2021 is shown as 10
		// Jan 2021.
		pickDate(form, 2021, Calendar.JANUARY, 10);
		form.findViewById(R.id.vacinnes_button_save).performClick();
		vaccines.pause().resume();
		assertEquals("10 Jan 2021", rowText(l, 0, R.id.vac_exp_value));

		form = openRow(l, 0, VaccineAddEditActivity.class);
		// In edit mode the delete button reads Delete.
		assertEquals("Delete", text(form, R.id.vacinnes_button_delete));
		form.findViewById(R.id.vacinnes_button_delete).performClick();
		assertTrue(form.isFinishing());
		vaccines.pause().resume();
		assertEmptyList(l);
	}

	/**
	 * A first valid pick, then a date in the next calendar year, which is always in the future.
	 */
	@Test
	public void vaccineFutureExpiryIsRefused() {
		Activity vaccines = follow(summary().get(), R.id.medical_history_linear_vaccine, VaccinesActivity.class).get();
		Activity form = follow(vaccines, ADD_BIG, VaccineAddEditActivity.class).get();
		pickDate(form, 2020, Calendar.MAY, 15);
		pickDate(form, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		// The later date is refused with an alert and the field keeps the earlier pick.
		assertEquals(ctx.getString(R.string.dialog_msg_expirey_earlier),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("15 May 2020", text(form, R.id.vacinnes_edittext_expiry_value));
	}

	/**
	 * Each form checks its required fields in a fixed order and reports only the first missing
	 * one.
	 */
	@Test
	public void formsReportTheFirstMissingRequiredField() {
		ActivityController<MedicalHistoryActivity> summary = summary();
		Activity s = summary.get();
		Activity form = follow(follow(s, R.id.medical_history_linear_doctor, DoctorsActivity.class).get(), ADD_BIG,
				DoctorAddEditActivity.class).get();
		set(form, R.id.doctor_edittext_number_value, "0555");
		// With a number but no name, the name message comes first.
		saveFails(form, R.id.doctor_button_save, ctx.getString(R.string.dialog_no_data_in_doctor_name));
		set(form, R.id.doctor_edittext_number_value, " ");
		set(form, R.id.doctor_edittext_name_value, "Adam");
		// A number of only a space counts as missing.
		saveFails(form, R.id.doctor_button_save, ctx.getString(R.string.dialog_no_data_in_doc_number));

		form = follow(follow(s, R.id.medical_history_linear_medication, MedicationActivity.class).get(), ADD_BIG,
				MedicationAddEditActivity.class).get();
		// For medications the dosage is checked before the name, and the name before the
		// frequency.
		saveFails(form, R.id.medication_button_save, ctx.getString(R.string.dialog_no_data_in_dosage));
		set(form, R.id.medication_edittext_dosage_value, "100 mg");
		saveFails(form, R.id.medication_button_save, ctx.getString(R.string.dialog_no_data_in_medication));
		set(form, R.id.medication_edittext_name_value, "Aspirin");
		saveFails(form, R.id.medication_button_save, ctx.getString(R.string.dialog_no_data_in_frequency));

		form = follow(follow(s, R.id.medical_history_linear_vaccine, VaccinesActivity.class).get(), ADD_BIG,
				VaccineAddEditActivity.class).get();
		// A vaccine with a date but no name fails on the name.
		pickDate(form, 2020, Calendar.MAY, 15);
		saveFails(form, R.id.vacinnes_button_save, ctx.getString(R.string.dialog_no_data_in_vaccine_name));
		// A fresh form is opened because no step here clears a picked date, and this case needs a
		// name with no date.
		form = follow(follow(s, R.id.medical_history_linear_vaccine, VaccinesActivity.class).get(), ADD_BIG,
				VaccineAddEditActivity.class).get();
		set(form, R.id.vacinnes_edittext_name_value, "Tetanus");
		saveFails(form, R.id.vacinnes_button_save, ctx.getString(R.string.dialog_no_data_in_vaccine_expiry));

		// No save succeeded, so after a reload every count on the summary is still empty.
		summary.pause().resume();
		String[] counts = { text(s, R.id.medical_history_textview_doctor_value),
				text(s, R.id.medical_history_textview_medication_value),
				text(s, R.id.medical_history_textview_vaccine_value) };
		// Arrays.toString of three empty strings gives [, , ].
		assertEquals("[, , ]", java.util.Arrays.toString(counts));
	}

	/**
	 * One row is stored in each table first, so every list has a row to tap.
	 */
	@Test
	public void lockCheckRefusesAddAndEditInLists() {
		DoctorDBAdapter doctors = new DoctorDBAdapter(ctx);
		doctors.open();
		doctors.create("Adam", "", "0555");
		doctors.close();
		MedicationDBAdapter meds = new MedicationDBAdapter(ctx);
		meds.open();
		meds.create("Aspirin", "100 mg", "daily");
		meds.close();
		VaccineDBAdapter vaccines = new VaccineDBAdapter(ctx);
		vaccines.open();
		// A fixed expiry in milliseconds, as the vaccine table stores it.
		vaccines.create("Tetanus", 1589500800000L);
		vaccines.close();
		// With lockCheck true, add and edit must be refused in all three lists.
		Utility.setSharedPrefBooleanData(ctx, "lockCheck", true);
		Activity s = summary().get();
		Object[][] lists = { { R.id.medical_history_linear_doctor, DoctorsActivity.class },
				{ R.id.medical_history_linear_medication, MedicationActivity.class },
				{ R.id.medical_history_linear_vaccine, VaccinesActivity.class } };
		for (Object[] l : lists) {
			// The table holds Class objects as Object, so the cast needs the unchecked
			// suppression.
			@SuppressWarnings("unchecked")
			Activity a = follow(s, (Integer) l[0], (Class<Activity>) l[1]).get();
			// Cleared so the toast read next comes from this click, not from loading the list.
			ShadowToast.reset();
			a.findViewById(PLUS).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals(ctx.getString(R.string.label_from_lock_screen), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			// Tapping a row must start nothing.
			assertNull(clickRow(a, 0));
			assertEquals(ctx.getString(R.string.label_from_lock_screen), ShadowToast.getTextOfLatestToast());
		}
	}
}
