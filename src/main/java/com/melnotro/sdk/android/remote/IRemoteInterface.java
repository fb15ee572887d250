package com.melnotro.sdk.android.remote;

import android.os.IInterface;

/**
 * The Dorvenia app's remote service. Its class name is the action the service answers.
 */
public interface IRemoteInterface extends IInterface {
}
