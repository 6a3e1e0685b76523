/*
 * Keeps the vaccine list with a name and an expiry per row, keyed by vaccineId. create adds a row,
 * updateVaccineData and deleteVaccine act on one id, and fetchAll and fetch read rows back.
 */
package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Adapter for tableVaccine. Call open() or openReadable() first. The expiry is stored as
 * milliseconds and read back with getLong.
 */
public class VaccineDBAdapter extends BaseDbAdapter {

	public static final String COLUMN_VACCINE_NAME = "vaccineName";
	public static final String COLUMN_VACCINE_EXPIRY = "vaccineExpiry";
	public static final String COLUMN_VACCINE_ID = "vaccineId";

	protected static final String TABLE_VACCINE = "tableVaccine";

	public VaccineDBAdapter(Context ctx) {
		super(ctx);
	}

	public long create(String name, long expiry) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_VACCINE_NAME, name);
		// Stored as a long so the full millisecond value survives;
		// Utility.getDateInFormatFromMilisecond takes this same form for display.
		initialValues.put(COLUMN_VACCINE_EXPIRY, expiry);

		return mDb.insert(TABLE_VACCINE, null, initialValues);
	}

	/**
	 * Rewrites both the name and the expiry of the matching row and returns how many rows changed,
	 * 0 if the id is absent.
	 */
	public long updateVaccineData(int vaccineId, String name, long expiry) {
		ContentValues args = new ContentValues();
		args.put(COLUMN_VACCINE_NAME, name);
		args.put(COLUMN_VACCINE_EXPIRY, expiry);

		return mDb.update(TABLE_VACCINE, args, COLUMN_VACCINE_ID + " = ? ",
				new String[] { String.valueOf(vaccineId) });
	}

	/**
	 * False when no row has that id.
	 */
	public boolean deleteVaccine(int vaccineId) {
		return mDb.delete(TABLE_VACCINE, COLUMN_VACCINE_ID + " = ? ",
				new String[] { String.valueOf(vaccineId) }) > 0;
	}

	public Cursor fetchAll() {
		return mDb.query(TABLE_VACCINE, null, null, null, null, null, null);
	}

	public Cursor fetch(long rowId) throws SQLException {
		// The cursor is not moved; callers call moveToFirst before reading.
		return mDb.query(TABLE_VACCINE, null, COLUMN_VACCINE_ID + " = ? ",
				new String[] { String.valueOf(rowId) }, null, null, null);
	}
}
