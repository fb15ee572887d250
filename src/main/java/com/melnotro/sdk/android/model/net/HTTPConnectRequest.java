package com.melnotro.sdk.android.model.net;

/**
 * The POST request that ApplicationModel sends to one server URL.
 */
public class HTTPConnectRequest extends HTTPRequest {

	public HTTPConnectRequest(String url) {
		super(url);
	}
}
