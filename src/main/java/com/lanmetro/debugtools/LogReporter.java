/*
 * Records this app's own logcat output into daily files in the external "Log" directory, and
 * packages or deletes those files. A stored preference flag drives recording: setLogReorter saves
 * the flag and starts or stops the shared instance, and isLogReorterEnabled applies the stored
 * value again. StartRecord launches a WriteLogThread that runs logcat for this process id and
 * appends kept lines to the current file. The thread switches files when the date changes, the
 * size passes MAX_LOG_FILE_SIZE or the file is removed. StopRecord and the thread's interrupt set
 * the shared bCanceledThread flag, which ends both loops in run.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogReporter {

    /** The preference file name. */
    public static final String PREFERENCE_LOGREPORT_NAME = "QBU_LOGREPORT_PROPERTY";
    /** The preference for the LOG recorder enable flag. */
    public static final String PREFERENCE_LOGREPORT_KEY = "bEnableLogReport";

    /** The preference for showing the LOG recorder interface. */
    public static final String PREFERENCE_LOGREPORT_SHOW = "logreport_show";

    private static final String processId = Integer.toString(android.os.Process.myPid());

    private static LogReporter mSingleInstance = null;

    /**
     * Path of the file being written. The writer thread sets it on every pass and whenever it
     * switches files.
     */
    private String mLogFile = "";
    private Thread mThread = null;
    /**
     * Shared stop flag. StopRecord and interrupt set it, StartRecord clears it before starting a
     * new thread, and both loops in run check it.
     */
    private boolean bCanceledThread = false;

    //disk filesize
    private long mFileSize = 0;
    /**
     * Roll-over threshold of 10 × 1024 × 1024 = 10,485,760. It is compared with mFileSize, which
     * getLogFileName sets from a file's length and the writer raises by each line's length plus
     * one.
     */
    private static  long MAX_LOG_FILE_SIZE = (long)10*1024*1024;// 10M bytes

    //device free size
    private static long MIN_DEVICE_FREE_SIZE = (long)50*1024*1024;// 50 MB for android device

    //storage full flag
    private boolean bStorageFull = false;

    /**
     * Set by StartRecord and read by the writer thread for file names and the package name. A null
     * value ends the thread's loop.
     */
    Context mContext = null;
	
	/**
	 * The running logcat process for the current pass; a new one replaces it each time the outer
	 * loop restarts logcat.
	 */
	private Process mProcess = null;
	
    /**
     * Singleton
     * @return the shared instance
     */
    public static synchronized LogReporter sharedInstance() {
        // Because the method is synchronized, the lazy creation happens once even with concurrent
        // callers.
        if (mSingleInstance == null) {
            mSingleInstance = new LogReporter();
            //default value
            mSingleInstance.bStorageFull = false;
        }
        return mSingleInstance;
    }

    /**
     * Get the LOG recorder enable status
     * @param qbuContext
     * @return true if enabled ，否則false
     */
    public static boolean getLogReorterEnabled(Context qbuContext) {
        final SharedPreferences settings = qbuContext
                .getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
        // Only reads the stored flag, which defaults to false when never set. Unlike
        // isLogReorterEnabled, it does not start or stop recording.
        return settings.getBoolean(PREFERENCE_LOGREPORT_KEY, false);
    }

    /**
     * check the LOG recorder enable status
     * @param qbuContext
     * @return 如果返回值爲true，則開啓LOG記錄模式；否則關閉LOG記錄模式
     */
    public static boolean isLogReorterEnabled(Context qbuContext) {
        // Delegates with an empty filter, which the writer treats as no filter.
        return isLogReorterEnabled(qbuContext, "");
    }

    public static boolean isLogReorterEnabled(Context qbuContext, String filter) {
        try {
            final SharedPreferences settings = qbuContext.getSharedPreferences(
                    PREFERENCE_LOGREPORT_NAME, 0);
            Boolean bEnable = settings.getBoolean(PREFERENCE_LOGREPORT_KEY, false);
            // Applies the stored flag again: true starts recording, which does nothing if a live
            // thread exists, and false stops it. Any exception gives false.
            if (bEnable) {
                LogReporter.sharedInstance().StartRecord(qbuContext, filter);
            } else {
                LogReporter.sharedInstance().StopRecord();
            }
            return bEnable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 顯示LOG Record界面
     * @param qbuContext
     */
    public static void showLogReportUI(Context qbuContext) {
        SharedPreferences settings = qbuContext
                .getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously. isShowLogReportUI reads the value back.
        editor.putBoolean(PREFERENCE_LOGREPORT_SHOW, true);
        editor.commit();
    }

    /**
     * 關閉前端顯示的LOG Record界面
     * @param qbuContext
     */
    public static void closeLogReportUI(Context qbuContext) {
        // Besides hiding the UI, this clears the stored recording flag and stops recording through
        // setLogReorter.
        SharedPreferences settings = qbuContext
                .getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFERENCE_LOGREPORT_SHOW, false);
        editor.commit();
        //記錄設置爲false
        setLogReorter(qbuContext, false);
    }

    /**
     * 判斷是否允許現在Log Record界面UI
     * @param qbuContext
     * @return true if enabled ,otherwise false
     */
    public static boolean isShowLogReportUI(Context qbuContext) {
        SharedPreferences settings = qbuContext
                .getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
        return settings.getBoolean(PREFERENCE_LOGREPORT_SHOW, false);
    }

    /**
     * Set the LOG recorder enable status
     * @param qbuContext
     * @param switcher
     * @return true if successful
     */
    public static boolean setLogReorter(Context qbuContext, boolean switcher) {
        return setLogReorter(qbuContext, switcher, "");
    }

    /**
     * Set the LOG recorder enable status
     * @param qbuContext
     * @param switcher
     * @return true if successful
     */
    public static boolean setLogReorter(Context qbuContext, boolean switcher, String filter) {

        // A null context returns false before preferences or the recorder are touched.
        if (qbuContext == null) {
            return false;
        }

        try {
            SharedPreferences settings = qbuContext
                    .getSharedPreferences(PREFERENCE_LOGREPORT_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREFERENCE_LOGREPORT_KEY, switcher);
            // The flag is saved before recording starts or stops, so if StartRecord throws, the
            // flag stays stored but the method returns false.
            editor.commit();

            if (switcher) {
                LogReporter.sharedInstance().StartRecord(qbuContext, filter);
            } else {

                LogReporter.sharedInstance().StopRecord();


            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Check if device free size is not enough or not
     * @return true if the free size is below MIN_DEVICE_FREE_SIZE.
     */
    private boolean isOverDeviceFreeSize(){
        File sdcard = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(sdcard.getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Free space is available blocks times block size. For example, 10,000 blocks of 4096
        // bytes gives 40,960,000 bytes, which is under the 52,428,800-byte minimum, so this
        // returns true.
        long availableSpare = blocks * blockSize;
        if (availableSpare < MIN_DEVICE_FREE_SIZE){
            Log.d("LogReporter", "Storage is full, device free size is:"+availableSpare + ", which is < " + MIN_DEVICE_FREE_SIZE);
            return true;
        }
        return false;
    }

    /**
     * 時間格式轉換
     * @param timeInMillis
     * @return the formatted time
     */
    private String transferTimeFormat(long timeInMillis){
        Date date = new Date(timeInMillis);
        // Uses a 24-hour clock with milliseconds, formatted in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
                Locale.getDefault());
        return sdf.format(date);
    }

    private String getLogFileName(Context context){

        // The app's label resource becomes the file-name prefix.
        String appName = context.getString(context.getApplicationInfo().labelRes);
        //-- appname-yyyy-MM-dd[-index].log
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        //next index
        int index = 0;
        // The base name is <Log dir>/<label>-<yyyy-MM-dd>.log. Concatenation turns the File from
        // getExternalFilesDir into its path.
        String logName = context.getExternalFilesDir("Log") + "/" +
                appName +
                "-" + sdf.format(date) + ".log";
        File logFile = new File(logName);
        // Walks through -1, -2 and so on until it finds a name that is missing or not over
        // MAX_LOG_FILE_SIZE. mFileSize is left at the length of the last existing file examined.
        // For example, with an 11 MB base file and a 3 MB "-1" file, it returns the "-1" name with
        // mFileSize at 3 MB.
        while (logFile.exists()){
            mFileSize = logFile.length();
            if ( mFileSize> MAX_LOG_FILE_SIZE )
            {
                //next index
                index++;
                logName = context.getExternalFilesDir("Log") + "/" +
                        appName +
                        "-" + sdf.format(date) +
                        ((index==0)?"":("-"+index)) + ".log";
                logFile = new File(logName);
                continue;
            }
            else{
                break;
            }
        }
        return logName;
    }

    /**
     * 記錄LOG
     * @param filter
     * @return false if recording is already running
     */
    public synchronized boolean StartRecord(Context context, String filter) {
        // Only one writer runs at a time. A live thread makes this return false without changing
        // the context or the filter.
        if (mThread != null && mThread.isAlive()) {
            return false;
        }

        this.mContext = context;
        mThread = new WriteLogThread(filter);
        // Cleared before start so that a flag left set by StopRecord does not end the new thread
        // at once.
        bCanceledThread = false;
        mThread.start();
        return true;
    }

    /**
     * 停止記錄LOG
     * @return false if recording was not running
     */
    public synchronized boolean StopRecord() {

        try {
            if (mThread == null) {
                return false;
            }
            // The flag is set before the interrupt, and the writer's loops see it at their next
            // check.
            bCanceledThread = true;
            mThread.interrupt();
            // Dropping the reference lets a later StartRecord create a new thread at once, even
            // while the old one is still finishing.
            mThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Each pass of the outer loop picks the current file and starts a fresh logcat process for
     * this pid. It copies lines until the stream ends or recording stops, then sleeps for one
     * second and repeats.
     */
    private class WriteLogThread extends Thread {

        // 紀錄上一次抓Log的時間．
        private String mPreviousLogTime = "";
        /**
         * Comma-separated substrings to match; an empty string keeps every line.
         */
        private String mFilterString;
        /**
         * Per-thread stop flag set in interrupt; volatile so that run sees the change.
         */
        private volatile boolean mCanceled = false;

        public WriteLogThread(String filter) {
            this.mFilterString = filter;
            setName("WriteLogThread");
        }

        @Override
        public void run() {
            super.run();
            while (!bCanceledThread && !mCanceled) {
                //check condition
                if(mContext == null){
                    // A missing context ends recording instead of failing on the calls below.
                    break;
                }

                try {
                    // The file is chosen again on every pass, so a restart after the stream ends
                    // goes back to today's file below the size limit.
                    mLogFile = getLogFileName(mContext);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    String currentDate = sdf.format(date);

                    // While free space is under the minimum, the pass is skipped and retried at
                    // once.
                    if(isOverDeviceFreeSize()){
                        continue;
                    }
                    else{
                        bStorageFull = false;
                    }

                    // 取的AP的PID．
                    // 只統計相同PID的log紀錄輸出到log檔裡面．
                    int pid = android.os.Process.myPid();
                    String packname = mContext.getPackageName();

                    // 這邊是logcat的參數．詳細可以參考linux logcat功能
                    // 以指定的PID當filter．以time的格式紀錄時間．
                    String cmds[] = new String[]{"logcat", "--pid", String.valueOf(pid), "-v", "time"};

                    try {
                        //今天的LOG file
                        FileWriter fw = new FileWriter(mLogFile, true);
                        BufferedWriter bw = new BufferedWriter(fw);

                        //開始抓LOG．
                        mProcess = Runtime.getRuntime().exec(cmds);

                        // 這邊是使用BufferdReader來做file的讀寫．
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                mProcess.getInputStream()));
                        String log = "";

                        // 記錄當前的時間．
                        long timerecord=System.currentTimeMillis();

                        //允許輸入過濾
                        String[] arrayFilter = mFilterString.split(",");

                        // Reading ends at end of stream or when either stop flag is set. Since
                        // logcat keeps running here, readLine waits for new lines.
                        while ((log = in.readLine()) != null && bCanceledThread == false && mCanceled == false) {
                            // With a filter, lines containing the package name pass. Other lines
                            // pass if they contain any filter entry or contain "System.err". For
                            // example, with filter "Net,Db", a line containing "Db" is kept, and a
                            // line with neither entry and no "System.err" is dropped.
                            if (mFilterString != null && !mFilterString.isEmpty()) {
                                if (!log.contains(packname)) {
                                    boolean success = false;
                                    for(String filter : arrayFilter){
                                        if(log.contains(filter)){
                                            success = true;
                                            break;
                                        }
                                    }

                                    if(!log.contains("System.err")){
                                        if(success==false){
                                            continue;
                                        }
                                    }
                                }
                            }
                            date = new Date(System.currentTimeMillis());

                            // Lines read while storage is low are dropped.
                            if(isOverDeviceFreeSize()){
                                continue;
                            }

                            // At most about every 2 seconds, this checks whether the file was
                            // removed, for example by cleanLoggerFile, and reopens under a newly
                            // chosen name.
                            if(System.currentTimeMillis() - timerecord > 2000){
                                if (new File(mLogFile).exists() == false)
                                {
                                    //file has been deleted, reopen a new one
                                    DebugLog.log("171013 - debug log not exist");
                                    bw.flush();
                                    bw.close();
                                    currentDate = sdf.format(date);
                                    mLogFile = getLogFileName(mContext);
                                    mFileSize = 0;
                                    bw = new BufferedWriter(new FileWriter(mLogFile, true));
                                }
                                timerecord = System.currentTimeMillis();
                            }
                            // On a date change, the writer closes the file and moves to the new
                            // day's file with the count reset.
                            if (currentDate.compareTo(sdf.format(date)) != 0){
                                bw.flush();
                                bw.close();
                                currentDate = sdf.format(date);
                                mLogFile = getLogFileName(mContext);
                                mFileSize = 0;
                                fw = new FileWriter(mLogFile, true);
                                bw = new BufferedWriter(fw);
                            }
                            // Once the count passes MAX_LOG_FILE_SIZE, getLogFileName sees the
                            // full file and returns the next index.
                            if ( mFileSize> MAX_LOG_FILE_SIZE ){
                                bw.flush();
                                bw.close();
                                mLogFile = getLogFileName(mContext);
                                mFileSize = 0;
                                fw = new FileWriter(mLogFile, true);
                                bw = new BufferedWriter(fw);
                            }

                            //strip unused logs
                            if(log.contains("dalvikvm") || log.contains("AbsListView")){
                                //strip!
                            }
                            else{
                                bw.append(log);
                                bw.newLine();

                                //check max file size reach->need to change file
                                mFileSize = mFileSize + (log.length() + 1);
                                // Flushing after every line keeps the file current if the process
                                // stops unexpectedly.
                                bw.flush();
                            }
                        }
                        bw.flush();
                        bw.close();
                        mPreviousLogTime = transferTimeFormat(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bCanceledThread == false && mCanceled == false) {
                    //sleep 1 second then to check the update
                    try {
                        // 防止Thread空轉．如果當前有長時間沒有人看Log話，可以sleep thread．
                        // 所以我們設計每一秒才去check是否有新的log要紀錄，並且只有在沒有停止此thread的情況底下才可以call sleep.
                        // ex call了StopRecord()，就沒有必要再sleep了~~~
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Can't Sleep!!
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            // Besides the normal interrupt, this sets both stop flags so the loops in run end at
            // their next check.
            super.interrupt();
            mCanceled = true;
            bCanceledThread = true;
        }
    }

    /**
     * 打包輸出 log file
     * @param context
     * @return the zip file uri, or null on failure
     */
    public static Uri zipLogger(Context context){
        // Every entry in the Log directory goes into one zip in the external cache, with each
        // entry named by its bare file name.
        try {
            String LogDir = context.getExternalFilesDir("Log") + "/";
            File dir = new File(LogDir);
            File[] fileList = dir.listFiles();
            // An empty directory returns null, and any failure caught below also returns null.
            if (fileList.length == 0){
                return null;
            }

            //-- appname-ver-manufacturer.model-release-Log-
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String appName = context.getString(context.getApplicationInfo().labelRes);
            String verCode = info.versionName;
            String strLogFileName = appName + "-" +
                                    verCode + "-" +
                                    Build.MANUFACTURER + "." +
                                    Build.MODEL + "-" +
                                    Build.VERSION.RELEASE + "-" +
                                    "Log-";
            // createTempFile adds a unique part between the prefix and ".zip", so repeated exports
            // do not overwrite each other.
            File logFile = File.createTempFile(strLogFileName, ".zip", context.getExternalCacheDir());

            FileOutputStream fos = new FileOutputStream(logFile);
            ZipOutputStream zipOut = new ZipOutputStream(fos);

            for (int i = 0; i < fileList.length; i++) {
                // Each file is copied in 1 KB chunks.
                byte[] buffer = new byte[1024];
                FileInputStream fi = new FileInputStream(fileList[i]);
                // add file name to zip folder
                zipOut.putNextEntry(new ZipEntry(fileList[i].getName()));
                int len;
                while ((len = fi.read(buffer)) > 0) {
                    zipOut.write(buffer, 0, len);
                }
                //close file
                zipOut.closeEntry();
                fi.close();
            }

            // end zip foder
            zipOut.close();
            return Uri.fromFile(logFile);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 清除Log記錄文件
     * @param context
     */
    public static void cleanLoggerFile(Context context) {

        // A null context returns before any path is built.
        if (context == null) {
            return;
        }
        String LogDir = context.getExternalFilesDir("Log") + "/";
        File dir = new File(LogDir);
        File[] fileList = dir.listFiles();
        // A null list means the directory is missing, so there is nothing to delete.
        if (fileList == null) {
            return;
        }
        // Each file is deleted in its own try, so an exception on one does not stop the rest.
        for (File file : fileList) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判斷文件是否存在
     * @param context
     * @return true if any log file exists
     */
    public static boolean isExistLoggerFile(Context context) {
        if (context == null) {
            return false;
        }
        try {
            String LogDir = context.getExternalFilesDir("Log") + "/";
            File dir = new File(LogDir);
            File[] fileList = dir.listFiles();
            // listFiles returns null for a missing directory, which is treated here as no files.
            if (fileList != null && fileList.length > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a path with the same Log directory, label and date pattern as the recorder, but with
     * a "-Tutk" suffix and no extension; it creates nothing. Files written at that path sit in the
     * Log directory, so zipLogger packages them and cleanLoggerFile deletes them.
     */
    public static String getTutkLogFileName(Context context){
        try {
            String appName = context.getString(context.getApplicationInfo().labelRes);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(System.currentTimeMillis());
            String logName = context.getExternalFilesDir("Log") + "/" +
                    appName +
                    "-" + sdf.format(date) + "-Tutk";

            return logName;
        }catch(Exception e)
        {
            e.printStackTrace();
            // On failure the caller gets an empty string instead of null.
            return("");
        }
    }
}
