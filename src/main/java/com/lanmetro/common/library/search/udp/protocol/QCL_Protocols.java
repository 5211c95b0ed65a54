package com.lanmetro.common.library.search.udp.protocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads LAN search packets. A packet is the QCL_FinderCmdHeader (preamble 8 bytes, MAC 6 bytes,
 * command id 2 bytes) followed by tags up to the end of the data (or a tag id 0): each tag is its
 * id (2 bytes, big-endian), the length of its value (2 bytes, big-endian) and the value.
 * Text values are UTF-8 with no terminator; number values are decimal text ("8080", "1"). A tag may repeat
 * (TAG_DDNS: one name each). Tags: 1 server name, 2 firmware version, 3 a further MAC (6 bytes),
 * 32 configured, 40/41/73 model/internal/display model, 53 system port, 257/258/259 web/secure
 * web/secure admin enabled, 261/262 web/secure web port, 263 secure system port, 552 myQNAPcloud
 * name, 554 DDNS name, 612 cloud link enabled, 621 force SSL, 629 CUID, 637 DDNS service on,
 * 638 device name.
 */
public class QCL_Protocols {
    public static final int TAG_FIRMWARE_VERSION = 2;
    public static final int TAG_MAC_ADDRESS = 3;

    /** The offset of tag's value in buf (within len), or -1; lengthOut[0] gets its length. */
    private static int findTag(byte[] buf, int len, int tag, int from, int[] lengthOut) {
        if (buf == null) return -1;
        int end = Math.min(len, buf.length);
        // Never scans inside the 16-byte header, so header bytes are not read as tags.
        int pos = Math.max(from, QCL_FinderCmdHeader.HEADER_LENGTH);
        // A tag head needs 4 bytes, so a shorter tail ends the scan.
        while (pos + 4 <= end) {
            int id = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
            int length = ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
            // Tag id 0 ends the tag list.
            if (id == 0) return -1;
            // A value running past end marks a truncated packet, so the scan stops rather than
            // read beyond it.
            if (pos + 4 + length > end) return -1;
            if (id == tag) {
                lengthOut[0] = length;
                return pos + 4;
            }
            // Example: id 2 with length 5 at offset 16 puts the value at 20..24 and the next tag
            // at 25.
            pos += 4 + length;
        }
        return -1;
    }

    public static int getCmdHeaderCommandId(byte[] buf) {
        if (buf == null || buf.length < QCL_FinderCmdHeader.HEADER_LENGTH) return -1;
        // The command id follows preamble and MAC, at bytes 14..15.
        int at = QCL_FinderCmdHeader.PREAMBLE_LENGTH + 6;
        return ((buf[at] & 0xff) << 8) | (buf[at + 1] & 0xff);
    }

    /**
     * Copies tag's value into out (at most outLen bytes) followed by a 0 byte, and returns the
     * value's length plus that terminator; 0 when the tag is absent.
     */
    public static int getTagData(byte[] buf, int len, int tag, byte[] out, int outLen) {
        int[] length = new int[1];
        int at = findTag(buf, len, tag, 0, length);
        if (at < 0) return 0;
        // The smallest of the value length, outLen and out's size, so a long value is cut off
        // without notice.
        int n = Math.min(length[0], Math.min(outLen, out.length));
        System.arraycopy(buf, at, out, 0, n);
        // The 0 is written only when there is room, but the return value counts it anyway. A
        // 5-byte value copied into 16 bytes returns 6.
        if (n < out.length && n < outLen) out[n] = 0;
        return n + 1;
    }

    /** The decimal number in tag's value; 0 when the tag is absent or holds no number. */
    public static int getTagDataInt(byte[] buf, int len, int tag) {
        String text = getTagString(buf, len, tag, 0);
        if (text == null) return 0;
        try {
            // "8080" gives 8080. "0x10" or an empty value gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text of every occurrence of tag, in packet order. */
    public static ArrayList<String> getTagDataArray(byte[] buf, int len, int tag) {
        ArrayList<String> list = new ArrayList<>();
        int[] length = new int[1];
        int at = findTag(buf, len, tag, 0, length);
        while (at >= 0) {
            String s = text(buf, at, length[0]);
            // Empty values are left out of the list.
            if (!s.isEmpty()) list.add(s);
            // The search resumes just past this value, which is the next tag head.
            at = findTag(buf, len, tag, at + length[0], length);
        }
        return list;
    }

    private static String getTagString(byte[] buf, int len, int tag, int from) {
        int[] length = new int[1];
        int at = findTag(buf, len, tag, from, length);
        return at < 0 ? null : text(buf, at, length[0]);
    }

    private static String text(byte[] buf, int at, int length) {
        int n = 0;
        while (n < length && buf[at + n] != 0) n++;
        return new String(buf, at, n, StandardCharsets.UTF_8);
    }

    /** The MAC in the header as "00-11-32-AA-BB-CC". */
    public static String getCmdHeaderMacAddress(byte[] buf) {
        // Needs only preamble plus MAC, 14 bytes, not the full header.
        if (buf == null || buf.length < QCL_FinderCmdHeader.PREAMBLE_LENGTH + 6) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) sb.append('-');
            sb.append(String.format(Locale.US, "%02X", buf[QCL_FinderCmdHeader.PREAMBLE_LENGTH + i] & 0xff));
        }
        return sb.toString();
    }

    /** The header's MAC, then every MAC tag, each as 6 bytes. */
    public static ArrayList<byte[]> getMacAddressListInBytes(byte[] buf) {
        ArrayList<byte[]> list = new ArrayList<>();
        if (buf == null || buf.length < QCL_FinderCmdHeader.HEADER_LENGTH) return list;
        byte[] header = new byte[6];
        System.arraycopy(buf, QCL_FinderCmdHeader.PREAMBLE_LENGTH, header, 0, 6);
        list.add(header);
        int[] length = new int[1];
        // Scans the whole buffer, since no length is passed in.
        int at = findTag(buf, buf.length, TAG_MAC_ADDRESS, 0, length);
        while (at >= 0) {
            // MAC tags whose value is not exactly 6 bytes are skipped.
            if (length[0] == 6) {
                byte[] mac = new byte[6];
                System.arraycopy(buf, at, mac, 0, 6);
                list.add(mac);
            }
            at = findTag(buf, buf.length, TAG_MAC_ADDRESS, at + length[0], length);
        }
        return list;
    }

    /** The firmware version text ("5.1.0"), or "" when the packet has none. */
    public static String getVersionNumber(byte[] buf, int len) {
        String version = getTagString(buf, len, TAG_FIRMWARE_VERSION, 0);
        return version == null ? "" : version;
    }
}
