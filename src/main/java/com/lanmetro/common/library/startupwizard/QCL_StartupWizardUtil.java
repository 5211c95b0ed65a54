/*
 * Decides whether any startup page still needs the user by asking each feature's own preference
 * store. Page types number the screens, and action ids reuse those numbers.
 * STARTUP_ACTION_PRIVACY_CRASHREPORT is 4, one past the privacy page type, and has no page type of
 * its own.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

import java.util.ArrayList;

public class QCL_StartupWizardUtil {
    public static final int STARTUP_PAGE_TYPE_NEW_PRIVACY =1;
    public static final int STARTUP_PAGE_TYPE_REGION = 2;
    public static final int STARTUP_PAGE_TYPE_PRIVACY = 3;

    public static final int STARTUP_ACTION_NEW_PRIVACY = STARTUP_PAGE_TYPE_NEW_PRIVACY;
    public static final int STARTUP_ACTION_REGION = STARTUP_PAGE_TYPE_REGION;
    public static final int STARTUP_ACTION_PRIVACY_MYQNAPCLOUD = STARTUP_PAGE_TYPE_PRIVACY;
    public static final int STARTUP_ACTION_PRIVACY_CRASHREPORT = STARTUP_PAGE_TYPE_PRIVACY+1;

    /**
     * Returns true at the first pending action in list order; a null or empty list, or a null
     * context, gives false.
     */
    public static boolean hasNewActionConfirm(Context context , ArrayList<Integer> actions){
        if(context!=null && actions!=null){
            if(actions.size()>0){
                for(int i = 0 ; i < actions.size() ; i++){
                    if(isNewAction(context, actions.get(i))){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each case reads its own store: acceptance in QCL_NewPrivacyUtil, the region flag, or one bit
     * of the privacy mask. Unknown action ids fall through to false.
     */
    public static boolean isNewAction(Context context ,int action){
        switch (action){
            case STARTUP_ACTION_NEW_PRIVACY:
                if(QCL_NewPrivacyUtil.isUserAccept(context)==false){
                    return true;
                }
                break;
            case STARTUP_ACTION_REGION:
                if(QCL_RegionUtil.isRegionFirstLaunch(context)){
                    return true;
                }
                break;
            case STARTUP_ACTION_PRIVACY_MYQNAPCLOUD:
                if(QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(context, QCL_PrivacyUtil.FUNC_BIT_PRIVACY_MYQNAPCLOUD)){
                    return true;
                }
                break;
            case STARTUP_ACTION_PRIVACY_CRASHREPORT:
                if(QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(context, QCL_PrivacyUtil.FUNC_BIT_PRIVACY_CRASHREPORT)){
                    return true;
                }
                break;
        }
        return false;
    }
}
