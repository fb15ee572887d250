/*
 * Defines a sign-up provider. init binds it to an Activity, connect and disconnect manage its
 * service link, and signup reports through SignupCallback. Each failure carries one of the three
 * error codes.
 */
package com.melnotro.sdk.android.model.signup;

import android.app.Activity;

import com.melnotro.sdk.android.controller.MelnotroController;

public interface ISignup {

    int ERROR_GENERIC = 11, ERROR_USER_CANCELLED = 12, ERROR_SERVICE_UNAVAILABLE = 13;

    interface SignupCallback{
        void onSignupSuccessful(MelnotroController.SignupType type, String firstName, String lastName, String email, String token, String photoUrl);
        void onSignupFailure(int errorCode, String error);
    }

    void init(Activity activity);
    void connect();
    void disconnect();
    void signout();

    void signup(boolean isNewAccount, SignupCallback callback);

    MelnotroController.SignupType getType();
    void dispose();

}
