/*
 * QCL_File is a java.io.File that sends each file operation either to the plain File
 * implementation or to Storage Access Framework helpers in QCL_SAFFunc. shouldGetPermission
 * decides whether a path needs SAF, and getPermissionInfo finds the granted tree that covers it.
 * When SAF is needed but no grant matches, most operations fall back to the File behaviour;
 * existsAndPermission reports -1 instead. The permission check and the matched grant are cached
 * per instance. Files produced by listing or by getParentFile are wrapped as QCL_File with the
 * same Context, so they route the same way.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class QCL_File extends File {
    /**
     * Static, so exists, existsAndPermission, mkdir and mkdirs are serialized across every
     * instance, not just per file.
     */
    private static Object mFileExistLock=new Object();
    private Context mContext=null;
    private QCL_ExternalStoragePermissionInfo mPermissionInfo=null;
    private String mPath=null;
    private String mLocalStorageRoot=null;

    /**
     * Read once during construction, so a grant of all-files access made later is not seen by
     * existing instances.
     */
    private boolean mIsGetScopedStoragePermission=false;

    // Calls Environment.isExternalStorageManager() by reflection, false if it is not available
    private boolean isGetScopedStoragePermission() {
        boolean ret = false;

        try {
            Method method = null;

            try{
                method = Environment.class.getMethod("isExternalStorageManager");
            } catch (NoSuchMethodException | SecurityException e) {

            }

            if (method != null) {
                ret = (boolean) method.invoke(Environment.class);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return ret;
    }


    public QCL_File(Context context,File f){
        super(f.getPath());
        constructorCommon(context);
    }

    public QCL_File(Context context,String strPath){
        super(strPath);
        constructorCommon(context);
    }
    public QCL_File(Context context,String parent, String child) {
        super(parent,child);
        constructorCommon(context);
    }
    private void constructorCommon(Context context){
        mContext=context;
        mPath=super.getPath();

        mIsGetScopedStoragePermission = isGetScopedStoragePermission();
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * On API 30 and above the answer ignores the path: SAF is needed exactly when all-files access
     * is missing. Below that, a path needs SAF unless it starts with the internal storage root.
     * For example, with root "/storage/emulated/0", "/storage/emulated/0/Download/a.txt" gives
     * false and "/storage/1234-5678/a.txt" gives true. The root is looked up once per instance,
     * and if it stays null every path needs permission.
     */
    public boolean shouldGetPermission() {
        if (Build.VERSION.SDK_INT > 29) {
            return !mIsGetScopedStoragePermission;
        } else {

            if(mLocalStorageRoot==null) {
                QCL_SAFFunc.getStorageInfo(mContext);
                mLocalStorageRoot = QCL_SAFFunc.getInternalStorageRoot();
            }

            return mLocalStorageRoot==null ? true: mPath.startsWith(mLocalStorageRoot)==false;
        }
    }

    public boolean needGrantSafPermission() {
        return shouldGetPermission() && getPermissionInfo()==null;
    }

    /**
     * Below API 30 this always reports false, whatever the path or grants.
     */
    public boolean needGrantSafReadPermission() {
        if (Build.VERSION.SDK_INT > 29) {
            return needGrantSafPermission();
        }

        return false;
    }

    /**
     * A directory is matched by its own path and a file by its parent, which getFullPath returns
     * with a trailing separator, so "/a/b/c.txt" is matched as "/a/b/". The first grant that
     * isHasSubPath accepts wins. Only a found grant is cached, so a null result makes the list be
     * fetched again on the next call.
     */
    public QCL_ExternalStoragePermissionInfo getPermissionInfo(){
        if(mPermissionInfo==null){
            String currentPath=isDirectory() ? mPath: FilenameUtils.getFullPath(mPath);
            List<QCL_ExternalStoragePermissionInfo> list = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
            QCL_ExternalStoragePermissionInfo defaultInfo=null;
            if(list!=null && list.size()>0){
                for(QCL_ExternalStoragePermissionInfo info:list){
                    if(QCL_StorageHelper.isHasSubPath(currentPath,info.mAbsolutePath)) {
                        defaultInfo = info;
                        break;
                    }
                }
            }
            mPermissionInfo= defaultInfo;
        }
        return mPermissionInfo;
    }

    /**
     * Opens a non-append write stream placed at filePos, or returns null when the file cannot be
     * opened.
     */
    public OutputStream seek(long filePos) {
        OutputStream outputStream=null;
        try {
            outputStream=getOutputStream(false,filePos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    /**
     * Method that checks if the file can be written by the app
     * @return true: can write, false: can't write
     */
    @Override
    public boolean canWrite(){
        // When SAF is needed, writability means only that a covering grant exists; the file itself
        // is not checked.
        if(!shouldGetPermission()){
            return super.canWrite();
        }
        getPermissionInfo();

        return mPermissionInfo!=null;
    }

    /**
     * Returns the path of this file as given at construction
     * @return the path
     */
    @Override
    public String getAbsolutePath(){
        return mPath;
    }

    @Override
    public boolean createNewFile() throws IOException {
        if(!shouldGetPermission()){
            return super.createNewFile();
        }

        // With a grant, an absent file is created by opening and then closing an empty output
        // stream, so a null stream means creation failed.
        getPermissionInfo();
        if(mPermissionInfo==null){
            DebugLog.log("CreateNewFile not get permission");
            return super.createNewFile();
        }
        if(exists()){
            return false;
        }
        OutputStream stream=getOutputStream(false);
        if(stream==null){
            return false;
        }
        stream.close();
        return true;
    }

    /**
     * Method that rename the file or directory
     * @param dest File object of the new name
     * @return true: can rename, false: can't rename
     */
    @Override
    public boolean renameTo(File dest){
        // Identical paths count as success without touching storage.
        if (mPath.equals(dest.getPath()))
        {
            return true;
        }
        if(!shouldGetPermission()){
            if (mPath.equalsIgnoreCase(dest.getPath()))// names differ only in case: rename through a temporary name
            {
                // A case-only rename such as "/a/Photo.jpg" to "/a/photo.jpg" first moves to
                // "/a/photo.jpg-<millis>" and then to the target. The second step calls this
                // method again on the temporary file.
                QCL_File tmpFile = new QCL_File(mContext, dest.getParent() + File.separator + dest.getName() + "-" + System.currentTimeMillis());
                if (!super.renameTo(tmpFile))
                {
                    return false;
                }
                return tmpFile.renameTo(dest);
            }

            return super.renameTo(dest);
        }

        getPermissionInfo();
        if(mPermissionInfo==null){
            DebugLog.log("Rename not get permission");
            return super.renameTo(dest);
        }
        String targetPath = FilenameUtils.getFullPath(dest.getPath());
        String sourceName=getName();
        String targetName=dest.getName();
        // The SAF rename gets both parent directories and the two names, so a move to another
        // directory is expressed through targetPath.
        boolean result= QCL_SAFFunc.renameExternalStorageDocumentFile(mContext, mPermissionInfo,FilenameUtils.getFullPath(mPath),targetPath,sourceName,targetName);
        return result;
    }

    @Override
    public boolean exists() {
        synchronized (mFileExistLock) {
            try {
                if (!shouldGetPermission()) {
                    return super.exists();
                }
                getPermissionInfo();
                if (mPermissionInfo == null) {
                    DebugLog.log("Exists not get permission");
                    return super.exists();
                }
                else {
                    // The granted tree root itself is stored with a trailing slash that getPath
                    // lacks, so it is reported as existing without a SAF lookup.
                    if (isDirectory() && mPermissionInfo.mAbsolutePath.equals(getPath() + "/")) {
                        return true;
                    }
                    String fullPath = FilenameUtils.getFullPath(getPath());
                    return QCL_SAFFunc.existExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
                }
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     * Method that checks if the file exists
     * @return 1: exist, 0: not exist or error, -1: no permission
     */
    public int existsAndPermission() {
        synchronized (mFileExistLock) {
            try {
                if (!shouldGetPermission()) {
                    return super.exists() ? 1: 0;
                }

                getPermissionInfo();
                if (mPermissionInfo == null) {
                    DebugLog.log("Exists not get permission");
                    return -1;
                } else {
                    if (isDirectory() && mPermissionInfo.mAbsolutePath.equals(getPath() + "/")) {
                        return 1;
                    }
                    String fullPath = FilenameUtils.getFullPath(getPath());
                    return QCL_SAFFunc.existExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName()) ? 1 : 0;
                }
            } catch (Exception e) {
                DebugLog.log(e);
                return 0;
            }
        }
    }


    @Override
    public boolean delete(){
        if(!shouldGetPermission()){
            return super.delete();
        }
        getPermissionInfo();
        if(mPermissionInfo==null){
            DebugLog.log("Delete not get permission");
            return super.delete();
        }
        // The SAF helpers take the parent directory, with its trailing separator, and the bare
        // name separately.
        String fullPath=FilenameUtils.getFullPath(getPath());
        boolean result= QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, mPermissionInfo,fullPath,getName());
        return result;
    }

    @Override
    public void deleteOnExit(){
        super.deleteOnExit();
    }
    @Override
    public boolean mkdir(){
        // An exception in either branch is logged and returns false.
        synchronized(mFileExistLock) {
            boolean result = false;
            try {
                if (!shouldGetPermission()) {
                    result = super.mkdir();
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo == null) {
                        DebugLog.log("mkdir not get permission");
                        result = super.mkdir();
                        return result;
                    }

                    String fullPath = FilenameUtils.getFullPath(getPath());
                    result = QCL_SAFFunc.mkdirExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
                    DebugLog.log("20200724-mkdir-3, path:" + mPath + ", result:" + result);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return result;
        }
    }

    @Override
    public boolean mkdirs(){
        synchronized(mFileExistLock) {
            boolean result = false;

            try {
                if (!shouldGetPermission()) {
                    result = super.mkdirs();
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo == null) {
                        DebugLog.log("mkdirs not get permission");
                        result = super.mkdirs();
                        return result;
                    }
                    String fullPath = FilenameUtils.getFullPath(getPath());
                    // In the SAF branch this makes the same parent-plus-name call as mkdir.
                    result = QCL_SAFFunc.mkdirExternalStorageDocumentFile(mContext, mPermissionInfo, fullPath, getName());
                    DebugLog.log("20200724-mkdirs-3, path:" + mPath + ", result:" + result);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return result;
        }
    }

    /**
     * The result is typed QCL_File[], and every element is a new QCL_File sharing this Context.
     */
    private File[] convertToQCLFile(File[] files){
        int size=files.length;
        List<File> fileList=new ArrayList<>();
        for(int i=0;i<size;i++){
            QCL_File qclFile=new QCL_File(mContext,files[i].getPath());
            fileList.add(qclFile);
        }
        File[] result=fileList.toArray(new QCL_File[size]);
        fileList.clear();
        return result;
    }

    /**
     * Returns all files in directory
     * @return File[] if the directory is invalid, return null
     */
    @Override
    public File[] listFiles(){


        // This condition matches shouldGetPermission on API 30 and above.
        if(Build.VERSION.SDK_INT > 29 && mIsGetScopedStoragePermission == false)
        {
            getPermissionInfo();
            if(mPermissionInfo==null) {
                DebugLog.log("listFiles not get permission");
                return super.listFiles();
            }

            DocumentFile[] docs = QCL_SAFFunc.listFile(mContext, mPermissionInfo, mPath);
            // Convert DocumentFile to QCL_File
            if(docs != null) {
                List<File> files = new ArrayList<>();

                for (DocumentFile doc : docs) {
                    // Get the absolute path of a file or directory from its document Uri
                    // example: doc.getUri() = content://com.android.externalstorage.documents/tree/primary%3Adata2/document/primary%3Adata2%2Ftest
                    //          absolutePath = /storage/emulated/0/test
                    String absolutePath = QCL_SAFFunc.getAbsolutePath(mContext, doc.getUri(), false);
                    QCL_File file = new QCL_File(mContext, absolutePath);

                    files.add(file);
                }

                // A SAF listing that returns null yields null, just as File does for an unreadable
                // directory.
                QCL_File[] result = files.toArray(new QCL_File[0]);

                return result;
            }else
                return null;
        }
        else
        {
            File[] file = super.listFiles();

            if(file==null){
                return file;
            }

            File[] newFile=convertToQCLFile(file);

            // Clears the source array once its entries have been wrapped.
            Arrays.fill(file,null);

            return newFile;
        }
    }


    @Override
    public File[] listFiles(FilenameFilter filter) {
        // Listing always goes through File here, even where the unfiltered listFiles would use
        // SAF. With a null filter the File array is returned without wrapping.
        File[] file = super.listFiles(filter);



        if(filter==null || file==null){
            return file;
        }

        File[] newFile=convertToQCLFile(file);

        Arrays.fill(file,null);

        return newFile;

    }


    /**
     * Method that Returns all files in directory, with filter
     * @param filter the filter, or null for all files
     * @return File[] if the directory is invalid, return null
     */
    @Override
    public File[] listFiles(FileFilter filter) {
        // Builds on listFiles(), so the SAF route applies. The filter sees the wrapped QCL_File
        // objects and their overridden methods.
        File[] file = listFiles();

        if(filter==null || file==null){
            return file;
        }

        List<File> fileList=new ArrayList<>(file.length);

        int arraySize=file.length;

        for(int i=0;i<arraySize;i++){
            if(filter.accept(file[i])){
                fileList.add(file[i]);
            }
        }

        File[] newFile=fileList.toArray(new QCL_File[fileList.size()]);

        return newFile;
    }

    /**
     * Method that gets the parent file of the current File Object
     * @return the parent file, or null if there is none
     */
    @Override
    public File getParentFile(){
        File parent=super.getParentFile();
        if(parent==null){
            return null;
        }
        // Wrapped with the same Context, so operations on the parent follow the same SAF routing.
        return new QCL_File(mContext,parent.getPath());
    }

    public OutputStream getOutputStream(boolean append) throws FileNotFoundException{
        // -1 means no seek: the stream appends or truncates according to append.
        return getOutputStream(append, -1L);
    }

    /**
     * If SAF is needed and a grant exists, an IOException returns null without trying the local
     * file.
     */
    public OutputStream getOutputStream(boolean append,long filePos) throws FileNotFoundException{
        OutputStream result=null;
        if(shouldGetPermission()){
            getPermissionInfo();
            if(mPermissionInfo!=null){
                try{
                    // A positive filePos opens the SAF file at that position, as the local path
                    // below does.
                    return QCL_SAFFunc.openExternalStorageDocumentFile(mContext, mPermissionInfo,getPath(), append, filePos);
                }
                catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // No permission needed or no permission info: use the local file
        try {
            // Zero and negative positions, including the -1 default, open a plain stream that
            // appends or truncates depending on append.
            if(filePos>0){
                // Mode "rw" creates the file if it is absent. Writing starts at filePos, and
                // append is ignored on this path.
                RandomAccessFile filePtr=new RandomAccessFile(this, "rw");
                filePtr.seek(filePos);
                result=Channels.newOutputStream(filePtr.getChannel());
            }
            else
                result=new FileOutputStream(this, append);
        } catch (IOException e) {
            // Failures on the local path are printed and give a null stream.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same routing as getOutputStream. A non-positive seekPos reads from the start, and
     * null is returned on failure.
     */
    public InputStream getInputStream(long seekPos) {
        InputStream result=null;
        if(shouldGetPermission()){
            getPermissionInfo();
            if(mPermissionInfo!=null){
                try{
                    return QCL_SAFFunc.openExternalStorageDocumentFileInputStream(mContext, mPermissionInfo,getPath(),seekPos);
                }
                catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // No permission needed or no permission info: use the local file
        try {
            if(seekPos>0){
                // A read-only RandomAccessFile is placed at seekPos, and the stream reads from its
                // channel.
                RandomAccessFile filePtr=new RandomAccessFile(this, "r");
                filePtr.seek(seekPos);
                result=Channels.newInputStream(filePtr.getChannel());
            }
            else
                result=new FileInputStream(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
