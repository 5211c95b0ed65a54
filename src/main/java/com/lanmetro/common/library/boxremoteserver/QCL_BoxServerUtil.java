/*
 * Detects whether the app runs on a TAS device, reads that device's local server settings from
 * Android system properties through reflection, and turns remote share paths into local file paths
 * and thumbnail file locations on the device. Static state fills lazily: isTASDevice caches
 * detection on its first call, getTASServer rebuilds the cached server that isSameBoxServer
 * compares against, and the local folder getters cache property values with any trailing slash
 * removed. Path conversions apply only when detection passes and the server reports TV-remote
 * mode. Otherwise most of them return the input unchanged. File IDs become numbers through a
 * base-62 decode and a modular multiplication, and those numbers name thumbnail files.
 */
package com.lanmetro.common.library.boxremoteserver;

import android.net.Uri;
import android.os.Build;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;

public class QCL_BoxServerUtil {


    public static String TAS_DEFAULT_PORT = "8080";
    public static String TAS_DEFAULT_SSL_PORT = "443";
    public static String TAS_DEFAULT_MODULENAME = "TAS-X68";
    public static String TAS_DEFAULT_USER = "admin";
    public static String TAS_DEFAULT_PASSWORD = "admin";
    public static String TAS_DEFAULT_PRE_LOCAL_PATH = "/share/CACHEDEV1_DATA";

    public static String TAS_SHARE_PATH = "/share";

    /**
     * Fallback for the TAS_SYSTEMKEY_QTSFOLDER property, read by getTASLocalPath.
     */
    private static String TAS_LOCAL_PATH = "/storage/QTS/";
    private static String TAS_ANDROID_LOCAL_PATH = "/mnt/sdcard/";
    private static String TAS_QSYNC_LOCAL_PATH = "/homes/%s/.Qsync";


    public static String TAS_SYSTEMKEY_USERNAME = "rtk.tas.api.username";
    public static String TAS_SYSTEMKEY_PASSWORD = "rtk.tas.api.password";
    public static String TAS_SYSTEMKEY_PORT = "rtk.tas.web.http.port";
    public static String TAS_SYSTEMKEY_SSL_PORT = "rtk.tas.web.https.port";
    public static String TAS_SYSTEMKEY_MODELNAME = "rtk.tas.api.modelname";
    public static String TAS_SYSTEMKEY_PRODUCT_MODELNAME = "ro.product.model";
    public static String TAS_SYSTEMKEY_CIPHER = "rtk.tas.api.cipher";
    public static String TAS_SYSTEMKEY_QTSFOLDER = "persist.android.qtsfolder";
    public static String TAS_SYSTEMKEY_ANDROIDFOLDER = "persist.android.androidfolder";

    /**
     * Size codes taken by the int-size thumbnail overload; any other value is treated like the 100
     * size.
     */
    public static int TAS_THUMBNAIL_SIZE_800 = 0;
    public static int TAS_THUMBNAIL_SIZE_400 = 1;
    public static int TAS_THUMBNAIL_SIZE_100 = 2;

    public static int BOX_SERVER_TYPE_NAS = 0;
    public static int BOX_SERVER_TYPE_TAS = 1;
    /**
     * Starts as NAS and is switched to TAS only by initTASInfo when detection succeeds.
     */
    public static int boxServerType = BOX_SERVER_TYPE_NAS;



    /**
     * Cached results of getTASLocalPath and getTASAndroidLocalPath; an empty value makes the next
     * call read the system property again.
     */
    private static String strTASLocalPath = "";
    private static String strTASAndroidLocalPath = "";
    /**
     * Prefix for the Qsync path; setTASpreLocalPath replaces it only with values under /share.
     */
    private static String strTASpreLocalPath = TAS_DEFAULT_PRE_LOCAL_PATH;

    /**
     * Set only after initTASInfo finishes without an exception, so a failed detection is retried
     * on the next isTASDevice call.
     */
    private static boolean inited = false;
    private static boolean isTASDevice = false;

    public static String TAS_DOWNLOAD_FOLDER_PATH = "/mnt/media_rw/QTS/Download/";


    /**
     * Last server built by getRemoteDataFromSystem; null until getTASServer runs, and
     * isSameBoxServer returns false while it is null.
     */
    private static QCL_BoxServerInfo qTASServer = null;
    private static boolean alreadyGetTASServer = false;


    public static String QTS_HOSTIP = "127.0.0.1";
    
    public static String TAS_DEVICE = "TAS-";

    public static final String TAS_MDEIAPLAYER_PACKAGE_NAME = "com.android.gallery3d";
    public static final String TAS_MDEIAPLAYER_PACKAGE_ACTIVITY = "com.android.gallery3d.app.MovieActivity";

    private static long[] golden_Prime_Key = new long[]{1L, 41L, 2377L, 147299L, 9132313L, 566201239L, 35104476161L, 2176477521929L, 134941606358731L, 8366379594239857L, 518715534842869223L};
    /**
     * unHash reads only index 6 of this array, as its modular multiplier.
     */
    private static long[] golden_Prime_Value = new long[]{1L, 59L, 1677L, 187507L, 5952585L, 643566407L, 22071637057L, 294289236153L, 88879354792675L, 7275288500431249L, 280042546585394647L};

    private static int[] char62Tranform = new int[]{
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
            65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
            97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122
    };
    /**
     * Inverse of char62Tranform, filled in the static block below: it maps a table entry to its
     * position 0..61, which unbase62 uses as the digit value.
     */
    private static HashMap<Integer, Integer> char62HashMap = new HashMap<>();

    static {

        for (int i = 0; i < char62Tranform.length; i++) {
            char62HashMap.put(char62Tranform[i], i);
        }
    }

    /**
     * Detection runs once and is then cached, unless it threw, in which case inited stays false.
     */
    public static boolean isTASDevice() {
        if (inited == false) {
            initTASInfo();
        }

        return isTASDevice;
    }


    /**
     * Rebuilds the server from system properties on every call and replaces the cached copy that
     * isSameBoxServer uses.
     */
    public static QCL_BoxServerInfo getTASServer(){
        return getRemoteDataFromSystem();
    }

    public static boolean isSameBoxServer(QCL_BoxServerInfo server){
        return isSameBoxServer(server, false);
    }

    /**
     * Matches only on password, username and one port: the SSL port for TV remote, otherwise the
     * plain port. Address and model name are not compared.
     */
    public static boolean isSameBoxServer(QCL_BoxServerInfo server, boolean isTVRemote){


        if(qTASServer == null || server == null ||
                qTASServer.getPassword().equals(server.getPassword()) == false ||
                qTASServer.getUsername().equals(server.getUsername()) == false){
            return false;
        }

        if(isTVRemote){
            if(qTASServer.getSslPort().equals(server.getSslPort()) == false){
                return false;
            }
        }
        else{
            if(qTASServer.getPort().equals(server.getPort()) == false){
                return false;
            }
        }

        return true;
    }

    /**
     * Only an exact match of the QTS_HOST name is swapped for the loopback address; null, empty
     * and other values pass through.
     */
    public static String transferHostNameToIP( String serverAddress ){
        String strReturnServerAddress = serverAddress;
        if( strReturnServerAddress != null && !strReturnServerAddress.isEmpty()){
            if(strReturnServerAddress.equals(QCL_Server.QTS_HOST)){
                strReturnServerAddress = QTS_HOSTIP;
            }
        }
        return strReturnServerAddress;
    }

    /**
     * Reverse of transferHostNameToIP; unlike it, there is no null check, so the argument must be
     * non-null.
     */
    public static String transferIPToHost( String serverAddress ){
        String strReturnServerAddress = serverAddress;
        if(strReturnServerAddress.equals(QTS_HOSTIP)){
            strReturnServerAddress = QCL_Server.QTS_HOST;
        }
        return strReturnServerAddress;
    }

    public static int getBoxServerType(){
        return boxServerType;
    }

    private static void setTASServer(QCL_BoxServerInfo server){
        qTASServer = server;
    }


    private static void initTASInfo(){
        try{
            String strBrand = Build.BRAND;
            String strModel = Build.MODEL;
            // Both checks ignore case: the model must begin with "tas-" and the brand must equal
            // the expected brand string.
            if(strModel != null && !strModel.isEmpty() && strModel.toLowerCase().startsWith("tas-")){
                if(strBrand != null && !strBrand.isEmpty() && strBrand.toLowerCase().equalsIgnoreCase("qnap")){
                    isTASDevice = true;
                    boxServerType = BOX_SERVER_TYPE_TAS;
                }
            }

            inited = true;

        }
        catch (Exception ex){
            DebugLog.log("Exception: " + ex.toString());
        }

    }



    /**
     * Calls the platform's non-public SystemProperties.get by reflection. An empty or null default
     * selects the one-argument get. On any exception the result is "", not defaultValue, so
     * callers may still receive an empty string.
     */
    private static String getSystemProp(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get;
            if (defaultValue == null || defaultValue.length() == 0) {
                get = c.getDeclaredMethod("get", String.class);
                value = (String) (get.invoke(c, key));
            } else {
                get = c.getDeclaredMethod("get", String.class, String.class);
                value = (String) (get.invoke(c, key, defaultValue));

            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    public static String getQsyncLocalPath(){
        // Example: with the default prefix and username u, this yields
        // /share/CACHEDEV1_DATA/homes/u/.Qsync.
        return strTASpreLocalPath + String.format( TAS_QSYNC_LOCAL_PATH, getSystemProp(TAS_SYSTEMKEY_USERNAME, TAS_DEFAULT_USER) );
    }

    public static String getTASpreLocalPath(){
        return strTASpreLocalPath;
    }

    public static void setTASpreLocalPath(String preLocalPath){
        if(preLocalPath != null && preLocalPath.startsWith(TAS_SHARE_PATH) == true){
            strTASpreLocalPath = preLocalPath;
        }
    }


    /**
     * Model name falls back from the TAS property to the product model property and then to
     * Build.MODEL. The cache is cleared first, so it stays null if building the server throws.
     */
    private static QCL_BoxServerInfo getRemoteDataFromSystem(){
        setTASServer(null);
        String modelname = getSystemProp(TAS_SYSTEMKEY_MODELNAME, "");
        if(modelname == null || modelname.isEmpty()){
            modelname = getSystemProp(TAS_SYSTEMKEY_PRODUCT_MODELNAME, "");
        }

        if(modelname == null || modelname.isEmpty()){
            modelname = Build.MODEL;
        }


        String port = getSystemProp(TAS_SYSTEMKEY_PORT, TAS_DEFAULT_PORT);
        String sslPort = getSystemProp(TAS_SYSTEMKEY_SSL_PORT, TAS_DEFAULT_SSL_PORT);
        QCL_BoxServerInfo server = new QCL_BoxServerInfo(getSystemProp(TAS_SYSTEMKEY_USERNAME, TAS_DEFAULT_USER),
                getPasswordFromSystem());
        server.setAddress(QCL_Server.QTS_HOST);
        server.setPort(port);
        server.setModelName(modelname);
        server.setSslPort(sslPort);


        setTASServer(server);
        alreadyGetTASServer = true;

        return server;
    }

    /**
     * When a cipher property is set, its value goes to QCL_TasEncryptionUtil.decrypt. Otherwise
     * the plain password property is read, with a fallback default.
     */
    private static String getPasswordFromSystem(){
        String password;

        String cipher_key = getSystemProp(TAS_SYSTEMKEY_CIPHER, "");
        if(cipher_key == null || cipher_key.isEmpty()){
            //No Cipher
            password = getSystemProp(TAS_SYSTEMKEY_PASSWORD, TAS_DEFAULT_PASSWORD);
        }
        else{
            //has Cipher key
            password = QCL_TasEncryptionUtil.decrypt(cipher_key);
        }

        return password;
    }

    /**
     * Example: a folder property of /storage/QTS/ is cached and returned as /storage/QTS, so
     * callers can append paths that begin with a slash.
     */
    public static String getTASLocalPath(){
        if(strTASLocalPath == null || strTASLocalPath.isEmpty()){
            strTASLocalPath = getSystemProp(TAS_SYSTEMKEY_QTSFOLDER, TAS_LOCAL_PATH);
        }

        if( strTASLocalPath != null && strTASLocalPath.endsWith("/")){
            strTASLocalPath = strTASLocalPath.substring(0, strTASLocalPath.length() -1);
        }

        return strTASLocalPath;
    }

    public static String getTASAndroidLocalPath(){
        if(strTASAndroidLocalPath == null || strTASAndroidLocalPath.isEmpty()){
            strTASAndroidLocalPath = getSystemProp(TAS_SYSTEMKEY_ANDROIDFOLDER, TAS_ANDROID_LOCAL_PATH);
        }

        if( strTASAndroidLocalPath != null && strTASAndroidLocalPath.endsWith("/")){
            strTASAndroidLocalPath = strTASAndroidLocalPath.substring(0, strTASAndroidLocalPath.length() -1);
        }

        return strTASAndroidLocalPath;
    }

    /**
     * Wraps the three-argument path conversion with the file scheme added. When the conditions
     * fail, the original string is parsed as it is.
     */
    public static Uri getTasLocalTransferUri(QCL_Server server, String szOrignPath){
        if(isTASDevice() && server != null && server.isTVRemoteByAuto() &&
                szOrignPath != null && !szOrignPath.isEmpty()){
            return Uri.parse(getTasLocalTransferPath(server, szOrignPath));
        }

        return Uri.parse(szOrignPath);
    }

    /**
     * A non-empty HD path takes priority and goes through the share-stripping conversion; the
     * original path is only prefixed with the local folder.
     */
    public static String getTasLocalTransferPath(QCL_Server server, String orignPath, String strHDPath, boolean isLocalTransfer ){

        if( strHDPath != null && !strHDPath.isEmpty() ){
            return getTasLocalRealTransferPath(server, strHDPath, isLocalTransfer);
        }
        else if(orignPath != null && !orignPath.isEmpty()) {
            return getTasLocalTransferPath(server, orignPath, isLocalTransfer);
        }

        return "";
    }

    public static String getTasLocalTransferPath(QCL_Server server, String szOrignPath){
        //For path replace
        return getTasLocalTransferPath(server, szOrignPath, true);
    }

    public static String getTasLocalTransferPath(QCL_Server server, String szOrignPath, boolean isFileScheme){
        String szFileScheme = "";

        if(isFileScheme) {
            szFileScheme = "file://";
        }
        if(isTASDevice() && server != null && server.isTVRemoteByAuto() &&
                szOrignPath != null && !szOrignPath.isEmpty()){

            if(szOrignPath != null && !szOrignPath.startsWith("/")){
                szOrignPath = "/" + szOrignPath;
            }
            return szFileScheme + getTASLocalPath() + szOrignPath;
        }
        return szOrignPath;
    }

    /**
     * Only paths under /share are rewritten; any other path comes back exactly as given, without
     * the added leading slash.
     */
    private static String getRealTransferLocalPath(String szOrignPath){
        if(szOrignPath == null || szOrignPath.isEmpty()){
            return szOrignPath;
        }

        String szPath = szOrignPath;
        if(szPath != null && !szPath.startsWith("/")){
            szPath = "/" + szPath;
        }

        if(szPath.startsWith(TAS_SHARE_PATH)){
            // Drop the share name and the first folder below it
            for(int i = 0; i < 2 ; i++){
                // Each pass cuts at the next slash after position 0. For example,
                // /share/Public/Photos/a.jpg becomes /Public/Photos/a.jpg and then /Photos/a.jpg,
                // which goes to the else branch and gives getTASLocalPath() + /Photos/a.jpg.
                int index = szPath.indexOf("/", 1);
                if(index > 0 && index < szPath.length() ){
                    szPath = szPath.substring( index, szPath.length() );
                }
            }


            if(szPath.startsWith("/androiddata/media/0")){
                // The first "0" in this prefix is the media/0 segment. So
                // /androiddata/media/0/DCIM/a.jpg keeps /DCIM/a.jpg, which is appended to the
                // Android local folder.
                int index = szPath.indexOf("0");
                if(index > 0 && index < szPath.length()){
                    String szOrignPath2 = szPath.substring(index + 1, szPath.length());
                    return getTASAndroidLocalPath() + szOrignPath2;
                }
            }
            else{
                return getTASLocalPath() + szPath;
            }

        }

        return szOrignPath;
    }

    public static String getTasLocalRealTransferPath(QCL_Server server, String szOrignPath, boolean isFileScheme){
        //For path replace
        String szFileScheme = "";

        if(isFileScheme) {
            szFileScheme = "file://";
        }
        if(isTASDevice() && server != null && server.isTVRemoteByAuto() &&
                szOrignPath != null && !szOrignPath.isEmpty()){

            if(szOrignPath != null && !szOrignPath.startsWith("/")){
                szOrignPath = "/" + szOrignPath;
            }

            //For rename to local Transfer
            return szFileScheme + getRealTransferLocalPath(szOrignPath);
        }
        return szOrignPath;


    }

    public static String getTasThumbnailLocalTransferPath(QCL_Server server, String szOrignPath){
        return getTasThumbnailLocalTransferPath(server, szOrignPath, false);
    }

    /**
     * Converts the path to its local form, then tries the .@__thumb folder beside the file with
     * the name suffixed s800, then default, then s100. The first that exists on disk is returned.
     * Example: /Photos/a.jpg first tries /Photos/.@__thumb/a.jpgs800. If none exists, the result
     * is the plain local file when isReplace is set, else "".
     */
    public static String getTasThumbnailLocalTransferPath(QCL_Server server, String szOrignPath, boolean isReplace){
        if(isTASDevice() && server != null && server.isTVRemoteByAuto() &&
                szOrignPath != null && !szOrignPath.isEmpty()){

            //For path replace

            String prefixAddr = "/";

            if(szOrignPath != null && !szOrignPath.startsWith("/")){
                szOrignPath = "/" + szOrignPath;
            }

            //For rename to local Transfer
            String szOrignPath2 = getRealTransferLocalPath(szOrignPath);

            int index = szOrignPath2.lastIndexOf("/");

            String prefixPath = szOrignPath2.substring(0, index);
            String suffixPath = szOrignPath2.substring(index + 1);

            String suffixPath3 = suffixPath + "s800";

            String szThumbnailPath = "file://" + prefixPath + "/.@__thumb" + prefixAddr + suffixPath3;

            File file = new File(szThumbnailPath.substring("file://".length()));

            if(file.exists()){
                return szThumbnailPath;
            }

            String suffixPath2 = suffixPath + "default";

            // Each later candidate replaces the previous one.
            szThumbnailPath = "file://" + prefixPath + "/.@__thumb" + prefixAddr + suffixPath2;

            file = new File(szThumbnailPath.substring("file://".length()));

            if(file.exists()){
                return szThumbnailPath;
            }

            suffixPath2 = suffixPath + "s100";

            szThumbnailPath = "file://" + prefixPath + "/.@__thumb" + prefixAddr + suffixPath2;

            file = new File(szThumbnailPath.substring("file://".length()));

            if(file.exists()){
                return szThumbnailPath;
            }

            //For no suffix in TAS
            if(isReplace){
                return "file://" + prefixPath + "/" + suffixPath;
            }

            return "";
        }
        return szOrignPath;
    }

    public static String getTasThumbnailLocalTransferPath(QCL_Server server, String szOrignPath, int size){
        if(isTASDevice() && server != null && server.isTVRemoteServer() &&
                szOrignPath != null && !szOrignPath.isEmpty()){



            String prefixAddr = ".@__thumb/";

            if(szOrignPath != null && !szOrignPath.startsWith("/")){
                szOrignPath = "/" + szOrignPath;
            }

            int index = szOrignPath.lastIndexOf("/");
            String filePrefixPath = szOrignPath.substring(0, index + 1);
            String fileSuffixPath = szOrignPath.substring(index + 1);

            String szThumbnailPath = "file://" + filePrefixPath + prefixAddr;

            String suffixPath = "";

            if(size == TAS_THUMBNAIL_SIZE_800){
                suffixPath = "s800";

            }
            else if(size == TAS_THUMBNAIL_SIZE_400){
                suffixPath = "default";
            }
            else{
                suffixPath = "s100";
            }
            fileSuffixPath = suffixPath + fileSuffixPath;


            szThumbnailPath += fileSuffixPath;

            return szThumbnailPath;
        }
        return "";
    }

    public static String getTasThumbnailLocalTransferPath(QCL_Server server, String orignPath, String realPath, String filename, int size) {
        if( realPath != null && !realPath.isEmpty()){

            // realPath is mapped from its share form, while orignPath is only prefixed with the
            // local folder (no scheme). In both cases filename is appended before the thumbnail
            // name is built.
            return getTasThumbnailLocalTransferPath(server, getRealTransferLocalPath(realPath) + filename, size);
        }
        else if(orignPath != null && !orignPath.isEmpty()){
            return getTasThumbnailLocalTransferPath(server, getTasLocalTransferPath(server, orignPath, false) + filename, size);
        }
        else{
            return "";
        }
    }

    public static String getTasThumbnailLocalTransferPathByFileID(QCL_Server server, String fileID, int size, int suffixType) {
        String szThumbnailPath = "";


        if(isTASDevice() && server != null && server.isTVRemoteServer() &&
                fileID != null && !fileID.isEmpty()) {
            // The decoded id names the file in decimal; its hex form picks the sub folder.
            long id = unHash(fileID);
            String thumbID = Long.toHexString(id);
            DebugLog.log("hex String : " + thumbID);


            String tmpFileName = String.valueOf(id);
            String rootFolder = "file:///share/CACHEDEV1_DATA/.system/thumbnail/";
            String prefixFolder = String.valueOf(size);
            // Last two hex digits of the id select the sub folder
            String checkFolder = thumbID.length() < 2 ? "0" + thumbID : thumbID.substring(thumbID.length() - 2, thumbID.length());

            if(suffixType == 0){
                tmpFileName = tmpFileName + ".jpg";
            }
            else if(suffixType == 1){
                tmpFileName = tmpFileName + "-1.jpg";
            }
            else{
                tmpFileName = tmpFileName + "-2.jpg";
            }

            // prefixFolder and checkFolder are joined without a slash. Example: size 1, id 300
            // (hex 12c), suffixType 0 gives .../thumbnail/12c/300.jpg. With id 10 (hex a) the
            // folder part is 10a.
            szThumbnailPath = rootFolder + prefixFolder + checkFolder + "/" + tmpFileName;

        }

        DebugLog.log("Thumbpath by ID :" + fileID + " | Path:" + szThumbnailPath);
        return szThumbnailPath;
    }

    /**
     * Decodes the string as base 62, multiplies by the fixed constant and reduces modulo 62 raised
     * to the string length. For a two-character hash, the modulus is 3844.
     */
    public static long unHash(String strHash){

        long POW_OVERFLOW = (long)Math.pow((long)62, (long)strHash.length());
        long prime_inverse =  golden_Prime_Value[6];
        long unbase62_value = unbase62(strHash);

        BigInteger bgAn = BigInteger.valueOf( unbase62_value );
        BigInteger bgAnI = BigInteger.valueOf( prime_inverse );
        BigInteger bgOverflow = BigInteger.valueOf( POW_OVERFLOW );

        // BigInteger keeps the product from overflowing long before the modulo is applied.
        bgAn = bgAn.multiply(bgAnI).mod(bgOverflow);

        return bgAn.longValue();
    }

    /**
     * Reversing the string makes index i the weight of 62^i. Example: digit values 1 then 2 give
     * 1*62 + 2 = 64. A character missing from the table makes the map return null, and unboxing it
     * throws NullPointerException.
     */
    public static long unbase62(String strHash){
        String strReverseHash = new StringBuilder( strHash ).reverse().toString();
        long result = 0L;

        for(int i = 0; i < strReverseHash.length(); i++){
            result += (long)char62HashMap.get((int)strReverseHash.charAt(i)) * (long)Math.pow(62, i);
        }


        return result;
    }

    /**
     * Everything up to and including media_rw is replaced with /storage. Example:
     * /mnt/media_rw/QTS/Download/ becomes /storage/QTS/Download/.
     */
    public static String getTASstoragePath(String path){
        if(path.contains("/mnt/media_rw") == true){
            int index = path.indexOf("media_rw") + "media_rw".length();
            return "/storage" + path.substring( index, path.length());
        }
        return path;
    }
}
