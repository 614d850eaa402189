/*
 * Three channel bytes plus a reserved field; Build writes four bytes, the fourth always zero.
 */
package com.lorratix.comboray.Im;

public class cImColorSet {
    public static final int SIZE = 4;
    public byte cha, chb, chc, reserved;

    public int Build(int offset, byte[] dat) {
        int ts = 0;
        dat[offset + (ts++)] = cha;
        dat[offset + (ts++)] = chb;
        dat[offset + (ts++)] = chc;
        dat[offset + (ts++)] = 0;
        return ts;
    }
}
