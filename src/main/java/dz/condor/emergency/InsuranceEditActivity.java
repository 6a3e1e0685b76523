/*
 * Lets the user edit the five insurance values kept in shared preferences. onCreate copies each
 * stored string into its field, and onClick either returns home, clears all five keys, or writes
 * the trimmed field values back. The same keys are read by InsuranceViewActivity and
 * MedicalHistoryActivity. Both reload them in onResume, so they show the new values once this
 * screen finishes.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsuranceEditActivity extends Activity implements View.OnClickListener{
	
	protected Context mContext;
	protected ImageView mHomeButton;
	protected ImageView mRightButton;
	protected TextView mTextviewNav;
	private EditText mEditTextCompany;
	private EditText mEdittextCompanyNumber;
	private EditText mEdittextPolicy;
	private EditText mEdittextTPA;
	private EditText mEdittextTPANumber;
	Button mButtonDelete, mButtonSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_insurance_edit);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
		// Views are looked up after setContentView, because findViewById searches the layout that
		// call inflated.
		mHomeButton = (ImageView)findViewById(R.id.activity_nav_back_button);
		mRightButton = (ImageView)findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView)findViewById(R.id.activity_nav_textview);
		mEditTextCompany = (EditText)findViewById(R.id.insurance_edittext_company_value);
		mButtonDelete = (Button)findViewById(R.id.insurance_button_delete);
		mButtonSave = (Button)findViewById(R.id.insurance_button_save);
		mEdittextPolicy = (EditText)findViewById(R.id.insurance_edittext_number_value);
		mEdittextTPA = (EditText)findViewById(R.id.insurance_edittext_tpa_value);
		mEdittextTPANumber = (EditText)findViewById(R.id.insurance_edittext_tpa_contact_value);
		mEdittextCompanyNumber = (EditText)findViewById(R.id.insurance_edittext_company_contact_value);
		mTextviewNav.setText(getResources().getString(R.string.header_medical_insurance))	;
		mHomeButton.setOnClickListener(this);
		mButtonDelete.setOnClickListener(this);
		mButtonSave.setOnClickListener(this);
		// The right navigation button is hidden because onClick has no branch for it on this
		// screen.
		mRightButton.setVisibility(View.INVISIBLE);
		
		// Fields start from the stored values, so saving without changes writes back the same
		// text, only trimmed and re-cased.
		mEditTextCompany.setText(Utility.getSharedPrefStringData(mContext, "Insurancecompany"));
		mEdittextCompanyNumber.setText(Utility.getSharedPrefStringData(mContext, "InsurancecompanyNumber"));
		mEdittextPolicy.setText(Utility.getSharedPrefStringData(mContext, "Insurancepolicy"));
		mEdittextTPANumber.setText(Utility.getSharedPrefStringData(mContext, "InsuranceTPANumber"));
		mEdittextTPA.setText(Utility.getSharedPrefStringData(mContext, "InsuranceTPA"));
		
		
	}
	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing the view against the stored fields by reference.
		if(v==mHomeButton)
		{
			Utility.launchHomeActivity(mContext);
		}
		else if(v==mButtonDelete)
		{
			// Delete writes empty strings instead of removing keys. MedicalHistoryActivity treats
			// a length of 0 as no value and shows its 'none' label.
			Utility.setSharedPreStringData(mContext, "InsuranceTPA", "");
			Utility.setSharedPreStringData(mContext, "InsuranceTPANumber", "");
			Utility.setSharedPreStringData(mContext, "InsurancecompanyNumber", "");
			try{
				Utility.setSharedPreStringData(mContext, "Insurancecompany", "");
			}catch(Exception e)
			{
				
			}
			Utility.setSharedPreStringData(mContext, "Insurancepolicy", "");
			// The screen closes after clearing. When it was opened from InsuranceViewActivity,
			// that screen's onResume then shows the empty values.
			finish();
			
		}
		else if(v==mButtonSave)
		{
			// TPA name, TPA number and company number are stored as typed, only trimmed.
			Utility.setSharedPreStringData(mContext, "InsuranceTPA", mEdittextTPA.getText().toString().trim());
			Utility.setSharedPreStringData(mContext, "InsuranceTPANumber", mEdittextTPANumber.getText().toString().trim());
			Utility.setSharedPreStringData(mContext, "InsurancecompanyNumber", mEdittextCompanyNumber.getText().toString().trim());
			
			// store the company name with its first letter capitalised; fall back to the plain text on failure
			try
			{
				// Example: " acme " is trimmed to "acme" and stored as "Acme". The first character
				// is matched literally. An empty field (charAt throws) ends in the catch below.
				Utility.setSharedPreStringData(mContext, "Insurancecompany", mEditTextCompany.getText().toString().trim().replaceFirst(Pattern.quote(String.valueOf(mEditTextCompany.getText().toString().trim().charAt(0))), Matcher.quoteReplacement(String.valueOf(mEditTextCompany.getText().toString().trim().charAt(0)).toUpperCase())));
			}catch(Exception e)
			{
				// An empty company field ends here, so the key is set to the empty string.
				Utility.setSharedPreStringData(mContext, "Insurancecompany", mEditTextCompany.getText().toString().trim());
			}
			// The policy number is stored upper-cased, so " ab12 " is saved as "AB12".
			// MedicalHistoryActivity shows this key as its insurance summary.
			Utility.setSharedPreStringData(mContext, "Insurancepolicy", mEdittextPolicy.getText().toString().trim().toUpperCase());
			// Confirms the save before closing, so the user gets feedback even though the screen
			// disappears.
			Toast.makeText(mContext, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
			finish();
			
		}
		
	}

}
