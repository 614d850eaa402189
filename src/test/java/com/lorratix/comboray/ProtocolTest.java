/*
 * Tests feed the settings parser lines from memory and check how it skips comments and blank lines
 * and reads tokens and integers, then test the controller packets. Those packet tests read the
 * header of a received byte array, check the one-byte checksum, and check how a long packet is
 * split into numbered slots of at most 128 bytes.
 */
package com.lorratix.comboray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorratix.comboray.Config.StrParser;
import com.lorratix.comboray.Im.cImPkg;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** The settings file's parser and the controller's packet format. */
public class ProtocolTest {
    /**
     * Each time the parser asks for input, the listener copies the next line into the parser's
     * buffer and returns its length, then returns -1 once the lines run out, which the first test
     * expects to set mEof.
     */
    private static StrParser parser(String... lines) {
        Iterator<String> it = Arrays.asList(lines).iterator();
        StrParser parser = new StrParser();
        parser.setInputListener(buffer -> {
            if (!it.hasNext()) return -1;
            String line = it.next();
            line.getChars(0, line.length(), buffer, 0);
            return line.length();
        });
        return parser;
    }

    @Test
    public void parserSkipsCommentsAndBlankLinesAndTrimsTokens() {
        // The text after ';' is skipped, so "99," on the fourth line is never read and the int
        // after 7 is 300 from the sixth line.
        StrParser parser = parser("; [NOT-A-TOKEN]", "", "  x [ COLOR-SET ]", "    12, 7 ;  99,", "", "  300,",
                "    8 , 9  ,10,", "[PROGRAM-SET] 2,");
        assertEquals("COLOR-SET", parser.getTokenSE("[]"));
        assertEquals(12, parser.getInt());
        assertEquals(7, parser.getInt());
        assertEquals(300, parser.getInt());
        // a space that ends a value, then its comma
        assertEquals(8, parser.getInt());
        assertEquals(9, parser.getInt());
        assertEquals(10, parser.getInt());
        // a space after a bracketed token
        assertEquals("PROGRAM-SET", parser.getTokenSE("[]"));
        assertEquals(2, parser.getInt());
        // With no input left, the token comes back empty.
        assertEquals("", parser.getTokenSE("[]"));
        assertTrue(parser.mEof);
    }

    @Test
    public void receivedHeaderReadsCommandAndLengthUnsigned() {
        // 0x80 and 200 would be negative as signed bytes, so the expected 0x680 and 200 show both
        // are read unsigned, and the last of the 210 bytes is read back as datS[199], the 200th
        // payload byte.
        byte[] rx = new byte[10 + 200];
        rx[4] = (byte) 0x80;
        rx[5] = 6;
        rx[6] = (byte) 200;
        rx[rx.length - 1] = 7;
        cImPkg pkg = new cImPkg(rx);
        assertEquals(0x680, pkg.cmd);
        assertEquals(200, pkg.len);
        assertEquals(7, pkg.datS[199]);
    }

    @Test
    public void checksumWrapsPast255() {
        // Three data bytes already sum past 255, so the expected value only holds if the checksum
        // keeps one byte, and 3 data bytes give a total of 13, ten bytes of framing.
        cImPkg pkg = new cImPkg();
        pkg.buildPkg(0x600, new byte[] {(byte) 0xF0, 0x20, 0x7F}, 3);
        assertEquals((byte) 0x8F, pkg.datS[8]);
        assertEquals(13, pkg.size_total);
    }

    @Test
    public void longPacketGoesOutInSlotsOf128() {
        byte[] data = new byte[290];
        for (int m = 0; m < data.length; m++) data[m] = (byte) m;
        cImPkg pkg = new cImPkg();
        // 290 data bytes plus 10 of framing make 300 packet bytes, split 128, 128 and 44 into
        // three slots.
        assertEquals(3, pkg.buildPkg(0x605, data, data.length));

        byte[] joined = new byte[300];
        int[] sizes = {128, 128, 44};
        for (int n = 0; n < 3; n++) {
            assertEquals(4 + sizes[n], pkg.getTxPg());
            assertArrayEquals(new byte[] {0x55, (byte) n, 0, (byte) sizes[n]}, Arrays.copyOf(pkg.dat, 4));
            System.arraycopy(pkg.dat, 4, joined, n * 128, sizes[n]);
        }
        // After the last slot, getTxPg returns -1.
        assertEquals(-1, pkg.getTxPg());
        assertArrayEquals(Arrays.copyOf(pkg.datS, 300), joined);
        // 290 is 0x122, so the length is stored low byte first (0x22, then 1), after the command's
        // low byte 0x05, as in a received header.
        assertEquals((byte) 0x05, joined[4]);
        assertEquals((byte) 0x22, joined[6]);
        assertEquals(1, joined[7]);
    }
}
