/*
 * Shows the licence agreement in a dialog and records the user's answer in shared preferences
 * under "eulaAcceptDecline". Accepting also sets "silentCase" to 1 and opens SettingActivity;
 * declining only stores false. Any dismissal of the dialog finishes the activity.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import dz.condor.emergency.utils.Utility;

/**
 * This Activity is to fire eula dialog to the user
 *
 */

public class EULA_Activity extends Activity{

	
	@Override
	public void onAttachedToWindow() {
	    // Marks the window as a keyguard dialog type before the superclass attaches it.
	    this.getWindow().setType(
	    WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	    super.onAttachedToWindow();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setWindowFlagPref(this);
		AlertDialog alertDialog=EULA_Dialog();
		((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);
		// Finishing on dismiss also covers the accept path, which dismisses the dialog itself.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	/**
	 * method to create dialog
	 * @return AlertDialog
	 */
	private AlertDialog EULA_Dialog() {
		return new AlertDialog.Builder(EULA_Activity.this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(getResources().getString(R.string.label_eula))
				.setMessage(getResources().getString(R.string.eula_content))
				.setPositiveButton(getResources().getString(R.string.label_accept),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The dialog is dismissed first, before the preferences are
								// written and the next screen starts.
								dialog.dismiss();
								Utility.setSharedPrefBooleanData(
										EULA_Activity.this,
										"eulaAcceptDecline", true);
								startActivity(new Intent(EULA_Activity.this,
										SettingActivity.class));
								Utility.setSharedPrefIntData(EULA_Activity.this,
										"silentCase", 1);

								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.label_decline),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Utility.setSharedPrefBooleanData(
										EULA_Activity.this,
										"eulaAcceptDecline", false);
								finish();
							}
						}).show();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returns false for every key without calling super, so Activity's default key handling
	    // does not run for keys that reach the activity.
	    return false;
	}
}
