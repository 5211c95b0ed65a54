/*
 * Stores the user's region choice, and whether the region page has been completed, in its own
 * SharedPreferences file, separate from the privacy file. The region is kept as an int,
 * REGION_GLOBAL 0 or REGION_CHINA 1. Every reader goes through getCurrenttSelectRegionFromDB and
 * treats any value other than 1 as global. The derived helpers turn that value into labels, a
 * domain swap for links, and the region string QCL_PrivacyUtil writes into login records.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public class QCL_RegionUtil {

    public static final String REGION_PAGE_TYPE = "QBU_REGION_TYPE";
    public static final String REGION_PAGE_TITLE = "QBU_REGION_TITLE";
    public static final int REGION_PAGE_TYPE_SETTING = 0;
    public static final int REGION_PAGE_TYPE_INIT = 1;
    public static final int REGION_GLOBAL = 0;
    public static final int REGION_CHINA = 1;
    public static final String REGION_PREFERENCES_NAME = "QBU_REGION_PROPERTY";
    public static final String REGION_PREFERENCE_KEY_SELECT = "region_select";
    public static final String REGION_PREFERENCE_KEY_SECOND_LAUNCH = "region_second_launch";
    public static final String STRING_REGION_GLOBAL_UPPERCASE = "GLOBAL";
    public static final String STRING_REGION_CHINA_UPPERCASE = "CHINA";

    /**
     * Parses a region name without regard to case, so "China" or "CHINA" gives 1, while null,
     * empty or any other text gives REGION_GLOBAL.
     */
    public static int getRegionNumber(String region_type_string){
        if(region_type_string!=null && region_type_string.isEmpty() == false) {
            if(region_type_string.equalsIgnoreCase("global")){
                return QCL_RegionUtil.REGION_GLOBAL;
            }else if(region_type_string.equalsIgnoreCase("china")){
                return QCL_RegionUtil.REGION_CHINA;
            }
        }
        return QCL_RegionUtil.REGION_GLOBAL;
    }

    /**
     * Replaces every ".com" in the link with ".cn" when China is stored, so "x.com/a.com" becomes
     * "x.cn/a.cn". A null context returns the link unchanged, but a null link with China selected
     * throws.
     */
    public static String getLinkTransfer(Context context, String link){
        if(context!=null && isInChina(context)){
            link = link.replace(".com",".cn");
        }
        return link;
    }

    public static boolean isInChina(Context context){
        int selectRegion = getCurrenttSelectRegionFromDB(context);
        return isChinaByRegionNumber(selectRegion);
    }

    /**
     * Mixed-case label that QCL_PrivacyUtil writes into the region field of login analytics
     * records.
     */
    public static String getCurrentRegion(Context context){
        int selectRegion = getCurrenttSelectRegionFromDB(context);
        if(isChinaByRegionNumber(selectRegion)){
            return "China";
        }else{
            return "Global";
        }
    }

    public static String getCurrentRegionUpperCase(Context context){
        int selectRegion = getCurrenttSelectRegionFromDB(context);
        if(isChinaByRegionNumber(selectRegion)){
            return STRING_REGION_CHINA_UPPERCASE;
        }else{
            return STRING_REGION_GLOBAL_UPPERCASE;
        }
    }

    public static boolean isChinaByRegionNumber(int selectRegion){
        if(selectRegion==REGION_CHINA){
            return true;
        }
        return false;
    }

    /**
     * Falls back to REGION_GLOBAL for a null context, a missing key or a read failure.
     */
    public static int getCurrenttSelectRegionFromDB(Context context){
        int selectRegion = REGION_GLOBAL;
        if(context!=null){
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                selectRegion = sharedPreferences.getInt(REGION_PREFERENCE_KEY_SELECT, REGION_GLOBAL);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return selectRegion;
    }

    /**
     * True while the stored flag is 0 or missing. A null context or a read failure gives false, so
     * the region page is then not treated as pending.
     */
    public static boolean isRegionFirstLaunch(Context context){
        boolean bReturn = false;//Default
        if(context!=null){
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                int already_second_launch = sharedPreferences.getInt(REGION_PREFERENCE_KEY_SECOND_LAUNCH, 0);
                if (already_second_launch == 0) {
                    bReturn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bReturn;
    }

    public static void setAlreadyCheckRegion(Context context){
        if(context!=null){
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                // 1 is the only value written here; isRegionFirstLaunch treats any non-zero value
                // as done.
                sharedPreferences.edit().putInt(REGION_PREFERENCE_KEY_SECOND_LAUNCH, 1).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resetAlreadyCheckRegion(Context context){
        if(context!=null) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
                sharedPreferences.edit().putInt(REGION_PREFERENCE_KEY_SECOND_LAUNCH, 0).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the region int as given, then refreshes the region-dependent strings in
     * QCL_QNAPCommonResource. The refresh runs even if the write threw, but it is skipped for a
     * null context.
     */
    public static void setCurrentSelectRegionToDB(Context context,int region){
        if(context==null)return;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    REGION_PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt(REGION_PREFERENCE_KEY_SELECT, region).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(context);
    }
}
