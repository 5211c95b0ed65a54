package com.zendavel.qdk.qtshttpapi.musicstation;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersListRenders;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultController {
    /**
     * -1 is the default timeout passed to every overload that takes none. setDmcPlaybackList maps
     * any negative value to 60000 ms.
     */
    private int timeout = -1;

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
}
