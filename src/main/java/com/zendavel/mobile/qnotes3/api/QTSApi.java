package com.zendavel.mobile.qnotes3.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.util.APICallback;

/**
 * The NAS's own CGIs that the notes app needs after the NAS login: its packages (list, enable,
 * install), the volumes to install into, and the host name. baseAddress is scheme + host + ":" +
 * port, sid the NAS session; every answer goes raw (XML, or JSON for the volumes) to the callback.
 */
public class QTSApi {
    /**
     * This already holds the "?", so every call below appends its fields starting with "&".
     */
    private static final String QPKG = "/cgi-bin/application/appRequest.cgi?subfunc=qpkg";

    /**
     * sid and qname are put into the URL as given, so they must already be URL-safe.
     */
    public static void getQpkgInstalledList(Context context, String baseAddress, String sid, APICallback callback) {
        get(context, baseAddress + QPKG + "&apply=10&sid=" + sid, callback);
    }

    public static void enableQpkg(Context context, String baseAddress, String sid, String qname, APICallback callback) {
        get(context, baseAddress + QPKG + "&apply=3&qname=" + qname + "&sid=" + sid, callback);
    }

    /**
     * This differs from installQpkgIntoVolume only in that it leaves out vol_id. location is sent
     * empty in both.
     */
    public static void installQpkg(Context context, String baseAddress, String sid, String qname, APICallback callback) {
        get(context, baseAddress + QPKG + "&apply=8&location=&qname=" + qname + "&isZip=1&sid=" + sid, callback);
    }

    /**
     * vol_id selects the target volume, using a volumeID as returned by getVolumeInfo.
     */
    public static void installQpkgIntoVolume(Context context, String baseAddress, String sid, String qname, String volumeID,
                                             APICallback callback) {
        get(context, baseAddress + QPKG + "&apply=8&location=&qname=" + qname + "&vol_id=" + volumeID + "&isZip=1&sid=" + sid,
                callback);
    }

    /** XML with updateStatus (3 = installed). */
    public static void getQpkgInstallStatus(Context context, String baseAddress, String sid, APICallback callback) {
        get(context, baseAddress + QPKG + "&apply=12&qname=NotesStation3&sid=" + sid, callback);
    }

    /** A JSON array of VolumeModel. */
    public static void getVolumeInfo(Context context, String baseAddress, String sid, APICallback callback) {
        get(context, baseAddress + "/cgi-bin/disk/disk_manage.cgi?store=localVolumeInfo&func=extra_get&Volume_Info=1&qpkg_list=2"
                + "&volumeID=0&output=json&sid=" + sid, callback);
    }

    /** XML of the login CGI, with the NAS's hostname. */
    public static void authLogin(Context context, String baseAddress, APICallback callback) {
        get(context, baseAddress + "/cgi-bin/authLogin.cgi?sid=" + AppController.getInstance().getSid(), callback);
    }

    /**
     * This is a plain StringRequest with no cookie and no X-Auth headers, unlike NotesRequest, so
     * the sid in the URL is the only session it carries.
     */
    private static void get(final Context context, String url, final APICallback callback) {
        // Errors go through the same ErrorHandler.genErrorMsg as the notes server calls.
        StringRequest req = new StringRequest(Request.Method.GET, url, callback::onSuccess,
                error -> callback.onError(ErrorHandler.genErrorMsg(context, error)));
        AppController.getInstance().addToRequestQueue(req);
    }
}
