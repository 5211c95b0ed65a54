/*
 * The box's local NAS connection details. The account is fixed at construction, with null turned
 * into an empty string, while the address, ports and model name are set later and start as empty
 * strings.
 */
package com.lanmetro.common.library.boxremoteserver;

/** The NAS that runs on this box (TAS): its local address, ports, model and account. */
public class QCL_BoxServerInfo {
    private final String username;
    private final String password;
    private String address = "";
    /**
     * Ports are kept as the strings given to the setter, with no parsing or range check here.
     */
    private String port = "";
    private String sslPort = "";
    private String modelName = "";

    public QCL_BoxServerInfo(String username, String password) {
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSslPort() {
        return sslPort;
    }

    public void setSslPort(String sslPort) {
        this.sslPort = sslPort;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
