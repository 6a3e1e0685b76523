/*
 * Shows the five stored insurance values as read-only text and lets the user call either stored
 * contact number. onCreate binds views and click handlers once. onResume reloads every value each
 * time the screen becomes visible, so changes saved in InsuranceEditActivity appear on return. The
 * right navigation button opens that editor only while the lockCheck preference is false;
 * otherwise it shows a toast.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

public class InsuranceViewActivity extends Activity implements View.OnClickListener{
	
	protected Context mContext;
	protected ImageView mHomeButton;
	protected ImageView mRightButton;
	protected TextView mTextviewNav;
	protected TextView mTextviewCompany;
	protected TextView mTextviewPolicyValue;
	protected TextView mTextviewTPAValue;
	protected TextView mTextviewTPAContact;
	protected TextView mTextviewCompanyContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.insurance_view);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
		mHomeButton = (ImageView)findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView)findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView)findViewById(R.id.activity_nav_textview);
		mTextviewCompany = (TextView)findViewById(R.id.insurance_textview_company_value);
		mTextviewPolicyValue = (TextView)findViewById(R.id.insurance_textview_policy_number_value);
		mTextviewTPAValue = (TextView)findViewById(R.id.insurance_textview_tpa_value);
		mTextviewTPAContact = (TextView)findViewById(R.id.insurance_textview_tpa_contact_value);
		mTextviewCompanyContact = (TextView)findViewById(R.id.insurance_textview_company_contact_value);
		mTextviewNav.setText(getResources().getString(R.string.header_medical_insurance))	;
		mHomeButton.setOnClickListener(this);
		// Unlike the editor, this screen keeps the right button visible and uses it to open the
		// editor.
		mRightButton.setOnClickListener(this);
		// The two contact numbers are clickable so that tapping one places a call.
		mTextviewTPAContact.setOnClickListener(this);
		mTextviewCompanyContact.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Values are read here rather than in onCreate, because onCreate does not run again when
		// the user comes back from the editor.
		mTextviewCompany.setText(Utility.getSharedPrefStringData(mContext, "Insurancecompany"));
		mTextviewCompanyContact.setText(Utility.getSharedPrefStringData(mContext, "InsurancecompanyNumber"));
		mTextviewPolicyValue.setText(Utility.getSharedPrefStringData(mContext, "Insurancepolicy"));
		mTextviewTPAContact.setText(Utility.getSharedPrefStringData(mContext, "InsuranceTPANumber"));
		mTextviewTPAValue.setText(Utility.getSharedPrefStringData(mContext, "InsuranceTPA"));
	}

	@Override
	public void onClick(View v) {
		if(v==mHomeButton)
		{
			Utility.launchHomeActivity(mContext);
		}
		else if(v==mRightButton)
		{
			// When lockCheck is true, editing is refused and only the lock-screen message is
			// shown.
			if(!Utility.getSharedPrefBooleanData(mContext, "lockCheck"))
			{
				Intent intent = new Intent(mContext, InsuranceEditActivity.class);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==mTextviewCompanyContact)
		{
			// The number dialled is the trimmed text currently shown, so an empty stored number
			// passes an empty string to Utility.makeCall.
			Utility.makeCall(mContext, mTextviewCompanyContact.getText().toString().trim());
		}
		else if(v==mTextviewTPAContact)
		{
			Utility.makeCall(mContext, mTextviewTPAContact.getText().toString().trim());
		}
	}

}
