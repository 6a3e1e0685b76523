/*
 * Adds or edits one medication record with a name, dosage and frequency. The "key" extra picks the
 * mode. "Edit" sets mMode to 1, loads the record with the "id" extra into the fields and labels
 * the second button Delete; any other value keeps mMode at 0 and labels it Cancel. Save writes
 * through MedicationDBAdapter.create or update only when all three trimmed fields are non-empty;
 * otherwise a dialog names the first empty field. Each database action opens and closes its own
 * adapter.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.MedicationDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class MedicationAddEditActivity extends Activity implements
		OnClickListener {

	Button mButtonSave, mButtonDelete;

	private EditText mEditTextDosage, mEditTextName, mEditTextFrequency;

	private Context mContext;

	// Profile Header
	private ImageView mHomeButton, mRightButton;
	private TextView mTextviewNav;

	/**
	 * mMode is 0 for add and 1 for edit; mId is set only in edit mode.
	 */
	private int mMode = 0, mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medication_add_edit);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));

		mHomeButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);

		mButtonSave = (Button) findViewById(R.id.medication_button_save);

		mEditTextName = (EditText) findViewById(R.id.medication_edittext_name_value);
		mEditTextDosage = (EditText) findViewById(R.id.medication_edittext_dosage_value);
		mEditTextFrequency = (EditText) findViewById(R.id.medication_edittext_frequency_value);

		mButtonDelete = (Button) findViewById(R.id.medication_button_delete);

		// Header text
		mTextviewNav.setText(getResources().getString(R.string.header_medication));
		mHomeButton.setOnClickListener(this);

		mRightButton.setVisibility(View.INVISIBLE);

		// Button save click
		mButtonSave.setOnClickListener(this);

		mButtonDelete.setOnClickListener(this);
		
		
		// The "key" extra must be present, since equals is called on it directly.
		if (getIntent().getExtras().getString("key").equals("Edit")) {

			mMode = 1;
			mButtonDelete.setText(getResources().getString(R.string.label_delete));

			mId = getIntent().getExtras().getInt("id");

			MedicationDBAdapter db = new MedicationDBAdapter(mContext);
			db.open();

			Cursor cursor = db.fetch(mId);

			// If no record matches mId, the fields stay empty, and Save in edit mode still calls
			// update with that id.
			if (cursor.moveToFirst()) {
				mEditTextDosage
						.setText(cursor.getString(cursor
								.getColumnIndexOrThrow("dosage")));
				mEditTextName
						.setText(cursor.getString(cursor
								.getColumnIndexOrThrow("medicineName")));
				mEditTextFrequency
						.setText(cursor.getString(cursor
								.getColumnIndexOrThrow("frequency")));
			}

			cursor.close();
			db.close();

		} else {
			mButtonDelete.setText(getResources().getString(R.string.label_cancel));			
		}

	}

	@Override
	public void onClick(View v) {

		if (v == mHomeButton)
			Utility.launchHomeActivity(mContext);

		else if (v == mButtonDelete) {            
            	
            	// In add mode this button is Cancel and closes the screen without writing
            	// anything.
            	if(mMode == 0) {          		
            	      finish();
            	} else {
            		
            		MedicationDBAdapter db = new MedicationDBAdapter(mContext);
            		db.open();

            		db.deleteMedication(mId);

            		db.close();

            		Toast.makeText(mContext,
            				getResources().getString(R.string.toast_deleted),
            				Toast.LENGTH_SHORT).show();

            		finish();
            	}
		}
		
		else if (v == mButtonSave) {

			// The fields are trimmed first, so a field holding only spaces counts as empty.
			if (mEditTextDosage.getText().toString().trim().length() > 0
					&& mEditTextName.getText().toString().trim().length() > 0
					&& mEditTextFrequency.getText().toString().trim().length() > 0) {

				MedicationDBAdapter db = new MedicationDBAdapter(mContext);
				db.open();

				if (mMode == 0) {

					db.create(mEditTextName.getText().toString().trim(),
							mEditTextDosage.getText().toString().trim(),
							mEditTextFrequency.getText().toString().trim());

				} else {

					db.update(mId,

					mEditTextName.getText().toString().trim(),
							mEditTextDosage.getText().toString().trim(),
							mEditTextFrequency.getText().toString().trim());
				}

				Toast.makeText(mContext,
						getResources().getString(R.string.toast_saved),
						Toast.LENGTH_SHORT).show();

				db.close();

				finish();

			} else {

				// The checks run in the order dosage, name, frequency, so if dosage and name are
				// both empty only the dosage dialog appears.
				if (mEditTextDosage.getText().toString().trim().length() == 0) {

					Utility.showdialog(
							getResources().getString(R.string.dialog_title),
							getResources().getString(
									R.string.dialog_no_data_in_dosage), mContext, false);

				} else if (mEditTextName.getText().toString().trim().length() == 0) {

					Utility.showdialog(
							getResources().getString(R.string.dialog_title),
							getResources().getString(
									R.string.dialog_no_data_in_medication), mContext, false);

				} else if (mEditTextFrequency.getText().toString().trim()
						.length() == 0) {

					Utility.showdialog(
							getResources().getString(R.string.dialog_title),
							getResources().getString(
									R.string.dialog_no_data_in_frequency), mContext, false);

				}

			}

		}

	}

}
