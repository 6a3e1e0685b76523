/*
 * Lets the user create a new emergency contact or edit an existing one, depending on the "task"
 * extra it is started with. In Edit mode onCreate loads the stored row and fills the four fields.
 * Each of the three picker buttons records which field to fill in mSelectContact, then opens the
 * system contact picker. onActivityResult passes the returned contact to setContactValue, which
 * looks up a phone number of the matching type. Save checks the input, then creates or updates the
 * row through ContactDBAdapter and closes the screen.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity is used for add and edit Emergency contact
 */
public class EmergencyContactAddEdit extends Activity implements
View.OnClickListener {

	/**
	 * Only Edit mode clears this flag, which makes Save call updateContact on mContactId instead
	 * of creating a row.
	 */
	private boolean mIsSave =true; // boolean value for storing purpose one for indicates
	// save in data base and other for update
	private EditText mEdittextRelation;
	private EditText mEdittextOffice;
	private EditText mEdittextHome;
	private EditText mEdtitextMobile;
	Button mButtonSave,mButtonMobileContact,mButtonOfficeContact;
	/**
	 * Edit mode uses this id for fetch and updateContact; in Add mode it is set but never passed
	 * to create.
	 */
	private int mContactId;
	Button mButtonHomeContact;
	private ImageView mButtonHome,mButtonAdd;
	private TextView mTextviewNav;
	private Context mContext; // context

	/**
	 * onActivityResult only acts on results that carry this request code.
	 */
	private final int CONTACT_PICKER_RESULT = 5000;   // contact request code
	/**
	 * These values only need to be distinct: mSelectContact holds one of them to choose both the
	 * phone type queried and the field that receives the number.
	 */
	private final int SELECT_MOBILE = 0;
	private final int SELECT_OFFICE = 1;
	private final int SELECT_HOME = 3;
	/**
	 * Defaults to 0, the same as SELECT_MOBILE, so a result that arrives with no recorded choice
	 * fills the mobile field.
	 */
	private int mSelectContact;
	/**
	 * First execution in Activity life cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.emerg_contact_add_edit);
		// The field the contact picker fills survives a recreation while the picker is open.
		if (savedInstanceState != null) {
			mSelectContact = savedInstanceState.getInt("selectContact");
		}
		
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));// Changing the fonts
		mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);
		mButtonAdd = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mButtonSave = (Button) findViewById(R.id.emerg_contact_buttn_save);
		mEdittextRelation = (EditText) findViewById(R.id.emerg_contact_edit_text_relation);
		mEdittextHome = (EditText) findViewById(R.id.emerg_contact_edit_text_home);
		mEdtitextMobile = (EditText) findViewById(R.id.emerg_contact_edit_text_mobile);
		mEdittextOffice = (EditText) findViewById(R.id.emerg_contact_edit_text_office);
		mButtonMobileContact=(Button) findViewById(R.id.emerg_contact_button_contact_mobile_list);
		mButtonOfficeContact=(Button) findViewById(R.id.emerg_contact_button_contact_office_list);
		mButtonHomeContact=(Button)findViewById(R.id.emerg_contact_button_home_contactlist);
		TextView textv=(TextView)findViewById(R.id.emerg_contact_note_text);
		
		// The backslashes escape '+', which replaceAll would otherwise read as a regex quantifier;
		// every literal plus becomes "00", so "+213" shows as "00213".
		textv.setText(textv.getText().toString().replaceAll("\\+", "00"));
		mButtonAdd.setVisibility(View.INVISIBLE); // setting the visibility of button invisible

		// Requires the launching intent to carry a "task" string; any value other than "Add" or
		// "Edit" leaves the form blank with mIsSave still true.
		if (getIntent().getExtras().getString("task").equals("Add")) {   // request calling activity for adding a contact
			
			mTextviewNav.setText(getResources().getString(R.string.header_emergency_contacts));
			mButtonSave.setText(getResources().getString(R.string.label_save));
			// The caller passes the current count, so a count of 4 gives 5.
			mContactId = getIntent().getExtras().getInt("count") + 1;
			
		} else if (getIntent().getExtras().getString("task").equals("Edit")) {    // request from calling activity for editing contact preserving the id of edit contact
			mIsSave = false;
			mTextviewNav.setText(getResources().getString(R.string.header_emergency_contacts));
			mButtonSave.setText(getResources().getString(R.string.label_update));
			// In Edit mode "count" is the row id itself, not a count.
			mContactId = getIntent().getExtras().getInt("count");
			ContactDBAdapter db = new ContactDBAdapter(mContext);
			db.open();
			Cursor contactCursor = db.fetch(mContactId); //getting contact by passing the id of specific Contact
			// If no row matches, the fields stay blank, but Save still updates this id.
			if (contactCursor.moveToFirst()) {
				mEdittextHome.setText(contactCursor.getString(contactCursor   // setting Home contact data
						.getColumnIndexOrThrow("contactHome")));
				mEdittextOffice.setText(contactCursor.getString(contactCursor // setting Office contact data
						.getColumnIndexOrThrow("contactOffice")));
				mEdittextRelation.setText(contactCursor.getString(contactCursor // setting Relation contact data
						.getColumnIndexOrThrow("relation")));
				mEdtitextMobile.setText(contactCursor.getString(contactCursor // setting Mobile contact data
						.getColumnIndexOrThrow("contactMobile")));
			}
			// The fields now hold their own copies of the text, so the cursor and database can be
			// closed at once.
			contactCursor.close();
			db.close();

		}
		mButtonHome.setOnClickListener(this);
		mButtonSave.setOnClickListener(this);
		mButtonMobileContact.setOnClickListener(this);
		mButtonOfficeContact.setOnClickListener(this);
		mButtonHomeContact.setOnClickListener(this);

	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so the picker result still goes to the field the user chose.
		outState.putInt("selectContact", mSelectContact);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonHome) {  // button for nav to home activity
			
			Utility.launchHomeActivity(mContext);
		}else if(v==mButtonMobileContact){
			
			mSelectContact=SELECT_MOBILE;
			// The picker method ignores its argument, so a new throwaway View is passed only to
			// satisfy its signature.
			doLaunchContactPicker(new View(mContext)); //launching the contact list
		}else if(v==mButtonHomeContact){
			
			mSelectContact=SELECT_HOME;
			doLaunchContactPicker(new View(mContext)); //launching the contact list
		}else if(v==mButtonOfficeContact){
			
			mSelectContact=SELECT_OFFICE;
			doLaunchContactPicker(new View(mContext));  //launching the contact list
		} else if(v==mButtonSave){
			// Relation must be non-blank after trimming; otherwise the relation dialog below is
			// shown.
			if(mEdittextRelation.getText().toString().trim().length()>0){
				
				// At least one of the three numbers must be non-blank after trimming; otherwise
				// the empty-contact dialog is shown.
				if(mEdittextOffice.getText().toString().trim().length() > 0 || mEdittextHome.getText().toString().trim().length() > 0 || mEdtitextMobile.getText().toString().trim().length() > 0 ){
					
					ContactDBAdapter db = new ContactDBAdapter(mContext);
					db.open();
					
					if(mIsSave){
						//converting and Capitalizing the first character of Relation
						try {
							// replaceFirst swaps the first occurrence of the first character,
							// which is that character itself, for its uppercase form, so "mother"
							// becomes "Mother". Pattern.quote and Matcher.quoteReplacement stop
							// characters such as '.' or '$' from being read as regex syntax. If
							// this throws, the catch saves the relation as typed.
							db.create(mEdittextHome.getText().toString().trim(),
									mEdtitextMobile.getText().toString().trim(),
									mEdittextOffice.getText().toString().trim(),
									mEdittextRelation.getText().toString().trim().replaceFirst(Pattern.quote(String.valueOf(mEdittextRelation.getText().toString().trim().charAt(0))), Matcher.quoteReplacement(String.valueOf(mEdittextRelation.getText().toString().trim().charAt(0)).toUpperCase())));
							
						} catch (Exception e) {
							e.printStackTrace();
							db.create(mEdittextHome.getText().toString().trim(),
									mEdtitextMobile.getText().toString().trim(),
									mEdittextOffice.getText().toString().trim(),
									mEdittextRelation.getText().toString().trim());
						}
					
						Toast.makeText(mContext, getResources().getString(R.string.taost_msg_data_saved), Toast.LENGTH_SHORT).show(); // displaying toast message of successfully savings 
					}else{
						
						// This path stores the relation as typed, without capitalising it.
						db.updateContact(mContactId,
								mEdittextHome.getText().toString().trim(),
								mEdtitextMobile.getText().toString().trim(),
								mEdittextOffice.getText().toString().trim(),
								mEdittextRelation.getText().toString().trim());
						Toast.makeText(mContext,  getResources().getString(R.string.toast_msg_data_updated), Toast.LENGTH_SHORT).show();// displaying toasting message of successfully updation
					}
					db.close();
					// The activity closes only after a write; failed checks keep it open so the
					// user can correct the input.
					finish(); // finishing activity
				}else{
					
					Utility.showdialog(getResources().getString(R.string.dialog_title),
							getResources().getString(R.string.dialog_message_empty_contact), mContext, false);
				}
			}else{
				Utility.showdialog(getResources().getString(R.string.dialog_title),
						getResources().getString(R.string.dialog_message_relation), mContext, false);
			}
		}
	}

	
	/**
	 * For launching the contact picker to select the contact
	 * @param view
	 */
	public void doLaunchContactPicker(View view) {
		// A missing picker app and any other launch failure show the same toast.
		try {
			Intent contactPickerIntent = new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);

			startActivityForResult(contactPickerIntent,
					CONTACT_PICKER_RESULT);
		} catch (ActivityNotFoundException e) {
			
			Toast.makeText(mContext, getResources().getString(R.string.activity_nt_found), Toast.LENGTH_LONG).show();
		}
		catch(Exception  e){
			
			Toast.makeText(mContext, getResources().getString(R.string.activity_nt_found), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns a different result code, which leaves every field untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				setContactValue(data); //setting the contact number after contact selected
				break;
			}
		}
	}

	/**
	 * Setting the values to respective text box and text view
	 * @param data
	 */
	private void setContactValue(Intent data){
		Cursor cursor = null;
		String phone = "";
		try {
			// The last path segment of the picked contact's URI is its contact id, which the query
			// below matches against Phone.CONTACT_ID. If data is null, the exception handler shows
			// the no-number toast.
			Uri result = data.getData();
			// get the contact id from the Uri
			String id = result.getLastPathSegment();
			// query for the phone number of the selected type
			switch (mSelectContact) {
			case SELECT_MOBILE:{  // selected for Mobile
				// The placeholders are bound in order to the contact id and the mobile type
				// constant, so only the contact's mobile numbers are returned.
				cursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ? AND "
								+ ContactsContract.CommonDataKinds.Phone.TYPE+ " = ? ",
								new String[] { id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) }, null);
				int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				// let's just get the first number
				if (cursor.moveToFirst()) {
					// Only the first matching row is used, so a contact with several mobile
					// numbers fills in whichever one the provider returns first.
					phone = cursor.getString(phoneIdx);
					mEdtitextMobile.setText(phone);
				}
				// phone is still "" when no row matched, which triggers the no-mobile toast.
				if(phone.trim().equals("")){
					
					Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_msg_no_mobile), Toast.LENGTH_LONG).show();
				}
			}
			break;
			case SELECT_OFFICE:{ // selected for Office
				// Same lookup as the mobile case, filtered on TYPE_WORK and writing to the office
				// field.
				cursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ? AND "
								+ ContactsContract.CommonDataKinds.Phone.TYPE+ " = ? ",
								new String[] { id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK) }, null);
				int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				// let's just get the first number
				if (cursor.moveToFirst()) {
					phone = cursor.getString(phoneIdx);
					mEdittextOffice.setText(phone);
				}
				if(phone.trim().equals("")){
					Toast.makeText(getBaseContext(), getResources().getString( R.string.toast_msg_no_office), Toast.LENGTH_LONG).show();
				}
			}
			break;
			case SELECT_HOME:{
				
				// Same lookup as the mobile case, filtered on TYPE_HOME and writing to the home
				// field.
				cursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ? AND "
								+ ContactsContract.CommonDataKinds.Phone.TYPE+ " = ? ",
								new String[] { id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME) }, null);
				int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				// let's just get the first number
				if (cursor.moveToFirst()) {
					phone = cursor.getString(phoneIdx);
					mEdittextHome.setText(phone);
				}
				if(phone.trim().equals("")){
					Toast.makeText(getBaseContext(), getResources().getString( R.string.toast_msg_no_home), Toast.LENGTH_LONG).show();
					}
			}
			break;

			// Any other value leaves every field unchanged and runs no query.
			default:
				break;
			}
		} catch (Exception e) {
			// Any failure in the lookup, such as a null result intent, ends here with a fixed
			// message.
			Toast.makeText(getBaseContext(), "There is no phone number for that contact", Toast.LENGTH_LONG).show();
		} finally {
			// cursor is still null when the exception came before any query ran.
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
