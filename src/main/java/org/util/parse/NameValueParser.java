/*
 * Splits text such as a=1;b="x;y" into BasicNameValuePair entries. Names run up to '=' or the
 * delimiter. Values run up to a delimiter that is outside double quotes. Parse state lives in
 * instance fields and is reset by each parse, so one instance cannot serve concurrent calls.
 */
package org.util.parse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NameValueParser {
    private char[] text = null;
    private int pos = 0;
    private int limit = 0;
    private int start = 0;
    private int end = 0;

    /**
     * Trims whitespace from the range [start, end) and, if asked, strips one enclosing pair of
     * quotes. A blank range yields "". Escape backslashes are left in the text.
     */
    private String takeToken(boolean removeQuote) {
        // Eat white
        while (start < end && Character.isWhitespace(text[start])) {
            start++;
        }
        while (end > start && Character.isWhitespace(text[end - 1])) {
            end--;
        }
        if (removeQuote) {
            if (end - start >= 2 && text[start] == '"' && text[end - 1] == '"') {
                start++;
                end--;
            }
        }
        if (end >= start) return new String(text, start, end - start);
        else return null;
    }

    private String readUntil(char[] terminators) {
        start = pos;
        end = pos;

        // Stops on a terminator without consuming it, so the caller can inspect which terminator
        // was hit.
        while (hasMore() && !contains(text[pos], terminators)) {
            end++;
            pos++;
        }

        return takeToken(false);
    }

    private boolean hasMore() {
        return pos < limit;
    }

    private boolean contains(char ch, char[] characters) {
        for (int i = 0; i < characters.length; i++) {
            if (ch == characters[i]) return true;
        }
        return false;
    }

    /**
     * A quote toggles quoting unless a backslash precedes it. Terminators inside quotes are kept,
     * so with delimiter ';' the text "a;b" reads as a;b.
     */
    private String readQuoted(char[] terminators) {
        start = pos;
        end = pos;
        boolean inQuote = false;
        boolean prevIsEscape = false;
        while (hasMore()) {
            char ch = text[pos];
            if (!inQuote && contains(ch, terminators)) {
                break;
            } else if (!prevIsEscape && ch == '"') {
                if (!inQuote) inQuote = true;
                else inQuote = false;
            }
            if (!prevIsEscape && ch == '\\') {
                prevIsEscape = true;
            } else {
                prevIsEscape = false;
            }
            end++;
            pos++;
        }
        return takeToken(true);
    }

    public List parse(String input, char delimiter) {
        if (input == null) return new ArrayList();
        return this.parse(input.toCharArray(), delimiter);
    }

    public List parse(char[] chars, char delimiter) {
        if (chars == null) return new ArrayList();
        return this.parse(chars, 0, chars.length, delimiter);
    }

    /**
     * The range is from inclusive to to exclusive.
     */
    public List parse(char[] chars, int from, int to, char delimiter) {
        if(chars == null) return new ArrayList();
        List result = new ArrayList();
        text = chars;
        this.pos = from;
        this.limit = to;

        while (hasMore()) {
            String name = readUntil(new char[]{'=', delimiter});
            String value = null;
            // A name with no '=' gets a null value.
            if (hasMore() && text[pos] == '=') {
                pos++;
                value = readQuoted(new char[]{delimiter});
            }
            if(hasMore() && text[pos] == delimiter) pos++;
            // Drops entries that have an empty name and no value, as produced by ";;". For
            // example, a=1;;b gives (a,1) and (b,null), while =x is still kept as ("", "x").
            if(name != null && (!"".equals(name) || value != null)) {
                result.add(new BasicNameValuePair(name, value));
            }
        }

        return result;
    }
}
