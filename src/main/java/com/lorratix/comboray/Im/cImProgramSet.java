/*
 * Groups six time steps for one program; Build writes them back to back and returns 6 × 4 = 24
 * bytes, matching SIZE.
 */
package com.lorratix.comboray.Im;

public class cImProgramSet {
    public static final int SIZE = 24;
    public static final int NUM_SET = 6;

    public cImTimeSet time[] = new cImTimeSet[NUM_SET];

    public cImProgramSet() {
        for (int m = 0; m < NUM_SET; m++) {
            time[m] = new cImTimeSet();
        }
    }

    public int Build(int offset, byte[] dat) {
        int ts = 0;
        int of = offset;
        for (int m = 0; m < NUM_SET; m++) {
            ts = time[m].Build(of, dat);
            of += ts;
        }
        return of - offset;
    }

}
