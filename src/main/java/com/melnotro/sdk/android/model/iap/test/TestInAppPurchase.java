/*
 * Implements IInAppPurchase without a billing service. Setup reports success at once, while
 * consume and inventory queries do nothing and never call their listeners. A purchase is simulated
 * by starting TestIAPActivity. launchPurchaseFlow stores the listener and handleActivityResult
 * later reports to it, so handleActivityResult has no one to notify unless a launch came first.
 */
package com.melnotro.sdk.android.model.iap.test;

import android.app.Activity;
import android.content.Intent;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.iap.IInAppPurchase;
import com.melnotro.sdk.android.model.iap.google.IabResult;
import com.melnotro.sdk.android.model.iap.google.Purchase;

import java.util.List;

public class TestInAppPurchase implements IInAppPurchase {

	private boolean mIsDebug = false;
	private String mTag = "TEST-IAP";
	private OnIapPurchaseFinishedListener mPurchaseFinishedListener;

	public TestInAppPurchase(Activity activity) {
	}

	@Override
	public void startSetup(OnIapSetupFinishedListener listener) {
		// The listener runs synchronously on the caller's thread, before startSetup returns.
		listener.onIapSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successfully setup."));
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public String getId() {
		return "payin.dorvenia.test";
	}

	@Override
	public void consumeAsync(Purchase itemInfo, OnConsumeFinishedListener listener) {
	}

	@Override
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
	}

	@Override
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 comes from TestIAPActivity.onBuy and yields a purchase with a fixed SKU. Any other
		// code, such as the default 1, yields a failed IabResult carrying that code and a null
		// purchase.
		if(resultCode==0){
			if (mPurchaseFinishedListener != null) {
				Purchase p = new Purchase();
				p.setSku("denom_test_1");
				
				mPurchaseFinishedListener.onIapPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successfully setup."),p);
			}
		}else{
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIapPurchaseFinished(new IabResult(resultCode, "Payment process did not complete."),null);
			}
		}		
		// The request code is not checked, so every activity result routed here is claimed as a
		// purchase result.
		return true;
	}

	@Override
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, 
			OnIapPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow");
		// Only the latest listener is kept; a second launch replaces the first one's listener
		// before its result arrives.
		mPurchaseFinishedListener = listener;
		act.startActivityForResult(new Intent(act, TestIAPActivity.class), requestCode);
	}

	private void logDebug(String msg) {
		if (mIsDebug) {
			Log.d(mTag, msg);
		}
	}

	@Override
	public void enableDebugLogging(boolean isEnabled, String tag) {
		mIsDebug = isEnabled;
		mTag = tag;
	}

	@Override
	public void enableDebugLogging(boolean isEnabled) {
		mIsDebug = isEnabled;
	}

	@Override
	public boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}
}
