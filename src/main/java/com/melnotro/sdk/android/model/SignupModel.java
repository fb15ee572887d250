/*
 * Runs sign-up and login through a provider object, then registers or logs the user in with the
 * backend and stores the resulting session. Callers call init with an Activity to create the
 * provider, connect or disconnect it around use, and then call signup. The provider reports back
 * through a callback. That callback calls register for a new account or login otherwise, then
 * notifies the application model of success or failure. Both network paths record the signup type
 * in shared preferences, and signout later reads it to reach the same provider before resetting
 * the session. Only a Google provider is ever held, in one field that all these methods share.
 */
package com.melnotro.sdk.android.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController.SignupType;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.model.signup.GoogleSignup;
import com.melnotro.sdk.android.model.signup.ISignup;
import com.melnotro.sdk.android.model.signup.ISignup.SignupCallback;
import com.melnotro.sdk.android.util.SecurityUtil;
import com.melnotro.sdk.android.util.Util;

import java.util.Locale;
import java.util.UUID;

/**
 * Signup Model System
 *
 */
public class SignupModel {
    private static final String TAG = "Dorvenia-SDK/" + SignupModel.class.getSimpleName();

    /**
     * Supplies the application context, HTTP processing, session model and auth success or failure
     * notifications that every method here relies on.
     */
    private ApplicationModel mAppModel;
    /**
     * Set only by createSignup, which is reached through init, and read by getSignup and
     * onActivityResult; it stays null until init has run with GOOGLE.
     */
    private GoogleSignup mGoogleSignup;

    public SignupModel(ApplicationModel applicationModel) {
        mAppModel = applicationModel;
    }

    /**
     * Signup using the type provided
     *
     * @param signupType - Signup Type
     * @param isNewAccount - New account or Login
     * @param country - User's country
     */
    public void signup(final SignupType signupType, final boolean isNewAccount, final Country country) {
        // The provider must already exist from init, because getSignup only looks up the stored
        // instance and never creates one.
        final ISignup signup = getSignup(signupType);
        signup.signup(isNewAccount, new SignupCallback() {

            @Override
            public void onSignupSuccessful(SignupType signupType, String firstName, String lastName, String identifier, String token, String imageUrl) {
                // The provider name is the enum name lowercased with Locale.US, so GOOGLE always
                // becomes "google" whatever the device locale is.
                AuthInfo authInfo = new AuthInfo(identifier, token,
                        signupType.toString().toLowerCase(Locale.US), Util.getDeviceId(mAppModel.getApplicationContext()));
                try {
                    // A new account gets a profile built here from the provider's data and is sent
                    // to register; an existing one goes to login, where the server supplies the
                    // profile.
                    if(isNewAccount){
                        UserProfile up = new UserProfile();
                        up.setFirstName(firstName);
                        up.setLastName(lastName);
                        up.setUserLocale(Util.getLocale());
                        up.setImageUrl(imageUrl);
                        
                        // With a null country the profile is sent without currency, country code
                        // or currency label.
                        if (country != null) {
                            up.setUserCurrency(country.getCurrency());
                            up.setUserCountry(country.getCodeAlpha3());
                            up.setUserCurrencyLabel(country.getCurrencyLabel());
                        }
                        register(authInfo, up, signupType, signup);
                    } else {
                        login(authInfo, signupType, signup);
                    }

                    // Reached only when register or login returned without throwing, so it reads
                    // the profile and session key the session model holds at that point.
                    SessionModel sm = mAppModel.getSessionModel();
                    mAppModel.notifyAuthSuccess(sm.getUserProfile().getFirstName(), sm.getUserProfile().getLastName(), mAppModel.getSessionModel().getSessionKey());
                } catch (MelnotroException e) {
                    Log.wtf(TAG, e);
                    mAppModel.notifyAuthFailure(e.getCode(), e.getMessage());
                }
            }

            @Override
            public void onSignupFailure(int errorCode, String errorMessage) {
                // Provider-side failures are passed through unchanged, and no backend request is
                // made.
                mAppModel.notifyAuthFailure(errorCode, errorMessage);
            }
        });
    }

    /**
     * Create the Signup object based on the type provided
     *
     * @param signupType - Signup Type
     */
    private ISignup createSignup(SignupType signupType) {
        // Each call replaces the stored Google provider with a new instance, so calling init again
        // drops the previous one; every other type yields null.
        if (signupType == SignupType.GOOGLE) {
            mGoogleSignup = new GoogleSignup();
            return mGoogleSignup;
        }
        return null;
    }

    /**
     * Get the Signup object based on the type provided
     *
     * @param signupType - Signup Type
     */
    private ISignup getSignup(SignupType signupType) {
        // This is a lookup only: it returns null for any type other than GOOGLE, and for GOOGLE
        // before init has run.
        if (signupType == SignupType.GOOGLE) {
            return mGoogleSignup;
        }
        return null;
    }

    /**
     * On activity result
     * 
     * @param requestCode
     * @param responseCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Forwards every activity result to the Google provider, so init must already have been
        // called with GOOGLE.
        mGoogleSignup.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Signout the user
     */
    public void signout() {
        Log.i(TAG, "signout");
        SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
        // register and login store the enum's name here, so valueOf turns it back into the type;
        // it is absent when neither has ever succeeded.
        String currentSignup = sharedPref.getString(Constants.PREF_KEY_SIGNUP_TYPE, null);

        if (currentSignup == null) {
            Log.e(TAG, "No current signup available!");
        } else {
            ISignup signup = getSignup(SignupType.valueOf(currentSignup));
            if (signup != null) {
                signup.signout();
            }
        }

        // The session is reset and the failure notified whether or not a provider was found, so
        // the app ends signed out in every case.
        mAppModel.getSessionModel().reset();
        mAppModel.notifyAuthFailure(1, "Session Invalid or Expired. You are signed out!");
    }

    /**
     * Init the Signup Object
     *
     * @param activity - Activity
     * @param signupType - Signup Type
     */
    public void init(Activity activity, SignupType signupType) {
        // init must come before connect, disconnect, signup and onActivityResult, because only
        // this call creates the provider those methods look up.
        ISignup signup = createSignup(signupType);
        if (signup != null) {
            signup.init(activity);
        }
    }

    /**
     * Connect the Signup Object
     *
     * @param signupType - Signup Type
     */
    public void connect(SignupType signupType) {
        ISignup signup = getSignup(signupType);
        // Does nothing when no provider has been created for this type; the same holds for
        // disconnect.
        if (signup != null)
            signup.connect();
    }

    /**
     * Disconnect the Signup Object
     *
     * @param signupType - Signup Type
     */
    public void disconnect(SignupType signupType) {
        ISignup signup = getSignup(signupType);
        if (signup != null)
            signup.disconnect();
    }

    /**
     * Register the user on successful signup in the Signup system
     *
     * @param authInfo - Auth Info
     * @param userProfile - User Profile
     * @param signupType - Signup Type
     * @param signup - ISignup Interface Object
     */
    public void register(AuthInfo authInfo, UserProfile userProfile, final SignupType signupType, ISignup signup) throws MelnotroException {
        try {
            // Only AUTO_EMAIL gets a nonce, version and computed credentials added before sending;
            // other types send the identifier and token as the provider gave them.
            if (SignupType.AUTO_EMAIL == signupType) {
                computeAutoEmailCredentials(authInfo);
            }

            NetworkRequestObject requestObject = new NetworkRequestObject();
            requestObject.setAuthInfo(authInfo);
            requestObject.setUserProfile(userProfile);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_REGISTER), requestObject);

            // Any non-zero status counts as failure and becomes a MelnotroException carrying the
            // server's code and message, so neither the preference nor the session is written.
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // commit writes synchronously and happens only after a successful response, so signout
            // always finds the type of the last successful register or login.
            editor.putString(Constants.PREF_KEY_SIGNUP_TYPE, signupType.toString());
            editor.commit();

            // The provider is released once the backend has accepted the user; signup may be null
            // when register is called directly.
            if (signup != null) {
                signup.dispose();
            }

            // For DORVENIA, or when the response has no body, no session is saved here; otherwise
            // the locally built profile is stored, not one returned by the server.
            if (signupType != SignupType.DORVENIA && nwRespnse.getResponse() != null) {
                mAppModel.getSessionModel().save(nwRespnse.getResponse().getSession(), userProfile);
            }
        } catch (MelnotroException be) {
            // MelnotroException is rethrown as-is so its code and message survive, while any other
            // exception is wrapped below.
            throw be;
        } catch (Exception e) {
            throw new MelnotroException(e);
        }
    }

    /**
     * Compute MD5 Hash for Auto Email Credentials Login Flow
     *
     * @param authInfo
     */
    private void computeAutoEmailCredentials(AuthInfo authInfo) {
        // A fresh nonce on each call means repeated registrations of one identifier on one device
        // produce different verifiers.
        authInfo.setNonce(generateNonce());
        authInfo.setVersion("1");

        // The verifier is the MD5 of identifier, nonce, device id and a fixed key joined by ":" in
        // that order; changing the order or the separator changes the hash.
        String computedVerifier = SecurityUtil.generateMd5Hash(authInfo.getIdentifier() + ":" + authInfo.getNonce() + ":" + authInfo.getDeviceId() + ":" + "YOUR_SYSTEM_SECRET_KEY");

        authInfo.setCredentials(computedVerifier);
    }

    /**
     * Generate a random Nonce
     *
     * @return Nonce
     */
    private String generateNonce() {
        // Returns a random UUID in its standard 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    /**
     *
     * Login the user in the Signup system based on the type provided
     *
     * @param authInfo
     * @param signupType
     * @param signup
     * @throws MelnotroException
     */
    public void login(AuthInfo authInfo, SignupType signupType, ISignup signup) throws MelnotroException {
        try {
            NetworkRequestObject requestObject = new NetworkRequestObject();
            requestObject.setAuthInfo(authInfo);

            // Login sends only the auth info, without a profile.
            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_LOGIN), requestObject);

            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            SharedPreferences sharedPref = Util.getSharedPref(mAppModel.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(Constants.PREF_KEY_SIGNUP_TYPE, signupType.toString());
            editor.commit();

            if (signup != null) {
                signup.dispose();
            }
            System.out.println(mAppModel);
            System.out.println(mAppModel.getSessionModel());
            // Unlike register, this saves the session for every signup type and stores the profile
            // returned by the server.
            mAppModel.getSessionModel().save(nwRespnse.getResponse().getSession(), nwRespnse.getResponse().getUserProfile());
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            throw new MelnotroException(e);
        }
    }
}
