package com.zendavel.qdk.qtshttpapi.musicstation;

import android.graphics.Bitmap;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_DocXMLParser;
import com.lanmetro.debugtools.DebugLog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultController
{
	/**
	 * Instance default timeout used by overloads that take none; -1 is passed through unchanged.
	 */
	private int timeout=-1;
	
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
	
}
