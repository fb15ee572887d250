/*
 * Exposes the SDK's public API as one object whose methods forward each call to a model taken from
 * the ApplicationModel built in the constructor: session, apps, plans, signup, pre-auth, usage,
 * kitty, analytics and stats. The controller itself holds only the context, that model and a
 * synchronized set of AuthListener callbacks registered by the host. canConsume and showStats
 * first load the stored AppAuthResponse for an app key digest and pass its IDs on, while consume
 * and procure hand the digest straight to the usage model. Activity results reach the signup model
 * only for the Google Plus request code.
 */
package com.melnotro.sdk.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnotro.sdk.android.AppContext;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.ApplicationModel;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AuthInfo;
import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.Country;
import com.melnotro.sdk.android.model.data.PayinSku;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.Transaction;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageAppTransactions;
import com.melnotro.sdk.android.model.data.UsageSummary;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.model.db.DBUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MelnotroController {
	/**
	 * Resolves to "Dorvenia-SDK/MelnotroController".
	 */
	private static final String TAG = Constants.LOG_TAG + "/" + MelnotroController.class.getSimpleName();
	
	private Context                      mContext;
	private ApplicationModel        mAppModel;
	
	
	/**
	 * Constant names must match an uppercased AuthInfo mode, because dorveniaRegister resolves the
	 * mode with valueOf.
	 */
	public static enum SignupType{
		DORVENIA, GOOGLE, FACEBOOK, GUEST, AUTO_EMAIL
	}
	
	public static enum TopPickType {
	    NEW, TRENDING, RECOMMENDED
	}	
	
	/**
	 * sdkKey is accepted but neither stored nor used. Field initializers, including authListeners,
	 * run before this body, so the set already exists when ApplicationModel receives this.
	 */
	public MelnotroController(Context appContext, String sdkKey) {
		mContext = appContext;
		mAppModel = new ApplicationModel(mContext, this);
	}
	
	/**
	 * The Dorvenia ID returned here is the email kept by the session model.
	 */
	public String getDorveniaId() {
		return mAppModel.getSessionModel().getEmail();				
	}
	
	public UserProfile getUserProfile() {
		return mAppModel.getSessionModel().getUserProfile();		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult {requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data + "}");
		
		// Only ACTIVITY_REQUEST_GOOGLE_PLUS (3001) reaches the signup model; other codes such as
		// 3002 or 3003 are logged above and then dropped.
		if (requestCode == Constants.ACTIVITY_REQUEST_GOOGLE_PLUS) {
			mAppModel.getSignupModel().onActivityResult(requestCode, resultCode, data);
		}			
	}
	
	public List<App> getAppsList() throws MelnotroException{
		return mAppModel.getAppsModel().getAppsList();
	}	
	
	public List<App> getTopPickApps(MelnotroController.TopPickType type) throws MelnotroException {
		return mAppModel.getAppsModel().getTopPickApps(type);
	}
	
	public List<Plan> getPlanList(String developerId, String storeId, String appId, String productId) throws MelnotroException{
		return mAppModel.getPlansModel().getPlanList(developerId, storeId, appId, productId);
	}
	
	/**
	 * Counterpart of the four-ID overload that names the app by its key digest instead of
	 * developer, store and app IDs.
	 */
	public List<Plan> getPlanList(String appKeyDigest, String productId) throws MelnotroException{
		return mAppModel.getPlansModel().getPlanList(appKeyDigest, productId);
	}	

	
	public List<Product> getProductList(String developerId, String appId) throws MelnotroException{
		return mAppModel.getPlansModel().getProductList(developerId, appId);
	}	
	
	/**
	 * The argument order here is appId, developerId, storeId, unlike getPlanList's developerId,
	 * storeId, appId; all are Strings, so a swap still compiles.
	 */
	public void registerPlans(String appId, String developerId, String storeId, List<String> subsribePlans, List<String> unSubsribePlans, Plan defaultPlan) throws MelnotroException{
		mAppModel.getPlansModel().registerPlans(appId, developerId, storeId, subsribePlans, unSubsribePlans, defaultPlan);
	}
	
	public void registerPlans(String appKeyDigest, List<String> subsribePlans, List<String> unSubsribePlans, Plan defaultPlan) throws MelnotroException{
		mAppModel.getPlansModel().registerPlans(appKeyDigest, subsribePlans, unSubsribePlans, defaultPlan);
	}
	
	/**
	 * Synchronized wrapper over a HashSet: adding the same listener twice keeps one entry, and
	 * code iterating the set must hold its lock, as Collections.synchronizedSet requires.
	 */
	private Set<AuthListener> authListeners = Collections.synchronizedSet(new HashSet<AuthListener>());
	public void registerAuthListener(AuthListener... authListeners) {
		// A null varargs array is ignored; a null element inside it is added, since HashSet
		// accepts null.
		if (authListeners != null) {
			for (AuthListener eachAuthListener : authListeners) {
				this.authListeners.add(eachAuthListener);
			}		
		}
	}
	
	public void unregisterAuthListener(AuthListener... authListeners) {
		if (authListeners != null) {
			for (AuthListener eachAuthListener : authListeners) {
				this.authListeners.remove(eachAuthListener);
			}		
		}
	}
	
	public void unregisterAllAuthListeners() {
		AuthListener[] authListeners = null;
		// Copying under the set's lock gives a stable snapshot; removal then runs outside the
		// lock, so a listener added after the copy stays registered.
		synchronized (this.authListeners) {
			authListeners = new AuthListener[this.authListeners.size()];
			this.authListeners.toArray(authListeners);
		}
		unregisterAuthListener(authListeners);
	}	
	
	/**
	 * Returns the live set, not a copy: changes made through it alter registration, and iteration
	 * must be synchronized on it.
	 */
	public Set<AuthListener> getAllAuthListeners() {
		return authListeners;
	}	
	
	public AppAuthResponse appAuth(String appKeyDigest, String signedPayload, String installedApplicationId, AppContext signedAppContext) throws MelnotroException {
		return mAppModel.getAppsModel().appAuth(appKeyDigest, signedPayload, installedApplicationId, signedAppContext);
	}	
		
	public interface AuthListener {
		public void onAuthSuccessful(String firstName, String lastName, String sessionKey);
		public void onAuthFailure(int errCode, String errMsg);
	}
	
	public void signupConnect(SignupType signupType) {
		mAppModel.getSignupModel().connect(signupType);
	}
	
	public void signupDisconnect(SignupType signupType) {
		mAppModel.getSignupModel().disconnect(signupType);		
	}
	
	public void signupInit(Activity activity, SignupType signupType) {
		// The only signup call that takes an Activity; the others identify the flow by signup type
		// alone.
		mAppModel.getSignupModel().init(activity, signupType);				
	}
	
	public void signup(SignupType signupType, boolean isNewAccount, Country defaultCountry) {
		mAppModel.getSignupModel().signup(signupType, isNewAccount, defaultCountry);
	}
	
	public void signout() {
		mAppModel.getSignupModel().signout();		
	}
	
	public boolean isValidSession(){
		return mAppModel.getSessionModel().isValidSession();
	}
	
	public AppAuthResponse guestRegister(String appKeyDigest, String installedApplicationId) throws MelnotroException{
		return mAppModel.getPreAuthModel().register(appKeyDigest, installedApplicationId);
	}	
	
	public void wrapUpGuestAccount()  throws MelnotroException{
		mAppModel.getPreAuthModel().wrapUpGuestAccount();
	}	
	
	public void dorveniaSignin(AuthInfo authInfo)  throws MelnotroException{
		// Sign-in always uses the DORVENIA type, whatever the AuthInfo mode, and passes null as
		// the last argument.
		mAppModel.getSignupModel().login(authInfo, SignupType.DORVENIA, null);		
	}	
	
	public void dorveniaRegister(AuthInfo authInfo, UserProfile userProfile)  throws MelnotroException{
		// Locale.US fixes the uppercase mapping, so "guest" becomes GUEST even under a Turkish
		// default locale; a mode with no matching constant throws IllegalArgumentException and a
		// null mode a NullPointerException, neither wrapped in MelnotroException.
		mAppModel.getSignupModel().register(authInfo, userProfile, SignupType.valueOf(authInfo.getMode().toUpperCase(Locale.US)), null);		
	}
	
	public boolean isPlanSubscribed(String appKeyDigest, String productId)  throws MelnotroException{
		return mAppModel.getPlansModel().isPlanSubscribed(appKeyDigest, productId);
	}
	
	public boolean isFreePlanSubscribed(String appKeyDigest, String productId) throws MelnotroException {
		return mAppModel.getPlansModel().isFreePlanSubscribed(appKeyDigest, productId);
	}	
	
	public void canConsume(String appKeyDigest, String productId, int consumeUnits) throws MelnotroException {
		// The digest is expanded into the stored response's IDs because UsageModel.canConsume
		// takes developer, store and app IDs, unlike consume and procure below.
		AppAuthResponse preAuth = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);
		mAppModel.getUsageModel().canConsume(preAuth.getDeveloperId(), preAuth.getStoreId(), preAuth.getAppId(), productId, consumeUnits);
	}	
	
	public void consume(String appKeyDigest, String productId, int consumeUnits) throws MelnotroException {
		mAppModel.getUsageModel().consume(appKeyDigest, productId, consumeUnits);
	}
	
	public void procure(String appKeyDigest, String productId, int procureUnits)  throws MelnotroException{
		mAppModel.getUsageModel().procure(appKeyDigest, productId, procureUnits);		
	}	
	
	public void creditTopup(Transaction transaction) throws MelnotroException {
		mAppModel.getKittyModel().creditTopup(transaction);		
	}
	
	public List<Balance> getBalances() throws MelnotroException {
		return mAppModel.getKittyModel().getBalances();		
	}
	
	public List<PayinSku> getPayinSkus(String payin) throws MelnotroException {
		return mAppModel.getKittyModel().getPayinSkus(payin);		
	}	
	
	public List<UsageSummary> getUsageSummary() throws MelnotroException {
		return mAppModel.getAnalyticsModel().getUsageSummary();		
	}		
	
	public List<UsageTransaction> getUsageTransactions(TransactionQuery transactionQuery, String developerId, String appId, String productId) throws MelnotroException {
		return mAppModel.getAnalyticsModel().getUsageTransactions(transactionQuery, developerId, appId, productId);		
	}
	
	public List<UsageAppTransactions> getUsageAppTransactions(TransactionQuery transactionQuery, String developerId, String appId, String productId) throws MelnotroException {
		return mAppModel.getAnalyticsModel().getUsageAppTransactions(transactionQuery, developerId, appId, productId);		
	}	
		
	public void showStats(String appKeyDigest, String productId) throws MelnotroException {	
		// Only the developer and app IDs of the stored response are used; the store ID is not
		// passed to the stats model.
		AppAuthResponse preAuth = DBUtil.getAppAuthResponse(mAppModel.getDatabaseHelper(), appKeyDigest);		
		mAppModel.getStatsModel().addWidget(preAuth.getDeveloperId(), preAuth.getAppId(), productId);
	}
	
	public void removeStatsWidget() throws MelnotroException {
		mAppModel.getStatsModel().removeWidget();
	}	
}
