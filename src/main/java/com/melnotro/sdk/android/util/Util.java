/*
 * Mixed static helpers: a shared preferences accessor, reading a possibly gzip-encoded HTTP body,
 * device and locale lookups, UTC timestamps, package and service checks, simple alerts and toasts,
 * account email collection, and a default country derived from the network country code.
 * getDefaultCountry reads the countries.csv asset through loadFromCSVFile, then matches the
 * upper-cased network code with getCountryFromCodeAlpha2, logging success or failure to
 * AnalyticsHandler. No state is held between calls.
 */
package com.melnotro.sdk.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.remote.IRemoteInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class Util {
	
	
	private static final String TAG = "Dorvenia-SDK/"+Util.class.getSimpleName();
	
	
	/**
	 * Every caller shares the one private preferences file "dorvenia_pref".
	 */
	public static SharedPreferences getSharedPref(Context ctx){
		// Callers get the result of AsyncSharedPrefs.async wrapped around the platform preferences
		// object, not the object itself.
		return AsyncSharedPrefs.async(ctx.getSharedPreferences(Constants.PREF_FILE,Context.MODE_PRIVATE));
	}
	/**
	 * Wraps the entity stream in GZIPInputStream only when Content-Encoding is gzip, compared
	 * ignoring case, then in a BufferedReader; InputStreamReader uses the platform default
	 * charset. The caller owns the reader and must close it.
	 */
	public static Reader getInputStreamFromHTTP(HttpResponse response) throws IllegalStateException,
			IOException {
		InputStream is;
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			Log.i(TAG, "HURRAY!!...DATA GZIPPED");
			is = new GZIPInputStream(response.getEntity().getContent());
		} else {
			is = response.getEntity().getContent();
		}

		return new BufferedReader(new InputStreamReader(is));
	}
	
	/**
	 * Returns ANDROID_ID, or an empty string when it is null, so callers never get null.
	 */
	public static String getDeviceId(Context context){
		String uuid = Settings.Secure.getString(context.getContentResolver(),  
                Settings.Secure.ANDROID_ID);
        if (uuid == null){
            uuid = "";
        }
        return uuid;
	}
	
	/**
	 * Returns the default locale's toString, e.g. "en_US"; null only if that lookup throws.
	 */
	public static String getLocale(){
		String locale;
		try {
            locale = Locale.getDefault().toString();
        } catch (Exception e) {
           Log.wtf(TAG, "This should not happens", e);
            locale = null;
        }
        return locale;
	}
	
	/**
	 * Formats as four-digit year, month, day, a literal T, 24-hour time and a literal Z; a new
	 * SimpleDateFormat per call means no formatter is shared between threads.
	 */
	public static String getUTCFormattedDate(Date date){
		TimeZone tz = TimeZone.getTimeZone("UTC");
	    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US); // Quoted "Z" to indicate UTC, no timezone offset; ASCII digits in every locale
	    df.setTimeZone(tz);
	    return df.format(date);
	}

	/**
	 * Any failure, including an unknown package, becomes a MelnotroException with code 1331. A null
	 * result means the installer is not known.
	 */
	public static String getInstallerPackageName(Context ctx, String packageName) throws MelnotroException{
		try{
			final PackageManager packageManager = ctx.getPackageManager();
			return packageManager.getInstallerPackageName(packageName);
		}catch(Exception e){
			throw new MelnotroException(ResultCodes.App.PACKAGE_NAME_NOT_FOUND, "Package not found: "+packageName);
		}
	}
	
	/**
	 * UUID.randomUUID gives a random version 4 UUID in its 36-character hyphenated form.
	 */
	public static String getUUIDVariant4() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Same check as UXUtil.isPackageInstalled: only NameNotFoundException means not installed.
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
	
	/**
	 * Compares era, year and day-of-year as each Calendar sees them, so calendars in different
	 * time zones compare their own local dates.
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
	
	/**
	 * True only if some service in com.dorvenia.app.mgmt answers the action named after
	 * IRemoteInterface.
	 */
	public static boolean isDorveniaAppAvailable(Activity activity){
		Intent serviceIntent = new Intent(IRemoteInterface.class.getName());
		 serviceIntent.setPackage("com.dorvenia.app.mgmt");
		 PackageManager pMgr = activity.getPackageManager(); 
		 // With flags 0, a null or empty list means no service in that package handles the action.
		 List<ResolveInfo> targetInent = pMgr.queryIntentServices(serviceIntent, 0); 
		 if(targetInent == null || targetInent.isEmpty())
			 return false;
		 return true;
	}
	
	public static void openFeedback(Activity activity) {
		Util.openUrl(activity, ConfigHandler.getConfig().getApp().getUrls()
				.getFeedbackUrl());
	}
	/**
	 * Same toast-and-log handling as UXUtil.openUrl when no app can view the URL.
	 */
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
	 * Unlike UXUtil.showToast there is no null check or exception guard, so a null activity throws
	 * NullPointerException at once.
	 */
	public static void showToast(final Activity activity, final String text) {
		
		activity.runOnUiThread(new Runnable() {
	         @Override
	         public void run() {
	        	 Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	         }
	     });
		
	}
	
	/**
	 * Prefixes the message with "Error: " and shows it through the two-argument alert, so the
	 * dialog is cancelable and has no title.
	 */
	public static void complain(Activity activity, String message) {
		Log.e(TAG, "**** complain: " + message);
		Util.alert(activity, "Error: " + message);
	}

	/**
	 * Builds and shows on the calling thread, so it must be called on the UI thread with a Context
	 * that can host a dialog, such as an Activity.
	 */
	public static void alert(final Context ctx,final String message, boolean cancellable) {
		
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		
		bld.setCancelable(cancellable).create().show();

	}
	
	public static void alert(final Context ctx,final String message){
		alert(ctx, message, true);
	}
	

	/**
	 * Whitespace-only strings count as empty, e.g. "  " gives true.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length()==0;
	}

	/**
	 * Throws IllegalArgumentException rather than NullPointerException, with msg followed by "
	 * cannot be null".
	 */
	public static void checkNotNull(Object obj, String msg){
		if ( obj == null ){
			throw new IllegalArgumentException(msg +" cannot be null");
		}
	}
	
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
	 * Collects account names matching Patterns.EMAIL_ADDRESS in AccountManager order without
	 * duplicates; only Error is caught, so an exception such as SecurityException still reaches
	 * the caller.
	 */
	public static List<String> getUserEmails(Context ctx){
		List<String> results = new ArrayList<String>();
		try{
	        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	        Account[] accounts = AccountManager.get(ctx).getAccounts();
	        for (Account account : accounts) {
	            if (emailPattern.matcher(account.name).matches()) {
	                if(!results.contains(account.name)){
	                	results.add(account.name);
	                }
	            }
	        }
	        
		}catch(Error e){
			
		}
		return results;
	}
	/**
	 * A null or empty type accepts every account; otherwise account.type must match ignoring case.
	 * The email filter and de-duplication are the same as in the one-argument version.
	 */
	public static List<String> getUserEmails(Context ctx, String type){
		List<String> results = new ArrayList<String>();
		try{
	        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	        Account[] accounts = AccountManager.get(ctx).getAccounts();
	        for (Account account : accounts) {
	        	boolean isValid = false;
	        	if(TextUtils.isEmpty(type)){
	        		isValid = true;
	        	}else if(type.equalsIgnoreCase(account.type)){
	        		isValid = true;
	        	}
	        	if(isValid){
	        		 if (emailPattern.matcher(account.name).matches()) {
	 	                if(!results.contains(account.name)){
	 	                	results.add(account.name);
	 	                }
	            		}
	        	}
	        }
	        
		}catch(Error e){
			
		}
		return results;
	}
	
	
	/**
	 * Picks the first matching email before Lollipop and the last one from Lollipop on; null when
	 * there are none. E.g. [a, b] gives a on API 19 and b on API 21.
	 */
	public static String getPrimaryEmail(Context ctx, String accountType){
		List<String> emails = getUserEmails(ctx,accountType);
		if(emails.isEmpty())
			return null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)		
			return emails.get(0);
		return emails.get(emails.size()-1);
	}
	
	/**
	 * An unknown network code yields null from the lookup but still logs COUNTRY_DEFAULT_DERIVED;
	 * only a thrown exception logs COUNTRY_DEFAULT_FAILED and returns null.
	 */
	public static Country getDefaultCountry(Context ctx){
		try{
			List<Country> countries = loadFromCSVFile(ctx);
			
			final TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
			String nwCountryISO =  telManager.getNetworkCountryIso();
			Log.d(TAG, "Network country code: "+nwCountryISO);
			// CSV codes are matched exactly, so the network ISO code is upper-cased with Locale.US
			// to avoid locale-specific case rules.
			nwCountryISO = nwCountryISO.toUpperCase(Locale.US);
			
			Country defaultCountry = getCountryFromCodeAlpha2(nwCountryISO, countries);
			AnalyticsHandler.logEvent(AnalyticsHandler.COUNTRY_DEFAULT_DERIVED);
			return defaultCountry;
		}catch(Exception e){
			Log.wtf(TAG, e);
			AnalyticsHandler.logEvent(AnalyticsHandler.COUNTRY_DEFAULT_FAILED);
			return null;	
		}
	}

	/**
	 * Linear scan returning the first country whose alpha-2 code equals the argument, or null when
	 * none does.
	 */
	private static Country getCountryFromCodeAlpha2(
			String codeAlpha2, List<Country> countries) {
		for(Country country: countries){
			if(country.getCodeAlpha2().equals(codeAlpha2)){
				return country;
			}
		}
		return null;
	}
	
	/**
	 * Splits each line on commas: column 0 is skipped, columns 1 to 7 fill alpha-2, alpha-3, name,
	 * latitude, longitude, currency and timezone, and an optional column 8 sets the currency
	 * label. A line with fewer than 8 fields throws inside the inner try and is logged and
	 * skipped; on I/O failure the countries read so far are returned.
	 */
	private static List<Country> loadFromCSVFile(Context ctx){
		 BufferedReader br = null;
		    String line = "";
		    String cvsSplitBy = ",";
		    List<Country> countries = new ArrayList<Country>();
		    try {
		        InputStream is = ctx.getAssets().open("countries.csv");
		        br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		        while ((line = br.readLine()) != null) {
		            // use comma as separator
		        	try{
		        		String[] countryInfo = line.split(cvsSplitBy);
		        		Country country = new Country();
		        		country.setCodeAlpha2(countryInfo[1]);
		        		country.setCodeAlpha3(countryInfo[2]);
		        		country.setName(countryInfo[3]);
		        		country.setLatitude(countryInfo[4]);
		        		country.setLongitude(countryInfo[5]);
		        		country.setCurrency(countryInfo[6]);
		        		country.setTimezone(countryInfo[7]);
		        		if(countryInfo.length>8){
		        			country.setCurrencyLabel(countryInfo[8]);
		        		}
		        		countries.add(country);
		        	}catch(Exception e){
		        		Log.wtf(TAG, e);
		        	}
		        }

		    } catch (FileNotFoundException e) {
		    	  Log.wtf(TAG, e);
		    } catch (IOException e) {
		    	 Log.wtf(TAG, e);
		    } finally {
		        // br stays null if opening the asset failed, so close is only attempted on a
		        // reader that was created.
		        if (br != null) {
		            try {
		                br.close();
		            } catch (IOException e) {
		            	 Log.wtf(TAG, e);
		            }
		        }
		    }
		return countries;
	}

}
