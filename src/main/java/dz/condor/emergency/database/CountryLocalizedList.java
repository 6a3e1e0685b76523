/*
 * Holds localized text, such as a country's name, with one row per entry and one TEXT column per
 * language code, in the countryLocalizedListNumbers table of the database that BaseDbAdapter
 * opens. Every method uses mDb, so open() or openReadable() must be called first. A typical path
 * is to list names in one language with fetchForLang, map a chosen name back to its _id with
 * fetchIdForCountry, and then read every translation of that row with fetchAllLangForId.
 * BaseDbAdapter.onUpgrade drops and recreates this table, so its rows must be loaded again after a
 * version change.
 */
package dz.condor.emergency.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class CountryLocalizedList extends BaseDbAdapter {

	/**
	 * Autoincrement primary key that SQLite assigns on insert; create never sets it.
	 */
	public static final String COLUMN_ROW_ID = "_id";

	/**
	 * Each value is both a column name in TABLE_CREATE_COUNTRY_LOCALIZED_LIST and the lang string
	 * the fetch methods accept to pick that column.
	 */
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
	 * BaseDbAdapter.onUpgrade also uses this name when it drops the table.
	 */
	protected static final String TABLE_COUNTRY_LOCALIZED_LIST = "countryLocalizedListNumbers";

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public CountryLocalizedList(Context ctx) {
		super(ctx);
	}

	/**
	 * Values are matched to columns by key, so the put order below does not matter, but callers
	 * must follow this parameter order: english, arabic, then the rest alphabetically. A null
	 * argument is stored as SQL NULL. Returns the new _id, or -1 if the insert fails.
	 */
	public long create(String english, String arabic, String chinese,
			String czech, String danish, String dutch, String finnish,
			String french, String german, String hebrew, String hindi,
			String hungarian, String italian, String japanese, String korean,
			String norwegian, String polish, String portuguese, String russian,
			String spanish, String swedish) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUMN_CHINESE, chinese);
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
		initialValues.put(COLUMN_ARABIC, arabic);

		return mDb.insert(TABLE_COUNTRY_LOCALIZED_LIST, null, initialValues);

	}

	/**
	 * Returns false when the table was already empty.
	 */
	public boolean deleteAllRows() {
		return mDb.delete(TABLE_COUNTRY_LOCALIZED_LIST, null, null) > 0;
	}

	public Cursor fetchAll() {
		return mDb.query(TABLE_COUNTRY_LOCALIZED_LIST, null, null, null, null,
				null, null);

	}
	
	/**
	 * lang is pasted into the SQL text, so it must be one of the column codes above. The cursor
	 * has two columns, _id and that language, is sorted by the language's text, and is not moved.
	 */
	public Cursor fetchForLang(String lang) throws SQLException {
		return mDb.rawQuery("Select "+COLUMN_ROW_ID+" , "+lang+" from " + TABLE_COUNTRY_LOCALIZED_LIST + " ORDER BY " +lang, null);
	}
	

	/**
	 * The id is bound as a string, but SQLite applies the integer column's affinity, so "5"
	 * matches the row whose _id is 5.
	 */
	public Cursor fetchAllLangForId(String id) throws SQLException {
		return mDb.rawQuery("Select * from " + TABLE_COUNTRY_LOCALIZED_LIST
				+ " where " + COLUMN_ROW_ID + " = ?", new String[] { String.valueOf(id) });
	}
	/**
	 * Exact equality on the lang column; for example value "France" with lang "en" returns _id and
	 * en for each row whose en value is exactly "France".
	 */
	public Cursor fetchIdForCountry(String value,String lang) throws SQLException {
		return mDb.rawQuery("Select "+COLUMN_ROW_ID+" , "+lang+ " from " + TABLE_COUNTRY_LOCALIZED_LIST
				+ " where " + lang + " = ?", new String[] { String.valueOf(value) });
	}

}
