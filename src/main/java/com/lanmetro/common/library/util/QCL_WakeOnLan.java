package com.lanmetro.common.library.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

/**
 * Wakes a NAS with a Wake-on-LAN magic packet (6 x 0xFF, then the MAC 16 times) on UDP port 9.
 * The packet goes to the address in system property "lanmetro.udp.broadcast.address"
 * (default 255.255.255.255), so a run can keep it on this machine.
 */
public class QCL_WakeOnLan {
    /**
     * 6 + 16 × 6 = 102 bytes per packet for a 6-byte MAC.
     */
    public static final int WOL_PORT = 9;

    /**
     * A failure for one MAC, including an address property that won't resolve, is logged and the
     * remaining MACs are still sent. A null list sends nothing.
     */
    public void wakeUp(List<byte[]> macList) {
        if (macList == null) return;
        for (byte[] mac : macList) {
            try {
                sendMagicPacket(mac);
            } catch (IOException e) {
                com.lanmetro.debugtools.DebugLog.log(e);
            }
        }
    }

    private void sendMagicPacket(byte[] mac) throws IOException {
        // A MAC that is null or not exactly 6 bytes is skipped without any error.
        if (mac == null || mac.length != 6) return;
        byte[] packet = new byte[6 + 16 * mac.length];
        for (int i = 0; i < 6; i++) packet[i] = (byte) 0xff;
        for (int i = 6; i < packet.length; i += mac.length) System.arraycopy(mac, 0, packet, i, mac.length);
        InetAddress address = InetAddress.getByName(System.getProperty("lanmetro.udp.broadcast.address", "255.255.255.255"));
        try (DatagramSocket socket = new DatagramSocket()) {
            // Needed so the default broadcast address can be sent to; without it send fails.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, address, WOL_PORT));
        }
    }
}
