/*
 * Stand-in for part of the Google Play services sign-in client, which is served only as AARs and
 * talks to a sign-in service that no machine here has. See stubs/sdk/com/google/android/gms/README.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once on the caller's thread: with a Google account on the device it becomes the
 * default account and the client is connected, else the connection fails with SIGN_IN_REQUIRED.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnected;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListeners = builder.mFailedListeners;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		if (accounts.length == 0) {
			mConnected = false;
			for (OnConnectionFailedListener listener : mFailedListeners) {
				// The result carries no resolution intent, unlike the real client's
				// SIGN_IN_REQUIRED result.
				listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
			}
			return;
		}
		Plus.AccountApi.setDefaultAccount(accounts[0].name);
		mConnected = true;
		for (ConnectionCallbacks callbacks : mCallbacks) {
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		// Always false, since connect finishes before it returns; the real client is connecting
		// until its callbacks run.
		return false;
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		/**
		 * The API is ignored, unlike the real builder, which connects to each API added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
