/*
 * Holds compile-time constants shared across the SDK: the log tag, activity request codes, billing
 * SKUs, config and store URLs, database and preference names, intent actions and extra keys,
 * service result codes and country defaults. Each is a public static final primitive or String, so
 * the compiler copies its value into every class that reads it, and changing one means rebuilding
 * those classes too.
 */
package com.melnotro.sdk.android;

public class Constants {

	/**
	 * Prefix for per-class log tags; MelnotroController appends a slash and its simple name,
	 * giving "Dorvenia-SDK/MelnotroController".
	 */
	public static final String LOG_TAG = "Dorvenia-SDK";	
	
	
	/**
	 * Request and result codes for activity results. MelnotroController routes only
	 * ACTIVITY_REQUEST_GOOGLE_PLUS, so the values must stay distinct from one another.
	 */
	public static final int ACTIVITY_REQUEST_GOOGLE_PLUS = 3001;
	public static final int ACTIVITY_REQUEST_GOOGLE_PLUS_AUTH_TOKEN = 3002;
	public static final int ACTIVITY_REQUEST_IAP = 3003;
	public static final int ACTIVITY_RESULT_ERROR_CHOOSE_PLAN = 3004;
	public static final int ACTIVITY_RESULT_FINISH = 3005;	
	
	public static final int RESULT_CODE_FINISH_ACTIVITY = 1111;
    
    /**
     * "android.test.purchased" is the reserved Google Play Billing test product ID, which
     * completes a purchase without a real charge; the denom_ values are plain product IDs.
     */
    public static final String SKU_KITTY_CASH_TEST = "android.test.purchased";
    public static final String SKU_KITTY_CASH_1 = "denom_1";
    public static final String SKU_KITTY_CASH_2 = "denom_2";
    public static final String SKU_KITTY_CASH_3 = "denom_3";    
    public static final String SKU_KITTY_CASH_TEST_1 = "denom_test_1";
    
    public static final String WEBVIEW_MIME_TYPE = "text/html; charset=UTF-8";

	public static final String PROD_APP_DOWNLOAD_URL = "https://play.google.com/store/apps/details?id=com.dorvenia.app.mgmt";	

	/**
	 * Both switches are off, and as constant booleans any branch such as if (DEV_MODE) is compiled
	 * out while they stay false.
	 */
	public static final boolean DEV_MODE = false;
	public static final boolean LOG_MODE = false;

	/**
	 * Development and production endpoints share the /auth/preauth/blsettings path and differ only
	 * in scheme and host.
	 */
	public static final String DEV_CONFIG_URL = "http://consumer.integ.config.example/auth/preauth/blsettings";
	public static final String PROD_CONFIG_URL = "https://consumer.config.example/auth/preauth/blsettings";

	public static final String DORVENIA_SDK_KEY = "DORVENIA_SDK_KEY";
	
	public static final String DATABASE_NAME = "dorvenia.db";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Preference file name; the PREF_KEY_ values below are the stored key strings, so renaming one
	 * leaves data saved under the old string unread.
	 */
	public static final String PREF_FILE = "dorvenia_pref";
	
	public static final String PREF_KEY_SESSION_KEY = "sKey";
	public static final String PREF_KEY_USER_PROFILE = "up";
	public static final String PREF_KEY_EMAIL = "email";
	public static final String PREF_KEY_SIGNUP_TYPE = "signupType";

	public static final String PREF_KEY_PREV_SLOW_CONSUME_PING_TS = "consumeSlowPingTS";
	public static final String PREF_KEY_PREV_FAST_CONSUME_PING_TS = "consumeFastPingTS";
	public static final String PREF_KEY_SYNC_LAST_UPDATE_TS = "syncLastUpdateTS";
	
	public static final String PREF_KEY_IS_TEST_ACCOUNT = "testAccount";
	
	public static final String PREF_KEY_IS_WELCOME_SCREEN_SHOWN = "isWelcomeScreenShown";	
	
	public static final String GOOGLE_OAUTH_USER_INFO_URL = "https://www.googleapis.com/oauth2/v1/userinfo?alt=json&access_token=";

	public static final int TIMEOUT_CONNECTION = 30000;
	public static final int TIMEOUT_SOCKET = 60000;

	public static final String INTENT_ACTION_CHOOSE_PLAN = "com.melnotro.app.plan.choose";		
	public static final String INTENT_ACTION_WELCOME = "com.melnotro.app.welcome";

	/**
	 * Extra keys are short strings that sender and receiver must spell identically;
	 * INTENT_KEY_EMAIL shares the value "email" with PREF_KEY_EMAIL, which cannot collide because
	 * extras and preferences are separate stores.
	 */
	public static final String INTENT_KEY_PRODUCT = "pid";
	public static final String INTENT_KEY_APP = "aid";
	public static final String INTENT_KEY_APP_NAME = "appName";	
	public static final String INTENT_KEY_DEVELOPER = "did";
	public static final String INTENT_KEY_STORE = "sid";
		
	public static final String INTENT_KEY_APP_KEY_DIGEST = "appKeyDigest";	
	public static final String INTENT_KEY_ERROR_CODE = "errorCode";
	public static final String INTENT_KEY_LOCK_CODE = "lockCode";
	public static final String INTENT_KEY_DISPOSE_AFTER_SUBSCIRBE = "disposeAfterSub";
	public static final String INTENT_KEY_EMAIL = "email";	
	
	public static final String STORE_DORVENIA_TEST = "store.dorvenia.test";     	
	
	// Service Response Codes
    public static final int RESULT_OK = 0;
    /**
     * Service result codes run from 0 to 5; RESULT_OK shares the value 0 with ResultCodes.SUCCESS,
     * and every ResultCodes group starts at 100 or above, so the two sets do not otherwise
     * overlap.
     */
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_PRODUCT_UNAVAILABLE = 2;
    public static final int RESULT_USER_CANCELED = 3;
    public static final int RESULT_SERVICE_UNAVAILABLE = 4;
    public static final int RESULT_PRODUCT_NOT_ENABLED = 5;
    
    /**
     * Includes the leading dot, so appending it to a product ID "p1" gives "p1.apptime".
     */
    public static final String PRODUCT_APPTIME_SUFFIX = ".apptime";
    
    /**
     * BASE_APP_URL + DORVENIA_APP_PACKAGE_NAME produces exactly PROD_APP_DOWNLOAD_URL, so keep the
     * package name in both in step.
     */
    public static final String BASE_APP_URL = "https://play.google.com/store/apps/details?id=";

    public static final String SDK_VERSION = "0.0.1";

    public static final int SDK_API_LEVEL = 1;
	public static final String DORVENIA_APP_PACKAGE_NAME = "com.dorvenia.app.mgmt";
    
    public static final float TEST_CREDIT_AMMOUNT = 5.0f;
    
    public static final String PAYIN_TEST = "payin.dorvenia.test";
    
	public static final String DEFAULT_COUNTRY_UNKNOWN = "unknown";
	public static final String DEFAULT_COUNTRY_CURRENCY = "USD";
	public static final String DEFAULT_COUNTRY_LABEL = "$";

	// Account Types
	public static final String ACCOUNT_TYPE_GOOGLE = "com.google";	
}
