/*
 * Manages a separate SQLite database file with its own version number, independent of
 * BaseDbAdapter. That database holds a single table that pairs a text _code with per-language
 * columns and fire, medical and police columns. Call open() or openReadOnly() before using mDb,
 * and close() when finished.
 */
package dz.condor.emergency.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbServiceAdapter {

	protected static final String TAG = "DatabaseEmergencyServiceApp";
	protected static final int DATABASE_VERSION = 1;
	protected static final String DATABASE_NAME = "DatabaseEmergencyServiceApp";

	protected SQLiteDatabase mDb;
	protected DatabaseHelper mDbHelper;
	protected final Context mContext;

	/**
	 * No primary key; the columns match emergencyServiceNumbers with an extra _code column.
	 */
	protected static final String CREATE_TABLE_EMERGENCY_SERVICES_WITH_CODE = " Create table emergencyServiceNumbersWithCode ( "
			+ "_code TEXT, zh TEXT, cs TEXT, da TEXT, nl TEXT, en TEXT, fi TEXT, fr TEXT, de TEXT, iw TEXT,"
			+ " hi TEXT, hu TEXT, it TEXT, ja TEXT, ko TEXT, nb TEXT, pl TEXT, pt TEXT, ru TEXT,"
			+ " es TEXT, sv TEXT , fire TEXT, medical TEXT, police TEXT,ar TEXT ); ";

	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_EMERGENCY_SERVICES_WITH_CODE);

		}

		/**
		 * An upgrade discards every row, so raising DATABASE_VERSION empties the table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			 db.execSQL("DROP TABLE IF EXISTS emergencyServiceNumbersWithCode");
			onCreate(db);
		}

	}

	public DbServiceAdapter(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Open the database for writing, creating or upgrading it if needed.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DbServiceAdapter open() throws SQLException {
		// Each open builds a new helper and replaces the reference, so close() only closes the
		// most recent one.
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public DbServiceAdapter openReadOnly() throws SQLException {
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Calling close() before any open throws NullPointerException because mDbHelper is still
	 * unset.
	 */
	public void close() {
		mDbHelper.close();
	}

}
