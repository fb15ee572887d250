package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.UserProfile;

/**
 * Model class that encapsulates all methods related to login.
 * 
 */
public class LoginModel {
    private final String TAG = "Dorvenia-SDK/" + getClass().getSimpleName();

    private ApplicationModel mAppModel;

    public LoginModel(ApplicationModel aAppModel) {
        mAppModel = aAppModel;
    }

    /**
     * Performs the login operation. On success, new session object will be
     * saved in the shared pref for later use. Login failure notification
     * will be provided via the auth callback of the application.
     * 
     * @param authInfo
     *            Authentication details like email, password. and login type.
     * @param userProfile
     *            Details about the user.
     */
    public void login(final AuthInfo authInfo, final UserProfile userProfile) {
        // Runs on a new thread and returns at once; the outcome is reported only through the auth
        // success or failure callbacks, never by exception.
        new Thread(new Runnable() {
            public void run() {
                try {
                    NetworkRequestObject networkObject = new NetworkRequestObject();
                    networkObject.setAuthInfo(authInfo);
                    NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_LOGIN), networkObject);
                    if (nwRespnse.getStatus() == 0) {
                        // The session is saved before the success callback so listeners already
                        // see a valid session key.
                        mAppModel.getSessionModel().save(nwRespnse.getResponse().getSession(), userProfile);
                        mAppModel.notifyAuthSuccess(userProfile.getFirstName(), userProfile.getLastName(), nwRespnse.getResponse()
                                .getSession().getSessionKey());
                    } else {
                        mAppModel.notifyAuthFailure(nwRespnse.getErrorCode(), nwRespnse.getMessage());
                    }
                } catch (MelnotroException be) {
                    // A MelnotroException keeps its own code and message for the failure callback.
                    Log.wtf(TAG, be);
                    mAppModel.notifyAuthFailure(be.getCode(), be.getMessage());
                } catch (Exception e) {
                    Log.wtf(TAG, e);
                    mAppModel.notifyAuthFailure(ResultCodes.General.SYSTEM_ERROR, e.getMessage());
                }
            }
        }).start();
    }
}
