/*
 * Callback that fills a char buffer with one line and returns its length, negative at end.
 */
package com.lorratix.comboray.Config;

public interface StrParserInputListener {
    public int OnFetchLine(char[] buffer);
}
