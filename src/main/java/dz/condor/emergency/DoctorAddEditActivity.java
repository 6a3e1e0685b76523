/*
 * Serves one form for both adding a doctor and editing one, with the mode chosen from the "key"
 * extra of the starting intent. In edit mode the "id" extra picks the row that DoctorDBAdapter
 * loads into the name, contact and address fields, and the lower button deletes that row; in add
 * mode the same button just closes the screen. Save writes through DoctorDBAdapter, opening and
 * closing it around each call, then finishes.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.DoctorDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * this activity is to
 * add details and edit details for {@link DoctorsActivity}
 *
 */
public class DoctorAddEditActivity extends Activity implements View.OnClickListener{
	private ImageView mHomeButton, mRightButton;
	private TextView mTextviewNav;  
	private EditText mEditTextName,mEditTextContact,mEditTextAddress;
	Button mButtonSave,mButtonDelete;
	private Context mContext;
	/**
	 * 0 means add and 1 means edit; onClick uses it to choose between create and updateContact,
	 * and between closing and deleting.
	 */
	private int mMode=0;
	/**
	 * Row id of the doctor being edited, read from the "id" extra; it is only set in edit mode.
	 */
	private int mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.doctor_add_edit);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent),FontsUtils.getHelverticaNeue(this));
		mHomeButton=(ImageView)findViewById(R.id.activity_nav_back_button);	
		mRightButton=(ImageView)findViewById(R.id.activity_nav_right_button);	
		mTextviewNav=(TextView)findViewById(R.id.activity_nav_textview);
		mButtonSave=(Button)findViewById(R.id.doctor_button_save);
		mEditTextName=(EditText)findViewById(R.id.doctor_edittext_name_value);
		mEditTextContact=(EditText)findViewById(R.id.doctor_edittext_number_value);
		mEditTextAddress=(EditText)findViewById(R.id.doctor_edittext_address_value);
		mButtonDelete=(Button)findViewById(R.id.doctor_button_delete);
		mTextviewNav.setText(getResources().getString(R.string.header_medical_label_doctor));
		mHomeButton.setOnClickListener(this);
		mRightButton.setVisibility(View.INVISIBLE);
		mButtonSave.setOnClickListener(this);
		mButtonDelete.setOnClickListener(this);
		
		// Any key other than "Edit", such as the "Add" sent by DoctorsActivity, leaves mMode at 0.
		if (getIntent().getExtras().getString("key").equals("Edit")) {
			try {
				mMode=1;
				mButtonDelete.setText(getResources().getString(R.string.label_delete));
					mId=getIntent().getExtras().getInt("id");
					DoctorDBAdapter db=new DoctorDBAdapter(mContext);
					db.open();
					Cursor cursor=db.fetch(mId);
					// If no row matches mId the fields stay empty, but the cursor and database are
					// still closed below.
					if (cursor.moveToFirst()) {
						mEditTextContact.setText(cursor.getString(cursor.getColumnIndexOrThrow("contactMobile")));
						mEditTextName.setText(cursor.getString(cursor.getColumnIndexOrThrow("doctorFirstName")));
						mEditTextAddress.setText(cursor.getString(cursor.getColumnIndexOrThrow("address")));
					}
					cursor.close();
					db.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			mButtonDelete.setText(getResources().getString(R.string.cancel));
		}
	}

	@Override
	public void onClick(View v) {
		if (v==mHomeButton) {
			Utility.launchHomeActivity(mContext);
		}
		else if (v==mButtonDelete) {
			// In add mode this button is labelled cancel, so it discards the form without touching
			// the database.
			if (mMode==0) {
				finish();
			}
			else{
				DoctorDBAdapter db=new DoctorDBAdapter(mContext);
				db.open();
				db.deleteDocotr(mId);
				db.close();
				Toast.makeText(mContext, getResources().getString(R.string.toast_deleted),Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else if(v==mButtonSave){
			// Both name and contact must hold text after trimming; address may be left empty.
			if (mEditTextContact.getText().toString().trim().length()>0&&mEditTextName.getText().toString().trim().length()>0) {
				DoctorDBAdapter db=new DoctorDBAdapter(mContext);
				db.open();
				if (mMode==0) {
					// Only new entries get their first letter upper-cased: the first character is
					// quoted as a regex and its first match, which is index 0, is replaced, so
					// "smith" is stored as "Smith". Edits below are saved exactly as typed.
					db.create(mEditTextName.getText().toString().trim().replaceFirst(Pattern.quote(String.valueOf(mEditTextName.getText().toString().trim().charAt(0))), Matcher.quoteReplacement(String.valueOf(mEditTextName.getText().toString().trim().charAt(0)).toUpperCase())), 
							mEditTextAddress.getText().toString().trim(),mEditTextContact.getText().toString().trim());
				}
				else{
					db.updateContact(mId, mEditTextName.getText().toString().trim(), 
							 mEditTextAddress.getText().toString().trim(),mEditTextContact.getText().toString().trim());
				}
				Toast.makeText(mContext, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
				db.close();
			finish();	
			}
			else if (mEditTextName.getText().toString().trim().length()==0) {
				Utility.showdialog(getResources().getString(R.string.dialog_title),getResources().getString(R.string.dialog_no_data_in_doctor_name), mContext, false);
			}
			else if (mEditTextContact.getText().toString().trim().length()==0) {
				Utility.showdialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_no_data_in_doc_number), mContext, false);
			}
		}
	}
}
