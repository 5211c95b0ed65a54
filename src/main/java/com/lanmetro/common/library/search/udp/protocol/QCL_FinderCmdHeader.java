package com.lanmetro.common.library.search.udp.protocol;

/**
 * The header of a LAN search packet (see QCL_Protocols): an 8-byte preamble (bytes 6..7 are
 * 'C','l' in a request and 'S','e' in a reply), the sender's MAC (6 bytes) and the command id
 * (2 bytes, big-endian; 1 = server information).
 */
public class QCL_FinderCmdHeader {
    public static final int PREAMBLE_LENGTH = 8;
    /**
     * 8 + 6 + 2 = 16 bytes; tags start at offset 16.
     */
    public static final int HEADER_LENGTH = PREAMBLE_LENGTH + 6 + 2;

    public byte[] preamble = new byte[PREAMBLE_LENGTH];
    public byte[] mac = new byte[6];
    public int cmd = 0;

    public QCL_FinderCmdHeader() {
    }

    public byte[] ObjectToByte() {
        byte[] out = new byte[HEADER_LENGTH];
        // preamble must hold at least 8 bytes and mac at least 6, or arraycopy throws.
        System.arraycopy(preamble, 0, out, 0, PREAMBLE_LENGTH);
        System.arraycopy(mac, 0, out, PREAMBLE_LENGTH, 6);
        // Big-endian low 16 bits: 1 becomes 0x00 0x01, and higher bits are dropped.
        out[PREAMBLE_LENGTH + 6] = (byte) ((cmd >> 8) & 0xff);
        out[PREAMBLE_LENGTH + 7] = (byte) (cmd & 0xff);
        return out;
    }

    public int getLength() {
        return HEADER_LENGTH;
    }
}
