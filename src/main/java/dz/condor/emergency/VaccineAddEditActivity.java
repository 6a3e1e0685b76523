/*
 * Adds, edits or deletes one vaccine record, a name plus an expiry time in milliseconds, through
 * VaccineDBAdapter. The intent extra "key" picks the mode: "Edit" sets mMode to 1 and loads the
 * row for the extra "id", and any other value stays in add mode. onCreate then seeds mYear, mMonth
 * and mDay through setCurrentDateTime. The date button opens a managed DatePickerDialog that
 * starts from those fields, and the chosen date flows through updateDate into mExpiryDateInMS and
 * the expiry text. Save writes the name and mExpiryDateInMS only when both text fields are
 * non-empty, then closes the screen.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.VaccineDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.util.Calendar;

public class VaccineAddEditActivity extends Activity implements View.OnClickListener {
	
    private EditText mEditTextExpiry , mEditTextVaccineName;
    Button mButtonSave ,mButtonDelete,mButtonDatePicker;
    private Calendar mCalenderInstance;
    private ImageView  mHomeButton,mRightButton;
    /**
     * Expiry as epoch milliseconds; it stays 0 until a stored value is loaded or a date is picked,
     * and setCurrentDateTime treats 0 or less as no date.
     */
    private long mExpiryDateInMS = 0;
    private int mId;
    private TextView mTextviewNav;
    private Context mContext;
    private int mMode = 0 ; /*0 : add ;1 : edit*/
    /**
     * Date the picker opens on; the month is zero-based as in Calendar, so March is 2.
     */
    private int mYear ,mMonth , mDay;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.vacinnes_add_edit);
		
		
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
		
		mHomeButton = (ImageView)findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView)findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView)findViewById(R.id.activity_nav_textview);
		mButtonSave = (Button) findViewById(R.id.vacinnes_button_save);
		mEditTextVaccineName = (EditText) findViewById(R.id.vacinnes_edittext_name_value);
		mEditTextExpiry = (EditText) findViewById(R.id.vacinnes_edittext_expiry_value);
		mButtonDelete = (Button) findViewById(R.id.vacinnes_button_delete);
		mButtonDatePicker = (Button) findViewById(R.id.vaccines_date_picker);
        mTextviewNav.setText(getResources().getString(R.string.header_vaccince));
		mHomeButton.setOnClickListener(this);
		mRightButton.setVisibility(View.INVISIBLE);
		mButtonSave.setOnClickListener(this);
		mButtonDatePicker.setOnClickListener(this);
		mButtonDelete.setOnClickListener(this);
		
		
		// The launching intent must carry a "key" extra; both launches in VaccinesActivity put
		// one, with "Edit" or "Add".
		if(getIntent().getExtras().getString("key").equals("Edit"))
		{
			
			try {
				mMode = 1;
				mButtonDelete.setText(getResources().getString(R.string.label_delete));
				mId = getIntent().getExtras().getInt("id");		
				VaccineDBAdapter db = new VaccineDBAdapter(mContext);
				db.open();
				// If no row matches mId the fields stay empty and mExpiryDateInMS stays 0; any
				// failure in this block is only printed and the screen stays open.
				Cursor cursor = db.fetch(mId);
				if(cursor.moveToFirst())
				{
					
					mExpiryDateInMS = cursor.getLong(cursor.getColumnIndexOrThrow(
							"vaccineExpiry"));
					mEditTextVaccineName.setText(cursor.getString(cursor.getColumnIndexOrThrow(
							"vaccineName")));
					
				}
				cursor.close();
				db.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			
			mButtonDelete.setText(getResources().getString(R.string.insurance_cancel));
		
		}
		// Runs after the load so that a stored expiry, when present, seeds the picker fields and
		// the expiry text.
		setCurrentDateTime();
		
	}

	@Override
	public void onClick(View v) {
		if(v== mHomeButton)
		{
			Utility.launchHomeActivity(mContext);
		}
		else if(v==mButtonDelete)
		{
			// In add mode this button was given the cancel label in onCreate, so it just closes
			// without touching the database.
			if(mMode==0)
			{
				finish();
			}
			else
			{
				VaccineDBAdapter db = new VaccineDBAdapter(mContext);
				db.open();
				db.deleteVaccine(mId);
				db.close();
				Toast.makeText(mContext, getResources().getString(R.string.toast_deleted), Toast.LENGTH_SHORT).show();
				
				finish();
			}
			
			
		}
		else if(v==mButtonSave)
		{
			// The expiry text is only filled by setCurrentDateTime or updateDate, so in add mode a
			// date must be picked before saving.
			if(mEditTextExpiry.getText().toString().trim().length()>0&&mEditTextVaccineName.getText().toString().trim().length()>0)
			{
				VaccineDBAdapter db = new VaccineDBAdapter(mContext);
				db.open();
				if(mMode==0)
				{
					
					db.create(mEditTextVaccineName.getText().toString().trim(), mExpiryDateInMS);	
					
				}
				else
				{
					
					db.updateVaccineData(mId, mEditTextVaccineName.getText().toString().trim(), 
							mExpiryDateInMS);
					
				}
				Toast.makeText(mContext, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
				db.close();
				finish();
				
			}
			else
			{
				// The name is checked first, so with both fields empty only the name message
				// shows.
				if(mEditTextVaccineName.getText().toString().trim().length()==0)
				{
					Utility.showdialog(getResources().getString(R.string.dialog_title), 
							getResources().getString(R.string.dialog_no_data_in_vaccine_name), mContext,false);
				}
				else if(mEditTextExpiry.getText().toString().trim().length()==0)
				{
					Utility.showdialog(getResources().getString(R.string.dialog_title), 
							getResources().getString(R.string.dialog_no_data_in_vaccine_expiry), mContext,false);
				}
				
				
			}
			
			
			
		}
		else if(v==mButtonDatePicker)
		{
			
			// Managed dialog: onCreateDialog builds it on the first call for this id, and
			// onPrepareDialog resets its date before each showing.
			showDialog(DATE_DIALOG_ID);
			
		}
		
	}
	/**
	 * Id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final int DATE_DIALOG_ID = 10;
	protected Dialog onCreateDialog(int id) {
		 DatePickerDialog dateDialog=null;
		  switch(id)
		  {
			
		  case DATE_DIALOG_ID:
			  dateDialog=new DatePickerDialog(VaccineAddEditActivity.this,dateListener,
					  mYear, mMonth, mDay);
			  dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,getResources().getString(R.string.datepicker_cancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			        }
			    });
			  final DatePickerDialog pickerDialog = dateDialog;
			  // Setting this listener replaces the dialog's own date-set callback on the positive
			  // button, so the handler reads the picker and forwards its values to dateListener
			  // itself.
			  dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	DatePicker datePicker  = pickerDialog.getDatePicker();
			        	dateListener.onDateSet(datePicker, datePicker.getYear(), 
			        			datePicker.getMonth(), datePicker.getDayOfMonth());
			        }
			    });
			  break;
		  }
		  // Any id other than DATE_DIALOG_ID returns null.
		  return dateDialog;
		
	}
	
	private DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			updateDate(year, monthOfYear, dayOfMonth);
		}
	};
	
	
	
	protected void onPrepareDialog(int id, Dialog d) {
		 
		  switch(id)
		  {
		 
		  // Resyncs a reused dialog to mYear, mMonth and mDay, which updateDate changes after each
		  // pick.
		  case DATE_DIALOG_ID:
			  ((DatePickerDialog)d).updateDate(mYear, mMonth, mDay);
			  break;
		  }
		  
		 }
	private void setCurrentDateTime(){
		// With a stored expiry the picker starts on that date and the text shows it formatted;
		// otherwise the picker starts on today while the expiry text and mExpiryDateInMS are left
		// unset.
		if(mExpiryDateInMS>0)
		{
			mCalenderInstance = Calendar.getInstance(); 
			mCalenderInstance.setTimeInMillis(mExpiryDateInMS);
			mDay = mCalenderInstance.get(Calendar.DAY_OF_MONTH);
		    mMonth = mCalenderInstance.get(Calendar.MONTH);
		    mYear = mCalenderInstance.get(Calendar.YEAR);
			try {
				mExpiryDateInMS = mCalenderInstance.getTimeInMillis();
				mEditTextExpiry.setText(Utility.getDateInFormatFromMilisecond(mCalenderInstance.getTimeInMillis()));
			} catch (Exception e) {
				
				e.printStackTrace();
			} 
		}
		else
		{
			
			mCalenderInstance = Calendar.getInstance(); 
		    mDay = mCalenderInstance.get(Calendar.DAY_OF_MONTH);
		    mMonth = mCalenderInstance.get(Calendar.MONTH);
		    mYear = mCalenderInstance.get(Calendar.YEAR);
			
		}
		
	    
	}
	private void updateDate(int year, int month,int day){
		// The picker fields take the picked date even when it is rejected below, so the next
		// opening of the dialog starts there.
		mYear = year;
		mMonth = month;
		mDay = day;
		
		java.util.Calendar seletedDate = Calendar.getInstance();
		java.util.Calendar now = Calendar.getInstance();
		seletedDate.set(Calendar.YEAR, year);
		seletedDate.set(Calendar.MONTH, month);
		seletedDate.set(Calendar.DAY_OF_MONTH, day);
		// Both calendars keep the current time of day and seletedDate is made first, so picking
		// today gives a value no later than now and is accepted; a pick such as tomorrow shows a
		// dialog and mCalenderInstance keeps its previous date.
		if (now.getTimeInMillis() < seletedDate.getTimeInMillis()) {
			
			Utility.showdialog(getResources().getString(R.string.dialog_title), 
					getResources().getString(R.string.dialog_msg_expirey_earlier), mContext,false);
		} 
		else {						
			mCalenderInstance.set(Calendar.YEAR, year);
			mCalenderInstance.set(Calendar.MONTH, month);
			mCalenderInstance.set(Calendar.DAY_OF_MONTH, day);
		}
		
		try {
			// Runs in both branches, so after a rejected pick the text and mExpiryDateInMS reflect
			// mCalenderInstance's unchanged date.
			mExpiryDateInMS = mCalenderInstance.getTimeInMillis();
			mEditTextExpiry.setText(Utility.getDateInFormatFromMilisecond(mCalenderInstance.getTimeInMillis()));
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
		
		
	}

	
	
}
