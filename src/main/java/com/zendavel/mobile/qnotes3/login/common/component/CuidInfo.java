/*
 * Mutable holder for two strings, cuid and mac0; both start empty and each setter stores its
 * argument unchanged, null included.
 */
package com.zendavel.mobile.qnotes3.login.common.component;

public class CuidInfo
{
    private String cuid = "";
    private String mac0 = "";

    public String getCuid()
    {
        return cuid;
    }

    public void setCuid(String cuid)
    {
        this.cuid = cuid;
    }

    public String getMac0()
    {
        return mac0;
    }

    public void setMac0(String mac0)
    {
        this.mac0 = mac0;
    }
}
