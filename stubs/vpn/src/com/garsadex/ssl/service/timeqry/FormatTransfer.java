// Stand-in for the VPN SDK's byte helper (com.garsadex.ssl.service.timeqry.FormatTransfer): the
// session-keeper messages carry their numbers high byte first.
package com.garsadex.ssl.service.timeqry;

public class FormatTransfer {

    /** Reads len bytes (at most 4) from off, high byte first. */
    public static int hBytesToInt(byte[] b, int off, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (b[off + i] & 0xff);
        }
        return value;
    }

    static void intToHBytes(int value, byte[] b, int off) {
        b[off] = (byte) (value >>> 24);
        b[off + 1] = (byte) (value >>> 16);
        b[off + 2] = (byte) (value >>> 8);
        b[off + 3] = (byte) value;
    }
}
