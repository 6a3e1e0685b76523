/*
 * Keeps the medication list. create adds a row, update and deleteMedication change or remove the
 * row whose medicineId matches, and fetchAll or fetch read rows back. Every call goes through the
 * inherited mDb.
 */
package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Adapter for tableMedication. Call open() or openReadable() first.
 */
public class MedicationDBAdapter extends BaseDbAdapter {

	public static final String COLUMN_MEDICINE_NAME = "medicineName";
	public static final String COLUMN_DOSAGE = "dosage";
	public static final String COLUMN_FREQUENCY = "frequency";
	public static final String COLUMN_MEDICINE_ID = "medicineId";

	protected static final String TABLE_MEDICATION = "tableMedication";

	public MedicationDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * No medicineId is set here, so the id comes from the table's own definition; the returned
	 * value is mDb.insert's result.
	 */
	public long create(String name, String dosage, String frequency) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_MEDICINE_NAME, name);
		initialValues.put(COLUMN_DOSAGE, dosage);
		initialValues.put(COLUMN_FREQUENCY, frequency);

		return mDb.insert(TABLE_MEDICATION, null, initialValues);
	}

	/**
	 * All three fields are overwritten. The id is bound as text, so 5 becomes "5" against the ?
	 * placeholder. Returns the count of rows changed, which is 0 for an unknown id.
	 */
	public long update(int medicineId, String name, String dosage,
			String frequency) {
		ContentValues args = new ContentValues();
		args.put(COLUMN_MEDICINE_NAME, name);
		args.put(COLUMN_DOSAGE, dosage);
		args.put(COLUMN_FREQUENCY, frequency);

		return mDb.update(TABLE_MEDICATION, args, COLUMN_MEDICINE_ID + " = ? ",
				new String[] { String.valueOf(medicineId) });
	}

	/**
	 * True only when at least one row was removed.
	 */
	public boolean deleteMedication(int medicineId) {
		return mDb.delete(TABLE_MEDICATION, COLUMN_MEDICINE_ID + " = ? ",
				new String[] { String.valueOf(medicineId) }) > 0;
	}

	public Cursor fetchAll() {
		return mDb.query(TABLE_MEDICATION, null, null, null, null, null, null);
	}

	public Cursor fetch(long rowId) throws SQLException {
		// The cursor is not moved; callers call moveToFirst before reading.
		return mDb.query(TABLE_MEDICATION, null, COLUMN_MEDICINE_ID + " = ? ",
				new String[] { String.valueOf(rowId) }, null, null, null);
	}
}
