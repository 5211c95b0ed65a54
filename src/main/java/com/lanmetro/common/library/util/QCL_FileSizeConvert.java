/*
 * Formats byte counts as short text in binary units and measures the size of one file or,
 * recursively, of a folder tree. convertToStringRepresentation walks the unit table from largest
 * to smallest, and format divides by the chosen unit and rounds.
 */
package com.lanmetro.common.library.util;

import java.io.File;
import java.io.FileInputStream;

public class QCL_FileSizeConvert {
    /**
     * Binary steps of 1024, so M is 1048576 and T is 1024 to the fourth power.
     */
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;


    //define constant for calculating file size by myself
    private static final long[] dividers = new long[] { T, G, M, K, 1 };
    /**
     * Matches dividers index by index, largest first, so the first divider not above the value
     * names its unit.
     */
    private static final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };

    /**
     * 1536 first reaches the K divider and prints 1 KB with the fraction cut off; 1610612736
     * reaches G and prints 1.5 GB; 500 prints 500 B; zero or a negative value prints 0KB.
     */
    public static String convertToStringRepresentation(final long value) {
        if (value < 1)
            return "0KB";
        long[] dividers = QCL_FileSizeConvert.dividers;
        String[] units = QCL_FileSizeConvert.units;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                return format(value, divider, units[i]);
            }
        }
        return null;
    }

    private static String format(final long value,
                                 final long divider,
                                 final String unit) {
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        // KB and B are truncated to whole numbers while larger units keep one decimal;
        // String.format uses the default locale, so the decimal mark may be a comma.
        return unit.equals("KB") || unit.equals("B") ? String.format("%d %s", (int)result, unit) : String.format("%.1f %s", result, unit);
    }

    /**
     * The stream's channel size is used as the size, so it is a full long length; a missing file is
     * created empty and reports 0, and any exception also reports 0.
     */
    public static long getFileSize(java.io.File file) throws Exception {
        long size = 0;
        FileInputStream fis = null;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.getChannel().size();
            }else{
                file.createNewFile();
            }
        } catch (Exception e) {
            return 0;
        }finally {
            if (fis != null){
                fis.close();
            }
        }
        return size;
    }

    /**
     * Sums file lengths below the folder, recursing into subfolders; a plain file or unreadable
     * folder gives a null listing and contributes 0.
     */
    public static long getFileListSize(java.io.File file) throws Exception {
        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; flist != null && i < flist.length; i++){
            if (flist[i].isDirectory()) {
                size = size + getFileListSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }
}
