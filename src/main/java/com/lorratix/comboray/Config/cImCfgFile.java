/*
 * Saves the app's color sets and program sets to a text file under external storage, and reads
 * them back into the same fields. SaveSetting writes a "[COLOR-SET]" section with the current
 * index and then four values per set, and a "[PROGRAM-SET]" section with the current index and
 * then five values per time step. LoadSetting finds section names with StrParser.getTokenSE("[]")
 * and reads the numbers with getInt in exactly the order they were written. onStrParserInput feeds
 * StrParser from bufReader, so OpenRdFile must succeed before any parsing starts.
 */
package com.lorratix.comboray.Config;

import android.os.Environment;

import com.lorratix.comboray.ComborayApp;
import com.lorratix.comboray.Im.cImDef;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class cImCfgFile {
    private final static String TAG = cImCfgFile.class.getSimpleName();


    private BufferedWriter bufWriter;

    private FileInputStream inStream;
    private InputStreamReader inpReader;
    private BufferedReader bufReader;
    private FileOutputStream outStream;
    private OutputStreamWriter outWriter;

    public boolean OpenWrFile(String path) {
        try {
            // The path is appended directly to the storage directory string, so it needs its own
            // leading separator; append=false truncates any existing file.
            bufWriter = new BufferedWriter(new FileWriter(Environment.getExternalStorageDirectory() + path, false));
            if (bufWriter != null) {
                return true;
            }
        } catch (Exception e) {
        }

        // Reached when opening the writer throws, so callers see false and nothing is written.
        return false;
    }

    public void CloseWrFile() {
        try {
            if (bufWriter != null) {
                // close flushes buffered text; nulling the field makes a second call do nothing.
                bufWriter.close();
                bufWriter = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean OpenRdFile(String path) {
        try {
            inStream = new FileInputStream(Environment.getExternalStorageDirectory() + path);
            if (inStream != null) {
                inpReader = new InputStreamReader(inStream);
                bufReader = new BufferedReader(inpReader);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void CloseRdFile() {
        try {
            if (inStream != null) {
                inStream.close();
                // Nulling the stream makes a repeated close do nothing.
                inStream = null;
            }
        } catch (Exception e) {
        }
    }

    // Supplies the parser with lines from the open file; -1 at end of file or on error
    StrParserInputListener onStrParserInput = new StrParserInputListener() {
        public int OnFetchLine(char[] buffer) {
            String str;
            int length;
            try {
                // readLine drops the line terminator; at end of file it returns null, so length()
                // throws and the catch reports -1, which fetch_line turns into mEof. An empty line
                // returns 0, which fetch_line skips.
                str = bufReader.readLine();
                length = str.length();
                for (int m = 0; m < length; m++) {
                    buffer[m] = str.charAt(m);
                }
            } catch (Exception e) {
                length = -1;
            }

            return length;
        }
    };

    /**
     * Returns false when the file did not open or a write or the final flush failed.
     */
    public boolean SaveSetting(String path_file, ComborayApp ble) {
        // If the file cannot be opened nothing is written and false is returned.
        if (OpenWrFile(path_file)) {
            boolean retb = true;
            try {
                bufWriter.write("[COLOR-SET]" + "\r\n");
                // %3d pads to width three, the trailing comma is where getInt stops, and the text
                // after ';' is skipped by the parser; for example, set 2 becomes "      2,".
                bufWriter.write(String.format("    %3d,                  ; Current-Color-Set\r\n", ble.mCurColorSet));

                for (int m = 0; m < cImDef.IM_GX_COLORSET_MAX; m++) {
                    // Masking prints the bytes as 0 to 255: a stored (byte)200 is -56 but is
                    // written as 200, and the (byte) cast in LoadSetting turns it back into -56.
                    bufWriter.write(String.format("    %3d,%3d,%3d,%3d,\r\n",
                            ble.mColorSet[m].cha & 0xff,
                            ble.mColorSet[m].chb & 0xff,
                            ble.mColorSet[m].chc & 0xff,
                            ble.mColorSet[m].reserved & 0xff));
                }

                bufWriter.write("[PROGRAM-SET]" + "\r\n");
                bufWriter.write(String.format("    %3d,                  ; Current-Program-Set\r\n", ble.mCurProgramSet));

                for (int n = 0; n < cImDef.IM_GX_PROGRAM_MAX; n++) {
                    for (int m = 0; m < cImDef.IM_GX_PROG_TIME_MAX; m++) {
                        // pset_mode is written as two columns, its high nibble then its low
                        // nibble; 0x23 gives 2 and 3.
                        bufWriter.write(String.format("    %3d,%3d,%3d,%3d,%3d,\r\n",
                                ble.mProgramSet[n].time[m].hour & 0xff,
                                ble.mProgramSet[n].time[m].min & 0xff,
                                ble.mProgramSet[n].time[m].sec & 0xff,
                                (ble.mProgramSet[n].time[m].pset_mode >> 4) & 0xf,
                                (ble.mProgramSet[n].time[m].pset_mode >> 0) & 0xf));
                    }
                    // The blank line between programs is skipped by fetch_line when reading back.
                    bufWriter.write("\r\n");
                }
            } catch (Exception e) {
                retb = false;
            }
            // The flush is tried even after a failed write, and CloseWrFile runs in both cases.
            try {
                bufWriter.flush();
            } catch (Exception e) {
                retb = false;
            }
            CloseWrFile();
            return retb;
        }
        return false;
    }

    public boolean LoadSetting(String path_file, ComborayApp ble) {
        if (OpenRdFile(path_file)) {
            // A fresh parser per load, so no position or end-of-file state carries over from an
            // earlier load.
            StrParser ps = new StrParser();
            ps.setInputListener(onStrParserInput);
            while (true) {
                // At end of input getTokenSE returns "" and sets mEof, which ends the loop; a
                // bracketed name other than the two below is read and ignored.
                String token = ps.getTokenSE("[]");
                if (ps.mEof) {
                    break;
                }

                if (token.equals("COLOR-SET")) {
                    // Each getInt result is cut to its low 8 bits; if the file ends early, getInt
                    // returns 0 for every remaining field.
                    ble.mCurColorSet = (byte) ps.getInt();
                    for (int m = 0; m < cImDef.IM_GX_COLORSET_MAX; m++) {
                        ble.mColorSet[m].cha = (byte) ps.getInt();
                        ble.mColorSet[m].chb = (byte) ps.getInt();
                        ble.mColorSet[m].chc = (byte) ps.getInt();
                        ble.mColorSet[m].reserved = (byte) ps.getInt();
                    }
                }
                if (token.equals("PROGRAM-SET")) {
                    ble.mCurProgramSet = (byte) ps.getInt();
                    for (int n = 0; n < cImDef.IM_GX_PROGRAM_MAX; n++) {
                        for (int m = 0; m < cImDef.IM_GX_PROG_TIME_MAX; m++) {
                            ble.mProgramSet[n].time[m].hour = (byte) ps.getInt();
                            ble.mProgramSet[n].time[m].min = (byte) ps.getInt();
                            ble.mProgramSet[n].time[m].sec = (byte) ps.getInt();
                            // The two nibble columns are recombined: 2 and 3 give (2 << 4) + 3 =
                            // 0x23, which matches the saved byte when both values lie in 0 to 15,
                            // as SaveSetting writes them.
                            int pset = (byte) ps.getInt();
                            int mode = (byte) ps.getInt();
                            ble.mProgramSet[n].time[m].pset_mode = (byte) ((pset << 4) + mode);
                        }
                    }
                }
            }
            CloseRdFile();
            // Returns true once the file opened, whether or not either section was found.
            return true;
        }
        return false;
    }

    void dummy() {
    }
}
