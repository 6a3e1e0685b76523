/*
 * Lets the user edit one free-text medical history section, chosen by the integer "key" extra: 1
 * edits allergies and 2 edits medical conditions. onCreate loads the stored text from shared
 * preferences into the edit field. onClick writes the trimmed text back under the same preference
 * key, shows a toast and closes the screen. MedicalHistoryViewActivity reads these keys,
 * "allergiesPref" and "medicalCondPref", in its onResume, so it shows the new value when it comes
 * back to the front.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class MedicalHistoryEditActivity extends Activity implements
		OnClickListener {

	private EditText mEditTextSectionData;
	Button mButtonSave;

	/**
	 * Section chosen by the "key" extra. Only 1 and 2 do anything; any other value leaves the
	 * field empty, and Save then just closes the screen.
	 */
	private int mSection;
	private TextView mTextviewAllerrgNote;

	private Context mContext;

	// Profile Header
	private ImageView mButtonHome, mButtonEdit;
	private TextView mTextviewNav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_hist_edit_section);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));

		mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);
		mButtonEdit = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mButtonSave = (Button) findViewById(R.id.medi_history_button_save);
		mEditTextSectionData = (EditText) findViewById(R.id.medi_history_edittext);
		mTextviewAllerrgNote = (TextView) findViewById(R.id.medi_hist_textview_allergies_note);

		mTextviewNav.setText(getResources().getString(
				R.string.home_medical_history));

		// The header's right button has no use here, so it is hidden with INVISIBLE, which keeps
		// its space in the header layout.
		mButtonEdit.setVisibility(View.INVISIBLE);

		mButtonHome.setOnClickListener(this);
		mButtonSave.setOnClickListener(this);

		// getExtras() is read without a null check, so the starting intent must carry the "key"
		// extra.
		mSection = getIntent().getExtras().getInt("key");

		switch (mSection) {
		case 1:
			mTextviewNav.setText(getResources().getString(
					R.string.header_label_allergies));

			mEditTextSectionData.setText(Utility.getSharedPrefStringData(
					mContext, "allergiesPref"));

			// The allergies note is shown only for section 1.
			mTextviewAllerrgNote.setVisibility(View.VISIBLE);

			break;
		case 2:
			mTextviewNav.setText(getResources().getString(
					R.string.header_medical_condition));

			mEditTextSectionData.setText(Utility.getSharedPrefStringData(
					mContext, "medicalCondPref"));

			break;
		}

		mButtonEdit.setOnClickListener(this);
		mButtonHome.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		if (v == mButtonHome)
			Utility.launchHomeActivity(mContext);

		else if (v == mButtonSave) {

			switch (mSection) {
			case 1:
				mTextviewNav.setText(getResources().getString(
						R.string.label_allergies));
				
				// The text is trimmed before it is stored, so "  penicillin " is saved as
				// "penicillin". Whitespace-only input is saved as an empty string, which the view
				// screen shows as the "none" label.
				Utility.setSharedPreStringData(mContext,
						"allergiesPref", mEditTextSectionData.getText()
								.toString().trim());

				Toast.makeText(mContext,
						getResources().getString(R.string.toast_info_saved),
						Toast.LENGTH_SHORT).show();
				

				break;
			case 2:
				mTextviewNav.setText(getResources().getString(
						R.string.label_medical_condition));
				
				Utility.setSharedPreStringData(mContext,
						"medicalCondPref", 
						mEditTextSectionData.getText()
								.toString().trim());

				Toast.makeText(mContext,
						getResources().getString(R.string.toast_info_saved),
						Toast.LENGTH_SHORT).show();
				

				break;
			}

			// Closing returns to the screen below, normally MedicalHistoryViewActivity, whose
			// onResume rereads the preference just written.
			finish();

		}

	}

}
