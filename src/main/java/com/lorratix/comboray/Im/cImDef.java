/*
 * Constants shared by packet building and the settings code: device ids, array sizes for color
 * sets and programs, packet addresses, and 16-bit command codes, plus helpers that turn bytes into
 * little-endian ints. Each command code is a family base in the high byte plus an index in the low
 * byte; cImPkg puts the code in the header low byte first. The size constants bound the loops in
 * cImPkg and cImCfgFile, so the app's arrays must hold at least that many entries.
 */
package com.lorratix.comboray.Im;

public class cImDef {
    public cImDef() {
    }

    public static final int IM_DEVICE_G2 = 0x01;
    public static final int IM_DEVICE_X = 0x02;

    /**
     * The settings payload length follows from these: 8 + 1 + 6×4 + 1 + 3×6×4 + 2 = 108 bytes.
     */
    public static final int IM_GX_COLORSET_MAX = 0x06;
    public static final int IM_GX_PROGRAM_MAX = 0x03;
    public static final int IM_GX_PROG_TIME_MAX = 0x06;

    /**
     * addHead uses BT as the source and REMOTE as the destination for every packet it builds.
     */
    public static final int IMLIGHT_PKG_ADDR_PC = 0x00;
    public static final int IMLIGHT_PKG_ADDR_BT = 0x01;
    public static final int IMLIGHT_PKG_ADDR_REMOTE = 0x02;
    public static final int IMLIGHT_PKG_ADDR_LED = 0x03;

    /**
     * The family sits in the high byte: IMLCMD_RF2_SETTING_APP2DEV is 0x0605 and goes out as 0x05,
     * 0x06.
     */
    public static final int IMLCMD_IDLE = 0x0000;
    public static final int IMLCMD_IFLASH = 0x0100;
    public static final int IMLCMD_XFLASH = 0x0200;
    /**
     * The first member of a family equals the family base itself.
     */
    public static final int IMLCMD_XFLASH_LOCK = IMLCMD_XFLASH + 0;
    public static final int IMLCMD_XFLASH_UNLOCK = IMLCMD_XFLASH + 1;
    public static final int IMLCMD_XFLASH_ERASE_CHIP = IMLCMD_XFLASH + 2;
    public static final int IMLCMD_XFLASH_ERASE_B32K = IMLCMD_XFLASH + 3;
    public static final int IMLCMD_XFLASH_ERASE_B4K = IMLCMD_XFLASH + 4;
    public static final int IMLCMD_XFLASH_PAGE_WR = IMLCMD_XFLASH + 5;
    public static final int IMLCMD_XFLASH_PAGE_RD = IMLCMD_XFLASH + 6;
    public static final int IMLCMD_XFLASH_ID_RD = IMLCMD_XFLASH + 7;
    public static final int IMLCMD_XFLASH_STATUS_RD = IMLCMD_XFLASH + 8;

    public static final int IMLCMD_REMOTE = 0x0300;
    public static final int IMLCMD_REMOTE_DEF_HEAD_WR = IMLCMD_REMOTE + 0;
    public static final int IMLCMD_REMOTE_DEF_HEAD_RD = IMLCMD_REMOTE + 1;
    public static final int IMLCMD_REMOTE_DEF_WR = IMLCMD_REMOTE + 2;
    public static final int IMLCMD_REMOTE_DEF_RD = IMLCMD_REMOTE + 3;
    public static final int IMLCMD_REMOTE_LIGHT_WR = IMLCMD_REMOTE + 4;
    public static final int IMLCMD_REMOTE_LIGHT_RD = IMLCMD_REMOTE + 5;
    public static final int IMLCMD_REMOTE_PROG_IR_WR = IMLCMD_REMOTE + 6;
    public static final int IMLCMD_REMOTE_PROG_IR_RD = IMLCMD_REMOTE + 7;
    public static final int IMLCMD_REMOTE_PROG_RF_WR = IMLCMD_REMOTE + 8;
    public static final int IMLCMD_REMOTE_PROG_RF_RD = IMLCMD_REMOTE + 9;
    public static final int IMLCMD_REMOTE_RF_PAIR_INFO_CLEAR = IMLCMD_REMOTE + 10;
    public static final int IMLCMD_REMOTE_RF_PAIR_INFO_WR = IMLCMD_REMOTE + 11;
    public static final int IMLCMD_REMOTE_RF_PAIR_INFO_RD = IMLCMD_REMOTE + 12;

    public static final int IMLCMD_REMOTE_PROG_IR_TO_DEV = IMLCMD_REMOTE + 13;
    public static final int IMLCMD_REMOTE_PROG_RF_TO_DEV = IMLCMD_REMOTE + 14;

    public static final int IMLCMD_REMOTE_GET_CONNECT_INFO = IMLCMD_REMOTE + 15;
    public static final int IMLCMD_REMOTE_REBOOT0 = IMLCMD_REMOTE + 16;
    public static final int IMLCMD_REMOTE_REBOOT = IMLCMD_REMOTE + 17;
    public static final int IMLCMD_REMOTE_GET_CONNECT_INFO_BT = IMLCMD_REMOTE + 18;

    /**
     * Families differ only in their high byte, so a new family needs a base no other family uses.
     */
    public static final int IMLCMD_CTRL = 0x0500;
    public static final int IMLCMD_CTRL_SEL_FLASH = IMLCMD_CTRL + 0x0;

    public static final int IMLCMD_RF = 0x0400;
    public static final int IMLCMD_RF_BYPASS = IMLCMD_RF + 0;
    public static final int IMLCMD_RF_LED = IMLCMD_RF + 1;
    public static final int IMLCMD_RF_TESTA = IMLCMD_RF + 2;
    public static final int IMLCMD_RF_TESTB = IMLCMD_RF + 3;
    public static final int IMLCMD_RF_TESTA2 = IMLCMD_RF + 4;
    public static final int IMLCMD_RF_TESTB2 = IMLCMD_RF + 5;
    public static final int IMLCMD_RF_INSTANT_SHOW = IMLCMD_RF + 7;
    public static final int IMLCMD_RF_CLOUD = IMLCMD_RF + 8;
    public static final int IMLCMD_RF_CLOUD_LOOP = IMLCMD_RF + 9;
    public static final int IMLCMD_RF_LIGHTNING = IMLCMD_RF + 10;
    public static final int IMLCMD_RF_CHKEK_CONNECT_ENA = IMLCMD_RF + 11;
    public static final int IMLCMD_RF_SET_DT = IMLCMD_RF + 12;
    public static final int IMLCMD_RF_GET_DT = IMLCMD_RF + 13;
    public static final int IMLCMD_RF_GET_TEMPR = IMLCMD_RF + 14;
    public static final int IMLCMD_RF_REBOOT = IMLCMD_RF + 15;
    public static final int IMLCMD_RF_GET_SETTING_CS = IMLCMD_RF + 16;
    public static final int IMLCMD_RF_GET_PRODUCT_INFO = IMLCMD_RF + 17;
    public static final int IMLCMD_RF_GET_REMOTE_INFO = IMLCMD_RF + 18;

    /**
     * The cImPkg builders use codes from this family.
     */
    public static final int IMLCMD_RF2 = 0x600;
    public static final int IMLCMD_RF2_PLAY = IMLCMD_RF2 + 0;
    public static final int IMLCMD_RF2_AUTO_START = IMLCMD_RF2 + 1;
    public static final int IMLCMD_RF2_INSTANT_SHOW = IMLCMD_RF2 + 2;
    public static final int IMLCMD_RF2_DT_APP2DEV = IMLCMD_RF2 + 3;
    public static final int IMLCMD_RF2_DT_DEV2APP = IMLCMD_RF2 + 4;
    public static final int IMLCMD_RF2_SETTING_APP2DEV = IMLCMD_RF2 + 5;
    public static final int IMLCMD_RF2_SETTING_DEV2APP = IMLCMD_RF2 + 6;
    public static final int IMLCMD_RF2_AUTO_STOP = IMLCMD_RF2 + 7;
    public static final int IMLCMD_RF2_GET_DEV_INFO = IMLCMD_RF2 + 8;

    public static char[] ByteToChar(byte[] byteData) {
        char pad[] = new char[512];
        int m = 0;
        for (byte datS : byteData) {
            pad[m++] = (char) datS;
        }
        return pad;
    }

    // Little-endian: b[top] is the least significant byte
    public static int CharToInt(char[] b, int top, int lenb) {
        int data = 0;
        // & binds tighter than |, so each byte is masked before it is ORed in; reading from the
        // highest index down gives little-endian order: {0x34, 0x12} with lenb 2 yields 0x1234.
        // With more than four bytes, the first bytes read are shifted out of the int.
        for (int i = lenb - 1; i >= 0; i--) {
            data = (data << 8) | b[top + i] & 0xff;
        }
        return data;
    }

    /**
     * The same little-endian read for bytes; the mask makes 0xFF add 255 rather than -1.
     */
    public static int CharToInt(byte[] b, int top, int lenb) {
        int data = 0;
        for (int i = lenb - 1; i >= 0; i--) {
            data = (data << 8) | b[top + i] & 0xff;
        }
        return data;
    }
}
