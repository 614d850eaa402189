/*
 * Builds framed command packets for the remote and splits them into chunks for sending; it can
 * also parse a received packet. A builder writes a ten-byte header into datS, places the payload
 * at offset 10, sums the payload into the checksum byte while setting size_total, and computes the
 * slot count. The caller then calls getTxPg repeatedly, each call filling dat with the next chunk,
 * until it returns -1. datS, size_total, pkg_slot and pkg_slot_cur are shared by these steps, so a
 * new build restarts the sequence.
 */
package com.lorratix.comboray.Im;

import com.lorratix.comboray.ComborayApp;

import java.util.Calendar;

public class cImPkg {
    /**
     * The payload starts after the ten header bytes written by addHead.
     */
    public static final int DATA_OFFSET = 10;

    /**
     * The most payload getTxPg puts after its four-byte chunk header, so one chunk is at most 132
     * bytes.
     */
    public static final int PKG_SIZE_MAX = 128;
    public int pkg_slot;
    public int pkg_slot_cur;
    public int pkg_size;

    /**
     * dat holds only the chunk being sent; datS holds the whole assembled or received packet.
     */
    public byte dat[] = new byte[1056];

    public byte datS[] = new byte[1056];
    public int size_total;

    public byte header55, headerAA;
    public byte src, dst;
    public int cmd, len;
    public byte cs, reserved;

    public cImPkg() {
    }

    /**
     * Parses a received packet; cmd and len are little-endian in bytes 4 to 7. The payload copy is
     * limited by len, by the size of datS and by the bytes present, but data needs at least ten
     * bytes because the header is read unconditionally.
     */
    public cImPkg(byte[] data) {
        header55 = data[0];
        headerAA = data[1];
        src = data[2];
        dst = data[3];
        cmd = ((data[5] & 0xff) << 8) + (data[4] & 0xff);
        len = ((data[7] & 0xff) << 8) + (data[6] & 0xff);
        cs = data[8];
        reserved = data[9];

        int count = Math.min(len, Math.min(datS.length, data.length - DATA_OFFSET));
        for (int m = 0; m < count; m++) {
            datS[m] = data[m + DATA_OFFSET];
        }
    }


    // Header: 0x55 0xAA, src, dst, cmd (LE16), len (LE16), checksum, reserved
    private void addHead(int cmd0, int len0) {
        header55 = 0x55;
        datS[0] = header55;
        headerAA = (byte) 0xAA;
        datS[1] = headerAA;
        src = cImDef.IMLIGHT_PKG_ADDR_BT;
        datS[2] = src;
        dst = cImDef.IMLIGHT_PKG_ADDR_REMOTE;
        datS[3] = dst;

        this.cmd = cmd0;
        datS[4] = (byte) ((this.cmd >> 0) & 0xff);
        datS[5] = (byte) ((this.cmd >> 8) & 0xff);

        this.len = len0;
        datS[6] = (byte) ((this.len >> 0) & 0xff);
        datS[7] = (byte) ((this.len >> 8) & 0xff);

        // The checksum byte starts at zero and buildCS fills it after the payload is in place;
        // byte 9 stays zero.
        datS[8] = 0;
        datS[9] = 0;
    }


    /**
     * data must hold at least len0 bytes. Order matters: the checksum is taken over the copied
     * payload, and the slot count needs the size_total it sets.
     */
    public int buildPkg(int command, byte[] data, int len0) {
        addHead(command, len0);
        System.arraycopy(data, 0, this.datS, DATA_OFFSET, len0);
        buildCS(len0);

        generatePkgs();

        return pkg_slot;
    }

    private void addCS(byte data) {
        cs = data;
        datS[8] = cs;
    }

    // 8-bit sum of the payload bytes; also records the total packet size
    private byte utCalCheckSum8(int len) {
        byte CheckSum;
        // generatePkgs and getTxPg use size_total, so the checksum step must come before slotting.
        size_total = len + DATA_OFFSET;

        CheckSum = 0;
        for (int m = 0; m < len; m++) {
            // The byte sum wraps modulo 256: payload 0x80, 0x90 gives 0x10.
            CheckSum += datS[m + DATA_OFFSET];
        }
        return CheckSum;
    }


    private void buildCS(int len) {
        byte cs0 = utCalCheckSum8(len);
        addCS(cs0);
    }

    // Splits the packet into slots of at most PKG_SIZE_MAX bytes
    public int generatePkgs() {
        // Rounds up: 118 bytes need 1 slot, 300 bytes need 3.
        pkg_slot = (size_total + PKG_SIZE_MAX - 1) / PKG_SIZE_MAX;
        pkg_slot_cur = 0;

        return pkg_slot;
    }

    // Fills dat with the next slot (0x55, slot index LE16, size, payload); -1 when all are sent
    public int getTxPg() {
        if (pkg_slot_cur >= pkg_slot) {
            return -1;
        }

        int size = PKG_SIZE_MAX;
        if (pkg_slot_cur == pkg_slot - 1) {
            // The last slot carries the remainder: for 300 bytes, slot 2 gets 300 − 256 = 44.
            size = size_total - (pkg_slot_cur * PKG_SIZE_MAX);
        }

        dat[0] = 0x55;
        // Slot index, low byte first.
        dat[1] = (byte) ((pkg_slot_cur >> 0) & 0xff);
        dat[2] = (byte) ((pkg_slot_cur >> 8) & 0xff);
        dat[3] = (byte) size;
        for (int m = 0; m < size; m++) {
            dat[m + 4] = datS[pkg_slot_cur * PKG_SIZE_MAX + m];
        }

        // Advancing here makes the next call send the following slot; pkg_size counts the four
        // header bytes plus the chunk.
        pkg_slot_cur++;
        pkg_size = 4 + size;

        return pkg_size;
    }

    public int Build_IMLCMD_RF2_INSTANT_SHOW(cImColorSet colorSet) {
        // The header length comes from SIZE, the checksum length from Build's return; both are 4.
        addHead(cImDef.IMLCMD_RF2_INSTANT_SHOW, cImColorSet.SIZE);
        int len = colorSet.Build(DATA_OFFSET, datS);
        buildCS(len);

        generatePkgs();

        return pkg_slot;
    }

    public int Build_IMLCMD_RF2_DT_APP2DEV(cImDateTime dateTime) {
        addHead(cImDef.IMLCMD_RF2_DT_APP2DEV, cImDateTime.SIZE);
        int len = dateTime.Build(DATA_OFFSET, datS);
        buildCS(len);
        generatePkgs();

        return pkg_slot;
    }

    public int Build_IMLCMD_PLAY(byte data[]) {
        // Exactly ten bytes are copied, so data must hold at least ten.
        buildPkg(cImDef.IMLCMD_RF2_PLAY, data, 0x0A);

        return pkg_slot;
    }

    public int Build_IMLCMD_RF2_AUTO_START() {
        // The payload is a single zero byte; only len bytes of the array are copied.
        byte dat[] = new byte[4];
        dat[0] = 0x00;
        int len = 0x01;
        buildPkg(cImDef.IMLCMD_RF2_AUTO_START, dat, len);

        return pkg_slot;
    }

    public int Build_IMLCMD_RF2_AUTO_STOP() {
        byte dat[] = new byte[4];
        dat[0] = 0x00;
        int len = 0x01;
        buildPkg(cImDef.IMLCMD_RF2_AUTO_STOP, dat, len);
        return pkg_slot;
    }

    public int Build_IMLCMD_RF2_GET_DEV_INFO() {
        byte dat[] = new byte[4];
        dat[0] = 0x00;
        int len = 0x01;
        buildPkg(cImDef.IMLCMD_RF2_GET_DEV_INFO, dat, len);
        return pkg_slot;
    }

    // Payload: date/time, current color set, color sets, current program set, program sets, two zero bytes
    public int Build_IMLCMD_RF2_SETTING_APP2DEV(ComborayApp ble) {
        byte data[] = new byte[256];
        int ts = 0;
        Calendar calendar = Calendar.getInstance();
        cImDateTime dateTime = new cImDateTime();
        calendar.setTimeInMillis(System.currentTimeMillis());
        dateTime.set(calendar);
        // With debug time off, hour, minute and second are read again from the same calendar set()
        // used; with it on, only those three come from debug_time and the date stays current.
        if (ble.use_debug_time == false) {
            dateTime.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            dateTime.min = (byte) calendar.get(Calendar.MINUTE);
            dateTime.sec = (byte) calendar.get(Calendar.SECOND);
        } else {
            dateTime.hour = ble.debug_time.hour;
            dateTime.min = ble.debug_time.min;
            dateTime.sec = ble.debug_time.sec;
        }
        // ts is 8 after the date and time; the full payload is 108 bytes, so size_total is 118 and
        // the packet fits in one slot.
        ts += dateTime.Build(ts, data);

        data[ts++] = (byte) ble.mCurColorSet;
        for (int m = 0; m < cImDef.IM_GX_COLORSET_MAX; m++) {
            ts += ble.mColorSet[m].Build(ts, data);
        }
        data[ts++] = (byte) ble.mCurProgramSet;
        for (int n = 0; n < cImDef.IM_GX_PROGRAM_MAX; n++) {
            for (int m = 0; m < cImDef.IM_GX_PROG_TIME_MAX; m++) {
                // Each time step adds four bytes; six steps per program give 24, the same as
                // cImProgramSet.SIZE.
                ts += ble.mProgramSet[n].time[m].Build(ts, data);
            }
        }
        // Two trailing zero bytes end the payload.
        data[ts++] = 0;
        data[ts++] = 0;
        int len = ts;
        buildPkg(cImDef.IMLCMD_RF2_SETTING_APP2DEV, data, len);
        return pkg_slot;
    }

}
