package com.normelor.android.iohawk.utils;

/**
 * 异或 (XOR) check of the 10-byte frames: AA cmd b2..b7 X BB, where X is the XOR of bytes 1..7.
 */
public class YiHuoUtil {

    public static byte getXor(byte[] frame) {
        byte x = 0;
        for (int i = 1; i <= 7 && i < frame.length; i++) {
            x ^= frame[i];
        }
        return x;
    }
}
