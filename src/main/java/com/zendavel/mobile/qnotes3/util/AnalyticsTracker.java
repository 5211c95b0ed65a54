/*
 * Sends Google Analytics event hits for user actions, grouped under four category strings, and
 * holds the action strings that callers pass in. Each category has three static log overloads. The
 * one- and two-argument forms pass a null label and the -1L "no value" sentinel on to the
 * four-argument form. That form does nothing unless the AppController reports tracking as enabled.
 * Otherwise it builds an event with the fixed category, adds action, label and value only when
 * present, and sends it through the app's default tracker. No state is kept here, so the methods
 * can be called in any order.
 */
package com.zendavel.mobile.qnotes3.util;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.zendavel.mobile.qnotes3.application.AppController;

public class AnalyticsTracker {
    /**
     * Category strings. Each log family hard-codes one of these, so the category of a hit is
     * chosen by which method is called, never by an argument.
     */
    public final static String CATEGORY_GENERAL = "General";
    public final static String CATEGORY_TAG = "Tag";
    public final static String CATEGORY_NOTEBOOK = "Notebook";
    public final static String CATEGORY_SHARED_LIST = "Shared List";


    /**
     * Action strings for logGeneralEvent. The string value, not the constant name, is what gets
     * sent, so editing a value changes the action text that appears in reports.
     */
    public static class GENERAL_CATEGORY_ACTION{
        public final static String SIGN_IN_WITH_NAS = "Sign in with NAS";
        public final static String SIGN_IN_WITH_CLOUD = "Sign in with Cloud";
        public final static String ADD = "add";
        public final static String AUDIO = "Audio";
        public final static String CAMERA = "Camara";
        public final static String SEARCH_ENTER = "search_enter";
        public final static String SEARCH_MICROPHONE = "search_microphone";
        public final static String NOTE = "Note";
        public final static String NOTEBOOK = "Notebook";
        public final static String TAG = "Tag";
        public final static String LOGOUT = "log out";
        public final static String SEARCH = "search";
        public final static String SHARED_LIST = "Shared List ";
    }

    /**
     * Holds the single action string for tag events.
     */
    public static class TAG_CATEGORY_ACTION{
        public final static String TAG = "tag";
    }


    /**
     * Notebook action strings. What is sent is the value text, which for the *_SECTION_* constants
     * reads "note", for example RENAME_SECTION_OK sends "rename note ok".
     */
    public static class NOTEBOOK_CATEGORY_ACTION{
        public final static String ADD_NOTEBOOK_OK = "add notebook ok";
        public final static String ADD_NOTEBOOK_CANCEL = "add notebook cancel";
        public final static String ADD_SECTION_OK = "add section ok";
        public final static String ADD_SECTION_CANCEL = "add section cancel";
        public final static String ADD_TAG = "add tag";
        public final static String RENAME_NOTEBOOK_OK = "rename notebook ok";
        public final static String RENAME_NOTEBOOK_CANCEL = "rename notebook cancel";
        public final static String RENAME_SECTION_OK = "rename note ok";
        public final static String RENAME_SECTION_CANCEL = "rename note cancel";
        public final static String RENAME_NOTEBOOK = "rename notebook";
        public final static String DELETE_NOTE = "delete note";
        public final static String DELETE_NOTEBOOK = "delete notebook";
        public final static String DELETE_NOTEBOOK_OK = "delete notebook ok";
        public final static String DELETE_NOTEBOOK_CANCEL = "delete notebook cancel";
        public final static String DELETE_CANCEL = "delete cancel";
        public final static String DELETE_SECTION_OK = "delete note ok";
        public final static String DELETE_SECTION_CANCEL = "delete note cancel";
        public final static String PASSWORD = "password";
        public final static String MOVE_TO = "move to";
        public final static String SHARE_TO_CANCEL = "share to cancel";
        public final static String SHARE_TO_SEND = "share to send";
        public final static String SHARE_TO = "share to";
        public final static String CACHE_SECTION = "cache note";
        public final static String CACHE_NOTEBOOK = "cache notebook";
        public final static String CACHE_NOTEBOOK_OK = "cache notebook ok";
        public final static String CACHE_NOOTEBOOK_CANCEL = "cache nootbook cancel";
        public final static String CACHE_SECTION_OK = "cache note ok";
        public final static String CACHE_SECTION_CANCEL = "cache note cancel";
        public final static String SHARING = "sharing";
        public final static String CACHE = "cache";
        public final static String SITE_MORE = "site more";
        public final static String NOTEBOOK_MORE = "notebook more";
        public final static String NOTE_MORE = "note more";
        public final static String GRID_VIEW = "grid view";
        public final static String LIST_VIEW = "list view";
        public final static String RENAME_NOTE = "rename note";
        public final static String MAKE_A_COPY = "make a copy";
        public final static String ADD_SECTION = "add section";
        public final static String ADD_A_NOTE = "add a note";
    }

    /**
     * Action strings for events logged through logSharedListEvent.
     */
    public static class SHARELIST_CATEGORY_ACTION{
        public final static String STOP_SHARING = "stop sharing";
        public final static String COPY_LINK = "copy link";
        public final static String SHARED_WITH_ME = "shared with me";
        public final static String PUBLIC_LINK = "public link";
        public final static String MY_SHARED_DATA = "my shared data";
        public final static String MULTI_SELECT = "multi select";

    }


    /**
     * Shortest overload: it forwards null and -1L, so the four-argument form leaves both label and
     * value unset.
     */
    public static void logGeneralEvent(AppController myApp,String action){
        logGeneralEvent(myApp,action,null, -1L);
    }

    public static void logGeneralEvent(AppController myApp,String action, String label){
        logGeneralEvent(myApp,action,label,-1L);
    }

    /**
     * Builds and sends one event in CATEGORY_GENERAL. For example, (app, "search", "q", 3) sends
     * category General, action search, label q, value 3. With label "" and value -1, only category
     * and action are set.
     */
    public static void logGeneralEvent(AppController myApp,String action, String label, long value){
        // When tracking is off, the method returns without building an event or asking for the
        // tracker.
        if(myApp.isGoogleAnalyticsTracking()){
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(AnalyticsTracker.CATEGORY_GENERAL);

            // TextUtils.isEmpty is true for both null and "", so an empty action leaves the field
            // unset instead of sending a blank one.
            if (!TextUtils.isEmpty(action)){
                eventBuilder.setAction(action);
            }

            if (!TextUtils.isEmpty(label)){
                eventBuilder.setLabel(label);
            }

            // -1L is the sentinel shared with the shorter overloads, so a caller cannot send -1 as
            // a real value, while 0 and other negatives are sent.
            if (value != -1L){
                eventBuilder.setValue(value);
            }
            // build() turns the builder into the parameter map that Tracker.send dispatches.
            myApp.getDefaultTracker().send(eventBuilder.build());
        }
    }

    /**
     * Forwards null and -1L, so only category and action reach the notebook event.
     */
    public static void logNotebookEvent(AppController myApp,String action){
        logNotebookEvent(myApp,action,null, -1L);
    }

    public static void logNotebookEvent(AppController myApp,String action, String label){
        logNotebookEvent(myApp,action,label,-1L);
    }

    /**
     * Same steps as the general four-argument form, with the category fixed to CATEGORY_NOTEBOOK.
     * A change to the empty checks or the sentinel has to be repeated in each family to keep hits
     * alike.
     */
    public static void logNotebookEvent(AppController myApp,String action, String label, long value){
        if(myApp.isGoogleAnalyticsTracking()){
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(AnalyticsTracker.CATEGORY_NOTEBOOK);

            if (!TextUtils.isEmpty(action)){
                eventBuilder.setAction(action);
            }

            if (!TextUtils.isEmpty(label)){
                eventBuilder.setLabel(label);
            }

            if (value != -1L){
                eventBuilder.setValue(value);
            }
            myApp.getDefaultTracker().send(eventBuilder.build());
        }
    }

    /**
     * Forwards null and -1L, so the tag event carries no label or value.
     */
    public static void logTagEvent(AppController myApp,String action){
        logTagEvent(myApp, action, null, -1L);
    }

    public static void logTagEvent(AppController myApp,String action, String label){
        logTagEvent(myApp, action, label,-1L);
    }

    /**
     * Same steps as the other four-argument forms, with the category fixed to CATEGORY_TAG.
     */
    public static void logTagEvent(AppController myApp,String action, String label, long value){
        if(myApp.isGoogleAnalyticsTracking()){
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(AnalyticsTracker.CATEGORY_TAG);

            if (!TextUtils.isEmpty(action)){
                eventBuilder.setAction(action);
            }

            if (!TextUtils.isEmpty(label)){
                eventBuilder.setLabel(label);
            }

            if (value != -1L){
                eventBuilder.setValue(value);
            }
            myApp.getDefaultTracker().send(eventBuilder.build());
        }
    }

    /**
     * Forwards null and -1L, so the shared-list event carries no label or value.
     */
    public static void logSharedListEvent(AppController myApp,String action){
        logSharedListEvent(myApp, action, null, -1L);
    }

    public static void logSharedListEvent(AppController myApp,String action, String label){
        logSharedListEvent(myApp, action, label,-1L);
    }

    /**
     * Same steps as the other four-argument forms, with the category fixed to
     * CATEGORY_SHARED_LIST, whose value "Shared List" is sent as the category text.
     */
    public static void logSharedListEvent(AppController myApp,String action, String label, long value){
        if(myApp.isGoogleAnalyticsTracking()){
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(AnalyticsTracker.CATEGORY_SHARED_LIST);

            if (!TextUtils.isEmpty(action)){
                eventBuilder.setAction(action);
            }

            if (!TextUtils.isEmpty(label)){
                eventBuilder.setLabel(label);
            }

            if (value != -1L){
                eventBuilder.setValue(value);
            }
            myApp.getDefaultTracker().send(eventBuilder.build());
        }
    }
}
