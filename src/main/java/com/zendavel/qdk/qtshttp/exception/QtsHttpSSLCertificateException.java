package com.zendavel.qdk.qtshttp.exception;

/** The NAS's certificate was refused on a secure connection. */
public class QtsHttpSSLCertificateException extends QtsHttpException {
	/**
	 * No message; callers tell this failure apart only by its type.
	 */
	public QtsHttpSSLCertificateException() {
		super();
	}
}
