/*
 * A plain data holder for login and user details: identity and display fields, counts, usage,
 * language and a settings link. It also keeps current and default notebook, section and note ids,
 * tutorial, sync, subscribe and announce values, a status with message, and a lowest Android
 * version string. Every field is a String with a getter and setter, with no constructor or checks.
 * Each value therefore stays null until set, and all parsing, such as turning counts into numbers,
 * is left to callers.
 */
package com.zendavel.mobile.qnotes3.model;

public class Loginid
{
	private String userid;
	private String login_id;
	private String display_name;
	private String avatar;
	private String user_photo;
	private String user_level;
	
	/**
	 * Counts are kept as text; compare or add them only after parsing, and expect null when unset.
	 */
	private String amount_notebook;
	private String amount_section;
	private String amount_note;
	
	private String user_usage;
	private String language;
	private String setting_url;
	
	/**
	 * Note, section and notebook ids held separately from the default pair below; nothing here
	 * keeps the two sets in step.
	 */
	private String note_id;
	private String sec_id;
	private String nb_id;
	
	private String default_nb_id;
	private String default_sec_id;
	private String tutorial;
	private String sync_policy;
	private String subscribe;
	private String announce;
	
	
	private String google_analytics;
	
	/**
	 * status and message are set independently, so a reader cannot assume message is filled for
	 * any particular status.
	 */
	private String status;
	private String message;
	
	/**
	 * Stored as a raw version string; comparing it with the running app's version needs parsing,
	 * since string order differs from version order, e.g. "10" sorts before "9".
	 */
	private String android_lowest_ver;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getUser_level() {
		return user_level;
	}

	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}

	public String getAmount_notebook() {
		return amount_notebook;
	}

	public void setAmount_notebook(String amount_notebook) {
		this.amount_notebook = amount_notebook;
	}

	public String getAmount_section() {
		return amount_section;
	}

	public void setAmount_section(String amount_section) {
		this.amount_section = amount_section;
	}

	public String getAmount_note() {
		return amount_note;
	}

	public void setAmount_note(String amount_note) {
		this.amount_note = amount_note;
	}

	public String getUser_usage() {
		return user_usage;
	}

	public void setUser_usage(String user_usage) {
		this.user_usage = user_usage;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSetting_url() {
		return setting_url;
	}

	public void setSetting_url(String setting_url) {
		this.setting_url = setting_url;
	}

	public String getNote_id() {
		return note_id;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public String getSec_id() {
		return sec_id;
	}

	public void setSec_id(String sec_id) {
		this.sec_id = sec_id;
	}

	public String getNb_id() {
		return nb_id;
	}

	public void setNb_id(String nb_id) {
		this.nb_id = nb_id;
	}

	public String getDefault_nb_id() {
		return default_nb_id;
	}

	public void setDefault_nb_id(String default_nb_id) {
		this.default_nb_id = default_nb_id;
	}

	public String getDefault_sec_id() {
		return default_sec_id;
	}

	public void setDefault_sec_id(String default_sec_id) {
		this.default_sec_id = default_sec_id;
	}

	public String getTutorial() {
		return tutorial;
	}

	public void setTutorial(String tutorial) {
		this.tutorial = tutorial;
	}

	public String getSync_policy() {
		return sync_policy;
	}

	public void setSync_policy(String sync_policy) {
		this.sync_policy = sync_policy;
	}

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

	public String getAnnounce() {
		return announce;
	}

	public void setAnnounce(String announce) {
		this.announce = announce;
	}

	public String getGoogle_analytics() {
		return google_analytics;
	}

	public void setGoogle_analytics(String google_analytics) {
		this.google_analytics = google_analytics;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAndroid_lowest_ver() {return android_lowest_ver;}
	public void setAndroid_lowest_ver(String android_lowest_ver) {this.android_lowest_ver = android_lowest_ver;}

	
}
