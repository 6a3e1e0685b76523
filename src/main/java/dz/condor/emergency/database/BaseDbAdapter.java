package dz.condor.emergency.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base for the adapters that share one SQLite file. Subclasses read and write through mDb, which
 * is only set once open() or openReadable() has run.
 */
public class BaseDbAdapter {

	protected static final String TAG = "DatabaseEmergencyApp";
	protected DatabaseHelper mDbHelper;
	protected SQLiteDatabase mDb;

	protected static final String DATABASE_NAME = "DatabaseEmergencyApp";
	/**
	 * Raising this runs onUpgrade on existing installs. That drops and recreates only the three
	 * reference tables, so rows in the user tables are kept.
	 */
	protected static final int DATABASE_VERSION = 51;

	protected static final String TABLE_CREATE_CONTACT = " Create table Contact( "
			+ "contactId  integer primary key autoincrement , "
			+ "relation TEXT, contactHome TEXT, contactMobile TEXT, contactOffice TEXT ); ";

	protected static final String TABLE_CREATE_DOCOTRS = " Create table tableDoctor( "
			+ "address TEXT , contactMobile TEXT, doctorFirstName TEXT, doctorId integer primary key autoincrement ); ";

	protected static final String TABLE_CREATE_MEDICATION = " Create table tableMedication( "
			+ "frequency TEXT , dosage TEXT, medicineName TEXT, medicineId integer primary key autoincrement ); ";

	protected static final String TABLE_CREATE_VACCINE = " Create table tableVaccine( "
			+ "vaccineExpiry TEXT , vaccineName TEXT, vaccineId integer primary key autoincrement ); ";

	protected static final String TABLE_CREATE_FAVOURITE_CONTACT = " Create table FavoriteContact( "
			+ "contactId  integer   , contactFirstName TEXT, contactNumber TEXT,"
			+ " call integer , sms integer ); ";

	protected static final String TABLE_CREATE_USER_CONTACT = " Create table UserContact( "
			+ "Id  integer   , usercontactNumber TEXT ); ";

	protected static final String TABLE_CREATE_EMERGENCY_SERVICES = " Create table emergencyServiceNumbers( "
			+ "zh TEXT, cs TEXT, da TEXT, nl TEXT, en TEXT, fi TEXT, fr TEXT, de TEXT, iw TEXT,"
			+ " hi TEXT, hu TEXT, it TEXT, ja TEXT, ko TEXT, nb TEXT, pl TEXT, pt TEXT, ru TEXT,"
			+ " es TEXT, sv TEXT , fire TEXT, medical TEXT, police TEXT,ar TEXT ); ";

	protected static final String TABLE_CREATE_COUNTRY_LOCALIZED_LIST = " Create table countryLocalizedListNumbers( "
			+ "_id  integer primary key autoincrement  , zh TEXT, cs TEXT, da TEXT, nl TEXT, en TEXT, fi TEXT,"
			+ " fr TEXT, de TEXT, iw TEXT, hi TEXT, hu TEXT, it TEXT, ja TEXT, ko TEXT, nb TEXT, pl TEXT, pt TEXT,"
			+ " ru TEXT, es TEXT, sv TEXT, ar TEXT); ";

	protected static final String TABLE_CREATE_PLACE_LOCALIZED_LIST = " Create table placeLocalizedListNumbers( "
			+ "_id  integer primary key autoincrement  , zh TEXT, cs TEXT, da TEXT, nl TEXT, en TEXT, fi TEXT,"
			+ " fr TEXT, de TEXT, iw TEXT, hi TEXT, hu TEXT, it TEXT, ja TEXT, ko TEXT, nb TEXT, pl TEXT, pt TEXT,"
			+ " ru TEXT, es TEXT, sv TEXT, ar TEXT ); ";

	/**
	 * Static, so every helper in the process shares it. Only onUpgrade sets it, and it tells the
	 * onCreate call that follows to skip the user tables; onUpgrade clears it again afterwards.
	 */
	protected static boolean fromOnUpgrade = false;

	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// After an upgrade only the reference tables are recreated; user data tables are kept
			if (fromOnUpgrade == false) {
				db.execSQL(TABLE_CREATE_CONTACT);
				db.execSQL(TABLE_CREATE_DOCOTRS);
				db.execSQL(TABLE_CREATE_MEDICATION);
				db.execSQL(TABLE_CREATE_VACCINE);
				db.execSQL(TABLE_CREATE_FAVOURITE_CONTACT);
				db.execSQL(TABLE_CREATE_USER_CONTACT);
			}
			db.execSQL(TABLE_CREATE_EMERGENCY_SERVICES);
			db.execSQL(TABLE_CREATE_COUNTRY_LOCALIZED_LIST);
			db.execSQL(TABLE_CREATE_PLACE_LOCALIZED_LIST);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			 // These tables must be dropped before onCreate runs. Its "Create table" statements
			 // have no IF NOT EXISTS and would fail on a table that still exists.
			 db.execSQL("DROP TABLE IF EXISTS "+ EmergengyServicesDBAdapter.TABLE_EMERGENCY_SERVICE_NUMBERS);
			 db.execSQL("DROP TABLE IF EXISTS "+ CountryLocalizedList.TABLE_COUNTRY_LOCALIZED_LIST);
			 db.execSQL("DROP TABLE IF EXISTS placeLocalizedListNumbers");

			// Must be set before onCreate(db). The user tables still exist, and creating them
			// again would throw.
			fromOnUpgrade = true;
			onCreate(db);
			fromOnUpgrade = false;
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public BaseDbAdapter(Context ctx) {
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
	public BaseDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mContext);
		// The first call to getWritableDatabase runs onCreate or onUpgrade as the stored version
		// requires.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public BaseDbAdapter openReadable() throws SQLException {
		mDbHelper = new DatabaseHelper(mContext);
		// getReadableDatabase normally returns a writable database too, and falls back to
		// read-only only when it cannot open one for writing.
		mDb = mDbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Requires a prior open() or openReadable(), since mDbHelper is null until one of them runs.
	 */
	public void close() {
		mDbHelper.close();
	}

	protected final Context mContext;

}
