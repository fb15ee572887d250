package com.melnotro.sdk.android.ux;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Two pages: the welcome page first, then the info page.
 */
public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

	  	/**
	  	 * Must match the cases in getItem; a larger count makes getItem return null.
	  	 */
	  	static final int mCount = 2;
	  	 private static final String TAG = "Dorvenia-SDK/"
	 			+ WelcomePagerAdapter.class.getSimpleName();
	    public WelcomePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    // Returns the fragment to display for a particular page.
	    @Override
	    public Fragment getItem(int index) {
	        // Each call builds a new fragment, and FragmentStatePagerAdapter restores any saved
	        // state into it.
	        switch (index) {
            case 0:
                return new WelcomeFragment();
            case 1:
                return new WelcomeGestureFragment();
        }
	        return null;
	    }

	    // Returns the number of pages to display in the ViewPager.
	    @Override
	    public int getCount() {
	        return mCount ;
	    }

}
