package com.lorratix.comboray.Config;

public class StrParser {
    private final static String TAG = StrParser.class.getSimpleName();

    private StrParserInputListener mInput;
    /**
     * Holds one line; the listener must not write more than 4096 characters into it.
     */
    private char[] mChar = new char[4096];
    private int mPos = 0;
    private int mLen = 0;
    public boolean mEof = false;

    public StrParser() {
    }

    public void setInputListener(StrParserInputListener input) {
        mInput = input;
    }

    // Reads the next non-empty line into mChar; returns -1 and sets mEof at end of input
    public int fetch_line() {
        int ret_len;

        do {
            // Zero means an empty line and loops for the next one; only a negative length ends
            // input.
            ret_len = mInput.OnFetchLine(mChar);
            if (ret_len < 0) {
                mLen = 0;
                mPos = 0;
                mEof = true;
                return -1;
            }
        } while (ret_len <= 0);
        mLen = ret_len;
        mPos = 0;

        return mLen;
    }

    /**
     * Trims spaces only, not tabs, from the inclusive range start..end; an all-space range gives
     * "".
     */
    public String trim(int start, int end) {
        int m = 0;
        for (m = start; m <= end; m++) {
            if (mChar[m] != ' ') {
                start = m;
                break;
            }
        }
        if (m > end) {
            start = m;
        }
        for (m = end; m >= start; m--) {
            if (mChar[m] != ' ') {
                end = m;
                break;
            }
        }

        if (start <= end) {
            return new String(mChar, start, end - start + 1);
        } else {
            return "";
        }
    }

    // Returns the trimmed text between the two delimiter characters; ';' ends the line as a comment
    public String getTokenSE(String delimiter) {
        int m = 0;
        int start = 0;
        int end = 0;
        int state = 0;

        // delimiter needs at least two characters, opener then closer, e.g. "[]" turns
        // "[COLOR-SET]" into "COLOR-SET".
        char chs = delimiter.charAt(0);
        char che = delimiter.charAt(1);

        while (true) {
            if (mPos >= mLen) {
                if (fetch_line() < 0) {
                    // At end of input this returns "" with mEof set, so callers check mEof rather
                    // than the text.
                    return "";
                }
            }
            // Reset on each line, so opener and closer must sit on the same line; text before the
            // opener is skipped.
            state = 0;
            for (m = mPos; m < mLen; m++) {
                if (mChar[m] == ';') {
                    m = mLen;
                    break;
                }
                switch (state) {
                    case 0:
                        if (mChar[m] == chs) {
                            state = 1;
                            start = m;
                        }
                        break;
                    case 1:
                        if (mChar[m] == che) {
                            state = 2;
                            end = m;
                        }
                        break;
                }

                if (state == 2) {
                    mPos = m + 1;
                    return trim(start + 1, end - 1);
                }
            }
            mPos = m;
        }
    }

    // Reads the next integer ended by ',' or by a space following a value; ';' ends the line as a comment
    public int getInt() {
        int m = 0;
        while (true) {
            if (this.mPos >= this.mLen) {
                if (fetch_line() < 0) {
                    // Returns 0 at end of input, which a caller cannot tell apart from a stored 0.
                    return 0;
                }
            }

            int start = this.mPos;
            int end = 0;
            for (m = this.mPos; m < this.mLen; m++) {
                switch (mChar[m]) {
                    // A space where the search starts or after a space or comma is padding; any
                    // other space falls through and ends the value like ','. "    12 ; x" yields 12.
                    case ' ':
                        if (m == start) {
                            continue;
                        } else if ((mChar[m - 1] == ' ') || (mChar[m - 1] == ',')) {
                            continue;
                        }
                    case ',':
                        // The comma after a value that a space already ended belongs to that value:
                        // "8 , 9," yields 8, then 9.
                        if (mChar[m] == ',' && start > 0 && mChar[start - 1] == ' ' && trim(start, m - 1).isEmpty()) {
                            start = m + 1;
                            continue;
                        }
                        end = m;
                        this.mPos = m + 1;
                        String str = trim(start, end - 1);
                        // "      5," gives trim(0, 6) = "5"; text that is not a decimal integer
                        // throws NumberFormatException.
                        return Integer.parseInt(str);
                    case ';':
                        m = mLen;
                }
            }

            // Every value must be followed by ',' or a space: digits running to the line end are
            // not kept, since start restarts on the next line.
            this.mPos = m;
        }
    }

}
