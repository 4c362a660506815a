/*
 * Splits text on a literal delimiter of any length, returning one token per next call, empty
 * tokens included: "a,,b" with "," gives "a", "", "b".
 */
package com.wb.bdj.util;

public class DelimitedScanner {
    private final String text;
    private int position = 0;
    private final String delimiter;

    public DelimitedScanner(String text, String delimiter) {
        this.text = text;
        this.delimiter = delimiter;
    }

    public boolean hasNext() {
        return position < text.length() + 1;
    }

    public String next() {
        int nextPosition = text.indexOf(delimiter, position);
        if (nextPosition < 0) {
            String out = text.substring(position);
            // Moving one past the end marks the last token as taken. Text ending in the delimiter
            // still yields a trailing empty token, and empty text yields one empty token.
            position = text.length() + 1;
            return out;
        } else {
            String out = text.substring(position, nextPosition);
            position = nextPosition + delimiter.length();
            return out;
        }
    }
}
