/*
 * Holds one lazily created QBW_ServerController for the process, built from whichever context
 * reaches getInstance first.
 */
package com.zendavel.mobile.qnotes3.login.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

public class ServerControlManager {

    private static QBW_ServerController sServerController;

    /**
     * Synchronized so two threads racing on the first call cannot each create a controller.
     */
    public static synchronized QBW_ServerController getInstance(Context context){
        if(sServerController == null){
            sServerController = new QBW_ServerController(context);
        }
        return sServerController;
    }
}
