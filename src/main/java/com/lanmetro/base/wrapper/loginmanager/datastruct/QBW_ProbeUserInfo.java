/*
 * Holds the parsed reply of an account probe: a status, an error code and a nested block of four
 * integer flags, with Jackson allowed to fill fields of any visibility. The boolean helpers treat
 * a flag as on only when it equals exactly 1, so 0, an absent flag (default 0) or any other value
 * reads as off.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The Class QBW_ProbeUserInfo represent the result from probe account api.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class QBW_ProbeUserInfo {
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class DataInfo {
        public int passwordless_en = 0;  //"passwordless_en":1,
        public int qrcode_en = 0; //"qrcode_en":1,
        public int approve_login_en = 0; //"approve_login_en":1,
        public int last_passwordless_type = 0; //"last_passwordless_type":0
    }


    public int status;
    public int error_code;
    public DataInfo data = new DataInfo();

    public boolean isPasswordlessEnable() {
        return (data.passwordless_en == 1);
    }

    public boolean isQRcodeEnable() {
        return (data.qrcode_en == 1);
    }

    public boolean isApproveLoginEnable() {
        return (data.approve_login_en == 1);
    }

    public int getLastPassowrdLessType() {
        return data.last_passwordless_type;
    }
}
