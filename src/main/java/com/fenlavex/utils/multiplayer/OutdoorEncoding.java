/*
 * Converts outdoor-room multiplayer messages between int argument lists and byte arrays. Each
 * encoded message starts with the code byte and, when given, the sender byte from args[1]. The
 * code then selects a layout of single bytes, shorts and four-byte ints, built in a shared byte
 * list. Codes in TWO_SHORTS share one layout, and codes with no layout send each int as one
 * truncated byte. decodeMessage reads the same layouts back and zero-pads short packets to the
 * expected length.
 */
package com.fenlavex.utils.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.Tools;

import java.util.Arrays;

public class OutdoorEncoding {
    static Array<Byte> buf = new Array<>();
    /**
     * Codes whose message is code, sender and two shorts from args[2] and args[3], six bytes in
     * all.
     */
    static int[] TWO_SHORTS = new int[] {Multi.INITIAL_POSITION, Multi.STOP, Multi.STOP_VERTICALLY, Multi.START_SLIDING, Multi.SKATEBOARD_INITIAL, Multi.JUMP, Multi.PLATFORM_ENTER, Multi.PLATFORM_EXIT};

    public static byte[] encodeMessage(int... args) {
        int code = args[0];
        // The list is static and reused, so clearing it keeps bytes of the previous message out of
        // this one.
        buf.clear();
        buf.add((byte) code);
        if (args.length > 1) {
            buf.add((byte) args[1]);
        }
        if (Tools.arrayContainsValue(TWO_SHORTS, code)) {
            byte[][] bytes = getEncodedShorts(2, 2, args);
            for (int i = 0; i < bytes.length; i++) {
                buf.addAll(bytes[i][0], bytes[i][1]);
            }
        }
        else if (code == Multi.LADDER) {
            byte[][] bytes = getEncodedShorts(2, 2, args);
            for (int i = 0; i < bytes.length; i++) {
                buf.addAll(bytes[i][0], bytes[i][1]);
            }
            // After the two shorts, one trailing byte from args[4] makes seven bytes.
            buf.add((byte) args[4]);
        }
        else if (code == Multi.APPEARENCE_EXTRA) {
            // Four single bytes from args[2..5], then four ints from args[6..9]: 2 + 4 + 16 = 22
            // bytes, the length the decoder pads to.
            for (int i = 2; i < 6; i++) {
                buf.add((byte) args[i]);
            }
            for (int i = 6; i < 10; i++) {
                byte[] bytes = Tools.intToBytes(args[i]);
                buf.addAll(bytes[0], bytes[1], bytes[2], bytes[3]);
            }
        }
        else if (code == Multi.TRAMPOLINE) {
            int index = 2;
            // i only counts two-byte steps while index picks the arg: i = 2, 4, 6 gives three
            // shorts from args[2..4], eight bytes in all.
            for (int i = 2; i < 8; i+=2) {
                byte[] sprites = Tools.shortToBytes((short) args[index]);
                buf.addAll(sprites[0], sprites[1]);
                index++;
            }
        }
        else if (code == Multi.ON_SKATEBOARD) {
            int index = 2;
            // i = 2, 4, 6, 8 gives four shorts from args[2..5], ten bytes.
            for (int i = 2; i < 10; i+=2) {
                byte[] sprites = Tools.shortToBytes((short) args[index]);
                buf.addAll(sprites[0], sprites[1]);
                index++;
            }
        }
        else if (code == Multi.BALL) {
            buf.add((byte) args[2]);
            int index = 3;
            // After the byte from args[2], i = 3 to 13 gives six shorts from args[3..8]: 3 + 12 =
            // 15 bytes.
            for (int i = 3; i < 15; i+=2) {
                byte[] sprites = Tools.shortToBytes((short) args[index]);
                buf.addAll(sprites[0], sprites[1]);
                index++;
            }
        }
        else if (code == Multi.BALL_INITIAL) {
            buf.add((byte) args[2]);
            int index = 3;
            // Four shorts from args[3..6]: 3 + 8 = 11 bytes.
            for (int i = 3; i < 11; i+=2) {
                byte[] sprites = Tools.shortToBytes((short) args[index]);
                buf.addAll(sprites[0], sprites[1]);
                index++;
            }
        }
        else {
            // This fallback builds and returns its own array and ignores the shared list, so
            // args[1] appears only once.
            byte[] buf = new byte[args.length];
            for (int i = 0; i < args.length; i++) {
                buf[i] = (byte) args[i];
            }
            return buf;
        }

        return Tools.toPrimitives(buf);
    }
    public static int[] decodeMessage(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return new int[0];
        }
        byte code = buf[0];
        int[] decoded;
        // A lone code byte has no sender, so it is returned before buf[1] is read.
        if (buf.length == 1) {
            return new int[] {code};
        }
        byte from = buf[1];
        if (Tools.arrayContainsValue(TWO_SHORTS, code)) {
            buf = padded(buf, 6);
            byte[] xArr = {buf[2], buf[3]}, yArr = {buf[4], buf[5]};
            decoded = new int[] {code, from, Tools.bytesToShort(xArr), Tools.bytesToShort(yArr)};
        }
        else if (code == Multi.LADDER) {
            buf = padded(buf, 7);
            byte[] xArr = {buf[2], buf[3]}, yArr = {buf[4], buf[5]};
            decoded = new int[] {code, from, Tools.bytesToShort(xArr), Tools.bytesToShort(yArr), buf[6]};
        }
        else if (code == Multi.TRAMPOLINE) {
            buf = padded(buf, 8);
            byte[] first = {buf[2], buf[3]}, second = {buf[4], buf[5]}, third = {buf[6], buf[7]};
            decoded = new int[] {code, from, Tools.bytesToShort(first), Tools.bytesToShort(second), Tools.bytesToShort(third)};
        }
        else if (code == Multi.APPEARENCE_EXTRA) {
            // Bytes 2 to 5 are single values, and the four ints start at 6, 10, 14 and 18.
            buf = padded(buf, 22);
            int[] colors = new int[4];
            int index = 0;
            for (int i = 6; i < 22; i+=4) {
                colors[index] = Tools.bytesToInt(new byte[] {buf[i], buf[i + 1], buf[i + 2], buf[i + 3]});
                index++;
            }
            decoded = new int[] {code, from, buf[2], buf[3], buf[4], buf[5], colors[0], colors[1], colors[2], colors[3]};
        }
        else if (code == Multi.ON_SKATEBOARD) {
            buf = padded(buf, 10);
            byte[] first = {buf[2], buf[3]}, second = {buf[4], buf[5]}, third = {buf[6], buf[7]}, fourth = {buf[8], buf[9]};
            decoded = new int[] {code, from, Tools.bytesToShort(first), Tools.bytesToShort(second), Tools.bytesToShort(third), Tools.bytesToShort(fourth)};
        }
        else if (code == Multi.BALL) {
            buf = padded(buf, 15);
            int index = 0;
            short[] shorts = new short[6];
            // Six shorts begin at byte 3, right after the single byte at index 2.
            for (int i = 0; i < 12; i+=2) {
                shorts[index] = Tools.bytesToShort(new byte[] {buf[3 + i], buf[3 + i + 1]});
                index++;
            }
            decoded = new int[] {code, from, buf[2], shorts[0], shorts[1], shorts[2], shorts[3], shorts[4], shorts[5]};
        }
        else if (code == Multi.BALL_INITIAL) {
            buf = padded(buf, 11);
            int index = 0;
            short[] shorts = new short[4];
            for (int i = 0; i < 8; i+=2) {
                shorts[index] = Tools.bytesToShort(new byte[] {buf[3 + i], buf[3 + i + 1]});
                index++;
            }
            decoded = new int[] {code, from, buf[2], shorts[0], shorts[1], shorts[2], shorts[3]};
        }
        else {
            // Bytes are sign-extended, so a value encoded from 200 comes back as -56.
            decoded = new int[buf.length];
            for (int i = 0; i < decoded.length; i++) {
                decoded[i] = buf[i];
            }
        }

        return decoded;
    }
    /**
     * Turns sets consecutive values from values[start] into byte pairs. With start 2 and sets 2 it
     * reads values[2] and values[3].
     */
    static byte[][] getEncodedShorts(int start, int sets, int... values) {
        byte[][] bytes = new byte[sets][2];
        int index = start;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Tools.shortToBytes((short) values[index]);
            index++;
        }
        return bytes;
    }
    static short[] getDecodedShorts(byte[] buf, int start, int sets) {
        // Pads to start + sets * 2 first. With start 2 and sets 2 it reads the pairs at bytes 2-3
        // and 4-5.
        buf = padded(buf, start + sets * 2);
        short[] shorts = new short[sets];
        int index = 0;
        for (int i = 0; i < sets * 2; i+=2) {
            int first = start + i, second = start + i + 1;
            shorts[index] = Tools.bytesToShort(new byte[]{buf[first], buf[second]});
            index++;
        }
        return shorts;
    }
    /**
     * Returns the input when it is long enough, otherwise a zero-filled copy of the given length.
     */
    private static byte[] padded(byte[] buf, int length) {
        return buf.length >= length ? buf : Arrays.copyOf(buf, length);
    }
}
