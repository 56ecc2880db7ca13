// Stand-in for brigadier's reader over the command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end. */
    public String readUnquotedString() {
        // Any non-space character counts here, whereas brigadier stops at characters other than
        // letters, digits and _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    /** Reads a string in double or single quotes, with backslash escapes. */
    public String readQuotedString() throws CommandSyntaxException {
        // Any first character is taken as the quote; brigadier demands a quote character here.
        char quote = read();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (!canRead()) break;
                c = read();
                if (c != quote && c != '\\') throw CommandSyntaxException.of("Invalid escape sequence '\\" + c + "' in quoted string");
            }
            out.append(c);
        }
        throw CommandSyntaxException.of("Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw CommandSyntaxException.of(text.isEmpty() ? "Expected integer" : "Invalid integer '" + text + "'");
        }
    }
}
