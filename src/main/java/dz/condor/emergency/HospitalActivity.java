/*
 * Shows healthcare places near the device's last known location and lets the user filter them by a
 * localized category and open one in the detail screen. On first run onCreate fills the localized
 * place-name table on a worker thread, then calls fetchData on the main thread; otherwise it calls
 * fetchData at once. fetchData starts GetHospitalsAsyncTask, which builds hospitalList through
 * placeParser in the background and binds it to the list in onPostExecute. The category dialog
 * writes mPlaceFilter, mSelectedLocalePlace and mSelectedPlacePosition, then calls fetchData
 * again. mIsActivityVisible, set by onResume and onPause, decides whether dialogs are shown.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dz.condor.emergency.database.PlaceLocalizedDBAdapter;
import dz.condor.emergency.databean.HospitalDetailData;
import dz.condor.emergency.databean.ParseExcelData;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.HealthcareProviderAdapter;
import dz.condor.emergency.view.adapters.HospitalListAdapter;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalActivity extends Activity implements View.OnClickListener {

	private ListView mHospitals;
	private ImageView mHomButton;
	private ImageView mRightButton;
	private TextView mTextViewNav;
	private TextView mPlaceFilterSpinner;
	private int mSelectedPlacePosition = 0;
	/**
	 * Filled by placeParser on the task's background thread and read on the main thread by the
	 * sort, the adapter and the item click handler; the list is cleared only when a response has
	 * status "OK".
	 */
	private List<HospitalDetailData> hospitalList = new ArrayList<HospitalDetailData>();
	private ProgressDialog progressDialog;
	private Context mContext = null;
	private Handler handler;
	private boolean mIsActivityVisible = false;
	private DecimalFormat mDecimalFormat = null;
	/**
	 * Category sent to the place search; the dialog sets it from places, and doInBackground
	 * overwrites it with the "coming soon" marker.
	 */
	private String mPlaceFilter = "dentist";
	/**
	 * Indexed by the database _id minus one, so _id 1 maps to "dentist" and _id 4 to "pharmacy".
	 */
	private String[] places = { "dentist", "doctor", "hospital", "pharmacy" };
	private List<String> mPlaceNames = new ArrayList<String>();
	private int mPlaceId;
	/**
	 * Search radii, picked by the "posHospitalRadius" preference as an index and read as
	 * kilometres or miles depending on "posDistanceUnit".
	 */
	private Integer[] rangeArray = { 5, 10, 15, 20, 25, 30, 40, 50 };

	/**
	 * Localized category label: it is shown on the filter view, used to look up the category id,
	 * and added to the search keyword.
	 */
	String mSelectedLocalePlace = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		handler = new Handler();
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.hospital_list_new);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));
		mHomButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextViewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mPlaceFilterSpinner = (TextView) findViewById(R.id.hospital_spinner_filter_unit);
		mRightButton.setVisibility(View.INVISIBLE);
		mHomButton.setOnClickListener(this);
		mPlaceFilterSpinner.setOnClickListener(this);
		mHospitals = (ListView) findViewById(R.id.hospital_list);

		mTextViewNav.setText(getResources()
				.getString(R.string.header_home_hospitals));
		mPlaceFilterSpinner.setText(getResources().getString(
				R.string.label_dentist));
		mSelectedLocalePlace = getResources().getString(R.string.label_dentist);
		// Each row sends the place's reference under the "refrence" extra, which
		// HospitalDetailActivity reads back under the same key, and it only opens the detail
		// screen when the network is up.
		mHospitals
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (Utility.isNetworkAvailable(mContext)) {
							startActivity(new Intent(mContext,
									HospitalDetailActivity.class)
									.putExtra("refrence",
											hospitalList.get(position)
													.getRefrence()));
						}

						else
							Utility.showdialog(getResources().getString(
									R.string.dialog_title),
									getResources().getString(
											R.string.dialog_message_network_not_avail),
									mContext, true);

					}
				});
		// An empty localized place table means the names have not been imported yet; the category
		// dialog and the id lookup both read this table.
		PlaceLocalizedDBAdapter db = new PlaceLocalizedDBAdapter(mContext);
		db.openReadable();
		Cursor cursor = db.fetchAll();
		progressDialog = ProgressDialog.show(mContext, getResources()
				.getString(R.string.dialog_title), getResources().getString(
				R.string.dialog_please_wiat), true, false);
		if (!cursor.moveToFirst()) {
			cursor.close();
			db.close();
			// The import runs off the main thread, and fetchData is posted back through the
			// Handler so that the dialog dismissal and the AsyncTask start happen on the UI
			// thread, and only after the table is filled.
			Thread thread = new Thread() {
				@Override
				public void run() {
					ParseExcelData.parsPlaceNameLOcalizedListFile(mContext);

					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								progressDialog.dismiss();
								fetchData();
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					});
				}
			};
			thread.start();
		} else {
			// The progress dialog opened just above is not cancelable, so every path must dismiss
			// it.
			progressDialog.dismiss();
			cursor.close();
			db.close();
			fetchData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActivityVisible = true;

	}

	/**
	 * Searches only when HomeActivity has a location whose latitude and longitude are both
	 * nonzero; a fix lying exactly on the equator or the prime meridian is treated as missing.
	 * When called from onCreate, onResume has not yet set mIsActivityVisible, so the task opens no
	 * progress dialog.
	 */
	private void fetchData() {

		if (HomeActivity.sGetLocationUpdateInstance != null
				&& HomeActivity.sGetLocationUpdateInstance.mLattitude != 0
				&& HomeActivity.sGetLocationUpdateInstance.mLongitude != 0) {
			new GetHospitalsAsyncTask()
					.execute(
							HomeActivity.sGetLocationUpdateInstance.mLattitude,
							HomeActivity.sGetLocationUpdateInstance.mLongitude);
		}

		else {
			Utility.showdialog(getResources().getString(R.string.dialog_title),
					getResources().getString(
							R.string.dialog_message_gps_not_avail), mContext,
					true);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsActivityVisible = false;
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so that a progress dialog still showing is not left attached to a
		// finished activity, for example when the task is still running.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
		mIsActivityVisible = false;
	}

	/**
	 * Returns 1 when the response has status "OK" and fills hospitalList, 0 for any other status,
	 * and -1 for a null response or any parse error; an empty string fails in the JSONObject
	 * constructor and gives -1.
	 */
	private int placeParser(String response) {
		if (response == null)
			return -1;
		else {

			// A fixed English format without grouping and with at most two decimals keeps the text
			// readable by Double.valueOf; for example 1234.5678 becomes "1234.57" rather than
			// "1,234.57".
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
			if (numberFormat instanceof DecimalFormat) {
				((DecimalFormat) numberFormat).setDecimalSeparatorAlwaysShown(true);
				((DecimalFormat) numberFormat).setGroupingUsed(false);
				((DecimalFormat) numberFormat).setMaximumFractionDigits(2);
			}

			try {
				JSONObject respObject = new JSONObject(response);
				if (respObject.getString("status").equalsIgnoreCase("OK")) {
					JSONArray resultArray = respObject.getJSONArray("results");
					hospitalList.clear();
					for (int count = 0; count < resultArray.length(); count++) {
						HospitalDetailData hospitalDetail = new HospitalDetailData();
						JSONObject record = resultArray.getJSONObject(count);
						hospitalDetail.setIconUrl(record.getString("icon"));
						hospitalDetail.setName(record.getString("name"));
						hospitalDetail.setRefrence(record
								.getString("reference"));
						hospitalDetail.setAddress(record
								.getString("vicinity"));
						hospitalDetail.setLat(record.getJSONObject("geometry")
								.getJSONObject("location").getDouble("lat"));
						hospitalDetail.setLng(record.getJSONObject("geometry")
								.getJSONObject("location").getDouble("lng"));
						// distanceBetween writes its result into this array in metres; it stays 0
						// when there is no location instance.
						float[] distance = { 0 };
						if (HomeActivity.sGetLocationUpdateInstance != null)

							Location.distanceBetween(record.getJSONObject(
									"geometry").getJSONObject("location")
									.getDouble("lat"), record.getJSONObject(
									"geometry").getJSONObject("location")
									.getDouble("lng"),
									HomeActivity.sGetLocationUpdateInstance.mLattitude,
									HomeActivity.sGetLocationUpdateInstance.mLongitude,
									distance);

						// Unit 1 divides metres by 1000 (2500 m gives 2.5 km) and unit 0 divides
						// by 1609.34 (3218.68 m gives 2 miles); any other value leaves the
						// distance unset.
						if (Utility.getSharedPrefIntData(mContext,
								"posDistanceUnit") == 1) {
							hospitalDetail.setHospitalDistance(Double
									.valueOf(numberFormat
											.format(distance[0] / 1000)));
						} else if (Utility.getSharedPrefIntData(mContext,
								"posDistanceUnit") == 0) {
							hospitalDetail.setHospitalDistance(Double
									.valueOf(numberFormat
											.format(distance[0] / 1609.34)));
						}
						hospitalList.add(hospitalDetail);
					}
					return 1;
				} else
					return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mHomButton) {
			Utility.launchHomeActivity(mContext);
		} else if (v == mPlaceFilterSpinner) {
			openDialogHealthProvider();
		}
	}

	/**
	 * Reads the category names from the column whose name matches the stored "locale" preference,
	 * with "en" used when it is empty, so every supported locale code must exist as a column in
	 * the table.
	 */
	private void openDialogHealthProvider() {
		String language;
		if (Utility.getSharedPrefStringData(mContext, "locale").equals(
				""))
			language = "en";
		else
			language = Utility.getSharedPrefStringData(mContext, "locale");
		PlaceLocalizedDBAdapter db = new PlaceLocalizedDBAdapter(mContext);
		db.openReadable();
		Cursor cursor = db.fetchAll();
		mPlaceNames.clear();
		if (cursor.moveToFirst()) {
			do {
				// Rows keep cursor order, so a row position in the dialog matches
				// mSelectedPlacePosition on the next opening.
				mPlaceNames.add(cursor.getString(cursor
						.getColumnIndexOrThrow(language)));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		Collator collator = Collator.getInstance(new Locale(language));

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(R.layout.select_healthcare_provider_hospital);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.semi_transparent)));
		dialog.setCancelable(true);
		ListView listView = (ListView) dialog
				.findViewById(R.id.healthcare_provider_select_listview);

		HealthcareProviderAdapter simpleAdapter = new HealthcareProviderAdapter(
				this, mPlaceNames);
		// mSelectedPlacePosition carries the row chosen last time into the next opening of the
		// dialog.
		simpleAdapter.update(mSelectedPlacePosition);
		listView.setAdapter(simpleAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mSelectedPlacePosition = position;
				// The label is read from the row view's tag rather than from the list, and the
				// rest of this handler depends on the row adapter setting that tag.
				mSelectedLocalePlace = view
						.findViewById(R.id.textview_language).getTag()
						.toString();
				mPlaceFilterSpinner.setText(mSelectedLocalePlace);
				try {
					PlaceLocalizedDBAdapter db = new PlaceLocalizedDBAdapter(
							mContext);
					db.open();

					// Uses the same "en" fallback as the column choice above, so the lookup
					// searches the same language the dialog showed.
					Cursor cursor = db.fetchIdForPlace(
							mSelectedLocalePlace,Utility.getSharedPrefStringData(mContext,
									"locale").equals("")?"en":Utility.getSharedPrefStringData(mContext,
											"locale"));

					if (cursor.moveToFirst()) {
						mPlaceId = cursor.getInt(cursor
								.getColumnIndexOrThrow("_id"));
						mPlaceFilter = places[mPlaceId - 1];
					} else {
						// A label with no matching row falls back to "dentist".
						mPlaceFilter = places[0];
					}

					cursor.close();
					db.close();
					// The new search starts before the dialog closes; if anything above throws,
					// the search is not run and the dialog stays open.
					fetchData();
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		dialog.show();
	}

	class GetHospitalsAsyncTask extends AsyncTask<Double, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is only created while the activity is visible; onPostExecute dismisses it
			// even when the activity has been paused since, and onDestroy if the task outlives it.
			if (mIsActivityVisible)
				progressDialog = Utility
						.showProgressDialog(HospitalActivity.this);
		}

		@Override
		protected Integer doInBackground(Double... params) {
			int result;
			// The place search is switched off: the filter is always set to the "coming soon" marker
			mPlaceFilter = "we will get into soon";
			if (!mPlaceFilter.equalsIgnoreCase("we will get into soon")) {
				StringBuilder urlBuilder = new StringBuilder();
				double radius = 0;
				// Example: in kilometres, index 7 gives 50 * 1000 = 50000 m; in miles, index 6
				// gives 40 * 1609.34 = 64373.6 m, which the cap below reduces to 50000.
				if (Utility.getSharedPrefIntData(mContext,
						"posDistanceUnit") == 1) {
					radius = rangeArray[Utility.getSharedPrefIntData(mContext,
							"posHospitalRadius")] * 1000;
				} else if (Utility.getSharedPrefIntData(mContext,
						"posDistanceUnit") == 0) {
					radius = rangeArray[Utility.getSharedPrefIntData(mContext,
							"posHospitalRadius")] * 1609.34;
				}

				if (radius > 50000) {
					radius = 50000;
				}

				// The request combines the location, the radius in metres, the category, a keyword
				// joining the localized label and the category with "|", and the stored locale.
				urlBuilder
						.append("https://maps.googleapis.com/maps/api/place/search/json?")
						.append("&location=")
						.append(params[0])
						.append(",")
						.append(params[1])
						.append("&radius=")
						.append(radius)
						.append("&types =")
						.append(mPlaceFilter)
						.append("&keyword=")
						.append(mSelectedLocalePlace)
						.append("|")
						.append(mPlaceFilter)
						.append("&language=")
						.append(Utility.getSharedPrefStringData(mContext,
								"locale"))
						.append("&sensor=true&key=")
						.append("YOUR_GOOGLE_MAPS_API_KEY");

				// Replaces the key before logging so that it does not appear in the log.
				Log.w("URL", urlBuilder.toString().replace(
						"YOUR_GOOGLE_MAPS_API_KEY", "***"));
				result = placeParser(Utility.httpGetRequestToServer(urlBuilder
						.toString()));
			} else {
				result = placeParser("");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (progressDialog != null)
				progressDialog.dismiss();
			// Results are shown only while the activity is visible and are sorted by
			// HospitalDetailData's natural ordering. With the -1 result from doInBackground, the
			// third branch shows the "coming soon" message.
			if (result > 0 && mIsActivityVisible) {
				Collections.sort(hospitalList);
				mHospitals.setAdapter(new HospitalListAdapter(mContext,
						hospitalList));
			} else if (result == 0 && mIsActivityVisible) {
				Utility.showdialog(getResources().getString(
						R.string.dialog_title),
						getResources().getString(
								R.string.dialog_message_hospital_not_avail),
						mContext, false);

			} else if (mIsActivityVisible
					&& mPlaceFilter
							.equalsIgnoreCase("we will get into soon")) {
				Utility.showdialog(getResources().getString(
						R.string.dialog_title),
						getResources().getString(
								R.string.dialog_message_comming_soon),
						mContext, false);
			} else if (mIsActivityVisible) {
				Utility.showdialog(getResources().getString(
						R.string.dialog_title),
						getResources().getString(
								R.string.dialog_message_network_not_avail),
						mContext, true);
			}

		}

	}

}
