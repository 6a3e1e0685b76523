/*
 * Screen for choosing which callers or senders the silent feature applies to, using five toggles
 * backed by shared preferences. silentCase records the active group: 1 for the favourite-contacts
 * toggle, 2 for the phone-book call and SMS pair, 3 for the any-contact call and SMS pair, and 0
 * for none. silentCasePhone and silentCaseSMS record which of a pair's two toggles is on, and
 * groups 2 and 3 share them. Turning a toggle on turns off the toggles of the other groups, and
 * turning off the last one in a group resets silentCase to 0; onCreate restores the toggles from
 * these values.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class SilentFeatureActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	protected Context mContext;
	protected ImageView mHomeButton, mRightButton;
	protected TextView mTextviewNav, mTextviewSilentNote;
	private boolean mIsToggle;
	private LinearLayout mLinearFavContact;
	private ToggleButton mToggelFavContact;
	private ToggleButton mToggelPhoneBookCallContact;
	private ToggleButton mToggelPhoneBookSMSContact;
	private ToggleButton mToggelPhoneAnyContact;
	private ToggleButton mToggelSMSAnyContact;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.silent_feature);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));
		mTextviewSilentNote = (TextView) findViewById(R.id.txtvw_label_silent_note);
		mHomeButton = (ImageView) findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView) findViewById(R.id.activity_nav_textview);
		mLinearFavContact = (LinearLayout) findViewById(R.id.silent_feature_linear_selected_contact);

		mToggelFavContact = (ToggleButton) findViewById(R.id.silent_feature_selected_contact_toggel_button);
		mToggelPhoneBookCallContact = (ToggleButton) findViewById(R.id.silent_feature_all_contact_phone_toggel_button);
		mToggelPhoneBookSMSContact = (ToggleButton) findViewById(R.id.silent_feature_all_contact_sms_toggel_button);
		mToggelPhoneAnyContact = (ToggleButton) findViewById(R.id.silent_feature_any_contact_phone_toggel_button);
		mToggelSMSAnyContact = (ToggleButton) findViewById(R.id.silent_feature_any_contact_sms_toggel_button);

		mTextviewNav.setText(getResources().getString(
				R.string.header_silent_mode));
		mHomeButton.setOnClickListener(this);
		mLinearFavContact.setOnClickListener(this);
		mRightButton.setVisibility(View.INVISIBLE);
		// Listeners are attached before the toggles are restored below, so each restoring
		// setChecked(true) runs onCheckedChanged and writes the same preference values back.
		mToggelFavContact.setOnCheckedChangeListener(this);
		mToggelPhoneBookCallContact.setOnCheckedChangeListener(this);
		mToggelPhoneBookSMSContact.setOnCheckedChangeListener(this);
		mToggelPhoneAnyContact.setOnCheckedChangeListener(this);
		mToggelSMSAnyContact.setOnCheckedChangeListener(this);
		// A value of 0 or any unknown value falls to default and leaves every toggle off.
		switch (Utility.getSharedPrefIntData(mContext,
				"silentCase")) {
		case 1:
			mToggelFavContact.setChecked(true);
			break;
		case 2:
			if (Utility
					.getSharedPrefIntData(
							mContext,
							"silentCasePhone") == 1) {
				mToggelPhoneBookCallContact.setChecked(true);
			}
			if (Utility
					.getSharedPrefIntData(
							mContext,
							"silentCaseSMS") == 1) {
				mToggelPhoneBookSMSContact.setChecked(true);
			}
			break;
		case 3:
			if (Utility
					.getSharedPrefIntData(
							mContext,
							"silentCasePhone") == 1) {
				mToggelPhoneAnyContact.setChecked(true);
			}
			if (Utility
					.getSharedPrefIntData(
							mContext,
							"silentCaseSMS") == 1) {
				mToggelSMSAnyContact.setChecked(true);
			}
			break;
		default:
			break;
		}
		setspan();
	}// end of onCreate

	/**
	 * Bolds two fixed character ranges of the note text, so these offsets must be updated whenever
	 * the wording of that string changes.
	 */
	public void setspan() {
		Spannable spannble = new SpannableString(
				mTextviewSilentNote.getText());
		spannble.setSpan(new StyleSpan(Typeface.BOLD), 51, 53,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannble.setSpan(new StyleSpan(Typeface.BOLD), 56, 61,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextviewSilentNote.setText(spannble, TextView.BufferType.SPANNABLE);
		// LinkMovementMethod makes any link spans in the note clickable.
		mTextviewSilentNote.setMovementMethod(LinkMovementMethod.getInstance());
		mTextviewSilentNote.dispatchWindowFocusChanged(true);
	}

	@Override
	public void onClick(View v) {
		if (v == mHomeButton) {
			Utility.launchHomeActivity(mContext);
		} else if (v == mLinearFavContact) {
			// Tapping the favourite-contacts row opens FavoriteListActivity.
			startActivity(new Intent(mContext, FavoriteListActivity.class));
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mToggelFavContact) {
			if (isChecked) {
				// Unchecking the other toggles first fires their own callbacks, which may reset
				// silentCase to 0; writing 1 afterwards keeps that reset from overwriting the new
				// value.
				mToggelPhoneBookCallContact.setChecked(false);
				mToggelPhoneBookSMSContact.setChecked(false);
				mToggelPhoneAnyContact.setChecked(false);
				mToggelSMSAnyContact.setChecked(false);
				Utility.setSharedPrefIntData(mContext,
						"silentCase", 1);
			} else {
				// Cleared only while it still says 1, so a value written by another group is left
				// alone.
				if (Utility
						.getSharedPrefIntData(
								mContext,
								"silentCase") == 1) {
					Utility.setSharedPrefIntData(mContext,
							"silentCase", 0);
				}
			}
		} else if (buttonView == mToggelPhoneBookCallContact) {
			if (isChecked) {
				// Only the other groups' toggles are unchecked, and this group's SMS toggle keeps
				// its state, so call and SMS can both be on under case 2. Turning this on while
				// the any-contact call toggle was on (case 3, phone 1, SMS 0) first makes that
				// toggle's callback set phone to 0 and case to 0, then case 2 and phone 1 are
				// written.
				mToggelFavContact.setChecked(false);
				mToggelPhoneAnyContact.setChecked(false);
				mToggelSMSAnyContact.setChecked(false);
				Utility.setSharedPrefIntData(mContext,
						"silentCase", 2);
				Utility.setSharedPrefIntData(mContext,
						"silentCasePhone", 1);
			} else {
				// The flag drops first, and silentCase returns to 0 only if this group holds it
				// and its SMS partner is also off; with case 2 and SMS 1 it stays 2.
				Utility.setSharedPrefIntData(mContext,
						"silentCasePhone", 0);
				if (Utility
						.getSharedPrefIntData(
								mContext,
								"silentCase") == 2
						&& Utility
								.getSharedPrefIntData(
										mContext,
										"silentCaseSMS") == 0) {
					Utility.setSharedPrefIntData(mContext,
							"silentCase", 0);
				}
			}
		} else if (buttonView == mToggelPhoneBookSMSContact) {
			// Mirrors the phone-book call toggle above, with the roles of silentCasePhone and
			// silentCaseSMS swapped.
			if (isChecked) {
				mToggelFavContact.setChecked(false);
				mToggelPhoneAnyContact.setChecked(false);
				mToggelSMSAnyContact.setChecked(false);
				Utility.setSharedPrefIntData(mContext,
						"silentCase", 2);
				Utility.setSharedPrefIntData(mContext,
						"silentCaseSMS", 1);
			} else {
				Utility.setSharedPrefIntData(mContext,
						"silentCaseSMS", 0);
				if (Utility
						.getSharedPrefIntData(
								mContext,
								"silentCase") == 2
						&& Utility
								.getSharedPrefIntData(
										mContext,
										"silentCasePhone") == 0) {
					Utility.setSharedPrefIntData(mContext,
							"silentCase", 0);
				}
			}
		} else if (buttonView == mToggelPhoneAnyContact) {
			// Same pattern for group 3: the favourite and phone-book toggles are cleared before
			// case 3 and the phone flag are written.
			if (isChecked) {
				mToggelFavContact.setChecked(false);
				mToggelPhoneBookCallContact.setChecked(false);
				mToggelPhoneBookSMSContact.setChecked(false);
				Utility.setSharedPrefIntData(mContext,
						"silentCase", 3);
				Utility.setSharedPrefIntData(mContext,
						"silentCasePhone", 1);
			} else {
				Utility.setSharedPrefIntData(mContext,
						"silentCasePhone", 0);
				// Case 3 is reset to 0 only when the SMS flag is also 0.
				if (Utility
						.getSharedPrefIntData(
								mContext,
								"silentCase") == 3
						&& Utility
								.getSharedPrefIntData(
										mContext,
										"silentCaseSMS") == 0) {
					Utility.setSharedPrefIntData(mContext,
							"silentCase", 0);
				}
			}
		} else if (buttonView == mToggelSMSAnyContact) {
			// Mirrors the any-contact call toggle, using the SMS flag.
			if (isChecked) {
				mToggelFavContact.setChecked(false);
				mToggelPhoneBookCallContact.setChecked(false);
				mToggelPhoneBookSMSContact.setChecked(false);
				Utility.setSharedPrefIntData(mContext,
						"silentCase", 3);
				Utility.setSharedPrefIntData(mContext,
						"silentCaseSMS", 1);
			} else {
				Utility.setSharedPrefIntData(mContext,
						"silentCaseSMS", 0);
				// Case 3 is reset to 0 only when the phone flag is also 0.
				if (Utility
						.getSharedPrefIntData(
								mContext,
								"silentCase") == 3
						&& Utility
								.getSharedPrefIntData(
										mContext,
										"silentCasePhone") == 0) {
					Utility.setSharedPrefIntData(mContext,
							"silentCase", 0);
				}
			}
		}

	}
}// end of class
