package com.zendavel.qdk.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.qdk.qtshttpapi.util.Command;
import com.zendavel.qdk.qtshttpapi.util.Command_SSL;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ResultController {
    private static final String TAG = "ResultController - ";
    private int timeout = -1;
    private static final String ENC = "UTF-8";
    private static final String MUSIC_STATION_ID = "musicStation";
    private static final int VERIFY_INTERVAL_IN_SECONDS = 600;

    private boolean canMusicRemote = false;
    private boolean canPublicPlaylistManager = false;

    public final static int USER_ACCOUNT_SYSTEM = 1;
    public final static int USER_ACCOUNT_STATION = 2;

    private Context context = null;

    private static final String TUTK_TUNNEL_HOST = "127.0.0.1";

    private ConcurrentHashMap<String, ResultControllerInfo> serverUidToResultControllerInfoMap = new ConcurrentHashMap<>();

    public ResultController() {
    }
    public ResultController(Context context) {
        this.context = context;
    }

    private static ResultController resultControllerThis = new ResultController();
    public static ResultController getInstance() {
        return resultControllerThis;
    }
    public void init(Context context) {
        this.context = context;

    }

    // Returns USER_ACCOUNT_SYSTEM or USER_ACCOUNT_STATION, or -1 on failure.
    private int checkLoginAccountSetting(String username,
                                         String hostName,
                                         String port,
                                         QBW_CommandResultController resultController,
                                         boolean isSSL,
                                         QCL_Server server) {
        int errorCode = 80;
        try {
            String cmd = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?", hostName, Integer.parseInt(port));
            DebugLog.log("Command msg -> " + cmd);
            String[] result = Command_Execution(cmd, timeout, resultController, isSSL, server);
            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {

                    if (result[0].contains("QDocRoot")) {
                        XMLGettersSettersAsLogin xmlGettersSettersAsLogin = new XMLGettersSettersAsLogin();
                        QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(result[0].getBytes(), xmlGettersSettersAsLogin);
                        xmlGettersSettersAsLogin = (XMLGettersSettersAsLogin)saxXMLParser.getParseData();
                        String systemAccount = xmlGettersSettersAsLogin.getAuth();

                        String msg = "FW version: " + xmlGettersSettersAsLogin.getBuiltinFirmwareVersion();
                        DebugLog.log(msg);

                        errorCode = 81;
                        if (systemAccount != null) {
                            if (!systemAccount.equals("") && (username.equals("admin") || (Integer.parseInt(systemAccount) == 1))) {
                                return USER_ACCOUNT_SYSTEM;
                            }
                        }
                        return USER_ACCOUNT_STATION;
                    }
                    else {
                        errorCode = 91;
                    }
                }
                else {
                    errorCode = 80;
                }
            }
            else {
                errorCode = 80;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        } finally {
            if (resultController != null) {
                resultController.setErrorCode(errorCode);
            }
        }
        return -1;
    }

    private String getMathRandom() {
        return Double.toString(Math.random());
    }

    public QTSHttpMusicAPIResult Authentication(String hostName,
                                                String port,
                                                QCL_Server server,
                                                QBW_CommandResultController resultController) {
        return Authentication(hostName, port, server, timeout, resultController);
    }

    public QTSHttpMusicAPIResult Authentication(String hostName,
                                                String port,
                                                QCL_Server server,
                                                int timeoutValue,
                                                QBW_CommandResultController resultController) {
        QTSHttpMusicAPIResult result = new QTSHttpMusicAPIResult();

        if(hostName == null || hostName.equals("")
                || port == null || port.equals("")
                || server == null
                || server.getUsername() == null || server.getUsername().equals("")
                || server.getPassword() == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return result;
        }

        int errorCode = 80;

        try {
            boolean isSSL = server.getSSL().equals("1");
            String username = server.getUsername();
            String password = QCL_PasswordEncode.ezEncode(server.getPassword());
            if (password == null) {
                return result;
            }

            String cmd = String.format(Locale.US,
                    "://%s:%d/musicstation/api/as_login_api.php?act=login&id=%s&password=%s",
                    hostName, Integer.parseInt(port), URLEncoder.encode(username,ENC), URLEncoder.encode(password,ENC));

            // Credentials are cut off before logging.
            DebugLog.log("Command msg -> " + (cmd.contains("&id=") ? cmd.substring(0, cmd.indexOf("&id=")) : cmd));
            String[] resultstr = Command_Execution(cmd, timeoutValue, resultController,isSSL, server);
            if (resultstr != null) {
                String str = resultstr[0];
                DebugLog.log("result[0]: " + resultstr[0]);
                if (str != null) {
                    if (str.contains("QDocRoot")) {
                        XMLGettersSettersAsLogin xmlGettersSettersAsLogin = new XMLGettersSettersAsLogin();
                        QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(resultstr[0].getBytes(), xmlGettersSettersAsLogin);
                        xmlGettersSettersAsLogin = (XMLGettersSettersAsLogin)saxXMLParser.getParseData();

                        AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();

                        String status = xmlGettersSettersAsLogin.getStatus();
                        String isAdmin = xmlGettersSettersAsLogin.getIsAdmin();
                        if (isAdmin.equals("") && username.equals("admin")) {
                            isAdmin = "1";
                        }
                        String userID = xmlGettersSettersAsLogin.getUserId();
                        String sid = xmlGettersSettersAsLogin.getSID();
                        String upnp= xmlGettersSettersAsLogin.getUPNP();
                        String localPlayback = xmlGettersSettersAsLogin.getLocalPlayback();
                        String playlistManager = xmlGettersSettersAsLogin.getPlaylistManager();
                        String internetRadio= xmlGettersSettersAsLogin.getInternetRadio();
                        String id3TagEditor= xmlGettersSettersAsLogin.getID3TagEditor();
                        if((localPlayback.equals("1"))? true : false) {
                            canMusicRemote = true;
                        } else {
                            canMusicRemote = false;
                        }

                        if((playlistManager.equals("1"))? true : false)
                            canPublicPlaylistManager = true;
                        else
                            canPublicPlaylistManager = false;

                        String account = xmlGettersSettersAsLogin.getAccount();
                        String builtinFirmwareVersion = xmlGettersSettersAsLogin.getBuiltinFirmwareVersion();
                        String msVersion = xmlGettersSettersAsLogin.getMSVersion();
                        String usedSystemAccount = xmlGettersSettersAsLogin.getUsedSystemAccount();
                        String appVersion = xmlGettersSettersAsLogin.getAppVersion();
                        String socailSharing = xmlGettersSettersAsLogin.getSocialSharing();
                        String email = xmlGettersSettersAsLogin.getEmail();
                        String homes = xmlGettersSettersAsLogin.getHomes();
                        String recycle = xmlGettersSettersAsLogin.getRecycle();
                        String qsync = xmlGettersSettersAsLogin.getQsync();
                        String bluetooth = xmlGettersSettersAsLogin.getBluetooth();
                        String dlna = xmlGettersSettersAsLogin.getDlna();
                        String personalEmail = xmlGettersSettersAsLogin.getPersonalEmail();
                        String defaultUpload = xmlGettersSettersAsLogin.getDefaultUpload();
                        String scanMode = xmlGettersSettersAsLogin.getScanMode();
                        String writable = xmlGettersSettersAsLogin.getWritable();
                        String qdmsEnable = xmlGettersSettersAsLogin.getQdmsEnable();
                        String mediaLibraryEnable = xmlGettersSettersAsLogin.getMediaLibraryEnable();

                        authLoginResultInfo.setStatus(status);
                        authLoginResultInfo.setIsAdmin(isAdmin);
                        authLoginResultInfo.setUserId(userID);
                        authLoginResultInfo.setSid(sid);
                        authLoginResultInfo.setUpnp(upnp);
                        authLoginResultInfo.setLocalPlayback(localPlayback);
                        authLoginResultInfo.setPlaylistManager(playlistManager);
                        authLoginResultInfo.setInternetRadio(internetRadio);
                        authLoginResultInfo.setId3TagEditor(id3TagEditor);
                        authLoginResultInfo.setAccount(account);
                        authLoginResultInfo.setBuiltinFirmwareVersion(builtinFirmwareVersion);
                        authLoginResultInfo.setMsVersion(msVersion);
                        authLoginResultInfo.setUsedSystemAccount(usedSystemAccount);
                        authLoginResultInfo.setAppVersion(appVersion);
                        authLoginResultInfo.setSocialSharing(socailSharing);
                        authLoginResultInfo.setEmail(email);
                        authLoginResultInfo.setHomes(homes);
                        authLoginResultInfo.setRecycle(recycle);
                        authLoginResultInfo.setQsync(qsync);
                        authLoginResultInfo.setBluetooth(bluetooth);
                        authLoginResultInfo.setDlna(dlna);
                        authLoginResultInfo.setPersonalEmail(personalEmail);
                        authLoginResultInfo.setDefaultUpload(defaultUpload);
                        authLoginResultInfo.setScanMode(scanMode);
                        authLoginResultInfo.setWritable(writable);
                        authLoginResultInfo.setQdmsEnable(qdmsEnable);
                        authLoginResultInfo.setMediaLibraryEnable(mediaLibraryEnable);

                        result.setResultData(authLoginResultInfo);

                        errorCode = 81;
                    }
                    else {
                        errorCode = 91;

                        result.setResultData(resultstr[0]);
                    }
                }
                else {
                    errorCode = 80;
                }
            }
            else {
                errorCode = 80;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (resultController != null && errorCode != 80) {
            resultController.setErrorCode(errorCode);
        }

        return result;
    }

    public QTSHttpMusicAPIResult getLoginInfo(String hostName,
                                              String port,
                                              QCL_Server server,
                                              QBW_CommandResultController resultController) {
        return getLoginInfo(hostName, port, server, timeout, resultController);
    }

    public QTSHttpMusicAPIResult getLoginInfo(String hostName,
                                              String port,
                                              QCL_Server server,
                                              int timeoutValue,
                                              QBW_CommandResultController resultController) {
        QTSHttpMusicAPIResult result = new QTSHttpMusicAPIResult();

        if(hostName == null || hostName.equals("")
                || port == null || port.equals("")) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return result;
        }

        int errorCode = 80;

        try {
            boolean isSSL = server.getSSL().equals("1");
            String cmd = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?act=login", hostName, Integer.parseInt(port));

            DebugLog.log("Command msg -> " + cmd);
            String[] resultstr = Command_Execution(cmd, timeoutValue, resultController, isSSL, server);
            if (resultstr != null) {
                String str = resultstr[0];
                DebugLog.log("result[0]: " + resultstr[0]);
                if (str != null) {
                    if (str.contains("QDocRoot")) {
                        XMLGettersSettersAsLogin xmlGettersSettersAsLogin = new XMLGettersSettersAsLogin();
                        QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(resultstr[0].getBytes(), xmlGettersSettersAsLogin);
                        xmlGettersSettersAsLogin = (XMLGettersSettersAsLogin)saxXMLParser.getParseData();

                        AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();

                        String status = xmlGettersSettersAsLogin.getStatus();
                        String isAdmin = xmlGettersSettersAsLogin.getIsAdmin();
                        String userID = xmlGettersSettersAsLogin.getUserId();
                        String sid = xmlGettersSettersAsLogin.getSID();
                        String upnp= xmlGettersSettersAsLogin.getUPNP();
                        String localPlayback = xmlGettersSettersAsLogin.getLocalPlayback();
                        String playlistManager = xmlGettersSettersAsLogin.getPlaylistManager();
                        String internetRadio= xmlGettersSettersAsLogin.getInternetRadio();
                        String id3TagEditor= xmlGettersSettersAsLogin.getID3TagEditor();
                        if((localPlayback.equals("1"))? true : false) {
                            canMusicRemote = true;
                        } else {
                            canMusicRemote = false;
                        }

                        if((playlistManager.equals("1"))? true : false)
                            canPublicPlaylistManager = true;
                        else
                            canPublicPlaylistManager = false;

                        String account = xmlGettersSettersAsLogin.getAccount();
                        String builtinFirmwareVersion = xmlGettersSettersAsLogin.getBuiltinFirmwareVersion();
                        String msVersion = xmlGettersSettersAsLogin.getMSVersion();
                        String usedSystemAccount = xmlGettersSettersAsLogin.getUsedSystemAccount();
                        String appVersion = xmlGettersSettersAsLogin.getAppVersion();
                        String socailSharing = xmlGettersSettersAsLogin.getSocialSharing();
                        String email = xmlGettersSettersAsLogin.getEmail();
                        String homes = xmlGettersSettersAsLogin.getHomes();
                        String recycle = xmlGettersSettersAsLogin.getRecycle();
                        String qsync = xmlGettersSettersAsLogin.getQsync();

                        authLoginResultInfo.setStatus(status);
                        authLoginResultInfo.setIsAdmin(isAdmin);
                        authLoginResultInfo.setUserId(userID);
                        authLoginResultInfo.setSid(sid);
                        authLoginResultInfo.setUpnp(upnp);
                        authLoginResultInfo.setLocalPlayback(localPlayback);
                        authLoginResultInfo.setPlaylistManager(playlistManager);
                        authLoginResultInfo.setInternetRadio(internetRadio);
                        authLoginResultInfo.setId3TagEditor(id3TagEditor);
                        authLoginResultInfo.setAccount(account);
                        authLoginResultInfo.setBuiltinFirmwareVersion(builtinFirmwareVersion);
                        authLoginResultInfo.setMsVersion(msVersion);
                        authLoginResultInfo.setUsedSystemAccount(usedSystemAccount);
                        authLoginResultInfo.setAppVersion(appVersion);
                        authLoginResultInfo.setSocialSharing(socailSharing);
                        authLoginResultInfo.setEmail(email);
                        authLoginResultInfo.setHomes(homes);
                        authLoginResultInfo.setRecycle(recycle);
                        authLoginResultInfo.setQsync(qsync);

                        result.setResultData(authLoginResultInfo);

                        errorCode = 81;
                    }
                    else {
                        errorCode = 91;

                        result.setResultData(resultstr[0]);
                    }
                }
                else {
                    errorCode = 80;
                }
            }
            else {
                errorCode = 80;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (resultController != null && errorCode != 80) {
            resultController.setErrorCode(errorCode);
        }

        return result;
    }

    public String[] Command_Execution(String command, QBW_CommandResultController resultController, boolean isSSL, QCL_Server server) {
        if (!isSSL) {
            Command mycommand = new Command(context, command, timeout, server);
            String str = mycommand.getCommand();
            if (str.contains("&id=")) {
                str = str.substring(0, str.indexOf("&id="));
            }
            DebugLog.log("command result:" + str);
            return mycommand.execute("GET", resultController);
        } else {
            Command_SSL sslCommand = new Command_SSL(context, command, timeout, server);
            String str = sslCommand.getCommand();
            if (str.contains("&id=")) {
                str = str.substring(0, str.indexOf("&id="));
            }
            DebugLog.log("command-ssl result:" + str);
            return sslCommand.execute("GET", resultController);
        }
    }
    public String[] Command_Execution(String command, int timeoutValue, QBW_CommandResultController resultController, boolean isSSL, QCL_Server server) {
        if (!isSSL) {
            Command mycommand = new Command(context, command, timeoutValue, server);
            String str = mycommand.getCommand();
            if (str.contains("&id=")) {
                str = str.substring(0, str.indexOf("&id="));
            }
            return mycommand.execute("GET", resultController);
        } else {
            Command_SSL sslCommand = new Command_SSL(context, command, timeoutValue, server);
            String str = sslCommand.getCommand();
            if (str.contains("&id=")) {
                str = str.substring(0, str.indexOf("&id="));
            }
            return sslCommand.execute("GET", resultController);
        }
    }
    public String[] Command_Execution(String command, String postData, QBW_CommandResultController resultController, boolean isSSL, QCL_Server server) {
        if (!isSSL) {
            return new Command(context, command, postData, timeout, server).execute("POST", resultController);
        } else {
            return new Command_SSL(context, command, postData, timeout, server).execute("POST", resultController);
        }
    }
    public String[] Command_Execution(String command, String postData, int timeoutValue, QBW_CommandResultController resultController, boolean isSSL, QCL_Server server) {
        if (!isSSL) {
            return new Command(context,command, postData, timeoutValue, server).execute("POST", resultController);
        } else {
            return new Command_SSL(context,command, postData, timeoutValue, server).execute("POST", resultController);
        }
    }

    public Bitmap getBitmap_Execution(String command, QBW_CommandResultController resultController, int timeoutValue, boolean isSSL, String md5String, QCL_Server server) throws OutOfMemoryError, Exception {
        if (md5String != null && !md5String.equals("")) {
            md5String = QCL_HashUtil.computeSha256HexString(md5String);
        }
        if (!isSSL) {
            Command mycommand = new Command(context, command, timeoutValue, server);
            DebugLog.log("command -> " + mycommand.getCommand());
            return mycommand.getBitmapExecute(md5String, resultController);
        } else {
            Command_SSL sslCommand = new Command_SSL(context, command, timeoutValue, server);
            DebugLog.log("command-ssl -> " + sslCommand.getCommand());
            return sslCommand.getBitmapExecute(md5String, resultController);
        }
    }

    public int getFile_Execution(String command, int timeoutValue, File gfile, QCL_PercentageListener percentageListener, boolean isSSL, QCL_Server server) {
        if (!isSSL) {
            Command mycommand = new Command(context, command, timeoutValue, server);
            DebugLog.log("command -> " + mycommand.getCommand());
            mycommand.setPercentageListener(percentageListener);
            return mycommand.getFileExecute(gfile);
        } else {
            Command_SSL sslCommand = new Command_SSL(context, command, timeoutValue, server);
            DebugLog.log("command-ssl -> " + sslCommand.getCommand());
            sslCommand.setPercentageListener(percentageListener);
            return sslCommand.getFileExecute(gfile);
        }
    }
    public int getFile_Execution(String command, File gfile, QCL_PercentageListener percentageListener, QBW_CommandResultController resultController, boolean isSSL, QCL_Server server) {
        if (!isSSL) {
            Command mycommand = new Command(context, command, timeout, server);
            DebugLog.log("command -> " + mycommand.getCommand());
            mycommand.setPercentageListener(percentageListener);
            return mycommand.getFileExecute(gfile,true, resultController);
        } else {
            Command_SSL sslCommand = new Command_SSL(context, command, timeout, server);
            DebugLog.log("command-ssl -> " + sslCommand.getCommand());
            sslCommand.setPercentageListener(percentageListener);
            return sslCommand.getFileExecute(gfile,true, resultController);
        }
    }
    public int getFile_Execution(String command, int timeoutValue, File gfile, QCL_PercentageListener percentageListener, QBW_CommandResultController resultController, boolean isSSL, boolean resume, QCL_Server server) {
        if (!isSSL) {
            Command mycommand = new Command(context, command, timeoutValue, server);
            DebugLog.log("command -> " + mycommand.getCommand());
            mycommand.setPercentageListener(percentageListener);
            return mycommand.getFileExecute(gfile, resume, resultController);
        } else {
            Command_SSL sslCommand = new Command_SSL(context, command, timeoutValue, server);
            DebugLog.log("command-ssl -> " + sslCommand.getCommand());
            sslCommand.setPercentageListener(percentageListener);
            return sslCommand.getFileExecute(gfile, resume, resultController);
        }
    }

    public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(QCL_Session session,
                                                                 QBW_CommandResultController resultController) {
        return getHostnameAndExternalIpAddress(session, resultController, timeout);
    }

    public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(QCL_Session session,
                                                                 QBW_CommandResultController resultController,
                                                                 int timeoutValue) {
        QTSHttpMusicAPIResult result = null;

        if (session == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return result;
        }

        int errorCode = 80;

        try {
            boolean isSSL = session.getSSL().equals("https://");
            String cmd = String.format(Locale.US,
                    "://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone", session.getServerHost(), session.getPortInt() , session.getSid());

            String[] resultstr = Command_Execution(cmd, timeoutValue, resultController, isSSL, session.getServer());
            if (resultstr != null) {
                String str = resultstr[0];
                if (str != null) {
                    if (str.contains("QDocRoot")) {
                        result = new QTSHttpMusicAPIResult();

                        XMLGettersSettersMediaTool xmlGettersSettersMediaTool = new XMLGettersSettersMediaTool();
                        QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(resultstr[0].getBytes(), xmlGettersSettersMediaTool);
                        xmlGettersSettersMediaTool = (XMLGettersSettersMediaTool)saxXMLParser.getParseData();

                        QCL_DomainIPList ipList = new QCL_DomainIPList();
                        ipList.setStatus(xmlGettersSettersMediaTool.getStatus());
                        ipList.setLanIPs(xmlGettersSettersMediaTool.getLanIPs());
                        ipList.setMyCloudNas(xmlGettersSettersMediaTool.getMyCloudNas());
                        ipList.setDDNS(xmlGettersSettersMediaTool.getDDNS());
                        ipList.setExtIP(xmlGettersSettersMediaTool.getExtIP());


                        result.setResultData(ipList);

                        errorCode = 81;
                    }
                    else {
                        errorCode = 91;
                    }
                }
                else {
                    errorCode = 80;
                }
            }
            else {
                errorCode = 80;
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }

        if (resultController != null && errorCode != 80) {
            resultController.setErrorCode(errorCode);
        }

        return result;
    }

}
