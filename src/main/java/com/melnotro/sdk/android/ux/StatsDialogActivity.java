/*
 * Dialog-style screen showing today's and all-time usage, as time and charge, for the developer,
 * app and product ids passed as intent extras. onCreate binds four text views and an OK button
 * that finishes the activity, then calls setUsageValues. setUsageValues starts one background
 * thread that fetches today's summary and posts it to the UI thread, then fetches the total and
 * posts that. Each summary comes from getUsageSummary, which asks the controller for usage
 * transactions and keeps the first; a failure or an empty result shows "NoConnection".
 */
package com.melnotro.sdk.android.ux;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.controller.MelnotroFactory;
import com.melnotro.sdk.android.model.StatsModel;
import com.melnotro.sdk.android.model.data.TransactionQuery;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.util.UXUtil;
import com.dorvenia.sdk.android.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatsDialogActivity extends Activity  {

	private String developerId,appId,productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null: all three ids have to come with the launching intent.
		developerId = getIntent().getExtras().getString(StatsModel.DEVELOPER_ID_KEY);
		appId = getIntent().getExtras().getString(StatsModel.APP_ID_KEY);
		productId = getIntent().getExtras().getString(StatsModel.PRODUCT_ID_KEY);
		setContentView(R.layout.stats_dialog);

		TextView todaysTime = (TextView) findViewById(R.id.txt4);
		TextView todaysMoney = (TextView) findViewById(R.id.txt5);
		
		TextView totalTime = (TextView) findViewById(R.id.txt04);
		TextView totalMoney= (TextView) findViewById(R.id.txt05);
		
		

		Button okButton=(Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		setUsageValues(todaysTime, todaysMoney,totalTime,totalMoney);
	}
	
	private void setUsageValues(final TextView todaysTime, final TextView todaysMoney,final TextView totalTime,
			final TextView totalMoney){
		// The lookups run off the main thread, and each view update is handed back with
		// runOnUiThread because views may only be touched on the UI thread.
		new Thread(new Runnable() {

			public void run() {
				// Placeholder text is kept whenever the lookup returns null, which covers both a
				// controller exception and a null or empty list.
				String todaystime = "NoConnection";
				String todaysmoney = "NoConnection";
				UsageTransaction usage = getTodaysUsage();
				if (usage != null) {
					todaystime = (String) UXUtil.getDisplayTime(usage
							.getConsumedUnits());
					todaysmoney = Float.toString(usage.getChargeAmount());

				}
				// Copied into final locals so the anonymous Runnable can capture them.
				final String finalTime = todaystime;
				final String finalMoney = todaysmoney;
				runOnUiThread((new Runnable() {
    				
    				public void run() {
						todaysTime.setText(finalTime);
						todaysMoney.setText(finalMoney);

					}
    			}));
				
				// The total query starts only after today's update has been posted, so the two
				// rows fill in one after the other.
				String totaltime = "NoConnection";
				String totalmoney = "NoConnection";
				usage = getTotalUsage();
				if (usage != null) {
					totaltime = (String) UXUtil.getDisplayTime(usage
							.getConsumedUnits());
					totalmoney = Float.toString(usage.getChargeAmount());

				}
				final String ftTime = totaltime;
				final String ftMoney = totalmoney;
				runOnUiThread((new Runnable() {
    				
    				public void run() {
						totalTime.setText(ftTime);
						totalMoney.setText(ftMoney);

					}
    			}));
			}
		}).start();

	}
	
	private UsageTransaction getTodaysUsage() {
		// The window runs from local midnight of the current day up to now; called at 14:35:20, it
		// gives 00:00:00 to 14:35:20 today. Milliseconds are not cleared, so the start keeps the
		// current millisecond value.
		Calendar cal = Calendar.getInstance();
		Date endTime = cal.getTime();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date startTime = cal.getTime();
		TransactionQuery tQuery = new TransactionQuery();
		tQuery.setStart(startTime);
		tQuery.setEnd(endTime);
		return getUsageSummary(tQuery);
	}

	private UsageTransaction getTotalUsage() {
		// Passes a null query, with no start or end, to the controller for the total figures.
		return getUsageSummary(null);
	}

	/**
	 * Only element 0 of the returned list is read, and any further entries are ignored. It returns
	 * null for an exception, a null list or an empty list.
	 */
	private UsageTransaction getUsageSummary(TransactionQuery tQuery) {
		List<UsageTransaction> usageList = null;
		try {
			usageList = MelnotroFactory.createInstance(
					getApplicationContext()).getUsageTransactions(tQuery,
					developerId, appId, productId);
		} catch (MelnotroException e) {
			// The exception is logged and mapped to null so the caller shows its placeholder.
			Log.wtf("StatsDialogActivity", e);
			return null;
		}
		if (usageList == null || usageList.isEmpty()) {
			return null;
		} else {
			return usageList.get(0);
		}

	}

}
