package com.zendavel.qdk.qtshttpapi.musicstation;
import com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.common.library.parser.QCL_SaxXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class ResultController {
	private int timeout = -1;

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
}
