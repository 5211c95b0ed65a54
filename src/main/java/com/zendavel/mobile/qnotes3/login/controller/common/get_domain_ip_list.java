/*
 * Holds the reply of a domain and IP list lookup for Jackson. Top-level values cover status, host
 * names, IP addresses and ports, exposed as getters with no setters. A nested data block carries
 * DDNS entries, typed IP addresses and region and device values. Every port is kept as a String,
 * and ipv6Enable is an int that reads 0 when never set.
 */
package com.zendavel.mobile.qnotes3.login.controller.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * Auto-detection is limited to public fields, and every field of this outer class is private.
 * Jackson therefore finds these properties through the public getters below.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class get_domain_ip_list  {
    private String status;
    private String mycloudnas_hn;
    private String ddns_hn_list;
    private String ddns_hn;
    private String external_ip;
    private String local_ip;
    private String host_ip;
    private String local_ip_list;
    private String local_ipv6_list;
    private String port;
    private String sslPort;
    private String extPort;
    private String extSslPort;
    private int ipv6Enable;
    private Data data;



    public String getStatus() {
        return status;
    }

    public String getMycloudnas_hn() {
        return mycloudnas_hn;
    }

    public String getDdns_hn_list() {
        return ddns_hn_list;
    }

    public String getDdns_hn() {
        return ddns_hn;
    }

    public String getExternal_ip() {
        return external_ip;
    }

    public String getLocal_ip() {
        return local_ip;
    }

    public String getHost_ip(){return host_ip;}

    public String getLocal_ip_list()
    {
        return local_ip_list;
    }

    public  String getLocal_ipv6_list()
    {
        return local_ipv6_list;
    }

    public String getPort() {
        return port;
    }

    public String getSslPort() {
        return sslPort;
    }

    public String getExtPort() {
        return extPort;
    }

    public String getExtSslPort() {
        return extSslPort;
    }

    public int getIpv6Enable() {
        return ipv6Enable;
    }


    public Data getData() {
        return data;
    }


    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
    public static class Data{
        public int code;
        public List<DDNS> ddns_list;
        public List<IP> ip_list;
        public String region;
        public String qid;
        public int myqnapcloud_ddns_status;
        public int myqnapcloud_link_status;
        public String myqnapcloud_device_name;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
    public static class DDNS{
        public String hostname;
        public String ip4;
        public String provider;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
    public static class IP{
        public String ip_addr;
        public String ip_type;
        public int version;
    }
}
