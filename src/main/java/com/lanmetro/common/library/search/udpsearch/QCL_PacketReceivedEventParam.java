/*
 * A mutable pair of the sender address, starting as "", and the packet bytes, starting as null;
 * the setter stores the array reference itself, so later changes to that array show through the
 * getter.
 */
package com.lanmetro.common.library.search.udpsearch;

/** One received LAN search reply: the sender's address and the packet bytes. */
public class QCL_PacketReceivedEventParam {
    private String localAddress = "";
    private byte[] byteArrayData = null;

    public QCL_PacketReceivedEventParam() {
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public byte[] getByteArrayData() {
        return byteArrayData;
    }

    public void setByteArrayData(byte[] byteArrayData) {
        this.byteArrayData = byteArrayData;
    }
}
