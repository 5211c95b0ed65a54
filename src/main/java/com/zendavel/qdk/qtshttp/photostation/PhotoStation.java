/*
 * Wraps the photo station HTTP API of one server behind PhotoStationInterface. login sends the
 * user name and encoded password and parses the reply tags. On success it stores the SID and
 * firmware version in mSession and builds mConnectSession from them. Each operation method then
 * builds a ResultEventObjectListener and passes it, mConnectSession and the caller's command
 * result controller to the shared static ResultController. The listener converts the reply into
 * the container the method returns. The order matters: an operation sends anything only after
 * login has set the firmware version and that version passes the library check against "4.0.0".
 */
package com.zendavel.qdk.qtshttp.photostation;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpConnection;
import com.zendavel.qdk.qtshttp.QtsHttpResponse;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpSession;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkTimeoutException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpServerNotExistException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpWrongFirewareVersionException;
import com.zendavel.qdk.qtshttpapi.photostation.AddMediaToAlbumConfig;
import com.zendavel.qdk.qtshttpapi.photostation.AlbumConfig;
import com.zendavel.qdk.qtshttpapi.photostation.FaceItem;
import com.zendavel.qdk.qtshttpapi.photostation.QTSHttpQphotoAPIResult;
import com.zendavel.qdk.qtshttpapi.photostation.RenderDevicelist;
import com.zendavel.qdk.qtshttpapi.photostation.ResultController;
import com.zendavel.qdk.qtshttpapi.photostation.XMLAlbumItem;
import com.zendavel.qdk.qtshttpapi.photostation.XMLFileItem;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGetAlbumData;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGetListData;
import com.zendavel.qdk.qtshttpapi.photostation.XMLGetTimelineListData;
import com.zendavel.qdk.qtshttpapi.photostation.XMLTimelineItem;
import com.zendavel.qdk.qtshttpapi.util.ResultEventObjectListener;
import com.zendavel.qdk.util.ItemConvert;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_PhotoPlayListItem;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Forwards each interface call to the shared controller. Data methods create an empty holder, hand
 * the controller a listener that fills it when the result code is 1, and return that same holder
 * object. Void and boolean methods pass a listener that returns on 1. On any other code that
 * listener throws a QtsHttpException and catches and prints it at once, so the failure never
 * propagates to the caller.
 */
public class PhotoStation implements PhotoStationInterface
{
	//error code
	public static final int S_OK=				        0;	
	public static final int E_FAILED=		        	-1;
	public static final int E_NO_CONSTRUCT=				-2;
	public static final int E_PERMISSION_ERROR=			-3;
	public static final int E_CONNECTION_FAIL=		    -4;
	public static final int E_NETWORK_DISCONNECTED=		-5;
	public static final int E_PARAMETER_INVALID = 		-6;
	public static final int E_CANCELLED = 				-7;
	
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_PHOTO = "photo";
	public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_DATA = "Data";
	
	
	public static final String MYQNAPCLOUD_LOWER_CASE  = "myqnapcloud";
	
	/**
	 * Created by login only after a reply arrives, so it is null before the first reply and
	 * getPhotoStaionLoginInfo returns null then. It is replaced on every login attempt that gets a
	 * reply.
	 */
	private PhotoLoginInfo 				mLoginInfo;
	private int						mRet;	
	/**
	 * Session descriptor that every operation hands to the controller. Only login assigns it,
	 * after a status of 1 and a passing firmware check, so operations run before that pass null. A
	 * failed later login leaves the previous value in place.
	 */
	private QCL_Session mConnectSession;
	/**
	 * Holds the connection settings copied in the constructor, plus the SID and firmware version
	 * written by login. Each operation compares this firmware version, not mLoginInfo's, before
	 * sending its request.
	 */
	private QtsHttpSession 			mSession;
    /**
     * Source of the host name, secure mode, server id and certificate flag used when login builds
     * its URL and mConnectSession. upadteServerInfo replaces it without touching mSession.
     */
    QtsHttpServerInfo mServer;
    /**
     * Static, so one controller is shared by every PhotoStation instance. Each constructor call
     * replaces it and resets its TV remote flag from the newest server info, which also changes
     * what existing instances use.
     */
    private static ResultController mController;
    
    /**
     * Copies host, computer name, credentials, secure flag, server id and certificate-keeping flag
     * from input into a fresh session. Ports, agent name, timeout and context come from the
     * arguments. The context must be set on the session before the controller lookup, because the
     * lookup reads it back from the session.
     */
    public PhotoStation(QtsHttpServerInfo input, int port, int sslport, String agentName, int timeOutMilliseconds, Context context){
    	mRet = 0;
    	mSession = new QtsHttpSession();
    	mSession.setHostName(input.getHostName());
    	mSession.setComputerName(input.getComputerName());
    	mSession.setUserName(input.getUserName());
    	mSession.setPassword(input.getPassword());
    	mSession.setSecureConnection(input.isSecureMode());
    	mSession.setPortNum(port);
    	mSession.setSSLPortNum(sslport);
    	mSession.setAgentName(agentName);
    	mSession.setTimeOutMilliseconds(timeOutMilliseconds);
    	mSession.setContext(context);
        mSession.setServerID(input.getServerID());
        mSession.setIsKeepCertificate(input.shouldKeepCertificate());
        mServer = input;
        mController = PhotoStationResultController.getResultController(mSession.getContext());
        mController.setTVRemoteServer(mServer.isTVRemote());
    }
    public PhotoLoginInfo getPhotoStaionLoginInfo()
    {
    	return mLoginInfo;
    }
    /**
     * Replaces the server info and pushes its TV remote flag to the shared controller when one
     * exists. mSession is not updated, so a later login takes host and scheme from the new info
     * but user name, password and port from the values copied at construction.
     */
    public void upadteServerInfo(QtsHttpServerInfo server){
    	mServer = server;
		if(mController != null){
			mController.setTVRemoteServer(mServer.isTVRemote());
		}
	}
	
    /**
     * Replaces every '+' with '%20'. After URLEncoder.encode, spaces appear as '+' and a literal
     * plus has already become '%2B', so only former spaces change. For example "my user" encodes
     * to "my+user" and comes back as "my%20user". A null src throws NullPointerException at the
     * contains call.
     */
    public static String replaceBlank(String src){
    	if(src.contains("+")){
    		src = src.replace("+", "%20");
    	}
    	return src;
    }

    public void loginReady(String UserName, String Password)
    {
    }

    /**
     * Sends one request to the user.php login endpoint through QtsHttpConnection.setRequest and
     * reads the reply by tag name. Status 1 stores SID and firmware version and fills mLoginInfo
     * and mConnectSession. Status 0 throws QtsHttpAuthorizationFailedException, and any other
     * integer status throws QtsHttpException. Transport failures and the special response codes
     * below surface as typed exceptions before the body is read.
     */
    public void login(QtsHttpCancelController cancel) throws Exception{
        // The user name is URL-encoded as UTF-8 and then has its '+' signs turned into '%20', so a
        // name containing spaces is carried as %20 in the query string.
        String userName = URLEncoder.encode(this.mSession.getUserName(), "UTF-8");
    	userName=replaceBlank(userName);
		String password = mSession.getPassword();
        // The value sent is the ezEncode form of the session password, so the p parameter never
        // carries the plain text and the masking in the log looks for this encoded string.
        password = QCL_PasswordEncode.ezEncode(mSession.getPassword());
        // The port text comes from the session port number, so port 8080 becomes "8080" in the
        // URL.
        String portNum = Integer.valueOf(this.mSession.getPortNum()).toString();
        String mUrl = null;

        if(mServer.isSecureMode()){
        	mUrl = "https" + String.format("://%s:%s/photo/api/user.php?u=%s&p=%s&a=login&from=gphone",
        			mServer.getHostName(), portNum, userName, password);
        }else{
        	mUrl = "http" +  String.format("://%s:%s/photo/api/user.php?u=%s&p=%s&a=login&from=gphone",
        			mServer.getHostName(), portNum, userName, password);
        }
        
        String xmlstring = "";
        Boolean bMyQnapUrl = false;
        
        if(mServer.getHostName().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
        	bMyQnapUrl = true;
        }
        
        QtsHttpResponse response = null;
        try {
            DebugLog.log("==== login  start ==");
            // the encoded password is masked in the log
            DebugLog.log("==== destUrl:" + mUrl.replace("&p=" + password + "&", "&p=***&"));
            DebugLog.log("==== timeout:" +  mSession.getTimeOutMilliseconds());

        	// The caller's cancel controller goes with the request so it can be stopped. An
        	// exception thrown by the request, or by the code checks below, is printed and
        	// rethrown unchanged.
        	response = QtsHttpConnection.setRequest(mSession, mUrl, cancel);        
        	
            // Four codes are turned into typed exceptions before the body is looked at. 84 means
            // timeout. 96 means server-not-exist when the content starts with "Unable to resolve
            // host", and station-not-enabled otherwise. 101 means server-not-exist and 102 means
            // SSL certificate. Every other code falls through, and its body is parsed as a login
            // reply.
            int responseCode = response.getResponseCode();
            if (responseCode == 84) {
    			throw new QtsHttpNetworkTimeoutException();
            }else if(responseCode == 96 ){
            		if (response.getContent().startsWith("Unable to resolve host"))
                    {
                        throw new QtsHttpServerNotExistException();
                    }else{
                        throw new QtsHttpStationNotEnabledException();
                    }
            }else if(responseCode == 101 ){
                throw new QtsHttpServerNotExistException();
            }else if(responseCode == 102){
                throw new QtsHttpSSLCertificateException();
            }
        } catch (Exception e)  {
            e.printStackTrace();
            throw e; 
        }
        // Covers setRequest returning null without throwing; the caller then gets a plain
        // QtsHttpException instead of a NullPointerException on getContent.
        if(response == null){
        	 throw new QtsHttpException();
        }
        xmlstring = response.getContent();
        DebugLog.log("==== xmlstring:" +  xmlstring);

        // mLoginInfo is replaced before the status is checked, so after a rejected login it holds
        // a fresh object with only the status string set.
        mLoginInfo = new PhotoLoginInfo();
        QCL_CommonFunctions commonFunc = new QCL_CommonFunctions(xmlstring.toString());
        // The status tag decides the branch. A status that is not an integer string makes
        // Integer.parseInt throw NumberFormatException rather than one of the typed login
        // exceptions.
        String ret = commonFunc.getTagValue("status");
        mLoginInfo.setStatus(ret);
        if (Integer.parseInt(ret) == 1)
        {
            // Only the exact text "1" marks the user as admin; "0", an empty value or any other
            // text gives false.
            ret = commonFunc.getTagValue("is_admin");
            boolean isAdmin = ret.equals("1");
            mLoginInfo.setIsAdmin(isAdmin);

            // The SID goes into mSession as well as mLoginInfo. isLogin reads mSession, so it
            // already reports true if the firmware check just below then fails.
            ret = commonFunc.getTagValue("sid");
            mSession.setSID(ret);
            mLoginInfo.setSid(ret);

            ret = commonFunc.getTagValue("builtinFirmwareVersion");
            mLoginInfo.setBuiltinFirmwareVersion(ret);
            // The firmware version has to reach mSession here, because every operation method
            // later runs its gate against mSession's copy.
            this.mSession.setFiremwareVersion(ret);
            
            // When the library check of the reported version against "4.0.0" fails, logout is
            // called and QtsHttpWrongFirewareVersionException is thrown. mConnectSession then
            // keeps whatever an earlier login set, while mSession already holds the new SID and
            // version.
            if (false == QCL_FirmwareParserUtil.validNASFWversion("4.0.0", ret)) {
               logout();
            	throw new QtsHttpWrongFirewareVersionException();
            }
            
            // The remaining tags are copied into mLoginInfo as raw strings without parsing, so
            // callers of getPhotoStaionLoginInfo get exactly the text the server returned.
            ret = commonFunc.getTagValue("usr_home");
            mLoginInfo.setUserHome(ret);

            ret = commonFunc.getTagValue("qsync");
            mLoginInfo.setQsync(ret);

            ret = commonFunc.getTagValue("writable");
            mLoginInfo.setWritable(ret);

            ret = commonFunc.getTagValue("readonly");
            mLoginInfo.setReadonly(ret);

            ret = commonFunc.getTagValue("usr_id");
            mLoginInfo.setUserId(ret);

            ret = commonFunc.getTagValue("rt_transcode");
            mLoginInfo.setRtTranscode(ret);

            ret = commonFunc.getTagValue("appVersion");
            mLoginInfo.setAppVersion(ret);
            
            ret = commonFunc.getTagValue("qfacerecog");
            mLoginInfo.setQfaceReg(ret);
            
            ret = commonFunc.getTagValue("defaultUpload");
            mLoginInfo.setDefaultUpload(ret);
            
            // Built last, after every tag is read. It combines mSession's host, port, firmware and
            // SID with mServer's secure mode, server id and certificate flag, and it is the
            // session object every operation hands to the controller.
            mConnectSession=setLoginInfo(
                    this.mSession.getHostName(), this.mSession.getPortNum(), mServer.isSecureMode(), this.mSession.getFiremwareVersion(), this.mSession.getSID(), mServer.getServerID(), mServer.shouldKeepCertificate()
                    );
          
			return;
        }
        else if (Integer.parseInt(ret) == 0)
        {
            throw new QtsHttpAuthorizationFailedException();
        }
        else
        {
            throw new QtsHttpException();
        }
    }
    
    /**
     * Builds a fresh QCL_Session for the controller. The secure flag chooses the scheme prefix
     * string stored through setSSL, and bPass becomes the SSL certificate pass flag of the nested
     * QCL_Server that also carries the server id.
     */
    private QCL_Session setLoginInfo(String ip, int port, boolean secure, String firmwareVer, String sid, String ServerID, boolean bPass) {
        QCL_Session connectSession = new QCL_Session();
        connectSession.setServerHost(ip);
        connectSession.setPortInt(port);
        connectSession.setSid(sid);
        connectSession.setFirmwareVersion(firmwareVer);
        QCL_Server server = new QCL_Server();
        server.setUniqueID(ServerID);
        server.setSslCertificatePass(bPass);
        connectSession.setServer(server);

        if (secure) {
        	connectSession.setSSL("https://");
        } else {
        	connectSession.setSSL("http://");
        }

        return connectSession;
    }
    
    /**
     * True only when mSession holds a SID with at least one non-whitespace character. A null SID,
     * "" or "  " gives false. The server is not contacted, so an expired SID still counts as
     * logged in.
     */
    public boolean isLogin()
    {
        String string = mSession.getSID();
        if (string == null)
            return false;
        return (string.trim().length() != 0);
    }
    
    public void logout() {
        
    }

    /**
     * Returns a PhotoAlbumData holder at once. The listener adds one PhotoAlbumEntry per album in
     * the reply, copying only the album id. The holder comes back empty when mController is null
     * or when the session firmware fails the "4.0.0" gate, because no request is sent then.
     */
    @Override
    public PhotoAlbumData createNewAlbum(AlbumConfig config, final QtsHttpCancelController cancel) throws Exception{
        final PhotoAlbumData getData = new PhotoAlbumData();
        if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    try {
						// Unlike most listeners in this class, this one first records the raw
						// result code on the cancel controller's command result controller, so a
						// caller can read the code even though the exceptions below never leave
						// the listener.
						cancel.getCommandResultController().setErrorCode(result);
                        // Result 1 fills the holder. 11 is mapped to
                        // QtsHttpParameterInvalidException and every other code to
                        // QtsHttpException, and in both cases the holder stays empty.
                        if (result == 1) {
                            XMLGetAlbumData data = (XMLGetAlbumData) object;
                            // Each album item from the reply becomes a new entry carrying just its
                            // album id. An empty album list adds nothing, and the holder is still
                            // returned as an empty PhotoAlbumData.
                            for(int i = 0; i < data.getAlbumList().size(); i++) {
                                XMLAlbumItem item = (XMLAlbumItem) data.getAlbumList().get(i);
                                PhotoAlbumEntry entry =new PhotoAlbumEntry();
                                entry.setPhotoAlbumId(item.getiPhotoAlbumId());
                                getData.setAlbumList(entry);
                            }
                        }
                        else if (result == 11 )
							throw new QtsHttpParameterInvalidException();
                        else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }
            };
            // A null cancel makes this call throw NullPointerException. The same holds for every
            // operation below that reads its command result controller.
            QBW_CommandResultController controller = cancel.getCommandResultController();
        	// Each operation repeats this gate. The firmware version saved by login must pass the
        	// library check against "4.0.0"; otherwise the request is skipped without an error and
        	// the method returns its initial value.
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.createAlbum(mConnectSession, listener, config, controller);
        	}
        }
        return getData;
    }
    
    @Override
    public ArrayList<PhotoAlbumEntry> createAlbum(AlbumConfig config, QtsHttpCancelController cancel) throws Exception{
        return null;
    }
    
    @Override
    public void addFilesToAlbum(AddMediaToAlbumConfig config, int index, QtsHttpCancelController cancel) throws Exception{

    }
    
    @Override
    public void removeFilesFromAlbum(AddMediaToAlbumConfig config, int index, QtsHttpCancelController cancel) throws Exception{

    }
    
    /**
     * Sends the album config and the photo folder and file name to the controller. Its listener
     * accepts 1 and turns any other code into a QtsHttpException that it catches and prints, so
     * this method gives its caller no signal of failure.
     */
    @Override
	public void addPhotosToAlbum(AddMediaToAlbumConfig config, String photoFolderFileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.addPhotosToAlbum(mConnectSession, listener,config, photoFolderFileName, controller);
        	}
    	}
	}
    
    /**
     * Same flow as addPhotosToAlbum, but the controller's video variant receives the video folder
     * and file name. A failed call is visible only as a printed stack trace.
     */
    @Override
	public void addVideosToAlbum(AddMediaToAlbumConfig config, String videoFolderFileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.addVideosToAlbum(mConnectSession, listener,config, videoFolderFileName, controller);
        	}
    	}
	}

    @Override
	public void cleanFileFromTrashCan(String srcDir, int file_index, QtsHttpCancelController cancel) throws Exception{

	}

    /**
     * kind_index goes straight to the controller's cleanAllFile without any range check here. As
     * in the other void operations, a result other than 1 is printed rather than thrown.
     */
    @Override
    public void cleanAllFile(int kind_index, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
            	@Override
                public void executeFinished(int result, Object object) {
					if (result == 1) {
                        return;
                     }else {
                         try {
                             throw new QtsHttpException();
                         } catch (QtsHttpException e) {
                             e.printStackTrace();
                         }
                     }
                }
        	};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.cleanAllFile(mConnectSession, listener, kind_index, controller);
        	}
    	}
    }
    /**
     * Like cleanAllFile but names one file, fileName, beside kind_index. Both go to the controller
     * unchanged.
     */
    @Override
    public void cleanFile(int kind_index, String fileName, QtsHttpCancelController cancel) throws Exception{
        if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
					if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.cleanFile(mConnectSession, listener, kind_index,fileName, controller);
            }
        }
    }
    @Override
    public void cleanTrashCan(int file_index, QtsHttpCancelController cancel) throws Exception{
    	
    }
    /**
     * Fills four separate lists of the returned PhotoAlbumData from the matching lists in the
     * reply: albums, palbums, slideshows and public albums, in that order. Each item is converted
     * by ItemConvert.convertAlbumToEntry. Keyword, sorting, paging, album type, timeline flag and
     * sort key are forwarded unchanged.
     */
    @Override
	public PhotoAlbumData searchAlbumListXML(String keyword, String sortField, String sortOrder,
			int page_option, int do_count, String album_type, Boolean timeline, String sortKey,QtsHttpCancelController cancel) throws Exception{
    	final PhotoAlbumData getData =new PhotoAlbumData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
		           	try {
						if (result == 1) {
			    			// The reply object is cast to XMLGetAlbumData. A reply of another type
			    			// would raise ClassCastException, which the QtsHttpException catch in
			    			// this listener does not cover.
			    			XMLGetAlbumData data = (XMLGetAlbumData)object;
			    			for(int i=0; i<data.getAlbumList().size();i++){
			    				XMLAlbumItem item = (XMLAlbumItem) data.getAlbumList().get(i);
								getData.setAlbumList(ItemConvert.convertAlbumToEntry(item));
			    			}
			    			for(int i=0; i<data.getPalbumList().size();i++){
			    				XMLAlbumItem item = (XMLAlbumItem) data.getPalbumList().get(i);
								getData.setPalbumList(ItemConvert.convertAlbumToEntry(item));
			    			}
			    			for(int i=0; i<data.getSlideshowList().size();i++){
			    				XMLAlbumItem item = (XMLAlbumItem) data.getSlideshowList().get(i);
								getData.setSlideshowList(ItemConvert.convertAlbumToEntry(item));
			    			}
			    			for(int i=0; i<data.getPublicList().size();i++){
			    				XMLAlbumItem item = (XMLAlbumItem) data.getPublicList().get(i);
								getData.setPublicList(ItemConvert.convertAlbumToEntry(item));
			    			}
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.searchAlbumListXML(mConnectSession, listener, keyword, sortField, sortOrder,
						page_option, do_count, album_type, timeline,sortKey,controller);
        	}
		}
		return getData;
	}
    
    /**
     * Runs a server-side file search and copies the folder, photo and video counts, then converts
     * each XMLFileItem into the list with ItemConvert.convertDataToEntry. The data count is not
     * copied here, unlike in the folder-view and timeline item readers.
     */
    public PhotoListData searchFile(String keyType, String keyword, String filterType, int bSubdir, String sortField, String sortOrder, QtsHttpCancelController cancel) throws Exception{
        final PhotoListData getData = new PhotoListData();
        if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    try {
                        if (result == 1) {
                            XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());

                            for(int i=0; i<data.getList().size();i++){
                                XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
                            }
                        }else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.searchFile(mConnectSession, listener, keyType, keyword, filterType, bSubdir, sortField, sortOrder, controller);
            }
        }
        return getData;
    }
    /**
     * Asks the controller to take the photos named by photoFolderFileName out of the album
     * described by config. A non-1 result is printed inside the listener only.
     */
    @Override
    public void deletePhotosFromAlbum(AddMediaToAlbumConfig config, String photoFolderFileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.deletePhotosFromAlbum(mConnectSession, listener,config, photoFolderFileName, controller);
        	}
    	}
    }
    /**
     * Video counterpart of deletePhotosFromAlbum. It uses the controller's deleteVideosFromAlbum
     * with the same config and a video folder and file name.
     */
    @Override
	public void deleteVideosFromAlbum(AddMediaToAlbumConfig config, String videoFolderFileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.deleteVideosFromAlbum(mConnectSession, listener,config, videoFolderFileName, controller);
        	}
    	}
	}
    
    /**
     * Deletes one file addressed by srcDir and fileName. Both strings reach the controller exactly
     * as given, with no encoding at this layer.
     */
    @Override
    public void deleteFile(String srcDir, String fileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.deleteFile(mConnectSession, listener, srcDir, fileName, controller);
        	}
    	}
    }

    /**
     * Same shape as deleteFile, but routed to the controller's deleteVideo with the same directory
     * and file name pair.
     */
    @Override
    public void deleteVideo(String srcDir, String fileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.deleteVideo(mConnectSession, listener, srcDir, fileName, controller);
        	}
    	}
    }

    @Override
    public void deleteFileToTrashCan(String srcDir, int file_index, QtsHttpCancelController cancel) throws Exception{
    	
    }
	/**
	 * Lists the entries under srcDir with the given sort field and order. The holder gets folder,
	 * photo and video counts and converted items; the data count is left as PhotoListData
	 * initialises it.
	 */
	public PhotoListData getFileListXML(String isConv, String srcDir, String sortField,
			String sortOrder, QtsHttpCancelController cancel) throws Exception{
    	final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getFileListXML(mConnectSession, listener, isConv, srcDir, sortField, sortOrder, controller);
        	}
		}
		return getData;
	}

    /**
     * Forwards paging (page_option and do_count), album type, sort settings, image spec and the
     * photo and video list strings. The reply is read like getFileListXML's, so only three of the
     * four counts are copied.
     */
    @Override
    public PhotoListData getAlbumPhotoVideoListXML(final int page_option,
			final int do_count, final String album_type, final String sortField, final String sortOrder,
			final String imageSpec, String photoList, String videoList, QtsHttpCancelController cancel) throws Exception{
	    final PhotoListData getData =new PhotoListData();
			if(mController != null){
				ResultEventObjectListener listener = new ResultEventObjectListener() {
					@Override
					public void executeFinished(int result, Object object) {
						try {
							if (result == 1) {
			    				XMLGetListData data = (XMLGetListData) object;

                                getData.setFolderCount(data.getFolderCount());
                                getData.setPhotoCount(data.getPhotoCount());
                                getData.setVideoCount(data.getVideoCount());

                                for(int i=0; i<data.getList().size();i++){
                                    XMLFileItem item = (XMLFileItem) data.getList().get(i);
									getData.setList(ItemConvert.convertDataToEntry(item));
                                }
							}else {
						        throw new QtsHttpException();
					        }
						} catch (QtsHttpException e) {
							e.printStackTrace();
						}
                    }
				};

				QBW_CommandResultController controller = cancel.getCommandResultController();
            	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
            		mController.getAlbumPhotoVideoListXML(mConnectSession, listener, page_option, do_count, album_type, sortField, sortOrder, imageSpec,
                    photoList, videoList, controller);
            	}
			}
			return getData;
	}
	/**
	 * Copies all four counts, including the data count, plus the converted items. The int timeline
	 * argument and imageSpec are forwarded as given.
	 */
	@Override
	public PhotoListData getFolderViewListXML(String isConv, String srcDir, String sortField, String sortOrder, int timeline, String imageSpec, QtsHttpCancelController cancel) throws Exception{
    	final PhotoListData getData = new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
							XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

						    for(int i=0; i<data.getList().size();i++){
							    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
						    }
						}else {
						    throw new QtsHttpException();
						}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if( QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getFolderViewListXML(mConnectSession, listener, isConv, srcDir, sortField, sortOrder,timeline, imageSpec, controller);
        	}
		}
		return getData;
	}
	/**
	 * imageSpec is an int here where several other list calls take a String; it is forwarded
	 * untouched. The reply fills all four counts and the converted item list.
	 */
	@Override
	public PhotoListData getAllPhotoListXML(String isConv, String srcDir, String sortField,
			String sortOrder, int imageSpec, final QtsHttpCancelController cancel) throws Exception{
        final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getAllPhotoListXML(mConnectSession, listener, isConv, srcDir, sortField, sortOrder,imageSpec, controller);
        	}
		}
		return getData;
	}
	/**
	 * Returns a PhotoTimelineListData with one entry per XMLTimelineItem, converted by
	 * ItemConvert.convertTimelineToEntry. Timeline replies carry no folder or media counts, so
	 * none are copied.
	 */
	@Override
	public PhotoTimelineListData getTimelineCountListXML(int convert,
			String srcDir, String sortField, String sortOrder, QtsHttpCancelController cancel) throws Exception{
    	final PhotoTimelineListData getData =new PhotoTimelineListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
                            XMLGetTimelineListData data = (XMLGetTimelineListData) object;

                            for(int i=0; i<data.getTimelineList().size();i++){
                            	XMLTimelineItem item = (XMLTimelineItem) data.getTimelineList().get(i);
								getData.setList(ItemConvert.convertTimelineToEntry(item));
                            }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getTimelineCountListXML(mConnectSession, listener, convert, srcDir, sortField, sortOrder, controller);
        	}
		}
		return getData;
	}
	/**
	 * Lists the items of the timeline group picked by timeline_index. The reply is read as
	 * XMLGetListData, with all four counts and the converted items copied.
	 */
	@Override
	public PhotoListData getTimelineItemListXML(int isConv, int timeline_index, String srcDir, String sortField,
			String sortOrder, String imageSpec, final QtsHttpCancelController cancel) throws Exception{
		final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;
                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getTimelineItemListXML(mConnectSession, listener, isConv, timeline_index, srcDir, sortField, sortOrder, imageSpec, controller);
        	}
		}
		return getData;
	}
	/**
	 * Keyword-filtered form of getTimelineCountListXML. The keyword is forwarded to the controller
	 * and the timeline items are converted the same way.
	 */
	@Override
	public PhotoTimelineListData searchTimelineCountListXML(int convert,
			String srcDir, String sortField, String sortOrder, String keyword, QtsHttpCancelController cancel) throws Exception{
    	final PhotoTimelineListData getData =new PhotoTimelineListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
                            XMLGetTimelineListData data = (XMLGetTimelineListData) object;

                            for(int i=0; i<data.getTimelineList().size();i++){
                            	XMLTimelineItem item = (XMLTimelineItem) data.getTimelineList().get(i);
								getData.setList(ItemConvert.convertTimelineToEntry(item));
                            }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.searchTimelineCountListXML(mConnectSession, listener, convert, srcDir, sortField, sortOrder, keyword, controller);
        	}
		}
		return getData;
	}
	/**
	 * Keyword-filtered form of getTimelineItemListXML. It copies the same four counts and converts
	 * every file item.
	 */
	@Override
	public PhotoListData searchTimelineItemListXML(int isConv, int timeline_index, String srcDir, String sortField,
			String sortOrder, String imageSpec, String keyword, QtsHttpCancelController cancel) throws Exception{
		final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;
                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.searchTimelineItemListXML(mConnectSession, listener, isConv, timeline_index, srcDir, sortField, sortOrder, imageSpec, keyword, controller);
        	}
		}
		return getData;
	}
	/**
	 * Converts only the main album list of the reply. The palbum, slideshow and public lists that
	 * searchAlbumListXML reads are not copied by this method.
	 */
	@Override
	public PhotoAlbumData getAlbumListXML(String albumType, int page_option, int do_count, boolean timeline,
			boolean withCount, QtsHttpCancelController cancel) throws Exception{
    	final PhotoAlbumData getData =new PhotoAlbumData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
		           	try {
						if (result == 1) {
			    			XMLGetAlbumData data = (XMLGetAlbumData)object;
			    			for(int i=0; i<data.getAlbumList().size();i++){
			    				XMLAlbumItem item = (XMLAlbumItem) data.getAlbumList().get(i);
			    				new PhotoAlbumEntry();
								getData.setAlbumList(ItemConvert.convertAlbumToEntry(item));
			    			}
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getAlbumListXML(mConnectSession, listener, albumType, page_option, do_count, timeline, withCount, controller);
        	}
		}
		return getData;
	}
	/**
	 * Shorter overload that calls the controller's getAlbumListXML with page_option 0, do_count 0
	 * and withCount false. The reply is then handled exactly like the longer overload.
	 */
	@Override
	public PhotoAlbumData getAlbumListXML(String albumType, boolean timeline, QtsHttpCancelController cancel) throws Exception{
    	final PhotoAlbumData getData =new PhotoAlbumData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
		           	try {
						if (result == 1) {
			    			XMLGetAlbumData data = (XMLGetAlbumData)object;
			    			for(int i=0; i<data.getAlbumList().size();i++){
			    				XMLAlbumItem item = (XMLAlbumItem) data.getAlbumList().get(i);
			    				new PhotoAlbumEntry();
								getData.setAlbumList(ItemConvert.convertAlbumToEntry(item));
			    			}
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getAlbumListXML(mConnectSession, listener, albumType, 0, 0, timeline, false, controller);
        	}
		}
		return getData;
	}
	
	@Override
	public void removeAlbum(String albumId,QtsHttpCancelController cancel) throws Exception{
	}
	
	/**
	 * Forwards the album id and keyType to the controller's removeAlbum. The listener handles the
	 * result like the other void operations.
	 */
	@Override
	public void removeAlbum(String albumId,String keyType,QtsHttpCancelController cancel) throws Exception{
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					if (result == 1) {
						return;
					}else {
						try {
							throw new QtsHttpException();
						} catch (QtsHttpException e) {
							e.printStackTrace();
						}
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
				mController.removeAlbum(mConnectSession, listener,albumId,keyType, controller);
        	}
		}
	}

	/**
	 * Removes the entry named folderFileName, of the given type string, from the album albumId. A
	 * failure shows up only as a printed stack trace.
	 */
	@Override
	public void removeFileFromAlbum(String albumId, String folderFileName, String type, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					if (result == 1) {
						return;
					}else {
						try {
							throw new QtsHttpException();
						} catch (QtsHttpException e) {
							e.printStackTrace();
						}
					}
				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.removeFileFromAlbum(mConnectSession, listener,albumId, folderFileName, type, controller);
        	}
    	}
    }
    /**
     * Same arguments as removeFileFromAlbum, sent to the controller's removeVideoFromAlbum
     * instead.
     */
    @Override
    public void removeVideoFromAlbum(String albumId, String folderFileName, String type, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					if (result == 1) {
						return;
					}else {
						try {
							throw new QtsHttpException();
						} catch (QtsHttpException e) {
							e.printStackTrace();
						}
					}
				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.removeVideoFromAlbum(mConnectSession, listener, albumId, folderFileName, type, controller);
        	}
    	}
    }
    @Override
    public void setRating(String folderFilename, String newStaus, int type, QtsHttpCancelController cancel) throws Exception{
    	
    }
    @Override
    public void setColorLabel(String folderFilename, String newStatus, int type, QtsHttpCancelController cancel) throws Exception{
    	
    }
    @Override
    public void setComment(String folderFilename, String newStatus, int type, QtsHttpCancelController cancel) throws Exception{
    	
    }
    @Override
    public void setPublicTitle(String folderFilename, String newStatus, int type, QtsHttpCancelController cancel) throws Exception{
    	
    }
    @Override
    public void setKeyword(String folderFilename, String newStatus, int type, QtsHttpCancelController cancel) throws Exception{
    	
    }
    
	/**
	 * Sends a rating string for one file, located by srcDir and fileName, together with a type
	 * code. The rating text is passed on without parsing or range checks at this layer.
	 */
	@Override
	public void editRating(String srcDir, String fileName, int type, String rating, QtsHttpCancelController cancel) throws Exception {
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.editRating(mConnectSession, listener, srcDir, fileName, type, rating, controller);
        	}
    	}
	}
	
    /**
     * Sets a color label on one file. Arguments are forwarded exactly as given and non-1 results
     * are printed.
     */
    @Override
    public void editColorLabel(String srcDir, String fileName, int type, String colorLabel, QtsHttpCancelController cancel) throws Exception {
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.editColorLabel(mConnectSession, listener, srcDir, fileName, type, colorLabel, controller);
        	}
    	}
	}
	
    /**
     * Sends a new description for one file. The result handling matches editRating.
     */
    @Override
    public void editDescription(String srcDir, String fileName, int type, String description, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.editDescription(mConnectSession, listener, srcDir, fileName, type, description, controller);
        	}
    	}
	}
    
    /**
     * Sends a new title for one file, located by srcDir and fileName, with the same type code
     * convention as the other edit calls.
     */
    @Override
    public void editTitle(String srcDir, String fileName, int type, String title, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.editTitle(mConnectSession, listener, srcDir, fileName, type, title, controller);
        	}
    	}
    }
    
    /**
     * Sends a tag string for one file. As with the other edit calls, the caller gets no sign of a
     * failed update.
     */
    @Override
    public void editTag(String srcDir, String fileName, int type, String tag, QtsHttpCancelController cancel) throws Exception {
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
 				@Override
 				public void executeFinished(int result, Object object) {
 					if (result == 1) {
 						return;
 					}else {
 						try {
 							throw new QtsHttpException();
 						} catch (QtsHttpException e) {
 							e.printStackTrace();
 						}
 					}
 				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.editTag(mConnectSession, listener, srcDir, fileName, type, tag, controller);
        	}
    	}
	}
	/**
	 * Forwards isTranscode to the controller. The reply fills all four counts and the item list,
	 * as in getAllPhotoListXML.
	 */
	@Override
	public PhotoListData getAllVideoListXML(String isConv, String srcDir, String sortField,
			String sortOrder, int isTranscode, QtsHttpCancelController cancel) throws Exception{
    	final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getAllVideoListXML(mConnectSession, listener, isConv, srcDir, sortField, sortOrder, isTranscode, controller);
        	}
		}
		return getData;
	}
	/**
	 * Lists all media under srcDir, with imageSpec as an int. The reply conversion matches the
	 * other full list readers, including the data count.
	 */
	@Override
	public PhotoListData getAllMediaListXML(String isConv, String srcDir, String sortField,
			String sortOrder, int imageSpec, QtsHttpCancelController cancel) throws Exception{
    	final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getAllMediaListXML(mConnectSession, listener, isConv, srcDir, sortField, sortOrder, imageSpec,controller);
        	}
		}
		return getData;
	}
	/**
	 * Adds paging through pageNumber and numData plus the getGridList string. Each call returns
	 * its own new holder, so putting several pages together is left to the caller.
	 */
	@Override
	public PhotoListData getAllRecentlyListXML(int isConv, String srcDir, String sortField,
			String sortOrder, String imageSpec, String getGridList, int pageNumber, int numData, QtsHttpCancelController cancel) throws Exception{
    	final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getAllRecentlyListXML(mConnectSession, listener, isConv, srcDir, sortField, sortOrder, imageSpec, getGridList, pageNumber, numData, controller);
        	}
		}
		return getData;
	}
	/**
	 * Reads the recycle list named by getRecycleList, filtered by colorLabel and paged by
	 * pageNumber. Items and all four counts are copied like any other file list.
	 */
	@Override
	public PhotoListData getTrashListXML(String getRecycleList, String sortField, String order, String colorLabel, int pageNumber, QtsHttpCancelController cancel) throws Exception{
    	final PhotoListData getData =new PhotoListData();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				XMLGetListData data = (XMLGetListData) object;

                            getData.setFolderCount(data.getFolderCount());
                            getData.setPhotoCount(data.getPhotoCount());
                            getData.setVideoCount(data.getVideoCount());
                            getData.setDataCount(data.getDataCount());

				    	    for(int i=0; i<data.getList().size();i++){
				    		    XMLFileItem item = (XMLFileItem) data.getList().get(i);
								getData.setList(ItemConvert.convertDataToEntry(item));
				    	    }
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getTrashListXML(mConnectSession, listener, getRecycleList, sortField, order, colorLabel, pageNumber, controller);
        	}
		}
		return getData;
	}

    @Override
    public void recoverFileFromTrashCan(String srcDir, int file_index, QtsHttpCancelController cancel) throws Exception{

    }
    /**
     * Restores one file, named by fileName within the kind_index group, through the controller.
     * Non-1 results are printed only.
     */
    @Override
    public void recoverFile(int kind_index, String fileName, QtsHttpCancelController cancel) throws Exception{
    	if(mController != null){
    		ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
				}
    		};
    		QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.recoverFile(mConnectSession,listener,kind_index,fileName,controller);
        	}
    	}
    }

	/**
	 * Returns the device list held by a local RenderDevicelist. The listener appends the reply's
	 * devices to that same list with addAll. Status and device count are copied too, but they are
	 * not returned because only the list leaves the method.
	 */
	@Override
	public ArrayList<QCL_RenderDeviceInfo> getDmcRenderList(QtsHttpCancelController cancel) throws Exception{
        RenderDevicelist getData = new RenderDevicelist();
        if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    try {
                        if (result == 1) {
                            RenderDevicelist data = (RenderDevicelist) object;
                            getData.setStatus(data.getStatus());
                            getData.setDeviceCount(data.getDeviceCount());
                            getData.getDeviceList().addAll(data.getDeviceList());
                        }else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.getDmcRenderList(mConnectSession, listener, controller);
            }
        }
        return getData.getDeviceList();
	}

	/**
	 * Copies the reply into a fresh QCL_DmcPlayerStatus through setDmcPlayerStatus and returns it.
	 * The MAC argument picks the render device and comes first in the controller call.
	 */
	@Override
	public QCL_DmcPlayerStatus getDmcPlaybackStatus(final String MAC, QtsHttpCancelController cancel) throws Exception{
	    final QCL_DmcPlayerStatus resultData = new QCL_DmcPlayerStatus();
        if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    try {
                        if (result == 1) {
                            resultData.setDmcPlayerStatus((QCL_DmcPlayerStatus)object);
                        }else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.getDmcPlaybackStatus(MAC, mConnectSession, listener, controller);
            }
        }
        return resultData;
	}

	/**
	 * Reads the DMC list from a QTSHttpQphotoAPIResult and adds each play list item's media entry
	 * in reply order. A null list leaves the result empty rather than failing.
	 */
	@Override
	public ArrayList<QCL_MediaEntry> getDmcPlayList(String MAC, int mode, int filterType,QtsHttpCancelController cancel) throws Exception{
		ArrayList<QCL_MediaEntry> resultData = new ArrayList<QCL_MediaEntry>();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
		           	try {
						if (result == 1) {
							QTSHttpQphotoAPIResult  apiResult = (QTSHttpQphotoAPIResult)object;
							ArrayList<QCL_PhotoPlayListItem> getDMCListContent = 	apiResult.getDMCListContent();
			    			if(getDMCListContent != null){
								for(int i=0; i<getDMCListContent.size();i++){
									QCL_PhotoPlayListItem item = getDMCListContent.get(i);
									resultData.add(item.getMediaEntry());
								}
							}
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getDmcPlayList(MAC, mode, filterType, mConnectSession,listener, controller);
        	}
		}
		return resultData;
	}

	/**
	 * Sends the ids array and the isAdditive flag for device MAC and returns the player status
	 * from the reply, copied into a new object.
	 */
	@Override
	public QCL_DmcPlayerStatus dmcSetPlayContent(String MAC, String[] ids,
			int isAdditive, QtsHttpCancelController cancel) throws Exception{
	    final QCL_DmcPlayerStatus resultData = new QCL_DmcPlayerStatus();
        if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    try {
                        if (result == 1) {
                            resultData.setDmcPlayerStatus((QCL_DmcPlayerStatus)object);
                        }else {
                            throw new QtsHttpException();
                        }
                    } catch (QtsHttpException e) {
                        e.printStackTrace();
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcSetPlayContent(MAC, ids, isAdditive, mConnectSession, listener, controller);
            }
        }
        return resultData;
	}
		
	/**
	 * Sends a stop command to device MAC. The boolean result is the constant false whatever the
	 * reply, and this holds for every dmc command method that returns boolean below.
	 */
	@Override
	public boolean dmcStop(String MAC, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcStop(MAC, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Sends a pause command to device MAC. The result code is seen only inside the listener.
	 */
	@Override
	public boolean dmcPause(String MAC, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcPause(MAC, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Asks device MAC to move to the next item. The return value stays false in every case.
	 */
	@Override
	public boolean dmcNext(String MAC, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcNext(MAC, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Asks device MAC to move to the previous item, through the same listener pattern as dmcNext.
	 */
	@Override
	public boolean dmcPrevious(String MAC, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcPrevious(MAC, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Sends the long seek value for device MAC unchanged; no range check is made here.
	 */
	@Override
	public boolean dmcSeek(String MAC, long value, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcSeek(MAC, value, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Jumps device MAC to the play list position index, which is forwarded as given.
	 */
	@Override
	public boolean dmcJump(String MAC, int index, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcJump(MAC, index, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Forwards playMode to the controller method named dmcPlayMode; the interface name and the
	 * controller name differ, but the arguments map one to one.
	 */
	@Override
	public boolean dmcSetPlayMode(String MAC, int playMode, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcPlayMode(MAC, playMode, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Sends the volume value for device MAC to the controller without clamping it.
	 */
	@Override
	public boolean dmcVolume(String MAC, int volume, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcVolume(MAC, volume, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Removes the play list of device MAC through the controller. A non-1 result is printed only.
	 */
	@Override
	public boolean dmcRemovePlayList(String MAC, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcRemovePlayList(MAC, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Sends the long slideshow interval for device MAC unchanged to the controller.
	 */
	@Override
	public boolean dmcSetSlideShowInterval(String MAC, long intervalValue, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcSetSlideShowInterval(MAC, intervalValue, mConnectSession, listener, controller);
            }
        }
		return false;
	}

	/**
	 * Starts playback on device MAC. Like the other dmc commands, it returns false after the
	 * request whatever the reply.
	 */
	@Override
	public boolean dmcPlay(String MAC, QtsHttpCancelController cancel) throws Exception{
	    if(mController != null){
            ResultEventObjectListener listener = new ResultEventObjectListener() {
                @Override
                public void executeFinished(int result, Object object) {
                    if (result == 1) {
                        return;
                    }else {
                        try {
                            throw new QtsHttpException();
                        } catch (QtsHttpException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            QBW_CommandResultController controller = cancel.getCommandResultController();
            if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
                mController.dmcPlay(MAC, mConnectSession, listener, controller);
            }
        }
	return false;
	}


	@Override
	public ArrayList<PhotoAlbumEntry> getAlbumList(boolean timeline, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public ArrayList<PhotoAlbumEntry> searchAlbumList(boolean timeline, int sortType, int startIndex, int countPerPage,
			int searchIndex, String keyword, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getAlbumMediaCountByGridListView(int filterType,
			String displayMode,int sortType,int bSubdir,int isConv,String albumUUID, QtsHttpCancelController cancel)
			throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getAlbumMediaListByGridListView(int filterType,
			int startIndex,int countPerPage,String displayMode,int sortType,int bSubdir,int isConv,String albumUUID, QtsHttpCancelController cancel)
			throws Exception {
		return null;
	}
	@Override
	public MediaCount getAlbumMediaCountByTimeline(int filterType, String displayMode,
			String albumUUID, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getAlbumMediaListByTimeline(int filterType,String displayMode,String dateRange,
			int startIndex,int countPerPage, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getRecentlyMediaCountByGridListView(
			int filterType, int sortType, int bSubdir,int isConv,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getRecentlyMediaListByGridListView(
			int filterType, int startIndex,int countPerPage, int sortType, int bSubdir,int isConv,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getRecentlyMediaCountByTimeline(
			int filterType, int bSubdir, String dateRange,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getRecentlyMediaListByTimeline(
			int filterType, int bSubdir, String dateRange,
			int startIndex,int countPerPage, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getQsyncMediaCountByGridListView(
			int filterType, int sortType, int bSubdir, QtsHttpCancelController cancel)
			throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getQsyncMediaListByGridListView(int filterType, int startIndex,
			int countPerPage, int sortType, int bSubdir, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@SuppressWarnings("unused")
	@Override
	public MediaCount getQsyncMediaCountByTimeline(
			int filterType, String gridList,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@SuppressWarnings("unused")
	@Override
	public ArrayList<QCL_MediaEntry> getQsyncMediaListByTimeline(
			int filterType, String gridList, int startIndex, int countPerPage,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getPublicMediaCountByGridListView(
			int filterType, int sortType, int usePageNum,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getPublicMediaListByGridListView(
			int filterType, int startIndex,int countPerPage,int sortType,int usePageNum,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@SuppressWarnings("unused")
	@Override
	public MediaCount getPublicMediaCountByTimeline(
			int filterType, String opt,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@SuppressWarnings("unused")
	@Override
	public ArrayList<QCL_MediaEntry> getPublicMediaListByTimeline(
			int filterType, String opt, int startIndex, int getNum,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getPrivateMediaCountByGridListView(int filterType,
			int view,int sortType, QtsHttpCancelController cancel)
			throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getPrivateMediaListByGridListView(int filterType, int startIndex,
			int countPerPage,int view,int sortType, QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@SuppressWarnings("unused")
	@Override
	public MediaCount getPrivateMediaCountByTimeline(
			int filterType, String opt,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@SuppressWarnings("unused")
	@Override
	public ArrayList<QCL_MediaEntry> getPrivateMediaListByTimeline(
			int filterType, String opt, int startIndex,int countPerPage,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getPublicMediaCountByFolderView(
			String path, int filterType, int view,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getPublicMediaListByFolderView(
			String path, int filterType, int startIndex, int countPerPage, int view,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
	@Override
	public MediaCount getPrivateMediaCountByFolderView(String path,
			int filterType, int view, QtsHttpCancelController cancel)
			throws Exception {
		return null;
	}
	@Override
	public ArrayList<QCL_MediaEntry> getPrivateMediaListByFolderView(
			String path, int filterType, int startIndex,int countPerPage,int view,
			QtsHttpCancelController cancel) throws Exception {
		return null;
	}
    @Override
    public MediaCount getQsyncMediaCountByFolderView(String path, 
            int filterType, int view, QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public ArrayList<QCL_MediaEntry> getQsyncMediaListByFolderView(String path, 
            int filterType, int startIndex,int countPerPage,int view,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public MediaCount getMediaCountFromTrashCan(int filterType,int isConv, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<QCL_MediaEntry> getMediaItemListFromTrashCan(int filterType,int isConv,int startIndex,int countPerPage,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public MediaCount getMediaSearchCountFromTrashCan(int filterType,int isConv,int sortType,String keyword,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public ArrayList<QCL_MediaEntry> searchMediaItemListFromTrashCan(int filterType,int isConv,int sortType,String keyword,
            int startIndex,int countPerPage, QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getAlbumSearchTimelineList(int filterType,String displayMode,
            int time_criteria, String dateRange, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getPublicSearchTimelineList(int filterType,
            int time_criteria, String dateRange, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getPrivateSearchTimelineList(int filterType,
            int time_criteria, String name, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getQsyncSearchTimelineList(int filterType,
            int time_criteria, String dateRange, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getRecentlySearchTimelineList(int isConv,
            int filterType, int timecriteria, String dateRange,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public MediaCount getQsyncSearchMediaCountByGridListView(int filterType,
            int isConv, int sortType, int bSubdir, String getGridList,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public MediaCount getQsyncSearchMediaCountByTimeline(int filterType,
            int bSubdir, String getGridList, String dateRange,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public ArrayList<QCL_MediaEntry> searchQsyncMediaListByTimeline(
            int filterType, int bSubdir,
            String getGridList, String dateRange, int startIndex, int countPerPage,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public MediaCount getRecentlySearchMediaCountByGridListView(int filterType,
            int isConv, int sortType, int bSubdir, int libOnly,
            String getGridList, QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public ArrayList<QCL_MediaEntry> searchRecentlyMediaListByGridListView(
            int filterType, int isConv,
            int sortType, int bSubdir, int libOnly, String getGridList, int startIndex, int countPerPage,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public MediaCount getRecentlySearchMediaCountByTimeline(int filterType,
            int isConv, int bSubdir, String getGridList, String dateRange,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @SuppressWarnings("unused")
    @Override
    public ArrayList<QCL_MediaEntry> searchRecentlyMediaListByTimeline(
            int filterType, int isConv,
            int bSubdir, String getGridList, String dateRange, int startIndex, int countPerPage,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public ArrayList<QCL_MediaEntry> searchAlbumMediaListByTimeline(
            int filterType, String displayMode, int is_mapop, String keyword,
            String dateRange, int startIndex, int countPerPage,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    @SuppressWarnings("unused")
    @Override
    public MediaCount getAlbumSearchMediaCountByGridListView(int filterType,
            String displayMode, int sortType, int bSubdir, int searchIndex,
            String keyword, QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    @Override
    public ArrayList<QCL_MediaEntry> searchAlbumMediaListByGridListView(int filterType,
            int startIndex, int countPerPage, String displayMode, int sortType, int bSubdir,
            int searchIndex, String keyword, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }

    @Override
    public MediaCount getAlbumSearchMediaCountByTimeline(int filterType,
            String displayMode, int is_mapop, String keyword, String dateRange,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    @Override
    public MediaCount getPublicSearchMediaCountByGridListView(int filterType,
            int sortType, int use_avi, int trans_only,
            String keyword, QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    @Override
    public ArrayList<QCL_MediaEntry> searchPublicMediaListByGridListView(int filterType,
            int sortType, int trans_only, int use_avi, String keyword,
            int startIndex, int getNum,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    @Override
    public MediaCount getPrivateSearchMediaCountByGridListView(int filterType,
            int sortType, int view, int use_avi, String keyword,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    @Override
    public ArrayList<QCL_MediaEntry> searchPrivateMediaListByGridListView(int filterType,
            int sortType, int view, int use_avi, String keyword,
            int startIndex, int countPerPage, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }

    @Override
    public MediaCount getPrivateSearchMediaCountByTimeline(int filterType,
            int use_avi, String keyword, String dateRange,
            QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    
    @Override
    public ArrayList<PhotoTimeLineEntry> getAlbumTimelineList(int filterType,String displayMode, 
            int time_criteria,String timeCriteria, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getQsyncTimelineList(int filterType,
            int view, String time_criteria, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getPublicTimelineList(int filterType,
            int view, String time_criteria, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<PhotoTimeLineEntry> getPrivateTimelineList(int filterType,
        int view, String time_criteria, QtsHttpCancelController cancel)
        throws Exception {
        return null;
    }
    
    @Override
    public ArrayList<QCL_MediaEntry> searchQsyncMediaListByGridListView(int filterType, int view,int sortType,
            int tl_trans_only,String userName,int startIndex,int countPerPage, QtsHttpCancelController cancel) throws Exception {
        return null;
    }
  
    @Override
    public ArrayList<PhotoTimeLineEntry> getRecentlyTimelineList(int isConv, int filterType, 
            int view, String dateRange, QtsHttpCancelController cancel)
            throws Exception {
        return null;
    }
    @Override
    public ArrayList<QCL_MediaEntry> searchPrivateMediaListByTimeline(int filterType, int sortType,String name,String timeCriteria,int startIndex,int countPerPage, QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public ArrayList<QCL_MediaEntry> searchPublicMediaListByTimeline(int filterType, int sortType,String name,String timeCriteria,int startIndex,int countPerPage, QtsHttpCancelController cancel) throws Exception {
        return null;
    }
    @Override
    public MediaCount getPublicSearchMediaCountByTimeline(int filterType, int sortType,String name,String timeCriteria,QtsHttpCancelController cancel) throws Exception {
        return null;
    }

    /**
     * Records the result code on the cancel controller's command result controller, as
     * createNewAlbum does. On result 1 it appends the reply's face items for the photo at path to
     * the returned list.
     */
    @Override
    public ArrayList<FaceItem> getFaceInPhoto(String path, QtsHttpCancelController cancel) throws Exception {
    	final ArrayList<FaceItem> getData =new ArrayList<FaceItem>();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					cancel.getCommandResultController().setErrorCode(result);
					try {
						if (result == 1) {
		    				QTSHttpQphotoAPIResult data = (QTSHttpQphotoAPIResult) object;
				    	    // If the reply's face item list is null, addAll throws
				    	    // NullPointerException. That exception is not a QtsHttpException, so
				    	    // the catch below does not handle it.
				    	    getData.addAll(data.getXmlFaceItemList()) ;
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
			
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getFaceInPhoto(mConnectSession, listener,path, controller);
        	}
		}
		return getData;
    }

    /**
     * Returns a new list holding the camera brand strings from the reply. The list stays empty
     * when the gate or a non-1 result stops it from being filled.
     */
    @Override
    public ArrayList<String> getCameraBrand(QtsHttpCancelController cancel) throws Exception {
    	final ArrayList<String> getData = new ArrayList<String>();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				QTSHttpQphotoAPIResult  data = (QTSHttpQphotoAPIResult)object;
		    				getData.addAll(data.getXmlCameraBrandList());
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getCameraBrand(mConnectSession, listener, controller);
        	}
		}
		return getData;
    }

    /**
     * Copies the folder setting strings from the reply's getXmlFodlerSettingList into a new list,
     * with the same gate and listener handling as getCameraBrand.
     */
    @Override
    public ArrayList<String> getFolderSetting(QtsHttpCancelController cancel) throws Exception {
    	final ArrayList<String> getData =new ArrayList<String>();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				QTSHttpQphotoAPIResult data = (QTSHttpQphotoAPIResult)object;
		    				getData.addAll(data.getXmlFodlerSettingList());
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getFolderSetting(mConnectSession, listener, controller);
        	}
		}
		return getData;
    }

    /**
     * Copies the tag strings from the reply into a new list. As in the other readers, a failed
     * call leaves the returned list empty rather than throwing.
     */
    @Override
    public ArrayList<String> getTagList(QtsHttpCancelController cancel) throws Exception {
    	final ArrayList<String> getData =new ArrayList<String>();
		if(mController != null){
			ResultEventObjectListener listener = new ResultEventObjectListener() {
				@Override
				public void executeFinished(int result, Object object) {
					try {
						if (result == 1) {
		    				QTSHttpQphotoAPIResult data = (QTSHttpQphotoAPIResult) object;
		    				getData.addAll(data.getXmlTagList());
						}else {
				        	throw new QtsHttpException();
			        	}
					} catch (QtsHttpException e) {
						e.printStackTrace();
					}
				}
			};
			QBW_CommandResultController controller = cancel.getCommandResultController();
        	if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFiremwareVersion())) {
        		mController.getTagList(mConnectSession, listener, controller);
        	}
		}
		return getData;
    }
}
