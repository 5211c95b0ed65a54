/*
 * Discovers storage volumes on an Android device, labels them, and answers questions about free
 * space, cache locations and write access. determineStorageOptions fills the shared static list
 * mMounts from the storage info reported by QCL_SAFFunc. It then calls setProperties, which turns
 * that list into the parallel mPaths and mLabels arrays and empties mMounts so the next discovery
 * starts fresh; getPaths returns the latest array. The free-space helpers multiply StatFs
 * available blocks by block size, and several return -1 on failure. canWrite tests writability by
 * creating and removing a dummy file, first through a granted document tree on Lollipop and later,
 * otherwise through plain java.io.
 */
package com.lanmetro.common.library.sdcard;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/**
 * All members are static, so the discovered paths and labels are shared across the whole process
 * rather than held per instance.
 */
public class QCL_StorageHelper
{
    /**
     * Binary units of 1024, 1,048,576 and 1,073,741,824 bytes, used as divisors by the space
     * getters.
     */
    public static final long SIZE_KB = 1024L;
    public static final long SIZE_MB = SIZE_KB * 1024L;
    public static final long SIZE_GB = SIZE_MB * 1024L;
    
    private static final String TAG = "StorageHelper -- ";
    /**
     * Checked with checkCallingOrSelfPermission before a cache folder is placed on external
     * storage.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Primary external storage root, set by readMountsFile and read by readVoldFile, so
     * readVoldFile relies on readMountsFile having run first in order to skip the default path.
     */
    private static String mDefaultSdPath;
    /**
     * Working list of candidate mount points; getStorageInfo, readMountsFile and
     * testAndCleanMountsList add to it, and setProperties copies it into mPaths and then clears
     * it.
     */
    private static ArrayList<String> mMounts = new ArrayList<String>();
    /**
     * Mount points taken from vold.fstab, seeded with the default path; compareMountsWithVold
     * empties it.
     */
    private static ArrayList<String> mVold = new ArrayList<String>();
    
    /**
     * mLabels[i] is the display label for mPaths[i]; setProperties rebuilds both arrays together.
     */
    private static String[] mLabels;
    private static String[] mPaths;
    /**
     * Number of usable label/path pairs, the smaller of the two array lengths.
     */
    private static int count = 0;
    /**
     * Last storage info list fetched by getStorageInfo; getFreeSDSize works from its own local
     * list instead.
     */
    private static List<QCL_StorageInfo> storageInfoList = null;

    /**
     * Name prefix for the throwaway probe files that canWrite creates and removes.
     */
    public static String DUMMY_PREFIX = ".dummy0f3a";

    /**
     * Order matters: getStorageInfo must fill mMounts before setProperties snapshots and clears
     * it. With a null context or no volumes, setProperties leaves mPaths and mLabels as empty
     * arrays.
     */
    public static void determineStorageOptions(Context context)
    {
        getStorageInfo(context);

        setProperties();
    }
    
    private static void getStorageInfo(Context context)
    {
        if(context != null)
        {
            // Each returned entry contributes its absolute path, appended to whatever mMounts
            // already holds.
            storageInfoList = QCL_SAFFunc.getStorageInfo(context);

            if(storageInfoList != null)
            {
                if(storageInfoList.size() > 0)
                {
                    for(QCL_StorageInfo storageInfo : storageInfoList)
                        mMounts.add(storageInfo.mAbsolutePath);
                    // mPaths is already set here, but setProperties replaces it right afterwards
                    // when the call comes through determineStorageOptions.
                    mPaths = new String[mMounts.size()];
                    mMounts.toArray(mPaths);
                }
            }
        }
    }

//  /proc/mounts has value like below
//  /dev/block/vold/179:33 /storage/C4C5-11F8 vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0002,dmask=0002,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
//	 /storage/C4C5-11F8 ---> element
    
    private static void readMountsFile()
    {
    	// Default path
    	mDefaultSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	// The default root is added before scanning, so later lines naming it are skipped to avoid
    	// a duplicate.
    	mMounts.add(mDefaultSdPath);

        // Scan SD path from /proc/mounts
    	Scanner scanner;
        try 
        {
        	// Any failure opening or reading the file is caught below and leaves only the entries
        	// added so far.
        	scanner = new Scanner(new File("/proc/mounts"));
        	while(scanner.hasNext())
            {
                String line = scanner.nextLine();
	        	DebugLog.log(TAG + "/proc/mounts - line: " + line );
            
	            // Only mounts backed by vold-managed block devices count; the second
	            // space-separated field is the mount point.
	            if(line.startsWith("/dev/block/vold/"))
                {
                	String[] lines = line.split(" ");
                	String element = lines[1];
                	
                	DebugLog.log(TAG + "element: " + element);
                	
                	if(element.equals(mDefaultSdPath)) continue;
	            	else
	            	{
	            		mMounts.add(element);
                    	DebugLog.log(TAG + "mMounts.add(element):" + element);
	            	}	            	
                }
            }
        }
        catch (Exception e) 
        {
            DebugLog.log(e);
        }
    }
    
//  /system/etc/vold.fstab has value like below
//	 dev_mount sdcard /mnt/sdcard 1 /devices/platform/msm_sdcc.1/mmc_host/mmc0
//	 dev_mount sdcard-ext /mnt/external_sd auto /devices/platform/msm_sdcc.1/mmc_host/mmc0?/mmc0:0001
//	 dev_mount usb /mnt/usb auto /devices/platform/msm_hsusb/usb?
//	 dev_mount nand /mnt/nand auto /devices/platform/msm_nand.18/msm_hsusb_host
//	 dev_mount extUsbCard /mnt/extUsbCard auto /devices/platform/msm_hsusb_host/usb?/usb?:1/usb?:1:1.0
//	 dev_mount extUsbCard2 /mnt/extUsbCard2 auto /devices/platform/msm_hsusb_host/usb?/usb?:2/usb?:2:1.0
//
//	 /mnt/sdcard
//	 /mnt/external_sd
//	 /mnt/usb
//	 /mnt/nand
//	 /mnt/extUsbCard
//	 /mnt/extUsbCard2	 ---> element
    
    private static void readVoldFile()
    {
    	// Default path
    	mVold.add(mDefaultSdPath);
    	
    	Scanner scanner;
        try 
        {
        	scanner = new Scanner(new File("/system/etc/vold.fstab"));
        	while(scanner.hasNext())
            {
                String line = scanner.nextLine();
	        	DebugLog.log(TAG + "/system/etc/vold.fstab - line: " + line );

                // Only dev_mount lines describe volumes; the third space-separated field is the
                // mount point.
                if(line.startsWith("dev_mount"))
                {
                	String[] lines = line.split(" ");
                	String element = lines[2];
                	
                	DebugLog.log(TAG + "element: " + element);
                	
                	// Keeps only the text before the first colon, e.g. "/mnt/x:y" becomes
                	// "/mnt/x".
                	if(element.contains(":"))
                		element = element.substring(0, element.indexOf(":"));
                	
                	if(element.equals(mDefaultSdPath)) continue;
	            	else
	            	{
	            		mVold.add(element);
                    	DebugLog.log(TAG + "mVold.add(element):" + element);
	            	}	            	
                }
            }
        }
        catch (Exception e) 
        {
        	DebugLog.log(e);
        }        
    }
            
    private static void compareMountsWithVold() {
        // Discards the vold list entirely and leaves mMounts unchanged.
        mVold.clear();
    }
    
    private static void testAndCleanMountsList() 
    {
    	String removePath;
    	ArrayList<String> remove = new ArrayList<String>();

        for (int i=0; i<mMounts.size(); i++) 
        {
            String mount = mMounts.get(i);
            File file = new File(mount);
            
            // A path is kept only if it exists, is a directory and is writable. After a removal
            // the index steps back, so the element that shifted into slot i is still checked.
            if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
                if ((removePath = mMounts.remove(i--)) != null) {
				    DebugLog.log(TAG + "removePath: " + removePath);
				    remove.add(removePath);
                }
            }
        }

        for(int i=0; i<remove.size(); i++) {
			String path = remove.get(i);
			// Each dropped path is retried under /storage using its last segment, e.g. a dropped
			// "/mnt/media_rw/ABCD" leads to a check of "/storage/ABCD". split drops trailing empty
			// strings, so a path made only of slashes yields an empty array and is skipped.
			String[] info = path.split("/");
			
			if(info == null) continue;
			if(info.length <= 0) continue;
			
			String target = info[info.length -1];

			if(target.equals("")) continue;

			File file = new File("/storage/" + target);

			// Re-added paths need only exist as directories; the writability test above is not
			// repeated for them.
			if(file.exists() && file.isDirectory()) 
			{
			  	DebugLog.log("TAG + addPath: " + file.toString());
			  	mMounts.add(file.toString());
			}
		}
    }
    
    private static void setProperties()
    {
    	ArrayList<String> labelList = new ArrayList<String>();
    	
    	if(mMounts.size() > 0)
    	{
    		int num = 0;
    		
    		// The first path is labelled by whether primary external storage is removable, and num
    		// shifts the card numbers so they stay consecutive. With three paths and non-removable
    		// primary storage the labels are Internal Storage, External SD Card 1 and External SD
    		// Card 2; with removable primary storage they are External SD Card 1, 2 and 3.
    		if(!Environment.isExternalStorageRemovable()) 
    		{
    			labelList.add("Internal Storage");
    			num = 0;
    		}
    		else 
    		{
    			labelList.add("External SD Card 1");
    			num = 1;
    		}

    		if(mMounts.size() > 1)
    			for(int i=1; i<mMounts.size(); i++)
    				labelList.add("External SD Card " + (i + num));
    	}
    	
    	mLabels = new String[labelList.size()];
    	labelList.toArray(mLabels);
    	
    	mPaths = new String[mMounts.size()];
    	mMounts.toArray(mPaths);

    	// One label is made per mount, so both arrays have the same length here, and both are
    	// empty when mMounts is empty.
    	count = Math.min(mLabels.length, mPaths.length);
    	// Clearing makes the next determineStorageOptions call start from an empty list instead of
    	// appending duplicates.
    	mMounts.clear();
    }
    
    public static long getExternalAvailableSpaceInBytes()
    {
    	try
    	{    	
	        File path = Environment.getExternalStorageDirectory();

	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();

	        // For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, which
	        // getExternalAvailableSpaceInMB reports as 3906.
	        return availableBlocks * blockSize;
    	}
    	catch(Exception e)
    	{
    		DebugLog.log(e);
    	}
    	
        // -1 signals that the primary storage root could not be queried.
        return -1;
    }
        
    public static long getExternalAvailableSpaceInKB() {
        // Integer division truncates toward zero, so the -1 failure value comes back as 0 from
        // this method and from the MB and GB variants.
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }
    
    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static long getExternalAvailableSpaceInGB() {
        return getExternalAvailableSpaceInBytes() / SIZE_GB;
    }
    
    public static long getExternalStorageAvailableBlocks()
    {
    	try
    	{    	
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        // Returns a block count, not bytes; multiply by the block size to get bytes.
	        return stat.getAvailableBlocks();
    	}
    	catch(Exception e)
    	{
    		DebugLog.log(e);
    	}
    	
    	return -1;
    }

    public static long getSystemFreeSpaceInBytes()
    {
    	try
    	{    	
	        // Measures the internal data partition rather than external storage.
	        File path = Environment.getDataDirectory();

	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();

	        return availableBlocks * blockSize;
    	}
    	catch(Exception e)
    	{
    		DebugLog.log(e);
    	}
    	
        return -1;
    }

    public static File getOwnCacheDirectory(Context context, String cacheDir)
    {
        File appCacheDir = null;
        // The external location is used only when media is mounted and the write permission is
        // granted. Otherwise, or if the folder cannot be created, the app's internal cache dir is
        // returned, so context must not be null on that path.
        if ("mounted".equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) 
        {
            appCacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        }

        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) 
        {
            appCacheDir = context.getCacheDir();
        }

        return appCacheDir;
    }
    
    private static File getExternalCacheDir(Context context) 
    {
        // Builds <external root>/Android/data/<package name>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        
        if (!appCacheDir.exists()) 
        {
            if (!appCacheDir.mkdirs()) 
            {
                DebugLog.log("Unable to create external cache directory");
                // null makes getCacheDirectory fall back to the internal cache.
                return null;
            }
            try 
            {
                // .nomedia marks the folder so media scanners skip it; if it cannot be created,
                // that is only logged and the folder is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } 
            catch (IOException e) 
            {
                DebugLog.log("Can't create \".nomedia\" file in application external cache directory");
            }
        }
        
        return appCacheDir;
    }
    
    private static boolean hasExternalStoragePermission(Context context) 
    {
        // A missing context counts as no permission, which sends callers to the internal cache
        // fallback.
        if(context == null)
            return false;

        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
    
    public static File getCacheDirectory(Context context) 
    {
        File appCacheDir = null;

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) 
            appCacheDir = getExternalCacheDir(context);

        if(appCacheDir == null)
            appCacheDir = context.getCacheDir();
        
        // Both locations can be unavailable, in which case null is returned after logging.
        if(appCacheDir == null) 
        {
            DebugLog.log("Can't define system cache directory! The app should be re-installed.");
        }
        
        return appCacheDir;
    }
    
    public static long getCacheAvailableSpaceInBytes(String path)
    {
    	try{
	        // Works for any filesystem path; returns -1 if StatFs rejects it.
	        StatFs stat = new StatFs(path);
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	
	        return availableBlocks * blockSize;
    	}
    	catch(Exception e)
    	{
    		DebugLog.log(e);
    	}
    	
        return -1;
    }

    public static boolean isHasSubPath(String subPath, String parent)
    {
        if(subPath == null || subPath.isEmpty())
            return false;

        if(parent == null || parent.isEmpty())
            return false;

        try
        {
            String sub_end = subPath;
            String parent_end = parent;

            // Both strings get a trailing separator before the prefix test, so a sibling with a
            // longer name is not taken as a child. "/storage/ABCDE/" does not start with
            // "/storage/ABCD/", while "/storage/ABCD/x/" does. Equal paths also count as
            // contained.
            if(subPath.lastIndexOf(File.separator) != subPath.length() - 1)
                sub_end += File.separator;
            if(parent.lastIndexOf(File.separator) != parent.length() - 1)
                parent_end += File.separator;

            if(sub_end.startsWith(parent_end))
                return true;
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }

        return false;
    }
    
    public static boolean canWrite(String path)
    {
        // Without a context the document-tree probe is skipped and only the plain file test runs.
        return canWrite(null, path);
    }
    
    public static boolean canWrite(Context context, String path)
    {
        boolean write = false;
        
        if(path == null || path.equals(""))
            return false;

        // Only one trailing slash is removed, so the probe name can be appended with a single
        // slash.
        if(path.lastIndexOf("/") == path.length() - 1)
            path = path.substring(0, path.length() - 1);

        boolean needSAFCheck = false;
        
        // On Lollipop and later, the first granted tree whose root contains the path decides
        // whether writing goes through the document API. The loop stops at that tree whether or
        // not its probe succeeds.
        if(context != null && QCL_AndroidVersion.isLolliPopOrLater())
        {
            List<QCL_ExternalStoragePermissionInfo> infoList = QCL_SAFFunc.getExternalStoragePermissionInfo(context);
            if(infoList != null && infoList.size() > 0)
            {
                for(QCL_ExternalStoragePermissionInfo tempInfo : infoList)
                {                
                    if(isHasSubPath(path, tempInfo.mAbsolutePath))
                    {
                        String fileName = DUMMY_PREFIX + "81hu";
                        // A non-null stream means the probe file was created through the tree; it
                        // is then deleted and the java.io test below is skipped. A failed probe
                        // leaves needSAFCheck false, so the plain file test still runs.
                        if(openSafProbe(context, tempInfo, path + "/" + fileName) != null)
                        {
                            needSAFCheck = true;

                            boolean deleteResult = QCL_SAFFunc.deleteExternalStorageDocumentFile(context, tempInfo, path, fileName);

                            DebugLog.log("canWrite create ok > delete externalFolderPath > " + path);
                            DebugLog.log("canWrite create ok > delete fileName > " + fileName);
                            DebugLog.log("canWrite create ok > delete file ok ?> " + deleteResult);

                            write = true;

                        }
                        else
                        {
                            DebugLog.log("canWrite os == null: path > " + path + "/" + fileName);
                        }

                        break;
                    }
                }                
            }
        }

        if(!needSAFCheck)
        {
            File f = new File(path);
            if(f.exists())
            {
                File temp = null;
                try
                {
                    String dummyName = DUMMY_PREFIX + "81hu";
                    File tempFile = new File(path + "/" + dummyName);
                    // If a file with the fixed probe name is already present, a random number from
                    // 0 to 79 goes into the prefix instead. createTempFile adds its own unique
                    // part and only creates a file that did not exist.
                    if(tempFile.exists())
                    {
                        Random generator = new Random();
                        int num = generator.nextInt(80);
                        temp = File.createTempFile(DUMMY_PREFIX + Integer.toString(num) + "hu", "", f);
                    }
                    else
                        temp = File.createTempFile(dummyName, "", f);

                    // Creating the temp file in the folder is taken as write access, and the file
                    // is deleted right after in either case.
                    if(temp != null && temp.exists())
                        write = true;
                }
                catch(Exception e)
                {
                    DebugLog.log(e);
                }
                
                if(temp != null)
                    temp.delete();
            }
            else
            {
                try
                {
                    // For a missing folder, being able to create it counts as write access. The
                    // delete afterwards removes only the last level, so parent folders made by
                    // mkdirs remain.
                    write = f.mkdirs();
                }
                catch(Exception e)
                {
                    DebugLog.log(e);
                }
                f.delete();
            }
        }

        return write;
    }

    private static ArrayList<String> getMultiStorage() 
    {
        // Candidates are collected as ClipData.Item text so checkContainPath can reject
        // duplicates. The primary root is added first, and its top-level directory count, file
        // count and summed file lengths become the fingerprint for spotting aliases.
        ArrayList<ClipData.Item> itemList = new ArrayList<ClipData.Item>();
            
        String winSDRoot = Environment.getExternalStorageDirectory().getAbsolutePath(); //  /storage/emulated/0
        int winFileNum = 0;
        int winDirNum = 0;
        double winTotalSize = 0;

        if ( (winSDRoot != null) && (winSDRoot != ""))
        {
            File tempFile = new File(winSDRoot);
            ClipData.Item item;

            try 
            {
                // Canonical paths resolve links, so one folder reached by two names compares equal
                // in checkContainPath.
                item = new ClipData.Item(tempFile.getCanonicalPath());  // sdcard path
                itemList.add(item);

                File[] subDir = tempFile.listFiles();

                if ((subDir != null) && (subDir.length > 0))
                {
                    for (File file : subDir)
                    {
                        if (file.isDirectory())
                            winDirNum ++;
                        else
                            winFileNum ++;	
                            
                        winTotalSize += file.length();	
                    }
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }

        File tempFile = new File("/mnt");
        ClipData.Item item;
        File[] subDir = tempFile.listFiles(); 

        if ((subDir != null) && (subDir.length > 0))
        {
            for (File file : subDir)
            {
                try 
                {
                    item = new ClipData.Item(file.getCanonicalPath());

                    // Unwritable children are skipped before any listing.
                    if (!file.canWrite())
                        continue;

                    if (checkContainPath(itemList, item.getText().toString()) == false)
                    {
                        // NOT contained, add this one
                            
                        // Compare the size between the folder on /mnt and the root of SDcard.
                        // If they are the SAME file size, that represents it may a one-to-link situation or become to fuse proessing to result not accecable
                        // for the Cache folder like /mnt/asec if there is enough privilege.
                        
                        File[] filelist = file.listFiles();
                        int fileNum = 0;
                        int dirNum = 0;
                        double totalSize = 0;

                        for (File checkFile : filelist)
                        {
                            if (checkFile.isDirectory())
                                dirNum ++;
                            else
                                fileNum ++;
                                
                            totalSize += checkFile.length();
                            
                        }
                            
                        // A child is added only if at least one of the three values differs from
                        // the primary root's; an exact match is treated as another view of the
                        // primary storage.
                        if ((dirNum != winDirNum) || (fileNum != winFileNum) || (totalSize != winTotalSize))
                            itemList.add(item);
                    }
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }

        // /storage is scanned the same way as /mnt, against the same primary-root fingerprint.
        tempFile = new File("/storage");
        subDir = tempFile.listFiles();

        if ((subDir != null) && (subDir.length > 0))
        {
            for (File file : subDir)
            {
                try 
                {
                    item = new ClipData.Item(file.getCanonicalPath());

                    if (!file.canWrite())
                        continue;

                    if (checkContainPath(itemList, item.getText().toString()) == false)
                    {
                        // NOT contained, add this one
                            
                        // Compare the size between the folder on /storage and the root of SDcard.
                        // If they are the SAME file size, that represents it may a one-to-link situation or become to fuse proessing to result not accecable
                        // for the Cache folder like /storage/asec if there is enough privilege.
                        File[] filelist = file.listFiles();
                        int emuFileNum = 0;
                        int emuDirNum = 0;
                        double emuTotalSize = 0; ;
                            
                        for (File checkFile : filelist)
                        {
                            if (checkFile.isDirectory())
                                emuDirNum ++;
                            else
                                emuFileNum ++;
                                
                            emuTotalSize += checkFile.length();
                        }
                            
                        if ((emuDirNum != winDirNum) || (emuFileNum != winFileNum) || (emuTotalSize != winTotalSize))
                            itemList.add(item);
                    }
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }            	
            }
        }

        // /Removable is scanned last under the same rules.
        tempFile = new File("/Removable");
        subDir = tempFile.listFiles();
        
        if ((subDir != null) && (subDir.length > 0))
        {
            for (File file : subDir)
            {
                try 
                {
                    item = new ClipData.Item(file.getCanonicalPath());

                    if (!file.canWrite())
                        continue;

                    if (checkContainPath(itemList, item.getText().toString()) == false)
                    {
                        // add this one
                        
                        // Compare the size between the folder on /Removable and the root of SDcard.
                        // If they are the SAME file size, that represents it may a one-to-link situation or become to fuse proessing to result not accecable
                        // for the Cache folder like /Removable/asec if there is enough privilege.
                        File[] filelist = file.listFiles();
                        int remFileNum = 0;
                        int remDirNum = 0;
                        double remTotalSize = 0;
                            
                        for (File checkFile : filelist)
                        {
                            if (checkFile.isDirectory())
                                remDirNum ++;
                            else
                                remFileNum ++;
                                
                            remTotalSize += checkFile.length();
                        }   // end the for file circulation
                            
                        if ((remDirNum != winDirNum) || (remFileNum != winFileNum) || (remTotalSize != winTotalSize))
                            itemList.add(item);
                    }   // end the if checkContainPath
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }

        // Returns null rather than an empty list when nothing was found; otherwise the canonical
        // paths in discovery order, primary root first.
        if (itemList.size() == 0)
            return null;

        ArrayList<String> listString = new ArrayList<String>();

        ClipData.Item temp;
        for (ClipData.Item item2 : itemList) 
        {
            temp = item2;
            listString.add(temp.getText().toString());
        }

        return listString;
    }
    
    private static boolean checkContainPath(ArrayList<ClipData.Item> arrayList, String compareItem) 
    {
        ClipData.Item item;
        
        for (int i=0; i<arrayList.size(); i++)
        {
            item = arrayList.get(i);
        
            // Exact, case-sensitive text match, which is why callers pass canonical paths.
            if (item.getText().equals(compareItem))
                return true;
        }
        
        return false;
    }
    
    // end of query multiple SD card path
    
    public static String[] getPaths() {
    	// Returns the array built by the last discovery, or null if no discovery has run yet.
    	return mPaths;
    }
    
    public static long getFreeSDSizeByPath(Context context, String path)
    {
        if(path == null)
            return -1L;

        // Any path under the primary external root counts as internal, e.g.
        // "/storage/emulated/0/Download" when that root is "/storage/emulated/0". Every other
        // path, including paths on other volumes, counts as external.
        boolean isInternal = path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());

        return getFreeSDSize(context, isInternal);
    }

    public static long getFreeSDSize(Context context, boolean isInternal)
    {
        List<QCL_StorageInfo> storageInfoList;
        String sdPath = "";

        storageInfoList = QCL_SAFFunc.getStorageInfo(context);

        if(storageInfoList != null)
        {
            for(QCL_StorageInfo info : storageInfoList)
            {
                // The first emulated volume stands for internal storage and the first non-emulated
                // one for external; the flag is compared as the strings "Yes" and "No".
                if(isInternal && info.mIsEmulated.equals("Yes"))
                {
                    sdPath = info.mAbsolutePath;
                    break;
                }
                else if(isInternal == false && info.mIsEmulated.equals("No"))
                {
                    sdPath = info.mAbsolutePath;
                    break;
                }
            }

            // Returns -1 when no volume matches or no storage list exists; exceptions from StatFs
            // below propagate to the caller.
            if(sdPath.equals(""))
            {
                DebugLog.log("Can not find any correct SD path.");
                return -1L;
            }
        }
        else
        {
        	DebugLog.log("storageInfo is null");
        	return -1L;
        }

        StatFs stat = new StatFs(sdPath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long freeSize = (availableBlocks * blockSize);

        DebugLog.log(String.format("%s SD freeSize: %s", isInternal ? "Internal" : "External", freeSize));
        
        return freeSize;
    }

    public static long getFolderItems(Context context, String folderPath)
    {
        long numOfFiles = 0;

        QCL_File folder = new QCL_File(context, folderPath);
        if(folder.exists())
        {
            File[] files = folder.listFiles();

            if(files == null)
                return 0;

            // Counts every file and folder below folderPath at all depths, but not folderPath
            // itself. A folder holding two files and one subfolder with three files yields 3 + 3 =
            // 6, and a missing or unlistable folder yields 0.
            numOfFiles = files.length;
            for (File file : files)
                numOfFiles += getFolderItems(context, file.getPath());
        }

        return numOfFiles;
    }

    /** Creates the probe file through the granted tree; null when that fails. */
    private static java.io.OutputStream openSafProbe(Context context, QCL_ExternalStoragePermissionInfo info, String path) {
        try {
            // An IOException is turned into null, which canWrite treats as a failed probe.
            return QCL_SAFFunc.openExternalStorageDocumentFile(context, info, path, false);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
