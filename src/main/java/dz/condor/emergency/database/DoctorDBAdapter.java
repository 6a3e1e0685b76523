/*
 * Provides insert, update, delete and read access to doctor rows (name, address, mobile number) in
 * the tableDoctor table of the shared database that BaseDbAdapter creates. The open method must be
 * called before any of these, since each one uses mDb.
 */
package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class DoctorDBAdapter extends BaseDbAdapter {

	public static final String COLUMN_ADDRESS = "address";

	public static final String COLUMN_DOCTOR_NAME = "doctorFirstName";
	public static final String COLUMN_CONTACT_MOBILE = "contactMobile";
	public static final String COLUMN_DOCTOR_ID = "doctorId";

	protected static final String TABLE_DOCTOR = "tableDoctor";

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DoctorDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns the new doctorId, or -1 if the insert fails.
	 */
	public long create(String name, String address, String contactNumber) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_CONTACT_MOBILE, contactNumber);
		initialValues.put(COLUMN_DOCTOR_NAME, name);
		initialValues.put(COLUMN_ADDRESS, address);

		return mDb.insert(TABLE_DOCTOR, null, initialValues);
	}

	/**
	 * contactId is matched against doctorId; returns the number of rows changed, which is 0 when
	 * no row has that id.
	 */
	public long updateContact(int contactId, String name, String address,
			String contactNumber) {
		ContentValues args = new ContentValues();
		args.put(COLUMN_CONTACT_MOBILE, contactNumber);
		args.put(COLUMN_DOCTOR_NAME, name);
		args.put(COLUMN_ADDRESS, address);

		return mDb.update(TABLE_DOCTOR, args, COLUMN_DOCTOR_ID + " = ? ",
				new String[] { String.valueOf(contactId) });
	}

	public boolean deleteAllDoctors() {
		return mDb.delete(TABLE_DOCTOR, null, null) > 0;
	}

	/**
	 * True only when a row with that doctorId was removed.
	 */
	public boolean deleteDocotr(int contactId) {
		return mDb.delete(TABLE_DOCTOR, COLUMN_DOCTOR_ID + " = ? ",
				new String[] { String.valueOf(contactId) }) > 0;
	}

	/**
	 * Rows come sorted by doctor name.
	 */
	public Cursor fetchAll() {
		return mDb.query(TABLE_DOCTOR, null, null, null, null, null,COLUMN_DOCTOR_NAME);

	}

	/**
	 * Unlike ContactDBAdapter.fetch, the cursor is returned unmoved, so callers must call
	 * moveToFirst before reading.
	 */
	public Cursor fetch(long rowId) throws SQLException {
		return mDb.query(true, TABLE_DOCTOR, null, COLUMN_DOCTOR_ID + "="
				+ rowId, null, null, null, null, null);
	}
}
