package com.melnotro.sdk.android.model.iap.google;

/**
 * A purchased item.
 */
public class Purchase {
	private String mSku;

	public String getSku() {
		return mSku;
	}

	public void setSku(String sku) {
		mSku = sku;
	}
}
