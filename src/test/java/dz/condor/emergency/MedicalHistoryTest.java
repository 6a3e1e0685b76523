/*
 * Tests the medical history summary screen and the allergies, condition, blood group, diabetic and
 * insurance screens it opens. Data is seeded straight into shared preferences and the medication
 * and doctor tables, then each screen is built and its text, images and started intents are read.
 * Edits are checked by saving on a form, pausing and resuming the earlier screens so they reload,
 * and reading the new values back. A lockCheck preference set to true must make the edit paths
 * refuse with a toast. Native graphics mode is used so the pixel check on the blurred background
 * reads real bitmap data. follow, summary and text are static so MedicalListsTest can reuse them.
 */
package dz.condor.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import dz.condor.emergency.database.CountryLocalizedList;
import dz.condor.emergency.database.DoctorDBAdapter;
import dz.condor.emergency.database.MedicationDBAdapter;
import dz.condor.emergency.databean.ParseExcelData;
import dz.condor.emergency.utils.Utility;

/** The medical history summary and its allergies, condition, blood group, diabetic and insurance screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MedicalHistoryTest {

	/**
	 * The application context used for preferences, database adapters and string lookups.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Clicks viewId, asserts the next started activity is cls, and returns a controller already
	 * through setup, built from that exact intent so extras such as key arrive.
	 */
	static <T extends Activity> ActivityController<T> follow(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/**
	 * Opens the summary directly, without going through the home screen.
	 */
	static ActivityController<MedicalHistoryActivity> summary() {
		return Robolectric.buildActivity(MedicalHistoryActivity.class).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String str(int id) {
		return ctx.getString(id);
	}

	/**
	 * For lockCheck runs: the click must start nothing and show the lock screen toast.
	 */
	private void assertRefused(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(str(R.string.label_from_lock_screen), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Seeds a full profile, two medications and one doctor, then checks every summary field and
	 * that each row opens the right screen with the right key extra.
	 */
	@Test
	public void summaryShowsProfileRecordAndCountsAndRowsOpenTheirScreens() {
		// Birth date is thirty years ago plus one day, so this year's birthday has not yet come
		// and the shown age is 29, not 30.
		Calendar dob = Calendar.getInstance();
		dob.add(Calendar.YEAR, -30);
		dob.add(Calendar.DAY_OF_MONTH, 1);
		Utility.setSharedPreStringData(ctx, "userNamePref", "Amel");
		Utility.setSharedPreStringData(ctx, "dobPref", String.valueOf(dob.getTimeInMillis()));
		// weightUnit holds the number and weightUnitValue the unit; the summary joins them with a
		// space as 70 kg.
		Utility.setSharedPreStringData(ctx, "weightUnit", "70");
		Utility.setSharedPreStringData(ctx, "weightUnitValue", "kg");
		Utility.setSharedPreStringData(ctx, "bloodGroupPref", "O+");
		Utility.setSharedPreStringData(ctx, "Insurancepolicy", "AB-12");
		// The localized country table must be loaded before the lookup, or the cursor below has no
		// row.
		ParseExcelData.parseCountryNameLOcalizedListFile(ctx);
		CountryLocalizedList countries = new CountryLocalizedList(ctx);
		countries.open();
		// The nationality preference stores the country row id from column 0, and the summary maps
		// it back to the English name.
		Cursor c = countries.fetchIdForCountry("Algeria", "en");
		c.moveToFirst();
		Utility.setSharedPrefIntData(ctx, "nationalityPref", c.getInt(0));
		c.close();
		countries.close();
		// A 40 by 40 white photo whose left half, columns 0 to 19, is black, so column 19 sits on
		// the black and white boundary.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 40; y++)
				photo.setPixel(x, y, Color.BLACK);
		// The photo is stored as a Base64 string of the bitmap's bytes, the form the summary
		// decodes.
		Utility.setSharedPreStringData(ctx, "userImage",
				org.kobjects.base64.Base64.encode(Utility.getBitmapToByteArray(photo)));
		// Two medication rows and one doctor row give the counts 2 and 1 checked below; no vaccine
		// rows are added.
		MedicationDBAdapter meds = new MedicationDBAdapter(ctx);
		meds.open();
		meds.create("Aspirin", "100 mg", "daily");
		meds.create("Insulin", "10 u", "daily");
		meds.close();
		DoctorDBAdapter doctors = new DoctorDBAdapter(ctx);
		doctors.open();
		doctors.create("Adam", "", "0555");
		doctors.close();
		// Set before the home screen is built, so its setup reads it.
		Utility.setSharedPrefIntData(ctx, "appInstallPref", 1);

		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Activity s = follow(home, R.id.home_linear_medical_history, MedicalHistoryActivity.class).get();

		assertEquals("Amel", text(s, R.id.medical_history_textview_user_name));
		assertEquals("29", text(s, R.id.medical_history_textview_age_value));
		assertEquals(Utility.getDateInFormatFromMilisecond(dob.getTimeInMillis()),
				text(s, R.id.medical_history_textview_dob_value));
		assertEquals("Algeria", text(s, R.id.medical_history_textview_nationality_value));
		assertEquals("70 kg", text(s, R.id.medical_history_textview_weight_value));
		assertEquals("O+", text(s, R.id.medical_history_textview_blood_grp_value));
		// Unset diabetic, allergies and condition fall back to the No and None labels.
		assertEquals(str(R.string.label_no), text(s, R.id.medical_history_textview_diabitic_value));
		assertEquals(str(R.string.label_none), text(s, R.id.medical_history_textview_allergies_value));
		assertEquals(str(R.string.label_none), text(s, R.id.medical_history_textview_medi_cond_value));
		assertEquals("AB-12", text(s, R.id.medical_history_textview_medi_insu_value));
		assertEquals("2", text(s, R.id.medical_history_textview_medication_value));
		assertEquals("1", text(s, R.id.medical_history_textview_doctor_value));
		// With no vaccine rows the count is an empty string rather than 0.
		assertEquals("", text(s, R.id.medical_history_textview_vaccine_value));
		// Pixel 19,20 is pure black in the photo; a value that is neither black nor white shows
		// the background is not the photo's pixels copied unchanged.
		Bitmap bg = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.image_bg)).getDrawable()).getBitmap();
		int edge = bg.getPixel(19, 20);
		assertNotEquals(Color.BLACK, edge);
		assertNotEquals(Color.WHITE, edge);
		// The profile image must be a bitmap built from the stored photo, not a resource
		// placeholder.
		assertTrue(((ImageView) s.findViewById(R.id.view_user_profile_imageview1)).getDrawable() instanceof BitmapDrawable);

		// Each row lists the clicked view id, the screen it must open and the expected key extra;
		// -1 is getIntExtra's default, so those screens must get no key.
		Object[][] rows = {
				{ R.id.medical_history_linear_allergies, MedicalHistoryViewActivity.class, 1 },
				{ R.id.medical_history_linear_medical_condition, MedicalHistoryViewActivity.class, 2 },
				{ R.id.medical_history_linear_blood_grp, MedicalHistorySpinnerDataActivity.class, 1 },
				{ R.id.medical_history_linear_diabitic, MedicalHistorySpinnerDataActivity.class, 2 },
				{ R.id.medical_history_linear_medi_insurance, InsuranceViewActivity.class, 0 },
				{ R.id.medical_history_linear_doctor, DoctorsActivity.class, -1 },
				{ R.id.medical_history_linear_medication, MedicationActivity.class, -1 },
				{ R.id.medical_history_linear_vaccine, VaccinesActivity.class, -1 } };
		for (Object[] row : rows) {
			s.findViewById((Integer) row[0]).performClick();
			Intent next = shadowOf(s).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			// Both sides are boxed Integers, so assertEquals compares values.
			assertEquals(row[2], next.getIntExtra("key", -1));
		}
	}

	/**
	 * Even under lockCheck the view screens open; only blood group, diabetic and the edit buttons
	 * inside the view screens refuse.
	 */
	@Test
	public void lockCheckRefusesBloodGroupDiabeticAndEdits() {
		Utility.setSharedPrefBooleanData(ctx, "lockCheck", true);
		Activity s = summary().get();
		assertRefused(s, R.id.medical_history_linear_blood_grp);
		assertRefused(s, R.id.medical_history_linear_diabitic);
		Activity view = follow(s, R.id.medical_history_linear_allergies, MedicalHistoryViewActivity.class).get();
		assertRefused(view, R.id.activity_nav_right_button);
		Activity insurance = follow(s, R.id.medical_history_linear_medi_insurance, InsuranceViewActivity.class).get();
		assertRefused(insurance, R.id.activity_nav_right_button);
	}

	/**
	 * Both sections share the view and edit screens and differ only in the key extra; each is
	 * edited and read back on its own screen and on the summary.
	 */
	@Test
	public void allergiesAndConditionSaveTrimmedTextAndViewShowsIt() {
		ActivityController<MedicalHistoryActivity> s = summary();
		int[][] rows = { { R.id.medical_history_linear_allergies, R.id.medical_history_textview_allergies_value },
				{ R.id.medical_history_linear_medical_condition, R.id.medical_history_textview_medi_cond_value } };
		for (int[] row : rows) {
			ActivityController<MedicalHistoryViewActivity> view = follow(s.get(), row[0], MedicalHistoryViewActivity.class);
			assertEquals(str(R.string.label_none), text(view.get(), R.id.medi_history_textview_section_value));
			Activity edit = follow(view.get(), R.id.activity_nav_right_button, MedicalHistoryEditActivity.class).get();
			((TextView) edit.findViewById(R.id.medi_history_edittext)).setText("  peanuts " + row[0] + "  ");
			edit.findViewById(R.id.medi_history_button_save).performClick();
			assertTrue(edit.isFinishing());
			assertEquals(str(R.string.toast_info_saved), ShadowToast.getTextOfLatestToast());
			// Pausing and resuming the view screen makes it reload the saved text.
			view.pause().resume();
			assertEquals("peanuts " + row[0], text(view.get(), R.id.medi_history_textview_section_value));
			s.pause().resume();
			assertEquals("peanuts " + row[0], text(s.get(), row[1]));
		}
	}

	/**
	 * Tapping a row stores its label and its position, and the reopened list must mark that
	 * position.
	 */
	@Test
	public void bloodGroupAndDiabeticStoreTappedRowAndMarkItOnReopen() {
		ActivityController<MedicalHistoryActivity> s = summary();
		// The third value is the tapped position: 6 stores O+ for blood group and 2 stores Type 2
		// for diabetic, as expected lists.
		int[][] rows = { { R.id.medical_history_linear_blood_grp, R.id.medical_history_textview_blood_grp_value, 6 },
				{ R.id.medical_history_linear_diabitic, R.id.medical_history_textview_diabitic_value, 2 } };
		String[] expected = { "O+", "Type 2" };
		String[][] keys = { { "bloodGroupPref", "posBloodGroupPref" }, { "diabeticPref", "posDiabeticPref" } };
		for (int i = 0; i < 2; i++) {
			int pos = rows[i][2];
			ListView list = follow(s.get(), rows[i][0], MedicalHistorySpinnerDataActivity.class).get()
					.findViewById(R.id.medical_data_listview);
			// performItemClick passes the row view built for pos and an id of 0.
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
			assertEquals(expected[i], Utility.getSharedPrefStringData(ctx, keys[i][0]));
			assertEquals(pos, Utility.getSharedPrefIntData(ctx, keys[i][1]));

			// A fresh screen is opened, so the selection mark must come from the stored position,
			// not leftover view state.
			list = follow(s.get(), rows[i][0], MedicalHistorySpinnerDataActivity.class).get()
					.findViewById(R.id.medical_data_listview);
			assertEquals(R.drawable.radio_btn_selected, radio(list, pos));
			// Row 0 was not picked, so it must show the plain radio drawable.
			assertEquals(R.drawable.radio_btn, radio(list, 0));
			s.pause().resume();
			assertEquals(expected[i], text(s.get(), rows[i][1]));
		}
	}

	/**
	 * Returns the resource id the row's radio drawable was created from, so tests compare resource
	 * ids rather than pixels.
	 */
	private static int radio(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.row_medical_data_radio_image)).getDrawable())
				.getCreatedFromResId();
	}

	/**
	 * Input is deliberately untidy: " acme " is shown as Acme, ab-12 as AB-12, and "021 55 " dials
	 * tel:021 55.
	 */
	@Test
	public void insuranceSaveFormatsDialsAndDeleteClears() {
		ActivityController<MedicalHistoryActivity> s = summary();
		ActivityController<InsuranceViewActivity> view = follow(s.get(), R.id.medical_history_linear_medi_insurance,
				InsuranceViewActivity.class);
		Activity edit = follow(view.get(), R.id.activity_nav_right_button, InsuranceEditActivity.class).get();
		((TextView) edit.findViewById(R.id.insurance_edittext_company_value)).setText(" acme ");
		((TextView) edit.findViewById(R.id.insurance_edittext_company_contact_value)).setText("021 55 ");
		((TextView) edit.findViewById(R.id.insurance_edittext_number_value)).setText("ab-12");
		((TextView) edit.findViewById(R.id.insurance_edittext_tpa_value)).setText("Medi");
		((TextView) edit.findViewById(R.id.insurance_edittext_tpa_contact_value)).setText("0555");
		edit.findViewById(R.id.insurance_button_save).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(str(R.string.toast_saved), ShadowToast.getTextOfLatestToast());

		// Resuming reloads the insurance view from the values just saved.
		view.pause().resume();
		Activity v = view.get();
		assertEquals("Acme", text(v, R.id.insurance_textview_company_value));
		assertEquals("AB-12", text(v, R.id.insurance_textview_policy_number_value));
		assertEquals("Medi", text(v, R.id.insurance_textview_tpa_value));
		// Both contact rows dial with ACTION_CALL, using the trimmed stored number.
		v.findViewById(R.id.insurance_textview_company_contact_value).performClick();
		Intent call = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021 55", call.getData().toString());
		v.findViewById(R.id.insurance_textview_tpa_contact_value).performClick();
		assertEquals("tel:0555", shadowOf(v).getNextStartedActivity().getData().toString());
		s.pause().resume();
		assertEquals("AB-12", text(s.get(), R.id.medical_history_textview_medi_insu_value));

		// Reopening the form must prefill the saved, formatted values.
		edit = follow(v, R.id.activity_nav_right_button, InsuranceEditActivity.class).get();
		assertEquals("Acme", text(edit, R.id.insurance_edittext_company_value));
		// Delete empties all five insurance preferences to an empty string, after which the
		// summary falls back to None.
		edit.findViewById(R.id.insurance_button_delete).performClick();
		assertTrue(edit.isFinishing());
		for (String key : new String[] { "Insurancecompany", "InsurancecompanyNumber", "Insurancepolicy",
				"InsuranceTPA", "InsuranceTPANumber" })
			assertEquals("", Utility.getSharedPrefStringData(ctx, key));
		s.pause().resume();
		assertEquals(str(R.string.label_none), text(s.get(), R.id.medical_history_textview_medi_insu_value));
	}
}
