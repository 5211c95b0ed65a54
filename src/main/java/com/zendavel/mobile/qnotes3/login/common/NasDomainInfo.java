/*
 * Mutable holder for one VSNasInfo, which starts as a fresh instance and is replaced by the
 * setter.
 */
package com.zendavel.mobile.qnotes3.login.common;

import com.zendavel.qdk.qtshttp.videostationpro.VSNasInfo;

public class NasDomainInfo {
	private VSNasInfo nasInfo = new VSNasInfo();

	public VSNasInfo getNasInfo() {
		return nasInfo;
	}
	public void setNasInfo(VSNasInfo nasInfo) {
		this.nasInfo = nasInfo;
	}
}
