package com.melnotro.sdk.android;

/**
 * Codes are grouped by area in number ranges: General 1xx, Network 2xx, Login 10xx, Session 11xx,
 * Account 12xx, App 13xx, Security 14xx, Product 15xx, Consumption 16xx, Store 17xx, Plan 18xx,
 * Kitty 19xx, DeveloperSDK 21xx and DeveloperKeys 200xx. Plain ints are compared across groups, so
 * every value must be unique.
 */
public final class ResultCodes {
	public static final int SUCCESS           = 0;
	
	/**
	 * Result codes for General purposes
	 */
	public class General {		
		public static final int BAD_REQUEST    	        = 100;
		public static final int SYSTEM_ERROR            = 101;
		public static final int BAD_ARGUMENT            = 102;
		
		public static final int SERVER_ERROR            = 131;
		public static final int SERVER_EMPTY_RESPONSE   = 132;		
	}
	
	/**
	 * Result codes related to Network
	 */
	public class Network {
		public static final int NO_DATA_CONNECTION      = 201;
		public static final int SESSION_TIMEOUT         = 202;
	}
	
	/**
	 * Result codes related to Login
	 */
	public class Login {
		public static final int NOT_PRESENT             = 1001;
		public static final int FAILURE                 = 1002;	
	}
	
	/**
	 * Result codes related to Session 
	 */
	public class Session {
		public static final int EXPIRED            	    = 1101;
		public static final int INVALID            	    = 1102;	
	}	
	
	/**
	 * Result codes related to Account
	 */	
	public class Account {
		public static final int NO_LINKED_ACCOUNTS      = 1201;
		public static final int ALREADY_REGISTERED      = 1202;
		public static final int ALREADY_SECURE          = 1203;
		public static final int DORVENIA_AUTH_REQUIRED   = 1204;
		public static final int DOESNOT_EXIST           = 1205;
		public static final int BLOCKED           		= 1206;
		public static final int UNVERIFIED              = 1207;	
		public static final int MIGRATED                = 1208;	
	}	
	
	/**
	 * Result codes related to App
	 */
	public class App {
		/**
		 * NOT_VALID and NOT_ACTIVE also exist in Product, Store, Plan and Kitty with different
		 * values, so always qualify them with the group name.
		 */
		public static final int NOT_VALID               = 1301;
		public static final int NOT_ACTIVE              = 1302;
		
		/**
		 * Within a range, codes from x31 upward form a second block, e.g. 1331 here and 131 in
		 * General.
		 */
		public static final int PACKAGE_NAME_NOT_FOUND  = 1331;
	}
	
	/**
	 * Result codes related to Security Checks
	 */
	public class Security {
		/**
		 * Google (1402-1403) and AppAuth (1404-1407, 1431-1433) continue this same 14xx range, so
		 * new Security codes must avoid those values.
		 */
		public static final int INVALID_AUTH            = 1401;
		
		/**
		 * Result codes related to Google OAuth Security Checks
		 */
		public class Google {
			public static final int INVALID_TOKEN        = 1402;
			public static final int INVALID_CLIENT       = 1403;
		}
		
		/**
		 * Result codes related to App Auth 
		 */
		public class AppAuth {
			public static final int APP_KEY_INVALID     = 1404;
			public static final int DEVELOPER_CERT_INVALID     = 1405;
			public static final int INVALID_INSTALLER    = 1406;	
			public static final int NO_MATCHING_STORE    = 1407;

			public static final int DEVOLOPER_APP_SIGNATURE_NOT_FOUND    = 1431;
			public static final int SIGNATURE_MISMATCH    = 1432;	
			public static final int NOT_FOUND    = 1433;				
		}
	}
	
	/**
	 * Result codes related to Product (Plans \ Services)
	 */
	public class Product {		
		public static final int PRODUCT_NOT_SUBSCRIBED  = 1501;
		public static final int MULTIPLE_PLANS_SUBSCRIBED  = 1502;	
		public static final int NOT_VALID  = 1503;
		public static final int NOT_ACTIVE  = 1504;
		public static final int PRODUCT_ALREADY_BOUGHT  = 1505;
	}

	/**
	 * Result codes related to Consume
	 */	
	public class Consumption {		
		public static final int KITTY_MISMATCH = 1601;
		public static final int INSUFFICIENT_BALANCE = 1602;
		public static final int CURRENCY_MISMATCH = 1603;
		
		public static final int NOT_ALLOWED = 1631;
		public static final int NOT_ALLOWED_BUT_PROCURE_ALLOWED = 1632;
		public static final int NOT_ALLOWED_BUT_PAID_SUBSCRIBTION_REQUIRED = 1633;
	}
	
	/**
	 * Result codes related to Store
	 */			
	public class Store {		
		public static final int NOT_VALID               = 1701;
		public static final int NOT_ACTIVE              = 1702;
	}	
	
	/**
	 * Result codes related to Plan
	 */		
	public class Plan {		
		public static final int NOT_VALID               = 1801;
		public static final int NOT_ACTIVE              = 1802;
	}	
	
	/**
	 * Result codes related to Kitty
	 */		
	public class Kitty {		
		public static final int NOT_VALID               = 1901;
		public static final int NOT_ACTIVE              = 1902;
		public static final int TOPUP_REJECTED          = 1903;
	}
	
	/**
	 * Result codes related to Developer Key DB
	 */			
	public class DeveloperKeys {
		/**
		 * Five-digit codes. They sort above DeveloperSDK (2101-2104) even though they appear first
		 * in the file.
		 */
		public static final int ID_DOESNOT_EXIST            = 20001;
		public static final int KEYHASH_DOESNOT_EXIST       = 20002;
	}
	
	/**
	 * Result codes related to Developer SDK
	 */	
	public class DeveloperSDK {
		public static final int INVALID_DEVELOPER_APP_KEY   = 2101;
		public static final int SERVICE_DISCONNECTED        = 2102;
		public static final int APP_NOT_INSTALLED           = 2103;
		public static final int REMOTE_EXCEPTION            = 2104;
	}
}
