/*
 * Shows one medical history section (allergies for key 1, medical condition for key 2) with the
 * user's name, nationality and profile picture. The picture is kept in the "userImage" preference
 * as a Base64 string. It is decoded into the round profile image and, after
 * BitmapFilter.changeStyle, into the background. The section text is loaded in onResume, so after
 * MedicalHistoryEditActivity saves and finishes, this screen shows the new text. The edit button
 * opens that editor with the same key unless the "lockCheck" preference is set.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import dz.condor.emergency.customview.RoundedImageViewWithBorder;
import dz.condor.emergency.database.CountryLocalizedList;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import org.kobjects.base64.Base64;

public class MedicalHistoryViewActivity extends Activity implements
		OnClickListener {

	private TextView mTextviewData;
	private int mSection;
	private Context mContext;
	private TextView mTextviewUsername;

	RoundedImageViewWithBorder mProfileImage;

	private TextView mTextViewnationalityValue;
	private ImageView mBackgroundImage;

	// Profile Header
	private ImageView mButtonHome, mButtonEdit;
	private TextView mTextviewNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_hist_view_section);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));

		mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);
		mButtonEdit = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mTextviewData = (TextView) findViewById(R.id.medi_history_textview_section_value);
		mTextviewUsername = (TextView) findViewById(R.id.medi_history_textview_name_value);
		mProfileImage = (RoundedImageViewWithBorder) findViewById(R.id.view_user_profile_imageview1);
		mBackgroundImage = (ImageView) findViewById(R.id.image_bg);

		mTextViewnationalityValue = (TextView) findViewById(R.id.medical_history_textview_nationality_value);
		// The nationality is resolved once, in onCreate, through getCountry. It shows an empty
		// string if the lookup finds nothing or fails.
		mTextViewnationalityValue.setText(getCountry(mContext));

		mButtonEdit.setOnClickListener(this);
		mButtonHome.setOnClickListener(this);

		mSection = getIntent().getExtras().getInt("key");

		mTextviewUsername.setText(Utility.getSharedPrefStringData(mContext,
				"userNamePref"));

		// Decoding happens only when a picture string is stored; otherwise the images from the
		// layout stay.
		if (Utility.getSharedPrefStringData(mContext, "userImage")
				.length() > 0) {

			mProfileImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64
					.decode(Utility.getSharedPrefStringData(mContext,
							"userImage")), 0, Base64
					.decode(Utility.getSharedPrefStringData(mContext,
							"userImage")).length));

			// This unfiltered background is replaced below by a filtered copy of the same decoded
			// image.
			mBackgroundImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64
					.decode(Utility.getSharedPrefStringData(mContext,
							"userImage")), 0, Base64
					.decode(Utility.getSharedPrefStringData(mContext,
							"userImage")).length));

			Bitmap icon = BitmapFactory.decodeByteArray(Base64.decode(Utility
					.getSharedPrefStringData(mContext,
							"userImage")), 0, Base64.decode(Utility
					.getSharedPrefStringData(mContext, "userImage"))
					.length);
			int style = 15;

			// ChangeStyle
			icon = BitmapFilter.changeStyle(icon, style);

			mBackgroundImage.setImageBitmap(icon);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so text saved by the editor appears as soon as the editor
		// finishes.
		switch (mSection) {
		case 1:
			mTextviewNav.setText(getResources().getString(
					R.string.header_label_allergies));

			mTextviewData.setText(Utility.getSharedPrefStringData(mContext,
					"allergiesPref"));

			break;

		case 2:
			mTextviewNav.setText(getResources().getString(
					R.string.header_medical_condition));

			mTextviewData.setText(Utility.getSharedPrefStringData(mContext,
					"medicalCondPref"));

			break;

		}

		// Empty or whitespace-only text is shown as label_none; for example, a stored "   " shows
		// the "none" label.
		if (mTextviewData.getText().toString().trim().length() == 0)
			mTextviewData.setText(getResources()
					.getString(R.string.label_none));

	}
	
	@Override
	public void onClick(View v) {

		if (v == mButtonHome)
			Utility.launchHomeActivity(mContext);

		else if (v == mButtonEdit) {
			// While "lockCheck" is true, editing is refused with a toast and no activity is
			// started.
			if (!Utility
					.getSharedPrefBooleanData(mContext, "lockCheck")) {
				Intent editSection = new Intent(mContext,
						MedicalHistoryEditActivity.class);
				editSection.putExtra("key",
						mSection);

				startActivity(editSection);
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();		
			}
		}

	}

	/**
	 * Looks up the country name for the id in "nationalityPref", reading the column named by the
	 * "locale" preference, or "en" when that preference is empty. If no row matches, the result is
	 * "". Any exception, such as a missing column for that locale, is printed and the method
	 * returns the value countryName holds at that point.
	 */
	public static String getCountry(Context context) {

		String countryName = "";

		try {

			CountryLocalizedList db = new CountryLocalizedList(context);
			Cursor cursor;

			db.open();

			// The stored integer id is turned into a String because fetchAllLangForId takes a
			// String argument.
			cursor = db.fetchAllLangForId(String.valueOf(Utility
					.getSharedPrefIntData(context,
							"nationalityPref")));

			if (cursor.moveToFirst()) {

				countryName = cursor
						.getString(cursor.getColumnIndexOrThrow(Utility
								.getSharedPrefStringData(context,
										"locale").equals("") ? "en"
								: Utility.getSharedPrefStringData(context,
										"locale")));

			}

			cursor.close();

			db.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return countryName;

	}

}
