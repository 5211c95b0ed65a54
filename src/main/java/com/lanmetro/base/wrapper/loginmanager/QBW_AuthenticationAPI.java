package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface QBW_AuthenticationAPI {

    /**
     * Deliver the user name and password to perform server login.
     *
     * @param authInfo   {@link QBW_AuthInfo} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return NULL if failed. A QClSession object will be returned if succeed.
     */
    QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller);

    /**
     * Send security Code by mail
     *
     * @param server   QCL_Server.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return 0 : successfully. 1~6 : Unknown fail reason. Others : sendSecurityCodeByMailForRlogin status code.
     */
    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController controller);

    // Login with the two-step verification answer or code
    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int verifyType);

    /**
     * Deliver the user name and password to perform server login.
     *
     * @param session    {@link QCL_Session} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return NULL if failed. A QClSession object will be returned if succeed.
     */
    QCL_Session loginWithSystemSession(QCL_Session session, QBW_CommandResultController controller);

    /**
     * Deliver security information to perform server login.
     *
     * @param server     QCL_Server.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return NULL if failed. A String object will be returned if succeed.
     */
    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController controller);

    /**
     * Use authToken to get Qsync sid.
     *
     * @param session    {@link QCL_Session} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return 0 : Failure. Other value : QSync sid.
     */
    int getQsyncSid(QCL_Session session, QBW_CommandResultController controller);

    /**
     * Send Qsync logout command to server.
     *
     * @param session    {@link QCL_Session} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return {@link Boolean} object.
     */
    boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller);

    /**
     * Verify specific session by sending CGI command to server.
     *
     * @param session    {@link QCL_Session} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return {@link Boolean} object.
     */
    boolean verify(QCL_Session session, QBW_CommandResultController controller);

    /**
     * Send logout command to server.
     *
     * @param session    {@link QCL_Session} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return {@link Boolean} object.
     */
    boolean logout(QCL_Session session, QBW_CommandResultController controller);

    /**
     * Enable Station.
     *
     * @param system     NasSupport.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return {@link Boolean} object.
     */
    boolean enableStation(Object system, QBW_CommandResultController controller);

    /**
     * Install Station.
     *
     * @param system     NasSupport.
     * @param volume     Volume name.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @param handler    The handler will get the progress.
     * @return {@link Boolean} object.
     */
    boolean installStation(Object system, String volume, QBW_CommandResultController controller, Handler handler);

    /**
     * validate Station Status.
     *
     * @param session    {@link QCL_Session} object.
     * @param controller The controller will be used to determine whether to cancel this operation or not.
     * @return {@link Boolean} object.
     */
    boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller);

    /**
     * is Install Station Volume Selectable.
     *
     * @param controller The controller will be used to determine whether to cancel this operation or not..
     * @return {@link Boolean} object.
     */
    boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller);


    /**
     * Get Station installation status.
     *
     * @param controller The controller will be used to determine whether to cancel this operation or not..
     * @return Qnap service status.
     */
    int getStationInstallStatus(QBW_CommandResultController controller);


    /**
     * Enable webserver.
     *
     * @param system     NasSupport.
     * @param controller The controller will be used to determine whether to cancel this operation or not..
     * @return {@link Boolean} object.
     */
    boolean enableWebServer(Object system, QBW_CommandResultController controller);


    /**
     * Update QDK Server Info
     *
     * @param session    {@link QCL_Session} object.
     */
    void updateQDKServerInfo(QCL_Session session);
}
