/*
 * Shows a summary of the user's medical profile and links each row to the screen that lists or
 * edits it. onCreate binds the views and, once, fills the name, profile picture, weight, age, date
 * of birth and nationality from shared preferences and the localized country table. onResume
 * refreshes the blood group, diabetic status, condition, allergies and insurance policy from
 * preferences, and counts the rows in the medication, doctor and vaccine tables. As a result,
 * values changed in child screens appear on return. onClick routes each row to its activity,
 * passing an int "key" extra where one activity serves two rows.
 */
package dz.condor.emergency;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import dz.condor.emergency.customview.RoundedImageViewWithBorder;
import dz.condor.emergency.database.CountryLocalizedList;
import dz.condor.emergency.database.DoctorDBAdapter;
import dz.condor.emergency.database.MedicationDBAdapter;
import dz.condor.emergency.database.VaccineDBAdapter;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.Utility;

import java.util.Calendar;

import org.kobjects.base64.Base64;

public class MedicalHistoryActivity extends Activity implements View.OnClickListener{
	private TextView mTextviewNav;
	private TextView mTextviewUserNameValue;
	private TextView mTextviewAgeValue;
	private TextView mTextviewDOBValue;
	private TextView mTextViewnationalityValue;
	private RoundedImageViewWithBorder mImageViewProfile;
	private TextView mTextviewBloodgrpValue;
	private TextView mTextviewDiabeticValue;
	private TextView mtextviewAllergiesValue;
	private TextView mTextviewMedicalConditionValue;
	private TextView mTextviewMedicalInsuranceValue;
	private TextView mTextviewMedicationValue;
	private TextView mTextviewDoctorValue;
	private TextView mTextviewVaccineValue;
	private Context mContext;
	private ImageView mButtonEdit;
	private ImageView mButtonHome;
	/**
	 * Rows of the summary that onCreate makes clickable. Each one opens its own screen from
	 * onClick.
	 */
	private LinearLayout mLinearAllergies, mLinearBloodgrp, mLinearDiabetic, mLinearDoctor,
					mLinearMedicalCondition, mLinearMedicalInsurance , mLinearMedication, mLinearVaccine;
	/**
	 * Background image that receives a filtered copy of the profile picture.
	 */
	private ImageView mBlurImage;
	private TextView mTextviewWeightValue;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;	
		Utility.setWindowFlagPref(mContext);
		setContentView(R.layout.medical_history);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(this));
		mImageViewProfile = (RoundedImageViewWithBorder)findViewById(R.id.view_user_profile_imageview1);
		mButtonHome = (ImageView)findViewById(R.id.activity_nav_back_button);
		mButtonEdit = (ImageView)findViewById(R.id.activity_nav_right_button);
		mTextviewNav = (TextView)findViewById(R.id.activity_nav_textview);
		mtextviewAllergiesValue = (TextView)findViewById(R.id.medical_history_textview_allergies_value);
		mTextviewBloodgrpValue = (TextView)findViewById(R.id.medical_history_textview_blood_grp_value);
		mTextviewDiabeticValue = (TextView)findViewById(R.id.medical_history_textview_diabitic_value);
		mTextviewDoctorValue = (TextView)findViewById(R.id.medical_history_textview_doctor_value);
		mTextviewMedicalConditionValue = (TextView)findViewById(R.id.medical_history_textview_medi_cond_value);
		mTextviewMedicalInsuranceValue = (TextView)findViewById(R.id.medical_history_textview_medi_insu_value);
		mTextviewMedicationValue = (TextView)findViewById(R.id.medical_history_textview_medication_value);
		mTextviewUserNameValue = (TextView)findViewById(R.id.medical_history_textview_user_name);
		mTextviewAgeValue = (TextView)findViewById(R.id.medical_history_textview_age_value);
		mTextviewDOBValue = (TextView)findViewById(R.id.medical_history_textview_dob_value);
		mTextViewnationalityValue = (TextView)findViewById(R.id.medical_history_textview_nationality_value);
		mLinearAllergies = (LinearLayout)findViewById(R.id.medical_history_linear_allergies);
		mLinearBloodgrp = (LinearLayout)findViewById(R.id.medical_history_linear_blood_grp);
		mLinearDiabetic = (LinearLayout)findViewById(R.id.medical_history_linear_diabitic);
		mLinearDoctor = (LinearLayout)findViewById(R.id.medical_history_linear_doctor);
		mLinearMedicalCondition = (LinearLayout)findViewById(R.id.medical_history_linear_medical_condition);
		mLinearMedicalInsurance = (LinearLayout)findViewById(R.id.medical_history_linear_medi_insurance);
		mLinearMedication = (LinearLayout)findViewById(R.id.medical_history_linear_medication);
		mLinearVaccine = (LinearLayout)findViewById(R.id.medical_history_linear_vaccine);
		mTextviewWeightValue = (TextView)findViewById(R.id.medical_history_textview_weight_value);
		mTextviewVaccineValue = (TextView)findViewById(R.id.medical_history_textview_vaccine_value);
		mTextviewNav.setText(getResources().getString(R.string.header_home_medical_history));
		mBlurImage = (ImageView)findViewById(R.id.image_bg);
		
		
		// The edit button is hidden because onClick has no branch for it here.
		mButtonEdit.setVisibility(View.INVISIBLE);
		mButtonHome.setOnClickListener(this);
		mLinearAllergies.setOnClickListener(this);
		mLinearBloodgrp.setOnClickListener(this);
		mLinearDiabetic.setOnClickListener(this);
		mLinearDoctor.setOnClickListener(this);
		mLinearMedicalCondition.setOnClickListener(this);
		mLinearMedicalInsurance.setOnClickListener(this);
		mLinearMedication.setOnClickListener(this);
		mLinearVaccine.setOnClickListener(this);
		mTextviewUserNameValue.setText(Utility.getSharedPrefStringData(mContext, "userNamePref"));
		// the stored profile picture is Base64; the background shows a filtered copy of it
		if(Utility.getSharedPrefStringData(mContext, "userImage").length()>0)
		{
		// The stored string is decoded from Base64 to bytes, and the whole byte array, from offset
		// 0 to its length, is decoded into a bitmap.
		mImageViewProfile.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage")), 0, Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage")).length));
		mBlurImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage")), 0, Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage")).length));
		// A fresh bitmap is decoded and passed to BitmapFilter.changeStyle with style constant 15.
		// Its result replaces the plain copy set on the background just above.
		Bitmap newBitmap = BitmapFilter.changeStyle(BitmapFactory.decodeByteArray(Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage")), 0, Base64.decode(Utility.getSharedPrefStringData(mContext, "userImage")).length), 15);	
		mBlurImage.setImageBitmap(newBitmap);
		}
	
		// Weight is shown only when one is stored, followed by its unit: "70" and "kg" give "70
		// kg".
		if(Utility.getSharedPrefStringData(mContext, "weightUnit").length()>0)
		{
			// The text is built as the weightUnit value, a space, then the weightUnitValue value.
			mTextviewWeightValue.setText(Utility.getSharedPrefStringData(mContext, "weightUnit")+" "+Utility.getSharedPrefStringData(mContext, "weightUnitValue"));
		}
		// dobPref holds the birth date as epoch milliseconds in a string. An empty or non-numeric
		// value makes Long.valueOf throw, the catch below swallows it, and the age text keeps its
		// layout default.
		try{
			Calendar birthDate=Calendar.getInstance();
       	    birthDate.setTimeInMillis(Long.valueOf(Utility.getSharedPrefStringData(mContext, "dobPref")));
        
			 Calendar today = Calendar.getInstance();
		 
				// Example: a birth year 34 years before this one, in a later month than today's,
				// gives 34 and is then reduced to 33. In the same month, only a later day of the
				// month lowers it.
				int age = today.get(Calendar.YEAR)- birthDate.get(Calendar.YEAR);
				// birthday not reached yet this year
				if(today.get(Calendar.MONTH)<birthDate.get(Calendar.MONTH)
						|| (today.get(Calendar.MONTH)==birthDate.get(Calendar.MONTH)
							&& today.get(Calendar.DAY_OF_MONTH)<birthDate.get(Calendar.DAY_OF_MONTH)))
				{
					age--;
				}
				
				mTextviewAgeValue.setText(String.valueOf(age));
		}catch(Exception e)
		{
			
		}
		// getCountry returns an empty string when the lookup fails, so the field is then blank.
		mTextViewnationalityValue.setText(getCountry(mContext));
	     try {
	    	// dobPref is parsed again here and formatted by Utility.getDateInFormatFromMilisecond.
	    	// Failures are only printed, leaving the date field unchanged.
	    	mTextviewDOBValue.setText(Utility.getDateInFormatFromMilisecond(Long.valueOf(Utility.getSharedPrefStringData(mContext, "dobPref"))));
				
 			} catch (NumberFormatException e) {
 				e.printStackTrace();
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Each stored text is shown when non-empty and otherwise replaced by a fallback label:
		// label_none here and for condition, allergies and insurance, and label_no for diabetic
		// status.
		if(Utility.getSharedPrefStringData(mContext, "bloodGroupPref").length()>0)
		{
			mTextviewBloodgrpValue.setText(Utility.getSharedPrefStringData(mContext, "bloodGroupPref"));
		}
		else
		{
			mTextviewBloodgrpValue.setText(getResources().getString(R.string.label_none));
		}
		
		if(Utility.getSharedPrefStringData(mContext, "diabeticPref").length()>0)
		{
			mTextviewDiabeticValue.setText(Utility.getSharedPrefStringData(mContext, "diabeticPref"));
		}
		else
		{
			mTextviewDiabeticValue.setText(getResources().getString(R.string.label_no));
		}
		
		if(Utility.getSharedPrefStringData(mContext, "medicalCondPref").length()>0)
		{
			mTextviewMedicalConditionValue.setText(Utility.getSharedPrefStringData(mContext, "medicalCondPref"));
		}
		else
		{
			mTextviewMedicalConditionValue.setText(getResources().getString(R.string.label_none));
		}
		
		if(Utility.getSharedPrefStringData(mContext, "allergiesPref").length()>0)
		{
			mtextviewAllergiesValue.setText(Utility.getSharedPrefStringData(mContext, "allergiesPref"));
		}
		else
		{
			mtextviewAllergiesValue.setText(getResources().getString(R.string.label_none));
		}
		
		// The insurance row shows the policy number that InsuranceEditActivity stores upper-cased,
		// not the company name.
		if(Utility.getSharedPrefStringData(mContext, "Insurancepolicy").length()>0)
		{
			mTextviewMedicalInsuranceValue.setText(Utility.getSharedPrefStringData(mContext, "Insurancepolicy"));
		}
		else
		{
			mTextviewMedicalInsuranceValue.setText(getResources().getString(R.string.label_none));
		}
		

		// Counts the rows that fetchAll returns and shows that count, or an empty text for zero
		// rows. The cursor is closed before its adapter, and both are closed before the next table
		// is opened.
		MedicationDBAdapter medicationDB = new MedicationDBAdapter(mContext);
		medicationDB.openReadable();
		Cursor c = medicationDB.fetchAll();
		if(c.getCount()>0)
		{
			mTextviewMedicationValue.setText(String.valueOf(c.getCount()));
		}
		else
		{
			mTextviewMedicationValue.setText("");
		}
		c.close();
		medicationDB.close();
		
		// Same counting pattern for the doctors table.
		DoctorDBAdapter doctorDB = new DoctorDBAdapter(mContext);
		doctorDB.openReadable();
		Cursor cdoctor = doctorDB.fetchAll();
		if(cdoctor.getCount()>0)
		{
			mTextviewDoctorValue.setText(String.valueOf(cdoctor.getCount()));
		}
		else
		{
			mTextviewDoctorValue.setText("");
		}
		cdoctor.close();
		doctorDB.close();
		
		// Same counting pattern for the vaccines table.
		VaccineDBAdapter vaccineDB = new VaccineDBAdapter(mContext);
		vaccineDB.openReadable();
		Cursor cVaccine = vaccineDB.fetchAll();
		if(cVaccine.getCount()>0)
		{
			mTextviewVaccineValue.setText(String.valueOf(cVaccine.getCount()));
		}
		else
		{
			mTextviewVaccineValue.setText("");
		}
		cVaccine.close();
		vaccineDB.close();

		
	}

	@Override
	public void onClick(View v) {
		if(v==mButtonHome)
		{
			Utility.launchHomeActivity(mContext);
		}
		else if(v==mLinearAllergies)
		{
			// MedicalHistoryViewActivity serves two rows: key 1 is sent for allergies and key 2
			// for medical condition.
			Intent intent = new Intent(mContext, MedicalHistoryViewActivity.class);
			intent.putExtra("key", 1);
			startActivity(intent);
		}
		else if(v==mLinearMedicalCondition)
		{
			Intent intent = new Intent(mContext, MedicalHistoryViewActivity.class);
			intent.putExtra("key", 2);
			startActivity(intent);
		}
		else if(v==mLinearBloodgrp)
		{
			// While lockCheck is true, blood group and diabetic status cannot be edited; a toast
			// is shown instead.
			if(!Utility.getSharedPrefBooleanData(mContext, "lockCheck"))
			{
				// MedicalHistorySpinnerDataActivity also serves two rows: key 1 is sent for blood
				// group and key 2 for diabetic status.
				Intent intent = new Intent(mContext, MedicalHistorySpinnerDataActivity.class);
				intent.putExtra("key", 1);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==mLinearDiabetic)
		{
			if(!Utility.getSharedPrefBooleanData(mContext, "lockCheck"))
			{
				Intent intent = new Intent(mContext, MedicalHistorySpinnerDataActivity.class);
				intent.putExtra("key", 2);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==mLinearDoctor)
		{
			Intent intent = new Intent(mContext, DoctorsActivity.class);
			startActivity(intent);
		}
		else if(v==mLinearMedicalInsurance)
		{
			Intent intent = new Intent(mContext, InsuranceViewActivity.class);
			intent.putExtra("key", 0);
			startActivity(intent);
		}
		else if(v==mLinearMedication)
		{
			Intent intent = new Intent(mContext, MedicationActivity.class);
			startActivity(intent);
		}
		else if(v==mLinearVaccine)
		{
			Intent intent = new Intent(mContext, VaccinesActivity.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Resolves the stored nationalityPref int into a localized country name by passing it as a
	 * string id to fetchAllLangForId and reading the first row. It returns an empty string when no
	 * row matches, or when any step throws, for example a locale with no matching column, since
	 * getColumnIndexOrThrow then throws and the exception is only printed.
	 */
	public static String getCountry(Context ctx) {
		    String ret = "";

		    try {
		        CountryLocalizedList db = new CountryLocalizedList(ctx);
		        db.open();
		        //get all language name for a country id
		        Cursor c = db.fetchAllLangForId(String.valueOf(Utility.getSharedPrefIntData(ctx, "nationalityPref")));
		        // With no matching row, ret stays empty.
		        if (c.moveToFirst()) {
		        	// the column is named after the locale; English when none is set
		        	if(Utility.getSharedPrefStringData(ctx, "locale").equals(""))
		        	{
		        		ret = c.getString(c.getColumnIndexOrThrow("en"));
		        	}
		        	else
		        	{
		            ret = c.getString(c.getColumnIndexOrThrow(Utility.getSharedPrefStringData(ctx, "locale")));
		        	}
		        }
		        c.close();
		        db.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return ret;
		}

}
