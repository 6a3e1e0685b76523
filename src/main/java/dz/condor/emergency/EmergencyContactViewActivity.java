package dz.condor.emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

/**This  will activity handle showing full details about a
 * emergency contact
 */
public class EmergencyContactViewActivity extends Activity implements
		View.OnClickListener {
	Button mButonCallOffice, mButonCallHome, mButonSMSMobile,
			mButonCallMobile, mButtonEdit; // Button for office home mobile call
											// mobile sms mobile edit
	private ImageView mButtonHome, mButtonDelete; // Button for nav home and
													// delete
	private TextView mTextviewRelation, mTextviewOfficeContactNumber,
			mTextviewMobileContactNumber, mTextViewHomeContactNumber,
			mTextviewNav; // textview fro relation home office mobile and nav title

	private int mContactId;
	private String mMobile, mHome, mOffice;

	private Context mContext;

	/**
	 * First execution in Activity life cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.emergency_contact_view); // setting the layout
		
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this)); // changing the font
		mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);  // Button for home
		mButtonDelete = (ImageView) findViewById(R.id.activity_nav_right_button); // button for delete
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);  // title of this activity
		mTextviewRelation = (TextView) findViewById(R.id.emerg_contact_view_relation_value); // for relation
		mButonCallOffice = (Button) findViewById(R.id.emerg_contact_view_button_call_office); //  button for office call
		mButonCallHome = (Button) findViewById(R.id.emerg_contact_view_button_call_home); // button for home call
		mButonCallMobile = (Button) findViewById(R.id.emerg_contact_view_button_call_mobile); // button for mobile call
		mButonSMSMobile = (Button) findViewById(R.id.emerg_contact_view_button_sms_mobile); //button for mobile message
		mButtonEdit = (Button) findViewById(R.id.emerg_contact_view_button_edit); // button for edit contact
		mTextViewHomeContactNumber = (TextView) findViewById(R.id.emerg_contact_view_home_contact_number); // textview home number
		mTextviewMobileContactNumber = (TextView) findViewById(R.id.emerg_contact_view_mobile_contact_number); // textview mobile number
		mTextviewOfficeContactNumber = (TextView) findViewById(R.id.emerg_contact_view_office_contact_number); // textview office number

		mTextviewNav.setText(getResources().getString(
				R.string.header_emergency_contacts)); // Sting resource for nav title

		mContactId = getIntent().getExtras().getInt("count"); // data parameter
																// by
																// intent
		mButtonDelete.setBackgroundResource(R.drawable.delete_icon); // delete icon as background

		mButtonEdit.setOnClickListener(this); // adding listener
		mButtonHome.setOnClickListener(this); // adding listener
		mButonCallOffice.setOnClickListener(this); // adding listener
		mButonCallHome.setOnClickListener(this); // adding listener
		mButonCallMobile.setOnClickListener(this); // adding listener
		mButonSMSMobile.setOnClickListener(this); // adding listener
		mButtonDelete.setOnClickListener(this); // adding listener

	}

	@Override
	protected void onResume() {
		super.onResume();

		ContactDBAdapter db = new ContactDBAdapter(mContext); // database
																// handling for
																// activity
		db.openReadable();
		Cursor contactCursor = db.fetch(mContactId); // fetching contact from sqlite
		if (contactCursor.moveToFirst()) {
			mHome = contactCursor.getString(contactCursor // set text for home
					.getColumnIndexOrThrow("contactHome"));
			if (mHome.trim().length() > 0) {

				mTextViewHomeContactNumber.setText(mHome.trim());
				mButonCallHome.setBackgroundDrawable(getResources().getDrawable( // icon change when number available
						R.drawable.ic_call_click));
			} else {

				mTextViewHomeContactNumber.setText("");
				mButonCallHome.setBackgroundDrawable(getResources().getDrawable( // icon when no number available
						R.drawable.call_icon_new));
			}

			mOffice = contactCursor.getString(contactCursor  // set text for office
					.getColumnIndexOrThrow("contactOffice"));

			if (mOffice.trim().length() > 0) {
				mTextviewOfficeContactNumber.setText(mOffice.trim());
				mButonCallOffice.setBackgroundDrawable(getResources().getDrawable( // icon change when number available
						R.drawable.ic_call_click));
			} else {
				mTextviewOfficeContactNumber.setText("");
				mButonCallOffice.setBackgroundDrawable(getResources().getDrawable( // icon when no number available
						R.drawable.call_icon_new));
			}
			mTextviewRelation.setText(contactCursor.getString(contactCursor // set text for relation
					.getColumnIndexOrThrow("relation")));
			mMobile = contactCursor.getString(contactCursor // set text for mobile
					.getColumnIndexOrThrow("contactMobile"));
			if (mMobile.trim().length() > 0) {

				mTextviewMobileContactNumber.setText(mMobile.trim());
				mButonCallMobile.setBackgroundDrawable(getResources().getDrawable( // icon change when number available
						R.drawable.ic_call_click));
				mButonSMSMobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_sms_click));
			} else {
				mTextviewMobileContactNumber.setText("");
				mButonCallMobile.setBackgroundDrawable(getResources().getDrawable( // icon when no number available
						R.drawable.call_icon_new));
				mButonSMSMobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.message_icon));
			}
		}
		contactCursor.close();
		db.close();
		
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonEdit) {  // action for edit button
			if(Utility.getSharedPrefBooleanData(mContext, "lockCheck")==false){  //intent for edit
				Intent editIntent = new Intent(mContext,
						EmergencyContactAddEdit.class);
				editIntent.putExtra("task", "Edit");
				editIntent.putExtra("count", mContactId);
				startActivity(editIntent);
			}else{
				
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show(); // opened from locked screen
			}
		} else if (v == mButtonHome) {  // back for home activity
			
			Utility.launchHomeActivity(mContext);
				
		}else if (v == mButonSMSMobile) { //  sending message to mobile
			
			if (mMobile.length() > 0) { // message send only if number available
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.setData(Uri.parse("sms:" + mMobile));
				startActivity(smsIntent);
			} else {
				Utility.showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_number_found),
						mContext, false);
			}
		} else if (v == mButonCallHome) {  //  calling to home
			
			if (mHome.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mHome));
				startActivity(intent);
			} else {
				Utility.showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_number_found),
						mContext, false);
			}
		} else if (v == mButonCallMobile) { // calling to mobile
			
			if (mMobile.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mMobile));
				startActivity(intent);
			} else {
				Utility.showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_number_found),
						mContext, false);
			}
		} else if (v == mButonCallOffice) { // calling to office
			
			if (mOffice.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mOffice));
				startActivity(intent);
			} else {
				Utility.showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_number_found),
						mContext, false);
			}
		} else if( v == mButtonDelete){  // deleting the contact
			if(Utility.getSharedPrefBooleanData(mContext, "lockCheck")==false){
				showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_confirm_deletion_of_contact),
						mContext);
				
			}else{
				
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show(); // opened from locked screen
			}
			
		}
	}

	/**
	 * Showing the dialog 
	 * @param Title -> title of dialog 
	 * @param msg -> msg to display
	 * @param context -> activity context
	 */
	private void showdialog(String Title, String msg, Context context) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setTitle(Title);
		alertbox.setMessage(msg);
		alertbox.setPositiveButton(
				context.getResources().getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Deleting the contact and finishing the activity
						ContactDBAdapter db = new ContactDBAdapter(mContext);
						db.open();
						db.deleteContact(mContactId);
						db.close();
						finish();
					}
				});
		alertbox.setNegativeButton(
				context.getResources().getString(R.string.dialog_cancecl),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
		alertbox.show();
	}

}
