/*
 * A date and time taken from a Calendar and written as an eight-byte little-endian block, seconds
 * first.
 */
package com.lorratix.comboray.Im;

import java.util.Calendar;

public class cImDateTime {
    public static final int SIZE = 8;
    public int year;
    public byte week, day, month, hour, min, sec;

    public void set(Calendar c) {
        year = c.get(Calendar.YEAR);
        // Calendar months start at 0 and days of week at 1, so month becomes 1 to 12 and week 0 to
        // 6.
        month = (byte) (c.get(Calendar.MONTH) + 1);
        day = (byte) c.get(Calendar.DAY_OF_MONTH);
        week = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
        hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        min = (byte) c.get(Calendar.MINUTE);
        sec = (byte) c.get(Calendar.SECOND);
    }

    public int Build(int offset, byte[] dat) {
        int ts = 0;

        dat[offset + (ts++)] = sec;
        dat[offset + (ts++)] = min;
        dat[offset + (ts++)] = hour;
        dat[offset + (ts++)] = week;
        dat[offset + (ts++)] = day;
        dat[offset + (ts++)] = month;
        // Year goes low byte first: 0x1234 is written as 0x34, 0x12.
        dat[offset + (ts++)] = (byte) (year & 0xff);
        dat[offset + (ts++)] = (byte) (year >> 8);
        return ts;
    }
}
