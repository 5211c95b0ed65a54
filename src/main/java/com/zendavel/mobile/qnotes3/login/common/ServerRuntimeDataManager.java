/*
 * Keeps a process-wide QBW_ServerController reference that callers set and read; it starts null
 * and nothing here creates one.
 */
package com.zendavel.mobile.qnotes3.login.common;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

public class ServerRuntimeDataManager {
    private static QBW_ServerController serverController = null;

    public static void setServerController(QBW_ServerController controller){
        serverController = controller;
    }

    /**
     * Returns null until setServerController has been called.
     */
    public static QBW_ServerController getServerController(){
        return serverController;
    }
}
