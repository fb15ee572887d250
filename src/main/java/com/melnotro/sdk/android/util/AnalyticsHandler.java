/*
 * Wraps the FlurryAgent analytics library behind static session and event calls, and holds the
 * event-name and attribute strings passed to it. Callers open a session with startSession, log
 * events by name (optionally with a string map of parameters), and close the session with
 * endSession. Each call catches only Error, such as linkage errors raised by the library, so an
 * analytics failure does not stop the caller; RuntimeExceptions still propagate.
 */
package com.melnotro.sdk.android.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsHandler {

    /**
     * Event names with the sdk_ prefix, grouped by screen or flow: lock screen, welcome screen,
     * plan subscribe and unsubscribe, and the app install prompt.
     */
    public static final String SDK_LOCK_SCREEN_SHOWN = "sdk_lock_screen_shown";
    public static final String SDK_LOCK_SCREEN_CANCELLED = "sdk_lock_screen_cancelled";
    public static final String SDK_LOCK_SCREEN_RESOLVE = "sdk_lock_screen_resolve";
    public static final String SDK_WELCOME_SCREEN_SHOWN = "sdk_welcome_screen_shown";
    public static final String SDK_PLAN_SCREEN_SHOWN = "sdk_plan_screen_shown";
    public static final String SDK_PLAN_SUBSCRIBE_CANCELLED = "sdk_plan_subscribe_cancelled";
    public static final String SDK_PLAN_SUBSCRIBE_REQUEST = "sdk_plan_subscribe_request";
    public static final String SDK_PLAN_SUBSCRIBE_SUCCESS = "sdk_plan_subscribe_success";
    public static final String SDK_PLAN_SUBSCRIBE_FAILURE = "sdk_plan_subscribe_failure";
    public static final String SDK_PLAN_UNSUBSCRIBE_CANCELLED = "sdk_plan_unsubscribe_cancelled";
    public static final String SDK_PLAN_UNSUBSCRIBE_REQUEST = "sdk_plan_unsubscribe_request";
    public static final String SDK_PLAN_UNSUBSCRIBE_SUCCESS = "sdk_plan_unsubscribe_success";
    public static final String SDK_PLAN_UNSUBSCRIBE_FAILURE = "sdk_plan_unsubscribe_failure";
    public static final String SDK_DORVENIA_APP_INSTALL_SHOWN = "sdk_dorvenia_app_install_shown";
    public static final String SDK_DORVENIA_APP_INSTALL_REQUEST = "sdk_dorvenia_app_install_request";
    public static final String SDK_DORVENIA_APP_INSTALL_CANCELLED = "sdk_dorvenia_app_install_cancelled";


    public static final String SDK_GUEST_REGISTRED =  "sdk_guest_registered";
    /**
     * Unlike their neighbours, these two values lack the sdk_ prefix and read as attribute names
     * rather than event names, like the keys at the end of the class.
     */
    public static final String SDK_LOCK_CODE =  "lock_code";
    public static final String SDK_LOCK_TYPE =  "lock_type";
    public static final String SDK_DEV_APP_INITIALISED = "sdk_dev_app_initilized";
    public static final String SDK_WELCOME_SUMMARY_SHOWN = "sdk_welcome_summary_shown";
    public static final String SDK_WHAT_DORVENIA_SHOWN = "sdk_what_dorvenia_shown";

    /**
     * Should be paired with endSession for the same context, since FlurryAgent counts a session
     * from a start call to its matching end call.
     */
    public static void startSession(Context context) {
        try {
            FlurryAgent.onStartSession(context, "FLURRY_API_KEY_PLACEHOLDER");
        } catch (Error e) {
            // Analytics failures are ignored
        }
    }

    /**
     * Closes the session opened by startSession for this context; any Error is dropped.
     */
    public static void endSession(Context context) {
        try {
            FlurryAgent.onEndSession(context);
        } catch (Error e) {
            // Analytics failures are ignored
        }
    }

    public static void logEvent(String eventName) {
        // Names that Util.isEmpty rejects are dropped here. The overload that takes a Map
        // has no such check.
        if (Util.isEmpty(eventName)) {
            return;
        }

        try {
            FlurryAgent.logEvent(eventName);
        } catch (Error e) {
            // Unlike the other calls, an Error here is printed as a stack trace rather than
            // dropped silently.
            e.printStackTrace();
        }
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        try {
            // Any Error from this call is dropped without output, unlike in the single-argument
            // overload.
            FlurryAgent.logEvent(eventName, parameters);
        } catch (Error e) {
            // Analytics failures are ignored
        }
    }

    /**
     * Unprefixed event names for the same plan flows as the sdk_ ones above; because the two sets
     * differ only by prefix, events from each are counted separately.
     */
    public static final String PLAN_SCREEN_SHOWN = "plan_screen_shown";
    public static final String PLAN_SUBSCRIBE_CANCELLED = "plan_subscribe_cancelled";
    public static final String PLAN_SUBSCRIBE_REQUEST = "plan_subscribe_request";
    public static final String PLAN_SUBSCRIBE_SUCCESS = "plan_subscribe_success";
    public static final String PLAN_SUBSCRIBE_FAILURE = "plan_subscribe_failure";
    public static final String PLAN_UNSUBSCRIBE_CANCELLED = "plan_unsubscribe_cancelled";
    public static final String PLAN_UNSUBSCRIBE_REQUEST = "plan_unsubscribe_request";
    public static final String PLAN_UNSUBSCRIBE_SUCCESS = "plan_unsubscribe_success";
    public static final String PLAN_UNSUBSCRIBE_FAILURE = "plan_unsubscribe_failure";


    /**
     * Event names for app opening, sign-in, registration, PIN verification, top-up,
     * default-country lookup and shop actions.
     */
    public static final String DORVENIA_APP_OPENED = "dorvenia_app_opened";
    public static final String SIGNIN_GOOGLE_REQUEST = "signin_google_request";
    public static final String SIGNIN_GOOGLE_COMPLETED =  "signin_google_completed";
    public static final String SIGNIN_DORVENIA_EMAIL_REQUEST =  "signin_dorvenia_email_request";
    public static final String SIGNIN_DORVENIA_PIN_REQUEST =  "signin_dorvenia_pin_request";
    public static final String REGISTER_GOOGLE_REQUEST =  "register_google_request";
    public static final String REGISTER_GOOGLE_COMPLETED =  "register_google_completed";
    public static final String REGISTER_DORVENIA_EMAIL_REQUEST =  "register_dorvenia_email_request";
    public static final String REGISTER_DORVENIA_PIN_REQUEST =  "register_dorvenia_pin_request";
    public static final String REGISTER_AUTO_EMAIL_REQUEST =  "register_auto_email_request";
    public static final String REGISTER_AUTO_EMAIL_COMPLETED =  "register_auto_email_completed";
    public static final String DORVENIA_PIN_VERIFIED = "dorvenia_pin_verified";
    public static final String MAIN_ACTIVITY_SHOWN = "main_activity_shown";
    public static final String TOPUP_REQUEST = "topup_request";
    public static final String TOPUP_COMPLETED = "topup_completed";
    public static final String TOPUP_OFFER_REQUEST = "topup_offer_request";
    public static final String COUNTRY_DEFAULT_DERIVED = "country_default_derived";
    public static final String COUNTRY_DEFAULT_FAILED = "country_default_failed";
    public static final String SHOP_APP_OPEN_REQUEST = "shop_app_open_request";
    public static final String SHOP_APP_INSTALL_REQUEST = "shop_app_install_request";
    public static final String SHOP_APP_PLANS_REQUEST = "shop_app_plans_request";
    /**
     * These last five read as attribute names rather than events, fitting as keys in the
     * parameters map of logEvent.
     */
    public static final String TOPUP_SKU_ID = "topup_sku_id";
    public static final String PLAN_ID = "plan_id";
    public static final String PLAN_NAME = "plan_name";
    public static final String PLAN_TYPE = "plan_type";
    public static final String APP_ID = "app_id";
}
