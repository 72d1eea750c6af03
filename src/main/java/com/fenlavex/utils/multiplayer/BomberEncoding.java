/*
 * Converts bomber-room multiplayer messages between int argument lists and byte arrays. The first
 * value is a message code that picks the layout. POSITION packs a sender byte and two shorts.
 * SET_PLAYER_SPEED packs a sender byte and one short. Any other code sends each int as one
 * truncated byte, and decodeMessage reads the same layouts back.
 */
package com.fenlavex.utils.multiplayer;

import com.fenlavex.utils.Tools;

import java.util.Arrays;

public class BomberEncoding {
    static byte[] msgBuf;
    static byte[] msgBuf1 = new byte[1];
    static byte[] msgBuf4 = new byte[4];
    static byte[] msgBuf5 = new byte[5];
    static byte[] msgBuf6 = new byte[6];
    static byte[] msgBuf3 = new byte[3];
    static byte[] msgBuf7 = new byte[7];
    static byte[] msgBuf9 = new byte[9];
    static byte[] msgBuf10 = new byte[10];
    static byte[] msgBuf14 = new byte[14];
    static byte[] intBuf = new byte[4];
    /**
     * For POSITION and SET_PLAYER_SPEED the result is a shared static buffer, so the next call
     * with that code overwrites it; use it before encoding again.
     */
    public static byte[] encodeMessage(int... args) {
        byte[] buf;
        int code = args[0];
        if (code == Multi.POSITION) {
            buf = msgBuf6;
            buf[0] = (byte) code;
            buf[1] = (byte) args[1];

            byte[] x = Tools.shortToBytes((short) args[2]);
            buf[2] = x[0];
            buf[3] = x[1];
            byte[] y = Tools.shortToBytes((short) args[3]);
            buf[4] = y[0];
            buf[5] = y[1];
            return buf;
        }
        else if (code == Multi.SET_PLAYER_SPEED) {
            buf = msgBuf4;
            buf[0] = (byte) code;
            buf[1] = (byte) args[1];
            byte[] speed = Tools.shortToBytes((short) args[2]);
            buf[2] = speed[0];
            buf[3] = speed[1];
            return buf;
        }
        else {
            // Each int keeps only its low 8 bits, so 300 becomes 44 and 200 becomes -56.
            buf = new byte[args.length];
            for (int i = 0; i < args.length; i++) {
                buf[i] = (byte) args[i];
            }
        }

        return buf;
    }
    public static int[] decodeMessage(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return new int[0];
        }
        byte code = buf[0];
        int[] decoded;
        if (code == Multi.POSITION) {
            // A packet shorter than 6 bytes is zero-filled, so missing coordinate bytes read as
            // zero instead of throwing.
            buf = padded(buf, 6);
            byte from = buf[1];
            byte[] xArr = {buf[2], buf[3]}, yArr = {buf[4], buf[5]};
            decoded = new int[] {code, from, Tools.bytesToShort(xArr), Tools.bytesToShort(yArr)};
        }
        else if (code == Multi.SET_PLAYER_SPEED) {
            buf = padded(buf, 4);
            byte[] bytes = {buf[2], buf[3]};
            decoded = new int[] {code, buf[1], Tools.bytesToShort(bytes)};
        }
        else {
            decoded = new int[buf.length];
            for (int i = 0; i < decoded.length; i++) {
                // Bytes are sign-extended, so an encoded 200 comes back as -56.
                decoded[i] = buf[i];
            }
        }

        return decoded;
    }
    private static byte[] padded(byte[] buf, int length) {
        return buf.length >= length ? buf : Arrays.copyOf(buf, length);
    }
}
