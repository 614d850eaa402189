/*
 * One program step: hour, minute, second and a combined pset/mode byte, written as four bytes in
 * that order.
 */
package com.lorratix.comboray.Im;

public class cImTimeSet {
    public static final int SIZE = 4;
    public byte hour, min, sec, pset_mode;

    public int Build(int offset, byte[] dat) {
        int ts = 0;
        dat[offset + (ts++)] = hour;
        dat[offset + (ts++)] = min;
        dat[offset + (ts++)] = sec;
        dat[offset + (ts++)] = pset_mode;
        return ts;
    }
}
