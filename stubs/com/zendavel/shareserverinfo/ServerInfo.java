// Stand-in for the vendor's server-profile sharing library: one server profile shared between apps.
package com.zendavel.shareserverinfo;

public class ServerInfo {
    private String groupUID = "";
    private String hostName = "";
    private String hostAddress = "";
    private String userName = "";
    private int rememberPassword;
    private int useSSL;
    private int useAutoPort = 1;
    private int lanPort = 8080;
    private int lanSSLPort = 443;
    private int internetPort = 8080;
    private int internetSSLPort = 443;
    private int webPort = 80;
    private int webSSLPort = 8081;
    private int portPolicy;
    private String lanIP = "";
    private String externalIP = "";
    private String mac0 = "";
    private String modelName = "";
    private String displayModelName = "";
    private String lastMTime = "";

    public String getGroupUID() { return groupUID; }
    public String getHostName() { return hostName; }
    public String getHostAddress() { return hostAddress; }
    public String getUserName() { return userName; }
    public int getRememberPassword() { return rememberPassword; }
    public int getUseSSL() { return useSSL; }
    public int getUseAutoPort() { return useAutoPort; }
    public int getLanPort() { return lanPort; }
    public int getLanSSLPort() { return lanSSLPort; }
    public int getInternetPort() { return internetPort; }
    public int getInternetSSLPort() { return internetSSLPort; }
    public int getWebPort() { return webPort; }
    public int getWebSSLPort() { return webSSLPort; }
    public int getPortPolicy() { return portPolicy; }
    public String getLanIP() { return lanIP; }
    public String getExternalIP() { return externalIP; }
    public String getMac0() { return mac0; }
    public String getModelName() { return modelName; }
    public String getDisplayModelName() { return displayModelName; }
    public String getLastMTime() { return lastMTime; }
}
