/*
 * Converts a password string to or from a stored form picked by an integer type: type 1 uses
 * Apache Commons Base64, while type 0 and any other value return the input unchanged. Null or
 * empty input is returned as is.
 */
package com.lanmetro.common.library.database.util;

import org.apache.commons.codec.binary.Base64;

public class QCL_DatabaseUtil {
	
	/**
	 * 加密方式:0(無加密),1(base64加密)
	 */
	public static String passwordEncode(String target, int encodetype) {
		if ((target == null) || (target.equals(""))) {
			return target;
		}
		switch (encodetype) {
		case 0:
			break;// 無加密
		case 1:// BASE64
			Base64 base64 = new Base64();
			// getBytes and new String use the platform default charset, so encoding and decoding
			// must run under the same one.
			byte[] byteValue = base64.encode(target.getBytes());
			target = new String(byteValue);
			break;
		default:
			break;
		}
		return target;
	}// end of passwordEncode()

	/**
	 * 解密方式:0(無加密),1(base64加密)
	 */
	public static String passwordDecode(String target, int encodetype) {
		if ((target == null) || (target.equals(""))) {
			return target;
		}
		switch (encodetype) {
		case 0:
			break;// 無加密
		case 1:// BASE64
			Base64 base64 = new Base64();
			byte[] byteValue = base64.decode(target.getBytes());
			target = new String(byteValue);
			break;
		default:
			break;
		}
		return target;
	}// end of passwordDecode()

}// end of QCL_DatabaseUtil
