package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Adapter for the Contact table. Call open() before any other method, since all of them go through
 * mDb.
 */
public class ContactDBAdapter extends BaseDbAdapter {

	public static final String COLUMN_ALIAS_CONTACT_NAME = "lastNameAlias";
	public static final String COLUMN_CONTACT_OFFICE = "contactOffice";
	public static final String COLUMN_CONTACT_F_NAME = "contactFirstName";
	public static final String COLUMN_CONTACT_RETATION = "relation";
	public static final String COLUMN_CONTACT_HOME = "contactHome";
	public static final String COLUMN_CONTACT_MOBILE = "contactMobile";
	public static final String COLUMN_CONTACT_ID = "contactId";
	public static final String COLUMN_CONTACT_TYPE = "type";

	protected static final String TABLE_CONTACT = "Contact";

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public ContactDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Create a new contact with the numbers and relation provided.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long create(String home, String mobile, String officeNumber,
			String relation) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_CONTACT_RETATION, relation);
		initialValues.put(COLUMN_CONTACT_MOBILE, mobile);
		initialValues.put(COLUMN_CONTACT_OFFICE, officeNumber);
		initialValues.put(COLUMN_CONTACT_HOME, home);

		// Returns -1 when the insert fails rather than throwing.
		return mDb.insert(TABLE_CONTACT, null, initialValues);
	}

	/**
	 * Update the contact with the given id using the details provided.
	 * 
	 * @return the number of rows updated
	 */
	public long updateContact(int contactId, String home, String mobile,
			String officeNumber, String relation) {
		ContentValues args = new ContentValues();
		args.put(COLUMN_CONTACT_RETATION, relation);
		args.put(COLUMN_CONTACT_MOBILE, mobile);
		args.put(COLUMN_CONTACT_OFFICE, officeNumber);
		args.put(COLUMN_CONTACT_HOME, home);

		// The id is bound as a string. The column's integer affinity makes "5" match the row with
		// id 5. Returns 0 if no row matches.
		return mDb.update(TABLE_CONTACT, args, COLUMN_CONTACT_ID + " = ? ",
				new String[] { String.valueOf(contactId) });
	}

	/**
	 * Delete all contacts
	 * 
	 * @return true if any were deleted, false otherwise
	 */
	public boolean deleteAllContacts() {
		// A null where clause removes every row. Returns false when the table was already empty.
		return mDb.delete(TABLE_CONTACT, null, null) > 0;
	}

	public boolean deleteContact(int contactId) {
		return mDb.delete(TABLE_CONTACT, COLUMN_CONTACT_ID + " = ? ",
				new String[] { String.valueOf(contactId) }) > 0;
	}

	/**
	 * Return a Cursor over the list of all contacts in the database
	 * 
	 * @return Cursor over all contacts
	 */
	public Cursor fetchAll() {
		return mDb.query(TABLE_CONTACT, null, null, null, null, null, null);

	}
	
	
	public Cursor fetchMobileContacts() {

		// Drops rows whose mobile is the empty string. Rows with a NULL mobile are dropped as
		// well, because NULL <> '' is never true.
		return mDb.query(true, TABLE_CONTACT, null, COLUMN_CONTACT_MOBILE
				+ " <> ? ", new String[] { "" }, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the contact that matches the given rowId
	 * 
	 * @param rowId
	 *            id of contact to retrieve
	 * @return Cursor positioned to matching contact, if found
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor = mDb.query(true, TABLE_CONTACT, null,
				COLUMN_CONTACT_ID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			// When no row matches, the cursor is empty and moveToFirst returns false, so callers
			// must check the count before reading.
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Cursor groupByContact() {

		// contactId is the primary key, so each group holds exactly one row.
		return mDb.rawQuery("Select * from Contact GROUP BY "+COLUMN_CONTACT_ID,null);
	}

}
