/*
 * Collects package status values as parallel string lists, plus one platform string and a separate
 * item counter. Every setter except setPlatform appends to its list instead of replacing a value.
 * So the n-th call of each setter fills index n-1, and one item's values line up across lists only
 * if every setter runs once per item.
 */
package com.zendavel.mobile.qnotes3.model;

import java.util.ArrayList;

public class SYSXmlQpkgStatus {
	
	/**
	 * Changes only through increaseItemCount; adding to a list does not touch it, so it can differ
	 * from any list's size.
	 */
	private int mItemCount;
	private String mPlatform;
	private ArrayList<String> mName;
	private ArrayList<String> mDisplayName;
	private ArrayList<String> mEnable;
	private ArrayList<String> mInstalled;     
	private ArrayList<String> mStatus;
	private ArrayList<String> mInstallPath;
	private ArrayList<String> mVersion;
	
	public SYSXmlQpkgStatus()
	{
		mItemCount = 0;
		mPlatform = "";
		mName = new ArrayList<String>();
		mDisplayName = new ArrayList<String>();
		mEnable = new ArrayList<String>();
		mInstalled = new ArrayList<String>();
		mStatus = new ArrayList<String>();
		mInstallPath = new ArrayList<String>();
		mVersion = new ArrayList<String>();
	}
	
	public int getItemCount() {
		return mItemCount;
	}
	public void increaseItemCount() {
		this.mItemCount++;
	}
	/**
	 * Returns the live list, not a copy, so a caller's changes to it alter this object.
	 */
	public ArrayList<String> getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName.add(mDisplayName);
	}
	public ArrayList<String> getEnable() {
		return mEnable;
	}
	public void setEnable(String mEnable) {
		this.mEnable.add(mEnable);
	}
	public ArrayList<String> getInstalled() {
		return mInstalled;
	}
	public void setInstalled(String mInstalled) {
		this.mInstalled.add(mInstalled);
	}
	public ArrayList<String> getInstallPath() {
		return mInstallPath;
	}
	public void setInstallPath(String mInstallPath) {
		this.mInstallPath.add(mInstallPath);
	}
	public ArrayList<String> getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName.add(mName);
	}
	public String getPlatform() {
		return mPlatform;
	}
	public void setPlatform(String mPlatform) {
		this.mPlatform = mPlatform;
	}
	public ArrayList<String> getStatus() {
		return mStatus;
	}
	public void setStatus(String mStatus) {
		this.mStatus.add(mStatus);
	}
	public ArrayList<String> getVersion() {
		return mVersion;
	}
	public void setVersion(String mVersion) {
		this.mVersion.add(mVersion);
	}
}
