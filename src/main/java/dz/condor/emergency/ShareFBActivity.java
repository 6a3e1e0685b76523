/*
 * Posts a fixed string resource to the user's Facebook wall through FacebookConnector and then
 * closes. onCreate builds the connector and calls postMessage. With a valid session the post runs
 * at once on a background thread; otherwise an auth listener is registered and login is started,
 * and the login activity's result is fed back through onActivityResult. Success and failure toasts
 * are posted to mFacebookHandler so they run on the main thread.
 */
package dz.condor.emergency;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.social.share.facebook.FacebookConnector;
import com.social.share.facebook.SessionEvents;

import dz.condor.emergency.utils.FontsUtils;

public class ShareFBActivity extends Activity {

	public static boolean sLoginFB = true;
	public static boolean sPostFB = true;
	private FacebookConnector facebookConnector;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the posting thread run on the UI thread.
	 */
	private final Handler mFacebookHandler = new Handler();

	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(ShareFBActivity.this.getBaseContext(),
					"Message sucessfully posted on your wall !",
					Toast.LENGTH_LONG).show();
		}
	};

	final Runnable mUpdateFailedFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(ShareFBActivity.this.getBaseContext(),
					"Post to wall failed !", Toast.LENGTH_LONG).show();
		}
	};

	// ===================================Overriding
	// Methods===============================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and orientation are requested before super.onCreate and setContentView,
		// since requestWindowFeature must come before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_panel);
		FontsUtils.updateFonts(findViewById(R.id.linear_parent),
				FontsUtils.getHelverticaNeue(this));
		final ImageView back = (ImageView) findViewById(R.id.activity_nav_back_button);
		final TextView headerText = (TextView) findViewById(R.id.activity_nav_textview);
		final ImageView rightButton = (ImageView) findViewById(R.id.activity_nav_right_button);
		headerText.setText("Share");
		rightButton.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareFBActivity.this.finish();
			}
		});
		// Any exception from building the connector or from postMessage is logged and closes the
		// screen.
		try {
			facebookConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID", this,
					getApplicationContext(), new String[] { "publish_actions" });
			try {
				postMessage();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to the connector's Facebook object so it can complete the
		// login started by postMessage.
		facebookConnector.getFacebook().authorizeCallback(requestCode,
				resultCode, data);
	}

	// ====================================Facebook Posting
	// Methods======================
	private String getFacebookMsg() {

		return getResources().getString(R.string.fb_post_msg);
	}

	public void postMessage() {

		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThreadFromDialog();

		} else {
			// The listener posts after a successful login or shows the login-failed toast; both
			// paths close the activity.
			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					postMessageInThreadFromDialog();
					// finish is called without waiting for the posting thread, which keeps
					// running.
					finish();
				}

				@Override
				public void onAuthFail(String error) {
					Toast.makeText(
							ShareFBActivity.this.getBaseContext(),
							getResources().getString(
									R.string.login_failed_msg),
							Toast.LENGTH_LONG).show();
					finish();
				}
			};
			SessionEvents.addAuthListener(listener);
			facebookConnector.login();
		}
	}

	/**
	 * Function to post Message to Default Facebook Wall
	 * 
	 * 
	 */
	public void postMessageInThreadFromDialog() {
		Thread t = new Thread() {

			public void run() {
				try {

					facebookConnector
							.postMessageOnWall(ShareFBActivity.this
									.getFacebookMsg());
					// A wall post that returns without throwing counts as success; any exception
					// shows the failure toast instead and leaves the activity open.
					mFacebookHandler
							.post(mUpdateFacebookNotification);
					ShareFBActivity.this.finish();

				} catch (Exception e) {
					mFacebookHandler
							.post(mUpdateFailedFacebookNotification);
				}
			}
		};
		t.start();
	}
}
