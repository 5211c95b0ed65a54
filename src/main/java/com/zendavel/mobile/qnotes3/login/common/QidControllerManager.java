/*
 * Lazily creates one shared QBW_QidController and returns that same instance on every later call.
 */
package com.zendavel.mobile.qnotes3.login.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

public class QidControllerManager {

    private static  QBW_QidController sQidController;

    /**
     * Only the first caller's context builds the controller; later contexts are ignored.
     */
    public static synchronized QBW_QidController getInstance(Context context){
        if(sQidController == null){
            sQidController = new QBW_QidController(context);
        }
        return sQidController;
    }
}
