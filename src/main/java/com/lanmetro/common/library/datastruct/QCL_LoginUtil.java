/*
 * Builds the endpoint item for a login attempt from a server's user-entered ports, using hostName
 * when it equals ipAddress and otherwise ipAddress.
 */
package com.lanmetro.common.library.datastruct;

public class QCL_LoginUtil {

    /**
     * Every item gets ping time -1 and the user-input-port flag set; hostName must be non-null.
     * Example: equal names with mode 1 give the external port.
     */
    public static QCL_IPInfoItem getConnetItem(QCL_Server server, String hostName, String ipAddress, boolean oneTry, int connectIpType, boolean useInternalPort){
        if(hostName.equals(ipAddress)){
            // input port modes 0 and 2 use the internal port
            if(server.getHostUseInputPortMode() == 0 || server.getHostUseInputPortMode() == 2){
                return new QCL_IPInfoItem(hostName, server.getUserInputInternalPort(), -1, connectIpType, QCL_IPInfoItem.InternalPort, oneTry, true);
            }else{
                return new QCL_IPInfoItem(hostName, server.getUserInputExternalPort(), -1, connectIpType, QCL_IPInfoItem.ExternalPort, oneTry, true);
            }
        }else{
            // Here the server's mode is ignored and the caller's flag decides.
            if(useInternalPort){
                return new QCL_IPInfoItem(ipAddress, server.getUserInputInternalPort(), -1, connectIpType, QCL_IPInfoItem.InternalPort,  oneTry, true);
            }else{
                return new QCL_IPInfoItem(ipAddress, server.getUserInputExternalPort(), -1, connectIpType, QCL_IPInfoItem.ExternalPort, oneTry, true);
            }
        }
    }
}
