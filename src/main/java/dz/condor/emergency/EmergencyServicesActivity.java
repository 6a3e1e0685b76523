/*
 * Shows the user's coordinates and street address, drops a pin on a Google map, and dials police,
 * fire, ambulance or gendarmerie numbers for a country. On creation it checks the emergency-number
 * database, fills it through ParseExcelData on a worker thread if it is empty, then on the main
 * thread starts the address lookup and loads the localized country list. The inner GetLocationName
 * task reverse-geocodes the coordinates held in HomeActivity's shared location instance and loads
 * the numbers for the returned country code. When it finishes, it writes the address, draws the
 * map and selects the matching country. The number fields, country strings, progress dialog and
 * static country list are shared between the activity, the country dialog and the task.
 */
package dz.condor.emergency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dz.condor.emergency.database.CountryLocalizedList;
import dz.condor.emergency.database.EmergengyServicesDBAdapterWithCode;
import dz.condor.emergency.databean.ParseExcelData;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.GetLocationUpdate;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.HealthcareProviderAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EmergencyServicesActivity extends Activity implements
		View.OnClickListener {

	private ImageView mBackButton, mRightButton;
	private TextView mHeaderText;
	private Context mContext;
	private TextView mTextviewAddress;
	/**
	 * Index into mListCountry of the row that the country dialog highlights. It is set by the
	 * Algeria match in setSpinnerCountryName, by a pick in the dialog, or by the task's country
	 * match, and the last of these to run wins.
	 */
	private int mSelectedCountryPosition = 0;
	/**
	 * Tag of the dialog row picked last. It is both the key for the number lookup and the text
	 * shown in the header.
	 */
	String mSelectedLocalePlace = "";
	private GoogleMap googleMap;
	private ProgressDialog progressDialog;
	/**
	 * Starting numbers, kept until a database lookup replaces them. onClick dials whatever these
	 * hold, and an empty string read from the database makes the button show the no-number toast
	 * instead.
	 */
	private String mPolice = "1548", mFire = "14", mAmbulance = "14";
	/**
	 * True only between onResume and onPause. GetLocationName checks it before writing to any
	 * view, so a task that finishes while the screen is hidden only closes its dialog.
	 */
	public boolean mIsActivityVisible = false;
	private String mAddress = "";
	private TextView mBuildingNameTextView, mBuildingAddressTextView,
			mTextViewUserCoordinates;

	FrameLayout mButtonAmbulance;
	FrameLayout mButtonFire;
	FrameLayout mButtonPolice;
	private FrameLayout mGendarmerie;
	/**
	 * This list is static and shared by every instance. It is cleared and refilled on each load,
	 * and mSelectedCountryPosition indexes into it.
	 */
	protected static List<String> mListCountry = new ArrayList<String>();
	private TextView mSpinnerCountry;
	private LinearLayout mOverlayDetailsLayout;
	/**
	 * code receives the country code from the geocoder result. country receives the localized name
	 * that setCountryNumber reads for that code. Both are written on the task's background thread
	 * and read in onPostExecute on the main thread.
	 */
	String code = "", country = "";
	/**
	 * Localized country name of the geocoded location. Only setCountryNumber sets it, so a pick in
	 * the dialog never changes it, and the gendarmerie button checks it before the header text.
	 */
	private String mCountryFromGps = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.emergency_services);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(EmergencyServicesActivity.this));
		mBackButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		mHeaderText = (TextView) findViewById(R.id.activity_nav_textview);

		mTextviewAddress = (TextView) findViewById(R.id.emerg_servc_textview_address);
		mSpinnerCountry = (TextView) findViewById(R.id.emerg_servc_nationality_value);

		mHeaderText.setText(getResources().getString(
				R.string.header_home_emergency_services));

		mRightButton.setVisibility(View.INVISIBLE);
		mButtonPolice = (FrameLayout) findViewById(R.id.emerg_servc_button_police);
		mGendarmerie = (FrameLayout) findViewById(R.id.emerg_servc_button_gendarmerie);
		mButtonAmbulance = (FrameLayout) findViewById(R.id.emerg_servc_button_ambulance);
		mButtonFire = (FrameLayout) findViewById(R.id.emerg_servc_button_fire);

		mBackButton.setOnClickListener(this);
		mButtonAmbulance.setOnClickListener(this);
		mButtonFire.setOnClickListener(this);
		mButtonPolice.setOnClickListener(this);
		mSpinnerCountry.setOnClickListener(this);
		mGendarmerie.setOnClickListener(this);

		mOverlayDetailsLayout = (LinearLayout) findViewById(R.id.map_overlay_item_description);

		mBuildingNameTextView = (TextView) findViewById(R.id.map_overlay_building_name);
		mBuildingAddressTextView = (TextView) findViewById(R.id.map_overlay_building_address);
		mTextViewUserCoordinates = (TextView) findViewById(R.id.emerg_servc_textview_user_geo_cord);

		// Created on the main thread so that the worker thread below can post its follow-up steps
		// back to the UI thread, where views and dialogs may be touched.
		final Handler handler = new Handler();
		EmergengyServicesDBAdapterWithCode db = new EmergengyServicesDBAdapterWithCode(
				mContext);
		db.openReadOnly();
		final Cursor cursor = db.fetchAll();
		// Both branches below dismiss this dialog before the address lookup starts. The lookup
		// then stores its own dialog in the same field.
		progressDialog = ProgressDialog.show(
				mContext,
				getResources().getString(R.string.dialog_title),
				getResources().getString(R.string.dialog_please_wiat), true,
				true);

		// if cursor is empty then parse data from local file and add it in
		// database, else get value from database
		if (!cursor.moveToFirst()) {
			cursor.close();
			db.close();
			// Parsing runs off the main thread. The posted runnable then repeats the non-empty
			// branch's steps in the same order: dismiss, start the lookup, load the country list.
			// Any exception in those steps is printed rather than thrown.
			new Thread() {
				public void run() {
					ParseExcelData
							.parseEmergencyServiceNumberFileNew(mContext);
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								progressDialog.dismiss();
								getLocationNameAsyc();
								setSpinnerCountryName();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
			}.start();
		} else {
			// The database already has rows, so the loading dialog closes at once and the lookups
			// start without waiting.
			progressDialog.dismiss();
			cursor.close();
			db.close();
			getLocationNameAsyc();
			setSpinnerCountryName();
		}

	}

	/**
	 * Builds a marker at the parsed coordinates and zooms the camera to level 12 on it. A string
	 * that fails to parse leaves 0 for that axis, so "36.75" and "x" give a pin at (36.75, 0). The
	 * googleMap null guard means only the first call sets up the map, and later calls with new
	 * coordinates change nothing.
	 */
	@SuppressLint("NewApi")
	private void initilizeMap(String mLatitude, String mLongitude,
			String userlocation) {
		double lati = 0, longi = 0;
		try {
			lati = Double.parseDouble(mLatitude);
			longi = Double.parseDouble(mLongitude);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();
			MarkerOptions marker = new MarkerOptions()
					.position(new LatLng(lati, longi));
			marker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.map_pin));
			// Title and snippet are set only when an address string is supplied. The task passes
			// its mAddress here, which is an empty string if geocoding found no address.
			if (userlocation != null) {

				marker.title(getResources().getString(R.string.label_my_location));
				marker.snippet(userlocation);
			}

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lati, longi)).zoom(12).build();

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			googleMap.addMarker(marker);

			googleMap
					.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

						// Returning null here makes the map keep its default info-window frame and
						// call getInfoContents for the body: a bold centered title above a gray
						// snippet.
						@Override
						public View getInfoWindow(Marker marker) {
							return null;
						}

						@Override
						public View getInfoContents(final Marker marker) {

							LinearLayout info = new LinearLayout(mContext);
							info.setOrientation(LinearLayout.VERTICAL);

							TextView title = new TextView(mContext);
							title.setTextColor(Color.BLACK);
							title.setGravity(Gravity.CENTER);
							title.setTypeface(null, Typeface.BOLD);
							title.setText(marker.getTitle());

							TextView snippet = new TextView(mContext);
							snippet.setTextColor(Color.GRAY);
							snippet.setText(marker.getSnippet());

							info.addView(title);
							info.addView(snippet);

							return info;
						}
					});
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Loads the localized country list and selects Algeria by default.
	 */
	private void setSpinnerCountryName() {
		try {
			CountryLocalizedList db_code = new CountryLocalizedList(mContext);
			db_code.open();
			Cursor cursor = db_code.fetchAll();
			mListCountry.clear();
			// Counts rows read so far, so it always equals the index in mListCountry of the name
			// just added. That is what lets mSelectedCountryPosition point at the matching row.
			int value = 0;
			String country_name = "Algeria";
			if (cursor.moveToFirst()) {
				do {
					// The column name comes from the "locale" preference, with "en" used when it
					// is empty, so the list holds names in the user's language. A locale with no
					// matching column makes getColumnIndexOrThrow throw, and the catch below
					// prints the error, leaving the list as filled so far and the header
					// unchanged.
					String countryname = cursor.getString(cursor
							.getColumnIndexOrThrow(Utility
									.getSharedPrefStringData(mContext, "locale")
									.equals("") ? "en" : Utility
									.getSharedPrefStringData(mContext, "locale")));
					mListCountry.add(countryname.trim());
					// Algeria is matched in its three localized spellings. mSelectedCountryPosition
					// keeps the row index of the last match, and the country dialog highlights that
					// row.
					if (countryname.equalsIgnoreCase("Algeria")
							|| (countryname
									.equalsIgnoreCase("Algérie"))
							|| (countryname
									.equalsIgnoreCase("الجزائر"))) {
						country_name = countryname;
						mSelectedCountryPosition = value;

					}

					value++;
				} while (cursor.moveToNext());
			}

			cursor.close();
			db_code.close();
			if (country_name.equalsIgnoreCase("")) {
				mSpinnerCountry.setText("Algeria");
			} else {
				mSpinnerCountry.setText(country_name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method fetches location name and address.
	 */
	private void getLocationNameAsyc() {

		// A reading of exactly 0 in either coordinate counts as no fix. In that case the
		// GPS-unavailable dialog is shown, no task starts, and the numbers keep their starting
		// values.
		if (HomeActivity.sGetLocationUpdateInstance != null
				&& HomeActivity.sGetLocationUpdateInstance.mLattitude != 0
				&& HomeActivity.sGetLocationUpdateInstance.mLongitude != 0) {
			// Show the current coordinates.

			mTextViewUserCoordinates.setText(Utility
					.getConvertedLatitude(
							String.valueOf(HomeActivity.sGetLocationUpdateInstance.mLattitude),
							mContext, true)
					+ ", "
					+ Utility
							.getConvertedLongitude(
									String.valueOf(HomeActivity.sGetLocationUpdateInstance.mLongitude),
									mContext, true));

			// Create and launch GetLocationName AsyncTask
			new GetLocationName(mContext, true, null).execute();

		} else {
			Utility.showdialog(getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_message_gps_not_avail),
					mContext, false);
		}

	}

	/**
	 * Shows a dialog listing all countries for selection.
	 */
	private void setDataInCountrySpinner() {
		CountryLocalizedList db_code = new CountryLocalizedList(mContext);
		db_code.open();
		Cursor cursor = db_code.fetchAll();
		// The shared list is rebuilt each time the dialog opens, using the same locale-column rule
		// as setSpinnerCountryName, so its indices stay aligned with mSelectedCountryPosition.
		mListCountry.clear();
		if (cursor.moveToFirst()) {
			do {
				String countryname = cursor.getString(cursor
						.getColumnIndexOrThrow(Utility
								.getSharedPrefStringData(mContext, "locale")
								.equals("") ? "en" : Utility
								.getSharedPrefStringData(mContext, "locale")));
				mListCountry.add(countryname.trim());
			} while (cursor.moveToNext());
		}

		cursor.close();
		db_code.close();

		/**
		 * Creating the country selection dialog.
		 */
		final Dialog dialog = new Dialog(this, 1);
		setTheme(R.style.AlertDialogCustom);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);

		View v = LayoutInflater.from(this).inflate(
				R.layout.select_country_emergency_services, null);
		FontsUtils.updateFonts(v.findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(EmergencyServicesActivity.this));

		ListView listCountry = (ListView) v
				.findViewById(R.id.select_country_listview);

		HealthcareProviderAdapter simpleAdapter = new HealthcareProviderAdapter(
				this, mListCountry);
		// The current selection is handed to the adapter before it is attached, so the row chosen
		// earlier, or the Algeria default, is the one marked when the list first draws.
		simpleAdapter.update(mSelectedCountryPosition);
		listCountry.setAdapter(simpleAdapter);
		listCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mSelectedCountryPosition = position;
				// The row's tag is passed to fetch together with the locale column name, in the
				// same way setCountryNumber passes "_code". The tag therefore has to match a
				// stored localized name for the numbers to change. If there is no match, the old
				// numbers stay while the header still shows the new name.
				mSelectedLocalePlace = view.findViewById(R.id.textview_language)
						.getTag().toString();
				setCountryNumberforCountry(view.findViewById(R.id.textview_language)
						.getTag().toString());
				// An empty tag falls back to showing "Algeria" in the header.
				if (mSelectedLocalePlace.equalsIgnoreCase("")) {
					mSpinnerCountry.setText("Algeria");
				} else {
					mSpinnerCountry.setText(mSelectedLocalePlace);
				}
				dialog.cancel();
			}
		});

		dialog.setContentView(v);

		dialog.show();
	}

	/**
	 * This method sets the emergency numbers for the given country code.
	 */
	private void setCountryNumber(String country_code) {
		// Runs on the task's background thread. On a row whose "_code" column matches, it replaces
		// all three numbers and sets both country and mCountryFromGps to that row's localized
		// name. With no match, everything keeps its earlier value. Exceptions are dropped
		// silently, so if "police" reads but "fire" is missing, only the police number changes.
		try {
			// open db
			EmergengyServicesDBAdapterWithCode db_code = new EmergengyServicesDBAdapterWithCode(
					mContext);
			db_code.openReadOnly();

			// fetch db
			Cursor cursor = db_code.fetch(country_code, "_code");
			if (cursor.moveToFirst()) {
				// get POLICE FIRE AND AMBULANCE
				mPolice = cursor.getString(cursor
						.getColumnIndexOrThrow("police"));
				mFire = cursor.getString(cursor
						.getColumnIndexOrThrow("fire"));
				mAmbulance = cursor.getString(cursor
						.getColumnIndexOrThrow("medical"));
				country = cursor.getString(cursor
						.getColumnIndexOrThrow(Utility.getSharedPrefStringData(
								mContext, "locale").equals("") ? "en" : Utility
								.getSharedPrefStringData(mContext, "locale")));
				mCountryFromGps = country;
				Log.e("country", country);

				Log.d("Tag", mPolice + "," + mFire + "," + mAmbulance);

			}
			cursor.close();
			db_code.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * This method will get country number by country name 
	 */
	private void setCountryNumberforCountry(String country_code) {
		// Unlike setCountryNumber, this leaves country and mCountryFromGps untouched. The
		// gendarmerie check therefore still prefers the geocoded country after a manual pick.
		try {
			// open db
			EmergengyServicesDBAdapterWithCode db_code = new EmergengyServicesDBAdapterWithCode(
					mContext);
			db_code.openReadOnly();

			// fetch db
			Cursor cursor = db_code.fetch(country_code,

			Utility.getSharedPrefStringData(mContext, "locale").equals("") ? "en"
					: Utility.getSharedPrefStringData(mContext, "locale"));
			if (cursor.moveToFirst()) {
				// get POLICE FIRE AND AMBULANCE
				mPolice = cursor.getString(cursor
						.getColumnIndexOrThrow("police"));
				mFire = cursor.getString(cursor
						.getColumnIndexOrThrow("fire"));
				mAmbulance = cursor.getString(cursor
						.getColumnIndexOrThrow("medical"));
				Log.d("Tag", mPolice + "," + mFire + "," + mAmbulance);

			}
			cursor.close();
			db_code.close();
		} catch (Exception e) {
		}
	}

	// BroadCast receiver for get current updated location
	BroadcastReceiver locationUpdateReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only the coordinate line. The address, map and numbers keep whatever the
			// last task run set. A zero in either coordinate leaves the text as it was.
			if (HomeActivity.sGetLocationUpdateInstance.mLattitude != 0
					&& HomeActivity.sGetLocationUpdateInstance.mLongitude != 0) {
				// Show the current coordinates.

				mTextViewUserCoordinates.setText(Utility
						.getConvertedLatitude(
								String.valueOf(HomeActivity.sGetLocationUpdateInstance.mLattitude),
								mContext, true)
						+ ", "
						+ Utility
								.getConvertedLongitude(
										String.valueOf(HomeActivity.sGetLocationUpdateInstance.mLongitude),
										mContext, true));
			}
		}
	};

	@Override
	protected void onStart() {
		// Registered in onStart and removed in onStop, so updates arrive only while the screen is
		// started. The two calls must stay paired, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(locationUpdateReciever, new IntentFilter(
				"location_update"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(locationUpdateReciever);
		super.onStop();
	}

	/**
	 * Set activity to visible.
	 */
	public void onResume() {
		super.onResume();
		// set the activity to visible
		mIsActivityVisible = true;
	}

	/**
	 * Set activity to invisible.
	 */
	public void onPause() {
		super.onPause();
		// set the activity to invisible.
		mIsActivityVisible = false;
	}

	protected void onDestroy() {
		// A lookup still running when the screen goes leaves its progress dialog to close here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares view identity against the stored references, so each listener set in
		// onCreate needs a matching branch here or its click is ignored.
		if (v == mBackButton) {
			Utility.launchHomeActivity(mContext);

		} else if (v == mButtonAmbulance) {
			// An empty number, which the database can supply, shows the no-number toast instead of
			// starting a call.
			if (mAmbulance.length() > 0) {

				Utility.makeCall(mContext, mAmbulance);
			} else {
				toastNoNumber();
			}
		} else if (v == mButtonFire) {
			if (mFire.length() > 0) {
				Utility.makeCall(mContext, mFire);
			} else {
				toastNoNumber();

			}
		} else if (v == mButtonPolice) {
			if (mPolice.length() > 0) {
				Utility.makeCall(mContext, mPolice);
			} else {
				toastNoNumber();
			}
		} else if (v == mGendarmerie){
			
			// The fixed number is dialed only for Algeria. The GPS-derived country is checked
			// first, then the country shown in the header (picked in the dialog, or the default).
			if(mCountryFromGps.equalsIgnoreCase("Algeria")
					||(mCountryFromGps.equalsIgnoreCase("Algérie"))
					|| (mCountryFromGps.equalsIgnoreCase("الجزائر"))){
				Utility.makeCall(mContext,"1055");
			
			}else if(mSpinnerCountry.getText().toString().equalsIgnoreCase("Algeria")
					||(mSpinnerCountry.getText().toString()
							.equalsIgnoreCase("Algérie"))
					|| (mSpinnerCountry.getText().toString()
							.equalsIgnoreCase("الجزائر"))){
				Utility.makeCall(mContext,"1055");
			}
			else{
				toastNoNumber();
			}
		} else if (v == mSpinnerCountry) {
			setDataInCountrySpinner();
		}
	}

	private void toastNoNumber() {
		Toast.makeText(getBaseContext(),
				getResources().getString(R.string.toast_msg_no_number_available),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * This class get the address.
	 * 
	 */
	public class GetLocationName extends AsyncTask<Void, Void, Integer> {
		/*
		 * mContext -> Context of the application, textView -> TextView where
		 * fetched address will go
		 */
		private Context mContext;
		/**
		 * Target for the address when the task runs without UI. The UI path never reads it.
		 */
		private TextView textView;
		/**
		 * Shadows the activity's field of the same name. onPostExecute, setText and initilizeMap
		 * all receive this task's value.
		 */
		public String mAddress = "";
		/**
		 * Chooses between the full UI path and writing the address into textView alone.
		 */
		private boolean isShwoUI = false;

		/*
		 * If UI is shown then show dialog and perform pre and post process
		 * according to UI
		 */

		public GetLocationName(Context context, boolean showUI,
				TextView textview) {
			mContext = context;
			isShwoUI = showUI;
			textView = textview;
		}

		/*
		 * onPreExecute() Creates a progress dialog until background processing
		 * in not completed.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShwoUI) {
				// Reassigns the activity's progressDialog field. The dialog from onCreate has
				// already been dismissed by then, and onPostExecute and onDestroy close whichever
				// dialog is stored last.
				progressDialog = ProgressDialog.show(
						mContext,
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_please_wiat), true,
						true);
			}
		}

		/**
		 * Loops until the geocoder returns a non-null list. It creates the shared location
		 * instance if none exists, restarts its listener on each pass, and asks for one address at
		 * the current coordinates. An empty list ends the loop but skips the address block and
		 * still returns 1. An IOException returns -1, and any other exception, such as an
		 * out-of-range coordinate, returns 0.
		 */
		protected Integer doInBackground(Void... args) {
			// Geocoder class used to obtain geographical location of country.
			Geocoder geoCoder = new Geocoder(mContext);
			List<Address> addresses = null;
			try {
				while (addresses == null) {

					if (HomeActivity.sGetLocationUpdateInstance != null) {
						// Restart listener to get current fresh location.
						HomeActivity.sGetLocationUpdateInstance
								.startLocationListner();
						// Get address list using geoCoder by passing latitude
						// and longitude.
						addresses = geoCoder.getFromLocation(
								HomeActivity.sGetLocationUpdateInstance.mLattitude,
								HomeActivity.sGetLocationUpdateInstance.mLongitude,
								1);

					} else {
						HomeActivity.sGetLocationUpdateInstance = GetLocationUpdate
								.getLocationUpdateInstance(EmergencyServicesActivity.this);
						HomeActivity.sGetLocationUpdateInstance
								.startLocationListner();
						addresses = geoCoder.getFromLocation(
								HomeActivity.sGetLocationUpdateInstance.mLattitude,
								HomeActivity.sGetLocationUpdateInstance.mLongitude,
								1);
					}
				}
				if (addresses != null && addresses.size() > 0) {
					code = addresses.get(0).getCountryCode();
					Log.e("code", String.valueOf(code));
					Address returnedAddress = addresses.get(0);
					StringBuilder strReturnedAddress = new StringBuilder("");
					// Joins the address lines with ", ", with no separator after the last one. For
					// example, a max index of 2 with lines A, B, C gives "A, B, C". A max index of
					// -1 means the loop never runs and the address is "".
					for (int i = 0; i <= returnedAddress
							.getMaxAddressLineIndex(); i++) {
						if (i == returnedAddress.getMaxAddressLineIndex()) {
							strReturnedAddress.append(returnedAddress
									.getAddressLine(i));
						} else {
							strReturnedAddress.append(
									returnedAddress.getAddressLine(i)).append(
									", ");
						}
					}
					mAddress = strReturnedAddress.toString();
					// The address is also published to EmergencyContactsActivity's static field,
					// so that screen sees the latest lookup even when this one is not visible.
					EmergencyContactsActivity.location = mAddress;

					if (isShwoUI) {
						// Set the emergency numbers for the found country code
						setCountryNumber(code);

					}
				}
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is closed whether or not the activity is visible. All other UI updates
			// below are skipped when it is hidden.
			if (isShwoUI) {
				try {
					if (progressDialog != null) {
						progressDialog.cancel();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mIsActivityVisible) {
					try {
						// Check address is valid or not.
						if (mAddress != null) {

							mTextviewAddress.setText(getResources().getString(
									R.string.label_my_location)
									+ ": " + mAddress);
						}
						try {
							// The coordinates are read again here rather than captured in
							// doInBackground, so the pin can sit at a newer fix than the one that
							// produced the address.
							initilizeMap(String.valueOf(HomeActivity.sGetLocationUpdateInstance.mLattitude), String.valueOf(HomeActivity.sGetLocationUpdateInstance.mLongitude), mAddress);
							
						} catch (Exception e) {
							e.printStackTrace();
							
						}

						// Selects the first entry whose text contains country. An empty country
						// (no country found) selects nothing, so the default header and its row
						// stay.
						for (int i = 0; i < mListCountry.size(); i++) {
							// Uses contains rather than equality, so the first list entry that
							// includes the country name as a substring is selected. For example,
							// country "Algeria" selects a list entry "Algeria".
							if (country.length() > 0 && mListCountry.get(i).contains(country)) {
								mSelectedCountryPosition = i;
								if (country.equalsIgnoreCase("")) {
									mSpinnerCountry.setText("Algeria");
								} else {
									mSpinnerCountry.setText(country);
								}
								break;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

					}

					// Both -1 and 0 show the same no-country dialog. A result of 1 shows nothing,
					// even when the geocoder returned an empty list and no country was found.
					if (result == -1) {
						Utility.showdialog(
								getResources().getString(R.string.dialog_title),
								getResources().getString(R.string.dialog_message_no_country_found),
								mContext, false);
					} else if (result == 0) {
						Utility.showdialog(
								getResources().getString(R.string.dialog_title),
								getResources().getString(R.string.dialog_message_no_country_found),
								mContext, false);
					}
				}
			} else {
				try {
					// Currently set only location name
					setText(textView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void setText(TextView textview) {
			// Writes only a non-empty address, so a failed or empty lookup leaves the view's
			// previous text in place.
			if (mAddress != null && mAddress.length() > 0) {
				textview.setText(mContext.getResources().getString(
						R.string.label_my_location)
						+ ": " + mAddress);
			}
		}
	}

}
