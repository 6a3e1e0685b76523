/*
 * Lists the contacts returned by fetchMobileContacts as rows showing their relation, lets the user
 * drop rows, and sends the SOS text by SMS to the numbers that remain. onCreate fills
 * mobileNumbers so that slot N holds the number of row N, and each row's delete button carries N
 * as its view id and the row as its tag. A delete clears that slot to "" and removes the row. On
 * send, the non-empty slots are joined with commas, the stored SOS message plus an optional
 * location line is built, and sendSMS sends one text per number before the screen closes.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class SOSCustomDialog extends Activity implements View.OnClickListener {
	private Context mContext;
	private Button mButtonCancel, mButtonSend;
	private TextView mTextviewRelation;
	private LinearLayout mLinearContactContainer;
	private int mContacts = 0;
	private ProgressDialog progressDialog;
	LayoutInflater mInflater;
	/**
	 * The slot index equals the row position used in onCreate and the delete button's id, so the
	 * three must stay in step.
	 */
	private String[] mobileNumbers;
	private Cursor mCursor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.sos_custom_dialog_copy);

		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));
		mLinearContactContainer = (LinearLayout) findViewById(R.id.sos_dialog_linear_contact_list);
		mButtonCancel = (Button) findViewById(R.id.sos_dialog_button_cancel);
		mButtonSend = (Button) findViewById(R.id.sos_dialog_button_send_sos);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mButtonCancel.setOnClickListener(this);
		mButtonSend.setOnClickListener(this);

		ContactDBAdapter db = new ContactDBAdapter(mContext);
		db.open();

		mobileNumbers = new String[4];

		mCursor = db.fetchMobileContacts();
		// Cleared before filling so that only rows from this cursor appear.
		mLinearContactContainer.removeAllViews();
		if (mCursor.moveToFirst()) {
			// pos advances by one per cursor row and is used directly as the slot index and the
			// delete button id.
			int pos = 0;
			do {
				mobileNumbers[pos] = mCursor.getString(mCursor
						.getColumnIndexOrThrow("contactMobile"));
				mLinearContactContainer.addView(rowView(
						mCursor.getString(mCursor
								.getColumnIndexOrThrow("relation")),
						String.valueOf(pos)));
				pos = pos + 1;
			} while (mCursor.moveToNext());
		} else {
			Toast.makeText(mContext,
					getResources().getString(R.string.dialog_no_contacts_found),
					Toast.LENGTH_LONG).show();
		}
		mCursor.close();
		db.close();
	}

	private View rowView(String relation, String deleteButtonId) {
		View view = mInflater.inflate(R.layout.sos_dialog_row_copy,
				null);
		FontsUtils.updateFonts(view.findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));
		mTextviewRelation = (TextView) view
				.findViewById(R.id.sos_dialog_textview_relation);
		Button buttonDelete = (Button) view
				.findViewById(R.id.sos_dialog_button_delete);
		mTextviewRelation.setText(relation);
		// Tagging the button with its own row lets onClick remove the right row without searching.
		buttonDelete.setTag(view);
		buttonDelete.setOnClickListener(this);
		// The position string is parsed back to an int and replaces the layout id, so onClick can
		// read it as the mobileNumbers index; ids start at 0 and rise by one per row.
		buttonDelete.setId(Integer.parseInt(deleteButtonId));
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonCancel) {
			finish();
		} else if (v == mButtonSend) {
			// If show fails, progressDialog stays null; sendSMS and the no-number branch guard
			// their dismiss for that case.
			try {
				progressDialog = ProgressDialog.show(
						mContext,
						"",
						getResources().getString(
								R.string.dialog_msg_sending_message));
			} catch (Exception e) {
			}
			// Joins the non-null, non-empty slots with commas; for slots "555", "", "777", null
			// the result is "555,777", since a comma is added only once something has been
			// written.
			StringBuilder numberStirng = new StringBuilder();
			if (mobileNumbers.length > 0) {
				for (int count = 0; count < mobileNumbers.length; count++) {
					if (mobileNumbers[count] != null) {
						if (numberStirng.length() == 0) {
							if (!mobileNumbers[count].equals("")) {
								numberStirng.append(mobileNumbers[count]);
							}
						} else {
							if (!mobileNumbers[count].equals("")) {
								numberStirng.append(",").append(
										mobileNumbers[count]);
							}
						}
					}
				}
			} else {
				Utility.showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_mobile_found),
						mContext, true);
				return;
			}
			if (numberStirng.toString().trim().length() > 0) {
				// Stays empty unless the shared location instance exists and both coordinates are
				// non-zero, in which case it becomes the label followed by latitude and longitude
				// as converted by Utility.
				String geoLocation = "";
				if (HomeActivity.sGetLocationUpdateInstance != null
						&& HomeActivity.sGetLocationUpdateInstance.mLattitude != 0
						&& HomeActivity.sGetLocationUpdateInstance.mLongitude != 0) {
					geoLocation = new StringBuilder(getResources().getString(
							R.string.label_my_location)).append(" ")
							.append(Utility.getConvertedLatitude(String
									.valueOf(HomeActivity.sGetLocationUpdateInstance.mLattitude),
									mContext, false))
							.append(", ")
							.append(Utility.getConvertedLongitude(String
									.valueOf(HomeActivity.sGetLocationUpdateInstance.mLongitude),
									mContext, false)).toString();
				}
				// The message is the sosMessagePref text, a newline, then the location line, so
				// without a location it ends in a bare newline.
				sendSMS(numberStirng.toString(),
						new StringBuilder(Utility.getSharedPrefStringData(
								mContext,
								"sosMessagePref"))
								.append("\n").append(geoLocation).toString());
				// finish runs right after sendSMS returns, and sendSMS has already tried to
				// dismiss the progress dialog.
				finish();
			} else {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
				Utility.showdialog(
						getResources().getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_mobile_found),
						mContext, true);
			}
		} else {
			// Any other clicked view is a row's delete button, since only cancel, send and those
			// buttons have this listener.
			int id = v.getId();
			mLinearContactContainer.removeView((View) v.getTag());
			// Blanking instead of removing keeps the other slot indexes valid, and the join above
			// skips empty strings.
			mobileNumbers[id] = "";
		}
	}

	private void sendSMS(String phoneNumber, String message) {
		String SENT = "com.sample.emergency.sent";
		String DELIVERED = "com.sample.emergency.delivered";
		// Both PendingIntents are broadcasts with request code 0, one per action string, and the
		// same pair is reused for every recipient.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		SmsManager sms = SmsManager.getDefault();
		try {
			// Sends one message per comma-separated number, each trimmed. All sends share the same
			// sent and delivered intents. A failed send shows a toast, and the remaining numbers
			// are still sent.
			String[] numbers = phoneNumber.split(",");
			if (numbers.length > 0) {
				for (int i = 0; i < numbers.length; i++) {
					try {
						sms.sendTextMessage(numbers[i].trim(), null, new String(
								message.getBytes(), "UTF-8"), sentPI, deliveredPI);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, getResources().getString(
								R.string.toast_msg_sms_not_sent), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				sms.sendTextMessage(phoneNumber, null, new String(
						message.getBytes(), "UTF-8"), sentPI, deliveredPI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dismissal sits in its own try after the sends, so the dialog still closes if sending
		// threw, and a null dialog is ignored.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}
}
