// Stand-in for the Facebook connector's SessionEvents: hands the login outcome to the registered auth listeners.
package com.social.share.facebook;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	private static final List<AuthListener> sAuthListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		sAuthListeners.add(listener);
	}

	/** Each listener hears one login outcome, so a closed screen's listener is not called again. */
	static void onLoginSuccess() {
		List<AuthListener> listeners = new ArrayList<AuthListener>(sAuthListeners);
		sAuthListeners.clear();
		for (AuthListener listener : listeners) {
			listener.onAuthSucceed();
		}
	}
}
