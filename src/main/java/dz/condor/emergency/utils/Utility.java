/*
 * Keeps every preference in the one private file named by PREF_NAME, so StartActivity,
 * ScreenOnOffReciever and the screens share keys such as "lockCheck" through these typed getters
 * and setters. The other helpers are independent one-call wrappers over Android services, dialogs
 * and formatting.
 */
package dz.condor.emergency.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.WindowManager;

import dz.condor.emergency.HomeActivity;
import dz.condor.emergency.R;
import dz.condor.emergency.services.LockService;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: preferences, dialogs, calls, network, formatting.
 */
public class Utility {

	private static final String PREF_NAME = "EmergencyPref";

	/** Order of R.array.array_language: 0 English, 1 Arabic, 2 French. */
	private static final String[] LANGUAGES = { "en", "ar", "fr" };

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as 0, which StartActivity takes to mean the settings were never saved.
	 */
	public static int getSharedPrefIntData(Context context, String key) {
		return getPref(context).getInt(key, 0);
	}

	public static void setSharedPrefIntData(Context context, String key, int value) {
		// commit writes synchronously, so a read right after this call already sees the value.
		getPref(context).edit().putInt(key, value).commit();
	}

	/**
	 * A missing key reads as false, which StartActivity takes to mean the EULA is not yet
	 * accepted.
	 */
	public static boolean getSharedPrefBooleanData(Context context, String key) {
		return getPref(context).getBoolean(key, false);
	}

	public static void setSharedPrefBooleanData(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static String getSharedPrefStringData(Context context, String key) {
		return getPref(context).getString(key, "");
	}

	public static void setSharedPreStringData(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	/** While "lockCheck" is set, the activity shows over the lock screen. */
	public static void setWindowFlagPref(Context context) {
		// context must be an Activity. The flag is only ever added here, never cleared.
		if (getSharedPrefBooleanData(context, "lockCheck")) {
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	/** Applies the language at the given list position to the resources and the default locale. */
	public static void setLocale(Context context, int position) {
		// position must be 0 to 2; any other index throws.
		Locale locale = new Locale(LANGUAGES[position]);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		// Works on a copy, so the live configuration is replaced only through updateConfiguration.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		// An Activity's Resources can differ from the application's. Both are updated so strings
		// loaded through either use the new language, and the second call is skipped when they are
		// the same object.
		Resources appResources = context.getApplicationContext().getResources();
		if (appResources != resources) {
			appResources.updateConfiguration(config, appResources.getDisplayMetrics());
		}
	}

	/** Returns to the HomeActivity already in the stack, closing the screens above it. */
	public static void launchHomeActivity(Context context) {
		// With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity gets the intent in onNewIntent
		// instead of being recreated; if none is in the stack, a new one starts.
		context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/** Shows an OK dialog; with finish true, OK also finishes the calling activity. */
	public static void showdialog(String title, String message, final Context context, final boolean finish) {
		// Not cancelable, so back cannot skip the finish. With finish true, context must be an
		// Activity.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finish) {
							((Activity) context).finish();
						}
					}
				}).show();
	}

	public static ProgressDialog showProgressDialog(Activity activity) {
		// Indeterminate and not cancelable, so the caller must dismiss the returned dialog.
		return ProgressDialog.show(activity, activity.getResources().getString(R.string.dialog_title),
				activity.getResources().getString(R.string.dialog_please_wiat), true, false);
	}

	public static void makeCall(Context context, String number) {
		// ACTION_CALL dials at once rather than opening the dialer and needs the call permission.
		// The number goes into the URI as given, e.g. tel:0551234567.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which gives false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether LockService is running. */
	public static boolean isEmergAppServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the limit cuts none off.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (LockService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decimal latitude as degrees, minutes, seconds and hemisphere, e.g. 36°45'13.68" N; isLocalized
	 * takes the letters from the string resources (screen), else plain N/S (SMS).
	 */
	public static String getConvertedLatitude(String latitude, Context context, boolean isLocalized) {
		return toDegrees(latitude, isLocalized ? context.getResources().getString(R.string.label_north) : "N",
				isLocalized ? context.getResources().getString(R.string.label_south) : "S");
	}

	/** As getConvertedLatitude, with E/W. */
	public static String getConvertedLongitude(String longitude, Context context, boolean isLocalized) {
		return toDegrees(longitude, isLocalized ? context.getResources().getString(R.string.label_east) : "E",
				isLocalized ? context.getResources().getString(R.string.label_west) : "W");
	}

	private static String toDegrees(String decimal, String positive, String negative) {
		// Throws NumberFormatException for text that is not a number. Worked example for 36.7538:
		// 13231368 hundredths give 36 degrees, the remainder 271368 gives 45 minutes, and the
		// remainder 1368 gives 13.68 seconds.
		double value = Double.parseDouble(decimal);
		// Counted in hundredths of a second, so rounding never shows 60 seconds.
		long hundredths = Math.round(Math.abs(value) * 360000);
		// Locale.ENGLISH keeps ASCII digits and a dot separator whatever setLocale chose.
		// hundredths % 6000 equals the remainder within the minute, since 6000 divides 360000.
		return String.format(Locale.ENGLISH, "%d°%d'%.2f\" %s", hundredths / 360000, (hundredths % 360000) / 6000,
				(hundredths % 6000) / 100.0, value < 0 ? negative : positive);
	}

	/** e.g. 05 Mar 2024, month name in the current language. */
	public static String getDateInFormatFromMilisecond(long milliseconds) {
		// A new formatter is made per call because SimpleDateFormat is not safe to share across
		// threads. Locale.getDefault follows setLocale, and the default time zone applies.
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(milliseconds));
	}

	public static byte[] getBitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/** GET request; returns the response body, or null on any failure or a status other than 200. */
	public static String httpGetRequestToServer(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// getResponseCode sends the request. Any status but 200, even another 2xx, returns
			// null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Decoded as UTF-8 whatever charset the response declares.
			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[4096];
			int count;
			while ((count = reader.read(buffer)) != -1) {
				body.append(buffer, 0, count);
			}
			reader.close();
			return body.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early return and the catch.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
