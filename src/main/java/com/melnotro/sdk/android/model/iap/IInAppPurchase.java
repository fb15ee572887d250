package com.melnotro.sdk.android.model.iap;

import android.app.Activity;
import android.content.Intent;

import com.melnotro.sdk.android.model.iap.google.IabResult;
import com.melnotro.sdk.android.model.iap.google.Inventory;
import com.melnotro.sdk.android.model.iap.google.Purchase;

import java.util.List;

/**
 * The In-App Purchase interface.
 * 
 */
public interface IInAppPurchase {

	/**
	 * Callback interface for when a purchase is finished
	 */
	public interface OnIapPurchaseFinishedListener {

		/**
		 * Called once the purchase flow ends. The test implementation passes a null info for any
		 * result code other than zero, so check the result before reading info.
		 */
		public void onIapPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Listener that notifies when a consumption operation finishes.
	 */
	public interface OnConsumeFinishedListener {

		/**
		 * The purchase comes first and the result second, which is the reverse of
		 * onIapPurchaseFinished.
		 */
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Billing response codes
	int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Only BILLING_RESPONSE_RESULT_OK means success. There is no constant for 2.
	 */
	int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	int BILLING_RESPONSE_RESULT_ERROR = 6;
	int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// Item types
	String ITEM_TYPE_INAPP = "inapp";
	/**
	 * The itemType passed to launchPurchaseFlow is expected to be one of these two strings.
	 */
	String ITEM_TYPE_SUBS = "subs";

	/**
	 * Callback interface for when setup is finished.
	 */
	public interface OnIapSetupFinishedListener {
		/**
		 * Called to notify that setup is complete.
		 * 
		 * @param result
		 *            The result of the setup process.
		 */
		public void onIapSetupFinished(IabResult result);
	}

	/**
	 * Callback that notifies when a query operation finishes.
	 */
	public interface QueryInventoryFinishedListener {
		/**
		 * Called to notify that an inventory query operation completed.
		 * 
		 * @param result
		 *            The result of the operation.
		 * @param inv
		 *            The inventory.
		 */
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/**
	 * Starts Initialization of the IAP process. The result of the operation
	 * will be returned to the callback.
	 * 
	 * @param listener
	 *            The listener to notify when the setup process is complete.
	 */
	public void startSetup(OnIapSetupFinishedListener listener);

	/**
	 * Identifies the purchase implementation in use. The test implementation returns a fixed
	 * string.
	 */
	public String getId();

	/**
	 * Disposes of object resources.
	 */
	public void dispose();

	/**
	 * Consume the passed-in item.
	 * 
	 * @param itemInfo
	 *            (Required.) The purchase information of the item to be consumed.
	 * @param listener
	 *            (Required.) The listener to notify when consumption finished.
	 */
	public void consumeAsync(Purchase itemInfo,
			OnConsumeFinishedListener listener);

	/**
	 * Queries the inventory. This will query all owned items and purchase
	 * history. This method may block or take long to execute.
	 * 
	 * @param listener
	 *            The listener to notify when the refresh operation completes.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener);

	/**
	 * Queries the inventory. This will query all owned items from the server,
	 * as well as information on additional skus, if specified. This method may
	 * block or take long to execute.
	 * 
	 * @param querySkuDetails
	 *            if true, SKU details (price, description, etc) will be queried
	 *            as well as purchase information.
	 * @param moreSkus
	 *            Additional SKUs for which to query information. Ignored if
	 *            null or if querySkuDetails is false.
	 * @param listener
	 *            The listener to notify when the refresh operation completes.
	 */
	public void queryInventoryAsync(boolean querySkuDetails,
			List<String> moreSkus, QueryInventoryFinishedListener listener);

	/**
	 * Handles an activity result that's part of the purchase flow in the IAP.
	 * If you are calling {@link #launchPurchaseFlow}, then you must call this
	 * method from your Activity's {@link Activity#onActivityResult} method.
	 * This method MUST be called from the UI thread of the Activity.
	 * 
	 * @param requestCode
	 *            The requestCode as you received it.
	 * @param resultCode
	 *            The resultCode as you received it.
	 * @param data
	 *            The data (Intent) as you received it.
	 * @return Returns true if the result was related to a purchase flow and was
	 *         handled; false if the result was not related to a purchase, in
	 *         which case you should handle it normally.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data);

	/**
	 * Initiate the UI flow for an in-app purchase. Call this method to initiate
	 * an in-app purchase, which will involve bringing up a screen on which the
	 * user will actually complete the purchase workflow. The purchase will be
	 * handled asynchronously. You will be notified of the completion of the
	 * purchase through the onActivityResult() handler of the activity you pass
	 * to this method.
	 * 
	 * <p>
	 * When the purchase flow completes, you will be notified via the
	 * onActivityResult() method of the activity that you pass here. That method
	 * will be a different method than the one you used to launch the purchase
	 * flow. As such, when you call {@link #launchPurchaseFlow}, you must pass a
	 * requestCode parameter that is characteristic of the purchase flow. When an
	 * in-app purchase attempt is finished and control is returned to your
	 * activity via onActivityResult(), it will include this requestCode so you
	 * can handle events in relation to the purchase workflow just launched.
	 * 
	 * @param act
	 *            The activity to launch the purchase flow from.
	 * @param sku
	 *            The SKU (product ID) to buy.
	 * @param itemType
	 *            indicates if it's a product or a subscription
	 * @param requestCode
	 *            A unique number you identify this purchase flow in your
	 *            onActivityResult handler. This is some number you define; this
	 *            app doesn't care what value it is, but you should use
	 *            different numbers for different requests, so that when your
	 *            {@link Activity#onActivityResult} method gets called with the
	 *            result of the purchase flow, it will be easy to know to which
	 *            purchase request this result corresponds.
	 * @param listener
	 *            The listener to notify when the purchase process has been
	 *            finished. If the purchase has failed, there will be extra
	 *            information as to why.
	 * @param extraData
	 *            Extra data (developer payload)
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType,
			int requestCode, OnIapPurchaseFinishedListener listener,
			String extraData);

	/**
	 * Enables debug logging of the IAp process, using the given TAG.
	 * 
	 * @param isEnabled
	 *            enables the logging using true or false value
	 * @param tag
	 *            the tag for logging
	 */
	public void enableDebugLogging(boolean isEnabled, String tag);

	/**
	 * Enables debug logging of the IAp process.
	 */
	public void enableDebugLogging(boolean isEnabled);

	/**
	 * Returns whether the developer payload of the given purchase is accepted. The test
	 * implementation accepts every purchase.
	 */
	public boolean verifyDeveloperPayload(Purchase p);
}
