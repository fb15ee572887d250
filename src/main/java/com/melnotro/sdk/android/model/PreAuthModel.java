/*
 * Makes sure the device has a session and then authenticates the app with the server. When no
 * valid session exists, a guest account is first signed up through the signup model using the
 * device id, and app authentication runs after that. wrapUpGuestAccount later pushes pending
 * consume events and resets the session.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.util.Util;

import java.util.Locale;

/**
 * Model class that takes care of pre-authentication.
 * 
 */
public class PreAuthModel {
    private static final String TAG = "Dorvenia-SDK/" + PreAuthModel.class.getSimpleName();
    private ApplicationModel mAppModel;

    public PreAuthModel(ApplicationModel aAppModel) {
        mAppModel = aAppModel;
    }

    /**
     * Registers the device as guest with the server.
     * 
     * @throws MelnotroException
     */
    public AppAuthResponse register(String appKeyDigest, String packageName) throws MelnotroException {
        AppAuthResponse appAuthRes = null;

        // With a valid stored session, the guest signup is skipped and only app authentication is
        // performed.
        if (mAppModel.getSessionModel().isValidSession()) {
            Log.d(TAG, "Already registered as guest, Going for app auth.");
            appAuthRes = mAppModel.getAppsModel().appAuth(appKeyDigest, "1234", packageName, null);
        } else {

            String deviceId = Util.getDeviceId(mAppModel.getApplicationContext());
            // String.valueOf turns a null device id into the text "null", so the email is built
            // instead of throwing.
            String email = new StringBuilder(String.valueOf(deviceId)).append("@guest.dorvenia.com").toString();
            // Lower-casing with Locale.US keeps the signup type's letters unchanged on devices
            // whose default locale has other casing rules.
            AuthInfo authInfo = new AuthInfo(email, null, MelnotroController.SignupType.GUEST.toString().toLowerCase(Locale.US), deviceId);
            UserProfile up = new UserProfile();
            up.setFirstName(Util.getPrimaryEmail(mAppModel.getApplicationContext(), Constants.ACCOUNT_TYPE_GOOGLE));
            up.setLastName("Guest");
            up.setUserLocale(Util.getLocale());
            // When no default country is found, fixed defaults fill the country, currency and
            // currency label, so the profile still gets a value for all three fields.
            Country country = Util.getDefaultCountry(mAppModel.getApplicationContext());
            if (country != null) {
                up.setUserCountry(country.getCodeAlpha3());
                up.setUserCurrency(country.getCurrency());
                up.setUserCurrencyLabel(country.getCurrencyLabel());
            } else {
                up.setUserCountry(Constants.DEFAULT_COUNTRY_UNKNOWN);
                up.setUserCurrency(Constants.DEFAULT_COUNTRY_CURRENCY);
                up.setUserCurrencyLabel(Constants.DEFAULT_COUNTRY_LABEL);
            }
            // Signup runs before app authentication; if it throws, app authentication is never
            // attempted.
            mAppModel.getSignupModel().register(authInfo, up, MelnotroController.SignupType.GUEST, null);
            appAuthRes = mAppModel.getAppsModel().appAuth(appKeyDigest, "1234", packageName, null);
        }
        return appAuthRes;
    }

    /**
     * Performs cleanup, saves any pending consume events to server and deletes
     * the local user and the DB.
     * 
     * @throws MelnotroException
     */
    public void wrapUpGuestAccount() throws MelnotroException {

        // Events are pushed before the reset, because the reset clears the session key and deletes
        // the local database.
        mAppModel.getUsageModel().pushAllConsumeEvents(false);
        mAppModel.getSessionModel().reset();
    }
}
