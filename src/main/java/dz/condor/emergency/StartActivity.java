package dz.condor.emergency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dz.condor.emergency.utils.Utility;

/**
 * Launcher: opens the EULA until it is accepted, then the settings until the first save,
 * then the home screen.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> next;
		if (!Utility.getSharedPrefBooleanData(this, "eulaAcceptDecline")) {
			next = EULA_Activity.class;
		} else if (Utility.getSharedPrefIntData(this, "appInstallPref") == 0) {
			next = SettingActivity.class;
		} else {
			next = HomeActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
