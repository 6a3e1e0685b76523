/*
 * Stores emergency service rows in the emergencyServiceNumbers table of the database that
 * BaseDbAdapter opens. Each row holds a place name in each language column plus fire, medical and
 * police values. Rows are inserted one at a time with create, cleared with deleteAllRows, and
 * found with fetch, which does a substring match on one chosen language column.
 * BaseDbAdapter.onUpgrade drops and recreates this table, so after a version change it is empty
 * until it is filled again. Callers must open the adapter before any call.
 */
package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class EmergengyServicesDBAdapter extends BaseDbAdapter {

	public static final String COLUMN_ROW_ID = "_id";

	public static final String COLUMN_CHINESE = "zh";
	public static final String COLUMN_CZECH = "cs";
	public static final String COLUMN_DANISH = "da";
	public static final String COLUMN_DUTCH = "nl";
	public static final String COLUMN_ENGLISH = "en";
	public static final String COLUMN_FINNISH = "fi";
	public static final String COLUMN_FRENCH = "fr";
	public static final String COLUMN_GERMEN = "de";
	public static final String COLUMN_HEBREW = "iw";
	public static final String COLUMN_HINDI = "hi";
	public static final String COLUMN_HUNGARIAN = "hu";
	public static final String COLUMN_ITALIAN = "it";
	public static final String COLUMN_JAPANESE = "ja";
	public static final String COLUMN_KOREAN = "ko";
	public static final String COLUMN_NORWGIAN = "nb";
	public static final String COLUMN_POLISH = "pl";
	public static final String COLUMN_PORTUGUESE = "pt";
	public static final String COLUMN_RUSSIAN = "ru";
	public static final String COLUMN_SPANISH = "es";
	public static final String COLUMN_SWEDISH = "sv";
	public static final String COLUMN_ARABIC = "ar";
	/**
	 * These three columns hold the row's value for each service, next to the language columns.
	 */
	public static final String COLUMN_POLICE = "police";
	public static final String COLUMN_MEDICAL = "medical";
	public static final String COLUMN_FIRE = "fire";

	protected static final String TABLE_EMERGENCY_SERVICE_NUMBERS = "emergencyServiceNumbers";
	
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public EmergengyServicesDBAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Columns are matched by key, so the put order below is free, but callers must pass english,
	 * arabic, then the other languages alphabetically, and finally police, medical and fire in
	 * that order. Returns the new rowid, or -1 if the insert fails.
	 */
	public long create(String english, String arabic, String chinese,
			String czech, String danish, String dutch, String finnish,
			String french, String german, String hebrew, String hindi,
			String hungarian, String italian, String japanese, String korean,
			String norwegian, String polish, String portuguese, String russian,
			String spanish, String swedish, String police, String medical,
			String fire) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_CHINESE, chinese);
		initialValues.put(COLUMN_ARABIC, arabic);
		initialValues.put(COLUMN_CZECH, czech);
		initialValues.put(COLUMN_DANISH, danish);
		initialValues.put(COLUMN_PORTUGUESE, portuguese);
		initialValues.put(COLUMN_DUTCH, dutch);
		initialValues.put(COLUMN_ENGLISH, english);
		initialValues.put(COLUMN_FINNISH, finnish);
		initialValues.put(COLUMN_FRENCH, french);
		initialValues.put(COLUMN_GERMEN, german);
		initialValues.put(COLUMN_HEBREW, hebrew);
		initialValues.put(COLUMN_HINDI, hindi);
		initialValues.put(COLUMN_HUNGARIAN, hungarian);
		initialValues.put(COLUMN_ITALIAN, italian);
		initialValues.put(COLUMN_JAPANESE, japanese);
		initialValues.put(COLUMN_KOREAN, korean);
		initialValues.put(COLUMN_NORWGIAN, norwegian);
		initialValues.put(COLUMN_POLISH, polish);
		initialValues.put(COLUMN_RUSSIAN, russian);
		initialValues.put(COLUMN_SPANISH, spanish);
		initialValues.put(COLUMN_SWEDISH, swedish);
		initialValues.put(COLUMN_POLICE, police);
		initialValues.put(COLUMN_FIRE, fire);
		initialValues.put(COLUMN_MEDICAL, medical);

		return mDb.insert(TABLE_EMERGENCY_SERVICE_NUMBERS, null, initialValues);

	}

	
	/**
	 * Returns false when the table was already empty.
	 */
	public boolean deleteAllRows() {
		return mDb.delete(TABLE_EMERGENCY_SERVICE_NUMBERS, null, null) > 0;
	}

	/**
	 * Returns every column of every row, in no set order.
	 */
	public Cursor fetchAll() {
		return mDb.query(TABLE_EMERGENCY_SERVICE_NUMBERS, null, null, null, null,null, null);

	}

	/**
	 * column is pasted into the SQL text and must name one of the table's columns. country is
	 * wrapped in % on both sides, so "alg" with column "en" matches any row whose en value
	 * contains "alg", ignoring ASCII case as LIKE does in SQLite. An empty country becomes "%%"
	 * and matches every non-NULL value.
	 */
	public Cursor fetch(String country, String column)throws SQLException {
		return mDb.rawQuery("Select * from "+TABLE_EMERGENCY_SERVICE_NUMBERS+" where "+column+" LIKE ?", new String[] { "%"+country+"%" });
	}
}
