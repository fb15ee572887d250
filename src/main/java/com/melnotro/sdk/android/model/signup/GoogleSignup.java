package com.melnotro.sdk.android.model.signup;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.util.Util;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Google sign-in for ISignup. signup resolves connection errors through a resolution intent
 * (request 3001). onConnected then gathers the email and profile, and a background thread fetches
 * the OAuth token. A recoverable auth error comes back as request 3002, so the host activity must
 * forward onActivityResult here.
 */
public class GoogleSignup implements ISignup, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private final String TAG =getClass().getSimpleName();
	private final String EMAIL_SCOPE="email";private final String LOGIN_SCOPE="https://www.googleapis.com/auth/plus.login";
	/**
	 * Only STATE_SIGN_IN makes onConnectionFailed resolve errors. STATE_IN_PROGRESS blocks
	 * starting another resolution intent.
	 */
	private static final int STATE_DEFAULT = 0, STATE_SIGN_IN = 1, STATE_IN_PROGRESS = 2;
	/*
	STATE_DEFAULT: The default state before the user has started signing in,
		 * or after they have signed out.  In this state we will not attempt to
		 * resolve sign in errors.

	STATE_SIGN_IN: This state indicates that the user has started signing
		 * in, so resolve successive errors preventing sign in until the user has
		 * successfully authorized an account for our app.

	STATE_IN_PROGRESS: This state indicates that we have started an intent to
		 * resolve an error, and so we should not start further intents until the
		 * current intent completes.
		 */
	

	private GoogleApiClient mGoogleApiClient;
	private SignupCallback mCallback;
	private Activity mActivity;
	private int mSignInProgress = STATE_DEFAULT;
	private PendingIntent mSignInIntent;
	/**
	 * Error code of the last failed connection. It stays 0 until a failure is recorded.
	 */
	private int mSignInError=0;
	private String mEmail, mFamilyName, mImageUrl, mGivenName, mLocation;
	private boolean mIsNewAccount;

	@Override
	public void init(Activity activity){
		this.mActivity = activity;
		Log.d(TAG, "Initialising the Google Signup Object");
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN).addScope(new Scope(EMAIL_SCOPE))
		.build();
	}
	@Override
	public void signup(boolean isNewAccount, SignupCallback callback) {
		if(mActivity==null){
			Log.e(TAG, "Danger. Activity is null");
			callback.onSignupFailure(ISignup.ERROR_SERVICE_UNAVAILABLE, "Try again restarting the app.");
			return;
		}
		//check for availability of google play services
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.mActivity);
		
		// The failure is reported before the dialog is shown. Request code 101 is not handled in
		// onActivityResult.
		if(status != ConnectionResult.SUCCESS) {
			callback.onSignupFailure(ISignup.ERROR_USER_CANCELLED, "Install/Enable Google play services or Try other signup.");
			GooglePlayServicesUtil.getErrorDialog(status, this.mActivity,
					101).show();
			return;
		}
		
		
		
		this.mCallback = callback;
		this.mIsNewAccount=isNewAccount;
		// While a connection attempt is running, the caller is told to retry rather than have a
		// second resolution started.
		if(!mGoogleApiClient.isConnecting()){
			resolveSignInError();
		}else if(this.mCallback!=null)
			this.mCallback.onSignupFailure(ISignup.ERROR_SERVICE_UNAVAILABLE, "Still connecting! Try after sometime.");
	}

	@Override
	public void signout() {
		Log.i(TAG, "signout..."+mGoogleApiClient);
		try{
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		}catch(Exception e){}
	}
	@Override
	public void connect() {
		Log.i(TAG, "connect");
		mGoogleApiClient.connect();
	}
	@Override
	public void disconnect() {
		Log.i(TAG, "disconnect");
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}
	@Override
	public MelnotroController.SignupType getType() {
		return MelnotroController.SignupType.GOOGLE;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected");
		try{	
			// A connection with no pending signup clears the default account, so the next signup
			// picks an account again. It also sets STATE_SIGN_IN so the next failure is resolved.
			if(mCallback==null) {
				Log.d(TAG, "No callback available, exiting the onConnected callback");
				this.signout();
				mSignInProgress = STATE_SIGN_IN;
				return;
			}
			mEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
			if(null==mEmail){
				mCallback.onSignupFailure(ISignup.ERROR_GENERIC , "Google connect error - Cannot retrieve email address. Try later or other login options.");
				return;
			}
			// Profile fields are refreshed only for new accounts. Otherwise the values kept from
			// an earlier call, possibly null, are passed on.
			if(mIsNewAccount){
				Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				Log.d(TAG, "Google current user: "+currentUser);
				if (currentUser == null) {
					Log.i(TAG, "No profile data from Google.  ");
					// Uses the part before '@', e.g. "name@host" gives "name". Without an '@',
					// substring throws and the catch below reports the failure.
					mGivenName = mEmail.substring(0, mEmail.indexOf("@"));
					mFamilyName = null;
					mImageUrl = null;
					mLocation = null;
				} else {
					if (Util.isEmpty(currentUser.getName().getGivenName())){
						mGivenName = mEmail.substring(0, mEmail.indexOf("@"));
					}
					else 
						mGivenName = currentUser.getName().getGivenName();
					mFamilyName = currentUser.getName().getFamilyName();
					if(currentUser.getImage()!=null)
						mImageUrl = currentUser.getImage().getUrl();
					else 
						mImageUrl = null;
					mLocation = currentUser.getCurrentLocation();
				}
			}
			Log.i(TAG, "Email: "+mEmail);
			Log.i(TAG, "given name: "+mGivenName); Log.i(TAG, "family name: "+mFamilyName); Log.i(TAG, "imageUrl: "+mImageUrl);Log.i(TAG, "location: "+mLocation);
			this.getAndUseAuthTokenInAsync(mEmail, mGivenName, mFamilyName, mImageUrl, mLocation);
		} catch (Exception e) {
			Log.wtf(TAG, e);
			if (mCallback != null)
				mCallback.onSignupFailure(ISignup.ERROR_GENERIC, e.getMessage());
		}
		// Reached after the token thread starts or after an exception. The early returns above
		// leave the state unchanged.
		mSignInProgress = STATE_DEFAULT;
	} 

	void getAndUseAuthTokenInAsync(final String email, final String givenName, final String familyName, final String imageUrl, final String location) {
		// Start an asynchronous task that fetches the auth token.
		new Thread(new Runnable(){
			@Override
			public void run() {
				getAndUseAuthTokenBlocking(email, givenName, familyName, imageUrl, location);
			}
		}).start();
	}

	void getAndUseAuthTokenBlocking(String email, String givenName, String familyName, String imageUrl, String location) {
		// Must run on a background thread; GoogleAuthUtil.getToken blocks.
		try {
			// The account name is read again from the client instead of using the email argument.
			// The scope string is "oauth2:" followed by space-separated scopes.
			String token = GoogleAuthUtil.getToken(mActivity,
					Plus.AccountApi.getAccountName(mGoogleApiClient),
					"oauth2:"+LOGIN_SCOPE+" "+EMAIL_SCOPE);
			// dispose() may have dropped the callback while the token was fetched.
			if(Util.isEmpty(token)){
				if (mCallback != null)
					mCallback.onSignupFailure(ISignup.ERROR_GENERIC , "Google connect error - Cannot retrieve auth token. Try later or other login options.");
				return;
			}
			if (mCallback != null)
				mCallback.onSignupSuccessful(getType(), givenName, familyName, email, token, imageUrl);
		} catch (final GooglePlayServicesAvailabilityException playEx) {
			// A dialog needs the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override public void run() {
					Dialog alert = GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(), mActivity, Constants.ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN);
					alert.show();
				}
			});
		} catch (UserRecoverableAuthException userAuthEx) {
			// Start the user recoverable action using the intent returned by getIntent()
			mActivity.startActivityForResult(
					userAuthEx.getIntent(),
					Constants.ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN);
			// The result comes back to onActivityResult as request 3002, which retries the token
			// fetch.
			return;
		} catch (Exception transientEx) {
			if (mCallback != null)
				mCallback.onSignupFailure(ISignup.ERROR_GENERIC , "Google connect error - Cannot retrieve auth token. Try later or other login options.");
		}
	}
	@Override
	public void dispose() {
		this.mCallback=null;
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode()+" result: "+result);
		boolean isResolveSignin = false;
		// While a resolution intent is running, the new result is not stored, and the failure goes
		// to the callback.
		if (mSignInProgress != STATE_IN_PROGRESS) {
			mSignInIntent = result.getResolution();
			mSignInError = result.getErrorCode();
			if (mSignInProgress == STATE_SIGN_IN) {
				resolveSignInError();
				isResolveSignin = true;
			}
		}
		if(!isResolveSignin && this.mCallback != null){
			int errorCode = ISignup.ERROR_GENERIC;
			// SIGN_IN_REQUIRED is reported as a user cancel, and every other code as a generic
			// error.
			if(this.mSignInError == ConnectionResult.SIGN_IN_REQUIRED)
				errorCode = ISignup.ERROR_USER_CANCELLED;
			this.mCallback.onSignupFailure(errorCode , "Google connect error. Try later or other login options.");
		}

	}
	private void resolveSignInError() {
		Log.d(TAG, "resolveSignInError, mSignInIntent: "+mSignInIntent +" ,mSignInError: "+mSignInError);
		if (mSignInIntent != null) {
			// We have an intent which will allow our user to sign in or resolve an error.
			try {
				mSignInProgress = STATE_IN_PROGRESS;
				// Request code 3001 is matched in onActivityResult.
				mActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), Constants.ACTIVITY_REQUEST_GOOGLE_PLUS, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.i(TAG,"Sign in intent could not be sent: " + e.getLocalizedMessage());
				// The intent was canceled before it was sent.  Attempt to connect to
				// get an updated ConnectionResult.
				mSignInProgress = STATE_SIGN_IN;
				mGoogleApiClient.connect();
			}
		} else if(GooglePlayServicesUtil.isUserRecoverableError(mSignInError)){
			GooglePlayServicesUtil.getErrorDialog(mSignInError, this.mActivity, 0, new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
					Log.e(TAG, "Google Play services resolution cancelled");
					mSignInProgress = STATE_DEFAULT;
					if (mCallback != null)
						mCallback.onSignupFailure(ISignup.ERROR_USER_CANCELLED, "Google connect error. Try later or other login options.");
				}
			}).show();
		} else{
			// With no resolution and no recoverable error, the client reconnects to get a fresh
			// ConnectionResult. When no failure was recorded yet, that result is resolved as a
			// sign-in; a failure seen before goes to the callback.
			mSignInProgress = (mSignInError == 0) ? STATE_SIGN_IN : STATE_DEFAULT;
			this.disconnect();
			this.connect();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult {requestCode: "+requestCode +", resultCode: "+resultCode+", data: "+data+"}");
		switch(requestCode){
		case Constants.ACTIVITY_REQUEST_GOOGLE_PLUS:
			if (resultCode == Activity.RESULT_OK) {
				// If the error resolution was successful we should continue processing errors.
				mSignInProgress = STATE_SIGN_IN;
				// Reconnects only when no attempt is already running, so the new attempt's failure
				// is resolved under STATE_SIGN_IN.
				if(!mGoogleApiClient.isConnecting()){
					this.disconnect();
					this.connect();
				}
			} else {
				// If the error resolution was not successful or the user canceled, we should stop processing errors.
				mSignInProgress = STATE_DEFAULT;
				if (mCallback != null)
					mCallback.onSignupFailure(ISignup.ERROR_USER_CANCELLED, "User cancelled.");
			}
			break;
		case Constants.ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN:
			if (resultCode == Activity.RESULT_OK) {
				// Retries the token fetch using the profile captured in onConnected.
				getAndUseAuthTokenInAsync(mEmail, mGivenName, mFamilyName, mImageUrl, mLocation);
			} else if (mCallback != null) {
				mCallback.onSignupFailure(ISignup.ERROR_USER_CANCELLED , "Permission denied: User cancelled.");
			}
			break;
		}
	}

	@Override public void onConnectionSuspended(int cause) {
		// Reconnects at once after any suspension.
		mGoogleApiClient.connect();
	}
}
