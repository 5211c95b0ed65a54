package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

public class QCL_FirmwareParserUtil {
    /**
     * 合法性验证
     * @param nasFW 验证的版本号，例如1.2.3
     * @param curFW 当前NAS的版本号，例如1.2.3
     * @return true 表示curFW 支持nasFW的某个功能,false 不支持
     *
     *如果当前NAS的版本>=fw，则说明当前NAS支持fw中代表的功能
     */
    public static boolean validNASFWversion(String nasFW,String curFW){
        // Versions are compared part by part as numbers, so 4.10.0 orders above 4.9.0 and below 5.0.0.
        try{
            nasFW = extractNumericNASFirmwareVersion(nasFW);
            curFW = extractNumericNASFirmwareVersion(curFW);
            // Null, empty or unparsable input never counts as supported.
            if(nasFW.equals("") || curFW.equals("")){
                return false;
            }else{
                if(compareVersionParts(curFW, nasFW) >= 0){
                    return true;
                }else{
                    return false;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
            return false;
        }
    }

    /**只支持提取的的版本号进行数字比较
     * 只提取版本号的数字部分，去掉其中的字母
     * @param fw firmware
     * @return 提取后的版本号字符串
     */
    private static String extractNumericNASFirmwareVersion(String fw){
        String numeric = "";
        if(fw == null || fw.isEmpty()){
            return numeric;
        }else{
            try{
                String fwArray [] = fw.split("\\.");
                for(int i = 0; i < 3 ; i++){
                    if(i < fwArray.length){
                        String fwNum = fwArray[i];
                        if(fwNum != null){
                            String result = fwNum.replaceAll("[a-zA-Z]", "");
                            // An all-letter part parses as 0 but is appended as empty text, so
                            // "4.x.1" gives "4..1".
                            int numval = Integer.valueOf(result.equals("") ? "0" : result).intValue();
                            if(numval > -1){
                                numeric += result;
                                if(i < 2){//不是最后一位数字，加上封隔
                                    numeric += ".";
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                DebugLog.log(e);
                return numeric;
            }
            return numeric;
        }
    }

    /**
     *
     * 返回值的含义
     * 小于0	服务器版本比APP版本低	屏蔽某些功能
     * 等于0	服务器版本和APP版本一致	APP版本已经支持所有功能
     * 大于0	服务器版本比APP版本高
     *
     * @param appFW app版本fw，比如3.8.1
     * @param curFW 服务器端下发的版本fw，比如3.8.1
     * @return -2 无法比较， -1需要屏蔽某些功能，0功能全开，所有功能都支持，1 APP新版本
     */
    public static int validAPPversion(String appFW,String curFW){
        // Returns -1 when curFW is below appFW, 1 when above, 0 when equal, -2 when either cannot
        // be read.
        try{
            appFW = extractNumericToThreeVersion(appFW);
            curFW = extractNumericToThreeVersion(curFW);
            if(appFW.equals("") || curFW.equals("")){
                return -2;
            }else{
                int cmp = compareVersionParts(curFW, appFW);
                if(cmp < 0){
                    return -1;
                }else if(cmp > 0){ //APP新版本
                    return 1;
                }
                return 0;
            }
        }catch (Exception e){
            DebugLog.log(e);
            return -2;
        }
    }

    /**
     * 实际上跟上面的validAPPversion只有日志输出区别
     *
     * @param appFW appFW
     * @param curFW curFW
     * @return int
     */
    public static int compareAPPversion(String appFW,String curFW){
        try{
            appFW = extractNumericToThreeVersion(appFW);
            curFW = extractNumericToThreeVersion(curFW);
            DebugLog.log("extracted Check APP version: " + appFW);
            DebugLog.log("extracted current APP version: " + curFW);
            if(appFW.equals("") || curFW.equals("")){
                return -2;
            }else{
                int cmp = compareVersionParts(curFW, appFW);
                if(cmp < 0){
                    return -1;
                }else if(cmp > 0){ //APP新版本
                    return 1;
                }
                return 0;
            }
        }catch (Exception e){
            DebugLog.log(e);
            return -2;
        }
    }



    /**
     *
     * 返回的版本号只取3位数值,第4位不比较
     *
     * MAJOR_VERSION
     * MINOR_VERSION
     * PATCH_VERSION
     */
    private static String extractNumericToThreeVersion(String ipVersion){
        //java split error bug: "".split(".") will get 1
        if(ipVersion == null||ipVersion.equals("")){
            return "";
        }else{
            String [] fwArray = ipVersion.split("\\.");
            String numericString = "";
            //将Minor-Version 和 Patch-Version的中缺少的给补充上
            for(int i = 0; i < 3 ; i++){ //超过3位的,不考虑,缺少的位补0
                try{
                    if(i < fwArray.length){
                        int nasFWval = Integer.valueOf(fwArray[i]).intValue();
                        if (nasFWval > -1){
                            numericString += fwArray[i];
                            if(i < 2){
                                numericString += ".";
                            }
                        }
                    }else{
                        // Padding after "3" produces "3.0" plus "0", i.e. "3.00" for the missing
                        // patch, which compares part by part as 3.0.0.
                        numericString += "0";
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                    return numericString;
                }
            }
            return numericString;
        }
    }

    /**
     * return <br/>
     * -2 check failed <br/>
     * -1 current NAS FW less than FW <br/>
     * 0 current NAS FW equal FW <br/>
     * 1 current NAS FW greater than FW
     *
     * @param fw firmware
     * @param nasFW nas firmware
     * @return int
     */
    public static int compareNASFWversion(String fw,String nasFW){
        // Same part-by-part numeric comparison as validNASFWversion.
        try{
            fw = extractNumericNASFirmwareVersion(fw);
            nasFW = extractNumericNASFirmwareVersion(nasFW);
            DebugLog.log("extracted Check FW: " + fw);
            DebugLog.log("extracted Nas FW: " + nasFW);
            if(fw.equals("") || nasFW.equals("")){
                return -2;
            }else{
                int cmp = compareVersionParts(nasFW, fw);
                if(cmp < 0){
                    return -1;
                }else if(cmp > 0){
                    return 1;
                }
                return 0;
            }
        }catch (Exception e){
            DebugLog.log(e);
            return -2;
        }
    }

    private static int compareVersionParts(String a, String b){
        String[] pa = a.split("\\.", -1);
        String[] pb = b.split("\\.", -1);
        for(int i = 0; i < Math.max(pa.length, pb.length); i++){
            int va = (i < pa.length && !pa[i].isEmpty()) ? Integer.parseInt(pa[i]) : 0;
            int vb = (i < pb.length && !pb[i].isEmpty()) ? Integer.parseInt(pb[i]) : 0;
            if(va != vb){
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
