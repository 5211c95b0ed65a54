/*
 * Holds one candidate connection endpoint: an address and port string, integer codes for how the
 * address was found and which port it uses, a ping time, cloud-link settings and login flags.
 * Items are built empty, from a full argument list, by copying another item, or by reading a
 * Parcel. writeToParcel and the Parcel constructor move the same eighteen fields in one fixed
 * order, so the two must change together. The static convertTutkAddr turns the two cloud-link
 * marker names into the loopback address.
 */
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class QCL_IPInfoItem implements Parcelable {
    /**
     * Address kinds, kept apart from the port-type and connection-type codes below even though
     * their numbers overlap.
     */
    public static final int LANIP = 1;
    public static final int WANIP = 2;
    /**
     * Port-type codes held in mPorttype; QCL_LoginUtil picks only InternalPort or ExternalPort.
     */
    public static final int InternalPort = 1;
    public static final int ExternalPort = 2;
    public static final int MappedPort = 3;
    /**
     * Connection-type codes held in mConnectIPType and tested by isConnectByCloudLink; myQNAPcloud
     * shares the value 3 with MappedPort, so a code is read only through its own field.
     */
    public static final int CloudLink = 4;
    public static final int myQNAPcloud = 3;
    public static final int UNKNOWN = 0;
    public static final int CloudLinkRetry = 5;
    public static final int CloudLinkRelay = 6;
    public static final int DDNS = 7;
    public static final int RedirectIP = 8;

    /**
     * Marker addresses that convertTutkAddr maps to the loopback text in TUTKaddr.
     */
    public static final String FirstTUTK = "my_qnap_cloud_link";
    public static final String SecondTUTK = "my_qnap_cloud_link_retry";
    public static final String TUTKaddr = "127.0.0.1";

    /**
     * Values for checkCuidStatus; every constructor except the copy and Parcel ones leaves it at
     * CUID_NO_CHECK.
     */
    public static final int CUID_NO_CHECK = 0;
    public static final int CUID_CHECK_IS_THE_SAME = 1;
    public static final int CUID_CHECK_ONE_IS_EMPTY = 2;

    private String mAddress = "";
    private String mPort = "";
    /**
     * Stays -1 until setPingTime is called; QCL_LoginUtil also passes -1.
     */
    private int mPingTime = -1;
    private int mPorttype = InternalPort;
    private int mConnectIPType = UNKNOWN;

    private boolean mOneTry = false;

    private boolean mUseUserInputPort = false;
    private String mFirmware = "";
    private int urlStatus = 66;
    private int checkCuidStatus = CUID_NO_CHECK;
    private String cuid = "";
    private String redirectIpAddress = "";
    private String redirectPort = "";
    /**
     * Set only by the one-argument constructor and never parceled or copied, so items from a
     * Parcel or the copy constructor get true.
     */
    private boolean showDialog = true;
    private boolean mIsQNELogin = false;

    private int myQNAPcloudLinkVersion = 1;
    private int myQNAPcloudLinkConnectType = -99;
    private boolean isLoginDirect = false;
    private boolean supportNewLogin = false;

    /**
     * Every other field keeps its declared default.
     */
    public QCL_IPInfoItem(boolean showDialog){
        this.showDialog = showDialog;
    }


    public QCL_IPInfoItem(){
    }

    /**
     * Firmware, cuid, redirect, cloud-link and login fields keep their defaults; the address and
     * port are stored as given, with no check.
     */
    public QCL_IPInfoItem(String address, String port, int pingTime, int ipConnectType, int portType, boolean oneTry, boolean userInputPort) {
        super();
        mAddress = address;
        mPort = port;
        mPingTime = pingTime;
        mPorttype = portType;
        mConnectIPType = ipConnectType;
        mOneTry = oneTry;
        mUseUserInputPort = userInputPort;
    }

    /**
     * A null source leaves every field at its default. Address, port and firmware go through new
     * String, which throws NullPointerException if the source holds null in any of them;
     * showDialog is not copied and stays true.
     */
    public QCL_IPInfoItem(QCL_IPInfoItem qcl_IPInfoItem) {
        if(qcl_IPInfoItem != null) {
            mAddress = new String(qcl_IPInfoItem.getAddress());
            mPort = new String(qcl_IPInfoItem.getPort());
            mPingTime = qcl_IPInfoItem.getPingTime();
            mPorttype = qcl_IPInfoItem.getPorttype();
            mConnectIPType = qcl_IPInfoItem.getConnectIPType();
            mOneTry = qcl_IPInfoItem.getOneTry();
            mUseUserInputPort = qcl_IPInfoItem.isUseUserInputPort();
            mFirmware = new String(qcl_IPInfoItem.getFirmware());
            urlStatus = qcl_IPInfoItem.getUrlStatus();
            checkCuidStatus = qcl_IPInfoItem.getCheckCuidStatus();
            cuid = qcl_IPInfoItem.getCuid();
            redirectIpAddress = new String(qcl_IPInfoItem.getAddress());
            redirectPort = new String(qcl_IPInfoItem.getPort());
            mIsQNELogin = qcl_IPInfoItem.isQNELogin();
            myQNAPcloudLinkVersion = qcl_IPInfoItem.getMyQNAPcloudLinkVersion();
            myQNAPcloudLinkConnectType = qcl_IPInfoItem.getMyQNAPcloudLinkConnectType();
            isLoginDirect = qcl_IPInfoItem.isLoginDirect();
            supportNewLogin = qcl_IPInfoItem.isSupportNewLogin();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; a boolean comes back true only for the int
     * 1. Adding or moving a field on one side without the other shifts every later read.
     */
    public QCL_IPInfoItem(Parcel parcel) {
        mAddress = parcel.readString();
        mPort = parcel.readString();
        mPingTime = parcel.readInt();
        mPorttype = parcel.readInt();
        mConnectIPType = parcel.readInt();
        mOneTry = parcel.readInt() == 1;
        mUseUserInputPort = parcel.readInt() == 1;
        mFirmware = parcel.readString();
        urlStatus = parcel.readInt();
        checkCuidStatus = parcel.readInt();
        cuid = parcel.readString();
        redirectIpAddress = parcel.readString();
        redirectPort = parcel.readString();
        mIsQNELogin = parcel.readInt() == 1;
        myQNAPcloudLinkVersion = parcel.readInt();
        myQNAPcloudLinkConnectType = parcel.readInt();
        isLoginDirect = parcel.readInt() == 1;
        supportNewLogin = parcel.readInt() == 1;
    }

    public boolean getOneTry() {
        return mOneTry;
    }

    public void setOneTry(boolean oneTry) {
        mOneTry = oneTry;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String port) {
        mPort = port;
    }

    public int getPingTime() {
        return mPingTime;
    }

    public void setPingTime(int pingTime) {
        mPingTime = pingTime;
    }

    public int getPorttype() {
        return mPorttype;
    }

    public void setPorttype(int porttype) {
        mPorttype = porttype;
    }

    public int getConnectIPType() {
        return mConnectIPType;
    }

    public void setConnectIPType(int type) {
        mConnectIPType = type;
    }

    public boolean isUseUserInputPort() {
        return mUseUserInputPort;
    }

    public void setUseUserInputPort(boolean isUseUserInputPort) {
        mUseUserInputPort = isUseUserInputPort;
    }


     public int getUrlStatus() {
        return urlStatus;
     }

     public void setUrlStatus(int urlStatus) {
        this.urlStatus = urlStatus;
     }

    public String getFirmware() {
        return mFirmware;
    }

    public void setFirmware(String firmware) {
        this.mFirmware = firmware;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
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

    public void setRedirectIpAddress(String redirectIpAddress) {
        this.redirectIpAddress = redirectIpAddress;
    }

    public String getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public boolean isQNELogin() {
        return mIsQNELogin;
    }

    public void setQNELogin(boolean qneLogin) {
        mIsQNELogin = qneLogin;
    }

    public int getMyQNAPcloudLinkVersion() {
        return myQNAPcloudLinkVersion;
    }

    public void setMyQNAPcloudLinkVersion(int myQNAPcloudLinkVersion) {
        this.myQNAPcloudLinkVersion = myQNAPcloudLinkVersion;
    }

    public int getMyQNAPcloudLinkConnectType() {
        return myQNAPcloudLinkConnectType;
    }

    public void setMyQNAPcloudLinkConnectType(int myQNAPcloudLinkConnectType) {
        this.myQNAPcloudLinkConnectType = myQNAPcloudLinkConnectType;
    }

    /**
     * True only for codes 4 and 5; CloudLinkRelay (6), for example, gives false.
     */
    public boolean isConnectByCloudLink() {
        return mConnectIPType == CloudLink || mConnectIPType == CloudLinkRetry;
    }

    public boolean isLoginDirect() {
        return isLoginDirect;
    }

    public void setLoginDirect(boolean loginDirect) {
        isLoginDirect = loginDirect;
    }

    public boolean isSupportNewLogin() {
        return supportNewLogin;
    }

    public void setSupportNewLogin(boolean supportNewLogin) {
        this.supportNewLogin = supportNewLogin;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mPort);
        dest.writeInt(mPingTime);
        dest.writeInt(mPorttype);
        dest.writeInt(mConnectIPType);
        // Booleans go out as 1 or 0 to match the == 1 reads in the Parcel constructor.
        dest.writeInt(mOneTry ? 1 : 0);
        dest.writeInt(mUseUserInputPort ? 1 : 0);
        dest.writeString(mFirmware);
        dest.writeInt(urlStatus);
        dest.writeInt(checkCuidStatus);
        dest.writeString(cuid);
        dest.writeString(redirectIpAddress);
        dest.writeString(redirectPort);
        dest.writeInt(mIsQNELogin ? 1 : 0);
        dest.writeInt(myQNAPcloudLinkVersion);
        dest.writeInt(myQNAPcloudLinkConnectType);
        dest.writeInt(isLoginDirect ? 1 : 0);
        dest.writeInt(supportNewLogin ? 1 : 0);
    }

    /**
     * Lets the platform rebuild items, and arrays of them, through the Parcel constructor.
     */
    public static final Parcelable.Creator<QCL_IPInfoItem> CREATOR = new Parcelable.Creator<QCL_IPInfoItem>() {
        @Override
        public QCL_IPInfoItem createFromParcel(Parcel source) {
            return new QCL_IPInfoItem(source);
        }

        @Override
        public QCL_IPInfoItem[] newArray(int size) {
            return new QCL_IPInfoItem[size];
        }
    };

    public static String convertTutkAddr(String address) {
        if (address.equals(FirstTUTK) || address.equals(SecondTUTK)) {
            return "127.0.0.1";
        }
        return address;
    }

}
