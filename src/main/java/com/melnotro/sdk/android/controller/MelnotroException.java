package com.melnotro.sdk.android.controller;

import com.melnotro.sdk.android.ResultCodes;

/**
 * An SDK failure with its code from ResultCodes. Any other exception is wrapped with
 * ResultCodes.General.SYSTEM_ERROR.
 */
public class MelnotroException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public MelnotroException(int code, String message) {
		super(message);
		this.code = code;
	}

	public MelnotroException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public MelnotroException(Exception e) {
		this(ResultCodes.General.SYSTEM_ERROR, e.getMessage(), e);
	}

	public int getCode() {
		return code;
	}
}
