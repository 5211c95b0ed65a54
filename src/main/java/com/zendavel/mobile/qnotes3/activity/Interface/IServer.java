/*
 * Declares a getter and setter through which an implementer exposes and replaces the QCL_Server it
 * holds.
 */
package com.zendavel.mobile.qnotes3.activity.Interface;

import com.lanmetro.common.library.datastruct.QCL_Server;

public interface IServer {

    public QCL_Server getServer();
    public void setServer(QCL_Server server);

}
