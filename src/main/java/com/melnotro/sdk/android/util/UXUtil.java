/*
 * Static helpers for Android UI work: sizing a dialog window to a share of the screen, building
 * progress and lock dialogs, showing toasts and alerts on the UI thread, and firing intents that
 * open URLs, apps, settings or the home screen. openFeedback and openHelp read their targets from
 * ConfigHandler.getConfig(), and isTestPayment scans the configured payins. writeToSD copies the
 * local database file to the app's external files folder. No state is kept between calls; each
 * method works only on the Activity or Context it is given.
 */
package com.melnotro.sdk.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.dorvenia.sdk.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UXUtil {

	private static final String TAG = "Dorvenia-SDK/"+UXUtil.class.getSimpleName();
	
	/**
	 * Selects which fraction table resizeDialogActiviy applies; a null size matches neither branch
	 * and leaves the full screen pixel sizes.
	 */
	public static enum DIALOG_SIZE { BIG, SMALL };

	/**
	 * Sets the window's layout width and height in pixels to a fraction of the current display,
	 * chosen by orientation and size; e.g. a 1080x1920 portrait screen with BIG gives width 972
	 * and height 1536 (0.9 and 0.8, truncated by the int cast).
	 */
	@SuppressWarnings("deprecation")
	public static void resizeDialogActiviy(Window window, Resources res,
			DIALOG_SIZE size) {
		int screen_height = res.getDisplayMetrics().heightPixels;
		int screen_width = res.getDisplayMetrics().widthPixels;
		switch (res.getConfiguration().orientation) {

		case Configuration.ORIENTATION_PORTRAIT:

			if (size == DIALOG_SIZE.BIG) {
				screen_height = (int) (screen_height * 0.8);
				screen_width = (int) (screen_width * 0.9);
			} else if (size == DIALOG_SIZE.SMALL) {
				screen_height = (int) (screen_height * 0.5);
				screen_width = (int) (screen_width * 0.9);
			}

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (size == DIALOG_SIZE.BIG) {
				screen_height = (int) (screen_height * 0.8);
				screen_width = (int) (screen_width * 0.85);
			} else if (size == DIALOG_SIZE.SMALL) {
				screen_height = (int) (screen_height * 0.7);
				screen_width = (int) (screen_width * 0.6);
			}
			break;
		// Orientations other than portrait or landscape use 0.9 of both sides for BIG and 0.5 of
		// both sides for SMALL.
		default:
			if (size == DIALOG_SIZE.BIG) {
				screen_height = (int) (screen_height * 0.9);
				screen_width = (int) (screen_width * 0.9);
			} else if (size == DIALOG_SIZE.SMALL) {
				screen_height = (int) (screen_height * 0.5);
				screen_width = (int) (screen_width * 0.5);
			}
			break;

		}
		// The changed params only reach the window through setAttributes, so that call must come
		// after both fields are set.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = screen_height;
		lp.width = screen_width;
		window.setAttributes(lp);
	}

	public static void openHomeScreen(Activity activity) {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task, so the result looks like
		// pressing Home.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	public static void openNetworkSetting(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * Returns null when the package is not installed; the NameNotFoundException is dropped without
	 * logging.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		Drawable icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			icon = pm.getApplicationIcon(packageName);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {

		}
		return icon;
	}

	/**
	 * Looks up ApplicationInfo with no flags and returns its label as a String, or null when the
	 * package is unknown.
	 */
	public static String getAppName(Context ctx, String packageName) {

		final PackageManager pm = ctx.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (String) (ai != null ? pm
				.getApplicationLabel(ai) : null);
	}

	/**
	 * Does nothing for a null activity; otherwise posts to the UI thread so callers on any thread
	 * can use it, and any exception from showing the toast is dropped.
	 */
	public static void showToast(final Activity activity, final String text) {
		if(activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	        	 try{
	        		 Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	        	 } catch (Exception e){
	        		 
	        	 }
	         }
	     });
		
	}

	/**
	 * Only configures the dialog; the caller must call show() and later dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Context context,
			String message, boolean isCancelable) {

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setMessage(message);
		return progressDialog;
	}

	/**
	 * Logs the message at error level, then shows it with an "Error: " prefix through alert, which
	 * ignores a null activity.
	 */
	public static void complain(Activity activity, String title, String message) {
		Log.e(TAG, "**** complain: " + message);
		UXUtil.alert(activity, title, "Error: " + message);
	}

	/**
	 * Posts to the UI thread because a dialog must be built and shown there; the OK button has no
	 * listener, so it only closes the dialog. Exceptions from creating or showing it are dropped.
	 */
	public static void alert(final Activity activity,
			final String title, final String message) {
		if(activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	        	 try{
	        		 AlertDialog.Builder bld = new AlertDialog.Builder(activity);
	        	 		bld.setTitle(title);
	        	 		bld.setMessage(message);
	     			bld.setNeutralButton("OK", null);
	     			Log.d(TAG, "Showing alert dialog: " + message);
	     			bld.create().show();
	        	 } catch (Exception e){
	        		 
	        	 }
	         }
	     });
		
		
		
	}

	/**
	 * The URL comes from the current config and is handed to openUrl, which shows a toast if no
	 * app can view it.
	 */
	public static void openFeedback(Activity activity) {
		UXUtil.openUrl(activity, ConfigHandler.getConfig().getApp().getUrls()
				.getFeedbackUrl());
	}

	public static void openHelp(Activity activity) {
		UXUtil.openUrl(activity, ConfigHandler.getConfig().getApp().getUrls()
				.getFaqUrl());
	}

	/**
	 * Starts the given activity class explicitly, inside the caller's current task.
	 */
	public static void openSettings(Activity context, Class clazz) {
		Intent intent = new Intent(context, clazz);
		context.startActivity(intent);
	}

	/**
	 * Copies dorvenia.db from the app's database folder to Dorvenia/dorvenia_bk.db under the app's
	 * external files folder. Each run replaces the earlier backup.
	 */
	public static void writeToSD(Context context) {
		try {
			// getExternalFilesDir returns null when external storage is not available, so the
			// backup is skipped then.
			File sd = context.getExternalFilesDir(null);
			if (sd == null) {
				return;
			}
			File dorvenia = new File(sd, "Dorvenia");
			// If the folder still does not exist, opening the backup stream below throws and the
			// outer catch logs it.
			if (!dorvenia.exists()) {
				dorvenia.mkdir();
			}
			// canWrite is checked on the external files folder itself, not on the new subfolder.
			if (sd.canWrite()) {
				String currentDBPath = Constants.DATABASE_NAME;
				String backupDBPath = "dorvenia_bk.db";
				File currentDB = new File(context.getDatabasePath(currentDBPath)
						.toString());
				File backupDB = new File(dorvenia, backupDBPath);

				// When no database file exists yet nothing is copied, yet the done message below
				// is still logged.
				if (currentDB.exists()) {
					@SuppressWarnings("resource")
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					@SuppressWarnings("resource")
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					// transferFrom copies up to src.size() bytes into the destination starting at
					// position 0.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
				Log.d(TAG, "Bacup of DB is done @ " + backupDB.toString());
			}
		} catch (Exception e) {
			Log.wtf(TAG, e);
		}
	}

	/**
	 * Returns true when any configured payin has this id and the funder "test"; ids are compared
	 * as pin.getPayinId().equals(id), so a null id gives false for each payin.
	 */
	public static boolean isTestPayment(String id) {
		List<Config.Payin> payins = ConfigHandler.getConfig().getApp().getPayins();
		for (Config.Payin pin : payins) {
			if (pin.getPayinId().equals(id) && pin.getFunder().equals("test")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the URL with ACTION_VIEW, so a store or download link goes to whatever app handles it;
	 * failure handling matches openUrl.
	 */
	public static void installApp(Activity activity, String url) {

		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					activity,
					"No application can handle this request, Please install a webbrowser",
					Toast.LENGTH_LONG).show();
			Log.wtf(TAG, e);
		}

	}

	/**
	 * Returns false only on NameNotFoundException; GET_ACTIVITIES also fills in the package's
	 * activity list, which is not used here.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {

		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static void openApp(Activity activity, String packageName) {
		// A null launch intent is turned into ActivityNotFoundException so both cases reach the
		// same toast-and-log path.
		try {
			PackageManager pack = activity.getPackageManager();
			Intent app = pack.getLaunchIntentForPackage(packageName);
			// Null when the app is not installed or has no launcher activity.
			if (app == null)
				throw new ActivityNotFoundException(packageName);
			activity.startActivity(app);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity,
					"Cannot open app, make sure you have installed",
					Toast.LENGTH_LONG).show();
			Log.wtf(TAG, e);
		}
	}

	public static void openUrl(Activity activity, String url) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					activity,
					"No application can handle this request, Please install a webbrowser",
					Toast.LENGTH_LONG).show();
			Log.wtf(TAG, e);
		}
	}

	/**
	 * Non-cancelable progress dialog whose message is read from a string resource; from Honeycomb
	 * (API 11) on it uses the Holo Light theme, before that the default one.
	 */
	@SuppressLint("InlinedApi")
	public static ProgressDialog getProgressDialog(Context context, int resId) {
		ProgressDialog progressDialog = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(context);
		} else {
			progressDialog = new ProgressDialog(context,
					ProgressDialog.THEME_HOLO_LIGHT);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getResources().getString(resId));
		return progressDialog;
	}

	/**
	 * Builds, but does not show, a two-button dialog. "Later" always runs genericHandler, which
	 * logs cancelEvent with params to AnalyticsHandler and dismisses; when actionListener is null
	 * the positive button does the same, so both buttons log the cancel event.
	 */
	@SuppressLint("InlinedApi")
	public static Dialog createLockDialog(final Activity activity,
			String message, String actionBtnTitle, DialogInterface.OnClickListener actionListener, final String cancelEvent, final Map<String, String> params) {

		DialogInterface.OnClickListener genericHandler = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsHandler.logEvent(cancelEvent, params);
				dialog.dismiss();
			}
		};
		if (actionListener == null) {
			actionListener = genericHandler;
		}

		AlertDialog.Builder bld;

		// The theme is applied by wrapping the activity in a ContextThemeWrapper: Holo Light
		// dialog from API 11, the classic dialog theme below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bld = new AlertDialog.Builder(new ContextThemeWrapper(activity,android.R.style.Theme_Holo_Light_Dialog));
		} else {
			bld = new AlertDialog.Builder(new ContextThemeWrapper(activity,
					android.R.style.Theme_Dialog));
		}
		bld.setTitle("Dorvenia");
		bld.setIcon(R.drawable.ic_app_icon);
		bld.setMessage(message);
		bld.setNegativeButton("Later", genericHandler);
		bld.setPositiveButton(actionBtnTitle, actionListener);
		// Back-key and outside dismissal are blocked, so the user must pick one of the two
		// buttons.
		bld.setCancelable(false);
		Log.d(TAG, "Showing alert dialog: " + message);

		return bld.create();
	}
	

	/**
	 * Formats two-digit hours and minutes of the time left after whole days, dropping days and
	 * seconds; e.g. 93784 s is 1 day and 26 total hours, so 2 h, and 1563 total minutes minus
	 * 26*60 gives 3 m, so "02h 03m".
	 */
	public static CharSequence getDisplayTime(long seconds) {
		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minute = TimeUnit.SECONDS.toMinutes(seconds)
				- (TimeUnit.SECONDS.toHours(seconds) * 60);
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hours) + "h " + df.format(minute) + "m";
	}

	/**
	 * Always two decimals with the default locale's symbols, e.g. 3.5 becomes "3.50";
	 * DecimalFormat rounds half-even.
	 */
	public static CharSequence getDisplayCurrencyValue(double value) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(value);
	}

	/**
	 * Sets RESULT_CODE_FINISH_ACTIVITY on the current activity, then starts backClazz with
	 * NEW_TASK and CLEAR_TASK, which clears the existing task so backClazz becomes its root.
	 */
	public static void handleSignedIn(Activity activity, Class backClazz) {
		activity.setResult(Constants.RESULT_CODE_FINISH_ACTIVITY);
		Intent intent = new Intent(activity, backClazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);

	}
	
	/**
	 * Any exception from finding or starting the launch intent for the package in Constants is
	 * caught and becomes a long toast plus a log entry.
	 */
	public static void lauchDorveniaApp(Activity activity) {
		try
		    {
		        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(Constants.DORVENIA_APP_PACKAGE_NAME);
		        activity.startActivity(launchIntent);
		    }
		    catch(Exception e)
		    {
		    	 Toast.makeText(
					activity,
					"Dorvenia App not installed!  Please install to continue",
					Toast.LENGTH_LONG).show();
				Log.wtf(TAG, e);
		    }
		
	}

}
