/*
 * Builds HTTP POST requests from named fields that subclasses put in a map. A raw body set by
 * setPostData wins; otherwise the fields are URL-encoded, with strings sent as they are and other
 * values as Gson JSON. Subclasses hook in through setDefaultData, run just before encoding, and
 * formDataComplete, which can withhold the body. getPostRequest also asks for gzip and logs the
 * body it attached.
 */
package com.melnotro.sdk.android.model.net;

import com.melnotro.sdk.android.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Base class for HTTP POST requests.
 * 
 */
abstract class HTTPRequest {

	// PROPERTIES
	protected HashMap<String, Object> formData = null;

	/**
	 * When non-null it is sent as a UTF-8 body, and formData is ignored.
	 */
	private String postData;

	private Gson jsonParser;
	/**
	 * The no-argument constructor leaves this null, and this class has no setter for it.
	 */
	private String endPoint = null;

	/**
	 * getClass() gives the runtime subclass, so each request type logs under its own name.
	 */
	private final String TAG = "Dorvenia-SDK/" + this.getClass().getSimpleName();

	// CONSTRUCTORS
	public HTTPRequest() {
		this.formData = new HashMap<String, Object>();
		this.jsonParser = new Gson();
		
	}

	public HTTPRequest(String endPoint) {
		this.endPoint = endPoint;
		this.formData = new HashMap<String, Object>();
		this.jsonParser = new Gson();
	}

	protected void setFormData(String fieldName, Object fieldValue) {
		this.formData.put(fieldName, fieldValue);
	}

	protected void resetFormData(String fieldName) {
		this.formData.remove(fieldName);
	}

	public boolean isDataSet(String fieldName) {
		return formData.containsKey(fieldName);
	}

	protected boolean formDataComplete() {
		return true;
	}

	protected void setDefaultData() {

	}

	public HttpPost getPostRequest() throws ParseException, IOException {
		HttpPost postReq = new HttpPost(this.endPoint);
		postReq.addHeader("Accept-Encoding", "gzip");
		if (this.postData != null) {
			postReq.setEntity(new StringEntity(this.postData, "UTF-8"));
		} else {
			UrlEncodedFormEntity formEntity = this.getFormData();
			postReq.setEntity(formEntity);
		}
		// The entity is null when the form is empty, withheld or fails to encode; then no body is
		// logged or sent. String-based entities can be read again, so logging does not use up the
		// body.
		if (postReq.getEntity() != null) {
			Log.d(TAG, "POST DATA: " + EntityUtils.toString(postReq.getEntity()));
		}
		return postReq;
	}

	private UrlEncodedFormEntity getFormData() {
		// Checked before setDefaultData, so defaults alone never produce a body.
		if (this.formData.size() == 0) {
			return null;
		}

		this.setDefaultData();

		// A subclass returning false here withholds the whole body, not just the missing fields.
		if (this.formDataComplete() == false) {
			return null;
		}

		// Set the Post data from the request; non-string values are sent as JSON
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		Iterator<String> keys = this.formData.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// For example, the String "abc" is sent as abc, the Integer 5 as 5, and a null value
			// as the text null. The field order follows HashMap iteration, so it is unspecified.
			if (this.formData.get(key) instanceof String) {
				postParams.add(new BasicNameValuePair(key, (String) this.formData.get(key)));
			} else {
				postParams.add(new BasicNameValuePair(key,jsonParser.toJson(this.formData.get(key))));
			}
		}
		try {
			// If encoding throws, the result is null and the request goes out without a body.
			return new UrlEncodedFormEntity(postParams);
		} catch (Exception e) {
			return null;
		}
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
}
