/*
 * Shows the stored favourite contacts in a list, adds new ones from the phone's contact picker,
 * deletes them in edit mode and switches a call flag and an SMS flag for each one. Every change
 * opens a FavouriteContactsDBAdaper, runs one operation and closes it, then updateContactList
 * rereads the table into dataList, which the adapter built in onCreate draws row by row. On start,
 * updateContactList(true) first rebuilds each stored contact's rows from the phone contacts
 * provider, keeping its flags. The field cursor and db stay open between reloads and are closed on
 * the next reload or in onDestroy.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.FavouriteContactsDBAdaper;
import dz.condor.emergency.databean.FavContactDataBean;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;
import dz.condor.emergency.view.adapters.CustomBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends Activity implements OnClickListener
{
    protected Context mContext;
    private Cursor cursor;
    /**
     * Request code passed to startActivityForResult by doLaunchContactPicker and matched again in
     * onActivityResult.
     */
    private final int CONTACT_PICKER_RESULT = 1444;
    private FavouriteContactsDBAdaper db;
    private ProgressDialog progressDialog;
    /**
     * Only updateContactList fills this list, always clearing and refilling it in place; getView
     * and ClickListner index into it by row position.
     */
    private List<FavContactDataBean> dataList = new ArrayList<FavContactDataBean>();
    protected ImageView mHomeButton;
    protected ImageView mRightButton;
    protected TextView mTextviewNav;
    Button mButtonAdd, mButtonEdit;
    protected CustomBaseAdapter mAdapter = null;
    private ListView mListViewContact;
    /**
     * When true, getView shows each row's delete button; the edit button flips it.
     */
    private boolean mEdit = false;

    public List<FavContactDataBean> getDataList()
    {
        return dataList;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (cursor != null)
        {
            cursor.close();
        }
        if (db != null)
        {
            db.close();
        }
    }

    /**
     * Adds the contact.
     * 
     * @param contactId
     *            the contact id
     * @param displayName
     *            the display name
     * @param phoneNumber
     *            the phone number
     * @param call
     *            the call
     * @param sms
     *            the sms
     * @param mUpdate
     *            whether to refresh the list afterwards
     */
    private void addContact(String contactId, String displayName, String phoneNumber, int call, int sms, boolean mUpdate)
    {
        // A local adapter shadows the field db, so this write leaves the field's open cursor
        // alone. When mUpdate is false the list is not reloaded, which lets getContactData insert
        // several rows and reload only once at the end.
        FavouriteContactsDBAdaper db = new FavouriteContactsDBAdaper(mContext);
        db.open();
        db.create(contactId, displayName, sms, call, phoneNumber);
        db.close();
        if (mUpdate)
            updateContactList(false);
    }

    /**
     * Delete contact.
     * 
     * @param mId
     *            the contact id
     * @param mUpdate
     *            whether to refresh the list afterwards
     */
    private void deleteContact(String mId, boolean mUpdate)
    {
        // Removes the stored entries for this id through a short-lived adapter; the list reloads
        // only when mUpdate is true.
        FavouriteContactsDBAdaper db = new FavouriteContactsDBAdaper(mContext);
        db.open();
        db.deleteContact(mId);
        db.close();
        if (mUpdate)
            updateContactList(false);
    }

    /**
     * Update record.
     * 
     * @param mField
     *            the column name
     * @param mId
     *            the contact id
     * @param mValue
     *            the new value
     */
    private void updateRecord(String mField, String mId, String mValue)
    {
        // Always reloads afterwards, so dataList holds the stored value the next time a toggle is
        // read.
        FavouriteContactsDBAdaper db = new FavouriteContactsDBAdaper(mContext);
        db.open();
        db.updateRecord(mField, mId, mValue);
        db.close();
        updateContactList(false);
    }

    /**
     * Update contact list.
     * 
     * @param isCallerId
     *            whether to first refresh the stored entries from the phone contacts
     */
    private void updateContactList(boolean isCallerId)
    {
        // Sync pass: the ids and flags of all stored rows are collected and the cursor is closed
        // before any getContactData call. getContactData deletes and inserts rows in the same
        // table, so this iteration must not still be running.
        if (isCallerId)
        {
            db = new FavouriteContactsDBAdaper(mContext);
            db.open();
            Cursor mCursor = db.getContactsGroupByContactId();
            dataList.clear();
            if (mCursor.moveToFirst())
            {
                do
                {
                    FavContactDataBean mBean = new FavContactDataBean();
                    mBean.setId(mCursor.getString(mCursor.getColumnIndexOrThrow("contactId")));
                    mBean.setIsCallActivated(mCursor.getInt(mCursor.getColumnIndexOrThrow("call")));
                    mBean.setIsSMSActivated(mCursor.getInt(mCursor.getColumnIndexOrThrow("sms")));
                    dataList.add(mBean);
                }
                while (mCursor.moveToNext());
            }
            mCursor.close();
            db.close();
            // Example: a stored row for contact 12 with call 1 and sms 0 leads to
            // getContactData("12", 1, 0), which deletes contact 12's rows and adds one row per
            // phone number found, each with call 1 and sms 0.
            for (int i = 0; i < dataList.size(); i++)
            {
                getContactData(dataList.get(i).getId(), dataList.get(i).getIsCallActivated(), dataList.get(i).getIsSMSActivated());
            }
        }
        // The previous reload's cursor and connection are closed before the fields are replaced.
        if (cursor != null)
        {
            cursor.close();
        }
        if (db != null)
        {
            db.close();
        }
        db = new FavouriteContactsDBAdaper(mContext);
        db.open();
        // Kept in the field and closed on the next reload or in onDestroy.
        cursor = db.getContactsGroupByContactId();
        // Cleared again because the sync pass filled it with beans that have no name; only this
        // pass sets the name.
        dataList.clear();
        if (cursor.moveToFirst())
        {
            do
            {
                FavContactDataBean mBean = new FavContactDataBean();
                mBean.setId(cursor.getString(cursor.getColumnIndexOrThrow("contactId")));
                mBean.setIsCallActivated(cursor.getInt(cursor.getColumnIndexOrThrow("call")));
                mBean.setIsSMSActivated(cursor.getInt(cursor.getColumnIndexOrThrow("sms")));
                mBean.setName(cursor.getString(cursor.getColumnIndexOrThrow("contactFirstName")));
                dataList.add(mBean);
            }
            while (cursor.moveToNext());
            // mAdapter is still null on the first call from onCreate's runnable, because the
            // adapter is built after that call. The list is then drawn by setAdapter instead.
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
                mListViewContact.setVisibility(View.VISIBLE);
            }
        }
        else
        {// no contact
            // An empty table hides the list. It becomes visible again only on a later reload that
            // finds rows once mAdapter exists.
            mListViewContact.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fav_contactlist);
        FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(FavoriteListActivity.this));
        mHomeButton = (ImageView) findViewById(R.id.activity_nav_back_button);
        mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
        mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
        mListViewContact = (ListView) findViewById(R.id.fav_list_contacts);
        mButtonAdd = (Button) findViewById(R.id.fav_button_add);
        mButtonEdit = (Button) findViewById(R.id.fav_button_edit);
        mTextviewNav.setText(getResources().getString(R.string.header_app_name));
        mHomeButton.setOnClickListener(this);
        mRightButton.setVisibility(View.INVISIBLE);
        mButtonAdd.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        // ProgressDialog.show already displays the dialog; it is dismissed at the end of the
        // posted runnable once the adapter is set.
        progressDialog = ProgressDialog.show(mContext, getResources().getString(R.string.app_name), getResources().getString(R.string.dialog_please_wiat));
        if (mContext != null)
        {
            progressDialog.show();
        }

        // The Handler is created on the main thread, so the runnable runs there after onCreate
        // returns. The layout and the progress dialog get their turn before the contact sync
        // starts.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Must run before the adapter is created so that dataList is filled when the list
                // first asks for its rows.
                FavoriteListActivity.this.updateContactList(true);
                ClickListner listner = new ClickListner();
                mAdapter = new CustomBaseAdapter(mContext, dataList)
                {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent)
                    {
                        // view, holderContacts and mInflater are inherited adapter fields. A
                        // recycled row keeps its holder in the view tag, so views are looked up
                        // only when a row is first inflated.
                        view = convertView;
                        if (view == null)
                        {
                            view = mInflater.inflate(R.layout.fav_contact_list_row, null, false);
                            FontsUtils.updateFonts(view.findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(mContext));
                            holderContacts = new ViewHolderFacContacts();
                            holderContacts.name = (TextView) view.findViewById(R.id.fav_textview_row_name);
                            holderContacts.delete = (Button) view.findViewById(R.id.fav_button_row_delete);
                            holderContacts.phone = (ImageView) view.findViewById(R.id.fav_toggel_button_phone_row);
                            holderContacts.sms = (ImageView) view.findViewById(R.id.fav_toggel_button_sms_row);
                            view.setTag(holderContacts);
                        }
                        else
                        {
                            holderContacts = (ViewHolderFacContacts) view.getTag();
                        }
                        holderContacts.name.setText(dataList.get(position).getName());
                        // The delete button carries the contact id as an Integer, which its
                        // listener turns back into a String. The stored id must be a decimal
                        // number, or parseInt throws here.
                        holderContacts.delete.setTag(Integer.parseInt(dataList.get(position).getId()));
                        if (mEdit)
                        {
                            holderContacts.delete.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            holderContacts.delete.setVisibility(View.INVISIBLE);
                        }
                        holderContacts.delete.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                deleteContact(String.valueOf(v.getTag()), true);
                            }
                        });
                        // view ids 1 and 2 tell ClickListner which toggle was tapped
                        holderContacts.phone.setId(1);
                        holderContacts.sms.setId(2);
                        // Both toggles carry the row position, which ClickListner uses to find the
                        // bean in dataList.
                        holderContacts.phone.setTag(position);
                        holderContacts.sms.setTag(position);
                        holderContacts.sms.setOnClickListener(listner);
                        holderContacts.phone.setOnClickListener(listner);
                        // A flag of 1 draws the switch on; any other value draws it off.
                        if (dataList.get(position).getIsSMSActivated() == 1)
                        {
                            holderContacts.sms.setFocusable(false);
                            holderContacts.sms.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_on));
                        }
                        else
                        {
                            holderContacts.sms.setFocusable(false);
                            holderContacts.sms.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_off));
                        }
                        if (dataList.get(position).getIsCallActivated() == 1)
                        {
                            holderContacts.phone.setFocusable(false);
                            holderContacts.phone.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_on));
                        }
                        else
                        {
                            holderContacts.phone.setFocusable(false);
                            holderContacts.phone.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_off));
                        }
                        // Each row view gets the contact id as its view id, parsed the same way as
                        // the delete tag.
                        view.setId(Integer.parseInt(dataList.get(position).getId()));
                        return view;
                    }
                };
                mListViewContact.setAdapter(mAdapter);
                if (mContext != null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Handles the navigation back button, the add button and the edit button; row toggles and
        // delete buttons have their own listeners.
        if (v == mHomeButton)
        {
            Utility.launchHomeActivity(mContext);
        }
        else if (v == mButtonAdd)
        {
            // Opens the system contact picker; the chosen contact arrives in onActivityResult.
            doLaunchContactPicker(new View(mContext));
        }
        else if (v == mButtonEdit)
        {
            if (mEdit)
            {
                mEdit = false;
                // Leaving edit mode: the label returns to edit and the delete buttons will be
                // hidden.
                mButtonEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.alert_btn));
                mButtonEdit.setText(getResources().getString(R.string.label_edit));
            }
            else
            {
                mButtonEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.alert_btn));
                mButtonEdit.setText(getResources().getString(R.string.label_done));
                mEdit = true;
            }
            // Setting the same adapter again makes the list rebuild its rows, so getView reads the
            // new mEdit and shows or hides the delete buttons. With no rows there is nothing to
            // redraw.
            if (mAdapter != null)
            {
                if (dataList.size() > 0)
                    mListViewContact.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Do launch contact picker.
     * 
     * @param view
     *            the view
     */
    public void doLaunchContactPicker(View view)
    {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case CONTACT_PICKER_RESULT:
                    setContactValue(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the contact value.
     * 
     * @param data
     *            the new contact value
     */
    private void setContactValue(Intent data)
    {
        Cursor phones = null;
        try
        {
            // The picked contact URI ends in the contact id, which selects that contact's phone
            // rows.
            Uri result = data.getData();
            String id = result.getLastPathSegment();
            phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? "
                    + " ", new String[]
            {
                id
            }, null);
            // Display name column of the phone rows, stored as the favourite's name.
            int phoneIdx = phones.getColumnIndex(Phone.DISPLAY_NAME);
            if (phones.moveToFirst())
            {
                do
                {
                    String name = phones.getString(phoneIdx);
                    String contactId = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                    // stripSeparators drops formatting characters such as spaces and dashes,
                    // keeping digits and dial characters.
                    String phoneNumber = PhoneNumberUtils.stripSeparators(phones.getString(phones.getColumnIndexOrThrow(Phone.NUMBER)));
                    // Each phone number becomes its own row with both flags off, and the list
                    // reloads after each insert. A contact with two numbers adds two rows and
                    // reloads twice.
                    addContact(contactId, name, phoneNumber, 0, 0, true);
                }
                while (phones.moveToNext());
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the pick shows this toast. A contact with no phone rows
            // adds nothing and shows no toast, because moveToFirst is false.
            Toast.makeText(getBaseContext(), "There is no phone number for that contact", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        finally
        {
            if (phones != null)
                phones.close();
        }
    }

    /**
     * Gets the contact data.
     * 
     * @param id
     *            the id
     * @param isCallActivated
     *            the is call activated
     * @param isSMSActivated
     *            the is sms activated
     */
    private void getContactData(String id, int isCallActivated, int isSMSActivated)
    {
        // Replaces a stored contact's rows with its current phone numbers, carrying over the given
        // flags.
        Cursor cursor = null;
        try
        {
            // Getting all phone numbers of contact
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? "
                    + " ", new String[]
            {
                id
            }, null);
            int phoneIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            // The old rows are deleted only when at least one phone row is found, so a contact
            // with no phone numbers in the provider keeps its stored rows.
            if (cursor.moveToFirst())
            {
                deleteContact(id, false); // remove the old rows before re-adding them, without refreshing the list
                do
                {
                    String name = cursor.getString(phoneIdx);
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                    String phoneNumber = PhoneNumberUtils.stripSeparators(cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER)));
                    addContact(contactId, name, phoneNumber, isCallActivated, isSMSActivated, false);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            // Failures are only printed, so the sync loop in updateContactList goes on with the
            // next contact.
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Toggles the call (view id 1) or SMS (view id 2) flag of the tapped row.
     */
    private class ClickListner implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // View id 1 is the call toggle and 2 the SMS toggle, as set in getView. The current
            // flag is read from dataList and flipped: anything but 1 is stored as "1", and 1 is
            // stored as "0". The drawable changes at once, then updateRecord reloads the list.
            if (v.getId() == 1)
            {
                if (dataList.get((Integer) v.getTag()).getIsCallActivated() != 1)
                {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_on));
                    updateRecord("call", dataList.get((Integer) v.getTag()).getId(), "1");
                }
                else
                {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_off));
                    updateRecord("call", dataList.get((Integer) v.getTag()).getId(), "0");
                }
            }
            if (v.getId() == 2)
            {
                if (dataList.get((Integer) v.getTag()).getIsSMSActivated() != 1)
                {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_on));
                    updateRecord("sms", dataList.get((Integer) v.getTag()).getId(), "1");
                }
                else
                {
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_switch_off));
                    updateRecord("sms", dataList.get((Integer) v.getTag()).getId(), "0");
                }
            }
        }
    }
}
