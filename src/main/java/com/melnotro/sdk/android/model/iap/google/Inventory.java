package com.melnotro.sdk.android.model.iap.google;

/**
 * The items a user owns, as a query of the store reports them.
 */
public class Inventory {
}
