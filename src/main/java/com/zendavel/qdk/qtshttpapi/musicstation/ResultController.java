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
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import java.util.ArrayList;
import java.io.UnsupportedEncodingException;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList_Playlist;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import java.util.List;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import java.util.HashMap;
import java.util.Map;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import org.apache.commons.codec.binary.Base64;
import android.os.SystemClock;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import com.lanmetro.common.library.datastruct.multizone.QCL_MusicRemotePlaybackStatus;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersListRenders;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayerStatus;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceHistory;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothPairConnectDevice;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothScanDevice;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayersList;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSysInfoReq;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import java.util.Iterator;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersBluetoothDeviceStatus;

/**
 * Builds Music Station medialist_api.php request URLs from a session's host, port and sid, and
 * passes each one to getMediaList. Every href starts at "://" with no scheme in front. Each list
 * query has two overloads: one without a timeout uses the field value, and one with a timeout
 * passes the given value through.
 *
 * Wraps Music Station mediatool_api.php calls for playlists and favorites. Every call reports
 * through resultControl, which may be null: 90 for missing input, 81 for success, 91 for a reply
 * without status 1, 88 for any exception and 99 for a failed UTF-8 encode.
 *
 * Wraps the Music Station HTTP calls; each method reports its outcome through prepareCommand as 81
 * on success, 88 on exception, 89 on a non-success status, 90 on bad input and 91 on an unusable
 * reply.
 *
 * Shared helper for the Music Station Bluetooth and media-list calls. Each call reports its
 * outcome through the optional QBW_CommandResultController and also returns a boolean or a result
 * object.
 */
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


    //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    ////// medialist_api.php //////
    //////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////
    private QTSHttpMusicAPIResult getMediaList(String command, QCL_Session session, QBW_CommandResultController controller, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        // Codes used here: 80 no response, 81 success, 88 exception, 89 status other than "1", 90
        // bad arguments, 91 response lacks the QDocRoot element.
        int ironicErrorCode = 80;
        // An empty or null command, or no session, is rejected before any network call.
        if (session == null || command == null || command.equals("")) {
            ironicErrorCode = 90;
        } else {
            try {
                QCL_AudioListInfo audioListInfo;
                // The command strings begin with "://", so the scheme is chosen here from the
                // session's SSL prefix and passed on separately.
                boolean useHTTPS = session.getSSL().equals("https://");
                DebugLog.log("Command msg -> " + command);
                String[] result = Command_Execution(command, timeout, controller, useHTTPS, session.getServer());
                //Get page XML files.
                if (result == null) {
                    ironicErrorCode = 80;
                } else {
                    DebugLog.log("result[0]: " + result[0]);
                    if (result[0] == null) {
                        ironicErrorCode = 80;
                    } else if (!result[0].contains("QDocRoot")) {
                        ironicErrorCode = 91;
                    } else {
                        apiResult = new QTSHttpMusicAPIResult();
                        XMLGettersSettersMediaList xmlGS = new XMLGettersSettersMediaList();
                        QCL_SaxXMLParser parserSax = new QCL_SaxXMLParser(result[0].getBytes(), xmlGS);
                        xmlGS = (XMLGettersSettersMediaList) parserSax.getParseData();

                        // Only status "1" counts as success; the entry list is built only then.
                        if (xmlGS.getStatus().equals("1")) {
                            int iTotals = xmlGS.getDataCount(); //item count
                            audioListInfo = new QCL_AudioListInfo();
                            int totalCounts = 0;
                            int curPage = 0;
                            int pageSize = 0;
                            // Missing or empty paging values stay 0; a non-numeric value throws
                            // NumberFormatException and ends as error 88.
                            if (xmlGS.getTotalCounts() != null && !xmlGS.getTotalCounts().equals("")) {
                                totalCounts = Integer.parseInt(xmlGS.getTotalCounts());
                            }

                            if (xmlGS.getCurrentPage() != null && !xmlGS.getCurrentPage().equals("")) {
                                curPage = Integer.parseInt(xmlGS.getCurrentPage());
                            }

                            if (xmlGS.getPageSize() != null && !xmlGS.getPageSize().equals("")) {
                                pageSize = Integer.parseInt(xmlGS.getPageSize());
                            }

                            //audioList per item
                            ArrayList<QCL_AudioEntry> audioList = new ArrayList<>();
                            if (iTotals > 0) {
                                for (int i = 0; i < iTotals; i++) {
                                    // Fields guarded by "size() > 0" assume every non-empty list
                                    // has at least iTotals items; a shorter list throws
                                    // IndexOutOfBoundsException, caught below as error 88.
                                    String filename = (xmlGS.getFileName().size() > 0 ? xmlGS.getFileName().get(i) : "");
                                    String fileType = (xmlGS.getFileType().size() > 0 ? xmlGS.getFileType().get(i) : "");
                                    String extension = (xmlGS.getExtension().size() > 0 ? xmlGS.getExtension().get(i) : "");
                                    String linkID = (xmlGS.getLinkID().size() > 0 ? xmlGS.getLinkID().get(i) : "");
                                    String songID = (xmlGS.getSongID().size() > 0 ? xmlGS.getSongID().get(i) : "");
                                    String imagePath = String.format(Locale.US, (useHTTPS ? "https" : "http") + "://%s:%d/musicstation/" + (xmlGS.getImagePath().size() > 0 ? xmlGS.getImagePath().get(i) : ""), session.getServerHost(), session.getPortInt());
                                    // The formatted URL built just above is discarded here; the
                                    // entry stores the raw image path from the XML.
                                    imagePath = (xmlGS.getImagePath().size() > 0 ? xmlGS.getImagePath().get(i) : "");

                                    String audioPlayTime = (xmlGS.getAudioPlayTime().size() > 0  ? xmlGS.getAudioPlayTime().get(i) : "");
                                    String title = (xmlGS.getTitle().size() > 0 ? xmlGS.getTitle().get(i) : "");
                                    String artist = (xmlGS.getArtist().size() > 0 ? xmlGS.getArtist().get(i) : "");
                                    String album = (xmlGS.getAlbum().size() > 0  ? xmlGS.getAlbum().get(i) : "");
                                    String trackNumber = (xmlGS.getTrackNumber().size() > 0 ? xmlGS.getTrackNumber().get(i) : "");
                                    String genre = (xmlGS.getGenre().size() > 0 ? xmlGS.getGenre().get(i) : "");
                                    String year = (xmlGS.getYear().size() > 0 ? xmlGS.getYear().get(i) : "");
                                    String favorite = (xmlGS.getFavorite().size() > 0 ? xmlGS.getFavorite().get(i) : "");
                                    // The stream path is built locally from the session and the
                                    // item's link ID and extension, not taken from the XML, and
                                    // carries the session id in the query.
                                    String path = String.format(Locale.US, (useHTTPS ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, extension);

                                    String albumArtist = (xmlGS.getAlbumArtist().size() > 0 ? xmlGS.getAlbumArtist().get(i) : "");
                                    String url = (xmlGS.getURL().size() > 0 ? xmlGS.getURL().get(i) : "");
                                    String formatID = (xmlGS.getFormatId().size() > 0 ? xmlGS.getFormatId().get(i) : "");
                                    String mediaType = (xmlGS.getMediaType().size() > 0 ? xmlGS.getMediaType().get(i) : "");
                                    String filePath = (xmlGS.getFilePath().size() > 0 ? xmlGS.getFilePath().get(i) : "");
                                    // Fields guarded by "size() > i" tolerate short lists and fall
                                    // back to an empty string per item.
                                    String did = (xmlGS.getDid().size() > i ? xmlGS.getDid().get(i) : "");
                                    String rattings = (xmlGS.getRating().size() > i ? xmlGS.getRating().get(i) : "");
                                    String iOrderNr = (xmlGS.getIOrderNr().size() > i ? xmlGS.getIOrderNr().get(i) : "");
                                    String useCount = (xmlGS.getUseCount().size() > i ? xmlGS.getUseCount().get(i) : "");
                                    String publicVlue = (xmlGS.getPublicValue().size() > 0 ? xmlGS.getPublicValue().get(i) : "");
                                    String disc = (xmlGS.getDisc().size() > i ? xmlGS.getDisc().get(i) : "");
                                    String order = (xmlGS.getOrder().size() > i ? xmlGS.getOrder().get(i) : "");
                                    String prefix = (xmlGS.getPrefix().size() > i ? xmlGS.getPrefix().get(i) : "");
                                    String fileSize = (xmlGS.getFileSize().size() > i ? xmlGS.getFileSize().get(i) : "");
                                    String realPath = (xmlGS.getRealPath().size() > i ? xmlGS.getRealPath().get(i) : "");

                                    QCL_AudioEntry tmpEntry = new QCL_AudioEntry();
                                    tmpEntry.setFileName(filename);
                                    tmpEntry.setFileType(fileType);
                                    tmpEntry.setExtension(extension);
                                    tmpEntry.setLinkID(linkID);
                                    tmpEntry.setSongID(songID);
                                    tmpEntry.setImagePath(imagePath);
                                    tmpEntry.setAudioPlayTime(audioPlayTime);
                                    tmpEntry.setTitle(title);
                                    tmpEntry.setArtist(artist);
                                    tmpEntry.setAlbum(album);
                                    tmpEntry.setTrackNumber(trackNumber);
                                    tmpEntry.setGenre(genre);
                                    tmpEntry.setYear(year);
                                    tmpEntry.setFavorite(favorite);
                                    tmpEntry.setPath(path);
                                    tmpEntry.setAlbumArtist(albumArtist);
                                    tmpEntry.setUrl(url);
                                    tmpEntry.setFormatID(formatID);
                                    tmpEntry.setMediaType(mediaType);
                                    tmpEntry.setFilePath(filePath);
                                    tmpEntry.setDid(did);
                                    tmpEntry.setRating(rattings);
                                    tmpEntry.setiOrderNr(iOrderNr);
                                    tmpEntry.setUseCount(useCount);
                                    tmpEntry.setPublicValue(publicVlue);
                                    tmpEntry.setDisc(disc);
                                    tmpEntry.setOrder(order);
                                    tmpEntry.setPrefix(prefix);
                                    tmpEntry.setFileSize(fileSize);
                                    tmpEntry.setRealPath(realPath);
                                    audioList.add(tmpEntry);
                                }
                            }
                            // When the response omits a total, or sends zero, the count falls back
                            // to the items on this page, so a 25-item page with no total reports
                            // 25.
                            if (totalCounts == 0) {
                                totalCounts = audioList.size();
                            }
                            audioListInfo.setTotalCounts(totalCounts);
                            audioListInfo.setCurPage(curPage);
                            audioListInfo.setPageSize(pageSize);
                            audioListInfo.setAudioEntryList(audioList);
                            apiResult.setResultData(audioListInfo);
                            ironicErrorCode = 81;
                        } else {
                            ironicErrorCode = 89;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                ironicErrorCode = 88;
            }
        }
        // Code 80 is the initial value and marks a missing response; it is never written to the
        // controller, so the controller keeps whatever code it already had.
        if (controller != null && ironicErrorCode != 80) {
            controller.setErrorCode(ironicErrorCode);
        }
        return apiResult;
    }

    /**
     * Requests counts random songs; counts is sent as given with no range check.
     */
    public QTSHttpMusicAPIResult getRandomSongList(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomSongList(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomSongList(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        // Every command uses Locale.US so the port and counts format with ASCII digits in any
        // device locale.
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Asks for songs of one random artist; the server picks how many.
     */
    public QTSHttpMusicAPIResult getRandomOneArtistSongList(QCL_Session session, QBW_CommandResultController controller) {
        return getRandomOneArtistSongList(session, controller, timeout);
    }

    public QTSHttpMusicAPIResult getRandomOneArtistSongList(QCL_Session session, QBW_CommandResultController controller, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist_songs&sid=%s",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid());

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Asks for songs of one random album; the server picks how many.
     */
    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(QCL_Session session, QBW_CommandResultController controller) {
        return getRandomOneAlbumSongList(session, controller, timeout);
    }

    public QTSHttpMusicAPIResult getRandomOneAlbumSongList(QCL_Session session, QBW_CommandResultController controller, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=album_songs&sid=%s",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid());

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Requests counts random artists through the same medialist parser as songs.
     */
    public QTSHttpMusicAPIResult getRandomArtists(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomArtists(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomArtists(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Requests counts random albums through the same medialist parser as songs.
     */
    public QTSHttpMusicAPIResult getRandomAlbums(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomAlbums(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomAlbums(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=album&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Requests counts random genres through the same medialist parser as songs.
     */
    public QTSHttpMusicAPIResult getRandomGenre(QCL_Session session, QBW_CommandResultController controller, int counts) {
        return getRandomGenre(session, controller, counts, timeout);
    }

    public QTSHttpMusicAPIResult getRandomGenre(QCL_Session session, QBW_CommandResultController controller, int counts, int timeout) {
        String actRandomSongsCmd = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=genre&sid=%s&counts=%d",
                session.getServerHost(),
                session.getPortInt(),
                session.getSid(),
                counts);

        return getMediaList(actRandomSongsCmd, session, controller, timeout);
    }

    /**
     * Searches the user's home collection; the URL template carries q, qt and sid placeholders
     * filled by getSearchSongList.
     */
    public QTSHttpMusicAPIResult getSearchPrivateCollectionSongList(QCL_Session session, QBW_CommandResultController controller,
                                                                    int page, int pageSize, String search, String searchType) {
        return getSearchSongList(session, controller, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=userhome&q=%s&qt=%s&sid=%s", page, pageSize, search, searchType, timeout);
    }

    /**
     * Searches the Qsync collection with the same placeholders as the other searches.
     */
    public QTSHttpMusicAPIResult getSearchQsyncSongList(QCL_Session session, QBW_CommandResultController controller,
                                                        int page, int pageSize, String search, String searchType) {
        return getSearchSongList(session, controller, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=qsync&q=%s&qt=%s&sid=%s", page, pageSize, search, searchType, timeout);
    }

    /**
     * Searches the public collection using the default timeout.
     */
    public QTSHttpMusicAPIResult getSearchSongList(QCL_Session session, QBW_CommandResultController controller, int page, int pageSize, String search, String searchType) {
        return getSearchSongList(session, controller, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=public&q=%s&qt=%s&sid=%s", page, pageSize, search, searchType, timeout);
    }


    // format is the request URL template, filled with host, port, encoded query, search type and sid
    public QTSHttpMusicAPIResult getSearchSongList(QCL_Session session, QBW_CommandResultController res, String format, int pageSize, int currPage, String q, String searchType, int timeout){
        QTSHttpMusicAPIResult result=null;
        String href="";
        String encodeQStr="";
        // A null q or searchType sends no request. Error code 90 is set on res when res is given,
        // and the method returns null.
        if(q==null || searchType==null ) {
            if(res!=null) {
                res.setErrorCode(90);
            }
            return result;
        }
        try {
            encodeQStr = URLEncoder.encode(q,"UTF-8");
            // Locale.US keeps the %d port in ASCII digits whatever the device locale is. Only q is
            // URL-encoded. The format string must take its arguments in the order host, port,
            // encoded q, searchType, sid.
            href= String.format(Locale.US, format, session.getServerHost(), session.getPortInt(), encodeQStr, searchType, session.getSid());
            // Paging parameters are added only for a positive pageSize, and a negative page is
            // raised to 0. For example, pageSize 20 with currPage -3 appends
            // "&pagesize=20&currpage=0". A pageSize of 0 or less leaves paging to the server.
            if(pageSize>0){
                if(currPage <0)
                    currPage=0;
                href+="&pagesize="+pageSize+"&currpage="+currPage;
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e);
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getSearchTuneinRadio(QCL_Session session, QBW_CommandResultController res, String q, int timeout){
        QTSHttpMusicAPIResult result=null;
        String href="";
        if(q==null ) {
            if(res!=null) {
                res.setErrorCode(90);
            }
            return result;
        }
        // Unlike getSearchSongList, q goes into the URL exactly as passed, with no encoding
        // applied here.
        href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s", session.getServerHost(), session.getPortInt(), q, session.getSid());
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc) {
        return getFolderList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        // sortBy and desc are appended as given, without encoding, and only when non-null. An
        // empty string still adds the key with an empty value.
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getFolderDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy, String desc){
        return getFolderDetailInfoList(session, res, linkId, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getFolderDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy, String desc, int timeout){
        // Both a null and an empty linkId are rejected before a URL is built. Error code 90 is set
        // on res when present, and null is returned.
        if(linkId==null || linkId.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        // The path segment order is linkid then sid. The album, artist and genre detail URLs put
        // sid first, and the server reads these keys by name.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s", session.getServerHost(), session.getPortInt() ,linkId, session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getPrivateCollectionFolderList(session, res, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        // folder=private selects the private collection. The URL is otherwise the same as in
        // getFolderList.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s&folder=private", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    /**
     * The Qsync-named entry point delegates to getSyncFolderList, using the field timeout.
     */
    public QTSHttpMusicAPIResult getQsyncFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getSyncFolderList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getSyncFolderList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc,int timeout) {
        // folder=qsync selects the sync folder. Paging and sorting follow the same rules as
        // getFolderList.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s&folder=qsync", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getSongList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc) {
        return getSongList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getSongList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getArtistList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc) {
        return getArtistList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getArtistList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getArtistDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy,String desc) {
        return getArtistDetailInfoList(session, res, linkId, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getArtistDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        // Here linkId is not checked, so a null linkId is formatted by String.format as the text
        // "null".
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(),linkId);
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getAlbumList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy,String desc) {
        return getAlbumDetailInfoList(session, res, linkId, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getAlbumDetailInfoList(QCL_Session session, QBW_CommandResultController res, String linkId, int pageSize, int currPage, String sortBy , String desc, int timeout) {
        if(linkId==null || linkId.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        // Same linkId guard as getFolderDetailInfoList. The URL also carries type=album and the
        // given linkid.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(),linkId);
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getGenreList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getGenreList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getGenreList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(QCL_Session session, QBW_CommandResultController res,  String linkId, int pageSize, int currPage, String sortBy,String desc) {
        return getGenreDetailInfoList(session, res, linkId, pageSize, currPage, sortBy,desc, timeout);
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(QCL_Session session, QBW_CommandResultController res,  String linkId, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        // linkId is not checked here either, so a null linkId becomes the text "null" in the URL.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkId);
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc) {
        return getRecentNewList(session, res, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(QCL_Session session, QBW_CommandResultController res, int pageSize, int currPage, String sortBy,String desc, int timeout) {
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        if(pageSize>0){
            if(currPage <0)
                currPage=0;
            href+= "&pagesize="+ pageSize +"&currpage="+currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(QCL_Session session, QBW_CommandResultController res) {
        return getNowPlayingList(session, res, timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(QCL_Session session, QBW_CommandResultController res, int timeout) {

        // There are no paging or sort options. The whole now-playing list is requested.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        return getMediaList(href, session,res, timeout);

    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(QCL_Session session, QBW_CommandResultController res) {
        return getRandomPlayListSongs(session, res, timeout);
    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(QCL_Session session, QBW_CommandResultController res, int timeout) {

        // act=random is used here rather than act=list, and no paging or sort parameters are
        // added.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
        return getMediaList(href, session,res, timeout);

    }

    /**
     * Note the argument order: currPage comes before pageSize, the reverse of the non-playlist
     * list methods.
     */
    public QTSHttpMusicAPIResult getPublicPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc) {
        return getPublicPlaylist(session, res, currPage, pageSize, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc, int timeout) {
        String href = "";
        String pageSizeStr = "";
        String currPageStr = "";
        // The playlist queries always carry currpage and pagesize keys. A value of 0 or less
        // becomes an empty string. For example, currPage 0 and pageSize 50 give
        // "&currpage=&pagesize=50". A page of 0 is therefore sent as empty here, while the other
        // lists send "currpage=0".
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr);
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session, res, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc) {
        return getPublicPlaylistDetail(session, res, linkid, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        // Both a null and an empty linkid are rejected with error code 90 on res, and null is
        // returned without a request.
        if(linkid==null || linkid.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        String pageSizeStr = "";
        String currPageStr = "";
        // As in getPublicPlaylist, a non-positive page or size is turned into an empty parameter
        // value rather than being left out.
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr, linkid);
        // When pageSize is positive, this appends a second pagesize/currpage pair after the pair
        // already in the format string. A non-positive currPage is written here as 0.
        if(pageSize >0){
            if(currPage <=0)
                currPage=0;
            href += "&pagesize=" + pageSize +"&currpage=" + currPage;
        }
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc) {
        return getUserPlaylist(session, res, currPage, pageSize, sortBy, desc, timeout);
    }

    /**
     * Same URL rules as getPublicPlaylist, with type=user_playlist in place of
     * type=public_playlist.
     */
    public QTSHttpMusicAPIResult getUserPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc, int timeout) {
        String href = "";
        String pageSizeStr = "";
        String currPageStr = "";
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr);
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session, res, timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc) {
        return getUserPlaylistDetail(session, res, linkid, pageSize, currPage, sortBy, desc, timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(QCL_Session session, QBW_CommandResultController res, String linkid, int pageSize, int currPage, String sortBy, String desc, int timeout) {
        // Both a null and an empty linkid are rejected with error code 90 on res, and null is
        // returned without a request.
        if(linkid==null || linkid.equals("")){
            if(res!=null) {
                res.setErrorCode(90);
            }
            return null;
        }
        String pageSizeStr = "";
        String currPageStr = "";
        if(currPage > 0){
            currPageStr = Integer.toString(currPage);
        }
        if(pageSize > 0){
            pageSizeStr = Integer.toString(pageSize);
        }
        // Unlike getPublicPlaylistDetail, the paging keys appear only once, inside the format
        // string.
        String href= String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), currPageStr, pageSizeStr, linkid);
        if (sortBy != null) {
            href += "&sortBy=" + sortBy;
        }
        if (desc != null) {
            href += "&desc=" + desc;
        }
        return getMediaList(href, session,res, timeout);
    }

    /**
     * Argument order is currPage then pageSize, matching the other playlist methods. The field
     * timeout is used.
     */
    public QTSHttpMusicAPIResult getPlaylist(QCL_Session session, QBW_CommandResultController res, int currPage, int pageSize, String sortBy, String desc) {
        return getPlaylist(session, res, currPage, pageSize, sortBy, desc, timeout);
    }


    public QTSHttpMusicAPIResult getPlaylist(QCL_Session session, QBW_CommandResultController result, int currpage, int pagesize, String sortBy, String desc, int timeout) {
        QTSHttpMusicAPIResult qtshttpmusicapiresult = null;
        // A null session reports 90 and stops before any URL is built.
        if (session == null) {
            if (result != null) {
                result.setErrorCode(90);
            }
            return null;
        }
        String str_currpage = currpage > 0 ? Integer.toString(currpage) : "";
        String str_pagesize = pagesize > 0 ? Integer.toString(pagesize) : "";
        // No scheme is in this URL; Command_Execution gets isSSL and the server separately to
        // complete it. A non-positive currpage or pagesize is sent as an empty parameter, not left
        // out. Here currpage=0 and pagesize=20 give "currpage=&pagesize=20". count carries the
        // value of getMathRandom().
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), getMathRandom(), str_currpage, str_pagesize, session.getSid()});
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        int errorCode;
        try {
            boolean isSSL = session.getSSL().equals("https://");
            DebugLog.log("Command msg -> " + str_dest);
            String[] response = Command_Execution(str_dest, timeout, result, isSSL, session.getServer());
            if (response == null) {
                errorCode = 80;
            } else {
                DebugLog.log("result[0]: " + response[0]);
                if (response[0] == null) {
                    errorCode = 80;
                } else if (!response[0].contains("QDocRoot")) {
                    errorCode = 91;
                } else {
                    // The result object exists before parsing, so the 89 path and any exception
                    // after this line return a non-null result that has no data set. Callers must
                    // check the error code, not just null.
                    qtshttpmusicapiresult = new QTSHttpMusicAPIResult();
                    XMLGettersSettersMediaList_Playlist parseData = (XMLGettersSettersMediaList_Playlist) new QCL_SaxXMLParser(response[0].getBytes(), new XMLGettersSettersMediaList_Playlist()).getParseData();
                    // The parsed status must be exactly "1". Any other value, including a status
                    // the parser left null, fails here.
                    if (!parseData.getStatus().equals("1")) {
                        errorCode = 89;
                    } else {
                        int dataCount = parseData.getDataCount();
                        QCL_AudioListInfo info = new QCL_AudioListInfo();
                        // With dataCount 0 the empty info is still attached and the call reports
                        // 81. A successful empty listing therefore has totalCounts, curPage and
                        // pageSize at their defaults and no entry list set.
                        if (dataCount > 0) {
                            int totalCounts = 0;
                            if (parseData.getTotalCounts() != null && !parseData.getTotalCounts().equals("")) {
                                // An empty or missing count stays 0. A non-numeric value makes
                                // parseInt throw, which ends in error 88. The same holds for the
                                // page and page-size parses below.
                                totalCounts = Integer.parseInt(parseData.getTotalCounts());
                            }
                            int curPage = 0;
                            if (parseData.getCurrentPage() != null && !parseData.getCurrentPage().equals("")) {
                                curPage = Integer.parseInt(parseData.getCurrentPage());
                            }
                            int pageSize = 0;
                            if (parseData.getPageSize() != null && !parseData.getPageSize().equals("")) {
                                pageSize = Integer.parseInt(parseData.getPageSize());
                            }
                            ArrayList<QCL_AudioEntry> list = new ArrayList<>();
                            for (int index = 0; index < dataCount; index++) {
                                // Each field list is either empty, which gives "" for every entry,
                                // or indexed by position. A non-empty list shorter than dataCount
                                // throws inside the loop, which the outer catch turns into error
                                // 88. The entries gathered so far are then dropped.
                                String fileName = parseData.getFileName().size() > 0 ? (String) parseData.getFileName().get(index) : "";
                                String fileType = parseData.getFileType().size() > 0 ? (String) parseData.getFileType().get(index) : "";
                                String title = parseData.getTitle().size() > 0 ? (String) parseData.getTitle().get(index) : "";
                                String linkID = parseData.getLinkID().size() > 0 ? (String) parseData.getLinkID().get(index) : "";
                                String imagePath = parseData.getImagePath().size() > 0 ? (String) parseData.getImagePath().get(index) : "";
                                // Full image URL is built here but not used; the entry keeps the relative path
                                String.format(Locale.US, (isSSL ? "https" : "http") + "://%s:%d/musicstation/" + imagePath, new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt())});
                                String expiration = parseData.getExpiration().size() > 0 ? (String) parseData.getExpiration().get(index) : "";
                                String isExpired = parseData.getIsExpired().size() > 0 ? (String) parseData.getIsExpired().get(index) : "";
                                String owner = parseData.getOwner().size() > 0 ? (String) parseData.getOwner().get(index) : "";
                                String shared = parseData.getShared().size() > 0 ? (String) parseData.getShared().get(index) : "";
                                String publicValue = parseData.getPublicValue().size() > 0 ? (String) parseData.getPublicValue().get(index) : "";
                                String editbyo = parseData.getEditbyo().size() > 0 ? (String) parseData.getEditbyo().get(index) : "";
                                String plType = parseData.getPlType().size() > 0 ? (String) parseData.getPlType().get(index) : "";
                                String dateCreated = parseData.getDateCreated().size() > 0 ? (String) parseData.getDateCreated().get(index) : "";
                                QCL_AudioEntry entry = new QCL_AudioEntry();
                                entry.setFileName(fileName);
                                entry.setFileType(fileType);
                                entry.setTitle(title);
                                entry.setLinkID(linkID);
                                entry.setImagePath(imagePath);
                                entry.setExpiration(expiration);
                                entry.setIsExpired(isExpired);
                                entry.setOwner(owner);
                                entry.setShared(shared);
                                entry.setPublicValue(publicValue);
                                entry.setEditbyo(editbyo);
                                entry.setPlType(plType);
                                entry.setDateCreated(dateCreated);
                                list.add(entry);
                            }
                            info.setTotalCounts(totalCounts);
                            info.setCurPage(curPage);
                            info.setPageSize(pageSize);
                            info.setAudioEntryList(list);
                        }
                        qtshttpmusicapiresult.setResultData(info);
                        errorCode = 81;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        // A missing response is not reported to the controller
        if (result != null && errorCode != 80) {
            result.setErrorCode(errorCode);
        }
        return qtshttpmusicapiresult;
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(QCL_Session session, QBW_CommandResultController result, String linkID, int pages, int sectionIndex, String orderName, String orderType) {
        // The arguments are passed by position, so pages becomes pagesize, sectionIndex becomes
        // currpage, orderName becomes sortBy and orderType becomes desc. The instance timeout, -1
        // unless changed, is used.
        return getPlaylistDetail(session, result, linkID, pages, sectionIndex, orderName, orderType, this.timeout);
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(QCL_Session session, QBW_CommandResultController result, String linkID, int pagesize, int currpage, String sortBy, String desc, int timeout) {
        String str_currpage;
        String str_pagesize;
        String str_linkid = "";
        String str_dest = "";
        // A null or empty linkID reports 90 and sends nothing. session is not checked and must be
        // non-null past this point.
        if (linkID != null && !linkID.equals(str_linkid)) {
            if (currpage > 0) {
                str_currpage = Integer.toString(currpage);
            } else {
                str_currpage = "";
            }
            if (pagesize > 0) {
                str_pagesize = Integer.toString(pagesize);
            } else {
                str_pagesize = "";
            }
            // This request differs from getPlaylist by carrying the linkid and lacking the from
            // parameter. It is parsed by getMediaList instead of the inline playlist parser.
            str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), getMathRandom(), str_currpage, linkID, str_pagesize, session.getSid()});
            if (sortBy != null) {
                str_dest = str_dest + "&sortBy=" + sortBy;
            }
            if (desc != null) {
                str_dest = str_dest + "&desc=" + desc;
            }
            return getMediaList(str_dest, session, result, timeout);
        } else if (result == null) {
            return null;
        } else {
            result.setErrorCode(90);
            return null;
        }
    }

    public boolean savePlaylist(QCL_Session session, QBW_CommandResultController result, String plid, PlaylistConfig playlist) {
        return savePlaylist(session, result, plid, playlist, this.timeout);
    }

    public boolean savePlaylist(QCL_Session session, QBW_CommandResultController result, String plid, PlaylistConfig playlist, int timeout) {
        String str_dest;
        String str_plid;
        // A null session, plid or playlist reports 90 and returns false without a request.
        if (session != null && plid != null && playlist != null) {
            try {
                Object[] strArr = new Object[13];
                strArr[0] = session.getServerHost();
                strArr[1] = Integer.valueOf(session.getPortInt());
                // config is always sent empty.
                strArr[2] = "";
                strArr[3] = getMathRandom();
                strArr[4] = playlist.getEditBy();
                // The expiry and the trimmed playlist name are URL-encoded because they may hold
                // spaces or reserved characters. The other values are inserted as given. A null
                // expiry or name throws here and ends in error 88.
                strArr[5] = URLEncoder.encode(playlist.getExpire(), "UTF-8");
                strArr[6] = playlist.getOpened();
                strArr[7] = plid;
                strArr[8] = playlist.getPlayListType();
                strArr[9] = URLEncoder.encode(playlist.getPlaylistName().trim(), "UTF-8");
                strArr[10] = playlist.getQtswall();
                strArr[11] = playlist.getShare();
                strArr[12] = session.getSid();
                str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone", strArr);
                if (str_dest == null || str_dest.equals("")) {
                    return false;
                }
                DebugLog.log("Command msg -> " + str_dest);
                // The format string holds exactly one '?', so dest[0] is the path and dest[1] the
                // query. The two-part Command_Execution overload takes them separately.
                String[] dest = str_dest.split("\\?");
                if (dest[0] != null) {
                    str_plid = dest[0];
                } else {
                    str_plid = "";
                }
                String tmp = "";
                if (dest[1] != null) {
                    tmp = dest[1];
                }
                String[] result2 = Command_Execution(str_plid, tmp, timeout, result, session.getSSL().equals("https://"), session.getServer());
                if (result2 == null) {
                    return false;
                }
                DebugLog.log("result[0]: " + result2[0]);
                if (result2[0] == null) {
                    return false;
                }
                // Only this success path sets 81. A reply without QDocRoot sets 91 and falls
                // through to return false.
                if (result2[0].contains("QDocRoot")) {
                    String status = new QCL_DocXMLParser(result2[0].getBytes()).getTagValue("status");
                    // A reply whose status is missing or not "1" returns false without setting an
                    // error code. The controller keeps whatever value it had.
                    if (status == null || !status.equals("1")) {
                        return false;
                    }
                    if (result != null) {
                        result.setErrorCode(81);
                    }
                    return true;
                } else if (result != null) {
                    result.setErrorCode(91);
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (result != null) {
                    result.setErrorCode(99);
                }
            } catch (Exception e2) {
                DebugLog.log(e2);
                if (result != null) {
                    result.setErrorCode(88);
                }
            }
            return false;
        } else if (result == null) {
            return false;
        } else {
            result.setErrorCode(90);
            return false;
        }
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, String sortBy, String desc) {
        return getMyFavorite(session, result, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, String sortBy, String desc, int timeout) {
        // This variant sends no paging parameters, so the server's default paging applies. session
        // must be non-null.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        QTSHttpMusicAPIResult qtshttpmusicapiresult = getMediaList(str_dest, session, result, timeout);
        return qtshttpmusicapiresult;
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getMyFavorite(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        // Paging parameters are added only when pages is positive, and a negative sectionIndex is
        // sent as 0. With pages=50 and sectionIndex=-1 this gives "&pagesize=50&currpage=0".
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getFrequentelyPlay(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        // This follows the myfavorite listing rules, with type get_play_ranking.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=get_play_ranking&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getTrashCan(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getTrashCan(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getTrashCan(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        // This follows the same paging and sorting rules, with type recycle.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recycle&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollection(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        return getPrivateCollection(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }

    public QTSHttpMusicAPIResult getPrivateCollection(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc, int timeout) {
        // This follows the same paging and sorting rules, with type personalcollection.
        String str_dest = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=personalcollection&sid=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid()});
        if (pages > 0) {
            str_dest = str_dest + "&pagesize=" + pages + "&currpage=" + (sectionIndex < 0 ? 0 : sectionIndex);
        }
        if (sortBy != null) {
            str_dest = str_dest + "&sortBy=" + sortBy;
        }
        if (desc != null) {
            str_dest = str_dest + "&desc=" + desc;
        }
        return getMediaList(str_dest, session, result, timeout);
    }

    public QTSHttpMusicAPIResult getQsync(QCL_Session session, QBW_CommandResultController result, int pages, int sectionIndex, String sortBy, String desc) {
        // This forwards with the instance timeout, -1 unless changed.
        return getQsync(session, result, pages, sectionIndex, sortBy, desc, this.timeout);
    }
	
	/**
	 * A page size of 0 or less leaves out paging, so the server default applies; a negative
	 * current page is sent as 0.
	 */
	public QTSHttpMusicAPIResult getQsync(QCL_Session session, QBW_CommandResultController controller, int pageSize, int currPage, String sortBy, String desc, int timeout){
		String cmd = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=qsync&sid=%s";
		cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), session.getSid());
		
		if(pageSize > 0) cmd = cmd + "&pagesize=" + pageSize + "&currpage=" + (currPage < 0 ? 0 : currPage);
		
		if(sortBy != null) {
			cmd = cmd + "&sortBy=" + sortBy;
		}
		if(desc != null) {
			cmd = cmd + "&desc=" + desc;
		}

		return ( getMediaList(cmd, session, controller, timeout) );
	}
	
	public Bitmap getAudioCover(QCL_Session session, QBW_CommandResultController controller, String coverPath, boolean largeSize, String cacheKey) throws OutOfMemoryError, Exception{
		return getAudioCover(session, controller, coverPath, largeSize, cacheKey, timeout);
	}
	
	public Bitmap getAudioCover(QCL_Session session, QBW_CommandResultController controller, String coverPath, boolean largeSize, String cacheKey, int timeout) throws OutOfMemoryError, Exception{
		Bitmap image = null;
		String key = cacheKey;
		if(coverPath != null && !coverPath.equals("")){
			try {			
				String cmd = "";
				String cBkey = "";
				// Get image from MusicStation Server
				if(coverPath.contains("http://") || coverPath.contains("https://")){
					if(coverPath.contains(".png")){
						int indexOfHttp = coverPath.indexOf(":");
						cmd = coverPath.substring(indexOfHttp);
					}
					else if(coverPath.contains("imagepath")){
						// The substring starts at the equals sign itself, so the value passed on
						// includes the "=". The empty check can never match, because indexOf of an
						// existing "=" keeps at least one character, and a path with no "=" would
						// throw and lead to code 88.
						String imagepath = coverPath.substring(coverPath.indexOf("="));
						if(imagepath.equals(""))
							return null;
						cmd = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s";
						cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), imagepath, session.getSid());
						
						if(largeSize){
							cmd = cmd + "&size=l";
							cBkey = cacheKey + "size=s";
							key = cacheKey + "size=l";
						}
						else{
							cmd = cmd + "&size=s";
							key = cacheKey + "size=s";
						}
					}
					else{
						return null;
					}
				}
				else {
					if(largeSize){
						cmd = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l";
						cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), coverPath, session.getSid());
						cBkey = cacheKey + "size=s";
						key = cacheKey + "size=l";
					}
					else{
						cmd = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s";
						cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), coverPath, session.getSid());
						key = cacheKey + "size=s";
					}
				}
				
				boolean protocals = false;
				if(session.getSSL().equals("https://")) protocals = true;
				else protocals = false;
				
				DebugLog.log("command msg -> " + cmd);
				
				// The key lookup uses the size-specific cache key; when it fails for any reason
				// other than code 81, the request is retried with cBkey, which for large requests
				// is the small-size key, so a cached small cover can stand in for a missing large
				// one. For small requests cBkey stays empty.
				image = getBitmap_Execution(cmd, controller, timeout, protocals, key, session.getServer());	
				// Error code 81 is the code set on success elsewhere in this class, so the
				// fallback is skipped when the controller reports it.
				if(image == null && controller.getErrorCode() != 81)
					image = getBitmap_Execution(cmd, controller, timeout, protocals, cBkey, session.getServer());	
			} catch (Exception ex) {
				DebugLog.log(ex);
				// Any failure while building or fetching sets code 88 and returns whatever image
				// was obtained, usually null.
				if(controller != null) controller.setErrorCode(88);
			}
		}
		else {
			// A null or empty cover path is reported as code 90 and gives null without any
			// request.
			if(controller != null) controller.setErrorCode(90);
			return null;
		}
		return image;
	}
	
	public String getImagePathUri(QCL_Session session, QBW_CommandResultController controller, String coverPath, boolean largeSize){
		String uri = "";
		
		if(coverPath != null && !coverPath.equals("")){
			try {
				String cmd = "";
				boolean protocals = false;
				if(session.getSSL().equals("https://")) protocals = true;
				else protocals = false;
				
				// Unlike getAudioCover, a bare "imagepath=" value without a scheme is also treated
				// as a prepared path.
				if(coverPath.contains("http://") || coverPath.contains("https://") || coverPath.contains("imagepath=")){
					if(coverPath.contains(".png")){
						int indexOfHttp = coverPath.indexOf(":");
						cmd = coverPath.substring(indexOfHttp);
					}
					else if(coverPath.contains("imagepath")){
						String imagepath = coverPath.substring(coverPath.indexOf("="));
						if(imagepath.equals(""))
							return "";
						cmd = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s";
						cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), imagepath, session.getSid());
						
						if(largeSize){
							cmd = cmd + "&size=l";
						}
						else{
							cmd = cmd + "&size=s";
						}
					}
					else{
						return "";
					}
				}
				else {
					// The placeholder cover path gives an empty URI, so no request is built for
					// it.
					if(coverPath.equals("image/music.png"))
						return "";
					if(largeSize){
						cmd = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l";
						cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), coverPath, session.getSid());
					}
					else{
						cmd = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s";
						cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), coverPath, session.getSid());
					}
				}
				
				if(protocals)
					uri = "https" + cmd;
				else
					uri = "http" + cmd;
			} catch (Exception ex) {
				DebugLog.log(ex);
				if(controller != null) controller.setErrorCode(88);
			}
		}
		else
		{
			if(controller != null) controller.setErrorCode(90);
			return "";
		}
		return uri;
	}
	
	public boolean addToPublicPlaylist(QCL_Session session, QBW_CommandResultController controller, String playlistName, String linkId, ArrayList<QCL_AudioEntry> objList){
		// The default timeout is 240000 ms for HTTPS sessions and 180000 ms otherwise; a null
		// session leaves -1, and the call then fails with code 88 once the session is used.
		int limitTime = -1;
		if(session != null){
			boolean isHttps = session.getSSL().equals("https://");
			limitTime = isHttps?240000:180000;
		}
		return addToPublicPlaylist(session, controller, playlistName, linkId, objList, limitTime);
	}
	
	public boolean addToPublicPlaylist(QCL_Session session, QBW_CommandResultController controller, String playlistName, String linkId, ArrayList<QCL_AudioEntry> objList, int timeout){
		// A null name or list is rejected with code 90 before any request.
		if(playlistName == null || objList == null) {
			if(controller != null) controller.setErrorCode(90);
			return false;
		}
		
		ArrayList<List<QCL_AudioEntry>> objLists = new ArrayList<List<QCL_AudioEntry>>();
		boolean isSplit = false;
		if(linkId != null && !linkId.equals("")){
			// Lists are split only when a link id is given and there are more than 600 entries;
			// otherwise the whole list is posted in one request.
			if(objList.size() > 600){
				//split the list into several sub-list to execute command
				int splitUnit = 600;
				int num = objList.size()/splitUnit;
				int left = objList.size()%splitUnit;
				int quantity = num;
				if(left > 0) quantity = quantity+1;
				ArrayList<QCL_AudioEntry> tmpList = new ArrayList<QCL_AudioEntry>();
				tmpList.addAll(objList);
				for(int count = 0; count<quantity;count++){
					List<QCL_AudioEntry> tmpList_1 = new ArrayList<QCL_AudioEntry>();
					if(count < (quantity-1)){
						// Every chunk except the last holds exactly 600 entries; with 1450
						// entries, num is 2, left is 250 and quantity is 3, giving chunks 0-599,
						// 600-1199 and 1200-1449.
						tmpList_1.addAll(tmpList.subList(count*splitUnit, (count*splitUnit)+splitUnit));
					}
					else
						tmpList_1.addAll(tmpList.subList(count*splitUnit, objList.size()));
					objLists.add(tmpList_1);
				}
				isSplit = true;
			}
		}
		
		if(!isSplit)
			objLists.add(objList);
		
		boolean bResult = false;
		for(List<QCL_AudioEntry> list : objLists){
			// The result is reset for each chunk so that one chunk's success is never carried over
			// to the next.
			bResult = false;
			try {
				StringBuilder postXMLBuffer = new StringBuilder();
				
				// An empty list posts an empty postxml value instead of an empty datas element.
				if(list.size() > 0){
					postXMLBuffer.append("<datas>");
					
					for(int count = 0; count < list.size(); count++){
						String filename = list.get(count).getFileName();
						String filetype = list.get(count).getFileType();
						String extension = list.get(count).getExtension();
						String linkid = list.get(count).getLinkID();
						String songID = list.get(count).getSongID();
						String imagepath = list.get(count).getImagePath();
						String audio_playtime = list.get(count).getAudioPlayTime();
						String title = list.get(count).getTitle();
						String artist = list.get(count).getArtist();
						String album = list.get(count).getAlbum();
						String track_number = list.get(count).getTrackNumber();
						String genre = list.get(count).getGenre();
						String year = list.get(count).getYear();
						String favorite = list.get(count).getFavorite();
						String url = list.get(count).getUrl();
						String formatid = list.get(count).getFormatID();
						String mediatype = list.get(count).getMediaType();
						String albumArtist = list.get(count).getAlbumArtist();
						String filepath = list.get(count).getFilePath();
						
						// Each field is wrapped in CDATA so markup characters in titles or paths
						// do not break the XML; a value that contains "]]>" would still end the
						// section early.
						String songIDStirng = "<SongID><![CDATA[" + songID + "]]></SongID>";
						String imagePathStirng = "<ImagePath><![CDATA[" + imagepath + "]]></ImagePath>";
						String audioPlayTimeString = "<audio_playtime><![CDATA[" + audio_playtime + "]]></audio_playtime>";
						String titleString = "<Title><![CDATA[" + title + "]]></Title>";
						String artistString = "<Artist><![CDATA[" + artist + "]]></Artist>";
						String albumString = "<Album><![CDATA[" + album + "]]></Album>";
						String albumArtistString = "<Albumartist><![CDATA[" + albumArtist + "]]></Albumartist>";
						String trackNumberString = "<Tracknumber><![CDATA[" + track_number + "]]></Tracknumber>";
						String genreString = "<Genre><![CDATA[" + genre + "]]></Genre>";
						String yearString = "<Year><![CDATA[" + year + "]]></Year>";
						String favoriteString = "<favorite><![CDATA[" + favorite + "]]></favorite>";
						String formatidString = "<Formatid><![CDATA[" + formatid + "]]></Formatid>";
						String filepathString = "<FilePath><![CDATA[" + filepath + "]]></FilePath>";
						String urlString = "<url><![CDATA[" + url + "]]></url>";
						String linkidString = "<LinkID><![CDATA[" + linkid + "]]></LinkID>";
						String mediaTypeString = "<MediaType><![CDATA[" + mediatype + "]]></MediaType>";
						String extensionString = "<Extension><![CDATA[" + extension + "]]></Extension>";
						String fileTypeString = "<FileType><![CDATA[" + filetype + "]]></FileType>";
						String fileNameString = "<FileName><![CDATA[" + filename + "]]></FileName>" ;
						
						postXMLBuffer.append("<data>").append(fileNameString).append(fileTypeString).append(extensionString).append(songIDStirng).append(linkidString)
							.append(imagePathStirng).append(audioPlayTimeString).append(titleString).append(artistString).append(albumString).append(albumArtistString).append(trackNumberString)
							.append(genreString).append(yearString).append(favoriteString)
							.append(formatidString).append(filepathString).append(urlString)
							.append(mediaTypeString).append("</data>");
					}
					postXMLBuffer.append("</datas>");
				}

				String cmd = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s";
				cmd = String.format(Locale.US, cmd, session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(), URLEncoder.encode(playlistName, "UTF-8"), URLEncoder.encode(postXMLBuffer.toString(), "UTF-8"), linkId);
			
				if(cmd != null && !cmd.equals("")){
					// The built URL is split at its first question mark so the query becomes the
					// POST body; the playlist name and XML are URL-encoded, so they add no further
					// question marks, but a raw one in the host, sid, user id or linkId would move
					// the split.
					String [] parts = cmd.split("\\?");
					String url = parts[0];	
					if(url == null ) url = "";
					String postStr = parts[1];			
					if(postStr == null ) postStr = "";
					boolean protocals = false;
					if(session.getSSL().equals("https://")) protocals = true;
					else protocals = false;
					
					DebugLog.log("Command msg -> " + url);
					
					String[] ret = Command_Execution(url, postStr, timeout, controller, protocals, session.getServer());
					
					if(ret != null){
						DebugLog.log("result[0]: " + ret[0]);
						String errcode = "";
						if(ret[0] != null && ret[0].contains("QDocRoot")){
							// The response is parsed only when it contains the QDocRoot root; any
							// other response falls through to code 91.
							QCL_DocXMLParser parser = new QCL_DocXMLParser(ret[0].getBytes());
							String status = parser.getTagValue("status");
							if(status != null && status.equals("1")){
								bResult = true;
								if(controller != null) controller.setErrorCode(81);
							}
							else{
								errcode = parser.getTagValue("errorcode");
								// Server error code 8 maps to controller code 100; it is kept out
								// of the generic failure code 91 below.
								if(errcode != null && errcode.equals("8")){
									if(controller != null) controller.setErrorCode(100);
								}
							}
						}
						
						// error code 8 has already been reported above
						if(!bResult && !"8".equals(errcode))
						{
							if(controller != null) controller.setErrorCode(91);
						}
					}
				}
			} catch (UnsupportedEncodingException ex) {
				DebugLog.log(ex);
				if(controller != null) controller.setErrorCode(99);
				bResult = false;
			} catch (Exception ex) {
				DebugLog.log(ex);
				if(controller != null) controller.setErrorCode(88);
				bResult = false;
			}
			// Chunks are sent in order and the loop stops at the first failure, so earlier chunks
			// stay added on the server and the result reflects only the last chunk attempted.
			if(!bResult) break;
		}		
		return bResult;
	}
	
	public boolean addToPublicPlaylist(QCL_Session session, QBW_CommandResultController controller, String playlistName, int[] ids){
		return addToPublicPlaylistMethod2(session, controller, playlistName, ids, timeout);
	}
	
	public boolean addToPublicPlaylistMethod2(QCL_Session session, QBW_CommandResultController controller, String playlistName, int[] ids, int timeout){
		if(playlistName == null || ids == null){
			if(controller != null) controller.setErrorCode(90);
			return false;
		}
		
		try {
			String idsString = "";
			// The ids are joined with commas, so {3, 7, 9} gives "3,7,9"; an empty array sends an
			// empty linkidlist.
			if (ids != null && ids.length > 0) {
				for (int i=0; i<ids.length; i++) {
					idsString += ids[i];
					if (i < ids.length - 1) {
						idsString += ",";
					}
				}
			}

			String format = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
			String cmd = String.format(Locale.US, format, session.getServerHost(), session.getPortInt(), session.getSid(),	session.getServerUserID(), URLEncoder.encode(playlistName, "UTF-8"), idsString);
		
			if(cmd != null && !cmd.equals("")){
				boolean protocals = false;
				if(session.getSSL().equals("https://")) protocals = true;
				else protocals = false;

				DebugLog.log("Command msg -> " + cmd);
				
				String[] ret = Command_Execution(cmd, timeout, controller, protocals, session.getServer());
				
				if(ret != null){
					DebugLog.log("result[0]: " + ret[0]);
					if(ret[0] != null){
						// A reply without QDocRoot sets code 91; a QDocRoot reply whose status is
						// not 1 returns false without changing the error code.
						if(ret[0].contains("QDocRoot")){
							QCL_DocXMLParser parser = new QCL_DocXMLParser(ret[0].getBytes());
							String status = parser.getTagValue("status");
							if(status != null && status.equals("1")){
								if(controller != null) controller.setErrorCode(81);
								return true;
							}
						}
						else{
							if(controller != null) controller.setErrorCode(91);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException ex) {
			DebugLog.log(ex);
			if(controller != null) controller.setErrorCode(99);
		} catch (Exception ex) {
			DebugLog.log(ex);
			if(controller != null) controller.setErrorCode(88);
		}
		return false;
	}
	
	public boolean addToUserPlaylist(QCL_Session session, QBW_CommandResultController controller, String playlistName, String linkId, ArrayList<QCL_AudioEntry> objList){
		int limitTime = -1;
		if(session != null){
			boolean isHttps = session.getSSL().equals("https://");
			limitTime = isHttps?240000:180000;
		}
		return addToUserPlaylist(session, controller, playlistName, linkId, objList, limitTime);
	}
	

    public boolean addToUserPlaylist(QCL_Session session, QBW_CommandResultController resultController, String playlistName, String linkID, ArrayList<QCL_AudioEntry> audioList, int timeout) {
        if (playlistName != null && audioList != null) {
            ArrayList<ArrayList> addPlaylistList = new ArrayList<>();

            // Large lists are posted in packs of 600 entries
            if (linkID != null && !linkID.equals("") && audioList.size() > 600) {
                // Ceiling division of the list size by the pack size. With 1250 entries the count
                // is 2, and the remainder of 50 raises it to 3 packs.
                int count = audioList.size() / 600;
                if (audioList.size() % 600 > 0) {
                    count = count + 1;
                }
                // The packs are sliced from a copy, so each pack holds its own entries rather than
                // a view into the caller's list.
                ArrayList<QCL_AudioEntry> cloneList = new ArrayList<>();
                cloneList.addAll(audioList);

                for (int i = 0; i < count; i++) {
                    List<QCL_AudioEntry> subList = new ArrayList<>();
                    // Every pack but the last is exactly 600 entries. With 1250 entries the packs
                    // cover 0–600, 600–1200 and 1200–1250.
                    if (i < (count - 1)) {
                        subList.addAll(cloneList.subList(i * 600, ((i * 600) + 600)));
                    } else {
                        // The last pack ends at the list size, so a trailing remainder smaller
                        // than 600 is still sent.
                        subList.addAll(cloneList.subList(i * 600, (audioList.size())));
                    }
                    addPlaylistList.add((ArrayList) subList);
                }
            } else {
                // Short lists, or lists without a link ID, go out as one pack, whatever their
                // size.
                addPlaylistList.add(audioList);
            }

            boolean postResult = false;
            // Packs are posted in order. The first pack that fails stops the loop, so earlier
            // packs stay posted and later ones are never sent.
            for (ArrayList audioList_pack : addPlaylistList) {

                try {
                    StringBuilder audioSB = new StringBuilder();
                    // An empty pack sends an empty postxml value instead of an empty <datas>
                    // element.
                    if (audioList_pack.size() > 0) {
                        audioSB.append("<datas>");
                        for (int i = 0; i < audioList_pack.size(); i++) {
                            String fileName = ((QCL_AudioEntry) audioList_pack.get(i)).getFileName();
                            String fileType = ((QCL_AudioEntry) audioList_pack.get(i)).getFileType();
                            String extension = ((QCL_AudioEntry) audioList_pack.get(i)).getExtension();

                            String linkId = ((QCL_AudioEntry) audioList_pack.get(i)).getLinkID();
                            String songId = ((QCL_AudioEntry) audioList_pack.get(i)).getSongID();
                            String imagePath = ((QCL_AudioEntry) audioList_pack.get(i)).getImagePath();
                            String audioPlayTime = ((QCL_AudioEntry) audioList_pack.get(i)).getAudioPlayTime();
                            String ti = ((QCL_AudioEntry) audioList_pack.get(i)).getTitle();
                            String ar = ((QCL_AudioEntry) audioList_pack.get(i)).getArtist();
                            String al = ((QCL_AudioEntry) audioList_pack.get(i)).getAlbum();
                            String tr = ((QCL_AudioEntry) audioList_pack.get(i)).getTrackNumber();
                            String ge = ((QCL_AudioEntry) audioList_pack.get(i)).getGenre();
                            String yr = ((QCL_AudioEntry) audioList_pack.get(i)).getYear();
                            String fav = ((QCL_AudioEntry) audioList_pack.get(i)).getFavorite();
                            String url = ((QCL_AudioEntry) audioList_pack.get(i)).getUrl();
                            String format_id = ((QCL_AudioEntry) audioList_pack.get(i)).getFormatID();
                            String mediaType = ((QCL_AudioEntry) audioList_pack.get(i)).getMediaType();

                            String albuma = ((QCL_AudioEntry) audioList_pack.get(i)).getAlbumArtist();
                            String fp = ((QCL_AudioEntry) audioList_pack.get(i)).getFilePath();

                            // Every field is wrapped in CDATA, so markup characters in titles or
                            // paths do not break the XML. A null field is appended as the text
                            // "null".
                            audioSB.append("<data>").append("<FileName>").append("<![CDATA[").append(fileName).append("]]>")
                                    .append("</FileName>").append("<FileType>").append("<![CDATA[").append(fileType).append("]]>")
                                    .append("</FileType>").append("<Extension>").append("<![CDATA[").append(extension).append("]]>")
                                    .append("</Extension>").append("<SongID>").append("<![CDATA[").append(songId).append("]]>")
                                    .append("</SongID>").append("<LinkID>").append("<![CDATA[").append(linkId).append("]]>")
                                    .append("</LinkID>").append("<ImagePath>").append("<![CDATA[").append(imagePath).append("]]>")
                                    .append("</ImagePath>").append("<audio_playtime>").append("<![CDATA[").append(audioPlayTime).append("]]>")
                                    .append("</audio_playtime>").append("<Title>").append("<![CDATA[").append(ti).append("]]>")
                                    .append("</Title>").append("<Artist>").append("<![CDATA[").append(ar).append("]]>")
                                    .append("</Artist>").append("<Album>").append("<![CDATA[").append(al).append("]]>")
                                    .append("</Album>").append("<Albumartist>").append("<![CDATA[").append(albuma).append("]]>")
                                    .append("</Albumartist>").append("<Tracknumber>").append("<![CDATA[").append(tr).append("]]>")
                                    .append("</Tracknumber>").append("<Genre>").append("<![CDATA[").append(ge).append("]]>")
                                    .append("</Genre>").append("<Year>").append("<![CDATA[").append(yr).append("]]>")
                                    .append("</Year>").append("<favorite>").append("<![CDATA[").append(fav).append("]]>")
                                    .append("</favorite>").append("<Formatid>").append("<![CDATA[").append(format_id).append("]]>")
                                    .append("</Formatid>").append("<FilePath>").append("<![CDATA[").append(fp).append("]]>")
                                    .append("</FilePath>").append("<url>").append("<![CDATA[").append(url).append("]]>")
                                    .append("</url>").append("<MediaType>").append("<![CDATA[").append(mediaType).append("]]>")
                                    .append("</MediaType>").append("</data>");
                        }
                        audioSB.append("</datas>");
                    }

                    // The whole XML body travels URL-encoded inside the query string. The playlist
                    // name is encoded too, but the link ID is inserted as given.
                    String msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
                            session.getServerHost(),
                            session.getPortInt(),
                            session.getSid(),
                            session.getServerUserID(),
                            URLEncoder.encode(playlistName, "UTF-8"),
                            URLEncoder.encode(audioSB.toString(), "UTF-8"),
                            linkID);

                    if (msg != null && !msg.equals("")) {
                        // The URL is split at '?' into a path and a query, and the two are handed
                        // to Command_Execution separately. This relies on the first '?' being the
                        // one in the template; encoded values contain no literal '?'.
                        String[] urlParams = msg.split("\\?");

                        String urlPath = urlParams[0];
                        if (urlPath == null) {
                            urlPath = "";
                        }
                        String urlCommand = urlParams[1];
                        if (urlCommand == null) {
                            urlCommand = "";
                        }

                        boolean shSSL = false;
                        if (session.getSSL().equals("https://")) {
                            shSSL = true;
                        }

                        // The result is reset for each pack, so one pack's success cannot carry
                        // over to the next.
                        postResult = false;
                        boolean noFileError = false;
                        DebugLog.log("Command msg -> " + urlPath);
                        String[] result = Command_Execution(urlPath, urlCommand, timeout, resultController, shSSL, session.getServer());
                        // When the reply array is null, no error code is set here. The pack still
                        // counts as failed and stops the loop.
                        if (result != null) {
                            DebugLog.log("result[0]: " + result[0]);
                            // Only a reply containing QDocRoot is parsed. Any other non-null reply
                            // falls through and is reported as code 91.
                            if (result[0] != null && result[0].contains("QDocRoot")) {
                                QCL_DocXMLParser qcl_DocXMLParser = new QCL_DocXMLParser(result[0].getBytes());
                                String status = qcl_DocXMLParser.getTagValue("status");
                                // Status "1" marks success and sets code 81. If it is missing or
                                // has another value, the errorcode tag is checked instead.
                                if (status != null && status.equals("1")) {
                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                    postResult = true;
                                } else {
                                    status = qcl_DocXMLParser.getTagValue("errorcode");
                                    // Errorcode "8" gets its own code, 100, and this keeps the
                                    // generic code 91 from overwriting it below.
                                    if (status != null && status.equals("8")) {
                                        if (resultController != null) {
                                            resultController.setErrorCode(100);
                                        }
                                        noFileError = true;
                                    }
                                }
                            }

                            // Code 91 is set only when neither success nor the errorcode-8 case
                            // applied.
                            if (!postResult && !noFileError) {
                                if (resultController != null) {
                                    resultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    DebugLog.log(e);
                    if (resultController != null) {
                        resultController.setErrorCode(99);
                    }
                    postResult = false;
                } catch (Exception e) {
                    DebugLog.log(e);
                    if (resultController != null) {
                        resultController.setErrorCode(88);
                    }
                    postResult = false;
                }

                if (!postResult) {
                    break;
                }
            }

            return postResult;
        } else {
            // A null name or list is rejected before any request is made, with code 90.
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }
    }

    /**
     * This overload uses the class field timeout, which is always -1.
     */
    public boolean addToUserPlaylist(QCL_Session session, QBW_CommandResultController resultController, String playlistName, int[] linkIDList) {
        return addToUserPlaylistMethod2(session, resultController, playlistName, linkIDList, timeout);
    }

    public boolean addToUserPlaylistMethod2(QCL_Session session, QBW_CommandResultController resultController, String playlistName, int[] linkIDList, int timeout) {
        if (playlistName != null && linkIDList != null) {
            boolean postResult = false;
            try {
                String msg;
                String imputLinkIDList = "";
                // The link IDs are joined with commas and no trailing comma: {3,7,9} becomes
                // "3,7,9". An empty array gives an empty linkidlist.
                if (linkIDList != null && linkIDList.length > 0) {
                    for (int i = 0; i < linkIDList.length; i++) {
                        imputLinkIDList = imputLinkIDList + linkIDList[i];
                        if (i < (linkIDList.length - 1)) {
                            imputLinkIDList = imputLinkIDList + ",";
                        }
                    }
                }

                msg = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        session.getServerUserID(),
                        URLEncoder.encode(playlistName, "UTF-8"),
                        imputLinkIDList);

                if (msg != null && !msg.equals("")) {
                    boolean shSSL = false;
                    if (session.getSSL().equals("https://")) {
                        shSSL = true;
                    }

                    DebugLog.log("Command msg -> " + msg);
                    // Unlike the pack upload, this call passes the full URL without splitting off
                    // the query.
                    String[] result = Command_Execution(msg, timeout, resultController, shSSL, session.getServer());
                    if (result != null) {
                        DebugLog.log("result[0]: " + result[0]);
                        if (result[0] != null) {
                            // A parsed reply whose status is not "1" sets no error code here. Only
                            // a reply without QDocRoot sets 91.
                            if (result[0].contains("QDocRoot")) {
                                QCL_DocXMLParser qcl_DocXMLParser = new QCL_DocXMLParser(result[0].getBytes());
                                String status = qcl_DocXMLParser.getTagValue("status");
                                if (status != null && status.equals("1")) {
                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                    postResult = true;
                                }
                            } else {
                                if (resultController != null && !postResult) {
                                    resultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(88);
                }
            }
            // This is false on any failure, including a reply that could not be parsed and a
            // thrown exception.
            return postResult;
        } else {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }
    }

    public QTSHttpMusicAPIResult newPlaylist(QCL_Session session, QBW_CommandResultController resultController,
                                             PlaylistConfig config, ArrayList<QCL_AudioEntry> audioList) {
        int timeout = -1;
        if (session != null) {
            // Here a null session skips the timeout choice, but the overload it calls still reads
            // the session when it builds the URL.
            if (!session.getSSL().equals("https://")) {
                timeout = 180000;
            } else {
                timeout = 240000;
            }
        }
        return newPlaylist(session, resultController, config, audioList, timeout);
    }

    public QTSHttpMusicAPIResult newPlaylist(QCL_Session session, QBW_CommandResultController resultController,
                                             PlaylistConfig config, ArrayList<QCL_AudioEntry> audioList, int timeout) {
        // Only the config and the list are checked. The list's entries are not sent: postxml is
        // always an empty <datas> element.
        if (config != null && audioList != null) {
            QTSHttpMusicAPIResult result = null;
            try {
                String editBy = config.getEditBy();
                String playListType = config.getPlayListType();
                String share = config.getShare();
                String opened = config.getOpened();
                String expire = config.getExpire();
                String playlistName = config.getPlaylistName();
                String qtswall = config.getQtswall();

                // The config parameter is always sent empty.
                String optAction = "";
                String msg = String.format(Locale.US,
                        "://%s:%d/musicstation/api/mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        optAction,
                        getMathRandom(), //math random
                        editBy,
                        URLEncoder.encode(expire, "UTF-8"),
                        opened,
                        playListType,
                        URLEncoder.encode(playlistName.trim(), "UTF-8"),
                        URLEncoder.encode("<datas></datas>", "UTF-8"),
                        qtswall,
                        share,
                        session.getSid());

                if (msg != null && !msg.equals("")) {
                    DebugLog.log("Command msg -> " + msg);

                    String[] urlParams = msg.split("\\?");

                    String urlPath = urlParams[0];
                    if (urlPath == null) {
                        urlPath = "";
                    }
                    String urlCommand = urlParams[1];
                    if (urlCommand == null) {
                        urlCommand = "";
                    }

                    boolean shSSL = false;
                    if (session.getSSL().equals("https://")) {
                        shSSL = true;
                    }
                    String[] commandResult = Command_Execution(urlPath, urlCommand, timeout, resultController, shSSL, session.getServer());
                    if (commandResult != null) {
                        DebugLog.log("result[0]: " + commandResult[0]);
                        if (commandResult[0] != null) {
                            if (commandResult[0].contains("QDocRoot")) {
                                QCL_DocXMLParser qcl_DocXMLParser = new QCL_DocXMLParser(commandResult[0].getBytes());

                                String status = qcl_DocXMLParser.getTagValue("status");
                                // On success the playlist ID is taken from the reply and wrapped
                                // with the status, and code 81 is set.
                                if (status != null && status.equals("1")) {
                                    result = new QTSHttpMusicAPIResult();
                                    String playlistID = qcl_DocXMLParser.getTagValue("playlistid");
                                    PlaylistResultInfo info = new PlaylistResultInfo();
                                    info.setStatus(status);
                                    info.setPlaylistID(playlistID);
                                    result.setResultData(info);

                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                } else {
                                    // A parsed reply without status "1" returns null and sets no
                                    // error code.
                                    result = null;
                                }
                            } else {
                                result = null;
                                if (resultController != null) {
                                    resultController.setErrorCode(91);
                                }
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(88);
                }
            }
            // This is null whenever no successful reply was parsed, including after an exception.
            return result;
        } else {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return null;
        }
    }

    public boolean addToPlaylist(QCL_Session session, QBW_CommandResultController resultController, String playlistName, ArrayList<QCL_AudioEntry> audioList) {
        // This uses the same scheme-based timeout choice as newPlaylist.
        int timeout = -1;
        if (session != null) {
            if (!session.getSSL().equals("https://")) {
                timeout = 180000;
            } else {
                timeout = 240000;
            }
        }
        return addToPlaylist(session, resultController, playlistName, audioList, timeout);
    }



    /**
     * Adds songs to a playlist in batches of at most 600 entries, one request per batch. It
     * returns true only if every batch gets status 1, and it stops at the first failed batch.
     * Batches sent before that failure stay applied on the server.
     */
    public boolean addToPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, ArrayList<QCL_AudioEntry> playlistSongList, int reTryCount) {
        // session is not checked here, unlike in removePlaylistSongs, so a null session fails
        // inside the try and reports 88.
        if (playlist_id == null || playlistSongList == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        // This is the batch size. For example, 1300 songs give 1300/600 = 2 full batches plus a
        // remainder of 100, so 3 requests: [0,600), [600,1200), [1200,1300).
        int maximum = 600;

        ArrayList<ArrayList<QCL_AudioEntry>> requestList = new ArrayList<ArrayList<QCL_AudioEntry>>();
        // A list of exactly 600 or fewer songs is sent as a single request. An empty list still
        // sends one request with an empty <datas></datas> body.
        if(playlistSongList.size() > maximum){
            int totalPackage = playlistSongList.size()/maximum;

            // Rounds up so the remainder gets its own batch. A size that is an exact multiple adds
            // no batch.
            if(playlistSongList.size()%maximum > 0){
                totalPackage += 1;
            }

            // Batches are copied from this snapshot into new lists, so no batch is a subList view
            // of the caller's list.
            ArrayList<QCL_AudioEntry> allAppList = new ArrayList<QCL_AudioEntry>();
            allAppList.addAll(playlistSongList);

            for (int count = 0; count < totalPackage; count++){

                List<QCL_AudioEntry> tempAppList = new ArrayList<QCL_AudioEntry>();

                // Every batch but the last spans exactly maximum entries. The last one runs to the
                // end of the list, so it can be shorter.
                if(count < totalPackage-1){
                    tempAppList.addAll(allAppList.subList(count * maximum, (count * maximum) + maximum));
                }else{
                    tempAppList.addAll(allAppList.subList(count * maximum, playlistSongList.size()));
                }

                // The cast holds because tempAppList is always built as an ArrayList.
                requestList.add((ArrayList<QCL_AudioEntry>) tempAppList);
            }
        }else {
            requestList.add(playlistSongList);
        }

        boolean returnResult = false;

        // returnResult is only set to true inside this loop, so it stays false if no batch gets a
        // status 1 reply.
        for(ArrayList<QCL_AudioEntry> packageSongList : requestList){
            try {
                StringBuilder postUserXMLSB=new StringBuilder();
                postUserXMLSB.append("<datas>");
                for (int i=0 ;i < packageSongList.size();i++)
                {
                    String _FileName = packageSongList.get(i).getFileName();
                    String _FileType = packageSongList.get(i).getFileType();
                    String _Extension = packageSongList.get(i).getExtension();
                    String _LinkID = packageSongList.get(i).getLinkID();
                    String _SongID = packageSongList.get(i).getSongID();
                    String _ImagePath = packageSongList.get(i).getImagePath();
                    String _audio_playtime = packageSongList.get(i).getAudioPlayTime();
                    String _Title = packageSongList.get(i).getTitle();
                    String _Artist = packageSongList.get(i).getArtist();
                    String _Album = packageSongList.get(i).getAlbum();
                    String _Tracknumber = packageSongList.get(i).getTrackNumber();
                    String _Genre = packageSongList.get(i).getGenre();
                    String _Year = packageSongList.get(i).getYear();
                    String _Favorite = packageSongList.get(i).getFavorite();
                    packageSongList.get(i).getUrl();
                    String _Formatid = packageSongList.get(i).getFormatID();
                    String _MediaType = packageSongList.get(i).getMediaType();
                    String _AlbumArtist = packageSongList.get(i).getAlbumArtist();
                    String _FilePath = packageSongList.get(i).getFilePath();
                    String _Disc = packageSongList.get(i).getDisc();
                    String _UseCount = packageSongList.get(i).getUseCount();

                    final String start = "<data>";
                    final String end = "</data>";
                    final String start_FileName = "<FileName>";
                    final String start_FileType = "<FileType>";
                    final String start_Extension = "<Extension>";
                    final String start_LinkID = "<LinkID>";
                    final String start_SongID = "<SongID>";
                    final String start_ImagePath = "<ImagePath>";
                    final String start_audio_playtime = "<audio_playtime>";
                    final String start_Title = "<Title>";
                    final String start_Artist = "<Artist>";
                    final String start_Album = "<Album>";
                    final String start_Tracknumber = "<Tracknumber>";
                    final String start_Genre = "<Genre>";
                    final String start_Year = "<Year>";
                    final String start_Favorite = "<favorite>";
                    final String start_Formatid = "<Formatid>";
                    final String start_MediaType = "<MediaType>";
                    final String start_AlbumArtist = "<Albumartist>";
                    final String start_FilePath = "<FilePath>";
                    final String start_Disc = "<Disc>";
                    final String start_UseCount = "<UseCount>";

                    final String end_FileName = "</FileName>";
                    final String end_FileType = "</FileType>";
                    final String end_Extension = "</Extension>";
                    final String end_LinkID = "</LinkID>";
                    final String end_SongID = "</SongID>";
                    final String end_ImagePath = "</ImagePath>";
                    final String end_audio_playtime = "</audio_playtime>";
                    final String end_Title = "</Title>";
                    final String end_Artist = "</Artist>";
                    final String end_Album = "</Album>";
                    final String end_Tracknumber = "</Tracknumber>";
                    final String end_Genre = "</Genre>";
                    final String end_Year = "</Year>";
                    final String end_Favorite = "</favorite>";
                    final String end_Formatid = "</Formatid>";
                    final String end_MediaType = "</MediaType>";
                    final String end_AlbumArtist = "</Albumartist>";
                    final String end_FilePath = "</FilePath>";
                    final String end_Disc = "</Disc>";
                    final String end_UseCount = "</UseCount>";

                    // Each value is wrapped in CDATA, so characters like < and & in titles or
                    // paths reach the server unescaped. A value that contains "]]>" would end the
                    // section early. A null getter result is appended as the text "null".
                    final String data_head = "<![CDATA[";
                    final String data_end = "]]>";

                    // Fields are written in this fixed order, which is not the order the tags are
                    // declared above.
                    postUserXMLSB.append(start);
                    postUserXMLSB.append(start_FileName).append(data_head).append(_FileName).append(data_end).append(end_FileName);
                    postUserXMLSB.append(start_FileType).append(data_head).append(_FileType).append(data_end).append(end_FileType);
                    postUserXMLSB.append(start_Extension).append(data_head).append(_Extension).append(data_end).append(end_Extension);
                    postUserXMLSB.append(start_SongID).append(data_head).append(_SongID).append(data_end).append(end_SongID);
                    postUserXMLSB.append(start_LinkID).append(data_head).append(_LinkID).append(data_end).append(end_LinkID);
                    postUserXMLSB.append(start_ImagePath).append(data_head).append(_ImagePath).append(data_end).append(end_ImagePath);
                    postUserXMLSB.append(start_audio_playtime).append(data_head).append(_audio_playtime).append(data_end).append(end_audio_playtime);
                    postUserXMLSB.append(start_Title).append(data_head).append(_Title).append(data_end).append(end_Title);
                    postUserXMLSB.append(start_Artist).append(data_head).append(_Artist).append(data_end).append(end_Artist);
                    postUserXMLSB.append(start_Album).append(data_head).append(_Album).append(data_end).append(end_Album);
                    postUserXMLSB.append(start_AlbumArtist).append(data_head).append(_AlbumArtist).append(data_end).append(end_AlbumArtist);
                    postUserXMLSB.append(start_Tracknumber).append(data_head).append(_Tracknumber).append(data_end).append(end_Tracknumber);
                    postUserXMLSB.append(start_Disc).append(data_head).append(_Disc).append(data_end).append(end_Disc);
                    postUserXMLSB.append(start_Genre).append(data_head).append(_Genre).append(data_end).append(end_Genre);
                    postUserXMLSB.append(start_Year).append(data_head).append(_Year).append(data_end).append(end_Year);
                    postUserXMLSB.append(start_UseCount).append(data_head).append(_UseCount).append(data_end).append(end_UseCount);
                    postUserXMLSB.append(start_Favorite).append(data_head).append(_Favorite).append(data_end).append(end_Favorite);
                    postUserXMLSB.append(start_Formatid).append(data_head).append(_Formatid).append(data_end).append(end_Formatid);
                    postUserXMLSB.append(start_FilePath).append(data_head).append(_FilePath).append(data_end).append(end_FilePath);
                    postUserXMLSB.append(start_MediaType).append(data_head).append(_MediaType).append(data_end).append(end_MediaType);
                    postUserXMLSB.append(end);
                }

                postUserXMLSB.append("</datas>");
                // The whole XML body goes in the query string, URL-encoded as UTF-8. Request
                // length therefore grows with the batch size. The scheme is left off here and
                // comes from session.getSSL().
                String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&count=%s&pl_id=%s&postxml=%s&sid=%s&type=playlist_songs&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        getMathRandom(),
                        playlist_id,
                        URLEncoder.encode(postUserXMLSB.toString(), "UTF-8"),
                        session.getSid());

                // The path and query are split at the first "?". The format always contains one,
                // so cmd[1] exists. The query is passed separately to Command_Execution, and only
                // the path is logged because the query carries the session id.
                if (url != null && !url.equals("")) {
                    String[] cmd = url.split("\\?");
                    String result_url = cmd[0];
                    if (result_url == null) {
                        result_url = "";
                    }
                    String result_authen = cmd[1];
                    if (result_authen == null) {
                        result_authen = "";
                    }
                    boolean isSupport = false;
                    String URLPrefix = session.getSSL();
                    if (URLPrefix.equals("https://")) {
                        isSupport = true;
                    }

                    DebugLog.log("Command msg -> " + result_url);
                    String[] result = Command_Execution(result_url, result_authen, reTryCount, resultControl, isSupport, session.getServer());
                    // A null result sets no error code here and does not stop the loop through
                    // this branch. returnResult stays false, though, so the check after the try
                    // still ends the loop.
                    if (result != null) {

                        DebugLog.log("result[0]: " + result[0]);

                        // Only a reply containing QDocRoot is parsed, and only a status of exactly
                        // "1" counts as success.
                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());
                            String status = xmlParser.getTagValue("status");
                            if (status != null && status.equals("1")) {
                                returnResult = true;
                                if (resultControl != null) {
                                    resultControl.setErrorCode(81);
                                }
                            }
                        }

                        // Any reply that is not a success marks the whole call failed with 91. The
                        // 81 set by earlier batches is overwritten.
                        if(returnResult == false){
                            if (resultControl != null) {
                                resultControl.setErrorCode(91);
                            }
                            break;
                        }
                    }
                }
            } catch (UnsupportedEncodingException eString) {
                DebugLog.log(eString);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(88);
                }
            }

            // This ends the batch loop after an exception or a failed reply, so later batches are
            // never sent.
            if(returnResult == false){
                break;
            }
        }


        return returnResult;
    }

    public boolean removePublicPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid)
    {
        return removePublicPlaylist(session, resultControl, linkid, timeout);
    }

    /**
     * Deletes a public playlist by its linkid. A reply without QDocRoot reports 91. A QDocRoot
     * reply whose status is not "1" returns false with no error code set.
     */
    public boolean removePublicPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid, int reTryCount)
    {
        if (linkid == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {

            // linkid is inserted as given, without URL encoding.
            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    linkid);

            boolean isSupport = false;
            String URLPrefix = session.getSSL();
            if(URLPrefix.equals("https://")){
                isSupport = true;
            }

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            // This overload receives the full URL, including the query, rather than a separate
            // path and query.
            String[] result = Command_Execution(url, reTryCount, resultControl, isSupport,session.getServer());
            if (result != null)
            {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {
                    if (result[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                        String status = xmlParser.getTagValue("status");
                        if (status != null && status.equals("1")) {
                            if(resultControl != null){
                                resultControl.setErrorCode(81);
                            }
                            return true;
                        }
                    }else
                    {
                        if(resultControl != null){
                            resultControl.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }


    public boolean removeUserPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid) {
        return removeUserPlaylist(session, resultControl, linkid,timeout);
    }

    /**
     * Deletes a user playlist by linkid. The reply rules are the same as for removePublicPlaylist.
     */
    public boolean removeUserPlaylist(QCL_Session session, QBW_CommandResultController resultControl, String linkid, int reTryCount)
    {
        if (linkid == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {

            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    linkid);

            boolean isSupport = false;
            String URLPrefix = session.getSSL();
            if(URLPrefix.equals("https://")){
                isSupport = true;
            }

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            String[] result = Command_Execution(url, reTryCount, resultControl, isSupport,session.getServer());
            if (result != null)
            {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {
                    if (result[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                        String status = xmlParser.getTagValue("status");
                        if (status != null && status.equals("1")) {
                            if(resultControl != null){
                                resultControl.setErrorCode(81);
                            }
                            return true;
                        }
                    }else
                    {
                        if(resultControl != null){
                            resultControl.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }


    public boolean removePlaylistSongs(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, ArrayList<QCL_AudioEntry> playlistSongList) {
        return removePlaylistSongs(session, resultControl, playlist_id, playlistSongList, timeout);
    }

    /**
     * Removes songs from a playlist in batches of at most 50, one request per batch. It stops at
     * the first batch that fails, and earlier batches stay removed.
     */
    public boolean removePlaylistSongs(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, ArrayList<QCL_AudioEntry> playlistSongList, int reTryCount) {

        if (session == null || playlist_id == null || playlistSongList == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        // This is the batch size. For example, 120 songs give 120/50 = 2 plus a remainder of 20,
        // so 3 requests: [0,50), [50,100), [100,120).
        int maximum = 50;

        ArrayList<ArrayList<QCL_AudioEntry>> requestList = new ArrayList<ArrayList<QCL_AudioEntry>>();
        // A list of exactly 50 or fewer songs is sent as one request, and an empty list sends an
        // empty <datas></datas>.
        if(playlistSongList.size() > maximum){
            int totalPackage = playlistSongList.size()/maximum;

            if(playlistSongList.size()%maximum > 0){
                totalPackage += 1;
            }

            ArrayList<QCL_AudioEntry> allAppList = new ArrayList<QCL_AudioEntry>();
            allAppList.addAll(playlistSongList);

            for (int count = 0; count < totalPackage; count++){

                List<QCL_AudioEntry> tempAppList = new ArrayList<QCL_AudioEntry>();

                if(count < totalPackage-1){
                    tempAppList.addAll(allAppList.subList(count * maximum, (count * maximum) + maximum));
                }else{
                    tempAppList.addAll(allAppList.subList(count * maximum, playlistSongList.size()));
                }

                requestList.add((ArrayList<QCL_AudioEntry>) tempAppList);
            }
        }else {
            requestList.add(playlistSongList);
        }

        boolean returnResult = false;

        for(ArrayList<QCL_AudioEntry> packageSongList : requestList){

            try
            {
                StringBuilder postSB = new StringBuilder();
                postSB.append("<datas>");
                // Each entry is identified by SongID, LinkID and Order. No other field is sent.
                for(int i=0;i<packageSongList.size();i++)
                {
                    final String start = "<data>";
                    final String end = "</data>";

                    final String start_song_id = "<SongID>";
                    final String end_song_id = "</SongID>";
                    final String start_linkID = "<LinkID>";
                    final String end_linkID = "</LinkID>";
                    final String start_order = "<Order>";
                    final String end_order = "</Order>";

                    final String data_head = "<![CDATA[";
                    final String data_end = "]]>";

                    String song_ID=packageSongList.get(i).getSongID();
                    String songLinkID=packageSongList.get(i).getLinkID();
                    String songOder=packageSongList.get(i).getOrder();
                    postSB.append(start);
                    postSB.append(start_song_id).append(data_head).append(song_ID).append(data_end).append(end_song_id);
                    postSB.append(start_linkID).append(data_head).append(songLinkID).append(data_end).append(end_linkID);
                    postSB.append(start_order).append(data_head).append(songOder).append(data_end).append(end_order);
                    postSB.append(end);
                }
                postSB.append("</datas>");
                // The playlist id goes in the linkid parameter here, while addToPlaylist sends it
                // as pl_id.
                String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s",
                        session.getServerHost(),
                        session.getPortInt(),
                        session.getSid(),
                        playlist_id,
                        URLEncoder.encode(postSB.toString(),"UTF-8"));
                if (url != null && !url.equals(""))
                {
                    String[] cmd = url.split("\\?");
                    String result_url = cmd[0];
                    if (result_url == null)
                    {
                        result_url = "";
                    }

                    String result_authen = cmd[1];
                    if (result_authen == null)
                    {
                        result_authen = "";
                    }

                    boolean isSupport = false;
                    String URLPrefix = session.getSSL();
                    if(URLPrefix.equals("https://")){
                        isSupport = true;
                    }
                    DebugLog.log("Command msg -> "+result_url);
                    String[] result = Command_Execution(result_url, result_authen, reTryCount, resultControl, isSupport,session.getServer());
                    if (result != null)
                    {
                        DebugLog.log("result[0]: " + result[0]);

                        if (result[0] != null && result[0].contains("QDocRoot")) {
                            QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                            String status = xmlParser.getTagValue("status");
                            if (status != null && status.equals("1")) {
                                returnResult = true;
                                if(resultControl != null){
                                    resultControl.setErrorCode(81);
                                }
                            }
                        }

                        // A reply that is not a success sets 91 and stops here, before the check
                        // after the try.
                        if(returnResult == false){
                            if (resultControl != null) {
                                resultControl.setErrorCode(91);
                            }
                            break;
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException eString) {
                DebugLog.log(eString);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(99);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                returnResult = false;
                if (resultControl != null) {
                    resultControl.setErrorCode(88);
                }
            }

            if(returnResult == false){
                break;
            }
        }
        return returnResult;
    }


    public boolean deletePlaylist(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id)
    {
        return deletePlaylist(session, resultControl, playlist_id, timeout);
    }

    /**
     * Deletes a playlist by sending playlist_id as linkidlist in a single request. It uses the
     * same reply rules as removePublicPlaylist.
     */
    public boolean deletePlaylist(QCL_Session session, QBW_CommandResultController resultControl, String playlist_id, int reTryCount)
    {
        if (playlist_id == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {
            // count is filled from getMathRandom() in the same way as in addToPlaylist.
            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=delete&count=%s&linkidlist=%s&sid=%s&type=playlist&from=gphone",
                    session.getServerHost(),
                    session.getPortInt(),
                    getMathRandom(),
                    playlist_id,
                    session.getSid());

            boolean isSupport = false;
            String URLPrefix = session.getSSL();
            if(URLPrefix.equals("https://")){
                isSupport = true;
            }

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            String[] result = Command_Execution(url, reTryCount, resultControl, isSupport,session.getServer());
            if (result != null)
            {
                DebugLog.log("result[0]: " + result[0]);
                if (result[0] != null) {
                    if (result[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                        String status = xmlParser.getTagValue("status");
                        if (status != null && status.equals("1")) {
                            if(resultControl != null){
                                resultControl.setErrorCode(81);
                            }
                            return true;
                        }
                    }else
                    {
                        if(resultControl != null){
                            resultControl.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }

    public boolean addMyFavorite(QCL_Session session, QBW_CommandResultController resultControl, String song_linkid)
    {
        return addMyFavorite(session, resultControl, song_linkid, timeout);
    }

    /**
     * Adds one song to the favorites. song_linkid is placed directly in postxml, not wrapped in
     * XML and not URL-encoded.
     */
    public boolean addMyFavorite(QCL_Session session, QBW_CommandResultController resultControl, String song_linkid, int reTryCount)
    {
        if (song_linkid == null) {
            if(resultControl != null){
                resultControl.setErrorCode(90);
            }
            return false;
        }

        try
        {
            String url = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s",
                    session.getServerHost(),
                    session.getPortInt(),
                    session.getSid(),
                    song_linkid);

            // the query holds the session id, so only the path is logged
            DebugLog.log("Command msg -> "+url.split("\\?")[0]);
            // url comes from String.format and is never null or empty here, so this branch always
            // runs.
            if (url != null && !url.equals(""))
            {
                String[] cmd = url.split("\\?");
                String result_url = cmd[0];
                if (result_url == null)
                {
                    result_url = "";
                }

                String result_authen = cmd[1];
                if (result_authen == null)
                {
                    result_authen = "";
                }

                boolean isSupport = false;
                String URLPrefix = session.getSSL();
                if(URLPrefix.equals("https://")){
                    isSupport = true;
                }

                String[] result = Command_Execution(result_url, result_authen, reTryCount, resultControl, isSupport,session.getServer());

                if (result != null)
                {
                    DebugLog.log("result[0]: " + result[0]);
                    if (result[0] != null) {
                        if (result[0].contains("QDocRoot")) {
                            QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(result[0].getBytes());

                            String status = xmlParser.getTagValue("status");
                            if (status != null && status.equals("1")) {
                                if(resultControl != null){
                                    resultControl.setErrorCode(81);
                                }
                                return true;
                            }
                        }else
                        {
                            if(resultControl != null){
                                resultControl.setErrorCode(91);
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if(resultControl != null){
                resultControl.setErrorCode(88);
            }
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * This overload takes an int array of song ids and hands it to addMyFavoriteMethod2 with the
     * default retry count.
     */
    public boolean addMyFavorite(QCL_Session session, QBW_CommandResultController resultControl, int[] song_id_list)
    {
        return addMyFavoriteMethod2(session, resultControl, song_id_list, timeout);
    }

    /**
     * Adds the given link IDs to My Favorite in one request. Returns true only when the reply is a
     * QDocRoot document whose status tag is "1".
     */
    public boolean addMyFavoriteMethod2(QCL_Session session, QBW_CommandResultController resultController, int[] audioIdList, int timeout) {
        // A null array fails with code 90 before any request. An empty array still sends a request
        // with an empty linkidlist.
        if (audioIdList == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String linkidlist = "";
            // Joins the IDs with commas and no trailing separator; for example, {3, 7, 12} becomes
            // "3,7,12".
            for (int i = 0; i < audioIdList.length; i++) {
                linkidlist += audioIdList[i];

                if (i < (audioIdList.length - 1)) {
                    linkidlist += ",";
                }
            }

            final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), linkidlist);

            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, session.getServer());

            // A null result, or a null first element, returns false without setting any error code
            // here. Only a non-QDocRoot reply sets 91.
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null) {
                    // A QDocRoot reply whose status is not "1" also returns false and leaves the
                    // error code as it was.
                    if (strResult[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                        String tempValue = xmlParser.getTagValue("status");
                        if (tempValue != null && tempValue.equals("1")) {
                            if (resultController != null) {
                                resultController.setErrorCode(81);
                            }
                            return true;
                        }
                    } else {
                        if (resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * Uses the instance timeout, which starts at -1 and is never changed in this class.
     */
    public boolean removeMyFavorite(QCL_Session session, QBW_CommandResultController resultController, String xml) {
        return removeMyFavorite(session, resultController, xml, timeout);
    }

    /**
     * The xml argument is inserted into the query as given, with no URL encoding, so the caller
     * has to supply it already encoded.
     */
    public boolean removeMyFavorite(QCL_Session session, QBW_CommandResultController resultController, String xml, int timeout) {
        if (xml == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), xml);

            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, session.getServer());

            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null) {
                    if (strResult[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                        String tempValue = xmlParser.getTagValue("status");
                        if (tempValue != null && tempValue.equals("1")) {
                            if (resultController != null) {
                                resultController.setErrorCode(81);
                            }
                            return true;
                        }
                    } else {
                        if (resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * This array overload goes through removeMyFavoriteMethod2, which takes link IDs, and not
     * through the XML variant above.
     */
    public boolean removeMyFavorite(QCL_Session session, QBW_CommandResultController resultController, int[] audioIdList) {
        return removeMyFavoriteMethod2(session, resultController, audioIdList, timeout);
    }

    /**
     * Same request as the add operation, but with act=delete. The null, empty and status handling
     * are identical.
     */
    public boolean removeMyFavoriteMethod2(QCL_Session session, QBW_CommandResultController resultController, int[] audioIdList, int timeout) {
        if (audioIdList == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String linkidlist = "";
            for (int i = 0; i < audioIdList.length; i++) {
                linkidlist += audioIdList[i];

                if (i < (audioIdList.length - 1)) {
                    linkidlist += ",";
                }
            }

            final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), linkidlist);

            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, session.getServer());

            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null) {
                    if (strResult[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                        String tempValue = xmlParser.getTagValue("status");
                        if (tempValue != null && tempValue.equals("1")) {
                            if (resultController != null) {
                                resultController.setErrorCode(81);
                            }
                            return true;
                        }
                    } else {
                        if (resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * Downloads the file into saveFile and returns whatever getFile_Execution returns. It returns
     * -1 with code 90 when any required argument is null, and -1 with code 88 on an exception.
     */
    public int getFileFromServer(QCL_Session session, QBW_CommandResultController resultController, File saveFile, String source, String filepath, QCL_PercentageListener listener, boolean transcode) {
        if (session == null || saveFile == null || source == null || filepath == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return -1;
        }
        try {
            final String msg = "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone";
            // The argument order is intentional: filepath fills f= and source fills ext=. Neither
            // is URL-encoded here.
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), filepath, source);
            DebugLog.log("Command msg -> " + strUrl);
            boolean useSSL = session.getSSL().equals("https://");
            return getFile_Execution(strUrl, timeout, saveFile, listener, resultController, useSSL, transcode, session.getServer());
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
            return -1;
        }
    }

    /**
     * Uses the same URL as the download, but no SSL flag is passed to getFileSize.
     */
    public int getFileSizeFromServer(QCL_Session session, QBW_CommandResultController resultController, String source, String filepath) {
        if (session == null || source == null || filepath == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return -1;
        }
        try {
            final String msg = "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone";
            String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), filepath, source);
            DebugLog.log("Command msg -> " + strUrl);
            return getFileSize(strUrl, timeout, resultController, session.getServer());
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
            return -1;
        }
    }

    public boolean canMusicRemote() {
        return canMusicRemote;
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackList(QCL_Session session, QBW_CommandResultController resultController) {
        return getMusicRemotePlaybackList(session, null, resultController, timeout);
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackList(QCL_Session session, String deviceName, QBW_CommandResultController resultController) {
        return getMusicRemotePlaybackList(session, deviceName, resultController, timeout);
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackList(QCL_Session session, String deviceName, QBW_CommandResultController resultController, int timeout) {
        // Unlike the other requests, this method does not check session for null, so a null
        // session throws a NullPointerException from here.
        final String msg = "://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s";
        String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid());

        // A non-empty device name is appended as did=. A name containing "HDMI" also switches the
        // source from usb to alsa_hdmi. A null or empty name leaves the default usb source.
        if (deviceName != null && !deviceName.equals("")) {
            strUrl += "&did=" + deviceName;
            if (deviceName.contains("HDMI")) {
                strUrl = strUrl.replace("&source=usb", "&source=alsa_hdmi");
            }
        }

        QTSHttpMusicAPIResult qtsHttpAPIResult =getMediaList(strUrl, session, resultController, timeout);
        // On firmware below 4.0.0, a now-playing list whose first entry lies under /share/HDA_DATA
        // is reported as null, the same as a failed request. Only the first entry is checked.
        if(qtsHttpAPIResult != null && session.getFirmwareVersion().compareTo("4.0.0") < 0) {
            Object object = qtsHttpAPIResult.getResultData();
            if(object != null){
                // The result data is assumed to be a QCL_AudioListInfo. Any other type throws
                // ClassCastException here, and nothing in this method catches it.
                QCL_AudioListInfo audioListInfo = (QCL_AudioListInfo)object;
                ArrayList<QCL_AudioEntry> audioEntryList = audioListInfo.getAudioEntryList();
                if(audioEntryList != null && audioEntryList.size()>0){
                    if(audioEntryList.get(0).getFilePath().contains("/share/HDA_DATA")){
                        return null;
                    }
                }
            }
        }
        return qtsHttpAPIResult;
    }

    public boolean setMusicRemotePlaybackList(QCL_Session session, QBW_CommandResultController resultController, ArrayList<QCL_AudioEntry> audioEntryList) {
        return setMusicRemotePlaybackList(session, resultController, audioEntryList, timeout);
    }

    public boolean setMusicRemotePlaybackList(QCL_Session session, QBW_CommandResultController resultController, ArrayList<QCL_AudioEntry> audioEntryList, int timeout) {
        if (session == null || audioEntryList == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        boolean ret = false;
        ArrayList<ArrayList<QCL_AudioEntry>> audioEntryLists = new ArrayList<>();
        int sendMax = 600;
        // Lists of more than 600 entries are split into chunks of at most 600, each sent as its
        // own request. For 1300 entries: 1300 / 600 = 2 with remainder 100, so sendTimes becomes 3
        // and the chunks are [0,600), [600,1200) and [1200,1300). For exactly 1200 there is no
        // remainder, so there are two full chunks. A list of 600 or fewer is sent as one unchanged
        // chunk.
        if (audioEntryList.size() > sendMax) {
            int sendTimes = audioEntryList.size() / sendMax;
            if ((audioEntryList.size() % 600) > 0) {
                sendTimes += 1;
            }
            // The chunks are copied from a separate copy of the caller's list, so each sendList
            // owns its entries rather than being a subList view.
            ArrayList<QCL_AudioEntry> allList = new ArrayList<>();
            allList.addAll(audioEntryList);
            ArrayList<QCL_AudioEntry> sendList;
            for (int i = 0; i < sendTimes; i++) {
                sendList = new ArrayList<>();
                // Every chunk except the last takes a full 600 entries. The last one runs to the
                // end of the list, so it holds the remainder, or a full 600 when the size divides
                // evenly.
                if (i < sendTimes - 1) {
                    sendList.addAll(allList.subList((i * sendMax), ((i * sendMax) + sendMax)));
                } else {
                    sendList.addAll(allList.subList((i * sendMax), audioEntryList.size()));
                }
                audioEntryLists.add(sendList);
            }
        } else {
            audioEntryLists.add(audioEntryList);
        }

        // An empty input list still yields one chunk, which posts an empty <datas></datas>
        // document.
        for (ArrayList<QCL_AudioEntry> sendList : audioEntryLists) {
            // each chunk has to succeed on its own
            ret = false;
            try {
                StringBuilder songList = new StringBuilder();
                songList.append("<datas>");

                for (int i = 0; i < sendList.size(); i++) {
                    DebugLog.log("setMusicRemotePlaybackList: fileName = " + sendList.get(i).getFileName());
                    String songID = sendList.get(i).getSongID();
                    String linkID = sendList.get(i).getLinkID();
                    songList.append("<data>")
                            .append("<SongID>")
                            .append("<![CDATA[")
                            .append(songID)
                            .append("]]>")
                            .append("</SongID>")
                            .append("<LinkID>")
                            .append("<![CDATA[")
                            .append(linkID)
                            .append("]]>")
                            .append("</LinkID>")
                            .append("</data>");
                }
                songList.append("</datas>");

                String version = session.getFirmwareVersion();
                // Firmware below 4.0.0 gets savetoserver=1 and newer firmware gets 2. The
                // comparison is lexicographic on strings, so it is only exact while the version
                // parts being compared have the same number of digits.
                String saveToServer = "2";
                if (version.compareTo("4.0.0") < 0) {
                    saveToServer = "1";
                }

                final String msg = "://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s";
                // The whole XML playlist is URL-encoded in UTF-8 before it goes into the query
                // string. Encoding a literal "UTF-8" can still be declared to throw
                // UnsupportedEncodingException, which is why that exception gets its own catch
                // below.
                String strUrl = String.format(Locale.US, msg, session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(), saveToServer, URLEncoder.encode(songList.toString(), "UTF-8"));

                if (strUrl != null && !strUrl.equals("")) {
                    String post;
                    // The formatted URL is split at the first '?' into the endpoint and a POST
                    // body, so the long postxml is sent as the body rather than in the URL. The
                    // URL-encoded XML contains no literal '?', so temp has exactly two parts.
                    String[] temp = strUrl.split("\\?");
                    strUrl = temp[0];
                    strUrl = (strUrl != null ? strUrl : "");
                    post = temp[1];
                    post = (post != null ? post : "");

                    boolean useSSL = session.getSSL().equals("https://");
                    DebugLog.log("Command msg -> " + strUrl);
                    String[] strResult = Command_Execution(strUrl, post, timeout, resultController, useSSL, session.getServer());

                    if (strResult != null) {
                        DebugLog.log("result[0]: " + strResult[0]);
                        if (strResult[0] != null) {
                            if (strResult[0].contains("QDocRoot")) {
                                QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(strResult[0].getBytes());
                                String tempValue = xmlParser.getTagValue("status");
                                if (tempValue != null && tempValue.equals("1")) {
                                    ret = true;
                                    if (resultController != null) {
                                        resultController.setErrorCode(81);
                                    }
                                }
                            }
                        }
                        // Any response that arrives but lacks a QDocRoot document with status "1"
                        // overwrites the success code with 91, even if 81 was set by an earlier
                        // chunk.
                        if (!ret && resultController != null) {
                            resultController.setErrorCode(91);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(99);
                }
                ret = false;
            } catch (Exception e) {
                DebugLog.log(e);
                if (resultController != null) {
                    resultController.setErrorCode(88);
                }
                ret = false;
            }

            // The loop stops at the first chunk that fails, so earlier chunks may already be saved
            // on the server while later ones are never sent. The error code left on
            // resultController comes from the chunk that failed.
            if(ret == false){
                return ret;
            }
        }

        return ret;
    }



    /**
     * Tries each candidate port in turn with a system session ID obtained from the given
     * credentials. The first QDocRoot reply with a non-empty authPassed value ends the loop, and
     * the method returns true only if that value is "1".
     */
    public boolean musicStationEnable(String user, String password, QCL_Server server, QBW_CommandResultController resultController) {
        return musicStationEnable(user, password, server, resultController, timeout);
    }

    public boolean musicStationEnable(String user, String password, QCL_Server server, QBW_CommandResultController resultController, int timeout) {
        if (server == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String sysAuthSession = getSystemAuthSID(user, password, server, resultController);

            HashMap<String, Integer> portCandidate = getPortCandidate(user, password, server);
            // HashMap iteration order is unspecified, so the order in which ports are tried is not
            // fixed.
            for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
                final String msg = "://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s";
                String strUrl = String.format(Locale.US, msg, user, entry.getValue().intValue(), sysAuthSession);

                DebugLog.log("Command msg -> " + strUrl);
                boolean useSSL = server.getSSL().equals("1");
                String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, server);

                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersAPPRequest getterSetters = new XMLGettersSettersAPPRequest();
                            QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(strResult[0].getBytes(), getterSetters);
                            Object tmpParsedData = saxXMLParser.getParseData();
                            getterSetters = (XMLGettersSettersAPPRequest) tmpParsedData;

                            // A QDocRoot reply with an empty authPassed sets code 89 and moves on
                            // to the next port. If every port ends this way, the method returns
                            // false with 89 left set.
                            if (!(getterSetters.getAuthPassed().equals(""))) {
                                String ret = getterSetters.getAuthPassed();
                                if (resultController != null) {
                                    resultController.setErrorCode(81);
                                }
                                return ret.equals("1");
                            } else {
                                if (resultController != null) {
                                    resultController.setErrorCode(89);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    /**
     * This overload calls musicStationEnable, not the five-argument musicStationEnable2.
     */
    public boolean musicStationEnable2(String user, String password, QCL_Server server, QBW_CommandResultController resultController) {
        return musicStationEnable(user, password, server, resultController, timeout);
    }

    /**
     * Same flow as musicStationEnable, but with the qpkg subfunction, apply=3 and
     * qname=MusicStation.
     */
    public boolean musicStationEnable2(String user, String password, QCL_Server server, QBW_CommandResultController resultController, int timeout) {
        if (server == null) {
            if (resultController != null) {
                resultController.setErrorCode(90);
            }
            return false;
        }

        try {
            String sysAuthSession = getSystemAuthSID(user, password, server, resultController);

            HashMap<String, Integer> portCandidate = getPortCandidate(user, password, server);
            for (Map.Entry<String, Integer> entry : portCandidate.entrySet()) {
                final String msg = "://%s:%d/cgi-bin/application/appRequest.cgi?&sid=%s&subfunc=qpkg&apply=3&qname=MusicStation";
                String strUrl = String.format(Locale.US, msg, user, entry.getValue().intValue(), sysAuthSession);

                DebugLog.log("Command msg -> " + strUrl);
                boolean useSSL = server.getSSL().equals("1");
                String strResult[] = Command_Execution(strUrl, timeout, resultController, useSSL, server);

                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersAPPRequest getterSetters = new XMLGettersSettersAPPRequest();
                            QCL_SaxXMLParser saxXMLParser = new QCL_SaxXMLParser(strResult[0].getBytes(), getterSetters);
                            Object tmpParsedData = saxXMLParser.getParseData();
                            getterSetters = (XMLGettersSettersAPPRequest) tmpParsedData;

                            if (!(getterSetters.getAuthPassed().equals(""))) {
                                String ret = getterSetters.getAuthPassed();
                                if (resultController != null) {
                                    resultController.setErrorCode(81);
                                }
                                return ret.equals("1");
                            } else {
                                if (resultController != null) {
                                    resultController.setErrorCode(89);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (resultController != null) {
                resultController.setErrorCode(88);
            }
        }

        return false;
    }

    public boolean saveID3Info(QCL_Session session, QBW_CommandResultController resultController, String saveInfoXmlData, QCL_AudioEntry newAudioEntry) {
        return saveID3Info(session, resultController, saveInfoXmlData, newAudioEntry, timeout);
    }

	/**
	 * Save the ID3 tag information of a song
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param id3Songid
	 * @param id3Images
	 * @param Timeout
	 * @return true/false
	 */
	public boolean saveID3Info(QCL_Session qcl_session,
			QBW_CommandResultController controller, String id3Songid,
			QCL_AudioEntry id3Images, int Timeout) {
		if (id3Songid == null || id3Images == null) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&type=id3&count=%s&sid=%s&postxml=%s",
							qcl_session.getServerHost(), portNumber,
							getMathRandom(), qcl_session.getSid(),
							URLEncoder.encode("<datas>" + "<data>"
									+ "<SongIDList><![CDATA[" + id3Songid + "]]></SongIDList>"
									+ "<FileName><![CDATA[" + id3Images.getFileName() + "]]></FileName>"
									+ "<FileType><![CDATA[" + id3Images.getFileType() + "]]></FileType>"
									+ "<Extension><![CDATA[" + id3Images.getExtension() + "]]></Extension>"
									+ "<SongID><![CDATA[" + id3Images.getSongID() + "]]></SongID>"
									+ "<LinkID><![CDATA[" + id3Images.getLinkID() + "]]></LinkID>"
									+ "<ImagePath><![CDATA[" + id3Images.getImagePath() + "]]></ImagePath>"
									+ "<audio_playtime><![CDATA[" + id3Images.getAudioPlayTime() + "]]></audio_playtime>"
									+ "<Title><![CDATA[" + id3Images.getTitle() + "]]></Title>"
									+ "<Artist><![CDATA[" + id3Images.getArtist() + "]]></Artist>"
									+ "<Album><![CDATA[" + id3Images.getAlbum() + "]]></Album>"
									+ "<Albumartist><![CDATA[" + id3Images.getAlbumArtist() + "]]></Albumartist>"
									+ "<Tracknumber><![CDATA[" + id3Images.getTrackNumber() + "]]></Tracknumber>"
									+ "<Disc><![CDATA[" + id3Images.getDisc() + "]]></Disc>"
									+ "<Genre><![CDATA[" + id3Images.getGenre() + "]]></Genre>"
									+ "<Year><![CDATA[" + id3Images.getYear() + "]]></Year>"
									+ "<UseCount><![CDATA[" + id3Images.getUseCount() + "]]></UseCount>"
									+ "<favorite><![CDATA[" + id3Images.getFavorite() + "]]></favorite>"
									+ "<Rating><![CDATA[" + id3Images.getRating() + "]]></Rating>"
									+ "<Formatid><![CDATA[" + id3Images.getFormatID() + "]]></Formatid>"
									+ "<FilePath><![CDATA[" + id3Images.getFilePath() + "]]></FilePath>"
									+ "<MediaType><![CDATA[" + id3Images.getMediaType() + "]]></MediaType>"
									+ "</data>" + "</datas>", "UTF-8"));
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				String resultParameter = "";
				String[] cmdStr = urlPath.split("\\?");
				if (cmdStr[0] == null)
					cmdStr[0] = "";
				if (cmdStr[1] == null)
					cmdStr[1] = "";
				urlPath = cmdStr[0];
				resultParameter = cmdStr[1];
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				DebugLog.log("Command msg -> " + urlPath);
				String[] resultSet = Command_Execution(urlPath, resultParameter,
						Timeout, controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
				}
				return result;
			}
		} catch (UnsupportedEncodingException e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(99);
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Change Musicstation Album song rating
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param linkid
	 * @param rating
	 * @param favorite
	 * @return true/false
	 */
	public boolean changeRating(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkid,
			String rating, String favorite) {
		return changeRating(qcl_session, controller, linkid, rating, favorite,
				timeout);
	}

	public boolean changeRating(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkid,
			String rating, String favorite, int Timeout) {
		if (linkid == null || rating == null) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US,
					"://%s:%d/musicstation/api/mediatool_api.php?act=save&type=rating&count=%s&sid=%s&linkid=%s&rating=%s&favorite=%s&mediatype=0",
					qcl_session.getServerHost(), portNumber, getMathRandom(),
					qcl_session.getSid(), linkid, rating, favorite);
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				DebugLog.log("Command msg -> " + urlPath);
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				String[] resultSet = Command_Execution(urlPath, Timeout,
						controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
				}
				return result;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Delete Musicstation Album song
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param linkidlist
	 * @return true/false
	 */
	public boolean deleteFile(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist) {
		return deleteFile(qcl_session, controller, linkidlist, timeout);
	}

	public boolean deleteFile(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist,
			int Timeout) {
		if (linkidlist == null || linkidlist.equals("")) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=file&count=%s&sid=%s&linkidlist=%s",
							qcl_session.getServerHost(), portNumber,
							getMathRandom(), qcl_session.getSid(),
							URLEncoder.encode(linkidlist, "UTF-8"));
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				DebugLog.log("Command msg -> " + urlPath);
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				String[] resultSet = Command_Execution(urlPath, Timeout,
						controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
				}
				return result;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Recovery Musicstation Album song
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param linkidlist
	 * @return true/false
	 */
	public boolean recoveryFile(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist) {
		return recoveryFile(qcl_session, controller, linkidlist, timeout);
	}

	public boolean recoveryFile(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist,
			int Timeout) {
		if (linkidlist == null || linkidlist.equals("")) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=recovery&count=%s&sid=%s&linkidlist=%s",
							qcl_session.getServerHost(), portNumber,
							getMathRandom(), qcl_session.getSid(),
							URLEncoder.encode(linkidlist, "UTF-8"));
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				DebugLog.log("Command msg -> " + urlPath);
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				String[] resultSet = Command_Execution(urlPath, Timeout,
						controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
				}
				return result;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Clear Musicstation Trash Can song
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param linkidlist
	 * @return true/false
	 */
	public boolean clearTrashCan(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist) {
		return clearTrashCan(qcl_session, controller, linkidlist, timeout);
	}

	public boolean clearTrashCan(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist,
			int Timeout) {
		if (linkidlist == null || linkidlist.equals("")) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=clean&type=file&count=%s&sid=%s&linkidlist=%s",
							qcl_session.getServerHost(), portNumber,
							getMathRandom(), qcl_session.getSid(),
							URLEncoder.encode(linkidlist, "UTF-8"));
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				DebugLog.log("Command msg -> " + urlPath);
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				String[] resultSet = Command_Execution(urlPath, Timeout,
						controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
				}
				return result;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Move to Musicstation private collection area
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param linkidlist
	 * @return true/false
	 */
	public boolean moveToPrivateCollection(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist) {
		return moveToPrivateCollection(qcl_session, controller, linkidlist,
				timeout);
	}

	public boolean moveToPrivateCollection(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist,
			int Timeout) {
		if (linkidlist == null || linkidlist.equals("")) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		// Scale the timeout by the length of the id list, one step per 10 characters
		int times = linkidlist.length() / 10;
		if (linkidlist.length() % 10 > 0) {
			times += 1;
		}
		int paramTimeout = Timeout * times;
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=move&type=home&count=%s&sid=%s&linkidlist=%s",
							qcl_session.getServerHost(), portNumber,
							getMathRandom(), qcl_session.getSid(),
							URLEncoder.encode(linkidlist, "UTF-8"));
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				DebugLog.log("Command msg -> " + urlPath);
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				String[] resultSet = Command_Execution(urlPath, paramTimeout,
						controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
					if (controller != null)
						controller.setErrorCode(87);
				}
				return result;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Move to Musicstation public multimedia files area
	 * 
	 * @param qcl_session
	 * @param controller
	 * @param linkidlist
	 * @return true/false
	 */
	public boolean moveToPublicArea(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist) {
		return moveToPublicArea(qcl_session, controller, linkidlist, timeout);
	}

	public boolean moveToPublicArea(QCL_Session qcl_session,
			QBW_CommandResultController controller, String linkidlist,
			int Timeout) {
		if (linkidlist == null || linkidlist.equals("")) {
			if (controller != null)
				controller.setErrorCode(90);
			return false;
		}
		// Scale the timeout by the length of the id list, one step per 10 characters
		int times = linkidlist.length() / 10;
		if (linkidlist.length() % 10 > 0) {
			times += 1;
		}
		int paramTimeout = Timeout * times;
		try {
			int portNumber = qcl_session.getPortInt();
			String urlPath = String.format(Locale.US,
							"://%s:%d/musicstation/api/mediatool_api.php?act=move&type=multimedia&count=%s&sid=%s&linkidlist=%s",
							qcl_session.getServerHost(), portNumber,
							getMathRandom(), qcl_session.getSid(),
							URLEncoder.encode(linkidlist, "UTF-8"));
			if (urlPath != null && !urlPath.equals("")) {
				boolean result = false;
				DebugLog.log("Command msg -> " + urlPath);
				boolean isHttsp = false;
				if (qcl_session.getSSL().equals("https://")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				String[] resultSet = Command_Execution(urlPath, paramTimeout,
						controller, isHttsp, qcl_session.getServer());
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					result = true;
					if (resultSet[0] != null && resultSet[0].contains("QDocRoot")) {
						QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(resultSet[0].getBytes());
						String status = xmlParser.getTagValue("status");
						if (status != null && status.equals("1") == true) {
							if (controller != null)
								controller.setErrorCode(81);
							result = true;
						} else {
							result = false;
						}
					} else {
						result = false;
					}
					if (result == false) {
						if (controller != null)
							controller.setErrorCode(91);
					}
				} else {
					result = false;
					if (controller != null)
						controller.setErrorCode(87);
				}
				return result;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return false;
	}

	/**
	 * Get Login Authentication Information
	 * 
	 * @param host
	 * @param port
	 * @param qcl_server
	 * @param controller
	 * @return result holding a SystemAuthLoginResultInfo, or null
	 */
	private QTSHttpMusicAPIResult getSystemAuthLoginInfo(String host, String port, QCL_Server qcl_server, QBW_CommandResultController controller) {
		QTSHttpMusicAPIResult musicsatationInfo = null;
		if (qcl_server == null) {
			if (controller != null)
				controller.setErrorCode(90);
			return null;
		}	
		try {
			String username = replaceBlank(URLEncoder.encode(qcl_server.getUsername(), "UTF-8"));
			Base64 encoder = new Base64();
			String password = "";
			try {
				password = new String(encoder.encode(qcl_server.getPassword().getBytes("UTF-8")));
			} catch (UnsupportedEncodingException ex) {
				DebugLog.log(ex);
			}
			String hostname = qcl_server.getHost();
			if (host != null && !host.equals("")) {
				hostname = host;
			}
			HashMap<String, Integer> portMap = getPortCandidate(host, port, qcl_server);
			String[] resultSet = null;
			for (Map.Entry<String, Integer> entry : portMap.entrySet()) {
				int portNumber = entry.getValue();
				String urlPath = String.format(Locale.US,
						"://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", hostname, portNumber, username, password);
				DebugLog.log("Command msg -> " + urlPath.replace("pwd=" + password, "pwd=***"));
				boolean isHttsp = false;
				if (qcl_server.getSSL().equals("1")) {
					isHttsp = true;
				} else {
					isHttsp = false;
				}
				resultSet = Command_Execution(urlPath, timeout, controller, isHttsp, qcl_server);
				if (resultSet != null) {
					DebugLog.log("result[0]: " + resultSet[0]);
					String xmlbody = resultSet[0];
					if (xmlbody != null) {
						if (xmlbody.contains("QDocRoot")) {
							musicsatationInfo = new QTSHttpMusicAPIResult();
							break;
						} else {
							if (controller != null)
								controller.setErrorCode(91);
						}	
					}			
				}
			} 
			if (musicsatationInfo != null) {
				XMLGettersSettersAuthLogin resultInfo = new XMLGettersSettersAuthLogin();		
				QCL_SaxXMLParser saxDocument = new QCL_SaxXMLParser(resultSet[0].getBytes(), resultInfo);
				XMLGettersSettersAuthLogin xmlCmd = (XMLGettersSettersAuthLogin) saxDocument.getParseData();							
				SystemAuthLoginResultInfo authLogin = new SystemAuthLoginResultInfo();
				String version = xmlCmd.getVersion();
				String build = xmlCmd.getBuild();
				String web_port = xmlCmd.getWebPort();
				String web_sslport = xmlCmd.getWebSSLPort();
				String sys_port = xmlCmd.getSystemPort();
				String sys_sslport = xmlCmd.getSystemSSLPort();
				String qtsdreamplayer_web_enabled = xmlCmd.getMsv2WebEnabled();
				String qtsdreamplayer_web_ssl_enabled = xmlCmd.getMsv2WebSSLEnabled();
				String multimedia_enabled = xmlCmd.getMultimediaEnabled();
				String web_enable = xmlCmd.getWebEnable();
				String web_https_enable = xmlCmd.getWebSSLEnable();
				String musicstation_enable = xmlCmd.getMusicStationEnable();
				String authPasses = xmlCmd.getAuthPassed();
				String authSid = xmlCmd.getAuthSid();
				String isAdmin = xmlCmd.getIsAdmin();
				String errorValue = xmlCmd.getErrorValue();
				String modelName = xmlCmd.getModelName();
				String displayModelName = xmlCmd.getInternalModelName();
				String useModelName = xmlCmd.getDisplayModelName();
				String oemModelName = xmlCmd.getDeviceModelName();
				String platform = xmlCmd.getPlatform();
				authLogin.setVersion(version);
				authLogin.setBuild(build);
				authLogin.setWebPort(web_port);
				authLogin.setWebSSLPort(web_sslport);
				authLogin.setSystemPort(sys_port);
				authLogin.setSystemSSLPort(sys_sslport);
				authLogin.setMsv2WebEnabled(qtsdreamplayer_web_enabled);
				authLogin.setMsv2WebSSLEnabled(qtsdreamplayer_web_ssl_enabled);
				authLogin.setMultimediaEnabled(multimedia_enabled);
				authLogin.setWebEnable(web_enable);
				authLogin.setWebSSLEnable(web_https_enable);
				authLogin.setMusicStationEnable(musicstation_enable);
				authLogin.setAuthPassed(authPasses);
				authLogin.setAuthSid(authSid);
				authLogin.setIsAdmin(isAdmin);
				authLogin.setErrorValue(errorValue);
				authLogin.setModelName(modelName);
				authLogin.setInternalModelName(displayModelName);
				authLogin.setDisplayModelName(useModelName);
				authLogin.setDeviceModelName(oemModelName);
				authLogin.setPlatform(platform);
				musicsatationInfo.setResultData(authLogin);
				if (controller != null)
					controller.setErrorCode(81);
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (controller != null)
				controller.setErrorCode(88);
		}
		return musicsatationInfo;
	}

    /**
     * Returns true only when the login reply says isAdmin is "1", or right away when the user name
     * is "admin" in any case.
     */
    public boolean isSystemAdmin(String account, String password, QCL_Server server, QBW_CommandResultController result){
        boolean retV = true;
        String isAdmin = "", resultContent[] = null;
        String command = "";
        try{
            if(server.getUsername().equalsIgnoreCase("admin")) return true;
            Base64 base64 = new Base64();
            String encodedPWD = "";
            try {
                encodedPWD = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
            }

            String host = server.getHost();
            // A non-empty account replaces the server host in the login URL.
            if(account != null && !account.equals("")) host = account;
            HashMap<String, Integer> candidate = getPortCandidate(account, password, server);

            // Every candidate port is tried; a later XML reply overwrites isAdmin from an earlier
            // one, while a non-XML or empty reply keeps the earlier value.
            for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                int systemPort = entry.getValue();

                command = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", host, systemPort, server.getUsername(),
                                                    encodedPWD);

                // the password is masked in the log
                DebugLog.log("Command msg -> " + String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", host, systemPort,
                                                    server.getUsername(), "***"));

                boolean useHTTPs = server.getSSL().equals("1");

                resultContent = Command_Execution(command, this.timeout,result, useHTTPs, server);

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null && resultContent[0].indexOf("QDocRoot")>-1){
                        XMLGettersSettersAuthLogin authLoginInfo = new XMLGettersSettersAuthLogin();
                        QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), authLoginInfo);
                        authLoginInfo = (XMLGettersSettersAuthLogin) handler.getParseData();
                        isAdmin = authLoginInfo.getIsAdmin();
                    }
                }

            }
        }catch (Exception e){
            DebugLog.log(e);
        }

        if(isAdmin == null || !isAdmin.equals("1"))
            retV = false;
        return retV;
    }


    /**
     * Reports whether the music web service is reachable. Exceptions are logged and leave retV at
     * its value so far, which starts as true.
     */
    public boolean isWebServiceEnable(String account, String password, QCL_Server server, QBW_CommandResultController result){
        boolean retV = true;
        boolean useHTTPs = false;
        try{
            QTSHttpMusicAPIResult systemAuthLoginInfo;
            systemAuthLoginInfo = getSystemAuthLoginInfo(account, password, server, result);

            if(systemAuthLoginInfo != null) {
                // Over plain HTTP the answer comes from the web flags; over SSL only the SSL web
                // flag is checked and retV stays true unless it is not "1".
                if (!server.isSSL()) {
                    // The version is compared as a string, so it orders by characters rather than
                    // by numeric parts; from "4.1.0" on the web flag is read from getWebEnable,
                    // before that from getMsv2WebEnabled.
                    if (((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getVersion().compareToIgnoreCase("4.1.0") >= 0) {
                        retV = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebEnable().equals("1");
                    } else {
                        retV = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getMsv2WebEnabled().equals("1");
                    }
                } else {
                    if (!((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebSSLEnable().equals("1")) {
                        retV = false;
                    }
                }
            }else{
                String command = "", resultContent[] = null;
                command = String.format(Locale.US, "://%s:%d/musicstation/api/as_login_api.php?", account, Integer.parseInt(password));

                DebugLog.log("Command msg -> " + command);
                useHTTPs = server.getSSL().equals("1");
                resultContent = Command_Execution(command, this.timeout,result, useHTTPs, server);
                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                }
                if(result.getErrorCode() == 97
                        && result.getNetworkStatusCode() == 404){
                    retV = false;
                }

            }



            // The outcome is reported to the caller as a network status code: 404 when disabled,
            // 200 otherwise.
            if(!retV){
                result.setNetworkStatusCode(404);
            }else{
                result.setNetworkStatusCode(200);
            }

        }catch (Exception e){
            DebugLog.log(e);

        }
        return retV;
    }


    public boolean webServerEnable(String account, String password, QCL_Server server, QBW_CommandResultController result){
        return webServerEnable(account, password, server, result, this.timeout);
    }

    /**
     * Turns on the web server and its SSL variant on the NAS, then stores the ports on the server
     * object. Ports default to 80 and 8081 unless the login info supplies its own.
     */
    public boolean webServerEnable(String account, String password, QCL_Server server, QBW_CommandResultController result, int timeOut){
        boolean retV = false;
        String resultContent[] = null, systemSID = "";
        String command = "";
        String webServerPort = "80", webServerSSLPort = "8081";
        try{
            systemSID = getSystemAuthSID(account, password, server, result);
            QTSHttpMusicAPIResult systemAuthLoginInfo = null;
            systemAuthLoginInfo = getSystemAuthLoginInfo(account, password, server, result);

            if(systemAuthLoginInfo != null && systemAuthLoginInfo.getResultData() != null){
                webServerPort = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebPort();
                webServerSSLPort = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getWebSSLPort();
            }

            HashMap<String, Integer> candidate = getPortCandidate(account, password, server);

            // The first candidate port whose reply has authPassed "1" ends the loop with success;
            // a reply that is not XML sets 91 and the next port is tried.
            for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                int systemPort = entry.getValue();
                command = String.format(Locale.US, "://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1" +
                                "&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s",
                                            account, systemPort, webServerPort, webServerSSLPort, systemSID);

                DebugLog.log("Command msg -> " + command);

                boolean useHTTPs = server.getSSL().equals("1");
                resultContent = Command_Execution(command, timeOut,result, useHTTPs, server);

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null){
                        if(resultContent[0].indexOf("QDocRoot")>-1){
                            XMLGettersSettersNetworkRequest networkReq = new XMLGettersSettersNetworkRequest();
                            QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), networkReq);
                            networkReq = (XMLGettersSettersNetworkRequest) handler.getParseData();
                            if(networkReq.getAuthPassed().equals("1")){
                                server.setWebPort(webServerPort);
                                server.setWebSSLPort(webServerSSLPort);
                                // The active port follows the connection type, so later requests
                                // go to the web server port just enabled.
                                if(useHTTPs) server.setPort(webServerSSLPort);
                                else server.setPort(webServerPort);
                                retV = true;
                                if(result != null) result.setErrorCode(81);
                                return true;
                            }
                        }else{
                            if(result != null)
                                result.setErrorCode(91);
                        }
                    }
                }

            }



        }catch (Exception e){
            DebugLog.log(e);
            if(result != null) result.setErrorCode(88);
        }


        return retV;
    }

    private int getSystemPort(String account, String password, QCL_Server server){
        int systemPort = 0;
        systemPort = Integer.parseInt(server.getSystemPort());

        if(server.isSSL()) systemPort = Integer.parseInt(server.getSystemSSLPort());

        // This returns before the DDNS and external/internal checks, and parseInt throws when
        // password is not a number.
        if(account.equalsIgnoreCase("127.0.0.1")) return Integer.parseInt(password);

        if(server.containsDDNS(account) || account.equalsIgnoreCase(server.getExternalIP())) {
            if(server.isSSL()) {
                if (server.getExternalHttpsPort() > 0) systemPort = server.getExternalHttpsPort();
            }else{
                if (server.getExternalHttpPort() > 0) systemPort = server.getExternalHttpPort();

            }
        }else{
            if(server.isSSL()){
                if (server.getInternalHttpsPort() > 0) systemPort = server.getInternalHttpsPort();
            }else{
                if (server.getInternalHttpPort() > 0) systemPort = server.getInternalHttpPort();
            }
        }
        return systemPort;
    }


    /**
     * Returns a login SID for the server, from the per-server cache when still fresh, else by
     * logging in on each candidate port until one answers with XML. Sets error code 81 on success
     * and 88 on exception; returns null when no candidate yields an XML answer.
     */
    private String getSystemAuthSID(String account, String password, QCL_Server server, QBW_CommandResultController result){
        String authSid = null, resultContent[] = null;
        String command = "";
        try {
            ResultControllerInfo cInfo = null;

            // Lookup and insert happen under one lock so two threads asking for the same server
            // end up sharing one ResultControllerInfo instead of each putting their own.
            synchronized (serverUidToResultControllerInfoMap) {
                cInfo = serverUidToResultControllerInfoMap.get(server.getUniqueID());
                if(cInfo == null){
                    DebugLog.log("info is null");
                    cInfo = new ResultControllerInfo();
                    cInfo.setServer(server);
                    serverUidToResultControllerInfoMap.put(server.getUniqueID(), cInfo);
                }
            }

            // reuse the cached SID for up to 600 seconds
            if(cInfo.getServer().equals(server) && !cInfo.getSystemSID().equals("") &&
                    cInfo.getVerfiedPeriod() >= 0 && ((int)((SystemClock.uptimeMillis() - cInfo.getVerfiedPeriod())/1e3f)) <= 600){
                if(result != null) result.setErrorCode(81);
                return cInfo.getSystemSID();
            }

            Base64 base64 = new Base64();
            String encodedPWD = "";
            try {
                encodedPWD = new String(base64.encode(server.getPassword().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
            }

            HashMap<String, Integer> candidate = getPortCandidate(account, password, server);

            for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                int systemPort = entry.getValue();

                command = String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", account, systemPort, server.getUsername(),
                        encodedPWD);
                // the password is masked in the log
                DebugLog.log("Command msg -> " + String.format(Locale.US, "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", account, systemPort,
                        server.getUsername(), "***"));
                boolean useHTTPs = server.getSSL().equals("1");
                resultContent = Command_Execution(command, this.timeout,result, useHTTPs, server);

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null && resultContent[0].indexOf("QDocRoot")>-1){
                        XMLGettersSettersAuthLogin authLoginInfo = new XMLGettersSettersAuthLogin();
                        QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), authLoginInfo);
                        authLoginInfo = (XMLGettersSettersAuthLogin) handler.getParseData();
                        authSid = authLoginInfo.getAuthSid();

                        if(cInfo != null){
                            cInfo.setSystemSID(authSid);
                        }
                        // The SID and its timestamp are stored together, so the cache check above
                        // sees both as fresh on the next call; a blank SID stored here is never
                        // reused, because the check requires a non-empty one.
                        cInfo.setVerfiedPeriod(SystemClock.uptimeMillis());
                        if(result != null) result.setErrorCode(81);
                        return authSid;
                    }
                }
            }

        }catch (Exception e){
            DebugLog.log(e);
            if(result != null) result.setErrorCode(88);
        }
        DebugLog.log("getSystemAuthSID: " + authSid);
        return authSid;
    }

    /**
     * Runs one as_localplayback command and wraps the reply. Returns null when there is no reply
     * or it holds no content. An XML reply becomes a map of playback fields with error code 81;
     * any other text is stored as is with code 91. A null session or command sets 90.
     */
    private QTSHttpMusicAPIResult getAsLocalPlaybackInfo(String command, QCL_Session session, QBW_CommandResultController result, int timeoutCount){
        QTSHttpMusicAPIResult musicAPIResult = null;
        try{
            if(session != null && command != null){
                DebugLog.log("Command msg -> " + command);
                String resultContent[] = Command_Execution(command, timeoutCount,result, session.getSSL().equals("https://"), session.getServer());

                if(resultContent != null){
                    DebugLog.log("result[0]: " + resultContent[0]);
                    if(resultContent[0] != null){
                        musicAPIResult = new QTSHttpMusicAPIResult();
                        HashMap<String, String> resultData = new HashMap<>();
                        if(resultContent[0].indexOf("QDocRoot")>-1){
                            XMLGettersSettersAsLocalPlayback localPlayback = new XMLGettersSettersAsLocalPlayback();
                            QCL_SaxXMLParser handler = new QCL_SaxXMLParser(resultContent[0].getBytes(), localPlayback);
                            localPlayback = (XMLGettersSettersAsLocalPlayback) handler.getParseData();
                            String status = localPlayback.getStatus();
                            String action = localPlayback.getAction();
                            String volume = localPlayback.getVolume();
                            String sourcepath = localPlayback.getSourcePath();
                            String filepath = localPlayback.getFilePath();
                            // Empty time fields become "0" so callers can parse them as numbers
                            // without special-casing blank values.
                            String lastplayedtime = localPlayback.getLastPlayedTime().equals("")? "0":localPlayback.getLastPlayedTime();
                            String checksoundenable = localPlayback.getCheckSoundEnable();
                            String nextmusic = localPlayback.getNextMusic();
                            String repeatmode = localPlayback.getRepeatMode();
                            String pausetime = localPlayback.getPauseTime().equals("")? "0":localPlayback.getPauseTime();
                            String totaltime = localPlayback.getTotalTime().equals("")? "0":localPlayback.getTotalTime();
                            String errcode = localPlayback.getErrorCode();

                            resultData.put("status", status);
                            resultData.put("action", action);
                            resultData.put("volume", volume);
                            resultData.put("sourcepath", sourcepath);
                            resultData.put("filepath", filepath);
                            resultData.put("lastplayedtime", lastplayedtime);
                            resultData.put("checksoundenable", checksoundenable);
                            resultData.put("nextmusic", nextmusic);
                            resultData.put("repeatmode", repeatmode);
                            resultData.put("pausetime", pausetime);
                            resultData.put("totaltime", totaltime);
                            resultData.put("errorcode", errcode);

                            musicAPIResult.setResultData(resultData);

                            if(result != null) result.setErrorCode(81);
                        }else{
                            musicAPIResult.setResultData(resultContent[0]);
                            if(result != null)
                                result.setErrorCode(91);
                        }
                    }
                }
            }else{
                if(result != null)
                    result.setErrorCode(90);
            }
        }catch (Exception e){
            DebugLog.log(e);
            if(result != null) result.setErrorCode(88);
        }

        return musicAPIResult;
    }

    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(QCL_Session session, QBW_CommandResultController comm_result){
        return getMusicRemotePlaybackStatus(session, null, comm_result, this.timeout);
    }
    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result){
        return getMusicRemotePlaybackStatus(session, requestedDevice, comm_result, this.timeout);
    }
    /**
     * The device id is added only when non-empty; without it the request carries no did parameter.
     */
    public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s",
                session.getServerHost(), session.getPortInt(), session.getSid());

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult musicRemotePlay(QCL_Session session, QBW_CommandResultController comm_result, QCL_MusicRemotePlaybackStatus status){
        return musicRemotePlay(session, null, comm_result, status, this.timeout);
    }
    public QTSHttpMusicAPIResult musicRemotePlay(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, QCL_MusicRemotePlaybackStatus status){
        return musicRemotePlay(session, requestedDevice, comm_result, status, this.timeout);
    }
    /**
     * A null status sets error code 90 and returns null without sending anything. The values are
     * put into the URL as given, with p left empty and ss fixed at 0.
     */
    public QTSHttpMusicAPIResult musicRemotePlay(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, QCL_MusicRemotePlaybackStatus status, int timeoutCount){
        if(status == null) {
            if(comm_result != null) comm_result.setErrorCode(90);
            return null;
        }
        String lastplayedtime = String.valueOf(status.getLastPlayedTime());
        String sourcepath = status.getSourcePath();
        String volume = String.valueOf(status.getVolume());
        String repeatmode = String.valueOf(status.getRepeatMode());
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s",
                session.getServerHost(), session.getPortInt(), session.getSid(), lastplayedtime, volume, sourcepath, session.getServerUserID(), repeatmode);

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult musicRemoteStop(QCL_Session session, QBW_CommandResultController comm_result){
        return musicRemoteStop(session, null, comm_result, this.timeout);
    }
    public QTSHttpMusicAPIResult musicRemoteStop(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result){
        return musicRemoteStop(session, requestedDevice, comm_result, this.timeout);
    }
    public QTSHttpMusicAPIResult musicRemoteStop(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s",
                session.getServerHost(), session.getPortInt(), session.getSid());

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult setMusicRemoteVolume(QCL_Session session, QBW_CommandResultController comm_result, int volume){
        return setMusicRemoteVolume(session, null, comm_result, volume, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteVolume(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int volume){
        return setMusicRemoteVolume(session, requestedDevice, comm_result, volume, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteVolume(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int volume, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s",
                session.getServerHost(), session.getPortInt(), session.getSid(), String.valueOf(volume));

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(QCL_Session session, QBW_CommandResultController comm_result, int repeatMode){
        return setMusicRemoteRepeatMode(session, null, comm_result, repeatMode, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int repeatMode){
        return setMusicRemoteRepeatMode(session, requestedDevice, comm_result, repeatMode, this.timeout);
    }
    public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(QCL_Session session, String requestedDevice, QBW_CommandResultController comm_result, int repeatMode, int timeoutCount){
        String command = String.format(Locale.US, "://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s",
                session.getServerHost(), session.getPortInt(), session.getSid(), repeatMode);

        if(requestedDevice != null && !requestedDevice.equals(""))
            command += "&did=" + requestedDevice;

        return getAsLocalPlaybackInfo(command, session, comm_result, timeoutCount);
    }

    public boolean canPublicPlaylistManager() {
        return canPublicPlaylistManager;
    }

    /**
     * Reads the MAC address from the NAS network settings using the login SID. The returned object
     * is never null; its data stays unset when no login info or SID is found. With null arguments
     * error code 90 is set.
     */
    public QTSHttpMusicAPIResult getNASMac0Info(String account, String password, QCL_Server server, QBW_CommandResultController result){
        String resultContent[]  = null;
        String command = "";
        QTSHttpMusicAPIResult  macInfo;
        macInfo = new QTSHttpMusicAPIResult();
        try {
            if(server != null && account != null && password != null) {
                QTSHttpMusicAPIResult systemAuthLoginInfo;
                systemAuthLoginInfo = getSystemAuthLoginInfo(account, password, server, result);

                if(systemAuthLoginInfo != null) {

                    String authSid = ((SystemAuthLoginResultInfo) systemAuthLoginInfo.getResultData()).getAuthSid();
                    if (authSid != null && !authSid.equals("")) {
                        HashMap<String, Integer> candidate = getPortCandidate(account, password, server);
                        int systemPort;

                        // All candidate ports are queried, and the last reply with content decides
                        // the stored MAC and error code.
                        for (Map.Entry<String, Integer> entry : candidate.entrySet()) {
                            systemPort = entry.getValue();
                            // The count parameter takes a fresh random value on each request.
                            command = String.format(Locale.US, "://%s:%d/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s", account, systemPort, getMathRandom(), authSid);
                            DebugLog.log("Command msg -> " + command);
                            boolean useHTTPs = server.getSSL().equals("1");
                            resultContent = Command_Execution(command, this.timeout, result, useHTTPs, server);

                            if (resultContent != null) {
                                DebugLog.log("result[0]: " + resultContent[0]);
                                if (resultContent[0] != null) {
                                    if (resultContent[0].indexOf("QDocRoot") > -1) {
                                        QCL_DocXMLParser docXMLController = new QCL_DocXMLParser(resultContent[0].getBytes());
                                        macInfo.setResultData(docXMLController.parser("macAddress"));
                                        if(result != null) result.setErrorCode(81);
                                    } else {
                                        macInfo.setResultData("");
                                        if(result != null) result.setErrorCode(91);
                                    }
                                }
                            }
                        }
                    }
                }
            }else{
                if(result != null) {
                    result.setErrorCode(90);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            if(result != null)
                result.setErrorCode(88);
        }

        return macInfo;
    }


    public QTSHttpMusicAPIResult getSystemAuthInfo(String account, String password, QCL_Server server, QBW_CommandResultController commandController) {
        QTSHttpMusicAPIResult result = null;
        int errorCode;
        do {
            // Any null argument is reported as 90 before any request is made.
            if (server == null || account == null || password == null) {
                errorCode = 90;
                break;
            }
            try {
                result = this.getSystemAuthLoginInfo(account, password, server, commandController);
                if (result != null) {
                    errorCode = 81;
                    break;
                }
                // no result: the controller's error code stays untouched
                return null;
            } catch (Exception e) {
                // On an exception, result may still be null, and 88 is recorded.
                errorCode = 88;
                DebugLog.log(e);
                break;
            }
        } while (false);
        if (commandController != null) {
            commandController.setErrorCode(errorCode);
            return result;
        }
        return result;
    }

	public boolean logout(QCL_Session mSession, QBW_CommandResultController commandController)
	{
		String command_msg = null;
		boolean mReturn = false;
		// -1 leaves the controller's error code untouched
		int errorCode=-1;
		
		do
		{
			if(mSession == null)
			{
				errorCode=90;
				break;
			}
			try
			{			
				// The string starts at "://". The scheme is decided by the ssl flag passed to
				// Command_Execution.
				command_msg = String.format(Locale.US, "://%s:%d/musicstation/"+"api/as_login_api.php?"+"act=logout&sid=%s",
							mSession.getServerHost(), mSession.getPortInt(), mSession.getSid());
				
				DebugLog.log("Command msg -> "+command_msg);
				String result[]=null;
				boolean ssl = false;
				
				if(mSession.getSSL().equals("https://"))
				{
					ssl = true;
				}
				
				result=Command_Execution(command_msg,timeout,commandController,ssl,mSession.getServer());
				if(result != null)
				{
					DebugLog.log("result[0]: "+result[0]);
					
					if(result[0] !=null && result[0].contains("QDocRoot"))
					{
						QCL_SaxXMLParser xmlParser = null;
						XMLGettersSettersAsLogin xmlInfo = new XMLGettersSettersAsLogin();
						xmlParser = new QCL_SaxXMLParser(result[0].getBytes(),xmlInfo);
						xmlInfo=(XMLGettersSettersAsLogin)xmlParser.getParseData();

						//status: 1 means the request succeeded
						if(xmlInfo.getStatus().equals("1"))
						{
							errorCode=81;
							mReturn=true;				
							break;
						}
					
					}
					else if(result[0] != null)
					{
						errorCode=91;
					}
				}
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				errorCode=88;
				
			}
			
		}while(false);
		
		
		// -1 means nothing here decided an outcome, so the code set by Command_Execution stays in
		// place.
		if(commandController != null && errorCode != -1)
		{
			commandController.setErrorCode(errorCode);
		}
		
		return mReturn;
	}
	
	public boolean verifySIDValid(QCL_Session mSession, QBW_CommandResultController commandController)
	{
		String command_msg = null;
		boolean mReturn = false;
		// -1 leaves the controller's error code untouched
		int errorCode=-1;
		
		do
		{
			if(mSession == null)
			{
				errorCode=90;
				break;
			}
			try
			{		
			
				command_msg = String.format(Locale.US, "://%s:%d/musicstation/"+"api/as_localplayback.php?"+"act=checkstatus&sid=%s",
									mSession.getServerHost(), mSession.getPortInt(), mSession.getSid());
				DebugLog.log("Command msg -> "+command_msg);
				boolean ssl = false;
				
				if(mSession.getSSL().equals("https://"))
				{
					ssl = true;
				}
				String result[]=null;
				result=Command_Execution(command_msg,timeout,commandController,ssl,mSession.getServer());
				if(result != null)
				{
					DebugLog.log("result[0]: "+result[0]);

					if(result[0] !=null && result[0].contains("QDocRoot"))
					{
						QCL_SaxXMLParser xmlParser = null;
						XMLGettersSettersAsLocalPlayback xmlInfo = new XMLGettersSettersAsLocalPlayback();
						xmlParser = new QCL_SaxXMLParser(result[0].getBytes(),xmlInfo);
						xmlInfo=(XMLGettersSettersAsLocalPlayback)xmlParser.getParseData();
						
						// A NOTLOGIN or 98 error code, or the "Not Login" message, means the sid
						// is no longer accepted. The method returns false with errorCode still -1,
						// so the controller is left as Command_Execution set it.
						if(xmlInfo.getErrorCode().equalsIgnoreCase("NOTLOGIN")||
							xmlInfo.getErrorCode().equalsIgnoreCase("98"))
						{
							break;
						}
						if(xmlInfo.getErrorMsg().equalsIgnoreCase("Not Login"))
						{
							break;
						}			
						// Any other parsed response counts as a valid sid.
						mReturn=true;
						errorCode=81;

					}
					else if(result[0] != null)
					{
						errorCode=91;
					}
				}				
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				errorCode=88;
				
			}
			
		}while(false);
		
		
		if(commandController != null && errorCode != -1)
		{
			commandController.setErrorCode(errorCode);
		}
		
		return mReturn;
	}
	
	
	public boolean updateServerInfo(QCL_Server server,String account,String password, QBW_CommandResultController commandController)
	{
		int errorCode;
		QTSHttpMusicAPIResult musicAPIResult=null;
		do
		{
			if(server == null || account == null || password == null){
				errorCode = 90;
				break;
			}
			// No try/catch surrounds this call, so an exception from it reaches the caller.
			musicAPIResult = getSystemAuthLoginInfo(account, password, server, commandController);
			if(musicAPIResult != null)
			{
				String version = null;
				String systemPort = null;
				String systemSSLPort = null;
				String webPort = null;
				String webSSLPort = null;
				
				version = ((SystemAuthLoginResultInfo)musicAPIResult.getResultData()).getVersion();
				systemPort = ((SystemAuthLoginResultInfo)musicAPIResult.getResultData()).getSystemPort();
				systemSSLPort = ((SystemAuthLoginResultInfo)musicAPIResult.getResultData()).getSystemSSLPort();
				webPort = ((SystemAuthLoginResultInfo)musicAPIResult.getResultData()).getWebPort();
				webSSLPort = ((SystemAuthLoginResultInfo)musicAPIResult.getResultData()).getWebSSLPort();
				
				// Only non-empty values overwrite fields on server. Missing values keep what
				// server already had.
				if(version!=null&&!version.equals(""))
				{
					server.setFWversoin(version);
				}
				if(systemPort!=null&&!systemPort.equals(""))
				{
					server.setSystemPort(systemPort);
				}
				if(systemSSLPort!=null&&!systemSSLPort.equals(""))
				{
					server.setSystemSSLPort(systemSSLPort);
				}
				if(webPort!=null&&!webPort.equals(""))
				{
					server.setWebPort(webPort);
				}
				if(webSSLPort!=null&&!webSSLPort.equals(""))
				{
					server.setWebSSLPort(webSSLPort);
				}

				if(version!=null)
				{
					// Versions are compared as strings, character by character, ignoring case. For
					// example, "4.3.6" >= "4.0.0", so the system ports are used.
					if(version.compareToIgnoreCase("4.0.0")>=0)//version 4.0.0 or later
					{
						// Firmware 4.0.0 or later takes its port from the system ports. Older
						// firmware takes it from the web ports. The SSL or plain port is chosen by
						// server.isSSL(). An empty value leaves the current port unchanged.
						if(server.isSSL()){
							if(systemSSLPort!=null&&!systemSSLPort.equals(""))
							{
								server.setPort(systemSSLPort);
							}
						}
						else{
							if(systemPort!=null&&!systemPort.equals(""))
							{
								server.setPort(systemPort);
							}
						}
					}
					else
					{
						if(server.isSSL()){
							if(webSSLPort!=null&&!webSSLPort.equals(""))
							{
								server.setPort(webSSLPort);
							}
						}
						else{
							if(webPort!=null&&!webPort.equals(""))
							{
								server.setPort(webPort);
							}
						}
					}	
				}
			}
			// This path returns true even when getSystemAuthLoginInfo returned null, and it never
			// sets the controller's error code. Only the null-argument case reports 90 and returns
			// false.
			return true;

		}
		while(false);
		
		
		if(commandController != null)
		{
			commandController.setErrorCode(errorCode);
		}
		
		return false;
	}

	public QTSHttpMusicAPIResult getNasAudioOutputList(QCL_Session mSession, QBW_CommandResultController commandController)
	{
		// Uses the instance timeout, which is -1 unless changed.
		return getNasAudioOutputList(mSession, commandController, this.timeout);
	}
	
	public QTSHttpMusicAPIResult getNasAudioOutputList(QCL_Session mSession, QBW_CommandResultController commandController, int timeoutValue)
	{
		String command_msg = null;
		int errorCode;
		QTSHttpMusicAPIResult musicAPIResult = null;
		do
		{
			if(mSession == null)
			{
				errorCode=90;
				break;
			}
			try{			
				command_msg = String.format(Locale.US, "://%s:%d/musicstation/"+"api/dmc.php?"+"a=listRenderers&count=%s&sid=%s",
							mSession.getServerHost(), mSession.getPortInt(), getMathRandom(), mSession.getSid());
				// "local" asks for renderers on the NAS itself. getDmcRenderList sends the same
				// request with "remote".
				command_msg+="&l=local";
				DebugLog.log("Command msg -> "+command_msg);
				String result[]=null;
				boolean ssl = false;
				if(mSession.getSSL().equals("https://"))
				{
					ssl = true;
				}						
				result=Command_Execution(command_msg,timeoutValue,commandController,ssl,mSession.getServer());
				
				if(result!=null)
				{
					DebugLog.log("result[0]: "+result[0]);
					
					if(result[0] !=null && result[0].contains("QDocRoot"))
					{
						QCL_SaxXMLParser xmlParser = null;
						musicAPIResult = new QTSHttpMusicAPIResult();
						XMLGettersSettersListRenders xmlInfo = new XMLGettersSettersListRenders();
						xmlParser = new QCL_SaxXMLParser(result[0].getBytes(),xmlInfo);
						xmlInfo=(XMLGettersSettersListRenders)xmlParser.getParseData();
						// The renderer list API reports success as status "0", unlike logout,
						// which uses "1".
						if(xmlInfo.getStatus().equals("0")){
							musicAPIResult.renderDeviceCount = xmlInfo.getDeviceCount();
							musicAPIResult.renderDeviceList.addAll(xmlInfo.getDeviceList());
							errorCode=81;
						}
						else{
							// The returned result is non-null but holds no devices, so callers
							// must check the error code and not only test for null.
							errorCode = 89;
							break;
						}
						
					}
					else
					{
						errorCode=91;
					}
				}
				else
				{
					// No response at all is reported as 87, separately from a response without
					// QDocRoot (91).
					errorCode=87;
				}
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				errorCode=88;
				
			}			
		}while(false);

		if(commandController != null)
		{
			commandController.setErrorCode(errorCode);
		}
		
		return musicAPIResult;
	}

	public QTSHttpMusicAPIResult getDmcRenderList(QCL_Session mSession, QBW_CommandResultController commandController)
	{
		return getDmcRenderList(mSession, commandController, this.timeout);
	}
	
	public QTSHttpMusicAPIResult getDmcRenderList(QCL_Session mSession, QBW_CommandResultController commandController, int timeoutValue)
	{
		String command_msg = null;
		int errorCode;
		QTSHttpMusicAPIResult musicAPIResult = null;
		do
		{
			if(mSession == null)
			{
				errorCode=90;
				break;
			}
			try{			
				command_msg = String.format(Locale.US, "://%s:%d/musicstation/"+"api/dmc.php?"+"a=listRenderers&count=%s&sid=%s",
							mSession.getServerHost(), mSession.getPortInt(), getMathRandom(), mSession.getSid());
				// The only difference from getNasAudioOutputList is l=remote instead of l=local.
				command_msg+="&l=remote";
				DebugLog.log("Command msg -> "+command_msg);
				String result[]=null;
				boolean ssl = false;
				if(mSession.getSSL().equals("https://"))
				{
					ssl = true;
				}						
				result=Command_Execution(command_msg,timeoutValue,commandController,ssl,mSession.getServer());
				
				if(result!=null)
				{
					DebugLog.log("result[0]: "+result[0]);
					
					if(result[0] !=null && result[0].contains("QDocRoot"))
					{
						QCL_SaxXMLParser xmlParser = null;
						musicAPIResult = new QTSHttpMusicAPIResult();
						XMLGettersSettersListRenders xmlInfo = new XMLGettersSettersListRenders();
						xmlParser = new QCL_SaxXMLParser(result[0].getBytes(),xmlInfo);
						xmlInfo=(XMLGettersSettersListRenders)xmlParser.getParseData();
						if(xmlInfo.getStatus().equals("0")){
							musicAPIResult.renderDeviceCount = xmlInfo.getDeviceCount();
							musicAPIResult.renderDeviceList.addAll(xmlInfo.getDeviceList());
							errorCode=81;
						}
						else{
							errorCode = 89;
							break;
						}
						
					}
					else
					{
						errorCode=91;
					}
				}
				else
				{
					errorCode=87;
				}
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				errorCode=88;
				
			}			
		}while(false);

		if(commandController != null)
		{
			commandController.setErrorCode(errorCode);
		}
		
		return musicAPIResult;
	}

	public boolean setDmcPlaybackList(QCL_Session mSession, QBW_CommandResultController commandController, ArrayList<QCL_AudioEntry> playList, String did)
	{
		return setDmcPlaybackList(mSession, commandController, playList, did, this.timeout);
	}
	
	public boolean setDmcPlaybackList(QCL_Session mSession, QBW_CommandResultController commandController, ArrayList<QCL_AudioEntry> playList, String did, int timeout)
	{
		boolean returnCode=false;

		// 80 is overwritten on every path that reaches the controller, except when a chunk gets no
		// response before any earlier code was set.
		int errorCode=80;
		if(mSession!= null&& playList!=null){
			// upload in chunks of at most 600 entries
			ArrayList<ArrayList<QCL_AudioEntry>> needUploadPlaylist= new ArrayList<ArrayList<QCL_AudioEntry>>();
			if(playList.size()>600){
				// Number of chunks, rounded up. For example, 1500 entries give 1500/600 = 2 with
				// remainder 300, so 3 chunks: 0–600, 600–1200 and 1200–1500.
				int upload_time=playList.size()/600;
				if(playList.size()%600>0)
					upload_time= upload_time+1;
				ArrayList<QCL_AudioEntry> temp=new ArrayList<QCL_AudioEntry>();
				temp.addAll(playList);
				for(int i=0;i<upload_time;i++){
					List<QCL_AudioEntry> over1000items=new ArrayList<QCL_AudioEntry>();
					if(i<upload_time-1)
						over1000items.addAll(temp.subList(i*600, i*600+600));
					else{
						over1000items.addAll(temp.subList(i*600,playList.size()));						
					}
					// The cast holds because the chunk was built as a new ArrayList. A bare
					// subList view would not pass it.
					needUploadPlaylist.add((ArrayList<QCL_AudioEntry>) over1000items);
				}
			}else{
				// Lists of 600 or fewer entries are sent as they are, in a single request.
				needUploadPlaylist.add(playList);
			}

			for(ArrayList<QCL_AudioEntry> onePlaylist:needUploadPlaylist){				
					try
					{
							StringBuilder sid_xml=new StringBuilder();
							sid_xml.append("<datas>");
							for(int i=0;i<onePlaylist.size();i++)
							{
									String FileName=onePlaylist.get(i).getFileName();
									String FileType=onePlaylist.get(i).getFileType();
									String Extension=onePlaylist.get(i).getExtension();
									String LinkID=onePlaylist.get(i).getLinkID();
									String SongID=onePlaylist.get(i).getSongID();
									String ImagePath=onePlaylist.get(i).getImagePath();
									String Audio_PlayTime=onePlaylist.get(i).getAudioPlayTime();
									String Title=onePlaylist.get(i).getTitle();
									String Artist=onePlaylist.get(i).getArtist();
									String Album=onePlaylist.get(i).getAlbum();
									String TrackNumber=onePlaylist.get(i).getTrackNumber();
									String Genre=onePlaylist.get(i).getGenre();
									String Year=onePlaylist.get(i).getYear();
									String Favorite=onePlaylist.get(i).getFavorite();
									String Url=onePlaylist.get(i).getUrl();
									String FormatID=onePlaylist.get(i).getFormatID();
									String MediaType=onePlaylist.get(i).getMediaType();
									String albumArtist=onePlaylist.get(i).getAlbumArtist();
									String FilePath=onePlaylist.get(i).getFilePath();
									
									sid_xml.append("<data>");
									sid_xml.append("<FileName><![CDATA[").append(FileName).append("]]></FileName>");
									sid_xml.append("<FileType><![CDATA[").append(FileType).append("]]></FileType>");
									sid_xml.append("<Extension><![CDATA[").append(Extension).append("]]></Extension>");
									sid_xml.append("<SongID><![CDATA[").append(SongID).append("]]></SongID>");
									sid_xml.append("<LinkID><![CDATA[").append(LinkID).append("]]></LinkID>");
									sid_xml.append("<ImagePath><![CDATA[").append(ImagePath).append("]]></ImagePath>");
									sid_xml.append("<audio_playtime><![CDATA[").append(Audio_PlayTime).append("]]></audio_playtime>");
									sid_xml.append("<Title><![CDATA[").append(Title).append("]]></Title>");
									sid_xml.append("<Artist><![CDATA[").append(Artist).append("]]></Artist>");
									sid_xml.append("<Album><![CDATA[").append(Album).append("]]></Album>");
									sid_xml.append("<Albumartist><![CDATA[").append(albumArtist).append("]]></Albumartist>");
									sid_xml.append("<Tracknumber><![CDATA[").append(TrackNumber).append("]]></Tracknumber>");
									sid_xml.append("<Genre><![CDATA[").append(Genre).append("]]></Genre>");
									sid_xml.append("<Year><![CDATA[").append(Year).append("]]></Year>");
									sid_xml.append("<favorite><![CDATA[").append(Favorite).append("]]></favorite>");
									sid_xml.append("<Formatid><![CDATA[").append(FormatID).append("]]></Formatid>");
									sid_xml.append("<FilePath><![CDATA[").append(FilePath).append("]]></FilePath>");
									sid_xml.append("<url><![CDATA[").append(Url).append("]]></url>");
									sid_xml.append("<MediaType><![CDATA[").append(MediaType).append("]]></MediaType>");
									sid_xml.append("</data>");
							}
							sid_xml.append("</datas>");
							// savetoserver=4 and type=currplaylist are sent unchanged for every
							// chunk. did and the XML are URL-encoded as UTF-8, and a null did
							// throws here and is reported as 88.
							String command_msg=String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=4&type=currplaylist",
									mSession.getServerHost(),mSession.getPortInt(),
									getMathRandom(),mSession.getSid(),URLEncoder.encode(did, "UTF-8"), URLEncoder.encode(sid_xml.toString(), "UTF-8"));

							if(command_msg!=null&&!command_msg.equals(""))
							{
								// The query is split at the first '?' into host part and
								// parameters. Because did and the XML are URL-encoded, any '?'
								// inside them becomes %3F, so this split yields exactly two parts.
								String [] url=command_msg.split("\\?");
								String hostName=url[0];
								if(hostName==null)
									hostName="";
								String Parameter=url[1];
								if(Parameter==null)
									Parameter="";
								DebugLog.log("Command msg -> "+hostName);
								String result[]=null;
								boolean ssl = false;
								
								if(mSession.getSSL().equals("https://"))
								{
									ssl = true;
								}
								// A negative timeout, including the default -1, becomes 60000 ms
								// for each chunk upload.
								if(timeout<0)
									timeout = 60000;
								result=Command_Execution(hostName,Parameter,timeout,commandController,ssl,mSession.getServer());
								if(result!=null)
								{
									DebugLog.log("result[0]: "+result[0]);
									if(result[0] !=null && result[0].contains("QDocRoot"))
									{							
										// This API reports success as status "1".
										String uploadSuccess=new QCL_DocXMLParser(result[0].getBytes()).getTagValue("status");
										if(uploadSuccess!=null&&uploadSuccess.equals("1")){
											returnCode=true;
											errorCode=81;
										}
									}
									// Any response that is not status "1" counts as 91. If
									// Command_Execution returns null, errorCode keeps its value
									// from the previous chunk, or 80 for the first chunk.
									if(!returnCode)
									{
										errorCode=91;
									}
								}
							}
						}
						catch(UnsupportedEncodingException e)
						{
							DebugLog.log(e);
							// 99 marks a failure to encode in UTF-8, kept apart from the generic
							// 88.
							errorCode=99;
							returnCode=false;
						}
						catch(Exception e)
						{
							DebugLog.log(e);
							errorCode=88;
							returnCode=false;
						}
				
					//reset errorCode to current error Code
					if(commandController!=null)
					{
						// The controller is updated after every chunk, so it ends up holding the
						// code of the last chunk attempted.
						commandController.setErrorCode(errorCode);
					}
					
					//break upload if one playlist fail
					if(!returnCode)
						break;			
				
			}
		}
		else
		{
			// A null session or null playList sets 90 and sends nothing. An empty list still
			// uploads one empty <datas> document.
			errorCode=90;
			
			if(commandController!=null)
			{
				commandController.setErrorCode(errorCode);
			}
		}
		return returnCode;		
	}

	public QTSHttpMusicAPIResult getDlnaPlaybackList(QCL_Session session, QBW_CommandResultController commandController, String did)
	{
		// Passes the instance timeout on to the overload that takes an explicit timeout.
		return getDlnaPlaybackList(session, commandController, did, this.timeout);
	}

    /**
     * Get the DLNA now playing list of a device
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return the now playing list, or null if it could not be fetched
     */
    public QTSHttpMusicAPIResult getDlnaPlaybackList(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        QTSHttpMusicAPIResult result = null;
        // Fails fast with 90 when there is no session or device id, before any request is built.
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return null;
        }
        int status;
        try {
            // The count parameter takes a fresh random value on each call, so two identical
            // requests never produce the same URL. The device id is URL-encoded, and the source is
            // fixed to "dlna".
            String getListCmd = String.format(
                    Locale.US,
                    "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying",
                    session.getServerHost(),
                    session.getPortInt(),
                    getMathRandom(),
                    session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"),
                    "dlna");
            result = getMediaList(getListCmd, session, statusController, timeoutMilliSeconds);
            if(null != result){
                // The firmware check compares version strings, not numbers. For example, "3.8.1"
                // sorts before "4.0.0", so the path filter below applies only to older firmware.
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0){
                    // The parsed media list is expected to be a map holding an array of per-file
                    // maps under "GetFileList". Each entry is read through its "FilePath" key.
                    HashMap<String, Object> nowPlayingMap = (HashMap<String, Object>) result.getResultData();
                    HashMap<String, String>[] nowPlayingList = (HashMap<String, String>[]) nowPlayingMap.get("GetFileList");
                    // firmware before 4.0.0: drop a list whose first entry lies under /share/HDA_DATA
                    if(nowPlayingList.length > 0 && nowPlayingList[0].get("FilePath").contains("/share/HDA_DATA")){
                        result = null;
                    }
                }
            }
            // Reaching this line means the request was built and sent, even if result is null. A
            // null from getMediaList or from the filter above still leaves status at 80.
            status = 80;
        } catch (UnsupportedEncodingException ex) {
            DebugLog.log(ex);
            status = 88;
        }

        // In this method status 80 is never written to the controller, so a code set earlier, such
        // as one from getMediaList, is left in place.
        if ((statusController != null) && (status != 80)) {
            statusController.setErrorCode(status);
        }
        return result;
    }

    /**
     * Get the AirPlay now playing list of a device
     *
     * @param session
     * @param statusController
     * @param deviceID the id of the player
     * @return the now playing list, or null if it could not be fetched
     */
    public QTSHttpMusicAPIResult getAirplayPlaybackList(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return getAirplayPlaybackList(session, statusController, deviceID, timeout);
    }

    /**
     * Get the AirPlay now playing list of a device
     *
     * @param session
     * @param statusController
     * @param deviceID the id of the player
     * @param timeoutMilliSeconds
     * @return the now playing list, or null if it could not be fetched
     */
    public QTSHttpMusicAPIResult getAirplayPlaybackList(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        QTSHttpMusicAPIResult result = null;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return null;
        }
        int status;
        try {
            // Same request as the DLNA list except that source is "airplay".
            String getListCmd = String.format(
                    Locale.US,
                    "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying",
                    session.getServerHost(),
                    session.getPortInt(),
                    getMathRandom(),
                    session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"),
                    "airplay");
            result = getMediaList(getListCmd, session, statusController, timeoutMilliSeconds);
            if(null != result){
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0){
                    HashMap<String, Object> nowPlayingMap = (HashMap<String, Object>) result.getResultData();
                    HashMap<String, String>[] nowPlayingList = (HashMap<String, String>[]) nowPlayingMap.get("GetFileList");
                    // firmware before 4.0.0: drop a list whose first entry lies under /share/HDA_DATA
                    if(nowPlayingList.length > 0 && nowPlayingList[0].get("FilePath").contains("/share/HDA_DATA")){
                        result = null;
                    }
                }
            }
            // Reaching this line means the request was built and sent, even if result is null.
            status = 80;
        } catch (UnsupportedEncodingException ex) {
            DebugLog.log(ex);
            status = 88;
        }

        // Unlike the DLNA variant, this method writes every status, so 80 overwrites whatever
        // getMediaList may have set on the controller.
        if (statusController != null) {
            statusController.setErrorCode(status);
        }
        return result;
    }


    /**
     * Get DMC player status by string
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return QTSHttpMusicAPIResult object if get dmc player status success, Otherwise return null
     */
    public QTSHttpMusicAPIResult getDmcPlayerStatus(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1, which is passed to Command_Execution unchanged.
        return getDmcPlayerStatus(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id get DMC player status by string
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return QTSHttpMusicAPIResult object if a reply was parsed, Otherwise return null
     */
    public QTSHttpMusicAPIResult getDmcPlayerStatus(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        QTSHttpMusicAPIResult result = null;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return null;
        }
        int status;
        try {
            // The device id is URL-encoded with UTF-8. That encoding is always present in Java, so
            // the catch below covers other failures.
            String getStatusCmd = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            // The session id is masked before logging, so the sid value never reaches the log
            // output from this line.
            DebugLog.log("Command msg -> " + getStatusCmd.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(getStatusCmd,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Starts as 91 and stays there when there is no reply, or when the reply lacks a
            // QDocRoot element.
            int resultCode = 91;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    // The result object is created as soon as a QDocRoot reply arrives. A reply
                    // with a non-zero status therefore still returns a non-null result, but its
                    // dmcPlayerStatus is not filled in, and the code is set to 89.
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersDmcPlayerStatus dmcPlayerStatus = new XMLGettersSettersDmcPlayerStatus();
                    QCL_SaxXMLParser xmlController = new QCL_SaxXMLParser(
                            responseMsg[0].getBytes(),
                            dmcPlayerStatus);

                    dmcPlayerStatus = (XMLGettersSettersDmcPlayerStatus) xmlController
                            .getParseData();

                    // The player status is copied only when the parsed status string is exactly
                    // "0".
                    if (dmcPlayerStatus.getStatus().equals("0")) {
                        resultCode = 81;
                        result.dmcPlayerStatus = dmcPlayerStatus.getDmcPlayerStatus();
                    } else {
                        resultCode = 89;
                    }
                }
            }
            // A null reply leaves the code at 91. This differs from the command methods below,
            // which report 80 in that case.
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use now playing list to play dmc
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode play mode
     * @param volume play with specified dmc player volume
     * @return true if success. false if failed
     */
    public boolean setDmcPlayNowPlaying(QCL_Session session, QBW_CommandResultController statusController, String deviceID,
                                        String filePath, QtsMusicStationDefineValue.PlayMode mode, int startMS, int volume) {
        // Uses the class default timeout. That negative value becomes 60000 ms in the full
        // overload.
        return setDmcPlayNowPlaying(session, statusController, deviceID, filePath, mode, startMS, volume, timeout);
    }

    /**
     * Use now playing list to play dmc
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode play mode
     * @param volume play with specified dmc player volume
     * @return true if success. false if failed
     */
    public boolean setDmcPlayNowPlaying(QCL_Session session, QBW_CommandResultController statusController, String deviceID,
                                        String filePath, QtsMusicStationDefineValue.PlayMode mode, int startMS, int volume, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }
        // A file path is required here in addition to the session and device id checks. A null or
        // empty path gives 90 without sending anything.
        if ((filePath == null) || filePath.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        // The play mode is turned into its request string before the try block, so it is worked
        // out even if the request is never sent.
        String playModeStr = getPlayMode(mode);
        int status;

        try {
            // Unlike deviceID, filePath is inserted into the URL exactly as given. startMS and
            // volume are formatted as decimal integers.
            String setPlayNowPlaying = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"),
                    filePath, playModeStr, startMS, volume);

            DebugLog.log("Command msg -> " + setPlayNowPlaying.replace("sid=" + session.getSid(), "sid=***"));
            // a negative timeout falls back to 60 seconds
            String[] responseMsg = Command_Execution(setPlayNowPlaying,
                    timeoutMilliSeconds < 0 ? 60000 : timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Stays 80 only when responseMsg is null. Any non-null reply ends as 81 on success or
            // 91 otherwise.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                // Success requires both a QDocRoot reply and a status tag equal to "0".
                if (responseMsg[0].contains("QDocRoot")) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(responseMsg[0].getBytes());
                    String statusStr = docXmlParser.getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                // A reply that arrived but did not confirm success is reported as 91, whatever its
                // content was.
                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;
    }

    /**
     * Use now playing list to play dmc
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode play mode
     * @param volume play with specified dmc player volume
     * @return true if success. false if failed
     */
    public boolean setDmcPlay(QCL_Session session, QBW_CommandResultController statusController, String deviceID,
                              String filePath, QtsMusicStationDefineValue.PlayMode mode, int startMS, int volume) {
        // The seven-argument setDmcPlay sends the same play-now-playing request as
        // setDmcPlayNowPlaying, using the default timeout.
        return setDmcPlayNowPlaying(session, statusController, deviceID, filePath, mode, startMS, volume, timeout);
    }

    /**
     * Use dmc player id let dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcPlay(QCL_Session session, QBW_CommandResultController statusController, String deviceID){
        // Uses the class default timeout of -1.
        return setDmcPlay(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcPlay(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {

            String setPlay = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=play&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setPlay.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setPlay,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // 80 is kept only when no reply array comes back. In that case the method still
            // returns false.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    // Only a status tag of exactly "0" counts as success. A missing tag or any
                    // other value falls through to 91.
                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            // Any exception, including one from the encoding step, is reported as 88 with a false
            // return.
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id stop dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcStop(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcStop(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id stop dmc player play
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcStop(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setStop = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=stop&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setStop.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setStop,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id let dmc player pause
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcPause(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcPause(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player pause
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcPause(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setPause = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=pause&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setPause.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setPause,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }

            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }


    /**
     * Use dmc player id let dmc player set next
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcNext(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcNext(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player set next
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcNext(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setNext = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=next&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setNext.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setNext,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id let dmc player set previous
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @return true if success. false if failed
     */
    public boolean setDmcPrevious(QCL_Session session, QBW_CommandResultController statusController, String deviceID) {
        // Uses the class default timeout of -1.
        return setDmcPrevious(session, statusController, deviceID, timeout);
    }

    /**
     * Use dmc player id let dmc player set previous
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcPrevious(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            String setPrev = String.format(Locale.US,
                    "://%s:%d/musicstation/api/dmc.php?a=prev&count=%s&sid=%s&d=%s",
                    session.getServerHost(), session.getPortInt(),
                    getMathRandom(), session.getSid(),
                    URLEncoder.encode(deviceID, "UTF-8"));

            DebugLog.log("Command msg -> " + setPrev.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setPrev,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }
        return result;
    }


    /**
     * Use dmc player id do seek action
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param seekTime the time to do seek
     * @return true if success. false if failed
     */
    public boolean setDmcSeek(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int seekTime) {
        // Uses the class default timeout of -1.
        return setDmcSeek(session, statusController, deviceID, seekTime, timeout);
    }

    /**
     * Use dmc player id do seek action
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param seekTime the time to do seek
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcSeek(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int seekTime, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        // Negative seek times are clamped to 0, so for example -5 is sent as s=0. Values above the
        // track length are sent as given.
        if (seekTime <= 0) {
            seekTime = 0;
        }

        int status;

        try {
            // The seek time is sent in the s parameter as a plain decimal integer.
            String setSeek = String
                    .format(Locale.US,
                            "://%s:%d/musicstation/api/dmc.php?a=seek&count=%s&sid=%s&d=%s&s=%s",
                            session.getServerHost(), session.getPortInt(),
                            getMathRandom(), session.getSid(),
                            URLEncoder.encode(deviceID, "UTF-8"), seekTime);

            DebugLog.log("Command msg -> " + setSeek.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setSeek,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id do play jump function
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param offset the start position from now playing list
     * @return true if success. false if failed
     */
    public boolean setDmcJump(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int offset) {
        // Uses the class default timeout of -1.
        return setDmcJump(session, statusController, deviceID, offset, timeout);
    }

    /**
     * Use dmc player id do play jump function
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param offset the start position from now playing list
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcJump(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int offset, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int status;

        try {
            // The offset is sent in the o parameter as given, with no range check, so negative
            // values reach the server unchanged.
            String setjump = String
                    .format(Locale.US,
                            "://%s:%d/musicstation/api/dmc.php?a=jump&count=%s&sid=%s&d=%s&o=%s",
                            session.getServerHost(), session.getPortInt(),
                            getMathRandom(), session.getSid(),
                            URLEncoder.encode(deviceID, "UTF-8"), offset);

            DebugLog.log("Command msg -> " + setjump.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setjump,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id set dmc repeat mode
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode dmc repeat mode, 1 to 3
     * @return true if success. false if failed
     */
    public boolean setDmcRepeatMode(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int mode) {
        // Uses the class default timeout of -1.
        return setDmcRepeatMode(session, statusController, deviceID, mode, timeout);
    }

    /**
     * Use dmc player id set dmc repeat mode
     *
     * @param session
     * @param statusController
     * @param deviceID the id of dmc player
     * @param mode dmc repeat mode, 1 to 3
     * @param timeoutMilliSeconds
     * @return true if success. false if failed
     */
    public boolean setDmcRepeatMode(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int mode, int timeoutMilliSeconds) {
        boolean result = false;
        if ((session == null) || (deviceID == null) || deviceID.equals("")) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        // Modes outside 1 to 3 are rejected with 90 before any request is sent. A value of 0 or 4,
        // for example, returns false at once.
        if (mode < 1 || mode > 3) {
            if (statusController != null) {
                statusController.setErrorCode(90);
            }
            return false;
        }

        int finalMode = mode;

        if (finalMode <= 0) {
            finalMode = 1;
        }

        int status;

        try {
            // The validated mode goes in the r parameter as a decimal integer.
            String setRepeatMode = String
                    .format(Locale.US,
                            "://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&r=%s",
                            session.getServerHost(), session.getPortInt(),
                            getMathRandom(), session.getSid(),
                            URLEncoder.encode(deviceID, "UTF-8"), finalMode);

            DebugLog.log("Command msg -> " + setRepeatMode.replace("sid=" + session.getSid(), "sid=***"));
            String[] responseMsg = Command_Execution(setRepeatMode,
                    timeoutMilliSeconds,
                    statusController,
                    session.getSSL().equals("https://"),
                    session.getServer());

            // Same result rules as play: 81 on status "0", 91 for any other reply, and 80 with
            // false when there is no reply.
            int resultCode = 80;

            if (responseMsg != null) {
                DebugLog.log("result[0]: " + responseMsg[0]);

                if ((responseMsg[0] != null)
                        && (responseMsg[0].contains("QDocRoot"))) {
                    QCL_DocXMLParser docXmlParser = new QCL_DocXMLParser(
                            responseMsg[0].getBytes());
                    String statusStr = docXmlParser
                            .getTagValue("status");

                    if ((statusStr != null) && statusStr.equals("0")) {
                        resultCode = 81;
                        result = true;
                    }
                }

                if (!result) {
                    resultCode = 91;
                }
            }
            status = resultCode;
        } catch (Exception ex) {
            DebugLog.log(ex);
            status = 88;
        }

        if (statusController != null) {
            statusController.setErrorCode(status);
        }

        return result;

    }

    /**
     * Use dmc player id set dmc volume
     *
     * @param session
     * @param statusController
     * @param deviceID the device id of dlna
     * @param volume the volume setting of dlna
     * @return true if success. false if failed
     */
    public boolean setDmcVolume(QCL_Session session, QBW_CommandResultController statusController, String deviceID, int volume) {
        // Uses the class default timeout, like the other short overloads.
        return setDmcVolume(session, statusController, deviceID, volume, timeout);
    }


    /** Set Dmc volume by given value.
     *
     * @param session           QCL_Session   login session
     * @param prepareCommand    QBW_CommandResultController   QBW_CommandResultController object with identity
     * @param dmcID             String  target ID
     * @param dmcVolume         int     target Volume
     * @param timeOut           int     timeout
     * @return                  boolean result of the set action
     */
    public boolean setDmcVolume(QCL_Session session, QBW_CommandResultController prepareCommand, String dmcID, int dmcVolume, int timeOut){
        int errCode = 80;
        boolean result = false;

        // Out-of-range input is rejected with code 90 here, so the clamp to 0..100 just below
        // never changes the value; widening this check is what would make the clamp take effect.
        if (session == null || dmcID == null || dmcID.equals("") || dmcVolume < 0 || dmcVolume > 100){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }

        // Kept as a second guard so the value sent as "v" stays within 0..100 even if the check
        // above is relaxed.
        if (dmcVolume < 0)
            dmcVolume = 0;
        else if (dmcVolume > 100)
            dmcVolume = 100;

        try {
            // The URL starts at "://" with no scheme; Command_Execution is given the https flag
            // separately and supplies the scheme. The device id is URL-encoded here, unlike in
            // setDmcPlayMode, so ids holding '&' or spaces stay in one parameter.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setVolume&count=%s&sid=%s&d=%s&v=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(dmcID, "UTF-8"), dmcVolume);
            // the session id is kept out of the log
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                // Only a reply containing a QDocRoot element is parsed; anything else, including
                // an empty body, leaves result false and ends as code 91.
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    QCL_DocXMLParser parser = new QCL_DocXMLParser(strResult[0].getBytes());
                    String status = parser.getTagValue("status");
                    // Success is a status tag of exactly "0"; a missing tag or any other value
                    // counts as failure.
                    if (status != null && status.equals("0")) {
                        errCode = 81;
                        result = true;
                    }
                }
                // A reply came back but was not a success, so the generic 91 replaces the initial
                // 80. When strResult is null, 80 is kept and written to prepareCommand.
                if(!result){
                    errCode = 91;
                }
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Get the list of dmc player(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getDmcPlayersList(QCL_Session session, QBW_CommandResultController prepareCommand){
        return getDmcPlayersList(session, prepareCommand, timeout);
    }

    /** Get the list of dmc player(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getDmcPlayersList(QCL_Session session, QBW_CommandResultController prepareCommand, int timeOut){
        // Starts at 91, unlike the other methods, so a null reply from Command_Execution is also
        // reported as 91.
        int errCode = 91;
        QTSHttpMusicAPIResult result = null;

        if (session == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }
        try {
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=listPlayers&count=%s&sid=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    // The result object is created before the status check, so a non-success reply
                    // still returns a non-null result whose player fields are unset; callers must
                    // check the error code rather than null.
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersDmcPlayersList data = new XMLGettersSettersDmcPlayersList();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersDmcPlayersList apiStatus = (XMLGettersSettersDmcPlayersList) parser.getParseData();
                    // For this call a status of "0" means success. The bluetooth calls below
                    // expect "1" instead, so the two must not be mixed up. A null status throws
                    // and is reported as 88.
                    if(apiStatus.getStatus().equals("0")) {
                        errCode = 81;
                        result.dmcPlayerCount = apiStatus.getPlayerCount();
                        result.dmcPlayersList = apiStatus.getPlayersList();
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Set Dmc playing mode by given mode(alias).
     *
     * @param session           QCL_Session   login session
     * @param dmcID             String  target ID
     * @param mode              PlayMode    play mode
     * @param prepareCommand    QBW_CommandResultController   QBW_CommandResultController object with identity
     * @return                  boolean result of the set action
     */
    public boolean setDmcPlayMode(QCL_Session session, String dmcID, QtsMusicStationDefineValue.PlayMode mode, QBW_CommandResultController prepareCommand){
        return setDmcPlayMode(session, dmcID, mode, prepareCommand, timeout);
    }

    /** Set Dmc playing mode by given mode(alias).
     *
     * @param session           QCL_Session   login session
     * @param dmcID             String  target ID
     * @param mode              PlayMode    play mode
     * @param prepareCommand    QBW_CommandResultController   QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  boolean result of the set action
     */
    public boolean setDmcPlayMode(QCL_Session session, String dmcID, QtsMusicStationDefineValue.PlayMode mode, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        boolean result = false;

        if (session == null || dmcID == null || dmcID.equals("")){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }

        // Called outside the try block, so anything getPlayMode throws reaches the caller instead
        // of becoming code 88.
        String play_mode = getPlayMode(mode);
        try {
            // dmcID is inserted without URL encoding here, so an id holding '&', '=' or spaces
            // would change the query.
            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/dmc.php?a=setPlayMode&count=%s&sid=%s&d=%s&m=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), dmcID, play_mode);
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    QCL_DocXMLParser parser = new QCL_DocXMLParser(strResult[0].getBytes());
                    String status = parser.getTagValue("status");
                    if (status != null && status.equals("0")) {
                        errCode = 81;
                        result = true;
                    }
                }
                if(!result){
                    errCode = 91;
                }
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Get mac0 data by calling qsyncPrepare.cgi api.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param account           String  user id
     * @param isHttps           boolean  use https protocol or not
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param serverObj         QCL_Server  server object
     * @return                  String mac0 (format - AA:AA:AA:AA:AA:AA)
     */
    public String getMac0FromQsyncPrepare(String host, String http, String account, boolean isHttps, QBW_CommandResultController prepareCommand , QCL_Server serverObj){
        return getMac0FromQsyncPrepare(host, http, account, isHttps, prepareCommand , serverObj, timeout);
    }

    /** Get mac0 data by calling qsyncPrepare.cgi api.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param account           String  user id
     * @param isHttps           boolean  use https protocol or not
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param serverObj         QCL_Server  server object
     * @param timeOut           int     timeout
     * @return                  String mac0 (format - AA:AA:AA:AA:AA:AA)
     */
    public String getMac0FromQsyncPrepare(String host, String http, String account, boolean isHttps, QBW_CommandResultController prepareCommand , QCL_Server serverObj, int timeOut){
        int errCode = 80;
        String mac0 = "";

        if (host == null || host.equals("") || http == null || http.equals("")){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return mac0;
        }

        try {
            // A non-numeric port makes parseInt throw, which ends as code 88. The account is
            // inserted unencoded, and the log line below prints the full URL because it carries no
            // session id.
            String msg = String.format(Locale.US, "://%s:%d/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s", host, Integer.parseInt(http), account);
            DebugLog.log("Command msg -> " + msg);
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, isHttps, serverObj);
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                boolean result = false;
                if (strResult[0] != null && !strResult[0].equals("")) {
                    QCL_JsonParser parser = new QCL_JsonParser(strResult[0]);
                    // The key is looked for in the raw text before the parsed value is used, so a
                    // reply without MAC0 ends as 91 and not as an exception.
                    if (strResult[0].contains("MAC0")){
                        mac0 = parser.getTagValue("MAC0");
                        // Expects exactly 12 hex digits and inserts colons every two, for example
                        // "00089b123abc" becomes "00:08:9B:12:3A:BC" after upper-casing. A shorter
                        // value throws StringIndexOutOfBounds and is reported as 88; for a longer
                        // one, everything from index 10 on goes into the last group.
                        mac0 = mac0.substring(0,2) + ":" + mac0.substring(2,4) + ":" + mac0.substring(4,6) + ":" + mac0.substring(6,8) + ":" + mac0.substring(8,10) + ":" + mac0.substring(10);
                        mac0 = mac0.toUpperCase();
                        result = true;
                        errCode = 81;
                    }
                }
                if(!result){
                    errCode = 91;
                }
            }
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null){
            // 80 means the reply was null, so the code Command_Execution already set on
            // prepareCommand is kept instead of being overwritten.
            prepareCommand.setErrorCode((errCode == 80) ? prepareCommand.getErrorCode() : errCode);
        }

        return mac0;
    }

    /** get status of Music Station is install or not.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  boolean result of Music Station is install or not.
     */
    public boolean isMusicStationInstall(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand){
        return isMusicStationInstall(host, http, serverObj, prepareCommand, timeout);
    }

    /** get status of Music Station is install or not.
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  boolean result of Music Station is install or not.
     */
    public boolean isMusicStationInstall(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand, int timeOut){
        boolean isInstall = false;
        try {
            // Every candidate port from getPortCandidate is tried in map order. The first parsable
            // reply that carries a service list decides the result; replies that fail only set an
            // error code and the loop moves on.
            Iterator<Map.Entry<String, Integer>> it = getPortCandidate(host, http, serverObj).entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, Integer> pairs = it.next();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sysinfoReq.cgi", host, pairs.getValue().intValue());
                // The https choice comes from the server object's SSL flag being "1" and is the
                // same for every candidate port.
                boolean isHttps = serverObj.getSSL().equals("1") ? true : false;
                DebugLog.log("Command msg -> " + msg);
                String[] strResult = Command_Execution(msg, timeOut, prepareCommand, isHttps, serverObj);
                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersSysInfoReq data = new XMLGettersSettersSysInfoReq();
                            QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                            XMLGettersSettersSysInfoReq apiStatus = (XMLGettersSettersSysInfoReq) parser.getParseData();
                            // A reply with an empty service list does not end the search; it
                            // records 89 and the next port is tried.
                            if(apiStatus != null && apiStatus.getServiceList().size() > 0){
                                for (StationServiceInfo element : apiStatus.getServiceList()) {
                                    String service_id = element.getId();
                                    // The id is compared ignoring case. If no service matches,
                                    // isInstall stays false but 81 is still set, because the reply
                                    // itself was valid.
                                    if(service_id.equalsIgnoreCase("musicStation")){
                                        isInstall = element.getInstalled().equals("1");
                                        DebugLog.log("ResultController - stationID = " + service_id + " isInstall = " + isInstall);
                                        break;
                                    }
                                }
                                if (prepareCommand != null)
                                    prepareCommand.setErrorCode(81);
                                return isInstall;
                            }
                            if (prepareCommand != null)
                                prepareCommand.setErrorCode(89);
                        } else if (prepareCommand != null)
                            prepareCommand.setErrorCode(91);
                    }
                }
            }
            // Reached when no port gave a usable list; prepareCommand keeps whatever code the last
            // attempt set.
            return false;
        }catch (Exception ex) {
            DebugLog.log(ex);
            if (prepareCommand != null)
                prepareCommand.setErrorCode(88);
            return isInstall;
        }
    }

    /** get system info object
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  SystemInfoReq object
     */
    public SystemInfoReq getSystemInfo(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand){
        return getSystemInfo(host, http, serverObj, prepareCommand, timeout);
    }

    /** get system info object
     *
     * @param host              String  nas ip
     * @param http              String  nas port
     * @param serverObj         QCL_Server server object
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  SystemInfoReq object
     */
    public SystemInfoReq getSystemInfo(String host, String http, QCL_Server serverObj, QBW_CommandResultController prepareCommand, int timeOut){
        SystemInfoReq result = null;
        try {
            // Same port search as isMusicStationInstall, but any non-null parse result is
            // accepted, even one with an empty service list.
            Iterator<Map.Entry<String, Integer>> it = getPortCandidate(host, http, serverObj).entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, Integer> pairs = it.next();
                String msg = String.format(Locale.US, "://%s:%d/cgi-bin/sysinfoReq.cgi", host, pairs.getValue().intValue());
                boolean isHttps = serverObj.getSSL().equals("1") ? true : false;
                DebugLog.log("Command msg -> " + msg);
                String[] strResult = Command_Execution(msg, timeOut, prepareCommand, isHttps, serverObj);
                if (strResult != null) {
                    DebugLog.log("result[0]: " + strResult[0]);
                    if (strResult[0] != null) {
                        if (strResult[0].contains("QDocRoot")) {
                            XMLGettersSettersSysInfoReq data = new XMLGettersSettersSysInfoReq();
                            QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                            XMLGettersSettersSysInfoReq apiStatus = (XMLGettersSettersSysInfoReq) parser.getParseData();
                            if(apiStatus != null){
                                result = new SystemInfoReq();
                                result.setModelName(apiStatus.getModelName());
                                result.setInternalModelName(apiStatus.getInternalModelName());
                                result.setPlatform(apiStatus.getPlatform());
                                result.setCustomModelName(apiStatus.getCustomModelName());
                                result.setDisplayModelName(apiStatus.getDisplayModelName());
                                result.setFirmwareVersion(apiStatus.getFirmwareVersion());
                                result.setFirmwareBuild(apiStatus.getFirmwareBuild());
                                result.setFirmwareBuildTime(apiStatus.getFirmwareBuildTime());
                                result.setSpecVersion(apiStatus.getSpecVersion());
                                result.setHostName(apiStatus.getHostName());
                                result.setDemoSiteSupport(apiStatus.getDemoSiteSupport());
                                result.setProxy(apiStatus.getProxy());
                                result.setServiceList(apiStatus.getServiceList());
                                if (prepareCommand != null)
                                    prepareCommand.setErrorCode(81);
                                return result;
                            }
                            if (prepareCommand != null)
                                prepareCommand.setErrorCode(89);
                        } else if (prepareCommand != null)
                            prepareCommand.setErrorCode(91);
                    }
                }
            }
            // Every candidate failed; the last attempt's error code is left on prepareCommand.
            return null;
        }catch (Exception ex) {
            DebugLog.log(ex);
            if (prepareCommand != null)
                prepareCommand.setErrorCode(88);
            // result is always null here because the method returns as soon as it is filled, so an
            // exception always yields null.
            return result;
        }
    }

    /** Get the history list of bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothDeviceHistory(QCL_Session session, QBW_CommandResultController prepareCommand){
        return getBluetoothDeviceHistory(session, prepareCommand, timeout);
    }

    /** Get the history list of bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothDeviceHistory(QCL_Session session, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        QTSHttpMusicAPIResult result = null;

        if (session == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }
        try {
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&type=history", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersBluetoothDeviceHistory data = new XMLGettersSettersBluetoothDeviceHistory();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersBluetoothDeviceHistory apiStatus = (XMLGettersSettersBluetoothDeviceHistory) parser.getParseData();
                    // The bluetooth API reports success as status "1", unlike dmc.php, which uses
                    // "0".
                    if(apiStatus.getStatus().equals("1")) {
                        result.bluetoothDeviceCount = apiStatus.getTotal();
                        // The device list is appended to the list already present on the new
                        // result object rather than replacing it.
                        result.bluetoothDeviceList.addAll(apiStatus.getBluetoothDeviceInfoList());
                        errCode = 81;
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }else
                errCode = 87;
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Scan the bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothScanDevice(QCL_Session session, QBW_CommandResultController prepareCommand){
        return getBluetoothScanDevice(session, prepareCommand, timeout);
    }

    /** Scan the bluetooth device(s)
     *
     * @param session           QCL_Session  login session
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult getBluetoothScanDevice(QCL_Session session, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        QTSHttpMusicAPIResult result = null;

        if (session == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return result;
        }
        try {
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&type=scan", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersBluetoothScanDevice data = new XMLGettersSettersBluetoothScanDevice();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersBluetoothScanDevice apiStatus = (XMLGettersSettersBluetoothScanDevice) parser.getParseData();
                    // Success is a status of "1", the same as the history call.
                    if(apiStatus.getStatus().equals("1")) {
                        result.bluetoothDeviceCount = apiStatus.getTotal();
                        result.bluetoothDeviceList.addAll(apiStatus.getBluetoothDeviceInfoList());
                        errCode = 81;
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }else
                errCode = 87;
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Pair with bluetooth device
     *
     * @param session           QCL_Session  login session
     * @param controller_id     String      controller id
     * @param device_id         String      bluetooth device id
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult bluetoothPairConnectDevice(QCL_Session session, String controller_id, String device_id, QBW_CommandResultController prepareCommand){
        return bluetoothPairConnectDevice(session, controller_id, device_id, prepareCommand, timeout);
    }

    /** Pair with bluetooth device
     *
     * @param session           QCL_Session  login session
     * @param controller_id     String      controller id
     * @param device_id         String      bluetooth device id
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @param timeOut           int     timeout
     * @return                  QTSHttpMusicAPIResult   QTSHttpMusicAPIResult object
     */
    public QTSHttpMusicAPIResult bluetoothPairConnectDevice(QCL_Session session, String controller_id, String device_id, QBW_CommandResultController prepareCommand, int timeOut){
        int errCode = 80;
        QTSHttpMusicAPIResult result = null;

        // Empty ids are not rejected here, unlike the dmc calls; only null gives code 90.
        if (session == null || controller_id == null || device_id == null){
            if (prepareCommand != null)
                prepareCommand.setErrorCode(90);
            return null;
        }
        try {
            // controller_id and device_id go into aid and did without URL encoding.
            final String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=pair", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), controller_id, device_id);
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            String[] strResult = Command_Execution(msg, timeOut, prepareCommand, session.getSSL().equals("https://"), session.getServer());
            if (strResult != null) {
                DebugLog.log("result[0]: " + strResult[0]);
                if (strResult[0] != null && strResult[0].contains("QDocRoot")) {
                    result = new QTSHttpMusicAPIResult();
                    XMLGettersSettersBluetoothPairConnectDevice data = new XMLGettersSettersBluetoothPairConnectDevice();
                    QCL_SaxXMLParser parser = new QCL_SaxXMLParser(strResult[0].getBytes(), data);
                    XMLGettersSettersBluetoothPairConnectDevice apiStatus = (XMLGettersSettersBluetoothPairConnectDevice) parser.getParseData();
                    if(apiStatus.getStatus().equals("1")) {
                        // On success the list holds exactly the one paired device returned by the
                        // server; bluetoothDeviceCount is left unset.
                        result.bluetoothDeviceList.add(apiStatus.getBluetoothDeviceInfo());
                        errCode = 81;
                    }else
                        errCode = 89;
                }else
                    errCode = 91;
            }else
                errCode = 87;
        }catch (Exception ex) {
            DebugLog.log(ex);
            errCode = 88;
        }
        if (prepareCommand != null)
            prepareCommand.setErrorCode(errCode);

        return result;
    }

    /** Remove bluetooth device
     *
     * @param session           QCL_Session  login session
     * @param controller_id     String      controller id
     * @param device_id         String      bluetooth device id
     * @param prepareCommand    QBW_CommandResultController  QBW_CommandResultController object with identity
     * @return                  boolean   success or not
     */
    public boolean bluetoothRemoveDevice(QCL_Session session, String controller_id, String device_id, QBW_CommandResultController prepareCommand){
        return bluetoothRemoveDevice(session, controller_id, device_id, prepareCommand, timeout);
    }


    public boolean setBluetoothStop(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController) {
        return setBluetoothStop(session, aid, did, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getBluetoothPlaylist(QCL_Session session, String did, QBW_CommandResultController commandResultController) {
        return getBluetoothPlaylist(session, did, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getBluetoothPlaylist(QCL_Session session, String did, QBW_CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult ret = null;
        // A null or empty did is rejected with 90 before any request is made, and the method
        // returns null.
        if (session == null || did == null || did.equals("")) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            ret = null;
        } else {
            int error_code;
            try {
                // count carries getMathRandom(), so each request URL differs. Only did is
                // URL-encoded, while sid and the host are inserted as they are.
                String strMediaListPath = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=bluetooth&type=nowplaying", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(did, "UTF-8"));
                QTSHttpMusicAPIResult mediaList = getMediaList(strMediaListPath, session, commandResultController, timeout);
                ret = mediaList;
                // Before firmware 4.0.0, a playlist whose first entry lies under /share/HDA_DATA is dropped
                if (mediaList != null && session.getFirmwareVersion().compareTo("4.0.0") < 0) {
                    QCL_AudioListInfo mediaListInfo = (QCL_AudioListInfo) mediaList.getResultData();
                    if (mediaListInfo != null) {
                        ArrayList<QCL_AudioEntry> resultList = mediaListInfo.getAudioEntryList();
                        if (resultList != null && resultList.size() > 0 && resultList.get(0).getFilePath().contains("/share/HDA_DATA"))
                            ret = null;
                    }
                }
                // With a controller, the code getMediaList left in it is reported again unchanged.
                // Without one, the local code is 81 when data came back and 89 otherwise, but it
                // is never stored anywhere.
                if (commandResultController != null) {
                    error_code = commandResultController.getErrorCode();
                } else {
                    error_code = 89;
                    if (ret != null && ret.getResultData() != null)
                        error_code = 81;
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                error_code = 88;
                ret = null;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return ret;
    }

    public boolean setBluetoothPlay(QCL_Session session, String aid, String did, String file, int repeat, int attenuation, int speed, int shuffle, QBW_CommandResultController commandResultController) {
        return setBluetoothPlay(session, aid, did, file, repeat, attenuation, speed, shuffle, commandResultController, timeout);
    }

    public boolean setBluetoothPlay(QCL_Session session, String aid, String did, String file, int repeat, int attenuation, int speed, int shuffle, QBW_CommandResultController commandResultController, int timeout) {
        int error_code = 80;
        boolean result = false;
        if (session == null || aid == null || aid.equals("") || did == null || did.equals("") || file == null || file.equals("")) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            result = false;
        } else {
            try {
                // repeat is kept within 1 to 3 and shuffle within 0 to 1. Values out of range fall
                // back to 1 and 0. attenuation and speed are sent unchecked.
                if (repeat < 1 || repeat > 3)
                    repeat = 1;
                if (shuffle < 0 || shuffle > 1)
                    shuffle = 0;
                // file and aid go into the query without URL-encoding, so callers must pass values
                // that are already safe for a URL. did is encoded.
                String strBluetoothPlay = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&f=%s&r=%s&s=%s&v=%s&type=play&shuffle=%s", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), aid, URLEncoder.encode(did, "UTF-8"), file, repeat, attenuation, speed, shuffle);
                DebugLog.log("Command msg -> " + strBluetoothPlay);
                String values[] = Command_Execution(strBluetoothPlay, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                if (values != null) {
                    DebugLog.log("result[0]: " + values[0]);
                    if (values[0] != null && values[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(values[0].getBytes());
                        String status = xmlParser.getTagValue("status");
                        // Success is only a QDocRoot reply with status "1". Any other reply gives
                        // 91, and a null reply leaves the starting code of 80.
                        if (status != null && status.equals("1")) {
                            error_code = 81;
                            result = true;
                        }
                    }
                    if (!result)
                        error_code = 91;
                }
            } catch (Exception e2) {
                DebugLog.log(e2);
                error_code = 88;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return result;
    }

    public QTSHttpMusicAPIResult getBluetoothDeviceStatus(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController) {
        return getBluetoothDeviceStatus(session, aid, did, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getBluetoothDeviceStatus(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController, int timeout) {
        QTSHttpMusicAPIResult ret = null;
        int error_code = 88;
        // Empty aid or did is not rejected here, unlike in setBluetoothPlay. Neither value is
        // URL-encoded in the request.
        if (session == null || aid == null || did == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            ret = null;
        } else {
            try {
                String strBluetoothDeviceStatus = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=list&count=%s&sid=%s&aid=%s&did=%s&type=get_one", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), aid, did);
                DebugLog.log("Command msg -> " + strBluetoothDeviceStatus);
                String values[] = Command_Execution(strBluetoothDeviceStatus, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                if (values != null) {
                    DebugLog.log("result[0]: " + values[0]);
                    if (values[0] != null && values[0].contains("QDocRoot")) {
                        ret = new QTSHttpMusicAPIResult();
                        XMLGettersSettersBluetoothDeviceStatus xmlGetSetBluetoothDeviceStatus = new XMLGettersSettersBluetoothDeviceStatus();
                        QCL_SaxXMLParser xmlParser = new QCL_SaxXMLParser(values[0].getBytes(), xmlGetSetBluetoothDeviceStatus);
                        xmlGetSetBluetoothDeviceStatus = (XMLGettersSettersBluetoothDeviceStatus) xmlParser.getParseData();
                        // A parsed reply with a null status throws a NullPointerException. That
                        // exception is caught as 88, but ret stays a non-null result that carries
                        // no device info.
                        if (xmlGetSetBluetoothDeviceStatus.getStatus().equals("1")) {
                            error_code = 81;
                            ret.bluetoothDeviceStatus = xmlGetSetBluetoothDeviceStatus.getBluetoothDeviceInfo();
                        } else {
                            error_code = 89;
                        }
                    } else {
                        error_code = 91;
                        ret = null;
                    }
                } else {
                    // A null reply from Command_Execution is reported as 87 here. setBluetoothPlay
                    // leaves it at 80 instead.
                    error_code = 87;
                    ret = null;
                }
            } catch (Exception e1) {
                DebugLog.log(e1);
                error_code = 88;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return ret;
    }

    public boolean setBluetoothPlayList(QCL_Session session, ArrayList<QCL_AudioEntry> playList, String did, QBW_CommandResultController commandResultController) {
        return setBluetoothPlayList(session, playList, did, commandResultController, timeout);
    }

    public boolean setBluetoothPlayList(QCL_Session session, ArrayList<QCL_AudioEntry> playList, String did, QBW_CommandResultController commandResultController, int timeout) {
        int error_code = 80;
        boolean result = false;
        // A null or empty did passes this check. URLEncoder.encode then throws on null, and that
        // exception is caught per chunk and reported as 88.
        if (session == null || playList == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            result = false;
        } else {
            // The playlist is sent in chunks of at most 600 entries
            ArrayList<ArrayList<QCL_AudioEntry>> playListArray = new ArrayList<ArrayList<QCL_AudioEntry>>();
            // Splits the list into ceil(size / 600) chunks. For example, 1250 entries give times =
            // 2 + 1 = 3 chunks of 600, 600 and 50. Lists of 600 or fewer are sent as one chunk, as
            // the same list object.
            if (playList.size() > 600) {
                int times = playList.size() / 600;
                if (playList.size() % 600 > 0)
                    times++;
                List<QCL_AudioEntry> subList;
                ArrayList<QCL_AudioEntry> playListSerializable = new ArrayList<QCL_AudioEntry>();
                playListSerializable.addAll(playList);
                int i = 0;
                while (i < times) {
                    ArrayList<QCL_AudioEntry> arrList = new ArrayList<QCL_AudioEntry>();
                    // Every chunk but the last spans exactly 600 entries. The last one runs to the
                    // end of the list, so it may be shorter. Its start is never past size, because
                    // times is rounded up only when there is a remainder.
                    if (i < times - 1)
                        subList = playListSerializable.subList(i * 600, i * 600 + 600);
                    else
                        subList = playListSerializable.subList(i * 600, playList.size());
                    // subList is a view of playListSerializable, so each chunk is copied into its
                    // own list before it is stored.
                    arrList.addAll(subList);
                    playListArray.add(arrList);
                    i++;
                }
            } else {
                playListArray.add(playList);
            }
            Iterator<ArrayList<QCL_AudioEntry>> iter = playListArray.iterator();
            // Each chunk is a separate save request, sent in order. The error code is written
            // after every chunk, so the controller ends up holding the code of the last chunk
            // tried. The first failing chunk stops the loop, and any chunks already saved stay
            // saved.
            while (iter.hasNext()) {
                try {
                    StringBuilder strBulder = new StringBuilder();
                    ArrayList<QCL_AudioEntry> currPlayList = iter.next();
                    strBulder.append("<datas>");
                    int i = 0;
                    for (i = 0; i < currPlayList.size(); i++) {
                        String strFileNameEncode = currPlayList.get(i).getFileName();
                        String strFileTypeEncode = currPlayList.get(i).getFileType();
                        String strExtensionEncode = currPlayList.get(i).getExtension();
                        String strIDEncode = currPlayList.get(i).getLinkID();
                        String strSongID = currPlayList.get(i).getSongID();
                        String strImageEncode = currPlayList.get(i).getImagePath();
                        String strAudioPlaytimeEncode = currPlayList.get(i).getAudioPlayTime();
                        String strTitle = currPlayList.get(i).getTitle();
                        String strArtist = currPlayList.get(i).getArtist();
                        String strAlbum = currPlayList.get(i).getAlbum();
                        String strTracknumber = currPlayList.get(i).getTrackNumber();
                        String strGenre = currPlayList.get(i).getGenre();
                        String strYear = currPlayList.get(i).getYear();
                        String strFavorite = currPlayList.get(i).getFavorite();
                        String strUrl = currPlayList.get(i).getUrl();
                        String strFormatid = currPlayList.get(i).getFormatID();
                        String strMediaType = currPlayList.get(i).getMediaType();
                        String strAlbumArtist = currPlayList.get(i).getAlbumArtist();
                        String filePath = currPlayList.get(i).getFilePath();

                        // Every field is wrapped in CDATA, so markup characters in titles or paths
                        // need no escaping. A value that itself contains "]]>" would end its CDATA
                        // section early.
                        strBulder.append("<data>").append("<FileName>").append("<![CDATA[").append(strFileNameEncode).append("]]>").append("</FileName>")
                                .append("<FileType>").append("<![CDATA[").append(strFileTypeEncode).append("]]>").append("</FileType>")
                                .append("<Extension>").append("<![CDATA[").append(strExtensionEncode).append("]]>").append("</Extension>")
                                .append("<SongID>").append("<![CDATA[").append(strSongID).append("]]>").append("</SongID>")
                                .append("<LinkID>").append("<![CDATA[").append(strIDEncode).append("]]>").append("</LinkID>")
                                .append("<ImagePath>").append("<![CDATA[").append(strImageEncode).append("]]>").append("</ImagePath>")
                                .append("<audio_playtime>").append("<![CDATA[").append(strAudioPlaytimeEncode).append("]]>").append("</audio_playtime>")
                                .append("<Title>").append("<![CDATA[").append(strTitle).append("]]>").append("</Title>")
                                .append("<Artist>").append("<![CDATA[").append(strArtist).append("]]>").append("</Artist>")
                                .append("<Album>").append("<![CDATA[").append(strAlbum).append("]]>").append("</Album>")
                                .append("<Albumartist>").append("<![CDATA[").append(strAlbumArtist).append("]]>").append("</Albumartist>")
                                .append("<Tracknumber>").append("<![CDATA[").append(strTracknumber).append("]]>").append("</Tracknumber>")
                                .append("<Genre>").append("<![CDATA[").append(strGenre).append("]]>").append("</Genre>")
                                .append("<Year>").append("<![CDATA[").append(strYear).append("]]>").append("</Year>")
                                .append("<favorite>").append("<![CDATA[").append(strFavorite).append("]]>").append("</favorite>")
                                .append("<Formatid>").append("<![CDATA[").append(strFormatid).append("]]>").append("</Formatid>")
                                .append("<FilePath>").append("<![CDATA[").append(filePath).append("]]>").append("</FilePath>")
                                .append("<url>").append("<![CDATA[").append(strUrl).append("]]>").append("</url>")
                                .append("<MediaType>").append("<![CDATA[").append(strMediaType).append("]]>").append("</MediaType>")
                                .append("</data>");
                    }
                    strBulder.append("</datas>");

                    // The whole XML body is URL-encoded into the postxml parameter, and did is
                    // encoded as well.
                    String strBluetoothSetPlaylist = String.format(Locale.US, "://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=3&type=currplaylist", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(did, "UTF-8"), URLEncoder.encode(strBulder.toString(), "UTF-8"));
                    if (strBluetoothSetPlaylist != null && !strBluetoothSetPlaylist.equals("")) {
                        // The query part is sent separately from the address
                        String[] doms = strBluetoothSetPlaylist.split("\\?");
                        DebugLog.log("Command msg -> " + doms[0]);
                        String values[] = Command_Execution(doms[0], doms[1], timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                        if (values != null) {
                            DebugLog.log("result[0]: " + values[0]);
                            if (values[0] != null && values[0].contains("QDocRoot")) {
                                QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(values[0].getBytes());
                                String status = xmlParser.getTagValue("status");
                                // This save call counts status "0" as success. The bluetooth_api
                                // calls in this class count "1" instead.
                                if (status != null && status.equals("0")) {
                                    error_code = 81;
                                    result = true;
                                }
                            }
                            // A reply that is missing, is not a QDocRoot document, or has any
                            // other status gives 91. If Command_Execution returns null, the code
                            // stays at 80 and result stays false, which still stops the loop.
                            if (!result)
                                error_code = 91;
                        }
                    }
                } catch (UnsupportedEncodingException e2) {
                    DebugLog.log(e2);
                    // An encoding failure gets its own code, 99, in this method. The other methods
                    // use 88.
                    error_code = 99;
                    result = false;
                } catch (Exception e2) {
                    DebugLog.log(e2);
                    error_code = 88;
                    result = false;
                }
                if (commandResultController != null)
                    commandResultController.setErrorCode(error_code);
                if (result == false)
                    break;
            }

        }

        return result;
    }

    public boolean bluetoothRemoveDevice(QCL_Session session, String aid, String did, QBW_CommandResultController commandResultController, int timeout) {
        // Starts at 88, so any path that sets no other code is reported as a general failure.
        int error_code = 88;
        boolean result = false;
        if (session == null || aid == null || did == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            result = false;
        } else {
            try {
                String strBluetoothPlayList = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=remove", session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), aid, did);
                DebugLog.log("Command msg -> " + strBluetoothPlayList);
                String values[] = Command_Execution(strBluetoothPlayList, timeout, commandResultController, session.getSSL().equals("https://"), session.getServer());
                if (values != null) {
                    DebugLog.log("result[0]: " + values[0]);
                    if (values[0] != null && values[0].contains("QDocRoot")) {
                        QCL_DocXMLParser xmlParser = new QCL_DocXMLParser(values[0].getBytes());
                        String status = xmlParser.getTagValue("status");
                        // The remove command counts status "1" as success, as the play command
                        // does.
                        if (status != null && status.equals("1")) {
                            error_code = 81;
                            result = true;
                        }
                    }
                    if (!result)
                        error_code = 91;
                } else {
                    error_code = 87;
                }
            } catch (Exception e1) {
                DebugLog.log(e1);
                error_code = 88;
            }
            if (commandResultController != null)
                commandResultController.setErrorCode(error_code);
        }
        return result;
    }



    /**
     * Per-server state holder. Only the verified period has synchronized access, so the other
     * fields should be set before the holder is shared between threads.
     */
    private static class ResultControllerInfo
    {
        private QCL_Server server = null;
        private int nasFirmwareVersion = 0;
        private String systemSID = "";
        private boolean isSystemAdmin = false;
        /**
         * -1 marks a period that has not been set yet.
         */
        private long verfiedPeriod = -1;

        public QCL_Server getServer() {
            return server;
        }

        public void setServer(QCL_Server server) {
            this.server = server;
        }

        public int getNasFirmwareVersion() {
            return nasFirmwareVersion;
        }

        public void setNasFirmwareVersion(int nasFirmwareVersion) {
            this.nasFirmwareVersion = nasFirmwareVersion;
        }

        public String getSystemSID() {
            return systemSID;
        }

        public void setSystemSID(String systemSID) {
            this.systemSID = systemSID;
        }

        public boolean isSystemAdmin() {
            return isSystemAdmin;
        }

        public void setSystemAdmin(boolean systemAdmin) {
            isSystemAdmin = systemAdmin;
        }

        public synchronized long getVerfiedPeriod() {
            return verfiedPeriod;
        }

        public synchronized void setVerfiedPeriod(long verfiedPeriod) {
            this.verfiedPeriod = verfiedPeriod;
        }
    }

    /**
     * Sends the "stop" controller action for one device on one adapter. Error codes: 90 for
     * missing or empty arguments (nothing is sent), 88 when any exception is thrown, 91 when a
     * response arrives without status 1, 81 on success, and 80 when the command returns no
     * response array.
     */
    public boolean setBluetoothStop(QCL_Session session,
                                    String adapterAddress, String deviceAddress,
                                    QBW_CommandResultController resultController,
                                    int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        // Both addresses must be non-null and non-empty. Otherwise no request is made and only
        // code 90 is reported.
        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")))
        {
            try
            {
                // The URL has no scheme. Command_Execution gets the HTTPS choice as a separate
                // flag taken from the session. Only the device address is URL-encoded; the adapter
                // address and sid go in as given. The count parameter gets a new getMathRandom()
                // value on every call.
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=stop",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),session.getSid(),
                        adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"));
                DebugLog.log("Command msg -> " + msg);
                // A null array leaves the error code at 80 and the result false. This is the only
                // outcome where 91 is not reported after a request was sent.
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null)
                {
                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    // The status is read only from a QDocRoot XML body. Any other body, a missing
                    // status tag, or any status other than "1" counts as failure.
                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    // A response that arrived but did not confirm success is reported as 91, not
                    // 80.
                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            // The controller is optional. A null one just means the error code is dropped.
            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);

            }
            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothVolume(QCL_Session session,
                                      String adapterAddress, String deviceAddress,
                                      int valume,
                                      QBW_CommandResultController resultController)
    {
        return setBluetoothVolume(session, adapterAddress, deviceAddress, valume, resultController, timeout);
    }

    /**
     * Sets the device volume. Values outside 0..100 are rejected with code 90 before anything is
     * sent, so the clamp below never changes a value that reaches it. The result codes are the
     * same as for setBluetoothStop.
     */
    public boolean setBluetoothVolume(QCL_Session session,
                                      String adapterAddress, String deviceAddress,
                                      int valume,
                                      QBW_CommandResultController resultController,
                                      int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                    (deviceAddress != null && !deviceAddress.equals("")) &&
                    (valume >= 0 && valume <= 100)
        )
        {
            try
            {
                int middVolume = valume;
                if(middVolume < 0)
                {
                    middVolume = 0;
                }
                else if(middVolume > 100)
                {
                    middVolume = 100;
                }

                // The volume is sent as the v parameter. For example, 35 becomes "&v=35".
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&v=%s&type=setvolume",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),
                    session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"),
                    middVolume);
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothRepeatMode(QCL_Session session,
                                          String adapterAddress, String deviceAddress,
                                          int repeat,
                                          QBW_CommandResultController resultController)
    {
        return setBluetoothRepeatMode(session, adapterAddress, deviceAddress, repeat, resultController, timeout);
    }

    /**
     * Sets the repeat mode. Only 1, 2 or 3 pass the guard; anything else gets code 90 and no
     * request. The result codes are the same as for setBluetoothStop.
     */
    public boolean setBluetoothRepeatMode(QCL_Session session,
                                          String adapterAddress, String deviceAddress,
                                          int repeat,
                                          QBW_CommandResultController resultController,
                                          int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")) &&
                (repeat >= 1 && repeat <= 3)
        )
        {
            try
            {
                int repeatMode = repeat;
                if(repeat <= 0)
                {
                    repeatMode = 1;
                }

                // The repeat mode goes out as the r parameter. For example, 2 becomes "&r=2".
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&r=%s&type=setrepeatmode",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),
                        session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"),
                        repeatMode);
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothShuffleMode(QCL_Session session,
                                           String adapterAddress, String deviceAddress,
                                           int shuffle,
                                           QBW_CommandResultController resultController)
    {
        return setBluetoothShuffleMode(session, adapterAddress, deviceAddress, shuffle, resultController, timeout);
    }

    /**
     * Sets the shuffle mode. Unlike volume and repeat, the value is not part of the guard, so
     * out-of-range input is still sent, as 0.
     */
    public boolean setBluetoothShuffleMode(QCL_Session session,
                                           String adapterAddress, String deviceAddress,
                                           int shuffle,
                                           QBW_CommandResultController resultController,
                                           int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals(""))
        )
        {
            try
            {
                // Out-of-range values fall back to shuffle off
                int shuffleMode = shuffle;
                if(shuffle < 0 || shuffle > 1)
                {
                    shuffleMode = 0;
                }

                // The shuffle mode is sent as the shuffle parameter. For example, 5 becomes
                // "&shuffle=0".
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&shuffle=%s&type=setshufflemode",
                        session.getServerHost(), session.getPortInt(), getMathRandom(),
                        session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"),
                        shuffleMode);
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothConnectDevice(QCL_Session session,
                                             String adapterAddress, String deviceAddress,
                                             QBW_CommandResultController resultController)
    {
        return setBluetoothConnectDevice(session, adapterAddress, deviceAddress, resultController, timeout);
    }

    /**
     * Asks the server to connect the device ("conn"). The result codes are the same as for
     * setBluetoothStop.
     */
    public boolean setBluetoothConnectDevice(QCL_Session session,
                                             String adapterAddress, String deviceAddress,
                                             QBW_CommandResultController resultController,
                                             int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")))
        {
            try
            {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=conn",
                        session.getServerHost(), session.getPortInt(), getMathRandom(),
                        session.getSid(), adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"));
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Uses the class-level timeout (-1 unless assigned).
     */
    public boolean setBluetoothDisconnectDevice(QCL_Session session,
                                                String adapterAddress, String deviceAddress,
                                                QBW_CommandResultController resultController)
    {
        return setBluetoothDisconnectDevice(session, adapterAddress, deviceAddress, resultController, timeout);
    }

    /**
     * Asks the server to disconnect the device ("disconn"). The result codes are the same as for
     * setBluetoothStop.
     */
    public boolean setBluetoothDisconnectDevice(QCL_Session session,
                                                String adapterAddress, String deviceAddress,
                                                QBW_CommandResultController resultController,
                                                int commandTimeout)
    {
        boolean result = false;
        int errorCode = 80;

        if (session != null && (adapterAddress != null && !adapterAddress.equals("")) &&
                (deviceAddress != null && !deviceAddress.equals("")))
        {
            try
            {
                String msg = String.format(Locale.US, "://%s:%d/musicstation/api/bluetooth_api.php?act=controller&count=%s&sid=%s&aid=%s&did=%s&type=disconn",
                        session.getServerHost(), session.getPortInt(),getMathRandom(),session.getSid(),
                        adapterAddress, URLEncoder.encode(deviceAddress, "UTF-8"));
                DebugLog.log("Command msg -> " + msg);
                String[] response = Command_Execution(msg, commandTimeout, resultController, session.getSSL().equals("https://"), session.getServer());
                if(response != null) {

                    DebugLog.log("result[0]: " + response[0]);
                    errorCode = 80;

                    if(response[0] != null && response[0].contains("QDocRoot"))
                    {
                        QCL_DocXMLParser parser = new QCL_DocXMLParser(response[0].getBytes());
                        String resultStatus = parser.getTagValue("status");

                        if(resultStatus != null )
                        {
                            if(resultStatus.equals("1"))
                            {
                                result = true;
                                errorCode = 81;
                            }
                        }
                    }

                    if(!result)
                    {
                        errorCode = 91;
                    }
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
                errorCode = 88;
            }

            if(resultController != null)
            {
                resultController.setErrorCode(errorCode);
            }

            return result;
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return false;
    }

    /**
     * Fetches song info for a list of link ids using the class-level timeout. Returns null and
     * reports 90 when the session or the list is null.
     */
    public QTSHttpMusicAPIResult getSongsInfo(QCL_Session session,
                                              ArrayList<String> linkidIdList,
                                              QBW_CommandResultController resultController)
    {
        if(session != null && linkidIdList != null)
        {
            // Ids are joined with commas and no trailing comma. For example, ["a","b","c"] becomes
            // "a,b,c". An empty list still sends a request with an empty linkidlist. The ids are
            // not URL-encoded.
            String linkidlist = "";
            for(int i = 0; i < linkidIdList.size(); i++)
            {
                linkidlist += linkidIdList.get(i);
                if(i < linkidIdList.size() - 1)
                {
                    linkidlist += ",";
                }
            }

            String msg = String.format(Locale.US, "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs_info&sid=%s&linkidlist=%s",
                    session.getServerHost(), session.getPortInt(), session.getSid(), linkidlist);
            return getMediaList(msg, session, resultController, timeout);
        }

        if(resultController != null)
        {
            resultController.setErrorCode(90);
        }

        return null;
    }

    // Ports to try: the system port, the given port and a default one for the protocol
    private HashMap<String, Integer> getPortCandidate(String httpProtocol,String portValue, QCL_Server server)
    {
        int systemPort = getSystemPort(httpProtocol,portValue, server);
        HashMap<String, Integer> portCandidates = new HashMap<String, Integer>();

        portCandidates.put(Integer.toString(systemPort), systemPort);

        if(!Integer.toString(systemPort).equals(portValue))
        {
            // portValue must be a decimal integer here, or parseInt throws NumberFormatException.
            // It is added only when it differs from the system port's text.
            portCandidates.put(portValue, Integer.parseInt(portValue));
        }

        // SSL servers ("1") get 443 as a fallback; all others get 8080. Neither is added when the
        // same key is already present.
        if((server.getSSL()).equals("1"))
        {
            if(portCandidates.get("443") == null)
            {
                portCandidates.put("443", 443);
            }
        }
        else
        {
            if(portCandidates.get("8080") == null)
            {
                portCandidates.put("8080", 8080);
            }
        }

        return portCandidates;
    }

    /**
     * URLEncoder turns spaces into "+". This rewrites every "+" as "%20". For example, "a+b"
     * becomes "a%20b". A literal "+" in the original text is encoded as "%2B" by URLEncoder, so it
     * is not affected when the input is already encoded.
     */
    private String replaceBlank(String origin)
    {
        if(origin.contains("+"))
        {
            return origin.replace("+", "%20");
        }

        return origin;
    }

    /**
     * Builds a fresh Command for each call with the shared context, and returns whatever size that
     * Command reports.
     */
    private int getFileSize(String msg, int timeout, QBW_CommandResultController resultController, QCL_Server server)
    {
        Command cmd = new Command(context, msg, timeout,server);
        return cmd.getFileSize(resultController);
    }

    public void cancelGetFileFromServer()
    {
    }

    /**
     * Maps a play mode to the text sent to the server. The combined shuffle modes drop the shuffle
     * part: SHUFFLE_REPEAT sends "REPEAT" and SHUFFLE_REPEAT_ONE sends "REPEAT_ONE". Any other
     * value falls back to "NORMAL".
     */
    private String getPlayMode(QtsMusicStationDefineValue.PlayMode playMode)
    {
        String mode = "NORMAL";
        switch (playMode)
        {
            case NORMAL:
                mode = "NORMAL";
                break;

            case SHUFFLE:
                mode = "SHUFFLE";
                break;

            case REPEAT:
                mode = "REPEAT";
                break;

            case REPEAT_ONE:
                mode = "REPEAT_ONE";
                break;

            case SHUFFLE_REPEAT:
                mode = "REPEAT";
                break;

            case SHUFFLE_REPEAT_ONE:
                mode = "REPEAT_ONE";
                break;

            default:
                mode = "NORMAL";
                break;
        }

        return mode;
    }
}
