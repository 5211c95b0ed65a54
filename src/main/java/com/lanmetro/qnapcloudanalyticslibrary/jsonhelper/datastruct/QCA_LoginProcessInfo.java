/*
 * Plain holder for one "login_process" record: strings for times, result, NAS identity, process
 * type and region, plus two boolean flags. Each field has a getter, and nearly all have a setter.
 * Nothing is checked or formatted, so each value is kept exactly as the caller sets it.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

/**
 * Fields of one "login_process" analytics record.
 */
public class QCA_LoginProcessInfo {
    /**
     * String fields start as "" rather than null, so a field the caller never sets stays an empty
     * string. The setters store null as given.
     */
    private String start_time = "";
    private String end_time = "";
    private String connect_type = "";
    private String total_time = "";
    private String result = "";
    private String result_code = "";
    private String qproduct_nas_uuid = "";
    private String qproduct_fw_version = "";
    private String qproduct_model_name = "";
    private String station_version = "";
    private String login_process_type = "";
    private String region = "";
    /**
     * Both flags start as false and change only through setAutoport and setUserSSL.
     */
    private boolean autoport = false;
    private boolean userSSL = false;

    public String getStart_time() { return start_time; }
    public void setStart_time(String start_time) { this.start_time = start_time; }
    public String getEnd_time() { return end_time; }
    public void setEnd_time(String end_time) { this.end_time = end_time; }
    public String getConnect_type() { return connect_type; }
    public void setConnect_type(String connect_type) { this.connect_type = connect_type; }
    public String getTotal_time() { return total_time; }
    public void setTotal_time(String total_time) { this.total_time = total_time; }
    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getResult_code() { return result_code; }
    public void setResult_code(String result_code) { this.result_code = result_code; }
    public String getQproduct_nas_uuid() { return qproduct_nas_uuid; }
    public void setQproduct_nas_uuid(String qproduct_nas_uuid) { this.qproduct_nas_uuid = qproduct_nas_uuid; }
    public String getQproduct_fw_version() { return qproduct_fw_version; }
    public void setQproduct_fw_version(String qproduct_fw_version) { this.qproduct_fw_version = qproduct_fw_version; }
    public String getQproduct_model_name() { return qproduct_model_name; }
    public void setQproduct_model_name(String qproduct_model_name) { this.qproduct_model_name = qproduct_model_name; }
    public String getStation_version() { return station_version; }
    public String getLogin_process_type() { return login_process_type; }
    public void setLogin_process_type(String login_process_type) { this.login_process_type = login_process_type; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public boolean getAutoport() { return autoport; }
    public void setAutoport(boolean autoport) { this.autoport = autoport; }
    public boolean isUserSSL() { return userSSL; }
    public void setUserSSL(boolean userSSL) { this.userSSL = userSSL; }
}
