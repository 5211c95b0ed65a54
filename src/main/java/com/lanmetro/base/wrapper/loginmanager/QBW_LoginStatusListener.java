/*
 * Callback interface that a login engine uses to report a NAS login as it runs: connection type
 * changes, text messages, the start and end of a login to a given address, the outcome with its
 * error code and session, a two-step verification prompt, a switch to forced SSL, and battery
 * state.
 */
package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/** What the login engine reports while it logs in to a NAS. */
public interface QBW_LoginStatusListener {
    void notifyConnectionTypeChange(String connectionType);

    void sendInformation(String message);

    void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem connectAddr);

    void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem connectAddr);

    void loginFinished(int errorCode, QCL_Session session, QBW_CommandResultController commandResultController);

    void notifyTwoStepVerification(boolean isOnlyOpt);

    void updateServerAsForceSSL(QCL_Server newServer);

    void notifyBatteryInfo(String batteryLevel, String batteryStatus);
}
