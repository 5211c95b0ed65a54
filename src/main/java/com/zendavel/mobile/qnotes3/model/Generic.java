package com.zendavel.mobile.qnotes3.model;

/**
 * A plain answer of the notes server (message).
 */
public class Generic extends BaseModel {



}
