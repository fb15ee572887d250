/*
 * Shows a list of subscription plans inside an Activity, loads them on a background thread and
 * lets the user subscribe to a plan or drop one. requestPlansList stores the request values,
 * fetches plans through the controller off the main thread and posts either the list or a status
 * string to MyHandler. MyHandler runs on the thread that built the view. On a list message it
 * fills the header with the active plan and installs a new EfficientAdapter, handing it those
 * stored values. A row's button registers the change through the controller on another thread. It
 * then either finishes through wrapUpActivity or calls requestPlansList again, so the list is
 * reloaded.
 */
package com.melnotro.sdk.android.ux;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroController;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.util.Util;
import com.dorvenia.sdk.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom layout to show plans in list format.
 * 
 */
public class PlanListView extends RelativeLayout {

	/**
	 * Tag used by both the view and the adapter for Log.wtf calls.
	 */
	static final String TAG = "Dorvenia-SDK/" + PlanListView.class.getSimpleName();
	/**
	 * Handler message codes: MSG_REFRESH_PLANS carries a List<Plan> in obj, and
	 * MSG_SHOW_STATUS_MSG carries the String to display.
	 */
	protected static final int MSG_REFRESH_PLANS = 100;
	protected static final int MSG_SHOW_STATUS_MSG = 101;
	private Activity mActivity;
	private ProgressBar mProgressBar;
	private ListView mListPlans;
	private TextView mTxtStatusMsg;
	private ViewGroup mGrpPlanContent;
	private TextView mTxtActivePlanTitle;
	private TextView mTxtActivePlanDesc;
	private MelnotroController mController;
	private String mDeveloperId;
	private String mAppId;
	private String mProductId;
	private String mStoreId;
	private String mAppKeyDigest;
	/**
	 * When true, a finished subscribe or unsubscribe ends through wrapUpActivity instead of
	 * reloading the list.
	 */
	private boolean mDisposAfterSubscribe;
	/**
	 * requestPlansList sets this to true whenever an app key digest is given and never sets it
	 * back to false, so it stays true for later calls on the same view; it selects the SDK_
	 * analytics event names.
	 */
	private boolean mComingFromDevApp = false;
	/**
	 * Built in the field initializer, so it binds to the Looper of the thread that constructs the
	 * view; background threads post their results here so that views are changed on that thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * When true, rows hide their action button and the header only reads "Available Plans".
	 */
	private boolean mReadOnly;

	public PlanListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.plan_list_layout_new, this, true);

		// The cast requires the view to be inflated with an Activity context; any other Context
		// throws ClassCastException here.
		mActivity = (Activity) context;
		mController = MelnotroFactory.createInstance(mActivity);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mListPlans = (ListView) findViewById(R.id.listPlans);
		mTxtStatusMsg = (TextView) findViewById(R.id.txtStatusMsg);
		mGrpPlanContent = (ViewGroup) findViewById(R.id.grpPlanContent);
		mTxtActivePlanTitle = (TextView) findViewById(R.id.txtActivePlanTitle);
		mTxtActivePlanDesc = (TextView) findViewById(R.id.txtActivePlanDesc);
	}

	/**
	 * Retrieves the list of plans
	 * 
	 * @param storeId
	 * @param developerId
	 * @param appId
	 * @param productId
	 * @param appKeyDigest
	 * @param disposeAfterSubscribe
	 */
	public void requestPlansList(final String storeId, final String developerId,
	        final String appId, final String productId, final String appKeyDigest,
	        boolean disposeAfterSubscribe) {
		mDeveloperId = developerId;
		mAppId = appId;
		mStoreId = storeId;
		mProductId = productId;
		mAppKeyDigest = appKeyDigest;
		mDisposAfterSubscribe = disposeAfterSubscribe;
		// A non-null digest also selects the digest-based controller calls, both below and in the
		// adapter.
		if (mAppKeyDigest != null) {
			mComingFromDevApp = true;
		}
		// Read-only when no digest has been seen and storeId is null or empty; for example,
		// PlansDialogActivity passes a null storeId, so its list is read-only unless it also
		// passes a digest.
		mReadOnly = !mComingFromDevApp && TextUtils.isEmpty(storeId);
		// The controller call runs on a new thread, and its outcome goes back through mHandler as
		// a message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Plan> plansList = null;
					if (appKeyDigest != null) {
						plansList = mController.getPlanList(appKeyDigest, productId);
					} else {
						plansList = mController.getPlanList(developerId, mStoreId, appId,
						        productId);
					}
					// A null or empty list shows a fixed status message instead of an empty list;
					// a MelnotroException shows its own message instead.
					if (plansList != null && !plansList.isEmpty()) {
						mHandler.obtainMessage(MSG_REFRESH_PLANS, plansList).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_SHOW_STATUS_MSG,
						        "No plans available. Try again later.").sendToTarget();
					}
				} catch (MelnotroException e) {
					mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, e.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Custom adapter to show list of plans
	 * 
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static class EfficientAdapter extends BaseAdapter {
		/**
		 * The adapter keeps the list it was built with; when plans are reloaded, the view replaces
		 * the adapter rather than updating this list.
		 */
		List<Plan> mPlansList;
		MelnotroController mController;
		private LayoutInflater mInflater;
		Activity mActivity;
		String mStroeId;
		String mAppId;
		String mDeveloperId;
		boolean mDisposePlanSubscribe;
		String mProductId;
		String mAppKeyDigest;
		/**
		 * Used to call requestPlansList again after a change when mDisposePlanSubscribe is false.
		 */
		PlanListView mPlansListView;
		boolean mComingFromDevApp = false;
		/**
		 * The owning view's MyHandler, used by wrapUpActivity to show the result and to delay the
		 * finish.
		 */
		private Handler mHandler;
		private boolean mReadOnly = false;

		public EfficientAdapter(MelnotroController controller, Activity context, String productId,
		        String appId, String developerId, String stroeId, String appKeyDigest,
		        boolean disposePlanSubscribe, List<Plan> plansList, Handler handler,
		        PlanListView plansListView, boolean comingFromDevApp, boolean readOnly) {
			mInflater = LayoutInflater.from(context);
			this.mActivity = context;
			this.mPlansList = plansList;
			this.mAppKeyDigest = appKeyDigest;
			this.mController = controller;
			this.mProductId = productId;
			this.mAppId = appId;
			this.mDeveloperId = developerId;
			this.mStroeId = stroeId;
			this.mHandler = handler;
			this.mPlansListView = plansListView;
			this.mDisposePlanSubscribe = disposePlanSubscribe;
			this.mComingFromDevApp = comingFromDevApp;
			this.mReadOnly = readOnly;
		}

		@Override
		public int getCount() {
			return mPlansList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlansList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		/**
		 * Setup UI for each row
		 */
		@SuppressLint("InlinedApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Plan plan = mPlansList.get(position);
			// Subscribed plans that are not paid get an empty row
			if (plan.isEnabledForUser() && !plan.isPaid()) {
				// This placeholder row has no txtName view and no ViewHolder tag, which is why the
				// reuse test below checks for txtName.
				return mInflater.inflate(R.layout.null_item, null);
			}
			final ViewHolder finalHolder;
			// A recycled view is reused only if it is a full plan row; a recycled placeholder
			// lacks txtName and would give a null holder from getTag.
			if (convertView == null || convertView.findViewById(R.id.txtName) == null) {
				convertView = mInflater.inflate(R.layout.plan_list_item_new, null);
				// The row is 100 dp tall, converted to pixels; for example, density 2.0 gives 200
				// px.
				int PIXEL = 100;
				ViewGroup.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
				        (int) (PIXEL * mActivity.getResources().getDisplayMetrics().density));
				convertView.setLayoutParams(params);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
				holder.grpRoot = convertView.findViewById(R.id.grpRoot);
				holder.btnAction = (Button) convertView.findViewById(R.id.btnAction);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			finalHolder = holder;

			// The inner grpRoot is 90 dp tall in portrait and 70 dp in landscape; at density 1.5
			// that is 135 px or 105 px.
			boolean isLandscape = mActivity.getResources().getBoolean(R.bool.is_landscape);
			int pixel = 90;
			if (isLandscape) {
				pixel = 70;
			}
			ViewGroup.LayoutParams lp = holder.grpRoot.getLayoutParams();
			lp.height = (int) (pixel * mActivity.getResources().getDisplayMetrics().density);
			holder.grpRoot.setLayoutParams(lp);
			// Any exception while binding is logged, and the row is returned as far as it was set
			// up.
			try {
				// Paid is tested before free, so a plan that reports both gets the paid
				// background.
				if (plan.isPaid()) {
					holder.grpRoot.setBackgroundResource(R.drawable.bg_gradual_buy);
				} else if (plan.isFree()) {
					holder.grpRoot.setBackgroundResource(R.drawable.bg_outright_buy);
				} else {
					holder.grpRoot.setBackgroundResource(R.drawable.bg_pay_for_use);
				}
				holder.txtName.setText(plan.getName());
				holder.txtDesc.setText(plan.getDescription());
				if (mReadOnly) {
					holder.btnAction.setVisibility(View.GONE);
				} else {
					// The listener is set again on each bind, so a recycled button acts on the
					// plan at this position.
					setUXForSubscribed(plan.isEnabledForUser(), holder.btnAction);

					// If button is clicked.
					holder.btnAction.setOnClickListener(new View.OnClickListener() {

						/**
						 * Handles click event.
						 */
						public void onClick(View v) {
							// The direction is read at click time from the plan's current state:
							// clicking a plan that is not enabled subscribes to it, and clicking
							// an enabled one unsubscribes.
							final boolean isEnabling = !plan.isEnabledForUser();
							final Map<String, String> params = new HashMap<String, String>();
							params.put(AnalyticsHandler.PLAN_ID, plan.getId());
							params.put(AnalyticsHandler.PLAN_TYPE, plan.getPlanType());
							params.put(AnalyticsHandler.PLAN_NAME, plan.getName());
							String eventName = null;
							if (mComingFromDevApp) {
								eventName = (isEnabling ? AnalyticsHandler.SDK_PLAN_SUBSCRIBE_REQUEST
								        : AnalyticsHandler.SDK_PLAN_UNSUBSCRIBE_REQUEST);
							} else {
								eventName = (isEnabling ? AnalyticsHandler.PLAN_SUBSCRIBE_REQUEST
								        : AnalyticsHandler.PLAN_UNSUBSCRIBE_REQUEST);
							}

							AnalyticsHandler.logEvent(eventName, params);
							// For plans that are neither free nor trial, a missing app shows an
							// install dialog, and the click stops before any registration or UI
							// change.
							if (checkForDorveniaApp(plan, params)) {
								return;
							}
							// The button stays hidden and the spinner stays visible until the list
							// is reloaded or the activity finishes.
							finalHolder.btnAction.setVisibility(View.GONE);
							finalHolder.progressBar.setVisibility(View.VISIBLE);
							// Kick off background thread to complete the
							// execution
							new Thread(new Runnable() {
								@Override
								public void run() {

									boolean result = false;

									/**
									 * Determines lists to be considered for
									 * subscription/deactivation
									 */
									List<String> planList = new ArrayList<String>();
									planList.add(plan.getId());
									List<String> subPlanList = null;
									List<String> unsubPlanList = null;

									// Subscribing sends the clicked id and unsubscribes every plan
									// currently enabled in this adapter's list. Unsubscribing a
									// paid plan subscribes the first free plan; unsubscribing any
									// other plan sends a null subscribe list. For example, with P
									// (paid, enabled) and F (free), clicking F gives sub [F] and
									// unsub [P], and clicking P also gives sub [F] and unsub [P].
									if (isEnabling) {
										subPlanList = planList;
										unsubPlanList = getActivePlanList(mPlansList);
									} else {
										unsubPlanList = planList;
										subPlanList = plan.isPaid() ? getFreePlans(mPlansList)
										        : null;
									}
									try {
										finalHolder.btnAction.setVisibility(View.GONE);
										finalHolder.progressBar.setVisibility(View.VISIBLE);
										// As in requestPlansList, the digest decides which
										// controller overload is used.
										if (mAppKeyDigest != null) {
											mController.registerPlans(mAppKeyDigest, subPlanList,
											        unsubPlanList, plan);
										} else {
											mController.registerPlans(mAppId, mDeveloperId,
											        mStroeId, subPlanList, unsubPlanList, plan);
										}
										// This is reached only if registerPlans returned without a
										// MelnotroException.
										result = true;
										String eventName = null;
										if (mComingFromDevApp) {
											eventName = (isEnabling ? AnalyticsHandler.SDK_PLAN_SUBSCRIBE_SUCCESS
											        : AnalyticsHandler.SDK_PLAN_UNSUBSCRIBE_SUCCESS);
										} else {
											eventName = (isEnabling ? AnalyticsHandler.PLAN_SUBSCRIBE_SUCCESS
											        : AnalyticsHandler.PLAN_UNSUBSCRIBE_SUCCESS);
										}
										AnalyticsHandler.logEvent(eventName, params);
									} catch (MelnotroException be) {
										// On failure, result stays false, so wrapUpActivity
										// reports the failure and sets RESULT_CANCELED.
										Log.wtf(TAG, be.getMessage(), be);
										UXUtil.showToast(mActivity, be.getMessage());
										String eventName = null;
										if (mComingFromDevApp) {
											eventName = (isEnabling ? AnalyticsHandler.SDK_PLAN_SUBSCRIBE_FAILURE
											        : AnalyticsHandler.SDK_PLAN_UNSUBSCRIBE_FAILURE);
										} else {
											eventName = (isEnabling ? AnalyticsHandler.PLAN_SUBSCRIBE_FAILURE
											        : AnalyticsHandler.PLAN_UNSUBSCRIBE_FAILURE);
										}
										AnalyticsHandler.logEvent(eventName, params);
									}

									/**
									 * Look to dispose the dialog window.
									 */
									if (mDisposePlanSubscribe) {
										wrapUpActivity(result, isEnabling);
									} else {
										// Without disposal, the whole list is fetched again, which
										// installs a fresh adapter that shows the new subscription
										// state.
										mPlansListView
										        .requestPlansList(mStroeId, mDeveloperId, mAppId,
										                mProductId, mAppKeyDigest,
										                mDisposePlanSubscribe);
									}
								}

							}).start();
						}
					});
				}
			} catch (Exception e) {
				Log.wtf(TAG, e);
			}
			return convertView;
		}

		/**
		 * Disposes the current activity with correct result code.
		 */
		final void wrapUpActivity(boolean result, final boolean isEnabling) {
			// Sets the activity result first, then shows the message through the view's handler,
			// and after 2000 ms calls the SDK listener's onFinish with isEnabling.
			String msg;
			if (result) {
				if (isEnabling) {
					msg = "Congrats, Plan subscription succesful.";
				} else {
					msg = "Plan unsubscription succesful.";
				}
				mActivity.setResult(Activity.RESULT_OK);
			} else {
				msg = "Oops, operation failed. Try again later.";
				mActivity.setResult(Activity.RESULT_CANCELED);
			}
			mHandler.obtainMessage(MSG_SHOW_STATUS_MSG, msg).sendToTarget();

			/**
			 * Delay disposing the activity
			 */
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						// The last argument is true in every case, whether the change succeeded or
						// failed.
						SDK.getInstance().getListener().onFinish(mActivity, isEnabling, true);
					} catch (MelnotroException e) {
						Log.wtf(TAG, e.getMessage(), e);
					}
				}

			}, 2000);
		}

		/**
		 * Sets UI for each subscribed row.
		 * 
		 * @param subscribed
		 * @param btn
		 */
		private void setUXForSubscribed(boolean subscribed, Button btn) {
			if (subscribed) {
				btn.setBackgroundResource(R.drawable.btn_selector_platinum_unsub);
			} else {
				btn.setBackgroundResource(R.drawable.btn_selector_platinum_sub);
			}
		}

		/**
		 * Creates a dialog to install dorvenia app
		 * 
		 * @return true if the install dialog was shown
		 */
		final boolean checkForDorveniaApp(final Plan plan, final Map<String, String> params) {
			// Free and trial plans never need the app; for any other plan, the dialog is shown
			// only when Util.isDorveniaAppAvailable returns false.
			if (!plan.isFree() && !plan.isTrial()) {
				if (!Util.isDorveniaAppAvailable(mActivity)) {
					// The dialog's button logs the install request, opens
					// Constants.PROD_APP_DOWNLOAD_URL and dismisses the dialog; the cancel event
					// name and params are also handed to createLockDialog.
					UXUtil.createLockDialog(
					        mActivity,
					        "Dorvenia app required.\nInstall to get signon bonus and FREE renting offers!",
					        "Install Now", new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        AnalyticsHandler.logEvent(AnalyticsHandler.SDK_DORVENIA_APP_INSTALL_REQUEST,
							                params);
							        Util.installApp(mActivity,
							                Constants.PROD_APP_DOWNLOAD_URL);
							        dialog.dismiss();
						        }

					        }, AnalyticsHandler.SDK_DORVENIA_APP_INSTALL_CANCELLED, params).show();
					AnalyticsHandler.logEvent(AnalyticsHandler.SDK_DORVENIA_APP_INSTALL_SHOWN, params);
					return true;
				}
			}
			return false;
		}

		/**
		 * Retrieves list of active plans
		 * 
		 * @param plansList
		 * @return ids of active plans, or null if there are none
		 */
		final List<String> getActivePlanList(List<Plan> plansList) {
			List<String> activePlans = new ArrayList<String>();

			// Only enabled plans are collected, in list order.
			for (Plan plan : plansList) {
				if (plan.isEnabledForUser()) {
					activePlans.add(plan.getId());
				}
			}
			return activePlans.size() == 0 ? null : activePlans;
		}

		/**
		 * Returns a list holding at most one id, the first free plan in list order, or null when
		 * no plan is free; the click handler subscribes it after a paid plan is dropped.
		 */
		final List<String> getFreePlans(List<Plan> plansList) {
			List<String> freePlans = new ArrayList<String>();
			for (Plan plan : plansList) {
				if (plan.isFree()) {
					freePlans.add(plan.getId());
					break;
				}
			}
			return freePlans.size() == 0 ? null : freePlans;
		}

		private void setWebviewContent(WebView wv, String content) {
			wv.loadData(content, Constants.WEBVIEW_MIME_TYPE, null);
			wv.setBackgroundColor(0x00000000);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		/**
		 * ViewHolder class for list rows.
		 * 
		 * 
		 */
		static class ViewHolder {
			/**
			 * Views are looked up once per inflated row and kept in that row's tag.
			 */
			TextView txtName;
			TextView txtDesc;
			Button btnAction;
			ProgressBar progressBar;
			View grpRoot;
		}
	}

	/**
	 * Handler class to handle UI elements to be shown.
	 * 
	 * 
	 */
	private class MyHandler extends Handler {

		/**
		 * Kept only to hand the outer view to each new adapter; as an inner class, the handler
		 * reads the outer fields directly.
		 */
		private final WeakReference<PlanListView> mPlansListView;

		public MyHandler(PlanListView plansListView) {
			mPlansListView = new WeakReference<PlanListView>(plansListView);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Fills the header, swaps the spinner and status text for the content group, and
				// installs a new adapter over the received list.
				case MSG_REFRESH_PLANS:
					try {
						List<Plan> plans = (List<Plan>) msg.obj;
						/**
						 * Show info on active plan
						 */
						refreshActivePlanInfo(plans);

						mProgressBar.setVisibility(View.INVISIBLE);
						mTxtStatusMsg.setVisibility(View.INVISIBLE);
						mGrpPlanContent.setVisibility(View.VISIBLE);
						mListPlans.setAdapter(new EfficientAdapter(mController, mActivity,
						        mProductId, mAppId, mDeveloperId, mStoreId, mAppKeyDigest,
						        mDisposAfterSubscribe, plans, this, mPlansListView.get(),
						        mComingFromDevApp, mReadOnly));
					} catch (Exception e) {
						Log.wtf(TAG, e);
					}
					break;

				// Hides the spinner and plan content and shows the string from obj, which is
				// either a fixed message or an exception message.
				case MSG_SHOW_STATUS_MSG:
					try {
						mProgressBar.setVisibility(View.INVISIBLE);
						mGrpPlanContent.setVisibility(View.INVISIBLE);
						mTxtStatusMsg.setText((String) msg.obj);
						mTxtStatusMsg.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Log.wtf(TAG, e);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * In read-only mode the header only reads "Available Plans"; otherwise it names the active
	 * plan and shows its status message when there is one.
	 */
	private void refreshActivePlanInfo(List<Plan> plans) {
		if (mReadOnly) {
			mTxtActivePlanTitle.setText("Available Plans");
			mTxtActivePlanDesc.setVisibility(View.GONE);
		} else {
			Plan activePlan = getActivePlan(plans);
			if (activePlan != null) {
				mTxtActivePlanDesc.setVisibility(View.VISIBLE);
				String statusMsg = activePlan.getStatusMessage();
				// A trial whose status message starts with "0h 0m" is shown as expired instead of
				// by name.
				if (activePlan.isTrial() && !Util.isEmpty(statusMsg)
				        && statusMsg.startsWith("0h 0m")) {
					mTxtActivePlanTitle.setText("Trial plan expired");
					mTxtActivePlanDesc.setVisibility(View.VISIBLE);
					mTxtActivePlanDesc.setText("Subscribe to another plan!");
				} else {
					mTxtActivePlanTitle.setText("You are on '" + activePlan.getName() + "' plan");
					if (!Util.isEmpty(statusMsg)) {
						mTxtActivePlanDesc.setVisibility(View.VISIBLE);
						mTxtActivePlanDesc.setText(activePlan.getStatusMessage());
					} else {
						mTxtActivePlanDesc.setVisibility(View.GONE);
					}
				}
			} else {
				mTxtActivePlanTitle.setText("No plans subscribed");
				mTxtActivePlanDesc.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An enabled trial plan is returned at once; otherwise the last enabled plan in list order is
	 * returned. For example, [A enabled, B enabled] gives B, and [A enabled, T trial enabled, B
	 * enabled] gives T. A null list, or a list with no enabled plan, gives null.
	 */
	private Plan getActivePlan(List<Plan> plans) {
		if (plans == null)
			return null;
		Plan activePlan = null;
		for (Plan plan : plans) {
			if (plan.isEnabledForUser()) {
				if (plan.isTrial()) {
					return plan;
				} else {
					activePlan = plan;
				}
			}
		}
		return activePlan;
	}
}
