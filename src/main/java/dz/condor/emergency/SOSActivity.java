/*
 * Shows the SOS screen, which has a back-to-home button and a send button. Pressing send reads
 * every stored contact through ContactDBAdapter and joins their contactMobile values with commas,
 * only to check that at least one is non-blank. If one is, it opens SOSCustomDialog, which reads
 * the contacts again and does the sending; otherwise it shows the no-mobile-found dialog.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dz.condor.emergency.database.ContactDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class SOSActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private ImageView mButtonHome, mButtonEdit;
	private TextView mTextviewNav;
	Button mButtonSendSOS;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.sos_copy);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));

		mButtonHome = (ImageView) findViewById(R.id.activity_nav_back_button);
		mButtonEdit = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mButtonSendSOS = (Button) findViewById(R.id.sos_button_send_sos);
		mTextviewNav.setText(getResources().getString(R.string.label_sos));
		// The right nav button is hidden and gets no listener, so onClick only sees the home and
		// send buttons.
		mButtonEdit.setVisibility(View.INVISIBLE);

		mButtonHome.setOnClickListener(this);
		mButtonSendSOS.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonHome) {
			Utility.launchHomeActivity(mContext);
		} else if (v == mButtonSendSOS) {
			StringBuilder mobileNumbers = new StringBuilder();
			ContactDBAdapter db = new ContactDBAdapter(mContext);
			db.openReadable();
			Cursor contactsCursor = db.fetchAll();
			if (contactsCursor.moveToFirst()) {
				do {
					// A comma is added only once the builder holds non-blank text, so blank
					// numbers before the first real one leave no leading comma; for rows "",
					// "555", "777" the result is "555,777".
					if (mobileNumbers.toString().trim().length() > 0) {
						mobileNumbers
								.append(",")
								.append(contactsCursor
										.getString(contactsCursor
												.getColumnIndexOrThrow("contactMobile")));
					} else {
						mobileNumbers
								.append(contactsCursor
										.getString(contactsCursor
												.getColumnIndexOrThrow("contactMobile")));
					}
				} while (contactsCursor.moveToNext());
				// The joined string is only tested, not passed on, and an empty cursor and a
				// cursor of blank numbers both end in the same dialog.
				if (mobileNumbers.toString().trim().length() > 0) {
					startActivity(new Intent(mContext, SOSCustomDialog.class));
				} else {
					Utility.showdialog(
							getResources().getString(R.string.dialog_title),
							getResources().getString(
									R.string.dialog_no_contacts_mobile_found),
							mContext, true);
				}
			} else {
				Utility.showdialog(getResources()
						.getString(R.string.dialog_title),
						getResources().getString(
								R.string.dialog_no_contacts_mobile_found),
						mContext, true);
			}
			// Cursor and adapter are closed after both branches, since every path above falls
			// through to here.
			contactsCursor.close();
			db.close();
		}

	}
}
