package com.lanmetro.qdk.qtsudp.protocol;

import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;

/** The LAN search packet reader under the qdk name: the same packet format as QCL_Protocols. */
public class QtsUdpProtocols extends QCL_Protocols {
}
