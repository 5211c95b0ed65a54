/*
 * Static helpers used across the login screens: text and path tweaks, formatting of durations,
 * epoch-second timestamps and byte counts, screen-metric lookups, one-time setup of the shared
 * image loader, and opening a GET connection to a server from a session. Most methods are
 * stateless. The exceptions are currentFolderPath and FOLDERVIEW_CURRENT_PATH, which are public
 * mutable statics shared by every caller in the process. initImageLoader configures the loader
 * singleton on its first successful call only; later calls leave the existing configuration in
 * place.
 */
package com.zendavel.mobile.qnotes3.login.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.LocalUriThumbnailDecoder;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EasySSLSocketFactory;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utils {
	public static final int VIDEO_HD_VALUE = 720;

	/**
	 * Replaces every "+" with "%20", so "a+b+c" becomes "a%20b%20c". A null argument throws
	 * NullPointerException at contains().
	 */
	public static String replaceBlank(String filePath) {
		if (filePath.contains("+")){
			return filePath.replace("+", "%20");
		}
		return filePath;
	}

	/**
	 * Formats seconds as MM:SS, or HH:MM:SS when there is at least one full hour. For example,
	 * 3725 gives hour 1, leaving 125, which is min 2 and sec 5, so the result is "01:02:05". 125
	 * gives "02:05", and negative input is clamped to 0, giving "00:00".
	 */
	public static String convertDuration(int duration) {
		long dur = duration;
		if (dur < 0) {
			dur = 0;
		}
		long hour = 0;
		if (dur >= 3600) {
			hour = dur / 3600;
		}
		// Removing the whole hours first keeps min in 0..59, so minutes never overflow their
		// two-digit field.
		dur -= (hour * 3600);

		long min = dur / 60;
		if (min < 0) {
			min = 0;
		}
		if (hour < 0) {
			hour = 0;
		}
		long sec = dur - (min * 60);
		if (sec < 0) {
			sec = 0;
		}

		String timeFormat = "00:00:00";
		if (sec < 10) {
			timeFormat = "0" + String.valueOf(sec);
		} else {
			timeFormat = String.valueOf(sec);
		}
		if (min < 10) {
			timeFormat = "0" + String.valueOf(min) + ":" + timeFormat;
		} else {
			timeFormat = String.valueOf(min) + ":" + timeFormat;
		}
		// The hour field appears only when nonzero, and it grows past two digits for 100 hours or
		// more.
		if (hour > 0) {
			timeFormat = (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":" + timeFormat;
		}

		return timeFormat;
	}

	/**
	 * Builds the loader's HTTP client: 30-second connect and read timeouts, 32 KB socket buffers,
	 * no automatic redirects, a thread-safe connection manager, five loader threads, FIFO order
	 * and an unlimited disk cache in the app cache directory.
	 */
	public static void initImageLoader(Context context, QCL_Server qnapServer) {
		try {
			// The guard makes setup happen once per process. A configuration built later with a
			// different server port is ignored while the loader stays initialised.
			if (!ImageLoader.getInstance().isInited()) {
				File cacheDir = StorageUtils.getCacheDirectory(context);
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setStaleCheckingEnabled(params, false);
				HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(params, 30 * 1000);
				HttpConnectionParams.setSocketBufferSize(params, 32 * 1024);
				HttpClientParams.setRedirecting(params, false);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// With no server, the default ports are 8080 for http and 443 for https. Otherwise
				// both schemes use the server's single port.
				if( qnapServer == null ) {
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));
					schemeRegistry.register(new Scheme("https", new QCL_EasySSLSocketFactory(), 443));
				}else {
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), qnapServer.getPortInt()));
					schemeRegistry.register(new Scheme("https", new QCL_EasySSLSocketFactory(), qnapServer.getPortInt()));
				}
				ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
				ImageLoaderConfiguration config = new ImageLoaderConfiguration
						.Builder(context)
						.memoryCacheExtraOptions(100, 100)
						.threadPoolSize(5)
						.threadPriority(Thread.MAX_PRIORITY)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
						.memoryCache(new WeakMemoryCache())
						.discCache(new UnlimitedDiscCache(cacheDir))
						.imageDownloader(new HttpClientImageDownloader(context, new DefaultHttpClient(manager, params)))
						.imageDecoder(new LocalUriThumbnailDecoder(false, context))
						.tasksProcessingOrder(QueueProcessingType.FIFO)
						.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
						.build();
				ImageLoader.getInstance().init(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strips the text from the last dot only when that dot is neither the first nor the last
	 * character. "a.b.mp4" becomes "a.b", while ".bashrc" and "file." are returned unchanged.
	 */
	public static String removeExtention(String fileName){
		int indexDotPosition =fileName.lastIndexOf('.');
		if (indexDotPosition > 0 && indexDotPosition < fileName.length() - 1) {
			return fileName.substring(0, indexDotPosition);
		} else {
			return fileName;
		}
		
	}
	
	/**
	 * Shared across the app. The setter below stores the caller's list itself, so later changes to
	 * that list show up here.
	 */
	public static LinkedList<String> currentFolderPath = new LinkedList<String>();
	public static String FOLDERVIEW_CURRENT_PATH = "";
	
	public static void setCurrentFolderPath(LinkedList<String> path){
		currentFolderPath=path;
	}
	
	public static LinkedList<String> getCurrentFolderPath( ){
		return currentFolderPath;
	}

	@SuppressLint("SimpleDateFormat")
	public static String convertTimeToDate(long duration){
		Date classTime = new java.util.Date(duration * 1000L); // *1000 is to convert seconds to milliseconds
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd", Locale.ENGLISH);
		return sdf.format(classTime).toString();
	}

	public static String convertTimeOfYearAndMonth(long duration){
		Date classTime = new java.util.Date(duration * 1000L); // *1000 is to convert seconds to milliseconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		return sdf.format(classTime).toString();
	}

	/**
	 * Formats epoch seconds as a 24-hour "HH:mm" string in the device's default time zone, the
	 * same zone used by the two date formatters above.
	 */
	public static String convertTimeOfDay(long duration){
		Date classTime = new java.util.Date(duration * 1000L); // *1000 is to convert seconds to milliseconds
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		return sdf.format(classTime).toString();
	}
	
	/**
	 * Zero or negative sizes return "0" with no unit. Other sizes are scaled by 1024 per unit and
	 * shown with at most one decimal.
	 */
	public static String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    // floor(log base 1024 of size) picks the unit. For 1536, log10(1536)/log10(1024) ≈ 1.06,
	    // which gives 1, so 1536/1024 = 1.5 and the result is "1.5 KB".
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Treats null, whitespace-only text and the literal text "null" (after trimming) as empty.
	 */
	public static boolean isStringEmpty(String text){
        return text == null || "".equals(text.trim()) || "null".equals(text.trim());
    }
	
	/**
	 * Returns the text after the last dot, so "clip.mp4" gives "mp4". A name with no dot, or a
	 * null name, gives "". A trailing dot also gives "".
	 */
	public static String getVideoExtention(String fileName){
		if( fileName == null ){
			return "";
		}
		
		int dotIndex = fileName.lastIndexOf(".");
		String extention="";
		
		if( dotIndex >= 0 ){
			extention = fileName.substring( dotIndex + 1 );
		}
		return extention;
	}

	
	/**
	 * Returns true only when position equals CommonResource.CURRENT_HIGHLIGHT_SELECT_MENU.
	 */
	public static boolean checkMenuIsSelect(boolean mMenuSelect, int position){
		if(position == CommonResource.CURRENT_HIGHLIGHT_SELECT_MENU){
			return true;
		}
		return false;
	}

	public static int getActionBarHeight(Context ctx) {
		return 0;
	}

	public static int getStatusBarHeight(Context ctx) {
		// Calculate StatusBar height
		int statusBarHeight = 0;
		// Looks up the platform's status_bar_height dimension by name. The method returns 0 when
		// the resource id is not found.
		int resourceId = ctx.getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	/**
	 * Converts density-independent pixels using the current display metrics. For example, 10 dp at
	 * density 2.0 gives 20.0f.
	 */
	public static float dipToPx(int i, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return(float)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, metrics);
	}
	
	/**
	 * Swaps the first matching extension, in the order .mp4, .mkv, .avi, for ".JPG". The match is
	 * case-sensitive, and every occurrence of that substring is replaced, so "a.mp4" becomes
	 * "a.JPG".
	 */
	public static String changeVideoFileName(String name){
		
		String ext[] = {".mp4",".mkv",".avi"};
		String JPG = ".JPG";
		
		String tempFullFilename = "";
		tempFullFilename = name;
		for( int i=0; i<ext.length; i++ ){
			if( name.contains(ext[i])){
				tempFullFilename = tempFullFilename.replace(ext[i], JPG);
				break;
			}
		}
		return tempFullFilename;
	}

	/**
	 * Opens a GET connection with input only and caching off. It calls connect() before returning,
	 * so connection failures throw IOException here rather than at first read.
	 */
	public static HttpURLConnection getAndGetConnection(String serverPath, QCL_Session session) throws IOException {

		DebugLog.log("[QNAP]---getAndGetConnection url: " + serverPath);

		HttpURLConnection connection = null;
		if(session.getSSL().equals("http://")){
			URL url = new URL(serverPath);
			connection = (HttpURLConnection) url.openConnection();		
		}else{
			DebugLog.log("[QNAP]---getAndGetConnection ssl" );
			URL url = new URL(serverPath);
			connection = (HttpsURLConnection) url.openConnection();	
			// Applies per-server TLS settings using the server's unique id and its
			// certificate-pass flag.
			QCL_QNAPCommonResource.setConnectionInfo((HttpsURLConnection) connection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);			
		}

		connection.setDoInput(true);
		connection.setDoOutput(false);		
		connection.setUseCaches(false);

		connection.setRequestMethod("GET");
		// Login methods 5 and 6 get 120-second connect and read timeouts. All other methods get 60
		// seconds.
		if(session.getLoginMethod() == 5 || session.getLoginMethod() == 6){
			connection.setReadTimeout(120 * 1000);
			connection.setConnectTimeout(120 * 1000);			
		}else{
			connection.setReadTimeout(60 * 1000);
			connection.setConnectTimeout(60 * 1000);			
		}
		connection.connect();
		
		return connection;
	}
	
	public static String getDownloadFolder(Context context) {
		// Builds a path under the external storage root, ending in a slash. The directory is not
		// created here.
		String storagePath = Environment.getExternalStorageDirectory().getAbsoluteFile()+ "/SplashActivity/localfolder/";
		DebugLog.log("[QNAP]---Only Path: " + storagePath);
		
		return storagePath ;
	}
}
