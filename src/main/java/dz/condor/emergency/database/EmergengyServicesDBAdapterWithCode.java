/*
 * One row per country holds its code, its name in English, Arabic and French, and its police,
 * medical and fire numbers. ParseExcelData fills the table from countries.csv by calling create
 * between open and close. Readers use fetchAll or fetch over the inherited mDb.
 */
package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Emergency numbers per country on DbServiceAdapter's database, found by ISO 3166 code (_code) or
 * by the localized country name.
 */
public class EmergengyServicesDBAdapterWithCode extends DbServiceAdapter {

	public static final String COLUMN_CODE = "_code";
	/**
	 * The language columns are named like the codes in Utility.LANGUAGES, so such a code can be
	 * passed to fetch as the column.
	 */
	public static final String COLUMN_ENGLISH = "en";
	public static final String COLUMN_FRENCH = "fr";
	public static final String COLUMN_ARABIC = "ar";
	public static final String COLUMN_POLICE = "police";
	public static final String COLUMN_MEDICAL = "medical";
	public static final String COLUMN_FIRE = "fire";

	protected static final String TABLE_EMERGENCY_SERVICE_NUMBERS_WITH_CODE = "emergencyServiceNumbersWithCode";

	public EmergengyServicesDBAdapterWithCode(Context ctx) {
		super(ctx);
	}

	/**
	 * Arguments follow the CSV order: code, English, Arabic, French, then the three numbers.
	 * Returns mDb.insert's result for the new row.
	 */
	public long create(String code, String english, String arabic,
			String french, String police, String medical, String fire) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_CODE, code);
		initialValues.put(COLUMN_ENGLISH, english);
		initialValues.put(COLUMN_ARABIC, arabic);
		initialValues.put(COLUMN_FRENCH, french);
		initialValues.put(COLUMN_POLICE, police);
		initialValues.put(COLUMN_MEDICAL, medical);
		initialValues.put(COLUMN_FIRE, fire);

		return mDb.insert(TABLE_EMERGENCY_SERVICE_NUMBERS_WITH_CODE, null, initialValues);
	}

	public Cursor fetchAll() {
		return mDb.query(TABLE_EMERGENCY_SERVICE_NUMBERS_WITH_CODE, null, null,
				null, null, null, null);
	}

	/**
	 * For example, fetch("alg", "en") matches every row whose English name contains those letters
	 * anywhere.
	 */
	public Cursor fetch(String value, String column) throws SQLException {
		// As in EmergengyServicesDBAdapter.fetch: column is spliced in unbound, value is matched
		// as a substring, case-insensitive for ASCII letters.
		return mDb.rawQuery("Select * from " + TABLE_EMERGENCY_SERVICE_NUMBERS_WITH_CODE
				+ " where " + column + " LIKE ?", new String[] { "%" + value + "%" });
	}
}
