/*
 * Shows a purchase-confirmation screen whose only output is its activity result: 1 by default and
 * on back press, 0 when onBuy runs. The window is stretched to at least half the screen height
 * each time it starts. An analytics session spans onStart to onStop.
 */
package com.melnotro.sdk.android.model.iap.test;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnotro.sdk.android.util.AnalyticsHandler;
import com.dorvenia.sdk.android.R;

public class TestIAPActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_iap_layout);		
		// Setting 1 up front means any exit other than onBuy reports a non-zero code, which
		// TestInAppPurchase treats as a failed payment.
		setResult(1);
	}
    
    @Override
    protected void onStart() {
        super.onStart();    
        // Make the window at least half the screen height
        int screen_height= getResources().getDisplayMetrics().heightPixels;
        // For example, a 1920-pixel-tall display gives 960; Math.max keeps a taller existing
        // height, and the negative MATCH_PARENT or WRAP_CONTENT values lose to it.
        int new_window_height=screen_height*50/100;
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.height=Math.max(layout.height, new_window_height);
        getWindow().setAttributes(layout);
        
        AnalyticsHandler.startSession(TestIAPActivity.this);
    }
    
    
    public void onBuy(View view){
    	// TestInAppPurchase.handleActivityResult reads 0 as a completed purchase.
    	setResult(0);
    	finish();
    }
    
    @Override
    public void onBackPressed() {   
    	setResult(1);
        super.onBackPressed();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();    	
    	AnalyticsHandler.endSession(TestIAPActivity.this);
    }

}
