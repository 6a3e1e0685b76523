// Stand-in for the Facebook connector: no network; login() always succeeds and the session is kept in preferences.
package com.social.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FacebookConnector {

	private static final String PREFS_NAME = "facebook-session";
	private static final String KEY_VALID = "valid";

	private final Session mSession;
	private volatile String mPostedMessage;

	public FacebookConnector(String appId, Activity activity, Context context,
			String[] permissions) {
		mSession = new Session(context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE));
	}

	public Session getFacebook() {
		return mSession;
	}

	public void login() {
		mSession.mPrefs.edit().putBoolean(KEY_VALID, true).commit();
		SessionEvents.onLoginSuccess();
	}

	/** Keeps the text instead of posting it. */
	public void postMessageOnWall(String message) {
		mPostedMessage = message;
	}

	public static class Session {

		private final SharedPreferences mPrefs;

		private Session(SharedPreferences prefs) {
			mPrefs = prefs;
		}

		public boolean isSessionValid() {
			return mPrefs.getBoolean(KEY_VALID, false);
		}

		/** login() finishes at once, so no login screen result comes back. */
		public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		}
	}
}
