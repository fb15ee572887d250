/*
 * Maps integer API identifiers to full endpoint URLs by appending a fixed path to the configured
 * production base URL. The constants are grouped by area and take distinct values from 1 to 23,
 * and they serve only as switch keys in getURL. Adding an endpoint needs both a new unique
 * constant and a matching case.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.config.ConfigHandler;

/**
 * 
 * Mapper class for URLS
 * 
 */
public class URLMapper {
	// Auth
	public static final int API_LOGIN = 1;
	public static final int API_REGISTER = 2;

	// User
	public static final int API_APPS_SYNC = 3;
	/**
	 * API_SYNC and API_APPS_SYNC resolve to different paths, "/api/user/sync" and
	 * "/api/user/appsSync".
	 */
	public static final int API_SYNC = 4;
	public static final int API_INIT_APP = 5;
	public static final int API_APPS = 6;
	/**
	 * Path names differ from constant names here: API_KITTY_ADD maps to "/api/user/credit" and
	 * API_KITTY_BALANCE to "/api/user/balance".
	 */
	public static final int API_KITTY_ADD = 7;
	public static final int API_KITTY_BALANCE = 8;

	// Meta
	public static final int API_KITTY_STORES = 9;

	// User - related to Plan API
	public static final int API_PLAN = 10;
	
	// Account
	public static final int API_ACCOUNT_UPDATE = 11;
	public static final int API_ACCOUNT_PROFILE = 12;
	public static final int API_ACCOUNT_SECURE = 13;
	
	// Services
	public static final int API_AVAILABLE_UNITS = 14;
	public static final int API_CONSUME = 15;
	public static final int API_PROCURE = 16;
	
	// Analytics
	public static final int API_ANALYTICS = 17;
	/**
	 * This maps to "/api/user/transactions", not a path under analytics.
	 */
	public static final int API_ANALYTICS_TRANSACTIONS = 18;
	
	// Auth
	public static final int API_APP_AUTH = 19;
	
	// App lists
	public static final int API_NEW_APPS = 20;
	public static final int API_TRENDING_APPS = 21;
	public static final int API_RECOMMENDED_APPS = 22;
	
	// Inventory
	public static final int API_PAYIN_SKUS = 23;

	/**
	 * The prefix is read from ConfigHandler on every call with no caching; for example, API_LOGIN
	 * gives the prefix followed by "/auth/preauth/login".
	 */
	public static String getURL(int type) {
		String prefix = ConfigHandler.getConfig().getAppSDK().getProdUrl();
		switch (type) {
		case API_LOGIN:
			return prefix + "/auth/preauth/login";
		case API_REGISTER:
			return prefix + "/auth/preauth/register";
		case API_APPS_SYNC:
			return prefix + "/api/user/appsSync";
		case API_SYNC:
			return prefix + "/api/user/sync";			
		case API_INIT_APP:
			return prefix + "/api/user/initApp";
		case API_APPS:
			return prefix + "/api/user/apps";
		case API_KITTY_ADD:
			return prefix + "/api/user/credit";
		case API_KITTY_BALANCE:
			return prefix + "/api/user/balance";
		case API_KITTY_STORES:
			return prefix + "/api/meta/kittyStores";
		case API_PLAN:
			return prefix + "/api/user/plan";
		case API_ACCOUNT_UPDATE:
			return prefix + "/api/account/update";
		case API_ACCOUNT_PROFILE:
			return prefix + "/api/account/profile";
		case API_ACCOUNT_SECURE:
			return prefix + "/api/account/secure";
		case API_AVAILABLE_UNITS:
			return prefix + "/api/user/availableUnits";
		case API_CONSUME:
			return prefix + "/api/user/consume";
		case API_PROCURE:
			return prefix + "/api/user/procure";
		case API_ANALYTICS:
			return prefix + "/api/user/analytics";
		case API_ANALYTICS_TRANSACTIONS:
			return prefix + "/api/user/transactions";
		case API_APP_AUTH:
			return prefix + "/api/user/appAuth";
		case API_NEW_APPS:
			return prefix + "/api/user/newApps";
		case API_TRENDING_APPS:
			return prefix + "/api/user/trendingApps";
		case API_RECOMMENDED_APPS:
			return prefix + "/api/user/recommendedApps";
		case API_PAYIN_SKUS:
		    return prefix + "/api/user/payinSkus";
		}

		// Any value without a case, such as 0 or 24, yields null instead of a URL.
		return null;
	}
}
