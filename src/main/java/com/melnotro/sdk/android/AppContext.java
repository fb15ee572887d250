/*
 * A Parcelable with no fields, passed to appAuth as signedAppContext, so writeToParcel adds
 * nothing to the Parcel.
 */
package com.melnotro.sdk.android;

import android.os.Parcel;
import android.os.Parcelable;

public class AppContext implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
