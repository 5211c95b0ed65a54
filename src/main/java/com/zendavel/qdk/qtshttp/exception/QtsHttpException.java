package com.zendavel.qdk.qtshttp.exception;

/** A QtsHttp request failed; the base of the QtsHttp exceptions. */
public class QtsHttpException extends Exception {
	/**
	 * Carries no message or cause; the type alone names the failure.
	 */
	public QtsHttpException() {
		super();
	}
}
