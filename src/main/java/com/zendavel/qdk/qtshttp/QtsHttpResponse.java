package com.zendavel.qdk.qtshttp;

/**
 * The outcome of one QtsHttp request: a response code (0 = answered, see QtsHttpConnection for
 * the error codes) and the body text.
 */
public class QtsHttpResponse {

	/**
	 * Both fields are final, so a response cannot change after it is built.
	 */
	private final int responseCode;
	private final String content;

	public QtsHttpResponse(int responseCode, String content) {
		this.responseCode = responseCode;
		this.content = content;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getContent() {
		return content;
	}
}
