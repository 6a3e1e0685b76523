/*
 * Shows the stored emergency contacts as tappable rows, along with the current coordinates and an
 * address. From here the user can add a contact, open one, go home, or text a notification message
 * to every contact's mobile number. onResume rebuilds the row list from the contact database each
 * time the screen returns, and sets the add and share buttons' visibility from the contact count.
 * Coordinates come from the static location instance held by HomeActivity, read on resume and
 * whenever a "location_update" broadcast arrives between onStart and onStop. The share path reads
 * the database again, joins the non-empty mobile numbers with commas and hands them to sendSMS,
 * which splits them back and sends one text per number.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for viewing contacts
 * 
 */
public class EmergencyContactsActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    FrameLayout mAddView;
    private ImageView mButtonAdd;
    private TextView mTextviewEmergencyContact;
    private TextView mTextviewRelation;
    private Cursor mCursor;
    private LinearLayout mLinearContactContainer;
    private ImageView mButtonHome;
    private TextView mTextviewuserlocation;
    private TextView mTextviewAddress;
    private TextView mTextviewNav;
    Button mButtonShareOnServer;
    LayoutInflater mInflater;
    private TextView mTextViewUsername;
    private TextView mAddContactBigButton;
    /**
     * Number of contact rows found on the last resume; it is passed to the add screen as "count"
     * and reset to 0 when the table is empty.
     */
    private int mContacts = 0;
    private ProgressDialog progressDialog;
    public static String location;

    /**
     * Only binds views and listeners; the contact rows are filled in onResume, so changes made on
     * other screens appear when the user comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setWindowFlagPref(mContext);
        setContentView(R.layout.emergency_contact_list_new);

        FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
        mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);
        mButtonAdd = (ImageView) findViewById(R.id.activity_nav_right_button);
        mButtonShareOnServer = (Button) findViewById(R.id.setting_button_server_share);
        mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
        mLinearContactContainer = (LinearLayout) findViewById(R.id.emerg_contact_linaer_container);
        FontsUtils.updateFonts(
                findViewById(R.id.emerg_contact_linaer_container),
                FontsUtils.getHelverticaNeue(this));
        mTextViewUsername = (TextView) findViewById(R.id.emerg_contact_user_name);
        // The name view is hidden here, although its text is still filled from the "userNamePref"
        // preference below.
        mTextViewUsername.setVisibility(View.GONE);
        mTextviewuserlocation = (TextView) findViewById(R.id.emerg_contact_user_lcoation);
        mTextviewAddress = (TextView) findViewById(R.id.emerg_contact_user_lcoation_address);

        mAddView = (FrameLayout) findViewById(R.id.layout_add_view);
        mAddContactBigButton = (TextView) findViewById(R.id.emergecy_contact_list_add_button_big_in_center);

        mTextViewUsername.setText(Utility.getSharedPrefStringData(mContext, "userNamePref"));
        mTextviewNav.setText(getResources().getString(R.string.header_emergency_contacts));
        mButtonAdd.setBackgroundResource(R.drawable.plus_icon);
        mButtonAdd.setOnClickListener(this);
        mButtonHome.setOnClickListener(this);
        mAddContactBigButton.setOnClickListener(this);
        mButtonShareOnServer.setOnClickListener(this);
        // The inflater is kept for rowView, which onResume calls once per contact.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts an asynchronous lookup that writes the address text into mTextviewAddress.
        getLocationName();
        ContactDBAdapter db = new ContactDBAdapter(mContext);
        db.openReadable();
        mCursor = db.fetchAll();
        // The container is cleared first; otherwise each resume would append another full set of
        // rows.
        mLinearContactContainer.removeAllViews();
        if (mCursor.moveToFirst()) {
            mContacts = mCursor.getCount();
            mButtonShareOnServer.setVisibility(View.VISIBLE);
            int count = 1;
            // With exactly three contacts the plus button is hidden; with any other count it is
            // shown, so with two contacts it is visible and the add screen later receives count 2.
            if (mContacts == 3) {
                mButtonAdd.setVisibility(View.INVISIBLE);
            } else {
                mButtonAdd.setVisibility(View.VISIBLE);
            }
            // Inside this branch the cursor has at least one row, so the count is at least 1 and
            // the large add view is set to GONE.
            if (mContacts == 0) {
                mAddView.setVisibility(View.VISIBLE);
            } else {
                mAddView.setVisibility(View.GONE);
            }
            // Each row gets a running number after the label, so the second row reads the label
            // followed by " 2", with its relation below and its contactId used as the view id.
            do {
                String contactId = mCursor.getString(mCursor
                        .getColumnIndexOrThrow("contactId"));
                String relation = mCursor.getString(mCursor
                        .getColumnIndexOrThrow("relation"));
                View view = rowView(getResources().getString(
                        R.string.label_emerg_contact) + " " + count, relation,
                        contactId);
                mLinearContactContainer.addView(view);
                count++;
            } while (mCursor.moveToNext());
        } else {
            // Empty table: the large add view is shown and the share and plus buttons are hidden,
            // so adding goes through mAddContactBigButton, which forwards its click to mButtonAdd.
            mContacts = 0;
            mAddView.setVisibility(View.VISIBLE);
            mButtonShareOnServer.setVisibility(View.GONE);
            mButtonAdd.setVisibility(View.INVISIBLE);
            Toast.makeText(mContext,
                    getResources().getString(R.string.dialog_no_contacts_found),
                    Toast.LENGTH_LONG).show();
        }

        // The rows hold only strings copied out of the cursor, so the cursor and adapter can be
        // closed once the list is built.
        if (mCursor != null) {
            mCursor.close();
        }

        if (db != null) {
            db.close();
        }
        // A latitude or longitude of exactly 0 is treated as no fix, and the previous location
        // text is left unchanged.
        if (HomeActivity.sGetLocationUpdateInstance != null
                && HomeActivity.sGetLocationUpdateInstance.mLattitude != 0
                && HomeActivity.sGetLocationUpdateInstance.mLongitude != 0) {
            mTextviewuserlocation.setText(Utility.getConvertedLatitude(String
                    .valueOf(HomeActivity.sGetLocationUpdateInstance.mLattitude),
                    this, true)
                    + ", "
                    + Utility.getConvertedLongitude(String
                            .valueOf(HomeActivity.sGetLocationUpdateInstance.mLongitude),
                            this, true));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // When the "lockCheck" preference is true, adding is refused and a toast is shown instead.
        if (v == mButtonAdd) {
            boolean isLockCheck = Utility.getSharedPrefBooleanData(mContext,
                    "lockCheck");
            if (!isLockCheck) {
                intent = new Intent(mContext, EmergencyContactAddEdit.class);
                intent.putExtra("task", "Add");
                intent.putExtra("count", mContacts);
                startActivity(intent);

            } else {
                Toast.makeText(mContext,
                        getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
            }

        } else if (v == mButtonShareOnServer) {
            // Sharing goes ahead only when Utility.isNetworkAvailable reports a connection;
            // otherwise a dialog is shown and nothing is sent.
            if (Utility.isNetworkAvailable(mContext)) {
                JSONArray contactArray = getContactsFromDatabase();
                sendNotificationSMS(contactArray);
            } else {
                Utility.showdialog(getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.dialog_message_network_not_avail), mContext, false);
            }
        } else if (v == mButtonHome) {
        		Utility.launchHomeActivity(mContext);
        } else if (v == mAddContactBigButton) {
            // Reuses the plus button's path, so the lock check applies here too.
            mButtonAdd.performClick();
        } else {
            // contact rows carry the contact id as their view id
            intent = new Intent(mContext, EmergencyContactViewActivity.class);
            // rowView set this view id from the parsed contactId, and it is passed on under the
            // "count" key.
            intent.putExtra("count", v.getId());
            startActivity(intent);

        }
    }

    /**
     * Builds one JSON object per contact row, with relation, home, mob and work values that are
     * trimmed and stripped of spaces, so " 0555 12 34 " becomes "05551234". If a column is null,
     * trim throws and the exception is caught; the object keeps only the keys put before the
     * failure and is still appended.
     */
    private JSONArray getContactsFromDatabase() {
        JSONArray contactArray = new JSONArray();
        ContactDBAdapter db = new ContactDBAdapter(EmergencyContactsActivity.this);
        db.openReadable();
        Cursor cursor = db.fetchAll();
        if (cursor.moveToFirst()) {
            do {
                JSONObject contactObject = new JSONObject();
                try {
                    contactObject.put("relation", cursor.getString(cursor.getColumnIndexOrThrow("relation")).trim().replaceAll(" ", ""));
                    contactObject.put("home", cursor.getString(cursor.getColumnIndexOrThrow("contactHome")).trim().replaceAll(" ", ""));
                    contactObject.put("mob", cursor.getString(cursor.getColumnIndexOrThrow("contactMobile")).trim().replaceAll(" ", ""));
                    contactObject.put("work", cursor.getString(cursor.getColumnIndexOrThrow("contactOffice")).trim().replaceAll(" ", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contactArray.put(contactObject);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactArray;
    }

    /**
     * Joins the non-empty "mob" values with commas and skips empty ones without leaving gaps, so
     * mobiles "111", "" and "222" give "111,222". If no number remains, or the array is empty, an
     * error dialog is shown instead of sending.
     */
    private void sendNotificationSMS(JSONArray mobileNumbers) {
        try {
            progressDialog = ProgressDialog.show(mContext, "",
                    getResources().getString(R.string.dialog_msg_sending_message));
            progressDialog.show();
            StringBuilder numberStirng = new StringBuilder();
            if (mobileNumbers.length() > 0) {
                for (int count = 0; count < mobileNumbers.length(); count++) {
                    if (mobileNumbers.getJSONObject(count) != null && mobileNumbers.getJSONObject(count).get("mob") != null) {
                        // The first number is appended bare, and each later one is prefixed with a
                        // comma.
                        if (numberStirng.length() == 0) {
                            if (!mobileNumbers.getJSONObject(count).get("mob").equals("")) {
                                numberStirng.append(mobileNumbers.getJSONObject(count).get("mob"));
                            }
                        } else {
                            if (!mobileNumbers.getJSONObject(count).get("mob").equals("")) {
                                numberStirng.append(",").append(
                                        mobileNumbers.getJSONObject(count).get(
                                                "mob"));
                            }
                        }
                    }
                }

                if (numberStirng.toString().trim().length() > 0) {
                    sendSMS(numberStirng.toString(), getResources().getString(R.string.notify_message));
                } else {
                    Utility.showdialog(getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.dialog_no_contacts_mobile_found), mContext, true);
                }
            } else {
                Utility.showdialog(getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.dialog_no_contacts_mobile_found), mContext, true);
            }

            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Inflates a row, fills in its label and relation, and sets the row's id to the integer value
     * of the contact id, so that onClick can identify the row and pass the id on. A non-numeric id
     * makes parseInt throw a NumberFormatException. The two text view fields are reassigned on
     * every call and end up referring to the last row built.
     */
    private View rowView(String text, String relation, String id) {
        View rowView = mInflater.inflate(R.layout.hospital_list_row, null);
        FontsUtils.updateFonts(rowView.findViewById(R.id.linear_parent),
                FontsUtils.getHelverticaNeue(this));
        mTextviewEmergencyContact = (TextView) rowView
                .findViewById(R.id.hospital_textview_name);
        mTextviewRelation = (TextView) rowView
                .findViewById(R.id.hospital_textview_distance);
        mTextviewEmergencyContact.setText(text);
        mTextviewRelation.setText(relation);
        rowView.setId(Integer.parseInt(id));
        rowView.setOnClickListener(this);
        return rowView;
    }

    /**
     * location name for current location
     */
    private void getLocationName() {
        // An EmergencyServicesActivity instance is created only to construct its inner
        // GetLocationName task, which is given this context, false and the address view, then
        // started.
        EmergencyServicesActivity empService = new EmergencyServicesActivity();
        EmergencyServicesActivity.GetLocationName getLocationName = empService.new GetLocationName(
                mContext, false, mTextviewAddress);
        getLocationName.execute();
    }

    /**
     * Repeats the coordinate formatting from onResume whenever a location update broadcast
     * arrives.
     */
    BroadcastReceiver locationUpdateReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (HomeActivity.sGetLocationUpdateInstance != null
                    && HomeActivity.sGetLocationUpdateInstance.mLattitude != 0
                    && HomeActivity.sGetLocationUpdateInstance.mLongitude != 0) {
                mTextviewuserlocation.setText(Utility.getConvertedLatitude(String
                        .valueOf(HomeActivity.sGetLocationUpdateInstance.mLattitude),
                        mContext, true)
                        + ", "
                        + Utility.getConvertedLongitude(String
                                .valueOf(HomeActivity.sGetLocationUpdateInstance.mLongitude),
                                mContext, true));
            }
        }
    };

    @Override
    protected void onStart() {
        // Registered in onStart and unregistered in onStop, so coordinate updates reach the screen
        // only while it is started.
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
     * Splits the comma-joined numbers, trims each one and sends the same message to each number in
     * turn, using the same sent and delivered PendingIntents for every message.
     */
    private void sendSMS(String phoneNumber, String message) {
        String SENT = "com.example.emergency.sent";
        String DELIVERED = "com.example.emergency.delivered";

        // Both PendingIntents use request code 0 but different actions, so they are separate
        // broadcasts.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
                SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        SmsManager sms = SmsManager.getDefault();
        // An exception from any send stops the loop, so the remaining numbers get no message, and
        // it is only logged.
        try {
            String[] phoneNumbers = phoneNumber.split(",");
            if (phoneNumbers.length > 0) {
                for (int i = 0; i < phoneNumbers.length; i++) {
                    // The message is rebuilt from its default-charset bytes as a UTF-8 string
                    // before sending.
                    sms.sendTextMessage(phoneNumbers[i].trim(), null, new String(
                            message.getBytes(), "UTF-8"), sentPI, deliveredPI);
                }

            } else {
                sms.sendTextMessage(phoneNumber, null, new String(message
                        .getBytes(), "UTF-8"), sentPI, deliveredPI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The dismiss is wrapped in its own try so that any error while closing the dialog is
            // ignored.
            progressDialog.dismiss();
        } catch (Exception e) {
        }

    }
}
