/*
 * Static debug logging helpers that send each message to logcat when DEBUG is set and to an SLF4J
 * logger when DEBUGLOGFile is set. log and logE build a caller location from a fixed stack frame
 * before writing, and every wrapper ends in one of them. setEnable(Context, boolean) should run
 * first: it sets fileDir to the app files directory and creates the logger when file logging is
 * on. The key-value helpers getFileValue and writeToFile treat a key as a file name under fileDir
 * and return null or false unless DEBUG is set. The class also holds helpers for StrictMode,
 * dumping logcat to a cache file and reading a debug-mode preference.
 */
package com.lanmetro.debugtools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugLog {
    /**
     * Gates logcat output in log(String) and log(Throwable), StrictMode setup and the key-value
     * file helpers; it changes only through setEnable.
     */
    private static boolean DEBUG = false;
    /**
     * Gates the SLF4J sink. When it is false, setEnable creates no logger and log() skips the file
     * branch.
     */
    private static boolean DEBUGLOGFile = false;
    /**
     * Created in setEnable(Context, boolean). Every file-output path checks it for null before
     * use.
     */
    private static Logger logger;

    /**
     * Directory that getFileValue, writeToFile and deleteFile use to resolve keys as file names.
     */
    private static String fileDir = "";

    public final static String PREFIX_DBG = "[DBG]";
    public static final String PREFERENCE_DIAGNOSTIC_LOG_ENABLE_INTERNAL_DEBUG_MODE = "diagnostic_log_enable_internal_debug_mode";
    public static final String PREFERENCES_NAME = "qbu_preferences";

    /**
     * Set the APP DEBUG Flag
     * @param enable true: enable DEBUG; false: disable DEBUG
     */
    public static void setEnable(boolean enable){
        DebugLog.DEBUG = enable;
    }

    /**
     * Set the APP DEBUG Flag
     * @param context
     * @param enable true: enable DEBUG; false: disable DEBUG
     */
    public static void setEnable(Context context, boolean enable){
        setEnable(enable);
        // A null context leaves fileDir as it was, so the flag can change without moving the
        // key-value files.
        if (context != null) {
            fileDir = context.getFilesDir().getAbsolutePath();
        }
        if (DEBUGLOGFile)
        {
            // The logger is created only when file logging is on; otherwise logger keeps its
            // earlier value.
            logger = LoggerFactory.getLogger(DebugLog.class);
        }

    }

    /**
     * Get the DEBUG Flag
     * @return DEBUG value
     */
    public static boolean getEnable(){
        return DEBUG;
    }

    public static void logLoginTimeInfo(String message) {
        String str = "[QNAPLOG] [LOGINLOG] " + message;
        log(str);
    }

    /**
     * Print the debug log information
     *
     * @param tag the tag of the log, usually is the time tag.
     * @param msg the message that you would like to log
     */
    public static void logTimeInfo(final String tag, final String msg) {
        // The message goes before the tag with no separator, so msg "load" and tag "#1" give the
        // prefix followed by "load#1".
        final String str = "[QNAPLOG] " + msg + tag;
        log(str);
    }

    public static void logTimeStart(final String tag, final String msg) {
        final String str = "[QNAPLOG] " + msg + tag + " start";
        log(str);
    }

    public static void logTimeEnd(final String tag, final String msg) {
        final String str = "[QNAPLOG] " + msg + tag + " end";
        log(str);
    }

    public static void logLoginTimeStart(final String tag) {
        final String str = "[QNAPLOG] [LOGINLOG] " + tag + " start";

        log(str);
    }

    public static void logLoginTimeEnd(final String tag) {
        // Delegates with an empty message, which the two-argument form treats as no message.
        logLoginTimeEnd(tag,"");
    }

    public static void logLoginTimeEnd(final String tag, final String message) {
        String str = "[QNAPLOG] [LOGINLOG] " + tag + " end";

        // TextUtils.isEmpty is true for both null and "", so only real text adds the " : " suffix.
        if (!TextUtils.isEmpty(message)){
            str += " : " + message;
        }

        log(str);
    }

    public static void log(String prefix, String message) {
        // Prefix and message are joined with no separator; all flag checks happen in log(String).
        String str = prefix + message;
        log(str);
    }
    public static void log(String message) {

        // Returning early when both sinks are off skips the costly stack-trace walk below.
        if (!(DEBUG || DEBUGLOGFile)) return;

        try {
            long threadID = Thread.currentThread().getId();
            // A fixed frame index is used, so the reported class, method and line depend on how
            // many frames lie between this method and the code being located. Calling through a
            // wrapper such as log(prefix, message) adds one frame.
            String className = Thread.currentThread().getStackTrace()[3].getClassName();
            // lastIndexOf gives -1 when there is no dot, so the +1 keeps the whole name. For
            // example, "com.a.B" becomes "B".
            String simpleClassName = className.substring(className.lastIndexOf(".") + 1);
            String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();

            if (DEBUG) {
                // The tag carries the thread id and caller location. The message repeats the
                // location in stack-trace form and puts the text in brackets on a new line.
                Log.d(PREFIX_DBG + "thread: " + threadID + " - " + simpleClassName + "." + methodName + "():" + lineNumber + "", "at " + className + "." + methodName + "(" +  simpleClassName  + ".java:" + lineNumber + ")" + "\n[ " + message + " ]");
            }

            if (DEBUGLOGFile) {
                if (logger != null)
                {
                    String currentDate = getCurrentDate();
                    // Each call writes two debug entries with the same timestamp: the location
                    // title, then the message body.
                    String itemTitle = "[" + currentDate + "] thread: " + threadID + " - " + simpleClassName + "." + methodName + "():" + lineNumber + " " + "at " + className + "." + methodName + "(" +  simpleClassName  + ".java:" + lineNumber + ")";
                    String itemDesc = "[" + currentDate + "]" + " [ " + message + " ]";
                    logger.debug(PREFIX_DBG + itemTitle);
                    logger.debug(PREFIX_DBG + itemDesc);
                }
            }
        } catch (Exception e) {
            // Failures while building the entry, such as a stack that is too short, go to
            // log(Throwable), which never calls back into log(String).
            log(e);
        }

    }

    public static void logE(String prefix, String message) {
        String str = prefix + message;
        logE(str);
    }

    /**
     * Unlike log(String), the logcat output here does not depend on DEBUG, so errors reach Log.e
     * whatever the flags are. Only the file copy depends on DEBUGLOGFile.
     */
    public static void logE(String message) {
        try {

            long threadID = Thread.currentThread().getId();

            String className = Thread.currentThread().getStackTrace()[3].getClassName();
            String simpleClassName = className.substring(className.lastIndexOf(".") + 1);
            String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
            int lineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();

            Log.e(PREFIX_DBG + simpleClassName + "." + methodName + "():" + lineNumber + "", "at " + className + "." + methodName + "(" +  simpleClassName  + ".java:" + lineNumber + ")" + "\n[ " + message + " ]");

            if (DEBUGLOGFile) {
                if (logger != null) {
                    String currentDate = getCurrentDate();
                    String itemTitle = "[" + currentDate + "] thread: " + threadID + " - " + simpleClassName + "." + methodName + "():" + lineNumber + " " + "at " + className + "." + methodName + "(" +  simpleClassName  + ".java:" + lineNumber + ")";
                    String itemDesc = "[" + currentDate + "]" + " [ " + message + " ]";
                    // These file entries leave out PREFIX_DBG, unlike the ones written by
                    // log(String).
                    logger.debug(itemTitle);
                    logger.debug(itemDesc);
                }
            }
			
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Check App if using the main thread to do the heavy tasks
     */
    public static void strictMode(){
        // Only in debug mode. The thread policy, which applies to the calling thread, logs disk
        // and network access. The VM policy logs a leaked SQLite object and then ends the process.
        if(DEBUG){
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
    }

    /**
     * In debug mode the stack trace goes to stderr. When the file logger exists, it writes a begin
     * marker, the throwable's toString, one line per frame and an end marker, all with one
     * timestamp.
     */
    public static void log(Throwable th) {
        if (th == null) return;

        if (DEBUG) {
            th.printStackTrace();
        }

        if (DEBUGLOGFile && (logger != null)) {
            String currentDate = getCurrentDate();
            long threadID = Thread.currentThread().getId();
            String title = "[" + currentDate + "] thread: " + threadID;

            logger.debug("[" + currentDate + "]" + " -----stack trace begin: " + title);
            String item = th.toString();
            logger.debug("[" + currentDate + "]" + " " + item);
            StackTraceElement[] ste = th.getStackTrace();
            if (ste != null) {
                for (StackTraceElement element : ste) {
                    logger.debug("[" + currentDate + "]" + " at " + element + "");
                }
            }
            logger.debug("[" + currentDate + "]" + " -----stack trace end: " + title);
        }
    }

    private static String getCurrentDate() {
        // hh is the 12-hour clock with no AM/PM marker, and a single S prints milliseconds
        // unpadded. For example, 14:05:07.042 formats as 02.05.07.42.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss.S");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Get the value of the key in the File
     * @param strKey
     * @return value
     */
    public static String getFileValue(String strKey){

        // Outside debug mode this returns null, the same as for a missing file.
        if(!DEBUG){
            return  null;
        }

        try{
            StringBuffer buffer = new StringBuffer();// define a StringBuffer to store the string
            // fileDir is the app files directory once setEnable(Context, boolean) has been called.
            File file = new File(fileDir, strKey);

            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);// create  inputStreamReader instance

                BufferedReader br = new BufferedReader(isr);// create BufferedReader instance
                String readLine = "";
                // Every line gets a trailing newline, so a file holding "a" and "b" returns
                // "a\nb\n", and an existing empty file returns an empty string.
                while ((readLine = br.readLine()) != null) {//read the line until the end ,return null

                    buffer.append(readLine).append("\n");// append the value to the StringBuffer

                }
                br.close();// close the buffer reader
                return buffer.toString();
            }
        } catch(IOException e){
            // read failures are treated as no value
        }
        return  null;
    }


    /**
     * Set the value for key into the File
     * @param strKey
     * @param value
     * @return true if successful , false if failed

     */
    public static boolean appendFileValue(String strKey, String value){

        // MODE_APPEND here and MODE_PRIVATE in setFileValue only choose between append and
        // overwrite inside writeToFile; they are not passed to the platform.
        return writeToFile(strKey, value, Context.MODE_APPEND);
    }

    /**
     * Set the value for key into the File
     * @param strKey
     * @param value
     * @return true if successful , false if failed
     */
    public static boolean setFileValue(String strKey, String value){

        return writeToFile(strKey, value, Context.MODE_PRIVATE);
    }



    public static void dumpLog(Context context) {
        // The external cache may be unavailable and give null, so the internal cache is used
        // instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String logname = "logcat_" + DateFormat.format("yyyy_MM_dd_hh_mm_ss", System.currentTimeMillis()) + ".txt";
        File logFile = new File(dir, logname);
        // The dialog shows the target path before the dump runs. The logcat read and the file
        // write below then run on the calling thread.
        new AlertDialog.Builder(context).setMessage("the log file is " + logFile.getAbsolutePath())
                .setPositiveButton("ok", null)
                .show();
        try {
            // logcat -d prints the current log buffer and exits, so the read loop ends when the
            // stream reaches its end.
            Process proc = Runtime.getRuntime().exec("logcat -d");
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuilder s = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                s.append(line + "\n");
            }
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logFile));
            writer.write(s.toString());
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean writeToFile(String strKey, String value, int mode){

        // Outside debug mode, or with any mode other than the two accepted ones, this returns
        // false without touching the file.
        if(!DEBUG){
            return  false;
        }

        if (Context.MODE_APPEND != mode
                && Context.MODE_PRIVATE != mode){
            return false;
        }

        try{

            File file = new File(fileDir,strKey);

            if(file.exists() == false){
                file.createNewFile();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss.S");
            String currentDate = sdf.format(new Date(System.currentTimeMillis()));

            // Each write is one timestamped line, so value "x" becomes "[<time>] x" followed by a
            // line separator.
            String item = "[" + currentDate + "] " + value;

            // With MODE_PRIVATE the file is overwritten and then holds only this one line.
            boolean append = ((Context.MODE_APPEND == mode));
            FileWriter filerWriter = new FileWriter(file, append);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(item);
            bufWriter.newLine();
            bufWriter.flush();
            bufWriter.close();

            return true;
        }
        catch(IOException e){
            return  false;
        }

    }

    /**
     * Clean UP the File
     * @param strKey
     */
    public static void deleteFile(String strKey){

        // This runs whatever the DEBUG flag is, unlike the read and write helpers.
        File file = new File(fileDir,strKey);
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * Use the Default Value or not
     * @param context
     * @param defValue
     * @return true if the internal debug mode preference exists, otherwise defValue
     */
    public static boolean isEnableDebugMode(Context context, boolean defValue){
        // Only the presence of the key counts: a stored false still returns true.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref.contains(PREFERENCE_DIAGNOSTIC_LOG_ENABLE_INTERNAL_DEBUG_MODE)){
            return true;
        }else{
            return defValue;
        }
    }

}
