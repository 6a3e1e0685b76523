package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Place types, one row each, with the name under a column named by language code. Rows are
 * loaded in the order of HospitalActivity.places, so _id n is places[n - 1].
 */
public class PlaceLocalizedDBAdapter extends BaseDbAdapter {

	public static final String COLUMN_ROW_ID = "_id";
	public static final String COLUMN_ENGLISH = "en";
	public static final String COLUMN_FRENCH = "fr";
	public static final String COLUMN_ARABIC = "ar";

	protected static final String TABLE_PLACE_LOCALIZED_LIST = "placeLocalizedListNumbers";

	public PlaceLocalizedDBAdapter(Context ctx) {
		super(ctx);
	}

	public long create(String english, String arabic, String french) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_ENGLISH, english);
		initialValues.put(COLUMN_ARABIC, arabic);
		initialValues.put(COLUMN_FRENCH, french);

		return mDb.insert(TABLE_PLACE_LOCALIZED_LIST, null, initialValues);
	}

	public Cursor fetchAll() {
		return mDb.query(TABLE_PLACE_LOCALIZED_LIST, null, null, null, null,
				null, null);
	}

	public Cursor fetchIdForPlace(String value, String lang) throws SQLException {
		// lang is spliced in as a column name and must be a language code of the table.
		return mDb.rawQuery("Select " + COLUMN_ROW_ID + " , " + lang + " from "
				+ TABLE_PLACE_LOCALIZED_LIST + " where " + lang + " = ?",
				new String[] { value });
	}
}
