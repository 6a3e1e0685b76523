/*
 * Main menu screen: each of the seven entries has a button and its surrounding row layout, both
 * wired to the same onClick, which opens the matching screen. On create it applies the window flag
 * preference and the locale stored under "localePos", and starts location updates through a
 * GetLocationUpdate instance kept in a static field. onDestroy stops those updates, and onResume
 * applies the locale again. The "lockCheck" preference marks a launch from the lock screen:
 * settings are then refused with a toast, and leaving with Back re-enables the keyguard.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dz.condor.emergency.recievers.ScreenOnOffReciever;
import dz.condor.emergency.utils.FontsUtils;
import dz.condor.emergency.utils.GetLocationUpdate;
import dz.condor.emergency.utils.Utility;

public class HomeActivity extends Activity implements OnClickListener
{
    private Button mButtonHospitals, mButtonEmergencyServices, mButtonEmergencyContacts, mButtonSilentMode, mButtonSettings, mButtonMedicalHistory, mButtonSOS;
    
    private LinearLayout mHospitals, mEmergencyServices, mEmergencyContacts, mSilentMode, mSettings, mMedicalHistory, mSOS;
    
    ImageView mHomeButton, mRightButton;
    
    private Context mContext;
    
    private TextView mTextViewNavbar;
    
    /**
     * Public and static, so other classes can reach the same location helper. It is assigned in
     * onCreate and is null until this activity has been created.
     */
    public static GetLocationUpdate sGetLocationUpdateInstance;
    
    /**
     * 
     * This method calls at time of creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        Utility.setWindowFlagPref(mContext);
        // Set before setContentView, so the layout is inflated after the locale change.
        Utility.setLocale(mContext, Utility.getSharedPrefIntData(mContext, "localePos"));
        setContentView(R.layout.home_new);
        FontsUtils.updateFonts(findViewById(R.id.linear_parent), FontsUtils.getHelverticaNeue(HomeActivity.this));
        mTextViewNavbar = (TextView) findViewById(R.id.activity_nav_textview);
        mButtonHospitals = (Button) findViewById(R.id.home_button_hospitals);
        mButtonEmergencyServices = (Button) findViewById(R.id.home_button_emerg_services);
        mButtonEmergencyContacts = (Button) findViewById(R.id.home_button_emerg_contacts);
        mButtonSilentMode = (Button) findViewById(R.id.home_button_silent_mode);
        mButtonSettings = (Button) findViewById(R.id.home_button_setting);
        mButtonMedicalHistory = (Button) findViewById(R.id.home_button_medical_history);
        mButtonSOS = (Button) findViewById(R.id.home_button_sos);
        mHomeButton = (ImageView) findViewById(R.id.activity_nav_back_button);
        mRightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
        mHospitals = (LinearLayout) findViewById(R.id.home_linear_hospitals);
        mEmergencyServices = (LinearLayout) findViewById(R.id.home_linear_emerg_services);
        mEmergencyContacts = (LinearLayout) findViewById(R.id.home_linear_emerg_contacts);
        mSilentMode = (LinearLayout) findViewById(R.id.home_linear_silent_mode);
        mSettings = (LinearLayout) findViewById(R.id.home_linear_setting);
        mMedicalHistory = (LinearLayout) findViewById(R.id.home_linear_medical_history);
        mSOS = (LinearLayout) findViewById(R.id.home_linear_sos);
        // No back or right navigation buttons on this top-level screen.
        mHomeButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mTextViewNavbar.setText(getResources().getString(R.string.label_app_name));
        mHospitals.setOnClickListener(this);        
        mEmergencyServices.setOnClickListener(this);
        mEmergencyContacts.setOnClickListener(this);
        mSilentMode.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mMedicalHistory.setOnClickListener(this);
        mSOS.setOnClickListener(this);
        mButtonHospitals.setOnClickListener(this);        
        mButtonEmergencyServices.setOnClickListener(this);
        mButtonEmergencyContacts.setOnClickListener(this);
        mButtonSilentMode.setOnClickListener(this);
        mButtonSettings.setOnClickListener(this);
        mButtonMedicalHistory.setOnClickListener(this);
        mButtonSOS.setOnClickListener(this);
        
        //Get location update handler
        sGetLocationUpdateInstance   = GetLocationUpdate.getLocationUpdateInstance(this);
        // Updates keep running until onDestroy calls stopLocationListner.
        sGetLocationUpdateInstance.startLocationListner();
    }

    /**
     * 
     * This method calls at the time of button click
     */
    @Override
    public void onClick(View v)
    {
        // Both the button and its row layout lead to the same screen, so a tap anywhere on the
        // entry works.
        if (v == mButtonEmergencyContacts || v == mEmergencyContacts)
        {
            startActivity(new Intent(mContext, EmergencyContactsActivity.class));
        }
        else if (v == mButtonEmergencyServices || v == mEmergencyServices)
        {
            startActivity(new Intent(mContext, EmergencyServicesActivity.class));
        }
        else if (v == mButtonHospitals || v == mHospitals)
        {
            // The hospitals screen opens only with a network connection; otherwise a dialog
            // explains that none is available.
            if (Utility.isNetworkAvailable(mContext))
            {
                startActivity(new Intent(mContext, HospitalActivity.class));
            }
            else
            {
                Utility.showdialog(getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message_network_not_avail), mContext, false);
            }
        }
        else if (v == mButtonMedicalHistory || v == mMedicalHistory)
        {
            startActivity(new Intent(mContext, MedicalHistoryActivity.class));
        }
        else if (v == mButtonSettings || v == mSettings)
        {
            // When "lockCheck" is true, settings are blocked and only a toast is shown.
            boolean mCheckFromLock = Utility.getSharedPrefBooleanData(mContext, "lockCheck");
            if (!mCheckFromLock)
            {
                startActivity(new Intent(mContext, SettingActivity.class));
            }
            else
            {
                Toast.makeText(mContext, getResources().getString(R.string.label_from_lock_screen), Toast.LENGTH_SHORT).show();
            }
        }
        else if (v == mButtonSilentMode || v == mSilentMode)
        {
            startActivity(new Intent(mContext, SilentFeatureActivity.class));
        }
        else if (v == mButtonSOS || v == mSOS)
        {
            startActivity(new Intent(mContext, SOSActivity.class));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //Stop location updates
        sGetLocationUpdateInstance.stopLocationListner();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applying the locale again here means a locale saved while another screen was on top
        // takes effect on return.
        Utility.setLocale(mContext, Utility.getSharedPrefIntData(mContext, "localePos"));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // When opened from the lock screen, leaving with Back restores the keyguard after the
        // default back handling has run.
        boolean mCheckFromLock = Utility.getSharedPrefBooleanData(mContext, "lockCheck");
        if (mCheckFromLock)
        {
            ScreenOnOffReciever.reenableKeyguard();
        }
    }
}
