package com.zendavel.mobile.qnotes3.model;

/**
 * Answer of editing a public link.
 */
public class EditPublicLink extends BaseModel {



}
