package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Adapter for FavoriteContact. One row per phone number, so one contactId may have several rows
 * that share its name and call and SMS flags.
 */
public class FavouriteContactsDBAdaper extends BaseDbAdapter {

	public static final String COLUMN_CONTACT_ID = "contactId";
	public static final String COLUMN_CONTACT_NAME = "contactFirstName";
	public static final String COLUMN_CONTACT_NUMBER = "contactNumber";
	public static final String COLUMN_CALL = "call";
	public static final String COLUMN_SMS = "sms";

	protected static final String TABLE_FAVORITE_CONTACT = "FavoriteContact";

	public FavouriteContactsDBAdaper(Context ctx) {
		super(ctx);
	}

	/**
	 * Argument order: id, name, sms, call, number.
	 */
	public long create(String contactId, String name, int sms, int call,
			String number) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_CONTACT_ID, contactId);
		initialValues.put(COLUMN_CONTACT_NAME, name);
		initialValues.put(COLUMN_SMS, sms);
		initialValues.put(COLUMN_CALL, call);
		initialValues.put(COLUMN_CONTACT_NUMBER, number);

		return mDb.insert(TABLE_FAVORITE_CONTACT, null, initialValues);
	}

	/**
	 * Removes every row of the contact.
	 */
	public boolean deleteContact(String contactId) {
		return mDb.delete(TABLE_FAVORITE_CONTACT, COLUMN_CONTACT_ID + " = ? ",
				new String[] { contactId }) > 0;
	}

	/**
	 * column is COLUMN_CALL or COLUMN_SMS; every row of the contact gets the value.
	 */
	public long updateRecord(String column, String contactId, String value) {
		ContentValues args = new ContentValues();
		args.put(column, value);

		return mDb.update(TABLE_FAVORITE_CONTACT, args, COLUMN_CONTACT_ID + " = ? ",
				new String[] { contactId });
	}

	public Cursor getContactsGroupByContactId() {
		return mDb.rawQuery("Select * from " + TABLE_FAVORITE_CONTACT
				+ " GROUP BY " + COLUMN_CONTACT_ID, null);
	}
}
