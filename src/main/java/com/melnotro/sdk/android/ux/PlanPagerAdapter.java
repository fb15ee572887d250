/*
 * Supplies two fragments to a view pager: index 0 is WelcomePlanFragment and index 1 is
 * WelcomeGestureFragment, each created new whenever getItem is called.
 */
package com.melnotro.sdk.android.ux;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PlanPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Must match the cases in getItem, since any other index returns null.
	 */
	static final int mCount = 2;
	private static final String TAG = "Dorvenia-SDK/" + PlanPagerAdapter.class.getSimpleName();

	public PlanPagerAdapter(FragmentManager fm) {
        super(fm);
    }

	@Override
    public Fragment getItem(int index) {
        switch (index) {
        	case 0:
        		return new WelcomePlanFragment();
        	case 1:
        		return new WelcomeGestureFragment();
        	default:
        		return null;
        }
    }

	@Override
    public int getCount() {
	    return mCount;
    }

}
