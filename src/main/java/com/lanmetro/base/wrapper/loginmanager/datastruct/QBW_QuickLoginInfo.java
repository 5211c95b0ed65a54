/*
 * Plain mutable holder for a device firmware string, a cuid, an integer check status and a
 * redirect address and port, which start as empty strings or zero.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

public class QBW_QuickLoginInfo {
    private String nasFirmware = "";
    private String cuid = "";
    private int checkCuidStatus = 0;
    private String redirectIpAddress = "";
    private String redirectPort = "";

    public QBW_QuickLoginInfo () {

    }

    public String getNasFirmware() {
        return nasFirmware;
    }

    /**
     * Null is stored as an empty string, so getNasFirmware does not return null after this setter;
     * setCuid does the same.
     */
    public void setNasFirmware(String nasFirmware) {
        if (nasFirmware == null) {
            this.nasFirmware = "";
        } else {
            this.nasFirmware = nasFirmware;
        }
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        if (cuid == null) this.cuid = "";
        else this.cuid = cuid;
    }


    public int getCheckCuidStatus() {
        return checkCuidStatus;
    }

    public void setCheckCuidStatus(int checkCuidStatus) {
        this.checkCuidStatus = checkCuidStatus;
    }

    public String getRedirectIpAddress() {
        return redirectIpAddress;
    }

    /**
     * Unlike the firmware and cuid setters, this setter and setRedirectPort store null as given,
     * so their getters can return null.
     */
    public void setRedirectIpAddress(String redirectIpAddress) {
        this.redirectIpAddress = redirectIpAddress;
    }

    public String getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }
}
