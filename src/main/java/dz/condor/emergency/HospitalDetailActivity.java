/*
 * Loads and shows the details of one place, whose reference arrives in the "refrence" extra, and
 * provides a map view and a phone call for it. onCreate starts GetHospitalsAsyncTask, which
 * fetches the details response in the background; onPostExecute then passes it to placeParser on
 * the main thread, which fills the views and stores the coordinates. onClick later uses those
 * coordinates and the shown phone number, and mIsActivityVisible limits when dialogs appear.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class HospitalDetailActivity extends Activity implements View.OnClickListener {

	private TextView mTextViewName;
	private TextView mTextViewAddress;
	private TextView mTextviewContactNumber;
	private TextView mTextViewWebsite;
	private TextView mTextviewContactLabel;
	private TextView mTextviewWebsiteLabel;
	private ImageView mImageviewIcon;
	private ImageView mHomButton;
	private ImageView mRightButton;
	private TextView mTextViewNav;
	private Context mContext;
	private boolean mIsActivityVisible = false;
	private DecimalFormat mDecimalFormat = null;
	private ProgressDialog progressDialog;
	Button mButtonShowMap;
	/**
	 * Stays at 0.0 until a response with "geometry" has been parsed, so the map button shows 0,0
	 * before then.
	 */
	private double mHospitalLat;
	private double mHospitalLong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.hospital_detail_new);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));
		// Set here as well as in onResume because execute below runs onPreExecute right away,
		// before onResume, and the progress dialog depends on this flag.
		mIsActivityVisible = true;
		mTextViewName = (TextView) findViewById(R.id.hospital_textview_name);
		mTextViewAddress = (TextView) findViewById(R.id.hospital_textview_address_value);
		mTextviewContactNumber = (TextView) findViewById(R.id.hospital_textview_contact_value);
		mTextViewWebsite = (TextView) findViewById(R.id.hospital_textview_website_value);
		mImageviewIcon = (ImageView) findViewById(R.id.hospital_imageview_icon);
		mHomButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextViewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mButtonShowMap = (Button) findViewById(R.id.hospital_button_view_map);
		mRightButton.setVisibility(View.INVISIBLE);
		mHomButton.setOnClickListener(this);
		mButtonShowMap.setOnClickListener(this);
		mTextviewContactNumber.setOnClickListener(this);
		mTextViewNav.setText(getResources().getString(
				R.string.header_home_hospitals));

		new GetHospitalsAsyncTask().execute(getIntent().getExtras().getString(
				"refrence"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActivityVisible = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsActivityVisible = false;
	}

	/**
	 * Runs on the main thread from onPostExecute, which lets it set the views directly. It returns
	 * 1 for status "OK", 0 for any other status, and -1 when parsing fails.
	 */
	private int placeParser(String response) {
		int result;
		mDecimalFormat = new DecimalFormat("#.##");

		NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat) numberFormat)
					.setDecimalSeparatorAlwaysShown(true);
		}

		try {
			JSONObject respObject = new JSONObject(response);
			if (respObject.getString("status").equalsIgnoreCase("OK")) {
				JSONObject resultObject = respObject.getJSONObject("result");

				if (resultObject.has("formatted_address"))
					mTextViewAddress.setText(resultObject
							.getString("formatted_address"));
				if (resultObject.has("name"))
					mTextViewName.setText(resultObject.getString("name"));
				// A missing website or phone number hides its view, so a stale or empty value is
				// never shown or tapped.
				if (resultObject.has("website")) {
					mTextViewWebsite.setText(resultObject
							.getString("website"));
					mTextViewWebsite.setLinkTextColor(getResources().getColor(
							R.color.web_sky));
				} else {
					mTextViewWebsite.setVisibility(View.GONE);
				}

				if (resultObject.has("international_phone_number"))
					mTextviewContactNumber.setText(resultObject
							.getString("international_phone_number"));
				else
					mTextviewContactNumber.setVisibility(View.GONE);

				// The icon is fetched on a worker thread and shown when it arrives; a failed fetch
				// leaves the icon view as it is.
				if (resultObject.has("icon")) {
					final String icon = resultObject.getString("icon");
					new Thread() {
						public void run() {
							try (InputStream stream = new URL(icon).openStream()) {
								final Bitmap bitmap = BitmapFactory.decodeStream(stream);
								runOnUiThread(new Runnable() {
									public void run() {
										mImageviewIcon.setImageBitmap(bitmap);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				// The coordinates are read only when present, so the map intent uses whatever was
				// stored last.
				if (resultObject.has("geometry")) {
					mHospitalLat = resultObject.getJSONObject("geometry")
							.getJSONObject("location").getDouble("lat");
					mHospitalLong = resultObject.getJSONObject("geometry")
							.getJSONObject("location").getDouble("lng");
				}

				result = 1;
			} else {
				result = 0;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		if (v == mHomButton)
			Utility.launchHomeActivity(mContext);
		else if (v == mButtonShowMap) {

			try {
				// The geo URI asks a map app to search the coordinates, for example
				// "geo:0,0?q=12.5,3.25"; when no app handles it, a toast is shown instead.
				Uri uri = Uri.parse("geo:0,0?q=" + mHospitalLat + ","
						+ mHospitalLong);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "no app found to show map",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == mTextviewContactNumber) {

			// Tapping the number passes its shown text, with spaces trimmed from the ends, to the
			// call helper; the view is hidden when the response had no number.
			Utility.makeCall(mContext, mTextviewContactNumber.getText()
					.toString().trim());

		}
	}

	class GetHospitalsAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled by the user, and onPostExecute dismisses it whether or
			// not the activity is still visible.
			if (mIsActivityVisible) {
				progressDialog = ProgressDialog.show(mContext, "",
						getResources().getString(R.string.dialog_please_wiat),
						true, true);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			StringBuilder urlBuilder = new StringBuilder();
			// The place is identified by the reference passed from the list screen, and the
			// response is requested in the stored locale.
			urlBuilder.append("https://maps.googleapis.com/maps/api/place/details/json?")
					.append("sensor=false&key=")
					.append("YOUR_GOOGLE_MAPS_API_KEY")
					.append("&language=")
					.append(Utility.getSharedPrefStringData(mContext,
							"locale"))
					.append("&reference=").append(params[0]);

			return Utility.httpGetRequestToServer(urlBuilder.toString());
		}

		@Override
		protected void onPostExecute(String response) {
			
			Log.i("RESPONSE",String.valueOf(response));
			super.onPostExecute(response);
			try {
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A result of 1 needs no further step because placeParser has already filled the
			// views; 0 and -1 show messages only while the activity is visible.
			int result = placeParser(response);
			if (result == 0 && mIsActivityVisible) {
				Utility.showdialog(getResources().getString(
						R.string.dialog_title),
						getResources().getString(
								R.string.dialog_message_hospital_not_avail),
						mContext, true);

			} else if (result < 0 && mIsActivityVisible) {
				Utility.showdialog(getResources().getString(
						R.string.dialog_title),
						getResources().getString(
								R.string.dialog_message_network_not_avail),
						mContext, true);
			}

		}
	}

}
