package com.zendavel.qdk.qtshttp.exception;

/** The NAS could not be reached at the session's address. */
public class QtsHttpServerNotExistException extends QtsHttpException {
	/**
	 * Extends QtsHttpException, so a catch of the base class also catches this.
	 */
	public QtsHttpServerNotExistException() {
		super();
	}
}
